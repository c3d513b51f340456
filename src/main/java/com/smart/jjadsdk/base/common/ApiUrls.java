/*
 * Holds the ad server base URLs and the request paths appended to them. Both base URLs read the
 * system property once, when the class initializes, so setting it later changes nothing.
 */
package com.smart.jjadsdk.base.common;

/**
 * 广告服务器地址。系统属性 jjadsdk.server 可把两者都指向另一台服务器，例如 "http://127.0.0.1:8080/"
 */
public class ApiUrls {

    public static final String SERVER_PROPERTY = "jjadsdk.server";

    public static final String testUrl = System.getProperty(SERVER_PROPERTY, "https://t-jjad.example/");

    public static final String releaseUrl = System.getProperty(SERVER_PROPERTY, "https://jjad.example/");

    /**
     * 广告请求路径（POST）
     */
    public static final String AD_PATH = "api/ad?";

    /**
     * 服务包名列表路径（GET）
     */
    public static final String PACKAGE_LIST_PATH = "api/packages?";
}
