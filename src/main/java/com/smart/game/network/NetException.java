/*
 * Checked exception for network failures that carries an integer kind code and, optionally, a
 * DownloadResult. The four constructors differ only in whether they also take a message, a cause
 * or a result. Callers branch on getExceptType, and download code can attach a result after
 * construction through the ExceptionWithResult methods.
 */
package com.smart.game.network;

import com.smart.game.network.download.DownloadResult;

public class NetException extends Exception implements DownloadResult.ExceptionWithResult {

    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_TIMEOUT_ERROR = 2;
    public static final int NETWORK_IO_ERROR = 3;

    public static final int NETWORK_BAD_REQUEST_CODE = 4;
    public static final int JSON_ERROR = 5;

    /**
     * Each constructor overwrites the initial 0 with the caller's value, which is not checked
     * against the constants above.
     */
    private int mExceptType = 0;
    private DownloadResult mDownloadResult;

    public NetException(int aExceptType) {
        super();
        mExceptType = aExceptType;
    }

    public NetException(int aExceptType, DownloadResult aResult) {
        super();
        mExceptType = aExceptType;
        mDownloadResult = aResult;
    }

    public NetException(int aExceptType, String aExceptionDesc) {
        super(aExceptionDesc);
        mExceptType = aExceptType;
    }

    public NetException(int aExceptType, Throwable aCause) {
        super(aCause);
        mExceptType = aExceptType;
    }

    public int getExceptType() {
        return mExceptType;
    }

    @Override
    public void setDownloadResult(DownloadResult aDownloadResult) {
        mDownloadResult = aDownloadResult;
    }

    @Override
    public DownloadResult getDownloadResult() {
        return mDownloadResult;
    }
}
