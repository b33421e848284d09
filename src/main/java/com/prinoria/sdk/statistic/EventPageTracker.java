package com.prinoria.sdk.statistic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stack of SDK pages on screen, for the page and from-page of events. A page that comes back
 * to the top (same name and tag) is not pushed twice.
 */
public class EventPageTracker {
    private static final List<String[]> sPages = new ArrayList<>();

    public static synchronized void init() {
        sPages.clear();
    }

    public static synchronized void pushPage(String page, String tag) {
        String[] entry = {page == null ? "" : page, String.valueOf(tag)};
        if (!sPages.isEmpty() && Arrays.equals(sPages.get(sPages.size() - 1), entry)) {
            return;
        }
        sPages.add(entry);
    }

    public static synchronized void popPage() {
        if (!sPages.isEmpty()) {
            sPages.remove(sPages.size() - 1);
        }
    }

    public static synchronized String getCurrentPage() {
        return sPages.isEmpty() ? "" : sPages.get(sPages.size() - 1)[0];
    }

    public static synchronized String getLastPage() {
        return sPages.size() < 2 ? "" : sPages.get(sPages.size() - 2)[0];
    }
}
