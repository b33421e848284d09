/*
 * Keeps one device GUID stable across calls by storing it in two places: a private
 * SharedPreferences entry and a file named guid inside a quadavio directory on external storage.
 * getDeviceGUID checks SharedPreferences first, then the file, and generates a random UUID only if
 * both are empty; it then writes the result back through saveDeviceGUID. Before Android Q the
 * directory sits at the external storage root, and from Q on it is the app's own external files
 * directory. The mount and permission helpers gate every file access, and a failed check skips
 * only the file, never the SharedPreferences copy.
 */
package com.u8.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class U8BaseTools {
    private static final String TAG = "HG_GUID";//日志TAG
    private static final String KEYCHAIN_DIR_NAME = "quadavio";//外部 Keychain 存储路径
    private static final String KEYCHAIN_FILE_NAME = "guid";//外部 Keychain 存储文件名称
    private static final String LOCAL_SP_NAME = "HG_GUID_SP";//内部 SP 存储名称
    private static final String KEY_SP = "HG_GUID"; //内部 SP 存储对应 key

    //#region 工具方法 保存读取GUID

    /// <summary>
    /// 当前存在的GUID
    /// </summary>
    public static String getDeviceGUID(Activity activity) {

        // A null activity yields a fixed constant, and nothing is read or stored.
        if(activity == null){
            return "00000000-0000-0000-0000-000000000000";
        }


        //检查是否存在内部存储的GUID
        String guid = getLocalSavedGUID(activity);

        //如果本地没有，会去检查外部存储之前存储的值
        if (guid == null || guid.equalsIgnoreCase("")) {
            // Reached when SharedPreferences held nothing usable: getLocalSavedGUID returns an
            // empty string for an absent key, and null for a null activity or an exception.
            guid = getKeychainSavedGUID(activity);
            // 如果外部没有，自动生成
            if (guid == null || guid.equalsIgnoreCase("")) {
                // Example: on a first launch with no entry and no file, a fresh random UUID string
                // is made, and later calls read it back from SharedPreferences.
                guid = UUID.randomUUID().toString();
            }
        }

        //总是记录GUID到SP/External storage
        saveDeviceGUID(guid, activity);

        return guid;
    }


    /**
     * 获得已存储的 GUID
     */
    private static String getLocalSavedGUID(Activity activity){
        if(activity == null){
            return null;
        }

        String guid = null;

        // The empty-string default of getString means a missing key comes back as "", not null.
        try {
            //创建名称存储
            SharedPreferences sp = activity.getSharedPreferences(LOCAL_SP_NAME, Context.MODE_PRIVATE);
            //读取
            guid = sp.getString(KEY_SP, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return guid;
    }

    /**
     * 获得外部business keychain 存储的 guid
     */
    private static String getKeychainSavedGUID(Activity activity) {
        if(activity == null){
            return null;
        }

        String guid = null;
        // 外部存储未挂载或没有权限时，直接跳过外部存储区域
        if (!isExternalStorageMounted()) {
            Log.e(TAG, "External storage not mounted");
            return guid;
        }

        if (!isReadPermissionGranted(activity)) {
            Log.e(TAG, "Read permission not granted");
            return guid;
        }

        File folder;
        // From Q on, only the app-specific directory is used, which is why the permission helpers
        // return true there.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            folder = new File(Environment.getExternalStorageDirectory(), KEYCHAIN_DIR_NAME);
        }else {
            folder = activity.getExternalFilesDir(KEYCHAIN_DIR_NAME);
        }
        String filename = folder.toString() + "/" + KEYCHAIN_FILE_NAME;
        File file = new File(filename);

        //检查目标存储路径是否存在
        if(file.exists()){
            try {
                FileInputStream fis = new FileInputStream(file);

                // The whole file is read into one buffer sized by available() and decoded as UTF-8
                // without trimming.
                byte[] buffer = new byte[fis.available()];
                fis.read(buffer);
                guid = new String(buffer, "UTF-8");

                fis.close();
            }catch (FileNotFoundException e){
                e.printStackTrace();
            }catch (IOException e){
                e.printStackTrace();
            }
        }else{
            Log.e(TAG, "file not exist");
        }

        // Null when storage is not mounted, the permission is missing, the file is absent or
        // reading failed.
        return guid;
    }

    /**
     * 判断外部储存卡是否存在
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }


    /**
     * 判断是否有过读取外部储存卡的权限
     */
    private static boolean isReadPermissionGranted(Activity activity) {

        if(activity == null){
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        // Below Q the runtime READ_EXTERNAL_STORAGE grant decides whether the file is read.
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断是否有过写入外部储存卡的权限
     */
    private static boolean isWritePermissionGranted(Activity activity) {

        if(activity == null){
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        // Below Q the runtime WRITE_EXTERNAL_STORAGE grant decides; without it the GUID is kept
        // only in SharedPreferences.
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 将GUID存储到内部存储和Business keychain 存储
     */
    private static void saveDeviceGUID(String guid, Activity activity) {
        if(activity == null){
            return;
        }

        // 直接存储到内部存储
        SharedPreferences sharedPreferences = activity.getSharedPreferences(LOCAL_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_SP, guid);
        // apply commits to memory at once and writes to disk in the background, so the next
        // getLocalSavedGUID sees the value.
        editor.apply();

        //再判断外部存储
        //是否获得过SD Card权限
        if (!isExternalStorageMounted()) {
            Log.e(TAG, "External storage not mounted");
            return;
        }

        if (!isWritePermissionGranted(activity)) {
            Log.e(TAG, "Write permission not granted");
           //没有申请权限，仅存入内部存储，不向外部存储写入
        }else {

            File folder;
            //根据Android版本选择存储路径
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                folder = new File(Environment.getExternalStorageDirectory(), KEYCHAIN_DIR_NAME);
                // mkdir creates only this last folder level; if it fails, opening the stream below
                // fails and the exception is caught and printed.
                if (!folder.exists()) {
                    // 文件夹不存在，尝试新建
                    folder.mkdir();
                }

                String filename = folder.toString() + "/" + KEYCHAIN_FILE_NAME;
                File file = new File(filename);

                try {
                    if (!file.exists()) {
                        // 文件不存在，尝试新建
                        file.createNewFile();
                    }

                    // FileOutputStream truncates an existing file, so the stored value is
                    // replaced, not appended to.
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] bytes = guid.getBytes();
                    fos.write(bytes);
                    fos.flush();
                    fos.close();
                }catch (FileNotFoundException e){
                    e.printStackTrace();
                }catch (IOException e){
                    e.printStackTrace();
                }

            }else {
                // Same steps as the branch above, but in the app-specific external directory.
                folder = activity.getExternalFilesDir(KEYCHAIN_DIR_NAME);
                if (!folder.exists()) {
                    // 文件夹不存在，尝试新建
                    folder.mkdir();
                }

                String filename = folder.toString() + "/" + KEYCHAIN_FILE_NAME;
                File file = new File(filename);

                try {
                    if (!file.exists()) {
                        // 文件不存在，尝试新建
                        file.createNewFile();
                    }

                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] bytes = guid.getBytes();
                    fos.write(bytes);
                    fos.flush();
                    fos.close();
                }catch (FileNotFoundException e){
                    e.printStackTrace();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    //#endregion
}
