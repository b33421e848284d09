/*
 * Sends GET and POST requests through one static OkHttpClient and turns failures into SDKCode
 * values. init builds that client and must run first, since every request method uses it directly.
 * The Handler overloads enqueue the call and report from OkHttp's thread by sending a Message,
 * whose what/obj encoding NetworkRequestManager's handlers decode; GET and POST use different
 * encodings. The NetworkRequestCallback overloads block on execute and call Success with the body
 * text or Failed with an HTTP status or SDKCode, so they belong off Android's main thread, where
 * network calls are refused. Both the instanceof chains and the catch blocks test specific
 * exception types before their parents.
 */
package com.quadavio.cloud.game.archive.base.http;

import android.os.Handler;
import android.os.Message;

import com.quadavio.cloud.game.archive.base.utils.LogHelper;
import com.quadavio.cloud.game.archive.callback.NetworkRequestCallback;
import com.quadavio.cloud.game.archive.constant.SDKCode;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http2.ConnectionShutdownException;
import okhttp3.internal.http2.StreamResetException;
import okhttp3.logging.HttpLoggingInterceptor;

public class NetworkService {
    /**
     * Static and null until init runs; one instance serves every request, sharing its connection
     * pool.
     */
    private static OkHttpClient okHttpClient;
    /**
     * Only attached to the client by init; HttpLoggingInterceptor logs nothing at its default
     * level NONE, and no level is set here.
     */
    private HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
    /**
     * Created when the class loads; getInstance returns it without touching the client, which
     * stays null until init.
     */
    private static volatile NetworkService s_instance = new NetworkService();
    private SSLSocketFactory sslSocketFactory;
    /**
     * Content type of the byte[] body in both Post methods.
     */
    private static MediaType PROTO=MediaType.parse("application/proto");

    public static NetworkService getInstance() {
        return s_instance;
    }

    /**
     * Returns at once; the result reaches the handler's thread as a Message. Success uses what 0
     * with the body String, an HTTP error uses the status as what with its body, a missing body
     * uses what 1 with the status, and a failure uses REQUEST_NETWORK_ERROR with the SDKCode as a
     * String.
     */
    public void Get(String URL, final Handler handler) {
        okHttpClient.newCall(new Request.Builder().url(URL).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = SDKCode.REQUEST_NETWORK_ERROR;
                // SocketTimeoutException extends InterruptedIOException and ConnectException
                // extends SocketException, so each child is tested before its parent; reordering
                // would report the broader code.
                if (e instanceof SocketTimeoutException) {
                    msg.obj = String.valueOf(SDKCode.TIME_OUT);
                } else if (e instanceof SSLHandshakeException) {
                    msg.obj = String.valueOf(SDKCode.SSL_ERROR);

                } else if (e instanceof UnknownHostException) {
                    msg.obj = String.valueOf(SDKCode.NETWORK_ERROR);
                } else if (e instanceof EOFException) {
                    msg.obj = String.valueOf(SDKCode.EOF_ERROR);
                } else if (e instanceof ProtocolException) {
                    msg.obj = String.valueOf(SDKCode.PROTOCOL_ERROR);
                } else if (e instanceof ConnectException) {
                    msg.obj = String.valueOf(SDKCode.CONNECT_ERROR);
                } else if (e instanceof SSLPeerUnverifiedException) {
                    msg.obj = String.valueOf(SDKCode.SSL_PEER_UNVERIFIED_ERROR);
                } else if (e instanceof SocketException) {
                    msg.obj = String.valueOf(SDKCode.SOCKET_ERROR);
                } else if (e instanceof FileNotFoundException) {
                    msg.obj = String.valueOf(SDKCode.FILE_NOT_FOUND_ERROR);
                } else if (e instanceof ConnectionShutdownException) {
                    msg.obj = String.valueOf(SDKCode.CONNECTION_SHUTDOWN_ERROR);
                } else if (e instanceof StreamResetException) {
                    msg.obj = String.valueOf(SDKCode.STREAM_RESET_ERROR);
                } else if (e instanceof InterruptedIOException) {
                    msg.obj = String.valueOf(SDKCode.INTERRUPTED_IO_ERROR);
                } else {
                    // Any other IOException falls back to the string "1".
                    msg.obj = String.valueOf(1);
                }
                // sendMessage queues msg on the handler's Looper, moving the result off OkHttp's
                // dispatcher thread.
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The catches below only see errors raised while reading the body, and repeat
                // onFailure's mapping so both paths give the same codes.
                try {

                    Message msg = new Message();
                    // A null body gives what 1 for any status, leaving the status in obj to tell
                    // outcomes apart.
                    if (response.body() != null) {
                        if (response.isSuccessful()) {
                            msg.what = 0;
                        } else {
                            // For a non-2xx response what is the HTTP status, for example 404, and
                            // the error body is still sent in obj.
                            msg.what = response.code();
                        }
                        // string() reads the whole body into memory and closes it; an IOException
                        // during that read lands in the catches below.
                        msg.obj = response.body().string();
                    } else {
                        msg.what = 1;
                        // obj is the status autoboxed as an Integer, which the GET handler casts
                        // back.
                        msg.obj = response.code();
                    }
                    handler.sendMessage(msg);
                } catch (SSLHandshakeException e) {
                    Message msg = new Message();
                    msg.what = SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKCode.SSL_ERROR);
                    handler.sendMessage(msg);
                } catch (SocketTimeoutException e) {
                    Message msg = new Message();
                    msg.what = SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKCode.TIME_OUT);
                    handler.sendMessage(msg);
                } catch (UnknownHostException e) {
                    Message msg = new Message();
                    msg.what = SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKCode.NETWORK_ERROR);
                    handler.sendMessage(msg);
                } catch (EOFException e) {
                    Message msg = new Message();
                    msg.what = SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKCode.EOF_ERROR);
                    handler.sendMessage(msg);
                } catch (ProtocolException e) {
                    Message msg = new Message();
                    msg.what = SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKCode.PROTOCOL_ERROR);
                    handler.sendMessage(msg);
                } catch (ConnectException e) {
                    Message msg = new Message();
                    msg.what = SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKCode.CONNECT_ERROR);
                    handler.sendMessage(msg);
                } catch (SSLPeerUnverifiedException e) {
                    Message msg = new Message();
                    msg.what = SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKCode.SSL_PEER_UNVERIFIED_ERROR);
                    handler.sendMessage(msg);
                } catch (SocketException e) {
                    Message msg = new Message();
                    msg.what = SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKCode.SOCKET_ERROR);
                    handler.sendMessage(msg);
                } catch (FileNotFoundException e) {
                    Message msg = new Message();
                    msg.what = SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKCode.FILE_NOT_FOUND_ERROR);
                    handler.sendMessage(msg);
                } catch (ConnectionShutdownException e) {
                    Message msg = new Message();
                    msg.what = SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKCode.CONNECTION_SHUTDOWN_ERROR);
                    handler.sendMessage(msg);
                } catch (StreamResetException e) {
                    Message msg = new Message();
                    msg.what = SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKCode.STREAM_RESET_ERROR);
                    handler.sendMessage(msg);
                } catch (InterruptedIOException e) {
                    Message msg = new Message();
                    msg.what = SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKCode.INTERRUPTED_IO_ERROR);
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    Message msg = new Message();
                    msg.what = SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(1);
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Blocks the caller until the response is read; Failed receives the same codes that the
     * asynchronous Get puts in obj, but as ints.
     */
    public void Get(String URL, NetworkRequestCallback callback)  {
        OkHttpClient client = okHttpClient;
        LogHelper.Log("url++++++++++++"+URL);

            // Java requires a subclass catch before its parent's, so SocketTimeoutException
            // precedes InterruptedIOException and ConnectException precedes SocketException.
            try {
                // execute() runs on the calling thread; the client's timeouts bound how long it
                // can wait.
                okhttp3.Response response= client.newCall(new Request.Builder().url(URL).get().build()).execute();
                if (response.isSuccessful()) {
                    if(response.body()!=null){
                        callback.Success(response.body().string());
                    }else {
                        // A 2xx reply with no body counts as failure 200.
                        callback.Failed(200);
                    }
                } else {
                    // The body is closed before reporting; code() stays readable after close.
                    response.close();
                    callback.Failed(response.code());
                }
            } catch (SSLHandshakeException e) {
                callback.Failed(SDKCode.SSL_ERROR);
            } catch (SocketTimeoutException e) {
                callback.Failed(SDKCode.TIME_OUT);
            } catch (UnknownHostException e) {
                callback.Failed(SDKCode.NETWORK_ERROR);

            } catch (EOFException e) {
                callback.Failed(SDKCode.EOF_ERROR);
            } catch (ProtocolException e) {
                callback.Failed(SDKCode.PROTOCOL_ERROR);
            } catch (ConnectException e) {
                callback.Failed(SDKCode.CONNECT_ERROR);
            } catch (SSLPeerUnverifiedException e) {
                callback.Failed(SDKCode.SSL_PEER_UNVERIFIED_ERROR);
            } catch (SocketException e) {
                callback.Failed(SDKCode.SOCKET_ERROR);
            } catch (FileNotFoundException e) {
                callback.Failed(SDKCode.FILE_NOT_FOUND_ERROR);
            } catch (ConnectionShutdownException e) {
                callback.Failed(SDKCode.CONNECTION_SHUTDOWN_ERROR);
            } catch (StreamResetException e) {
                callback.Failed(SDKCode.STREAM_RESET_ERROR);
            } catch (InterruptedIOException e) {
                callback.Failed(SDKCode.INTERRUPTED_IO_ERROR);
            } catch (IOException e) {
                callback.Failed(1);
            }

    }


    /**
     * Sends content as an application/proto body and returns at once. Results arrive as a Message:
     * what 0 for 2xx, 2 for other statuses, each with the body stream, or 1 for a transport
     * failure with the SDKCode as a String.
     */
    public void Post(byte[] content, String URL, final Handler handler) {
        OkHttpClient client = okHttpClient;
        RequestBody requestBody = RequestBody.create(PROTO,
                content);
        // Only this asynchronous Post asks for a proto reply via Accept; the blocking Post sends
        // no Accept header.
        final Request request = new Request.Builder().url(URL).addHeader("Accept", "application/proto").post(requestBody).build();
        LogHelper.Log("Post++++++++++++"+URL);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                // Every failure uses what 1 here, where the asynchronous Get uses
                // REQUEST_NETWORK_ERROR.
                msg.what = 1;
                // Same child-before-parent order as in Get, for the same reason.
                if (e instanceof SocketTimeoutException) {
                    msg.obj = String.valueOf(SDKCode.TIME_OUT);
                } else if (e instanceof SSLHandshakeException) {
                    msg.obj = String.valueOf(SDKCode.SSL_ERROR);

                } else if (e instanceof UnknownHostException) {
                    msg.obj = String.valueOf(SDKCode.NETWORK_ERROR);

                } else if (e instanceof EOFException) {
                    msg.obj = String.valueOf(SDKCode.EOF_ERROR);
                } else if (e instanceof ProtocolException) {
                    msg.obj = String.valueOf(SDKCode.PROTOCOL_ERROR);
                } else if (e instanceof ConnectException) {
                    msg.obj = String.valueOf(SDKCode.CONNECT_ERROR);
                } else if (e instanceof SSLPeerUnverifiedException) {
                    msg.obj = String.valueOf(SDKCode.SSL_PEER_UNVERIFIED_ERROR);
                } else if (e instanceof SocketException) {
                    msg.obj = String.valueOf(SDKCode.SOCKET_ERROR);
                } else if (e instanceof FileNotFoundException) {
                    msg.obj = String.valueOf(SDKCode.FILE_NOT_FOUND_ERROR);
                } else if (e instanceof ConnectionShutdownException) {
                    msg.obj = String.valueOf(SDKCode.CONNECTION_SHUTDOWN_ERROR);
                } else if (e instanceof StreamResetException) {
                    msg.obj = String.valueOf(SDKCode.STREAM_RESET_ERROR);
                } else if (e instanceof InterruptedIOException) {
                    msg.obj = String.valueOf(SDKCode.INTERRUPTED_IO_ERROR);
                } else {
                    // The fallback for an unmatched IOException is "-1" here, unlike "1" in Get.
                    msg.obj = String.valueOf(-1);
                }
                handler.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) {
                LogHelper.Log("onResponse+++++"+response.code());
                Message msg = new Message();
                if (response.isSuccessful()) {
                    // Unlike Get, the HTTP status is not passed on; the handler only learns 2xx or
                    // not.
                    msg.what = 0;
                } else {
                    msg.what = 2;
                }
                // The body is not read here; the open stream travels in the Message, so the
                // response stays open until the receiver reads or closes it.
                msg.obj=response.body().source().inputStream();
                handler.sendMessage(msg);

            }
        });
    }

    /**
     * Blocking counterpart of the Handler Post: Success gets the body as text, Failed gets an HTTP
     * status, 200 for an empty 2xx reply, or an SDKCode.
     */
    public void Post(byte[] content, String URL, NetworkRequestCallback callback) {
        OkHttpClient client = okHttpClient;
        RequestBody requestBody ;
        try {
            requestBody = RequestBody.create(PROTO,
                    content);
            okhttp3.Response response= client.newCall(new Request.Builder().url(URL).post(requestBody).build()).execute();
            if (response.isSuccessful()) {
                if(response.body()!=null){
                    // string() reads the whole body and closes it.
                    callback.Success(response.body().string());
                }else {
                    callback.Failed(200);
                }
            } else {
                // Closed before reporting; only the status is passed on.
                response.close();
                callback.Failed(response.code());
            }
        } catch (SSLHandshakeException e) {
            callback.Failed(SDKCode.SSL_ERROR);
        } catch (SocketTimeoutException e) {
            callback.Failed(SDKCode.TIME_OUT);
        } catch (UnknownHostException e) {
            callback.Failed(SDKCode.NETWORK_ERROR);

        } catch (EOFException e) {
            callback.Failed(SDKCode.EOF_ERROR);
        } catch (ProtocolException e) {
            callback.Failed(SDKCode.PROTOCOL_ERROR);
        } catch (ConnectException e) {
            callback.Failed(SDKCode.CONNECT_ERROR);
        } catch (SSLPeerUnverifiedException e) {
            callback.Failed(SDKCode.SSL_PEER_UNVERIFIED_ERROR);
        } catch (SocketException e) {
            callback.Failed(SDKCode.SOCKET_ERROR);
        } catch (FileNotFoundException e) {
            callback.Failed(SDKCode.FILE_NOT_FOUND_ERROR);
        } catch (ConnectionShutdownException e) {
            callback.Failed(SDKCode.CONNECTION_SHUTDOWN_ERROR);
        } catch (StreamResetException e) {
            callback.Failed(SDKCode.STREAM_RESET_ERROR);
        } catch (InterruptedIOException e) {
            callback.Failed(SDKCode.INTERRUPTED_IO_ERROR);
        } catch (IOException e) {
            // Only this fallback logs the exception before reporting 1.
            LogHelper.Log(e.toString());
            callback.Failed(1);
        }
    }

    /**
     * Builds the shared client on the first call and does nothing afterwards, so later calls
     * cannot change its settings. A read or write stalled past 20 seconds, or a connect past 10,
     * surfaces as SocketTimeoutException and is reported as TIME_OUT.
     */
    public void init() {
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(loggingInterceptor);
            // Lets OkHttp retry some connection failures itself before onFailure or an exception
            // is seen.
            builder.retryOnConnectionFailure(true);
            okHttpClient = builder.build();
        }
    }
}
