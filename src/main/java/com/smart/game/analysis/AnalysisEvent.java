/*
 * Defines string constants used as analytics event IDs and labels; the class has no methods or
 * state. EVENT_SPLASH_AD is the ID SplashAdWrapper sends for each splash callback, with the
 * callback name as the first attribute value. The values are the exact strings sent to the
 * analytics service, so changing one separates its new events from those already reported under
 * the old string.
 */
package com.smart.game.analysis;

public class AnalysisEvent {
    //开始
    public static final String EVENT_OPEN_SCENE = "openScene";
    public static final String EVENT_VISITOR_LOGIN = "visitor_login";

    public static final String EVENT_LOGOUT = "logout";

    //闪屏广告
    public static final String EVENT_SPLASH_AD = "splash_ad";
    public static final String LABEL_SHOW = "label_show";

    //权限弹窗
    public static final String EVENT_AUTH_DIALOG1 = "auth_dialog1";
    public static final String EVENT_AUTH_DIALOG2 = "auth_dialog2";
    public static final String EVENT_AUTH_DIALOG3 = "auth_dialog3";
    public static final String LABEL_SURE = "label_sure";
    public static final String LABEL_CANCEL = "label_cancel";
    public static final String EVENT_USER_AGREEMENT = "click_user_agreement";
    public static final String EVENT_PRIVACY_POLICY = "click_privacy_policy";
    public static final String EVENT_REQUEST_PERMISSIONS = "request_permissions";

    public static final String EVENT_COCOSGAMEACTIVITY_LIFE_CYCLE = "cocosgameactivity_life_cycle";

    // banner 广告
    public static final String EVENT_BANNER_AD = "banner_ad";
    // 激励视频广告
    public static final String EVENT_REWARD_AD = "reward_ad";
    public static final String EVENT_FEED_AD = "feed_ad";
    public static final String EVENT_INTERSTITIAL_AD = "interstitial_ad";

    // 登录
    public static final String EVENT_LOGIN = "login";
    public static final String EVENT_WEIXIN_LOGIN = "weixin_login";

    //分享到微信
    public static final String EVENT_SHARE_TO_WX = "share_to_wx";


    public static final String EVENT_SEND_AUTH_FROM_WX = "send_auth_from_wx";
    public static final String EVENT_SUBSCRIBE_MESSAGE_FROM_WEIXIN = "subscribe_message_from_weixin";
}
