package com.prinoria.sdk.callback;

import com.prinoria.sdk.module.pay.bean.GFProductDetails;

import java.util.List;

/**
 * Store details of the product codes and of the payments asked for.
 */
public interface GFProductQueryCallback {
    void onGFSDKQueryResult(int code, List<GFProductDetails> productDetails, List<GFProductDetails> paymentDetails, String msg);
}
