/*
 * Runs the server side of a Google Play purchase: creating a server order, then a Google Play
 * order, verifying purchase tokens, and polling the order state until it settles. It also sends
 * integrity check data, queries product lists and DLC products, and updates an order's region.
 * Each method builds a JSON body or query string, sends it through HttpApi, and most of them turn
 * the transport code and the parsed ResponseData status into a code for the caller's callback.
 * createOrder chains into createGoogleOrder on success. The ids that step stores in SDKConst are
 * read later by createGoogleOrder, verifyOrder(List) and updateOrderRegion for their requests and
 * tracked events. The polling counters are fields of the one shared instance, so each
 * checkOrderState call resets the loop that is running.
 */
package com.prinoria.sdk.module.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.prinoria.sdk.R;
import com.prinoria.sdk.base.http.HttpApi;
import com.prinoria.sdk.base.http.NetWorkService;
import com.prinoria.sdk.callback.GFSDKCallback;
import com.prinoria.sdk.callback.OrderCallback;
import com.prinoria.sdk.constant.SDKConfig;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.constant.SDKUrl;
import com.prinoria.sdk.locale.LocaleManager;
import com.prinoria.sdk.module.login.bean.CurrentUser;
import com.prinoria.sdk.statistic.EventProperty;
import com.prinoria.sdk.utils.LogHelper;
import com.prinoria.sdk.utils.ULog;
import com.prinoria.sdk.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayApi {

    /**
     * Number of order-state requests sent in the current polling loop. It starts at 1 for the
     * first request and is raised before each retry; isContinue stops the loop once it reaches 10.
     */
    private int count = 1;
    /**
     * Wait before the next retry, in milliseconds. orderStatsDelay recomputes it each time, as
     * 2000, 5000 or 0.
     */
    private int delayTime = 0;
    /**
     * Set by cancelCheck and cleared by checkOrderState. While it is true, the polling callback
     * drops every response.
     */
    private boolean isCancel = false;
    /**
     * Start time of the current polling loop. isContinue gives up once more than 35000 ms have
     * passed since this time.
     */
    private long firstRequestTime = 0;
    /**
     * Time the latest order-state request was sent. orderStatsDelay uses it to skip the wait when
     * the response already took longer than the delay.
     */
    private long lastRequestTime = 0;

    /**
     * Retry runnables are posted to the main looper, so each retry request is started from the
     * main thread.
     */
    private Handler delayHandler;
    private Timer mTimer;

    /**
     * Private so the only instance is the one Holder creates.
     */
    private PayApi() {
        delayHandler = new Handler(Looper.getMainLooper());
        mTimer = new Timer();
    }

    /**
     * Holder's field is set once, when Holder is first loaded, so every caller shares the same
     * counters and flags.
     */
    public static PayApi getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Logs under the tag GooglePayLink with a "[PayApi]:" prefix, the same format log uses.
     */
    private void error(String msg, Throwable throwable) {
        ULog.e("GooglePayLink", "[" + "PayApi" + "]" + ":" + msg, throwable);
    }

    private void log(String msg) {
        ULog.i("GooglePayLink", "[" + "PayApi" + "]" + ":" + msg);
    }

    // Request parameters for logging, without the user token
    private static String withoutToken(JSONObject jsonObject) {
        // Works on a copy parsed from the string form, so removing "token" does not change the
        // request object that is still to be sent. If parsing fails it returns an empty string.
        try {
            JSONObject copy = new JSONObject(jsonObject.toString());
            copy.remove("token");
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    //创建订单
    public void createOrder(Context context, String productId, String orderData, OrderCallback orderCallback) {
        // These statics stay set for the rest of the purchase flow. createGoogleOrder and
        // verifyOrder(List) read them for their tracked events.
        SDKConst.PRODUCT_ID = productId;
        SDKConst.ORDER_DATA = orderData;
        JSONObject jsonObject = new JSONObject();
        try {
            // Login type 6 sends the guest token; every other type sends sToken. Several methods
            // here choose the token the same way.
            if (CurrentUser.sLoginType == 6) {
                jsonObject.put("token", CurrentUser.sGuestToken);
            } else {
                jsonObject.put("token", CurrentUser.sToken);
            }
            jsonObject.put("appCode", SDKConfig.APP_CODE);
            // An empty productId or orderData is left out of the body rather than sent as an empty
            // string. The same holds for currency and region code below.
            if (!TextUtils.isEmpty(productId)) {
                jsonObject.put("productCode", productId);
            }
            if (!TextUtils.isEmpty(orderData)) {
                jsonObject.put("signParams", orderData);
            }
            jsonObject.put("platform", 1);
            if (!TextUtils.isEmpty(PayManager.getInstance().getCacheCurrencyCode())) {
                jsonObject.put("currency", PayManager.getInstance().getCacheCurrencyCode());
            }
            if (!TextUtils.isEmpty(PayManager.getInstance().getCacheRegionCode())) {
                jsonObject.put("regionCode", PayManager.getInstance().getCacheRegionCode());
            }
            LogHelper.Log("createOrder++++" + withoutToken(jsonObject));
        } catch (JSONException e) {
            // If the body cannot be built, the caller gets status 200 with an empty message and no
            // request is sent.
            error("createOrder JSONException", e);
            orderCallback.onOrderStatus(200, "");
            return;
        }
        EventProperty.obtain("gf_c_preOrder_start")
            .productId(productId)
            .orderData(orderData)
            .isCaptchaVerify()
            .track();
        log("create/app_product start params:" + withoutToken(jsonObject));
        HttpApi.getInstance().sendPostRequest(jsonObject, SDKUrl.getInstance().getRemoteUrl() + "/user/pay/order/v2/create/app_product", (code, json) -> {
            log("create/app_product end code:" + code + " msg:" + json);
            EventProperty property = EventProperty.obtain("gf_c_preOrder_end")
                .productId(productId)
                .serverCode(code)
                .orderData(orderData);
            // These four transport codes are all reported to the caller with the same code. The
            // message is the localized network-error text with {variable1} replaced by the raw
            // response.
            if (code == 1 || code == 200 || code == 100000 || code == 200100) {
                orderCallback.onOrderStatus(code, LocaleManager.getString(context, R.string.toast_checkNetworkError).replace("{variable1}", json));
            } else {
                Util.ResponseData responseData = Util.getResponseFromJson(json);
                if (responseData != null) {
                    property.serverStatus(responseData.getStatus());
                    // Status 0 does not finish the order here. The orderId from the data is stored
                    // in SDKConst.ORDER_ID and passed to createGoogleOrder with an empty
                    // platformConfig, so the caller's result comes from that second request.
                    if (responseData.getStatus() == 0) {
                        if (!TextUtils.isEmpty(responseData.getData())) {
                            try {
                                JSONObject orderObject = new JSONObject(responseData.getData());
                                SDKConst.ORDER_ID = orderObject.getString("orderId");
                                property.orderId(orderObject.getString("orderId"));
                                // createGoogleOrder tracks gf_c_order_start before it returns.
                                // That means the gf_c_order_start event is recorded before this
                                // method's gf_c_preOrder_end event at the end of the lambda.
                                createGoogleOrder(context, orderObject.getString("orderId"), "", orderCallback);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                orderCallback.onOrderStatus(200, "");
                            }
                        } else {
                            orderCallback.onOrderStatus(200, "");
                        }
                    } else if (responseData.getStatus() == 115) {
                        orderCallback.onOrderStatus(115, "");
                    } else if (responseData.getStatus() == 116) {
                        orderCallback.onOrderStatus(116, "");
                    } else if (responseData.getStatus() == 201) {
                        // Here 201 and 200 pass the response data along. Any other non-zero status
                        // passes the server message instead.
                        orderCallback.onOrderStatus(201, responseData.getData());
                    } else if (responseData.getStatus() == 200) {
                        orderCallback.onOrderStatus(200, responseData.getData());
                    } else {
                        orderCallback.onOrderStatus(responseData.getStatus(), responseData.getMsg());
                    }
                } else {
                    // A response that cannot be parsed into ResponseData is reported as 200 with
                    // an empty message, the same as a JSON error.
                    orderCallback.onOrderStatus(200, "");
                }
            }
            property.track();
        });
    }

    //创建订单（google）
    public void createGoogleOrder(Context context, String orderId, String platformConfig, OrderCallback orderCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (CurrentUser.sLoginType == 6) {
                jsonObject.put("token", CurrentUser.sGuestToken);
            } else {
                jsonObject.put("token", CurrentUser.sToken);
            }
            // An empty orderId or platformConfig is left out of the body. When createOrder makes
            // this call, "extra" is never sent.
            if (!TextUtils.isEmpty(orderId)) {
                jsonObject.put("orderId", orderId);
            }
            if (!TextUtils.isEmpty(platformConfig)) {
                jsonObject.put("extra", platformConfig);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            orderCallback.onOrderStatus(200, "");
            return;
        }
        EventProperty.obtain("gf_c_order_start")
            .productId(SDKConst.PRODUCT_ID)
            .orderId(orderId)
            .orderData(SDKConst.ORDER_DATA)
            .isCaptchaVerify()
            .track();
        log("create/app_product/googlePlay start params:" + withoutToken(jsonObject));
        HttpApi.getInstance().sendPostRequest(jsonObject, SDKUrl.getInstance().getRemoteUrl() + "/user/pay/order/v2/create/app_product/googlePlay", (code, json) -> {
            log("create/app_product/googlePlay end code:" + code + " msg:" + json);
            EventProperty property = EventProperty.obtain("gf_c_order_end")
                .productId(SDKConst.PRODUCT_ID)
                .serverCode(code)
                .orderId(orderId)
                .orderData(SDKConst.ORDER_DATA)
                .isCaptchaVerify();
            if (code == 1 || code == 200 || code == 100000 || code == 200100) {
                orderCallback.onOrderStatus(code, LocaleManager.getString(context, R.string.toast_checkNetworkError).replace("{variable1}", json));
            } else {
                Util.ResponseData responseData = Util.getResponseFromJson(json);
                if (responseData != null) {
                    property.serverStatus(responseData.getStatus());
                    // On status 0, googlePlayProductId from the "extension" object is stored in
                    // SDKConst.CHANNEL_PRODUCT_ID for the receipt-check events. A parse error here
                    // only skips that step.
                    if (responseData.getStatus() == 0) {
                        if (!TextUtils.isEmpty(responseData.getData())) {
                            try {
                                JSONObject jsonObjectChild = new JSONObject(responseData.getData());
                                JSONObject extension = jsonObjectChild.optJSONObject("extension");
                                if (extension != null) {
                                    SDKConst.CHANNEL_PRODUCT_ID = extension.optString("googlePlayProductId");
                                    property.channelProductId(SDKConst.CHANNEL_PRODUCT_ID);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The caller still gets 0 with the raw data even if parsing the
                            // extension failed just above.
                            orderCallback.onOrderStatus(0, responseData.getData());
                        } else {
                            orderCallback.onOrderStatus(200, "");
                        }
                    } else if (responseData.getStatus() == 115) {
                        orderCallback.onOrderStatus(115, "");
                    } else if (responseData.getStatus() == 116) {
                        orderCallback.onOrderStatus(116, "");
                    } else if (responseData.getStatus() == 201) {
                        // Unlike createOrder, status 201 is passed on with an empty message. A
                        // server status of 200 is not a special case here; it falls through to the
                        // final branch with the server message.
                        orderCallback.onOrderStatus(201, "");
                    } else {
                        orderCallback.onOrderStatus(responseData.getStatus(), responseData.getMsg());
                    }
                } else {
                    orderCallback.onOrderStatus(200, "");
                }
            }
            property.track();
        });
    }

    public void integrity(String checkData, int status, GFSDKCallback gfSdkCallback) {
        // Cleared first, so if building the JSON fails it is left empty instead of holding the
        // data from an earlier call.
        SDKConst.CHECK_DATA = "";
        JSONObject jsonObject = new JSONObject();
        try {
            if (CurrentUser.sLoginType == 6) {
                jsonObject.put("token", CurrentUser.sGuestToken);
            } else {
                jsonObject.put("token", CurrentUser.sToken);
            }
            jsonObject.put("appCode", SDKConfig.APP_CODE);
            JSONObject dataCheck = new JSONObject();
            dataCheck.put("type", status);
            // A status of -1 means checkData is sent as "errorCode". Any other status sends it as
            // "integrityToken". The status itself is always sent as "type".
            if (status == -1) {
                dataCheck.put("errorCode", checkData);
            } else {
                dataCheck.put("integrityToken", checkData);
            }
            jsonObject.put("data", dataCheck);
            SDKConst.CHECK_DATA = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // If the body cannot be built, the caller gets code 1 with the message "1" and no
            // request is sent.
            gfSdkCallback.onResult(1, String.valueOf(1));
            return;
        }
        EventProperty.obtain("gf_c_appCheck_start")
            .loginModelAndLoginTypeAndThirdPartyType()
            .accountType()
            .nonce()
            .checkData()
            .isCaptchaVerify()
            .track();
        LogHelper.Log("obj++++++++++++" + withoutToken(jsonObject));
        HttpApi.getInstance().sendPostRequest(jsonObject, SDKUrl.getInstance().getRemoteUrl() + "/user/info/v1/app_check", new GFSDKCallback() {
            @Override
            public void onResult(int code, String json) {
                LogHelper.Log(code + "+++++integrity++++++" + json);
                EventProperty property = EventProperty.obtain("gf_c_appCheck_end")
                    .loginModelAndLoginTypeAndThirdPartyType()
                    .accountType()
                    .nonce()
                    .checkData()
                    .isCaptchaVerify()
                    .serverCode(code);
                // The response is only read to record the server status and the "ts" pass time on
                // the tracked event. The caller gets the original code and json unchanged.
                Util.ResponseData responseData = Util.getResponseFromJson(json);
                if (responseData != null) {
                    property.serverStatus(responseData.getStatus());
                    if (responseData.getStatus() == 0) {
                        if (!TextUtils.isEmpty(responseData.getData())) {
                            try {
                                JSONObject jsonObjectChild = new JSONObject(responseData.getData());
                                property.checkPassTime(jsonObjectChild.optLong("ts"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                property.track();
                gfSdkCallback.onResult(code, json);
            }
        });
    }

    public void queryAppProductList(Context context, List<String> productCodeList, List<String> productPaymentList, GFSDKCallback gfSdkCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appCode", SDKConfig.APP_CODE);
            // A null list leaves its key out of the body. An empty list is sent as an empty array.
            // This request carries no user token.
            if (productCodeList != null) {
                JSONArray jsonArray = new JSONArray();
                for (String productId : productCodeList) {
                    jsonArray.put(productId);
                }
                jsonObject.put("productCodeList", jsonArray);
            }

            if (productPaymentList != null) {
                JSONArray jsonArray = new JSONArray();
                for (String payment : productPaymentList) {
                    jsonArray.put(payment);
                }
                jsonObject.put("productPaymentList", jsonArray);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            gfSdkCallback.onResult(1, String.valueOf(1));
            return;
        }
        HttpApi.getInstance().sendPostRequest(jsonObject, SDKUrl.getInstance().getRemoteUrl() + "/pay/v1/query_app_product_list/googlePlay", (code, json) -> {
            // These transport codes get the localized network-error message. Otherwise status 0
            // passes the data through, and any other status, or a response that cannot be parsed,
            // becomes code 1 with the status (or "1") as text.
            if (code == 1 || code == 200 || code == 100000 || code == 200100) {
                gfSdkCallback.onResult(code, LocaleManager.getString(context, R.string.toast_checkNetworkError).replace("{variable1}", json));
            } else {
                Util.ResponseData responseData = Util.getResponseFromJson(json);
                if (responseData != null) {
                    if (responseData.getStatus() == 0) {
                        gfSdkCallback.onResult(0, responseData.getData());
                    } else {
                        gfSdkCallback.onResult(1, String.valueOf(responseData.getStatus()));
                    }
                } else {
                    gfSdkCallback.onResult(1, String.valueOf(1));
                }
            }
        });
    }

    /**
     * The body maps the single purchaseToken to the array of productIds. The caller gets 0 with
     * the data on success, 300101 for server-side failures and 300102 for transport failures.
     */
    public void verifyOrder(Context context, List<String> productIds, String purchaseToken, String packageName, GFSDKCallback gfSdkCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray ja = new JSONArray();
            for (String productId : productIds) {
                ja.put(productId);
            }
            JSONObject params = new JSONObject();
            params.put(purchaseToken, ja);
            jsonObject.put("googlePlayOrderMap", params);
            jsonObject.put("googlePlayPackageName", packageName);
        } catch (JSONException e) {
            e.printStackTrace();
            gfSdkCallback.onResult(300101, String.valueOf(1));
            return;
        }
        HttpApi.getInstance().sendPostRequest(jsonObject, SDKUrl.getInstance().getRemoteUrl() + "/pay/google/v1/check", new GFSDKCallback() {
            @Override
            public void onResult(int code, String json) {
                // Only transport code 0 is parsed. Code 100000 passes the raw json on with 300102,
                // and any other code passes the code itself as text.
                if (code == 0) {
                    Util.ResponseData responseData = Util.getResponseFromJson(json);
                    if (responseData != null) {
                        if (responseData.getStatus() == 0) {
                            gfSdkCallback.onResult(0, responseData.getData());
                        } else {
                            gfSdkCallback.onResult(300101, String.valueOf(responseData.getStatus()));
                        }
                    } else {
                        gfSdkCallback.onResult(300101, String.valueOf(1));
                    }
                } else if (code == 100000) {
                    gfSdkCallback.onResult(300102, json);
                } else {
                    gfSdkCallback.onResult(300102, String.valueOf(code));
                }
            }
        });
    }

    public void verifyOrder(List<Purchase> purchases, GFSDKCallback gfSdkCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject params = new JSONObject();
            String packageName = "";
            // Each purchase adds one entry to googlePlayOrderMap, keyed by its purchase token. The
            // package name sent is the one from the last purchase in the list; an empty list sends
            // an empty map and an empty package name.
            for (Purchase purchase : purchases) {
                JSONArray ja = new JSONArray();
                for (String productId : purchase.getProducts()) {
                    ja.put(productId);
                }
                packageName = purchase.getPackageName();
                params.put(purchase.getPurchaseToken(), ja);
            }
            jsonObject.put("googlePlayOrderMap", params);
            jsonObject.put("googlePlayPackageName", packageName);
        } catch (JSONException e) {
            e.printStackTrace();
            gfSdkCallback.onResult(300101, String.valueOf(1));
            return;
        }
        EventProperty.obtain("gf_c_checkReceipt_start")
            .orderId(SDKConst.ORDER_ID)
            .productId(SDKConst.PRODUCT_ID)
            .channelProductId(SDKConst.CHANNEL_PRODUCT_ID)
            .orderData(SDKConst.ORDER_DATA)
            .isCaptchaVerify()
            .track();
        log("pay/google/v1/check start object:" + jsonObject.toString());
        HttpApi.getInstance().sendPostRequest(jsonObject, SDKUrl.getInstance().getRemoteUrl() + "/pay/google/v1/check", new GFSDKCallback() {
            @Override
            public void onResult(int code, String json) {
                log("pay/google/v1/check end code:" + code + " msg:" + json);
                EventProperty property = EventProperty.obtain("gf_c_checkReceipt_end")
                    .orderId(SDKConst.ORDER_ID)
                    .productId(SDKConst.PRODUCT_ID)
                    .channelProductId(SDKConst.CHANNEL_PRODUCT_ID)
                    .orderData(SDKConst.ORDER_DATA)
                    .isCaptchaVerify()
                    .serverCode(code);
                // Unlike the other overload, all four transport codes are checked here. They map
                // to 300102 with the raw json, while parsed non-zero statuses map to 300101.
                if (code == 1 || code == 200 || code == 100000 || code == 200100) {
                    gfSdkCallback.onResult(300102, json);
                } else {
                    Util.ResponseData responseData = Util.getResponseFromJson(json);
                    if (responseData != null) {
                        property.serverStatus(responseData.getStatus());
                        if (responseData.getStatus() == 0) {
                            gfSdkCallback.onResult(0, responseData.getData());
                        } else {
                            gfSdkCallback.onResult(300101, String.valueOf(responseData.getStatus()));
                        }
                    } else {
                        gfSdkCallback.onResult(300101, String.valueOf(1));
                    }
                }
                property.track();
            }
        });
    }

    //Server Order Stats
    public void checkOrderState(Context context, final String order, GFSDKCallback gfSdkCallback) {
        //拉单倒计时
        delayTime = 0;
        // These resets start a new polling loop. Any loop already running shares these fields, so
        // from now on it counts against the new start time and count.
        count = 1;
        lastRequestTime = firstRequestTime = System.currentTimeMillis();
        isCancel = false;
        // This one callback handles the first response and every retry response, because each
        // retry passes it back as "this". Without a final result, the loop keeps posting retries
        // until isContinue says to stop.
        GFSDKCallback orderCallback = new GFSDKCallback() {
            @Override
            public void onResult(int code, String json) {
                log("/pay/order/v1/state end code:" + code + " msg:" + json);
                // Once cancelCheck has run, any response that arrives is dropped and the caller is
                // never called again.
                if (isCancel) {
                    return;
                }
                if (code == 0) {
                    Util.ResponseData responseData = Util.getResponseFromJson(json);
                    if (responseData != null) {
                        switch (responseData.getStatus()) {
                            // Status 0 completes the loop. The caller gets 0 with the order id it
                            // passed in, not the response data.
                            case 0:
                                if (gfSdkCallback != null) {
                                    if (!isCancel) {
                                        gfSdkCallback.onResult(0, order);
                                    } else {
                                        gfSdkCallback.onResult(300103, String.valueOf(200));
                                    }
                                }
                                break;
                            // Status 100 also ends the loop without a retry, reported as 100 with
                            // an empty message.
                            case 100:
                                if (gfSdkCallback != null) {
                                    if (!isCancel) {
                                        gfSdkCallback.onResult(100, "");
                                    } else {
                                        gfSdkCallback.onResult(300103, String.valueOf(200));
                                    }
                                }
                                break;
                            // Statuses 101 and 102 retry until isContinue gives up, and then they
                            // report 300105. For example, with retries never timing out, the
                            // response to request 10 finds count 10 and ends the loop.
                            case 101:
                            case 102:
                                if (gfSdkCallback != null) {
                                    if (!isCancel) {
                                        if (isContinue()) {
                                            gfSdkCallback.onResult(300105, "");
                                        } else {
                                            orderStatsDelay(context, order, this);
                                        }

                                    } else {
                                        gfSdkCallback.onResult(300103, String.valueOf(200));
                                    }

                                }
                                break;
                            // Other statuses also retry. When the loop gives up, the caller gets
                            // 300103 with the last status as text.
                            default:
                                if (gfSdkCallback != null) {
                                    if (!isCancel) {
                                        if (isContinue()) {
                                            gfSdkCallback.onResult(300103, String.valueOf(responseData.getStatus()));
                                        } else {
                                            orderStatsDelay(context, order, this);
                                        }
                                    } else {
                                        gfSdkCallback.onResult(300103, String.valueOf(200));
                                    }
                                }
                                break;
                        }
                    } else {
                        // A response that cannot be parsed retries like the other cases and ends
                        // as 300103 with "200" as text.
                        if (gfSdkCallback != null) {
                            if (!isCancel) {
                                if (isContinue()) {
                                    gfSdkCallback.onResult(300103, String.valueOf(200));
                                } else {
                                    orderStatsDelay(context, order, this);
                                }
                            } else {
                                gfSdkCallback.onResult(300103, String.valueOf(200));
                            }
                        }
                    }
                } else if (code == 100000) {
                    if (gfSdkCallback != null) {
                        if (!isCancel) {
                            if (isContinue()) {
                                gfSdkCallback.onResult(300104, json);
                            } else {
                                orderStatsDelay(context, order, this);
                            }
                        } else {
                            gfSdkCallback.onResult(300103, String.valueOf(200));
                        }
                    }
                } else {
                    // If gfSdkCallback is null, no retry is ever scheduled, so the loop stops
                    // after the first response.
                    if (gfSdkCallback != null) {
                        if (!isCancel) {
                            if (isContinue()) {
                                gfSdkCallback.onResult(300104, String.valueOf(code));
                            } else {
                                orderStatsDelay(context, order, this);
                            }
                        } else {
                            gfSdkCallback.onResult(300103, String.valueOf(200));
                        }
                    }
                }
            }
        };
        String orderEncoder = "";
        try {
            // The order id is URL-encoded because it goes into the query string as orderId.
            orderEncoder = URLEncoder.encode(order, "UTF-8");
            log("/pay/order/v1/state start orderEncode:" + orderEncoder);
            HttpApi.getInstance().sendGetRequest(SDKUrl.getInstance().getRemoteUrl() + "/pay/order/v1/state" + "?orderId=" + orderEncoder, orderCallback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            gfSdkCallback.onResult(300104, String.valueOf(1));
        }

    }

    /**
     * Receives the polling callback and sends the next request to that same callback. Example:
     * with count at 1, the first retry makes count 2 and waits 2000 ms; counts 2 to 5 wait 2000 ms
     * and count 6 and above wait 5000 ms.
     */
    private void orderStatsDelay(Context context, final String order, GFSDKCallback gfSdkCallback) {
        count++;
        // count is at least 2 after the increment, so in practice only the upper bound of 5
        // matters.
        if (count > 1 && count <= 5) {
            delayTime = 2000;
        } else {
            delayTime = 5000;
        }

        // If the last request was sent more than delayTime ago, the retry goes out at once. For
        // example, a response that arrives 3000 ms after its request, with delayTime 2000, gives a
        // delay of 0.
        if (System.currentTimeMillis() - lastRequestTime > delayTime) {
            delayTime = 0;
        }
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Recorded when the retry is actually sent, not when it was scheduled, so the next
                // comparison measures how long that response took.
                lastRequestTime = System.currentTimeMillis();
                String orderEncoder = "";
                try {
                    orderEncoder = URLEncoder.encode(order, "UTF-8");
                    HttpApi.getInstance().sendGetRequest(SDKUrl.getInstance().getRemoteUrl() + "/pay/order/v1/state" + "?orderId=" + orderEncoder, gfSdkCallback);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // An encoding failure is sent to the polling callback rather than the caller.
                    // That callback then treats 300104 like any other non-zero transport code.
                    gfSdkCallback.onResult(300104, String.valueOf(200));
                }

            }
        }, delayTime);
    }

    /**
     * Sets the flag that makes the polling callback drop later responses, then asks NetWorkService
     * to cancel its requests.
     */
    public void cancelCheck() {
        isCancel = true;
        if (delayHandler != null) {
            delayHandler.removeMessages(0);
        }
        NetWorkService.getInstance().cancel();
    }


    /*
     * 拉单分钟
     * */
    private boolean isContinue() {
        // The loop ends when either limit is reached. With 4 retries at 2000 ms and 5 at 5000 ms,
        // the waits alone add up to 33000 ms. Slow responses can therefore hit the 35000 ms limit
        // before the count limit.
        int MAX_COUNT = 10;
        if (count >= MAX_COUNT) {
            return true;
        }
        if (System.currentTimeMillis() - firstRequestTime > 35000) {
            return true;
        }
        return false;
    }

    /*
     * 更新货币和regionCode
     * */
    public void updateOrderRegion(final String currencyCode, final String regionCode) {
        // Nothing is sent when both values are empty. Only the values that are not empty go into
        // the body.
        if (TextUtils.isEmpty(currencyCode) && TextUtils.isEmpty(regionCode)) {
            log("updateOrderRegion failed");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The order id is whatever createOrder last stored, so this applies to the most recent
            // order.
            jsonObject.put("orderId", SDKConst.ORDER_ID);
            if (!TextUtils.isEmpty(currencyCode)) {
                jsonObject.put("currency", currencyCode);
            }
            if (!TextUtils.isEmpty(regionCode)) {
                jsonObject.put("regionCode", regionCode);
            }
            if (CurrentUser.sLoginType == 6) {
                jsonObject.put("token", CurrentUser.sGuestToken);
            } else {
                jsonObject.put("token", CurrentUser.sToken);
            }
            // Any exception while building the body is ignored. The request is still sent with the
            // fields that were added before the failure.
            jsonObject.put("appCode", SDKConfig.APP_CODE);
        } catch (Throwable e) {

        }
        log("updateOrderRegion start params:" + withoutToken(jsonObject));
        // The response is only logged; the caller gets no result.
        HttpApi.getInstance().sendPostRequest(jsonObject, SDKUrl.getInstance().getRemoteUrl() + "/user/pay/v1/update_order_region", (code, json) -> {
            log("updateOrderRegion end code:" + code + " msg:" + json);
        });
    }

    /*
     * loadDLC
     * */
    public void queryDLCProduct(Context context, GFSDKCallback orderCallback){
        try {
            String token;
            if (CurrentUser.sLoginType == 6) {
                // The token and appCode are URL-encoded because both go into the query string. The
                // logged URL below leaves the token out.
                token = URLEncoder.encode(CurrentUser.sGuestToken,"UTF-8");
            }else{
                token = URLEncoder.encode(CurrentUser.sToken,"UTF-8");
            }
            String appCode = URLEncoder.encode(SDKConfig.APP_CODE,"UTF-8");
            String URL =  SDKUrl.getInstance().getQueryDLCProduct() + "?token=" + token + "&appCode=" + appCode;
            LogHelper.Log(SDKUrl.getInstance().getQueryDLCProduct() + "?appCode=" + appCode);
            HttpApi.getInstance().sendGetRequest(URL , new GFSDKCallback() {
                @Override
                public void onResult(int code, String json) {
                    LogHelper.Log("queryDLCProduct+++++++++" + code + "++++++++++++" + json);
                    // The same four transport codes get the localized network-error message.
                    // Status 0 passes the data on, other statuses pass the server message, and an
                    // unparsed response becomes 200 with an empty message.
                    if (code == 1 || code == 200 || code == 100000 || code == 200100) {
                        orderCallback.onResult(code, LocaleManager.getString(context, R.string.toast_checkNetworkError).replace("{variable1}", json));
                    } else {
                        Util.ResponseData responseData = Util.getResponseFromJson(json);
                        if (responseData != null) {
                            if (responseData.getStatus() == 0) {
                                orderCallback.onResult(0, responseData.getData());
                            } else {
                                orderCallback.onResult(responseData.getStatus(), responseData.getMsg());
                            }
                        } else {
                            orderCallback.onResult(200, "");
                        }
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If encoding fails, the caller gets code 1 with "200" as text and no request is sent.
            orderCallback.onResult(1, String.valueOf(200));
        }
    }

    /**
     * The instance is built when this class is first loaded, which happens on the first
     * getInstance call.
     */
    private static class Holder {
        private static final PayApi INSTANCE = new PayApi();
    }


}
