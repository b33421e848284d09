/*
 * Receives a bind-code result code and, on success, the code string.
 */
package com.u8.sdk.achievementreport;

public interface BindingCodeCallback{
    void result(int resultCode, String bindCode);
}
