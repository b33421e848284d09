/*
 * Keeps one shared language code and a weakly held context, and hands out contexts reconfigured to
 * the locale that SDKLocale supplies, so SDK strings come out in that language. init stores the
 * host context and wraps it once. setNewLanguage records the code, pushes it to event logging,
 * rewraps the stored context, and fills the {language} placeholder in four SDKConfig URL
 * templates. getString is the static shortcut: it wraps the caller's context on every call before
 * reading a resource. mLocaleContext pins the latest wrapped context so the weak reference does
 * not lose it.
 */
package com.prinoria.sdk.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.prinoria.sdk.constant.SDKConfig;
import com.prinoria.sdk.statistic.EventLogManager;
import com.prinoria.sdk.utils.ULog;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Process-wide holder of the selected SDK language and the context it reads from. Strings are read
 * through a context reconfigured to the SDK locale.
 */
public class LocaleManager {
    private static final String TAG = "LocaleManager";
    private static final String PREF_KEY = "glsdk_locale";
    /**
     * Language code reported by getCurLanguage until setNewLanguage receives a non-empty one.
     */
    private static final String DEFAULT_LANGUAGE = "en-us";

    // 当前选择的语言
    private String mCurLanguage = DEFAULT_LANGUAGE;

    /**
     * Empty until init. After a setNewLanguage call it points at the locale-wrapped context, not
     * at the one passed to init.
     */
    private WeakReference<Context> mContextWeakRef = new WeakReference<>(null);

    // Keeps the locale-wrapped context reachable while mContextWeakRef points at it.
    private Context mLocaleContext;

    /**
     * Builds a fresh locale-configured context from the given one on each call and reads the
     * string from it. The result follows whatever locale SDKLocale reports at that moment, not the
     * device's system locale.
     */
    public static String getString(Context context, int resId) {
        return LocaleManager
                .getInstance().wrapContextWithLocale(context)
                .getString(resId);
    }

    private static class SingletonHolder {
        private static final LocaleManager INSTANCE = new LocaleManager();
    }

    /**
     * The holder class is loaded on the first call, which creates the single instance lazily.
     */
    public static synchronized LocaleManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void log(String content) {
        ULog.d(TAG, content);
    }

    /**
     * 使用指定的Locale创建新的配置context，失败时返回原context
     */
    private Context updateResources(Context context, Locale locale) {
        try {
            Context appContext = context;

            Resources resources = appContext.getResources();
            // Works on a copy of the current configuration so the original Resources keep their
            // locale; only the copy gets the new one.
            Configuration configuration = new Configuration(resources.getConfiguration());

            // From API 33 only the locale list is set. Below it the primary locale is set as well.
            // Both paths end with a one-entry list holding just this locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                configuration.setLocales(new LocaleList(locale));
            } else {
                configuration.setLocale(locale);
                configuration.setLocales(new LocaleList(locale));
            }

            // createConfigurationContext returns a new context and leaves the passed one
            // unchanged, so callers must use the returned value.
            appContext = appContext.createConfigurationContext(configuration);

            return appContext;
        } catch (Exception e) {
            ULog.e(TAG, "updateResources", e);
        }

        // On any exception the unmodified context comes back, so strings read from it follow its
        // existing configuration.
        return context;
    }

    public Context getContext() {
        return mContextWeakRef != null ? mContextWeakRef.get() : null;
    }

    public String getCurLanguage() {
        return mCurLanguage;
    }

    public void init(Context context) {
        mContextWeakRef = new WeakReference<>(context);

        wrapContextWithLocale(context);
    }

    public void initLanguage(String language) {
        log("initLanguage:" + language);
        setNewLanguage(language);
    }

    public void setNewLanguage(String language) {
        log("setNewLanguage:" + language);

        // Null or empty input is ignored entirely: the language, the context and the URLs all stay
        // as they were.
        if (TextUtils.isEmpty(language)) {
            return;
        }

        mCurLanguage = language;

        EventLogManager.getInstance().updateGlobalPropertyLanguage(mCurLanguage);
        // 更新context配置信息
        if (mContextWeakRef != null && mContextWeakRef.get() != null) {
            // Wraps whatever context is stored. After the first call that is already a wrapped
            // context, so each call layers a new configuration over the last.
            Context newContext = wrapContextWithLocale(mContextWeakRef.get());
            // This strong reference keeps the new context alive; otherwise the weak reference
            // below would be its only link.
            mLocaleContext = newContext;
            mContextWeakRef = new WeakReference<>(newContext);
        }

        // Each template is rewritten only when it is set, and every {language} occurrence is
        // replaced. For example, "/{language}/terms" with "ja" yields "/ja/terms".
        if (!TextUtils.isEmpty(SDKConfig.sRegisterUrlTemp)) {
            SDKConfig.sRegisterUrl = SDKConfig.sRegisterUrlTemp.replace("{language}", mCurLanguage);
        }

        if (!TextUtils.isEmpty(SDKConfig.sPrivacyUrlTemp)) {
            SDKConfig.sPrivacyUrl = SDKConfig.sPrivacyUrlTemp.replace("{language}", mCurLanguage);
        }

        if (!TextUtils.isEmpty(SDKConfig.sUnbindUrlTemp)) {
            SDKConfig.sUnbindUrl = SDKConfig.sUnbindUrlTemp.replace("{language}", mCurLanguage);
        }

        if (!TextUtils.isEmpty(SDKConfig.sCancelDeactivateUrlTemp)) {
            SDKConfig.sCancelDeactivateUrl =
                    SDKConfig.sCancelDeactivateUrlTemp.replace("{language}", mCurLanguage);
        }

    }

    public Context wrapContextWithLocale(Context context) {
        Context appContext = context;
        long startTime = System.currentTimeMillis();
        ULog.i(TAG, "wrapContextWithLocale():" + "startTime:" + startTime);

        // The locale comes from SDKLocale, not from mCurLanguage directly.
        Locale locale = SDKLocale.getLocaleWithLanguageType();

        appContext = updateResources(appContext, locale);

        long endTime = System.currentTimeMillis();
        // Logs the wrap time in milliseconds, the difference of the two wall-clock readings.
        ULog.i(TAG,
                "wrapContextWithLocale():" + "wrapLocaleContext cost time:" + (endTime - startTime) + "");

        return appContext;
    }
}
