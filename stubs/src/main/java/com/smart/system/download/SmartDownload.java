// Stand-in for the download SDK (see the README's "Stand-ins").
package com.smart.system.download;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the download SDK: a small working replacement that really downloads, with OkHttp,
 * one task per url, into the app's external files dir "Download". As with Android's download
 * manager, a transfer that breaks after bytes were written is paused, and resuming it asks for
 * the missing bytes with a Range header; an HTTP error, or a break before any byte, fails.
 * Callbacks come on the main thread, each with the status as it was when it was sent; each url
 * has one callback, the one added last.
 */
public class SmartDownload {
    private static final String TAG = "SmartDownload";
    private static final SmartDownload sInstance = new SmartDownload();

    private final Map<String, SDTaskStatus> mTasks = new ConcurrentHashMap<>();
    private final Map<String, SDTaskOption> mOptions = new ConcurrentHashMap<>();
    private final Map<String, DownloadTaskCallback> mCallbacks = new ConcurrentHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService mExecutor;
    private OkHttpClient mHttpClient;

    public static SmartDownload getInstance() {
        return sInstance;
    }

    public synchronized void init() {
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(2);
            mHttpClient = new OkHttpClient();
        }
    }

    /**
     * Starts the url from its first byte, replacing any earlier task for it.
     */
    public void startTask(SDTaskOption option, DownloadTaskCallback callback) {
        init();
        String url = option.getUrl();
        if (callback != null) {
            addCallback(url, callback);
        }
        mOptions.put(url, option);
        SDTaskStatus status = new SDTaskStatus(url);
        mTasks.put(url, status);
        getFile(url).delete();
        if (option.isNeedToast()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), "开始下载", Toast.LENGTH_SHORT).show();
                }
            });
        }
        download(status);
    }

    public SDTaskStatus queryTask(String url) {
        return mTasks.get(url);
    }

    /**
     * Goes on from the bytes already on disk.
     */
    public void resumeTask(String url) {
        SDTaskStatus status = mTasks.get(url);
        if (status != null) {
            download(status);
        }
    }

    public void restartTask(String url) {
        SDTaskStatus status = mTasks.get(url);
        if (status != null) {
            getFile(url).delete();
            download(status);
        }
    }

    /**
     * For a finished task: opens the installer for its file (extra status 500), or reports the
     * file gone (101).
     */
    public void doTaskExtraWork(String url) {
        SDTaskStatus status = mTasks.get(url);
        if (status == null || status.mDownloadStatus != SDTaskStatus.STATUS_SUCCESSFUL) {
            return;
        }
        File file = getFile(url);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            status.mExtraStatus = SDTaskStatus.EXTRA_INSTALLER_OPENED;
        } else {
            status.mExtraStatus = SDTaskStatus.EXTRA_FILE_MISSING;
        }
        notifyCallback(status, CALLBACK_EXTRA);
    }

    public void addCallback(String url, DownloadTaskCallback callback) {
        mCallbacks.put(url, callback);
    }

    public void removeCallback(String url) {
        mCallbacks.remove(url);
    }

    private void download(final SDTaskStatus status) {
        init();
        status.mDownloadStatus = SDTaskStatus.STATUS_PENDING;
        notifyCallback(status, CALLBACK_STATUS);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String url = status.getUrl();
                File file = getFile(url);
                long start = file.length();
                Request.Builder builder = new Request.Builder().url(url);
                if (start > 0) {
                    builder.header("Range", "bytes=" + start + "-");
                }
                try (Response response = mHttpClient.newCall(builder.build()).execute()) {
                    if (!response.isSuccessful()) {
                        Log.w(TAG, "failed " + url + ": HTTP " + response.code());
                        status.mDownloadStatus = SDTaskStatus.STATUS_FAILED;
                        notifyCallback(status, CALLBACK_STATUS);
                        return;
                    }
                    // A server that ignores Range sends the whole file again.
                    boolean append = start > 0 && response.code() == 206;
                    status.mDownloadedSize = append ? start : 0;
                    long length = response.body().contentLength();
                    status.mTotalSize = length < 0 ? -1 : status.mDownloadedSize + length;
                    status.mDownloadStatus = SDTaskStatus.STATUS_RUNNING;
                    notifyCallback(status, CALLBACK_STATUS);
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(file, append)) {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                            status.mDownloadedSize += count;
                            notifyCallback(status, CALLBACK_PROGRESS);
                        }
                    }
                    status.mTotalSize = status.mDownloadedSize;
                    status.mDownloadStatus = SDTaskStatus.STATUS_SUCCESSFUL;
                    Log.i(TAG, "finished " + status);
                    notifyCallback(status, CALLBACK_STATUS);
                    SDTaskOption option = mOptions.get(url);
                    if (option != null && option.isNeedNormalInstall()) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                doTaskExtraWork(status.getUrl());
                            }
                        });
                    }
                } catch (IOException e) {
                    Log.w(TAG, "broken " + url, e);
                    status.mDownloadStatus = file.length() > 0 ? SDTaskStatus.STATUS_PAUSED
                            : SDTaskStatus.STATUS_FAILED;
                    notifyCallback(status, CALLBACK_STATUS);
                }
            }
        });
    }

    private static final int CALLBACK_STATUS = 0;
    private static final int CALLBACK_PROGRESS = 1;
    private static final int CALLBACK_EXTRA = 2;

    private void notifyCallback(SDTaskStatus task, final int kind) {
        final SDTaskStatus status = task.copy();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadTaskCallback callback = mCallbacks.get(status.getUrl());
                if (callback == null) {
                    return;
                }
                if (kind == CALLBACK_STATUS) {
                    callback.onDownloadStatusChanged(status);
                } else if (kind == CALLBACK_PROGRESS) {
                    callback.onProgressChanged(status);
                } else {
                    callback.onExtraStatusChanged(status);
                }
            }
        });
    }

    private static Context getContext() {
        return ActivityThread.currentApplication();
    }

    private static File getFile(String url) {
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = getContext().getFilesDir();
        }
        dir.mkdirs();
        return new File(dir, Integer.toHexString(url.hashCode()) + ".apk");
    }

    public interface DownloadTaskCallback {
        void onRequestIdChanged(SDTaskStatus sdTaskStatus);

        void onDownloadStatusChanged(SDTaskStatus sdTaskStatus);

        void onProgressChanged(SDTaskStatus sdTaskStatus);

        void onExtraStatusChanged(SDTaskStatus sdTaskStatus);
    }
}
