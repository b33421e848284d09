package com.prinoria.sdk.callback;

import java.util.List;

/**
 * Product ids of the DLC the user owns.
 */
public interface GFPurchasedDLCListCallback {
    void onGFSDKQueryResult(int code, List<String> productList, String msg);
}
