/*
 * Keeps one process-wide AdRequestManager that holds the application Context. Each fetch call
 * builds a fresh AdListFetcher or ConfigFetcher, and their PackageListException passes through to
 * the caller.
 */
package com.smart.jjadsdk.request;

import android.content.Context;

import com.smart.jjadsdk.request.model.AdItem;
import com.smart.jjadsdk.request.fetch.AdListFetcher;
import com.smart.jjadsdk.request.fetch.ConfigFetcher;

import java.util.List;

public class AdRequestManager {
    private static AdRequestManager instance = null;
    private Context appContext = null;

    /**
     * Only the application context is kept, not the Activity or other Context passed in; the
     * constructor is public, so further instances can also be built.
     */
    public AdRequestManager(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * The first call creates the shared instance; the Context given to later calls is ignored.
     */
    public synchronized static AdRequestManager getInstance(Context appContext) {
        if (instance == null) {
            instance = new AdRequestManager(appContext);
        }
        return instance;
    }

    public List<AdItem> fetchAdList(String url) throws PackageListException {
        AdListFetcher adListFetcher = new AdListFetcher(appContext.getApplicationContext());

        return adListFetcher.fetch(url);
    }

    public String fetchConfig() throws PackageListException {
        ConfigFetcher configFetcher = new ConfigFetcher(appContext.getApplicationContext());
        return configFetcher.fetchConfig();
    }
}
