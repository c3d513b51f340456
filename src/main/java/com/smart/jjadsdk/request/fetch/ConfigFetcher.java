/*
 * Builds the package-list url with RequestUrlBuilder, downloads it over the shared AdHttpClient,
 * and saves both the body and a fetch time in AdApiConfigPrefs.
 */
package com.smart.jjadsdk.request.fetch;

import android.content.Context;

import com.smart.jjadsdk.base.common.ApiUrls;
import com.smart.jjadsdk.prefs.AdApiConfigPrefs;
import com.smart.jjadsdk.request.PackageListException;
import com.smart.jjadsdk.request.RequestUrlBuilder;
import com.smart.jjadsdk.request.net.AdHttpClient;

/**
 * 从服务端拉取服务包名列表（JSON 字符串数组），保存列表与拉取时间
 */
public class ConfigFetcher {
    private Context mContext;

    public ConfigFetcher(Context context) {
        mContext = context;
    }

    public String fetchConfig() throws PackageListException {
        String url = RequestUrlBuilder.buildRequestUrl(mContext, ApiUrls.PACKAGE_LIST_PATH, null);
        try {
            // The prefs are written only after the download succeeds, so a failed fetch keeps the
            // previously stored list and time. The body is stored as received, without being
            // parsed.
            String packageList = AdHttpClient.getInstance(mContext).get(url);
            AdApiConfigPrefs prefs = AdApiConfigPrefs.getInstance(mContext);
            prefs.setPackageNameData(packageList);
            prefs.setRequestAdPackageLastTime();
            return packageList;
        } catch (Exception e) {
            throw new PackageListException("fetch package list failed: " + url, e);
        }
    }
}
