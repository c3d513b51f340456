package com.smart.game.network;

import android.content.Context;

import com.smart.game.data.EnvironmentConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class MakeUrlHelper {
    private static final String TAG = "MakeUrlHelper";

    public static final String GAME_SERVER_PROPERTY = "smart.game.server";

    public static String makeUrl(Context aContext, String requestHead, List<NameValuePair> params) {
        String domainUrl = getDomainUrl();
        String url = domainUrl + requestHead;

        url = url + getBaseParamsUrl(aContext);

        if (null != params && params.size() > 0) {
            String paramsUrl = URLEncodedUtils.format(params, "utf-8");
            // "&" is always needed here, because the timestamp parameter is always present.
            url = url + "&" + paramsUrl;
        }

        return url;
    }

    private static String getBaseParamsUrl(Context aContext) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Current milliseconds make each URL differ, even for two otherwise identical requests.
        params.add(new BasicNameValuePair("ts", String.valueOf(System.currentTimeMillis())));

        String baseUrl = URLEncodedUtils.format(params, "utf-8");
        return baseUrl;
    }

    /**
     * Unlike makeUrl, this adds no timestamp and no separator, so urlHead plus requestHead must
     * end with "?" or "&" when params are given.
     */
    public static String makeCommonUrl(String urlHead, String requestHead, List<NameValuePair> params) {
        String url = urlHead + requestHead;

        if (null != params && params.size() > 0) {
            String paramsUrl = URLEncodedUtils.format(params, "utf-8");
            url = url + paramsUrl;
        }
        return url;
    }

    public static String getDomainUrl() {
        String domainUrl;
        // The test host is chosen only when EnvironmentConfig reports its file present.
        if (EnvironmentConfig.testEnvironmentFileOnSDisExist()) {
            domainUrl = "https://t-gameapi.example/";
        } else {
            domainUrl = "https://gameapi.example/";
        }
        // The setting points both hosts at another server, e.g. "http://127.0.0.1:8080/".
        return System.getProperty(GAME_SERVER_PROPERTY, domainUrl);
    }

}
