/*
 * Holds the remote app configuration in static fields and fetches it over HTTP. reloadConfig sends
 * one GET for the app code, guarded by SDKConst.isInit, so a call while a request is pending sends
 * nothing. On a successful body it calls parseConfigJson, which clears and refills the login list
 * and display names, reads the app section, agreement templates and service links, and finally
 * resolves language placeholders in the templates. Local values from SDKLocalConfig, when
 * non-null, win over server values for guest registration, unbind agreements, unbind grant and
 * login channels. needReloadConfig and the success path share sLastTime to space fetches ten
 * minutes apart.
 */
package com.prinoria.sdk.constant;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.prinoria.sdk.base.http.HttpApi;
import com.prinoria.sdk.callback.GFInitResultCallback;
import com.prinoria.sdk.config.SDKLocalConfig;
import com.prinoria.sdk.locale.LocaleManager;
import com.prinoria.sdk.module.init.bean.Agreement;
import com.prinoria.sdk.module.login.bean.LoginType;
import com.prinoria.sdk.statistic.EventProperty;
import com.prinoria.sdk.utils.DevicesUtils;
import com.prinoria.sdk.utils.LogHelper;
import com.prinoria.sdk.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKConfig {
    /**
     * Sent as the appCode query parameter of the config request and read at send time, so it must
     * be set before reloadConfig.
     */
    public static String APP_CODE;
    /**
     * Overwritten on every parse that has a data section; optString yields an empty string when
     * the key is absent.
     */
    public static String CALLBACK_URL;
    public static String sScanUrl;

    //登录方式列表
    public static List<LoginType> sListLogin = new ArrayList<>();

    //是否支持游客注册
    public static boolean sEnableGuestRegister = false;

    //自动登录
    public static boolean sEnableAutoLogin = false;

    //支付开关
    public static boolean sEnablePayment = false;
    /**
     * False when the app section omits the key, since optBoolean defaults to false.
     */
    public static boolean sNeedShowName;
    /**
     * Language-keyed display names copied from the app section's displayName object; cleared at
     * the start of each parse, so it stays empty when the response lacks that object.
     */
    public static HashMap<String,String> sGameName = new HashMap<>();

    public static int sUnBindLimitedDays;//'账号绑定角色后多少天内无法解绑'单位:1=1天
    public static int sUnBindCoolDownDays;//'解绑后多少天内无法绑定新的角色'单位:1=1天

    //解绑协议
    public static List<Agreement> sAgreementList = new ArrayList<>();

    //协议
    public static String sRegisterUrlTemp; //用户协议
    public static String sPrivacyUrlTemp; //隐私政策
    public static String sUnbindUrlTemp; //解绑协议
    /**
     * The Temp fields hold server templates; the fields without the suffix hold the same links
     * after replaceUrls substitutes the current language, and keep their previous value when a
     * template is empty.
     */
    public static String sRegisterUrl; //用户协议
    public static String sPrivacyUrl; //隐私政策
    public static String sUnbindUrl; //解绑协议
    public static String sCancelDeactivateUrl; //取消注销
    public static String sCancelDeactivateUrlTemp; //取消注销
    public static String sCustomerServiceUrl; //客服

    public static String GOOGLE_CLIENT_ID;

    //是否有解绑与授权流程
    private boolean enableUnbindGrant = true;
    /**
     * Used both as the JSON key in the app section and as the preferences key, so the stored flag
     * mirrors the last applied value.
     */
    private static final String KEY_ENABLE_UNBINDGRANT = "enableUnbindGrant";

    /**
     * 10 × 60 × 1000 = 600000 ms, ten minutes, compared with SystemClock.elapsedRealtime.
     */
    private static final double TIME_STATUS = 10 * 60 * 1000;
    /**
     * Elapsed-realtime millis of the last successful fetch or of the last time needReloadConfig
     * answered true; 0 until either happens.
     */
    private static double sLastTime = 0;

    /**
     * Receives the result of the pending config request; reloadConfig decides when it is replaced
     * or cleared.
     */
    private GFInitResultCallback GFInitCallback;

    private SDKConfig() {
    }

    /**
     * The holder class is initialised on the first call, and JVM class initialisation makes that
     * creation happen once.
     */
    public static SDKConfig getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final SDKConfig INSTANCE = new SDKConfig();
    }

    /**
     * 是否需要重新拉取配置
     */
    public boolean needReloadConfig() {
        // Example: with sLastTime 0 and elapsedRealtime 700000, 700000 − 0 > 600000, so it returns
        // true and stores 700000; a call at 1000000 then gives 300000 and returns false. A true
        // answer stamps the time itself, so the next true comes ten minutes later whether or not a
        // fetch succeeds.
        if (SystemClock.elapsedRealtime() - sLastTime > TIME_STATUS) {
            sLastTime = SystemClock.elapsedRealtime();
            return true;
        }
        return false;
    }

    public void reloadConfig(Context context) {
        // With a null callback, an idle call clears any stored callback, while a call during a
        // pending request sends nothing and leaves the pending caller's callback in place.
        reloadConfig(context, null);
    }

    /**
     * 拉取应用配置
     */
    public void reloadConfig(Context context, GFInitResultCallback callback) {
        // Stored before the in-flight check, so a second call with a callback during a request
        // replaces the callback; the pending response then reports only to the latest caller.
        if (callback != null || !SDKConst.isInit) {
            GFInitCallback = callback;
        }
        // The flag is set before sending and reset first thing in the response handler, so calls
        // in between return without a second request.
        if (!SDKConst.isInit) {
            SDKConst.isInit = true;

            // request_type is 2 when a callback was supplied and 1 otherwise; the end event uses
            // the same rule.
            EventProperty.obtain("gf_c_config_start").add("request_type", callback != null ? 2 : 1).isCaptchaVerify().track();
            HttpApi.getInstance().sendGetRequest(SDKUrl.getInstance().getConfigPath() + "?appCode=" + APP_CODE + "&platform=1", (code, response) -> {
                LogHelper.Log("init++++++++++" + response);
                SDKConst.isInit = false;
                // The end event is built from this call's own callback argument, while results go
                // to the GFInitCallback field, which a later call may have replaced.
                EventProperty property = EventProperty.obtain("gf_c_config_end").add("request_type", callback == null ? 1 : 2).serverCode(code);
                Util.ResponseData data = Util.getResponseFromJson(response);
                if (data != null) {
                    property.serverStatus(data.getStatus());
                }
                if (code == 0) {//拉取数据是否成功
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject j = new JSONObject(response);
                            // Success needs transport code 0, a non-empty body and status 0 in the
                            // JSON; only then is the stamp refreshed and isNeedConfig cleared.
                            if (j.getInt("status") == 0) {//是否成功
                                sLastTime = SystemClock.elapsedRealtime();
                                parseConfigJson(context, j);
                                SDKConst.isNeedConfig = false;
                                LogHelper.Log("A++++++++++++1");
                                if (GFInitCallback != null) {
                                    LogHelper.Log("A++++++++++++2");
                                    GFInitCallback.onGFSDKInitResult(0, "");
                                }
                            } else {//拉取失败
                                // Example: msg "bad app" with status 3 reports "bad app,3"; a
                                // missing msg key makes getString throw and lands in the
                                // JSONException branch.
                                String msg = j.getString("msg") + "," + j.getInt("status");
                                if (GFInitCallback != null) {
                                    // On every failure the reported code comes from
                                    // DevicesUtils.canPlay rather than from a fixed error value.
                                    GFInitCallback.onGFSDKInitResult(DevicesUtils.getInstance().canPlay(context), msg);
                                }
                            }
                        } catch (JSONException e) {
                            if (GFInitCallback != null) {
                                GFInitCallback.onGFSDKInitResult(DevicesUtils.getInstance().canPlay(context), "");
                            }
                            e.printStackTrace();
                        }
                    } else {//拉取失败
                        if (GFInitCallback != null) {
                            GFInitCallback.onGFSDKInitResult(DevicesUtils.getInstance().canPlay(context), "");
                        }
                    }
                } else {//拉取失败
                    if (GFInitCallback != null) {
                        // Here the message is the transport code as text, e.g. code 500 gives
                        // "500".
                        GFInitCallback.onGFSDKInitResult(DevicesUtils.getInstance().canPlay(context), code + "");
                    }
                }
                // Tracked after the callback on every branch, so the end event carries the server
                // code and, when the body parses, its status.
                property.track();
            });
        }
    }

    public void parseConfigJson(Context context, JSONObject obj) {
        if (obj == null) return;

        // Cleared before the data check, so a response without data leaves both collections empty
        // while the other fields keep their older values.
        sListLogin.clear();
        sGameName.clear();
        JSONObject dataObj = obj.optJSONObject("data");
        if (dataObj != null) {
            JSONObject appJsonObject = dataObj.optJSONObject("app");
            parseAppModule(context,appJsonObject);

            //parse url
            JSONObject urlObj = dataObj.optJSONObject("agreementUrl");
            parseAgreementUrl(urlObj);

            sCustomerServiceUrl = dataObj.optString("customerServiceUrl");
            sCancelDeactivateUrlTemp = dataObj.optString("cancelDeactivateUrl");
            SDKConfig.CALLBACK_URL = dataObj.optString("thirdPartyRedirectUrl");//第三方回调地址url

            //parse login type
            JSONArray loginChannels = dataObj.optJSONArray("loginChannels");
            parseLoginChannels(loginChannels);
            // Runs last because it reads the templates just set by parseAgreementUrl and by the
            // cancel-deactivate line above.
            replaceUrls();
        }
    }

    private void parseAppModule(Context context,JSONObject appJsonObject) {
        if (appJsonObject == null) return;

        sEnableAutoLogin = appJsonObject.optBoolean("enableAutoLogin");
        sEnablePayment = appJsonObject.optBoolean("enablePayment");

        // A non-null local value wins; Boolean.TRUE.equals turns it into a primitive.
        if (SDKLocalConfig.INSTANCE.isGuestRegisterEnable() != null) { //支持本地配置 优先本地配置
            sEnableGuestRegister = Boolean.TRUE.equals(SDKLocalConfig.INSTANCE.isGuestRegisterEnable());
        } else {
            sEnableGuestRegister = appJsonObject.optBoolean("enableGuestRegister");
        }

        GOOGLE_CLIENT_ID = appJsonObject.optString("googleAndroidClientId");
        sNeedShowName = appJsonObject.optBoolean("needShowName");
        JSONObject gameNameJson = appJsonObject.optJSONObject("displayName");
        if(gameNameJson != null){
            Iterator<String> iterator = gameNameJson.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                sGameName.put(key,gameNameJson.optString(key));
            }
        }

        sUnBindLimitedDays = appJsonObject.optInt("unbindLimitedDays");
        sUnBindCoolDownDays = appJsonObject.optInt("unbindCoolDownDays");

        //parse unbind Agreement
        sAgreementList.clear();
        // The list is cleared just above, so each parse rebuilds it from one source: the local
        // array when present, else the server's, else it stays empty.
        if (SDKLocalConfig.INSTANCE.getUnbindAgreement() != null) { //支持本地配置 优先本地配置
            parseUnBindAgreement(SDKLocalConfig.INSTANCE.getUnbindAgreement());
        } else {
            JSONArray agreementJsonObj = appJsonObject.optJSONArray("unbindAgreement");
            parseUnBindAgreement(agreementJsonObj);
        }

        if (SDKLocalConfig.INSTANCE.isUnbindGrantEnable() != null) { //支持本地配置 优先本地配置
            setEnableUnbindGrant(context, Boolean.TRUE.equals(SDKLocalConfig.INSTANCE.isUnbindGrantEnable()));
        } else {
            if (appJsonObject.has(KEY_ENABLE_UNBINDGRANT)) {
                setEnableUnbindGrant(context, appJsonObject.optBoolean(KEY_ENABLE_UNBINDGRANT));
            } else {
                // A missing key stores false, unlike the default of true that getEnableUnbindGrant
                // uses before anything has been stored.
                setEnableUnbindGrant(context, false);
            }
        }
    }

    private void parseUnBindAgreement(JSONArray agreementJsonObj) {
        if (agreementJsonObj == null) return;
        int len = agreementJsonObj.length();
        for (int i = 0; i < len; i++) {
            JSONObject object = agreementJsonObj.optJSONObject(i);
            // One entry per array position; a position that is not an object is passed to
            // Agreement as null.
            Agreement agreement = new Agreement(object);
            sAgreementList.add(agreement);
        }
    }

    public void setEnableUnbindGrant(Context context, boolean enable) {
        enableUnbindGrant = enable;
        // Persisted so getEnableUnbindGrant returns it across restarts.
        Util.PreferencesTools.addBool(context, KEY_ENABLE_UNBINDGRANT, enable);
    }

    public boolean getEnableUnbindGrant(Context context) {
        // Reads preferences on each call and overwrites the field, so the field alone is not the
        // source of this value.
        enableUnbindGrant = Util.PreferencesTools.getBoolean(context, KEY_ENABLE_UNBINDGRANT, true);
        return enableUnbindGrant;
    }

    private void parseAgreementUrl(JSONObject urlObj) {
        if (urlObj == null) return;

        sRegisterUrlTemp = urlObj.optString("register");
        sPrivacyUrlTemp = urlObj.optString("privacy");
        sUnbindUrlTemp = urlObj.optString("unbind");
    }

    private void parseLoginChannels(JSONArray loginChannels) {
        JSONArray loginChannelsLocal = SDKLocalConfig.INSTANCE.getLoginChannels();
        // A local array replaces the server array entirely, even when empty, in which case no
        // login types are added.
        if (loginChannelsLocal != null) { //支持本地配置 优先本地配置
            loginChannels = loginChannelsLocal;
        }

        if (loginChannels != null && loginChannels.length() > 0) {
            for (int i = 0; i < loginChannels.length(); i++) {
                JSONObject itemObj = loginChannels.optJSONObject(i);
                LoginType item = new LoginType();
                item.setLoginTypeId(itemObj.optInt("channelId"));
                item.setLoginOrder(itemObj.optInt("order"));
                sListLogin.add(item);
            }
            // Ascending by order; Collections.sort is stable, so equal orders keep their array
            // order. Example: orders 3, 1, 2 become 1, 2, 3.
            Collections.sort(sListLogin, (o1, o2) -> o1.getLoginOrder() - o2.getLoginOrder());
        }
    }

    private void replaceUrls() {
        if (!TextUtils.isEmpty(sRegisterUrlTemp)) {
            // Example: template terms/{language}.html with current language en gives
            // terms/en.html; every occurrence of the placeholder is replaced.
            sRegisterUrl = sRegisterUrlTemp.replace("{language}", LocaleManager.getInstance().getCurLanguage());
        }
        if (!TextUtils.isEmpty(sPrivacyUrlTemp)) {
            sPrivacyUrl = sPrivacyUrlTemp.replace("{language}", LocaleManager.getInstance().getCurLanguage());
        }
        if (!TextUtils.isEmpty(sUnbindUrlTemp)) {
            sUnbindUrl = sUnbindUrlTemp.replace("{language}", LocaleManager.getInstance().getCurLanguage());
        }
        if (!TextUtils.isEmpty(sCancelDeactivateUrlTemp)) {
            sCancelDeactivateUrl = sCancelDeactivateUrlTemp.replace("{language}", LocaleManager.getInstance().getCurLanguage());
        }
    }
}
