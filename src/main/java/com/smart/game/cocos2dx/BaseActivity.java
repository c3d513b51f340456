/*
 * Toggles one system UI flag on the window's decor view to switch the status bar between dark and
 * light icons. It reads the current flags first, so any other flags already set stay as they were.
 */
package com.smart.game.cocos2dx;

import android.app.Activity;
import android.view.View;

public class BaseActivity extends Activity {

    /**
     * isDark 为 true 时状态栏使用深色图标
     */
    public void setStatusIconColor(boolean isDark) {
        View decorView = getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (isDark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
