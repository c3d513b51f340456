// Stand-in for the ad manager SDK (see the README's "Stand-ins").
package com.smart.system.advertisement;

/**
 * Stand-in for the ad manager SDK's ad size, in dp.
 */
public class AdPosition {
    private int mWidth;
    private int mHeight;

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public static class Builder {
        private final AdPosition mAdPosition = new AdPosition();

        public Builder setWidth(int width) {
            mAdPosition.mWidth = width;
            return this;
        }

        public Builder setHeight(int height) {
            mAdPosition.mHeight = height;
            return this;
        }

        public AdPosition build() {
            return mAdPosition;
        }
    }
}
