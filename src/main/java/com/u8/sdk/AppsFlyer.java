/*
 * Reports app events to the AppsFlyer analytics library. init reads a dev key from the appsFlyer
 * section of the local config, starts the library with the SDK context and passes the device's
 * AppsFlyer ID to EventLogManager. login and submit then log fixed event names with empty
 * parameter maps, and submit logs only when the JSON it receives has a dataType of 1.
 */
package com.u8.sdk;

import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.u8.sdk.base.U8LocalConfig;
import com.u8.sdk.utils.EventLogManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyer implements IAppsFlyer{
    private String env = "prod";
    private final String APPS_FLYER = "appsFlyer";
    private final String prodDevKey = "devKey";

    @Override
    public void init() {
        // Without an appsFlyer section, or with a missing or empty devKey field, the library is
        // not started and no ID is recorded.
        if(U8LocalConfig.getInstance().has(APPS_FLYER)){
            JSONObject obj = U8LocalConfig.getInstance().getJSONObject(APPS_FLYER);
            if(obj != null){
                String token = obj.optString(prodDevKey,"");
                if(!TextUtils.isEmpty(token)){
                    // The listener argument is null, so no conversion-data callbacks are
                    // registered; start must follow init for tracking to begin.
                    AppsFlyerLib.getInstance().init(token, null, U8SDK.getInstance().getContext());
                    AppsFlyerLib.getInstance().start(U8SDK.getInstance().getContext());
                    // The UID is read after start, and an empty result is not passed on.
                    String appsflyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(U8SDK.getInstance().getContext());
                    if(!TextUtils.isEmpty(appsflyerId))
                    EventLogManager.getInstance().setAppsFlyerId(appsflyerId);
                }
            }
        }

    }


    @Override
    public void login() {
        Map< String, Object > params = new HashMap< String, Object >(); // User Parameters
        AppsFlyerLib.getInstance().logEvent(U8SDK.getInstance().getContext(), "af_login", params);
    }

    @Override
    public void setEnv(String env) {
        if(!TextUtils.isEmpty(env)){
            this.env=env;
        }
    }

    @Override
    public void submit(String extraData) {
        try{
            JSONObject data = new JSONObject(extraData);
            // Invalid JSON or a missing or non-numeric dataType throws JSONException, which is
            // printed and no event is logged; for example {"dataType":1} logs
            // af_complete_registration while {"dataType":2} logs nothing.
            int dataType = data.getInt("dataType");
            if(dataType == 1){
                Map< String, Object > params = new HashMap< String, Object >(); // User Parameters
                AppsFlyerLib.getInstance().logEvent(U8SDK.getInstance().getContext(), "af_complete_registration", params);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

}
