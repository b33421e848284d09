/*
 * Defines int result and error codes as constants, grouped by comment into general, account,
 * device binding, identity check, login, pay, init, user center and ad or network sections. Many
 * values recur across sections and some within one. For example, 0, 1, 2, 101, 102 and 200 each
 * name several cases, so a value alone does not identify its case.
 */
package com.prinoria.sdk.constant;

/**
 * SDK 错误回调
 */
public class SDKCode {
    // 通用错误码
    public static final int HTTP_RESPONSE_ERROR = 200;
    /**
     * An alias, not a separate value: it takes HTTP_RESPONSE_ERROR's 200, which SDK_CODE_PAY_BOX
     * also uses.
     */
    public static final int RESPONSE_ERROR = HTTP_RESPONSE_ERROR;  //请求返回错误
    public static final int REQUEST_DATA_ERROR = 400; // 请求参数错误
    /**
     * 102 is also PAY_NO_CALLBACK.
     */
    public static final int ROLE_ID_DELETING = 102;
    //SDK 公共回调
    public static final int SDK_CODE_PARAMS_ERROR = 2;
    public static final int SDK_CODE_DEVICE_TOKEN_ERROR = 109;  //获取token失败
    /**
     * 101 is shared with GUEST_TOKEN_ERROR and PAY_UNPAID.
     */
    public static final int SDK_CODE_USER_UN_REGISTER = 101;
    public static final int SDK_CODE_FRAGMENT_RESULT_OK = 0;    //fragment 结果成功
    public static final int SDK_CODE_FRAGMENT_RESULT_CANCEL = 1; //fragment 取消
    public static final int SDK_CODE_FRAGMENT_RESULT_ERROR = 2; //fragment 错误
    //验证成功
    public static final int SDK_CODE_VALIDATE_SUCCESS = 0;
    /**
     * SDK_CODE_VALIDATE_EMAIL equals HTTP_VALIDATE_EMAIL at 5, as the device-check pair below does
     * at 7.
     */
    public static final int SDK_CODE_VALIDATE_EMAIL = 5;
    public static final int HTTP_VALIDATE_EMAIL = 5;
    //删除账户
    public static final int HTTP_DELETE_ACCOUNT = 8;
    //封禁账号
    public static final int HTTP_BAN_ACCOUNT = 10;
    //token无效或者失效
    public static final int HTTP_TOKEN_ERROR = 3;
    //设备校验
    public static final int SDK_CODE_VALIDATE_DEVICES = 7;
    public static final int HTTP_VALIDATE_DEVICES = 7;
    public static final int GUEST_TOKEN_ERROR = 101;
    // 账号邮箱已注册
    public static final int EMAIL_HAS_REGISTED = 103;
    // 游客账号PlayerID正在删除中
    public static final int GUEST_ROLE_ID_DELETING = 104;
    // 游戏账号PlayerID正在删除中
    public static final int HTTP_ROLE_ID_DELETING = 200106;
    /**
     * 600107 is the only code in the 6xxxxx range.
     */
    public static final int HTTP_INTEGRITY_TOKEN = 600107;
    // 结果返回OK
    public static final int HTTP_STATUS_OK = 0;
    public static final int HTTP_STATUS_VERIFY = 1;

    /**
     * Device-binding codes run 400001 to 400007 without gaps; six-digit codes elsewhere group the
     * same way, 2001xx for login, 3001xx for pay checks and 50000x for identity checks.
     */
    public static final int TEST_DEVICE_BIND = 400001; // 试玩设备绑定
    public static final int TEST_DEVICE_BIND_NUM_LIMIT = 400002; // 游戏试玩设备数量限制
    public static final int SILENT_DEVICE_BIND = 400003; // 静默设备绑定(通用)
    public static final int GAME_DEVICE_BIND_NUM_LIMIT = 400004; // 设备绑定数量限制(通用)
    public static final int BIND_TEST_DEVICE_SUCCESS = 400005; // 试玩设备绑定成功
    public static final int BIND_TEST_DEVICE_FAIL_BY_BIZ = 400006; // 试玩设备绑定失败(例如：安全校验失败)
    public static final int BIND_TEST_DEVICE_FAIL_BY_NETWORK = 400007; // 试玩设备绑定失败(例如：网络等异常)

    //越南身份证校验返回码
    public static final int VIETNAM_IDENTITY_VERIFICATION = 500001;
    public static final int VIETNAM_IDENTITY_VERIFICATION_NET_FAILED = 500002;   //网络failed
    public static final int VIETNAM_IDENTITY_VERIFICATION_BIZ_FAILED = 500003;   //业务failed

    //登录错误码
    public static final int VERIFY_FAILED = 200100;
    public static final int TOKEN_ERROR = 200101;
    public static final int DELETE_ACCOUNT = 200102;
    /**
     * SDK_CODE_LOGIN_CANCEL and SDK_CODE_LOGIN_FAILED reuse 1 and 2 from this run of 0 to 4, so
     * these names cannot all be case labels in one Java switch, which rejects duplicate labels.
     */
    public static final int SDK_CODE_LOGIN_SUCCESS = 0;
    public static final int SDK_CODE_LOGIN_NOT_INIT = 1;
    public static final int SDK_CODE_LOGIN_ING = 2;
    public static final int SDK_CODE_LOGIN_IN_OTHER_STATUS = 3;
    public static final int SDK_CODE_LOGIN_PARAMS_ERROR = 4;
    public static final int SDK_CODE_LOGIN_CANCEL = 1;
    public static final int SDK_CODE_LOGIN_FAILED = 2;
    //登录失败 但可以支付
    public static final int SDK_CODE_LOGIN_FAILED_CAN_PAY = 3;
    //游客支付错误码
    public static final int SDK_CODE_GUEST_PAY = 115;
    public static final int SDK_CODE_PAY_HAS_PAID = 116;

    //客服错误码
    public static final int SDK_CODE_OPEN_CUSTOMER_SERVICE_SUCCESS = 0;
    public static final int SDK_CODE_OPEN_CUSTOMER_SERVICE_NOT_INIT = 1;
    public static final int SDK_CODE_OPEN_CUSTOMER_SERVICE_PARAMS_ERROR = 2;

    //合规错误码
    public static final int SDK_CODE_REQUEST_MESSAGE_SUCCESS = 0;
    public static final int SDK_CODE_REQUEST_MESSAGE_NOT_INIT = 1;
    public static final int SDK_CODE_REQUEST_MESSAGE_PARAMS_ERROR = 2;
    public static final int SDK_CODE_UPDATE_AGREEMENT = 8;


    //支付错误码
    public static final int SDK_CODE_IS_PAY_ING = 2;    //正在支付
    /**
     * SDK_CODE_PAY_FAILED and SDK_CODE_PAY_CANCEL are both 1, so a result of 1 alone cannot tell
     * failure from cancel.
     */
    public static final int SDK_CODE_PAY_FAILED = 1;
    public static final int SDK_CODE_PAY_ITEM_ALREADY_OWNED = 3; //商品已存在
    public static final int SDK_CODE_PAY_NOT_ALLOW_PAY = 4; //通道不允许支付
    public static final int SDK_CODE_PAY_NOT_ACTIVITY = 5; //activity lifecycle 不在onresume之前
    public static final int SDK_CODE_PAY_CANCEL = 1; //支付取消
    //判断TAG标签上的状态
    public static final int PAY_UNPAID = 101; //未支付
    public static final int PAY_CONFIRM_UNPAID = 100; //确认支付
    public static final int PAY_NO_CALLBACK = 102; //本地推未回调
    /**
     * Order check and result-fetch errors occupy 300101 to 300105 consecutively.
     */
    public static final int PAY_CHECK_ORDER_ERROR = 300101;
    public static final int PAY_CHECK_ORDER_NETWORK_ERROR = 300102;
    public static final int PAY_GET_RESULT_ERROR = 300103;
    public static final int PAY_GET_RESULT_NETWORK_ERROR = 300104;
    public static final int PAY_GET_RESULT_TIME_OUT = 300105;
    public static final int SDK_CODE_PAY_SUCCESS = 0;
    /**
     * 200 here also equals HTTP_RESPONSE_ERROR.
     */
    public static final int SDK_CODE_PAY_BOX = 200;
    public static final int SDK_CODE_PAY_FREE = 201;
    public static final int SDK_CODE_PAY_CALLBACK_IS_NULL = 6; //回调为空
    public static final int SDK_CODE_PAY_PARAMS_ERROR = 7; //传参错误

    //初始化错误码
    public static final int SDK_CODE_INIT_PARAMS_ERROR = 4;
    public static final int SDK_CODE_INT_ALREADY = 3;
    public static final int SDK_CODE_INIT_SUCCESS = 0;
    public static final int SDK_CODE_INIT_CONFIG_FAILED = 1;
    public static final int SDK_CODE_INIT_ING = 2;

    //用户中心
    public static final int USER_CENTER_SUCCESS = 0;
    public static final int USER_CENTER_NEED_LOGIN = 1;    //没有登录,需要先登录
    public static final int USER_CENTER_USER_CENTER_ALREADY_OPEN = 2;    //用户中心已经打开
    public static final int USER_CENTER_OTHER_STATUS = 3;    //其他状态
    public static final int USER_CENTER_NOT_ACTIVITY = 5;    //Activity 不在前台
    public static final int USER_CENTER_CLOSE = 6;    //用户中心关闭

    //广告错误码
    public static final int SDK_CODE_QUERY_SUCCESS = 0;//查询成功，结果一律返回0
    public static final int GRANT_SUCCESS = 200001; //广告激励成功
    /**
     * Transport errors are negative, from -1000 to -1015; -1003 to -1005 and -1011 are not defined
     * here, and the list is not in numeric order.
     */
    public static final int HTTP_CONNECTION_SHUTDOWN_ERROR = -1013;
    public static final int HTTP_SOCKET_ERROR = -1010;
    public static final int HTTP_SSL_PEER_UNVERIFIED_ERROR = -1009;
    public static final int HTTP_CONNECT_ERROR = -1008;
    public static final int HTTP_PROTOCOL_ERROR = -1007;
    public static final int HTTP_EOF_ERROR = -1006;
    public static final int HTTP_FILE_NOT_FOUND_ERROR = -1012;
    public static final int HTTP_NETWORK_ERROR = -1002;
    public static final int HTTP_SSL_ERROR = -1001;
    public static final int HTTP_TIME_OUT = -1000;
    public static final int HTTP_STREAM_RESET_ERROR = -1014;
    public static final int HTTP_INTERRUPTED_IO_ERROR = -1015;
    /**
     * A positive network code, separate from the negative run above.
     */
    public static final int HTTP_REQUEST_NETWORK_ERROR = 100000;
    //返回成功
    public static final int HTTP_INNER_SUCCESS = 0;
    //返回失败
    public static final int HTTP_INNER_FAIL = 1;
}
