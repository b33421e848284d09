/*
 * Shows a retention dialog whose content is a ProtocolTipsLayoutView built with a localized tip.
 * Any result from that view dismisses this dialog and passes the view's code and data unchanged to
 * the callback from setFragmentResultCallback; back press dismisses and reports 1.
 */
package com.prinoria.sdk.module.login.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinoria.sdk.R;
import com.prinoria.sdk.base.ui.BaseFragment;
import com.prinoria.sdk.base.ui.ProtocolTipsLayoutView;
import com.prinoria.sdk.callback.FragmentResultCallback;

/**
 * 《注册用户协议》和《用户隐私政策》弹窗挽留界面
 */
public class ProtocolRetentionFragment extends BaseFragment {
    private static final String TAG = "ProtocolPromptFragment";

    private FragmentResultCallback mCallback;
    private ProtocolTipsLayoutView loadingLayoutView;

    public ProtocolRetentionFragment() {
    }

    @Override
    protected String onDialogPageName() {
        return "termRetain";
    }

    @Override
    protected boolean onBackPressed() {
        handlerDialogDismiss("onBackPressed");
        return true;
    }

    /**
     * Result 1 makes ProtocolPromptFragment dismiss itself as well, so back here closes both
     * dialogs.
     */
    private void handlerDialogDismiss(String from) {
        log("handlerDialogDismiss from:" + from);
        //关闭挽留对话框
        dismissAllowingStateLoss();
        //将关闭协议问卷弹窗的任务传给业务端
        if (mCallback != null) {
            mCallback.onFragmentResult(1, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is built once per fragment instance and returned again if onCreateView runs
        // later.
        if (loadingLayoutView == null) {
            String tip = getLocaleString(R.string.loginAgreementRetain_text_retainTip);
            loadingLayoutView = new ProtocolTipsLayoutView(mContext, tip);
            //设置挽留对话框中事件处理结果的回调监听
            loadingLayoutView.setFragmentResultCallback(new FragmentResultCallback() {
                @Override
                public void onFragmentResult(int requestCode, Bundle resultData) {
                    dismissAllowingStateLoss();
                    //通过回调方法将挽留对话框的事件处理结果告诉业务端
                    if (mCallback != null) {
                        // The code is forwarded unchanged, so the prompt closes only if the view
                        // reports 1.
                        mCallback.onFragmentResult(requestCode, resultData);
                    }
                }
            });
        }
        return loadingLayoutView;
    }

    @Override
    public String getLogTag() {
        return "ProtocolRetentionFragment";
    }

    public void setFragmentResultCallback(FragmentResultCallback callback) {
        this.mCallback = callback;
    }
}
