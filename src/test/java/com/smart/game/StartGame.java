package com.smart.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.smart.game.cocos2dx.CocosGameActivity;
import com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge;
import com.smart.game.hulumanor.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start example, not a test: launches the main activity as the system would, agrees
 * to the user agreement, plays the game script's part at start and prints what the script
 * receives. Run it with: mvn test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        TestSupport.resetApp();
        CocosGameActivity activity = Robolectric.buildActivity(CocosGameActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("dialog shown: " + activity.getString(R.string.user_agreement_title));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        System.out.println("agreement accepted");

        // the game script, once its engine has started
        JavaScriptToJavaBridge.initCocosSuccess();
        JavaScriptToJavaBridge.showSplashAd("onAuthSuccess", "A414");
        TestSupport.waitForScript("Global.initSuccess()");
        TextView loadMessage = activity.findViewById(R.id.load_message);
        for (int loaded = 1; loaded <= 4; loaded++) {
            JavaScriptToJavaBridge.onLoading(loaded, 4);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("splash progress: " + loadMessage.getText());
        }
        JavaScriptToJavaBridge.onLoadEnd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("splash closed after onLoadEnd: " + (activity.findViewById(R.id.load_message) == null));
        System.out.println("the script received:");
        for (String script : TestSupport.scripts()) {
            System.out.println("  " + script);
        }
    }
}
