/*
 * Wraps the WeChat open SDK for login, sharing to a chat and subscribe messages. Every request
 * goes through send, which fails early if WeChat is not installed or the SDK refuses the request.
 * An accepted request stores its listener in one slot per kind; a refused one reports the failure
 * to its listener at once. WeChat's reply comes back through WXEntryActivity and handleIntent to
 * onResp, which takes the listener for that reply type, clears its slot and calls it once. A new
 * request of the same kind replaces a listener that is still waiting.
 */
package com.smart.game.hulumanor.wxapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.smart.game.debug.DebugLogUtil;
import com.smart.game.hulumanor.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Description 封装微信登录、分享、订阅消息。
 * 每个请求发出后保存对应的监听，微信的返回经 WXEntryActivity 交回 onResp，再通知并清除该监听。
 */
public class WeiXinWrapper implements IWXAPIEventHandler {
    private static final String TAG = "WeiXinWrapper";
    /**
     * This is the side length, in pixels, of the square image-share thumbnail. A non-square bitmap
     * is stretched to fit.
     */
    private static final int THUMB_SIZE = 150;
    private static final String MSG_NOT_INSTALLED = "未安装微信，请安装后再试";
    private static final String MSG_SEND_FAIL = "微信请求发送失败";
    private static final String MSG_NO_IMAGE = "分享的图片不存在";
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile WeiXinWrapper sWeiXinWrapper = null;

    private Context mContext;
    private IWXAPI mWXApi;
    private OnAuthListener mOnAuthListener;
    private OnSendMessageListener mOnSendMessageListener;
    private OnSubscribeMessageListener mOnSubscribeMessageListener;

    public static WeiXinWrapper getInstance(Context context) {
        if (sWeiXinWrapper == null) {
            synchronized (WeiXinWrapper.class) {
                if (sWeiXinWrapper == null) {
                    sWeiXinWrapper = new WeiXinWrapper(context);
                }
            }
        }
        return sWeiXinWrapper;
    }

    private WeiXinWrapper(Context context) {
        // Keeping the application context means the singleton holds no reference to the activity
        // that created it, such as a finished WXEntryActivity.
        mContext = context.getApplicationContext();
        String appId = mContext.getString(R.string.wx_app_id);
        // The app id comes from resources. The third argument, true, asks the SDK to check the app
        // signature.
        mWXApi = WXAPIFactory.createWXAPI(mContext, appId, true);
        mWXApi.registerApp(appId);
    }

    /**
     * Only logs; listener slots do not change with the activity lifecycle, in this method or in
     * onPause.
     */
    public void onResume() {
        DebugLogUtil.d(TAG, "onResume");
    }

    public void onPause() {
        DebugLogUtil.d(TAG, "onPause");
    }

    public void sendAuth(OnAuthListener listener) {
        SendAuth.Req req = new SendAuth.Req();
        // The scope and the fixed state string travel with the request. The code WeChat returns
        // arrives later in onResp.
        req.scope = "snsapi_userinfo";
        req.state = "smart_game_auth";
        String error = send(req);
        if (error == null) {
            mOnAuthListener = listener;
        } else {
            listener.onAuthFail(error);
        }
    }

    public void shareTextToWX(String text, OnSendMessageListener listener) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage message = new WXMediaMessage(textObject);
        message.description = text;
        sendMessage(message, listener);
    }

    public void shareImageToWX(Bitmap bitmap, OnSendMessageListener listener) {
        // A null bitmap is reported as a failure before any request is built.
        if (bitmap == null) {
            listener.onSendMessageFail(MSG_NO_IMAGE);
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        // The full bitmap is shared, and a separate 150 x 150 copy becomes the thumbnail; for
        // example, a 1080 x 1920 image is squeezed into that square.
        message.thumbData = toThumbData(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        sendMessage(message, listener);
    }

    public void shareWebPageToWX(String title, String description, String url, Bitmap thumbBmp, OnSendMessageListener listener) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpageObject);
        message.title = title;
        message.description = description;
        // thumbBmp must not be null, because toThumbData compresses it directly;
        // shareMiniProgramToWX has the same precondition.
        message.thumbData = toThumbData(thumbBmp);
        sendMessage(message, listener);
    }

    public void shareMiniProgramToWX(String title, String description, String webviewurl, Bitmap thumbBmp,
                                     String miniProgramId, String path, OnSendMessageListener listener) {
        WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
        miniProgramObject.webpageUrl = webviewurl;
        // This always targets the released mini program, not a test or preview build.
        miniProgramObject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        miniProgramObject.userName = miniProgramId;
        miniProgramObject.path = path;
        WXMediaMessage message = new WXMediaMessage(miniProgramObject);
        message.title = title;
        message.description = description;
        message.thumbData = toThumbData(thumbBmp);
        sendMessage(message, listener);
    }

    public void subscribeMessage(int scene, OnSubscribeMessageListener listener) {
        SubscribeMessage.Req req = new SubscribeMessage.Req();
        req.scene = scene;
        // The template id comes from resources. The caller's scene is sent with the request and
        // passed back to the listener from the response.
        req.templateID = mContext.getString(R.string.wx_subscribe_template_id);
        req.reserved = "smart_game_subscribe";
        String error = send(req);
        if (error == null) {
            mOnSubscribeMessageListener = listener;
        } else {
            listener.onSubscribeFail(error);
        }
    }

    /**
     * JPEG keeps a photo's thumbnail within WeChat's size limits (64 KB, 128 KB for mini
     * programs), which PNG often exceeds.
     */
    private static byte[] toThumbData(Bitmap thumb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 85 drops any transparency the thumbnail had. The stream is in memory, so
        // nothing needs closing.
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    /**
     * 分享给微信好友
     */
    private void sendMessage(WXMediaMessage message, OnSendMessageListener listener) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is "share" followed by the current millisecond count, so it differs
        // for calls made in different milliseconds.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        String error = send(req);
        if (error == null) {
            mOnSendMessageListener = listener;
        } else {
            listener.onSendMessageFail(error);
        }
    }

    /**
     * @return null when WeChat took the request, else the message for the user
     */
    private String send(BaseReq req) {
        // The install check runs first, so a missing WeChat gets its own message instead of a
        // generic send failure.
        if (!mWXApi.isWXAppInstalled()) {
            return MSG_NOT_INSTALLED;
        }
        // When sendReq returns false, the SDK did not pass the request on and no reply will come,
        // so the caller reports the failure instead of storing a listener.
        if (!mWXApi.sendReq(req)) {
            return MSG_SEND_FAIL;
        }
        return null;
    }

    /**
     * WXEntryActivity 收到微信的返回后调用
     */
    public void handleIntent(Intent intent) {
        mWXApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        DebugLogUtil.d(TAG, "onResp: type = " + resp.getType() + ", errCode = " + resp.errCode);
        // Only ERR_OK counts as success. A cancel or denial arrives as a different errCode and
        // takes the failure path.
        boolean success = resp.errCode == BaseResp.ErrCode.ERR_OK;
        // The SDK's errStr is used when present; otherwise the code is shown, so errCode -2 with
        // no errStr gives "微信返回错误：-2".
        String errorMessage = TextUtils.isEmpty(resp.errStr) ? "微信返回错误：" + resp.errCode : resp.errStr;
        // The slot is read and cleared before the callback runs, so a duplicate reply finds no
        // listener. A request made inside the callback also keeps the listener it just stored. A
        // reply with no waiting listener is ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && mOnAuthListener != null) {
            OnAuthListener listener = mOnAuthListener;
            mOnAuthListener = null;
            if (success) {
                listener.onAuthSuccess(((SendAuth.Resp) resp).code);
            } else {
                listener.onAuthFail(errorMessage);
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && mOnSendMessageListener != null) {
            OnSendMessageListener listener = mOnSendMessageListener;
            mOnSendMessageListener = null;
            if (success) {
                listener.onSendMessageSuccess();
            } else {
                listener.onSendMessageFail(errorMessage);
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE && mOnSubscribeMessageListener != null) {
            OnSubscribeMessageListener listener = mOnSubscribeMessageListener;
            mOnSubscribeMessageListener = null;
            // Success also needs the action "confirm". An OK reply with any other action and no
            // errStr reports "微信返回错误：0".
            if (success && "confirm".equals(((SubscribeMessage.Resp) resp).action)) {
                listener.onSubscribeMessageSuccess(resp.openId, ((SubscribeMessage.Resp) resp).scene);
            } else {
                listener.onSubscribeFail(errorMessage);
            }
        }
    }
}
