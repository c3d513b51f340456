/*
 * A one-method callback contract that is handed a package name as a string.
 */
package com.smart.jjadsdk.activity;

/**
 * 应用安装监听
 */
public interface PackageInstallListener {
    void onPackageInstalled(String packageName);
}
