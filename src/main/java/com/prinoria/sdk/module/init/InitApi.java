/*
 * Runs the SDK start-up sequence on a single lazily created instance. init resets the login flag
 * and stores the app code. It then sets up locale handling first, followed in fixed order by
 * networking, event logging, cached users, configuration, verification, integrity, billing, help
 * and device id setup. A null context makes the call return before anything changes.
 */
package com.prinoria.sdk.module.init;

import android.content.Context;

import com.prinoria.sdk.base.http.HttpApi;
import com.prinoria.sdk.config.SDKLocalConfig;
import com.prinoria.sdk.constant.SDKConfig;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.locale.LocaleManager;
import com.prinoria.sdk.locale.SDKLocale;
import com.prinoria.sdk.module.login.bean.UserInfo;
import com.prinoria.sdk.module.pay.PayManager;
import com.prinoria.sdk.module.pay.SDKIntegrityManager;
import com.prinoria.sdk.statistic.EventLogManager;
import com.prinoria.sdk.utils.ConfigUtils;
import com.prinoria.sdk.utils.DevicesUtils;
import com.prinoria.sdk.utils.ULog;
import com.prinoria.sdk.utils.geetest.GT4VerifyManager;
import com.prinoria.sdk.utils.helpshift.HelpshiftUtils;

public class InitApi {
    private static class Holder {
        private static final InitApi INSTANCE = new InitApi();
    }

    public static InitApi getInstance() {
        return Holder.INSTANCE;
    }

    private InitApi() {
    }

    private void log(String content) {
        ULog.i("InitApi", content);
    }

    public void init(Context context, String appCode) {
        if (context == null) {
            return;
        }

        log("init start");

        // Each init starts logged out, even when it is called again after a login.
        SDKConst.isLogin = false;
        SDKConfig.APP_CODE = appCode;
        log("init LocaleManager");
        // setNewLanguage rewraps a context only when one is stored, so the context goes in before
        // the language step.
        LocaleManager.getInstance().init(context);
        log("init SDKLocale");
        SDKLocale.initSDKLanguage();
        log("init HttpApi");
        HttpApi.getInstance().init();

        log("init EventLogManager");
        EventLogManager.getInstance().init(context, appCode);
        log("init UserInfo");
        UserInfo.getInstance().init(context);
        log("init ConfigUtils.readConfig");
        ConfigUtils.getInstance().readConfig(context);
        log("init SDKConfig.reloadConfig");
        SDKConfig.getInstance().reloadConfig(context);
        log("init SDKLocalConfig");
        SDKLocalConfig.INSTANCE.initSettings(context, "init");
        log("init GT4VerifyManager");
        GT4VerifyManager.getInstance().init(context);
        log("init SDKIntegrityManager");
        SDKIntegrityManager.getInstance().init(context);
        log("init PayManager");
        // Starts billing setup and the lookup of orders not yet consumed, using the context handed
        // to init.
        PayManager.getInstance().startConnectionAndQueryNotConsumedOrder(context);
        log("init HelpshiftUtils");
        HelpshiftUtils.getInstance().init(context);
        log("init DevicesUtils.initMd5DeviceId");
        DevicesUtils.getInstance().initMd5DeviceId(context);

        log("init end");
    }
}
