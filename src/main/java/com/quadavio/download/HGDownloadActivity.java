/*
 * Runs one versioned download-then-unzip task. startDownload sorts the files largest first, resets
 * state, restores the per-version JSON state files and hands the files to an HGDownloadUtil; as
 * each file's download thread finishes, its params go to an HGUnzipUtil. The public controls
 * (start, pause, resume, cancel, interrupt, finish) are queued on one static single-thread
 * executor, so they run one at a time in submission order. They stop the helpers with a code. That
 * code comes back through the listeners' onAllFailed, which does the matching cleanup and
 * callback. A separate scheduled service samples per-file progress once a second to derive speed
 * and to retry or stop a stalled download.
 */
package com.quadavio.download;

import android.content.Context;

import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadFile;
import com.quadavio.download.contacts.HGDownloadFolders;
import com.quadavio.download.contacts.HGDownloadTaskInfo;
import com.quadavio.download.contacts.HGUnzipParams;
import com.quadavio.download.utils.HGDownloadKt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are written from the static executor, the progress sampler thread and the helpers'
 * listener callbacks. Only some methods synchronize on this object; the listener methods
 * synchronize on their own listener objects.
 */
public class HGDownloadActivity {

    /**
     * Built by createDownload: url (patchUrl for folders) to that file's JSON record. It is passed
     * to submitAll both on start and on resume.
     */
    private JSONObject downloadFilesJson;
    /**
     * Maps resourceName to totalSize for each finished unzip. It is loaded from
     * <versionId>-decompress.json, passed to both helpers and extended by the unzip onSuccess.
     */
    private JSONObject decompressFileJson = new JSONObject();
    /**
     * Static and single-threaded, so tasks from every instance of this class run one at a time in
     * submission order. It also runs the queued decompress-state writes.
     */
    private static final ScheduledThreadPoolExecutor mainRunThreadPool = new ScheduledThreadPoolExecutor(
            1);
    private boolean mNeedCompress;
    private long s_TaskId;
    /**
     * Set by pauseDownload and by onAllFailed codes 103, 104 and default. resumeDownload acts only
     * when it is true. The cancel and interrupt paths check it to decide whether they must do
     * cleanup and callbacks themselves, because a paused task has no live download helper to call
     * back.
     */
    private boolean isPaused;
    private boolean isOnDestroy;
    //计数器，当下载速度为0时计数+1，最大为10，一旦有下载速度则重置为0
    private int readTimeoutCount = 0;
    /**
     * Handle to the repeating upProgress run. startUpdateNotice replaces it and stopUpdateNotice
     * cancels it.
     */
    private ScheduledFuture<?> checkFuture;
    private ScheduledExecutorService checkService;
    private HGDownloadTaskListener s_downloadTaskManagementListener;
    /**
     * True while a decompress-state write is queued on mainRunThreadPool but has not started yet.
     */
    private boolean isUpdating;
    // download info
    private boolean isCanceled;
    private boolean s_usePatch;
    /**
     * When true, every entry is an HGDownloadFolders; this selects the size field used for sorting
     * and the downloadType written to the state file.
     */
    private boolean s_isFolder;
    /**
     * Assigned only after createDownload succeeds in startDownload. It names both the version
     * subfolder and the two state files inside it.
     */
    private String s_versionId;
    private String s_rootPath;
    private final int mNotificationChannelId = 53001;
    /**
     * Holds this task's sorted files so that resumeDownload can resubmit them; clearTask empties
     * it.
     */
    private final LinkedList<HGDownloadBase> s_arrayList = new LinkedList<>();
    private String s_downloadPath = "";
    private String s_decompressPath = "";
    private Context mContext;
    private boolean mIsUseMobileData;
    /**
     * Sum of all per-file progress values, recomputed by upProgress on each tick.
     */
    private long alreadyDownloadSize;
    /**
     * Progress total at the previous upProgress tick; the next tick's speed is measured against
     * it.
     */
    private long lastDownLoadSize;
    /**
     * Progress gained between two ticks roughly one second apart, in the same units the download
     * helper reports.
     */
    private long downLoadSpeed = 0L;
    private long downloadTotalSize;
    /**
     * Copied from downloadTotalSize. It is the denominator of getDecompressProgress.
     */
    private long decompressTotalSize;
    /**
     * <downloadPath>/<versionId>/download, set by createDownload and passed to submitAll.
     */
    private String tempDirPath;
    /**
     * Snapshot that updateDecompressFile writes. It is set just before each write so the file gets
     * a consistent string.
     */
    private String decompressFileStr = "";

    /**
     * File id to the highest download progress reported for it. It is concurrent because listener
     * callbacks write it while the sampler thread and the getters read it.
     */
    private final Map<String, Long> downloadProgressMap = new ConcurrentHashMap<>();
    /**
     * Resource name to the latest unzip progress. It is summed by getDecompressProgress.
     */
    private final Map<String, Long> decompressProgressMap = new ConcurrentHashMap<>();
    /**
     * The listeners' onAllSuccess and onAllFailed set these to null. The rest of the class checks
     * for null to tell whether a helper is still running.
     */
    private HGDownloadUtil hgDownloadUtil;
    private HGUnzipUtil hgUnzipUtil;

    /**
     * One shared object for every failure report. State, code and fileId are set on it just before
     * failed() is called.
     */
    private final HGDownloadTaskInfo hgDownloadTaskInfo = new HGDownloadTaskInfo();

    //递归删除文件夹下面的文件
    private synchronized void clearDirectory(String path, String versionId) {
        // Removes <path>/<versionId>. The state JSON files live inside this folder, so they are
        // removed too. Subfolders go through deleteDirectory and plain files are deleted one by
        // one. The folder itself is deleted last, because File.delete fails on a non-empty folder.
        // Every delete result is ignored.
        File directory = new File(path + "/" + versionId);
        // listFiles returns null when the folder is missing or is not a directory. The loop is
        // then skipped and only the final delete is attempted.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    //递归删除子目录
                    HGDownloadKt.deleteDirectory(file.getAbsolutePath());
                } else {
                    //删除文件
                    file.delete();
                }
            }
        }
        directory.delete();
    }

    /**
     * Resets the file list, the pause flag and the size counters. It leaves the progress maps,
     * paths, ids and decompressTotalSize unchanged.
     */
    private void clearTask() {
        s_arrayList.clear();
        isPaused = false;
        lastDownLoadSize = 0;
        downLoadSpeed = 0;
        alreadyDownloadSize = 0;
        downloadTotalSize = 0;
    }

    /**
     * Rebuilds downloadFilesJson from the saved state and the new file list, then rewrites the
     * state file. It returns whether the temp download directory exists or could be created. The
     * state file's own read and write errors are only logged and do not change the result.
     */
    private boolean createDownload(String downloadDirPath, String versionId, List<HGDownloadBase> hgDownloadFileArrayList) {
        boolean isCreate;
        // downloadDirPath already ends in the version folder, so the file is
        // <downloadPath>/<versionId>/<versionId>.json.
        File downloadStateFile = new File(downloadDirPath + "/" + versionId + ".json");

        JSONObject oldDownloadFiles = null;
        // A read failure, or a file without a "downloadData" object (getJSONObject throws), leaves
        // oldDownloadFiles null. The task then starts as if there were no saved state.
        if (downloadStateFile.exists()) {
            StringBuilder content = new StringBuilder();
            try (BufferedReader stateReader = new BufferedReader(new FileReader(downloadStateFile))) {
                String line;
                while ((line = stateReader.readLine()) != null) {
                    content.append(line);
                }
                JSONObject json = new JSONObject(content.toString());
                oldDownloadFiles = json.getJSONObject("downloadData");

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (oldDownloadFiles == null) {
            oldDownloadFiles = new JSONObject();
        }
        // 记录没下完的文件。
        downloadFilesJson = new JSONObject();
        // First pass: it copies a saved record only for files still in the new list. Keys are
        // patchUrl for type 1 entries and url for the others. Saved entries for files no longer
        // requested are dropped.
        for (HGDownloadBase hgDownloadFile : hgDownloadFileArrayList) {
            if (hgDownloadFile.getType() == 1) {
                String checkSum = oldDownloadFiles.optString(((HGDownloadFolders) hgDownloadFile).patchUrl, "");
                if (!checkSum.isEmpty()) {
                    try {
                        downloadFilesJson.put(((HGDownloadFolders) hgDownloadFile).patchUrl, oldDownloadFiles.get(((HGDownloadFolders) hgDownloadFile).patchUrl));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                continue;
            }
            String checkSum = oldDownloadFiles.optString(((HGDownloadFile) hgDownloadFile).url, "");
            if (!checkSum.isEmpty()) {
                try {
                    downloadFilesJson.put(((HGDownloadFile) hgDownloadFile).url, oldDownloadFiles.get(((HGDownloadFile) hgDownloadFile).url));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Second pass: it adds a fresh toJson record for each file that got nothing from the first
        // pass. Example: saved A and B with new list A and C gives A with its saved record, C with
        // a new one, and no B.
        for (HGDownloadBase hgDownloadFile : hgDownloadFileArrayList) {
            if (hgDownloadFile.getType() == 1) {
                if (downloadFilesJson.optString(((HGDownloadFolders) hgDownloadFile).patchUrl, "").equals("")) {
                    try {
                        downloadFilesJson.put(((HGDownloadFolders) hgDownloadFile).patchUrl, ((HGDownloadFolders) hgDownloadFile).toJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                continue;
            }
            if (downloadFilesJson.optString(((HGDownloadFile) hgDownloadFile).url, "").equals("")) {
                try {
                    downloadFilesJson.put(((HGDownloadFile) hgDownloadFile).url, ((HGDownloadFile) hgDownloadFile).toJson());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // downloadType is 1 for folder tasks and 0 for file tasks, wrapped around the merged
        // records under "downloadData".
        JSONObject jsonObject = new JSONObject();
        try {
            if (s_isFolder) {
                jsonObject.put("downloadType", 1);
            } else {
                jsonObject.put("downloadType", 0);
            }
            jsonObject.put("downloadData", downloadFilesJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // FileWriter truncates the file, so the saved state is fully replaced by the merged
        // version.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(downloadStateFile))) {
            writer.write(jsonObject.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The temp folder is created with mkdir, not mkdirs, so the version folder must already
        // exist; startDownload creates it first.
        tempDirPath = downloadDirPath + "/download";
        File directory = new File(tempDirPath);
        if (!directory.exists()) {
            isCreate = directory.mkdir();
        } else {
            isCreate = true;
        }
        return isCreate;
    }

    /**
     * The lock is held only while the reference is returned. Callers iterate afterwards without
     * it, and the concurrent map keeps that iteration from throwing.
     */
    private synchronized Map<String, Long> getDecompressProgressMap() {
        return decompressProgressMap;
    }

    /**
     * Replaces decompressFileJson only when the file exists and parses. Otherwise the current
     * object stays: startDownload resets it to empty beforehand, and resumeDownload keeps the
     * in-memory one.
     */
    private void getDecompressedFile(String downloadDirPath, String versionId) {
        File decompressedFile = new File(downloadDirPath + "/" + versionId + "-decompress.json");
        if (decompressedFile.exists()) {
            StringBuilder content = new StringBuilder();
            try (BufferedReader stateReader = new BufferedReader(new FileReader(decompressedFile))) {
                String line;
                while ((line = stateReader.readLine()) != null) {
                    content.append(line);
                }
                decompressFileJson = new JSONObject(content.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized Map<String, Long> getDownloadProgressMap() {
        return downloadProgressMap;
    }

    /**
     * Sums patchSize for type 1 entries and size for the others. Example: sizes 300 and 200 give a
     * download total of 500 and a decompress total of 500.
     */
    private void setDownLoadTaskTotalSize(List<HGDownloadBase> downLoadTask) {
        downloadTotalSize = 0;
        alreadyDownloadSize = 0;
        for (HGDownloadBase hgDownloadFile : downLoadTask) {
            if (hgDownloadFile.getType() == 1) {
                downloadTotalSize += ((HGDownloadFolders) hgDownloadFile).patchSize;
                continue;
            }
            downloadTotalSize += ((HGDownloadFile) hgDownloadFile).size;
        }
        decompressTotalSize = downloadTotalSize;
    }

    /**
     * Tears down any earlier sampler first, so only one runs. Then it restarts the stall counter
     * and schedules upProgress after 50 ms and every 1000 ms after that.
     */
    private void startUpdateNotice() {
        if (checkService != null) {
            checkService.shutdownNow();
            checkService = null;
        }
        if (checkFuture != null) {
            checkFuture.cancel(true);
            checkFuture = null;
        }
        readTimeoutCount = 0;
        checkService = Executors.newScheduledThreadPool(2);
        checkFuture = checkService.scheduleAtFixedRate(upProgress, 50, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Each tick sums the progress map and takes the difference from the last tick as speed.
     * Example: 4000 then 4600 gives speed 600 and resets the counter. After ten zero-speed ticks
     * in a row the counter reaches 10, and the eleventh calls retry(). If retry() returns false,
     * shutDownNow(104) ends the download, which comes back as onAllFailed case 104. The counter
     * stays at 10 until progress resumes.
     */
    private final Runnable upProgress = new Runnable() {
        @Override
        public void run() {
            alreadyDownloadSize = 0;
            for (Long downloadFileSize : getDownloadProgressMap().values()) {
                alreadyDownloadSize += downloadFileSize;
            }
            downLoadSpeed = alreadyDownloadSize - lastDownLoadSize;
            if (downLoadSpeed == 0) {
                if (readTimeoutCount < 10) {
                    readTimeoutCount++;
                } else {
                    // readTimeout
                    if (hgDownloadUtil != null) {
                        if (hgDownloadUtil.retry()) {
                            readTimeoutCount = 0;
                        } else  {
                            hgDownloadUtil.shutDownNow(104);
                        }
                    }
                }
            } else {
                readTimeoutCount = 0;
            }
            lastDownLoadSize = alreadyDownloadSize;
        }
    };

    /**
     * cancel(true) interrupts a tick that is in progress. The service is then shut down so its
     * threads end.
     */
    private void stopUpdateNotice() {
        if (checkFuture != null) {
            checkFuture.cancel(true);
            checkFuture = null;
        }
        if (checkService != null) {
            checkService.shutdownNow();
            checkService = null;
        }
    }

    /**
     * Called for each finished download thread. It checks that the decompress root still exists.
     * If the root is missing, it reports state 301 and stops both helpers. If the root exists, it
     * hands the file to hgUnzipUtil, which must already exist; startDownload and resumeDownload
     * create it before any download is submitted.
     */
    private synchronized void unzipFile(HGUnzipParams downloadParam) {
        boolean isOpen = true;
        File downloadDir = new File(s_decompressPath);
        if (!downloadDir.exists()) {
            isOpen = false;
            hgDownloadTaskInfo.setCode(0);
            hgDownloadTaskInfo.setState(301);
            s_downloadTaskManagementListener.failed(s_TaskId, hgDownloadTaskInfo);
            if (hgDownloadUtil != null) {
                hgDownloadUtil.shutDownNow();
            }
            if (hgUnzipUtil != null) {
                hgUnzipUtil.shutDownNow(301);
            }
        }

        if (isOpen) {
            s_downloadTaskManagementListener.startDecompress();
            hgUnzipUtil.submit(s_versionId, s_downloadPath, downloadParam, s_decompressPath, decompressFileJson, mNeedCompress, s_isFolder);
        }
    }

    /**
     * Overwrites the file with the decompressFileStr snapshot (taken in the write queued by onSuccess, and in full in
     * onAllSuccess), not with the live JSON.
     */
    private synchronized void updateDecompressFile(String downloadDirPath, String versionId) throws IOException{
        File decompressedFile = new File(downloadDirPath + "/" + versionId + "-decompress.json");
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(decompressedFile))) {
            bufferedWriter.write(decompressFileStr);
        }
    }

    /**
     * Cancel and delete files. With a live download it only stops it with 101, and onAllFailed
     * case 101 does the cleanup. When paused there is no live download to call back, so it reports
     * onCanceled itself and resets. It then either deletes the version folder or, if an unzipper
     * exists, stops it with 101 so that unzip onAllFailed case 101 deletes the folder.
     */
    public void cancelAndClearDownload() {
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                isCanceled = true;
                if (hgDownloadUtil != null) {
                    hgDownloadUtil.shutDownNow(101);
                } else if (isPaused) {
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onCanceled(s_TaskId, 0, true, true);
                    }

                    clearTask();
                    stopUpdateNotice();

                    if (hgUnzipUtil == null) {
                        clearDirectory(s_downloadPath, s_versionId);
                    } else {
                        hgUnzipUtil.shutDownNow(101);
                    }
                } else {
                    if (hgUnzipUtil != null) {
                        hgUnzipUtil.shutDownNow(101);
                    } else {
                        clearDirectory(s_downloadPath, s_versionId);
                        if (s_downloadTaskManagementListener != null) {
                            s_downloadTaskManagementListener.onCanceled(s_TaskId, 0, true, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same three-way structure as cancelAndClearDownload, but with code 102 and a false delete
     * flag. No path here deletes the version folder, so downloaded files and state stay on disk.
     */
    public void cancelDownload() {
        mainRunThreadPool.execute(new Runnable() {
            public void run() {
                isCanceled = true;
                if (hgDownloadUtil != null) {
                    hgDownloadUtil.shutDownNow(102);
                } else if (isPaused) {
                    clearTask();
                    stopUpdateNotice();
                    if (hgUnzipUtil != null) {
                        hgUnzipUtil.shutDownNow(102);
                    }

                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onCanceled(s_TaskId, 0, false, true);
                    }
                } else {
                    if (hgUnzipUtil != null) {
                        hgUnzipUtil.shutDownNow(102);
                    } else if (s_downloadTaskManagementListener != null){
                        s_downloadTaskManagementListener.onCanceled(s_TaskId, 0, false, true);
                    }
                }
            }
        });
    }

    /**
     * The flag also feeds later submitAll calls from resumeDownload, so the permission holds for
     * the rest of the task.
     */
    void enableMobileData() {
        mIsUseMobileData = true;
        //允许使用移动网络
        if (hgDownloadUtil != null) {
            hgDownloadUtil.setIsMobileData();
        }
    }

    /**
     * Deletes the whole version folder, including both state files, then reports onFinished.
     */
    public void finishTask() {
        mainRunThreadPool.execute(new Runnable() {
            public void run() {
                clearDirectory(s_downloadPath, s_versionId);
                if (s_downloadTaskManagementListener != null) {
                    s_downloadTaskManagementListener.onFinished(s_TaskId);
                }
            }
        });
    }

    /**
     * Returns progress scaled to 0–10000. Example: 2500 unzipped of a 10000 total gives 2500 /
     * 10000.0 × 10000 = 2500.
     */
    int getDecompressProgress() {
        long total = 0;
        for (String key : getDecompressProgressMap().keySet()) {
            total += getDecompressProgressMap().get(key);
        }
        return (int)(total / (1.0 * decompressTotalSize) * 10000);
    }

    /**
     * Sums the map directly, so the value is current instead of up to a second old like
     * alreadyDownloadSize.
     */
    long getDownloadSize() {
        long total = 0;
        for (String key : getDownloadProgressMap().keySet()) {
            total += getDownloadProgressMap().get(key);
        }
        return total;
    }

    long getDownloadSpeed() {
        return downLoadSpeed;
    }

    long getTotalDownloadSize() {
        return downloadTotalSize;
    }

    /**
     * Stops both helpers with 100. When paused, no helper will call back, so it resets, reports
     * onInterrupted and drops the listener reference; later callbacks guarded by null checks then
     * stay silent. With no helpers it reports directly. Otherwise onAllFailed case 100 reports.
     */
    public void interrupt() {
        mainRunThreadPool.execute(new Runnable() {
            public void run() {
                isCanceled = true;

                if (hgDownloadUtil != null) {
                    hgDownloadUtil.shutDownNow(100);
                }

                if (hgUnzipUtil != null) {
                    hgUnzipUtil.shutDownNow(100);
                }

                if (isPaused) {
                    clearTask();

                    stopUpdateNotice();
                    if (hgUnzipUtil != null) {
                        hgUnzipUtil.shutDownNow(100);
                    }

                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onInterrupted(101, true);
                        s_downloadTaskManagementListener = null;
                    }
                } else if (hgUnzipUtil == null && hgDownloadUtil == null) {
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onInterrupted(101, true);
                        s_downloadTaskManagementListener = null;
                    }
                }
            }
        });
    }

    /**
     * isPaused is set before the helpers are stopped, so a resume queued after this call proceeds
     * even if the pause callback has not arrived. The 103 code comes back as onAllFailed case 103,
     * which reports onPaused.
     */
    public void pauseDownload() {
        mainRunThreadPool.execute(new Runnable() {
            public void run() {
                isPaused = true;
                isCanceled = false;
                if (hgDownloadUtil != null) {
                    hgDownloadUtil.shutDownNow(103);
                }
                if (hgUnzipUtil != null) {
                    hgUnzipUtil.shutDownNow(103);
                }
            }
        });
    }

    void removeNotification() {
    }

    /**
     * Does nothing unless paused. It reloads the decompress state and recreates any helper a
     * listener has set to null. It then resubmits the saved file list with the downloadFilesJson
     * built at start, and restarts the sampler only if there are files. onResume is called on the
     * listener without a null check, so startDownload must have run.
     */
    public void resumeDownload() {
        mainRunThreadPool.execute(new Runnable() {
            public void run() {
                if (isPaused) {
                    isPaused = false;
                    isCanceled = false;
                    getDecompressedFile(s_downloadPath + "/" + s_versionId, s_versionId);

                    if (hgUnzipUtil == null) {
                        hgUnzipUtil = new HGUnzipUtil(s_arrayList.size(), unzipTaskListener);
                    }

                    if (hgDownloadUtil == null) {
                        hgDownloadUtil = new HGDownloadUtil();
                        hgDownloadUtil.setDownloadListener(downloadListener);
                        hgDownloadUtil.setPath(s_downloadPath + "/" + s_versionId, s_decompressPath, s_rootPath);
                    }

                    if (!s_arrayList.isEmpty()) {
                        hgDownloadUtil.setDownloadListener(downloadListener);
                        hgDownloadUtil.submitAll(s_arrayList, tempDirPath, downloadFilesJson, decompressFileJson, mContext, mIsUseMobileData, s_usePatch);
                        startUpdateNotice();
                    }
                    s_downloadTaskManagementListener.onResume(s_TaskId);
                }
            }
        });
    }

    /**
     * Only isOnDestroy is set on the caller's thread. All other setup runs later on
     * mainRunThreadPool, in order after any control call queued earlier.
     */
    public void startDownload(final String versionId, final String downloadPath, final String unzipPath, final String rootPath, final boolean usePatch,
                              final List<HGDownloadBase> downloadFiles, final long taskId, final HGDownloadTaskListener downloadTaskManagementListener, final boolean isResuming, final Context context,
                              final boolean isUseMobileData, final boolean needCompress, final boolean isFolder) {
        isOnDestroy = false;
        mainRunThreadPool.execute(new Runnable() {
            public void run() {
                // Stops helpers from an earlier task before their fields are replaced below.
                if (hgDownloadUtil != null) {
                    hgDownloadUtil.shutDownNow();
                }
                if (hgUnzipUtil != null) {
                    hgUnzipUtil.shutDownNow();
                }
                // Sorts the caller's list in place, largest first. Example: sizes 10, 50 and 30
                // become 50, 30 and 10. The cast follows isFolder, so the list must hold only one
                // kind of entry.
                Collections.sort(downloadFiles, new Comparator<HGDownloadBase>() {
                    @Override
                    public int compare(HGDownloadBase o1, HGDownloadBase o2) {
                        if (!isFolder) {
                            return Long.compare(((HGDownloadFile) o2).size, ((HGDownloadFile) o1).size);
                        }
                        return Long.compare(((HGDownloadFolders) o2).patchSize, ((HGDownloadFolders) o1).patchSize);
                    }
                });
                // Reset before addAll, so the list holds only this task's files.
                clearTask();
                mContext = context;
                mIsUseMobileData = isUseMobileData;
                mNeedCompress = needCompress;
                isCanceled = false;
                s_arrayList.addAll(downloadFiles);

                s_TaskId = taskId;
                s_downloadPath = downloadPath;
                s_decompressPath = unzipPath;
                s_rootPath = rootPath;
                s_usePatch = usePatch;
                s_isFolder = isFolder;
                // Cleared so speed and progress are counted only from this start.
                getDownloadProgressMap().clear();
                getDecompressProgressMap().clear();

                isPaused = false;
                hgDownloadTaskInfo.setState(0);
                setDownLoadTaskTotalSize(downloadFiles);
                File directory = new File(downloadPath + "/" + versionId);
                s_downloadTaskManagementListener = downloadTaskManagementListener;
                s_downloadTaskManagementListener.setDownloadTotalSize(downloadTotalSize);

                // isCreate is true when downloadPath exists or mkdir creates it. If the version
                // folder is missing, the result of its own mkdir then replaces that value.
                boolean isCreate;
                File dir = new File(downloadPath);
                if (!dir.exists()) {
                    isCreate = dir.mkdir();
                } else {
                    isCreate = true;
                }

                if (!directory.exists()) {
                    isCreate = directory.mkdir();
                }

                // Reset and then reloaded from disk, so unzips finished in an earlier run are
                // known to both helpers.
                decompressFileJson = new JSONObject();
                getDecompressedFile(downloadPath + "/" + versionId, versionId);

                if (isCreate) {
                    isCreate = createDownload(downloadPath + "/" + versionId, versionId, downloadFiles);
                    if (isCreate) {
                        // The unzipper is created before any download is submitted, so
                        // onThreadFinish always has one to submit to.
                        hgUnzipUtil = new HGUnzipUtil(downloadFiles.size(), unzipTaskListener);

                        // Set only on this path. If creation fails, s_versionId keeps its value
                        // from any earlier task.
                        s_versionId = versionId;
                        hgDownloadUtil = new HGDownloadUtil();
                        hgDownloadUtil.setPath(downloadPath + "/" + versionId, unzipPath, rootPath);
                        hgDownloadUtil.setDownloadListener(downloadListener);
                        hgDownloadUtil.submitAll(downloadFiles, tempDirPath, downloadFilesJson, decompressFileJson, context, isUseMobileData, usePatch);
                        startUpdateNotice();

                        // isResuming only chooses which callback reports that the task has
                        // started.
                        if (isResuming) {
                            s_downloadTaskManagementListener.onResume(taskId);
                        } else {
                            s_downloadTaskManagementListener.createDownloadComplete();
                        }
                    } else {
                        // The temp folder could not be created; this reports state 203, the same
                        // as a folder failure below.
                        hgDownloadTaskInfo.setCode(0);
                        hgDownloadTaskInfo.setState(203);
                        downloadTaskManagementListener.failed(taskId, hgDownloadTaskInfo);
                    }
                } else {
                    // The download or version folder could not be created.
                    hgDownloadTaskInfo.setCode(0);
                    hgDownloadTaskInfo.setState(203);
                    downloadTaskManagementListener.failed(taskId, hgDownloadTaskInfo);
                }
            }
        });
    }

    /**
     * Its methods receive the HGDownloadUtil events. The synchronized ones lock this listener
     * object, not the outer instance.
     */
    private final HGDownloadListener downloadListener = new HGDownloadListener() {
        @Override
        public synchronized void onThreadFinish(final String fileId, final HGUnzipParams downloadParam) {
            unzipFile(downloadParam);
        }

        @Override
        public synchronized void onAllFailed(int failedCode, int failedStatus) {
            hgDownloadUtil = null;
            switch (failedCode) {
                // Case 101 comes from cancelAndClearDownload. If an unzipper is live, it is
                // stopped with 101; its onAllFailed then finds hgDownloadUtil null and deletes the
                // folder.
                case 101:
                    stopUpdateNotice();
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onCanceled(s_TaskId, 101, true, true);
                    }
                    clearTask();
                    if (hgUnzipUtil == null) {
                        clearDirectory(s_downloadPath, s_versionId);
                    } else {
                        hgUnzipUtil.shutDownNow(101);
                    }
                    break;
                // Case 102 comes from cancelDownload. It reports with a false delete flag and
                // leaves the files on disk.
                case 102:
                    stopUpdateNotice();
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onCanceled(s_TaskId, 101, false, true);
                    }

                    clearTask();
                    if (hgUnzipUtil != null) {
                        hgUnzipUtil.shutDownNow(102);
                    }
                    break;
                // Case 103 comes from pauseDownload. onPaused is called without a null check on
                // the listener.
                case 103:
                    isPaused = true;
                    s_downloadTaskManagementListener.onPaused(s_TaskId);
                    stopUpdateNotice();
                    break;
                // Case 100 comes from interrupt. The listener reference is dropped after
                // reporting, so later callbacks stay silent.
                case 100:
                    stopUpdateNotice();
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onInterrupted(101, true);
                        s_downloadTaskManagementListener = null;
                    }

                    clearTask();
                    if (hgUnzipUtil != null) {
                        hgUnzipUtil.shutDownNow(100);
                    }
                    break;
                // Case 104 comes from the upProgress stall check. It reports state 207 with
                // failedStatus as the file id and marks the task paused, so resumeDownload can
                // restart it.
                case 104:
                    stopUpdateNotice();
                    hgDownloadTaskInfo.setState(207);
                    hgDownloadTaskInfo.setFileId(failedStatus);
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.failed(s_TaskId, hgDownloadTaskInfo);
                    }
                    isPaused = true;
                    break;
                default:
                    isPaused = true;
                    stopUpdateNotice();
                    break;
            }
        }

        @Override
        public void onAllSuccess() {
            hgDownloadUtil = null;

            if (s_downloadTaskManagementListener != null) {
                s_downloadTaskManagementListener.downloadFinish(s_TaskId);
            }
            stopUpdateNotice();
        }

        @Override
        public void onThreadInterrupted(String packageName) {
        }

        @Override
        public synchronized void onFailed(String packageName, int failedCode, int failedStatus) {
            hgDownloadTaskInfo.setState(failedCode);
            hgDownloadTaskInfo.setFileId(failedStatus);
            stopUpdateNotice();
            if (s_downloadTaskManagementListener != null) {
                s_downloadTaskManagementListener.failed(s_TaskId, hgDownloadTaskInfo);
            }
            if (hgDownloadUtil != null) {
                hgDownloadUtil.shutDownNow();
            }

            isCanceled = true;
            if (hgUnzipUtil != null) {
                hgUnzipUtil.shutDownNow(failedCode);
            }
        }

        @Override
        public synchronized void onThreadProgressChange(String packageName, long progress) {
            if (!getDownloadProgressMap().containsKey(packageName) || getDownloadProgressMap().get(packageName) == null ) {
                getDownloadProgressMap().put(packageName, progress);
            } else {
                try {
                    long prog = getDownloadProgressMap().get(packageName);
                    if (prog == 0 || progress > prog) {
                        getDownloadProgressMap().put(packageName, progress);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Receives the HGUnzipUtil events. onAllFailed mirrors the download listener, but reports 104
     * to onCanceled and onInterrupted where the download listener reports 101.
     */
    private final HGUnzipTaskListener unzipTaskListener = new HGUnzipTaskListener() {
        @Override
        public void onSuccess(String resourceName, long totalSize, String outputPath) {
            try {
                decompressFileJson.put(resourceName, totalSize);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Writes are coalesced. While one write is queued, later successes only update the
            // in-memory JSON and don't queue another. The snapshot string is taken when the queued
            // write runs, so it includes them.
            if (!isUpdating) {
                isUpdating = true;
                mainRunThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before the snapshot. A success whose put lands after
                        // this point queues its own write instead of being left out.
                        isUpdating = false;
                        decompressFileStr = decompressFileJson.toString();
                        try {
                            updateDecompressFile(s_downloadPath + "/" + s_versionId, s_versionId);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onAllSuccess() {
            hgUnzipUtil = null;
            decompressFileStr = decompressFileJson.toString();
            try {
                updateDecompressFile(s_downloadPath + "/" + s_versionId, s_versionId);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (s_downloadTaskManagementListener != null) {
                s_downloadTaskManagementListener.success(s_TaskId);
            }
        }

        @Override
        public void onAllFailed(int failedCode, int failedStatus) {
            hgUnzipUtil = null;
            switch (failedCode) {
                // If a download is still live, it is stopped with 101. Its onAllFailed then finds
                // hgUnzipUtil null and deletes the folder.
                case 101:
                    stopUpdateNotice();
                    clearTask();
                    if (hgDownloadUtil == null) {
                        clearDirectory(s_downloadPath, s_versionId);
                    } else {
                        hgDownloadUtil.shutDownNow(101);
                    }
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onCanceled(s_TaskId, 104, true, true);
                    }
                    break;
                case 102:
                    stopUpdateNotice();
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onCanceled(s_TaskId, 104, false, true);
                    }
                    clearTask();
                    if (hgDownloadUtil != null) {
                        hgDownloadUtil.shutDownNow(102);
                    }
                    break;
                // Code 103 marks the task paused; onPaused is called without a null check.
                case 103:
                    isPaused = true;
                    s_downloadTaskManagementListener.onPaused(s_TaskId);
                    stopUpdateNotice();
                    break;
                // The listener reference is dropped after reporting, and a live download is
                // stopped with 100.
                case 100:
                    stopUpdateNotice();
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onInterrupted(104, true);
                        s_downloadTaskManagementListener = null;
                    }
                    clearTask();
                    if (hgDownloadUtil != null) {
                        hgDownloadUtil.shutDownNow(100);
                    }
                    break;
                default:
                    isPaused = true;
                    stopUpdateNotice();
                    break;
            }
        }

        @Override
        public void onFailed(HGDownloadTaskInfo hgDownloadTaskInfo) {
            if (s_downloadTaskManagementListener != null) {
                s_downloadTaskManagementListener.failed(s_TaskId, hgDownloadTaskInfo);
            }
            if (hgUnzipUtil != null) {
                hgUnzipUtil.shutDownNow();
            }

            if (hgDownloadUtil != null) {
                hgDownloadUtil.shutDownNow();
            }
        }

        @Override
        public void onProgress(String resourceName, long progress) {
            getDecompressProgressMap().put(resourceName, progress);
        }
    };
}
