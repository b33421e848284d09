/*
 * Runs one Google Play purchase for a product id passed in the intent and then has the SDK server
 * confirm the order. With the "check" extra set, billing is skipped: the loading panel appears and
 * the server is polled for the order straight away. Otherwise a BillingClient connects, queries
 * the product details, launches the purchase flow and receives the result in onPurchasesUpdated.
 * Purchases then go to the server for verification and are consumed, and a CHECK_ORDER_STATE
 * message polls the final order state. Outcomes are reported to GoogleManager.onPayStatue, with 0
 * sent when the server confirms the order and 1 on the failure, cancel and close paths. A
 * 10-second countdown on the loading panel holds back the return button and the back key until it
 * ends.
 */
package com.prinoria.sdk.module.pay.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.prinoria.sdk.R;
import com.prinoria.sdk.base.ui.BaseActivity;
import com.prinoria.sdk.callback.ConsumeOrderListener;
import com.prinoria.sdk.callback.FragmentResultCallback;
import com.prinoria.sdk.callback.GFSDKCallback;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.locale.ResourceHelper;
import com.prinoria.sdk.module.pay.GoogleManager;
import com.prinoria.sdk.module.pay.PayApi;
import com.prinoria.sdk.module.pay.PayManager;
import com.prinoria.sdk.module.pay.bean.GooglePlayAppStatus;
import com.prinoria.sdk.module.pay.utils.GooglePlayServiceUtil;
import com.prinoria.sdk.module.pay.utils.WakeGoogleServiceListener;
import com.prinoria.sdk.statistic.EventPageTracker;
import com.prinoria.sdk.statistic.EventProperty;
import com.prinoria.sdk.utils.LogHelper;
import com.prinoria.sdk.utils.ResourceUtils;
import com.prinoria.sdk.utils.ULog;
import com.prinoria.sdk.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GooglePayActivity extends BaseActivity implements BillingClientStateListener,
        PurchasesUpdatedListener {
    /**
     * Message code for mHandler; each message sent with it starts one server order-state query.
     */
    private static final int CHECK_ORDER_STATE = 1;
    private static final String TAG = "GooglePayLink";
    /**
     * Raw "params" extra from the intent; in this class it is only written to the log.
     */
    private String mParams;
    /**
     * Holds the single product id from the intent, or null if the extra is absent, in the list
     * form that the product-details query takes.
     */
    private List<String> mProductId = new ArrayList<>();
    private String mOrderId;
    private String mPayLoad;
    /**
     * True selects the check path, which only polls the server and never creates a BillingClient.
     */
    private boolean isCheck;
    private String mProduct;

    /**
     * Stays null on the check path, so code that touches it, such as endConnection and the consume
     * loop, checks for null first.
     */
    private BillingClient mBillingClient;
    private RelativeLayout rlRoot;
    /**
     * Handler on the main looper; created in init before any path can post CHECK_ORDER_STATE to
     * it.
     */
    private Handler mHandler;
    private String mToken;
    /**
     * Becomes true only when the countdown finishes; until then buttonClick, and with it the back
     * key, does nothing.
     */
    private boolean isOk = false;
    /**
     * Runs the 1-second delayed finish; onDestroy cancels it and sets it to null, so
     * finishActivity schedules nothing after that.
     */
    private Timer mTimer;
    /**
     * Non-null while a countdown is running; showOrderLoadingView uses it to avoid starting a
     * second countdown.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Points at the button of the most recently built loading panel; the countdown callbacks
     * update this reference.
     */
    private Button btnOk;
    /**
     * Limits the wake-and-reconnect attempt for BILLING_UNAVAILABLE to once per activity instance.
     */
    private boolean onBillingSetupFinishedCode3HasTried = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset on each create so a new instance gets its own single retry.
        onBillingSetupFinishedCode3HasTried = false;

        mParams = getIntent().getStringExtra("params");
        mProduct = getIntent().getStringExtra("productId");
        // Added even when the extra is missing, so the list always has exactly one entry.
        mProductId.add(mProduct);
        log("onCreate productId:" + mProduct + " mParams:" + mParams);

        mPayLoad = getIntent().getStringExtra("payLoad");
        mOrderId = getIntent().getStringExtra("orderId");
        isCheck = getIntent().getBooleanExtra("check", false);
        log("onCreate mPayLoad:" + mPayLoad
                + " mOrderId:" + mOrderId
                + " isCheck:" + isCheck);
        // The timer must exist before init runs, because any early failure path ends in
        // finishActivity, which schedules on it.
        mTimer = new Timer();
        // Full-screen root with the dimmed dialog background; loading panels are added into it,
        // and error paths hide it before showing a dialog.
        rlRoot = new RelativeLayout(this);
        rlRoot.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(lp);
        setContentView(rlRoot);
        // init runs after setContentView because the check path adds its loading panel to rlRoot
        // at once.
        init();
    }

    /**
     * Shared end for the billing-step failure dialogs: when the dialog returns, status 1 is
     * reported and the activity closes.
     */
    private void baseShowDialog(String content) {
        Util.showPayCheckFailedTips(mContext, getLocaleString(R.string.confirmOrderInterrupt_title), content,
                1, false, false, ((which, bundle) -> {
                    GoogleManager.getInstance().onPayStatue(1);
                    finishActivity();
                }));
    }

    private void init() {
        // Each CHECK_ORDER_STATE message makes one checkOrderState call for mOrderId, and the
        // server code picks the branch: 0 success, 100 unpaid, 300105 timeout, 300103 processing
        // error, 300104 network error, anything else a toast.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CHECK_ORDER_STATE:
                        PayApi.getInstance().checkOrderState(mContext, mOrderId, new GFSDKCallback() {
                            @Override
                            public void onResult(int code, String message) {
                                switch (code) {
                                    case 0:
                                        // 服务器交易成功
                                        log("PayApi.getInstance().checkOrderState code=HTTP_INNER_SUCCESS");
                                        // Success reports 0 and stops further order checks before
                                        // closing.
                                        GoogleManager.getInstance().onPayStatue(0);
                                        PayApi.getInstance().cancelCheck();
                                        finishActivity();
                                        break;
                                    case 100:
                                        // 服务器返回未支付
                                        log("PayApi.getInstance().checkOrderState code=PAY_CONFIRM_UNPAID");
                                        // The root and its loading panel are hidden so only the
                                        // tips dialog stays visible; status 1 and the close come
                                        // when the dialog returns.
                                        rlRoot.setVisibility(View.INVISIBLE);
                                        String msg = getLocaleString(R.string.toast_orderUnpaid);
                                        Util.showTips(mContext, getLocaleString(R.string.confirmOrderInterrupt_title),
                                                msg, 1, false, false, new FragmentResultCallback() {
                                                    @Override
                                                    public void onFragmentResult(int which, Bundle bundle) {
                                                        finishActivity();
                                                        GoogleManager.getInstance().onPayStatue(1);
                                                    }
                                                });
                                        break;
                                    case 300105:
                                        // 服务器返回超时
                                        log("PayApi.getInstance().checkOrderState code=PAY_GET_RESULT_TIME_OUT");
                                        rlRoot.setVisibility(View.INVISIBLE);
                                        String msg1 = getLocaleString(R.string.toast_serverPayTimeOut);
                                        Util.showTips(mContext, getLocaleString(R.string.confirmOrderInterrupt_title),
                                                msg1, 1, false, false, new FragmentResultCallback() {
                                                    @Override
                                                    public void onFragmentResult(int which, Bundle bundle) {
                                                        finishActivity();
                                                        GoogleManager.getInstance().onPayStatue(1);
                                                    }
                                                });
                                        break;
                                    case 300103:
                                        // 服务器返回数据处理异常
                                        log("PayApi.getInstance().checkOrderState code=PAY_GET_RESULT_ERROR");
                                        rlRoot.setVisibility(View.INVISIBLE);
                                        String msg2 = getLocaleString(R.string.toast_serverPayBusinessError);
                                        // The server's message fills the {variable1} slot of the
                                        // localized text.
                                        msg2 = msg2.replace("{variable1}", message);
                                        Util.showTips(mContext, getLocaleString(R.string.confirmOrderInterrupt_title),
                                                msg2, 1, false, false, new FragmentResultCallback() {
                                                    @Override
                                                    public void onFragmentResult(int which, Bundle bundle) {
                                                        finishActivity();
                                                        GoogleManager.getInstance().onPayStatue(1);
                                                    }
                                                });
                                        break;
                                    case 300104:
                                        // 服务器返回网络异常
                                        log("PayApi.getInstance().checkOrderState code=PAY_GET_RESULT_NETWORK_ERROR");
                                        rlRoot.setVisibility(View.INVISIBLE);
                                        String msg3 = getLocaleString(R.string.toast_serverPayNetworkError);
                                        msg3 = msg3.replace("{variable1}", message);
                                        // This case uses the query-failed tips variant, unlike the
                                        // other server error cases.
                                        Util.showPayQueryFailedTips(mContext, getLocaleString(R.string.confirmOrderInterrupt_title),
                                                msg3, 1, false, false, new FragmentResultCallback() {
                                                    @Override
                                                    public void onFragmentResult(int which, Bundle bundle) {
                                                        finishActivity();
                                                        GoogleManager.getInstance().onPayStatue(1);
                                                    }
                                                });
                                        break;
                                    default:
                                        // For unknown codes the server message is shown as a
                                        // toast, or a generic network-error text when it is empty,
                                        // and the activity closes without a dialog.
                                        log("PayApi.getInstance().checkOrderState default code=" + code);
                                        rlRoot.setVisibility(View.INVISIBLE);
                                        if (TextUtils.isEmpty(message)) {
                                            Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                                        } else {
                                            Util.ToastMessage(mContext, message);
                                        }
                                        GoogleManager.getInstance().onPayStatue(1);
                                        finishActivity();
                                        break;
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        };
        // Check path: showOrderLoadingView with null purchases posts the order-state poll straight
        // away and starts the countdown.
        if (isCheck) {
            showOrderLoadingView(null, "init");
        } else {
            // This activity is the listener for purchase updates, and startConnection below also
            // passes it as the connection-state listener.
            mBillingClient = BillingClient.newBuilder(this)
                    .setListener(this).enablePendingPurchases().build();
            if (mBillingClient == null) {
                return;
            }
            // Connection is asynchronous; the result arrives in onBillingSetupFinished, which
            // starts the product query.
            mBillingClient.startConnection(this);
        }
    }

    private void log(String info) {
        // Every log line goes under the GooglePayLink tag with an "[Activity]:" prefix.
        ULog.i(TAG, "[Activity]:" + info);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume hides the system UI again and pushes the "payCheck" page; finish pops the
        // tracked page.
        hideUI();
        EventPageTracker.pushPage("payCheck", "GooglePayActivity");
    }

    @Override
    public void finish() {
        super.finish();
        // Zero transition animations make the close instant, and popping here balances the page
        // pushed in onResume.
        overridePendingTransition(0, 0);
        EventPageTracker.popPage();
    }

    @Override
    public void onBillingServiceDisconnected() {
        log("onBillingServiceDisconnected productId:" + SDKConst.PRODUCT_ID
                + " orderId:" + SDKConst.ORDER_ID
                + " channelProductId:" + SDKConst.CHANNEL_PRODUCT_ID);
        endConnection();
        GoogleManager.getInstance().onPayStatue(1);
        finishActivity();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The ids logged here come from the global SDKConst values, not from this activity's
        // intent extras.
        log("onRestoreInstanceState productId:" + SDKConst.PRODUCT_ID
                + " orderId:" + SDKConst.ORDER_ID
                + " channelProductId:" + SDKConst.CHANNEL_PRODUCT_ID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * step 1, connect to Google play service.
     *
     * @param billingResult data query from Google play service.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // OK moves on to the product query. Any other code is tracked together with the Play Store
        // status before a failure dialog is chosen.
        int code = billingResult.getResponseCode();
        String msg = billingResult.getDebugMessage();
        log("onBillingSetupFinished code:" + code + " msg:" + msg);
        if (code == BillingClient.BillingResponseCode.OK) {
            EventProperty.obtain("c_google_play_connect_succeed")
                    .track();

            querySkuDetails(mProductId);
        } else {
            GooglePlayAppStatus status = GooglePlayServiceUtil.INSTANCE.checkGooglePlayStoreStatus(this);

            EventProperty.obtain("c_google_play_connect_fail")
                    .add("fail_code", code)
                    .add("fail_message", msg)
                    .add("result_type", status)
                    .track();

            // BILLING_UNAVAILABLE gets one recovery attempt when the Play Store status value is
            // not negative. For example, a first call with code 3 and status 0 sets the flag and
            // wakes the service. On success, startConnection brings control back here, and a
            // second code 3 now shows the dialog. A negative status shows the dialog at once.
            if (code == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                if (status.getValue() < 0) {
                    showOnBillingSetupFailedDialog(code);
                } else {
                    if (!onBillingSetupFinishedCode3HasTried) {
                        onBillingSetupFinishedCode3HasTried = true;
                        // The runnable shows the failure dialog only if waking the service fails;
                        // on success the reconnect decides what happens next.
                        wakeGoogleService(() -> showOnBillingSetupFailedDialog(code), status);
                    } else {
                        showOnBillingSetupFailedDialog(code);
                    }
                }
            } else {
                showOnBillingSetupFailedDialog(code);
            }
        }
    }

    /**
     * step 2, query products info list which have been created in google play service.
     *
     * @param products product ids to query
     */
    private void querySkuDetails(List<String> products) {
        log("mBillingClient.queryProductDetailsAsync");
        // The query params come from PayManager for the given ids; the lambda runs when the
        // details arrive.
        mBillingClient.queryProductDetailsAsync(
                PayManager.getInstance().buildQueryProductDetailsParams(products),
                (billingResult, productDetailsList) -> {
                    int code = billingResult.getResponseCode();
                    String msg = billingResult.getDebugMessage();
                    log("onProductDetailsResponse code:" + code + " msg:" + msg);
                    if (code == BillingClient.BillingResponseCode.OK) {
                        // An OK response with no details is still a failure; it is tracked and
                        // shown with code 0.
                        if (!productDetailsList.isEmpty()) {
                            log("queryProductDetailsAsync success,list:" + productDetailsList);
                            EventProperty.obtain("c_channel_product_check_succeed")
                                    .orderId(SDKConst.ORDER_ID)
                                    .add("order_channel", "google")
                                    .track();
                            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                            // With the single id from the intent the list normally holds one
                            // detail, which gives one region update and one launch of the purchase
                            // flow.
                            for (ProductDetails productDetails : productDetailsList) {
                                // Region lookup runs on its own and does not hold up the purchase
                                // flow.
                                getCurrencyCodeAndCountryCode(productDetails);
                                productDetailsParamsList.add(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetails)
                                                .build()
                                );
                                //使用产品详细信息和其他参数构建购买流程参数
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setObfuscatedProfileId(mPayLoad)
                                        .setObfuscatedAccountId(mPayLoad)
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .build();
                                //使用BillingClient对象来启动购买页面
                                BillingResult launchBillingResult = mBillingClient.launchBillingFlow(this, billingFlowParams);

                                EventProperty.obtain("gf_c_channelPay_start")
                                        .productId(SDKConst.PRODUCT_ID)
                                        .orderId(SDKConst.ORDER_ID)
                                        .channelProductId(SDKConst.CHANNEL_PRODUCT_ID)
                                        .orderData(SDKConst.ORDER_DATA)
                                        .channelCode(launchBillingResult.getResponseCode())
                                        .channelMsg(launchBillingResult.getDebugMessage())
                                        .track();
                            }
                        } else {
                            // Empty results are tracked with fail_code 0, matching the code shown
                            // in the dialog.
                            EventProperty.obtain("c_channel_product_check_fail")
                                    .orderId(SDKConst.ORDER_ID)
                                    .add("order_channel", "google")
                                    .add("fail_code", 0)
                                    .add("fail_message", msg)
                                    .track();
                            showQueryProductDetailsFailedDialog(0);
                        }
                    } else {
                        EventProperty.obtain("c_channel_product_check_fail")
                                .orderId(SDKConst.ORDER_ID)
                                .add("order_channel", "google")
                                .add("fail_code", code)
                                .add("fail_message", msg)
                                .track();
                        // Any non-OK query code goes into the localized step-3 message through
                        // {variable1}.
                        showQueryProductDetailsFailedDialog(code);
                    }
                }
        );
    }

    private void getCurrencyCodeAndCountryCode(ProductDetails productDetails) {
        // The currency comes straight from the product details. The country comes from the
        // asynchronous billing config and stays null when no config is returned. Both values go to
        // PayApi.updateOrderRegion together.
        String currencyCode = PayManager.getInstance().getCurrencyCode(productDetails);

        mBillingClient.getBillingConfigAsync(GetBillingConfigParams.newBuilder()
                .build(), (billingResult, billingConfig) -> {
            String countryCode = null;
            if (billingConfig != null) {
                countryCode = billingConfig.getCountryCode();
            }
            PayApi.getInstance().updateOrderRegion(currencyCode, countryCode);
        });

    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The end event is tracked for every result before branching. An OK response with a null
        // purchase list matches none of the first three branches, so it reaches the generic dialog
        // with code 0.
        int code = billingResult.getResponseCode();
        String msg = billingResult.getDebugMessage();
        log("onPurchasesUpdated code:" + code + " msg:" + msg);
        EventProperty.obtain("gf_c_channelPay_end")
                .productId(SDKConst.PRODUCT_ID)
                .orderId(SDKConst.ORDER_ID)
                .channelProductId(SDKConst.CHANNEL_PRODUCT_ID)
                .orderData(SDKConst.ORDER_DATA)
                .channelCode(code)
                .channelMsg(msg)
                .track();
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            log("onPurchasesUpdated success");
            // Successful purchases go to the loading panel, which sends them to the server for
            // verification.
            showOrderLoadingView(purchases, "BillingClient.BillingResponseCode.OK");
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            log("onPurchasesUpdated ITEM_ALREADY_OWNED");
            handleItemAlreadyOwned();
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            log("onPurchasesUpdated USER_CANCELED");
            // A user cancel closes without a dialog.
            GoogleManager.getInstance().onPayStatue(1);
            finishActivity();
        } else {
            // The root is hidden so the failure dialog stands alone.
            rlRoot.setVisibility(View.INVISIBLE);

            showOnPurchasesUpdatedDialog(code);
        }
    }

    private void handleItemAlreadyOwned() {
        // Shows the loading panel without starting the countdown, so isOk stays false and the back
        // key is ignored while the query runs.
        RelativeLayout rlView = createOrderLoadingView();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (screenWidth * 0.5), RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlRoot.addView(rlView, lp);

        // PayManager looks up unconsumed purchases on this client; whether that finishes or fails,
        // the activity reports 1 and closes.
        PayManager.getInstance().queryNotConsumedOrder(mBillingClient, new ConsumeOrderListener() {
            @Override
            public void onConsumeAsyncFinish(int code, String message) {
                log("queryNotConsumedOrder onConsumeAsyncFinish:" + code + " msg:" + message);
                GoogleManager.getInstance().onPayStatue(1);
                finishActivity();
            }

            @Override
            public void onFailed(String message) {
                log("queryNotConsumedOrder onFailed:" + message);
                GoogleManager.getInstance().onPayStatue(1);
                finishActivity();
            }
        });

    }

    private void showOnBillingSetupFailedDialog(int code) {
        log("showStepOneFailedDialog code:" + code);
        // BILLING_UNAVAILABLE uses error1 and every other code uses error2; code 2, for example,
        // gives the error2 text with "2" in {variable1}.
        String msgPre = getLocaleString(R.string.toast_googlepay_error2);
        if (code == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            msgPre = getLocaleString(R.string.toast_googlepay_error1);
        }
        String msg = msgPre.replace("{variable1}", String.valueOf(code));
        baseShowDialog(msg);
    }

    private void showQueryProductDetailsFailedDialog(int code) {
        log("showStepTwoFailedDialog code:" + code);
        // Every product-query failure uses the same error3 text; only the substituted code
        // changes.
        String msgPre = getLocaleString(R.string.toast_googlepay_error3);
        String msg = msgPre.replace("{variable1}", String.valueOf(code));
        baseShowDialog(msg);
    }

    private void showOnPurchasesUpdatedDialog(int code) {
        log("showStepThreeFailedDialog code:" + code);
        String msg;
        // Four known purchase codes have their own text (error4 to error7), and any other code,
        // such as the 0 of an OK response without purchases, falls to error8.
        if (code == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            msg = getLocaleString(R.string.toast_googlepay_error4);
        } else if (code == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            msg = getLocaleString(R.string.toast_googlepay_error5);
        } else if (code == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            msg = getLocaleString(R.string.toast_googlepay_error6);
        } else if (code == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
            msg = getLocaleString(R.string.toast_googlepay_error7);
        } else {
            msg = getLocaleString(R.string.toast_googlepay_error8);
        }
        msg = msg.replace("{variable1}", String.valueOf(code));
        baseShowDialog(msg);
    }

    public void endConnection() {
        // Does nothing on the check path, where no client exists; it is called from the disconnect
        // callback, finishActivity and onDestroy.
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
    }

    private RelativeLayout createOrderLoadingView() {
        // Builds the panel as a header with the title, then a content area holding the loading
        // animation, the tip text and the return button. Sizes are scaled by calPxByScreenWidth.
        RelativeLayout rlView = new RelativeLayout(this);
        rlView.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(GooglePayActivity.this, "gf_sdk_bg"));
        RelativeLayout rlHead = new RelativeLayout(mContext);
        // These view ids drive the RelativeLayout BELOW rules: content sits under the header, text
        // under the icon, and the button under the text.
        rlHead.setId(R.id.gf_sdk_tips_rl_top);
        rlHead.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, calPxByScreenWidth(155)));
        rlView.addView(rlHead);

        TextView mTextHead = new TextView(mContext);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp1.setMargins(0, 0, 0, calPxByScreenWidth(6));
        mTextHead.setLayoutParams(lp1);
        mTextHead.setText(getLocaleString(R.string.confirmOrderLoad_title));
        mTextHead.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2pixel(14));
        mTextHead.setTextColor(getColorId("gf_sdk_dialog_title_text_color"));
        rlHead.addView(mTextHead);
        rlHead.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tip_logo_mid"));

        RelativeLayout mContent = new RelativeLayout(mContext);
        mContent.setBackgroundResource(getDrawableId("gf_sdk_content_bg"));
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.BELOW, R.id.gf_sdk_tips_rl_top);
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // If the loading drawable cannot be loaded or cast, the exception is caught and the panel
        // is built without the icon.
        try {
            AnimationDrawable imgSrc = (AnimationDrawable) ResourceUtils.getInstance().getDrawable(GooglePayActivity.this, "gf_sdk_loading");
            ImageView imageIcon = new ImageView(GooglePayActivity.this);
            imageIcon.setId(R.id.gf_sdk_tips_im_icon);
            RelativeLayout.LayoutParams RLParams = new RelativeLayout.LayoutParams(calPxByScreenWidth(114), calPxByScreenWidth(114));
            RLParams.setMargins(0, calPxByScreenWidth(36), 0, 0);
            imageIcon.setImageDrawable(imgSrc);
            imageIcon.setLayoutParams(RLParams);
            RLParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            mContent.addView(imageIcon, RLParams);
            // The animation has to be started explicitly, or the first frame stays still.
            imgSrc.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView mTextContent = new TextView(mContext);
        mTextContent.setId(R.id.gf_sdk_tips_rl_content);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp3.addRule(RelativeLayout.BELOW, R.id.gf_sdk_tips_im_icon);
        lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Side margins are 5 percent of the panel width, which is half the screen: on a 1080 px
        // screen the panel is 540 px and each margin is 27 px.
        lp3.setMargins((int) (screenWidth * 0.5 * 0.05), calPxByScreenWidth(36), (int) (screenWidth * 0.5 * 0.05), 0);

        mTextContent.setText(getLocaleString(R.string.confirmOrderLoad_text_confirmOrderTip));
        mTextContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2pixel(10.66f));
        mTextContent.setTextColor(getColorId("gf_sdk_dialog_primary_text_color"));
        mTextContent.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mContent.addView(mTextContent, lp3);
        rlView.addView(mContent, lp2);

        // The field is overwritten, so the countdown always updates the button of the newest
        // panel.
        btnOk = new Button(mContext);
        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(calPxByScreenWidth(404), calPxByScreenWidth(90));
        lp5.addRule(RelativeLayout.BELOW, R.id.gf_sdk_tips_rl_content);
        lp5.setMargins(0, calPxByScreenWidth(56), 0, calPxByScreenWidth(36));
        lp5.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btnOk.setTextColor(getColorId("gf_sdk_button_ban_text_color"));
        btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2pixel(10.66f));
        String paramContent2 = getLocaleString(R.string.confirmOrderLoad_button_returnToGame1);
        // The starting label shows 10 to match the 10-second countdown before its first tick.
        paramContent2 = paramContent2.replace("{variable1}", String.valueOf("10"));

        btnOk.setText(paramContent2);
        btnOk.setPadding(0, 0, 0, 0);
        btnOk.getPaint().setFakeBoldText(false);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonClick();
            }
        });
        btnOk.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_ok_dark"));
        mContent.addView(btnOk, lp5);
        return rlView;
    }

    private void buttonClick() {
        // Before the countdown ends this does nothing. After it, a confirm dialog appears, and
        // only choice 0 stops checking, reports 1 and closes.
        if (isOk) {
            Util.showTips(mContext, getLocaleString(R.string.confirmOrderInterrupt_title),
                    getLocaleString(R.string.confirmOrderInterrupt_text_confirmOrderTip),
                    1,
                    true,
                    false,
                    new FragmentResultCallback() {
                        @Override
                        public void onFragmentResult(int which, Bundle bundle) {
                            if (which == 0) {
                                PayApi.getInstance().cancelCheck();
                                GoogleManager.getInstance().onPayStatue(1);
                                finishActivity();
                            }
                        }
                    }
            );
        }
    }

    private void showOrderLoadingView(List<Purchase> purchases, String from) {
        // Null purchases mean the check path or a repeat order check; only the log text differs
        // here.
        if (null != purchases) {
            log("showOrderLoadingView PurchaseListSize:" + purchases.size() + " from:" + from);
        } else {
            log("showOrderLoadingView PurchaseListSize:0 from:" + from);
        }
        RelativeLayout rlView = createOrderLoadingView();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (screenWidth * 0.5), RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlRoot.addView(rlView, lp);

        // Purchases are verified by the server first, and only server code 0 leads to consuming
        // them and polling the order state.
        if (null != purchases) {
            List<Purchase> finalPurchases = purchases;
            PayApi.getInstance().verifyOrder(purchases, new GFSDKCallback() {
                @Override
                public void onResult(int code, String message) {
                    if (code == 0) {
                        // 服务器处理成功
                        log("PayApi.getInstance().verifyOrder code=SDKCode.HTTP_INNER_SUCCESS");
                        // Each purchase token is consumed; consume results are not awaited, and
                        // the poll is posted right after the requests go out.
                        for (Purchase purchase : finalPurchases) {
                            // 消耗此订单
                            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                            // Without a billing client the callback returns early, so neither
                            // consume nor poll happens.
                            if (mBillingClient == null) {
                                return;
                            }
                            mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                }
                            });
                        }
                        Message msgTest = Message.obtain();
                        msgTest.what = CHECK_ORDER_STATE;
                        mHandler.sendMessage(msgTest);
                    } else if (code == 300101) {
                        // 服务器返回数据处理异常
                        log("PayApi.getInstance().verifyOrder code=SDKCode.PAY_CHECK_ORDER_ERROR");
                        // Only the panel is hidden on verify errors, not the root, before the tips
                        // dialog appears.
                        rlView.setVisibility(View.INVISIBLE);
                        String msg = getLocaleString(R.string.toast_submitPayBusinessError);
                        msg = msg.replace("{variable1}", message);
                        Util.showTips(mContext, getLocaleString(R.string.confirmOrderInterrupt_title),
                                msg, 1, false, false, new FragmentResultCallback() {
                                    @Override
                                    public void onFragmentResult(int which, Bundle bundle) {
                                        finishActivity();
                                        GoogleManager.getInstance().onPayStatue(1);
                                    }
                                });
                    } else if (code == 300102) {
                        // 服务器返回网络异常
                        log("PayApi.getInstance().verifyOrder code=SDKCode.PAY_CHECK_ORDER_NETWORK_ERROR");
                        rlView.setVisibility(View.INVISIBLE);
                        String msg = getLocaleString(R.string.toast_submitPayNetworkError);
                        msg = msg.replace("{variable1}", message);
                        Util.showTips(mContext, getLocaleString(R.string.confirmOrderInterrupt_title),
                                msg, 1, false, false, new FragmentResultCallback() {
                                    @Override
                                    public void onFragmentResult(int which, Bundle bundle) {
                                        finishActivity();
                                        GoogleManager.getInstance().onPayStatue(1);
                                    }
                                });
                    } else {
                        // 服务器返回错误
                        log("PayApi.getInstance().verifyOrder else code=" + code);
                        // Unknown verify codes show the server message, or a generic network error
                        // when it is empty, and close at once.
                        if (!TextUtils.isEmpty(message)) {
                            Util.ToastMessage(GooglePayActivity.this, message);
                        } else {
                            Util.ToastMessage(GooglePayActivity.this, ResourceHelper.getGfSdkNetworkError(mContext));
                        }
                        finishActivity();
                        GoogleManager.getInstance().onPayStatue(1);
                    }
                }
            });
        } else {
            // Without purchases, nothing is verified and the order-state poll starts at once.
            Message msgTest = Message.obtain();
            msgTest.what = CHECK_ORDER_STATE;
            mHandler.sendMessage(msgTest);
        }
        // A countdown already running is left alone, so calling this again never restarts or
        // doubles it.
        if (mCountDownTimer != null) {
            return;
        }

        // 10 s total with 1 s ticks. Seconds are floored, so 9,400 ms shows 9 and anything under
        // 1,000 ms shows the final label.
        mCountDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                LogHelper.Log("tick+++++++++" + second);
                if (second > 0) {
                    String paramContent2 = getLocaleString(R.string.confirmOrderLoad_button_returnToGame1);
                    paramContent2 = paramContent2.replace("{variable1}", String.valueOf(second));

                    btnOk.setText(paramContent2);
                } else {
                    btnOk.setText(getLocaleString(R.string.confirmOrderLoad_button_returnToGame2));
                }
            }

            @Override
            public void onFinish() {
                LogHelper.Log("tick++onFinish+++++++");

                // At the end the button takes the primary style and label, and isOk unlocks
                // buttonClick.
                btnOk.setTextColor(getColorId("gf_sdk_button_primary_text_color"));
                btnOk.setText(getLocaleString(R.string.confirmOrderLoad_button_returnToGame2));
                btnOk.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_ok"));

                isOk = true;
                // Clearing the field lets a later loading panel start a fresh countdown.
                mCountDownTimer = null;
            }
        };
        mCountDownTimer.start();
    }

    private void finishActivity() {
        // Closes the billing connection and reports 1 at once, but finish runs 1000 ms later from
        // the Timer thread. After onDestroy has cleared mTimer, nothing is scheduled.
        endConnection();
        GoogleManager.getInstance().onPayStatue(1);
        if (mTimer != null) {
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        }
    }

    @Override
    public void onDestroy() {
        // Cleanup runs on every destroy: it ends the connection, reports 1, stops server checks,
        // and cancels the timer so no delayed finish is left pending.
        super.onDestroy();
        log("onDestroy endConnection");
        endConnection();
        GoogleManager.getInstance().onPayStatue(1);
        PayApi.getInstance().cancelCheck();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Escape are always consumed, so they never close the activity directly. On
        // key-down they go to buttonClick, which acts only after the countdown.
        if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                buttonClick();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void wakeGoogleService(Runnable failedRunnable, GooglePlayAppStatus googlePlayAppStatus) {
        // On failure the attempt is tracked and the given runnable shows the setup-failed dialog.
        // On success the same client reconnects, and its result comes back to
        // onBillingSetupFinished with the retry flag already set.
        GooglePlayServiceUtil.INSTANCE.wakeGoogleService(
                mContext,
                new WakeGoogleServiceListener() {
                    @Override
                    public void onFailed(int code, String msg) {
                        log("wakeGoogleService failed by code:" + code + " msg:" + msg);
                        EventProperty.obtain("c_google_play_restart_fail")
                                .add("fail_code", code)
                                .add("fail_message", msg)
                                .add("result_type", googlePlayAppStatus.toString())
                                .track();
                        failedRunnable.run();
                    }

                    @Override
                    public void onSuccess() {
                        log("wakeGoogleService success");
                        EventProperty.obtain("c_google_play_restart_succeed")
                                .track();
                        if (mBillingClient != null) {
                            mBillingClient.startConnection(GooglePayActivity.this);
                        }
                    }
                }
        );
    }
}
