/*
 * Holds shared constants: the asset file name and the JSON keys that pick an environment's URL
 * table, environment names, network-type labels, and size, batch and timing limits.
 */
package com.quadavio.eventlog.utils;

public class SDKContact {
    /**
     * Tools.getLocalUrlConfig reads one of these three keys, chosen by its REMOTE setting: prod
     * uses URL_CONFIG, staging uses STAGING_URL_CONFIG and dev uses DEV_URL_CONFIG.
     */
    public static final String URL_CONFIG = "url_config"; //对应json的key
    public static final String DEV_URL_CONFIG = "dev_url_config"; //对应json的key
    public static final String STAGING_URL_CONFIG = "staging_url_config"; //对应json的key
    public static final String HG_EVENT_LOG_CONFIG = "HGEventLogConfig.json";

    public static final String REMOTE_DEV = "dev";
    public static final String REMOTE_STAGING = "staging";
    public static final String REMOTE_PROD = "prod";

    public static final String NO_NETWORK = ""; //无网络状态
    public static final String WIFI = "Wi-Fi"; //wifi
    public static final String MOBILE_DATA = "Mobile data"; //移动网络

    /**
     * 128 * 1024 = 131072.
     */
    public static final int MAX_SIZE = 128 * 1024;
    public static final int BATCH_SIZE = 50;
    public static final int MAX_BATCH_SIZE = 100;
    public static final int MAX_EVENT_SIZE = 1000;

    public static final int BATCH_INTERVAL = 10000; //10s

    public static final String OAID_LIB_NAME = "msaoaidsec";
    public static final String OAID_PEM = "eventLog.cert.pem";


}
