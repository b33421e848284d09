/*
 * Coordinates download tasks for an SDK, with one HGDownloadTask per version key and at most one
 * active task in hgDownloadTaskOnWork. init runs once on a single-thread executor: it reads
 * index.json, rebuilds a task for each entry (with its pending file list taken from that version's
 * management JSON when present), writes the index back, clears caches of unknown tasks, and sets
 * sdkState to 100. Most operations return -300 until then, and otherwise find tasks by taskId in
 * the concurrent map. Switching the active task cancels the current one and waits on the shared
 * one-permit semaphore first. After a successful start or resume, the map is serialized back into
 * index.json through updateTaskMap.
 */
package com.quadavio.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.quadavio.download.contacts.EventLogManager;
import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadConfig;
import com.quadavio.download.contacts.HGDownloadFile;
import com.quadavio.download.contacts.HGDownloadFolders;
import com.quadavio.download.contacts.HGDownloadTaskInfo;
import com.quadavio.download.contacts.HGGameFile;
import com.quadavio.download.utils.HGDownloadKt;
import com.quadavio.download.utils.LogHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tasks are keyed by "file_" or "folder_" plus the caller's version id, and checkHashMapSize
 * evicts an older entry before a new task is registered.
 */
public class HGDownloadTaskManagement {
    /**
     * Chosen once in loadLocalConfig and passed to every task built by this manager, so it must be
     * set before any task is created.
     */
    private HGDownloadKtBase hgDownloadServiceKt;
    /**
     * In-memory copy of index.json, with one element per task data JSON; updateTaskMap rebuilds it
     * and updateIndex writes it out.
     */
    private JSONArray indexFileJson;
    /**
     * Assigned only inside the init runnable, so index writes depend on init having run.
     */
    private File indexFile;
    /**
     * The one task that start, pause, resume and finish act on first; taskRemove sets it back to
     * null.
     */
    private HGDownloadTask hgDownloadTaskOnWork;
    private HGDownloadConfig hgDownloadConfig;
    // SDK 初始化状态
    private int sdkState = 114;

    /**
     * Root for all task folders and index.json: the configured download path plus "/HGDownload".
     */
    private String downloadPath = "";
    /**
     * Fair single-permit semaphore handed to every task; the manager acquires and at once releases
     * it to wait until the permit is free before starting another task.
     */
    private Semaphore semaphore = new Semaphore(1, true);
    /**
     * ConcurrentHashMap, so iterating keySet while other threads call removeTask or put does not
     * throw ConcurrentModificationException.
     */
    private final Map<String ,HGDownloadTask> hgDownloadTaskHashMap = new ConcurrentHashMap<>();
    /**
     * Static single-thread executor shared by all instances, so init, cache clearing and
     * clearUselessFiles jobs run one at a time in the order they were submitted.
     */
    private static final ScheduledThreadPoolExecutor mainRunThreadPool = new ScheduledThreadPoolExecutor(1);
    /**
     * Static single-thread executor given to each task for its own work.
     */
    private static final ScheduledThreadPoolExecutor workThreadPool = new ScheduledThreadPoolExecutor(1);
    /**
     * With a limit of 1, checkHashMapSize removes one existing entry whenever the map is
     * non-empty, before it adds the new key.
     */
    private final int MAX_TASK_SIZE = 1;
    // 定义常量 NET_WORK_CHANGE，表示网络连接发生变化的 action
    private final String NET_WORK_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    // 监听网络状态的广播接收器
    private final BroadcastReceiver netWorkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or an empty action is dropped before the action string is compared.
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            // 如果接收到的广播是网络连接发生变化时发出的，即 CONNECTIVITY_CHANGE 广播
            HGDownloadTask taskOnWork = hgDownloadTaskOnWork;
            if (intent.getAction().equals(NET_WORK_CHANGE) && taskOnWork!=null) {
                // 调用下载任务管理器的网络发生变化的方法
                taskOnWork.netWorkChange();
            }
        }
    };

    /**
     * Bytes still to fetch for a folder task: the sum of patch sizes, minus bytes already on disk
     * for each patch (finished or .downloading), minus bytes recorded per patchUrl in the
     * decompress JSON. Example: patches of 100 and 200 bytes, a finished 100-byte file for the
     * first, and a decompress record of 50 for the second give 300 - 100 - 50 = 150.
     */
    long GetEstimatedDownloadFolderSize(String versionId, List<HGDownloadFolders> hgDownloadBases){
        long estimatedDownloadSize = 0;
        for(HGDownloadFolders hgDownloadBase : hgDownloadBases){
            estimatedDownloadSize += hgDownloadBase.getPatchSize();
        }
        // Same "folder_" prefix that startDownloadFolder uses for its key, so this reads that
        // task's own directory.
        String folderId = "folder_" + versionId;
        File folderManagement = new File(downloadPath+"/"+folderId+"/"+folderId+".json");
        long alreadyDownloadSize1 = 0;
        // With no management JSON nothing counts as downloaded, and only the decompress record is
        // subtracted.
        if (folderManagement.exists()) {
            StringBuilder jsonString = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new FileReader(folderManagement))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    jsonString.append(line);
                }
                JSONObject json = new JSONObject(jsonString.toString());
                // getJSONObject throws when "downloadData" is absent, and the catch below then
                // leaves alreadyDownloadSize1 at 0.
                JSONObject downloadData = json.getJSONObject("downloadData");
                for(HGDownloadFolders hgDownloadBase : hgDownloadBases) {
                    // downloadData maps each patch URL to an entry whose fileName names the file
                    // inside the download folder.
                    JSONObject hgDownloadBaseJson = downloadData.optJSONObject(hgDownloadBase.patchUrl);
                    String fileName = "";
                    if(hgDownloadBaseJson != null ){
                        fileName = hgDownloadBaseJson.optString("fileName","");
                    }
                    if(!fileName.equals("")) {
                        File downloadFile = new File(downloadPath+"/"+folderId+"/download/"+fileName);
                        long downloadTemp = 0;
                        // A completed file is measured first; if it is absent, the partial
                        // ".downloading" file is measured; if neither exists the patch adds
                        // nothing.
                        if(downloadFile.exists()) {
                            downloadTemp = downloadFile.length();
                        }else{
                            File downloadingFile = new File(downloadPath+"/"+folderId+"/download/"+fileName+".downloading");
                            if(downloadingFile.exists()) {
                                downloadTemp = downloadingFile.length();
                            }else{
                                continue;
                            }
                        }
                        alreadyDownloadSize1 += downloadTemp;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The decompress JSON is a flat object from patch URL to a byte count, and URLs not
        // present count as 0.
        File decompressFolderManagement = new File(downloadPath+"/"+folderId+"//"+folderId+"-decompress.json");
        long alreadyDownloadSize2 = 0;
        if (decompressFolderManagement.exists()) {
            StringBuilder jsonString = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new FileReader(decompressFolderManagement))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    jsonString.append(line);
                }
                JSONObject decompressJson = new JSONObject(jsonString.toString());
                for(HGDownloadFolders hgDownloadBase : hgDownloadBases){
                    alreadyDownloadSize2 += decompressJson.optLong(hgDownloadBase.patchUrl,0);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else{
            LogHelper.Log(LogHelper.W_LOG,"notExist");
        }
        LogHelper.Log(LogHelper.W_LOG,"+++++++++++++++alreadyDownloadSize2:"+(alreadyDownloadSize1+alreadyDownloadSize2));
        // The two subtotals are combined only here, after both files have been read independently.
        return estimatedDownloadSize - alreadyDownloadSize1 - alreadyDownloadSize2;
    }

    /**
     * File-task twin of the folder estimate: it uses the "file_" prefix, each file's size and its
     * url as the key in both JSON files.
     */
    long getEstimatedDownloadSize(String fileId, List<HGDownloadFile> hgDownloadBases){
        long estimatedDownloadSize = 0;
        for(HGDownloadFile hgDownloadBase : hgDownloadBases){
            estimatedDownloadSize += hgDownloadBase.getSize();
        }
        String folderId = "file_" + fileId;
        // The management JSON lives at file_<id>/file_<id>.json next to the download subfolder.
        File folderManagement = new File(downloadPath+"/"+folderId+"/"+folderId+".json");
        long alreadyDownloadSize1 = 0;
        if (folderManagement.exists()) {
            StringBuilder jsonString = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new FileReader(folderManagement))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    jsonString.append(line);
                }
                JSONObject json = new JSONObject(jsonString.toString());
                JSONObject downloadData = json.getJSONObject("downloadData");
                for(HGDownloadFile hgDownloadBase : hgDownloadBases) {
                    // Entries are looked up by the download URL; a file with no entry or an empty
                    // fileName is not counted.
                    JSONObject hgDownloadBaseJson = downloadData.optJSONObject(hgDownloadBase.url);
                    String fileName = "";
                    if(hgDownloadBaseJson != null ){
                        fileName = hgDownloadBaseJson.optString("fileName","");
                    }
                    if(!fileName.equals("")) {
                        File downloadFile = new File(downloadPath + "/" + folderId + "/download/" + fileName);
                        long downloadTemp = 0;
                        // A finished file takes precedence over a ".downloading" partial with the
                        // same name.
                        if (downloadFile.exists()) {
                            downloadTemp = downloadFile.length();
                        } else {
                            File downloadingFile = new File(downloadPath + "/" + folderId + "/download/" + fileName + ".downloading");
                            if (downloadingFile.exists()) {
                                downloadTemp = downloadingFile.length();
                            } else {
                                continue;
                            }
                        }
                        alreadyDownloadSize1 += downloadTemp;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Decompressed byte counts are added even when the management file was missing.
        File decompressFolderManagement = new File(downloadPath+"/"+folderId+"/"+folderId+"-decompress.json");
        long alreadyDownloadSize2 = 0;
        if (decompressFolderManagement.exists()) {
            StringBuilder jsonString = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new FileReader(decompressFolderManagement))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    jsonString.append(line);
                }
                JSONObject decompressJson = new JSONObject(jsonString.toString());
                for(HGDownloadFile hgDownloadBase : hgDownloadBases){
                    alreadyDownloadSize2 += decompressJson.optLong(hgDownloadBase.url,0);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else{
            LogHelper.Log(LogHelper.W_LOG,"notExist");
        }
        LogHelper.Log(LogHelper.W_LOG,"+++++++++++++++alreadyDownloadSize2:"+(alreadyDownloadSize1+alreadyDownloadSize2));
        // Example: sizes 50 and 70, a 20-byte partial for the first, and 70 recorded as
        // decompressed for the second give 120 - 20 - 70 = 30.
        return estimatedDownloadSize - alreadyDownloadSize1 - alreadyDownloadSize2;
    }

    /**
     * Reads assets/HGDownloadConfig.json to pick the service implementation. If the asset is
     * missing, the empty text fails to parse and disableService stays false, which selects
     * HGDownloadServiceKt.
     */
    private void loadLocalConfig(Context context){
        StringBuilder json = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("HGDownloadConfig.json")))) {
            String line = "";
            while ((line = in.readLine()) != null) {
                json.append(line);
            }
        } catch (IOException e) {
            LogHelper.Log(LogHelper.W_LOG,e.toString());
        }
        boolean disableService = false;
        try {
            JSONObject object = new JSONObject(json.toString());
            disableService = object.optBoolean("disableService",false);
        } catch (JSONException e) {
            LogHelper.Log(LogHelper.W_LOG,e.toString());
        }
        // Only the first successful call picks the implementation; later calls keep the existing
        // one.
        if (hgDownloadServiceKt==null){
            if (disableService)
                hgDownloadServiceKt = new HGDownloadActivityKt();
            else
                hgDownloadServiceKt = new HGDownloadServiceKt();
        }
    }

    /**
     * Stores the config and path on the caller's thread and queues the loading work. Calls to
     * other operations made before the runnable finishes receive -300.
     */
    void init(Context context,HGDownloadConfig config){
        EventLogManager.getInstance().init(context);// 初始化事件日志
        hgDownloadConfig = config;// 下载配置
        // These two assignments run on every call, even when loading was already done by an
        // earlier call.
        downloadPath = hgDownloadConfig.getDownloadPath()+"/HGDownload";// 下载路径

        // Loading runs only from state 114, so repeated init calls do not rebuild the task map.
        if(sdkState== 114) {
            // 开始初始化
            sdkState = 115;
            // 内部缓存线程池加载 index
            mainRunThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // 加载本地配置
                    loadLocalConfig(context);
                    // If the HGDownload folder exists, any saved index is reloaded; otherwise this
                    // is treated as a first run.
                    File file = new File(downloadPath);
                    // 判断文件是否初始化
                    if (file.exists()) {
                        // indexFile 初始化，indexFile 可用 indexFile.exists() 来判断是否存在
                        indexFile = new File(downloadPath + "/index.json");
                        if (indexFile.exists()) {
                            // 索引存在，则加载索引
                            indexFileJson = null;
                            StringBuilder jsonString = new StringBuilder();
                            try (BufferedReader reader = new BufferedReader(new FileReader(indexFile))) {
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    jsonString.append(line);
                                }
                                indexFileJson = new JSONArray(jsonString.toString());
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A corrupt or unreadable index turns into an empty list, so no tasks
                            // are restored.
                            if (indexFileJson == null) {
                                // 加载失败则创建一个新的加载
                                indexFileJson = new JSONArray();
                            }
                            // 遍历所有存在的下载任务记录，加入索引表
                            for (int i = 0; i < indexFileJson.length(); i++) {
                                try {
                                    String indexs = indexFileJson.getString(i);
                                    JSONObject indexJson = new JSONObject(indexs);
                                    // The per-version management file sits at
                                    // <versionId>/<versionId>.json under the download root.
                                    String versionManagementPath = downloadPath + "/" + indexJson.getString("versionId") + "/" + indexJson.getString("versionId") + ".json";
                                    File managementFile = new File(versionManagementPath);
                                    // 判断版本管理文件是否存在
                                    if (!managementFile.exists()) {
                                        // 管理文件不存在则直接加入索引表
                                        hgDownloadTaskHashMap.put(indexJson.getString("versionId"), new HGDownloadTask(context, HGDownloadTaskManagement.this, indexJson.getString("versionId"),
                                                indexJson.getLong("taskId"), downloadPath, indexJson.getString("decompressPath"), indexJson.optString("rootPath"),
                                                indexJson.optBoolean("usePatch", false), indexJson.getLong("lastUpdateTime"), null, semaphore, hgDownloadServiceKt,
                                                workThreadPool, indexJson.getBoolean("needCompress")));
                                    } else {
                                        // If the management file cannot be read or parsed,
                                        // managementJson stays null and the task is rebuilt
                                        // without a file list.
                                        StringBuilder managementJsonString = new StringBuilder();
                                        JSONObject managementJson = null;
                                        try (BufferedReader reader = new BufferedReader(new FileReader(managementFile))) {
                                            String line;
                                            while ((line = reader.readLine()) != null) {
                                                managementJsonString.append(line);
                                            }
                                            managementJson = new JSONObject(managementJsonString.toString());
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // 加载下载索引，未完成的下载任务文件列表
                                        List<HGDownloadBase> hgFiles = new LinkedList<>();
                                        if (managementJson != null && managementJson.length() > 0) {
                                            // A downloadType of 1 makes every entry an
                                            // HGDownloadFolders; any other value, or no key at
                                            // all, makes them HGDownloadFile.
                                            boolean downloadType = false;
                                            if (managementJson.has("downloadType")) {
                                                downloadType = managementJson.optInt("downloadType", -1) == 1;
                                            }
                                            if (managementJson.has("downloadData")) {
                                                JSONObject managementDataJson = managementJson.getJSONObject("downloadData");
                                                Iterator<String> hgDownloadFilesJson = managementDataJson.keys();
                                                while (hgDownloadFilesJson.hasNext()) {
                                                    try {
                                                        JSONObject hgFile = managementDataJson.getJSONObject(hgDownloadFilesJson.next());
                                                        if(downloadType){
                                                            hgFiles.add(new HGDownloadFolders().byJson(hgFile));
                                                        }else {
                                                            hgFiles.add(new HGDownloadFile().byJson(hgFile));
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                            }
                                        }

                                        // The recovered list is passed only when it is non-empty;
                                        // otherwise the task gets null as when no management file
                                        // exists.
                                        if (managementJson != null && managementJson.length() > 0 && hgFiles.size() > 0) {
                                            hgDownloadTaskHashMap.put(indexJson.getString("versionId"), new HGDownloadTask(context, HGDownloadTaskManagement.this, indexJson.getString("versionId"),
                                                    indexJson.getLong("taskId"), downloadPath, indexJson.getString("decompressPath"), indexJson.optString("rootPath"),
                                                    indexJson.optBoolean("usePatch", false), indexJson.getLong("lastUpdateTime"), hgFiles, semaphore, hgDownloadServiceKt,
                                                    workThreadPool, indexJson.getBoolean("needCompress")));
                                        } else {
                                            // 没有可恢复的文件列表，不带文件列表加入索引表
                                            hgDownloadTaskHashMap.put(indexJson.getString("versionId"), new HGDownloadTask(context, HGDownloadTaskManagement.this, indexJson.getString("versionId"),
                                                    indexJson.getLong("taskId"), downloadPath, indexJson.getString("decompressPath"), indexJson.optString("rootPath"),
                                                    indexJson.optBoolean("usePatch", false), indexJson.getLong("lastUpdateTime"), null, semaphore, hgDownloadServiceKt,
                                                    workThreadPool, indexJson.getBoolean("needCompress")));
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            // The folder exists but has no index yet, so tracking starts with an
                            // empty list.
                            indexFileJson = new JSONArray();
                        }
                    } else {
                        // 首次使用，新建文件夹
                        file.mkdir();
                        // 初始化索引
                        indexFile = new File(hgDownloadConfig.getDownloadPath() + "/HGDownload" + "/index.json");
                        // The new index file is created by the updateIndex call below.
                        indexFileJson = new JSONArray();
                    }
                    // 更新索引表
                    updateIndex();
                    // 清除不在任务表中的缓存
                    String[] taskIds = hgDownloadTaskHashMap.keySet().toArray(new String[0]);
                    HGDownloadKt.clearCache(downloadPath,taskIds);
                    // 初始化完成
                    sdkState = 100;
                }
            });
        }
    }

    /**
     * Not synchronized, unlike the other taskId lookups. The map is scanned in full, so if two
     * tasks share an id, the last one seen wins.
     */
    String getTaskInfo(long taskId){
        if(sdkState!= 100){
            // SDK未初始化或未初始化成功
            HGDownloadTaskInfo downloadTaskInfo = new HGDownloadTaskInfo();
            downloadTaskInfo.setState(-300);
            return downloadTaskInfo.toStringWithOutFolderId();
        }
        // 通过 taskid 查询对应的任务
        HGDownloadTask targetTask = null;
        for (String key : hgDownloadTaskHashMap.keySet()) {
            // requireNonNull turns an entry removed between keySet iteration and get into a
            // NullPointerException.
            if (Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId) {
                targetTask = hgDownloadTaskHashMap.get(key);
            }
        }
        // Error states are returned as the same info string form the task itself produces, with
        // -100 for an unknown id.
        if(targetTask != null) {
            // 获取 taskinfo
            return targetTask.getTaskInfo();
        }else{
            // task 对应记录不存在
            HGDownloadTaskInfo downloadTaskInfo = new HGDownloadTaskInfo();
            downloadTaskInfo.setState(-100);
            return downloadTaskInfo.toStringWithOutFolderId();
        }
    }

    /**
     * Synchronized lookup by taskId that forwards to the task, with -300 before init and -100 for
     * an unknown id.
     */
    synchronized int getDecompressProgress(long taskId){
        if(sdkState!= 100){// SDK未初始化或未初始化成功
            return -300;
        }
        HGDownloadTask targetTask = null;
        for (String key : hgDownloadTaskHashMap.keySet()) {// 通过 taskid 查询对应的任务
            if (Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId) {
                targetTask = hgDownloadTaskHashMap.get(key);
            }
        }
        if(targetTask != null) {
            return targetTask.getDecompressProgress();
        }else{// task 对应记录不存在

            return -100;
        }
    }

    /**
     * Returns the task's downloaded byte count, or a negative code using the same -300 / -100
     * scheme.
     */
    synchronized long getDownloadSize(long taskId){
        if(sdkState!= 100){// SDK未初始化或未初始化成功
            return -300L;
        }
        // 通过 taskid 查询对应的任务
        HGDownloadTask targetTask = null;
        for (String key : hgDownloadTaskHashMap.keySet()) {
            if (Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId) {
                targetTask = hgDownloadTaskHashMap.get(key);
            }
        }
        if(targetTask != null) {
            return targetTask.getDownloadSize();
        }else{// task 对应记录不存在
            return -100L;
        }
    }

    /**
     * Returns the task's current speed, with the same negative codes for not-initialized and
     * not-found.
     */
    synchronized long getDownloadSpeed(long taskId){
        if(sdkState!= 100){// SDK未初始化或未初始化成功
            return -300L;
        }
        // 通过 taskid 查询对应的任务
        HGDownloadTask targetTask = null;
        for (String key : hgDownloadTaskHashMap.keySet()) {
            if (Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId) {
                targetTask = hgDownloadTaskHashMap.get(key);
            }
        }
        if(targetTask != null) {
            return targetTask.getDownloadSpeed();
        }else{// task 对应记录不存在
            return -100L;
        }
    }

    /**
     * Returns the task's total size, with the same negative codes; callers must tell codes from
     * sizes by sign.
     */
    synchronized long getTotalDownloadSize(long taskId){
        if(sdkState!= 100){// SDK未初始化或未初始化成功
            return -300L;
        }
        // 通过 taskid 查询对应的任务
        HGDownloadTask targetTask = null;
        for (String key : hgDownloadTaskHashMap.keySet()) {
            if (Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId) {
                targetTask = hgDownloadTaskHashMap.get(key);
            }
        }
        if(targetTask != null) {
            return targetTask.getTotalDownloadSize();
        }else{// task 对应记录不存在
            return -100L;
        }
    }

    /**
     * Returns the task's status code; -300 and -100 come from here, and other values come from the
     * task.
     */
    synchronized int getTaskStatus(long taskId){
        if(sdkState!= 100){// SDK未初始化或未初始化成功
            return -300;
        }
        // 通过 taskid 查询对应的任务
        HGDownloadTask targetTask = null;
        for (String key : hgDownloadTaskHashMap.keySet()) {
            if (Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId) {
                targetTask = hgDownloadTaskHashMap.get(key);
            }
        }
        if(targetTask != null) {
            return targetTask.getTaskStatus();
        }else{// task 对应记录不存在
            return -100;
        }
    }

    /**
     * Unsynchronized read, usable by callers to poll for the move from 115 to 100.
     */
    int getSdkState(){
        return sdkState;
    }

    // 任务表已满时移除最早更新的任务，再加入当前任务
    void checkHashMapSize(String key){
        // Finds the entry with the smallest lastUpdateTime. The first key seeds the minimum and
        // later keys replace it only if strictly older. Example: {file_A:t=10, file_B:t=5} with
        // key file_C removes file_B, then adds file_C.
        if (hgDownloadTaskHashMap.size()>=MAX_TASK_SIZE) {
            String lastTimeTemp = "";
            long lastTime = 0;
            for (String temp : hgDownloadTaskHashMap.keySet()) {
                if (lastTime==0) {
                    lastTime = Objects.requireNonNull(hgDownloadTaskHashMap.get(temp)).getLastUpdateTime();
                    lastTimeTemp = temp;
                } else if (Objects.requireNonNull(hgDownloadTaskHashMap.get(temp)).getLastUpdateTime()<lastTime) {
                    lastTime = Objects.requireNonNull(hgDownloadTaskHashMap.get(temp)).getLastUpdateTime();
                    lastTimeTemp = temp;
                }
            }
            // If the key being added was already present, it can be the one removed; it is put
            // back just below.
            hgDownloadTaskHashMap.remove(lastTimeTemp);
        }
        // Registers whatever is in hgDownloadTaskOnWork, so callers must assign the new task
        // before calling this.
        hgDownloadTaskHashMap.put(key,hgDownloadTaskOnWork);// 本次任务加入Hash表中
        updateTaskMap();// 更新索引表
        // Snapshot taken now, so the queued cleanup keeps exactly the tasks registered at this
        // point.
        String[] taskIds = hgDownloadTaskHashMap.keySet().toArray(new String[0]);
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                HGDownloadKt.clearCache(downloadPath,taskIds);// 根据任务列表清除缓存
            }
        });
    }

    /**
     * Rebuilds the index from each task's own data JSON, placing entries by a running position,
     * then writes the result to disk.
     */
    void updateTaskMap(){
        indexFileJson = new JSONArray();
        int i = 0;
        for (String key : hgDownloadTaskHashMap.keySet()) {
            try {
                JSONObject temp = Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getDataJson();
                if (temp!=null)
                    indexFileJson.put(i,temp);
                i++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        updateIndex();
    }

    /**
     * Starts or resumes a file download keyed "file_"+versionId. It returns a positive task id or
     * a negative code: -300 before init, -112 for a bad decompress path, -101 when the task cannot
     * resume or cannot be interrupted. Holding the monitor means the semaphore wait below also
     * blocks other synchronized calls.
     */
    synchronized long startDownload(Context context, String versionId, String url, String decompressPath,
                                    boolean needCompress, List<HGDownloadBase> hgFiles, boolean usePatch,boolean isPc) {
        if (sdkState!= 100)
            return -300L;// SDK未初始化或未初始化成功
        // 判断是否从压缩文件路径解压，压缩文件路径 不能是为解压路径的子文件夹
        if (hgDownloadConfig != null && decompressPath.contains(hgDownloadConfig.getDownloadPath()))
            return -112L;
        File file = new File(downloadPath);
        // Recreates the root if it was deleted since init, for example by clearAllTasks.
        if(!file.exists())
            file.mkdir();// 生成文件夹，初始化下载索引表
        // 生成下载任务管理表的key 需要唯一
        String keyCode = "file_" + versionId;
        // 生成下载任务管理文件 - indexFile
        updateIndex();
        long taskId;// 返回错误码or任务id
        // With no active task, a fresh task is always built, even if an entry for this key already
        // exists in the map.
        if (hgDownloadTaskOnWork==null) {//加载表后，任务状态为空
            hgDownloadTaskOnWork = new HGDownloadTask(context, this, keyCode, downloadPath, url, decompressPath,
                    needCompress, hgFiles, semaphore,hgDownloadServiceKt, workThreadPool);// 生成下载任务
            // Eviction and the index write happen before startDownload, so the new task is already
            // in the map when it starts.
            checkHashMapSize(keyCode);
            // The final false marks a file download; startDownloadFolder passes true there.
            taskId = hgDownloadTaskOnWork.startDownload(context,hgFiles,usePatch,isPc,false);// 启动下载任务
            hgDownloadTaskHashMap.put(keyCode,hgDownloadTaskOnWork);// 放入任务列表
            // Only a positive id is a success, so failed starts leave the index as
            // checkHashMapSize wrote it.
            if (taskId>0)
                updateTaskMap();// 更新索引表
            return taskId;
        }
        // 之前的任务和现在的是一样
        else if (hgDownloadTaskOnWork.getVersionId().equals(keyCode)){
            if (hgDownloadTaskOnWork.canBeResume()){
                taskId = hgDownloadTaskOnWork.startDownload(context,hgFiles,usePatch,isPc,false);// 启动下载任务
                hgDownloadTaskHashMap.put(keyCode,hgDownloadTaskOnWork);// 放入任务列表
                if (taskId>0)
                    updateTaskMap();// 更新索引表
                return taskId;
            }else
                return -101L;// 状态错误，任务无法恢复
        }
        else{// 已有其他下载任务
            // A different task is active: it is cancelled only if it allows interruption;
            // otherwise -101 is returned and it keeps running.
            if (hgDownloadTaskOnWork.canBeInterrupted()){// 判断是否可以被打断
                hgDownloadTaskOnWork.tryCancel();// 任务尝试终止
                try {
                    // Blocks until the single permit is free, then returns it at once so the task
                    // started next can take it.
                    semaphore.acquire();// 竞争信号量，尝试阻塞等待上一个任务释放信号量
                    semaphore.release();// 释放信号量
                    // Reuses an existing entry for this key, keeping its saved state, instead of
                    // building a new task.
                    hgDownloadTaskOnWork = hgDownloadTaskHashMap.get(keyCode);// 从hash表中获取hg下载任务
                    // 如果hash表中不存在，那么创建新的任务
                    if(hgDownloadTaskOnWork==null) {
                        hgDownloadTaskOnWork = new HGDownloadTask(context, this, keyCode, downloadPath, url, decompressPath,
                                needCompress,hgFiles, semaphore,hgDownloadServiceKt, workThreadPool);// 生成下载任务
                        checkHashMapSize(keyCode);
                    }
                    taskId = hgDownloadTaskOnWork.startDownload(context,hgFiles,usePatch,isPc,false);
                    hgDownloadTaskHashMap.put(keyCode,hgDownloadTaskOnWork);// 加入hash表中

                    if (taskId>0)
                        updateTaskMap();// 更新索引表
                    return taskId;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return -101L;
                }
            }else
                return -101L;
        }
    }

    /**
     * Folder variant of startDownload, keyed "folder_"+versionId. url is used as both source and
     * decompress path, compression is off, and the task starts in folder mode with isPc set to
     * false.
     */
    synchronized long startDownloadFolder(Context context, String versionId, String url,
                                          List<HGDownloadBase> hgFiles, boolean usePatch) {
        if (sdkState!= 100)
            return -300L;// SDK未初始化或未初始化成功
        // 判断是否从压缩文件路径解压，压缩文件路径 不能是为解压路径的子文件夹
        if (hgDownloadConfig != null && url.contains(hgDownloadConfig.getDownloadPath()))
            return -112L;
        File file = new File(downloadPath);
        if(!file.exists())
            file.mkdir();// 生成文件夹，初始化下载索引表
        // 生成下载任务管理表的key 需要唯一
        String keyCode = "folder_" + versionId;
        // 生成下载任务管理文件 - indexFile
        updateIndex();
        long taskId;// 返回错误码or任务id
        // Same three cases as startDownload: no active task, same key, or a different key that
        // must be interrupted.
        if (hgDownloadTaskOnWork==null) {//加载表后，任务状态为空
            hgDownloadTaskOnWork = new HGDownloadTask(context, this, keyCode, downloadPath, url, url,
                    false, hgFiles, semaphore,hgDownloadServiceKt, workThreadPool);// 生成下载任务
            checkHashMapSize(keyCode);
            taskId = hgDownloadTaskOnWork.startDownload(context,hgFiles,usePatch,false,true);// 启动下载任务
            hgDownloadTaskHashMap.put(keyCode,hgDownloadTaskOnWork);// 放入任务列表
            if (taskId>0)
                updateTaskMap();// 更新索引表
            return taskId;
        }
        // 之前的任务和现在的是一样
        else if (hgDownloadTaskOnWork.getVersionId().equals(keyCode)){
            if (hgDownloadTaskOnWork.canBeResume()){
                taskId = hgDownloadTaskOnWork.startDownload(context,hgFiles,usePatch,false,true);// 启动下载任务
                hgDownloadTaskHashMap.put(keyCode,hgDownloadTaskOnWork);// 放入任务列表
                if (taskId>0)
                    updateTaskMap();// 更新索引表
                return taskId;
            }else
                return -101L;// 状态错误，任务无法恢复
        }
        else{// 已有其他下载任务
            if (hgDownloadTaskOnWork.canBeInterrupted()){// 判断是否可以被打断
                hgDownloadTaskOnWork.tryCancel();// 任务尝试终止
                try {
                    // The same acquire-then-release wait as in startDownload, blocking other
                    // synchronized calls while it waits.
                    semaphore.acquire();// 竞争信号量，尝试阻塞等待上一个任务释放信号量
                    semaphore.release();// 释放信号量
                    hgDownloadTaskOnWork = hgDownloadTaskHashMap.get(keyCode);// 从hash表中获取hg下载任务
                    // 如果hash表中不存在，那么创建新的任务
                    if(hgDownloadTaskOnWork==null) {
                        hgDownloadTaskOnWork = new HGDownloadTask(context, this, keyCode, downloadPath, url, url,
                                false,hgFiles, semaphore,hgDownloadServiceKt, workThreadPool);// 生成下载任务
                        checkHashMapSize(keyCode);
                    }
                    taskId = hgDownloadTaskOnWork.startDownload(context,hgFiles,usePatch,false,true);
                    hgDownloadTaskHashMap.put(keyCode,hgDownloadTaskOnWork);// 加入hash表中

                    if (taskId>0)
                        updateTaskMap();// 更新索引表
                    return taskId;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return -101L;
                }
            }else
                return -101L;
        }
    }

    /**
     * When an active task exists, only its id is accepted; a different id gives -100, even if that
     * id is in the map.
     */
    synchronized int pauseDownload(long taskId){
        if (sdkState!= 100){// SDK未初始化或未初始化成功
            return -300;
        }
        if(hgDownloadTaskOnWork!=null){// 一般任务应该都在work任务中
            if(hgDownloadTaskOnWork.getTaskId() == taskId){// 校验taskId
                return hgDownloadTaskOnWork.pauseDownload();// 启动暂停状态
            }
            else {
                return -100;
            }
        }else{
            // 没有正在work状态的任务，从任务列表中查找
            for (String key : hgDownloadTaskHashMap.keySet()) {
                if (Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId) {
                    // With no active task, the matching entry becomes the active task before it is
                    // paused.
                    hgDownloadTaskOnWork = hgDownloadTaskHashMap.get(key);
                }
            }
            if(hgDownloadTaskOnWork!=null) {
                return hgDownloadTaskOnWork.pauseDownload();
            }else{
                // 任务不存在
                return -100;
            }
        }
    }

    /**
     * Cancels the active task or any mapped task by id without changing which task is active.
     */
    synchronized int cancelDownload(long taskId) {
        if (sdkState!= 100){// SDK未初始化或未初始化成功
            return -300;
        }
        if(hgDownloadTaskOnWork!=null && hgDownloadTaskOnWork.getTaskId() == taskId){// 校验taskId
            return hgDownloadTaskOnWork.cancelDownload();// 取消正在work的任务
        }
        // 从任务列表中查找
        HGDownloadTask targetTask = null;
        for (String key : hgDownloadTaskHashMap.keySet()) {
            if (Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId) {
                targetTask = hgDownloadTaskHashMap.get(key);
            }
        }
        if(targetTask != null) {
            return targetTask.cancelDownload();
        }else{
            // 任务不存在
            return -100;
        }
    }

    /**
     * Resumes by taskId; a return of 0 means success and triggers an index rewrite. A paused task
     * other than the active one can take over only if the active task can be interrupted,
     * otherwise -201.
     */
    synchronized int resumeDownload(long taskId){
        if (sdkState!= 100){
            return -300;// SDK未初始化或未初始化成功
        }
        if(hgDownloadTaskOnWork!=null){
            // 校验taskid，看看是不是work状态任务的恢复，work状态的任务
            if(hgDownloadTaskOnWork.getTaskId() == taskId){
                int r = hgDownloadTaskOnWork.resumeDownload();
                if (r==0)
                    updateTaskMap();// 更新索引表
                return r;
            }
            else {// 找任务列表里面暂停的任务是不是这个任务id
                // The id is not the active task's, so the map is searched for a paused task with
                // that id.
                HGDownloadTask targetTask = null;
                for (String key : hgDownloadTaskHashMap.keySet()) {
                    if (Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId) {
                        targetTask = hgDownloadTaskHashMap.get(key);
                    }
                }
                if(targetTask != null){// 找到这个任务
                    // 判断work状态任务能否被打断
                    if (hgDownloadTaskOnWork.canBeInterrupted()) {
                        // 终止下载
                        hgDownloadTaskOnWork.tryCancel();
                        try {
                            // Waits for the permit after cancelling, as startDownload does, before
                            // the target task becomes active.
                            semaphore.acquire();// 竞争信号量，尝试阻塞等待上一个任务释放信号量
                            semaphore.release();// 释放信号量
                            // 启动目标暂停任务
                            hgDownloadTaskOnWork = targetTask;
                            int r = hgDownloadTaskOnWork.resumeDownload();
                            // Re-registered under its own version key, so the map entry matches
                            // the task now active.
                            hgDownloadTaskHashMap.put(hgDownloadTaskOnWork.getVersionId(),hgDownloadTaskOnWork);
                            if (r==0)
                                updateTaskMap();// 更新索引表
                            return r;
                        } catch (InterruptedException e) {
                            return -201;
                        }
                    }else
                        return -201;// 目前任务状态不能被打断
                }else {// 没找到任务，或者任务不合法
                    return -100;
                }
            }
        }else{
            // 没有正在work状态的任务，从任务列表中查找
            for (String key : hgDownloadTaskHashMap.keySet()) {
                if (Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId) {
                    hgDownloadTaskOnWork = hgDownloadTaskHashMap.get(key);
                }
            }
            if(hgDownloadTaskOnWork!=null){
                return hgDownloadTaskOnWork.resumeDownload();
            }else // 没找到任务，或者任务不合法
                return -100;
        }
    }

    // 删除根目录下不在给定文件列表中的文件
    int clearUselessFiles(String unityRootPath,List<HGGameFile> hgGameFiles){
        // The same substring rule as for downloads: a root that contains the download path text
        // gives -112.
        if(hgDownloadConfig!=null&&unityRootPath.contains(hgDownloadConfig.getDownloadPath())) {
            // 根目录不能位于下载路径中
            return -112;
        }
        // Refuses with -210 while a task exists that is neither done (105) nor gone (106, which
        // getTaskStatus reports as -100).
        if (hgDownloadTaskOnWork!=null&&hgDownloadTaskOnWork.getTaskStatus()!=-100
                &&hgDownloadTaskOnWork.getTaskStatus()!=105)
            return -210;
        // Deletion is queued, and 0 is returned at once; it runs on mainRunThreadPool after any
        // jobs already queued there.
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // A trailing slash is ensured so that joined paths match the strings returned by
                // getAllFiles.
                String basePath = unityRootPath.endsWith("/")?unityRootPath:unityRootPath+"/";
                // Keys are full paths to keep. The map is shared across all entries, so a file
                // listed under one entry is also kept when a later entry scans the same folder.
                Map<String,String> remainFiles = new HashMap<>();
                for(HGGameFile hgGameFile:hgGameFiles){
                    StringBuilder path;
                    String folderPath;
                    // Leading slashes are stripped so game paths stay relative to the root.
                    // Example: root "/g", path "/Res", name "a.bin" gives the kept key
                    // "/g/Res/a.bin".
                    if(hgGameFile.getPath().startsWith("/")) {
                        path = new StringBuilder(hgGameFile.getPath().substring(1));
                        folderPath = hgGameFile.getPath().substring(1);
                    }else{
                        path = new StringBuilder(hgGameFile.getPath());
                        folderPath = hgGameFile.getPath();
                    }
                    // An empty path stays empty, so names are joined directly to the root.
                    if(path.length() > 0 && !path.toString().endsWith("/"))
                        path.append("/");
                    List<String> fileNames = hgGameFile.getFiles();
                    // An entry with a null file list is skipped entirely, so its folder is never
                    // scanned or pruned.
                    if(fileNames!=null) {
                        for (String name : fileNames) {
                            String filePath;
                            if (name.startsWith("/"))
                                filePath = path + name.substring(1);
                            else
                                filePath = path + name;
                            remainFiles.put(basePath+filePath,name);
                        }
                        // Matching is exact string comparison, so a file kept only under a
                        // different spelling of its path is deleted.
                        List<String> allFiles = HGDownloadKt.getAllFiles(basePath + folderPath);
                        for(String fileName : allFiles){
                            if(!remainFiles.containsKey(fileName)){
                                File file = new File(fileName);
                                // Only regular files are deleted; directories, even empty ones,
                                // are left in place.
                                if(file.isFile())
                                    file.delete();
                            }
                        }
                    }
                }
            }
        });
        return 0;
    }

    /**
     * Looks only in the map, which includes the active task once it is registered, and forwards
     * the mobile-data permission.
     */
    synchronized int enableMobileData(long taskId){
        if (sdkState!= 100){
            return -300;// SDK未初始化或未初始化成功
        }
        // 从任务列表中查找，找不到则 task 不存在
        HGDownloadTask targetTask = null;
        for (String key : hgDownloadTaskHashMap.keySet()) {
            if (Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId) {
                targetTask = hgDownloadTaskHashMap.get(key);
            }
        }
        if(targetTask != null){
            return targetTask.enableMobileData();
        }else
            return -100;// task 对应记录不存在
    }

    /**
     * Same lookup rules as pauseDownload: the active task's id only, otherwise a map match becomes
     * the active task.
     */
    synchronized int finishTask(long taskId){
        if (sdkState!= 100){
            return -300;// SDK未初始化或未初始化成功
        }
        if(hgDownloadTaskOnWork!=null){
            if(hgDownloadTaskOnWork.getTaskId() == taskId){
                return hgDownloadTaskOnWork.finishTask();
            }
            else {
                return -100;// task 对应记录不存在
            }
        }else{
            // 找任务列表里面的任务是不是这个任务id
            for (String key : hgDownloadTaskHashMap.keySet()) {
                if (Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId) {
                    hgDownloadTaskOnWork = hgDownloadTaskHashMap.get(key);
                }
            }
            if(hgDownloadTaskOnWork!=null) {
                return hgDownloadTaskOnWork.finishTask();
            }else
                return -100;
        }
    }

    /**
     * Not synchronized. It asks the active task to cancel and clear, then keeps the permit while
     * it empties the index array and the map and deletes the whole download folder. If the wait is
     * interrupted, nothing is wiped but 0 is still returned.
     */
    int clearAllTasks(){
        if (sdkState!= 100){
            return -300;// SDK未初始化或未初始化成功
        }
        if(hgDownloadTaskOnWork!=null){
            hgDownloadTaskOnWork.cancelAndClearDownload();// 清除当前任务

        }
        try {
            // The permit is held across the whole wipe and released only after the directory is
            // deleted.
            semaphore.acquire();// 竞争信号量，尝试阻塞等待上一个任务释放信号量
            indexFileJson = new JSONArray();// 清空json数组
            hgDownloadTaskHashMap.clear();// 任务列表清空
            HGDownloadKt.deleteDirectory(downloadPath);// 根据文件夹清空所有下载内容
            semaphore.release();// 释放信号量

        } catch (InterruptedException ignored) {
        }
        return 0;// 成功
    }

    // 用于清理下载任务
    synchronized int cancelAndClearDownload(long taskId){
        if (sdkState!= 100){
            return -300;// SDK未初始化或未初始化成功
        }
        if(hgDownloadTaskOnWork!=null && hgDownloadTaskOnWork.getTaskId() == taskId){
            return hgDownloadTaskOnWork.cancelAndClearDownload();// 进入清空任务状态
        }
        // 找任务列表里面的任务是不是这个任务id
        HGDownloadTask targetTask = null;
        for (String key : hgDownloadTaskHashMap.keySet()) {
            if (Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId) {
                targetTask = hgDownloadTaskHashMap.get(key);
            }
        }
        if(targetTask != null) {
            return targetTask.cancelAndClearDownload();
        }else// task 对应记录不存在
            return -100;
    }

    // 将索引写入 index.json
    private void updateIndex(){
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(indexFile))) {
            writer.write(indexFileJson.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the active task reference; its map entry and the index are left unchanged.
     */
    void taskRemove(){
        if (hgDownloadTaskOnWork!=null){
            hgDownloadTaskOnWork=null;
        }
    }

    /**
     * Removes the entry if present and rewrites the index either way; the active task reference is
     * not touched.
     */
    void removeTask(String versionId){
        if(hgDownloadTaskHashMap.get(versionId)!=null) {
            hgDownloadTaskHashMap.remove(versionId);// 从表中移除
        }
        updateTaskMap();
    }

    /**
     * Registers the connectivity receiver with the given context; any failure is printed and
     * ignored.
     */
    void onCreate(Context context){
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");// 注册广播监听网络变化
            context.registerReceiver(netWorkStateReceiver, intentFilter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException, which
     * this catch absorbs.
     */
    void onDestroy(Context context){
        try {
            // 取消注册广播
            context.unregisterReceiver(netWorkStateReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
