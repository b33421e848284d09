package com.prinoria.sdk.callback;

import com.prinoria.sdk.constant.SDKConst;

/**
 * Receives dialog lifecycle events, typed by SDKConst.DialogLifeCycleType.
 */
public interface DialogLifeCycleListener {
    /**
     * dialog 生命周期回调
     * @param DialogLifeCycleType SDKConst 中的生命周期类型
     */
    void onCall(SDKConst.DialogLifeCycleType DialogLifeCycleType);


}
