/*
 * Describes one ad request: slot id, size, ad count, style and app id. Builder sets everything
 * except the app id, which ExpressAdLoader fills from the SDK config just before loading. The
 * banner path then sizes its view from width and height.
 */
package com.smart.jjadsdk;

import com.smart.jjadsdk.log.AdLog;

public class JJAdSlot {

    private static final String TAG = JJAdSlot.class.getSimpleName();

    /**
     * 大图
     */
    public static final int BIGIMAGE = 8;
    /**
     * 3张小图
     */
    public static final int THREEIMAGE = 9;
    /**
     * 左图右文
     */
    public static final int LEFTIMAGE = 10;

    /**
     * 左图右文 mini版
     */
    public static final int LEFTIMAGEMINI = 11;


    /**
     * 广告位id
     */
    private String slotSid;

    /**
     * 广告宽度
     */
    private int width = 0;

    /**
     * 广告高度
     */
    private int height = 0;

    //App id
    private String ADAppId;

    /**
     * 广告样式，默认是大图
     */
    private int adStyle = BIGIMAGE;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }


    public int getWidth() {
        return width;
    }

    /**
     * Width and height reach the banner view as given; neither this class nor its builder checks
     * their range.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public String getADAppId() {
        return ADAppId;
    }

    public void setADAppId(String ADAppId) {
        this.ADAppId = ADAppId;
    }

    public String getSlotSid() {
        return slotSid;
    }

    public void setSlotSid(String slotSid) {
        this.slotSid = slotSid;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdStyle(int adStyle) {
        this.adStyle = adStyle;
    }

    public int getAdStyle() {
        return adStyle;
    }

    /**
     * Without the builder this count starts at 0, while the builder defaults it to 1.
     */
    private int adCount;

    public static class Builder {

        private String slotSid;

        private int width = 0;

        private int height = 0;

        /**
         * Defaults to 1, so a slot built without setAdCount carries a count of 1.
         */
        private int adCount = 1;


        private int adStyle = BIGIMAGE;

        public Builder setSlotSid(String slotSid) {
            this.slotSid = slotSid;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setAdStyle(int adStyle) {
            this.adStyle = adStyle;
            return this;
        }

        private String ADAppId;


        /**
         * Copies every builder setting except the app id into a new slot; width and height left
         * unset stay 0, and the style stays BIGIMAGE.
         */
        public JJAdSlot build() {
            JJAdSlot jjAdSlot = new JJAdSlot();
            jjAdSlot.setAdCount(adCount);
            jjAdSlot.setHeight(height);
            jjAdSlot.setWidth(width);
            jjAdSlot.setSlotSid(slotSid);
            jjAdSlot.setAdStyle(adStyle);
            return jjAdSlot;
        }

    }


    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("AdSlot{");
        sb.append("slotSid='").append(slotSid).append('\'');
        sb.append(", ADAppId=").append(ADAppId);
        sb.append(", width='").append(width).append('\'');
        sb.append(", height='").append(height).append('\'');
        sb.append(", adCount='").append(adCount).append('\'');
        sb.append('}');
        // Each call also writes the text to the debug log, so any string conversion of a slot,
        // including string concatenation, emits a log line.
        AdLog.d(TAG, sb.toString());
        return sb.toString();
    }


}
