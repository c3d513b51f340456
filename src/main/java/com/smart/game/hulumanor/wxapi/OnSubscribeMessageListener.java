/*
 * Receives a subscribe-message result: the openId and scene on success, otherwise a message.
 */
package com.smart.game.hulumanor.wxapi;

/**
 * 微信订阅消息结果
 */
public interface OnSubscribeMessageListener {
    void onSubscribeMessageSuccess(String openId, int scene);

    void onSubscribeFail(String errorMessage);
}
