/*
 * Downloads one ad list over the shared AdHttpClient on the calling thread and parses it with
 * AdItem.parseAdList.
 */
package com.smart.jjadsdk.request.fetch;

import android.content.Context;

import com.smart.jjadsdk.request.PackageListException;
import com.smart.jjadsdk.request.model.AdItem;
import com.smart.jjadsdk.request.net.AdHttpClient;

import java.util.List;

/**
 * GET 一个广告列表地址并解析
 */
public class AdListFetcher {
    private Context mContext;

    public AdListFetcher(Context context) {
        mContext = context;
    }

    public List<AdItem> fetch(String url) throws PackageListException {
        try {
            return AdItem.parseAdList(AdHttpClient.getInstance(mContext).get(url));
        } catch (Exception e) {
            throw new PackageListException("fetch ad list failed: " + url, e);
        }
    }
}
