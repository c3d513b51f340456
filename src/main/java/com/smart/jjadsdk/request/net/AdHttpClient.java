/*
 * Wraps a single OkHttpClient with 15-second connect, read and write timeouts. get and post each
 * build a request and hand it to execute, which runs it on the calling thread and returns the
 * whole body as a string.
 */
package com.smart.jjadsdk.request.net;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 广告 SDK 的 HTTP 客户端。调用会阻塞，不能在主线程使用；非 2xx 状态抛出 IOException
 */
public class AdHttpClient {
    /**
     * 15,000 ms, applied to each of the three timeouts separately.
     */
    private static final int TIMEOUT = 1000 * 15;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static volatile AdHttpClient sInstance = null;
    private OkHttpClient mHttpClient;

    /**
     * The context is not kept; one client serves the whole process.
     */
    public static AdHttpClient getInstance(Context context) {
        // Double-checked locking on a volatile field. The unsynchronized read serves every call
        // after the first, and the second check inside the lock stops two racing first calls from
        // building two clients.
        if (sInstance == null) {
            synchronized (AdHttpClient.class) {
                if (sInstance == null) {
                    sInstance = new AdHttpClient();
                }
            }
        }
        return sInstance;
    }

    private AdHttpClient() {
        mHttpClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
    }

    public String get(String url) throws IOException {
        return execute(new Request.Builder().url(url).build());
    }

    public String post(String url, String json) throws IOException {
        return execute(new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build());
    }

    private String execute(Request request) throws IOException {
        // try-with-resources closes the response on both the success path and the status-error
        // path. For example, a 404 throws "HTTP 404 " followed by the url.
        try (Response response = mHttpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + request.url());
            }
            return response.body().string();
        }
    }
}
