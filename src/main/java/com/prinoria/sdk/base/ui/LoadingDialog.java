/*
 * Shows and hides a single LoadingFragment through the host Activity's FragmentManager. An isShow
 * flag blocks repeated show calls until dismiss clears it.
 */
package com.prinoria.sdk.base.ui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;

import com.prinoria.sdk.utils.ULog;

public class LoadingDialog {

    private static final String TAG = "LoadingDialog";
    private Context mContext;
    private boolean isShow;
    private LoadingFragment mLoadingFragment;

    public LoadingDialog(Context context) {
        this.mContext = context;
    }

    public void dismiss() {
        isShow = false;
        if (mLoadingFragment != null) {
            mLoadingFragment.dismissAllowingStateLoss();
        }
    }

    public void show() {
        if (isShow) {
            ULog.d(TAG, "show(): LoadingDialog is already showing! ignore!");
            return;
        }
        // The flag is set before the context checks, so a non-Activity context still leaves it set
        // and later show calls are ignored until dismiss.
        isShow = true;

        if (this.mContext == null || !(this.mContext instanceof Activity)) {
            return;
        }

        Activity activity = (Activity) mContext;
        if (activity.getFragmentManager() == null) {
            return;
        }

        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        if (transaction == null) {
            return;
        }

        // The first show creates the fragment. Later shows remove the same instance and re-add it
        // in one transaction under the tag "loading_fragment".
        if (mLoadingFragment == null) {
            mLoadingFragment = new LoadingFragment();
        } else {
            transaction.remove(mLoadingFragment);
        }

        transaction.add(mLoadingFragment, "loading_fragment");
        transaction.commitAllowingStateLoss();
    }
}
