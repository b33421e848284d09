package com.quadavio.download;

import com.quadavio.download.contacts.HGUnzipParams;

/**
 * What one download worker (HGDownloadFile) reports to HGDownloadUtil.
 */
public interface HGOnThreadResultListener {
    void onFinish(String url, HGUnzipParams params);

    void Failed(String url, int result, int fileId);

    void onProgressChange(String url, long progress);

    void onInterrupted(String url);
}
