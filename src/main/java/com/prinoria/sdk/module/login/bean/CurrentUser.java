/*
 * Process-wide session state held in static fields. recordUser copies every field of a CacheUser
 * into them and logs each, masking the two tokens. resetUser either promotes the first cached user
 * from UserInfo or clears the session. Neither method touches the guest fields.
 */
package com.prinoria.sdk.module.login.bean;

import com.prinoria.sdk.utils.LogHelper;

import java.util.LinkedList;

public class CurrentUser {
    public static String sToken;        // token
    public static String sDeviceToken;  // 设备token
    public static String sHgId;         // id
    public static String sNickName;     // nickName
    public static String sEmail;        // email
    public static boolean sLatestUserAgreement; // 是否为最新版本的用户协议
    public static String sTime;         // 存储的时间

    public static int sLoginType;       // 登录类型

    // 临时用户相关
    public static String sGuestToken;
    public static String sUid;
    public static String sCode;
    public static String sDeleteRequestTs;
    public static String sDeleteCommitTs;

    /**
     * The list's first entry becomes current, so the order of UserInfo's cache decides which
     * account is restored.
     */
    public static void resetUser() {
        LinkedList<CacheUser> cacheUserList = UserInfo.getInstance().getCacheUserInfo();
        if (cacheUserList != null && cacheUserList.size() > 0) {
            // 第一个缓存用户覆盖当前用户
            recordUser(cacheUserList.get(0));
        } else {
            // 没有缓存用户可供替换，清空当前用户
            sToken = "";
            sHgId = "";
            sDeviceToken = "";
            sNickName = "";
            sEmail = "";
            sLatestUserAgreement = false;
            sTime = "";
            // -1 marks "no login type", distinct from the 0 that a missing JSON key or unset int
            // gives.
            sLoginType = -1;
        }
    }

    /**
     * A null argument throws on the first getter call.
     */
    public static void recordUser(CacheUser cacheUser) {
        sToken = cacheUser.getToken();             // token
        sHgId = cacheUser.getHgId();               // id
        sDeviceToken = cacheUser.getDeviceToken(); // 设备token
        sEmail = cacheUser.getEmail();             // email
        sNickName = cacheUser.getNickName();       // nickName
        sLatestUserAgreement = cacheUser.isLatestUserAgreement(); // 是否为最新版本的用户协议
        sTime = cacheUser.getTime();               // 存储的时间
        sLoginType = cacheUser.getLoginType();    // 登录类型

        // token不写入日志，只记录是否存在
        LogHelper.Log("recordUser sToken:" + (sToken == null || sToken.isEmpty() ? sToken : "***"));
        LogHelper.Log("recordUser sHgId:" + sHgId);
        LogHelper.Log("recordUser sDeviceToken:"
                + (sDeviceToken == null || sDeviceToken.isEmpty() ? sDeviceToken : "***"));
        LogHelper.Log("recordUser sEmail:" + sEmail);
        LogHelper.Log("recordUser sNickName:" + sNickName);
        LogHelper.Log("recordUser sLatestUserAgreement:" + sLatestUserAgreement);
        LogHelper.Log("recordUser sTime:" + sTime);
        LogHelper.Log("recordUser sLoginType:" + sLoginType);
    }
}
