package com.u8.sdk;

import android.app.Activity;

/**
 * 扩展渠道方法
 *
 */
public class CommonExtension implements ICommonExtension {
    /**
     * The Activity is not kept. All calls go to the shared GFSDKBridge instance.
     */
    public CommonExtension(Activity context) {
    }

    @Override
    public void updateApp() {

    }

    /**
     * 执行SDK 初始化方法
     *
     * @param params 一些启动SDK的参数,通常是json字符串
     */
    @Override
    public void sdkInit(String params) {
            // The string is passed through unparsed. The bridge decides its format.
            GFSDKBridge.getInstance().init(params);
    }

    /**
     * 执行SDK 设置SDK环境方法
     *
     * @param environment 可能是test、production、或者其它字符串
     */
    @Override
    public boolean setSdkEnv(String environment) {
        GFSDKBridge.getInstance().setEnvironment(environment);
        // Always reports success. Nothing returned by the bridge is checked.
        return true;
    }

    /**
     * 执行SDK 设置SDK显示语言
     *
     * @param languageType 用于设置语言
     */
    @Override
    public boolean setSdkLanguage(String languageType) {
        GFSDKBridge.getInstance().setSdkLanguage(languageType);
        return true;
    }

    /**
     * 根据类型获取各种数据
     *
     * @param type 数据类型
     * @param data 附带的参数，具体更据参数类型决定
     * @return 当前未实现，始终返回"NOT_IMPL"
     */
    @Override
    public String getData(int type, String data) {
        return "NOT_IMPL";
    }

    /**
     * 设置一些数据
     *
     * @param type 设置数据的类型
     * @param data 数据， 根据类型决定，通常可能json或者基本类型的文本
     */
    @Override
    public void setData(int type, String data) {

    }

    /**
     * 向渠道平台提交游戏数据
     */
    @Override
    public void submitGameData(String data) {
        GFSDKBridge.getInstance().submitGameData(data);
    }

    /**
     * 该方法需要返回当前所封装的渠道的渠道号
     *
     * @return 渠道号
     */
    @Override
    public int getChannelId() {
        // Constant, so every instance reports the same channel number.
        return 6;
    }
}
