/*
 * Checks whether external storage is mounted and whether its free space clears a 50 MB floor. Free
 * space comes from StatFs on the path getSDCardPath returns, and any failure there counts as zero
 * space.
 */
package com.smart.game.util;

import android.os.Environment;
import android.os.StatFs;

import com.smart.game.debug.DebugLogUtil;

import java.io.File;

/**
 * 磁盘空间大小
 */
public class DiskUtils {
    private static final String TAG = "DiskUtils";
    
    //sd卡最小占用空间50MB
    private static final long MIN_AVAILABLE_SPACE = 50 * 1024 * 1024;
    
    /**
     * 判断SD是否存在。
     */
    public static boolean existSDCard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断SD卡路径的可用空间是否不小于50MB.
     *
     * @return true - 可用空间不小于50MB false-小于50MB.
     */
    public static boolean SDfree() {
        boolean isValidAvailableSize = calculateAvailableSize() >= MIN_AVAILABLE_SPACE;
        return isValidAvailableSize;
    }

    /*计算sd卡剩余可用空间*/
    private static long calculateAvailableSize() {
        long availableSize = 0;
        try {
            // getSDCardPath returns null when storage is unmounted or its directory is missing;
            // any exception here is logged and leaves the size at 0, so SDfree then reports false.
            StatFs sf = new StatFs(getSDCardPath());
            long blockSize = sf.getBlockSizeLong();
            long availableBlocks = sf.getAvailableBlocksLong(); 
            availableSize = availableBlocks * blockSize;
        } catch (Exception e) {
        	DebugLogUtil.e(TAG, "calculate available size Exception " + e.getMessage());
            e.printStackTrace();
        }

        return availableSize;
    }
    
    public static boolean isDiskSpaceEnough(long needSizeInMillion) {
        // The argument is subtracted directly from the byte count, and the remainder must strictly
        // exceed the floor, unlike SDfree's >=: 62,914,560 bytes free minus 10,485,760 leaves
        // exactly 52,428,800, which returns false.
        return calculateAvailableSize() - needSizeInMillion > MIN_AVAILABLE_SPACE;
    }
    
    public static String getSDCardPath() {
        if (!existSDCard()) {
        	DebugLogUtil.d(TAG, "getSDCardPath。。。SDCard not MOUNTED");
            return null;
        } else {
            File sdcardFile = new File(Environment.getExternalStorageDirectory().getPath());
            if (!sdcardFile.exists()) {
            	DebugLogUtil.d(TAG, "getSDCardPath。。。SDCardFile not exist");
                return null;
            }
            return Environment.getExternalStorageDirectory().getPath();
        }
    }
}
