/*
 * Wraps HGDownloadSDK in a string-and-int interface. Config and list arguments arrive as JSON text
 * and become contact objects through byJson, and int flags become booleans by comparing with 1. A
 * parse failure or a null from byJson returns -108, or -116 in clearUselessFiles, before
 * HGDownloadSDK is reached. Every other method passes its arguments unchanged to
 * HGDownloadSDK.getInstance(), so every instance of this class shares that object's init flag and
 * tasks.
 */
package com.quadavio.download;

import android.content.Context;

import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadConfig;
import com.quadavio.download.contacts.HGDownloadFolders;
import com.quadavio.download.contacts.HGGameFile;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载SDK
 * unity接口类
 * unity wrapper
 */

public class HGDownloadSDKForUnity {
    private static HGDownloadSDKForUnity s_Instance = new HGDownloadSDKForUnity();

    /**
     * getInstance is private, so outside callers construct their own object. Any instance behaves
     * the same, since every public method works only through HGDownloadSDK's shared instance.
     */
    private static HGDownloadSDKForUnity getInstance() { return s_Instance; }



    /**
     * 初始化配置
     *
     * @param context
     *
     * @param downloadConfig
     *
     * @return
     *
     * <0时为错误code，调用失败，返回ErrorCode
     */
    public int init(Context context, String downloadConfig) {
        try {
            // downloadConfig must hold a JSON object. Any JSONException in this block returns -108
            // without reaching HGDownloadSDK.init.
            JSONObject jsonObject = new JSONObject(downloadConfig);
            // If byJson returns null, HGDownloadSDK.init receives a null config and returns -301.
            HGDownloadConfig config = new HGDownloadConfig().byJson(jsonObject);
            return HGDownloadSDK.getInstance().init(context, config);
        } catch (JSONException e) {
            return -108;
        }
    }

    public long download(Context context,
                         String gameVersion,
                         String downloadBaseListStr,
                         String downloadPath,
                         int isUseMobileData,
                         int needCompress) {
        List<HGDownloadBase> downloadBaseList = new LinkedList<>();
        try {
            // downloadBaseListStr must be a JSON array. Each element is read with getString and
            // parsed as its own JSONObject.
            JSONArray arrayList = new JSONArray(downloadBaseListStr);
            for (int i = 0; i < arrayList.length(); i++) {
                JSONObject jsonObject = new JSONObject(arrayList.getString(i));
                com.quadavio.download.contacts.HGDownloadFile downloadFile = new com.quadavio.download.contacts.HGDownloadFile().byJson(jsonObject);
                // A null from byJson aborts the whole call with -108, so one bad entry means
                // nothing is submitted.
                if (downloadFile != null) {
                    downloadBaseList.add(downloadFile);
                } else {
                    return -108L;
                }
            }
        } catch (JSONException e) {
            return -108L;
        }
        // Only the value 1 means true; 0, 2 and -1 all become false.
        boolean isUseMobileDataB = isUseMobileData == 1;
        boolean needCompressB = needCompress == 1;
        boolean isUsePatch = false;
        // This overload takes no unzip path or patch flag. It passes an empty unzipPath with
        // isPatchFile false, which never triggers the -112 unzip check in HGDownloadSDK.download.
        return HGDownloadSDK.getInstance().download(context, gameVersion, downloadBaseList, "", downloadPath, isUseMobileDataB, needCompressB, isUsePatch);
    }

    public long download(Context context,
                         String gameVersion,
                         String downloadBaseListStr,
                         String unzipPath,
                         String downloadPath,
                         int isUseMobileData,
                         int needCompress,
                         int usePatch) {
        List<HGDownloadBase> downloadBaseList = new LinkedList<>();
        try {
            JSONArray arrayList = new JSONArray(downloadBaseListStr);
            for (int i = 0; i < arrayList.length(); i++) {
                JSONObject jsonObject = new JSONObject(arrayList.getString(i));
                com.quadavio.download.contacts.HGDownloadFile downloadFile = new com.quadavio.download.contacts.HGDownloadFile().byJson(jsonObject);
                if (downloadFile != null) {
                    downloadBaseList.add(downloadFile);
                } else {
                    return -108L;
                }
            }
        } catch (JSONException e) {
            return -108L;
        }
        boolean isUseMobileDataB = isUseMobileData == 1;
        boolean needCompressB = needCompress == 1;
        // With usePatch 1 and an empty unzipPath, parsing succeeds here, but
        // HGDownloadSDK.download then returns -112.
        boolean isUsePatch = usePatch == 1;
        return HGDownloadSDK.getInstance().download(context, gameVersion, downloadBaseList, unzipPath, downloadPath, isUseMobileDataB, needCompressB, isUsePatch);
    }

    public long downloadFolder(Context context,
                               String gameVersion,
                               String folderPath,
                               String downloadBaseListStr,
                               int isUseMobileData) {
        List<HGDownloadBase> downloadBaseList = new LinkedList<>();
        try {
            JSONArray arrayList = new JSONArray(downloadBaseListStr);
            for (int i = 0; i < arrayList.length(); i++) {
                JSONObject jsonObject = new JSONObject(arrayList.getString(i));
                // Entries are built as HGDownloadFolders, the type HGDownloadSDK.downloadFolder
                // casts each list element to.
                HGDownloadFolders downloadFolders = new HGDownloadFolders().byJson(jsonObject);
                if (downloadFolders != null) {
                    downloadBaseList.add(downloadFolders);
                } else {
                    return -108L;
                }
            }
        } catch (JSONException e) {
            return -108L;
        }
        boolean isUseMobileDataB = isUseMobileData == 1;
        return HGDownloadSDK.getInstance().downloadFolder(context, gameVersion, folderPath, downloadBaseList, isUseMobileDataB);
    }


    public long getEstimatedDownloadFolderSize(String gameVersion, String downloadFolderListStr) {
        // The list is typed as HGDownloadFolders because the SDK's folder estimate takes that
        // element type rather than HGDownloadBase.
        List<HGDownloadFolders> downloadFolderList = new LinkedList<>();
        try {
            JSONArray arrayList = new JSONArray(downloadFolderListStr);
            for (int i = 0; i < arrayList.length(); i++) {
                JSONObject jsonObject = new JSONObject(arrayList.getString(i));
                HGDownloadFolders downloadFolder = new HGDownloadFolders().byJson(jsonObject);
                if (downloadFolder != null) {
                    downloadFolderList.add(downloadFolder);
                } else {
                    return -108L;
                }
            }
        } catch (JSONException e) {
            return -108L;
        }
        return HGDownloadSDK.getInstance().getEstimatedDownloadFolderSize(gameVersion, downloadFolderList);
    }

    public long getEstimatedDownloadSize(String gameVersion, String downloadFileListStr) {
        // The list is typed as HGDownloadFile to match the SDK's file estimate signature; the
        // parsing and -108 handling match download.
        List<com.quadavio.download.contacts.HGDownloadFile> downloadFileList = new LinkedList<>();
        try {
            JSONArray arrayList = new JSONArray(downloadFileListStr);
            for (int i = 0; i < arrayList.length(); i++) {
                JSONObject jsonObject = new JSONObject(arrayList.getString(i));
                com.quadavio.download.contacts.HGDownloadFile downloadFile = new com.quadavio.download.contacts.HGDownloadFile().byJson(jsonObject);
                if (downloadFile != null) {
                    downloadFileList.add(downloadFile);
                } else {
                    return -108L;
                }
            }
        } catch (JSONException e) {
            return -108L;
        }
        return HGDownloadSDK.getInstance().getEstimatedDownloadSize(gameVersion, downloadFileList);
    }

    public int cancel(long taskId) {
        // Result codes, including negative ones, pass back unchanged; the same holds for every
        // forwarding method below.
        return HGDownloadSDK.getInstance().cancel(taskId);
    }

    public int cancelAndClear(long taskId) {
        return HGDownloadSDK.getInstance().cancelAndClear(taskId);
    }

    public int clearAllTasks() {
        return HGDownloadSDK.getInstance().clearAllTasks();
    }

    /**
     * Parse errors and null entries return -116, the code HGDownloadSDK.clearUselessFiles uses for
     * bad entries, instead of the -108 the other parsers use. An input of "[]" parses to an empty
     * list, which the SDK then rejects with -116 if downloadPath is non-empty.
     */
    public int clearUselessFiles(String downloadPath, String gameFileListStr) {
        List<HGGameFile> gameFileList = new LinkedList<>();
        try {
            JSONArray arrayList = new JSONArray(gameFileListStr);
            for (int i = 0; i < arrayList.length(); i++) {
                JSONObject jsonObject = new JSONObject(arrayList.getString(i));
                HGGameFile gameFile = new HGGameFile().byJson(jsonObject);
                if (gameFile != null) {
                    gameFileList.add(gameFile);
                } else {
                    return -116;
                }
            }
        } catch (JSONException e) {
            return -116;
        }
        return HGDownloadSDK.getInstance().clearUselessFiles(downloadPath, gameFileList);
    }

    public int pause(long taskId) {
        return HGDownloadSDK.getInstance().pause(taskId);
    }

    public int resume(long taskId) {
        return HGDownloadSDK.getInstance().resume(taskId);
    }

    public int enableMobileData (long taskId) {
        return HGDownloadSDK.getInstance().enableMobileData(taskId);
    }

    public int finish(long taskId) {
        return HGDownloadSDK.getInstance().finish(taskId);
    }

    public long getDownloadSpeed(long taskId) {
        return HGDownloadSDK.getInstance().getDownloadSpeed(taskId);
    }

    public long getDownloadedSize(long taskId) {
        return HGDownloadSDK.getInstance().getDownloadedSize(taskId);
    }

    public long getTotalDownloadSize(long taskId) {
        return HGDownloadSDK.getInstance().getTotalDownloadSize(taskId);
    }

    public int getDecompressedProgress(long taskId) {
        return HGDownloadSDK.getInstance().getDecompressedProgress(taskId);
    }

    public int getSDKState() {
        return HGDownloadSDK.getInstance().getSDKState();
    }

    public int getTaskState(long taskId) {
        return HGDownloadSDK.getInstance().getTaskState(taskId);
    }

    public String getTaskInfo(long taskId) {
        return HGDownloadSDK.getInstance().getTaskInfo(taskId);
    }

    public int setLanguageType(int language) {
        // Requires a prior successful init through either class, since both share HGDownloadSDK's
        // flag; otherwise it returns -300, as setNotificationTitle does.
        return HGDownloadSDK.getInstance().setLanguageType(language);
    }

    public int setNotificationTitle(String notificationTitle) {
        return HGDownloadSDK.getInstance().setNotificationTitle(notificationTitle);
    }
}
