/*
 * Checks the inputs of the public download API and forwards accepted calls to one
 * HGDownloadTaskManagement held by a single shared instance. init must succeed first: it checks
 * the config and that the download path exists, sets s_init, and initialises the language config
 * and the task manager. download, downloadFolder, both estimates, clearAllTasks and both language
 * setters return -300 until then. The two submit methods check every list entry and return either
 * the first negative code or the task manager's result. The per-task controls and queries pass
 * taskId straight through.
 */
package com.quadavio.download;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadConfig;
import com.quadavio.download.contacts.HGDownloadFolders;
import com.quadavio.download.contacts.HGGameFile;
import com.quadavio.download.contacts.HGLanguageConfig;
import com.quadavio.download.utils.HGDownloadKt;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HGDownloadSDK {

    /**
     * Created when the class loads, so every getInstance call returns this one object. The s_init
     * flag and the task manager are therefore shared by all callers in the process.
     */
    private static final HGDownloadSDK s_Instance = new HGDownloadSDK();
    public static synchronized HGDownloadSDK getInstance() { return s_Instance; }

    /**
     * Set only by a successful init, and nothing in this class resets it. A second init call
     * always returns -301.
     */
    private boolean s_init = false;

    private final HGDownloadTaskManagement hgDownloadTaskManagement = new HGDownloadTaskManagement();

    public int init(Context context, HGDownloadConfig downloadConfig) {
        // A null config and a repeated init both return -301, so the code alone does not tell the
        // caller which case occurred.
        if (downloadConfig == null || s_init) {
            return -301;
        }
        // The download path must already exist on disk; init only checks it and does not create
        // it.
        if (TextUtils.isEmpty(downloadConfig.getDownloadPath()) || !new File(downloadConfig.getDownloadPath()).exists()) {
            return -106;
        }
        s_init = true;

        HGLanguageConfig.getInstance().init(context);

        hgDownloadTaskManagement.init(context, downloadConfig);
        return 0;
    }

    /**
     * 下载文件
     * @param gameVersion 游戏版本号
     * @param downloadBaseList 需要下载的文件list
     * @param unzipPath 需要解压到的路径
     * @param downloadPath 下载路径
     * @param isUseMobileData 是否允许使用数据流量
     * @param needCompress 为false时每个文件都必须带path
     * @param isPatchFile 是否存为部分文件
     *
     * @return
     *
     * 返回参数<0时为错误code，调用失败，返回ErrorCode
     * 返回>0的num时代表本次下载的taskId，用于查询问题以及断点续传
     */
    public long download(Context context, String gameVersion, List<HGDownloadBase> downloadBaseList, String unzipPath, String downloadPath,
                         boolean isUseMobileData, boolean needCompress, boolean isPatchFile) {

        // Checks run in a fixed order and stop at the first failure: init, version, list, download
        // path, unzip path for patches, then each entry. For example, an empty version and an
        // empty list together return -105, not -103.
        if (!s_init) {
            return -300L;
        }

        if (gameVersion == null || gameVersion.equals("") || HGDownloadKt.hasNoASCII(gameVersion)) {
            return -105L;
        }
        if (downloadBaseList == null || downloadBaseList.size() == 0) {
            return -103L;
        }

        if (downloadPath == null || downloadPath.equals("") || HGDownloadKt.hasNoASCII(downloadPath))
            return -107L;

        // unzipPath is required only when isPatchFile is true; otherwise it may be empty and is
        // passed on as given.
        if(isPatchFile && TextUtils.isEmpty(unzipPath)){
            return -112L;
        }

        // Holds every URL already seen, so a second entry with the same URL returns -102 even if
        // its other fields differ.
        Set<String> urlCheckSet = new HashSet<>();

        for (HGDownloadBase file : downloadBaseList) {
            if (file == null) {
                return -104L;
            }
            // The cast requires every entry to be an HGDownloadFile instance.
            com.quadavio.download.contacts.HGDownloadFile downloadFile = (com.quadavio.download.contacts.HGDownloadFile)file;
            if (TextUtils.isEmpty(downloadFile.url)) {
                return -104L;
            }
            // size must be at least 1 but fileId only at least 0, so an entry with fileId 0 and
            // size 1 passes.
            if (downloadFile.size <= 0) {
                return -104L;
            }
            if (downloadFile.fileId < 0) {
                return -104L;
            }

            if (!urlCheckSet.add(downloadFile.url)) {
                return -102L;
            }

            // With needCompress true, an empty path on an entry is accepted.
            if (!needCompress && TextUtils.isEmpty(downloadFile.path)) {
                return -111L;
            }
        }

        // Whatever the task manager returns goes back unchanged; a positive value is the taskId
        // that the per-task methods below take.
        return hgDownloadTaskManagement.startDownload(context, gameVersion,  downloadPath, unzipPath, isPatchFile, downloadBaseList, isUseMobileData, needCompress);
    }

    /**
     * 下载文件夹
     * @param gameVersion 游戏版本号
     * @param folderPath 需要下载到的文件夹路径
     * @param isUseMobileData 是否允许使用数据流量
     *
     * @return
     *
     * 返回参数<0时为错误code，调用失败，返回ErrorCode
     * 返回>0的num时代表本次下载的taskId，用于查询问题以及断点续传
     */

    public long downloadFolder(Context context, String gameVersion, String folderPath, List<HGDownloadBase> downloadBaseList, boolean isUseMobileData) {
        // The list checks here use their own codes: -114 for an empty list, -115 for a bad entry
        // and -113 for a repeated patchUrl. An empty version still gives -105, and an empty
        // patchUrl gives -104.
        if (!s_init) {
            return -300L;
        }

        if (gameVersion == null || gameVersion.equals("") || HGDownloadKt.hasNoASCII(gameVersion)) {
            return -105L;
        }
        if (downloadBaseList == null || downloadBaseList.size() == 0) {
            return -114L;
        }
        // folderPath must be non-empty, but unlike the download path in init it is not checked on
        // disk.
        if(TextUtils.isEmpty(folderPath)){
            return -112L;
        }

        Set<String> urlCheckSet = new HashSet<>();

        for (HGDownloadBase base : downloadBaseList) {
            if (base == null) {
                return -115L;
            }
            // The cast requires every entry to be an HGDownloadFolders instance, the type
            // HGDownloadSDKForUnity.downloadFolder builds.
            HGDownloadFolders downloadFolders = (HGDownloadFolders)base;
            if (TextUtils.isEmpty(downloadFolders.patchUrl)) {
                return -104L;
            }
            if (downloadFolders.patchSize <= 0) {
                return -115L;
            }
            if (downloadFolders.folderId < 0) {
                return -115L;
            }
            // Every folder entry needs a path; unlike download, there is no needCompress switch to
            // waive this.
            if (TextUtils.isEmpty(downloadFolders.path)) {
                return -115L;
            }
            if (!urlCheckSet.add(downloadFolders.patchUrl)) {
                return -113L;
            }
        }

        return hgDownloadTaskManagement.startDownloadFolder(context, gameVersion, folderPath,  downloadBaseList, isUseMobileData);
    }


    /**
     * 获取文件夹预估大小
     * @param gameVersion 游戏版本号
     * @param downloadFolderList 文件夹名list
     *
     * @return
     *
     * 返回参数<0时为错误code，调用失败，返回ErrorCode
     * 返回>0的num时代表本次预估下载大小
     */
    public long getEstimatedDownloadFolderSize(String gameVersion, List<HGDownloadFolders> downloadFolderList) {

        // Validates like downloadFolder with three differences: repeated patchUrls are accepted,
        // folder paths are not checked, and every entry failure returns -104.
        if (!s_init) {
            return -300L;
        }


        if (gameVersion == null || gameVersion.equals("") || HGDownloadKt.hasNoASCII(gameVersion)) {
            return -105L;
        }
        if (downloadFolderList == null || downloadFolderList.size() == 0) {
            return -103L;
        }
        for (HGDownloadFolders downloadFolders : downloadFolderList) {
            if (downloadFolders == null) {
                return -104L;
            }
            if (TextUtils.isEmpty(downloadFolders.patchUrl)) {
                return -104L;
            }
            if (downloadFolders.patchSize <= 0) {
                return -104L;
            }
            if (downloadFolders.folderId < 0) {
                return -104L;
            }
        }
        return hgDownloadTaskManagement.GetEstimatedDownloadFolderSize(gameVersion, downloadFolderList);
    }


    /**
     * 获取文件预估大小
     * @param gameVersion 游戏版本号
     * @param downloadFileList 文件名list
     *
     * @return
     *
     * 返回参数<0时为错误code，调用失败，返回ErrorCode
     * 返回>0的num时代表本次预估下载大小
     */
    public long getEstimatedDownloadSize(String gameVersion, List<com.quadavio.download.contacts.HGDownloadFile> downloadFileList) {

        if (!s_init) {
            return -300L;
        }


        if (gameVersion == null || gameVersion.equals("") || HGDownloadKt.hasNoASCII(gameVersion)) {
            return -105L;
        }
        if (downloadFileList == null || downloadFileList.size() == 0) {
            return -103L;
        }
        // Same per-entry checks as download but without the duplicate-URL and path checks. The URL
        // test is written out by hand, yet it rejects the same null and empty values as
        // TextUtils.isEmpty.
        for (com.quadavio.download.contacts.HGDownloadFile downloadFile : downloadFileList) {
            if (downloadFile == null) {
                return -104L;
            }
            if (downloadFile.url == null || downloadFile.url.equals("")) {
                return -104L;
            }
            if (downloadFile.size <= 0) {
                return -104L;
            }
            if (downloadFile.fileId < 0) {
                return -104L;
            }
        }
        return hgDownloadTaskManagement.getEstimatedDownloadSize(gameVersion, downloadFileList);
    }

    /**
     * 取消下载
     * @param taskId 查询状态用的id
     *
     * @return 返回参数<0时为错误code，调用失败，返回ErrorCode
     *         0 - 成功
     *
     */
    public int cancel(long taskId) {
        // No init check is made; the task manager alone decides the result for an unknown or stale
        // taskId. The same holds for pause, resume, enableMobileData, finish and the per-task
        // getters below.
        return hgDownloadTaskManagement.cancelDownload(taskId);
    }

    /**
     * 取消下载
     * @param taskId 查询状态用的id
     *
     * @return 返回参数<0时为错误code，调用失败，返回ErrorCode
     *         0 - 成功
     *
     */
    public int cancelAndClear(long taskId) {
        return hgDownloadTaskManagement.cancelAndClearDownload(taskId);
    }

    /**
     * 清除所有下载临时文件
     *
     * @return 返回参数<0时为错误code，调用失败，返回ErrorCode
     *         0 - 成功
     *
     */
    public int clearAllTasks() {
        // Unlike the per-task controls, clearing all tasks requires init.
        if (!s_init) {
            return -300;
        }
        return hgDownloadTaskManagement.clearAllTasks();
    }

    /**
     * 删除无用文件
     * @param downloadPath
     *
     * @return 返回参数<0时为错误code，调用失败，返回ErrorCode
     *         0 - 成功
     *
     */
    public int clearUselessFiles(String downloadPath, List<HGGameFile> gameFileList) {
        // Works without init. An empty downloadPath gives -112, and every invalid entry gives
        // -116.
        if (TextUtils.isEmpty(downloadPath)) {
            return -112;
        }

        if (gameFileList == null || gameFileList.size() == 0) {
            return -116;
        }

        // Holds each entry's path, so two HGGameFile entries with the same path make the call
        // return -116.
        Set<String> fileList = new HashSet<>();

        // check invalid input
        for (HGGameFile gameFile : gameFileList) {
            if (TextUtils.isEmpty(gameFile.getPath())) {
                return -116;
            }

            if (!fileList.add(gameFile.getPath())) {
                return -116;
            }

            // Each name in an entry's file list must be non-empty; a single empty name rejects the
            // whole call.
            for (String file : gameFile.getFiles()) {
                if (TextUtils.isEmpty(file)) {
                    return -116;
                }
            }
        }

        // downloadPath must name an existing directory; a regular file at that path is refused.
        File path = new File(downloadPath);
        if (!path.exists() || !path.isDirectory()) {
            // 路径不正确
            return -116;
        }

        return hgDownloadTaskManagement.clearUselessFiles(downloadPath, gameFileList);
    }

    /**
     * 暂停下载
     * @param taskId 查询状态用的id
     *
     * @return 返回参数<0时为错误code，调用失败，返回ErrorCode
     *         0 - 成功
     *
     */
    public int pause(long taskId) {
        return hgDownloadTaskManagement.pauseDownload(taskId);
    }

    /**
     * 继续下载
     * @param taskId 查询状态用的id
     *
     * @return 返回参数<0时为错误code，调用失败，返回ErrorCode
     *         0 - 成功
     *
     */
    public int resume(long taskId) {
        return hgDownloadTaskManagement.resumeDownload(taskId);
    }

    /**
     * 启用移动数据网络
     * @param taskId 查询状态用的id
     *
     * @return 返回参数<0时为错误code，调用失败，返回ErrorCode
     *         0 - 成功
     *
     */
    public int enableMobileData (long taskId) {
        return hgDownloadTaskManagement.enableMobileData(taskId);
    }

    /**
     * 执行结束后的各种动作
     * @param taskId 查询状态用的id
     *
     * @return 返回参数<0时为错误code，调用失败，返回ErrorCode
     *         0 - 成功
     *
     */
    public int finish(long taskId) {
        return hgDownloadTaskManagement.finishTask(taskId);
    }

    /**
     * 获取下载速度
     * @param taskId 查询状态用的id
     *
     * @return 返回参数>=0时为下载速度
     *
     */
    public long getDownloadSpeed(long taskId) {
        return hgDownloadTaskManagement.getDownloadSpeed(taskId);
    }

    /**
     * 获取当前下载大小
     * @param taskId 查询状态用的id
     *
     * @return 返回参数<0时为错误code，调用失败，返回ErrorCode
     *
     */
    public long getDownloadedSize(long taskId) {
        return hgDownloadTaskManagement.getDownloadSize(taskId);
    }

    /**
     * 获取当前总下载大小
     * @param taskId 查询状态用的id
     *
     * @return 返回参数<0时为错误code，调用失败，返回ErrorCode
     *
     */
    public long getTotalDownloadSize(long taskId) {
        return hgDownloadTaskManagement.getTotalDownloadSize(taskId);
    }

    /**
     * 获取当前的解压进度
     * @param taskId 查询状态用的id
     *
     * @return 返回参数<0时为错误code，调用失败，返回ErrorCode
     *
     */
    public int getDecompressedProgress(long taskId) {
        return hgDownloadTaskManagement.getDecompressProgress(taskId);
    }




    /**
     * 获取当前整体SDK状态
     *
     * @return <0时为错误code，调用失败，返回ErrorCode
     */
    public int getSDKState() {
        return hgDownloadTaskManagement.getSdkState();
    }

    /**
     * 获取任务状态
     * @param taskId 查询状态用的id
     *
     * @return 返回参数<0时为错误code，调用失败，返回ErrorCode
     *
     */
    public int getTaskState(long taskId) {
        return hgDownloadTaskManagement.getTaskStatus(taskId);
    }

    /**
     * 获取任务信息
     * @param taskId 查询状态用的id
     *
     * @return 任务下载信息
     *
     */
    public String getTaskInfo(long taskId) {
        return hgDownloadTaskManagement.getTaskInfo(taskId);
    }

    /**
     * 设置SDK语言
     * @param language 语言参数
     *
     * @return 返回参数<0时为错误code，调用失败，返回ErrorCode
     *
     */
    public int setLanguageType(int language) {
        if (!s_init) {
            return -300;
        }


        // Goes to the HGLanguageConfig instance that init prepared with the context, not to the
        // task manager.
        return HGLanguageConfig.getInstance().setLanguageType(language);
    }

    /**
     * 设置notification标题
     * @param notificationTitle 标题
     *
     * @return 返回参数<0时为错误code，调用失败，返回ErrorCode
     *
     */
    public int setNotificationTitle(String notificationTitle) {
        if (!s_init) {
            return -300;
        }

        return HGLanguageConfig.getInstance().setNotificationTitle(notificationTitle);
    }

    /**
     * Both lifecycle hooks forward to the task manager without any init check.
     */
    public void onCreate(Context context) { hgDownloadTaskManagement.onCreate(context); }
    public void onDestroy(Context context) { hgDownloadTaskManagement.onDestroy(context); }
}
