package com.quadavio.download;

/**
 * What HGDownloadFileListener reports: it is waiting, every worker finished, or it was stopped.
 */
public interface HGOnAllThreadResultListener {
    void isReady();

    void onFailed();

    void onSuccess();
}
