/*
 * Checked exception for faults in data returned by a server, with kind codes named for bad length,
 * bad MD5 and empty MD5. It optionally carries a DownloadResult. It mirrors NetException: the four
 * constructors differ only in message, cause or result, callers branch on getExceptType, and
 * download code can attach a result later through ExceptionWithResult.
 */
package com.smart.game.network;

import com.smart.game.network.download.DownloadResult;

public class ServerException extends Exception implements DownloadResult.ExceptionWithResult {

    public static final int SERVER_BAD_LENGTH_ERROR = 1;
    public static final int SERVER_BAD_MD5_ERROR = 2;
    public static final int SERVER_EMPTY_MD5_ERROR = 3;

    private int mExType = 0;
    private DownloadResult mDownloadResult;

    public ServerException(int aExType) {
        super();
        mExType = aExType;
    }

    public ServerException(int aExType, DownloadResult aResult) {
        super();
        mExType = aExType;
        mDownloadResult = aResult;
    }

    public ServerException(int aExType, String aExceptionDesc) {
        super(aExceptionDesc);
        mExType = aExType;
    }

    public ServerException(int aExType, Throwable aCause) {
        super(aCause);
        mExType = aExType;
    }

    public int getExType() {
        return mExType;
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
