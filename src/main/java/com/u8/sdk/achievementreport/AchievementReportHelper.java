/*
 * Keeps the logged-in token in a process-wide singleton and uses it for two server calls: fetching
 * a binding code and uploading achievement JSON. login must run before either call, or each one
 * reports NEED_LOGIN at once without touching the network. Both calls go through Request. Their
 * callbacks map the server's body state field, not the HTTP status, onto the small result codes in
 * this package's Constants. Uploads are serialized by the hasUpload flag: it is set before the
 * POST and cleared when the response arrives, so a report made in between is rejected.
 */
package com.u8.sdk.achievementreport;

import android.text.TextUtils;
import android.util.Log;

import com.u8.sdk.utils.U8OkHttpUtils;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementReportHelper {
    private static final ScheduledThreadPoolExecutor workThreadPool = new ScheduledThreadPoolExecutor(1);

    private static final AchievementReportHelper s_instance = new AchievementReportHelper();
    public static AchievementReportHelper getInstance() {
        return s_instance;
    }

    private String uid = "";
    private String token = "";
    /**
     * True only while an upload request is in flight. It is cleared inside the response callback,
     * and volatile makes that write visible to later reportAchievement calls on other threads.
     */
    private volatile boolean hasUpload = false;
    /**
     * Holds the last report's achievement array as text, or null when that payload had no array
     * under the achievement key.
     */
    private String achievementStr = "";

    /**
     * Result codes come from Constants.GetBindCode. On SUCCESS, bindCode is the server's code
     * string. On NETWORK_ERROR it carries the failing body state, the HTTP status or the JSON
     * error marker as text, and for the other codes it is null.
     */
    public void getBindCode(BindingCodeCallback achievementCallback){
        // 1.判断是否login过
        if(TextUtils.isEmpty(token)){
            // No token means login has not run or logout cleared it, so no request is sent.
            achievementCallback.result(Constants.GetBindCode.NEED_LOGIN, null);
            return;
        }

        // 2.请求code
        Request.getInstance().getBindCode(token, new U8OkHttpUtils.RequestCallback() {
            @Override
            public void response(U8OkHttpUtils.ResponseResult result) {
                // 3.回调返回code
                U8OkHttpUtils.ResponseData responseData = new U8OkHttpUtils.ResponseData().fromJsonStr(result.getBody());
                // A null parse result is treated as a transport failure in the else branch, which
                // reports the HTTP status code instead.
                if(responseData!=null){

                    int innerCode = responseData.getState();// 这里的状态码是sdk的状态码，不是HTTP的状态码

                    switch (innerCode){
                        case Constants.RequestCode.INNER_SUCCESS:{
                            // 成功
                            try {
                                // The data field is itself a JSON string. A missing code key makes
                                // getString throw JSONException as well, which is reported as
                                // NETWORK_ERROR with the -30000 marker.
                                JSONObject data = new JSONObject(responseData.getData());
                                achievementCallback.result(Constants.GetBindCode.SUCCESS, data.getString(Constants.RequestKey.CODE));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                achievementCallback.result(Constants.GetBindCode.NETWORK_ERROR, Constants.COMMON_ERROR_JSON_EXCEPTION);
                            }
                            break;
                        }
                        // Server state 100 maps to LOGIN_INVALID (1). The stored token is not
                        // cleared here, so it stays until logout or the next login.
                        case Constants.RequestCode.TOKEN_INVALID:{
                            // 返回登陆信息失效
                            achievementCallback.result(Constants.GetBindCode.LOGIN_INVALID, null);
                            break;
                        }
                        // Server state 107 becomes CODE_ERROR (3).
                        case Constants.RequestCode.CODE_ERROR:{
                            // code错误
                            achievementCallback.result(Constants.GetBindCode.CODE_ERROR, null);
                            break;
                        }
                        // Any other body state, e.g. 5, reaches the caller as NETWORK_ERROR with
                        // message "5".
                        default:{
                            // 网络问题
                            achievementCallback.result(Constants.GetBindCode.NETWORK_ERROR, String.valueOf(responseData.getState()));
                        }
                    }
                }else{
                    // 请求失败
                    achievementCallback.result(Constants.GetBindCode.NETWORK_ERROR, String.valueOf(result.getStateCode()));
                }
            }
        });
    }

    /**
     * Only stores the credentials for later calls; nothing is validated or sent. An empty token
     * leaves both calls answering NEED_LOGIN.
     */
    public void login(String uid, String token){
        this.uid = uid;
        this.token = token;
    }

    /**
     * After this, both getBindCode and reportAchievement answer NEED_LOGIN until login is called
     * again.
     */
    public void logout(){
        this.uid = "";
        this.token = "";
    }

    /**
     * 要求不能存在同时存在提交
     * @param jsonData 获取到的成就信息
     * @param callback 成功/失败回调
     */
    public synchronized void reportAchievement(String jsonData, AchievementCallback callback) {
        /*
            1.校验
         */
        // 1.校验是否正在上报
        if(hasUpload){
            // The in-flight check runs before the login check, so a second report is refused with
            // ALREADY_UPLOAD (3) even if logout ran meanwhile.
            callback.failed(Constants.UploadCode.ALREADY_UPLOAD, null);
            return;
        }
        // 1.校验是否已经登录
        if(TextUtils.isEmpty(token)){
            callback.failed(Constants.GetBindCode.NEED_LOGIN, null);
            return;
        }

        // 2.校验是否是json
        JSONObject jsonData1 = null;
        JSONArray achievement = null;
        try {
            // The token is merged into the caller's payload so the POST body carries it; the
            // success branch removes it again before handing the object back.
            jsonData1 = new JSONObject(jsonData);
            jsonData1.put(Constants.RequestKey.TOKEN, token);
            // optJSONArray returns null when the key is absent or not an array, so payloads
            // without it still upload.
            achievement = jsonData1.optJSONArray("achievement");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("U8SDK", "jsondata"+jsonData);
        // jsonData1 stays null only when the JSONObject constructor threw, i.e. the input was not
        // a JSON object.
        if(jsonData1 == null) {
            callback.failed(Constants.GetBindCode.NETWORK_ERROR, Constants.COMMON_ERROR_JSON_EXCEPTION);
            return;
        }


        // 2.上报
        if(achievement!=null){
            this.achievementStr = achievement.toString();
        }else{
            this.achievementStr = null;
        }
        // Set only after every validation step, so no early return leaves the flag stuck. Together
        // with the synchronized method it keeps a single upload in flight.
        hasUpload = true;
        // Copied into a final local because the anonymous callback can only capture effectively
        // final variables.
        JSONObject finalJsonData = jsonData1;
        Request.getInstance().uploadAchievement(jsonData1, new U8OkHttpUtils.RequestCallback() {
            @Override
            public void response(U8OkHttpUtils.ResponseResult result) {
                Log.d("U8SDK", "Get uploadAchievement response as:"+result.getBody());
                // Cleared before the body is parsed, so a new report is accepted as soon as any
                // response, successful or not, comes back.
                hasUpload = false;


                U8OkHttpUtils.ResponseData responseData = new U8OkHttpUtils.ResponseData().fromJsonStr(result.getBody());
                if(responseData!=null){
                    switch (responseData.getState()){

                        // On success the token added before sending is stripped, so the caller
                        // gets its own payload back without the credential.
                        case Constants.RequestCode.INNER_SUCCESS:{

                            // 成功
                            finalJsonData.remove(Constants.RequestKey.TOKEN);
                            callback.success(finalJsonData);
                            break;
                        }
                        case Constants.RequestCode.TOKEN_INVALID:{
                            // 返回登陆信息失效
                            callback.failed(Constants.GetBindCode.LOGIN_INVALID, null);
                            break;
                        }
                        // Unlike getBindCode, other body states are reported here without the
                        // state value.
                        default:{
                            // 网络等问题
                            callback.failed(Constants.GetBindCode.NETWORK_ERROR, null);
                        }
                    }
                }else {
                    // 请求失败
                    callback.failed(Constants.GetBindCode.NETWORK_ERROR, String.valueOf(result.getStateCode()));
                }
            }
        });
    }
}
