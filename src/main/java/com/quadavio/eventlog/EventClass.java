/*
 * Builds JSON records for analytics events from device and app values held in ParameterClass and
 * from per-session values in a PropertiesInfo. The three property getters return fixed subsets of
 * those fields: identifiers only, a full preset set, or a smaller static set. The two track
 * overloads build a complete event record and then merge caller maps on top of it. A single
 * eagerly created instance is shared through getInstance, and BeatTask uses it for heartbeat
 * records. Each builder catches JSONException once and returns whatever it filled in before the
 * failure.
 */
package com.quadavio.eventlog;

import android.text.TextUtils;

import com.quadavio.eventlog.utils.LogHelper;
import com.quadavio.eventlog.utils.PropertiesInfo;
import com.quadavio.eventlog.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventClass {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final EventClass s_Instance = new EventClass();

    synchronized static EventClass getInstance() {
        return s_Instance;
    }

    /**
     * Holds only the p and s variants of the four identifier families, eight keys in all; the c
     * variants that the other builders add are left out.
     */
    JSONObject getDeviceIdProperties() {
        JSONObject object = new JSONObject();
        try {
            object.put("#anid_p", ParameterClass.DeviceInfo.anid_p);
            object.put("#anid_s", ParameterClass.DeviceInfo.anid_s);
            object.put("#oaid_p", ParameterClass.DeviceInfo.oaid_p);
            object.put("#oaid_s", ParameterClass.DeviceInfo.oaid_s);
            object.put("#sdid_s", ParameterClass.DeviceInfo.sdid_s);
            object.put("#sdid_p", ParameterClass.DeviceInfo.sdid_p);
            object.put("#gaid_p", ParameterClass.DeviceInfo.gaid_p);
            object.put("#gaid_s", ParameterClass.DeviceInfo.gaid_s);
        } catch (JSONException e) {
            LogHelper.Log(LogHelper.E_LOG, e.toString());
        }
        return object;
    }

    /**
     * The fullest device description: identifiers in all three variants, screen size, carrier, OS,
     * brand and model, app bundle and version, a fixed SDK version and type, channels, language,
     * and memory, disk and battery readings.
     */
    JSONObject getPresetProperties(PropertiesInfo propertiesInfo) {
        JSONObject object = new JSONObject();
        try {
            //App相关的预置属性
            object.put("#anid_p", ParameterClass.DeviceInfo.anid_p);
            object.put("#anid_s", ParameterClass.DeviceInfo.anid_s);
            object.put("#anid_c", ParameterClass.DeviceInfo.anid_c);
            object.put("#oaid_p", ParameterClass.DeviceInfo.oaid_p);
            object.put("#oaid_s", ParameterClass.DeviceInfo.oaid_s);
            object.put("#oaid_c", ParameterClass.DeviceInfo.oaid_c);
            object.put("#sdid_s", ParameterClass.DeviceInfo.sdid_s);
            object.put("#sdid_p", ParameterClass.DeviceInfo.sdid_p);
            object.put("#sdid_c", ParameterClass.DeviceInfo.sdid_c);
            object.put("#gaid_c", ParameterClass.DeviceInfo.gaid_c);
            object.put("#gaid_p", ParameterClass.DeviceInfo.gaid_p);
            object.put("#gaid_s", ParameterClass.DeviceInfo.gaid_s);
            object.put("#height", ParameterClass.DeviceInfo.screenHeight);
            object.put("#width", ParameterClass.DeviceInfo.screenWidth);
            object.put("#carrier", ParameterClass.DeviceInfo.carrier);
            object.put("#os", "Android");
            object.put("#os_ver", ParameterClass.DeviceInfo.os_ver);
            object.put("#brand", ParameterClass.DeviceInfo.brand);
            object.put("#model", ParameterClass.DeviceInfo.model);
            // TextUtils.isEmpty is true for null and for "", so in either case the #network key is
            // absent instead of empty.
            if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.network)) {
                object.put("#network", ParameterClass.DeviceInfo.network);
            }
            object.put("#bundle_id", ParameterClass.AppInfo.app_bd);
            object.put("#app_vn", ParameterClass.AppInfo.app_vn);
            object.put("#app_vc", ParameterClass.AppInfo.app_vc);
            // The SDK version name and code are fixed strings here and in both track overloads, so
            // a version change has to be made in all three places.
            object.put("#sdk_vn", "1.3.1");
            object.put("#sdk_vc", "131");
            object.put("#sdk_type", "Android");
            // propertiesInfo must not be null here, since its getters are called directly; the
            // same holds in getStaticProperties and in both track overloads.
            object.put("#channel1", propertiesInfo.getChannel1());
            object.put("#channel2", propertiesInfo.getChannel2());
            object.put("#language", ParameterClass.DeviceInfo.language);
            object.put("#ram", ParameterClass.DeviceInfo.ram);
            object.put("#disk", ParameterClass.DeviceInfo.disk);
            object.put("#remaining_disk", ParameterClass.DeviceInfo.remaining_disk);
            object.put("#consumed_ram", ParameterClass.DeviceInfo.consumed_ram);
            object.put("#remaining_battery", ParameterClass.DeviceInfo.remaining_battery);
        } catch (JSONException e) {
            LogHelper.Log(LogHelper.E_LOG, e.toString());
        }
        return object;
    }

    /**
     * Same shape as getPresetProperties, but it leaves out #sdid_c, #network, the three SDK
     * fields, #consumed_ram and #remaining_battery.
     */
    JSONObject getStaticProperties(PropertiesInfo propertiesInfo) {
        JSONObject object = new JSONObject();
        try {
            //App相关的预置属性
            object.put("#anid_p", ParameterClass.DeviceInfo.anid_p);
            object.put("#anid_s", ParameterClass.DeviceInfo.anid_s);
            object.put("#anid_c", ParameterClass.DeviceInfo.anid_c);
            object.put("#oaid_p", ParameterClass.DeviceInfo.oaid_p);
            object.put("#oaid_s", ParameterClass.DeviceInfo.oaid_s);
            object.put("#oaid_c", ParameterClass.DeviceInfo.oaid_c);
            object.put("#sdid_s", ParameterClass.DeviceInfo.sdid_s);
            object.put("#sdid_p", ParameterClass.DeviceInfo.sdid_p);
            object.put("#gaid_c", ParameterClass.DeviceInfo.gaid_c);
            object.put("#gaid_p", ParameterClass.DeviceInfo.gaid_p);
            object.put("#gaid_s", ParameterClass.DeviceInfo.gaid_s);
            object.put("#height", ParameterClass.DeviceInfo.screenHeight);
            object.put("#width", ParameterClass.DeviceInfo.screenWidth);
            object.put("#carrier", ParameterClass.DeviceInfo.carrier);
            object.put("#os", "Android");
            object.put("#os_ver", ParameterClass.DeviceInfo.os_ver);
            object.put("#brand", ParameterClass.DeviceInfo.brand);
            object.put("#model", ParameterClass.DeviceInfo.model);
            object.put("#bundle_id", ParameterClass.AppInfo.app_bd);
            object.put("#app_vn", ParameterClass.AppInfo.app_vn);
            object.put("#app_vc", ParameterClass.AppInfo.app_vc);
            object.put("#channel1", propertiesInfo.getChannel1());
            object.put("#channel2", propertiesInfo.getChannel2());
            object.put("#language", ParameterClass.DeviceInfo.language);
            object.put("#ram", ParameterClass.DeviceInfo.ram);
            object.put("#disk", ParameterClass.DeviceInfo.disk);
            object.put("#remaining_disk", ParameterClass.DeviceInfo.remaining_disk);
        } catch (JSONException e) {
            LogHelper.Log(LogHelper.E_LOG, e.toString());
        }
        return object;
    }


    /**
     * Chosen whenever the third argument is a HashMap or a bare null, because HashMap is more
     * specific than Map; BeatTask's heartbeat call lands here.
     */
    JSONObject track(String event, HashMap<String, Object> properties, HashMap<String, Object> extparams, PropertiesInfo propertiesInfo) {
        //检测网络状况
        Utils.reFreshNetState();

        JSONObject jsonObject = new JSONObject();
        try {
            // #name holds the event name as given; a "#name" key in properties or extparams
            // replaces it, because the merge below runs last.
            jsonObject.put("#name", event);

            // #app_id, like the user, character and server ids below, appears only in track
            // records and in none of the property getters.
            jsonObject.put("#app_id", propertiesInfo.getAppId());
            // All three variants of each identifier family are sent, as in getPresetProperties.
            jsonObject.put("#anid_p", ParameterClass.DeviceInfo.anid_p);
            jsonObject.put("#anid_s", ParameterClass.DeviceInfo.anid_s);
            jsonObject.put("#anid_c", ParameterClass.DeviceInfo.anid_c);
            jsonObject.put("#oaid_p", ParameterClass.DeviceInfo.oaid_p);
            jsonObject.put("#oaid_s", ParameterClass.DeviceInfo.oaid_s);
            jsonObject.put("#oaid_c", ParameterClass.DeviceInfo.oaid_c);
            jsonObject.put("#sdid_s", ParameterClass.DeviceInfo.sdid_s);
            jsonObject.put("#sdid_p", ParameterClass.DeviceInfo.sdid_p);
            jsonObject.put("#sdid_c", ParameterClass.DeviceInfo.sdid_c);
            jsonObject.put("#gaid_c", ParameterClass.DeviceInfo.gaid_c);
            jsonObject.put("#gaid_p", ParameterClass.DeviceInfo.gaid_p);
            jsonObject.put("#gaid_s", ParameterClass.DeviceInfo.gaid_s);
            jsonObject.put("#sdk_vn", "1.3.1");
            jsonObject.put("#sdk_vc", "131");
            jsonObject.put("#os_ver", ParameterClass.DeviceInfo.os_ver);
            jsonObject.put("#height", ParameterClass.DeviceInfo.screenHeight);
            jsonObject.put("#width", ParameterClass.DeviceInfo.screenWidth);
            jsonObject.put("#carrier", ParameterClass.DeviceInfo.carrier);
            jsonObject.put("#brand", ParameterClass.DeviceInfo.brand);
            jsonObject.put("#model", ParameterClass.DeviceInfo.model);
            if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.network)) {
                jsonObject.put("#network", ParameterClass.DeviceInfo.network);
            }
            jsonObject.put("#app_vn", ParameterClass.AppInfo.app_vn);
            jsonObject.put("#app_vc", ParameterClass.AppInfo.app_vc);
            // Client timestamp in milliseconds, taken when the record is built.
            jsonObject.put("#ts_c", System.currentTimeMillis());
            jsonObject.put("#channel1", propertiesInfo.getChannel1());
            jsonObject.put("#channel2", propertiesInfo.getChannel2());
            jsonObject.put("#user_id", propertiesInfo.getUser_id());
            jsonObject.put("#character_id", propertiesInfo.getCharacter_id());
            jsonObject.put("#server_id", propertiesInfo.getServer_id());
            jsonObject.put("#language", ParameterClass.DeviceInfo.language);
            jsonObject.put("#ram", ParameterClass.DeviceInfo.ram);
            jsonObject.put("#disk", ParameterClass.DeviceInfo.disk);
            jsonObject.put("#remaining_disk", ParameterClass.DeviceInfo.remaining_disk);
            jsonObject.put("#consumed_ram", ParameterClass.DeviceInfo.consumed_ram);
            jsonObject.put("#remaining_battery", ParameterClass.DeviceInfo.remaining_battery);
            jsonObject.put("#appsflyer_id",propertiesInfo.getAppsFlayerId());

            // Heartbeats carry no #seq; every other event built here gets one from propertiesInfo.
            if (!event.equals("#beat")) {
                jsonObject.put("#seq", propertiesInfo.getSeq());
            }

            // Caller properties are copied key by key after all preset fields, so a matching key
            // overwrites the preset value; for example, {"#channel1": "x"} replaces the channel
            // from propertiesInfo.
            if (properties != null) {
                JSONObject chatProperties = Utils.mapToJson(properties);
                Iterator<String> iterator = chatProperties.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    jsonObject.put(key, chatProperties.get(key));
                }
            }
            // extparams are merged last, so they win over both preset fields and properties when
            // keys repeat.
            if (extparams != null) {
                JSONObject chatProperties = Utils.mapToJson(extparams);
                Iterator<String> iterator = chatProperties.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    jsonObject.put(key, chatProperties.get(key));
                }
            }
        } catch (JSONException e) {
            // A failing put stops the build at that point; the returned record keeps only the
            // fields added before it, and the caller sees nothing beyond this log entry.
            LogHelper.Log(LogHelper.E_LOG, e.toString());
        }
        return jsonObject;
    }


    /**
     * Reached when the third argument's static type is a Map other than HashMap; otherwise it
     * builds the same record as the HashMap overload.
     */
    JSONObject track(String event, HashMap<String, Object> properties, Map<String, Object> extparams, PropertiesInfo propertiesInfo) {
        //检测网络状况
        Utils.reFreshNetState();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("#name", event);

            jsonObject.put("#app_id", propertiesInfo.getAppId());
            jsonObject.put("#anid_p", ParameterClass.DeviceInfo.anid_p);
            jsonObject.put("#anid_s", ParameterClass.DeviceInfo.anid_s);
            jsonObject.put("#anid_c", ParameterClass.DeviceInfo.anid_c);
            jsonObject.put("#oaid_p", ParameterClass.DeviceInfo.oaid_p);
            jsonObject.put("#oaid_s", ParameterClass.DeviceInfo.oaid_s);
            jsonObject.put("#oaid_c", ParameterClass.DeviceInfo.oaid_c);
            jsonObject.put("#sdid_s", ParameterClass.DeviceInfo.sdid_s);
            jsonObject.put("#sdid_p", ParameterClass.DeviceInfo.sdid_p);
            jsonObject.put("#sdid_c", ParameterClass.DeviceInfo.sdid_c);
            jsonObject.put("#gaid_c", ParameterClass.DeviceInfo.gaid_c);
            jsonObject.put("#gaid_p", ParameterClass.DeviceInfo.gaid_p);
            jsonObject.put("#gaid_s", ParameterClass.DeviceInfo.gaid_s);
            jsonObject.put("#sdk_vn", "1.3.1");
            jsonObject.put("#sdk_vc", "131");
            jsonObject.put("#os_ver", ParameterClass.DeviceInfo.os_ver);
            jsonObject.put("#height", ParameterClass.DeviceInfo.screenHeight);
            jsonObject.put("#width", ParameterClass.DeviceInfo.screenWidth);
            jsonObject.put("#carrier", ParameterClass.DeviceInfo.carrier);
            jsonObject.put("#brand", ParameterClass.DeviceInfo.brand);
            jsonObject.put("#model", ParameterClass.DeviceInfo.model);
            if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.network)) {
                jsonObject.put("#network", ParameterClass.DeviceInfo.network);
            }
            jsonObject.put("#app_vn", ParameterClass.AppInfo.app_vn);
            jsonObject.put("#app_vc", ParameterClass.AppInfo.app_vc);
            jsonObject.put("#ts_c", System.currentTimeMillis());
            jsonObject.put("#channel1", propertiesInfo.getChannel1());
            jsonObject.put("#channel2", propertiesInfo.getChannel2());
            jsonObject.put("#user_id", propertiesInfo.getUser_id());
            jsonObject.put("#character_id", propertiesInfo.getCharacter_id());
            jsonObject.put("#server_id", propertiesInfo.getServer_id());
            jsonObject.put("#language", ParameterClass.DeviceInfo.language);
            jsonObject.put("#ram", ParameterClass.DeviceInfo.ram);
            jsonObject.put("#disk", ParameterClass.DeviceInfo.disk);
            jsonObject.put("#remaining_disk", ParameterClass.DeviceInfo.remaining_disk);
            jsonObject.put("#consumed_ram", ParameterClass.DeviceInfo.consumed_ram);
            jsonObject.put("#remaining_battery", ParameterClass.DeviceInfo.remaining_battery);
            jsonObject.put("#appsflyer_id", propertiesInfo.getAppsFlayerId());
            // Added unconditionally here, unlike in the HashMap overload, so a "#beat" built
            // through this path would carry #seq too.
            jsonObject.put("#seq", propertiesInfo.getSeq());

            // Same merge order as the other overload: properties first, then extparams, each
            // overwriting earlier keys.
            if (properties != null) {
                JSONObject chatProperties = Utils.mapToJson(properties);
                Iterator<String> iterator = chatProperties.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    jsonObject.put(key, chatProperties.get(key));
                }
            }
            if (extparams != null) {
                JSONObject chatProperties = Utils.mapToJson(extparams);
                Iterator<String> iterator = chatProperties.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    jsonObject.put(key, chatProperties.get(key));
                }
            }
        } catch (JSONException e) {
            // As in the other overload, the partial record is returned and the error reaches only
            // the log.
            LogHelper.Log(LogHelper.E_LOG, e.toString());
        }
        return jsonObject;
    }
}
