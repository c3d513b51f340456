/*
 * Builds the JSON body of an ad request from an ad slot and the device. buildRequestBody fills
 * four nested objects: adslot (ids and a pixel size derived from the slot's style), app, device
 * and network. It adds a local_apps array of package names from InstalledPackageFilter and returns
 * the serialized string. getMinScreenSide supplies the shorter screen side used for the image
 * sizes. A JSONException from any put is logged and turns the result into an empty string.
 */
package com.smart.jjadsdk.request;

import android.content.Context;

import com.smart.jjadsdk.InstalledPackageFilter;
import com.smart.jjadsdk.JJAdSlot;
import com.smart.jjadsdk.base.common.DeviceInfo;
import com.smart.game.network.utils.NetWorkUtils;
import com.smart.game.network.utils.UserAgentCacheUtil;
import com.smart.game.util.GetIMEIHelper;
import com.smart.jjadsdk.common.utils.AdUtils;
import com.smart.jjadsdk.log.AdLog;
import com.smart.jjadsdk.manager.AdCoreManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBodyBuilder {
    /**
     * 构建一个最全的请求信息集合
     */
    public static String buildRequestBody(Context context,JJAdSlot adSlot) {
        JSONObject mJsonObject = new JSONObject();
        JSONObject mAdslot = new JSONObject();
        JSONObject mApp = new JSONObject();
        JSONObject mDevice = new JSONObject();
        JSONObject mNetwork = new JSONObject();
        String requestBody;
        try {
            mAdslot.put("app_id", adSlot.getADAppId());
            mAdslot.put("adslot_id", adSlot.getSlotSid());
            // Any style other than the three handled below sends a size of 0 by 0.
            int adslot_w = 0;
            int adslot_h = 0;

            // If 32dp converts to 96 px on a 1080 px short side, the width is 1080 - 96 = 984 and
            // the height is round(984 * 0.56) = round(551.04) = 551.
            if (adSlot.getAdStyle() == JJAdSlot.BIGIMAGE) {
                int screenWidth = getMinScreenSide(context);
                adslot_w = screenWidth - AdUtils.dp2px(context, 32);

                AdLog.debug("RequestHelper", "BigImage...width=" + adslot_w);
                adslot_h = (int) Math.round(adslot_w * 0.56);


            } else if (adSlot.getAdStyle() == JJAdSlot.THREEIMAGE) {
                // Three images share the width left after 32dp and 4dp. With 96 and 12 px on a
                // 1080 side, (1080 - 96 - 12) / 3 = 324 by integer division, and the height is
                // round(324 * 0.67) = 217.
                int screenWidth = getMinScreenSide(context);
                adslot_w = screenWidth - AdUtils.dp2px(context, 32) - AdUtils.dp2px(context, 4);
                adslot_w /= 3;
                adslot_h = (int) Math.round(adslot_w * 0.67);

            } else if (adSlot.getAdStyle() == JJAdSlot.LEFTIMAGE) {
                // A fixed 100dp width that ignores the screen; if that is 300 px, the height is
                // round(201.0) = 201.
                adslot_w=AdUtils.dp2px(context, 100);
                adslot_h = (int) Math.round(adslot_w * 0.67);
            }


            mAdslot.put("adslot_w", adslot_w);
            mAdslot.put("adslot_h", adslot_h);

            mJsonObject.put("adslot", mAdslot);
            mApp.put("app_version", DeviceInfo.getAppVersion(context));
            mApp.put("package_name", context.getPackageName());
            mApp.put("app_name", DeviceInfo.getAppName(context));
            mJsonObject.put("app", mApp);
            mDevice.put("os_type", 1);
            mDevice.put("os_version", android.os.Build.VERSION.SDK_INT);
            mDevice.put("vendor", android.os.Build.BRAND);
            mDevice.put("model", android.os.Build.MODEL);
            mDevice.put("imei", GetIMEIHelper.getIMEI(context));
            mDevice.put("mac", DeviceInfo.getMac(context));
            mDevice.put("imsi", DeviceInfo.getImsi(context));
            mDevice.put("serialNo", android.os.Build.SERIAL);
            mDevice.put("android_id", DeviceInfo.getAndroidId(context));
            mDevice.put("width", DeviceInfo.getScreenWidth(context));
            mDevice.put("height", DeviceInfo.getScreenHeight(context));
            mDevice.put("density", DeviceInfo.getDensity(context));
            mDevice.put("ppi", AdUtils.getPpi(context));
            mDevice.put("size", AdUtils.getScreenSize(context));
            mDevice.put("ua", UserAgentCacheUtil.getUserAgent(context));
            // -999.0 from AdCoreManager means no location, and then neither lat nor lng is sent;
            // the longitude is fetched only when a latitude exists.
            double lat=AdCoreManager.getInstance().getLatitude(context);
            if (lat != -999.0) {
                mDevice.put("lat", lat);
                mDevice.put("lng", AdCoreManager.getInstance().getLongitude(context));
            }
            mJsonObject.put("device", mDevice);
            mNetwork.put("connect_type", NetWorkUtils.getConnectType(context));
            // carrier carries the same getImsi value as device.imsi, and lac and cid below are
            // always sent as 0.
            mNetwork.put("carrier", DeviceInfo.getImsi(context));
            mNetwork.put("mcc", DeviceInfo.getMcc(context));
            mNetwork.put("lac", 0);
            mNetwork.put("cid", 0);
            mJsonObject.put("network", mNetwork);

            // Each returned package name becomes one string element; an empty list gives an empty
            // array.
            List<String> list = InstalledPackageFilter.getInstalledServicePackages(context);
            JSONArray local_apps = new JSONArray();
            for (String item : list) {
                local_apps.put(item);
            }
            mJsonObject.put("local_apps", local_apps);
            requestBody = mJsonObject.toString();

        } catch (JSONException e) {
            // Everything built so far is dropped, so callers get an empty string rather than a
            // partial body.
            AdLog.error("RequestHelper", "request info error : " + e);
            requestBody = "";
        }
        AdLog.debug("RequestHelper", "dev request info = " + requestBody);
        return requestBody;
    }

    /**
     * Uses the shorter of the reported width and height, so image slot sizes come out the same in
     * portrait and landscape.
     */
    private static int getMinScreenSide(Context c) {
        int w = DeviceInfo.getScreenWidth(c);
        int h = DeviceInfo.getScreenHeight(c);
        int result = Math.min(w, h);
        AdLog.debug("RequestHelper", "min width = " + result);
        return result;
    }
}
