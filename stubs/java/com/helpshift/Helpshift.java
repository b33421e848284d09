/*
 * Stand-in for the Helpshift customer-service SDK (com.helpshift:android-helpshift-aar, not on
 * Maven Central): the members the account SDK calls. It shows no screens and reaches no server:
 * it keeps what it is asked to show, and answers an unread-count request with 0 messages.
 */
package com.helpshift;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Helpshift {
    /** Each FAQ screen asked for: its config, the language and the user logged in then. */
    public static final List<Map<String, Object>> SHOWN = new ArrayList<>();

    private static boolean sInstalled;
    private static String sLanguage = "";
    private static Map<String, String> sUser;
    private static HelpshiftEventsListener sListener;

    public static void install(Application application, String platformId, String domain, Map<String, Object> config) {
        if (application == null || platformId == null || platformId.isEmpty() || domain == null || domain.isEmpty()) {
            throw new IllegalArgumentException("Helpshift install needs the application, platform id and domain");
        }
        sInstalled = true;
    }

    public static void setLanguage(String language) {
        sLanguage = language;
    }

    public static void setHelpshiftEventsListener(HelpshiftEventsListener listener) {
        sListener = listener;
    }

    public static boolean login(Map<String, String> userData) {
        sUser = userData;
        return sInstalled;
    }

    public static void logout() {
        sUser = null;
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        if (!sInstalled || activity == null) return;
        Map<String, Object> shown = new HashMap<>(config);
        shown.put("language", sLanguage);
        shown.put("user", sUser);
        SHOWN.add(shown);
        System.out.println("[Helpshift] showFAQs " + shown);
    }

    public static void requestUnreadMessageCount(boolean shouldFetchFromServer) {
        if (!sInstalled || sListener == null) return;
        Map<String, Object> data = new HashMap<>();
        data.put("count", 0);
        data.put("fromCache", !shouldFetchFromServer);
        sListener.onEventOccurred("receivedUnreadMessageCount", data);
    }
}
