/*
 * Exposes the same calls as CloudSdkImpl for callers that take results as JSON strings: each
 * method passes its arguments on and replaces the typed callback with one that puts the result
 * code under "status" and hands the serialized object to HGCloudCallback.onResult. The returned
 * int is CloudSdkImpl's immediate status, and a non-zero value means the callback will not run.
 * Results that carry a save slot add its slotId, metaData and uploadTs as a JSON string under
 * "info". uploadByFile parses its JSON input only to check it before building a SavedGameInfo from
 * the raw string.
 */
package com.quadavio.cloud.game.archive;

import android.content.Context;

import com.quadavio.cloud.game.archive.callback.HGCLoudSDKGameInfoCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudFakeTokenCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudSDKDeleteCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudSDKDownloadCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudSDKLoginCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudSDKUploadCallback;
import com.quadavio.cloud.game.archive.constant.SDKCode;
import com.quadavio.cloud.game.archive.constant.SDKUrl;
import com.quadavio.cloud.game.archive.module.bean.SavedGameInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以JSON字符串回调结果的接口定义
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class SavedGameU3D {

    /* ************* Instance ************** */
    private static class Holder {
        /**
         * Created once, when getInstance first loads Holder.
         */
        public static final SavedGameU3D INSTANCE = new SavedGameU3D();
    }

    public static SavedGameU3D getInstance() {
        return SavedGameU3D.Holder.INSTANCE;
    }

    /* ************* interface ************** */

    /**
     * 初始化
     * @param appId     appId
     * @param regionTag region tag for China/Global.
     * @return error code
     */
    public int init(int appId, String regionTag) {
        // 游戏的appId regionTag
        return CloudSdkImpl.getInstance().init(appId, regionTag);
    }

    /**
     * 登录接口
     * @param context   上下文
     * @param u8Token   登录获取的token
     * @param callback  登录结果回调
     * @return error code
     */
    public int login(Context context, String u8Token, final HGCloudCallback callback) {
        // Code 0 with token "abc" gives {"status":0,"token":"abc"}; org.json drops a key put with
        // a null value, so a null token leaves out "token".
        return CloudSdkImpl.getInstance().login(context, u8Token, new HGCloudSDKLoginCallback() {
            @Override
            public void onLoginResult(int code, String token) {
                try {
                    JSONObject params = new JSONObject();
                    params.put("status", code);
                    params.put("token", token);
                    // The callback gets one serialized string, not the JSONObject, so the receiver
                    // must parse it.
                    callback.onResult(params.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 登出接口（该接口并没有通知后台，只是清除必要的缓存数据，记录外网游戏是否登录状态）
     * @param context 上下文
     * @return error code
     */
    public int logout(Context context) {
        // Logout has no asynchronous result, so nothing is wrapped.
        return CloudSdkImpl.getInstance().logout(context);
    }

    /**
     * 指定特定的token登录
     * @param context       上下文
     * @param fakeToken     指定token
     * @param callback      返回结果
     * @return error code
     */
    public int fakeToken(Context context, String fakeToken, final HGCloudCallback callback) {
        // Uses the same {"status","token"} shape as login, so one parser can read both results.
        return CloudSdkImpl.getInstance().fakeToken(context, fakeToken, new HGCloudFakeTokenCallback() {
            @Override
            public void onResult(int code, String token) {
                try {
                    JSONObject params = new JSONObject();
                    params.put("status", code);
                    params.put("token", token);
                    callback.onResult(params.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取登录状态
     * @return true 已登录
     */
    public boolean isLoggedIn() {
        return CloudSdkImpl.getInstance().isLoggedIn();
    }

    /**
     * 查询用户存档节点数据
     * @param context   上下文
     * @param slotId    查询的存档节点
     * @param callback  callback
     * @return error code
     */
    public int getGameInfo(Context context, int slotId, final HGCloudCallback callback) {
        // A found slot gives a shape like {"status":0,"info":"{\"slotId\":1,...}"}; "info" holds a
        // string of JSON, not a nested object, so it must be parsed a second time.
        return CloudSdkImpl.getInstance().getGameInfo(context, slotId, new HGCLoudSDKGameInfoCallback() {
            @Override
            public void onGameInfoResult(int code, SavedGameInfo savedGameInfo) {
                try {
                    JSONObject params = new JSONObject();
                    params.put("status", code);
                    JSONObject json = new JSONObject();
                    // With no slot info, "info" is left out and the result is just
                    // {"status":code}.
                    if (savedGameInfo != null) {
                        json.put("slotId", savedGameInfo.getSlotId());
                        json.put("metaData", savedGameInfo.getMetaData());
                        json.put("uploadTs", savedGameInfo.getUploadTs());
                        params.put("info", json.toString());
                    }
                    callback.onResult(params.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 上传文件
     * @param context  上下文
     * @param filePath 上传文件路径
     * @param gameInfo 格式为JSON的存档节点数据
     * @param callback 上传结果回调
     * @return 请求结果
     */
    public int uploadByFile(Context context, String filePath, String gameInfo, final HGCloudCallback callback) {
        try {
            // The parsed object is discarded; invalid JSON returns STATUS_GAME_INFO_ERROR before
            // any login or path check runs.
            new JSONObject(gameInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            return SDKCode.STATUS_GAME_INFO_ERROR;
        }
        SavedGameInfo savedGameInfo = new SavedGameInfo(gameInfo);

        // The upload result uses the same status-plus-info shape as getGameInfo.
        return CloudSdkImpl.getInstance().uploadByFile(context, filePath, savedGameInfo, new HGCloudSDKUploadCallback() {
            @Override
            public void onUploadResult(int code, SavedGameInfo gameInfo) {
                try {
                    JSONObject params = new JSONObject();
                    params.put("status", code);
                    JSONObject json = new JSONObject();
                    if (gameInfo != null) {
                        json.put("slotId", gameInfo.getSlotId());
                        json.put("metaData", gameInfo.getMetaData());
                        json.put("uploadTs", gameInfo.getUploadTs());
                        params.put("info", json.toString());
                    }
                    callback.onResult(params.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取云存档 资源 到本地
     * @param context  上下文
     * @param slotId   下载云存档节点数据
     * @param savePath 保存目录
     * @param callback 下载回调
     * @return 请求结果
     */
    public int downloadFile(Context context, int slotId, String savePath, final HGCloudCallback callback) {
        // The download result also uses the status-plus-info shape; the downloaded data goes to
        // savePath, not into this JSON.
        return CloudSdkImpl.getInstance().downloadFile(context, slotId, savePath, new HGCloudSDKDownloadCallback() {
            @Override
            public void onDownloadResult(int code, SavedGameInfo savedGameInfo) {
                try {
                    JSONObject params = new JSONObject();
                    params.put("status", code);
                    JSONObject json = new JSONObject();
                    if (savedGameInfo != null) {
                        json.put("slotId", savedGameInfo.getSlotId());
                        json.put("metaData", savedGameInfo.getMetaData());
                        json.put("uploadTs", savedGameInfo.getUploadTs());
                        params.put("info", json.toString());
                    }
                    callback.onResult(params.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除存档
     * @param context  上下文
     * @param slotId   删除存档节点数据
     * @param callback 删除回调
     * @return 请求结果
     */
    public int delete(Context context, int slotId, final HGCloudCallback callback) {
        // Delete reports only {"status":code}, with no "info" field.
        return CloudSdkImpl.getInstance().delete(context, slotId, new HGCloudSDKDeleteCallback() {
            @Override
            public void onDeleteResult(int code) {
                try {
                    JSONObject params = new JSONObject();
                    params.put("status", code);
                    callback.onResult(params.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置使用的环境
     * @param environment 环境
     */
    public int setEnvironment(String environment) {
        // Always returns 0, whatever string is passed.
        SDKUrl.setEnvironment(environment);
        return 0;
    }

}
