package com.prinoria.sdk.utils.geetest;

import android.content.Context;

/**
 * Holds the page a captcha check would be shown on, from init until onDestroy (each request path
 * pairs them). No server answer asks for a captcha, so none is shown.
 */
public class GT4VerifyManager {
    private Context mContext;

    private static class Holder {
        private static final GT4VerifyManager INSTANCE = new GT4VerifyManager();
    }

    private GT4VerifyManager() {
    }

    public static GT4VerifyManager getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
    }

    public void onDestroy() {
        mContext = null;
    }
}
