/*
 * Starts a Google Play purchase. pay asks PayApi to create an order and then acts on the returned
 * code. A new order opens GooglePayActivity with the store product id, developer payload and
 * params. Codes 200 and 201 open it in check mode with an existing order id. Other codes show
 * tips, the guest upgrade flow or a toast, and report a result. The caller's GFPayCallback is kept
 * in a field that the async createOrder callback and onPayStatue both use, and because the
 * instance is shared, a later pay call replaces an earlier caller's callback.
 */
package com.prinoria.sdk.module.pay;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.prinoria.sdk.R;
import com.prinoria.sdk.callback.FragmentResultCallback;
import com.prinoria.sdk.callback.GFPayCallback;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.locale.LocaleManager;
import com.prinoria.sdk.locale.ResourceHelper;
import com.prinoria.sdk.module.pay.ui.GooglePayActivity;
import com.prinoria.sdk.module.usercenter.ui.AccountManagementFragment;
import com.prinoria.sdk.utils.LoadingUtils;
import com.prinoria.sdk.utils.LogHelper;
import com.prinoria.sdk.utils.ULog;
import com.prinoria.sdk.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleManager {
    /**
     * Set by each pay call and set to null only in onPayStatue; the failure branches inside pay
     * report through it but leave it set.
     */
    private GFPayCallback mCallback;
    /**
     * The developerPayload taken from the order's extension object and passed to GooglePayActivity
     * as the payLoad extra.
     */
    private String mPayLoad;
    private String mProductId;
    /**
     * The caller's params string, stored so the async createOrder callback can pass it on as the
     * params extra.
     */
    private String mParams;
    private String mOderId;

    /**
     * Holder idiom: the JVM builds INSTANCE the first time getInstance touches Holder, and class
     * initialisation is thread-safe, so no locking is needed.
     */
    private static class Holder {
        private static final GoogleManager INSTANCE = new GoogleManager();
    }

    private GoogleManager() {

    }

    public static GoogleManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Every message is logged under the GooglePayLink tag with a [GoogleManager] prefix.
     */
    private void log(String tag) {
        ULog.i("GooglePayLink", "[GoogleManager]:" + tag);
    }

    /**
     * Dismisses the loading indicator, hands the result to the pending callback if there is one,
     * and then clears it, so a second call with no new pay in between reaches no one.
     */
    public void onPayStatue(int result) {
        LoadingUtils.getInstance().dismissLoading();
        if (mCallback != null) {
            log("onPayStatue:" + result);
            mCallback.onGFSDKPayResult(result);
        }
        mCallback = null;
    }

    /**
     * Returns at once; the outcome reaches callback later through createOrder's response, a tips
     * dialog, or onPayStatue.
     */
    public void pay(final Context context, String productId, String params, final GFPayCallback callback) {
        // A null context reports 1 straight away and sends no order request.
        if (context == null) {
            callback.onGFSDKPayResult(1);
        } else {
            mCallback = callback;
            this.mParams = params;
            // Cleared before each request, so the orderId extra for a new order is an empty string
            // unless the value is set again during this order.
            SDKConst.ORDER_ID = "";
            // Runs when createOrder answers with a status code and a response string; json holds
            // order JSON for codes 0, 200 and 201, and a message for the other codes.
            PayApi.getInstance().createOrder(context, productId, params, (code, json) -> {
                if (code == 0) {
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // A fresh order needs the extension object; if it is missing, or json
                            // is empty or not valid JSON, loading is dismissed and 1 is reported.
                            JSONObject object = jsonObject.optJSONObject("extension");
                            if (object != null) {
                                mProductId = object.optString("googlePlayProductId");
                                // The store product id is also published in
                                // SDKConst.CHANNEL_PRODUCT_ID so other SDK code can read it.
                                SDKConst.CHANNEL_PRODUCT_ID = mProductId;
                                mPayLoad = object.optString("developerPayload");
                                Intent intent = new Intent(context, GooglePayActivity.class);
                                intent.putExtra("params", mParams);
                                intent.putExtra("productId", mProductId);
                                intent.putExtra("payLoad", mPayLoad);
                                intent.putExtra("orderId", SDKConst.ORDER_ID);
                                // Marks a Google purchase as in progress before the purchase
                                // screen starts.
                                SDKConst.isGooglePay = true;
                                context.startActivity(intent);
                            } else {
                                LoadingUtils.getInstance().dismissLoading();
                                if (null != mCallback) {
                                    mCallback.onGFSDKPayResult(1);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoadingUtils.getInstance().dismissLoading();
                            if (null != mCallback) {
                                mCallback.onGFSDKPayResult(1);
                            }
                        }
                    } else {
                        LoadingUtils.getInstance().dismissLoading();
                        if (null != mCallback) {
                            mCallback.onGFSDKPayResult(1);
                        }
                    }
                } else if (code == 201) {
                    //201: an order already exists, let GooglePayActivity check it
                    if (!TextUtils.isEmpty(json)) {
                        // getString throws if orderId is absent; the catch below then dismisses
                        // loading and reports 1.
                        try {
                            JSONObject object = new JSONObject(json);
                            String orderId = object.getString("orderId");
                            Intent intent = new Intent(context, GooglePayActivity.class);
                            // Check mode sends only the order id, with no product id, payload or
                            // params, so GooglePayActivity works on the existing order.
                            intent.putExtra("check", true);
                            intent.putExtra("orderId", orderId);
                            context.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoadingUtils.getInstance().dismissLoading();
                            if (null != mCallback) {
                                mCallback.onGFSDKPayResult(1);
                            }
                        }
                    } else {
                        LoadingUtils.getInstance().dismissLoading();
                        if (null != mCallback) {
                            mCallback.onGFSDKPayResult(1);
                        }
                    }
                } else if (code == 200) {
                    // Code 200 is handled exactly like 201.
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JSONObject object = new JSONObject(json);
                            String orderId = object.getString("orderId");
                            Intent intent = new Intent(context, GooglePayActivity.class);
                            intent.putExtra("check", true);
                            intent.putExtra("orderId", orderId);
                            context.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoadingUtils.getInstance().dismissLoading();
                            if (null != mCallback) {
                                mCallback.onGFSDKPayResult(1);
                            }
                        }
                    } else {
                        LoadingUtils.getInstance().dismissLoading();
                        if (null != mCallback) {
                            mCallback.onGFSDKPayResult(1);
                        }
                    }

                } else if (code == 116) {
                    // 116: the tip shows that the item is already paid, and closing it reports 0
                    // whatever resultCode the dialog gives.
                    LogHelper.Log("createOrder+++3++" + code);
                    LoadingUtils.getInstance().dismissLoading();
                    Util.showHasPaidTips(context, new FragmentResultCallback() {
                        @Override
                        public void onFragmentResult(int resultCode, Bundle data) {
                            if (mCallback != null) {
                                mCallback.onGFSDKPayResult(0);
                            }
                        }
                    });
                } else if (code == 115) {
                    // 115: prompts the guest to upgrade the account before paying.
                    LoadingUtils.getInstance().dismissLoading();
                    LogHelper.Log("createOrder+++2++" + code);
                    Util.showTips(
                            context,
                            LocaleManager.getString(context, R.string.guestAccountUpgrade_title),
                            LocaleManager.getString(context, R.string.guestAccountUpgrade_text_upgradeTip),
                            0,
                            true,
                            false,
                            new FragmentResultCallback() {
                                @Override
                                public void onFragmentResult(int resultCode, Bundle data) {
                                    // Only resultCode 0 from the prompt opens account management;
                                    // any other code reports 1.
                                    if (resultCode == 0) {
                                        if (context != null) {
                                            // The context is cast to Activity so account
                                            // management can be added through its fragment
                                            // manager.
                                            Activity activity = (Activity) context;
                                            if (activity != null) {
                                                FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                                                if (transaction != null) {
                                                    AccountManagementFragment accountManagement = new AccountManagementFragment();
                                                    accountManagement.setFragmentResultCallback(new FragmentResultCallback() {
                                                        @Override
                                                        public void onFragmentResult(int resultCode, Bundle data) {

                                                            // Only resultCode 1 from account management reports
                                                            // failure; other results report nothing here, so the
                                                            // caller's callback stays pending.
                                                            if (resultCode == 1) {
                                                                if (mCallback != null) {
                                                                    mCallback.onGFSDKPayResult(1);
                                                                }
                                                            }
                                                        }
                                                    });
                                                    Bundle bundle = new Bundle();
                                                    // The guest_pay argument tells
                                                    // AccountManagementFragment it was opened from a
                                                    // guest purchase.
                                                    bundle.putBoolean("guest_pay", true);
                                                    accountManagement.setArguments(bundle);
                                                    // The fragment is added by tag with no container id,
                                                    // so it lives in the activity's fragment manager
                                                    // rather than inside a layout view.
                                                    transaction.add(accountManagement, "account_management_fragment");
                                                    // commitAllowingStateLoss lets the commit go through
                                                    // after the activity has saved its state, which
                                                    // avoids an IllegalStateException, but the
                                                    // transaction can be lost if the activity is
                                                    // restored.
                                                    transaction.commitAllowingStateLoss();
                                                }
                                            }
                                        }
                                    } else {
                                        if (mCallback != null) {
                                            mCallback.onGFSDKPayResult(1);
                                        }
                                    }
                                }
                            }
                    );
                } else if ((code > 101) && (code <= 114)) {
                    // Codes 102 to 114 (for example 105) show the server's json text as the
                    // message, and closing the dialog reports 1; 101 itself falls through to the
                    // final else.
                    LoadingUtils.getInstance().dismissLoading();
                    Util.showTips(
                            context,
                            LocaleManager.getString(context, R.string.guestAccountUpgrade_title),
                            json,
                            1,
                            false,
                            false,
                            new FragmentResultCallback() {
                                @Override
                                public void onFragmentResult(int resultCode, Bundle data) {
                                    if (mCallback != null) {
                                        mCallback.onGFSDKPayResult(1);
                                    }
                                }
                            }
                    );
                } else if (code == 117) {
                    // 117 is handled the same way as the 102 to 114 range.
                    LoadingUtils.getInstance().dismissLoading();
                    Util.showTips(
                            context,
                            LocaleManager.getString(context, R.string.guestAccountUpgrade_title),
                            json,
                            1,
                            false,
                            false,
                            new FragmentResultCallback() {
                                @Override
                                public void onFragmentResult(int resultCode, Bundle data) {
                                    if (mCallback != null) {
                                        mCallback.onGFSDKPayResult(1);
                                    }
                                }
                            }
                    );
                } else {
                    // Any other code, such as 101 or 300, shows json as a toast, or the SDK
                    // network error text if json is empty, and reports 1.
                    LoadingUtils.getInstance().dismissLoading();
                    if (!TextUtils.isEmpty(json)) {
                        Util.ToastMessage(context, json);
                    } else {
                        Util.ToastMessage(context, ResourceHelper.getGfSdkNetworkError(context));
                    }
                    if (null != mCallback) {
                        mCallback.onGFSDKPayResult(1);
                    }
                }
            });
        }
    }
}
