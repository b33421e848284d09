/*
 * Builds user-facing SDK messages. Each method reads a string in the SDK locale through
 * LocaleManager.getString and fills its placeholders by plain text replacement. {variable1} and
 * {variable2} are replaced wherever they occur. A resource with no placeholder comes back
 * unchanged. A null replacement argument makes String.replace throw.
 */
package com.prinoria.sdk.locale;

import android.content.Context;

import com.prinoria.sdk.R;
import com.prinoria.sdk.constant.SDKConfig;

public class ResourceHelper {
    public static String getGfSdkCheckNetworkError(Context context, String description) {
        return LocaleManager.getString(context,  R.string.toast_checkNetworkError)
                .replace("{variable1}", description);
    }

    /**
     * The day count is read from SDKConfig.sUnBindLimitedDays at call time; for example, 7 turns
     * "{variable1}" into "7".
     */
    public static String getGfSdkDeleteAccountCancelContent(Context context) {
        return LocaleManager.getString(context, R.string.cancelOpenidFail_text_failReasonTip)
                .replace("{variable1}", String.valueOf(SDKConfig.sUnBindLimitedDays));
    }

    public static String getGfSdkDeleteAccountCancelContentLeft(Context context) {
        // Returns the highlighted fragment as is, with no substitution.
        return LocaleManager.getString(context, R.string.cancelOpenidFail_text_failReasonTip_highlighted2);
    }

    public static String getGfSdkDeleteAccountCancelContentRight(Context context) {
        return LocaleManager.getString(context, R.string.cancelOpenidFail_text_failReasonTip_highlighted1)
                .replace("{variable1}", String.valueOf(SDKConfig.sUnBindLimitedDays));
    }

    /**
     * The domain fills {variable1} and the status code fills {variable2}. The replacements run in
     * that order, so a domain that itself contains "{variable2}" is also replaced by the status
     * code.
     */
    public static String getGfSdkHttpErrorCode(Context context, String domain, String statusCode) {
        return LocaleManager.getString(context, R.string.toast_commenError)
                .replace("{variable1}", domain)
                .replace("{variable2}", statusCode);
    }

    /**
     * The caller picks the resource, and seconds is inserted as already-formatted text.
     */
    public static String getGfSdkLoginFewS(Context context, int resId, String seconds) {
        return LocaleManager.getString(context, resId)
                .replace("{variable1}", seconds);
    }

    public static String getGfSdkNetworkError(Context context, String code) {
        return LocaleManager.getString(context,  R.string.toast_networkError)
                .replace("{variable1}", code);
    }

    /**
     * Same message as the overload above, with the code fixed at 200.
     */
    public static String getGfSdkNetworkError(Context context) {
        return LocaleManager.getString(context,  R.string.toast_networkError)
                .replace("{variable1}", String.valueOf(200));
    }

    /**
     * Converts the numeric code to text (401 becomes "401") and delegates to the string overload.
     */
    public static String getOAuthFailedText(Context context,
                                            String uuidPlatformName,
                                            int code) {
        return getOAuthFailedText(context, uuidPlatformName, String.valueOf(code));
    }

    public static String getOAuthFailedText(Context context,
                                            String uuidPlatformName,
                                            String errorMsg) {
        return LocaleManager.getString(context,  R.string.toast_authorizeFail)
                .replace("{variable1}", uuidPlatformName)
                .replace("{variable2}", errorMsg);
    }
}
