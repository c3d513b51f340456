// Stand-in for the download SDK (see the README's "Stand-ins").
package com.smart.system.download;

/**
 * Stand-in for the download SDK's task options.
 */
public class SDTaskOption {
    private final String mUrl;
    private final boolean mShowNotification;
    private boolean mNeedToast;
    private boolean mNeedNormalInstall;
    private boolean mDeleteAfterInstall;
    private boolean mNeedSilentInstall;

    public SDTaskOption(String url, boolean showNotification) {
        mUrl = url;
        mShowNotification = showNotification;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setNeedToast(boolean needToast) {
        mNeedToast = needToast;
    }

    public boolean isNeedToast() {
        return mNeedToast;
    }

    public void setNeedNormalInstall(boolean needNormalInstall) {
        mNeedNormalInstall = needNormalInstall;
    }

    public boolean isNeedNormalInstall() {
        return mNeedNormalInstall;
    }

    public void setDeleteAfterInstall(boolean deleteAfterInstall) {
        mDeleteAfterInstall = deleteAfterInstall;
    }

    public void setNeedSilentInstall(boolean needSilentInstall) {
        mNeedSilentInstall = needSilentInstall;
    }
}
