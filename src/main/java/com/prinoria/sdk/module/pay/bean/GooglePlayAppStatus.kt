package com.prinoria.sdk.module.pay.bean

/**
 * Zero or above means installed and enabled; below zero means missing, disabled or unknown.
 */
enum class GooglePlayAppStatus(val value: Int) {
    GOOGLE_PLAY_APP_FORCE_STOP(1), // 强制停止
    GOOGLE_PLAY_APP_RUNNING(0), // 运行中
    GOOGLE_PLAY_APP_UNKNOWN(-1), // 状态未知
    GOOGLE_PLAY_APP_UNINSTALL(-2), // 该用户还没有安装 com.android.vending
    GOOGLE_PLAY_APP_DISABLE(-3), // 该用户禁用了 com.android.vending
}
