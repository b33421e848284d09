package com.prinoria.sdk.utils.geetest;

import android.content.Context;

/**
 * The captcha check's lifetime, from init until onDestroy (each request path pairs them). No server
 * answer asks for a captcha, so none is shown and nothing is kept.
 */
public class GT4VerifyManager {

    private static class Holder {
        private static final GT4VerifyManager INSTANCE = new GT4VerifyManager();
    }

    private GT4VerifyManager() {
    }

    public static GT4VerifyManager getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
    }

    public void onDestroy() {
    }
}
