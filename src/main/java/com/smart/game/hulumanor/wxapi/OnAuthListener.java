/*
 * Receives a WeChat login result: the auth code on success, otherwise a message.
 */
package com.smart.game.hulumanor.wxapi;

/**
 * 微信授权登录结果
 */
public interface OnAuthListener {
    void onAuthSuccess(String code);

    void onAuthFail(String errorMessage);
}
