/*
 * Builds OkHttp GET and POST requests and enqueues them on NetWorkService's shared client. It
 * turns each outcome into a code and text and posts them to the main thread through one lazily
 * made Handler. A request that cannot be built never reaches the network: it is answered at once,
 * still on the main thread.
 */
package com.prinoria.sdk.base.http;

import android.os.Handler;
import android.os.Looper;

import com.prinoria.sdk.callback.GFSDKCallback;
import com.prinoria.sdk.constant.SDKCode;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.utils.ULog;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Requests to the account server. The callback runs on the main thread with:
 * 0 and the body when the server answered 200; the HTTP status and the body for any other answer;
 * 1 when the request could not be made, 100000 when the server could not be reached, 200 when
 * the answer could not be read (for these three the text is the code itself).
 */
public class HttpApi {
    private static final String TAG = "HttpApi";
    public static final int CODE_OK = 0;
    public static final int CODE_REQUEST_ERROR = 1;
    public static final int CODE_CONNECT_ERROR = 100000;
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private Handler mMainHandler;

    /**
     * Holder idiom: the instance is created on first getInstance, and the JVM's class
     * initialisation makes that happen once.
     */
    private static class Holder {
        private static final HttpApi INSTANCE = new HttpApi();
    }

    private HttpApi() {
    }

    public static HttpApi getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Creates the client and the main-thread handler up front, so later requests find both already
     * made.
     */
    public void init() {
        NetWorkService.getInstance().getClient();
        mainHandler();
    }

    /**
     * Synchronized because deliver calls this from OkHttp's worker threads as well as from the
     * caller's thread; without it two handlers could be made.
     */
    private synchronized Handler mainHandler() {
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        return mMainHandler;
    }

    public void sendGetRequest(String url, GFSDKCallback callback) {
        Request request;
        try {
            // OkHttp's url() throws on a malformed address; that is caught and answered with code
            // 1.
            request = new Request.Builder().url(url).get().build();
        } catch (Exception e) {
            ULog.e(TAG, "GET " + url, e);
            deliver(callback, CODE_REQUEST_ERROR, String.valueOf(CODE_REQUEST_ERROR));
            return;
        }
        send(request, callback);
    }

    public void sendPostRequest(JSONObject body, String url, GFSDKCallback callback) {
        Request request;
        try {
            // A null body is sent as an empty JSON object.
            String json = body == null ? "{}" : body.toString();
            request = new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build();
        } catch (Exception e) {
            ULog.e(TAG, "POST " + url, e);
            deliver(callback, CODE_REQUEST_ERROR, String.valueOf(CODE_REQUEST_ERROR));
            return;
        }
        send(request, callback);
    }

    private void send(Request request, GFSDKCallback callback) {
        NetWorkService.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // onFailure covers timeouts, unreachable hosts and calls cancelled through
                // NetWorkService.cancel; all are reported as 100000.
                ULog.e(TAG, request.method() + " " + request.url().encodedPath() + " failed", e);
                deliver(callback, CODE_CONNECT_ERROR, String.valueOf(CODE_CONNECT_ERROR));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response, releasing its connection, whether the
                // body was read or not.
                try (Response r = response) {
                    // A process-wide record of the last HTTP status, set for every answer, not
                    // only 200.
                    SDKConst.HTTP_CODE = r.code();
                    String text = r.body() == null ? "" : r.body().string();
                    // Only 200 is mapped to 0; for example a 404 is delivered as (404, the body).
                    deliver(callback, r.code() == 200 ? CODE_OK : r.code(), text);
                } catch (IOException e) {
                    ULog.e(TAG, request.method() + " " + request.url().encodedPath() + " unreadable", e);
                    deliver(callback, SDKCode.HTTP_RESPONSE_ERROR, String.valueOf(SDKCode.HTTP_RESPONSE_ERROR));
                }
            }
        });
    }

    private void deliver(GFSDKCallback callback, int code, String msg) {
        // With no callback the result is dropped.
        if (callback == null) {
            return;
        }
        mainHandler().post(() -> callback.onResult(code, msg == null ? "" : msg));
    }
}
