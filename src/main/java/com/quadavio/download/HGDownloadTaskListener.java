/*
 * Callbacks a driver makes to its task. onCanceled and onInterrupted carry needUnBind, which
 * HGDownloadServiceKt sets to true when it answers them itself because no engine is bound.
 */
package com.quadavio.download;

import com.quadavio.download.contacts.HGDownloadTaskInfo;

/**
 * What a download driver reports to its task.
 */
public interface HGDownloadTaskListener {
    void createDownloadComplete();

    void downloadFinish(long downloadSize);

    void failed(long downloadSize, HGDownloadTaskInfo hgDownloadTaskInfo);

    void onCanceled(long downloadSize, int code, boolean isCleanFile, boolean needUnBind);

    void onFinished(long downloadSize);

    void onInterrupted(int code, boolean needUnBind);

    void onPaused(long downloadSize);

    void onResume(long downloadSize);

    void setDownloadTotalSize(long downloadSize);

    void startDecompress();

    void success(long downloadSize);
}
