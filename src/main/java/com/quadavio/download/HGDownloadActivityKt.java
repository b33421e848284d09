/*
 * Maps the HGDownloadKtBase contract onto a single HGDownloadActivity. startDownload stores the
 * task settings in fields, creates a fresh HGDownloadActivity and hands it every argument; each
 * other method forwards to that instance only if it exists. The hgDownloadActivity reference is
 * the only state the forwarding methods read, so call order matters. Before startDownload, or
 * after pause or unBindService, the control methods do nothing, resume returns false and the
 * speed, size and progress getters return -1.
 */
package com.quadavio.download;

import android.content.Context;
import android.content.Intent;

import com.quadavio.download.contacts.HGDownloadBase;

import java.util.List;

public class HGDownloadActivityKt implements HGDownloadKtBase {

    /**
     * Null until startDownload and set back to null by pause and unBindService. Every forwarding
     * method checks this reference before calling through it.
     */
    private HGDownloadActivity hgDownloadActivity;

    private boolean isResuming = false;
    private boolean isCanceled = false;
    private boolean isTimeOut = true;

    private Context context;
    private String versionId = "";
    private HGDownloadTaskListener downloadTaskManagementListener;
    private List<HGDownloadBase> downloadFiles;
    private String downloadPath;
    private String unzipPath;
    private String rootPath;

    private long taskId;
    private boolean isBind = false;

    private HGDownloadService.DownloadBinder mBinder;
    private Intent localIntent;
    private boolean isUseMobileData = false;
    private boolean needCompress = true;
    private boolean usePatch = false;
    private boolean isFolder = false;

    @Override
    public void startDownload(Context context,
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
                              HGDownloadTaskListener downloadTaskManagementListener) {
        // isTimeOut is reset to true on every start, the same value it has at construction.
        // isResuming and isCanceled are likewise cleared below, so a reused wrapper starts each
        // task with the same flags.
        isTimeOut = true;
        // Builds an Intent for HGDownloadService from the caller's context and keeps it in
        // localIntent.
        localIntent = new Intent(context, HGDownloadService.class);
        this.context = context;

        this.versionId = versionId;
        this.downloadPath = downloadPath;
        this.unzipPath = unzipPath;
        this.downloadFiles = downloadFiles;
        this.taskId = taskId;
        this.downloadTaskManagementListener = downloadTaskManagementListener;

        this.isResuming = false;
        this.isCanceled = false;

        this.isUseMobileData = isUseMobileData;
        this.needCompress = needCompress;
        this.rootPath = rootPath;
        this.usePatch = usePatch;

        this.isFolder = isFolder;

        // Each call builds a new HGDownloadActivity and overwrites the previous reference, so
        // forwarded calls reach only the latest task.
        hgDownloadActivity = new HGDownloadActivity();
        // The argument order differs from this method's signature: the listener comes before a
        // literal false and the context, and the three trailing flags follow. Keep both orders in
        // step when editing either signature.
        hgDownloadActivity.startDownload(versionId, downloadPath, unzipPath, rootPath, usePatch, downloadFiles, taskId, downloadTaskManagementListener, false, context, isUseMobileData, needCompress, isFolder);
    }

    @Override
    public void unBindService() {
        // Only drops the reference; no method is called on the activity here.
        hgDownloadActivity = null;
    }

    @Override
    public void pause() {
        if (hgDownloadActivity != null) {
            hgDownloadActivity.pauseDownload();
        }
        // Pausing also forgets the activity. A later resume on this wrapper therefore finds null
        // and returns false, and the getters return -1.
        hgDownloadActivity = null;
    }

    @Override
    public boolean resume() {
        if (hgDownloadActivity != null) {
            hgDownloadActivity.resumeDownload();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void cancel(String versionId, HGDownloadTaskListener downloadTaskManagementListener) {
        // Unlike pause, cancel keeps the reference, so the getters still reach the cancelled
        // activity afterwards.
        if (hgDownloadActivity != null) {
            hgDownloadActivity.cancelDownload();
        }
    }

    @Override
    public void cancelAndClear(String versionId, HGDownloadTaskListener downloadTaskManagementListener) {
        if (hgDownloadActivity != null) {
            hgDownloadActivity.cancelAndClearDownload();
        }
    }

    @Override
    public void interrupt(String versionId, HGDownloadTaskListener downloadTaskManagementListener) {
        if (hgDownloadActivity != null) {
            hgDownloadActivity.interrupt();
        }
    }

    @Override
    public void finishTask() {
        if (hgDownloadActivity != null) {
            hgDownloadActivity.finishTask();
        }
    }

    @Override
    public long getDownloadSpeed() {
        // -1 stands for "no activity", for example right after pause or before any startDownload.
        if (hgDownloadActivity != null) {
            return hgDownloadActivity.getDownloadSpeed();
        } else {
            return -1;
        }
    }

    @Override
    public void enableMobileData() {
        if (hgDownloadActivity != null) {
            hgDownloadActivity.enableMobileData();
        }
    }

    @Override
    public int getDecompressProgress(){
        if (hgDownloadActivity != null) {
            return hgDownloadActivity.getDecompressProgress();
        } else {
            return -1;
        }
    }

    @Override
    public long getDownloadSize() {
        if (hgDownloadActivity != null) {
            return hgDownloadActivity.getDownloadSize();
        } else {
            return -1;
        }
    }

    @Override
    public long getTotalDownloadSize() {
        if (hgDownloadActivity != null) {
            return hgDownloadActivity.getTotalDownloadSize();
        } else {
            return -1;
        }
    }
}
