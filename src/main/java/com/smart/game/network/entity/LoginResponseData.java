/*
 * Mutable holder for a login result: success flag, numeric code, token, user id and new-user flag.
 * Each field keeps its Java default (false, 0 or null) until its setter runs, and no setter checks
 * its value.
 */
package com.smart.game.network.entity;

/**
 * 登录请求的返回结果，由 RequestLoginService 填充
 */
public class LoginResponseData {
    private boolean mSuccess;
    private int mCode;
    private String mToken;
    private String mUserId;
    private boolean mNewUser;

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public boolean isNewUser() {
        return mNewUser;
    }

    public void setNewUser(boolean newUser) {
        mNewUser = newUser;
    }
}
