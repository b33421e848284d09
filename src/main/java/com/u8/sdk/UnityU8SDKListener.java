/*
 * Receives numeric result codes and messages from U8SDK and relays each one to Unity as a named
 * callback through U8UnityContext.sendCallback. Every send is posted to U8SDK's main thread, so
 * the SDK may report from any thread. The context passed at construction is the only state and is
 * used for every callback.
 */
package com.u8.sdk;

import android.util.Log;

import com.u8.sdk.base.IU8BridgeListener;

public class UnityU8SDKListener implements IU8BridgeListener {
    /**
     * Unity中间层U8SDK监听器
     */
    private U8UnityContext m_Context;
    /**
     * U8UnityContext creates this in onCreate, passing itself as the context.
     */
    public UnityU8SDKListener(U8UnityContext context) { m_Context = context; }

    @Override
    public void onResult(int code, String msg) {
        // Without a context a result cannot reach Unity, so it is logged and dropped.
        if (m_Context == null) {
            Log.e("UnityU8SDKListener", "Null context");
            return;
        }
        Log.d("UnityU8SDKListener", "Call onResult with #code=" + code + ", #msg=" + msg);

        // The codes are fixed by the SDK side, and renumbering a case sends the data to a
        // different Unity method. For example 9 goes to OnPayResult and 10 to OnLogout. The
        // message msg is passed through unchanged.
        switch (code) {
            case 0:
                // The lambda captures msg, and the send happens later on the main thread rather
                // than during this call.
                U8SDK.getInstance().runOnMainThread(() ->
                        m_Context.sendCallback(U8UnityContext.CALLBACK_INIT, msg));
                break;
            case 1:
                U8SDK.getInstance().runOnMainThread(() ->
                        m_Context.sendCallback(U8UnityContext.CALLBACK_LOAD_EXTRA_CONFIG, msg));
                break;
            case 2:
                U8SDK.getInstance().runOnMainThread( () ->
                        m_Context.sendCallback(U8UnityContext.CALLBACK_LOGIN_INVALID, msg));
                break;
            case 3:
                U8SDK.getInstance().runOnMainThread(() ->
                        m_Context.sendCallback(U8UnityContext.CALLBACK_LOGIN_SHOW_LOADING, msg));
                break;
            case 4:
                U8SDK.getInstance().runOnMainThread(() ->
                        m_Context.sendCallback(U8UnityContext.CALLBACK_LOGIN_RESULT, msg));
                break;
            case 5:
                U8SDK.getInstance().runOnMainThread(() ->
                        m_Context.sendCallback(U8UnityContext.CALLBACK_GET_OAUTH2TOKEN, msg));
                break;
            case 6:
                U8SDK.getInstance().runOnMainThread(() ->
                        m_Context.sendCallback(U8UnityContext.CALLBACK_QUERY_PRODUCT_LIST, msg));
                break;
            case 7:
                U8SDK.getInstance().runOnMainThread(() ->
                        m_Context.sendCallback(U8UnityContext.CALLBACK_QUERY_PURCHASED_DLC_LIST, msg));
                break;
            case 8:
                U8SDK.getInstance().runOnMainThread(() ->
                        m_Context.sendCallback(U8UnityContext.CALLBACK_PAY_SHOW_LOADING, msg));
                break;
            case 9:
                U8SDK.getInstance().runOnMainThread(() ->
                        m_Context.sendCallback(U8UnityContext.CALLBACK_PAY_RESULT, msg));
                break;
            case 10:
                U8SDK.getInstance().runOnMainThread(() ->
                        m_Context.sendCallback(U8UnityContext.CALLBACK_LOGOUT_RESULT, msg));
                break;
            case 11:
                U8SDK.getInstance().runOnMainThread(() ->
                        m_Context.sendCallback(U8UnityContext.CALLBACK_COMMON_EXT, msg));
                break;
            // 扩展功能包
            case 12:
                U8SDK.getInstance().runOnMainThread(() ->
                        m_Context.sendCallback(U8UnityContext.CALLBACK_GET_BIND, msg));
                break;
            case 13:
                U8SDK.getInstance().runOnMainThread(() ->
                        m_Context.sendCallback(U8UnityContext.CALLBACK_ON_REPORT_ACHIEVEMENT, msg));
                break;
            case 14:
                U8SDK.getInstance().runOnMainThread(() ->
                        m_Context.sendCallback(U8UnityContext.CALLBACK_ON_DELETE_ACCOUNT, msg));
                break;
            case 15:
                U8SDK.getInstance().runOnMainThread(() ->
                        m_Context.sendCallback(U8UnityContext.CALLBACK_ON_DISPLAY_SPLASH_PROTOCOL, msg));
                break;
            // Codes outside 0 to 15 only log an error on the main thread; Unity receives no
            // callback for them.
            default:
                U8SDK.getInstance().runOnMainThread(() ->
                        Log.e("UnityU8SDKListener", "unsupported callback type"));
        }
    }
}
