package com.prinoria.sdk.callback;

/**
 * End of the recovery of purchases not yet consumed.
 */
public interface ConsumeOrderListener {
    void onConsumeAsyncFinish(int code, String msg);

    void onFailed(String msg);
}
