/*
 * Holds the Context given at construction and a 1024-byte buffer size constant.
 */
package com.smart.game.network.download;

import android.content.Context;

public class DownloadService {

    private static final String TAG = "DownloadService";

    private static final int BUFFER = 1024;

    private Context mContext;

    public DownloadService(Context context) {
        mContext = context;
    }
}
