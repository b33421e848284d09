package com.prinoria.sdk.module.usercenter;

import android.content.Context;
import android.text.TextUtils;

import com.prinoria.sdk.R;
import com.prinoria.sdk.base.http.HttpApi;
import com.prinoria.sdk.callback.GFSDKCallback;
import com.prinoria.sdk.constant.SDKConfig;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.constant.SDKUrl;
import com.prinoria.sdk.locale.LocaleManager;
import com.prinoria.sdk.module.login.LoginApi;
import com.prinoria.sdk.module.login.bean.CurrentUser;
import com.prinoria.sdk.module.login.bean.DeviceToken;
import com.prinoria.sdk.module.login.bean.UserInfo;
import com.prinoria.sdk.statistic.EventProperty;
import com.prinoria.sdk.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user centre's account server requests. Results are handed on as LoginApi hands on its own:
 * codes 1, 200, 100000 and 200100 from HttpApi are transport failures, reported with the
 * network-error text; otherwise status 0 gives (0, the data or ""), any other status (status, msg),
 * and a body that is not the envelope (200, ""). The calls of a guest send its guest token.
 */
public class UserCenterApi {

    private static class Holder {
        private static final UserCenterApi INSTANCE = new UserCenterApi();
    }

    private UserCenterApi() {
    }

    public static UserCenterApi getInstance() {
        return Holder.INSTANCE;
    }

    private static String url(String path) {
        return SDKUrl.getInstance().getRemoteUrl() + path;
    }

    private static String token() {
        return CurrentUser.sLoginType == 6 ? CurrentUser.sGuestToken : CurrentUser.sToken;
    }

    private static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void post(Context context, String url, JSONObject json, GFSDKCallback gfsdkCallback) {
        post(context, url, json, 0, gfsdkCallback);
    }

    private void post(Context context, String url, JSONObject json, int dataStatus, GFSDKCallback gfsdkCallback) {
        HttpApi.getInstance().sendPostRequest(json, url, (code, msg) -> {
            if (code == 1 || code == 200 || code == 100000 || code == 200100) {
                gfsdkCallback.onResult(code, LocaleManager.getString(context, R.string.toast_checkNetworkError).replace("{variable1}", msg));
                return;
            }
            Util.ResponseData responseData = Util.getResponseFromJson(msg);
            if (responseData == null) {
                gfsdkCallback.onResult(200, "");
            } else if (responseData.getStatus() == 0 || responseData.getStatus() == dataStatus) {
                gfsdkCallback.onResult(responseData.getStatus(), TextUtils.isEmpty(responseData.getData()) ? "" : responseData.getData());
            } else {
                gfsdkCallback.onResult(responseData.getStatus(), responseData.getMsg());
            }
        });
    }

    /**
     * Ends the account's other sessions. The raw HttpApi result is handed on: the caller reads the
     * envelope, whose data holds this device's new device token.
     */
    public void cleanSession(Context context, GFSDKCallback gfsdkCallback) {
        HttpApi.getInstance().sendPostRequest(json("token", CurrentUser.sToken, "deviceToken", CurrentUser.sDeviceToken),
                SDKUrl.getInstance().getCleanSessionPath(), gfsdkCallback);
    }

    /**
     * The account's other devices: (0, {"devices": [{platform, deviceToken, deviceModel, lastLoginTs}]}).
     */
    public void getDeviceTokenList(Context context, GFSDKCallback gfsdkCallback) {
        post(context, url("/user/info/v1/device_token_list"), json("token", CurrentUser.sToken, "deviceToken", CurrentUser.sDeviceToken), gfsdkCallback);
    }

    public void clearOneDeviceToken(Context context, String deviceToken, GFSDKCallback gfsdkCallback) {
        post(context, url("/user/info/v1/clear_device_token"), json("token", CurrentUser.sToken, "deviceToken", deviceToken), gfsdkCallback);
    }

    public void clearOtherDeviceToken(Context context, GFSDKCallback gfsdkCallback) {
        post(context, url("/user/info/v1/clear_other_device_token"), json("token", CurrentUser.sToken, "deviceToken", CurrentUser.sDeviceToken), gfsdkCallback);
    }

    /**
     * Binds an email and password to a third-party account. The account then logs in by email
     * (login type 1, as LoginApi.getUser sets it for an account with an email) on this device,
     * whose device token comes back.
     */
    public void BindEmail(Context context, String email, String password, String code, GFSDKCallback gfsdkCallback) {
        post(context, url("/user/info/v1/bind_email"), json("token", CurrentUser.sToken, "email", email, "password", password, "code", code), (result, msg) -> {
            if (result == 0) {
                CurrentUser.sEmail = email;
                CurrentUser.sLoginType = 1;
                SDKConst.sAccountType = 1;
                try {
                    CurrentUser.sDeviceToken = new JSONObject(msg).optString("deviceToken");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                saveUser(context);
            }
            gfsdkCallback.onResult(result, msg);
        });
    }

    /**
     * Status 5: the current email must be verified first.
     */
    public void ChangeEmail(Context context, String email, String code, GFSDKCallback gfsdkCallback) {
        post(context, url("/user/info/v1/change_email"), json("token", CurrentUser.sToken, "email", email, "code", code), (result, msg) -> {
            if (result == 0) {
                CurrentUser.sEmail = email;
                saveUser(context);
            }
            gfsdkCallback.onResult(result, msg);
        });
    }

    private void saveUser(Context context) {
        UserInfo.getInstance().addCurrentUser(context);
        UserInfo.getInstance().updateUser(context);
        DeviceToken deviceToken = new DeviceToken();
        deviceToken.setUid(CurrentUser.sHgId);
        deviceToken.setDeviceToken(CurrentUser.sDeviceToken);
        UserInfo.getInstance().addDeviceToken(context, deviceToken);
    }

    /**
     * Checks the code mailed by LoginApi.getDeviceEmailCode; the server then lets this login make
     * the changes that need a recent verification. Status 104: wrong code.
     */
    public void validateEmail(Context context, String code, GFSDKCallback gfsdkCallback) {
        post(context, SDKUrl.getInstance().getValidateEmail(), json("token", CurrentUser.sToken, "code", code), gfsdkCallback);
    }

    public void changePassword(Context context, String password, GFSDKCallback gfsdkCallback) {
        post(context, url("/user/info/v1/change_password"), json("token", CurrentUser.sToken, "password", password), gfsdkCallback);
    }

    /**
     * Checks the code mailed to the email a guest binds: (0, {ticket, emailExists}).
     */
    public void guestCheckBindEmail(Context context, String email, String code, GFSDKCallback gfsdkCallback) {
        post(context, url("/user/oauth2/v1/guest_check_bind_email"), json("guestToken", CurrentUser.sGuestToken, "email", email, "code", code), gfsdkCallback);
    }

    /**
     * Moves the guest's game data to the email account of the ticket and logs that account in:
     * the result is the login's, 200001 once granted.
     */
    public void guestBindExistEmail(Context context, String ticket, GFSDKCallback gfsdkCallback) {
        post(context, url("/user/oauth2/v1/guest_bind_exist_email"), json("guestToken", CurrentUser.sGuestToken, "ticket", ticket),
                (result, msg) -> loginBound(context, result, msg, gfsdkCallback));
    }

    /**
     * Makes the guest an email account with the ticket's email and this password, and logs it in:
     * the result is the login's, 200001 once granted.
     */
    public void guestBindEmail(Context context, String ticket, String password, GFSDKCallback gfsdkCallback) {
        post(context, url("/user/oauth2/v1/guest_bind_email"), json("guestToken", CurrentUser.sGuestToken, "ticket", ticket, "password", password),
                (result, msg) -> loginBound(context, result, msg, gfsdkCallback));
    }

    private void loginBound(Context context, int result, String msg, GFSDKCallback gfsdkCallback) {
        if (result != 0) {
            gfsdkCallback.onResult(result, msg);
            return;
        }
        try {
            JSONObject data = new JSONObject(msg);
            CurrentUser.sToken = data.optString("token");
            CurrentUser.sDeviceToken = data.optString("deviceToken");
            LoginApi.getInstance().loginByToken(context, 1, EventProperty.obtain(""), gfsdkCallback);
        } catch (JSONException e) {
            e.printStackTrace();
            gfsdkCallback.onResult(200, "");
        }
    }

    /**
     * Status 104: the game data may not be deleted yet (SDKConfig.sUnBindLimitedDays).
     */
    public void CanUnbindGrant(Context context, GFSDKCallback gfsdkCallback) {
        post(context, url("/user/oauth2/v1/can_unbind_grant"), json("token", CurrentUser.sToken, "appCode", SDKConfig.APP_CODE), gfsdkCallback);
    }

    /**
     * Asks to delete the game data. Success gives (0, the notice) and sets the SDKConst.sNotice*
     * ranges that the result screen highlights; 102 (already being deleted) gives (200106, the
     * notice); 5: verify first; 104: not yet allowed.
     */
    public void deleteGameData(Context context, GFSDKCallback gfsdkCallback) {
        post(context, url("/user/oauth2/v1/unbind_grant"), json("token", CurrentUser.sToken, "appCode", SDKConfig.APP_CODE), 102,
                (result, msg) -> deleteNotice(context, result, msg, gfsdkCallback));
    }

    public void deleteGuestGameData(Context context, GFSDKCallback gfsdkCallback) {
        post(context, url("/user/oauth2/v1/unbind_guest_grant"), json("guestToken", CurrentUser.sGuestToken, "appCode", SDKConfig.APP_CODE), 102,
                (result, msg) -> deleteNotice(context, result, msg, gfsdkCallback));
    }

    /**
     * The notice LoginApi builds for an openId in its deletion period, from the data's
     * deleteCommitTs and SDKConfig.sUnBindCoolDownDays.
     */
    private void deleteNotice(Context context, int result, String msg, GFSDKCallback gfsdkCallback) {
        if (result != 0 && result != 102) {
            gfsdkCallback.onResult(result, msg);
            return;
        }
        try {
            JSONObject data = new JSONObject(msg);
            String day = String.valueOf(SDKConfig.sUnBindCoolDownDays);
            String timeText = Util.formatData(data.optLong("deleteCommitTs"));
            String msgStr = LocaleManager.getString(context, R.string.loginOpenidCanceled_text_openidRecover).replace("{variable1}", day).replace("{variable2}", timeText);
            String dayText = LocaleManager.getString(context, R.string.loginOpenidCanceled_text_openidRecover_highlighted1).replace("{variable1}", day);
            SDKConst.sNoticeTimeStart = msgStr.indexOf(dayText);
            SDKConst.sNoticeTimeEnd = SDKConst.sNoticeTimeStart + dayText.length();
            SDKConst.sNoticeCommitTimeStart = msgStr.indexOf(timeText);
            SDKConst.sNoticeCommitTimeEnd = SDKConst.sNoticeCommitTimeStart + timeText.length();
            gfsdkCallback.onResult(result == 0 ? 0 : 200106, msgStr);
        } catch (JSONException e) {
            e.printStackTrace();
            gfsdkCallback.onResult(200, "");
        }
    }

    /**
     * The bound third-party accounts: (0, {"thirdParty": [{channelId}]}).
     */
    public void getThirdPartyList(Context context, GFSDKCallback gfsdkCallback) {
        post(context, SDKUrl.getInstance().getThirdPartyPath() + "/list", json("token", token()), gfsdkCallback);
    }

    public void bindThirdParty(Context context, int loginType, String channelToken, GFSDKCallback gfsdkCallback) {
        thirdParty(context, "/bind", loginType, channelToken, gfsdkCallback);
    }

    public void unbindThirdParty(Context context, int loginType, String channelToken, GFSDKCallback gfsdkCallback) {
        thirdParty(context, "/unbind", loginType, channelToken, gfsdkCallback);
    }

    /**
     * 0: the channel token is the one bound to this account; the server then lets this login make
     * the changes that need a recent verification.
     */
    public void validateThirdParty(Context context, int loginType, String channelToken, GFSDKCallback gfsdkCallback) {
        thirdParty(context, "/validate", loginType, channelToken, gfsdkCallback);
    }

    private void thirdParty(Context context, String action, int loginType, String channelToken, GFSDKCallback gfsdkCallback) {
        post(context, SDKUrl.getInstance().getThirdPartyPath() + action, json("token", token(), "channelId", loginType, "channelToken", channelToken), gfsdkCallback);
    }
}
