/*
 * Login host contract: supplies the page DialogFragment, login routing, loading show/hide.
 */
package com.prinoria.sdk.callback;

import android.app.DialogFragment;

public interface LoginProxy {
    DialogFragment pageHost();
    void routeToLoginPage();
    void loadingHide();
    void loadingShow();
}
