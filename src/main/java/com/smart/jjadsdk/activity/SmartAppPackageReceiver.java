/*
 * Lets many listeners share one broadcast receiver for added packages. register registers the
 * receiver on the ad core's context when the first listener arrives; unregister unregisters it
 * when the last one leaves. onReceive passes the package name to a copy of the listener list.
 */
package com.smart.jjadsdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.smart.jjadsdk.log.AdLog;
import com.smart.jjadsdk.manager.AdCoreManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One receiver for package-added broadcasts, registered on the application context while any
 * listener is registered.
 */
public class SmartAppPackageReceiver extends BroadcastReceiver {
    private static final String TAG = "SmartAppPackageReceiver";
    private static final List<PackageInstallListener> sListeners = new ArrayList<>();
    private static SmartAppPackageReceiver sReceiver;
    private static Context sContext;

    /**
     * A listener is kept once, however often it registers.
     */
    public static synchronized void register(PackageInstallListener listener) {
        if (sListeners.contains(listener)) {
            return;
        }
        sListeners.add(listener);
        if (sReceiver == null) {
            // The context is stored so unregister can use the same context that registered the
            // receiver.
            sContext = AdCoreManager.getInstance().getContext();
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // Package broadcasts carry a package: URI, so the filter matches none of them without
            // this data scheme.
            filter.addDataScheme("package");
            sReceiver = new SmartAppPackageReceiver();
            sContext.registerReceiver(sReceiver, filter);
        }
    }

    public static synchronized void unregister(PackageInstallListener listener) {
        sListeners.remove(listener);
        // Removing a listener that was never registered leaves the list unchanged; the receiver is
        // unregistered only when the list becomes empty.
        if (sListeners.isEmpty() && sReceiver != null) {
            sContext.unregisterReceiver(sReceiver);
            sReceiver = null;
            sContext = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null) {
            return;
        }
        // The scheme-specific part of package:com.example.app is com.example.app.
        String packageName = intent.getData().getSchemeSpecificPart();
        AdLog.d(TAG, "onReceive: " + packageName);
        List<PackageInstallListener> listeners;
        synchronized (SmartAppPackageReceiver.class) {
            // The copy is made under the class lock and the listeners are called outside it, so a
            // listener can unregister itself during its callback without the list changing
            // underneath the loop.
            listeners = new ArrayList<>(sListeners);
        }
        for (PackageInstallListener listener : listeners) {
            listener.onPackageInstalled(packageName);
        }
    }
}
