/*
 * Placeholder common extension in which each method either returns a fixed value or shows a long
 * toast naming the called interface. An app built with it still runs and shows on screen which
 * extension calls were made.
 */
package com.u8.sdk.impl;

import android.widget.Toast;

import com.u8.sdk.ICommonExtension;
import com.u8.sdk.U8SDK;

/**
 * 此为默认实现版本，需要通过打包工具生成最终的渠道包
 */
public class SimpleDefaultCommonExtension implements ICommonExtension {
    @Override
    public int getChannelId() {
        // Channel id 0 is returned for every call.
        return 0;
    }

    @Override
    public void sdkInit(String channelSDKInfo) {
        tip("调用[初始化]接口成功，此为默认实现，需要通过打包工具生成最终的渠道包");
    }

    private void tip(String str){
        // Any exception from getting the SDK context or showing the toast is printed and
        // swallowed, so the calling flow continues.
        try
        {
            Toast.makeText(U8SDK.getInstance().getContext(), str, Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void updateApp() {
        tip("调用[游戏更新]接口成功，此为默认实现，需要通过打包工具生成最终的渠道包");
    }

    @Override
    public void submitGameData(String gameData) {
        tip("调用[上报用户数据]接口成功，此为默认实现，需要通过打包工具生成最终的渠道包");
    }

    @Override
    public boolean setSdkLanguage(String language) {
        // Both setters report success without storing or applying the value.
        return true;
    }

    @Override
    public boolean setSdkEnv(String env) {
        return true;
    }

    @Override
    public String getData(int code, String data) {
        tip("调用[通用扩展]接口成功，此为默认实现，需要通过打包工具生成最终的渠道包");
        // Callers of getData receive null after the toast and must handle it.
        return null;
    }

    @Override
    public void setData(int code, String data) {
        tip("调用[通用扩展]接口成功，此为默认实现，需要通过打包工具生成最终的渠道包");
    }
}
