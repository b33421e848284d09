package com.prinoria.sdk.callback;

import android.os.Bundle;

/**
 * Result of a dialog page: 0 for OK, other codes as the page defines, with optional data.
 */
public interface FragmentResultCallback {
    void onFragmentResult(int code, Bundle data);
}
