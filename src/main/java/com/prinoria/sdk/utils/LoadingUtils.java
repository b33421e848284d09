/*
 * Keeps one LoadingDialog together with the Context it was built for. showLoading reuses that
 * dialog for the same Context; for a new Context it dismisses the old dialog and builds a new one.
 * dismissLoading hides the dialog but keeps it, so a later show on the same Context reuses it.
 * Both methods are synchronized on the single instance.
 */
package com.prinoria.sdk.utils;

import android.content.Context;

import com.prinoria.sdk.base.ui.LoadingDialog;

/**
 * The one loading indicator of the SDK's pages: shown on the given Activity until dismissed.
 */
public class LoadingUtils {
    private LoadingDialog mLoadingDialog;
    private Context mContext;

    private static class Holder {
        private static final LoadingUtils INSTANCE = new LoadingUtils();
    }

    private LoadingUtils() {
    }

    public static LoadingUtils getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void showLoading(Context context) {
        // Compares references: only the very same Context object counts as the same page.
        if (mLoadingDialog == null || mContext != context) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            mContext = context;
            mLoadingDialog = new LoadingDialog(context);
        }
        mLoadingDialog.show();
    }

    public synchronized void dismissLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
