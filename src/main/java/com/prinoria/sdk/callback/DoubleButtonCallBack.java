/*
 * Callback taking the SDKConst.ButtonType of a clicked button.
 */
package com.prinoria.sdk.callback;

import com.prinoria.sdk.constant.SDKConst;

public interface DoubleButtonCallBack {

    /**
     * 按钮点击回调
     */
    void onClick(SDKConst.ButtonType type);
}
