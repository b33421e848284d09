/*
 * Integer result codes grouped by range: -1000s for transport failures, -100s for argument checks,
 * -200s and -300 for API state, small non-negatives for outcomes.
 */
package com.quadavio.cloud.game.archive.constant;

public class SDKCode {
    /**
     * Transport codes run from -1000 to -1015, with gaps at -1003 to -1005 and -1011.
     */
    public static final int SSL_ERROR = -1001;
    public static final int TIME_OUT = -1000;
    public static final int PROTOCOL_ERROR = -1007;
    public static final int EOF_ERROR = -1006;
    public static final int NETWORK_ERROR = -1002;
    public static final int CONNECT_ERROR = -1008;
    public static final int SSL_PEER_UNVERIFIED_ERROR = -1009;
    public static final int SOCKET_ERROR = -1010;
    public static final int FILE_NOT_FOUND_ERROR = -1012;
    public static final int CONNECTION_SHUTDOWN_ERROR = -1013;
    public static final int STREAM_RESET_ERROR = -1014;
    public static final int INTERRUPTED_IO_ERROR = -1015;

    public static final int INIT_CONFIG_SUCCESS = 0;
    public static final int INIT_CONFIG_FAILED = 1;

    public static final int STATUS_CONTEXT_ERROR = -100;
    public static final int STATUS_REGION_TAG_ERROR = -101;
    public static final int STATUS_CODE_ERROR = -102;
    public static final int STATUS_CALLBACK_ERROR = -103;
    public static final int STATUS_FILE_PATH_ERROR = -104;
    public static final int STATUS_SLOT_ID_ERROR = -105;
    public static final int STATUS_META_DATA_ERROR = -106;
    public static final int STATUS_GAME_DATA_SIZE_ERROR = -107;
    public static final int STATUS_GAME_INFO_ERROR = -108;

    /**
     * Several names share a value: STATUS_SUCCESS, OK, INIT_CONFIG_SUCCESS, API_STATUS_SUCCESS and
     * INNER_SUCCESS are 0, and STATUS_NET_ERROR, VERIFY, INIT_CONFIG_FAILED and INNER_FAIL are 1,
     * so a code cannot be mapped back to one name.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int OK = 0;
    public static final int STATUS_NET_ERROR = 1;
    public static final int VERIFY = 1;
    public static final int STATUS_SERVER_FAILED = 2;
    public static final int RESPONSE_ERROR = 200;
    public static final int VERIFY_FAILED = 200100;
    public static final int STATUS_TOKEN_ERROR = 3;
    /**
     * FileUtils sends this for read and write failures; its not-enough-space code 6 has no
     * constant here.
     */
    public static final int STATUS_FILE_ERROR = 4;
    public static final int STATUS_ARCHIVE_RATE_LIMIT = 5;
    public static final int STATUS_NOT_LOGIN = -200;
    public static final int STATUS_FAILED = -1;
    public static final int REQUEST_NETWORK_ERROR = 100000;

    public static final int API_NOT_INIT = -300;
    public static final int API_IS_LOGIN_ING = -201;
    public static final int API_STATUS_SUCCESS = 0;
    public static final int API_IS_OTHER_STATUS = 3;

    public static final int INNER_SUCCESS = 0;
    public static final int INNER_FAIL = 1;
}
