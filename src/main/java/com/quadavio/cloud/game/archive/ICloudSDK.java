package com.quadavio.cloud.game.archive;

import android.content.Context;

import com.quadavio.cloud.game.archive.callback.HGCLoudSDKGameInfoCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudFakeTokenCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudSDKDeleteCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudSDKDownloadCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudSDKLoginCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudSDKUploadCallback;
import com.quadavio.cloud.game.archive.module.bean.SavedGameInfo;

/**
 * Every int return is a status code; 0 means accepted, with the result sent to the callback where
 * there is one. CloudSdkImpl uses -100 null context, -101 bad region, -102 bad token, -103 null
 * callback, -104 bad path, -105 slot outside 0 to 9, -106 bad metadata, -107 file too large, -108
 * missing info, -200 not logged in, -201 login pending, -300 not initialised, -301 already
 * initialised, 3 initialisation in progress.
 */
public interface ICloudSDK {
    /**
     * 初始化
     * @param appId     appId
     * @param regionTag region tag for China/Global. ["cn", "sg"]
     * @return error code
     */
    int init(int appId, String regionTag);

    /**
     * 登录接口
     * @param context   上下文
     * @param u8Token   登录获取的token
     * @param callback  登录结果回调
     * @return error code
     */
    int login(Context context, String u8Token, HGCloudSDKLoginCallback callback);

    /**
     * 登出接口（该接口并没有通知后台，只是清除必要的缓存数据，记录外网游戏是否登录状态）
     * @param context 上下文
     * @return error code
     */
    int logout(Context context);

    /**
     * 指定特定的token登录
     * @param context       上下文
     * @param fakeToken     指定token
     * @param callback      返回结果
     * @return error code
     */
    int fakeToken(Context context, String fakeToken, HGCloudFakeTokenCallback callback);

    /**
     * 获取登录状态
     * @return true 已登录
     */
    boolean isLoggedIn();

    /**
     * 查询用户存档节点数据
     * @param context   上下文
     * @param slotId    查询的存档节点
     * @param callback  callback
     * @return error code
     */
    int getGameInfo(Context context, int slotId, HGCLoudSDKGameInfoCallback callback);

    /**
     * 上传文件
     * @param context 上下文
     * @param filePath 上传文件路径
     * @param gameInfo 存档节点数据
     * @param callback 上传结果回调
     * @return error code
     */
    @SuppressWarnings("SameReturnValue")
    int uploadByFile(Context context, String filePath, SavedGameInfo gameInfo, HGCloudSDKUploadCallback callback);

    /**
     * 下载文件
     * @param context   上下文
     * @param slotId    下载存档节点数据
     * @param savePath  保存目录
     * @param callback  下载回调
     * @return error code
     */
    @SuppressWarnings("SameReturnValue")
    int downloadFile(Context context, int slotId, String savePath, HGCloudSDKDownloadCallback callback);

    /**
     * 删除存档
     * @param context   上下文
     * @param slotId    删除存档节点数据
     * @param callback  删除回调
     * @return error code
     */
    @SuppressWarnings("SameReturnValue")
    int delete(Context context, int slotId, HGCloudSDKDeleteCallback callback);
}
