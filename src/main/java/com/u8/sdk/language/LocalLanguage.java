/*
 * Defines the texts each consent-dialog locale must supply, plus the listener that its tappable
 * body links report to.
 */
package com.u8.sdk.language;

import android.text.SpannableString;

public interface LocalLanguage {
    String getSystemNotice();

    String getTitle();

    SpannableString getBody();

    String getConfirm();

    String getCancel();

    String getWebViewTitle();

    String getNetWorkError();

    String getExit();

    String getReRead();

    SpannableString getConfirmExitText();

    void setClickSpan(ClickSpan clickSpan);
}
