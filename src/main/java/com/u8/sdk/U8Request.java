/*
 * Builds JSON bodies or query strings for the SDK server and sends them through the shared
 * U8OkHttpUtils client, with each URL made from Constants.UrlConstants' remote URL plus a path for
 * that call. Most methods report a failure while building JSON to the callback as a ResponseResult
 * with code -1, and otherwise hand the callback straight to the HTTP client. queryOrder instead
 * wraps the caller's callback and polls the order endpoint through queryOrderDelay and a shared
 * Handler. It reduces the outcome to 0, 100, -1000 or -1. Its poll counters live in instance
 * fields, so each poll runs on an instance of its own.
 */
package com.u8.sdk;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.u8.sdk.base.Constants;
import com.u8.sdk.utils.U8OkHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求类，和SDK服务器通讯
 *
 */
public class U8Request {
    private static final String KEY_CHANNEL_ID = "channelMasterId";
    private static final String KEY_APP_ID = "appId";

    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_CHANNEL_TOKEN = "channelToken";
    private static final String KEY_TOKEN = "token";

    private static final String KEY_CHANNEL_PRODUCT_CODE_LIST = "channelProductCodeList";

    private static final String KEY_ORDER_ID = "orderId";
    private static final String KEY_SIGN_PARAMS = "signParams";
    private static final String KEY_PRODUCT_CODE = "productCode";
    private static final String KEY_EXTENSION = "extension";
    private static final String KEY_TYPE = "type";

    /**
     * Sent as the platform field by createOrder, queryProductList, grant and queryDLCList.
     */
    private static final int PLATFORM_KEY = 1;
    /**
     * Created eagerly, so the lock in getInstance only guards a read. queryOrder never runs a poll
     * on this instance.
     */
    private static U8Request s_Instance = new U8Request();

    /**
     * Poll state for queryOrder. A queryOrder call on the singleton runs its poll on a fresh
     * instance, so each poll keeps its own retry budget.
     */
    private int count = 1;
    /**
     * delayTime is the wait before the next retry. firstRequestTime starts the 10-second budget,
     * and lastRequestTime records when the latest poll request was sent.
     */
    private int delayTime = 0;
    private long firstRequestTime = 0;
    private long lastRequestTime = 0;

    /**
     * Static, so retries from every poll instance are posted to one handler. new Handler() binds
     * it to the Looper of the thread that first initializes this class.
     */
    private static Handler delayHandler = new Handler();

    public static synchronized U8Request getInstance(){
        return s_Instance;
    }

    /**
     * Returns true when the poll must give up: once count reaches 10, or once more than 10000 ms
     * have passed since firstRequestTime. Example: count is 1 for the first request and rises by
     * one per retry, so after nine retries it is 10 and the poll stops, after at most ten
     * requests.
     */
    private boolean isContinue(){
        int maxTryCount = 10;
        if(this.count < maxTryCount){
            int maxTryTime = 10 * 1000;
            return System.currentTimeMillis() - this.firstRequestTime > maxTryTime;
        }
        return true;
    }

    /**
     * Schedules one more poll request. It raises count, then waits 1000 ms, or no time at all if
     * more than 1000 ms have already passed since the last request was sent. Example: a failure
     * reported 300 ms after sending waits 1000 ms, while one reported 1500 ms after sending goes
     * out at once. The wrapper callback is passed back in, so each reply goes through the same
     * retry logic.
     */
    private void queryOrderDelay(final String orderID, final U8OkHttpUtils.RequestCallback requestCallback){
        this.count++;
        this.delayTime = 1 * 1000; //delay 1s
        if(System.currentTimeMillis() - this.lastRequestTime > this.delayTime){
            this.delayTime = 0;
        }

        Runnable r = () -> {
            // Stamped when the request actually goes out, so the next delay is measured from send
            // time and not from scheduling time.
            lastRequestTime = System.currentTimeMillis();
            try {
                JSONObject requestData = new JSONObject();
                requestData.put(KEY_ORDER_ID, orderID);
                U8OkHttpUtils.getInstance().HttpPost(Constants.UrlConstants.getRemoteUrl() + Constants.UrlConstants.getQueryOrderPath(), requestData, requestCallback);
            } catch (JSONException e) {
                e.printStackTrace();
                // Passes -1 to the wrapper callback, which treats this nonzero code like any
                // failed reply and either retries or gives up.
                if(requestCallback != null){
                    U8OkHttpUtils.ResponseResult responseResult = new U8OkHttpUtils.ResponseResult(-1, "");
                    requestCallback.response(responseResult);
                }
            }
        };
        this.delayHandler.postDelayed(r, this.delayTime);
    }

    /**
     * Sends the order ID with the extension as a nested JSON object. An empty or unparsable
     * extension becomes an empty object, so the request is still sent.
     */
    public void checkOrder(final String orderID, final String extension, U8OkHttpUtils.RequestCallback requestCallback){
        JSONObject extensionObj;
        if(!TextUtils.isEmpty(extension)){
            try {
                extensionObj = new JSONObject(extension);
            } catch (JSONException e) {
                e.printStackTrace();
                extensionObj = new JSONObject();
            }
        }else{
            extensionObj = new JSONObject();
        }

        try {
            JSONObject requestData = new JSONObject();
            requestData.put(KEY_ORDER_ID, orderID);
            requestData.put(KEY_EXTENSION, extensionObj);
            U8OkHttpUtils.getInstance().HttpPost(Constants.UrlConstants.getRemoteUrl() + Constants.UrlConstants.getOrderCheckPath(), requestData, requestCallback);
        } catch (JSONException e) {
            e.printStackTrace();
            if(requestCallback != null){
                U8OkHttpUtils.ResponseResult responseResult = new U8OkHttpUtils.ResponseResult(-1, "");
                requestCallback.response(responseResult);
            }
        }
    }

    /**
     * Posts appId, channelMasterId and channelToken, and hands the callback straight to the HTTP
     * client.
     */
    public void tokenByChannelToken(String appID, int channelID, String channelToken, U8OkHttpUtils.RequestCallback requestCallback){
        try {
            JSONObject requestData = new JSONObject();
            requestData.put(KEY_APP_ID, appID);
            requestData.put(KEY_CHANNEL_ID, channelID);
            requestData.put(KEY_CHANNEL_TOKEN, channelToken);

            U8OkHttpUtils.getInstance().HttpPost(Constants.UrlConstants.getRemoteUrl() + Constants.UrlConstants.getTokenByChannelTokenPath(), requestData, requestCallback);

        } catch (JSONException e) {
            e.printStackTrace();
            if(requestCallback != null){
                U8OkHttpUtils.ResponseResult responseResult = new U8OkHttpUtils.ResponseResult(-1, "");
                requestCallback.response(responseResult);
            }
        }

    }

    // 根据渠道标识，游戏ID 从服务器获取sdk配置
    public void init(final String appID, int channelID, U8OkHttpUtils.RequestCallback requestCallback){
        // Unlike the other requests, this one is a GET with appId and channelMasterId in the query
        // string, and it has no local error reply.
        String getRequestStr = Constants.UrlConstants.getRemoteUrl() + Constants.UrlConstants.getConfigPath() + "?appId=" + appID + "&channelMasterId="+channelID;
        Log.d("U8SDK", "Get request str as:" + getRequestStr);
        U8OkHttpUtils.getInstance().HttpGet(getRequestStr, requestCallback);
    }

    /**
     * platform is always 1. productCode and signParams are left out of the body when null or empty
     * rather than sent blank.
     */
    public void createOrder(String token, String productCode, String signParams, U8OkHttpUtils.RequestCallback requestCallback){
        try {
            JSONObject requestData = new JSONObject();
            requestData.put(KEY_TOKEN, token);
            requestData.put(KEY_PLATFORM, PLATFORM_KEY);
            if(!TextUtils.isEmpty(productCode)){
                requestData.put(KEY_PRODUCT_CODE, productCode);
            }
            if(!TextUtils.isEmpty(signParams)){
                requestData.put(KEY_SIGN_PARAMS, signParams);
            }

            U8OkHttpUtils.getInstance().HttpPost(Constants.UrlConstants.getRemoteUrl() + Constants.UrlConstants.getCreateOrderPath(), requestData, requestCallback);

        } catch (JSONException e) {
            e.printStackTrace();

            if(requestCallback != null){
                U8OkHttpUtils.ResponseResult responseResult = new U8OkHttpUtils.ResponseResult(-1, "");
                requestCallback.response(responseResult);
            }
        }
    }

    public void queryProductList(String appID, int channelID, U8OkHttpUtils.RequestCallback requestCallback){
        try {
            JSONObject requestData = new JSONObject();
            requestData.put(KEY_APP_ID, appID);
            requestData.put(KEY_CHANNEL_ID, channelID);
            requestData.put(KEY_PLATFORM, PLATFORM_KEY);

            U8OkHttpUtils.getInstance().HttpPost(Constants.UrlConstants.getRemoteUrl() + Constants.UrlConstants.getQueryProductListPath(), requestData, requestCallback);

        } catch (JSONException e) {
            e.printStackTrace();
            if(requestCallback != null){
                U8OkHttpUtils.ResponseResult responseResult = new U8OkHttpUtils.ResponseResult(-1, "");
                requestCallback.response(responseResult);
            }
        }
    }

    /**
     * Polls the order status until the server reports state 0 or 100 or the retry budget runs out,
     * then calls callback once with 0, 100 or -1000 and an empty body. It passes -1 instead if the
     * first request body cannot be built.
     */
    public void queryOrder(final String orderID, U8OkHttpUtils.RequestCallback callback){
        if(this == s_Instance){
            new U8Request().queryOrder(orderID, callback);
            return;
        }
        // Resets the poll state on the fresh instance. firstRequestTime opens the 10-second
        // window, and lastRequestTime gives the first retry a base for its delay.
        this.count = 1;
        this.delayTime = 0;
        this.firstRequestTime = System.currentTimeMillis();
        this.lastRequestTime = System.currentTimeMillis();

        final U8OkHttpUtils.RequestCallback requestCallback = new U8OkHttpUtils.RequestCallback() {
            @Override
            public void response(U8OkHttpUtils.ResponseResult responseResult) {
                // A null result, a nonzero transport code, an unparsable body and any state other
                // than 0 or 100 are all handled the same way. The poll gives up with -1000 once
                // isContinue returns true and otherwise retries through queryOrderDelay with this
                // same callback.
                if(responseResult == null){
                    if(isContinue()){
                        if(callback != null){
                            U8OkHttpUtils.ResponseResult tmp = new U8OkHttpUtils.ResponseResult(-1000, "");
                            callback.response(tmp);
                        }
                    }else{
                        queryOrderDelay(orderID, this);
                    }
                }else{
                    if(responseResult.getStateCode() == 0){
                        // Only a reply whose transport code is 0 gets its body parsed. A null
                        // parse counts as a failed reply.
                        U8OkHttpUtils.ResponseData responseData = new U8OkHttpUtils.ResponseData().fromJsonStr(responseResult.getBody());
                        if(responseData == null){
                            if(isContinue()){
                                if(callback != null){
                                    U8OkHttpUtils.ResponseResult tmp = new U8OkHttpUtils.ResponseResult(-1000, "");
                                    callback.response(tmp);
                                }
                            }else{
                                queryOrderDelay(orderID, this);
                            }
                        }else {
                            // States 0 and 100 end the poll. The server's state becomes the result
                            // code, and the body is not forwarded.
                            switch (responseData.getState()) {
                                case 0: {
                                    if (callback != null) {
                                        U8OkHttpUtils.ResponseResult tmp = new U8OkHttpUtils.ResponseResult(0, "");
                                        callback.response(tmp);
                                    }
                                }
                                break;
                                case 100: {
                                    if (callback != null) {
                                        U8OkHttpUtils.ResponseResult tmp = new U8OkHttpUtils.ResponseResult(100, "");
                                        callback.response(tmp);
                                    }
                                }
                                break;
                                default: {
                                    if(isContinue()){
                                        if(callback != null){
                                            U8OkHttpUtils.ResponseResult tmp = new U8OkHttpUtils.ResponseResult(-1000, "");
                                            callback.response(tmp);
                                        }
                                    }else{
                                        queryOrderDelay(orderID, this);
                                    }
                                }
                                break;
                            }
                        }
                    } else {
                        if(isContinue()){
                            if(callback != null){
                                U8OkHttpUtils.ResponseResult tmp = new U8OkHttpUtils.ResponseResult(-1000, "");
                                callback.response(tmp);
                            }
                        }else{
                            queryOrderDelay(orderID, this);
                        }
                    }
                }
            }
        };

        // The first request is sent directly rather than through queryOrderDelay, so count stays 1
        // for it.
        try {
            JSONObject requestData = new JSONObject();
            requestData.put(KEY_ORDER_ID, orderID);
            U8OkHttpUtils.getInstance().HttpPost(Constants.UrlConstants.getRemoteUrl() + Constants.UrlConstants.getQueryOrderPath(), requestData, requestCallback);
        } catch (JSONException e) {
            e.printStackTrace();
            // The caller's callback gets -1 directly here, since no poll has started.
            if(callback != null){
                U8OkHttpUtils.ResponseResult responseResult = new U8OkHttpUtils.ResponseResult(-1, "");
                callback.response(responseResult);
            }
        }
    }

    /**
     * Posts the token, the grant type and platform 1. Any other exception thrown while sending is
     * also reported as -1, not only JSON errors.
     */
    public void grant(String token, int grantType,  U8OkHttpUtils.RequestCallback requestCallback){
        try {
            JSONObject requestData = new JSONObject();
            requestData.put(KEY_TOKEN, token);
            requestData.put(KEY_TYPE, grantType);
            requestData.put(KEY_PLATFORM, PLATFORM_KEY);
            U8OkHttpUtils.getInstance().HttpPost(Constants.UrlConstants.getRemoteUrl() + Constants.UrlConstants.getGrantPath(), requestData, requestCallback);

        } catch (JSONException e) {
            e.printStackTrace();
            if (requestCallback != null) {
                U8OkHttpUtils.ResponseResult responseResult = new U8OkHttpUtils.ResponseResult(-1, "");
                requestCallback.response(responseResult);
            }
        }catch(Exception e){
            e.printStackTrace();
            if (requestCallback != null) {
                U8OkHttpUtils.ResponseResult responseResult = new U8OkHttpUtils.ResponseResult(-1, "");
                requestCallback.response(responseResult);
            }
        }
    }

    /**
     * Sends the same fields as queryProductList, plus the product codes as a JSON array value.
     */
    public void queryDLCList(String appID, int channelID, JSONArray channelProductCodeList, U8OkHttpUtils.RequestCallback requestCallback){
        try {
            JSONObject requestData = new JSONObject();
            requestData.put(KEY_APP_ID, appID);
            requestData.put(KEY_CHANNEL_ID, channelID);
            requestData.put(KEY_PLATFORM, PLATFORM_KEY);
            requestData.put(KEY_CHANNEL_PRODUCT_CODE_LIST, channelProductCodeList);

            U8OkHttpUtils.getInstance().HttpPost(Constants.UrlConstants.getRemoteUrl() + Constants.UrlConstants.getQueryDLCListPath(), requestData, requestCallback);

        } catch (JSONException e) {
            e.printStackTrace();
            if(requestCallback != null){
                U8OkHttpUtils.ResponseResult responseResult = new U8OkHttpUtils.ResponseResult(-1, "");
                requestCallback.response(responseResult);
            }
        }
    }

    /**
     * Package-private GET that URL-encodes the token as UTF-8 and puts it in the query string. If
     * encoding fails, the token is sent empty.
     */
    void huaweiQueryDLCList(String token, U8OkHttpUtils.RequestCallback requestCallback){
        String strTokenUrlEncoded = "";
        try {
            strTokenUrlEncoded = URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(strTokenUrlEncoded == null){
            strTokenUrlEncoded = "";
        }
        String requestPath = Constants.UrlConstants.getRemoteUrl() + Constants.UrlConstants.getHuaweiQueryDLCListPath();
        String getRequestStr = requestPath + "?token="+strTokenUrlEncoded;
        // the token is kept out of the log
        Log.d("U8SDK", "Get request str as:" + requestPath);
        U8OkHttpUtils.getInstance().HttpGet(getRequestStr, requestCallback);

    }
}
