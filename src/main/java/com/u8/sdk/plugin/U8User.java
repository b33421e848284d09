/*
 * Forwards account actions (login, logout, account center, account deletion) from a lazily created
 * singleton to a single IUser plugin. init() loads the plugin by class name through PluginFactory
 * and substitutes SimpleDefaultUser when that lookup returns null. Calls made before init are
 * ignored; calls made after it always reach a delegate.
 */
package com.u8.sdk.plugin;

import com.u8.sdk.IUser;
import com.u8.sdk.base.PluginFactory;
import com.u8.sdk.impl.SimpleDefaultUser;

public class U8User {

    private static U8User instance;
    private IUser userPlugin;

    private U8User() {

    }

    public static U8User getInstance() {
        if (instance == null) {
            instance = new U8User();
        }
        return instance;
    }

    public void deleteAccount(String params) {
        if (userPlugin == null) {
            return;
        }
        userPlugin.deleteAccount(params);
    }

    /**
     * Reports false until init has installed a delegate.
     */
    public boolean hasAccountCenter() {
        if (userPlugin == null) {
            return false;
        }
        return userPlugin.hasAccountCenter();
    }

    public void init() {
        userPlugin = (IUser) PluginFactory.getInstance().initEssentialPlugin("com.u8.sdk.CommonUser");

        if (userPlugin == null) {
            userPlugin = new SimpleDefaultUser();
        }
    }

    public void sdkLogin() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.sdkLogin();
    }

    public void sdkLogout() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.sdkLogout();
    }

    public void showAccountCenter() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.showAccountCenter();
    }
}
