/*
 * Forwards common extension calls (channel id, key-value data, SDK environment and language, game
 * data submission, app updates) to one plugin object held by a lazily created singleton. init()
 * asks PluginFactory for the plugin by class name and installs SimpleDefaultCommonExtension if
 * none is found, so after init the delegate is never null. Before init runs, every forwarding
 * method returns a fixed fallback or does nothing instead of calling through.
 */
package com.u8.sdk.plugin;

import com.u8.sdk.ICommonExtension;
import com.u8.sdk.base.PluginFactory;
import com.u8.sdk.impl.SimpleDefaultCommonExtension;

public class U8CommonExtension {

    private static U8CommonExtension instance;
    private ICommonExtension extPlugin;

    private U8CommonExtension() {

    }

    public static U8CommonExtension getInstance() {
        if (instance == null) {
            instance = new U8CommonExtension();
        }
        return instance;
    }

    /**
     * Returns -1 until init has set a delegate.
     */
    public int getChannelId() {
        if (this.extPlugin == null) {
            return -1;
        }
        return extPlugin.getChannelId();
    }

    public String getData(int type, String key) {
        if (this.extPlugin == null) {
            return "NOT_IMPL";
        }
        return extPlugin.getData(type, key);
    }

    /**
     * Can be called again; each call asks PluginFactory afresh and replaces the current delegate.
     */
    public void init() {
        extPlugin = (ICommonExtension) PluginFactory.getInstance().initEssentialPlugin("com.u8.sdk.CommonExtension");

        if (extPlugin == null) {
            extPlugin = new SimpleDefaultCommonExtension();
        }
    }

    public void sdkInit(String params) {
        if (this.extPlugin == null) {
            return;
        }
        extPlugin.sdkInit(params);
    }

    public void setData(int type, String key) {
        if (this.extPlugin == null) {
            return;
        }
        extPlugin.setData(type, key);
    }

    public boolean setSdkEnv(String env) {
        if (this.extPlugin == null) {
            return false;
        }
        return extPlugin.setSdkEnv(env);
    }

    public boolean setSdkLanguage(String language) {
        if (this.extPlugin == null) {
            return false;
        }
        return extPlugin.setSdkLanguage(language);
    }

    public void submitGameData(String data) {
        if (this.extPlugin == null) {
            return;
        }
        extPlugin.submitGameData(data);
    }

    public void updateApp() {
        if (this.extPlugin == null) {
            return;
        }
        extPlugin.updateApp();
    }
}
