/*
 * Reports which packages from a server-supplied list are installed on the device. A static list,
 * guarded by a shared lock, caches that list. getInstalledServicePackages first lets
 * refreshPackageList schedule a background fetch when none happened today. It then matches the
 * cache against the installed applications, falling back to the JSON kept in AdApiConfigPrefs when
 * the cache is empty. The fetch runs on a worker pool, so its result only affects later calls.
 * parsePackageList reads the JSON array text from either source, and isSameDay decides whether a
 * fetch is due.
 */
package com.smart.jjadsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.smart.game.thread.NotImmediateWorkerPool;
import com.smart.game.thread.Worker;
import com.smart.jjadsdk.log.AdLog;
import com.smart.jjadsdk.prefs.AdApiConfigPrefs;
import com.smart.jjadsdk.request.AdRequestManager;
import com.smart.jjadsdk.request.PackageListException;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

public class InstalledPackageFilter {

    private static final String LOG_TAG = InstalledPackageFilter.class.getSimpleName();
    private static Object lock = new Object();
    /**
     * Replaced as a whole, never changed in place, by both the calling thread and the fetch
     * worker; every read and write happens inside lock.
     */
    private static List<String> servicePackages = new ArrayList<String>();

    public static List<String> getInstalledServicePackages(final Context context) {
        // Only schedules the fetch and returns at once, so the match below uses the list as it
        // stood before.
        refreshPackageList(context);
        List<ApplicationInfo> applicationList = context.getPackageManager().getInstalledApplications(0);
        List<String> servicePackgeInstalleds = new ArrayList<String>();
        synchronized (lock) {
            // An empty cache is refilled from the stored JSON on each call, whether it was never
            // loaded or was emptied by a fetch that returned nothing usable.
            if (servicePackages.size() <= 0) {
                servicePackages = parsePackageList(AdApiConfigPrefs.getInstance(context.getApplicationContext()).getPackageNameData());
            }
            // Output follows the order of the service list, and a package listed twice there is
            // added twice; the inner break stops at the first installed match.
            for (String servicePackage : servicePackages) {
                for (ApplicationInfo info : applicationList) {
                    if (info.packageName.equals(servicePackage)) {
                        AdLog.d(LOG_TAG, "servicePackgeInstalled=" + servicePackage);
                        servicePackgeInstalleds.add(servicePackage);
                        break;
                    }
                }
            }
        }
        return servicePackgeInstalleds;
    }

    public static List<String> parsePackageList(String jsonStr) {
        List<String> servicePackages = new ArrayList<String>();
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                // The constructor parses the whole text before the loop, so malformed JSON yields
                // an empty list rather than a partial one.
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    servicePackages.add(jsonArray.optString(i));
                    AdLog.d(LOG_TAG, "parseServiceAllPackageJson.." + jsonArray.optString(i));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return servicePackages;
    }

    private static void refreshPackageList(final Context context) {
        // 未请求过或上次请求不在今天时，从服务端重新拉取包名列表
        long time = System.currentTimeMillis();
        boolean fetchedToday = isSameDay(
                time,
                AdApiConfigPrefs.getInstance(context.getApplicationContext()).getRequestAdPackageLastTime(),
                TimeZone.getDefault());

        // A stored time of 0 means no fetch was ever recorded; this method reads that time but
        // does not write it.
        if (AdApiConfigPrefs.getInstance(context.getApplicationContext()).getRequestAdPackageLastTime() == 0 || !fetchedToday) {
            Worker task = new Worker() {
                @Override
                protected void runTask() {
                    try {
                        AdRequestManager requestManage = AdRequestManager.getInstance(context.getApplicationContext());
                        String packageFromservice = requestManage.fetchConfig();
                        AdLog.d(LOG_TAG, "getPackageFromservice=" + packageFromservice);
                        synchronized (lock) {
                            servicePackages = parsePackageList(packageFromservice);
                        }
                    } catch (PackageListException ex) {
                        ex.printStackTrace();
                    }
                }
            };
            NotImmediateWorkerPool.getInstance().execute(task);
        }
    }


    public static boolean isSameDay(long time1, long time2, TimeZone zone) {
        // Times a full day or more apart cannot share a calendar day, so only closer pairs go on
        // to the day-number comparison.
        if (time1 - time2 < 24 * 60 * 60 * 1000L
                && time1 - time2 > -(24 * 60 * 60 * 1000L)) {
            // Adding the zone offset turns UTC milliseconds into local day numbers. With an 8-hour
            // offset, time2 = 0 gives day 0 and time1 = 57,600,000 gives (57,600,000 + 28,800,000)
            // / 86,400,000 = 1, so the two differ though only 16 hours apart.
            long day1 = ((time1 + zone.getOffset(time1)) / 1000 / 60 / 60 / 24);
            long day2 = ((time2 + zone.getOffset(time2)) / 1000 / 60 / 60 / 24);
            return day1 == day2;
        }
        return false;
    }
}
