/*
 * Single-method callback with TextWatcher.onTextChanged's parameters, so usable as a lambda.
 */
package com.prinoria.sdk.callback;

public interface TextWatcherOnTextChanged {

    void onTextChanged(CharSequence s, int start, int before, int count);
}
