/*
 * Turns the Android Messages that NetworkService posts into ArchiveCallback results.
 * sendGetRequest and sendPostRequest each create a new Handler tied to the calling thread's Looper
 * and pass it to NetworkService, whose OkHttp callbacks send back a Message with a what code and
 * an obj payload. The GET handler finds the shared callback through the singleton and hands bodies
 * to handleGetSuccess for JSON parsing, while the POST handler passes the response stream to the
 * callback it was built with. NetworkService.init must have run before either send method.
 */
package com.quadavio.cloud.game.archive.base.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quadavio.cloud.game.archive.base.utils.LogHelper;
import com.quadavio.cloud.game.archive.callback.ArchiveCallback;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. GET keeps one callback field, so each GET replaces the callback that a
 * GET still in flight will report to; each POST's handler carries its own callback.
 */
public class NetworkRequestManager {
    private static NetworkRequestManager s_Instance = new NetworkRequestManager();
    private ArchiveCallback s_hgCallback;

    private static final String STATUS = "status";
    private static final String MSG = "msg";
    private static final String DATA = "data";
    private static final String CAPTCHA = "captcha";
    private String requestGetUrl;
    private NetworkRequestGetHandler networkRequestGetHandler;
    private NetworkRequestPostHandler networkRequestPostHandler;


    public static synchronized NetworkRequestManager getInstance() {
        return s_Instance;
    }

    private static class NetworkRequestGetHandler extends Handler {
        /**
         * Held weakly so a queued Message does not keep the Context alive; once it is collected,
         * the result is dropped and no callback runs.
         */
        private WeakReference<Context> mContext;

        public NetworkRequestGetHandler(Context context) {
            super();
            mContext = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context theActivity = mContext.get();
            if (theActivity != null && msg != null) {
                // 0: body received, 1: no body (obj holds the HTTP code), other: failure code
                switch (msg.what) {
                    case 0:
                        // obj is the whole body text, read by NetworkService before posting.
                        String message = (String) msg.obj;
                        s_Instance.handleGetSuccess(message);
                        break;
                    case 1:
                        if (s_Instance.s_hgCallback != null) {
                            // obj is the HTTP status boxed as an Integer, hence the cast.
                            s_Instance.s_hgCallback.result((Integer) msg.obj, null);
                        }
                        break;
                    default:
                        if (s_Instance.s_hgCallback != null) {
                            // Reports only what: for an HTTP error that is the status, such as
                            // 404, but for a transport failure it is REQUEST_NETWORK_ERROR, and
                            // the finer SDKCode string in obj is not passed on.
                            s_Instance.s_hgCallback.result(msg.what, null);
                        }
                        break;

                }
            }
        }


    }


    private static class NetworkRequestPostHandler extends Handler {
        private WeakReference<Context> mContext;
        private final ArchiveCallback mCallback;

        public NetworkRequestPostHandler(Context context, ArchiveCallback callback) {
            super();
            mContext = new WeakReference<>(context);
            mCallback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            Context theActivity = mContext.get();
            LogHelper.Log("code+++++++++++++++++++"+msg.what);
            LogHelper.Log("msg+++++++++++++++++++"+msg.obj);
            // If the Context is gone or there is no callback, nothing is reported and the else
            // branch closes any response stream.
            if (theActivity != null && msg != null && mCallback != null) {
                switch (msg.what) {
                    case 0:
                        // An open body stream; closing it is left to the callback.
                        InputStream message = (InputStream) msg.obj;
                        s_Instance.handlePostSuccess(message, mCallback);
                        break;
                    case 1:
                        // NetworkService.Post uses 1 for every transport failure; the callback
                        // gets 1 with null, and the SDKCode string in obj is not forwarded.
                        if (mCallback != null) {
                            mCallback.result( msg.what,null);
                        }

                        break;
                    default:
                        if (mCallback != null) {
                            // what is 2 for a non-2xx response, and obj is its unread error body
                            // stream.
                            mCallback.result( msg.what,(InputStream) msg.obj);
                        }
                        break;

                }

            } else if (msg != null) {
                // Closing the unclaimed body stream releases the OkHttp response behind it.
                closeStream(msg.obj);
            }

        }

        /**
         * Only streams are closed; String failure payloads are ignored.
         */
        private static void closeStream(Object obj) {
            if (obj instanceof InputStream) {
                try {
                    ((InputStream) obj).close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Body must be a JSON object. A status of 1 reports 1 with its data object as a UTF-8 JSON
     * stream, any other status reports 0 with null, and malformed JSON or a missing field reports
     * 200 with null.
     */
    private void handleGetSuccess(String content_info) {
        try {
            if (s_hgCallback != null) {
                JSONObject contentJson = new JSONObject(content_info);
                if (contentJson.getInt(STATUS) == 1) {
                    // DATA is read as text and parsed again, so if that text is not a JSON object,
                    // JSONException reports 200. For data text {"k":2}, the callback gets 1 and a
                    // stream of those bytes.
                    JSONObject mData = new JSONObject(contentJson.getString(DATA));
                    s_hgCallback.result(1, new ByteArrayInputStream(mData.toString().getBytes(StandardCharsets.UTF_8)));
                } else {
                    s_hgCallback.result( 0,null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (s_hgCallback != null) {
                s_hgCallback.result( 200,null);
            }

        }
    }

    private void handlePostSuccess(InputStream content_info, ArchiveCallback hgCallback) {
        if (hgCallback != null) {
            // Reports 0 with the stream unread; the callback owns it from here.
            hgCallback.result(0,content_info);
        }

    }

    public void sendGetRequest(Context context, String url, ArchiveCallback hgCallback) {
        // Handler() binds to the calling thread's Looper, so this must be called on a thread that
        // has one, and results arrive on that thread.
        networkRequestGetHandler = new NetworkRequestGetHandler(context);
        s_hgCallback = hgCallback;
        requestGetUrl = url;
        NetworkService.getInstance().Get(requestGetUrl, networkRequestGetHandler);
    }

    public void sendPostRequest(Context context, byte[] content, String url, ArchiveCallback hgCallback) {
        LogHelper.Log("sendPostRequest++++++++++");
        networkRequestPostHandler = new NetworkRequestPostHandler(context, hgCallback);
        NetworkService.getInstance().Post(content,url, networkRequestPostHandler);
    }
}
