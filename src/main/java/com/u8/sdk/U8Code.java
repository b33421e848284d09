/*
 * Groups the constants passed between channel SDKs, U8SDK and the game. Each nested class is its
 * own code space, and almost all number from 0, so a value has meaning only together with the
 * class it came from. Operations often have a ChannelSDK class and a U8 class with different
 * numbering: pay cancel is 1 in both, but need-login is 2 on the channel side and 5 on the U8
 * side, so moving between them needs an explicit mapping. U8RequestStatusCode uses 101 for both a
 * missing game role and an unpaid order. The top-level ints are message types naming the kind of
 * result a callback carries.
 */
package com.u8.sdk;

/**
 * 约定的错误码
 *
 */
public class U8Code {

    // 渠道SDK初始化结果状态码
    public static class ChannelSDKInitStatusCode {
        public static final int INIT_SUCCESS = 0;                              //初始化成功
        /**
         * Only 0 and 1 are defined here; the U8-side init set uses 1 for a repeated init instead.
         */
        public static final int INIT_FAILED = 1;                               //初始化失败
    }

    // 渠道SDK登陆结果状态码
    public static class ChannelSDKLoginStatusCode {
        public static final int LOGIN_SUCCESS = 0;                             //登录成功
        public static final int LOGIN_CANCEL = 1;                              //取消登陆
        /**
         * Value 2 is not used; VALIDATION_FAILED is 10, the same number as in U8LoginResultCode.
         */
        public static final int LOGIN_OFFLINE = 3;                             //离线登录
        public static final int VALIDATION_FAILED = 10;                        //自定义:渠道需要自己在渠道后台设置二次校验接口
    }

    // 渠道SDK查询商品列表结果状态码
    public static class ChannelSDKQueryProductListCode {
        public static final int QUERY_SUCCESS = 0;                             //查询成功
    }

    // 渠道SDK查询DLC列表结果状态码
    public static class ChannelSDKQueryDLCListCode {
        public static final int QUERY_SUCCESS = 0;                             //查询成功
        /**
         * Only NEED_LOGIN (2) and UN_KNOW_ERROR (3) line up with ChannelSDKPayStatusCode; value 1
         * means invalid login here but pay cancel there.
         */
        public static final int LOGIN_INVALID = 1;                             //登录状态无效
        public static final int NEED_LOGIN = 2;                                //需要重新登录
        public static final int UN_KNOW_ERROR = 3;                             //查询流程异常
    }

    // 渠道SDK支付结果的状态码
    public static class ChannelSDKPayStatusCode {
        public static final int PAY_SUCCESS = 0;                               //支付流程完成(不保证充值到账)
        public static final int PAY_CANCEL = 1;                                //支付取消
        public static final int NEED_LOGIN = 2;                                //需要重新登录
        public static final int UN_KNOW_ERROR = 3;                             //支付流程异常
    }

    //自定义：初始化代码
    public static class U8InitResultCode {
        public static final int INIT_SUCCESS = 0;               //初始化成功
        /**
         * Channel init failure is 2 here, while ChannelSDKInitStatusCode uses 1 for failure.
         */
        public static final int ALREADY_INIT = 1;               //重复初始化
        public static final int CHANNEL_INIT_FAILED = 2;        //渠道初始化失败
        public static final int INIT_FAILED = 3;                //初始化u8sdk失败
    }

    //自定义：U8渠道SDK是否显示loading面板
    public static class U8ShowLoadingResultCode {
        /**
         * These are strings, not ints, so a check needs string equality, for example
         * "1".equals(value).
         */
        public final static String NOT_SHOW = "0";           //不显示loading面板
        public final static String SHOULD_SHOW = "1";        //显示loading面板
    }
    //自定义：渠道数据上报类型
    public static class U8GrantType{
        public static final int LOGIN = 0;                    //渠道SDK登录上报类型
        /**
         * Both values share a single grant-type space that starts at 0, separate from the message
         * types below.
         */
        public static final int GET_OAUTH2TOKEN = 1;          //渠道SDK获取oauth2_token上报类型
    }


    /********************************************消息队列（回调）*****************************************/

    public static final int INIT_RESULT = 0; //U8SDK初始化结果
    /**
     * Together with INIT_RESULT, the message types run from 0 to 15 with no gaps or repeats, one
     * for each kind of callback.
     */
    public static final int LOAD_EXTRA_CONFIG = 1; //U8SDK初始化结束后，用户初始化自定义配置
    public static final int LOGIN_INVALID = 2; //同账号异地登录后会在《回调方法》收到该code
    public static final int LOGIN_SHOW_LOADING = 3; // 渠道SDK登录后，根据登录结果通知是否显示loading面板
    public static final int LOGIN_RESULT = 4; //渠道SDK登录结果回调
    public static final int GET_OAUTH2TOKEN = 5; //获取oauth2_token结果
    public static final int QUERY_PRODUCT_LIST = 6; //查询商品列表结果
    public static final int QUERY_PURCHASED_DLC_LIST = 7; //查询已购DLC列表结果
    public static final int PAY_SHOW_LOADING = 8; // 支付结束后，出参是是否在支付界面显示Loading面板的标志
    public static final int PAY_RESULT = 9;  //支付结果
    public static final int LOGOUT_RESULT = 10; //登出结果
    public static final int COMMON_EXT = 11; // 联运SDK的接口方法执行结果
    public static final int GET_BINDING_CODE = 12; // 获取到的绑定码会在《回调方法》收到该code
    public static final int UPLOAD_ACHIEVEMENT_RESULT = 13; // 上传成就结果
    public static final int DELETE_ACCOUNT_RESULT = 14; // 删除账号结果
    public static final int SPLASH_PROTOCOL_RESULT = 15; // 隐私协议结果

    /**
     * SplashProtocol返回结果
     * */
    public static class SplashProtocolResult{
        /**
         * Only acceptance has a code; no refusal value is defined.
         */
        public static final int SUCCESS = 0;                                    //用户同意了
    }

    /*******************************************登录结果*******************************************/
    public static class U8LoginResultCode {
        public static final int LOGIN_SUCCESS = 0;              //登录成功
        public static final int LOGIN_CANCEL = 1;               //登录取消
        public static final int LOGIN_GAME_SERVER_MAINTENANCE = 2;//游戏服务器维护中
        public static final int LOGIN_ACCOUNT_BANNED = 3;       //账号已封号
        public static final int LOGIN_ACCOUNT_FAILED = 4;       //登录失败
        public static final int CHANNEL_SDK_NEED_INIT = 5;      //渠道SDK未初始化
        public static final int CHANNEL_SDK_LOGIN_FAILED = 6;   //渠道登录失败
        public static final int LOGIN_REQUEST_U8TOKEN_FAILED = 7; // token验证失败
        public static final int INNER_ERROR = 8;                //U8SDK报错
        public static final int OFFLINE_LOGIN = 9;              //离线登录
        /**
         * 10 also appears in ChannelSDKLoginStatusCode for the same case, while the other login
         * values differ between the two sets, for example offline login is 3 on the channel side
         * and 9 here.
         */
        public static final int VALIDATION_FAILED = 10;         //自定义:二次校验失败
    }


    /*******************************************登出结果*******************************************/
    public static class U8LogoutResultCode {
        public static final int LOGOUT_SUCCESS = 0;             //登出成功
        /**
         * Logout has only two outcomes, so any nonzero value here means 1.
         */
        public static final int INNER_ERROR = 1;                //登出发生u8sdk报错
    }


    /*******************************************U8请求状态码*******************************************/
    public static class U8RequestStatusCode {
        //请求成功
        public static final int REQUEST_SUCCESS = 0;
        //账号封禁
        public static final int LOGIN_ACCOUNT_BANNED = 1;
        //游戏维护
        public static final int LOGIN_GAME_SERVER_MAINTENANCE = 2;
        // 登录失败
        public static final int LOGIN_FAILED_LOGIN = 9;
        // 游戏角色不存在
        public static final int LOGIN_GAME_ROLE_NOT_EXIST = 101;
        // 二次确认订单失败
        public static final int PAY_CONFIRM_UNPAID = 100;
        // 支付失败
        public static final int PAY_UNPAID = 101;
        // 该订单没有回调
        public static final int PAY_NO_CALLBACK = 102;
    }

    /*******************************************U8渠道SDK支付回调状态码*******************************************/
    public static class U8PayResultCode {
        /**
         * U8 pay results run from 0 to 8; compare ChannelSDKPayStatusCode, where 0 only means the
         * channel flow finished.
         */
        public static final int PAY_SUCCESS = 0;                       //支付成功
        public static final int PAY_CANCEL = 1;                        //支付取消
        public static final int QUERY_ORDER_CONFIRM_UNPAID = 2;        //确认订单支付状态，获取到未支付
        public static final int QUERY_ORDER_TIME_OUT = 3;              //查询订单状态时间超时
        public static final int LOGIN_STATUS_INVALID = 4;              //登录状态无效
        public static final int NEED_LOGIN = 5;                        //需要重新登录
        public static final int CHANNEL_SDK_ERROR = 6;                 //渠道端错误
        public static final int U8_REQUEST_FAILED = 7;                 //U8请求错误
        public static final int INNER_ERROR = 8;                       //u8内部错误
    }

    /*************************************************U8渠道SDK查询商品状态码***********************************************/
    public static class U8QueryProductListCode {
        public static final int QUERY_SUCCESS = 0;                      //查询产品列表成功
        /**
         * NEED_INIT is 1 here, while 1 in the DLC and token sets means an invalid login status.
         */
        public static final int NEED_INIT = 1;                          //需要重新初始化
        public static final int CHANNEL_SDK_ERROR = 2;                  //渠道端错误
        public static final int U8_REQUEST_FAILED = 3;                  //U8请求错误
        public static final int INNER_ERROR = 4;                        //u8内部错误
    }

    /*************************************************U8渠道SDK查询DLC列表结果码***********************************************/
    public static class U8QueryDLCListCode {
        public static final int QUERY_SUCCESS = 0;                         //查询DLC列表成功
        /**
         * Values 0 to 2 match U8Oauth2TokenResultCode (success, invalid login status, need login);
         * from 3 on the two sets differ.
         */
        public static final int LOGIN_STATUS_INVALID = 1;               //登录状态无效
        public static final int NEED_LOGIN = 2;                         //需要重新登录
        public static final int CHANNEL_SDK_ERROR = 3;                  //渠道端错误
        public static final int U8_REQUEST_FAILED = 4;                  //U8请求错误
        public static final int INNER_ERROR = 5;                        //u8内部错误
        public static final int UN_KNOW_ERROR = 6;                      //其他错误
    }

    /*************************************************U8渠道SDK获取oauth2.0 token结果码***********************************************/
    public static class U8Oauth2TokenResultCode {
        public static final int REQUEST_SUCCESS = 0;                    //获取成功
        public static final int LOGIN_STATUS_INVALID = 1;               //登录状态无效，重新调用登录接口
        public static final int NEED_LOGIN = 2;                         //需要用户重新进行游戏登录
        public static final int REQUEST_ERROR = 3;                      //其他原因导致的失败
        public static final int INNER_ERROR = 4;                        //u8内部错误
    }

    //自定义：LoadExtraConfig返回状态码
    public static class U8LoadExtraConfigResultCode {
        public static final int LOAD_SUCCESS = 0;                  //读取扩展配置成功
        /**
         * A two-value set like UploadAchievementResult: 0 is success and 1 is failure.
         */
        public static final int INNER_ERROR = 1;                   //读取扩展配置失败
    }


    /***************************************** SharedPreferences读写缓存的key #define****************************/
    public static class U8SPCacheKey {
        /**
         * Key names for SharedPreferences entries; they are static but not final, so assigning one
         * changes the key for every later read and write.
         */
        public static String U8_UID = "u8uid";                          //用户唯一标识(姑且叫做U8_uid吧)
        public static String U8_ACCOUNT = "u8Account";                  //用户中心的账号
        public static String CHANNEL_UID = "channelUid";                //渠道账号的唯一ID
        public static String SDK_PARAMS = "sdkParams";


        //成就上报时间
        public static String UP_DATA_TIME = "up_data_system_time";
        //用户登录成功拿到的u8Config中的配置
        public static String U8CONFIG = "u8Config";
    }

    //自定义：成就上传结果
    public static class UploadAchievementResult{
        public static final int SUCCESS = 0;                   //上传成功
        public static final int FAILED = 1;                    //上传失败
    }

    //删除账号结果
    public static class ChannelSDKDeleteAccount {
        /**
         * Same 0 for success and 1 for failure layout as UploadAchievementResult.
         */
        public static final int DELETE_SUCCESS = 0;                              //删除账号成功
        public static final int DELETE_FAILED = 1;                               //删除账号失败
    }
}
