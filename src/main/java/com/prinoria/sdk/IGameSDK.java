/*
 * Declares the calls a game makes on the account SDK: language and setup, OAuth2 codes, auto and
 * manual login, the user centre, logout, customer service, payment, product and DLC queries, and
 * teardown. Where a call takes a callback object, its result comes back through that object rather
 * than the return value.
 */
package com.prinoria.sdk;

import android.content.Context;

import com.prinoria.sdk.callback.GFInitCallback;
import com.prinoria.sdk.callback.GFLoginCallback;
import com.prinoria.sdk.callback.GFOauth2CodeCallback;
import com.prinoria.sdk.callback.GFPayCallback;
import com.prinoria.sdk.callback.GFProductQueryCallback;
import com.prinoria.sdk.callback.GFPurchasedDLCListCallback;
import com.prinoria.sdk.callback.GFUserCenterCallback;

import java.util.List;
import java.util.Map;

/**
 * The account SDK's public calls; GameSDKImpl implements them.
 */
public interface IGameSDK {
    void setLanguageType(String language);

    /**
     * The callback given here is not a result callback: it stays with the SDK and is told when the
     * SDK logs the user out by itself.
     */
    int init(Context activity, String appId, GFInitCallback callback);

    int getOauth2Code(Context activity, String game, int loginType, GFOauth2CodeCallback callback);

    int autoLogin(Context activity, GFLoginCallback callback);

    /**
     * The only query here that answers with a return value rather than a callback.
     */
    String getAutoLoginInfo(Context activity);

    int login(Context activity, GFLoginCallback callback);

    int openProfile(Context activity);

    /**
     * Same as the one-argument form, but resultCallback is also told when the user centre closes,
     * with code 6.
     */
    int openProfile(Context activity, GFUserCenterCallback resultCallback);

    int logout(Context activity);

    int openCustomerService(Context activity, Map<String, Object> params);

    int payByPayment(Context activity, String channelProductId, String payload, GFPayCallback callback);

    /**
     * Product codes and payments are asked for in separate lists and come back as separate detail
     * lists in GFProductQueryCallback.
     */
    int queryProductDetails(Context activity, List<String> productCodeList, List<String> productPayments, GFProductQueryCallback callback);

    int queryPurchasedDLCList(Context activity, GFPurchasedDLCListCallback callback);

    void onDestroy();
}
