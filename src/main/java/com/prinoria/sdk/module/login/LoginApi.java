/*
 * Runs the SDK's account flows against remote endpoints and reports each outcome as a numeric code
 * and message on a GFSDKCallback. Every request goes through HttpApi, and most replies are parsed
 * with Util.getResponseFromJson. Transport codes 1, 200, 100000 and 200100 are wrapped into a
 * localized network-error text; for other codes the server status is mapped to SDK codes. Login
 * entries (email, third-party, register, token, undo deactivation) feed getBasic, which caches the
 * profile via getUser and then reaches userGrant through doWorkBeforeGrantAfterBasic; guests use
 * guestRegister then guestGrant. All session state lives in static CurrentUser and SDKConst
 * fields, and most requests are bracketed by start and end tracking events.
 */
package com.prinoria.sdk.module.login;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.prinoria.sdk.R;
import com.prinoria.sdk.base.http.HttpApi;
import com.prinoria.sdk.base.http.NewApi;
import com.prinoria.sdk.base.http.NewApiListener;
import com.prinoria.sdk.callback.FragmentResultCallback;
import com.prinoria.sdk.callback.GFSDKCallback;
import com.prinoria.sdk.config.SDKLocalConfig;
import com.prinoria.sdk.constant.SDKConfig;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.constant.SDKUrl;
import com.prinoria.sdk.event.DeleteRoleExitEvent;
import com.prinoria.sdk.locale.LocaleManager;
import com.prinoria.sdk.locale.ResourceHelper;
import com.prinoria.sdk.module.login.bean.CacheUser;
import com.prinoria.sdk.module.login.bean.CurrentUser;
import com.prinoria.sdk.module.login.bean.DeviceToken;
import com.prinoria.sdk.module.login.bean.GuestUser;
import com.prinoria.sdk.module.login.bean.UserInfo;
import com.prinoria.sdk.module.pay.SDKIntegrityManager;
import com.prinoria.sdk.statistic.EventLogManager;
import com.prinoria.sdk.statistic.EventPageTracker;
import com.prinoria.sdk.statistic.EventProperty;
import com.prinoria.sdk.utils.DevicesUtils;
import com.prinoria.sdk.utils.ULog;
import com.prinoria.sdk.utils.Util;
import com.quadavio.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless singleton: it has no instance fields, so every flow reads and overwrites the same
 * static CurrentUser and SDKConst values, and an answer for one flow can change what a later
 * request sends.
 */
public class LoginApi {
    private static final String TAG = "LoginApi";

    /**
     * The nested holder is initialized only when getInstance first touches it, and the JVM runs
     * class initialization once, so exactly one LoginApi is created without explicit locking.
     */
    private static class Holder {
        private static final LoginApi INSTANCE = new LoginApi();
    }

    private LoginApi() {
    }

    public static LoginApi getInstance() {
        return Holder.INSTANCE;
    }

    //通过token获取详细用户信息
    private void getBasic(Context context, int type, EventProperty orgEventData, GFSDKCallback gfsdkCallback) {
        // Fetches the profile for CurrentUser.sToken. API_BASIC stays false until a status-0 reply
        // arrives. sBasic starts true and is cleared on each branch that ends without storing a
        // profile. Statuses 8 and 10 store the profile and keep sBasic true even though login does
        // not continue.
        SDKConst.API_BASIC = false;
        SDKConst.sBasic = true;
        // Java platforms are required to support UTF-8, so the catch is not expected to run; if it
        // did, token would stay empty and the check below would report 200.
        String token = "";
        try {
            token = URLEncoder.encode(CurrentUser.sToken, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // An empty token sends no request and reports 200 with an empty message, the same code
        // this class uses for unparseable replies, so callers cannot tell the two apart.
        if (TextUtils.isEmpty(token)) {
            SDKConst.sBasic = false;
            gfsdkCallback.onResult(200, "");
            return;
        }

        // The matching gf_c_basic_end event is built when the reply arrives and tracked once at
        // the end of the handler, whatever branch runs.
        EventProperty.obtain("gf_c_basic_start").loginModelAndLoginTypeAndThirdPartyType().isCaptchaVerify().track();
        GFSDKCallback gfsdkCallback1 = new GFSDKCallback() {
            @Override
            public void onResult(int code, String msg) {
                log("getBasic+++++++++++code+++++" + code + "++++++++++msg+++++" + msg);

                EventProperty basicProperty = EventProperty.obtain("gf_c_basic_end").loginModelAndLoginTypeAndThirdPartyType().accountType().serverCode(code);
                // The four excluded codes are treated as transport failures and go to the else
                // branch, which substitutes msg for {variable1} in the network-error string. Any
                // other code means a body that may be parsed. For example, code 200 with msg "X"
                // reports onResult(200, networkErrorText with {variable1} replaced by "X").
                if (code != 1 && code != 200 && code != 100000 && code != 200100) {
                    Util.ResponseData responseData = Util.getResponseFromJson(msg);
                    if (responseData != null) {
                        basicProperty.serverStatus(responseData.getStatus());
                        try {
                            // Status 0 marks the request as answered (API_BASIC true) even when
                            // its data turns out empty and the flow reports 200.
                            if (responseData.getStatus() == 0) {
                                SDKConst.API_BASIC = true;
                                if (!TextUtils.isEmpty(responseData.getData())) {
                                    SDKConst.sBasic = true;
                                    JSONObject data = new JSONObject(responseData.getData());
                                    // getUser copies the profile into CurrentUser and local
                                    // storage before any callback fires, so listeners of code 8 or
                                    // the later grant already see hgId, email and nickname.
                                    getUser(context, type, data);
                                    basicProperty.accountType().isLatestAgreement();
                                    // When the server says the user has not accepted the latest
                                    // agreement, code 8 is reported and the grant is not
                                    // attempted; otherwise the grant step runs and the callback
                                    // gets its later result from userGrant.
                                    if (!CurrentUser.sLatestUserAgreement) {
                                        gfsdkCallback.onResult(8, "");
                                    } else {
                                        doWorkBeforeGrantAfterBasic(context, orgEventData, gfsdkCallback);
                                    }
                                } else {
                                    SDKConst.sBasic = false;
                                    gfsdkCallback.onResult(200, "");
                                }
                            } else if (responseData.getStatus() == 3) {
                                SDKConst.sBasic = false;
                                gfsdkCallback.onResult(200101, responseData.getMsg());
                            } else if (responseData.getStatus() == 8) {     //账号处于注销期
                                if (!TextUtils.isEmpty(responseData.getData())) {
                                    JSONObject data = new JSONObject(responseData.getData());
                                    getUser(context, type, data);
                                    String msgStr = LocaleManager.getString(context, R.string.loginAccountCanceled_text_cancelTip);
                                    // optLong yields 0 when the key is missing, so formatData then
                                    // receives 0 rather than failing.
                                    String requestTime = Util.formatData(data.optLong("deleteRequestTs"));
                                    String commitTime = Util.formatData(data.optLong("deleteCommitTs"));
                                    msgStr = msgStr.replace("{variable1}", requestTime).replace("{variable2}", commitTime);
                                    // The formatted times are also kept in SDKConst so a later
                                    // screen can show them without this reply.
                                    SDKConst.sDeleteRequestTs = requestTime;
                                    SDKConst.sDeleteCommitTs = commitTime;
                                    basicProperty.accountType().deleteRequestTs(data.optLong("deleteRequestTs")).deleteCommitTs(data.optLong("deleteCommitTs"));
                                    SDKConst.sBasic = true;
                                    gfsdkCallback.onResult(200102, msgStr);
                                } else {
                                    SDKConst.sBasic = false;
                                    gfsdkCallback.onResult(200, "");
                                }
                            } else if (responseData.getStatus() == 10) {    //账号被封禁
                                if (!TextUtils.isEmpty(responseData.getData())) {
                                    JSONObject data = new JSONObject(responseData.getData());
                                    getUser(context, type, data);
                                    String msgStr = LocaleManager.getString(context, R.string.loginAccountBanned_text_banTip);
                                    SDKConst.sBanEndTs = Util.formatData(data.optLong("banEndTs"));
                                    SDKConst.sBanReason = data.optString("banReason");
                                    msgStr = msgStr.replace("{variable2}", SDKConst.sBanEndTs).replace("{variable1}", SDKConst.sBanReason);
                                    // banStartTs is read with getLong, so a reply without it
                                    // throws JSONException here; the catch then reports 200 even
                                    // though getUser and the SDKConst ban fields have already been
                                    // written.
                                    basicProperty.accountType().add("ban_start_ts", data.getLong("banStartTs")).add("ban_end_ts", data.optLong("banEndTs")).add("ban_reason", SDKConst.sBanReason);
                                    SDKConst.sBasic = true;
                                    gfsdkCallback.onResult(10, msgStr);
                                } else {
                                    SDKConst.sBasic = false;
                                    gfsdkCallback.onResult(200, "");
                                }
                            } else {
                                SDKConst.sBasic = false;
                                gfsdkCallback.onResult(responseData.getStatus(), responseData.getMsg());
                            }
                        } catch (JSONException e1) {
                            SDKConst.sBasic = false;
                            gfsdkCallback.onResult(200, "");
                            e1.printStackTrace();
                        }
                    } else {
                        SDKConst.sBasic = false;
                        gfsdkCallback.onResult(200, "");
                    }
                } else {
                    SDKConst.sBasic = false;
                    gfsdkCallback.onResult(code, LocaleManager.getString(context, R.string.toast_checkNetworkError).replace("{variable1}", msg));
                }
                basicProperty.track();
            }
        };
        // The token is sent as a query parameter, which is why it was URL-encoded above.
        HttpApi.getInstance().sendGetRequest(SDKUrl.getInstance().getBasicPath() + "?token=" + token, gfsdkCallback1);
    }

    /**
     * Same flow as the other getBasic, but for a token supplied by the caller. CurrentUser.sToken
     * is replaced only when the server answers status 0, 8 or 10 with data, so a rejected or
     * failed token leaves the previous session token in place.
     */
    private void getBasic(Context context, int type, String token, EventProperty orgEventData, GFSDKCallback gfsdkCallback) {
        SDKConst.API_BASIC = false;
        SDKConst.sBasic = true;
        String encodedToken = "";
        try {
            // Java requires UTF-8 support, so the catch is not expected to run; if it did,
            // encodedToken would stay empty and the call would end with 200.
            encodedToken = URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // An empty encoded token sends nothing and reports 200.
        if (TextUtils.isEmpty(encodedToken)) {
            SDKConst.sBasic = false;
            gfsdkCallback.onResult(200, "");
            return;
        }

        EventProperty.obtain("gf_c_basic_start").loginModelAndLoginTypeAndThirdPartyType().isCaptchaVerify().track();

        GFSDKCallback gfsdkCallback1 = new GFSDKCallback() {
            @Override
            public void onResult(int code, String msg) {
                log("getBasic+++++++++++code+++++" + code + "++++++++++msg+++++" + msg);

                EventProperty basicProperty = EventProperty.obtain("gf_c_basic_end").loginModelAndLoginTypeAndThirdPartyType().accountType().serverCode(code);
                if (code != 1 && code != 200 && code != 100000 && code != 200100) {
                    Util.ResponseData responseData = Util.getResponseFromJson(msg);
                    if (responseData != null) {
                        basicProperty.serverStatus(responseData.getStatus());
                        try {
                            if (responseData.getStatus() == 0) {
                                SDKConst.API_BASIC = true;
                                if (!TextUtils.isEmpty(responseData.getData())) {
                                    SDKConst.sBasic = true;
                                    JSONObject data = new JSONObject(responseData.getData());
                                    // The token must be stored before getUser, because getUser
                                    // copies CurrentUser.sToken into the cached user record.
                                    CurrentUser.sToken = token;
                                    getUser(context, type, data);
                                    basicProperty.accountType().isLatestAgreement();
                                    if (!CurrentUser.sLatestUserAgreement) {
                                        gfsdkCallback.onResult(8, "");
                                    } else {
                                        doWorkBeforeGrantAfterBasic(context, orgEventData, gfsdkCallback);
                                    }
                                } else {
                                    SDKConst.sBasic = false;
                                    gfsdkCallback.onResult(200, "");
                                }
                            } else if (responseData.getStatus() == 3) {
                                SDKConst.sBasic = false;
                                // Status 3 from the server is reported to the caller as code
                                // 200101.
                                gfsdkCallback.onResult(200101, responseData.getMsg());
                            } else if (responseData.getStatus() == 8) {     //账号处于注销期
                                if (!TextUtils.isEmpty(responseData.getData())) {
                                    JSONObject data = new JSONObject(responseData.getData());
                                    // Stored before getUser here too, so the cached record for a
                                    // deletion-period account carries this token.
                                    CurrentUser.sToken = token;
                                    getUser(context, type, data);
                                    String msgStr = LocaleManager.getString(context, R.string.loginAccountCanceled_text_cancelTip);
                                    String requestTime = Util.formatData(data.optLong("deleteRequestTs"));
                                    String commitTime = Util.formatData(data.optLong("deleteCommitTs"));
                                    // {variable1} becomes the request time and {variable2} the
                                    // commit time, both formatted from epoch values that default
                                    // to 0 when absent.
                                    msgStr = msgStr.replace("{variable1}", requestTime).replace("{variable2}", commitTime);
                                    SDKConst.sDeleteRequestTs = requestTime;
                                    SDKConst.sDeleteCommitTs = commitTime;
                                    basicProperty.accountType().deleteRequestTs(data.optLong("deleteRequestTs")).deleteCommitTs(data.optLong("deleteCommitTs"));
                                    SDKConst.sBasic = true;
                                    gfsdkCallback.onResult(200102, msgStr);
                                } else {
                                    SDKConst.sBasic = false;
                                    gfsdkCallback.onResult(200, "");
                                }
                            } else if (responseData.getStatus() == 10) {    //账号被封禁
                                if (!TextUtils.isEmpty(responseData.getData())) {
                                    JSONObject data = new JSONObject(responseData.getData());
                                    // Stored before getUser so the banned user's cached record
                                    // carries the supplied token.
                                    CurrentUser.sToken = token;
                                    getUser(context, type, data);
                                    String msgStr = LocaleManager.getString(context, R.string.loginAccountBanned_text_banTip);
                                    SDKConst.sBanEndTs = Util.formatData(data.optLong("banEndTs"));
                                    SDKConst.sBanReason = data.optString("banReason");
                                    msgStr = msgStr.replace("{variable2}", SDKConst.sBanEndTs).replace("{variable1}", SDKConst.sBanReason);
                                    // getLong throws JSONException when banStartTs is absent,
                                    // which diverts to the catch and reports 200 after the profile
                                    // and ban fields were already written.
                                    basicProperty.add("ban_start_ts", data.getLong("banStartTs"));
                                    basicProperty.add("ban_end_ts", data.optLong("banEndTs"));
                                    basicProperty.add("ban_reason", SDKConst.sBanReason);
                                    basicProperty.accountType();
                                    SDKConst.sBasic = true;
                                    gfsdkCallback.onResult(10, msgStr);
                                } else {
                                    SDKConst.sBasic = false;
                                    gfsdkCallback.onResult(200, "");
                                }
                            } else {
                                SDKConst.sBasic = false;
                                // Unlisted statuses pass through with their own code and message.
                                gfsdkCallback.onResult(responseData.getStatus(), responseData.getMsg());
                            }
                        } catch (JSONException e1) {
                            SDKConst.sBasic = false;
                            gfsdkCallback.onResult(200, "");
                            e1.printStackTrace();
                        }
                    } else {
                        SDKConst.sBasic = false;
                        gfsdkCallback.onResult(200, "");
                    }
                } else {
                    SDKConst.sBasic = false;
                    gfsdkCallback.onResult(code, LocaleManager.getString(context, R.string.toast_checkNetworkError).replace("{variable1}", msg));
                }
                basicProperty.track();
            }
        };
        // The encoded copy goes in the URL; the raw token is what gets saved into CurrentUser.
        HttpApi.getInstance().sendGetRequest(SDKUrl.getInstance().getBasicPath() + "?token=" + encodedToken, gfsdkCallback1);
    }

    /**
     * Builds the grant request body and, as a side effect, records the app code in
     * SDKConst.sAPPCode, which getDeviceToken later sends. An empty appCode falls back to
     * SDKConfig.APP_CODE. Any Throwable is logged and turned into null, which userGrant reports as
     * 200.
     */
    private JSONObject getGrantApiRequestParams(Context context, String token, String appCode, int type) {

        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("token", token);
            jsonParams.put("type", type);

            if (TextUtils.isEmpty(appCode)) {
                jsonParams.put("appCode", SDKConfig.APP_CODE);
                SDKConst.sAPPCode = SDKConfig.APP_CODE;
            } else {
                jsonParams.put("appCode", appCode);
                SDKConst.sAPPCode = appCode;
            }

            // The stored device token is looked up by CurrentUser.sHgId, so the profile must be
            // loaded first; the field is omitted from the body when nothing is stored for that id.
            String deviceToken = UserInfo.getInstance().getDeviceToken(context, CurrentUser.sHgId);
            if (!TextUtils.isEmpty(deviceToken)) {
                jsonParams.put("deviceToken", deviceToken);
            }

            return jsonParams;
        } catch (Throwable e) {
            error("getGrantApiRequestParams", e);
        }
        return null;
    }

    private void error(String msg, Throwable e) {
        ULog.e(TAG, msg, e);
    }

    private void log(String msg) {
        ULog.i(TAG, msg);
    }

    /**
     * Chooses the grant by session kind: login type 6, which guestGrant sets, uses the stored
     * guest token and ignores type and orgEventData; any other type grants with the account token.
     * userGrant also calls this to retry after binding a test device.
     */
    public void getOauth2Code(Context context, String appCode, int type, EventProperty orgEventData, GFSDKCallback gfsdkCallback) {
        if (CurrentUser.sLoginType == 6) {
            guestGrant(context, appCode, CurrentUser.sGuestToken, gfsdkCallback);
        } else {
            userGrant(context, appCode, type, CurrentUser.sToken, orgEventData, gfsdkCallback);
        }
    }

    //游客登录
    public void guestRegister(Context context, GFSDKCallback gfsdkCallback) {
        // The four tracking fields are reset to 0, the value cancelDeactivate treats as absent
        // when it builds its event properties.
        SDKConst.sAccountType = 0;
        SDKConst.sLoginType = 0;
        SDKConst.sLoginModel = 0;
        SDKConst.sThirdPartyType = 0;
        JSONObject jsonObject = new JSONObject();
        try {
            // Only the app code is sent; the server answers with a new guest token.
            jsonObject.put("appCode", SDKConfig.APP_CODE);
            HttpApi.getInstance().sendPostRequest(jsonObject, SDKUrl.getInstance().getGuestRegister(), new GFSDKCallback() {
                @Override
                public void onResult(int code, String msg) {
                    log("guestRegister++++++" + code + "+++++" + msg);
                    if (code != 1 && code != 200 && code != 100000 && code != 200100) {
                        Util.ResponseData responseData = Util.getResponseFromJson(msg);
                        if (responseData != null) {
                            // The new guest token is saved with addGuestUser before granting,
                            // because guestGrant's success branch reads the guest user back from
                            // storage rather than using its argument.
                            if (responseData.getStatus() == 0 && !TextUtils.isEmpty(responseData.getData())) {
                                if (!TextUtils.isEmpty(responseData.getData())) {
                                    try {
                                        JSONObject data = new JSONObject(responseData.getData());

                                        GuestUser guestUser = new GuestUser();
                                        String guestToken = data.optString("guestToken");
                                        guestUser.setGuestToken(guestToken);
                                        UserInfo.getInstance().addGuestUser(context, guestUser);

                                        // An empty appCode makes guestGrant send
                                        // SDKConfig.APP_CODE.
                                        guestGrant(context, "", guestToken, gfsdkCallback);
                                    } catch (JSONException e) {
                                        gfsdkCallback.onResult(200, "");
                                        e.printStackTrace();
                                    }
                                } else {
                                    gfsdkCallback.onResult(200, "");
                                }
                            } else {
                                // Status 0 with empty data also lands here, so the caller then
                                // receives code 0 with the server message instead of a grant
                                // result.
                                gfsdkCallback.onResult(responseData.getStatus(), responseData.getMsg());
                            }
                        } else {
                            gfsdkCallback.onResult(200, "");
                        }
                    } else {
                        gfsdkCallback.onResult(code, LocaleManager.getString(context, R.string.toast_checkNetworkError).replace("{variable1}", msg));
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            gfsdkCallback.onResult(200, "");
        }
    }

    /**
     * Requests an authorization code for a guest. The tracking fields are reset to 0 as in
     * guestRegister. On success it records a guest session (login type 6) and reports 200001 with
     * the code. Statuses 104 and 101 get their own SDK codes and others pass through.
     */
    public void guestGrant(Context context, String appCode, String guestToken, GFSDKCallback gfsdkCallback) {
        SDKConst.sAccountType = 0;
        SDKConst.sLoginType = 0;
        SDKConst.sLoginModel = 0;
        SDKConst.sThirdPartyType = 0;
        JSONObject jsonObject = new JSONObject();

        try {
            // An empty appCode falls back to SDKConfig.APP_CODE; a non-empty one is sent as given.
            if (TextUtils.isEmpty(appCode)) {
                jsonObject.put("appCode", SDKConfig.APP_CODE);
            } else {
                jsonObject.put("appCode", appCode);
            }

            jsonObject.put("guestToken", guestToken);
            log("token+++++++++++++" + guestToken);
            HttpApi.getInstance().sendPostRequest(jsonObject, SDKUrl.getInstance().getGuestGrant(), new GFSDKCallback() {
                @Override
                public void onResult(int code, String msg) {
                    log("guestGrant+++++" + code + "+++++" + msg);
                    if (code != 1 && code != 200 && code != 100000 && code != 200100) {
                        Util.ResponseData responseData = Util.getResponseFromJson(msg);
                        if (responseData != null) {
                            log("guestGrant+++++" + responseData.getStatus());
                            try {
                                if (responseData.getStatus() == 0) {
                                    if (!TextUtils.isEmpty(responseData.getData())) {
                                        JSONObject data = new JSONObject(responseData.getData());
                                        // The guest record comes from storage, so the session
                                        // token becomes whatever guest token is stored there, not
                                        // necessarily the guestToken argument sent in the request.
                                        GuestUser guestUser = UserInfo.getInstance().getGuestUser(context);
                                        guestUser.setCode(data.optString("code"));
                                        guestUser.setUid(data.optString("uid"));

                                        CurrentUser.sGuestToken = guestUser.getGuestToken();
                                        // Login type 6 marks a guest session; getOauth2Code checks
                                        // this value to pick guestGrant over userGrant.
                                        CurrentUser.sLoginType = 6;
                                        CurrentUser.sUid = guestUser.getUid();
                                        CurrentUser.sCode = guestUser.getCode();

                                        // The current session, the updated guest record and the
                                        // login flag are all persisted before the result is
                                        // reported.
                                        UserInfo.getInstance().addCurrentUser(context);
                                        UserInfo.getInstance().addGuestUser(context, guestUser);
                                        UserInfo.getInstance().setLoginFlag(context, true);

                                        // open_id is added only when a global property map already
                                        // exists; otherwise the uid is not attached to later
                                        // events.
                                        HashMap<String, Object> hashMap = EventLogManager.getInstance().getGlobalProperty();
                                        if (hashMap != null) {
                                            hashMap.put("open_id", CurrentUser.sUid);
                                            EventLogManager.getInstance().setGlobalProperty(hashMap);
                                        }

                                        gfsdkCallback.onResult(200001, data.optString("code"));
                                    } else {
                                        gfsdkCallback.onResult(200, "");
                                    }
                                } else if (responseData.getStatus() == 104) {           //openId被注销
                                    if (!TextUtils.isEmpty(responseData.getData())) {
                                        JSONObject data = new JSONObject(responseData.getData());
                                        String tipText = LocaleManager.getString(context, R.string.loginOpenidCanceled_text_openidRecover);
                                        String day = String.valueOf(SDKConfig.sUnBindCoolDownDays);
                                        String timeText = Util.formatData(data.optLong("deleteCommitTs"));
                                        String msgStr = tipText.replace("{variable1}", day).replace("{variable2}", timeText);
                                        String dayText = LocaleManager.getString(context, R.string.loginOpenidCanceled_text_openidRecover_highlighted1).replace("{variable1}", day);
                                        SDKConst.sNoticeTimeStart = msgStr.indexOf(dayText);
                                        SDKConst.sNoticeTimeEnd = SDKConst.sNoticeTimeStart + dayText.length();
                                        // The commit-time span is found the same way, by locating
                                        // the formatted timestamp text inside the final message.
                                        SDKConst.sNoticeCommitTimeStart = msgStr.indexOf(timeText);
                                        SDKConst.sNoticeCommitTimeEnd = SDKConst.sNoticeCommitTimeStart + timeText.length();
                                        gfsdkCallback.onResult(200106, msgStr);
                                    } else {
                                        gfsdkCallback.onResult(200, "");
                                    }
                                } else if (responseData.getStatus() == 101) {//游客注销期
                                    gfsdkCallback.onResult(200101, responseData.getMsg());
                                } else {
                                    gfsdkCallback.onResult(responseData.getStatus(), responseData.getMsg());
                                }
                            } catch (JSONException e) {
                                gfsdkCallback.onResult(200, "");
                                e.printStackTrace();
                            }
                        } else {
                            gfsdkCallback.onResult(200, "");
                        }
                    } else {
                        gfsdkCallback.onResult(code, LocaleManager.getString(context, R.string.toast_checkNetworkError).replace("{variable1}", msg));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            gfsdkCallback.onResult(200, "");
        }
    }

    //用户授权
    public void userGrant(Context context, String appCode, int type, String token, EventProperty orgEventData, GFSDKCallback gfsdkCallback) {
        // sGrant is raised when the grant starts and cleared on the failure branches. NONCE is
        // emptied so an integrity nonce from an earlier status-107 reply is not reused.
        SDKConst.sGrant = true;
        SDKConst.NONCE = "";
        JSONObject jsonParams = getGrantApiRequestParams(context, token, appCode, type);

        // Null means building the body threw; no request is sent.
        if (jsonParams == null) {
            //授权传入参数异常
            gfsdkCallback.onResult(200, "");
            SDKConst.sGrant = false;
            return;
        }
        EventProperty.obtain("gf_c_grant_start").loginModelAndLoginTypeAndThirdPartyType().accountType().isCaptchaVerify().track();
        HttpApi.getInstance().sendPostRequest(jsonParams, SDKUrl.getInstance().getUserGrant(), (code, msg) -> {

            log("userGrant+++++++++++++" + code + "++++++++++++" + msg);
            EventProperty grantProperty = EventProperty.obtain("gf_c_grant_end").loginModelAndLoginTypeAndThirdPartyType().accountType().serverCode(code);
            // Built on every reply but marked isShowVerify(1) only for status 105. orgEventData
            // must be non-null, because its page fields are read for every reply; simpleGrant
            // builds one for that reason.
            EventProperty emailVerifyProperty = EventProperty.obtain("gf_c_EmailVerify_check").page(orgEventData.getPage()).fromPage(orgEventData.getFromPage()).loginModelAndLoginTypeAndThirdPartyType().currentPrinoRiaId().isShowVerify(0);
            if (code != 1 && code != 200 && code != 100000 && code != 200100) {
                Util.ResponseData responseData = Util.getResponseFromJson(msg);
                if (responseData != null) {
                    grantProperty.serverStatus(responseData.getStatus());
                    // Success: stores uid, sets the login flag and adds open_id to the global
                    // event properties when a map exists.
                    if (responseData.getStatus() == 0) {
                        if (!TextUtils.isEmpty(responseData.getData())) {
                            try {
                                JSONObject data = new JSONObject(responseData.getData());
                                SDKConst.sGrant = true;

                                UserInfo.getInstance().setLoginFlag(context, true);
                                CurrentUser.sUid = data.optString("uid");

                                HashMap<String, Object> hashMap = EventLogManager.getInstance().getGlobalProperty();
                                if (hashMap != null) {
                                    // getString throws JSONException if uid is missing, which the
                                    // catch reports as 200 after the login flag and sUid were
                                    // already set.
                                    hashMap.put("open_id", data.getString("uid"));
                                    EventLogManager.getInstance().setGlobalProperty(hashMap);
                                }
                                // Type 0 asks for an authorization code; any other type returns
                                // the server's token. Both are reported as 200001.
                                if (type == 0) {
                                    gfsdkCallback.onResult(200001, data.optString("code"));
                                } else {
                                    gfsdkCallback.onResult(200001, data.optString("token"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                SDKConst.sGrant = false;
                                gfsdkCallback.onResult(200, "");
                            }
                        } else {
                            SDKConst.sGrant = false;
                            gfsdkCallback.onResult(200, "");
                        }
                    } else if (responseData.getStatus() == 105) {//邮箱判断
                        emailVerifyProperty.isShowVerify(1);
                        SDKConst.sGrant = false;
                        gfsdkCallback.onResult(7, responseData.getMsg());
                    } else if (responseData.getStatus() == 102) {//openId在注销期
                        if (!TextUtils.isEmpty(responseData.getData())) {
                            try {
                                JSONObject data = new JSONObject(responseData.getData());
                                SDKConst.sGrant = false;
                                String tipText = LocaleManager.getString(context, R.string.loginOpenidCanceled_text_openidRecover);
                                String day = String.valueOf(SDKConfig.sUnBindCoolDownDays);
                                String timeText = Util.formatData(data.optLong("deleteCommitTs"));
                                String msgStr = tipText.replace("{variable1}", day).replace("{variable2}", timeText);
                                grantProperty.deleteRequestTs(data.optLong("deleteRequestTs")).deleteCommitTs(data.optLong("deleteCommitTs"));
                                String dayText = LocaleManager.getString(context, R.string.loginOpenidCanceled_text_openidRecover_highlighted1).replace("{variable1}", day);
                                SDKConst.sNoticeTimeStart = msgStr.indexOf(dayText);
                                SDKConst.sNoticeTimeEnd = SDKConst.sNoticeTimeStart + dayText.length();
                                SDKConst.sNoticeCommitTimeStart = msgStr.indexOf(timeText);
                                SDKConst.sNoticeCommitTimeEnd = SDKConst.sNoticeCommitTimeStart + timeText.length();
                                gfsdkCallback.onResult(200106, msgStr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                SDKConst.sGrant = false;
                                gfsdkCallback.onResult(200, "");
                            }
                        } else {
                            SDKConst.sGrant = false;
                            gfsdkCallback.onResult(200, "");
                        }
                    } else if (responseData.getStatus() == 106) {
                        SDKConst.sGrant = false;
                        gfsdkCallback.onResult(106, responseData.getMsg());
                    } else if (responseData.getStatus() == 107) {//设备异常，需完整性校验
                        SDKConst.sGrant = false;
                        if (!TextUtils.isEmpty(responseData.getData())) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseData.getData());
                                String nonce = jsonObject.getString("nonce");
                                SDKConst.NONCE = nonce;

                                grantProperty.nonce();
                                log("nonce+++++++++" + nonce);
                                if (!TextUtils.isEmpty(nonce)) {
                                    gfsdkCallback.onResult(600107, null);
                                    // On integrity status 0 the whole grant reruns with the same
                                    // arguments, and its result reaches the same callback; another
                                    // 107 reply would repeat this sequence.
                                    SDKIntegrityManager.getInstance().integrityToken(nonce, new GFSDKCallback() {
                                        @Override
                                        public void onResult(int code, String msg) {
                                            log("integrityToken++++++++++++" + code + "+++++++++++++" + msg);

                                            if (code != 1 && code != 200 && code != 100000 && code != 200100) {
                                                Util.ResponseData responseData1 = Util.getResponseFromJson(msg);

                                                if (responseData1 != null) {
                                                    int status = responseData1.getStatus();
                                                    if (status == 0) {
                                                        if (!TextUtils.isEmpty(responseData1.getData())) {
                                                            try {
                                                                JSONObject jsonObject1 = new JSONObject(responseData1.getData());
                                                                // getLong throws when ts is missing; that is only
                                                                // printed and the flow continues, so the device info
                                                                // is simply not saved.
                                                                DevicesUtils.getInstance().saveDeviceInfo(context, jsonObject1.getLong("ts"));
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        //不关心ts的情况
                                                        userGrant(context, appCode, type, token, orgEventData, gfsdkCallback);
                                                    } else if (status >= 100 && status <= 101) {
                                                        if (!TextUtils.isEmpty(responseData1.getData())) {
                                                            try {
                                                                JSONObject jsonObject1 = new JSONObject(responseData1.getData());
                                                                DevicesUtils.getInstance().saveDeviceInfo(context, jsonObject1.getLong("ts"));
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        //integritytoken异常情况，需要弹窗
                                                        integrityTokenDialog(context, status);
                                                    } else {
                                                        gfsdkCallback.onResult(status, responseData1.getMsg());
                                                    }
                                                } else {
                                                    // sGrant is already false at this point; the repeat
                                                    // keeps every failure branch in the same form.
                                                    SDKConst.sGrant = false;
                                                    gfsdkCallback.onResult(200, "");
                                                }
                                            } else {
                                                SDKConst.sGrant = false;
                                                gfsdkCallback.onResult(code, LocaleManager.getString(context, R.string.toast_checkNetworkError).replace("{variable1}", msg));
                                            }

                                        }
                                    });

                                } else {
                                    SDKConst.sGrant = false;
                                    gfsdkCallback.onResult(200, "");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                SDKConst.sGrant = false;
                                gfsdkCallback.onResult(200, "");
                            }
                        } else {
                            SDKConst.sGrant = false;
                            gfsdkCallback.onResult(200, "");
                        }
                    } else if (responseData.getStatus() == 108) {//设备达到游戏绑定上限
                        SDKConst.sGrant = false;
                        grantProperty.track();
                        emailVerifyProperty.track();
                        try {
                            JSONObject data = new JSONObject(responseData.getData());
                            gfsdkCallback.onResult(400001, data.optString("bindingLimit"));
                        } catch (JSONException e) {

                            gfsdkCallback.onResult(200, "");
                        }
                        return;
                    } else if (responseData.getStatus() == 109) {
                        SDKConst.sGrant = false;
                        grantProperty.track();
                        emailVerifyProperty.track();
                        gfsdkCallback.onResult(400002, "");
                        return;
                    } else if (responseData.getStatus() == 110) {//设备未绑定
                        SDKConst.sGrant = false;
                        grantProperty.track();
                        emailVerifyProperty.track();
                        NewApi.bindTestDevice(context, (code1, msg1) -> {
                            if (code1 == 400005) {
                                getOauth2Code(context, appCode, type, orgEventData, gfsdkCallback);
                            } else {
                                gfsdkCallback.onResult(code1, msg1);
                            }
                        });
                        return;
                    } else if (responseData.getStatus() == 111) {
                        SDKConst.sGrant = false;
                        grantProperty.track();
                        emailVerifyProperty.track();
                        gfsdkCallback.onResult(400004, "");
                        return;
                    } else {
                        // Unlisted statuses pass through with their own code and message.
                        SDKConst.sGrant = false;
                        gfsdkCallback.onResult(responseData.getStatus(), responseData.getMsg());
                    }
                } else {
                    SDKConst.sGrant = false;
                    gfsdkCallback.onResult(200, "");
                }
            } else {
                SDKConst.sGrant = false;
                gfsdkCallback.onResult(code, LocaleManager.getString(context, R.string.toast_checkNetworkError).replace("{variable1}", msg));
            }
            // Reached by every branch except statuses 108 to 111, which track and return above.
            grantProperty.track();
            emailVerifyProperty.track();
        });
    }

    /**
     * Shows the integrity notice for status 100 or 101. Whatever code the fragment returns, login
     * restarts with LoginManager's stored callback rather than the grant's callback.
     */
    private void integrityTokenDialog(Context context, int status) {
        Util.showIntegrityTokenTips(context, status, new FragmentResultCallback() {
            @Override
            public void onFragmentResult(int code, Bundle data) {
                LoginManager.getInstance().login(context, LoginManager.getInstance().getLoginCallback());
            }
        });
    }

    /**
     * Asks the server whether the stored device token is still valid for the current token. Unlike
     * the other requests, transport code 0 counts as success and 100000 is forwarded raw. On
     * status 0 it goes straight to userGrant for an authorization code with the default app code.
     */
    public void checkDeviceToken(Context context, EventProperty orgEventData, GFSDKCallback gfsdkCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", CurrentUser.sToken);
            jsonObject.put("deviceToken", UserInfo.getInstance().getDeviceToken(context, CurrentUser.sHgId));

            HttpApi.getInstance().sendPostRequest(jsonObject, SDKUrl.getInstance().CheckDeviceToken(), new GFSDKCallback() {
                @Override
                public void onResult(int code, String msg) {
                    // The body is parsed before the code is checked, so a body that can be parsed
                    // still supplies status 3 handling and localized errors when the code is not
                    // 0.
                    Util.ResponseData responseData = Util.getResponseFromJson(msg);
                    if (code == 0) {
                        if (responseData != null) {
                            if (responseData.getStatus() == 0) {
                                userGrant(context, "", 0, CurrentUser.sToken, orgEventData, gfsdkCallback);
                            } else if (responseData.getStatus() >= 100 && responseData.getStatus() <= 108) {
                                gfsdkCallback.onResult(responseData.getStatus(), responseData.getMsg());
                            } else if (responseData.getStatus() == 109) {
                                gfsdkCallback.onResult(109, msg);
                            } else {
                                // Other statuses get a message from ResourceHelper keyed by the
                                // server message and status.
                                gfsdkCallback.onResult(responseData.getStatus(),
                                        ResourceHelper.getGfSdkHttpErrorCode(context, responseData.getMsg(), String.valueOf(responseData.getStatus())));
                            }
                        } else {
                            gfsdkCallback.onResult(200, "");
                        }
                    } else if (code == 100000) {
                        gfsdkCallback.onResult(100000, msg);
                    } else {
                        if (responseData != null) {
                            if (responseData.getStatus() == 3) {
                                // Even on a non-zero transport code, status 3 is reported as
                                // 200101.
                                gfsdkCallback.onResult(200101, responseData.getMsg());
                            } else {
                                gfsdkCallback.onResult(code,
                                        ResourceHelper.getGfSdkHttpErrorCode(context, responseData.getMsg(), String.valueOf(responseData.getStatus())));
                            }
                        } else {
                            gfsdkCallback.onResult(code, "");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            gfsdkCallback.onResult(200, "");
        }
    }

    /**
     * Sends a verification code to an email address. The result is not interpreted here: the raw
     * transport code and body go to the caller, and the reply is only used to add the server
     * status to the end event.
     */
    public void getEmailCode(Context context, String email, int type, GFSDKCallback gfsdkCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("type", type);
            EventProperty.obtain("gf_c_sendEmailCode_start").isCaptchaVerify().sendType().track();
            HttpApi.getInstance().sendPostRequest(jsonObject, SDKUrl.getInstance().getEmailCodePath(), new GFSDKCallback() {
                @Override
                public void onResult(int code, String msg) {
                    EventProperty sendEmailCodeProperty = EventProperty.obtain("gf_c_sendEmailCode_end").isCaptchaVerify().sendType().serverCode(code);
                    Util.ResponseData responseData = Util.getResponseFromJson(msg);
                    if (responseData != null) {
                        sendEmailCodeProperty.serverStatus(responseData.getStatus());
                    }

                    sendEmailCodeProperty.track();
                    gfsdkCallback.onResult(code, msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //邮箱注册
    public void registerEmail(Context context, String email, String password, String code, EventProperty orgEventData, GFSDKCallback gfsdkCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("password", password);
            jsonObject.put("code", code);
            // The other login and register bodies send the same constant from value 2.
            jsonObject.put("from", 2);
            jsonObject.put("appCode", SDKConfig.APP_CODE);

            EventProperty.obtain("gf_c_register_start").isCaptchaVerify().track();
            HttpApi.getInstance().sendPostRequest(jsonObject, SDKUrl.getInstance().getEmailRegisterPath(), new GFSDKCallback() {
                @Override
                public void onResult(int code1, String msg) {
                    log("code++++++++++" + code1 + "+++++++++++" + msg);
                    EventProperty registerProperty = EventProperty.obtain("gf_c_register_end").serverCode(code1);
                    // code1 is used so the registration code parameter is not shadowed inside the
                    // callback.
                    if (code1 != 1 && code1 != 200 && code1 != 100000 && code1 != 200100) {
                        Util.ResponseData responseData = Util.getResponseFromJson(msg);
                        if (responseData != null) {
                            registerProperty.serverStatus(responseData.getStatus());
                            if (responseData.getStatus() == 0) {
                                if (!TextUtils.isEmpty(responseData.getData())) {
                                    try {
                                        JSONObject data = new JSONObject(responseData.getData());

                                        // Registration returns a full session: token, hgId, email,
                                        // nickname, agreement flag and a device token. All of it
                                        // is put into CurrentUser and persisted as the cached
                                        // user, the current user and the device token for this
                                        // hgId.
                                        CurrentUser.sToken = data.optString("token");
                                        CurrentUser.sHgId = data.optString("hgId");
                                        String emailResult = data.optString("email");

                                        // A missing email is stored as an empty string.
                                        if (TextUtils.isEmpty(emailResult)) {
                                            CurrentUser.sEmail = "";
                                        } else {
                                            CurrentUser.sEmail = emailResult;
                                        }

                                        CurrentUser.sNickName = data.optString("nickName");
                                        CurrentUser.sLatestUserAgreement = data.optBoolean("isLatestUserAgreement");
                                        // Login type 1 is what getUser also assigns whenever the
                                        // profile has an email.
                                        CurrentUser.sLoginType = 1;
                                        CurrentUser.sDeviceToken = data.optString("deviceToken");

                                        CacheUser cacheUser = new CacheUser();
                                        cacheUser.setEmail(CurrentUser.sEmail);
                                        cacheUser.setDeviceToken(CurrentUser.sDeviceToken);
                                        cacheUser.setHgId(CurrentUser.sHgId);
                                        cacheUser.setNickName(CurrentUser.sNickName);
                                        cacheUser.setToken(CurrentUser.sToken);
                                        cacheUser.setLoginType(CurrentUser.sLoginType);
                                        cacheUser.setLatestUserAgreement(CurrentUser.sLatestUserAgreement);
                                        UserInfo.getInstance().addUser(context, cacheUser);
                                        UserInfo.getInstance().addCurrentUser(context);
                                        UserInfo.getInstance().getSilentAccount(context);

                                        // Saves the new device token keyed by hgId, where
                                        // getGrantApiRequestParams and emailLogin look it up
                                        // later.
                                        DeviceToken deviceTokenObj = new DeviceToken();
                                        deviceTokenObj.setUid(CurrentUser.sHgId);
                                        deviceTokenObj.setDeviceToken(CurrentUser.sDeviceToken);
                                        UserInfo.getInstance().addDeviceToken(context, deviceTokenObj);

                                        // Code 0 reports registration success first; getBasic then
                                        // continues the login, so the same callback also receives
                                        // the basic and grant results.
                                        gfsdkCallback.onResult(0, "");

                                        getBasic(context, 1, orgEventData, gfsdkCallback);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        gfsdkCallback.onResult(200, "");
                                    }
                                } else {
                                    gfsdkCallback.onResult(200, "");
                                }
                            } else {
                                gfsdkCallback.onResult(responseData.getStatus(), responseData.getMsg());
                            }
                        } else {
                            gfsdkCallback.onResult(200, "");
                        }
                    } else {
                        gfsdkCallback.onResult(code1, LocaleManager.getString(context, R.string.toast_checkNetworkError).replace("{variable1}", msg));
                    }
                    registerProperty.track();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            gfsdkCallback.onResult(200, "");
        }
    }

    /**
     * Logs in with email and password, then continues with getBasic and the grant. Each failure
     * here clears SDKConst.sBasic, and the caller sees either the login error or the results of
     * the later steps.
     */
    public void emailLogin(Context context, String email, String pwd, EventProperty orgEventData, GFSDKCallback gfsdkCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("password", pwd);
            jsonObject.put("from", 2);
            EventProperty.obtain("gf_c_getToken_start").isCaptchaVerify().loginModelAndLoginTypeAndThirdPartyType().track();
            // Set after the start event is tracked, so only the end event and later steps see
            // login type 1.
            SDKConst.sLoginType = 1;

            HttpApi.getInstance().sendPostRequest(jsonObject, SDKUrl.getInstance().getEmailLoginPath(), new GFSDKCallback() {
                @Override
                public void onResult(int code, String msg) {
                    EventProperty emailLoginProperty = EventProperty.obtain("gf_c_getToken_end").loginModelAndLoginTypeAndThirdPartyType().serverCode(code);
                    if (code != 1 && code != 200 && code != 100000 && code != 200100) {
                        log("emailLogin++++++++++" + code + "+++++++++++" + msg);
                        Util.ResponseData responseData = Util.getResponseFromJson(msg);
                        if (responseData != null) {
                            emailLoginProperty.serverStatus(responseData.getStatus());
                            if (responseData.getStatus() == 0) {
                                if (!TextUtils.isEmpty(responseData.getData())) {
                                    try {
                                        JSONObject data = new JSONObject(responseData.getData());
                                        // The token and hgId from the reply become the session
                                        // used by getBasic, which reads CurrentUser.sToken.
                                        String token = data.optString("token");
                                        String uid = data.optString("hgId");
                                        String emailResult = data.optString("email");

                                        CurrentUser.sToken = token;
                                        CurrentUser.sLoginType = 1;
                                        CurrentUser.sHgId = uid;
                                        if (TextUtils.isEmpty(emailResult)) {
                                            CurrentUser.sEmail = "";
                                        } else {
                                            CurrentUser.sEmail = emailResult;
                                        }
                                        // The device token is read from local storage for this
                                        // hgId rather than taken from the reply; getUser then
                                        // saves it into the cached user.
                                        CurrentUser.sDeviceToken = UserInfo.getInstance().getDeviceToken(context, uid);
                                        CurrentUser.sLatestUserAgreement = data.optBoolean("isLatestUserAgreement");

                                        getBasic(context, 1, orgEventData, gfsdkCallback);
                                    } catch (JSONException e) {
                                        SDKConst.sBasic = false;
                                        gfsdkCallback.onResult(200, "");
                                        e.printStackTrace();
                                    }
                                } else {
                                    SDKConst.sBasic = false;
                                    gfsdkCallback.onResult(200, "");
                                }
                            } else {
                                // Unlisted statuses pass through with their own code and message.
                                SDKConst.sBasic = false;
                                gfsdkCallback.onResult(responseData.getStatus(), responseData.getMsg());
                            }
                        } else {
                            SDKConst.sBasic = false;
                            gfsdkCallback.onResult(200, "");
                        }
                    } else {
                        SDKConst.sBasic = false;
                        gfsdkCallback.onResult(code, LocaleManager.getString(context, R.string.toast_checkNetworkError).replace("{variable1}", msg));
                    }
                    emailLoginProperty.track();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            SDKConst.sBasic = false;
            gfsdkCallback.onResult(200, "");
        }
    }


    //获取验证码--已登录
    public void getDeviceEmailCode(Context context, int type, GFSDKCallback gfsdkCallback) {
        // Requests an email code for the signed-in account, identified by CurrentUser.sToken
        // instead of an address. Status 0 becomes 0 and status 3 becomes 200101; other statuses
        // pass through.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("token", CurrentUser.sToken);
            jsonObject.put("type", type);

            EventProperty.obtain("gf_c_sendEmailCode_start").isCaptchaVerify().sendType().track();
            HttpApi.getInstance().sendPostRequest(jsonObject, SDKUrl.getInstance().getDeviceEmailCode(), new GFSDKCallback() {
                @Override
                public void onResult(int code, String msg) {
                    EventProperty emailCodeProperty = EventProperty.obtain("gf_c_sendEmailCode_end").sendType().serverCode(code);
                    log("getDeviceEmailCode++++++++++" + code + "+++++++++++++" + msg);
                    if (code != 1 && code != 200 && code != 100000 && code != 200100) {
                        Util.ResponseData responseData = Util.getResponseFromJson(msg);
                        if (responseData != null) {
                            int status = responseData.getStatus();
                            emailCodeProperty.serverStatus(status);
                            if (status == 0) {
                                gfsdkCallback.onResult(0, "");
                            } else if (status == 3) {
                                gfsdkCallback.onResult(200101, responseData.getMsg());
                            } else {
                                gfsdkCallback.onResult(status, responseData.getMsg());
                            }
                        } else {
                            gfsdkCallback.onResult(200, "");
                        }
                    } else {
                        gfsdkCallback.onResult(code, LocaleManager.getString(context, R.string.toast_checkNetworkError).replace("{variable1}", msg));
                    }
                    emailCodeProperty.track();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            gfsdkCallback.onResult(200, "");
        }
    }


    //为移动端创建device token
    public void getDeviceToken(Context context, String code, GFSDKCallback gfsdkCallback) {
        // Asks for a new device token using the session token and the emailed code. On success it
        // is stored in the current user, the cached user and the per-hgId device token store.
        // Status 109 returns the raw body and status 3 becomes 200101.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", CurrentUser.sToken);
            UserInfo.getInstance().getDeviceToken(context, CurrentUser.sHgId);
            jsonObject.put("code", code);

            // sAPPCode is only set by getGrantApiRequestParams, so the app code is sent only after
            // a grant body has been built in this process.
            if (!TextUtils.isEmpty(SDKConst.sAPPCode)) {
                jsonObject.put("appCode", SDKConst.sAPPCode);
            }
            // The device model comes from Build.MODEL; platform is sent as the constant 1.
            jsonObject.put("deviceModel", Build.MODEL);
            jsonObject.put("platform", 1);

            EventProperty.obtain("gf_c_getDeviceToken_start").loginModelAndLoginTypeAndThirdPartyType().accountType().isCaptchaVerify().track();
            HttpApi.getInstance().sendPostRequest(jsonObject, SDKUrl.getInstance().getDeviceToken(), new GFSDKCallback() {
                @Override
                public void onResult(int code, String msg) {
                    EventProperty deviceTokenProperty = EventProperty.obtain("gf_c_getDeviceToken_end").loginModelAndLoginTypeAndThirdPartyType().accountType().serverCode(code);
                    if (code != 1 && code != 200 && code != 100000 && code != 200100) {
                        Util.ResponseData responseData = Util.getResponseFromJson(msg);
                        if (responseData != null) {
                            int status = responseData.getStatus();
                            deviceTokenProperty.serverStatus(status);
                            if (status == 0) {
                                if (!TextUtils.isEmpty(responseData.getData())) {
                                    try {
                                        JSONObject data = new JSONObject(responseData.getData());
                                        // A missing deviceToken key stores an empty string, which
                                        // getGrantApiRequestParams then leaves out of grant
                                        // requests.
                                        CurrentUser.sDeviceToken = data.optString("deviceToken");
                                        UserInfo.getInstance().addCurrentUser(context);
                                        UserInfo.getInstance().updateUser(context);

                                        // Saved under the current hgId so the next grant request
                                        // finds it.
                                        DeviceToken deviceToken = new DeviceToken();
                                        deviceToken.setDeviceToken(CurrentUser.sDeviceToken);
                                        deviceToken.setUid(CurrentUser.sHgId);
                                        UserInfo.getInstance().addDeviceToken(context, deviceToken);

                                        gfsdkCallback.onResult(0, "");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        gfsdkCallback.onResult(200, "");
                                    }
                                } else {
                                    gfsdkCallback.onResult(200, "");
                                }
                            } else if (status == 109) {
                                gfsdkCallback.onResult(109, msg);
                            } else if (status == 3) {
                                gfsdkCallback.onResult(200101, responseData.getMsg());
                            } else {
                                gfsdkCallback.onResult(status, responseData.getMsg());
                            }
                        } else {
                            gfsdkCallback.onResult(200, "");
                        }
                    } else {
                        gfsdkCallback.onResult(code, LocaleManager.getString(context, R.string.toast_checkNetworkError).replace("{variable1}", msg));
                    }
                    deviceTokenProperty.track();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            gfsdkCallback.onResult(200, "");
        }
    }

    //注销解绑
    public void cancelUnbindGrant(Context context, EventProperty orgEventData, GFSDKCallback gfsdkCallback) {
        // Undoes the unbinding for the signed-in account. On status 0 it posts DeleteRoleExitEvent
        // and then requests a fresh authorization code through userGrant, whose result reaches the
        // caller. Status 109 returns the raw body and status 3 becomes 200101.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appCode", SDKConfig.APP_CODE);
            jsonObject.put("token", CurrentUser.sToken);

            EventProperty.obtain("gf_c_cancelUnbindGrant_start").loginModelAndLoginTypeAndThirdPartyType().accountType().isCaptchaVerify().track();
            HttpApi.getInstance().sendPostRequest(jsonObject, SDKUrl.getInstance().getCancelUnbindGrant(), new GFSDKCallback() {
                @Override
                public void onResult(int code, String msg) {
                    EventProperty cancelUnbindGrantProperty = EventProperty.obtain("gf_c_cancelUnbindGrant_end").loginModelAndLoginTypeAndThirdPartyType().accountType().serverCode(code);
                    if (code != 1 && code != 200 && code != 100000 && code != 200100) {
                        Util.ResponseData responseData = Util.getResponseFromJson(msg);
                        if (responseData != null) {
                            int status = responseData.getStatus();
                            cancelUnbindGrantProperty.serverStatus(status);
                            if (status == 0) {
                                // The event is posted before the grant request, so subscribers
                                // react even if the grant then fails.
                                EventBus.Companion.getDefault().post(new DeleteRoleExitEvent());
                                userGrant(context, "", 0, CurrentUser.sToken, orgEventData, gfsdkCallback);
                            } else if (responseData.getStatus() == 109) {
                                gfsdkCallback.onResult(109, msg);
                            } else if (responseData.getStatus() == 3) {
                                gfsdkCallback.onResult(200101, responseData.getMsg());
                            } else {
                                gfsdkCallback.onResult(status, responseData.getMsg());
                            }
                        } else {
                            gfsdkCallback.onResult(200, "");
                        }
                    } else {
                        gfsdkCallback.onResult(code, LocaleManager.getString(context, R.string.toast_checkNetworkError).replace("{variable1}", msg));
                    }
                    cancelUnbindGrantProperty.track();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            gfsdkCallback.onResult(200, "");
        }
    }

    //游客注销解绑
    public void cancelUnbindGuestGrant(Context context, GFSDKCallback gfsdkCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The guest token is read once from storage and reused in the callback, so the retried
            // guestGrant sends the same token that was unbound.
            GuestUser guestUser = UserInfo.getInstance().getGuestUser(context);
            jsonObject.put("guestToken", guestUser.getGuestToken());
            HttpApi.getInstance().sendPostRequest(jsonObject, SDKUrl.getInstance().getCancelUnbindGuestGrant(), new GFSDKCallback() {
                @Override
                public void onResult(int code, String msg) {
                    // Status 0 reruns guestGrant, status 109 returns the raw body and status 101
                    // becomes 200101.
                    log("cancelUnbindGuestGrant++++" + code + "+++++++++++" + msg);
                    if (code != 1 && code != 200 && code != 100000 && code != 200100) {
                        Util.ResponseData responseData = Util.getResponseFromJson(msg);
                        if (responseData != null) {
                            if (responseData.getStatus() == 0) {
                                guestGrant(context, "", guestUser.getGuestToken(), gfsdkCallback);
                            } else if (responseData.getStatus() == 109) {
                                gfsdkCallback.onResult(109, msg);
                            } else if (responseData.getStatus() == 101) {//游客注销期
                                gfsdkCallback.onResult(200101, responseData.getMsg());
                            } else {
                                gfsdkCallback.onResult(responseData.getStatus(), responseData.getMsg());
                            }
                        } else {
                            gfsdkCallback.onResult(200, "");
                        }
                    } else {
                        gfsdkCallback.onResult(code, LocaleManager.getString(context, R.string.toast_checkNetworkError).replace("{variable1}", msg));
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            gfsdkCallback.onResult(200, "");
        }

    }

    //密码重置
    public void forgetPass(Context context, String email, String pwd, String code, GFSDKCallback gfsdkCallback) {
        // Resets the password with the emailed code; success is reported as 0 and server statuses
        // pass through with their messages.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("password", pwd);
            jsonObject.put("code", code);

            EventProperty.obtain("gf_c_forgotPassword_start").isCaptchaVerify().track();
            HttpApi.getInstance().sendPostRequest(jsonObject, SDKUrl.getInstance().getForgetPassPath(), new GFSDKCallback() {
                @Override
                public void onResult(int code1, String msg) {
                    EventProperty forgetPasswordProperty = EventProperty.obtain("gf_c_forgotPassword_end").serverCode(code1);
                    // code1 keeps the parameter code, the emailed code, from being shadowed inside
                    // the callback.
                    if (code1 != 1 && code1 != 200 && code1 != 100000 && code1 != 200100) {
                        Util.ResponseData responseData = Util.getResponseFromJson(msg);
                        if (responseData != null) {
                            forgetPasswordProperty.serverStatus(responseData.getStatus());
                            if (responseData.getStatus() == 0) {
                                gfsdkCallback.onResult(0, "");
                            } else {
                                gfsdkCallback.onResult(responseData.getStatus(), responseData.getMsg());
                            }
                        } else {
                            gfsdkCallback.onResult(200, "");
                        }
                    } else {
                        gfsdkCallback.onResult(code1, LocaleManager.getString(context, R.string.toast_checkNetworkError).replace("{variable1}", msg));
                    }
                    forgetPasswordProperty.track();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            gfsdkCallback.onResult(200, "");
        }
    }

    //撤销账号注销
    public void cancelDeactivate(Context context, EventProperty orgEventData, GFSDKCallback gfsdkCallback) {
        // Withdraws a pending account deletion for CurrentUser.sToken. Tracking properties are
        // built by hand: 0 means absent, login_type only in login model 1, thirdparty_type only
        // when sLoginType is above 2 and sAccountType is 2. For example, types 3, model 1, account
        // 2 and party 5 add all four.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", CurrentUser.sToken);

            HashMap<String, Object> property = new HashMap<>();
            if (SDKConst.sLoginType != 0 && SDKConst.sLoginModel == 1) {
                property.put("login_type", SDKConst.sLoginType);
            }
            if (SDKConst.sLoginModel != 0) {
                property.put("login_model", SDKConst.sLoginModel);
            }
            if (SDKConst.sThirdPartyType != 0 && SDKConst.sLoginType > 2 && SDKConst.sAccountType == 2) {
                property.put("thirdparty_type", SDKConst.sThirdPartyType);
            }
            if (SDKConst.sAccountType != 0) {
                property.put("account_type", SDKConst.sAccountType);
            }
            property.put("is_captcha_verify", SDKConst.IS_CAPTCHA_VERIFY);

            // The start event goes straight to EventLogManager with this hand-built map instead of
            // EventProperty.
            EventLogManager.getInstance().track("gf_c_cancelUnbindBasic_start", property);
            HttpApi.getInstance().sendPostRequest(jsonObject, SDKUrl.getInstance().getCancelDeactivate(), new GFSDKCallback() {
                @Override
                public void onResult(int code1, String msg) {
                    // Rebuilt on reply because the SDKConst values may have changed while the
                    // request was pending.
                    HashMap<String, Object> property = new HashMap<>();
                    if (SDKConst.sLoginType != 0 && SDKConst.sLoginModel == 1) {
                        property.put("login_type", SDKConst.sLoginType);
                    }
                    if (SDKConst.sLoginModel != 0) {
                        property.put("login_model", SDKConst.sLoginModel);
                    }
                    if (SDKConst.sAccountType != 0) {
                        property.put("account_type", SDKConst.sAccountType);
                    }
                    if (SDKConst.sThirdPartyType != 0 && SDKConst.sLoginType > 2 && SDKConst.sAccountType == 2) {
                        property.put("thirdparty_type", SDKConst.sThirdPartyType);
                    }
                    // gf_s_code is added only when SDKConst.HTTP_CODE is not -100.
                    if (SDKConst.HTTP_CODE != -100) {
                        property.put("gf_s_code", String.valueOf(code1));
                    }

                    if (code1 != 1 && code1 != 200 && code1 != 100000 && code1 != 200100) {
                        Util.ResponseData responseData = Util.getResponseFromJson(msg);
                        if (responseData != null) {
                            int status = responseData.getStatus();
                            property.put("gf_s_status", String.valueOf(status));
                            // After withdrawing, posts DeleteRoleExitEvent and reloads the profile
                            // with the current login type; getBasic then continues to the grant
                            // and reports its results.
                            if (status == 0) {
                                EventBus.Companion.getDefault().post(new DeleteRoleExitEvent());
                                getBasic(context, CurrentUser.sLoginType, orgEventData, gfsdkCallback);
                            } else if (responseData.getStatus() == 109) {
                                gfsdkCallback.onResult(109, msg);
                            } else if (responseData.getStatus() == 3) {
                                gfsdkCallback.onResult(200101, responseData.getMsg());
                            } else {
                                gfsdkCallback.onResult(status, responseData.getMsg());
                            }
                        } else {
                            gfsdkCallback.onResult(200, "");
                        }
                    } else {
                        gfsdkCallback.onResult(code1, LocaleManager.getString(context, R.string.toast_checkNetworkError).replace("{variable1}", msg));
                    }
                    // The end event is tracked on every reply, including while getBasic is still
                    // running.
                    EventLogManager.getInstance().track("gf_c_cancelUnbindBasic_end", property);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            gfsdkCallback.onResult(200, "");
        }

    }

    //登出
    public void logout(Context context, String token, GFSDKCallback gfsdkCallback) {
        // Sends the logout request and hands the raw transport code and body to the caller; no
        // local session state is cleared here.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);

            HttpApi.getInstance().sendPostRequest(jsonObject, SDKUrl.getInstance().getLogoutPath(), new GFSDKCallback() {
                @Override
                public void onResult(int code, String msg) {
                    gfsdkCallback.onResult(code, msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            gfsdkCallback.onResult(200, "");
        }
    }

    /**
     * Marks the latest user agreement as accepted. Without a session token it returns at once and
     * never calls the callback.
     */
    public void updateAgreement(Context context, GFSDKCallback gfsdkCallback) {
        if (TextUtils.isEmpty(CurrentUser.sToken)) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", CurrentUser.sToken);
            EventProperty.obtain("gf_c_updateAgreement_start").loginModelAndLoginTypeAndThirdPartyType().accountType().isCaptchaVerify().track();
            // The endpoint path is appended to SDKUrl's remote base rather than taken from a
            // dedicated getter.
            HttpApi.getInstance().sendPostRequest(jsonObject, SDKUrl.getInstance().getRemoteUrl() + "/user/info/v1/update_agreement_version", new GFSDKCallback() {
                @Override
                public void onResult(int code1, String msg) {
                    EventProperty updateAgreementProperty = EventProperty.obtain("gf_c_updateAgreement_end").loginModelAndLoginTypeAndThirdPartyType().accountType().serverCode(code1);
                    if (code1 != 1 && code1 != 200 && code1 != 100000 && code1 != 200100) {
                        Util.ResponseData responseData = Util.getResponseFromJson(msg);
                        if (responseData != null) {
                            updateAgreementProperty.serverStatus(responseData.getStatus());
                            if (responseData.getStatus() == 0) {
                                gfsdkCallback.onResult(0, "");
                            } else {
                                gfsdkCallback.onResult(responseData.getStatus(), responseData.getMsg());
                            }
                        } else {
                            gfsdkCallback.onResult(200, "");
                        }
                    } else {
                        gfsdkCallback.onResult(code1, LocaleManager.getString(context, R.string.toast_checkNetworkError).replace("{variable1}", msg));
                    }
                    updateAgreementProperty.track();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            gfsdkCallback.onResult(200, "");
        }
    }

    /**
     * Logs in with the token already in CurrentUser.sToken.
     */
    public void loginByToken(Context context, int type, EventProperty orgEventData, GFSDKCallback gfsdkCallback) {
        getBasic(context, type, orgEventData, gfsdkCallback);
    }

    /**
     * Logs in with a caller-supplied token; CurrentUser.sToken changes only if the server accepts
     * it.
     */
    public void loginByToken(Context context, int type, String token, EventProperty orgEventData, GFSDKCallback gfsdkCallback) {
        getBasic(context, type, token, orgEventData, gfsdkCallback);
    }

    //第三方登录
    public void requestThirdLoginApi(Context context, int type, int loginType, String channelToken, EventProperty orgEventData, GFSDKCallback gfsdkCallback) {
        // Trades a third-party channel token for an account token. type is sent as channelId, and
        // loginType is stored as the session login type on success before getBasic continues the
        // flow.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channelId", type);
            jsonObject.put("channelToken", channelToken);
            jsonObject.put("appCode", SDKConfig.APP_CODE);
            jsonObject.put("from", 2);
            log("ThirdLogin++++++++++++++" + jsonObject.toString());
            String tokenByThirdPartyTokenPath = SDKUrl.getInstance().getTokenByThirdPartyTokenPath();

            // is_register_ticket is true when SDKConst.sLoginType is 4.
            EventProperty.obtain("gf_c_getToken_start").isCaptchaVerify().loginModelAndLoginTypeAndThirdPartyType().add("is_register_ticket", SDKConst.sLoginType == 4).track();
            HttpApi.getInstance().sendPostRequest(jsonObject, tokenByThirdPartyTokenPath, new GFSDKCallback() {
                @Override
                public void onResult(int code, String msg) {
                    EventProperty thirdPartyGetTokenProperty = EventProperty.obtain("gf_c_getToken_end").loginModelAndLoginTypeAndThirdPartyType().serverCode(code).add("is_register_ticket", SDKConst.sLoginType == 4);
                    // The third-party end event starts as result 1 and becomes result 0 with
                    // isRegister 1 only on a status-0 reply with data; status 101 with data sets
                    // isRegister 0.
                    EventProperty newlyLoginProperty = EventProperty.obtain("gf_c_third_end").page(orgEventData.getPage()).fromPage(orgEventData.getFromPage()).loginModelAndLoginTypeAndThirdPartyType().serverCode(code).result(1);
                    if (code != 1 && code != 200 && code != 100000 && code != 200100) {
                        Util.ResponseData responseData = Util.getResponseFromJson(msg);
                        if (responseData != null) {
                            thirdPartyGetTokenProperty.serverStatus(responseData.getStatus());
                            newlyLoginProperty.serverStatus(responseData.getStatus());
                            if (responseData.getStatus() == 0) {
                                if (!TextUtils.isEmpty(responseData.getData())) {
                                    newlyLoginProperty.result(0).isRegister(1);
                                    try {
                                        JSONObject data = new JSONObject(responseData.getData());
                                        String token = data.optString("token");
                                        String uid = data.optString("hgId");
                                        String emailResult = data.optString("email");

                                        CurrentUser.sToken = token;
                                        CurrentUser.sLoginType = loginType;
                                        CurrentUser.sHgId = uid;
                                        // The device token is read from storage for the returned
                                        // hgId, so getUser caches the token already known for this
                                        // account.
                                        CurrentUser.sDeviceToken = UserInfo.getInstance().getDeviceToken(context, uid);

                                        if (TextUtils.isEmpty(emailResult)) {
                                            CurrentUser.sEmail = "";
                                        } else {
                                            CurrentUser.sEmail = emailResult;
                                        }

                                        CurrentUser.sLatestUserAgreement = data.optBoolean("isLatestUserAgreement");
                                        getBasic(context, loginType, orgEventData, gfsdkCallback);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        gfsdkCallback.onResult(200, "");
                                    }
                                } else {
                                    gfsdkCallback.onResult(200, "");
                                }
                            } else if (responseData.getStatus() == 101) {//第三方未进行账号初始化
                                if (!TextUtils.isEmpty(responseData.getData())) {
                                    newlyLoginProperty.isRegister(0);
                                    try {
                                        JSONObject data = new JSONObject(responseData.getData());

                                        String ticket = data.optString("ticket");
                                        gfsdkCallback.onResult(responseData.getStatus(), ticket);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        gfsdkCallback.onResult(200, "");
                                    }
                                } else {
                                    gfsdkCallback.onResult(200, "");
                                }
                            } else if (responseData.getStatus() == 109) {
                                gfsdkCallback.onResult(109, msg);
                            } else if (responseData.getStatus() == 101) {
                                gfsdkCallback.onResult(200101, responseData.getMsg());
                            } else {
                                gfsdkCallback.onResult(responseData.getStatus(), responseData.getMsg());
                            }
                        } else {
                            gfsdkCallback.onResult(200, "");
                        }
                    } else {
                        gfsdkCallback.onResult(code, LocaleManager.getString(context, R.string.toast_checkNetworkError).replace("{variable1}", msg));
                    }
                    thirdPartyGetTokenProperty.track();
                    newlyLoginProperty.track();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            gfsdkCallback.onResult(200, "");
        }
    }

    //免登授权
    public void simpleGrant(Context context, GFSDKCallback gfsdkCallback) {
        // The empty event name is only a carrier for the current and previous page, which
        // userGrant copies into its email-verify event.
        EventProperty simpleGrantProperty = EventProperty.obtain("").page(EventPageTracker.getCurrentPage()).fromPage(EventPageTracker.getLastPage());
        userGrant(context, "", 0, CurrentUser.sToken, simpleGrantProperty, gfsdkCallback);
    }

    /**
     * Step between a loaded profile and the grant. Vietnam packages must first pass an
     * authentication check; other packages grant at once. For example, a check reply with status 0
     * and canSkip true reports onResult(500001, "true").
     */
    private void doWorkBeforeGrantAfterBasic(Context context, EventProperty orgEventData, GFSDKCallback gfsdkCallback) {
        if (SDKLocalConfig.INSTANCE.isVietnamPackage()) {
            NewApi.checkAuthenticateStatus(context, new NewApiListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Only status 1 lets the grant go ahead; any other value, including a missing
                    // one (optInt gives 0), reports 500001.
                    int status = jsonObject.optInt("status");
                    if (status == 1) {
                        userGrant(context, "", 0, CurrentUser.sToken, orgEventData, gfsdkCallback);
                    } else {
                        boolean canSkip = jsonObject.optBoolean("canSkip");
                        gfsdkCallback.onResult(500001, String.valueOf(canSkip));
                    }
                }

                @Override
                public void onBizError(int code, String message) {
                    // A business error from the check becomes 500003 and a network error 500002,
                    // each with the listener's message.
                    gfsdkCallback.onResult(500003, message);
                }

                @Override
                public void onNetworkError(int code, String message) {
                    gfsdkCallback.onResult(500002, message);
                }
            });
        } else {
            userGrant(context, "", 0, CurrentUser.sToken, orgEventData, gfsdkCallback);
        }
    }

    /**
     * Copies a profile reply into CurrentUser and persists it as the cached user, the current user
     * and the per-hgId device token. Callers must set CurrentUser.sToken and sDeviceToken first,
     * because both are copied as they stand.
     */
    public void getUser(Context context, int type, JSONObject data) {
        CurrentUser.sHgId = data.optString("hgId");
        CurrentUser.sEmail = data.optString("email");

        // A profile with an email counts as an email login (login type 1, account type 1).
        // Otherwise the caller's type is kept and the account type is 2; a third-party login of
        // type 3 without email gives sLoginType 3 and sAccountType 2.
        if (!TextUtils.isEmpty(CurrentUser.sEmail)) {
            CurrentUser.sLoginType = 1;
            SDKConst.sAccountType = 1;
        } else {
            CurrentUser.sLoginType = type;
            SDKConst.sAccountType = 2;
        }
        CurrentUser.sNickName = data.optString("nickName");
        CurrentUser.sLatestUserAgreement = data.optBoolean("isLatestUserAgreement");

        CacheUser cacheUser = new CacheUser();
        cacheUser.setEmail(CurrentUser.sEmail);
        cacheUser.setDeviceToken(CurrentUser.sDeviceToken);
        cacheUser.setHgId(CurrentUser.sHgId);
        cacheUser.setNickName(CurrentUser.sNickName);
        cacheUser.setToken(CurrentUser.sToken);
        cacheUser.setLoginType(CurrentUser.sLoginType);
        cacheUser.setLatestUserAgreement(CurrentUser.sLatestUserAgreement);
        UserInfo.getInstance().addUser(context, cacheUser);
        UserInfo.getInstance().addCurrentUser(context);
        UserInfo.getInstance().getSilentAccount(context);
        DeviceToken deviceToken = new DeviceToken();
        deviceToken.setUid(CurrentUser.sHgId);
        deviceToken.setDeviceToken(CurrentUser.sDeviceToken);
        UserInfo.getInstance().addDeviceToken(context, deviceToken);

        // prinoria_id is added to the global event properties only when a property map
        // already exists.
        HashMap<String, Object> hashMap = EventLogManager.getInstance().getGlobalProperty();
        if (hashMap != null) {
            hashMap.put("prinoria_id", CurrentUser.sHgId);
            EventLogManager.getInstance().setGlobalProperty(hashMap);
        }
    }

}
