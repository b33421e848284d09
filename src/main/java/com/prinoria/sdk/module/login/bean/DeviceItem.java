/*
 * One entry in a device list: platform code, token, model and last login time. It also maps the
 * platform code to an icon resource key name.
 */
package com.prinoria.sdk.module.login.bean;

import java.io.Serializable;

public class DeviceItem implements Serializable {
    private static final long serialVersionUID = 4142441937959006470L;
    // 平台 0-苹果移动设备, 1-android设备, 2-PC, 3-PS, 6-鸿蒙
    private int mPlatform;
    private String mDeviceToken;
    private String mDeviceModel;
    private long mLastLoginTs;

    public String getDeviceModel() {
        return mDeviceModel;
    }

    public String getDeviceToken() {
        return mDeviceToken;
    }

    public long getLastLoginTs() {
        return mLastLoginTs;
    }

    public int getPlatform() {
        return mPlatform;
    }

    /**
     * Codes 0, 1, 2, 3 and 6 each map to their own key; any other code, such as 4 or 5, keeps the
     * fallback key. The result is a resource name, not an id, so it still has to be resolved to a
     * resource.
     */
    public String getPlatformIconResKey() {
        String resKey = "gf_sdk_icon_device_unkonw";
        switch (mPlatform) {
            case 0:
                resKey = "gf_sdk_icon_device_apple";
                break;
            case 1:
                resKey = "gf_sdk_icon_device_android";
                break;
            case 2:
                resKey = "gf_sdk_icon_device_pc";
                break;
            case 3:
                resKey = "gf_sdk_icon_device_psn";
                break;
            case 6:
                resKey = "gf_sdk_icon_device_harmony";
                break;
            default:
                break;
        }
        return resKey;
    }

    public void setDeviceModel(String deviceModel) {
        mDeviceModel = deviceModel;
    }

    public void setDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
    }

    public void setLastLoginTs(long lastLoginTs) {
        mLastLoginTs = lastLoginTs;
    }

    public void setPlatform(int platform) {
        mPlatform = platform;
    }
}
