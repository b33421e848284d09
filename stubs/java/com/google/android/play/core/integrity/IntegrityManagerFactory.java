/*
 * Stand-in for Google Play Integrity (com.google.android.play:integrity, served by Google's Maven,
 * not Maven Central): the members the account SDK calls. There is no Play Store here, so every
 * token request fails with API_NOT_AVAILABLE and no device ever passes the check.
 */
package com.google.android.play.core.integrity;

import android.content.Context;

public class IntegrityManagerFactory {
    public static IntegrityManager create(Context context) {
        return new IntegrityManager();
    }
}
