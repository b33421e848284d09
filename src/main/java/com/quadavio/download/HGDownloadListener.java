package com.quadavio.download;

import com.quadavio.download.contacts.HGUnzipParams;

/**
 * What HGDownloadUtil reports to the engine: each finished or failed file, progress, and the end
 * of the whole run.
 */
public interface HGDownloadListener {
    void onThreadFinish(String url, HGUnzipParams downloadParam);

    void onAllFailed(int failedCode, int fileId);

    void onAllSuccess();

    void onThreadInterrupted(String url);

    void onFailed(String url, int state, int fileId);

    void onThreadProgressChange(String url, long progress);
}
