/*
 * Sends cloud archive and auth requests. Each public method builds a protobuf request, posts its
 * bytes through the shared NetworkRequestManager to an SDKUrl path, and turns the asynchronous
 * ArchiveCallback result into exactly one call on the caller's callback. delete, download, query
 * and upload attach the token read from Utils.getUserToken; login and fakeToken store that token,
 * and set the login flag, when a reply carries a non-empty token. Results share one code scheme: 0
 * for success, 1 passed through from transport status 1, -1 for an empty or unreadable reply, 3 or
 * 5 from errorCode, and 4 when upload cannot read its file. download also writes the game bytes to
 * a file before reporting.
 */
package com.quadavio.cloud.game.archive.module.cloud;

import android.content.Context;
import android.text.TextUtils;

import api.archive.ArchiveOuterClass;
import api.auth.Auth;
import api.common.CommonOuterClass;

import com.google.protobuf.ByteString;
import com.quadavio.cloud.game.archive.base.http.NetworkRequestManager;
import com.quadavio.cloud.game.archive.base.utils.FileUtils;
import com.quadavio.cloud.game.archive.base.utils.LogHelper;
import com.quadavio.cloud.game.archive.base.utils.Utils;
import com.quadavio.cloud.game.archive.callback.ArchiveCallback;
import com.quadavio.cloud.game.archive.callback.FileCallback;
import com.quadavio.cloud.game.archive.callback.HGCLoudSDKGameInfoCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudFakeTokenCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudSDKDeleteCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudSDKDownloadCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudSDKLoginCallback;
import com.quadavio.cloud.game.archive.callback.HGCloudSDKUploadCallback;
import com.quadavio.cloud.game.archive.constant.SDKConst;
import com.quadavio.cloud.game.archive.constant.SDKUrl;
import com.quadavio.cloud.game.archive.module.bean.SavedGameInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Data operation.
 */
public class ArchiveApi {

    /**
     * Maps a server error reason to an SDK result code: "ARCHIVE_RATE_LIMIT" gives 5, and every
     * other reason, including the three auth reasons listed, falls through to the default and
     * gives 3.
     */
    private int errorCode(errors.Error.Status status) {
        int msg;
        switch (status.getReason()) {
            case "ARCHIVE_RATE_LIMIT":
                msg = 5;
                break;
            case "AUTH_U8_FAILED":
            case "AUTH_FAILED":
            case "AUTH_TOKEN_EXPIRED":
            default:
                msg = 3;
        }
        return msg;
    }

    /**
     * 删除
     *
     * @param context        当前上下文
     * @param slotId         slot id
     * @param deleteCallback 删除回调
     */
    public void delete(final Context context, final int slotId, final HGCloudSDKDeleteCallback deleteCallback) {
        // The token is read when delete is called, so a token stored afterwards by login or
        // fakeToken is not used by this request.
        CommonOuterClass.Common common = CommonOuterClass.Common.newBuilder()
                .setToken(Utils.getUserToken(context)).build();

        ArchiveOuterClass.DeleteArchiveRequest request = ArchiveOuterClass.DeleteArchiveRequest.newBuilder()
                .setCommon(common)
                .setSlotId(slotId)
                .build();

        NetworkRequestManager.getInstance().sendPostRequest(context, request.toByteArray(), SDKUrl.getDeletePath(), new ArchiveCallback() {
            @Override
            public void result(int status, InputStream inputStream) {
                // Status 0 is reported as success without reading the body.
                if (status == 0) {
                    deleteCallback.onDeleteResult(0);

                } else {
                    // Status 1 is forwarded unchanged; any other non-zero status means the body
                    // holds an errors.Error.Status message.
                    if (status == 1) {
                        deleteCallback.onDeleteResult(1);
                    } else {

                        try {
                            errors.Error.Status errorStatus = errors.Error.Status.parseFrom(inputStream);
                            int msg = errorCode(errorStatus);
                            // A server code of 0 reports the raw transport status, and any other
                            // code reports the mapped value; for example, status 2 with a non-zero
                            // code and reason ARCHIVE_RATE_LIMIT reports 5.
                            if (errorStatus.getCode() == 0) {
                                deleteCallback.onDeleteResult(status);
                            } else {
                                deleteCallback.onDeleteResult(msg);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // An error body that cannot be parsed is reported as -1.
                            deleteCallback.onDeleteResult(-1);
                        }

                    }
                }
            }
        });

    }

    /**
     * 下载
     *
     * @param context          当前上下文
     * @param slotId           slot ID
     * @param filePath         文件所在的地址
     * @param downloadCallback 下载回调
     */
    public void download(final Context context, final int slotId, final String filePath, final HGCloudSDKDownloadCallback downloadCallback) {

        // Like delete, the stored token is captured when the request is built.
        CommonOuterClass.Common common = CommonOuterClass.Common.newBuilder()
                .setToken(Utils.getUserToken(context)).build();

        ArchiveOuterClass.GetArchiveRequest request = ArchiveOuterClass.GetArchiveRequest.newBuilder()
                .setCommon(common)
                .setSlotId(slotId).build();


        NetworkRequestManager.getInstance().sendPostRequest(context, request.toByteArray(), SDKUrl.getDownLoadPath(), new ArchiveCallback() {
            @Override
            public void result(int status, InputStream inputStream) {

                if (status == 0) {
                    try {
                        // The full reply carries the game data bytes as well as the slot id,
                        // metadata and upload timestamp.
                        ArchiveOuterClass.GetArchiveReply getArchiveReply = ArchiveOuterClass.GetArchiveReply.parseFrom(inputStream);
                        if (getArchiveReply != null && getArchiveReply.getArchive() != null) {
                            // Built before the file write and declared final so that the
                            // FileCallback below can hand it to the caller once the write
                            // finishes.
                            final SavedGameInfo gameInfo = new SavedGameInfo();
                            gameInfo.setSlotId(getArchiveReply.getArchive().getSlotId());
                            gameInfo.setMetaData(getArchiveReply.getArchive().getMetaData());
                            gameInfo.setUploadTs(getArchiveReply.getArchive().getUploadedAtTs());
                            LogHelper.Log("meta+++++++++++++++" + getArchiveReply.getArchive().getMetaData());
                            // The result is reported only from the FileCallback, after the write
                            // to filePath completes. The save is therefore never reported as
                            // downloaded before its bytes are on disk.
                            FileUtils.getInstance().writeFile(context, filePath, getArchiveReply.getArchive().getGameData().toByteArray(), new FileCallback() {
                                @Override
                                public void onResult(int status, Object obj) {

                                    LogHelper.Log("status+++++++++++++++" + status);
                                    // A non-zero write status is forwarded to the caller exactly
                                    // as FileUtils gave it, with null info, so these codes come
                                    // from FileUtils rather than the scheme above.
                                    if (status != 0) {
                                        downloadCallback.onDownloadResult(status, null);

                                    } else {
                                        downloadCallback.onDownloadResult(0, gameInfo);
                                    }
                                }
                            });
                        } else {

                            // Reports -1 with no info when the reply has no archive.
                            downloadCallback.onDownloadResult(-1, null);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A body that cannot be parsed as GetArchiveReply is reported as -1 and
                        // nothing is written.
                        downloadCallback.onDownloadResult(-1, null);
                    }

                } else {
                    // Errors follow the same rules as delete: 1 is forwarded, and other statuses
                    // are decoded from the Status body.
                    if (status == 1) {
                        downloadCallback.onDownloadResult(1, null);
                    } else {

                        try {
                            errors.Error.Status errorStatus = errors.Error.Status.parseFrom(inputStream);
                            int msg = errorCode(errorStatus);
                            if (errorStatus.getCode() == 0) {
                                downloadCallback.onDownloadResult(status, null);
                            } else {
                                downloadCallback.onDownloadResult(msg, null);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            downloadCallback.onDownloadResult(-1, null);
                        }

                    }
                }
            }
        });

    }


    /**
     * fake token
     *
     * @param context          上下文
     * @param uid              用户的id
     * @param callback 假登录回调
     */
    public void fakeToken(final Context context, final String uid, final HGCloudFakeTokenCallback callback) {
        // This request carries no Common block or stored token, only the app id and the caller's
        // uid, because its purpose is to obtain a token.
        Auth.GenerateFakeTokenRequest request = Auth.GenerateFakeTokenRequest.newBuilder()
                .setAppId(SDKConst.APP_ID)
                .setUid(uid).build();
        NetworkRequestManager.getInstance().sendPostRequest(context, request.toByteArray(), SDKUrl.getFakeTokenPath(), new ArchiveCallback() {
            @Override
            public void result(int status, InputStream inputStream) {

                // A success status with a null stream is still reported as -1, because no token
                // can be read.
                if (status == 0) {
                    if (inputStream != null) {
                        try {
                            LogHelper.Log("fakeToken+++++++++++++" + inputStream);
                            Auth.GenerateFakeTokenReply fakeTokenReply = Auth.GenerateFakeTokenReply.parseFrom(inputStream);
                            String token = fakeTokenReply.getToken();
                            // The flag and the token are stored before the callback runs, so the
                            // caller may start archive calls from inside onResult. An empty token
                            // reports -1 and leaves the stored token unchanged.
                            if (!TextUtils.isEmpty(token)) {
                                Utils.setLoginFlag(true);
                                Utils.setUserToken(context, token);
                                callback.onResult(0, token);
                            } else {
                                callback.onResult(-1, "");
                            }

                        } catch (IOException e) {
                            // Parse failure reports -1 with an empty string, never null, as every
                            // failure path here does.
                            callback.onResult(-1, "");
                            e.printStackTrace();
                        }
                    } else {
                        callback.onResult(-1, "");
                    }

                } else {
                    // Error handling matches the other methods, with "" in place of a token.
                    if (status == 1) {
                        callback.onResult(1, "");
                    } else {

                        try {
                            errors.Error.Status errorStatus = errors.Error.Status.parseFrom(inputStream);
                            int msg = errorCode(errorStatus);
                            if (errorStatus.getCode() == 0) {
                                callback.onResult(status, "");
                            } else {
                                callback.onResult(msg, "");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.onResult(-1, "");
                        }

                    }
                }
            }
        });

    }


    /**
     * login
     *
     * @param context 上下文
     * @param code    code
     */
    public void login(final Context context, final String code, final HGCloudSDKLoginCallback loginCallback) {
        // Exchanges the caller's code for a token; kind is fixed at 1 and the app id comes from
        // SDKConst.
        Auth.GenerateTokenRequest request = Auth.GenerateTokenRequest.newBuilder()
                .setCode(code).setKind(1)
                .setAppId(SDKConst.APP_ID).build();
        LogHelper.Log("login code+++++++++++" + SDKUrl.getLoginPath());
        // The login flag is cleared before sending, unlike fakeToken, so it stays false on every
        // failure path and becomes true only when a non-empty token arrives.
        Utils.setLoginFlag(false);
        NetworkRequestManager.getInstance().sendPostRequest(context, request.toByteArray(), SDKUrl.getLoginPath(), new ArchiveCallback() {
            @Override
            public void result(int status, InputStream inputStream) {
                if (status == 0) {
                    if (inputStream != null) {
                        try {
                            Auth.GenerateTokenReply generateTokenReply = Auth.GenerateTokenReply.parseFrom(inputStream);
                            String token = generateTokenReply.getToken();
                            // On success the token is stored through Utils, where the archive
                            // methods later read it, before the caller is told. An empty token
                            // reports -1 and does not restore the flag.
                            if (!TextUtils.isEmpty(token)) {
                                Utils.setLoginFlag(true);
                                Utils.setUserToken(context, token);
                                loginCallback.onLoginResult(0, token);
                            } else {
                                loginCallback.onLoginResult(-1, "");
                            }
                        } catch (IOException e) {
                            // Parse failure is reported before the stack trace is printed, so the
                            // caller is notified even if logging is slow.
                            loginCallback.onLoginResult(-1, "");

                            e.printStackTrace();
                        }
                    } else {
                        loginCallback.onLoginResult(-1, "");
                    }

                } else {
                    // Error statuses other than 1 are decoded from the Status body, as in delete.
                    if (status == 1) {
                        loginCallback.onLoginResult(1, "");
                    } else {

                        try {
                            errors.Error.Status errorStatus = errors.Error.Status.parseFrom(inputStream);
                            int msg = errorCode(errorStatus);
                            if (errorStatus.getCode() == 0) {
                                loginCallback.onLoginResult(status, "");
                            } else {
                                loginCallback.onLoginResult(msg, "");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            loginCallback.onLoginResult(-1, "");
                        }

                    }
                }
            }
        });
    }

    /**
     * get game info
     *
     * @param context  上下文
     * @param slotId   slot id
     * @param callback 游戏信息回调
     */
    public void query(final Context context, final int slotId, final HGCLoudSDKGameInfoCallback callback) {
        // Fetches only the brief form of a slot's archive, so nothing is written to disk and the
        // callback gets metadata only.
        CommonOuterClass.Common common = CommonOuterClass.Common.newBuilder()
                .setToken(Utils.getUserToken(context)).build();


        ArchiveOuterClass.GetArchiveBriefRequest request = ArchiveOuterClass.GetArchiveBriefRequest.newBuilder()
                .setCommon(common)
                .setSlotId(slotId).build();


        NetworkRequestManager.getInstance().sendPostRequest(context, request.toByteArray(), SDKUrl.getQueryPath(), new ArchiveCallback() {
            @Override
            public void result(int status, InputStream inputStream) {

                if (status == 0) {
                    try {
                        // The brief reply has no game data; only slot id, metadata and upload
                        // timestamp are copied.
                        ArchiveOuterClass.GetArchiveBriefReply getArchiveBriefReply = ArchiveOuterClass.GetArchiveBriefReply.parseFrom(inputStream);


                        if (getArchiveBriefReply != null && getArchiveBriefReply.getArchive() != null) {
                            SavedGameInfo gameInfo = new SavedGameInfo();
                            gameInfo.setSlotId(getArchiveBriefReply.getArchive().getSlotId());
                            gameInfo.setMetaData(getArchiveBriefReply.getArchive().getMetaData());
                            gameInfo.setUploadTs(getArchiveBriefReply.getArchive().getUploadedAtTs());
                            LogHelper.Log("uid+++++++++++++++" + getArchiveBriefReply.getArchive().getUid());
                            // The SavedGameInfo is built fresh from the reply, so its slot id is
                            // the server's value and not necessarily the slotId argument.
                            callback.onGameInfoResult(0, gameInfo);
                        } else {
                            // Reports -1 with no info when the reply has no archive.
                            callback.onGameInfoResult(-1, null);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onGameInfoResult(-1, null);
                    }

                } else {
                    // Transport status 1 is forwarded unchanged with no info.
                    if (status == 1) {

                        callback.onGameInfoResult(1, null);
                    } else {

                        try {
                            // Other statuses decode the error body and report through errorCode,
                            // or the raw status when the server code is 0.
                            errors.Error.Status errorStatus = errors.Error.Status.parseFrom(inputStream);
                            int msg = errorCode(errorStatus);
                            if (errorStatus.getCode() == 0) {
                                callback.onGameInfoResult(status, null);
                            } else {
                                callback.onGameInfoResult(msg, null);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.onGameInfoResult(-1, null);
                        }

                    }
                }
            }
        });

    }


    /**
     * @param context       上下文
     * @param filePath      需要上传的文件路径
     * @param gameInfo      游戏信息
     * @param uploadCallback 上传回调
     */
    public void upload(final Context context, final String filePath, final SavedGameInfo gameInfo, final HGCloudSDKUploadCallback uploadCallback)  {
        // The file is read first, and no network request is made unless FileUtils reports status
        // 0. On success obj is cast to byte[], so the read callback must deliver the file contents
        // as a byte array.
        FileUtils.getInstance().getFileBytes(context, filePath, new FileCallback() {
            @Override
            public void onResult(int status, Object obj) {
                if (status == 0) {
                    CommonOuterClass.Common common = CommonOuterClass.Common.newBuilder()
                            .setToken(Utils.getUserToken(context)).build();
                    // Slot id and metadata come from the caller's gameInfo, and its upload
                    // timestamp is not sent. Protobuf builder setters reject null, so gameInfo
                    // must carry non-null metadata before upload is called.
                    ArchiveOuterClass.SaveArchiveRequest request = ArchiveOuterClass.SaveArchiveRequest.newBuilder()
                            .setCommon(common)
                            .setSlotId(gameInfo.getSlotId())
                            .setGameData(ByteString.copyFrom((byte[]) obj))
                            .setMetaData(gameInfo.getMetaData()).build();
                    LogHelper.Log("size+++++++++++" + gameInfo.toString());

                    NetworkRequestManager.getInstance().sendPostRequest(context, request.toByteArray(), SDKUrl.getUploadPath(), new ArchiveCallback() {
                        @Override
                        public void result(int status, InputStream inputStream) {
                            if (status == 0) {

                                try {
                                    // The upload reply is parsed as a brief archive reply, so the
                                    // caller receives the server's record of the saved slot rather
                                    // than the gameInfo it passed in.
                                    ArchiveOuterClass.GetArchiveBriefReply getArchiveBriefReply = ArchiveOuterClass.GetArchiveBriefReply.parseFrom(inputStream);


                                    if (getArchiveBriefReply != null && getArchiveBriefReply.getArchive() != null) {
                                        SavedGameInfo saveGameInfo = new SavedGameInfo();

                                        saveGameInfo.setSlotId(getArchiveBriefReply.getArchive().getSlotId());
                                        saveGameInfo.setMetaData(getArchiveBriefReply.getArchive().getMetaData());
                                        saveGameInfo.setUploadTs(getArchiveBriefReply.getArchive().getUploadedAtTs());
                                        LogHelper.Log("gameInfo+++++++++++++++" + saveGameInfo.toString());
                                        uploadCallback.onUploadResult(0, saveGameInfo);
                                    } else {
                                        // Reports -1 with no info when the reply has no archive.
                                        uploadCallback.onUploadResult(-1, null);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // An unparseable reply is reported as -1 even though the
                                    // upload request itself returned status 0.
                                    uploadCallback.onUploadResult(-1, null);
                                }

                            } else {
                                // Status 1 is forwarded unchanged; other statuses are decoded from
                                // the Status body as in the other methods.
                                if (status == 1) {

                                    uploadCallback.onUploadResult(1, null);
                                } else {
                                    try {
                                        errors.Error.Status errorStatus = errors.Error.Status.parseFrom(inputStream);
                                        int msg = errorCode(errorStatus);
                                        if (errorStatus.getCode() == 0) {
                                            uploadCallback.onUploadResult(status, null);
                                        } else {
                                            uploadCallback.onUploadResult(msg, null);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        uploadCallback.onUploadResult(-1, null);
                                    }

                                }
                            }

                        }
                    });
                } else {

                    // Any non-zero file read status is reported as 4, whatever value FileUtils
                    // gave, and nothing is sent.
                    uploadCallback.onUploadResult(4, null);

                }
            }
        });



    }

    /**
     * The JVM initializes Holder once, on the first getInstance call, so every caller shares one
     * ArchiveApi without locking. ArchiveApi itself holds no fields.
     */
    private static class Holder {
        public static final ArchiveApi INSTANCE =  new ArchiveApi();
    }

    public static ArchiveApi getInstance() {

        return Holder.INSTANCE;
    }



}
