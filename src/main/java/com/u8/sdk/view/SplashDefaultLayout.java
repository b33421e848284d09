/*
 * Shows a single-button dialog with a fixed English title, a generic error body and an Exit label.
 */
package com.u8.sdk.view;

import android.content.Context;
import android.text.SpannableString;

public class SplashDefaultLayout extends SplashBaseLayout {

    public SplashDefaultLayout(Context context) {
        super(context,false);
        titleText = "SYSTEM NOTIFICATION";
        body = new SpannableString("Unknown error. Please contact the customer support if you have any questions.");
        confirmText = "Exit";
        refresh();
    }
}
