/*
 * Shows SplashDefaultLayout full screen and offers no way back into the app. The confirm button
 * and any destruction of the activity both finish every activity in its task affinity and then
 * terminate the process, and the back key is consumed.
 */
package com.u8.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.u8.sdk.common.Res;
import com.u8.sdk.view.SplashDefaultLayout;

/**
 * 默认隐私协议拒绝确认界面
 */
public class SplashProtocolDefaultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads Res only if it is not loaded yet, before the layout that is built next.
        Res.initIfNot(this);
        SplashDefaultLayout defaultLayout = new SplashDefaultLayout(this);
        setContentView(defaultLayout);
        // Lays content out behind the status and navigation bars without hiding them; setLayout
        // then makes the window fill the screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        setFinishOnTouchOutside(false);

        defaultLayout.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();
                // Runs after finishAffinity, so the process ends even though the finish calls are
                // still pending.
                System.exit(0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any destroy path, including one the system starts, also ends the process.
        finishAffinity();
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Returning true consumes Back, so the activity cannot be closed that way.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
