/*
 * Holds the SDK-wide app id and the lock-screen flag; Builder collects both, and build copies them
 * into a new config.
 */
package com.smart.jjadsdk;

public class JJADConfig {

    private String mADAppId;

    private boolean showWhenLocked;


    /**
     * Private, so the app id can only be given through Builder, while the lock-screen flag can
     * still be changed after build.
     */
    private void setmADAppId(String mADAppId) {
        this.mADAppId = mADAppId;
    }

    public String getmADAppId() {
        return mADAppId;
    }

    public void setShowWhenLocked(boolean showWhenLocked) {
        this.showWhenLocked = showWhenLocked;
    }

    public boolean getshowWhenLocked() {
        return showWhenLocked;
    }

    public static class Builder {

        private String mADAppId;

        /**
         * Defaults to false, so the built config reports false unless setShowWhenLocked(true) was
         * called.
         */
        private boolean showWhenLocked = false;


        public Builder setAppId(String appId) {
            mADAppId = appId;
            return this;
        }

        /**
         * 锁屏是否展示广告
         */
        public Builder setShowWhenLocked(boolean showWhenLocked) {
            this.showWhenLocked = showWhenLocked;
            return this;
        }

        public String getmADAppId() {
            return mADAppId;
        }


        public JJADConfig build() {
            JJADConfig jjadConfig = new JJADConfig();
            jjadConfig.setmADAppId(getmADAppId());
            jjadConfig.setShowWhenLocked(showWhenLocked);
            return jjadConfig;
        }

    }
}
