/*
 * Full-screen protocol notice that the user must accept or else leave. Confirm records agreement
 * through SplashProtocol, runs the shared acceptance callback and finishes. Cancel hides the
 * background and opens a confirm-exit dialog: its cancel button quits with finishAffinity, and its
 * confirm button brings the notice back. The back key is swallowed, and onDestroy calls
 * finishAffinity unless agreement was recorded, so the app does not go on past this screen without
 * acceptance.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.u8.sdk.common.Res;
import com.u8.sdk.language.ClickSpan;
import com.u8.sdk.language.Language;
import com.u8.sdk.view.SplashProtocolLayout;

public class SplashProtocolActivity extends Activity {
    private SplashProtocolLayout userProtocolNoticeLayout;
    private SplashProtocolWebViewDialog splashProtocolWebViewDialog;

    private boolean isAgree = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Res.initIfNot(SplashProtocolActivity.this);

        userProtocolNoticeLayout = new SplashProtocolLayout(SplashProtocolActivity.this);
        setContentView(userProtocolNoticeLayout);
        // Immersive flags hide the status and navigation bars so the notice covers the whole
        // screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE );
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Touches outside the window do not close the notice.
        setFinishOnTouchOutside(false);

        userProtocolNoticeLayout.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userProtocolNoticeLayout.getBgView() != null) {
                    // The background is hidden while the exit dialog shows, and the dialog's
                    // confirm button makes it visible again.
                    userProtocolNoticeLayout.getBgView().setVisibility(View.INVISIBLE);
                }
                confirmExit();
            }
        });

        userProtocolNoticeLayout.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before finishing so that onDestroy does not close the task.
                isAgree = true;

                // Agreement is saved to preferences before the callback fires, so the next start
                // accepts at once.
                SplashProtocol.getInstance().setIsAgree();
                finishActivity();
            }
        });

        // Links in the protocol text open here in an external viewer with ACTION_VIEW; empty URLs
        // are ignored, and a failed launch is only logged.
        Language.getInstance().setClickSpan(new ClickSpan() {
            @Override
            public void openUrl(final String url) {
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void confirmExit() {
        SplashProtocolConfirmExitDialog dialog = new SplashProtocolConfirmExitDialog(SplashProtocolActivity.this);
        dialog.setClickListener(new SplashProtocolConfirmExitDialog.OnClickListener() {
            @Override
            public void onCancelClick() {
                // Choosing cancel in the exit dialog quits: finishAffinity closes this activity
                // and those below it in the task with the same affinity.
                finishAffinity();
            }

            @Override
            public void onConfirmClick() {
                if (userProtocolNoticeLayout != null) {
                    if (userProtocolNoticeLayout.getBgView() != null) {
                        userProtocolNoticeLayout.getBgView().setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any teardown before agreement also closes the activities below it, so nothing underneath
        // is left running.
        if (!isAgree) {
            finishAffinity();
        }
    }

    private void finishActivity() {
        // U8SDK callback
        if (SplashProtocol.getInstance().getProtocolResult() != null) {
            SplashProtocol.getInstance().getProtocolResult().Accept();
        }

        SplashProtocolActivity.this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the notice cannot be dismissed that way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Cannot exit now
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
