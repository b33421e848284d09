/*
 * Builds one analytics event as a name plus a key-value map. obtain creates it, and each setter
 * puts one key and returns the same object, so calls chain and a later call with the same key
 * overwrites the earlier value. cloneNew copies the map so a half-built event can be reused as a
 * base. The state-reading setters read the static fields of SDKConst and CurrentUser when they are
 * called, not when track() runs, so the values are those current at the point in the chain.
 */
package com.prinoria.sdk.statistic;

import android.text.TextUtils;

import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.module.login.bean.CurrentUser;

import java.util.HashMap;

/**
 * One event to track: its name and properties, set by chained calls; track() hands it to
 * EventLogManager. The state-reading setters follow the rules of the hand-built properties in
 * LoginApi.
 */
public class EventProperty {
    /**
     * Public and not final, so code outside can rename the event after obtain.
     */
    public String eventName;
    private final HashMap<String, Object> mProperties = new HashMap<>();

    private EventProperty(String eventName) {
        this.eventName = eventName;
    }

    public static EventProperty obtain(String eventName) {
        return new EventProperty(eventName);
    }

    /**
     * The copy is shallow: the new map gets the same value objects, and later adds to either event
     * do not reach the other.
     */
    public EventProperty cloneNew() {
        EventProperty property = new EventProperty(eventName);
        property.mProperties.putAll(mProperties);
        return property;
    }

    /**
     * Returns the map itself, not a copy, so a caller's changes show up in this event and in
     * whatever track() later sends.
     */
    public HashMap<String, Object> getProperties() {
        return mProperties;
    }

    public void track() {
        EventLogManager.getInstance().track(this);
    }

    public EventProperty add(String key, Object value) {
        mProperties.put(key, value);
        return this;
    }

    public EventProperty page(String page) {
        return add("page", page);
    }

    public EventProperty fromPage(String fromPage) {
        return add("from_page", fromPage);
    }

    public String getPage() {
        // Null when "page" was never set; the cast expects a String, which page() always stores.
        return (String) mProperties.get("page");
    }

    public String getFromPage() {
        return (String) mProperties.get("from_page");
    }

    public EventProperty clientCode(int code) {
        return add("gf_c_code", code);
    }

    public EventProperty loginModel(int loginModel) {
        return add("login_model", loginModel);
    }

    public EventProperty serverCode(int code) {
        // Stored as text, unlike clientCode, which stores an Integer; serverCode(200) puts "200".
        return add("gf_s_code", String.valueOf(code));
    }

    public EventProperty serverStatus(int status) {
        return add("gf_s_status", String.valueOf(status));
    }

    public EventProperty deleteRequestTs(long ts) {
        return add("delete_request_ts", ts);
    }

    public EventProperty deleteCommitTs(long ts) {
        return add("delete_commit_ts", ts);
    }

    public EventProperty currentOpenId(String openId) {
        return add("open_id", openId);
    }

    public EventProperty isShowVerify(int show) {
        return add("is_show_verify", show);
    }

    public EventProperty result(int result) {
        return add("result", result);
    }

    public EventProperty isRegister(int register) {
        return add("is_register", register);
    }

    public EventProperty checkPassTime(long time) {
        return add("check_pass_time", time);
    }

    public EventProperty channelCode(int code) {
        return add("channel_code", code);
    }

    public EventProperty channelMsg(String msg) {
        return add("channel_msg", msg);
    }

    public EventProperty channelProductId(String id) {
        return add("channel_product_id", id);
    }

    public EventProperty orderId(String id) {
        return add("order_id", id);
    }

    public EventProperty productId(String id) {
        return add("product_id", id);
    }

    public EventProperty orderData(String data) {
        return add("order_data", data);
    }

    /**
     * login_type only in login model 1, thirdparty_type only for login types above 2 on account
     * type 2, each only when set.
     */
    public EventProperty loginModelAndLoginTypeAndThirdPartyType() {
        // Traced: with sLoginType 3, sLoginModel 1, sAccountType 2 and sThirdPartyType 5, all
        // three keys are added. With sLoginModel 2, only login_model and, if the other rules hold,
        // thirdparty_type are added.
        if (SDKConst.sLoginType != 0 && SDKConst.sLoginModel == 1) {
            add("login_type", SDKConst.sLoginType);
        }
        // Writes the same key as loginModel(int), so whichever of the two runs last in the chain
        // wins.
        if (SDKConst.sLoginModel != 0) {
            add("login_model", SDKConst.sLoginModel);
        }
        if (SDKConst.sThirdPartyType != 0 && SDKConst.sLoginType > 2 && SDKConst.sAccountType == 2) {
            add("thirdparty_type", SDKConst.sThirdPartyType);
        }
        return this;
    }

    public EventProperty accountType() {
        if (SDKConst.sAccountType != 0) {
            add("account_type", SDKConst.sAccountType);
        }
        return this;
    }

    public EventProperty isCaptchaVerify() {
        return add("is_captcha_verify", SDKConst.IS_CAPTCHA_VERIFY);
    }

    public EventProperty isLatestAgreement() {
        // Added whatever its value, unlike prinoria_id and account_type, which are left out when
        // unset.
        return add("is_latest_agreement", CurrentUser.sLatestUserAgreement);
    }

    public EventProperty currentPrinoRiaId() {
        // isEmpty treats both null and "" as unset, so neither puts the key.
        if (!TextUtils.isEmpty(CurrentUser.sHgId)) {
            add("prinoria_id", CurrentUser.sHgId);
        }
        return this;
    }

    public EventProperty nonce() {
        return add("nonce", SDKConst.NONCE);
    }

    public EventProperty checkData() {
        return add("check_data", SDKConst.CHECK_DATA);
    }

    public EventProperty sendType() {
        return add("send_type", SDKConst.SEND_EMAIL_TYPE);
    }
}
