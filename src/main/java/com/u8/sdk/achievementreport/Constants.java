/*
 * Holds the endpoint, request-key and result-code tables for the binding-code and achievement
 * calls. UrlConstants keeps the chosen environment and region in mutable static fields, and
 * getRemoteUrl combines them to pick one of eight base hosts. setEnvironment and setIsOversea
 * therefore have to run before Request builds a URL to affect it. RequestCode lists states the
 * server puts in its response body, while GetBindCode and UploadCode are the codes handed to
 * callers.
 */
package com.u8.sdk.achievementreport;

import android.text.TextUtils;

public class Constants {
    public static class UrlConstants{
        public static final String DEV = "dev";
        public static final String STABLE = "stable";
        public static final String STAGING = "staging";
        public static final String PROD = "prod";

        private static final class overseasUrls {
            private static final String remoteUrl = "https://binding-api-account-prod.publisher-global.example";
            private static final String stagingRemoteUrl = "https://binding-api-account-staging.publisher-global.example";
            private static final String stableRemoteUrl = "https://binding-api-account-stable.publisher-global.example";
            private static final String devRemoteUrl = "https://binding-api-account-dev.publisher-global.example";
        }

        private static final String remoteUrl = "https://binding-api-account-prod.publisher-cn.example";
        private static final String stagingRemoteUrl = "https://binding-api-account-staging.publisher-cn-test.example";
        private static final String stableRemoteUrl = "https://binding-api-account-stable.publisher-cn-test.example";
        private static final String devRemoteUrl = "https://binding-api-account-dev.publisher-cn-test.example";
        public static final String getBindCodePath = "/account/binding/v1/get_code_by_token";
        public static final String getUploadAchievementPath = "/account/achievement/v1/apply";
        /**
         * Defaults to production. setEnvironment ignores null or empty input, so the previous
         * value stays.
         */
        private static String environment = PROD;
        private static boolean isOversea = false;

        public static String getGetUploadAchievementPath(){
            return getUploadAchievementPath;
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
            // The initial value is the production host of the chosen region. The empty default
            // branch returns it for an unknown environment such as "test".
            String url = isOversea ? overseasUrls.remoteUrl : remoteUrl;
            // environment is never null because setEnvironment rejects empty input, so this String
            // switch cannot throw a NullPointerException.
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



    public static class RequestKey{
        public static final String CODE = "code";
        public static final String TOKEN = "token";
    }

    /**
     * States read from the state field of the response body, not HTTP status codes.
     */
    public static class RequestCode{
        /**
         * 内部编码：请求成功
         */
        public static final int INNER_SUCCESS = 0;
        public static final int TOKEN_INVALID = 100;
        public static final int CODE_ERROR = 107;
    }
    /**
     * Codes passed to BindingCodeCallback. reportAchievement also reuses NEED_LOGIN, LOGIN_INVALID
     * and NETWORK_ERROR from this table.
     */
    public static class GetBindCode{
        // 自定义错误码，和sdk错误码区分开来
        public static int SUCCESS = 0;
        public static int LOGIN_INVALID = 1;
        public static int NEED_LOGIN = 2;
        public static int CODE_ERROR = 3;
        public static int NETWORK_ERROR = 100;
    }

    /**
     * Upload result codes; ALREADY_UPLOAD answers a report made while another is still in flight.
     */
    public static class UploadCode{
        public static int SUCCESS = 0;
        public static int LOGIN_INVALID = 1;
        public static int NEED_LOGIN = 2;
        public static int ALREADY_UPLOAD = 3;
        public static int NETWORK_ERROR = 100;
    }

    /**
     * Passed as the message in place of a server state when JSON cannot be parsed.
     */
    public static final String COMMON_ERROR_JSON_EXCEPTION = "-30000";
}
