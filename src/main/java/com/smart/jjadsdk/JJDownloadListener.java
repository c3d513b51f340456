package com.smart.jjadsdk;

/**
 * 下载监听
 */
public interface JJDownloadListener {
    /**
     * 下载中，会经常被调用
     *
     * @param totalBytes    文件总大小，
     * @param currBytes     已下载的大小，
     * @param fileName      文件名
     * @param appName       app的名称
     */
    void onDownloadActive(long totalBytes, long currBytes,String fileName, String appName);

    /**
     * 第一次下载开始时会调用
     *
     * @param fileName        文件名
     * @param appName         app的名称
     */
    void onDownloadStart(String fileName, String appName);

    /**
     * 下载完成，会被调用
     *
     * @param totalBytes    文件总大小，
     * @param fileName      文件名
     * @param appName       app的名称
     */
    void onDownloadFinished(long totalBytes, String fileName, String appName);

    /**
     * 安装完成后会被调用
     *
     * @param fileName    文件名
     * @param appName     app的名称
     */
    void onInstalled(String fileName, String appName);


}
