/*
 * Assembles GET request URLs in a fixed order: the base host from getBaseUrl, then the request
 * path, then fixed device and locale parameters, then any caller parameters. Each parameter set
 * goes through encodeParams, which drops pairs with null or empty values and URL-encodes the rest.
 */
package com.smart.jjadsdk.request;

import android.content.Context;
import android.text.TextUtils;

import com.smart.game.data.EnvironmentConfig;
import com.smart.game.util.DeviceUtils;
import com.smart.jjadsdk.base.common.ApiUrls;
import com.smart.jjadsdk.base.common.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class RequestUrlBuilder {
    private static final String URL_ENCODE = "utf-8";

    public static String buildRequestUrl(Context context, String reqPath, List<NameValuePair> params) {
        // reqPath is joined directly to the encoded common parameters with no separator, so the
        // path itself has to supply the "?".
        String requestUrl = getBaseUrl() + reqPath;
        requestUrl += buildCommonParams(context);

        if (params != null && params.size() > 0) {
            // If every caller value is empty, encodeParams returns "" and the URL ends in a bare
            // "&".
            requestUrl += "&" + encodeParams(params, URL_ENCODE);
        }

        return requestUrl;
    }


    private static String buildCommonParams(Context context) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Any value that is null or empty, such as an unavailable channel or mcc, is left out
        // entirely rather than sent blank.
        params.add(new BasicNameValuePair("dn", DeviceUtils.getDeviceName()));
        params.add(new BasicNameValuePair("d", String.valueOf(android.os.Build.VERSION.SDK_INT)));
        params.add(new BasicNameValuePair("ch", DeviceInfo.getChannel(context)));
        params.add(new BasicNameValuePair("lan", Locale.getDefault().getLanguage()));
        params.add(new BasicNameValuePair("mcc", DeviceInfo.getMcc(context)));
        params.add(new BasicNameValuePair("f", String.valueOf(8020000)));
        return encodeParams(params, URL_ENCODE);
    }

    private static String encodeParams(List<? extends NameValuePair> params, String encode) {
        List<NameValuePair> filteredParams = new ArrayList<NameValuePair>();
        if (params != null) {
            for (NameValuePair pair : params) {
                if (pair != null && !TextUtils.isEmpty(pair.getValue())) {
                    filteredParams.add(pair);
                }
            }
        }
        // URLEncodedUtils.format form-encodes each pair as UTF-8 and joins them with "&", giving
        // strings like "dn=X&d=30", where a space would become "+".
        return URLEncodedUtils.format(filteredParams, URL_ENCODE);

    }

    private static String getBaseUrl() {
        // the check is always true, so the host depends only on the environment flag
        if (TextUtils.isEmpty("") ) {
            // The test host is used when EnvironmentConfig reports its test-environment file
            // present; otherwise the release host is used.
            if (EnvironmentConfig.testEnvironmentFileOnSDisExist()) {
                return ApiUrls.testUrl;
            }
            return ApiUrls.releaseUrl;
        } else {
            return "";
        }
    }
}
