/*
 * Singleton entry point that a game calls to initialise, log in, open the profile and customer
 * service, pay, and query products. Each call checks its arguments and the process-wide
 * SDKState.State integer, returns a numeric status at once, and hands the real work to managers
 * whose asynchronous callbacks report back. The shared state goes 0 → 1 → 2 during init, to 3
 * while a login runs, and to 4 once it succeeds; it goes to 5, 6 or 7 while the profile, a payment
 * or a DLC query is in progress. Callbacks restore 4, or 2 after a failed login. So init must come
 * before login, and login must succeed before profile, payment and DLC calls are accepted.
 */
package com.prinoria.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.prinoria.sdk.base.ui.LoadingDialog;
import com.prinoria.sdk.callback.GFCustomerServiceCallback;
import com.prinoria.sdk.callback.GFInitCallback;
import com.prinoria.sdk.callback.GFLoginCallback;
import com.prinoria.sdk.callback.GFOauth2CodeCallback;
import com.prinoria.sdk.callback.GFPayCallback;
import com.prinoria.sdk.callback.GFProductQueryCallback;
import com.prinoria.sdk.callback.GFPurchasedDLCListCallback;
import com.prinoria.sdk.callback.GFSDKCallback;
import com.prinoria.sdk.callback.GFSDKUnreadMessageCallback;
import com.prinoria.sdk.callback.GFUserCenterCallback;
import com.prinoria.sdk.constant.SDKConfig;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.constant.SDKState;
import com.prinoria.sdk.locale.LocaleManager;
import com.prinoria.sdk.locale.ResourceHelper;
import com.prinoria.sdk.module.init.InitApi;
import com.prinoria.sdk.module.login.LoginApi;
import com.prinoria.sdk.module.login.LoginManager;
import com.prinoria.sdk.module.login.bean.SilentAccount;
import com.prinoria.sdk.module.login.bean.UserInfo;
import com.prinoria.sdk.module.pay.GoogleManager;
import com.prinoria.sdk.module.pay.PayApi;
import com.prinoria.sdk.module.pay.PayManager;
import com.prinoria.sdk.module.pay.bean.ProductCodeDetails;
import com.prinoria.sdk.module.pay.bean.ProductPaymentDetails;
import com.prinoria.sdk.module.usercenter.UserCenterManager;
import com.prinoria.sdk.statistic.EventLogManager;
import com.prinoria.sdk.statistic.EventPageTracker;
import com.prinoria.sdk.statistic.EventProperty;
import com.prinoria.sdk.utils.DevicesUtils;
import com.prinoria.sdk.utils.GLPublicTools;
import com.prinoria.sdk.utils.LogHelper;
import com.prinoria.sdk.utils.geetest.GT4VerifyManager;
import com.prinoria.sdk.utils.helpshift.HelpshiftLanguageMapping;
import com.prinoria.sdk.utils.helpshift.HelpshiftUtils;
import com.helpshift.Helpshift;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSDKImpl implements IGameSDK {

    /**
     * Private so the only instance is the one built by Holder.
     */
    private GameSDKImpl() {
    }

    /**
     * Holder is initialised by the JVM on the first call here, so the instance is created once and
     * only when first needed.
     */
    public static GameSDKImpl getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Stored by every init call that passes the argument checks, even one that returns 2 or 3;
     * only the no-argument logout reads it.
     */
    private GFInitCallback mCallback;
    /**
     * Created by each login that must reload config, and dismissed when that reload reports back.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    public void setLanguageType(String language) {
        // Raises SDKConst.isInitLan before passing the language to LocaleManager; nothing here
        // clears the flag again.
        SDKConst.isInitLan = true;
        LocaleManager.getInstance().setNewLanguage(language);
    }

    /**
     * 初始化SDK
     *
     * @param activity 上下文
     * @param callback 结果回调
     * @return 0: 初始化完成, 2: 正在初始化, 3: 已初始化, 4: 参数错误
     */
    @Override
    public int init(Context activity, String appId, GFInitCallback callback) {
        // A null or non-Activity context, an empty appId or a null callback returns 4 before
        // mCallback or the state is touched.
        if (!(activity instanceof Activity) || TextUtils.isEmpty(appId) || callback == null) {
            return 4;
        }
        mCallback = callback;
        LogHelper.Log("state+++++++++++" + SDKState.State);
        int ret = 2;
        // State 0 runs init. State 1 means another call is mid-init, so it returns 2. Any other
        // state returns 3; for example, a second init after a successful one sees 2 and returns 3.
        switch (SDKState.State) {
            case 0:
                SDKState.State = 1;
                // The state becomes 2 as soon as InitApi.init returns, so init counts as finished
                // at that point. A call made while it runs sees 1.
                InitApi.getInstance().init(activity, appId);
                //需要主动修改状态修改     登陆状态
                SDKState.State = 2;
                ret = 0;
                break;
            case 1:
                ret = 2;
                break;
            default:
                ret = 3;
                break;
        }
        return ret;
    }

    @Override
    public int getOauth2Code(Context activity, String game, int loginType, GFOauth2CodeCallback gfOauth2CodeCallback) {
        // Only states 0 and 2 are refused with 1; every other state, including 1 and 3, goes on to
        // request the code.
        if (SDKState.State == 0 || SDKState.State == 2) {
            return 1;
        }
        GT4VerifyManager.getInstance().init(activity);
        // Current and previous page are attached so the login API can tag its tracking events.
        EventProperty eventProperty = EventProperty.obtain("")
                .page(EventPageTracker.getCurrentPage())
                .fromPage(EventPageTracker.getLastPage());
        LoginApi.getInstance().getOauth2Code(activity, game, loginType, eventProperty, new GFSDKCallback() {
            @Override
            public void onResult(int code, String data) {
                // The verification manager is torn down first, whatever the result code.
                GT4VerifyManager.getInstance().onDestroy();
                // 200001 passes data as the code with status 0. 200101 logs the user out, tracks
                // the logout return code and reports status 2 with data as the message. Any other
                // code reports 1, using data or, if that is empty, localized text built from the
                // numeric code.
                switch (code) {
                    case 200001:
                        gfOauth2CodeCallback.onGFSDKOath2CodeResult(0, data, "");
                        break;
                    case 200101:
                        int retCode = GameSDKImpl.this.logout(activity);
                        EventProperty eventProperty = EventProperty.obtain("gf_c_logout_notify")
                                .clientCode(retCode)
                                .loginModel(1);
                        eventProperty.track();
                        gfOauth2CodeCallback.onGFSDKOath2CodeResult(2, "", data);
                        break;
                    default:
                        if (TextUtils.isEmpty(data)) {
                            gfOauth2CodeCallback.onGFSDKOath2CodeResult(1, "", ResourceHelper.getGfSdkHttpErrorCode(activity, "", String.valueOf(code)));

                        } else {
                            gfOauth2CodeCallback.onGFSDKOath2CodeResult(1, "", data);
                        }
                        break;
                }
            }
        });
        // 0 only means the request was sent; the outcome arrives through the callback.
        return 0;
    }

    @Override
    public int autoLogin(Context activity, GFLoginCallback callback) {
        if (!(activity instanceof Activity) || callback == null) {
            return 4;
        }
        //前置状态判断
        switch (SDKState.State) {
            // States 2 and 4 may proceed, so a logged-in user can log in again. State 0 returns 1,
            // a login already running (3) returns 2, and states 1, 5, 6 and 7 return 3.
            case 2:
            case 4:
                break;
            case 0:
                return 1;
            case 3:
                return 2;
            default:
                return 3;
        }
        //接下来的状态为登陆中
        SDKState.State = 3;
        // The previous account's ids are removed from global event properties so events during
        // this attempt don't carry them.
        String[] keyS1 = {"prinoria_id", "open_id"};
        EventLogManager.getInstance().UnsetGlobalProperty(keyS1);

        // When config must be reloaded, the silent login waits for the reload and runs only if it
        // returns 0.
        if (SDKConst.isNeedConfig || SDKConfig.getInstance().needReloadConfig()) {
            SDKConfig.getInstance().reloadConfig(activity, (code, reason) -> {
                if (code == 0) {
                    GT4VerifyManager.getInstance().init(activity);
                    LoginManager.getInstance().silentLogin(activity, (code1, s) -> {
                        GT4VerifyManager.getInstance().onDestroy();
                        EventProperty eventProperty = EventProperty.obtain("gf_c_login_end")
                                .clientCode(code1)
                                .loginModelAndLoginTypeAndThirdPartyType()
                                .accountType();
                        eventProperty.track();
                        // Code 0 moves to 4 and saves data for other SDKs. Any other code returns
                        // to 2; code 3 still saves that data, while the rest clean it.
                        if (code1 == 0) {
                            SDKState.State = 4;
                            GLPublicTools.saveDataForOtherSDKs(activity);
                        } else {
                            SDKState.State = 2;
                            if (code1 == 3) {
                                GLPublicTools.saveDataForOtherSDKs(activity);
                            } else {
                                GLPublicTools.cleanDataForOtherSDKs(activity);
                            }
                        }
                        callback.onGFSDKLoginResult(code1, s);
                    });
                } else {
                    SDKState.State = 2;
                    EventProperty eventProperty = EventProperty.obtain("gf_c_login_end")
                            .clientCode(code)
                            .loginModelAndLoginTypeAndThirdPartyType()
                            .accountType();
                    eventProperty.track();
                    // The reload code is tracked, but the game receives DevicesUtils.canPlay's
                    // value with an empty message instead of the reload code.
                    callback.onGFSDKLoginResult(DevicesUtils.getInstance().canPlay(activity), "");
                }
            });
        } else {
            // No reload needed, so the silent login starts at once, with the same result handling
            // as the reload path.
            GT4VerifyManager.getInstance().init(activity);
            LoginManager.getInstance().silentLogin(activity, (code, s) -> {
                GT4VerifyManager.getInstance().onDestroy();
                EventProperty eventProperty = EventProperty.obtain("gf_c_login_end")
                        .clientCode(code)
                        .loginModelAndLoginTypeAndThirdPartyType()
                        .accountType();
                eventProperty.track();
                if (code == 0) {
                    SDKState.State = 4;
                    GLPublicTools.saveDataForOtherSDKs(activity);
                } else {
                    SDKState.State = 2;
                    if (code == 3) {
                        GLPublicTools.saveDataForOtherSDKs(activity);
                    } else {
                        GLPublicTools.cleanDataForOtherSDKs(activity);
                    }
                }
                callback.onGFSDKLoginResult(code, s);
            });
        }
        // 0 means the attempt started, not that login succeeded.
        return 0;
    }

    @Override
    public String getAutoLoginInfo(Context activity) {
        if (activity == null) {
            return null;
        }

        // Null is returned before init. Otherwise getSilentAccount fills the SilentAccount statics
        // that are read below.
        if (SDKState.State == 0) {
            return null;
        }
        UserInfo.getInstance().getSilentAccount(activity);
        String useName = "";
        // Login type 1 returns the email, 6 the uid, and 2 or any other type the nickname; for
        // example, type 3 returns the nickname.
        switch (SilentAccount.sLoginType) {
            case 1:
                useName = SilentAccount.sEmail;
                break;
            case 6:
                useName = SilentAccount.sUid;
                break;
            case 2:
            default:
                useName = SilentAccount.sNickName;
                break;
        }
        return useName;
    }

    /**
     * 登录
     *
     * @param activity 上下文
     * @param callback 结果回调
     */
    @Override
    public int login(Context activity, GFLoginCallback callback) {
        // Same argument and state checks as autoLogin, with the same return codes.
        if (!(activity instanceof Activity) || callback == null) {
            return 4;
        }
        //前置状态判断
        switch (SDKState.State) {
            case 2:
            case 4:
                break;
            case 0:
                return 1;
            case 3:
                return 2;
            default:
                return 3;
        }
        //接下来的状态为登陆中
        SDKState.State = 3;

        String[] keyS1 = {"prinoria_id", "open_id"};
        EventLogManager.getInstance().UnsetGlobalProperty(keyS1);

        if (SDKConst.isNeedConfig || SDKConfig.getInstance().needReloadConfig()) {
            // A loading dialog is shown only while config reloads; the callback dismisses it
            // before handling the result.
            mLoadingDialog = new LoadingDialog(activity);
            mLoadingDialog.show();
            SDKConfig.getInstance().reloadConfig(activity, (code, reason) -> {
                mLoadingDialog.dismiss();

                if (code == 0) {
                    GT4VerifyManager.getInstance().init(activity);
                    // Interactive login, handled like the silent login in autoLogin: 0 moves to 4,
                    // code 3 keeps other-SDK data, any other code clears it.
                    LoginManager.getInstance().login(activity, (code1, s) -> {
                        GT4VerifyManager.getInstance().onDestroy();
                        EventProperty eventProperty = EventProperty.obtain("gf_c_login_end")
                                .clientCode(code1)
                                .loginModelAndLoginTypeAndThirdPartyType()
                                .accountType();
                        eventProperty.track();
                        if (code1 == 0) {
                            SDKState.State = 4;
                            GLPublicTools.saveDataForOtherSDKs(activity);
                        } else {
                            SDKState.State = 2;
                            if (code1 == 3) {
                                GLPublicTools.saveDataForOtherSDKs(activity);
                            } else {
                                GLPublicTools.cleanDataForOtherSDKs(activity);
                            }
                        }
                        callback.onGFSDKLoginResult(code1, s);
                    });
                } else {
                    // Unlike autoLogin, both the tracked code and the result given to the game
                    // come from canPlay here.
                    SDKState.State = 2;
                    EventProperty eventProperty = EventProperty.obtain("gf_c_login_end")
                            .clientCode(DevicesUtils.getInstance().canPlay(activity))
                            .loginModelAndLoginTypeAndThirdPartyType()
                            .accountType();
                    eventProperty.track();
                    callback.onGFSDKLoginResult(DevicesUtils.getInstance().canPlay(activity), "");
                }
            });
        } else {
            GT4VerifyManager.getInstance().init(activity);
            LoginManager.getInstance().login(activity, (code, s) -> {
                GT4VerifyManager.getInstance().onDestroy();
                EventProperty eventProperty = EventProperty.obtain("gf_c_login_end")
                        .clientCode(code)
                        .loginModelAndLoginTypeAndThirdPartyType()
                        .accountType();
                eventProperty.track();
                if (code == 0) {
                    SDKState.State = 4;
                    GLPublicTools.saveDataForOtherSDKs(activity);
                } else {
                    SDKState.State = 2;
                    if (code == 3) {
                        GLPublicTools.saveDataForOtherSDKs(activity);
                    } else {
                        GLPublicTools.cleanDataForOtherSDKs(activity);
                    }
                }
                callback.onGFSDKLoginResult(code, s);
            });
        }
        return 0;
    }

    /**
     * 个人中心
     *
     * @param activity 上下文
     * @return 返回该接口的调用结果
     * 0: 代表该接口已调用
     * 1: 代表GFSDK未初始化，或者未登录
     * 2：个人中心已打开
     * 3：当前状态不可打开
     * 5：上下文不是Activity
     */
    @Override
    public int openProfile(Context activity) {
        // A null or non-Activity context returns 5 before the state is checked.
        if (!(activity instanceof Activity)) {
            return 5;
        }

        // Opens only from state 4 and holds 5 until the close callback restores 4. State 5 returns
        // 2, states 0 to 2 return 1, and 3, 6 and 7 return 3.
        if (SDKState.State == 4) {
            SDKState.State = 5;
            UserCenterManager.getInstance().openUserCenter(activity, new UserCenterManager.UserCenterCallback() {
                @Override
                public void close() {
                    SDKState.State = 4;
                }
            });
            return 0;
        } else if (SDKState.State == 5) {
            return 2;
        } else if (SDKState.State == 0 || SDKState.State == 1 || SDKState.State == 2) {
            return 1;
        }
        return 3;
    }

    @Override
    public int openProfile(Context activity, GFUserCenterCallback resultCallback) {
        if (!(activity instanceof Activity)) {
            return 5;
        }

        if (SDKState.State == 4) {
            SDKState.State = 5;
            UserCenterManager.getInstance().openUserCenter(activity, new UserCenterManager.UserCenterCallback() {
                @Override
                public void close() {
                    // The optional callback gets 6 on close, before the state returns to 4.
                    if(resultCallback!=null){
                        resultCallback.onResult(6, "");
                    }
                    SDKState.State = 4;
                }
            });
            return 0;
        } else if (SDKState.State == 5) {
            return 2;
        } else if (SDKState.State == 0 || SDKState.State == 1 || SDKState.State == 2) {
            return 1;
        }
        return 3;
    }

    @Override
    public int logout(Context activity) {
        // Only states 4 and 5 log out, ending in 2. It clears the event ids, the stored login
        // flag, other-SDK data and the Helpshift session. States 0 and 2 return 1, state 3 returns
        // 2, and states 1, 6 and 7 return 3.
        if (SDKState.State == 4 || SDKState.State == 5) {

            SDKState.State = 2;

            String[] keyS1 = {"prinoria_id", "open_id"};
            EventLogManager.getInstance().UnsetGlobalProperty(keyS1);

            UserInfo.getInstance().setLoginFlag(activity, false);
            GLPublicTools.cleanDataForOtherSDKs(activity);
            Helpshift.logout();
            return 0;
        } else if (SDKState.State == 0) {
            return 1;
        } else if (SDKState.State == 3) {
            return 2;
        } else if (SDKState.State == 2) {
            return 1;
        }
        return 3;
    }

    /**
     * Same state handling as logout(Context), but it leaves the login flag and other-SDK data
     * alone and tells the game through the init callback instead.
     */
    public int logout() {
        if (SDKState.State == 4 || SDKState.State == 5) {

            SDKState.State = 2;

            String[] keyS1 = {"prinoria_id", "open_id"};
            EventLogManager.getInstance().UnsetGlobalProperty(keyS1);

            Helpshift.logout();
            if (mCallback != null) {
                mCallback.onGFSDKLogout();
            }
            return 0;
        } else if (SDKState.State == 0) {
            return 1;
        } else if (SDKState.State == 3) {
            return 2;
        } else if (SDKState.State == 2) {
            return 1;
        }
        return 3;
    }

    /**
     * 打开客服图形界面,用来展示询问列表
     *
     * @return 返回该接口的调用结果
     * 0: 代表该接口已调用
     * 1: 代表SDK未初始化
     * 2：参数缺失
     */
    @Override
    public int openCustomerService(Context activity, Map<String, Object> params) {
        // A missing activity or params returns 2 even before init, ahead of the state check.
        if (activity==null){
            return 2;
        }
        if( params==null){
            return 2;
        }

        if (SDKState.State == 0) {
            return 1;
        }
        // When Helpshift is ready, its FAQ screen opens. Otherwise "{language}" in the configured
        // URL is replaced with the Helpshift code of the current locale and the URL opens in a
        // VIEW intent.
        if (SDKConst.isHelpshiftSuccess) {
            HelpshiftUtils.getInstance().showFAQ(activity, params);
        } else {
            HelpshiftLanguageMapping languageMapping = HelpshiftLanguageMapping.getHelpshiftLanguageType(LocaleManager.getInstance().getCurLanguage());
            Uri uri = Uri.parse(SDKConfig.sCustomerServiceUrl.replace("{language}", languageMapping.helpshiftLanguage));
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                // Any failure to start the activity, such as no app to handle it, is only printed,
                // and the call still returns 0.
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }


    /**
     * 注册客服回调
     *
     * @return 返回该接口的调用结果
     * 0: 代表该接口已调用
     * 1: 代表SDK未初始化
     */
    public int registerCustomerServiceCallback(GFCustomerServiceCallback callback) {
        // Only the uninitialised state is refused.
        if (SDKState.State == 0) {
            return 1;
        }
        // When Helpshift is not ready, nothing is registered, yet 0 is still returned.
        if (SDKConst.isHelpshiftSuccess) {
            HelpshiftUtils.getInstance().registerCustomerServiceCallback(callback);
        }
        return 0;
    }

    /**
     * 查询客服未读消息数
     *
     * @param callback 回调
     * @return 0代表调用成功，1代表sdk未初始化
     */
    public int requestCustomerServiceUnreadMessageCount(String entityId, GFSDKUnreadMessageCallback callback) {
        if (SDKState.State == 0) {
            return 1;
        }
        // As with registration, the callback is never called when Helpshift is not ready, although
        // 0 is returned.
        if (SDKConst.isHelpshiftSuccess) {
            HelpshiftUtils.getInstance().requestUnreadMessageCount(entityId, callback);
        }
        return 0;
    }

    /**
     * 游戏内购买
     *
     * @param payload          透传参数
     */
    @Override
    public int payByPayment(Context activity, String channelProductId, String payload, GFPayCallback callback) {

        // Checks run in this order: context (5), server payment switch (4), callback (6), then 7
        // when both product id and payload are empty; either one alone is enough.
        if (!(activity instanceof Activity)) {
            return 5;
        }
        if (!SDKConfig.sEnablePayment) {    //后台开关
            return 4;
        }
        if (callback == null) {
            return 6;
        }
        if (TextUtils.isEmpty(channelProductId) && TextUtils.isEmpty(payload)) {
            return 7;
        }
        // State 4 moves to 6 for the payment and the callback restores 4 before notifying the
        // game. State 2 returns 1, 6 returns 2, and any other state returns 3.
        if (SDKState.State == 4) {
            SDKState.State = 6;
            GoogleManager.getInstance().pay(activity, channelProductId, payload, code -> {
                // Order id and channel product id are read from SDKConst when the result arrives,
                // so they hold whatever the payment flow stored there.
                EventProperty eventProperty = EventProperty.obtain("gf_c_pay_end")
                        .clientCode(code)
                        .channelProductId(SDKConst.CHANNEL_PRODUCT_ID)
                        .orderId(SDKConst.ORDER_ID)
                        .productId(channelProductId)
                        .orderData(payload);
                eventProperty.track();
                SDKState.State = 4;

                callback.onGFSDKPayResult(code);
            });
            return 0;
        } else if (SDKState.State == 2) {
            return 1;
        } else if (SDKState.State == 6) {
            return 2;
        }
        return 3;
    }

    /**
     * 获取 google play 上架的商品数据
     */
    @Override
    public int queryProductDetails(Context activity, List<String> productCodeList, List<String> productPayments, GFProductQueryCallback callback) {
        // A non-Activity context or a null callback returns 2; so does passing neither list, while
        // one list alone is accepted.
        if (!(activity instanceof Activity) || callback == null) {
            return 2;
        }
        if (productCodeList == null && productPayments == null) {
            return 2;
        }
        // Only state 0 is refused, so product queries work before login.
        if (SDKState.State == 0) {
            return 1;
        }
        GT4VerifyManager.getInstance().init(activity);
        PayApi.getInstance().queryAppProductList(activity, productCodeList, productPayments, (code, data) -> {
            GT4VerifyManager.getInstance().onDestroy();
            // The server reply must contain productCodeList: getJSONArray throws when it is
            // missing, which reports 1. productPaymentList may be absent. PayManager then combines
            // both lists with store details and calls the game's callback.
            if (code != 0) {
                callback.onGFSDKQueryResult(1, null, null, data);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                List<ProductCodeDetails> codeDetails = ProductCodeDetails.buildList(jsonObject.getJSONArray("productCodeList"));
                List<ProductPaymentDetails> paymentDetails = ProductPaymentDetails.buildList(jsonObject.optJSONArray("productPaymentList"));
                PayManager.getInstance().queryProductSkuDetails(activity, productCodeList, productPayments, codeDetails, paymentDetails, callback);
            } catch (JSONException e) {
                callback.onGFSDKQueryResult(1, null, null, data);
            }
        });
        return 0;
    }


    @Override
    public int queryPurchasedDLCList(Context activity, GFPurchasedDLCListCallback gfPurchasedDLCListCallback) {
        // State 4 moves to 7 during the query and the callback restores 4 first, whatever the
        // result. State 1 returns 1 and any other state returns 3.
        if (SDKState.State == 4) {
            SDKState.State = 7;
            PayApi.getInstance().queryDLCProduct(activity, new GFSDKCallback() {
                @Override
                public void onResult(int code, String data) {
                    SDKState.State = 4;
                    LogHelper.Log("queryShowAppProduct callback+++++++++++" + code + "++++++++++" + data);

                    if (code == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // A missing productList still reports success, with an empty list.
                            JSONArray jsonArray = jsonObject.optJSONArray("productList");
                            List<String> productList = new ArrayList<>();
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    productList.add(jsonArray.getString(i));
                                }
                            }
                            gfPurchasedDLCListCallback.onGFSDKQueryResult(0, productList, "success");
                        } catch (JSONException e) {
                            gfPurchasedDLCListCallback.onGFSDKQueryResult(1, null, "error json:" + data);
                            e.printStackTrace();
                        }
                    } else {
                        // Code 100000 and other failures are handled the same way: the server text
                        // is passed on when present, otherwise localized network-error text.
                        if (code == 100000) {
                            //连接服务器异常
                            if (!TextUtils.isEmpty(data)) {
                                gfPurchasedDLCListCallback.onGFSDKQueryResult(1, null, data);
                            } else {
                                //默认异常文案
                                gfPurchasedDLCListCallback.onGFSDKQueryResult(1, null, ResourceHelper.getGfSdkNetworkError(activity));
                            }

                        } else {
                            if (!TextUtils.isEmpty(data)) {
                                gfPurchasedDLCListCallback.onGFSDKQueryResult(1, null, data);
                            } else {
                                //默认异常文案
                                gfPurchasedDLCListCallback.onGFSDKQueryResult(1, null, ResourceHelper.getGfSdkNetworkError(activity));
                            }
                        }

                    }
                }
            });
            return 0;
        } else if (SDKState.State == 1) {
            return 1;
        }
        return 3;
    }


    @Override
    public void onDestroy() {
        // Resetting to 0 lets init run again; the stored callback and dialog are left as they are.
        setSDKState(0);
    }

    private static class Holder {
        private static final GameSDKImpl INSTANCE = new GameSDKImpl();
    }

    /**
     * Writes the shared state directly, with no check of the value.
     */
    public void setSDKState(int state) {
        SDKState.State = state;
    }


}
