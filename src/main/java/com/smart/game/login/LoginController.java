/*
 * Keeps the login token and user id in the private "cocos_game" SharedPreferences and reports
 * login state from a copy of the token read once, when the object is built. isLogged and
 * transformOldData test only that cached copy, so a token written to preferences later by other
 * code is not seen until a new instance is made. logout clears both the stored token and the
 * cached one.
 */
package com.smart.game.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.smart.game.cocos2dx.bridge.CocosGameProxy;

public class LoginController {

    private static final String TAG = LoginController.class.getSimpleName();

    private Context mContext;

    private String mLoginToken;

    public LoginController(Context aContext) {
        mContext = aContext;
        mLoginToken = getLoginToken();
    }

    /**
     * Hands the token and the stored user id to the Cocos bridge only when the cached token is
     * non-empty; the user id comes back as "" if none was ever stored.
     */
    public void transformOldData() {
        if (this.isTokenValid()) {
            CocosGameProxy.transformOldData(mLoginToken, this.getUserId());
        }
    }

    public void logout(ViewGroup aViewContainer) {
        // commit writes synchronously, so an instance built right after logout also reads "" and
        // reports logged out.
        setLoginToken("");
        mLoginToken = "";
    }

    public boolean isLogged() {
        return isTokenValid();
    }

    private boolean isTokenValid() {
        // TextUtils.isEmpty treats null and "" alike.
        return !TextUtils.isEmpty(mLoginToken);
    }

    private String getLoginToken() {
        SharedPreferences sp = mContext.getSharedPreferences(
                "cocos_game", Context.MODE_PRIVATE);
        return sp.getString("login_token", "");
    }

    private void setLoginToken(String aToken) {
        SharedPreferences sp = mContext.getSharedPreferences(
                "cocos_game", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("login_token", aToken);
        editor.commit();
    }

    private String getUserId() {
        SharedPreferences sp = mContext.getSharedPreferences(
                "cocos_game", Context.MODE_PRIVATE);
        return sp.getString("login_user_id", "");
    }

    private void setUserId(String aId) {
        SharedPreferences sp = mContext.getSharedPreferences(
                "cocos_game", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("login_user_id", aId);
        editor.commit();
    }
}
