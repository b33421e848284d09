package com.prinoria.sdk.module.usercenter.bean;

/**
 * A third-party account bound to the current account, by its login type (2 Google, 3 Facebook,
 * 4 Apple, 5 Twitter).
 */
public class ThirdParty {
    private int mLoginType;

    public ThirdParty(int loginType) {
        mLoginType = loginType;
    }

    public int getLoginType() {
        return mLoginType;
    }
}
