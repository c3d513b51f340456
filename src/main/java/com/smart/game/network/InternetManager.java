/*
 * Turns a login request into a RequestLoginService call and returns its LoginResponseData, with
 * any NetException passed straight to the caller. getInstance creates one shared instance on its
 * first call, under the class lock, and ignores the context given on later calls. The public
 * constructor still allows separate instances.
 */
package com.smart.game.network;

import android.content.Context;

import com.smart.game.network.entity.LoginResponseData;
import com.smart.game.network.service.RequestLoginService;

public class InternetManager {
    private static final String TAG = "InternetManager";

    private boolean mManual = false;

    private Context mContext;

    private static InternetManager sInternetManager = null;

    public static synchronized InternetManager getInstance(Context context) {
        if (sInternetManager == null) {
            sInternetManager = new InternetManager(context);
        }
        return sInternetManager;
    }

    public InternetManager(Context context) {
        mContext = context;
    }

    public LoginResponseData requestLogin(String userId, String code, String login_type) throws NetException {
        RequestLoginService service = new RequestLoginService(mContext, userId, code, login_type);
        return service.getData();
    }
}
