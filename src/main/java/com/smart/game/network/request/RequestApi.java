/*
 * Runs blocking HTTP requests through one shared OkHttpClient with 30-second connect, read and
 * write timeouts. Every request is started from setupRequestBuild, which sets the URL and a cached
 * User-Agent. The GET and POST methods execute synchronously on the calling thread and turn any
 * failure, including a non-success status, into a NetException with NETWORK_ERROR.
 * requestResponseForDownload instead returns the raw Response, optionally with a Range header for
 * resuming, and leaves reading and closing it to the caller. requestLength and responseLength give
 * rough byte counts from header text plus body length.
 */
package com.smart.game.network.request;

import android.content.Context;

import com.smart.game.debug.DebugLogUtil;
import com.smart.game.network.NetException;
import com.smart.game.network.download.DownloadResult;
import com.smart.game.network.utils.UserAgentCacheUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RequestApi {

    private static final String TAG = "RequestApi";

    private Context mContext;
    private static volatile RequestApi sInstance = null;
    private OkHttpClient mHttpClient;

    /**
     * 1000 * 30 = 30,000 ms, applied to connect, read and write alike.
     */
    private static final int TIMEOUT = 1000*30;

    /**
     * Double-checked locking on the volatile field creates one instance; the context from the
     * first call is kept, and later calls ignore theirs.
     */
    public static RequestApi getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RequestApi.class) {
                if (sInstance == null) {
                    sInstance = new RequestApi(context);
                }
            }
        }
        return sInstance;
    }

    private RequestApi(Context context) {
        mContext = context;
        initOkHttpClient();
    }

    private void initOkHttpClient(){
        // Uses the platform's default certificate and host name verification.
        mHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                        .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                        .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                        .build();
    }

    private Request.Builder setupRequestBuild(String url)  {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // header() replaces any earlier User-Agent value rather than adding a second one.
        builder.header("User-Agent", UserAgentCacheUtil.getUA(mContext));
        return builder;
    }

    /**
     *
     * @param url get method
     * @return string
     */
    public String requestGetString(String url) throws NetException {
        DebugLogUtil.d(TAG, "requestGetString -> url = " + url);
        try {
            Request.Builder builder =  setupRequestBuild(url);
            Request request = builder.build();
            Response response = mHttpClient.newCall(request).execute();
            // The response is closed to release the connection before throwing. The throw is
            // caught by the catch below, so callers get a NETWORK_ERROR NetException whose cause
            // is this one.
            if (!response.isSuccessful()) {
                DebugLogUtil.d(TAG, "requestGetString -> response = " + response.code());
                response.close();
                throw new NetException(NetException.NETWORK_ERROR, response.message());
            } else {
                DebugLogUtil.d(TAG, "requestGetString successful.");
            }
            // string() reads the whole body into memory and closes the response.
            return response.body().string();
        } catch (Exception e) {
            DebugLogUtil.mustLog(TAG, "" + e);
            throw new NetException(NetException.NETWORK_ERROR, e);
        }
    }

    /**
     *
     * @param url get method
     * @return input stream
     */
    public InputStream requestGetInputStream(String url) throws NetException {
        DebugLogUtil.d(TAG, "requestGetInputStream -> url = " + url);
        try {
            Request.Builder builder = setupRequestBuild(url);
            Request request = builder.build();
            Response response = mHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                DebugLogUtil.d(TAG, "requestGetInputStream -> response = " + response.code());
                response.close();
                throw new NetException(NetException.NETWORK_ERROR, response.message());
            } else {
                DebugLogUtil.d(TAG, "requestGetInputStream successful.");
            }

            // The response stays open; the caller must close the returned stream, which also
            // closes the response and frees the connection.
            return response.body().byteStream();
        } catch (Exception e) {
            DebugLogUtil.mustLog(TAG, "" + e);
            throw new NetException(NetException.NETWORK_ERROR, e);
        }
    }

    /**
     * Both POST methods set success to true before returning and throw on any failure, so callers
     * see false only on a result they build themselves.
     */
    public static class RequestResult {
        public boolean success = false;
        public String resultJsonString;
    }

    /**
     * @param url post method
     * @param jsonObj json args
     * @return requestnet result
     */
    public RequestResult requestPost(String url, String jsonObj) throws NetException {
        DebugLogUtil.d(TAG, "requestPost String -> url = " + url);
        RequestResult requestResult = new RequestResult();
        try {
            // The JSON string is sent encoded as UTF-8, as the charset in the media type states.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObj);
            Request.Builder builder =  setupRequestBuild(url);
            Request request = builder.post(body).build();
            Response response = mHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                DebugLogUtil.d(TAG, "requestPost String -> response = " + response.code());
                response.close();
                throw new NetException(NetException.NETWORK_ERROR, response.message());
            } else {
                DebugLogUtil.d(TAG, "requestPost String successful.");
            }
            ResponseBody responseBody = response.body();
            String responseBodyStr = responseBody.string();
            requestResult.success = true;
            requestResult.resultJsonString = responseBodyStr;
            return requestResult;
        } catch (Exception e) {
            DebugLogUtil.mustLog(TAG, "" + e);
            throw new NetException(NetException.NETWORK_ERROR, e);
        }
    }

    /**
     * @param url post method
     * @param logFile file to upload
     * @return requestnet result
     */
    public RequestResult requestPost(String url, File logFile) throws NetException {
        DebugLogUtil.d(TAG, "requestPost File -> url = " + url);
        RequestResult requestResult = new RequestResult();
        try {
            // The file is streamed from disk as the body, with its length as the content length.
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), logFile);
            Request.Builder builder =  setupRequestBuild(url);
            Request request = builder.post(body).build();
            Response response = mHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                DebugLogUtil.d(TAG, "requestPost File -> response = " + response.code());
                response.close();
                throw new NetException(NetException.NETWORK_ERROR, response.message());
            } else {
                DebugLogUtil.d(TAG, "requestPost File successful.");
            }
            ResponseBody responseBody = response.body();
            String responseBodyStr = responseBody.string();
            requestResult.success = true;
            requestResult.resultJsonString = responseBodyStr;
            return requestResult;
        } catch (Exception e) {
            DebugLogUtil.mustLog(TAG, "" + e);
            throw new NetException(NetException.NETWORK_ERROR, e);
        }
    }

    /**
     * Requests a response for downloading, resuming from the given position.
     */
    public Response requestResponseForDownload(String url, long aStartPos, DownloadResult aDownloadResult) throws NetException {
        DebugLogUtil.d(TAG, "requestResponseForDownload -> url = " + url);
        DebugLogUtil.d(TAG, "requestResponseForDownload -> start = " + aStartPos);
        Response response;
        Request request;
        try {
            Request.Builder builder =  setupRequestBuild(url);
            // Asking for identity encoding keeps OkHttp from requesting and transparently
            // unzipping gzip, so byte offsets in the body match the file and Range resume
            // positions.
            builder.addHeader("Accept-Encoding", "identity");
            // Range is sent only when resuming: 4096 gives "bytes=4096-", the rest of the file
            // from that byte, while 0 fetches the whole file.
            if (0 != aStartPos) {
                builder.header("Range", "bytes=" + aStartPos + "-");
            }
            request = builder.build();

            if (null != aDownloadResult) {
                // The long estimate is narrowed to int for the DownloadResult field, so values
                // above Integer.MAX_VALUE do not fit.
                aDownloadResult.requestLength = (int) requestLength(request);
            }

            response = mHttpClient.newCall(request).execute();
            DebugLogUtil.d(TAG, "requestResponseForDownload -> code = " + response.code());
            // The response is returned whatever its status code; the caller must check the code
            // (for example 206 for a partial range) and close the response.
            return response;
        } catch (Exception e) {
            DebugLogUtil.mustLog(TAG, "" + e);
            throw new NetException(NetException.NETWORK_ERROR, e);
        }
    }

    /**
     * Sums the character counts of every header name and value plus the body's content length. For
     * example, a GET with User-Agent "abc" and Accept-Encoding "identity" gives 10+3+15+8 = 36.
     */
    public static long requestLength(Request request) throws IOException {
        long length = 0;
        try {
            for (int index = 0; index < request.headers().size(); index++) {
                length += request.headers().name(index).length();
                length += request.headers().value(index).length();
            }

            RequestBody body = request.body();
            if (body != null) {
                length += body.contentLength();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return length;
    }

    /**
     * Same sum for a response: header name and value lengths plus the body's reported content
     * length, with exceptions swallowed.
     */
    public static long responseLength(Response response) {
        long length = 0;
        try {
            for (int index = 0; index < response.headers().size(); index++) {
                length += response.headers().name(index).length();
                length += response.headers().value(index).length();
            }

            ResponseBody body = response.body();
            if (body != null) {
                length += body.contentLength();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return length;
    }
}
