/*
 * Central singleton that the game and its Application call into. It forwards Application and
 * Activity lifecycle events to listener lists, and it runs initialization, login, payment, product
 * queries and DLC queries through U8Request and the channel plugins. Outcomes go to registered
 * IU8BridgeListener objects through onResult, as an event code plus a message built by
 * SDKTools.getResultMsg. Channel plugins report back through the onU8SDK* methods, which send
 * server requests and then emit the final events. The state field and the busy flags gate which
 * calls are accepted. The expected order is onAppAttachBaseContext, onAppCreate, pluginInit with
 * the Activity, init, and then login before pay or DLC queries.
 */
package com.u8.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.u8.sdk.achievementreport.AchievementCallback;
import com.u8.sdk.achievementreport.AchievementReportHelper;
import com.u8.sdk.achievementreport.BindingCodeCallback;
import com.u8.sdk.base.Constants;
import com.u8.sdk.base.IU8BridgeListener;
import com.u8.sdk.base.IU8LifecycleCallback;
import com.u8.sdk.base.PluginFactory;
import com.u8.sdk.base.U8LocalConfig;
import com.u8.sdk.channelsigner.ChannelReaderUtil;
import com.u8.sdk.plugin.U8CommonExtension;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8PluginFactory;
import com.u8.sdk.plugin.U8User;
import com.u8.sdk.utils.EventLogManager;
import com.u8.sdk.utils.U8OkHttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class U8SDK {

    // SDK状态
    private static class U8_SDK_STATE {
        /**
         * Plain int constants. init accepts NONE and INIT_FAILED as starting points, and a second
         * init call during INIT_ING reports code 1. Pay, DLC queries and getOauth2Token all
         * require LOGIN_FINISH.
         */
        public static final int NONE = 0;
        public static final int INIT_ING = 1;
        public static final int INIT_SUCCESS = 2;
        public static final int INIT_FAILED = 3;
        public static final int LOGIN_FINISH = 4;
    }

    /**
     * Starts at NONE. Only init, onU8SDKInitResult, the login grant success, onU8SDKLoginResult,
     * onU8SDKLoginInvalid and onU8SDKLogout assign it, and they do so from plugin and network
     * callbacks without extra locking.
     */
    private int u8_sdk_state = U8_SDK_STATE.NONE;


    /**
     * Created lazily by getInstance. The lambdas below reach fields both directly and through
     * getInstance(), and both refer to the same object.
     */
    private static U8SDK instance;
    private Application m_Application = null;
    /**
     * Held weakly so the SDK does not keep a finished Activity alive. pluginInit sets it, and
     * getContext yields null before pluginInit runs or after the Activity is collected.
     */
    private WeakReference<Activity> m_ContextWeakRef = null;
    /**
     * Game app id given to init. It is reused for the product list, the channel token exchange and
     * the DLC list requests.
     */
    private String appId = null;
    /**
     * Parameters read from package metadata in onAppAttachBaseContext. getSDKParams returns them
     * and loadExtraConfig parses them.
     */
    private SDKParams developInfo;
    /**
     * Raw "data" string from the config response, or from the cached copy, that is handed to
     * U8CommonExtension.sdkInit.
     */
    private String sdkParams = null;
    /**
     * Account uid. A successful login grant sets it, or it is restored from the cached account by
     * isOfflineLogin or by the code 3 login path.
     */
    private String u8ID = null;
    /**
     * Taken from the grant response, defaulting to false, and reported together with the uid in
     * the login result.
     */
    private boolean isMinor = false;
    /**
     * Token from tokenByChannelToken. grant, createOrder and the channel DLC query all send it, so
     * they only work after a channel login reached the token exchange.
     */
    private String u8Token = null;
    private boolean reqLogin = false;
    private boolean reqQueryPurchaseList = false;
    private boolean reqLoginLoading = false;
    private boolean isLoadExtraConfig = false;
    /**
     * Busy flags. Each is set when its request starts and cleared on that request's result paths.
     * While one stays set, later calls of that request are refused with a busy code.
     */
    private boolean isLogin = false;
    private boolean isGetOauth2Token = false;
    private boolean isQueryProductList = false;
    private boolean isQueryDLCList = false;
    private boolean isPay = false;
    private boolean isLogout = false;
    /**
     * Changed only by setSdkLanguage with a non-empty value.
     */
    private String language = "";

    /**
     * A no-argument Handler binds to the Looper of the thread that creates the singleton.
     * runOnWorkingThread therefore posts to that thread, not to a background one. Creating the
     * singleton on a thread without a Looper throws.
     */
    private final Handler workingHandler = new Handler();
    /**
     * Bound to the main Looper, so runnables posted here run on the UI thread whichever thread
     * posts them.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Reused for every payment. pay fills it from the create-order response, and onU8SDKPayResult
     * reads its order id to verify the purchase. Only one payment can be in flight at a time, and
     * isPay enforces that.
     */
    private U8PayParams channelPayParams = new U8PayParams();

    /**
     * Manifest metadata keys naming extra Application listener classes: the game's own class, and
     * a comma-separated list of proxy classes.
     */
    private final static String APP_GAME_NAME = "U8_Game_Application";
    private final static String APP_PROXY_NAME = "U8_APPLICATION_PROXY_NAME";
    /**
     * Prefix for class names that start with "." — for example ".Foo" becomes "com.u8.sdk.Foo".
     */
    private final static String DEFAULT_PKG_NAME = "com.u8.sdk";
    /**
     * Maximum age of the cached config in milliseconds: 2592000000 = 30 × 24 × 3600 × 1000, that
     * is 30 days.
     */
    private final static long MAX_SAVE_TIME = 2592000000L;
    /**
     * Local config key whose value is compared with SG to decide whether oversea mode is switched
     * on.
     */
    private final static String REGION_TAG = "region";
    private final static String SG = "sg";

    /**
     * Local config entry and fields for the event log. Both app ids must be non-empty before the
     * event log is initialized, and channel2 is only a fallback when the package carries no
     * channel.
     */
    private final static String U8_EVENT_LOG = "eventlog";
    private final static String U8_EVENT_LOG_APP_ID = "prodAppid";
    private final static String U8_EVENT_LOG_APP_ID_NO_PROD = "noprodAppid";
    private final static String U8_EVENT_LOG_CHANNEL2 = "channel2";

    /**
     * onAppAttachBaseContext rebuilds applicationListeners. activityCallbacks and listeners only
     * grow, through setU8LifecycleCallback and setU8BridgeListener, and nothing here removes
     * entries.
     */
    private final List<IApplicationListener> applicationListeners = new ArrayList<>();
    private final List<IU8LifecycleCallback> activityCallbacks = new ArrayList<>();
    private final List<IU8BridgeListener> listeners = new ArrayList<>();

    /**
     * Config keys for updateApp. A type equal to TYPE_UPDATE_APP_CHANNEL, ignoring case, hands the
     * update to the channel extension.
     */
    private final static String TYPE_UPDATE_APP_CHANNEL = "channel";
    private final static String PLUGIN_TAG_UPDATE_APP = "updateAPP";
    private final static String TAG_UPDATE_APP_TYPE = "type";
    private final static String TAG_UPDATE_APP_URL = "url";
    private final static String TAG_UPDATE_APP_APPID = "appid";

    /**
     * Lazy creation without locking. The thread of the first caller also decides where
     * workingHandler posts.
     */
    public static U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    /**
     * Decides whether a failed server login may fall back to the cached account. It returns true
     * only when channelData is JSON with a non-empty uid, the channel id is 2, an account is
     * cached, and the cached channel uid equals that uid. In that case it also sets u8ID to the
     * cached uid. Example: channel data {"uid":"a1"} with a cached channel uid "a1" and account
     * uid "9" gives true and u8ID "9". A cached channel uid "b2" gives false and leaves u8ID
     * unchanged.
     */
    private boolean isOfflineLogin(String channelData){
        String channelUid = "";
        try{
            // Malformed channel data is logged and treated as having no uid, which yields false.
            JSONObject channelJson = new JSONObject(channelData);
            if(channelJson.has("uid")){
                channelUid = channelJson.getString("uid");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        if(TextUtils.isEmpty(channelUid)){
            return false;
        }

        if(getChannelId() != 2){
            return false;
        }

        if(SDKTools._SharedPreferencesGet(U8Code.U8SPCacheKey.U8_ACCOUNT) == null) {
            return false;
        }

        try {
            // getString throws when either cached key is missing. The catch below logs that and
            // returns false, so an account cached without a channel uid never matches.
            JSONObject js = new JSONObject(SDKTools._SharedPreferencesGet(U8Code.U8SPCacheKey.U8_ACCOUNT));
            String u8IdCached = js.getString(U8Code.U8SPCacheKey.U8_UID);
            String channelUidCached = js.getString(U8Code.U8SPCacheKey.CHANNEL_UID);
            if (!channelUid.equals(channelUidCached)) {
                return false;
            } else {
                u8ID = u8IdCached;
                return true;
            }
        }catch (JSONException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Creates a listener by reflection through its public no-argument constructor. A missing class
     * or a failed construction is logged and returns null, and callers skip null. A class that
     * does not implement IApplicationListener throws ClassCastException, which is not caught here.
     */
    private IApplicationListener newApplicationInstance(Application application, String proxyAppName) {
        if (application == null) {
            Log.e("U8SDK", "NewApplicationInstance :: null application");
            return null;
        }
        if (SDKTools.isNullOrEmpty(proxyAppName)) {
            Log.e("U8SDK", "NewApplicationInstance :: invalid proxyAppName");
            return null;
        }
        String className = proxyAppName;
        if (proxyAppName.startsWith(".")) {
            className = DEFAULT_PKG_NAME + proxyAppName;
        }
        try {
            return (IApplicationListener) Class.forName(className).newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the JSON string for loadExtraConfig: the flat EXT_CONFIGS value, with the parsed
     * NETWORK_OPTIONS nested under "networkOptions". It returns "" when the params are null or
     * neither value parses. Example: with only NETWORK_OPTIONS parsing to {"a":1}, it returns
     * {"networkOptions":{"a":1}}. With only EXT_CONFIGS, put receives a null value, which org.json
     * treats as removing the key, so only the configs are returned.
     */
    private String parseExtConfigs(SDKParams sdkParams) {
        if (sdkParams == null) {
            return "";
        }
        JSONObject configs = CommonUtil.parseFlatDataToJson(sdkParams.getString("EXT_CONFIGS"));
        JSONObject networkOptions = CommonUtil.parseFlatDataToJson(sdkParams.getString("NETWORK_OPTIONS"));
        if (configs == null && networkOptions == null) {
            return "";
        }
        if (configs == null) {
            configs = new JSONObject();
        }
        try {
            configs.put("networkOptions", networkOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configs.toString();
    }

    /**
     * Fetches the game's product list from the server. On state 0 the list goes to
     * U8Pay.sdkQueryProductList on the working thread, and isQueryProductList stays set until the
     * channel answers through onU8SDKQueryProductList. Any other state reports event 6 code 3 with
     * that state. A null result, an unreadable body or bad JSON also reports code 3, with the
     * state code, or -10000 when there is no response.
     */
    private void queryPurchasedListRequest() {
        U8Request.getInstance().queryProductList(appId, U8CommonExtension.getInstance().getChannelId(), result -> {
            if (result != null) {
                Log.d("U8SDK", "Get productList response as:" + result.getBody());
                U8OkHttpUtils.ResponseData u8ResponseData = new U8OkHttpUtils.ResponseData().fromJsonStr(result.getBody());
                if (u8ResponseData != null) {
                    if (u8ResponseData.getState() == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(u8ResponseData.getData());
                            JSONArray productList = jsonObject.getJSONArray("productList");
                            U8SDK.getInstance().runOnWorkingThread(() -> U8Pay.getInstance().sdkQueryProductList(productList));
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        onResult(6, SDKTools.getResultMsg(3, SDKTools.getDataObj("error", String.valueOf(u8ResponseData.getState()))));
                        isQueryProductList = false;
                        return;
                    }
                }
            }
            onResult(6, SDKTools.getResultMsg(3, SDKTools.getDataObj("error", String.valueOf(result == null ? -10000 : result.getStateCode()))));
            isQueryProductList = false;
        });
    }

    /**
     * The result arrives later through onU8DeleteAccountResult as event 14.
     */
    public void deleteAccount(String uid) {
        U8User.getInstance().deleteAccount(uid);
    }

    /**
     * Completion is reported through onSplashProtocolResult as event 15.
     */
    public void displaySplashProtocol() {
        U8PluginFactory.getInstance().splashProtocol();
    }

    public Application getApplication() {
        return m_Application;
    }

    /**
     * Reports event 12. Code 0 carries {code: bindingCode}. Any other code is passed through, with
     * bindingCode as the error text when it is non-empty.
     */
    public void getBindingCode() {
        AchievementReportHelper.getInstance().getBindCode(new BindingCodeCallback() {
            @Override
            public void result(int code, String bindingCode) {
                if (code == 0) {
                    onResult(12, SDKTools.getResultMsg(code, SDKTools.getDataObj("code", bindingCode)));
                }else {
                    if (TextUtils.isEmpty(bindingCode)) {
                        onResult(12, SDKTools.getResultMsg(code, null));
                    }else {
                        onResult(12, SDKTools.getResultMsg(code, SDKTools.getDataObj("error", bindingCode)));
                    }
                }
            }
        });
    }

    public int getChannelId() {
        return U8CommonExtension.getInstance().getChannelId();
    }

    public Activity getContext() {
        if (m_ContextWeakRef != null) {
            return m_ContextWeakRef.get();
        } else {
            return null;
        }
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Requests an OAuth2 token for the logged-in account with grant type 1 and reports event 5.
     * Code 0 carries {oauth2Token}. Code 1 is sent for state code 401 with state 8 or 3, and code
     * 2 when not logged in. Code 3 with an error value covers other failures, and code 4 is sent
     * while a previous request is still running. Each branch clears isGetOauth2Token at its end.
     */
    public void getOauth2Token() {
        if (isGetOauth2Token) {
            onResult(5, SDKTools.getResultMsg(4, null));
            return;
        }
        isGetOauth2Token = true;
        if (u8_sdk_state == U8_SDK_STATE.LOGIN_FINISH) {
            U8Request.getInstance().grant(u8Token, 1, result -> {
                if (result != null) {
                    Log.d("U8SDK", "Get grant(oauth2token) response with #code=" + result.getStateCode());
                    U8OkHttpUtils.ResponseData u8ResponseData = new U8OkHttpUtils.ResponseData().fromJsonStr(result.getBody());
                    if (u8ResponseData != null) {
                        if (u8ResponseData.getState() == 0) {
                            try {
                                JSONObject grantData = new JSONObject(u8ResponseData.getData());
                                JSONObject result1 = new JSONObject();
                                result1.put("oauth2Token", grantData.get("token"));
                                onResult(5, SDKTools.getResultMsg(0, result1));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // -30000 is the error value used throughout this class for an
                                // unparsable success body, and -10000 marks a missing response.
                                onResult(5, SDKTools.getResultMsg(3, SDKTools.getDataObj("error", "-30000")));
                            }
                        } else {
                            // State code 401 with state 8 or 3 is reported separately: here as
                            // code 1, in pay as code 4, and in DLC queries as code 1.
                            if (result.getStateCode() == 401 && (u8ResponseData.getState() == 8 || u8ResponseData.getState() == 3)) {
                                onResult(5, SDKTools.getResultMsg(1, null));
                            } else {
                                onResult(5, SDKTools.getResultMsg(3, SDKTools.getDataObj("error", String.valueOf(result.getStateCode()))));
                            }
                        }
                    } else {
                        onResult(5, SDKTools.getResultMsg(3, SDKTools.getDataObj("error", String.valueOf(result.getStateCode()))));
                    }
                } else {
                    onResult(5, SDKTools.getResultMsg(3, SDKTools.getDataObj("error", String.valueOf(-10000))));
                }
                isGetOauth2Token = false;
            });
        } else {
            onResult(5, SDKTools.getResultMsg(2, null));
            isGetOauth2Token = false;
        }
    }

    public SDKParams getSDKParams() {
        return developInfo;
    }

    public String getU8ID() {
        return u8ID;
    }

    /**
     * Asks the server, with u8Token, for the DLCs the channel reports as purchased, and passes the
     * outcome to onU8SDKQueryPurchasedDLCList. It sends 2 when not logged in, 1 for state code 401
     * with state 8 or 3, 0 with the productList array, and 3 otherwise. The 401 check only runs
     * when the response data is non-empty; empty data falls through to code 3.
     */
    public void huaweiQueryPurchaseDLCList() {
        if (u8_sdk_state != U8_SDK_STATE.LOGIN_FINISH) {
            onU8SDKQueryPurchasedDLCList(2, null);
        } else {
            U8Request.getInstance().huaweiQueryDLCList(u8Token, new U8OkHttpUtils.RequestCallback() {
                @Override
                public void response(U8OkHttpUtils.ResponseResult response) {
                    if (response != null) {
                        Log.d("U8SDK", "huaweiQueryDLC response with #code=" + response.getStateCode() + ", #msg=" + response.getBody());
                        U8OkHttpUtils.ResponseData u8ResponseData = new U8OkHttpUtils.ResponseData().fromJsonStr(response.getBody());
                        if (u8ResponseData != null) {
                            if (!TextUtils.isEmpty(u8ResponseData.getData())) {
                                if (response.getStateCode() == 401 && (u8ResponseData.getState() == 8 || u8ResponseData.getState() == 3)) {
                                    onU8SDKQueryPurchasedDLCList(1, null);
                                    return;
                                } else {
                                    if (response.getStateCode() == 0 && u8ResponseData.getState() == 0) {
                                        try {
                                            JSONArray dlcList = new JSONObject(u8ResponseData.getData()).optJSONArray("productList");
                                            if (dlcList != null) {
                                                onU8SDKQueryPurchasedDLCList(0, dlcList);
                                            }
                                            return;
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        onU8SDKQueryPurchasedDLCList(3, null);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    onU8SDKQueryPurchasedDLCList(3, null);
                }
            });
        }
    }

    /**
     * Synchronized so two callers cannot both pass the state check, but the network callback runs
     * outside the lock. U8PluginFactory.sdkInit and the event log start run on every call that
     * passes the INIT_ING check, even when init is already done. From INIT_SUCCESS or LOGIN_FINISH
     * it reports event 0 code 0 at once, without a request.
     */
    public synchronized void init(String appId) {
        if (u8_sdk_state == U8_SDK_STATE.INIT_ING) {
            onResult(0, SDKTools.getResultMsg(1, null));
            return;
        }

        U8PluginFactory.getInstance().sdkInit();
        EventLogManager.getInstance().appStart(getContext(), getChannelId());

        if (u8_sdk_state == U8_SDK_STATE.NONE || u8_sdk_state == U8_SDK_STATE.INIT_FAILED) {
            u8_sdk_state = U8_SDK_STATE.INIT_ING;
            // The app id is stored only when a fetch starts, so a call made after INIT_SUCCESS
            // does not replace it.
            this.appId = appId;

            U8Request.getInstance().init(appId, U8CommonExtension.getInstance().getChannelId(), result -> {
                if (reqLoginLoading) {
                    onResult(3, "0");
                    reqLoginLoading = false;
                }
                // On success the config is cached with its save time before sdkInit runs. The
                // final init event is not sent here; it comes from onU8SDKInitResult.
                if (result != null && result.getStateCode() == 0) { //成功
                    Log.d("U8SDK", "Get config response as:" + result.getBody());
                    try {
                        JSONObject jsonObject = new JSONObject(result.getBody());
                        sdkParams = jsonObject.getString("data");
                        try {
                            JSONObject sdkCache = new JSONObject();
                            sdkCache.put(U8Code.U8SPCacheKey.SDK_PARAMS, sdkParams);
                            sdkCache.put(U8Code.U8SPCacheKey.UP_DATA_TIME, System.currentTimeMillis());
                            SDKTools._SharedPreferenceSet(U8Code.U8SPCacheKey.U8CONFIG, sdkCache.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // sdkInit is posted to the main thread regardless of which thread delivers
                        // this callback.
                        U8SDK.getInstance().runOnMainThread(() -> U8CommonExtension.getInstance().sdkInit(sdkParams));
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Fallback when the fetch failed or its body did not parse. The cached config is
                // used only when its save time lies in the past and less than MAX_SAVE_TIME ago.
                // Example: a cache saved 10 days ago is 864000000 ms old, which is below
                // 2592000000, so it is used. A cache 31 days old, or one stamped later than now,
                // is not used.
                if (SDKTools._SharedPreferencesGet(U8Code.U8SPCacheKey.U8CONFIG) != null) {
                    try {
                        JSONObject sdkCache = new JSONObject(SDKTools._SharedPreferencesGet(U8Code.U8SPCacheKey.U8CONFIG));
                        long updateTime = sdkCache.getLong(U8Code.U8SPCacheKey.UP_DATA_TIME);
                        // sdkParams takes the cached value even when the age check below then
                        // rejects it.
                        sdkParams = sdkCache.getString(U8Code.U8SPCacheKey.SDK_PARAMS);
                        if (updateTime < System.currentTimeMillis() && System.currentTimeMillis() - updateTime < MAX_SAVE_TIME) {
                            U8SDK.getInstance().runOnMainThread(() -> U8CommonExtension.getInstance().sdkInit(sdkParams));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The state returns to NONE rather than INIT_FAILED, so the next init call fetches
                // again. Event 0 code 3 reports the failure.
                u8_sdk_state = U8_SDK_STATE.NONE;
                onResult(0, SDKTools.getResultMsg(3, null));
            });
        } else {
            onResult(0, SDKTools.getResultMsg(0, null));
        }
    }

    /**
     * Reports event 1 synchronously, with {config: ...} from parseExtConfigs. The flag is set and
     * cleared around that one call, so busy code 1 only appears when a listener calls
     * loadExtraConfig again from inside its onResult.
     */
    public void loadExtraConfig() {
        if (isLoadExtraConfig) {
            onResult(1,
                    SDKTools.getResultMsg(1, null));
            return;
        }

        isLoadExtraConfig = true;
        onResult(1,
                SDKTools.getResultMsg(0,
                        SDKTools.getDataObj("config", parseExtConfigs(getSDKParams()))));
        isLoadExtraConfig = false;
    }

    /**
     * Accepted in INIT_SUCCESS or LOGIN_FINISH, so a logged-in game can log in again; in any other
     * state it reports event 4 code 5. U8GT3Verify is initialized with the current Activity before
     * the state check, even when the login is then refused. The channel answers through
     * onU8SDKLoginResult, which clears isLogin. A call while busy reports code 8.
     */
    public void login() {
        if (isLogin) {
            onResult(4, SDKTools.getResultMsg(8, null));
            return;
        }
        isLogin = true;
        U8GT3Verify.getInstance().init(getContext());
        if (u8_sdk_state != U8_SDK_STATE.LOGIN_FINISH && u8_sdk_state != U8_SDK_STATE.INIT_SUCCESS) {
            isLogin = false;
            onResult(4, SDKTools.getResultMsg(5, null));
        } else {
            U8User.getInstance().sdkLogin();
        }
    }

    /**
     * isLogout stays set until the channel calls onU8SDKLogout. A second call before then reports
     * event 10 code 1.
     */
    public void logout() {
        if (isLogout) {
            onResult(10, SDKTools.getResultMsg(1, null));
        } else {
            isLogout = true;
            U8User.getInstance().sdkLogout();
        }
    }

    /**
     * Forwards to each registered lifecycle callback in registration order, skipping null entries.
     * The other Activity hooks below follow the same pattern.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallbacks != null) {
            for (IU8LifecycleCallback item : activityCallbacks) {
                if (item != null) {
                    item.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Must run from the Application's attachBaseContext, before onAppCreate, because it builds the
     * list that every later Application hook walks. The list is cleared first, so a repeated
     * attach does not register listeners twice. MultiDex is installed before the metadata is read,
     * so the reflection below can load classes from secondary dex files. An exception during
     * metadata or listener setup is logged, and the local config, region and event log steps still
     * run.
     */
    public void onAppAttachBaseContext(Application application, Context baseContext) {
        if (application == null || baseContext == null) {
            Log.e("U8SDK", "OnAppAttachBaseContext :: null application or context");
            return;
        }

        applicationListeners.clear();
        try {
            MultiDex.install(baseContext);
            PluginFactory.getInstance().loadPluginInfo(baseContext);
            Bundle meta = PluginFactory.getInstance().getMetaData(baseContext);
            developInfo = PluginFactory.getInstance().getSDKParams(baseContext);
            // 处理appProxyName
            if (meta.containsKey(APP_PROXY_NAME)) {
                String proxyName = meta.getString(APP_PROXY_NAME);
                if (!SDKTools.isNullOrEmpty(proxyName)) {
                    // Names are split on commas and added in order, skipping empty pieces.
                    // Example: "A,,B" registers listener A and then listener B.
                    String[] proxyNames = proxyName.split(",");
                    for (String appName : proxyNames) {
                        if (!SDKTools.isNullOrEmpty(appName)) {
                            Log.d("U8SDK", "Add a new application listener:" + appName);
                            IApplicationListener appInstance = newApplicationInstance(application, appName);
                            if (appInstance != null) {
                                applicationListeners.add(appInstance);
                            }
                        }
                    }
                }
            }

            // 处理gameAppName
            if (meta.containsKey(APP_GAME_NAME)) {//游戏自身的Application
                // The game's own Application listener is added after all proxies, so it receives
                // each forwarded callback last.
                String appGameName = meta.getString(APP_GAME_NAME);
                if (!SDKTools.isNullOrEmpty(appGameName)) {
                    Log.d("U8SDK", "Add a game application listener:" + appGameName);
                    IApplicationListener appInstance = newApplicationInstance(application, appGameName);
                    if (appInstance != null) {
                        applicationListeners.add(appInstance);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The local config is loaded before the region and event log setup below, because both
        // read from it.
        U8LocalConfig.getInstance().init(baseContext);
        //初始化国内海外标记
        if (U8LocalConfig.getInstance().has(REGION_TAG)) {
            String region = U8LocalConfig.getInstance().getString(REGION_TAG);
            if (!SDKTools.isNullOrEmpty(region)) {
                // Only a value equal to SG switches both URL constant sets to oversea mode. Any
                // region value, empty included, is still passed to the event log.
                if (region.equals(SG)) {
                    Constants.UrlConstants.setIsOversea(true);
                    com.u8.sdk.achievementreport.Constants.UrlConstants.setIsOversea(true);
                }
            }
            EventLogManager.getInstance().setRegionTag(region);
        }

        //初始化日志工具
        if (U8LocalConfig.getInstance().has(U8_EVENT_LOG)) {
            JSONObject jsonObject = U8LocalConfig.getInstance().getJSONObject(U8_EVENT_LOG);
            if(jsonObject != null){
                //初始化appid
                String prodAppid = jsonObject.optString(U8_EVENT_LOG_APP_ID, "");
                String noProdAppid = jsonObject.optString(U8_EVENT_LOG_APP_ID_NO_PROD, "");
                String channel2 = jsonObject.optString(U8_EVENT_LOG_CHANNEL2, "");

                // A channel read from the installed package overrides the configured channel2
                // whenever it is non-empty.
                String curChannel2 = ChannelReaderUtil.getChannel(baseContext);
                if(!TextUtils.isEmpty(curChannel2)){
                    channel2 = curChannel2;
                }
                EventLogManager.getInstance().setChannel2(channel2);

                // Without both app ids the event log receives the channel but is never
                // initialized.
                if(!TextUtils.isEmpty(prodAppid) && !TextUtils.isEmpty(noProdAppid)){
                    EventLogManager.getInstance().init(prodAppid, noProdAppid);
                }
            }
        }

        // Listeners receive attachBaseContext only after MultiDex, plugin info and local config
        // are ready.
        for (IApplicationListener item : applicationListeners) {
            if (item != null) {
                item.onProxyAttachBaseContext(baseContext);
            }
        }
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        if (application == null) {
            Log.e("U8SDK", "OnAppConfigurationChanged :: null application");
            return;
        }
        for (IApplicationListener item : applicationListeners) {
            if (item != null) {
                item.onProxyConfigurationChanged(newConfig);
            }
        }
    }

    /**
     * Stores the Application for getApplication before the listeners' onProxyCreate runs, so they
     * can already read it.
     */
    public void onAppCreate(Application application) {
        if (application == null) {
            Log.e("U8SDK", "OnAppCreate :: null application");
            return;
        }
        m_Application = application;

        for (IApplicationListener item : applicationListeners) {
            if (item != null) {
                item.onProxyCreate();
            }
        }
    }

    /**
     * Only listeners that also implement IFullApplicationListener receive onProxyCreateAll; plain
     * IApplicationListener entries are passed over.
     */
    public void onAppCreateAll(Application application) {
        if (application == null) {
            Log.e("U8SDK", "OnAppCreateAll :: null application");
            return;
        }
        for (IApplicationListener item : applicationListeners) {
            if (item instanceof IFullApplicationListener) {
                ((IFullApplicationListener) item).onProxyCreateAll();
            }
        }
    }

    public void onBackPressed() {
        if (activityCallbacks != null) {
            for (IU8LifecycleCallback item : activityCallbacks) {
                if (item != null) {
                    item.onBackPressed();
                }
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // U8GT3Verify is told before the registered callbacks, and the same order holds in
        // onDestroy.
        U8GT3Verify.getInstance().onConfigurationChanged();

        if (activityCallbacks != null) {
            for (IU8LifecycleCallback item : activityCallbacks) {
                if (item != null) {
                    item.onConfigurationChanged(newConfig);
                }
            }
        }
    }

    public void onCreate() {
        if (activityCallbacks != null) {
            for (IU8LifecycleCallback item : activityCallbacks) {
                if (item != null) {
                    item.onCreate();
                }
            }
        }
    }

    public void onDestroy() {
        U8GT3Verify.getInstance().onDestroy();

        if (activityCallbacks != null) {
            for (IU8LifecycleCallback item : activityCallbacks) {
                if (item != null) {
                    item.onDestroy();
                }
            }
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallbacks != null) {
            for (IU8LifecycleCallback item : activityCallbacks) {
                if (item != null) {
                    item.onNewIntent(intent);
                }
            }
        }
    }

    public void onPause() {
        if (activityCallbacks != null) {
            for (IU8LifecycleCallback item : activityCallbacks) {
                if (item != null) {
                    item.onPause();
                }
            }
        }
        // The event log is notified after the callbacks, and the same order holds in onResume.
        EventLogManager.getInstance().onPause();
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallbacks != null) {
            for (IU8LifecycleCallback item : activityCallbacks) {
                if (item != null) {
                    item.onRequestPermissionResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    public void onRestart() {
        if (activityCallbacks != null) {
            for (IU8LifecycleCallback item : activityCallbacks) {
                if (item != null) {
                    item.onRestart();
                }
            }
        }
    }

    /**
     * The single exit for results. It logs, then calls each non-null bridge listener synchronously
     * on the caller's thread. Event codes used in this class: 0 init, 1 extra config, 2 session
     * invalid, 3 login loading on or off, 4 login, 5 OAuth2 token, 6 product list, 7 DLC list, 8
     * payment loading on or off, 9 payment, 10 logout, 12 binding code, 13 achievement, 14 delete
     * account, 15 splash protocol.
     */
    public void onResult(int code, String msg) {
        Log.d("U8SDK", "Call onResult with #code=" + code + ", #msg=" + msg);
        for (IU8BridgeListener listener : listeners) {
            if (listener != null) {
                listener.onResult(code, msg);
            }
        }
    }

    public void onResume() {
        if (activityCallbacks != null) {
            for (IU8LifecycleCallback item : activityCallbacks) {
                if (item != null) {
                    item.onResume();
                }
            }
        }
        EventLogManager.getInstance().onResume();
    }

    public void onSplashProtocolResult() {
        onResult(15, SDKTools.getResultMsg(0, null));
    }

    public void onStart() {
        if (activityCallbacks != null) {
            for (IU8LifecycleCallback item : activityCallbacks) {
                if (item != null) {
                    item.onStart();
                }
            }
        }
    }

    public void onStop() {
        if (activityCallbacks != null) {
            for (IU8LifecycleCallback item : activityCallbacks) {
                if (item != null) {
                    item.onStop();
                }
            }
        }
    }

    public void onTerminate() {
        for (IApplicationListener item : applicationListeners) {
            if (item != null) {
                item.onProxyTerminate();
            }
        }
    }

    /**
     * The code from the user plugin is passed through unchanged as event 14.
     */
    public void onU8DeleteAccountResult(int code) {
        onResult(14, SDKTools.getResultMsg(code, null));
    }

    /**
     * Completes init. Code 0 moves to INIT_SUCCESS and reports event 0 code 0. Any other code
     * returns to NONE, so init can be called again, and reports code 2.
     */
    public void onU8SDKInitResult(int code, String msg) {
        Log.d("U8SDK", "Get init result with #code=" + code + ", #msg=" + msg);
        if (code == 0) {
            u8_sdk_state = U8_SDK_STATE.INIT_SUCCESS;
            onResult(0, SDKTools.getResultMsg(0, null));
        } else {
            u8_sdk_state = U8_SDK_STATE.NONE;
            onResult(0, SDKTools.getResultMsg(2, null));
        }
    }

    /**
     * Reports event 2 with an empty message and drops LOGIN_FINISH back to INIT_SUCCESS, so pay
     * and DLC calls are refused afterwards. It also logs out of achievement reporting. u8ID and
     * u8Token keep their values.
     */
    public void onU8SDKLoginInvalid() {
        onResult(2, "");
        if (u8_sdk_state == U8_SDK_STATE.LOGIN_FINISH) {
            u8_sdk_state = U8_SDK_STATE.INIT_SUCCESS;
        }
        AchievementReportHelper.getInstance().logout();
    }

    /**
     * Turns a channel login result into an account login. For code 0, msg holds channel data: it
     * is exchanged for u8Token, then grant type 0 returns uid, isMinor and an OAuth2 code, the
     * account is cached, and event 4 code 0 follows. Events 3 "1" and 3 "0" bracket these server
     * requests. Code 1 reports event 4 code 1, code 3 logs in from the cache alone, code 10
     * reports code 10, and other codes report code 6 with the channel code.
     */
    public void onU8SDKLoginResult(int code, String msg) {
        Log.d("U8SDK", "Get login result with #code=" + code + ", #msg=" + msg);
        // An existing login is torn down first, so any new result, success or not, starts from
        // INIT_SUCCESS.
        if (u8_sdk_state == U8_SDK_STATE.LOGIN_FINISH) {
            u8_sdk_state = U8_SDK_STATE.INIT_SUCCESS;
            AchievementReportHelper.getInstance().logout();
        }
        if (code == 0) {
            onResult(3, "1");
            U8Request.getInstance().tokenByChannelToken(appId, U8CommonExtension.getInstance().getChannelId(), msg, result -> {
                if (result != null) {
                    Log.d("U8SDK", "Get token_by_channel_token response with #code=" + result.getStateCode());
                    if (result.getStateCode() == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getBody());
                            jsonObject = jsonObject.getJSONObject("data");
                            // The token is stored before the grant, so getOauth2Token, pay and DLC
                            // queries can use it once the login completes.
                            U8SDK.getInstance().u8Token = jsonObject.getString("token");

                            U8Request.getInstance().grant(U8SDK.getInstance().u8Token, 0, grantResult -> {
                                if (grantResult != null) {
                                    Log.d("U8SDK", "Get grant(login) response with #code=" + grantResult.getStateCode());
                                    if (grantResult.getStateCode() == 0) {
                                        U8OkHttpUtils.ResponseData u8ResponseData = new U8OkHttpUtils.ResponseData().fromJsonStr(grantResult.getBody());
                                        if (u8ResponseData != null) {
                                            // Grant states: 0 is success, 1 reports code 3 with
                                            // banStartTs and banEndTs, 2 reports code 2, and 9 and
                                            // 101 report code 4. Any other state tries the offline
                                            // fallback.
                                            switch (u8ResponseData.getState()) {
                                                case 0: {
                                                    try {
                                                        JSONObject u8Data = new JSONObject(u8ResponseData.getData());
                                                        U8SDK.getInstance().u8ID = u8Data.getString("uid");
                                                        U8SDK.getInstance().isMinor = u8Data.optBoolean("isMinor", false);
                                                        JSONObject resultData = new JSONObject();
                                                        resultData.put("uid", U8SDK.getInstance().u8ID);
                                                        resultData.put("isMinor", U8SDK.getInstance().isMinor);
                                                        resultData.put("oauth2Code", u8Data.get("code"));
                                                        // Achievement reporting logs in only when the grant
                                                        // response also carries a token.
                                                        if (u8Data.has("token")) {
                                                            AchievementReportHelper.getInstance().login(U8SDK.getInstance().u8ID, u8Data.getString("token"));
                                                        }
                                                        //缓存一下
                                                        try {
                                                            // Caches the channel uid and account uid for
                                                            // isOfflineLogin and for the code 3 path. Channel
                                                            // data without a uid caches only the account uid,
                                                            // which isOfflineLogin can then never match.
                                                            JSONObject channelDataObj = new JSONObject(msg);
                                                            JSONObject accountCache = new JSONObject();
                                                            if(channelDataObj.has("uid")){
                                                                accountCache.put(U8Code.U8SPCacheKey.CHANNEL_UID, channelDataObj.get("uid"));
                                                            }
                                                            accountCache.put(U8Code.U8SPCacheKey.U8_UID, U8SDK.getInstance().u8ID);
                                                            SDKTools._SharedPreferenceSet(U8Code.U8SPCacheKey.U8_ACCOUNT, accountCache.toString());
                                                        }catch (JSONException e){
                                                            e.printStackTrace();
                                                        }

                                                        // LOGIN_FINISH is set before plugins and listeners
                                                        // hear of the login, so calls they make from inside
                                                        // their callbacks pass the state checks.
                                                        u8_sdk_state = U8_SDK_STATE.LOGIN_FINISH;
                                                        EventLogManager.getInstance().userLogin(U8SDK.getInstance().u8ID);
                                                        U8PluginFactory.getInstance().login(U8SDK.getInstance().u8ID);
                                                        U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(0, resultData));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(7, SDKTools.getDataObj("error", "-30000")));
                                                    }
                                                    isLogin = false;
                                                }
                                                break;
                                                case 1: {
                                                    try {
                                                        JSONObject u8Data = new JSONObject(u8ResponseData.getData());
                                                        JSONObject resultData = new JSONObject();
                                                        resultData.put("banStartTs", u8Data.get("banStartTs"));
                                                        resultData.put("banEndTs", u8Data.get("banEndTs"));
                                                        U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(3, resultData));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(7, SDKTools.getDataObj("error", "-30000")));
                                                    }
                                                    isLogin = false;
                                                }
                                                break;
                                                case 2: {
                                                    U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(2, null));
                                                    isLogin = false;
                                                }
                                                break;
                                                case 9:
                                                case 101: {
                                                    U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(4, null));
                                                    isLogin = false;
                                                }
                                                break;
                                                default:
                                                    // Offline fallback, repeated in each failure branch
                                                    // below. When isOfflineLogin accepts the cached
                                                    // account and the uid is non-empty, event 4 code 9
                                                    // reports the cached uid. The state is not set to
                                                    // LOGIN_FINISH and no token is obtained, so pay, DLC
                                                    // and OAuth2 calls are still refused.
                                                    if(isOfflineLogin(msg) && !TextUtils.isEmpty(u8ID)){
                                                        try{
                                                            JSONObject resultData = new JSONObject();
                                                            resultData.put("uid", U8SDK.getInstance().u8ID);
                                                            EventLogManager.getInstance().userLogin(U8SDK.getInstance().u8ID);
                                                            U8PluginFactory.getInstance().login(U8SDK.getInstance().u8ID);
                                                            U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(9, resultData));
                                                        }catch (JSONException e) {
                                                            e.printStackTrace();
                                                            U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(7, SDKTools.getDataObj("error", "-30000")));
                                                        }
                                                        isLogin = false;
                                                        return;
                                                    } else{
                                                        U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(7, SDKTools.getDataObj("error", String.valueOf(u8ResponseData.getState()))));
                                                        isLogin = false;
                                                    }
                                                    break;
                                            }
                                            // Closes the loading opened with event 3 "1" once the
                                            // grant state has been handled.
                                            U8SDK.getInstance().onResult(3, "0"); //loading关闭
                                            return;
                                        } else {
                                            // Reached when the grant body could not be read as a
                                            // response.
                                            if(isOfflineLogin(msg) && !TextUtils.isEmpty(u8ID)){
                                                try{
                                                    JSONObject resultData = new JSONObject();
                                                    resultData.put("uid", U8SDK.getInstance().u8ID);
                                                    EventLogManager.getInstance().userLogin(U8SDK.getInstance().u8ID);
                                                    U8PluginFactory.getInstance().login(U8SDK.getInstance().u8ID);
                                                    U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(9, resultData));
                                                }catch (JSONException e) {
                                                    e.printStackTrace();
                                                    U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(7, SDKTools.getDataObj("error", "-30000")));
                                                }
                                                isLogin = false;
                                                return;
                                            } else{
                                                U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(7, SDKTools.getDataObj("error", String.valueOf(-10000))));
                                                isLogin = false;
                                            }
                                        }
                                    } else {
                                        if(isOfflineLogin(msg) && !TextUtils.isEmpty(u8ID)){
                                            try{
                                                JSONObject resultData = new JSONObject();
                                                resultData.put("uid", U8SDK.getInstance().u8ID);
                                                EventLogManager.getInstance().userLogin(U8SDK.getInstance().u8ID);
                                                U8PluginFactory.getInstance().login(U8SDK.getInstance().u8ID);
                                                U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(9, resultData));
                                            }catch (JSONException e) {
                                                e.printStackTrace();
                                                U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(7, SDKTools.getDataObj("error", "-30000")));
                                            }
                                            isLogin = false;
                                            return;
                                        } else{
                                            U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(7, SDKTools.getDataObj("error", String.valueOf(grantResult.getStateCode()))));
                                            isLogin = false;
                                        }
                                    }
                                } else {
                                    Log.d("U8SDK", "Get grant(login) response as:");
                                    if(isOfflineLogin(msg) && !TextUtils.isEmpty(u8ID)){
                                        try{
                                            JSONObject resultData = new JSONObject();
                                            resultData.put("uid", U8SDK.getInstance().u8ID);
                                            EventLogManager.getInstance().userLogin(U8SDK.getInstance().u8ID);
                                            U8PluginFactory.getInstance().login(U8SDK.getInstance().u8ID);
                                            U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(9, resultData));
                                        }catch (JSONException e) {
                                            e.printStackTrace();
                                            U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(7, SDKTools.getDataObj("error", "-30000")));
                                        }
                                        isLogin = false;
                                        return;
                                    } else{
                                        U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(7, SDKTools.getDataObj("error", String.valueOf(-10000))));
                                        isLogin = false;
                                    }
                                }
                                U8SDK.getInstance().onResult(3, "0");
                            });
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(7, SDKTools.getDataObj("error", "-30000")));
                            isLogin = false;
                            return;
                        }
                    }
                }
                // Reached when the token exchange returned nothing or a non-zero state code. The
                // same offline fallback applies; otherwise code 7 is reported with the state code,
                // or -10000 when there was no response.
                if(isOfflineLogin(msg) && !TextUtils.isEmpty(u8ID)){
                    try{
                        JSONObject resultData = new JSONObject();
                        resultData.put("uid", U8SDK.getInstance().u8ID);
                        EventLogManager.getInstance().userLogin(U8SDK.getInstance().u8ID);
                        U8PluginFactory.getInstance().login(U8SDK.getInstance().u8ID);
                        U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(9, resultData));
                    }catch (JSONException e) {
                        e.printStackTrace();
                        U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(7, SDKTools.getDataObj("error", "-30000")));
                    }
                    isLogin = false;
                    return;
                } else{
                    U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(7,
                            SDKTools.getDataObj("error", String.valueOf(result == null ? -10000 : result.getStateCode()))));
                    isLogin = false;
                }
                U8SDK.getInstance().onResult(3, "0");
            });
        } else if (code == 1) {
            U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(1, null));
            isLogin = false;
        } else if (code == 3){
            // Code 3 logs in from the cached account without checking the channel uid or the
            // channel id, unlike isOfflineLogin. A non-empty cached uid gives event 4 code 9;
            // otherwise the result is code 6 with error 3. u8ID is overwritten even when the cache
            // yields an empty uid.
            if (SDKTools._SharedPreferencesGet(U8Code.U8SPCacheKey.U8_ACCOUNT) != null) {
                try {
                    JSONObject js = new JSONObject(SDKTools._SharedPreferencesGet(U8Code.U8SPCacheKey.U8_ACCOUNT));
                    u8ID = js.optString(U8Code.U8SPCacheKey.U8_UID, "");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(u8ID)) {
                    try{
                        JSONObject resultData = new JSONObject();
                        resultData.put("uid", U8SDK.getInstance().u8ID);
                        EventLogManager.getInstance().userLogin(U8SDK.getInstance().u8ID);
                        U8PluginFactory.getInstance().login(U8SDK.getInstance().u8ID);
                        U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(9, resultData));
                    }catch (JSONException e) {
                        e.printStackTrace();
                        U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(7, SDKTools.getDataObj("error", "-30000")));
                    }
                } else {
                    U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(6, SDKTools.getDataObj("error", String.valueOf(code))));
                }
            } else {
                U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(6, SDKTools.getDataObj("error", String.valueOf(code))));
            }
            isLogin = false;
        } else if (code == 10) {
            U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(10, null));
            isLogin = false;
        } else {
            U8SDK.getInstance().onResult(4, SDKTools.getResultMsg(6, SDKTools.getDataObj("error", String.valueOf(code))));
            isLogin = false;
        }
    }

    /**
     * Channel confirmation of logout. It reports event 10 code 0 first, then leaves LOGIN_FINISH
     * and logs out of achievement reporting, the event log and the plugins. isLogout is cleared
     * last.
     */
    public void onU8SDKLogout() {
        U8SDK.getInstance().onResult(10, SDKTools.getResultMsg(0, null));
        if (u8_sdk_state == U8_SDK_STATE.LOGIN_FINISH) {
            u8_sdk_state = U8_SDK_STATE.INIT_SUCCESS;
        }
        AchievementReportHelper.getInstance().logout();
        EventLogManager.getInstance().userLogout();
        U8PluginFactory.getInstance().logout();
        isLogout = false;
    }

    /**
     * Handles the channel payment result. Code 0 with an order id checks the order using the
     * channel message, then queries its state. Query state code 0 reports event 9 code 0 with the
     * orderId, 100 reports code 2, -1000 reports code 3, and any other value reports code 7. Code
     * 0 without an order id reports success with no check. Channel code 1 maps to 1, code 2 to 5,
     * and any other code to 6 with the message. Each branch clears isPay.
     */
    public void onU8SDKPayResult(int code, String message) {
        Log.d("U8SDK", "Get pay result with #code=" + code + ", #msg=" + message);
        if (code == 0) { //成功
            String orderID = U8SDK.getInstance().channelPayParams.getOrderID();
            if (SDKTools.isNullOrEmpty(orderID)) {
                U8SDK.getInstance().onResult(9, SDKTools.getResultMsg(0, null));
                isPay = false;
            } else {
                // Event 8 "1" opens the payment loading, and each branch of the nested callbacks
                // ends with event 8 "0".
                U8SDK.getInstance().onResult(8, "1");
                U8Request.getInstance().checkOrder(orderID, message, result -> {
                    if (result != null) {
                        Log.d("U8SDK", "Get check response as:" + result.getBody());
                        if (result.getStateCode() == 0) {
                            U8OkHttpUtils.ResponseData u8ResponseData = new U8OkHttpUtils.ResponseData().fromJsonStr(result.getBody());
                            if (u8ResponseData != null) {
                                if (u8ResponseData.getState() == 0 && U8SDK.getInstance().channelPayParams != null) {
                                    U8Request.getInstance().queryOrder(orderID, result1 -> {
                                        if (result1 != null) {
                                            Log.d("U8SDK", "Get state response as:" + result1.getBody());
                                            if (result1.getStateCode() == 0) {
                                                U8SDK.getInstance().onResult(9, SDKTools.getResultMsg(0, SDKTools.getDataObj("orderId", orderID)));
                                            } else if (result1.getStateCode() == 100) {
                                                U8SDK.getInstance().onResult(9, SDKTools.getResultMsg(2, null));
                                            } else if (result1.getStateCode() == -1000) {
                                                U8SDK.getInstance().onResult(9, SDKTools.getResultMsg(3, null));
                                            } else {
                                                U8SDK.getInstance().onResult(9, SDKTools.getResultMsg(7, SDKTools.getDataObj("error", String.valueOf(result1.getStateCode()))));
                                            }
                                        } else {
                                            U8SDK.getInstance().onResult(9, SDKTools.getResultMsg(7, SDKTools.getDataObj("error", String.valueOf(-10000))));
                                        }
                                        isPay = false;
                                        U8SDK.getInstance().onResult(8, "0");
                                    });
                                    return;
                                } else {
                                    U8SDK.getInstance().onResult(9, SDKTools.getResultMsg(7, SDKTools.getDataObj("error", String.valueOf(u8ResponseData.getState()))));
                                    isPay = false;
                                    U8SDK.getInstance().onResult(8, "0");
                                }
                                return;
                            }
                        }
                    }
                    U8SDK.getInstance().onResult(9, SDKTools.getResultMsg(7, SDKTools.getDataObj("error", String.valueOf(result == null ? -10000 : result.getStateCode()))));
                    isPay = false;
                    U8SDK.getInstance().onResult(8, "0");
                });
            }
        } else if (code == 1) {
            U8SDK.getInstance().onResult(9, SDKTools.getResultMsg(1, null));
            isPay = false;
        } else if (code == 2) {
            U8SDK.getInstance().onResult(9, SDKTools.getResultMsg(5, null));
            isPay = false;
        } else {
            U8SDK.getInstance().onResult(9, SDKTools.getResultMsg(6, SDKTools.getDataObj("error", message)));
            isPay = false;
        }
    }

    /**
     * Channel answer to the product list request. Code 0 reports event 6 with the list; any other
     * code reports code 2 with the channel code. isQueryProductList is cleared either way.
     */
    public void onU8SDKQueryProductList(int code, JSONArray productList) {
        Log.d("U8SDK", "Get query product list result with #code=" + code + ", #result=" + productList);
        if (code == 0) { //成功
            U8SDK.getInstance().onResult(6, SDKTools.getResultMsg(0, SDKTools.getDataObj("productList", productList)));
        } else {
            U8SDK.getInstance().onResult(6, SDKTools.getResultMsg(2, SDKTools.getDataObj("error", String.valueOf(code))));
        }
        isQueryProductList = false;
    }

    /**
     * Channel answer to a DLC query. A non-empty list is sent to the server, and the matching
     * productList it returns is reported as event 7 code 0. A null or empty list is reported
     * directly as code 0. Channel code 1 maps to code 3 with error 1, code 2 to code 2, and other
     * codes to code 3 with the channel code.
     */
    public void onU8SDKQueryPurchasedDLCList(int code, JSONArray dlcList) {
        Log.d("U8SDK", "Get query dlc list result with #code=" + code + ", #result=" + dlcList);
        if (code == 0) { // 成功
            if (dlcList == null || dlcList.length() == 0) {
                U8SDK.getInstance().onResult(7, SDKTools.getResultMsg(0, SDKTools.getDataObj("dlcList", dlcList)));
                isQueryDLCList = false;
            } else {
                U8Request.getInstance().
                        queryDLCList(appId, U8CommonExtension.getInstance().getChannelId(), dlcList, result -> {
                            if (result != null) {
                                U8OkHttpUtils.ResponseData u8ResponseData = new U8OkHttpUtils.ResponseData().fromJsonStr(result.getBody());
                                if (u8ResponseData != null) {
                                    if (u8ResponseData.getState() == 0) {
                                        try {
                                            U8SDK.getInstance().onResult(
                                                    7,
                                                    SDKTools.getResultMsg(0,
                                                            SDKTools.getDataObj("dlcList",
                                                                    new JSONObject(u8ResponseData.getData()).get("productList"))));
                                            isQueryDLCList = false;
                                            return;
                                        } catch (JSONException e) {
                                            // Bad JSON in a successful response falls through to
                                            // the code 4 report below.
                                            e.printStackTrace();
                                        }
                                    } else if (result.getStateCode() == 401 && (u8ResponseData.getState() == 8 || u8ResponseData.getState() == 3)) {
                                        U8SDK.getInstance().onResult(7, SDKTools.getResultMsg(1, null));
                                        isQueryDLCList = false;
                                        return;
                                    } else {
                                        U8SDK.getInstance().onResult(7, SDKTools.getResultMsg(4, SDKTools.getDataObj("error", String.valueOf(u8ResponseData.getState()))));
                                        isQueryDLCList = false;
                                        return;
                                    }
                                }
                            }
                            U8SDK.getInstance().onResult(7, SDKTools.getResultMsg(4, SDKTools.getDataObj("error", String.valueOf(result == null ? -10000 : result.getStateCode()))));
                            isQueryDLCList = false;
                        });
            }
        } else if (code == 1) {
            U8SDK.getInstance().onResult(7, SDKTools.getResultMsg(3, SDKTools.getDataObj("error", String.valueOf(1))));
            isQueryDLCList = false;
        } else if (code == 2) {
            U8SDK.getInstance().onResult(7, SDKTools.getResultMsg(2, null));
            isQueryDLCList = false;
        } else { //失败
            U8SDK.getInstance().onResult(7, SDKTools.getResultMsg(3, SDKTools.getDataObj("error", String.valueOf(code))));
            isQueryDLCList = false;
        }
    }

    /**
     * Starts a purchase for a logged-in account. At least one of productCode and signParams must
     * be non-empty, otherwise the result is event 9 code 7 with -30000. The server creates an
     * order with u8Token. When its data fills channelPayParams, the channel payment starts on the
     * main thread and isPay stays set until onU8SDKPayResult. Refusals use code 8 while busy, 5
     * when not logged in, 4 for state code 401 with state 8 or 3, and 7 otherwise.
     */
    public void pay(String productCode, String productName, String signParams) {
        if (isPay) {
            U8SDK.getInstance().onResult(9, SDKTools.getResultMsg(8, null));
            return;
        }
        isPay = true;
        if (U8SDK.getInstance().u8_sdk_state == U8_SDK_STATE.LOGIN_FINISH) {
            Log.d("U8SDK", "Get pay params with #productCode=" + productCode + ", #signParams=" + signParams);
            if (SDKTools.isNullOrEmpty(productCode) && SDKTools.isNullOrEmpty(signParams)) {
                U8SDK.getInstance().onResult(9, SDKTools.getResultMsg(7, SDKTools.getDataObj("error", "-30000")));
                isPay = false;
                return;
            }
            U8SDK.getInstance().onResult(8, "1");
            U8Request.getInstance().createOrder(U8SDK.getInstance().u8Token, productCode, signParams, result -> {
                if (result != null) {
                    Log.d("U8SDK", "Get create order response as:" + result.getBody());
                    U8OkHttpUtils.ResponseData u8ResponseData = new U8OkHttpUtils.ResponseData().fromJsonStr(result.getBody());
                    if (u8ResponseData != null) {
                        // fromJson fills the shared channelPayParams. If it returns false, the
                        // result is reported like any other failed state.
                        if (u8ResponseData.getState() == 0 && U8SDK.getInstance().channelPayParams.fromJson(u8ResponseData.getData())) {
                            U8SDK.getInstance().runOnMainThread(() -> U8Pay.getInstance().pay(U8SDK.getInstance().channelPayParams));
                        } else if (result.getStateCode() == 401 && (u8ResponseData.getState() == 8 || u8ResponseData.getState() == 3)) {
                            U8SDK.getInstance().onResult(9, SDKTools.getResultMsg(4, null));
                            isPay = false;
                        } else {
                            U8SDK.getInstance().onResult(9, SDKTools.getResultMsg(7, SDKTools.getDataObj("error", String.valueOf(u8ResponseData.getState()))));
                            isPay = false;
                        }
                    } else {
                        U8SDK.getInstance().onResult(9, SDKTools.getResultMsg(7, SDKTools.getDataObj("error", String.valueOf(result.getStateCode()))));
                        isPay = false;
                    }
                } else {
                    U8SDK.getInstance().onResult(9, SDKTools.getResultMsg(7, SDKTools.getDataObj("error", String.valueOf(-10000))));
                    isPay = false;
                }
                // Loading is closed after every create-order outcome, including the hand-over to
                // the channel. onU8SDKPayResult opens it again for the order checks.
                U8SDK.getInstance().onResult(8, "0");
            });
        } else {
            U8SDK.getInstance().onResult(9, SDKTools.getResultMsg(5, null));
            isPay = false;
        }
    }

    /**
     * Binds the SDK to the game's Activity, then initializes the plugin factory, extension, user
     * and pay plugins, and finally SDKTools, in that order. init and login read getContext, so
     * this call comes before them. An exception in one step is logged and skips the steps after
     * it.
     */
    public void pluginInit(Activity context) {
        if (context == null) {
            Log.e("U8SDK", "PluginInit :: null context");
            return;
        }
        m_ContextWeakRef = new WeakReference<>(context);
        try {
            U8PluginFactory.getInstance().init();

            U8CommonExtension.getInstance().init();
            U8User.getInstance().init();
            U8Pay.getInstance().init();

            SDKTools.init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepted once init succeeded, whether logged in or not. Busy code is 4 and not-ready code is
     * 1. The flag stays set until the server or the channel answer clears it.
     */
    public void queryProductList() {
        if (isQueryProductList) {
            U8SDK.getInstance().onResult(6, SDKTools.getResultMsg(4, null));
            return;
        }
        isQueryProductList = true;
        if (u8_sdk_state == U8_SDK_STATE.LOGIN_FINISH || u8_sdk_state == U8_SDK_STATE.INIT_SUCCESS) {
            queryPurchasedListRequest();
        } else {
            isQueryProductList = false;
            U8SDK.getInstance().onResult(6, SDKTools.getResultMsg(1, null));
        }
    }

    /**
     * Needs LOGIN_FINISH. The U8Pay plugin queries the channel and answers through
     * onU8SDKQueryPurchasedDLCList, which clears isQueryDLCList. Busy code is 5 and not-logged-in
     * code is 2.
     */
    public void queryPurchasedDLCList() {
        if (isQueryDLCList) {
            U8SDK.getInstance().onResult(7, SDKTools.getResultMsg(5, null));
            return;
        }
        isQueryDLCList = true;
        if (u8_sdk_state == U8_SDK_STATE.LOGIN_FINISH) {
            U8Pay.getInstance().sdkQueryPurchasedDLCList();
        } else {
            U8SDK.getInstance().onResult(7, SDKTools.getResultMsg(2, null));
            isQueryDLCList = false;
        }
    }

    /**
     * Reports event 13. Success carries code 0 with the response object. A failure passes the
     * helper's code through, with the error text when it is non-empty.
     */
    public void reportAchievement(String jsonData) {
        AchievementReportHelper.getInstance().reportAchievement(jsonData, new AchievementCallback() {
            @Override
            public void failed(int code, String error) {
                if (TextUtils.isEmpty(error)) {
                    onResult(13, SDKTools.getResultMsg(code, null));
                }else {
                    onResult(13, SDKTools.getResultMsg(code, SDKTools.getDataObj("error", error)));
                }
            }

            @Override
            public void success(JSONObject response) {
                onResult(13, SDKTools.getResultMsg(0, response));
            }
        });
    }

    /**
     * Always posts through mainThreadHandler, so the runnable runs later even when the caller is
     * already on the main thread.
     */
    public void runOnMainThread(Runnable runnable) {
        if (mainThreadHandler != null){
            mainThreadHandler.post(runnable);
        }else{
            Activity context = getContext();
            if(context != null){
                context.runOnUiThread(runnable);
            }
        }
    }

    /**
     * Posts to the thread whose Looper was current when the singleton was created, as fixed by
     * workingHandler.
     */
    public void runOnWorkingThread(Runnable runnable) {
        if (workingHandler != null){
            workingHandler.post(runnable);
        }else{
            Activity context = getContext();
            if(context != null){
                context.runOnUiThread(runnable);
            }
        }
    }

    /**
     * The environment can only change while the state is NONE, which means before init starts or
     * after a failed init reset it. The value goes to both URL constant sets, the event log and
     * the plugin factory, and the extension's answer is returned. In any other state the call
     * returns false and changes nothing.
     */
    public boolean setSdkEnv(String env) {
        if (U8SDK.getInstance().u8_sdk_state == U8_SDK_STATE.NONE) {
            com.u8.sdk.achievementreport.Constants.UrlConstants.setEnvironment(env);
            Constants.UrlConstants.setEnvironment(env);
            EventLogManager.getInstance().setEnv(env);
            U8PluginFactory.getInstance().setEnv(env);

            return U8CommonExtension.getInstance().setSdkEnv(env);
        } else {
            return false;
        }
    }

    /**
     * An empty language keeps the stored value for getLanguage but is still passed to the
     * extension, whose result is returned.
     */
    public boolean setSdkLanguage(String language) {
        if (!TextUtils.isEmpty(language)) {
            this.language = language;
        }
        return U8CommonExtension.getInstance().setSdkLanguage(language);
    }

    /**
     * Listeners that are equal to one already registered are ignored. Nothing removes a listener,
     * so it stays registered for the singleton's lifetime.
     */
    public void setU8BridgeListener(IU8BridgeListener listener) {
        if (listeners != null && listener != null) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    //注册生命周期回调
    public void setU8LifecycleCallback(IU8LifecycleCallback callback) {
        // Same rules as setU8BridgeListener. Callbacks receive Activity hooks in registration
        // order.
        if (this.activityCallbacks != null && callback != null) {
            if (!this.activityCallbacks.contains(callback)) {
                this.activityCallbacks.add(callback);
            }
        }
    }

    /**
     * args must be a JSON object string. dataType is added to it, and the result goes to both the
     * extension and the plugin factory. For dataType 2 with non-empty roleId and serverId, a
     * character login is recorded; for 3, the character is cleared. Example: (2,
     * {"roleId":"r","serverId":"s"}) forwards that object with dataType 2 added and calls
     * characterLogin("s", "r"). Invalid JSON is logged and nothing is forwarded.
     */
    public void submitEvent(int dataType, String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            jsonObject.put("dataType", dataType);
            U8CommonExtension.getInstance().submitGameData(jsonObject.toString());
            U8PluginFactory.getInstance().submitGameData(jsonObject.toString());


            switch (dataType) {
                case 2:
                    String roleId = jsonObject.optString("roleId");
                    String serverId = jsonObject.optString("serverId");
                    if (TextUtils.isEmpty(roleId) || TextUtils.isEmpty(serverId)) {
                        break;
                    }
                    EventLogManager.getInstance().characterLogin(serverId, roleId);

                    break;
                case 3:
                    EventLogManager.getInstance().unSetCharacter();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before init succeeds or when the local config has no updateAPP entry. A type of
     * "channel", in any letter case, leaves the update to the channel extension. Any other type,
     * empty included, goes to the plugin factory with the configured url and appid. The local
     * appId here comes from that config, not from init.
     */
    public void updateApp() {
        if (u8_sdk_state != U8_SDK_STATE.INIT_SUCCESS && u8_sdk_state != U8_SDK_STATE.LOGIN_FINISH) {
            return;
        }
        if (U8LocalConfig.getInstance().has(PLUGIN_TAG_UPDATE_APP)) {
            JSONObject jsonObject = U8LocalConfig.getInstance().getJSONObject(PLUGIN_TAG_UPDATE_APP);
            if (jsonObject != null) {
                String type = jsonObject.optString(TAG_UPDATE_APP_TYPE, "");
                String url = jsonObject.optString(TAG_UPDATE_APP_URL, "");
                String appId = jsonObject.optString(TAG_UPDATE_APP_APPID, "");

                //渠道升级需要在channel代码中处理
                if(type != null && type.equalsIgnoreCase(TYPE_UPDATE_APP_CHANNEL)){
                    U8CommonExtension.getInstance().updateApp();
                }else{
                    U8PluginFactory.getInstance().updateApp(type, url, appId);
                }
            }
        }
    }

}
