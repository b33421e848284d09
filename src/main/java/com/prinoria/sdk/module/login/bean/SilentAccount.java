/*
 * Static slots with the same fields as CurrentUser, holding a second account apart from the
 * current session. The class is Serializable, but every field is static, so serializing an
 * instance carries none of these values.
 */
package com.prinoria.sdk.module.login.bean;

import java.io.Serializable;

public class SilentAccount implements Serializable {
    private static final long serialVersionUID = 248559282604132961L;
    // 基本信息
    public static String sToken;        // token
    public static String sDeviceToken;  // 设备token
    public static String sHgId;         // id
    public static String sNickName;     // nickName
    public static String sEmail;        // email
    public static boolean sLatestUserAgreement; // 是否为最新版本的用户协议
    public static String sTime;         // 存储的时间
    public static int sLoginType;    // 登录类型

    // 临时用户相关
    public static String sGuestToken;
    public static String sUid;
    public static String sCode;
    public static String sDeleteRequestTs;
    public static String sDeleteCommitTs;
}
