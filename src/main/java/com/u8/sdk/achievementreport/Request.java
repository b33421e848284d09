/*
 * Builds full URLs from Constants.UrlConstants and hands them to the shared HTTP utility. Bind
 * codes use a GET with the token in the query string, and achievements use a POST with the JSON
 * body. Responses go straight to the caller's callback without being inspected here.
 */
package com.u8.sdk.achievementreport;

import android.util.Log;

import com.u8.sdk.utils.U8OkHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Request {
    private static Request s_Instance = new Request();

    public static synchronized Request getInstance(){
        return s_Instance;
    }
    public void getBindCode(String token, U8OkHttpUtils.RequestCallback callback){
        String tokenEncoder = "";
        try {
            // The token is URL-encoded so characters such as '+' or '&' survive as one query
            // value. Every Java platform supports UTF-8, so the catch is not expected to run.
            tokenEncoder = URLEncoder.encode(token,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String requestStr = Constants.UrlConstants.getRemoteUrl()+ Constants.UrlConstants.getGetBindCodePath() +
                "?"+ Constants.RequestKey.TOKEN +"="+(tokenEncoder!=null?tokenEncoder:"");
        // Logs the URL without its query string, so the token does not appear in the log.
        Log.d("U8SDK", "Get request str as:"+Constants.UrlConstants.getRemoteUrl()+ Constants.UrlConstants.getGetBindCodePath());
        U8OkHttpUtils.getInstance().HttpGet(requestStr, callback);
    }

    public void uploadAchievement(JSONObject jsonObject, U8OkHttpUtils.RequestCallback callback) {
        Log.d("U8SDK", "+" + Constants.UrlConstants.getRemoteUrl() + Constants.UrlConstants.getGetUploadAchievementPath());
        U8OkHttpUtils.getInstance().HttpPost(Constants.UrlConstants.getRemoteUrl() + Constants.UrlConstants.getGetUploadAchievementPath(), jsonObject, callback);
    }
}
