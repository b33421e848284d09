package com.quadavio.cloud.game.archive;

import android.content.Context;

import com.quadavio.cloud.game.archive.callback.HGCLoudSDKGameInfoCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudFakeTokenCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudSDKDeleteCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudSDKDownloadCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudSDKLoginCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudSDKUploadCallback;
import com.quadavio.cloud.game.archive.constant.SDKUrl;
import com.quadavio.cloud.game.archive.module.bean.SavedGameInfo;

/**
 * Thin facade over the CloudSdkImpl singleton. It shares that state with SavedGameU3D, so init
 * through either one makes a later init through the other return -301.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class SavedGame {
    /* ************* Instance ************** */
    private static class Holder {
        /**
         * Created on the first getInstance call; it keeps no state of its own.
         */
        public static final SavedGame INSTANCE = new SavedGame();
    }

    public static SavedGame getInstance() {
        return Holder.INSTANCE;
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
    public int login(Context context, String u8Token, HGCloudSDKLoginCallback callback) {
        // CloudSdkImpl wraps this callback and updates its own state before calling it.
        return CloudSdkImpl.getInstance().login(context, u8Token, callback);
    }

    /**
     * 登出接口（该接口并没有通知后台，只是清除必要的缓存数据，记录外网游戏是否登录状态）
     * @param context 上下文
     * @return error code
     */
    public int logout(Context context) {
        return CloudSdkImpl.getInstance().logout(context);
    }

    /**
     * 指定特定的token登录
     * @param context       上下文
     * @param fakeToken     指定token
     * @param callback      返回结果
     * @return error code
     */
    public int fakeToken(Context context, String fakeToken, HGCloudFakeTokenCallback callback) {
        return CloudSdkImpl.getInstance().fakeToken(context, fakeToken, callback);
    }

    /**
     * 获取登录状态
     * @return true 已登录
     */
    public boolean isLoggedIn() {
        // Answers from the Utils login flag, not from the state the other calls check.
        return CloudSdkImpl.getInstance().isLoggedIn();
    }

    /**
     * 查询用户存档节点数据
     * @param context   上下文
     * @param slotId    查询的存档节点
     * @param callback  callback
     * @return error code
     */
    public int getGameInfo(Context context, int slotId, HGCLoudSDKGameInfoCallback callback) {
        // Argument errors are reported before -200 here, while uploadByFile and downloadFile
        // report -200 first.
        return CloudSdkImpl.getInstance().getGameInfo(context, slotId, callback);
    }

    /**
     * 上传文件
     * @param context  上下文
     * @param filePath 上传文件路径
     * @param gameInfo 存档节点数据
     * @param callback 上传结果回调
     * @return 请求结果
     */
    public int uploadByFile(Context context, String filePath, SavedGameInfo gameInfo, HGCloudSDKUploadCallback callback) {
        // Only files up to 262144000 bytes and slots 0 to 9 are accepted.
        return CloudSdkImpl.getInstance().uploadByFile(context, filePath, gameInfo, callback);
    }

    /**
     * 获取云存档 资源 到本地
     * @param context  上下文
     * @param slotId   下载云存档节点数据
     * @param savePath 保存目录
     * @param callback 下载回调
     * @return 请求结果
     */
    public int downloadFile(Context context, int slotId, String savePath, HGCloudSDKDownloadCallback callback) {
        return CloudSdkImpl.getInstance().downloadFile(context, slotId, savePath, callback);
    }

    /**
     * 删除存档
     * @param context  上下文
     * @param slotId   删除存档节点数据
     * @param callback 删除回调
     * @return 请求结果
     */
    public int delete(Context context, int slotId, HGCloudSDKDeleteCallback callback) {
        return CloudSdkImpl.getInstance().delete(context, slotId, callback);
    }

    /**
     * 设置使用的环境
     * @param environment 环境
     */
    public void setEnvironment(String environment) {
        // Only changes SDKUrl. NetworkService.init is called from init, not here.
        SDKUrl.setEnvironment(environment);
    }
}
