/*
 * Keeps the config given to init in a static field that ExpressAdLoader reads at each load, and
 * hands out the JJAdNative singleton.
 */
package com.smart.jjadsdk;

import com.smart.system.download.SmartDownload;

public class JJAdSDk {

    private static JJADConfig sJjadConfig;

    public static void init(JJADConfig jjadConfig) {
        sJjadConfig = jjadConfig;
        SmartDownload.getInstance().init();
    }

    public static JJADConfig getsJjadConfig() {
        return sJjadConfig;
    }


    public static JJAdNative getJJAdNative() {
        return JJAdNative.getsInstance();
    }
}
