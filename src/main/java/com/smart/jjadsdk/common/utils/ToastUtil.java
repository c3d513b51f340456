/*
 * Shows a short toast from any thread by posting the Toast creation and show to the UI thread
 * through UiThreadUtil.
 */
package com.smart.jjadsdk.common.utils;

import android.content.Context;
import android.widget.Toast;

import com.smart.game.thread.UiThreadUtil;

public class ToastUtil {

    public static void show(final Context context, final String msg) {
        UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
