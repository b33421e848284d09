package com.quadavio.download;

import java.util.concurrent.CountDownLatch;

/**
 * Waits until every download worker of a run has counted down: then onSuccess; stopped by the
 * pool's shutdownNow before that: onFailed.
 */
public class HGDownloadFileListener implements Runnable {
    private final CountDownLatch countDownLatch;
    private final HGOnAllThreadResultListener listener;

    public HGDownloadFileListener(CountDownLatch countDownLatch, HGOnAllThreadResultListener listener) {
        this.countDownLatch = countDownLatch;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.isReady();
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            listener.onFailed();
            return;
        }
        listener.onSuccess();
    }
}
