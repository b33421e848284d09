/*
 * Single callback that receives every result as an int api value plus a string param.
 */
package com.u8.sdk.base;

public interface IU8BridgeListener {
    /**
     * onResult: 统一的结果回调
     */
    void onResult(int api, String param);
}
