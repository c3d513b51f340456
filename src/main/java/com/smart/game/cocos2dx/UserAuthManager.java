/*
 * Shows a non-cancelable agreement dialog and stores acceptance as a boolean in private
 * SharedPreferences, so isAuthorized returns true on later launches. Agreeing stores the flag,
 * logs an analytics event and calls onAuthSuccess. Declining logs and reports a message but stores
 * nothing. sendAuth does not check the flag itself, so calling it when already authorized shows
 * the dialog again.
 */
package com.smart.game.cocos2dx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.smart.game.analysis.AnalysisAgent;
import com.smart.game.analysis.AnalysisEvent;
import com.smart.game.hulumanor.R;

/**
 * 用户协议授权：首次启动弹出协议对话框，同意后记住，之后不再询问
 */
public class UserAuthManager {
    private static final String TAG = "UserAuthManager";
    private static final String PREFS_NAME = "user_auth";
    private static final String KEY_AUTHORIZED = "authorized";

    private Context mContext;

    public UserAuthManager(Context context) {
        mContext = context;
    }

    public boolean isAuthorized() {
        // This stays false until the agree button has been pressed once, which covers a fresh
        // install and cleared app data.
        return getPrefs().getBoolean(KEY_AUTHORIZED, false);
    }

    public void sendAuth(final OnAuthListener listener) {
        // With setCancelable(false), Back and outside touches cannot close the dialog, so it
        // closes only through one of its two buttons, and each button calls the listener once.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.user_agreement_title)
                .setMessage(R.string.user_agreement_message)
                .setCancelable(false)
                .setPositiveButton(R.string.user_agreement_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalysisAgent.onEvent(mContext, AnalysisEvent.EVENT_AUTH_DIALOG1, AnalysisEvent.LABEL_SURE);
                        // apply writes to disk asynchronously but updates the in-memory value at
                        // once, so an isAuthorized call made from onAuthSuccess already returns
                        // true.
                        getPrefs().edit().putBoolean(KEY_AUTHORIZED, true).apply();
                        listener.onAuthSuccess();
                    }
                })
                .setNegativeButton(R.string.user_agreement_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalysisAgent.onEvent(mContext, AnalysisEvent.EVENT_AUTH_DIALOG1, AnalysisEvent.LABEL_CANCEL);
                        // Because nothing is stored on decline, isAuthorized stays false and the
                        // next sendAuth call shows the dialog again.
                        listener.onAuthFail(mContext.getString(R.string.user_agreement_declined));
                    }
                })
                .show();
    }

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public interface OnAuthListener {
        void onAuthSuccess();

        void onAuthFail(String errorMessage);
    }
}
