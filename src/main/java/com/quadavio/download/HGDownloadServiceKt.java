/*
 * mBinder is the only link to the engine: the connection callback sets it, and a disconnect or
 * unBindService clears it. Most methods are synchronized on this object, the same lock the
 * callbacks take, so a queued start and a connection cannot interleave. cancel, cancelAndClear and
 * interrupt take no lock; they read mBinder once into a local, so an unbind on another thread
 * cannot null it between the check and the call.
 */
package com.quadavio.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quadavio.download.contacts.HGDownloadBase;

import java.util.List;

/**
 * The default driver: binds HGDownloadService and forwards each call to the engine it hosts. A
 * start made before the service is connected runs once it is. After unBindService there is no
 * engine: resume returns false, the getters return -1, and cancel, cancel-and-clear and
 * interrupt answer the task's listener at once, since nothing is running.
 */
public class HGDownloadServiceKt implements HGDownloadKtBase {

    /**
     * Volatile so the unlocked cancel, cancelAndClear and interrupt paths see the latest binder.
     */
    private volatile HGDownloadService.DownloadBinder mBinder;
    private Context context;
    private boolean isBind = false;
    /**
     * Holds only the latest start: a second start before the connection replaces the first, which
     * then never runs.
     */
    private Runnable pendingStart;
    /**
     * Kept from the last startDownload, queued or not, and passed to onCanceled when no engine is
     * bound.
     */
    private long taskId;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (HGDownloadServiceKt.this) {
                // A binder of any other type is ignored, leaving mBinder null and the pending
                // start still queued.
                if (service instanceof HGDownloadService.DownloadBinder) {
                    mBinder = (HGDownloadService.DownloadBinder) service;
                    if (pendingStart != null) {
                        pendingStart.run();
                        // Cleared after it runs, under the same lock, so a queued start runs only
                        // once.
                        pendingStart = null;
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (HGDownloadServiceKt.this) {
                // isBind stays true, so a start made now is only queued and waits for the system
                // to connect again.
                mBinder = null;
            }
        }
    };

    @Override
    public synchronized void startDownload(Context context,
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
        this.taskId = taskId;
        Runnable start = new Runnable() {
            @Override
            public void run() {
                mBinder.showNotification();
                mBinder.getEngine().startDownload(versionId, downloadPath, unzipPath, rootPath, usePatch, downloadFiles, taskId,
                        downloadTaskManagementListener, false, context, isUseMobileData, needCompress, isFolder);
            }
        };
        if (mBinder != null) {
            start.run();
        } else {
            pendingStart = start;
            // Binds once; isBind takes bindService's result, so a failed bind leaves it false and
            // the next start tries again. The application context is kept so the binding does not
            // hold on to the caller's context.
            if (!isBind) {
                this.context = context.getApplicationContext();
                isBind = this.context.bindService(new Intent(this.context, HGDownloadService.class), connection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    @Override
    public synchronized void unBindService() {
        // Dropping the queued start first means no later connection can start a download.
        pendingStart = null;
        if (mBinder != null) {
            // The notification is removed through the binder, so this must come before mBinder is
            // cleared.
            mBinder.removeNotification();
            mBinder = null;
        }
        if (isBind) {
            isBind = false;
            context.unbindService(connection);
        }
    }

    @Override
    public synchronized void pause() {
        if (mBinder != null) {
            mBinder.getEngine().pauseDownload();
        }
    }

    @Override
    public synchronized boolean resume() {
        if (mBinder != null) {
            mBinder.getEngine().resumeDownload();
            return true;
        }
        return false;
    }

    @Override
    public void cancel(String versionId, HGDownloadTaskListener downloadTaskManagementListener) {
        HGDownloadService.DownloadBinder binder = mBinder;
        if (binder != null) {
            binder.getEngine().cancelDownload();
        } else {
            // No engine: the listener is told at once of a cancel with code 0, isCleanFile false
            // and needUnBind true; cancelAndClear does the same with isCleanFile true.
            downloadTaskManagementListener.onCanceled(taskId, 0, false, true);
        }
    }

    @Override
    public void cancelAndClear(String versionId, HGDownloadTaskListener downloadTaskManagementListener) {
        HGDownloadService.DownloadBinder binder = mBinder;
        if (binder != null) {
            binder.getEngine().cancelAndClearDownload();
        } else {
            downloadTaskManagementListener.onCanceled(taskId, 0, true, true);
        }
    }

    @Override
    public void interrupt(String versionId, HGDownloadTaskListener downloadTaskManagementListener) {
        HGDownloadService.DownloadBinder binder = mBinder;
        if (binder != null) {
            binder.getEngine().interrupt();
        } else {
            downloadTaskManagementListener.onInterrupted(101, true);
        }
    }

    @Override
    public synchronized void finishTask() {
        if (mBinder != null) {
            mBinder.getEngine().finishTask();
        }
    }

    @Override
    public synchronized long getDownloadSpeed() {
        // -1 stands for no bound engine, here and in the other getters.
        return mBinder != null ? mBinder.getEngine().getDownloadSpeed() : -1;
    }

    @Override
    public synchronized long getDownloadSize() {
        return mBinder != null ? mBinder.getEngine().getDownloadSize() : -1;
    }

    @Override
    public synchronized long getTotalDownloadSize() {
        return mBinder != null ? mBinder.getEngine().getTotalDownloadSize() : -1;
    }

    @Override
    public synchronized void enableMobileData() {
        if (mBinder != null) {
            mBinder.getEngine().enableMobileData();
        }
    }

    @Override
    public synchronized int getDecompressProgress() {
        return mBinder != null ? mBinder.getEngine().getDecompressProgress() : -1;
    }
}
