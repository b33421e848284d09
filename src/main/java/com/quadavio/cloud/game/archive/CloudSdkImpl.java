/*
 * Checks each SDK call's arguments and login state, then hands accepted requests to ArchiveApi,
 * returning an int status at once (0 means accepted) while the outcome arrives later through the
 * caller's callback. One shared instance holds mSDKState: init moves it from NONE through INIT_ING
 * to INIT_FINISH, login moves it through LOGIN_ING to LOGIN_FINISH or back to INIT_FINISH, and
 * logout returns it to INIT_FINISH. Calls therefore need init first, then login or fakeToken,
 * before delete, download, query or upload. isLoggedIn reads a flag kept by Utils rather than
 * mSDKState.
 */
package com.quadavio.cloud.game.archive;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.cloud.game.archive.base.http.NetworkService;
import com.quadavio.cloud.game.archive.base.utils.FileUtils;
import com.quadavio.cloud.game.archive.base.utils.LogHelper;
import com.quadavio.cloud.game.archive.base.utils.Utils;
import com.quadavio.cloud.game.archive.callback.HGCLoudSDKGameInfoCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudFakeTokenCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudSDKDeleteCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudSDKDownloadCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudSDKLoginCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudSDKUploadCallback;
import com.quadavio.cloud.game.archive.constant.SDKCode;
import com.quadavio.cloud.game.archive.constant.SDKConst;
import com.quadavio.cloud.game.archive.constant.SDKUrl;
import com.quadavio.cloud.game.archive.module.bean.SavedGameInfo;
import com.quadavio.cloud.game.archive.module.cloud.ArchiveApi;

public class CloudSdkImpl implements ICloudSDK {

    /**
     * Read by every guard below; written by init, logout and the login and fakeToken result
     * callbacks.
     */
    private SDKState mSDKState = SDKState.NONE;

    public enum SDKState {
        NONE, INIT_ING, INIT_FINISH,
        LOGIN_ING, LOGIN_FINISH
    }

    /**
     * The instance is built once, when getInstance first loads Holder, under the JVM's
     * class-initialization rules.
     */
    private static class Holder {
        public static final CloudSdkImpl INSTANCE = new CloudSdkImpl();
    }

    public static CloudSdkImpl getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public int delete(Context context, int slotId, HGCloudSDKDeleteCallback callback) {
        if (context == null) {
            return SDKCode.STATUS_CONTEXT_ERROR;
        }

        if (callback == null) {
            return SDKCode.STATUS_CALLBACK_ERROR;
        }

        // slot id must be between 0 and 9
        if (slotId < 0 || slotId > 9) {
            // Any non-zero return happens before ArchiveApi is called, so the callback is never
            // invoked for a rejected request.
            return SDKCode.STATUS_SLOT_ID_ERROR;
        }

        // not logged in
        if (mSDKState == SDKState.NONE || mSDKState == SDKState.INIT_FINISH) {
            // Only NONE and INIT_FINISH are rejected here; INIT_ING, LOGIN_ING and LOGIN_FINISH
            // all pass.
            return SDKCode.STATUS_NOT_LOGIN;
        }

        ArchiveApi.getInstance().delete(context, slotId, callback);
        return 0;
    }

    @Override
    public int downloadFile(Context context, int slotId, String savePath, HGCloudSDKDownloadCallback callback) {
        // The state is checked before the arguments here, so a call made before login with a null
        // context returns STATUS_NOT_LOGIN rather than STATUS_CONTEXT_ERROR.
        if (mSDKState == SDKState.NONE || mSDKState == SDKState.INIT_FINISH) {
            return SDKCode.STATUS_NOT_LOGIN;
        }

        if (context == null) {
            return SDKCode.STATUS_CONTEXT_ERROR;
        }

        if (callback == null) {
            return SDKCode.STATUS_CALLBACK_ERROR;
        }

        if (slotId < 0 || slotId > 9) {
            return SDKCode.STATUS_SLOT_ID_ERROR;
        }

        // TextUtils.isEmpty is true for both null and "", so the length check below cannot throw.
        if (TextUtils.isEmpty(savePath)) {
            return SDKCode.STATUS_FILE_PATH_ERROR;
        }

        // A path of 257 characters is rejected; 256 is the longest allowed.
        if (savePath.length() > 256) {
            return SDKCode.STATUS_FILE_PATH_ERROR;
        }

        // The target must pass FileUtils.isDir; a path naming a file is rejected with the same
        // code as an empty one.
        if (!FileUtils.getInstance().isDir(savePath)) {
            return SDKCode.STATUS_FILE_PATH_ERROR;
        }

        ArchiveApi.getInstance().download(context, slotId, savePath, callback);
        return 0;
    }

    @Override
    public int fakeToken(Context context, String u8Token, HGCloudFakeTokenCallback callback) {
        if (context == null) {
            return SDKCode.STATUS_CONTEXT_ERROR;
        }

        if (TextUtils.isEmpty(u8Token)) {
            return SDKCode.STATUS_CODE_ERROR;
        }

        if (callback == null) {
            return SDKCode.STATUS_CALLBACK_ERROR;
        }

        // Unlike login, no LOGIN_ING is set before the request, so the state stays as it was until
        // the callback runs.
        if (mSDKState == SDKState.INIT_FINISH || mSDKState == SDKState.LOGIN_FINISH) {
            ArchiveApi.getInstance().fakeToken(context, u8Token, new HGCloudFakeTokenCallback() {
                @Override
                public void onResult(int code, String token) {
                    // Any non-zero code drops the state to INIT_FINISH even when it was
                    // LOGIN_FINISH before, so a failed token swap ends the current login.
                    if (code == 0) {
                        mSDKState = SDKState.LOGIN_FINISH;
                    } else {
                        mSDKState = SDKState.INIT_FINISH;
                    }

                    callback.onResult(code, token);
                }
            });
            return 0;
        } else if (mSDKState == SDKState.NONE) {
            return SDKCode.API_NOT_INIT;
        } else if (mSDKState == SDKState.LOGIN_ING) {
            return SDKCode.API_IS_LOGIN_ING;
        } else {
            // mSDKState == SDKState.INIT_ING
            return SDKCode.API_IS_OTHER_STATUS;
        }
    }

    @Override
    public int getGameInfo(Context context, int slotId, HGCLoudSDKGameInfoCallback callback) {
        if (context == null) {
            return SDKCode.STATUS_CONTEXT_ERROR;
        }

        if (callback == null) {
            return SDKCode.STATUS_CALLBACK_ERROR;
        }

        if (slotId < 0 || slotId > 9) {
            return SDKCode.STATUS_SLOT_ID_ERROR;
        }

        if (mSDKState == SDKState.NONE || mSDKState == SDKState.INIT_FINISH) {
            return SDKCode.STATUS_NOT_LOGIN;
        }

        ArchiveApi.getInstance().query(context, slotId, callback);
        return 0;
    }

    @Override
    public int init(int appId, String regionTag) {
        if (TextUtils.isEmpty(regionTag)) {
            return SDKCode.STATUS_REGION_TAG_ERROR;
        }

        // Only the exact lowercase strings "cn" and "sg" pass; "CN" is rejected.
        if (!"cn".equals(regionTag)
                && !"sg".equals(regionTag)) {
            return SDKCode.STATUS_REGION_TAG_ERROR;
        }

        LogHelper.Log("init+++++++++++++");

        // The region is checked first, so a bad tag returns STATUS_REGION_TAG_ERROR even after a
        // successful init; a valid second init returns -301 and leaves the stored settings
        // untouched.
        if (mSDKState == SDKState.NONE) {
            mSDKState = SDKState.INIT_ING;
        } else {
            // already initialized
            return -301;
        }

        // The settings go into static SDKConst fields, assigned before the environment and network
        // setup below, so anything those calls read from SDKConst sees the new values.
        SDKConst.APP_ID = appId;
        SDKConst.REGION_TAG = regionTag;
        SDKUrl.setEnvironment(SDKUrl.getEnvironment());
        NetworkService.getInstance().init();

        mSDKState = SDKState.INIT_FINISH;

        return 0;
    }

    @Override
    public boolean isLoggedIn() {
        // Reads the flag that logout clears, not mSDKState.
        return Utils.getLogin();
    }

    @Override
    public int login(Context context, String u8Token, HGCloudSDKLoginCallback callback) {

        if (context == null) {
            return SDKCode.STATUS_CONTEXT_ERROR;
        }

        if (TextUtils.isEmpty(u8Token)) {
            return SDKCode.STATUS_CODE_ERROR;
        }

        // Tokens longer than 1024 characters get the same code as an empty token.
        if (u8Token.length() > 1024) {
            return SDKCode.STATUS_CODE_ERROR;
        }

        if (callback == null) {
            return SDKCode.STATUS_CALLBACK_ERROR;
        }

        if (mSDKState == SDKState.INIT_FINISH || mSDKState == SDKState.LOGIN_FINISH) {
            // LOGIN_ING is set before the request goes out, so a second login made while this one
            // is pending returns API_IS_LOGIN_ING.
            mSDKState = SDKState.LOGIN_ING;
            ArchiveApi.getInstance().login(context, u8Token, new HGCloudSDKLoginCallback() {
                @Override
                public void onLoginResult(int code, String token) {
                    if (code == 0) {
                        // Success means LOGIN_FINISH; any failure returns to INIT_FINISH so login
                        // can be retried, and the state is updated before the caller's callback
                        // sees the result.
                        mSDKState = SDKState.LOGIN_FINISH;
                    } else {
                        mSDKState = SDKState.INIT_FINISH;
                    }
                    callback.onLoginResult(code, token);
                }
            });
            return 0;
        } else if (mSDKState == SDKState.NONE) {
            return SDKCode.API_NOT_INIT;
        } else if (mSDKState == SDKState.LOGIN_ING) {
            return SDKCode.API_IS_LOGIN_ING;
        } else {
            // mSDKState == SDKState.INIT_ING
            return SDKCode.API_IS_OTHER_STATUS;
        }
    }

    @Override
    public int logout(Context context) {
        if (context == null) {
            return SDKCode.STATUS_CONTEXT_ERROR;
        }

        // Only the local login flag and stored token are cleared; the state then returns to
        // INIT_FINISH, so storage calls are refused until the next login.
        Utils.setLoginFlag(false);
        Utils.setUserToken(context, "");
        mSDKState = SDKState.INIT_FINISH;
        return 0;
    }

    @Override
    public int uploadByFile(Context context, String path, SavedGameInfo info, HGCloudSDKUploadCallback callback) {
        if (mSDKState == SDKState.NONE || mSDKState == SDKState.INIT_FINISH) {
            return SDKCode.STATUS_NOT_LOGIN;
        }

        if (context == null) {
            return SDKCode.STATUS_CONTEXT_ERROR;
        }

        if (callback == null) {
            return SDKCode.STATUS_CALLBACK_ERROR;
        }

        if (info == null) {
            return SDKCode.STATUS_GAME_INFO_ERROR;
        }

        if (TextUtils.isEmpty(path)) {
            return SDKCode.STATUS_FILE_PATH_ERROR;
        }

        if (path.length() > 256) {
            return SDKCode.STATUS_FILE_PATH_ERROR;
        }

        // The file must pass FileUtils.isUploadFile before its size is read.
        if (!FileUtils.getInstance().isUploadFile(path)) {
            return SDKCode.STATUS_FILE_PATH_ERROR;
        }

        // at most 250 MiB
        if (FileUtils.getInstance().maxFileSize(path) > 262144000L) {
            // 262144000 is 250 × 1024 × 1024; a file of exactly that size passes, one byte more
            // fails.
            return SDKCode.STATUS_GAME_DATA_SIZE_ERROR;
        }

        // The slot is checked after every path check, so a bad path is reported before a bad slot.
        if (info.getSlotId() < 0 || info.getSlotId() > 9) {
            return SDKCode.STATUS_SLOT_ID_ERROR;
        }

        if (info.getMetaData() == null) {
            return SDKCode.STATUS_META_DATA_ERROR;
        }

        // Metadata may be up to 2048 characters; the null check above keeps length() from
        // throwing.
        if (info.getMetaData().length() > 2048) {
            return SDKCode.STATUS_META_DATA_ERROR;
        }

        // The upload result, including the SavedGameInfo it carries, reaches the caller only
        // through the callback.
        ArchiveApi.getInstance().upload(context, path, info, callback);

        return 0;
    }
}
