/*
 * Tests the WeChat sign-in, share and subscribe-message calls on the game's script bridge, run
 * under Robolectric. Each test calls a JavaScriptToJavaBridge entry, may pose as WeChat by
 * installing its package and sending a reply, then waits for the matching Global callback script.
 * A reply is serialised into a Bundle and sent through the SDK's MMessageActV2 channel from a
 * context that reports WeChat's package name. The resulting intent is then replayed into a
 * WXEntryActivity. The tests share the launched game activity, which gives the PackageManager for
 * the fake install and the progress bar whose visibility is checked.
 */
package com.smart.game.cocos2dx;

import static com.smart.game.TestSupport.waitForScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.smart.game.TestSupport;
import com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge;
import com.smart.game.hulumanor.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat sign-in, share and subscribe message: without WeChat every request fails saying so;
 * with WeChat, its reply reaches the game script.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    /**
     * Package name used twice: for the fake installed package, and as the sender package reported
     * when replies are sent.
     */
    private static final String WECHAT = "com.tencent.mm";
    /**
     * Expected failure text, checked both as the callback's third argument and as the latest
     * toast.
     */
    private static final String NOT_INSTALLED = "未安装微信，请安装后再试";
    private CocosGameActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // App state is reset before the game launches, so no package installed by an earlier test
        // carries over.
        TestSupport.resetApp();
        mActivity = TestSupport.launchGame(new Intent());
    }

    /**
     * A WeChat package signed as WeChat is, so the SDK's signature check passes.
     */
    private void installWeChat() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WECHAT;
        // The signature comes from the SDK's own constant, so the fake package matches what the
        // SDK compares against.
        weChat.signatures = new Signature[]{new Signature((String) TestSupport.getStatic(
                "com.tencent.mm.opensdk.openapi.WXApiImplComm", "WX_APP_SIGNATURE"))};
        shadowOf(mActivity.getPackageManager()).installPackage(weChat);
    }

    /**
     * Sends the reply the way WeChat does: through the SDK's channel, from WeChat's package, to
     * the app's WXEntryActivity.
     */
    private void replyAsWeChat(BaseResp resp) {
        Bundle bundle = new Bundle();
        // The SDK response writes its fields, such as errCode and code, into the bundle in the
        // form that WXEntryActivity reads back.
        resp.toBundle(bundle);
        replyAsWeChat(bundle);
    }

    /**
     * WeChat answers a subscribe request with a message whose extra info carries the result.
     */
    private void replyToSubscribeAsWeChat(String result) {
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(new WXTextObject("subscribe"));
        // The result string is appended as more query parameters after the resptype marker, e.g.
        // ret, openid, scene and action.
        req.message.messageExt = "weixin://subscribe?wx_internal_resptype=subscribemessage&" + result;
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        replyAsWeChat(bundle);
    }

    private void replyAsWeChat(Bundle bundle) {
        // Runs the main-looper work the bridge call queued before the reply is sent, so the
        // request is fully made first.
        shadowOf(Looper.getMainLooper()).idle();
        Context app = RuntimeEnvironment.getApplication();
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.bundle = bundle;
        // The wrapper differs from the app context only in reporting WeChat's package name, so the
        // channel sends the message as if it came from WeChat.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return WECHAT;
            }
        }, args);
        Intent reply;
        // Started-activity intents queued by the request, such as the one opening WeChat, are
        // skipped until the intent aimed at WXEntryActivity turns up.
        do {
            reply = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!WXEntryActivity.class.getName().equals(reply.getComponent().getClassName()));
        // setup() drives the activity through create, start and resume, so it handles the reply
        // intent as it would on a device.
        Robolectric.buildActivity(WXEntryActivity.class, reply).setup();
    }

    @Test
    public void signInWithoutWeChatFailsSayingSo() throws Exception {
        // WeChat is not installed here, so the bridge must fail at once without any reply.
        JavaScriptToJavaBridge.authFromWeixin("login");
        assertEquals("Global.onAuthFromWXCallback(false,'login','" + NOT_INSTALLED + "')",
                waitForScript("Global.onAuthFromWXCallback"));
        assertEquals(NOT_INSTALLED, ShadowToast.getTextOfLatestToast());
        // A failed request must not leave the progress bar showing.
        assertFalse(ProgressBarController.getInstance(mActivity).isShown());
    }

    @Test
    public void signInAnswersWeChatsCode() throws Exception {
        installWeChat();
        JavaScriptToJavaBridge.authFromWeixin("login");
        // Idling lets the bridge's main-thread work run, so the progress bar is visible while
        // WeChat's answer is pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ProgressBarController.getInstance(mActivity).isShown());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "auth-code-1";
        replyAsWeChat(resp);
        assertEquals("Global.onAuthFromWXCallback(true,'login','auth-code-1')", waitForScript("Global.onAuthFromWXCallback"));
        // The bar is hidden again once the code has reached the script.
        assertFalse(ProgressBarController.getInstance(mActivity).isShown());
    }

    @Test
    public void sharingWithoutWeChatFailsSayingSo() throws Exception {
        JavaScriptToJavaBridge.shareTextToWX("invite", "come and play");
        assertEquals("Global.onShareToWXCallback(false,'invite')", waitForScript("Global.onShareToWXCallback"));
        assertEquals(NOT_INSTALLED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachShareKindReachesWeChatAndItsReplyTheScript() throws Exception {
        installWeChat();
        // A real 200x100 PNG in the cache directory gives shareImageToWX a readable file path.
        File image = new File(mActivity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // One success response serves all four shares, because each reply serialises it into a new
        // bundle.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;

        JavaScriptToJavaBridge.shareTextToWX("text", "come and play");
        replyAsWeChat(resp);
        // The wait text includes the share tag, so each step waits for its own callback and not an
        // earlier one.
        assertEquals("Global.onShareToWXCallback(true,'text')", waitForScript("Global.onShareToWXCallback(true,'text'"));
        JavaScriptToJavaBridge.shareImageToWX("image", image.getPath());
        replyAsWeChat(resp);
        waitForScript("Global.onShareToWXCallback(true,'image')");
        JavaScriptToJavaBridge.shareToWX("page", "title", "description", "https://game.example/invite");
        replyAsWeChat(resp);
        waitForScript("Global.onShareToWXCallback(true,'page')");
        // without an image path the bundled thumbnail is shared
        JavaScriptToJavaBridge.shareMiniProgramToWX("mini", "title", "description", "https://game.example/",
                "", "gh_000000000000", "pages/index");
        replyAsWeChat(resp);
        waitForScript("Global.onShareToWXCallback(true,'mini')");
    }

    @Test
    public void subscribeAnswersTheOpenIdOnlyWhenConfirmed() throws Exception {
        // Asked before WeChat is installed, so scene 7 fails with an empty openid.
        JavaScriptToJavaBridge.subscribeMessageForWeixin(7);
        assertEquals("Global.onSubscribeMessageCallback(false,'',7,0)", waitForScript("Global.onSubscribeMessageCallback"));

        installWeChat();
        JavaScriptToJavaBridge.subscribeMessageForWeixin(8);
        // The action is confirm, so the openid from the reply is passed on with scene 8.
        replyToSubscribeAsWeChat("ret=0&openid=open-id-1&scene=8&action=confirm");
        assertEquals("Global.onSubscribeMessageCallback(true,'open-id-1',8,0)",
                waitForScript("Global.onSubscribeMessageCallback(true"));

        // a declined subscription also comes back with ret 0
        JavaScriptToJavaBridge.subscribeMessageForWeixin(9);
        replyToSubscribeAsWeChat("ret=0&openid=open-id-1&scene=9&action=cancel");
        // Although the reply carries an openid and ret 0, the action is cancel, so the callback
        // reports false with an empty openid.
        assertEquals("Global.onSubscribeMessageCallback(false,'',9,0)",
                waitForScript("Global.onSubscribeMessageCallback(false,'',9"));
    }
}
