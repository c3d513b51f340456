/*
 * Receives whether a share request to WeChat succeeded, or why it failed.
 */
package com.smart.game.hulumanor.wxapi;

/**
 * 分享到微信的结果
 */
public interface OnSendMessageListener {
    void onSendMessageSuccess();

    void onSendMessageFail(String errorMessage);
}
