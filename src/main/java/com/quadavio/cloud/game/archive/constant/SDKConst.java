/*
 * Mutable global SDK state (login flag, region tag, app id) and fixed version constants.
 */
package com.quadavio.cloud.game.archive.constant;

public class SDKConst {
    public static boolean isLogin = false;
    /**
     * Null until assigned; SDKUrl treats only "cn" as the cn region.
     */
    public static String REGION_TAG;
    public static int APP_ID = 2;
    public static final String SDK_VERSION_NAME = "1.4.1";
    public static final int SDK_VERSION_CODE = 141;
    // unity使用
    public static final String SAVE_GAME_UNITY_CALLBACK_OBJ = "save_game_callback";
    // unity使用
    public static final String SAVE_GAME_UNITY_CALLBACK_METHOD = "OnExtraInfo";
}
