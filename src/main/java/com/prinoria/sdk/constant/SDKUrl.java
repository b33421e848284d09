/*
 * Builds absolute endpoint URLs by joining the base URL of the selected environment with a fixed
 * path. A single instance keeps the environment, production by default. Every getter calls
 * getRemoteUrl at call time, so setEnvironment affects URLs built afterwards but not strings
 * callers already hold. Paths begin with a slash and bases end without one, so each join yields
 * one separator.
 */
package com.prinoria.sdk.constant;

public class SDKUrl {
    /**
     * Only setEnvironment changes this; getEnvironment reports it.
     */
    private EnvType mType = EnvType.PROD;
    private String mDevRemoteUrl = "https://as-dev.sdk-host.example";
    private String mStableRemoteUrl = "https://as-stable.sdk-host.example";
    private String mStagingRemoteUrl = "https://as-staging.sdk-host.example";
    private String mRemoteUrl = "https://as.sdk-host.example";

    /**
     * Relative paths; none is used alone, and each is appended to getRemoteUrl by its getter.
     */
    private String mConfigPath = "/app/v1/config";// 全局拉起配置
    private String mEmailCode = "/general/v1/send_email_code";
    private String mEmailRegister = "/user/auth/v1/register";
    private String mBasicPath = "/user/info/v1/basic";
    private String mEmailLogin = "/user/auth/v1/token_by_email_password";//账号登录
    private String mValidateEmail = "/user/info/v1/validate_email_code";//验证邮箱
    private String mForgetPass = "/user/auth/v1/forget_password";//忘记密码
    private String mGuestRegister = "/user/oauth2/v1/guest_register";//游客注册
    private String mGuestGrant = "/user/oauth2/v2/guest_grant";//游客授权
    private String mUserGrant = "/user/oauth2/v2/grant";//登录授权
    private String mCheckDeviceToken = "/user/info/v1/check_device_token";//校验设备码
    private String mGetDeviceToken = "/user/info/v1/device_token_by_email";//获取设备码
    private String mDeviceEmailCode = "/user/info/v1/send_email";//发设备验证邮件
    private String mLogoutPath = "/user/info/v1/logout";//退出登录
    private String mCancelUnbindGrant = "/user/oauth2/v1/cancel_unbind_grant";//取消解绑或授权
    private String mCancelDeactivate = "/user/info/v1/cancel_deactivate";
    private String mCancelUnbindGuestGrant = "/user/oauth2/v1/cancel_unbind_guest_grant";
    private String mCleanSessionPath = "/user/info/v1/reset_other_token";

    /**
     * Public and non-final, so an assignment from outside changes what getThirdPartyPath and
     * getTokenByThirdPartyTokenPath return.
     */
    public String mThirdParty = "/user/info/v1/third_party";
    public String mTokenByThirdPartyToken = "/user/auth/v1/token_by_third_party_token";

    private SDKUrl() {
    }

    public static SDKUrl getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final SDKUrl INSTANCE = new SDKUrl();
    }

    public String CheckDeviceToken() {
        return getRemoteUrl() + mCheckDeviceToken;
    }

    public String getBasicPath() {
        return getRemoteUrl() + mBasicPath;
    }

    public String getCancelDeactivate() {
        return getRemoteUrl() + mCancelDeactivate;
    }

    public String getCancelUnbindGrant() {
        return getRemoteUrl() + mCancelUnbindGrant;
    }

    public String getCancelUnbindGuestGrant() {
        return getRemoteUrl() + mCancelUnbindGuestGrant;
    }

    public String getCleanSessionPath() {
        return getRemoteUrl() + mCleanSessionPath;
    }

    /**
     * Used by SDKConfig.reloadConfig, which appends the appCode and platform query string.
     */
    public String getConfigPath() {
        return getRemoteUrl() + mConfigPath;
    }

    public String getDeviceEmailCode() {
        return getRemoteUrl() + mDeviceEmailCode;
    }

    public String getDeviceToken() {
        return getRemoteUrl() + mGetDeviceToken;
    }

    public String getEmailCodePath() {
        return getRemoteUrl() + mEmailCode;
    }

    public String getEmailLoginPath() {
        return getRemoteUrl() + mEmailLogin;
    }

    public String getEmailRegisterPath() {
        return getRemoteUrl() + mEmailRegister;
    }

    public EnvType getEnvironment() {
        return mType;
    }

    public String getForgetPassPath() {
        return getRemoteUrl() + mForgetPass;
    }

    public String getGuestGrant() {
        return getRemoteUrl() + mGuestGrant;
    }

    public String getGuestRegister() {
        return getRemoteUrl() + mGuestRegister;
    }

    public String getLogoutPath() {
        return getRemoteUrl() + mLogoutPath;
    }

    /**
     * 查询dlc商品
     */
    public String getQueryDLCProduct() {
        // The only path written inline rather than kept in a field.
        return getRemoteUrl() + "/user/pay/v1/query_dlc_product";
    }

    public String getRemoteUrl() {
        // PROD and any value not listed fall to the default base; a null mType makes the switch
        // throw NullPointerException.
        switch (mType) {
            case DEV:
                return mDevRemoteUrl;
            case STAGING:
                return mStagingRemoteUrl;
            case STABLE:
                return mStableRemoteUrl;
            default:
                return mRemoteUrl;
        }
    }

    public String getThirdPartyPath() {
        return getRemoteUrl() + mThirdParty;
    }

    public String getTokenByThirdPartyTokenPath() {
        return getRemoteUrl() + mTokenByThirdPartyToken;
    }

    public String getUserGrant() {
        return getRemoteUrl() + mUserGrant;
    }

    public String getValidateEmail() {
        return getRemoteUrl() + mValidateEmail;
    }

    /**
     * Takes effect on the next getter call; the parameter shadows the field, hence this.mType.
     */
    public void setEnvironment(EnvType mType) {
        this.mType = mType;
    }
}
