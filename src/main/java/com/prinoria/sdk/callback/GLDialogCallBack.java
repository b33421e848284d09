/*
 * Dialog button callback passing the SDKConst.DialogCallBackType and the DialogFragment it came
 * from.
 */
package com.prinoria.sdk.callback;

import android.app.DialogFragment;

import com.prinoria.sdk.constant.SDKConst;

public interface GLDialogCallBack {
    /**
     * 弹窗的回调函数
     */
    void onButtonClick(SDKConst.DialogCallBackType callBackType, DialogFragment dialogFragment);

}
