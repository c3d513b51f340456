/*
 * Mutable record of a download's success and sizes; ExceptionWithResult lets exceptions carry one.
 */
package com.smart.game.network.download;

public class DownloadResult {
    public boolean success = false;
    public int responseLength = 0;
    public int requestLength = 0;

    public interface ExceptionWithResult {
        void setDownloadResult(DownloadResult aDownloadResult);

        DownloadResult getDownloadResult();
    }
}
