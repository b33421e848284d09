/*
 * Loads the optional analytics, update and splash-protocol plugins named in the local config, then
 * sends SDK lifecycle events to whichever of them were loaded. init() must run first: it reads the
 * "plugins" array from U8LocalConfig and stores each loaded plugin in a static field, and every
 * later method checks that field for null before calling. sdkInit() then starts AppsFlyer and
 * OceanEngine. login, logout, submitGameData and setEnv each forward to the subset of those two
 * plugins they use, while splashProtocol() and updateApp() each go to a single plugin.
 */
package com.u8.sdk.plugin;

import com.u8.sdk.IAppsFlyer;
import com.u8.sdk.IOceanEngine;
import com.u8.sdk.ISplashProtocol;
import com.u8.sdk.IUpdateApp;
import com.u8.sdk.U8SDK;
import com.u8.sdk.base.PluginFactory;
import com.u8.sdk.base.U8LocalConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class U8PluginFactory {

    private static U8PluginFactory instance;

    /**
     * These are static, so every caller shares them and they survive repeated init calls; each one
     * is loaded only while it is still null.
     */
    private static ISplashProtocol iSplashProtocol;
    private static IAppsFlyer iAppsFlyer;
    private static IOceanEngine iOceanEngine;
    private static IUpdateApp iUpdateApp;

    private U8PluginFactory() {

    }

    public static U8PluginFactory getInstance() {
        if (instance == null) {
            instance = new U8PluginFactory();
        }
        return instance;
    }

    public String getData(int type, String key) {
        return "NOT_IMPL";
    }

    public void init() {
        // Without a "plugins" entry no plugin is loaded and every forwarding method below does
        // nothing, except splashProtocol, which answers U8SDK directly.
        if (U8LocalConfig.getInstance().has("plugins")) {
            JSONArray instances = U8LocalConfig.getInstance().getJSONArray("plugins");
            if (instances != null) {
                try {
                    // One try wraps the whole loop, so a JSONException on any entry skips that
                    // entry and every entry after it.
                    for (int i = 0; i < instances.length(); i++) {
                        final String name = instances.getString(i);
                        int pluginId = -1;
                        // Maps config names to internal ids; unknown names get -1 and are skipped.
                        // For example, ["updateAPP", "foo"] loads only the UpdateApp plugin.
                        switch (name) {
                            case "splashProtocol":
                                pluginId = 2;
                                break;
                            case "appsFlyer":
                                pluginId = 0;
                                break;
                            case "oceanEngine":
                                pluginId = 3;
                                break;
                            case "updateAPP":
                                pluginId = 1;
                                break;
                            default:
                                pluginId = -1;
                                break;
                        }
                        if (pluginId == -1) {
                            continue;
                        }
                        switch (pluginId) {
                            case 0:
                                // The null check stops a plugin listed twice, or an init run
                                // twice, from being loaded again.
                                if (iAppsFlyer == null) {
                                    iAppsFlyer = (IAppsFlyer) PluginFactory.getInstance().initEssentialPlugin("com.u8.sdk.AppsFlyer");
                                }
                                break;
                            case 1:
                                if (iUpdateApp == null) {
                                    iUpdateApp = (IUpdateApp) PluginFactory.getInstance().initEssentialPlugin("com.u8.sdk.UpdateApp");
                                }
                                break;
                            case 2:
                                if (iSplashProtocol == null) {
                                    iSplashProtocol = (ISplashProtocol) PluginFactory.getInstance().initEssentialPlugin("com.u8.sdk.SplashProtocolPlugin");
                                }
                                // falls through: the splash protocol entry also loads the OceanEngine plugin
                            case 3:
                                if (iOceanEngine == null) {
                                    iOceanEngine = (IOceanEngine) PluginFactory.getInstance().initEssentialPlugin("com.u8.sdk.OceanEngine");
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only OceanEngine receives the user id; AppsFlyer's login takes no argument.
     */
    public void login(String userId) {
        if (iOceanEngine != null) {
            iOceanEngine.Login(userId);
        }
        if (iAppsFlyer != null) {
            iAppsFlyer.login();
        }
    }

    public void logout() {
        if (iOceanEngine != null) {
            iOceanEngine.logout();
        }
    }

    public void sdkInit() {
        if (iAppsFlyer != null) {
            iAppsFlyer.init();
        }
        // Builds the OceanEngine init JSON from the "oceanEngine" config object plus a "channelId"
        // copied from eventlog.channel2, or an empty string if that key is absent.
        if (iOceanEngine != null) {
            JSONObject jsonObject = new JSONObject();
            // If reading the config throws, whatever JSON is held at that moment is still passed
            // on: the empty object when the first read failed, or the oceanEngine object without
            // channelId when a later step failed.
            try {
                jsonObject = U8LocalConfig.getInstance().getJSONObject("oceanEngine");
                JSONObject eventlog = U8LocalConfig.getInstance().getJSONObject("eventlog");
                if (jsonObject != null && eventlog != null) {
                    jsonObject.put("channelId", eventlog.optString("channel2", ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                iOceanEngine.init(jsonObject.toString());
            }
        }
    }

    public void setData(int type, String key) {


    }

    public void setEnv(String env) {
        if (iAppsFlyer != null) {
            iAppsFlyer.setEnv(env);
        }
    }

    /**
     * With no splash protocol plugin loaded, U8SDK.onSplashProtocolResult is called immediately in
     * its place.
     */
    public void splashProtocol() {
        if (iSplashProtocol != null) {
            iSplashProtocol.openProtocol();
        } else {
            U8SDK.getInstance().onSplashProtocolResult();
        }
    }

    /**
     * Each loaded analytics plugin gets the same data string.
     */
    public void submitGameData(String data) {
        if (iOceanEngine != null) {
            iOceanEngine.submit(data);
        }
        if (iAppsFlyer != null) {
            iAppsFlyer.submit(data);
        }
    }

    public void updateApp(String appId, String appvk, String timestamp) {
        if (iUpdateApp != null) {
            iUpdateApp.updateApp(appId, appvk, timestamp);
        }
    }

}
