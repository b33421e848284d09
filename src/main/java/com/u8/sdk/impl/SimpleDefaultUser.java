/*
 * Placeholder user implementation whose login, logout and account center calls each show only a
 * long toast naming the interface. No account state is created or changed.
 */
package com.u8.sdk.impl;

import android.widget.Toast;

import com.u8.sdk.IUser;
import com.u8.sdk.U8SDK;

/**
 * 此为默认实现版本，需要通过打包工具生成最终的渠道包
 */
public class SimpleDefaultUser implements IUser {

    @Override
    public boolean hasAccountCenter() {
        // Callers are told there is no account center, though showAccountCenter still shows its
        // toast if called.
        return false;
    }

    @Override
    public void sdkLogin() {
        tip("调用[登录]接口成功，此为默认实现，需要通过打包工具生成最终的渠道包");
    }

    @Override
    public void sdkLogout() {
        tip("调用[登出账号]接口成功，此为默认实现，需要通过打包工具生成最终的渠道包");
    }

    @Override
    public void showAccountCenter() {
        tip("调用[打开用户中心]接口成功，此为默认实现，需要通过打包工具生成最终的渠道包");
    }

    /**
     * Unlike the other methods, account deletion does nothing and shows no toast.
     */
    @Override
    public void deleteAccount(String uid) {
    }

    private void tip(String str){
        try
        {
            Toast.makeText(U8SDK.getInstance().getContext(), str, Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
