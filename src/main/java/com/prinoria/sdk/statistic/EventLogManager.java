/*
 * Collects a shared set of global analytics properties and forwards UI and billing events to an
 * EventLog instance through one process-wide singleton. init fills the global map with a random
 * track id, the app id from `ch`, the SDK version name and code, the current language and the
 * environment, then creates the EventLog instance and pushes the map to it. Until init has
 * produced an instance, both track methods send nothing, and the property setters only change the
 * local maps. Every later change to the global map is pushed to EventLog again as the whole map.
 */
package com.prinoria.sdk.statistic;

import android.content.Context;
import android.text.TextUtils;

import com.prinoria.sdk.constant.EnvType;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.constant.SDKUrl;
import com.prinoria.sdk.locale.LocaleManager;
import com.prinoria.sdk.utils.ULog;
import com.quadavio.eventlog.EventLog;

import java.util.HashMap;
import java.util.UUID;

public class EventLogManager {
    private static final String TAG = "EventLogManager";
    private final String APP_ID = "YOUR_EVENTLOG_APP_ID";
    private final String APP_ID_TEST = "YOUR_EVENTLOG_APP_ID_TEST";

    /**
     * Created lazily by getGlobalProperty and reset to null by clearGlobalProperty, so code should
     * reach it through the getter.
     */
    private HashMap<String, Object> globalProperty;
    private HashMap<String, Object> tempProperty;
    private HashMap<String, Object> payTempProperty;
    /**
     * Set before any setup work, so only the first init call that has a non-null context does
     * anything.
     */
    private boolean isInit = false;
    private EventLog mEventLogInstance;
    private static final String KEY_LANGUAGE = "language";

    /**
     * Built eagerly when the class loads; getInstance only hands back this one object.
     */
    private static final EventLogManager s_Instance = new EventLogManager();


    /**
     * Event names that callers pass as `eventName` to track.
     */
    public static final String EVENT_SHOW_LOGIN = "gf_ui_Login_exposure";
    public static final String EVENT_CLICK_EMAIL_REGISTER = "gf_c_EmailRegister_click";
    public static final String EVENT_CLICK_FORGOT_PASSWORD = "gf_c_ForgotPassword_click";
    public static final String EVENT_CLICK_LOGIN_CALL = "gf_c_login_click";
    public static final String EVENT_CLICK_THIRD_PARTY = "gf_c_third_click";
    public static final String EVENT_SHOW_REGISTER = "gf_ui_EmailRegister_exposure";
    public static final String EVENT_CLICK_EMAIL_CODE = "gf_c_clickEmailCode";
    public static final String EVENT_SHOW_EMAIL_VERIFY = "gf_c_EmailVerify_exposure";
    public static final String EVENT_EMAIL_VERIFY_CHECK = "gf_c_EmailVerify_check";
    public static final String EVENT_SHOW_FORGOT_PASSWORD = "gf_ui_ForgotPassword_exposure";

    public static final String EVENT_SHOW_PASS_TERM = "gf_ui_PassTerm_exposure";
    public static final String EVENT_PASSTERM_END = "gf_c_PassTerm_end";
    public static final String EVENT_THIRD_PARTY_END = "gf_c_third_end";
    public static final String EVENT_SHOW_QUICKLOGIN = "gf_ui_quickLogin_exposure";
    public static final String EVENT_GOOGLE_PLAY_INIT_SUCCESS = "c_google_play_init_succeed";
    public static final String EVENT_GOOGLE_PLAY_INIT_FAIL = "c_google_play_init_fail";
    public static final String EVENT_GOOGLE_PLAY_CONNECT_SUCCESS = "c_google_play_connect_succeed";
    public static final String EVENT_CHANNEL_PRODUCT_CHECK_SUCCESS = "c_channel_product_check_succeed";
    public static final String EVENT_CHANNEL_PRODUCT_CHECK_FAIL = "c_channel_product_check_fail";
    public static final String EVENT_GOOGLE_PLAY_RESTART_SUCCESS = "c_google_play_restart_succeed";
    public static final String EVENT_GOOGLE_PLAY_RESTART_FAIL = "c_google_play_restart_fail";
    public static final String EVENT_GOOGLE_PLAY_CONNECT_FAIl = "c_google_play_connect_fail";
    public static final String EVENT_C_UNBOUND_DEVICE_POPUP_SHOW = "c_unbound_device_popup_show";




    public static synchronized EventLogManager getInstance() {
        return s_Instance;
    }

    /**
     * A null context leaves isInit false, so a later call with a valid context can still
     * initialise.
     */
    public void init(Context context, String ch) {
        if (!isInit && context != null) {
            isInit = true;
            EventPageTracker.init();
            HashMap<String, Object> property = this.getGlobalProperty();
            // A fresh random UUID is made once per singleton, which means once per process,
            // because init cannot run twice.
            property.put("gfsdk_track_id", UUID.randomUUID().toString());
            property.put("appid", ch);
            property.put("gfsdk_vn", SDKConst.SDKInfo.getSDKVersion());
            property.put("gfsdk_vc", String.valueOf(SDKConst.SDKInfo.getSDKVersionCode()));
            property.put(KEY_LANGUAGE, LocaleManager.getInstance().getCurLanguage());

            // Each known environment becomes a lowercase string, for example STAGING gives
            // "staging"; any other value adds no "environment" key.
            switch (SDKUrl.getInstance().getEnvironment()) {
                case DEV:
                    property.put("environment","dev");
                    break;
                case STAGING:
                    property.put("environment","staging");
                    break;
                case PROD:
                    property.put("environment","prod");
                    break;
                case STABLE:
                    property.put("environment","stable");
                    break;
                default:
                    break;
            }

            // 初始化 Event Log
            if (SDKUrl.getInstance().getEnvironment() != EnvType.PROD) {
                // Every non-PROD environment turns on real-time sending and uses the test app id;
                // only PROD uses APP_ID.
                boolean success = EventLog.enableRealTimeSend(true);
                ULog.i(TAG, "EventLog.enableRealTimeSend=" + success);
                mEventLogInstance = EventLog.getInstance(context, APP_ID_TEST, "sg");
            }else{
                mEventLogInstance = EventLog.getInstance(context, APP_ID, "sg");
            }
            // If no instance comes back, the properties stay only in the local map and later track
            // calls are dropped.
            if (mEventLogInstance != null) {
                mEventLogInstance.setGlobalProperties(property);
            }
        }
    }

    /**
     * A null or empty language is ignored. Otherwise the key is replaced and the whole global map
     * is pushed again.
     */
    public void updateGlobalPropertyLanguage(String language) {
        if (!TextUtils.isEmpty(language)) {
            HashMap<String, Object> property = this.getGlobalProperty();
            property.remove(KEY_LANGUAGE);
            property.put(KEY_LANGUAGE, language);
            if (mEventLogInstance != null) {
                mEventLogInstance.setGlobalProperties(property);
            }
        }
    }

    public HashMap<String, Object> getGlobalProperty() {
        if (globalProperty == null) {
            globalProperty = new HashMap<>();
        }
        return globalProperty;
    }

    /**
     * New entries overwrite existing keys with the same name, and the full merged map is pushed,
     * not just the new entries.
     */
    public void setGlobalProperty(HashMap<String, Object> property) {
        getGlobalProperty().putAll(property);
        if (mEventLogInstance != null) {
            mEventLogInstance.setGlobalProperties(globalProperty);
        }
    }

    /**
     * Nulling the map means the next getGlobalProperty returns a new empty map. The track id,
     * appid and the other values set by init are not rebuilt, because init will not run again.
     */
    public void clearGlobalProperty() {
        globalProperty = null;
        if (mEventLogInstance != null) {
            mEventLogInstance.clearGlobalProperties();
        }
    }

    /**
     * Empties the map but keeps the object, unlike clearGlobalProperty.
     */
    public void clearTempProperty() {
        if (tempProperty != null) {
            tempProperty.clear();
        }
    }

    /**
     * Merges into a lazily created map, with later values replacing earlier ones under the same
     * key.
     */
    public void setPayTempProperty(HashMap<String, Object> property) {
        if (payTempProperty == null) {
            payTempProperty = new HashMap<>();
        }
        payTempProperty.putAll(property);
    }

    public void setTempProperty(HashMap<String, Object> property) {
        if (tempProperty == null) {
            tempProperty = new HashMap<>();
        }
        tempProperty.putAll(property);
    }

    /**
     * Removes each key locally, then asks EventLog to drop the same keys. Missing keys are ignored
     * by HashMap.remove.
     */
    public void UnsetGlobalProperty(String[] S) {
        for (String s : S) {
            if (globalProperty != null) {
                globalProperty.remove(s);
            }
        }
        if (mEventLogInstance != null) {
            mEventLogInstance.unsetGlobalProperties(S);
        }
    }

    /**
     * Forwards the map as given, with no logging and without merging any temporary properties.
     */
    public void track(String eventName, HashMap<String, Object> param) {
        if (mEventLogInstance != null) {
            mEventLogInstance.event(eventName, param);
        }
    }

    /**
     * A null property object is ignored. The event is logged together with the current global map
     * even when there is no EventLog instance to send to.
     */
    public void track(EventProperty eventProperty) {
        if (eventProperty == null) {
            return;
        }
        String eventName = eventProperty.eventName;
        HashMap<String, Object> propertyMap = eventProperty.getProperties();
        ULog.i(TAG, "trackEvent:[" + eventName + "], params:" + propertyMap + ", global:" + getGlobalProperty());
        if (mEventLogInstance != null) {
            mEventLogInstance.event(eventName, propertyMap);
        }
    }
}
