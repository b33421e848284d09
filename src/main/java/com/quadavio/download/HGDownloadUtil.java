/*
 * Runs a batch of file and folder-patch downloads on a fixed thread pool, keeping up to five tasks
 * active and starting a third or later one only while the summed declared sizes stay under a byte
 * cap. submitAll resets the per-batch state, starts a watcher task on a shared latch, and seeds
 * the first tasks. When a task finishes it calls back through hgOnThreadResultListener. Its
 * onFinish frees the slot through addDownloadFile(String), which refills from the FIFO queue.
 * Results go to one HGDownloadListener, which is cleared after a failure report so later callbacks
 * are dropped. Shutdown requests run on a static one-thread executor and stop the pool, after
 * which nothing more is scheduled.
 */
package com.quadavio.download;

import android.content.Context;

import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadFolders;
import com.quadavio.download.contacts.HGDownloadParams;
import com.quadavio.download.contacts.HGUnzipParams;
import com.quadavio.download.utils.HGHttpConnectKt;
import com.quadavio.download.utils.LogHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

public class HGDownloadUtil {
    /**
     * Hard ceiling on the number of items tracked in downloadingFiles. The pool gets one extra
     * thread for the watcher task submitted in submitAll.
     */
    private final static int MAX_PARALLEL_DOWNLOAD_COUNT = 5;
    /**
     * This many tasks are started before any size check, so two large files still run side by
     * side.
     */
    private final static int MIN_PARALLEL_DOWNLOAD_COUNT = 2;
    /**
     * Byte cap (2,097,152) on the summed declared sizes of the running items. It is checked before
     * each extra item is added, so the total can overshoot by the last item added.
     */
    private final static int MAX_PARALLEL_DOWNLOAD_SIZE = 2 * 1024 * 1024;
    private static final String THREAD_POSITION = "THREAD_POSITION";
    private HGDownloadListener s_downloadListener;
    /**
     * Static, so a code set by one instance's shutDownNow(int) is seen by every instance until the
     * next submitAll resets it to 0.
     */
    private static int shutdownCode = 0;
    /**
     * Set by retry() and consumed once by getRetryStatus().
     */
    private boolean isRetry = false;
    private boolean isUseMobileData;
    /**
     * One fair permit shared with every task of this instance, so at most one holder at a time,
     * granted in request order.
     */
    private final Semaphore semaphore = new Semaphore(1,true);
    /**
     * In-flight items keyed by url, or by patchUrl for folders. Its size is the running-task count
     * used for scheduling, and items with the same key overwrite each other.
     */
    private final HashMap<String, HGDownloadBase> downloadingFiles = new HashMap<>();
    /**
     * FIFO queue of items not yet started. It is null until submitAll, so the scheduling methods
     * need that call first.
     */
    private LinkedList<HGDownloadBase> totalDownloadFiles;
    private ExecutorService executor;
    private CountDownLatch downLatch;
    private String downloadPath;
    private String unzipPath;
    private String tempDirPath;
    private String rootPath;
    private Context context;
    private int retryTime;
    /**
     * Maps a url to an object whose fileName entry, when present, is reused instead of a fresh
     * UUID.
     */
    private JSONObject downloadFilesJson = new JSONObject();
    private HGHttpConnectKt hgHttpConnectKt;
    /**
     * Static single thread shared across instances, so shutdown work runs off the caller's thread
     * and in submission order.
     */
    private static final ScheduledThreadPoolExecutor mainRunThreadPool = new ScheduledThreadPoolExecutor(1);
    /**
     * True between the watcher's isReady callback and the final success or failure;
     * shutDownNow(int) reports failure only while it is false.
     */
    private boolean isReady = false;
    /**
     * Lets onAllFailed fire once per batch, whether it is triggered by shutdown or by the watcher.
     */
    private boolean hasCallBack = false;
    private JSONObject decompressJson;
    private boolean usePatch;

    /**
     * hgHttpConnectKt is always null here, so each instance builds its own helper, whose OkHttp
     * client is passed to every task.
     */
    HGDownloadUtil() {
        if (hgHttpConnectKt == null) {
            hgHttpConnectKt = new HGHttpConnectKt();
        }
    }

    // 如果已经是完全下载完成、或者已经有超出下载文件数量的在进行下载, 不再添加下载文件
    synchronized void addDownloadFile() {
        // Initial fill, called from submitAll. Once shutDownNow has stopped the pool nothing more
        // is submitted, which also avoids a rejected submit.
        if (executor != null && executor.isShutdown()) {
            return;
        }
        // 判断是否完成全部文件的下载
        if (totalDownloadFiles.size() > 0) {
            // 判断当前下载线程的数量是否满足最小的并行下载数量
            while (downloadingFiles.size() < MIN_PARALLEL_DOWNLOAD_COUNT && downloadingFiles.size() < MAX_PARALLEL_DOWNLOAD_COUNT) {
                // First pass fills up to MIN_PARALLEL_DOWNLOAD_COUNT tasks regardless of size; the
                // MAX test cannot bind here since MIN is smaller.
                HGDownloadBase item = totalDownloadFiles.pollFirst();
                if (item == null) {
                    return;
                }
                // Type 1 is a folder patch: it is keyed and downloaded by patchUrl, which is
                // passed as both the url and the patch url, with an empty base file.
                if (item.getType() == 1) {
                    downloadingFiles.put(((HGDownloadFolders) item).patchUrl, item);
                    // A random name is used unless downloadFilesJson already holds a fileName for
                    // this url.
                    String fileName = UUID.randomUUID().toString();
                    JSONObject temp = downloadFilesJson.optJSONObject(((HGDownloadFolders) item).patchUrl);
                    if (temp != null) {
                        fileName = temp.optString("fileName", UUID.randomUUID().toString());
                    }
                    HGDownloadParams params = new HGDownloadParams(((HGDownloadFolders) item).patchUrl,
                            ((HGDownloadFolders) item).patchSize, fileName, ((HGDownloadFolders) item).folderId,
                            ((HGDownloadFolders) item).path, ((HGDownloadFolders) item).patchUrl, "");
                    // Each task receives the shared semaphore, latch, paths, result listener and
                    // HTTP client. The item is put in the map before submit, so the loop condition
                    // already counts it.
                    executor.submit(new HGDownloadFile(this, semaphore, downLatch, params,
                            tempDirPath, unzipPath, rootPath, usePatch, hgOnThreadResultListener,
                            hgHttpConnectKt.getOkHttpClient(), context, decompressJson));
                } else {
                    // Any other type is a plain file keyed by url, carrying its own patch url and
                    // base file.
                    downloadingFiles.put(((com.quadavio.download.contacts.HGDownloadFile) item).url, item);
                    String fileName = UUID.randomUUID().toString();
                    JSONObject temp = downloadFilesJson.optJSONObject(((com.quadavio.download.contacts.HGDownloadFile) item).url);
                    if (temp != null) {
                        fileName = temp.optString("fileName", UUID.randomUUID().toString());
                    }
                    HGDownloadParams params = new HGDownloadParams(((com.quadavio.download.contacts.HGDownloadFile) item).url,
                            ((com.quadavio.download.contacts.HGDownloadFile) item).size, fileName, ((com.quadavio.download.contacts.HGDownloadFile) item).fileId,
                            ((com.quadavio.download.contacts.HGDownloadFile) item).path, ((com.quadavio.download.contacts.HGDownloadFile) item).patchUrl, ((com.quadavio.download.contacts.HGDownloadFile) item).baseFile);
                    executor.submit(new HGDownloadFile(this, semaphore, downLatch, params,
                            tempDirPath, unzipPath, rootPath, usePatch, hgOnThreadResultListener,
                            hgHttpConnectKt.getOkHttpClient(), context, decompressJson));
                }
            }

            // 当前线程数没有达到最大线程数,按先进先出顺序将新文件加入下载线程
            while (downloadingFiles.size() < MAX_PARALLEL_DOWNLOAD_COUNT) {
                // 当前下载线程总数量大于等于 最小的并行下载数量 && 当前下载线程中文件大小超过 MAX_PARALLEL_DOWNLOAD_SIZE
                long downSize = 0;
                // Second pass: before each extra item, sum the declared sizes of everything in
                // flight. For example, running items of 1,500,000 and 500,000 bytes sum to
                // 2,000,000, which is under 2,097,152, so a third item starts. If that item is
                // 800,000 bytes, the next sum is 2,800,000 and the loop stops.
                Set<String> keys = downloadingFiles.keySet();
                for (String key : keys) {
                    HGDownloadBase temp = downloadingFiles.get(key);
                    if (temp != null) {
                        downSize += temp.getType() == 1 ? ((HGDownloadFolders) temp).patchSize : ((com.quadavio.download.contacts.HGDownloadFile) temp).size;
                    }
                }
                // Returning leaves the rest of the queue for later calls triggered by finishing
                // tasks.
                if (downSize >= MAX_PARALLEL_DOWNLOAD_SIZE) {
                    return;
                }

                // An empty queue ends the fill.
                HGDownloadBase item = totalDownloadFiles.pollFirst();
                if (item == null) {
                    return;
                }
                // Same submission steps as in the first pass.
                if (item.getType() == 1) {
                    downloadingFiles.put(((HGDownloadFolders) item).patchUrl, item);
                    String fileName = UUID.randomUUID().toString();
                    JSONObject temp = downloadFilesJson.optJSONObject(((HGDownloadFolders) item).patchUrl);
                    if (temp != null) {
                        fileName = temp.optString("fileName", UUID.randomUUID().toString());
                    }
                    HGDownloadParams params = new HGDownloadParams(((HGDownloadFolders) item).patchUrl,
                            ((HGDownloadFolders) item).patchSize, fileName, ((HGDownloadFolders) item).folderId,
                            ((HGDownloadFolders) item).path, ((HGDownloadFolders) item).patchUrl, "");
                    executor.submit(new HGDownloadFile(this, semaphore, downLatch, params,
                            tempDirPath, unzipPath, rootPath, usePatch, hgOnThreadResultListener,
                            hgHttpConnectKt.getOkHttpClient(), context, decompressJson));
                } else {
                    downloadingFiles.put(((com.quadavio.download.contacts.HGDownloadFile) item).url, item);
                    String fileName = UUID.randomUUID().toString();
                    JSONObject temp = downloadFilesJson.optJSONObject(((com.quadavio.download.contacts.HGDownloadFile) item).url);
                    if (temp != null) {
                        fileName = temp.optString("fileName", UUID.randomUUID().toString());
                    }
                    HGDownloadParams params = new HGDownloadParams(((com.quadavio.download.contacts.HGDownloadFile) item).url,
                            ((com.quadavio.download.contacts.HGDownloadFile) item).size, fileName, ((com.quadavio.download.contacts.HGDownloadFile) item).fileId,
                            ((com.quadavio.download.contacts.HGDownloadFile) item).path, ((com.quadavio.download.contacts.HGDownloadFile) item).patchUrl, ((com.quadavio.download.contacts.HGDownloadFile) item).baseFile);
                    executor.submit(new HGDownloadFile(this, semaphore, downLatch, params,
                            tempDirPath, unzipPath, rootPath, usePatch, hgOnThreadResultListener,
                            hgHttpConnectKt.getOkHttpClient(), context, decompressJson));
                }
            }
        }
    }

    /**
     * Called from onFinish with the finished task's id. It removes that key to free a slot, then
     * refills with the same two passes as the no-argument version.
     */
    synchronized void addDownloadFile(String url) {
        if (executor != null && executor.isShutdown()) {
            return;
        }
        // 将完成下载的文件从下载中的文件队列中移除
        downloadingFiles.remove( url);

        // 判断是否完成全部文件的下载
        if (totalDownloadFiles.size() > 0) {
            // 判断当前下载线程的数量是否满足最小的并行下载数量
            while (downloadingFiles.size() < MIN_PARALLEL_DOWNLOAD_COUNT && downloadingFiles.size() < MAX_PARALLEL_DOWNLOAD_COUNT) {
                // If the queue was already empty, the outer check skips both passes and only the
                // removal takes effect.
                HGDownloadBase item = totalDownloadFiles.pollFirst();
                if (item == null) {
                    return;
                }
                if (item.getType() == 1) {
                    downloadingFiles.put(((HGDownloadFolders) item).patchUrl, item);
                    String fileName = UUID.randomUUID().toString();
                    JSONObject temp = downloadFilesJson.optJSONObject(((HGDownloadFolders) item).patchUrl);
                    if (temp != null) {
                        fileName = temp.optString("fileName", UUID.randomUUID().toString());
                    }
                    HGDownloadParams params = new HGDownloadParams(((HGDownloadFolders) item).patchUrl,
                            ((HGDownloadFolders) item).patchSize, fileName, ((HGDownloadFolders) item).folderId,
                            ((HGDownloadFolders) item).path, ((HGDownloadFolders) item).patchUrl, "");
                    executor.submit(new HGDownloadFile(this, semaphore, downLatch, params,
                            tempDirPath, unzipPath, rootPath, usePatch, hgOnThreadResultListener,
                            hgHttpConnectKt.getOkHttpClient(), context, decompressJson));
                } else {
                    downloadingFiles.put(((com.quadavio.download.contacts.HGDownloadFile) item).url, item);
                    String fileName = UUID.randomUUID().toString();
                    JSONObject temp = downloadFilesJson.optJSONObject(((com.quadavio.download.contacts.HGDownloadFile) item).url);
                    if (temp != null) {
                        fileName = temp.optString("fileName", UUID.randomUUID().toString());
                    }
                    HGDownloadParams params = new HGDownloadParams(((com.quadavio.download.contacts.HGDownloadFile) item).url,
                            ((com.quadavio.download.contacts.HGDownloadFile) item).size, fileName, ((com.quadavio.download.contacts.HGDownloadFile) item).fileId,
                            ((com.quadavio.download.contacts.HGDownloadFile) item).path, ((com.quadavio.download.contacts.HGDownloadFile) item).patchUrl, ((com.quadavio.download.contacts.HGDownloadFile) item).baseFile);
                    executor.submit(new HGDownloadFile(this, semaphore, downLatch, params,
                            tempDirPath, unzipPath, rootPath, usePatch, hgOnThreadResultListener,
                            hgHttpConnectKt.getOkHttpClient(), context, decompressJson));
                }
            }

            // 当前线程数没有达到最大线程数,按先进先出顺序将新文件加入下载线程
            while (downloadingFiles.size() < MAX_PARALLEL_DOWNLOAD_COUNT) {
                // 当前下载线程总数量大于等于 最小的并行下载数量 && 当前下载线程中文件大小超过 MAX_PARALLEL_DOWNLOAD_SIZE
                long downSize = 0;
                // Recomputed after each addition; the removal above may have brought the total
                // back under the cap.
                Set<String> keys = downloadingFiles.keySet();
                for (String key : keys) {
                    HGDownloadBase temp = downloadingFiles.get(key);
                    if (temp != null) {
                        downSize += temp.getType() == 1 ? ((HGDownloadFolders) temp).patchSize : ((com.quadavio.download.contacts.HGDownloadFile) temp).size;
                    }
                }
                if (downSize >= MAX_PARALLEL_DOWNLOAD_SIZE) {
                    return;
                }

                HGDownloadBase item = totalDownloadFiles.pollFirst();
                if (item == null) {
                    return;
                }
                if (item.getType() == 1) {
                    downloadingFiles.put(((HGDownloadFolders) item).patchUrl, item);
                    String fileName = UUID.randomUUID().toString();
                    JSONObject temp = downloadFilesJson.optJSONObject(((HGDownloadFolders) item).patchUrl);
                    if (temp != null) {
                        fileName = temp.optString("fileName", UUID.randomUUID().toString());
                    }
                    HGDownloadParams params = new HGDownloadParams(((HGDownloadFolders) item).patchUrl,
                            ((HGDownloadFolders) item).patchSize, fileName, ((HGDownloadFolders) item).folderId,
                            ((HGDownloadFolders) item).path, ((HGDownloadFolders) item).patchUrl, "");
                    executor.submit(new HGDownloadFile(this, semaphore, downLatch, params,
                            tempDirPath, unzipPath, rootPath, usePatch, hgOnThreadResultListener,
                            hgHttpConnectKt.getOkHttpClient(), context, decompressJson));
                } else {
                    downloadingFiles.put(((com.quadavio.download.contacts.HGDownloadFile) item).url, item);
                    String fileName = UUID.randomUUID().toString();
                    JSONObject temp = downloadFilesJson.optJSONObject(((com.quadavio.download.contacts.HGDownloadFile) item).url);
                    if (temp != null) {
                        fileName = temp.optString("fileName", UUID.randomUUID().toString());
                    }
                    HGDownloadParams params = new HGDownloadParams(((com.quadavio.download.contacts.HGDownloadFile) item).url,
                            ((com.quadavio.download.contacts.HGDownloadFile) item).size, fileName, ((com.quadavio.download.contacts.HGDownloadFile) item).fileId,
                            ((com.quadavio.download.contacts.HGDownloadFile) item).path, ((com.quadavio.download.contacts.HGDownloadFile) item).patchUrl, ((com.quadavio.download.contacts.HGDownloadFile) item).baseFile);
                    executor.submit(new HGDownloadFile(this, semaphore, downLatch, params,
                            tempDirPath, unzipPath, rootPath, usePatch, hgOnThreadResultListener,
                            hgHttpConnectKt.getOkHttpClient(), context, decompressJson));
                }
            }
        }
    }

    boolean getIsMobileDataState() {
        return isUseMobileData;
    }

    /**
     * Consumes the retry flag: it returns true once after each retry() call, then false until
     * retry() is called again.
     */
    synchronized boolean getRetryStatus() {
        if (isRetry) {
            isRetry = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Depends on the latch created in submitAll, whose count starts at the number of submitted
     * items.
     */
    boolean isDownloading() {
        return downLatch.getCount() > 0;
    }

    /**
     * Counts attempts since submitAll. The first and second calls return true (retryTime 1 and 2)
     * and the third returns false, while the flag is set on every call.
     */
    boolean retry() {
        isRetry = true;
        return ++retryTime < 3;
    }

    void setDownloadListener(HGDownloadListener listener) {
        s_downloadListener = listener;
    }

    /**
     * Only ever sets true; submitAll overwrites it from its useMobileData argument.
     */
    void setIsMobileData() {
        isUseMobileData = true;
    }

    /**
     * The second argument becomes unzipPath, which is passed to every task.
     */
    void setPath(String downloadPath, String path, String rootPath) {
        this.downloadPath = downloadPath;
        this.unzipPath = path;
        this.rootPath = rootPath;
    }

    /**
     * Stops the pool without any listener callback. shutdownNow interrupts running tasks and drops
     * queued ones, and the isShutdown checks then block further scheduling.
     */
    void shutDownNow() {
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (executor != null) {
                    executor.shutdownNow();
                }
            }
        });
    }

    void shutDownNow(int code) {
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Stored first, so any later onAllFailed from the watcher's onFailed reports the
                // same code.
                shutdownCode = code;
                if (executor != null) {
                    executor.shutdownNow();
                }
                // Reports failure only if the watcher has not signalled ready and no failure was
                // reported yet. It passes file id 0 since no item is named, and drops the listener
                // so nothing else is delivered.
                if (!isReady && s_downloadListener != null && !hasCallBack) {
                    hasCallBack = true;
                    s_downloadListener.onAllFailed(shutdownCode, 0);
                    s_downloadListener = null;
                }
            }
        });
    }

    /**
     * Per-task callbacks. onFinish takes this instance's lock through addDownloadFile before it
     * notifies the listener, so the slot is refilled first.
     */
    private final HGOnThreadResultListener hgOnThreadResultListener = new HGOnThreadResultListener() {
        @Override
        public void onFinish(String fileId, HGUnzipParams params) {
            addDownloadFile(fileId);
            if (s_downloadListener != null) {
                s_downloadListener.onThreadFinish(fileId, params);
            }
        }

        // Forwards the first failure only, then clears the listener so later progress, finish and
        // failure calls are ignored.
        @Override
        public synchronized void Failed(String code, int fileId, int dataLength) {
            if (s_downloadListener != null) {
                s_downloadListener.onFailed(code, fileId, dataLength);
                s_downloadListener = null;
            }
        }

        @Override
        public void onProgressChange(String url, long progress) {
            if (s_downloadListener != null) {
                s_downloadListener.onThreadProgressChange(url, progress);
            }
        }

        @Override
        public void onInterrupted(String e) {
            // An interruption is only logged: no slot is freed and nothing is reported.
            LogHelper.Log(LogHelper.W_LOG, "onInterrupted");
        }
    };

    /**
     * Starts a new batch and must run before the other methods, since it creates the latch, pool
     * and queue. Per-batch flags and counters are reset so a previous batch's outcome does not
     * carry over.
     */
    void submitAll(List<HGDownloadBase> downloadFiles, String tempDirPath, JSONObject downloadFilesJson, JSONObject decompressJson, Context context, boolean useMobileData, boolean usePatch) {
        shutdownCode = 0;
        retryTime = 0;
        isReady = false;
        hasCallBack = false;
        // One count per submitted item, shared by the watcher and every task; an empty list gives
        // a count of 0.
        downLatch = new CountDownLatch(downloadFiles.size());
        // Five download slots plus one thread taken by the watcher task, so the watcher never
        // occupies a download slot.
        executor = Executors.newFixedThreadPool(MAX_PARALLEL_DOWNLOAD_COUNT + 1);
        totalDownloadFiles = new LinkedList<>(downloadFiles);
        this.downloadFilesJson = downloadFilesJson;
        // The map is reused across batches, so stale entries are cleared before scheduling.
        downloadingFiles.clear();
        this.tempDirPath = tempDirPath;
        this.context = context;
        this.isUseMobileData = useMobileData;
        this.decompressJson = decompressJson;
        this.usePatch = usePatch;
        // The watcher is submitted before any download, so it takes its thread first.
        executor.submit(new HGDownloadFileListener(downLatch, new HGOnAllThreadResultListener() {
            @Override
            public void isReady() {
                isReady = true;
            }

            // Reports the id of whichever in-flight entry the HashMap iterates first, an
            // unspecified order, or 0 if its value is null. The outer lock is taken because the
            // scheduling methods change the map under it, and the map must hold an entry since
            // iterator().next() throws on an empty set.
            @Override
            public synchronized void onFailed() {
                isReady = false;
                HGDownloadBase item;
                synchronized (HGDownloadUtil.this) {
                    Set<String> fileUrls = downloadingFiles.keySet();
                    item = downloadingFiles.get(fileUrls.iterator().next());
                }
                int fileId = 0;
                if (item != null) {
                    fileId = item.getType() == 1 ? ((HGDownloadFolders) item).folderId : ((com.quadavio.download.contacts.HGDownloadFile) item).fileId;
                }
                // Skipped if shutDownNow(int) already reported for this batch; otherwise it
                // reports and then clears the listener.
                if (s_downloadListener != null && !hasCallBack) {
                    hasCallBack = true;
                    s_downloadListener.onAllFailed(shutdownCode, fileId);
                    s_downloadListener = null;
                }
            }

            // Success keeps the listener and leaves hasCallBack unset, unlike the failure paths.
            @Override
            public void onSuccess() {
                isReady = false;
                if (s_downloadListener != null) {
                    s_downloadListener.onAllSuccess();
                }
            }
        }));
        // Seeds the first tasks; later ones start only from onFinish through
        // addDownloadFile(String).
        addDownloadFile();
    }
}
