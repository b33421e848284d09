/*
 * Opens an app update page based on a type string, using an Android VIEW intent started from the
 * U8SDK context. The "url" type opens data0 directly. The "taptap" and "hykb" types build a link
 * from the app id in data1, using an app deep link when that store's package is installed and a
 * web page otherwise. Errors are only printed, and an unmatched type does nothing.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public class UpdateApp implements IUpdateApp {
    /**
     * 应用版本更新类
     *
     */
    private static final String TAG = "U8_UpdateApp";

    // 默认渠道更新
    private static final String TYPE_UPDATE_APP_URL = "url";

    // taptap更新
    private static final String PACKAGE_NAME_TAPTAP = "com.taptap"; // taptap的包名
    private static final String TYPE_UPDATE_APP_TAPTAP = "taptap"; // 触发taptap更新
    private static final String APP_UPDATE_URL_TAPTAP = "taptap://taptap.cn/app?app_id=";
    private static final String WEB_UPDATE_URL_TAPTAP = "https://www.taptap.cn/app/"; // #{GAME_ID}

    // 好游快爆/3839更新
    private static final String PACKAGE_NAME_HYKB = "com.xmcy.hykb";
    private static final String TYPE_UPDATE_APP_HYKB = "hykb";
    private static final String APP_UPDATE_URL_HYKB = "hykb://openTopic?type=gamedetail&gameId=";
    private static final String WEB_UPDATE_URL_HYKB = "https://www.3839.com/a/"; // #{GAME_ID}.htm

    /**
     * Returns true only when the package manager can find pkgName. A NameNotFoundException is
     * printed and leaves the result false, and a null context logs and returns false.
     */
    private boolean isAppInstalled(Activity context, String pkgName) {
        boolean flag = false;

        if (context != null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
                if (packageInfo != null) {
                    Log.d(TAG, pkgName + " installed");
                    flag = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, pkgName + " check failed with null context");
            return false;
        }

        return flag;
    }

    private void updateWithApp(String intentData) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(intentData));
            // NEW_TASK is added because the intent may be started from a context that is not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With a null SDK context nothing is started, and any exception while parsing or
            // starting is only printed.
            if (U8SDK.getInstance().getContext() != null) U8SDK.getInstance().getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same launch as updateWithApp, except the URI is passed to the Intent constructor instead of
     * setData.
     */
    private void updateWithUrl(String urlData) {
        try {
            Uri uri = Uri.parse(urlData);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (U8SDK.getInstance().getContext() != null) U8SDK.getInstance().getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type matching ignores letter case, and a null or unknown type falls through every branch
     * without doing anything.
     */
    @Override
    public void updateApp(String type, String data0, String data1) {
        /**
         * 给外部更新APP使用的接口
         * @param type: "type of update" including: url, taptap, hykb
         * @param data0: update url (type url)
         * @param data1: app id (type taptap / hykb)
         */

        if (type != null && type.equalsIgnoreCase(TYPE_UPDATE_APP_URL)) {
            // 根据渠道更新
            this.updateWithUrl(data0);
        } else if (type != null && type.equalsIgnoreCase(TYPE_UPDATE_APP_TAPTAP)) {
            // taptap渠道专用更新
            String intentUrl = WEB_UPDATE_URL_TAPTAP + data1;
            // The web link is built first, then replaced by the app link when the store package is
            // found. For data1 "123", the web link ends in "123" and the app link ends in
            // "123&source=outer|update".
            boolean isInstalled = this.isAppInstalled(U8SDK.getInstance().getContext(), PACKAGE_NAME_TAPTAP);
            if (isInstalled) {
                intentUrl = APP_UPDATE_URL_TAPTAP + data1 + "&" + "source=outer" + "|" + "update";
                this.updateWithApp(intentUrl);
            } else {
                this.updateWithUrl(intentUrl);
            }
        } else if (type != null && type.equalsIgnoreCase(TYPE_UPDATE_APP_HYKB)) {
            // hykb渠道专用更新
            String intentUrl = WEB_UPDATE_URL_HYKB + data1 + ".htm";
            boolean isInstalled = this.isAppInstalled(U8SDK.getInstance().getContext(), PACKAGE_NAME_HYKB);
            if (isInstalled) {
                intentUrl = APP_UPDATE_URL_HYKB + data1;
                this.updateWithApp(intentUrl);
            } else {
                this.updateWithUrl(intentUrl);
            }
        }
    }
}
