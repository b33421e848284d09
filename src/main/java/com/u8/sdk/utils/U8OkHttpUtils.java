/*
 * Sends asynchronous GET and POST requests through one shared OkHttpClient and reports each
 * outcome to a RequestCallback as a ResponseResult holding a state code and a body. Transport
 * failures map to fixed negative codes, HTTP errors carry the HTTP status, and success is code 0
 * with the raw body. HttpPost also parses the JSON reply: a status of 6 starts a captcha check
 * through U8GT3Verify, and if that succeeds the request is sent again with the captcha result
 * added. Callbacks run on OkHttp's worker threads, not on the caller's thread.
 */
package com.u8.sdk.utils;

import com.u8.sdk.U8GT3Verify;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http2.ConnectionShutdownException;
import okhttp3.internal.http2.StreamResetException;

import org.json.JSONException;
import org.json.JSONObject;

public class U8OkHttpUtils {

    private static U8OkHttpUtils s_Instance = new U8OkHttpUtils();
    private static final MediaType JSON = MediaType.parse("application/json");
    private static final String STATUS = "status";
    private static final String DATA = "data";
    private static final String CAPTCHA = "captcha";
    /**
     * Built during class initialisation; obtainOkHttpClient also writes this field, so a rebuild
     * replaces the shared client for all later requests.
     */
    private static OkHttpClient okHttpClient = obtainOkHttpClient();

    public static synchronized U8OkHttpUtils getInstance() {
        return s_Instance;
    }

    /**
     * Read, write and connect each get a 10 second limit, and OkHttp may retry a failed connection
     * on its own before onFailure is reached.
     */
    private static OkHttpClient obtainOkHttpClient() {
         okHttpClient = new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
         return okHttpClient;
    }


    public void HttpGet(String url, RequestCallback requestCallback){
        OkHttpClient okHttpClient = U8OkHttpUtils.okHttpClient;
        if (okHttpClient == null) {
            okHttpClient = obtainOkHttpClient();
        }
        // One result object per request, filled in by whichever callback OkHttp invokes.
        ResponseResult responseState = new ResponseResult();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        if (okHttpClient != null) {
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The order of these checks matters because some types extend others:
                    // SocketTimeoutException extends InterruptedIOException and ConnectException
                    // extends SocketException. The specific tests must come first to yield -1000
                    // and -1008 rather than -1015 and -1010.
                    if (e instanceof SSLHandshakeException) {
                        responseState.stateCode = -1001;
                    } else if (e instanceof SocketTimeoutException) {
                        //判断超时异常
                        responseState.stateCode = -1000;
                    } else if (e instanceof UnknownHostException) {
                        //判断网络位置异常
                        responseState.stateCode = -1002;
                    } else if (e instanceof EOFException) {
                        responseState.stateCode = -1006;
                    } else if (e instanceof ProtocolException) {
                        responseState.stateCode = -1007;
                    } else if (e instanceof ConnectException) {
                        responseState.stateCode = -1008;
                    } else if (e instanceof SSLPeerUnverifiedException) {
                        responseState.stateCode = -1009;
                    } else if (e instanceof SocketException) {
                        responseState.stateCode = -1010;
                    } else if (e instanceof FileNotFoundException) {
                        responseState.stateCode = -1012;
                    } else if (e instanceof ConnectionShutdownException) {
                        responseState.stateCode = -1013;
                    } else if (e instanceof StreamResetException) {
                        responseState.stateCode = -1014;
                    } else if (e instanceof InterruptedIOException){
                        responseState.stateCode = -1015;
                    }else {
                        //其他未知异常
                        responseState.stateCode = -1;
                    }
                    if (requestCallback != null) {
                        requestCallback.response(responseState);
                    }

                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response != null) {
                        // Success means a 2xx status with a body, reported as code 0. If reading
                        // the body throws, the code stays 0 and the body stays empty.
                        if (response.isSuccessful() && response.body() != null) {
                            responseState.stateCode = 0;
                            try {
                                responseState.body = response.body().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Non-2xx responses report the HTTP status itself, for example 404,
                            // together with any body text, so callers can tell them apart from the
                            // negative transport codes.
                            responseState.stateCode = response.code();
                            try {
                                if (response.body() != null) {
                                    responseState.body = response.body().string();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (requestCallback != null) {
                            requestCallback.response(responseState);
                        }
                        return;
                    } else {
                        responseState.stateCode = -1;
                        if (requestCallback != null) {
                            requestCallback.response(responseState);
                        }
                    }
                }
            });
        }
    }


    public void HttpPost(final String url,final JSONObject requestJson, RequestCallback requestCallback) {
        OkHttpClient okHttpClient = U8OkHttpUtils.okHttpClient;
        if (okHttpClient == null) {
             okHttpClient = obtainOkHttpClient();
        }
        ResponseResult responseState = new ResponseResult();
        // A null request JSON is sent as an empty body. The same object is reused, and modified,
        // if a captcha retry happens.
        RequestBody requestBody = RequestBody.create(JSON, requestJson == null ? "" : requestJson.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Uses the same exception-to-code mapping as HttpGet.
                if (e instanceof SSLHandshakeException) {
                    responseState.stateCode = -1001;
                } else if (e instanceof SocketTimeoutException) {
                    //判断超时异常
                    responseState.stateCode = -1000;
                } else if (e instanceof UnknownHostException) {
                    //判断网络位置异常
                    responseState.stateCode = -1002;
                } else if (e instanceof EOFException) {
                    responseState.stateCode = -1006;
                } else if (e instanceof ProtocolException) {
                    responseState.stateCode = -1007;
                } else if (e instanceof ConnectException) {
                    responseState.stateCode = -1008;
                } else if (e instanceof SSLPeerUnverifiedException) {
                    responseState.stateCode = -1009;
                } else if (e instanceof SocketException) {
                    responseState.stateCode = -1010;
                } else if (e instanceof FileNotFoundException) {
                    responseState.stateCode = -1012;
                } else if (e instanceof ConnectionShutdownException) {
                    responseState.stateCode = -1013;
                } else if (e instanceof StreamResetException) {
                    responseState.stateCode = -1014;
                } else if (e instanceof InterruptedIOException){
                    responseState.stateCode = -1015;
                }else {
                    //其他未知异常
                    responseState.stateCode = -1;
                }
                if (requestCallback != null) {
                    requestCallback.response(responseState);
                }

            }

            @Override
            public void onResponse(Call call, Response response) {
                // The array wrapper lets the anonymous captcha callback set a flag that is read
                // after the callback returns.
                final boolean[] retry = new boolean[]{false};
                // A successful reply must be JSON with an integer "status". Unparsable text or a
                // missing or unparsable status ends with code 200 and an empty body.
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String responseStr = response.body().string();
                        JSONObject json = new JSONObject(responseStr);
                        int status = json.getInt(STATUS);
                        // status 6: the server asks for a captcha; verify it, then resend the request with the result
                        if(status == 6){
                            JSONObject dataJson = new JSONObject(json.optString(DATA));
                            // The semaphore starts with no permits, so the acquire below blocks
                            // this OkHttp worker thread until the captcha reports success, failure
                            // or close; each of those paths releases exactly once.
                            final Semaphore semaphore = new Semaphore(0);
                            U8GT3Verify.getInstance().requestVerify(dataJson.optString(CAPTCHA), new U8GT3Verify.GT3VerifyCallBack() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        // Adds the captcha result to the caller's JSON and marks a
                                        // retry. With no request JSON to carry the result, code
                                        // 200 is reported instead.
                                        if(requestJson != null){
                                            requestJson.put(CAPTCHA, result);
                                            retry[0] = true;
                                        }else{
                                            responseState.stateCode = 200;
                                        }
                                    } catch (JSONException e) {
                                        responseState.stateCode = 200;
                                    }
                                    semaphore.release();
                                }

                                @Override
                                public void onFailed() {
                                    // Failure and close both end the request with code 200100 and
                                    // no retry.
                                    responseState.stateCode = 200100;
                                    semaphore.release();
                                }

                                @Override
                                public void onClose() {
                                    responseState.stateCode = 200100;
                                    semaphore.release();
                                }
                            });
                            semaphore.acquire();
                        }else{
                            // Any status other than 6 counts as success at this layer: code 0 with
                            // the raw JSON text, leaving the server status for the caller to read.
                            responseState.stateCode = 0;
                            responseState.body = responseStr;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        responseState.stateCode = 200;
                    } catch (InterruptedException e) {
                        // Interruption while waiting for the captcha and a failed body read both
                        // report -1015, the same code as an interrupted transport.
                        responseState.stateCode = -1015;
                    } catch (IOException e) {
                        responseState.stateCode = -1015;
                    }
                    // A retry reuses the same callback and does not report this round, so the
                    // caller hears only the final outcome. Each further status 6 reply triggers
                    // another captcha and another retry.
                    if(retry[0]){
                        HttpPost(url, requestJson, requestCallback);
                    }else{
                        if (requestCallback != null) {
                            requestCallback.response(responseState);
                        }
                    }

                } else {
                    responseState.stateCode = response.code();
                    try {
                        if (response.body() != null) {
                            responseState.body = response.body().string();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (requestCallback != null) {
                        requestCallback.response(responseState);
                    }
                }
            }
        });
    }



    /**
     * fromJsonStr parses a reply of the form {"status": int, "data": ...} into this object and
     * returns it. It returns null for null input or when parsing or reading the status fails, and
     * "data" becomes an empty string when absent.
     */
    public static class ResponseData {
        private String data;

        private int state;

        public ResponseData fromJsonStr(String json) {
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    this.state = jsonObject.getInt("status");
                    this.data = jsonObject.optString("data");
                    return this;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        public String getData() {
            return data;
        }

        public int getState() {
            return state;
        }
    }


    public static class ResponseResult{

        /**
         * Stays empty when no body was read, as on transport failures or captcha outcomes.
         */
        private String body = "";

        private int stateCode;

        public ResponseResult() { }
        public ResponseResult(int stateCode, String body) {
            this.stateCode = stateCode;
            this.body = body;
        }
        public String getBody() {
            return body;
        }
        public int getStateCode() {
            return stateCode;
        }
    }
    /**
     * Called once per HttpGet, and for HttpPost once per final outcome after any captcha retries,
     * always on an OkHttp worker thread.
     */
    public interface RequestCallback{
        void response(ResponseResult responseState);
    }
}
