/*
 * Shows the two-button dialog with title, notice body, cancel and accept labels from Language,
 * copied into the views by refresh().
 */
package com.u8.sdk.view;

import android.content.Context;

import com.u8.sdk.language.Language;

public class SplashProtocolLayout extends SplashBaseLayout {

    public SplashProtocolLayout(Context context) {
        super(context,true);
        titleText = Language.getInstance().getTitle();
        body = Language.getInstance().getNoticeBody();
        cancelText = Language.getInstance().getCancel();
        confirmText = Language.getInstance().getAccept();
        refresh();
    }
}
