/*
 * User-account operations for the platform: login, logout and the account center are forwarded to
 * the GFSDKBridge singleton, and the Activity passed to the constructor is not used.
 */
package com.u8.sdk;

import android.app.Activity;

/**
 * 该类用于调用SDK中所有用户相关的处理
 *
 */
public class CommonUser implements IUser {
    public CommonUser(Activity context) {
    }

    /**
     * 是否有显示个人中心按钮
     *
     * @return true表示有显示个人中心按钮，false不显示个人中心按钮
     */
    @Override
    public boolean hasAccountCenter() {
        // Always true, so callers may call showAccountCenter.
        return true;
    }

    /**
     * 执行SDK 登录
     */
    @Override
    public void sdkLogin() {
        GFSDKBridge.getInstance().login();
    }

    /**
     * 执行SDK 注销登录
     */
    @Override
    public void sdkLogout() {
        GFSDKBridge.getInstance().logout();
    }

    /**
     * 当hasAccountCenter返回true, 调用该方法将显示个人中心界面
     */
    @Override
    public void showAccountCenter() {
        GFSDKBridge.getInstance().showAccountCenter();
    }

    /**
     * 删除账号
     *
     * @param extinfo 扩展信息
     */
    @Override
    public void deleteAccount(String extinfo) {
        // Deletion never reaches the bridge; it reports result 1 to U8SDK at once.
        U8SDK.getInstance().onU8DeleteAccountResult(1);
    }

}
