/*
 * Wraps Helpshift behind a singleton. init installs it and registers one events listener,
 * recording success or failure in SDKConst.isHelpshiftSuccess. showFAQ sets the language from
 * LocaleManager on every call and then opens the FAQs. registerCustomerServiceCallback stores a
 * forwarder for every event. requestUnreadMessageCount stores a one-shot callback, logs the user
 * in when an id is given and asks for the count. The listener answers that callback once, with the
 * count or with -1 on an authentication failure, and then clears it.
 */
package com.prinoria.sdk.utils.helpshift;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.helpshift.Helpshift;
import com.helpshift.HelpshiftEventsListener;
import com.prinoria.sdk.callback.GFCustomerServiceCallback;
import com.prinoria.sdk.callback.GFSDKUnreadMessageCallback;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.locale.LocaleManager;
import com.prinoria.sdk.utils.ULog;

import java.util.HashMap;
import java.util.Map;

/**
 * Customer service through Helpshift: installed at init (SDKConst.isHelpshiftSuccess tells
 * whether it is there), the FAQ screen in the SDK's language, its events and the unread count.
 */
public class HelpshiftUtils {
    private static final String TAG = "HelpshiftUtils";
    private static final String PLATFORM_ID = "YOUR_HELPSHIFT_PLATFORM_ID";
    private static final String DOMAIN = "YOUR_HELPSHIFT_DOMAIN";
    private static final String EVENT_UNREAD_COUNT = "receivedUnreadMessageCount";

    private GFCustomerServiceCallback mServiceCallback;
    private GFSDKUnreadMessageCallback mUnreadCallback;

    private static class Holder {
        private static final HelpshiftUtils INSTANCE = new HelpshiftUtils();
    }

    private HelpshiftUtils() {
    }

    public static HelpshiftUtils getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        try {
            // Helpshift needs the Application, taken from the application context of whatever
            // Context is passed.
            Helpshift.install((Application) context.getApplicationContext(), PLATFORM_ID, DOMAIN, new HashMap<>());
            Helpshift.setHelpshiftEventsListener(new HelpshiftEventsListener() {
                @Override
                public void onEventOccurred(String eventName, Map<String, Object> data) {
                    if (EVENT_UNREAD_COUNT.equals(eventName)) {
                        // The callback is taken and cleared before it is called, so one count
                        // event answers one request. Later count events, with no new request, only
                        // reach the service callback.
                        GFSDKUnreadMessageCallback callback = mUnreadCallback;
                        mUnreadCallback = null;
                        if (callback != null) {
                            Object count = data == null ? null : data.get("count");
                            // A missing count, or one that is not an Integer, is reported as 0.
                            callback.onUnreadMessageCount(count instanceof Integer ? (Integer) count : 0, "");
                        }
                    }
                    // Every event, including the unread count, also goes to the registered service
                    // callback.
                    if (mServiceCallback != null) {
                        mServiceCallback.onEventOccurred(eventName, data);
                    }
                }

                @Override
                public void onUserAuthenticationFailure(int reason) {
                    GFSDKUnreadMessageCallback callback = mUnreadCallback;
                    mUnreadCallback = null;
                    if (callback != null) {
                        // -1 marks the failure, and the reason code goes into the message.
                        callback.onUnreadMessageCount(-1, "authentication failure " + reason);
                    }
                }
            });
            SDKConst.isHelpshiftSuccess = true;
        } catch (Throwable throwable) {
            ULog.e(TAG, "install", throwable);
            SDKConst.isHelpshiftSuccess = false;
        }
    }

    public void showFAQ(Context context, Map<String, Object> params) {
        // Helpshift needs an Activity to show the FAQs, so any other Context does nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        Helpshift.setLanguage(HelpshiftLanguageMapping.getHelpshiftLanguageType(LocaleManager.getInstance().getCurLanguage()).helpshiftLanguage);
        Helpshift.showFAQs((Activity) context, params);
    }

    public void registerCustomerServiceCallback(GFCustomerServiceCallback callback) {
        mServiceCallback = callback;
    }

    /**
     * The count is that of the given user's conversations.
     */
    public void requestUnreadMessageCount(String entityId, GFSDKUnreadMessageCallback callback) {
        // Replaces any request still waiting, and that earlier callback is then never answered.
        mUnreadCallback = callback;
        // An empty id skips login, so the count is for whichever user Helpshift already has.
        if (!TextUtils.isEmpty(entityId)) {
            Map<String, String> user = new HashMap<>();
            user.put("userId", entityId);
            Helpshift.login(user);
        }
        Helpshift.requestUnreadMessageCount(true);
    }
}
