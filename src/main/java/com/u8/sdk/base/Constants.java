/*
 * Holds the SDK-wide constants: config file names, request keys, response codes, plugin class
 * names and the server URL table. RequestCode mixes three groups of values: negative client-side
 * network codes, HTTP statuses, and states from the server's response body. Callers have to
 * compare against the right group. UrlConstants keeps environment and region in static fields that
 * getRemoteUrl reads on every call, so changing them redirects every request built from it
 * afterwards. The path getters only return fixed suffixes to append to that base.
 */
package com.u8.sdk.base;

import android.text.TextUtils;

public class Constants {
    public static final String SDK_VERSION = "1.2.0";
    public static final String SDK_PARAMS_CONFIG_FILE = "u8_developer_config.properties";
    public static final String SDK_PLUGIN_CONFIG_FILE = "u8_plugin_config.xml";
    /**
     * Name of the asset that U8LocalConfig.init opens and parses as one JSON object.
     */
    public static final String U8_CONFIG_JSON = "u8config.json";
    /**
     * Sentinel for a missing response body. Being negative, it cannot collide with an HTTP status.
     */
    public static final int COMMON_ERROR_NULL_RESPONSE = -10000;
    /**
     * These error codes are strings because they travel as callback messages rather than as
     * numeric codes. The first has the same value as the achievement package's marker.
     */
    public static final String COMMON_ERROR_JSON_EXCEPTION = "-30000";

    public static final String COMMON_ERROR_OTHER_EXCEPTION = "-40000";

    /**
     * JSON field names used in request and response bodies.
     */
    public static class RequestKey{
        public static final String CODE = "code";
        public static final String ERROR = "error";
        public static final String DATA = "data";
        public static final String DATA_TYPE = "dataType";
        public static final String BAN_END_TS = "banEndTs";
        public static final String BAN_START_TS = "banStartTs";
        public static final String ORDER_ID = "orderId";
        public static final String PRODUCT_CODE = "productCode";
        public static final String UID = "uid";
        public static final String ACHIEVEMENT = "achievement";
        public static final String TOKEN = "token";
        public static final String CONFIG = "config";
        public static final String OAUTH2CODE = "oauth2Code";
        public static final String OAUTH2TOKEN = "oauth2Token";
        public static final String SIGN_PARAMS = "signParams";
        public static final String PRODUCT_LIST = "productList";
        public static final String DLC_LIST = "dlcList";
        public static final String STATUS = "status";
        /** 是否未成年 */
        public static final String IS_MINOR = "isMinor";
    }

    /**
     * Values from -1000 to -1015 are client-side network failures, 200 and 401 are HTTP-level, and
     * 0, -1, 3, 6, 8 and 200100 are body states. TOKEN_INVALID here is 3, while the achievement
     * package's is 100, so the two tables cannot be swapped.
     */
    public static class RequestCode{
        /**
         * SDK内部错误码：网络状况
         */
        public static final int NETWORK_ERROR = -1002;
        /** HTTP 错误码：protocol error */
        public static final int PROTOCOL_ERROR = -1007;
        /** HTTP 错误码：end of file */
        public static final int EOF_ERROR = -1006;
        /** HTTP 错误码：socket error */
        public static final int SOCKET_ERROR = -1010;
        /** HTTP 错误码：SSL */
        public static final int SSL_ERROR = -1001;
        /** HTTP 错误码：SSL 认证错误*/
        public static final int SSL_PEER_UNVERIFIED_ERROR = -1009;
        /** HTTP 错误码：网络超时*/
        public static final int TIME_OUT = -1000;
        /** HTTP 错误码：文件不存在*/
        public static final int FILE_NOT_FOUND_ERROR = -1012;
        /** HTTP 错误码：connection shutdown*/
        public static final int CONNECTION_SHUTDOWN_ERROR = -1013;
        /** HTTP 错误码：stream reset*/
        public static final int STREAM_RESET_ERROR = -1014;
        /** HTTP 错误码：interrupted io exception*/
        public static final int INTERRUPTED_IO_ERROR = -1015;
        /** HTTP 错误码：返回异常 */
        public static final int RESPONSE_ERROR = 200;
        /** HTTP 错误码：401 */
        public static final int RESPONSE_ERROR_401 = 401;
        /**
         * SDK内部错误码：连接错误
         */
        public static final int CONNECT_ERROR = -1008;
        /**
         * 内部编码：请求成功
         */
        public static final int INNER_SUCCESS = 0;
        /**
         * 内部编码：请求失败
         */
        public static final int INNER_FAIL = -1;

        /**
         * 内部编码：验证失败
         */
        public static final int VERIFY_FAILED = 200100;

        /**
         * 内部编码：token失效
         */
        public static final int TOKEN_INVALID = 3;
        /**
         * 内部编码：验证错误
         */
        public static final int VERIFY_CODE = 6;

        /**
         * 内部编码：CODE无效
         */
        public static final int CODE_INVALID = 8;
    }

    public static final String MSG_EXCLUDE = "NOT_IMPL";


    /**
     * Same environment and region switch as the achievement package's UrlConstants, but with
     * separate state: setting one does not change the other. These base hosts end in a path prefix
     * that the path constants are appended to.
     */
    public static class UrlConstants{
        public static final String DEV = "dev";
        public static final String STABLE = "stable";
        public static final String STAGING = "staging";
        public static final String PROD = "prod";

        private static final class overseasUrls {
            private static final String remoteUrl = "https://u8.publisher-global.example/u8";
            private static final String stagingRemoteUrl = "https://u8-staging.publisher-global.example/u8";
            private static final String stableRemoteUrl = "https://u8-stable.publisher-global.example/u8";
            private static final String devRemoteUrl = "https://u8-dev.publisher-global.example/u8";
        }

        private static final String remoteUrl = "https://as.publisher-cn.example/u8";
        private static final String stagingRemoteUrl = "https://core-api-account-staging.publisher-cn-test.example/u8";
        private static final String stableRemoteUrl = "https://core-api-account-stable.publisher-cn-test.example/u8";
        private static final String devRemoteUrl = "https://core-api-account-dev.publisher-cn-test.example/u8";
        public static final String getBindCodePath = "/account/binding/v1/get_code_by_token";
        private static final String tokenByChannelTokenPath = "/user/auth/v2/token_by_channel_token";
        private static final String grantPath = "/user/auth/v2/grant";
        private static final String configPath = "/app/v1/config";
        private static final String queryProductListPath = "/pay/v1/get_all_product_list";
        private static final String queryDLCListPath = "/pay/v1/get_dlc_list";
        private static final String orderCheckPath = "/pay/order/v1/check";
        private static final String queryOrderPath = "/pay/order/v1/state";
        private static final String createOrderPath = "/pay/order/v1/create";
        // 查询华为DLC列表
        public static final String huaweiQueryDLCListPath = "/user/info/v1/get_hw_dlc";
        /**
         * Defaults to production; only setEnvironment with non-empty text changes it.
         */
        private static String environment = PROD;
        /**
         * False selects the domestic host table; setIsOversea(true) switches every later URL to
         * the overseas one.
         */
        private static boolean isOversea = false;

        public static String getTokenByChannelTokenPath() {
            return tokenByChannelTokenPath;
        }

        public static String getGrantPath() {
            return grantPath;
        }

        public static String getConfigPath() {
            return configPath;
        }

        public static String getQueryProductListPath(){
            return queryProductListPath;
        }
        public static String getQueryDLCListPath(){
            return queryDLCListPath;
        }

        public static String getOrderCheckPath(){
            return orderCheckPath;
        }

        public static String getHuaweiQueryDLCListPath(){
            return huaweiQueryDLCListPath;
        }

        public static String getQueryOrderPath(){
            return queryOrderPath;
        }

        public static String getCreateOrderPath(){
            return createOrderPath;
        }

        public static void setEnvironment(String env) {
            if (TextUtils.isEmpty(env)) {
                return;
            }

            environment = env;
        }

        public static void setIsOversea(boolean oversea) {
            isOversea = oversea;
        }

        public static String getGetBindCodePath(){
            return getBindCodePath;
        }

        public static String getRemoteUrl(){
            // An unrecognized environment falls through the empty default branch and keeps this
            // value. For example, environment "qa" with isOversea true yields the overseas
            // production host.
            String url = isOversea ? overseasUrls.remoteUrl : remoteUrl;
            // Never null, because the field starts as PROD and setEnvironment rejects empty input,
            // so the String switch cannot throw.
            switch (environment) {
                case PROD:
                    url = isOversea ? overseasUrls.remoteUrl : remoteUrl;
                    break;
                case STAGING:
                    url = isOversea ? overseasUrls.stagingRemoteUrl : stagingRemoteUrl;
                    break;
                case STABLE:
                    url = isOversea ? overseasUrls.stableRemoteUrl : stableRemoteUrl;
                    break;
                case DEV:
                    url = isOversea ? overseasUrls.devRemoteUrl : devRemoteUrl;
                    break;
                default:
            }
            return url;
        }
    }

    /**
     * Top-level section names inside the JSON config; U8LocalConfig's getters take keys like
     * these.
     */
    public static class U8CONFIG {
        /**
         * 插件配置
         */
        public static final String PLUGINS = "plugins";
        /**
         * 隐私协议
         */
        public static final String SPLASH_PROTOCOL = "splashProtocol";
        /**
         * 事件日志配置
         */
        public static final String EVENT_LOG = "eventlog";
        /**
         * AppsFlyer 配置
         */
        public static final String APPS_FLYER = "appsFlyer";
        /**
         * OceanEngine 配置
         */
        public static final String OCEAN_ENGINE = "oceanEngine";
        /**
         * 更新配置
         */
        public static final String UPDATE_APP = "updateAPP";
    }
    /**
     * SDK Plugin Name
     */
    public static final String PLUGIN_NAME_USER = "com.u8.sdk.CommonUser";
    /**
     * Plugin identifiers are given as fully qualified class names under the SDK package.
     */
    public static final String PLUGIN_NAME_PAY = "com.u8.sdk.CommonPay";
    public static final String PLUGIN_NAME_COMMONEXT = "com.u8.sdk.CommonExtension";
    /** 启动引导页 */
    public static final String PLUGIN_NAME_SPLASH_PROTOCOL = "com.u8.sdk.SplashProtocolPlugin";
    /** 事件日志统计 */
    public static final String PLUGIN_NAME_OCEAN_ENGINE = "com.u8.sdk.OceanEngine";
    public static final String PLUGIN_NAME_APPS_FLYER = "com.u8.sdk.AppsFlyer";
    public static final String PLUGIN_NAME_UPDATE_APP = "com.u8.sdk.UpdateApp";
}
