/*
 * HGUnzipUtil sends onFailed with state 302, and ends a run with at most one of onAllSuccess or
 * onAllFailed.
 */
package com.quadavio.download;

import com.quadavio.download.contacts.HGDownloadTaskInfo;

/**
 * What HGUnzipUtil reports to the engine.
 */
public interface HGUnzipTaskListener {
    void onSuccess(String url, long totalSize, String outputPath);

    void onAllSuccess();

    void onAllFailed(int failedCode, int fileId);

    void onFailed(HGDownloadTaskInfo hgDownloadTaskInfo);

    void onProgress(String url, long progress);
}
