package com.quadavio.download.contacts;

import android.content.Context;
import android.text.TextUtils;

/**
 * The texts of the download notification: its title (the app's name until setNotificationTitle)
 * and its text in the language set by setLanguageType: 0 English, 1 Simplified Chinese,
 * 2 Traditional Chinese, 3 Japanese, 4 Korean. A bad language or an empty title answers -117.
 */
public class HGLanguageConfig {
    private static final HGLanguageConfig s_Instance = new HGLanguageConfig();
    private static final String[] DOWNLOADING = {
            "Downloading resources", "正在下载资源", "正在下載資源", "リソースをダウンロード中", "리소스 다운로드 중"};
    private int languageType = 0;
    private String notificationTitle = "";

    public static synchronized HGLanguageConfig getInstance() {
        return s_Instance;
    }

    public synchronized void init(Context context) {
        if (TextUtils.isEmpty(notificationTitle)) {
            notificationTitle = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        }
    }

    public synchronized int setLanguageType(int language) {
        if (language < 0 || language >= DOWNLOADING.length) {
            return -117;
        }
        languageType = language;
        return 0;
    }

    public synchronized int setNotificationTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return -117;
        }
        notificationTitle = title;
        return 0;
    }

    public synchronized String getNotificationTitle() {
        return notificationTitle;
    }

    public synchronized String getDownloadingText() {
        return DOWNLOADING[languageType];
    }
}
