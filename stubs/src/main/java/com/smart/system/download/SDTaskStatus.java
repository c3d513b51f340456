// Stand-in for the download SDK (see the README's "Stand-ins").
package com.smart.system.download;

/**
 * Stand-in for the download SDK's task status. Download status codes are Android
 * DownloadManager's: 1 pending, 2 running, 4 paused, 8 successful, 16 failed. Extra status 500:
 * the installer was opened for the finished file; 101: the finished file is gone and must be
 * fetched again.
 */
public class SDTaskStatus {
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;
    public static final int EXTRA_INSTALLER_OPENED = 500;
    public static final int EXTRA_FILE_MISSING = 101;

    private final String mUrl;
    volatile int mDownloadStatus = STATUS_PENDING;
    volatile int mExtraStatus;
    volatile long mTotalSize = -1;
    volatile long mDownloadedSize;

    SDTaskStatus(String url) {
        mUrl = url;
    }

    SDTaskStatus copy() {
        SDTaskStatus copy = new SDTaskStatus(mUrl);
        copy.mDownloadStatus = mDownloadStatus;
        copy.mExtraStatus = mExtraStatus;
        copy.mTotalSize = mTotalSize;
        copy.mDownloadedSize = mDownloadedSize;
        return copy;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    public int getExtraStatus() {
        return mExtraStatus;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public long getDownloadedSize() {
        return mDownloadedSize;
    }

    /**
     * 0 while the total size is unknown.
     */
    public int getProgressInPercent() {
        return mTotalSize > 0 ? (int) (mDownloadedSize * 100 / mTotalSize) : 0;
    }

    @Override
    public String toString() {
        return "SDTaskStatus{" + mUrl + ", status=" + mDownloadStatus + ", extra=" + mExtraStatus
                + ", " + mDownloadedSize + "/" + mTotalSize + "}";
    }
}
