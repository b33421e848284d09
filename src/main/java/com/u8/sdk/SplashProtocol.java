/*
 * Singleton that gates the game on protocol acceptance. start stores the caller's callback and a
 * weak reference to the activity. If the saved preference flag is "1", it accepts at once;
 * otherwise it opens a protocol activity chosen by region. The protocol activity saves agreement
 * through setIsAgree and fires the callback through getProtocolResult.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;

import com.u8.sdk.base.U8LocalConfig;
import com.u8.sdk.common.Util;
import com.u8.sdk.language.Language;

import java.lang.ref.WeakReference;

public class SplashProtocol {
    private static final SplashProtocol s_Instance = new SplashProtocol();
    private final String CACHE_KEY = "HypergryphU8SplashProtocol";
    private ProtocolResult result;
    private WeakReference<Activity> s_Context;

    public static SplashProtocol getInstance() {
        return s_Instance;
    }

    /**
     * Passes Accept on to whatever callback the latest start call stored; it does nothing before
     * start has run.
     */
    private final ProtocolResult protocolResult = new ProtocolResult() {
        @Override
        public void Accept() {
            if (result != null) {
                result.Accept();
            }
        }
    };

    protected ProtocolResult getProtocolResult() {
        return protocolResult;
    }

    protected void setIsAgree() {
        // Does nothing before start; once the activity has been collected, get() yields null.
        if (s_Context != null) {
            Util.PreferencesTools.addString(s_Context.get(), CACHE_KEY, "1");
        }
    }

    public void start(Activity context, ProtocolResult result) {
        SplashProtocol.this.result = result;
        this.s_Context = new WeakReference<>(context);

        if (Util.PreferencesTools.getString(context, CACHE_KEY).equals("1")) {

            SplashProtocol.this.result.Accept();
        } else {
            String region = U8LocalConfig.getInstance().getString("region");

            Intent intent = null;
            // A region of "cn" or "sg" loads that region's language and uses the full protocol
            // activity; any other or missing region gets the default activity.
            if (region != null && (region.equals("cn") || region.equals("sg"))) {
                Language.getInstance().getLanguage(context, region);

                intent = new Intent(context, SplashProtocolActivity.class);
            } else {

                intent = new Intent(context, SplashProtocolDefaultActivity.class);
            }
            context.startActivity(intent);
        }
    }
}
