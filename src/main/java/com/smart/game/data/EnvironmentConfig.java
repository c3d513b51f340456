package com.smart.game.data;

import com.smart.game.util.DiskUtils;

import java.io.File;

/**
 * 测试环境配置：外部存储根目录下存在标记文件时，使用测试环境
 */
public class EnvironmentConfig {

    public static final String TEST_ENVIRONMENT_FILE_NAME = "smart_game_test_environment";

    /**
     * Checked on every call, so creating or deleting the marker file switches at once.
     */
    public static boolean testEnvironmentFileOnSDisExist() {
        String sdCardPath = DiskUtils.getSDCardPath();
        return sdCardPath != null && new File(sdCardPath, TEST_ENVIRONMENT_FILE_NAME).exists();
    }
}
