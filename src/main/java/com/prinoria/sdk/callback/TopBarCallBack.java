/*
 * Callback taking the SDKConst.TopBarType of a clicked top-bar item.
 */
package com.prinoria.sdk.callback;

import com.prinoria.sdk.constant.SDKConst;

public interface TopBarCallBack {

    void onClick(SDKConst.TopBarType type);
}
