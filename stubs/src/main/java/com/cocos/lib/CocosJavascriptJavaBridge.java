// Stand-in for the Cocos engine (see the README's "Stand-ins").
package com.cocos.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos engine's script bridge. No game script runs here: each script is only
 * logged under the tag "CocosJavascriptJavaBridge", where a run or a test reads what the game
 * would have received.
 */
public class CocosJavascriptJavaBridge {

    public static final String TAG = "CocosJavascriptJavaBridge";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
