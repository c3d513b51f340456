/*
 * Checked exception that keeps a failing fetch's message and original cause.
 */
package com.smart.jjadsdk.request;

/**
 * 从广告服务器取数据失败（网络或解析）
 */
public class PackageListException extends Exception {

    public PackageListException(String message, Throwable cause) {
        super(message, cause);
    }
}
