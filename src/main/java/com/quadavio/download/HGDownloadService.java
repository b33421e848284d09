/*
 * Keeps one download engine for as long as the service lives and gives bound clients that engine
 * and the notification controls through a single binder. Both are made with the service, so every
 * bind returns the same binder and reaches the same engine.
 */
package com.quadavio.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.quadavio.download.contacts.HGLanguageConfig;

/**
 * The download service: it hosts the download engine (an HGDownloadActivity) while a driver
 * (HGDownloadServiceKt) is bound, and shows the download notification with the texts of
 * HGLanguageConfig.
 */
public class HGDownloadService extends Service {
    private static final String CHANNEL_ID = "hg_download";
    private static final int NOTIFICATION_ID = 53001;
    private final HGDownloadActivity hgDownloadActivity = new HGDownloadActivity();
    private final DownloadBinder binder = new DownloadBinder();

    /**
     * getEngine, showNotification and removeNotification have package access, so only code in
     * com.quadavio.download can use them through this binder.
     */
    public class DownloadBinder extends Binder {
        HGDownloadActivity getEngine() {
            return hgDownloadActivity;
        }

        void showNotification() {
            HGLanguageConfig texts = HGLanguageConfig.getInstance();
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, texts.getNotificationTitle(),
                    NotificationManager.IMPORTANCE_LOW));
            Notification notification = new Notification.Builder(HGDownloadService.this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(texts.getNotificationTitle())
                    .setContentText(texts.getDownloadingText())
                    .setOngoing(true)
                    .build();
            // The fixed NOTIFICATION_ID means a second show replaces the posted notification
            // instead of adding one, and removeNotification cancels it by that id.
            manager.notify(NOTIFICATION_ID, notification);
        }

        void removeNotification() {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
