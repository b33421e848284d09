/*
 * Shows the two-button dialog with title, body, exit and re-read labels from Language, which
 * refresh() pushes into the views.
 */
package com.u8.sdk.view;

import android.content.Context;

import com.u8.sdk.language.Language;

public class SplashConfirmLayout extends SplashBaseLayout {

    public SplashConfirmLayout(Context context) {
        super(context,true);
        titleText = Language.getInstance().getSysNotice();
        body = Language.getInstance().getSysNoticeBody();
        cancelText = Language.getInstance().getExit();
        confirmText = Language.getInstance().getReRead();
        refresh();
    }
}
