/*
 * Picks the archive service base URL from SDKConst.REGION_TAG and an environment name, and builds
 * each endpoint by appending a fixed path to mRemoteUrl. The path getters read mRemoteUrl on every
 * call, so they follow later setEnvironment calls. REGION_TAG must be set before setEnvironment
 * for the environment to take effect.
 */
package com.quadavio.cloud.game.archive.constant;

import android.text.TextUtils;

import com.quadavio.cloud.game.archive.base.utils.LogHelper;

public class SDKUrl {
    /**
     * Defaults to "prod"; only setEnvironment changes it.
     */
    private static String environment = "prod";
    public static final String DEV = "dev";
    public static final String STABLE = "stable";
    public static final String PRE = "pre";
    public static final String PROD = "prod";
    public static final String STAGING = "staging";
    private static final String devRemoteUrl = "https://dev.archive-cn.example";
    private static final String sg_devRemoteUrl = "https://dev.archive-global.example";
    private static final String stableRemoteUrl = "https://stable.archive-cn.example";
    private static final String sg_stableRemoteUrl = "https://stable.archive-global.example";
    private static final String preRemoteUrl = "https://pre.archive-cn.example";
    private static final String sg_preRemoteUrl = "https://pre.archive-global.example";
    private static final String remoteUrl = "https://saves.archive-cn.example";
    private static final String sg_remoteUrl = "https://saves.archive-global.example";
    private static final String stagingRemoteUrl = "https://staging.archive-cn.example";
    private static final String sg_stagingRemoteUrl = "https://staging.archive-global.example";
    /**
     * Evaluated once when SDKUrl is first initialised; if REGION_TAG is still null then, this is
     * the global production host until setEnvironment runs with a tag set.
     */
    public static String mRemoteUrl = getRemoteUrl();

    /**
     * Any tag other than "cn", null included, selects the global host.
     */
    private static String getRemoteUrl() {
        if ("cn".equals(SDKConst.REGION_TAG)) {
            return remoteUrl;
        } else {
            return sg_remoteUrl;
        }
    }

    public static String getLoginPath() {
        return SDKUrl.mRemoteUrl + "/auth/generate_token";
    }

    public static String getFakeTokenPath() {
        return SDKUrl.mRemoteUrl + "/auth/generate_fake_token";
    }

    public static String getQueryPath() {
        return SDKUrl.mRemoteUrl + "/archive/basicInfo";
    }

    public static String getDownLoadPath() {
        return SDKUrl.mRemoteUrl + "/archive/info";
    }

    public static String getDeletePath() {
        return SDKUrl.mRemoteUrl + "/archive/delete";
    }

    public static String getUploadPath() {
        return SDKUrl.mRemoteUrl + "/archive/upload";
    }

    public static void setEnvironment(String env) {
        environment = env;
        // With no region tag the environment is still recorded, so getEnvironment reports it, but
        // mRemoteUrl keeps its old value.
        if (TextUtils.isEmpty(SDKConst.REGION_TAG)) {
            LogHelper.Log("REGION_TAG is null");
            return;
        }
        mRemoteUrl = getRemoteUrl();
        if ("cn".equals(SDKConst.REGION_TAG)) {
            // Switching on a String needs env non-null here; unrecognised names fall to default
            // and pick production, so "qa" with tag "cn" gives the cn production host.
            switch (environment) {
                case DEV:
                    mRemoteUrl = SDKUrl.devRemoteUrl;
                    break;
                case STABLE:
                    mRemoteUrl = SDKUrl.stableRemoteUrl;
                    break;
                case STAGING:
                    mRemoteUrl = SDKUrl.stagingRemoteUrl;
                    break;
                case PRE:
                    mRemoteUrl = SDKUrl.preRemoteUrl;
                    break;
                case PROD:
                default:
                    mRemoteUrl = SDKUrl.remoteUrl;
                    break;
            }
        } else {
            // Same mapping onto the global hosts.
            switch (environment) {
                case DEV:
                    mRemoteUrl = SDKUrl.sg_devRemoteUrl;
                    break;
                case STABLE:
                    mRemoteUrl = SDKUrl.sg_stableRemoteUrl;
                    break;
                case STAGING:
                    mRemoteUrl = SDKUrl.sg_stagingRemoteUrl;
                    break;
                case PRE:
                    mRemoteUrl = SDKUrl.sg_preRemoteUrl;
                    break;
                case PROD:
                default:
                    mRemoteUrl = SDKUrl.sg_remoteUrl;
                    break;
            }
        }

    }

    public static String getEnvironment() {
        return environment;
    }
}
