/*
 * Wraps one download job, keyed by versionId, around the service object hgDownloadServiceKt. Each
 * control method checks the integer state held in hgDownloadTaskInfo, often sets an in-between
 * value such as 108 or 110, and forwards the request to the service. The anonymous listener then
 * receives the service's callbacks, sets the settled state, logs leave_download or
 * leave_decompress events, unbinds the service and may tell the manager to drop the task. Nearly
 * every query returns -100 once the state is 106. isUseMobileData chooses between the paired
 * states 101/112 and 102/113. A Semaphore shared with other tasks pairs each cancel or interrupt
 * request with the listener callback that gives its permit back.
 */
package com.quadavio.download;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.quadavio.download.contacts.EventLogManager;
import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadConst;
import com.quadavio.download.contacts.HGDownloadFile;
import com.quadavio.download.contacts.HGDownloadFolders;
import com.quadavio.download.contacts.HGDownloadTaskInfo;
import com.quadavio.download.utils.HGDownloadKt;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

/**
 * 下载任务内封类，该类保存了下载任务对应的下载内容、服务实例名称、任务状态等，负责维护下载任务内逻辑
 */
public class HGDownloadTask {
    private Timer timer;

    private TimerTask timerTask;
    /**
     * Holds the task's state and the progress details put into every logged event. The listener's
     * callbacks synchronize on this object, and getHgDownloadTaskInfo hands out this same instance
     * rather than a copy.
     */
    private final HGDownloadTaskInfo hgDownloadTaskInfo = new HGDownloadTaskInfo();

    /**
     * Stays 0 only when the restoring constructor is passed 0; startDownload then fills it with
     * the current time in milliseconds. It is also what startDownload returns and what getDataJson
     * saves.
     */
    private long taskId;
    private final HGDownloadTaskManagement hgDownloadTaskManagement;
    private final String versionId;

    /**
     * When onCanceled is asked to clean files, it deletes downloadPath + "/" + versionId.
     */
    private final String downloadPath;
    private final String decompressPath;
    private final Context context;
    private List<HGDownloadBase> hgDownloadFileList;
    /**
     * Sum of patchSize for folder entries (type 1) and size for all other entries. It is reset to
     * 0 on start, cancel and finish, and setDownloadTotalSize replaces it with the service's
     * figure.
     */
    private long totalDownloadSize = 0;
    /**
     * True selects the 101/102 states, false selects 112/113; only startDownload and
     * enableMobileData set it.
     */
    private boolean isUseMobileData = false;
    private boolean needCompress = true;
    /**
     * Milliseconds timestamp, refreshed when the task starts or resumes and saved by getDataJson.
     */
    private long lastUpdateTime;
    private boolean usePatch = false;
    /**
     * Set by the startDecompress callback. Any pause, interrupt, cancel or failure seen while it
     * is true logs one leave_decompress event and clears it, so each begin_decompress is closed at
     * most once.
     */
    private boolean startDecompress = false;

    // 下载是否结束
    private boolean downloadFinish = false;


    private String rootPath;

    //是否是文件夹模式，用于统计
    private boolean isFolder = false;

    // 创建的线程池
    private final ScheduledThreadPoolExecutor workThread;


    //Kotlin实现的下载服务类
    private final HGDownloadKtBase hgDownloadServiceKt;
    //标记下载服务不可被打断的状态
    private final int[] notInterruptedState = {107, 108, 109, 110, 111};
    //标记下载服务可以恢复的状态
    private final int[] canResumeState = {102, 113, 106, 209};

    /**
     * Shared with other tasks. cancelAndClearDownload, cancelDownload and tryCancel take permits,
     * and onCanceled and onInterrupted return them.
     */
    private final Semaphore semaphore;


    /**
     * Receives the service's callbacks; every state change it makes and every event it logs is
     * driven from here rather than from the control methods.
     */
    private final HGDownloadTaskListener hgDownloadTaskListener = new HGDownloadTaskListener() {
        //下载创建完成，根据是否允许使用流量更新状态
        @Override
        public void createDownloadComplete() {
            // Both branches take the info lock so the write cannot interleave with another
            // callback's read-then-write.
            if (isUseMobileData) {
                synchronized (hgDownloadTaskInfo) {
                    hgDownloadTaskInfo.setState(101);
                }
            } else {
                synchronized (hgDownloadTaskInfo) {
                    hgDownloadTaskInfo.setState(112);
                }
            }
        }

        //下载完成
        @Override
        public void downloadFinish(long downloadSize) {
            // Once true, later onCanceled, onInterrupted and onPaused callbacks skip
            // leave_download, so a download already reported as finished is not reported again.
            downloadFinish = true;
            HashMap<String, Object> value = new HashMap<>();
            value.put("state", 103);
            value.put("msg", "");
            value.put("code", 0);
            value.put("task_info", hgDownloadTaskInfo.getJSONObject());
            // Folder mode outranks patch mode: isFolder gives 2 even when usePatch is true,
            // usePatch alone gives 1, neither gives 0. Every leave_download event uses this same
            // order.
            if (isFolder) {
                value.put("patchMode", 2);
            } else if (usePatch) {
                value.put("patchMode", 1);
            } else {
                value.put("patchMode", 0);
            }
            EventLogManager.getInstance().track("leave_download", value);
            synchronized (hgDownloadTaskInfo) {
                // If success has already set 105, the state is left alone. Otherwise it is set to
                // 103 and then to 104, so 104 is the value that remains.
                if (hgDownloadTaskInfo.getState() != 105) {
                    hgDownloadTaskInfo.setState(103);
                    hgDownloadTaskInfo.setState(104);
                }
            }
        }

        //下载失败回调
        @Override
        public synchronized void failed(long downloadSize, HGDownloadTaskInfo hgDownloadTaskInfoCallBack) {
            // A callback carrying state 210 is handled before the general path: the task is put in
            // 113 whatever isUseMobileData is, the event reports code 0 with an empty message, and
            // the service is unbound.
            if (hgDownloadTaskInfoCallBack.getState() == 210) {
                HashMap<String, Object> value = new HashMap<>();
                value.put("state", 113);
                value.put("msg", "");
                synchronized (hgDownloadTaskInfo) {
                    hgDownloadTaskInfo.setState(113);
                }
                value.put("code", 0);
                value.put("task_info", hgDownloadTaskInfo.getJSONObject());
                if(isFolder){
                    value.put("patchMode", 2);
                } else if(usePatch){
                    value.put("patchMode", 1);
                }else {
                    value.put("patchMode", 0);
                }
                EventLogManager.getInstance().track("leave_download", value);
                hgDownloadServiceKt.unBindService();
                return;
            }
            // A separate object is filled from the callback's info so that it can be given the
            // saved IP address and logged before it is copied into the task's own info below.
            HGDownloadTaskInfo currentHGDownloadTaskInfo = new HGDownloadTaskInfo();
            currentHGDownloadTaskInfo.set(hgDownloadTaskInfoCallBack);
            synchronized (hgDownloadTaskInfo) {
                // The task only takes the failure state when its current state is below 200 and is
                // not 108, 102, 113 or 106. For example, a task at 112 is replaced by the
                // callback's state, while a task at 108 or one already holding a code of 200 or
                // more keeps its value.
                if (hgDownloadTaskInfo.getState() < 200 &&
                        hgDownloadTaskInfo.getState() != 108 &&
                        hgDownloadTaskInfo.getState() != 102 &&
                        hgDownloadTaskInfo.getState() != 113 &&
                        hgDownloadTaskInfo.getState() != 106) {
                    String track = "";
                    // The saved exception track goes into the event message with a trailing "|",
                    // unless it is empty or "-1", in which case the message stays empty.
                    if (!HGDownloadConst.ExceptionSaver.getExceptionTrack().equals("") &&
                            !HGDownloadConst.ExceptionSaver.getExceptionTrack().equals("-1")) {
                        track = HGDownloadConst.ExceptionSaver.getExceptionTrack() + "|";
                    }

                    if (!HGDownloadConst.ExceptionSaver.getIpAddress().equals("")) {
                        currentHGDownloadTaskInfo.setIp_address(HGDownloadConst.ExceptionSaver.getIpAddress());
                    }
                    HashMap<String, Object> value = new HashMap<>();
                    value.put("state", currentHGDownloadTaskInfo.getState());
                    value.put("msg", track);
                    value.put("code", HGDownloadConst.ExceptionSaver.getErrorCode());
                    value.put("task_info", currentHGDownloadTaskInfo.getJSONObject());
                    if(isFolder){
                        value.put("patchMode", 2);
                    } else if(usePatch){
                        value.put("patchMode", 1);
                    }else {
                        value.put("patchMode", 0);
                    }
                    // The state is read before the overwrite below, so leave_download is logged
                    // only if the task was in 101 or 112 when it failed.
                    if (hgDownloadTaskInfo.getState() == 101 || hgDownloadTaskInfo.getState() == 112) {
                        EventLogManager.getInstance().track("leave_download", value);
                    }
                    // An unfinished decompression is closed with the callback's failure state and
                    // the same message and error code as the download event.
                    if (startDecompress) {
                        startDecompress = false;
                        HashMap<String, Object> value1 = new HashMap<>();

                        value1.put("state", currentHGDownloadTaskInfo.getState());
                        value1.put("msg", track);
                        value1.put("code", HGDownloadConst.ExceptionSaver.getErrorCode());
                        value1.put("task_info", currentHGDownloadTaskInfo.getJSONObject());
                        if (needCompress) {
                            value1.put("compressed", 1);
                        } else {
                            value1.put("compressed", 0);
                        }
                        EventLogManager.getInstance().track("leave_decompress", value1);
                    }
                    // Copied only after both events are built, so the check for 101 or 112 above
                    // still sees the state held before the failure.
                    hgDownloadTaskInfo.set(currentHGDownloadTaskInfo);
                }
                // This runs even when the block above was skipped. The service stays bound while
                // the state is 108, 102 or 113 and is unbound for every other value, including the
                // new failure state.
                if (hgDownloadTaskInfo.getState() != 108 &&
                        hgDownloadTaskInfo.getState() != 102 &&
                        hgDownloadTaskInfo.getState() != 113) {
                    hgDownloadServiceKt.unBindService();
                }

            }
        }

        //主动取消
        @Override
        public synchronized void onCanceled(long downloadSize, int code, boolean isCleanFile, boolean needUnBind) {
            synchronized (hgDownloadTaskInfo) {
                // A repeated cancel callback returns here, before totalDownloadSize, the events
                // and the permit release below.
                if (hgDownloadTaskInfo.getState() == 106) {
                    return;
                }

                totalDownloadSize = 0;
                // Set before the events are built, so their task_info already reports 106.
                hgDownloadTaskInfo.setState(106);


                if (startDecompress) {
                    startDecompress = false;
                    HashMap<String, Object> value1 = new HashMap<>();

                    value1.put("state", 106);
                    value1.put("msg", "");
                    value1.put("code", 0);
                    value1.put("task_info", hgDownloadTaskInfo.getJSONObject());
                    if (needCompress) {
                        value1.put("compressed", 1);
                    } else {
                        value1.put("compressed", 0);
                    }
                    EventLogManager.getInstance().track("leave_decompress", value1);
                }

                HashMap<String, Object> value = new HashMap<>();
                value.put("state", 106);
                value.put("msg", "");
                value.put("code", 0);
                value.put("task_info", hgDownloadTaskInfo.getJSONObject());
                if(isFolder){
                    value.put("patchMode", 2);
                } else if(usePatch){
                    value.put("patchMode", 1);
                }else {
                    value.put("patchMode", 0);
                }
                if (!downloadFinish) {
                    EventLogManager.getInstance().track("leave_download", value);
                }

                if (isCleanFile) {
                    // The directory is deleted on workThread, so this callback does not wait on
                    // disk work. removeTask runs whether or not the directory existed.
                    File fileDir = new File(downloadPath + "/" + versionId);
                    if (fileDir.exists() && fileDir.isDirectory()) {
                        workThread.execute(new Runnable() {
                            @Override
                            public void run() {
                                HGDownloadKt.deleteDirectory(downloadPath + "/" + versionId);
                            }
                        });
                    }
                    hgDownloadTaskManagement.removeTask(versionId);
                }
                if (needUnBind) {
                    hgDownloadServiceKt.unBindService();
                }
                // Returns the permit that cancelAndClearDownload, cancelDownload or tryCancel took
                // before calling the service.
                semaphore.release();
                // Runs on every cancel that gets past the 106 check, whether or not files were
                // cleaned or the service was unbound.
                hgDownloadTaskManagement.taskRemove();
            }
        }

        //解压完成
        @Override
        public void onFinished(long downloadSize) {
            // Unlike onCanceled, this logs no event and returns no semaphore permit. It still
            // moves the task to 106 and removes it from the manager.
            synchronized (hgDownloadTaskInfo) {
                totalDownloadSize = 0;
                hgDownloadTaskInfo.setState(106);

                hgDownloadServiceKt.unBindService();

                hgDownloadTaskManagement.removeTask(versionId);
            }
        }

        @Override
        public synchronized void onInterrupted(int code, boolean needUnBind) {
            synchronized (hgDownloadTaskInfo) {
                // An already paused task returns here, before the state change, the events and the
                // permit release below.
                if (hgDownloadTaskInfo.getState() == 102 ||
                        hgDownloadTaskInfo.getState() == 113) {
                    return;
                }
                // States of 200 or more are kept, so an earlier failure code survives an
                // interrupt. The events below still report 102 or 113.
                if (hgDownloadTaskInfo.getState() < 200) {
                    if (isUseMobileData) {
                        hgDownloadTaskInfo.setState(102);
                    } else {
                        hgDownloadTaskInfo.setState(113);
                    }
                }

                if (startDecompress) {
                    startDecompress = false;
                    HashMap<String, Object> value1 = new HashMap<>();

                    if (isUseMobileData) {
                        value1.put("state", 102);
                    } else {
                        value1.put("state", 113);
                    }
                    value1.put("msg", "");
                    value1.put("code", 0);
                    value1.put("task_info", hgDownloadTaskInfo.getJSONObject());
                    if (needCompress) {
                        value1.put("compressed", 1);
                    } else {
                        value1.put("compressed", 0);
                    }
                    EventLogManager.getInstance().track("leave_decompress", value1);
                }

                HashMap<String, Object> value = new HashMap<>();
                if (isUseMobileData) {
                    value.put("state", 102);
                } else {
                    value.put("state", 113);
                }
                value.put("msg", "");
                value.put("code", 0);
                value.put("task_info", hgDownloadTaskInfo.getJSONObject());
                if (isFolder) {
                    value.put("patchMode", 2);
                } else if (usePatch) {
                    value.put("patchMode", 1);
                } else {
                    value.put("patchMode", 0);
                }
                if (!downloadFinish) {
                    EventLogManager.getInstance().track("leave_download", value);
                }
                if (needUnBind) {
                    hgDownloadServiceKt.unBindService();
                }
                // Returns the permit that tryCancel took before calling
                // hgDownloadServiceKt.interrupt.
                semaphore.release();
            }
        }


        //暂停回调，用于更新状态
        @Override
        public void onPaused(long downloadSize) {
            synchronized (hgDownloadTaskInfo) {
                // A second pause callback is ignored, so only one leave_download event is logged
                // per pause. This callback takes and returns no semaphore permit.
                if (hgDownloadTaskInfo.getState() == 102 ||
                        hgDownloadTaskInfo.getState() == 113) {
                    return;
                }
                // pauseDownload leaves the state at 108 while the service works; this is where the
                // settled paused value is set.
                if (isUseMobileData) {
                    hgDownloadTaskInfo.setState(102);
                } else {
                    hgDownloadTaskInfo.setState(113);
                }

                HashMap<String, Object> value = new HashMap<>();
                if (isUseMobileData) {
                    value.put("state", 102);
                } else {
                    value.put("state", 113);
                }
                value.put("msg", "");
                value.put("code", 0);
                value.put("task_info", hgDownloadTaskInfo.getJSONObject());
                if (isFolder) {
                    value.put("patchMode", 2);
                } else if (usePatch) {
                    value.put("patchMode", 1);
                } else {
                    value.put("patchMode", 0);
                }
                if (!downloadFinish) {
                    EventLogManager.getInstance().track("leave_download", value);
                }
                if (startDecompress) {
                    startDecompress = false;
                    HashMap<String, Object> value1 = new HashMap<>();
                    if (isUseMobileData) {
                        value1.put("state", 102);
                    } else {
                        value1.put("state", 113);
                    }

                    value1.put("msg", "");
                    value1.put("code", 0);
                    value1.put("task_info", hgDownloadTaskInfo.getJSONObject());
                    if (needCompress) {
                        value1.put("compressed", 1);
                    } else {
                        value1.put("compressed", 0);
                    }
                    EventLogManager.getInstance().track("leave_decompress", value1);
                }
            }
        }

        //恢复下载回调，用于更新状态
        @Override
        public void onResume(long downloadSize) {
            synchronized (hgDownloadTaskInfo) {
                // No guard here: the task becomes 101 or 112 whatever state it was in.
                if (isUseMobileData) {
                    hgDownloadTaskInfo.setState(101);
                } else {
                    hgDownloadTaskInfo.setState(112);
                }
            }
        }

        @Override
        public void setDownloadTotalSize(long downloadSize) {
            // Replaces the sum computed from the file list with the size the service reports.
            totalDownloadSize = downloadSize;
        }

        @Override
        public void startDecompress() {
            // begin_decompress is logged only on the change from false to true, so repeated
            // callbacks do not log it again.
            if (!startDecompress) {
                EventLogManager.getInstance().track("begin_decompress", new HashMap<String, Object>());
            }
            startDecompress = true;
        }

        @Override
        public void success(long downloadSize) {
            // Cleared first, so a later pause or cancel does not log a second leave_decompress for
            // this decompression.
            startDecompress = false;


            synchronized (hgDownloadTaskInfo) {
                hgDownloadTaskInfo.setState(105);
            }

            HashMap<String, Object> value = new HashMap<>();
            value.put("state", 105);
            value.put("msg", "");
            value.put("code", 0);
            value.put("task_info", hgDownloadTaskInfo.getJSONObject());
            // success always logs leave_decompress and does not unbind the service; finishTask,
            // called later from state 105, is what asks the service to finish.
            if (needCompress) {
                value.put("compressed", 1);
            } else {
                value.put("compressed", 0);
            }
            EventLogManager.getInstance().track("leave_decompress", value);
        }
    };


    // 获取服务是否可以被打断状态
    boolean canBeInterrupted() {
        // Negates HGDownloadKt.checkState for notInterruptedState (107 to 111) and the current
        // state.
        return !HGDownloadKt.checkState(notInterruptedState, hgDownloadTaskInfo.getState());
    }

    // 获取服务是否可以被恢复状态
    boolean canBeResume() {
        return HGDownloadKt.checkState(canResumeState, hgDownloadTaskInfo.getState());
    }

    // 取消并清除下载
    int cancelAndClearDownload() {
        // Returns -100 for a task already closed at 106 and -207 while a cancel is already under
        // way at 110.
        if (hgDownloadTaskInfo.getState() == 106) {
            return -100;
        }
        if (hgDownloadTaskInfo.getState() == 110 || hgDownloadTaskInfo.getState() == 106) {
            return -207;
        }
        // 110 is set before the semaphore may block, so a second cancel call made meanwhile gets
        // -207. If acquire is interrupted, the stack trace is printed and the service is still
        // called.
        hgDownloadTaskInfo.setState(110);
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The listener's onCanceled later returns the permit and, when asked, deletes the
        // downloaded files.
        hgDownloadServiceKt.cancelAndClear(versionId, hgDownloadTaskListener);
        return 0;
    }

    // 取消下载
    int cancelDownload() {
        // Same checks and codes as cancelAndClearDownload; only the service call differs.
        if (hgDownloadTaskInfo.getState() == 106) {
            return -100;
        }
        if (hgDownloadTaskInfo.getState() == 110 || hgDownloadTaskInfo.getState() == 106) {
            return -207;
        }
        hgDownloadTaskInfo.setState(110);
        // Like cancelAndClearDownload, a permit is taken before calling the service.
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        hgDownloadServiceKt.cancel(versionId, hgDownloadTaskListener);
        return 0;
    }

    // 允许使用流量下载，并更新当前状态
    int enableMobileData() {
        // Returns -209 if mobile data is already allowed.
        if (hgDownloadTaskInfo.getState() == 106) {
            return -100;
        }
        if (!isUseMobileData) {
            isUseMobileData = true;
            hgDownloadServiceKt.enableMobileData();

            // Moves the task to the mobile-data partner of its current state, 112 to 101 and 113
            // to 102, so the pairing used by the callbacks stays consistent.
            if (hgDownloadTaskInfo.getState() == 112) {
                hgDownloadTaskInfo.setState(101);
            } else if (hgDownloadTaskInfo.getState() == 113) {
                hgDownloadTaskInfo.setState(102);
            }
        } else {
            return -209;
        }
        return 0;
    }

    // 结束已完成的任务
    int finishTask() {
        // Only a task at 105 can be finished. It moves to 111 and the service is told to finish;
        // every other live state returns -203.
        if (hgDownloadTaskInfo.getState() == 106) {
            return -100;
        }
        if (hgDownloadTaskInfo.getState() == 105) {
            hgDownloadTaskInfo.setState(111);
            hgDownloadServiceKt.finishTask();
            return 0;
        }
        return -203;
    }


    //获取恢复下载任务信息的Json
    public JSONObject getDataJson() {
        // Saves the values the first constructor takes, so a task can be rebuilt later. If any put
        // throws, null is returned instead of a partial object.
        JSONObject jo = new JSONObject();
        try {
            jo.put("taskId", taskId);
            jo.put("versionId", versionId);
            jo.put("lastUpdateTime", lastUpdateTime);
            jo.put("decompressPath", decompressPath);
            jo.put("needCompress", needCompress);
            jo.put("usePatch", usePatch);
            jo.put("rootPath", rootPath);
            return jo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rebuilds a saved task. isUseMobileData still has its default of false here, so the starting
     * state is 113. A null file list gives 209, which resumeDownload refuses with -201 but
     * startDownload accepts, because it is 200 or more.
     */
    public HGDownloadTask(Context context, HGDownloadTaskManagement hgDownloadTaskManagement, String versionId, long taskId, String downloadPath, String decompressPath, String rootPath, boolean usePatch, long lastUpdateTime, List<HGDownloadBase> hgDownloadFileList, Semaphore semaphore, HGDownloadKtBase hgDownloadServiceKt, ScheduledThreadPoolExecutor workThread, boolean needCompress) {
        super();

        this.context = context;
        this.hgDownloadTaskManagement = hgDownloadTaskManagement;
        this.versionId = versionId;
        this.taskId = taskId;
        this.downloadPath = downloadPath;
        this.decompressPath = decompressPath;
        this.hgDownloadFileList = hgDownloadFileList;
        this.semaphore = semaphore;
        this.hgDownloadServiceKt = hgDownloadServiceKt;
        this.lastUpdateTime = lastUpdateTime;
        this.workThread = workThread;
        this.needCompress = needCompress;
        this.rootPath = rootPath;
        this.usePatch = usePatch;

        if (isUseMobileData) {
            hgDownloadTaskInfo.setState(102);
        } else {
            hgDownloadTaskInfo.setState(113);
        }

        if (hgDownloadFileList == null) {
            hgDownloadTaskInfo.setState(209);
        } else {
            for (HGDownloadBase hgDownloadBase : hgDownloadFileList) {
                // Type 1 entries are cast to HGDownloadFolders and count their patchSize; all
                // others are cast to HGDownloadFile. For example, a folder with patchSize 300 and
                // a file of size 200 give a total of 500.
                if (hgDownloadBase.getType() == 1) {
                    totalDownloadSize += ((HGDownloadFolders) hgDownloadBase).patchSize;
                } else {
                    totalDownloadSize += ((HGDownloadFile) hgDownloadBase).size;
                }
            }
        }

    }


    /**
     * Creates a new task whose id and timestamp are both the current time. The file list must not
     * be null, because the loop below reads it without a check, and needCompress keeps its default
     * of true.
     */
    public HGDownloadTask(Context context, HGDownloadTaskManagement hgDownloadTaskManagement, String versionId, String downloadPath, String decompressPath, String rootPath, boolean usePatch, List<HGDownloadBase> hgDownloadFileList, Semaphore semaphore, HGDownloadKtBase hgDownloadServiceKt, ScheduledThreadPoolExecutor workThread) {
        this.context = context;
        this.hgDownloadTaskManagement = hgDownloadTaskManagement;
        this.versionId = versionId;
        this.downloadPath = downloadPath;
        this.decompressPath = decompressPath;
        this.hgDownloadFileList = hgDownloadFileList;
        this.semaphore = semaphore;
        this.usePatch = usePatch;
        this.rootPath = rootPath;
        this.hgDownloadServiceKt = hgDownloadServiceKt;

        taskId = System.currentTimeMillis();
        lastUpdateTime = System.currentTimeMillis();
        this.workThread = workThread;

        if (isUseMobileData) {
            hgDownloadTaskInfo.setState(102);
        } else {
            hgDownloadTaskInfo.setState(113);
        }

        for (HGDownloadBase hgDownloadBase : hgDownloadFileList) {
            if (hgDownloadBase.getType() == 1) {
                totalDownloadSize += ((HGDownloadFolders) hgDownloadBase).patchSize;
            } else {
                totalDownloadSize += ((HGDownloadFile) hgDownloadBase).size;
            }
        }

    }

    // 网络变化时根据当前网络暂停或恢复下载
    void netWorkChange() {
        // Reacts only to the exact labels "Mobile data" and "Wi-Fi" from getNetworkType. A task at
        // 112 on mobile data is paused, and a task at 113 on Wi-Fi is resumed. Any other label, or
        // an empty one, changes nothing.
        if (context != null) {
            String mNetWorkState = HGDownloadKt.getNetworkType(context);
            if (!TextUtils.isEmpty(mNetWorkState)) {
                if (mNetWorkState.equals("Mobile data")) {
                    if (hgDownloadTaskInfo.getState() == 112) {
                        pauseDownload();
                    }

                } else if (mNetWorkState.equals("Wi-Fi")) {
                    if (hgDownloadTaskInfo.getState() == 113) {
                        resumeDownload();
                    }
                }
            }
        }
    }


    // 暂停下载
    int pauseDownload() {
        if (hgDownloadTaskInfo.getState() == 106) {
            return -100;
        }
        // A running task moves to 108 before the service is paused; the listener's onPaused later
        // sets 102 or 113.
        if (hgDownloadTaskInfo.getState() == 101
                || hgDownloadTaskInfo.getState() == 112
                || hgDownloadTaskInfo.getState() == 104) {
            hgDownloadTaskInfo.setState(108);
            hgDownloadServiceKt.pause();
        } else if (hgDownloadTaskInfo.getState() == 105) {
            hgDownloadServiceKt.pause();
            if (isUseMobileData) {
                hgDownloadTaskInfo.setState(102);
            } else {
                hgDownloadTaskInfo.setState(113);
            }
            return 0;
        } else {
            // Any state other than 101, 112, 104 or 105 cannot be paused and returns -200.
            return -200;
        }
        return 0;
    }

    // 恢复下载
    int resumeDownload() {
        if (hgDownloadTaskInfo.getState() == 106) {
            return -100;
        }
        // Checked before the general state test, because 209 is 200 or more and would otherwise
        // pass it.
        if (hgDownloadTaskInfo.getState() == 209) {
            return -201;
        }
        String mNetWorkState = HGDownloadKt.getNetworkType(context);
        // Without mobile-data permission the resume is refused with -208 while on mobile data. A
        // null network type does not block it.
        if (!isUseMobileData && mNetWorkState != null && mNetWorkState.equals("Mobile data")) {
            return -208;
        }
        // Only 102, 113 or a state of 200 or more can be resumed; other states return -201.
        if (hgDownloadTaskInfo.getState() != 102 &&
                hgDownloadTaskInfo.getState() < 200 &&
                hgDownloadTaskInfo.getState() != 113) {
            return -201;
        }
        // The shared exception record and the per-run flags are reset before either path, so a
        // failure logged later reports only this run's error.
        HGDownloadConst.ExceptionSaver.setExceptionTrack("", "");
        HGDownloadConst.ExceptionSaver.setErrorCode(0);
        startDecompress = false;
        downloadFinish = false;
        //服务能直接恢复时继续下载
        if (hgDownloadServiceKt.resume()) {

            // The info is cleared and set to 109, while the service's later onResume callback sets
            // 101 or 112.
            hgDownloadTaskInfo.clear();
            hgDownloadTaskInfo.setState(109);
            lastUpdateTime = System.currentTimeMillis();
            hgDownloadTaskManagement.updateTaskMap();

            EventLogManager.getInstance().track("begin_download", new HashMap<String, Object>());

        } else {
            //无法直接恢复时重新开始下载
            startDownload(context, hgDownloadFileList, isUseMobileData, needCompress, isFolder);
        }
        return 0;
    }

    // 开始下载
    synchronized long startDownload(Context activity, List<HGDownloadBase> hgDownloadFileList, boolean isUseMobileData, boolean needCompress, boolean isFolder) {
        // Only 102, 106, 113 or a state of 200 or more may start; any running or in-between state
        // returns -101.
        if (!(hgDownloadTaskInfo.getState() == 102 ||
                hgDownloadTaskInfo.getState() >= 200 ||
                hgDownloadTaskInfo.getState() == 106 ||
                hgDownloadTaskInfo.getState() == 113
        )) {
            return -101;
        }
        // The arguments replace the task's stored settings, so later resumes and pauses use them
        // too.
        this.isUseMobileData = isUseMobileData;
        this.needCompress = needCompress;
        this.isFolder = isFolder;
        HGDownloadConst.ExceptionSaver.setExceptionTrack("", "");
        HGDownloadConst.ExceptionSaver.setErrorCode(0);

        this.hgDownloadFileList = hgDownloadFileList;
        lastUpdateTime = System.currentTimeMillis();
        hgDownloadTaskManagement.updateTaskMap();
        //首次启动时生成任务ID
        if (taskId == 0) {
            taskId = System.currentTimeMillis();
        }
        totalDownloadSize = 0;
        String mNetWorkState = HGDownloadKt.getNetworkType(activity);
        // Starts when mobile data is allowed, when the network type is unknown, or when the
        // network is not mobile data.
        if (isUseMobileData || mNetWorkState == null || !mNetWorkState.equals("Mobile data")) {
            hgDownloadTaskInfo.clear();
            hgDownloadTaskInfo.setState(107);
            startDecompress = false;
            downloadFinish = false;
            // On Android 13 and later, a missing POST_NOTIFICATIONS permission is requested by
            // casting the context to Activity. In that case the caller must pass an Activity, or
            // the cast throws ClassCastException.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (activity.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    ((Activity) (activity)).requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 1);
                }
            }
            //通过下载服务开始下载
            hgDownloadServiceKt.startDownload(activity, versionId, downloadPath, decompressPath, rootPath, usePatch, this.hgDownloadFileList, taskId, isUseMobileData, needCompress, isFolder, hgDownloadTaskListener);
            EventLogManager.getInstance().track("begin_download", new HashMap<String, Object>());
        } else {
            // On mobile data without permission the service is not called and the state is left
            // unchanged. Only the total size is recomputed from the list, and the task id is still
            // returned.
            totalDownloadSize = 0;
            for (HGDownloadBase hpgDownloadBase : hgDownloadFileList) {
                if (hpgDownloadBase.getType() == 1) {
                    totalDownloadSize += ((HGDownloadFolders) hpgDownloadBase).patchSize;
                } else {
                    totalDownloadSize += ((HGDownloadFile) hpgDownloadBase).size;
                }
            }
        }
        return taskId;
    }

    // 获取下载总文件大小
    synchronized long getTotalDownloadSize() {
        // -100 means the task is closed at 106; otherwise this is the last computed or reported
        // total.
        if (hgDownloadTaskInfo.getState() == 106) {
            return -100;
        }
        return totalDownloadSize;
    }

    // 获取已下载大小
    synchronized long getDownloadSize() {
        if (hgDownloadTaskInfo.getState() == 106) {
            return -100;
        }
        // The size is asked from the service only in states 105, 103, 112, 104 and 101; every
        // other live state returns -205.
        if (!(hgDownloadTaskInfo.getState() == 105 || hgDownloadTaskInfo.getState() == 103
                || hgDownloadTaskInfo.getState() == 112 || hgDownloadTaskInfo.getState() == 104
                || hgDownloadTaskInfo.getState() == 101
        )) {
            return -205;
        }
        return hgDownloadServiceKt.getDownloadSize();
    }

    // 获取解压进度
    synchronized int getDecompressProgress() {
        if (hgDownloadTaskInfo.getState() == 106) {
            return -100;
        }
        // Decompression progress is available only in 112, 101, 104 and 105; every other live
        // state returns -206.
        if (!(hgDownloadTaskInfo.getState() == 112 || hgDownloadTaskInfo.getState() == 101
                || hgDownloadTaskInfo.getState() == 104 || hgDownloadTaskInfo.getState() == 105
        )) {
            return -206;
        }
        return hgDownloadServiceKt.getDecompressProgress();
    }

    //获取下载速度
    synchronized long getDownloadSpeed() {
        if (hgDownloadTaskInfo.getState() == 106) {
            return -100;
        }
        if (!(hgDownloadTaskInfo.getState() == 112 ||
                hgDownloadTaskInfo.getState() == 101
        )) {
            // A task past its download, at 103, 104 or 105, reports speed 0 instead of an error
            // code; every other state returns -204.
            if (hgDownloadTaskInfo.getState() == 103 ||
                    hgDownloadTaskInfo.getState() == 104 ||
                    hgDownloadTaskInfo.getState() == 105) {
                return 0;
            }
            return -204;
        }

        return hgDownloadServiceKt.getDownloadSpeed();
    }

    synchronized int getTaskStatus() {
        if (hgDownloadTaskInfo.getState() == 106) {
            return -100;
        }
        // In folder mode, a task at 105 whose shared list of failed patches is not empty reports
        // 306 instead of 105.
        if (isFolder && hgDownloadTaskInfo.getState() == 105) {
            if (HGDownloadConst.PatchFailedSaver.getFailedList().length() > 0) {
                return 306;
            }
        }
        return hgDownloadTaskInfo.getState();
    }

    /**
     * Returns the live object used as the callbacks' lock, not a snapshot.
     */
    public HGDownloadTaskInfo getHgDownloadTaskInfo() {
        return hgDownloadTaskInfo;
    }

    /**
     * Sets 110 without checking the current state. If more than two permits are free, all of them
     * are taken; otherwise one is taken. For example, with 5 free it takes 5, while onInterrupted
     * releases 1.
     */
    synchronized void tryCancel() {
        hgDownloadTaskInfo.setState(110);
        try {
            if (semaphore.availablePermits() > 2) {
                semaphore.acquire(semaphore.availablePermits());
            } else {
                semaphore.acquire();
            }
            // Skipped when acquire is interrupted, so the service is only asked to interrupt once
            // a permit is held.
            hgDownloadServiceKt.interrupt(versionId, hgDownloadTaskListener);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    String getTaskInfo() {
        // A closed task reports a fresh info object holding only -100, written without folder ids.
        if (hgDownloadTaskInfo.getState() == 106) {
            HGDownloadTaskInfo tem = new HGDownloadTaskInfo();
            tem.setState(-100);
            return tem.toStringWithOutFolderId();
        } else {
            // Same 306 rule as getTaskStatus, but the reply is a fresh info object holding only
            // 306, not the task's details.
            if (isFolder && hgDownloadTaskInfo.getState() == 105) {
                if (HGDownloadConst.PatchFailedSaver.getFailedList().length() > 0) {
                    HGDownloadTaskInfo tem = new HGDownloadTaskInfo();
                    tem.setState(306);
                    return tem.toString();
                }
            }
        }

        return hgDownloadTaskInfo.toString();
    }

    long getTaskId() {
        return taskId;
    }

    String getVersionId() {
        return versionId;
    }


}
