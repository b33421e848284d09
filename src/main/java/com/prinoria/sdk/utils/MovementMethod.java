package com.prinoria.sdk.utils;

import android.text.method.LinkMovementMethod;

/**
 * Lets the ClickableSpans of the SDK's agreement texts take taps.
 */
public class MovementMethod extends LinkMovementMethod {
}
