/*
 * Callback that receives the URL of a link tapped in the consent dialog text.
 */
package com.u8.sdk.language;

public interface ClickSpan {
    void openUrl(String openUrl);
}
