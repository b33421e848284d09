/*
 * Process-wide constants and mutable static state shared by the SDK's modules, with no behaviour
 * of its own beyond the fixed version info. Flags here are written and read from other classes:
 * SDKConfig sets isInit around its config request and clears isNeedConfig after a successful
 * parse. Integer codes come in separate groups whose values overlap, so a value only has meaning
 * inside its own group.
 */
package com.prinoria.sdk.constant;

import com.prinoria.sdk.module.login.bean.DeviceItem;

import java.util.ArrayList;
import java.util.List;

public class SDKConst {
    public static final String SDK_ERROR = "sdk_error";

    //当前是否正在初始化
    public static boolean isInit = false;

    public static String sAPPCode;
    public static boolean isHelpshiftSuccess = true;

    /**
     * Request-kind codes for separate operations; the values 1, 2 and 3 each appear twice below,
     * so compare a value only against the group used by the same request.
     */
    public static final int SDK_LOGIN_THIRD_PARTY = 0;
    public static final int SDK_VALIDATE_THIRD_PARTY = 3;// 用户是否绑过该第三方平台
    public static final int SDK_GUEST_UPGRADE = 4;//游客升级
    public static final int SDK_BIND_EMAIL = 1;//邮箱绑定
    public static final int SDK_UNBIND_THIRD_PARTY = 2;// 第三方账号解绑
    public static final int SDK_BIND_THIRD_PARTY = 1;// 第三方平台账号绑定
    public static final int SDK_VERIFY_EMAIL = 2;
    public static final int SDK_REGISTER_EMAIL_CODE = 3;
    public static final int SDK_FORGET_PASS = 7;
    public static final int SDK_CHECK_DEVICE_EMAIL_VERIFY = 0x05;
    public static boolean VERIFY_FAILED = false;
    public static boolean isCancelAccount = false;//是否发起账号注销

    public static final long LONG_DURATION_TIMEOUT = 10000;

    //登陆渠道（邮箱登录、google登录、facebook登录、apple登录、推特登录、游客登录）
    public static final int LOGIN_TYPE_EMAIL = 1;
    public static final int LOGIN_TYPE_GOOGLE = 2;
    public static final int LOGIN_TYPE_FACEBOOK = 3;
    public static final int LOGIN_TYPE_APPLE = 4;
    public static final int LOGIN_TYPE_TWITTER = 5;
    public static final int LOGIN_TYPE_GUEST = 6;
    /**
     * 7 follows the six channels listed in the comment above and has no entry there.
     */
    public static final int LOGIN_TYPE_MORE = 7;

    //设备列表
    public static List<DeviceItem> mList = new ArrayList<>();

    //当前账号类型
    public static int sAccountType = 0;
    //当前登陆方式
    public static int sLoginModel = 0;
    public static int sThirdPartyType = 0;
    //普通登陆还是第三方登陆
    public static int sLoginType = 0;
    public static boolean isLogin = false;
    public static int HTTP_CODE = -100;//默认值

    //封禁需要的字段
    public static String sBanReason;
    public static String sBanEndTs;
    public static int sBanStartTs = 0;

    public static String sDeleteRequestTs;
    public static String sDeleteCommitTs;

    //横竖屏
    public static int mOrientation;

    //是否需要拉取配置
    public static boolean isNeedConfig = true;

    //点击快速登陆是防止重复操作
    public static boolean IS_CLICK_QUICK_LOGIN = false;

    public static boolean sGrant = true;
    public static boolean sBasic = true;

    public static boolean isGooglePay = false;

    public static boolean API_BASIC = false;

    //语言环境
    public static boolean isInitLan = false;

    //用户中心跳转分类type
    public static final int USER_CENTER_TYPE_ACCOUNT_MANAGEMENT = 1;// 账号管理
    public static final int USER_CENTER_TYPE_CLEAN_UP_SESSION = 2;//清理session
    public static final int USER_CENTER_TYPE_TERMS_OF_AGREEMENT = 3;//用户协议
    public static final int USER_CENTER_TYPE_CANCEL_ACCOUNT = 4;//账号注销
    public static final int USER_CENTER_TYPE_CUSTOMER_SERVICE = 5;//客服

    // 授权类别
    public static final int SDK_GRANT_TYPE_GAME = 0;
    public static final int SDK_GRANT_TYPE_OTHER = 1;

    //icon type
    public static final int ICON_TIPS_INFO = 0x01;
    public static final int ICON_TIPS_QUESTION = 0x02;

    public enum TopBarType {
        BACK, CLOSE
    }

    public enum ButtonType {
        NO, YES
    }

    public enum DialogSizeType {
        SMALL, MIDDLE
    }

    public enum DialogButtonType {
        TIPS, CONFIRM
    }

    public enum DialogLifeCycleType {
        CREATE, RESUME, PAUSE
    }

    public enum DialogCallBackType {
        YES, NO, CLOSE
    }

    public static class SDKInfo {
        /**
         * Both return constant literals, so the reported version changes only with this source.
         */
        public static String getSDKVersion() {
            return "1.20.0";
        }

        public static int getSDKVersionCode() {
            return 1200;
        }
    }

    /**
     * These start at 0 and are not assigned in this class; the two SCALE values beside them are
     * fixed fractions below 1.
     */
    public static int LOGIN_DIALOG_WIDTH = 0;
    public static int LOGIN_DIALOG_HEIGHT = 0;
    public static final float SCALE_WIDTH = 0.41f;
    public static final float SCALE_HEIGHT = 0.92f;
    public static int SCREEN_WIDTH = 0;
    public static int SCREEN_HEIGHT = 0;
    //是否需要验证码
    public static boolean IS_CAPTCHA_VERIFY = false;
    public static int SEND_EMAIL_TYPE = 0;

    /**
     * Empty strings rather than null until assigned, so concatenating them never yields "null".
     */
    public static String NONCE = "";

    public static String CHECK_DATA = "";

    //支付相关参数
    public static String ORDER_ID = "";
    /**
     * Payment fields start empty and are not assigned in this class.
     */
    public static String CHANNEL_PRODUCT_ID = "";
    public static String PRODUCT_ID = "";
    public static String ORDER_DATA = "";

    //解绑角色通知
    public static int sNoticeTimeStart = 0;
    public static int sNoticeTimeEnd = 0;

    public static int sNoticeCommitTimeStart = 0;
    public static int sNoticeCommitTimeEnd = 0;
}
