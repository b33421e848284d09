/*
 * Declares the controls a single download-task driver offers. One startDownload call carries every
 * task setting and the listener. After it come pause, resume, cancel, cancelAndClear, interrupt
 * and finishTask, plus getters for speed, downloaded and total size, and decompress progress.
 * resume reports through its boolean whether there was anything to resume.
 */
package com.quadavio.download;

import android.content.Context;

import com.quadavio.download.contacts.HGDownloadBase;

import java.util.List;

public interface HGDownloadKtBase {

    void startDownload(Context context,
                       String versionId,
                       String downloadPath,
                       String unzipPath,
                       String rootPath,
                       boolean usePatch,
                       List<HGDownloadBase> downloadFiles,
                       long taskId,
                       boolean isUseMobileData,
                       boolean needCompress,
                       boolean isFolder,
                       HGDownloadTaskListener downloadTaskManagementListener);

    void unBindService();

    void pause();

    boolean resume();

    void cancel(String versionId, HGDownloadTaskListener downloadTaskManagementListener);

    void cancelAndClear(String versionId, HGDownloadTaskListener downloadTaskManagementListener);

    void interrupt(String versionId, HGDownloadTaskListener downloadTaskManagementListener);

    void finishTask();

    //获取速度
    long getDownloadSpeed();

    long getDownloadSize();

    long getTotalDownloadSize();

    void enableMobileData();

    int getDecompressProgress();
}
