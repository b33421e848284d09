/*
 * Runs a Google sign-in inside a fragment and reports either a Base64 channel token or a failure
 * to a GFSDKCallback. onCreateView builds sign-in options that request an ID token for
 * SDKConfig.GOOGLE_CLIENT_ID plus the email, then calls GoogleLogin. GoogleLogin checks Play
 * services, signs out the previous account and starts the sign-in activity with request code
 * RC_SIGN_IN. The result returns through onActivityResult into handleSignInResult, which turns the
 * account's ID token into the channel token. Code 0 carries the token and code 1 a failure text,
 * and a rotation away from SDKConst.mOrientation or entering multi-window mode also aborts with
 * code 1. ThirdLogin.isStop is cleared on view creation and set in onStop.
 */
package com.prinoria.sdk.module.login.third;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.prinoria.sdk.base.ui.BaseFragment;
import com.prinoria.sdk.callback.GFSDKCallback;
import com.prinoria.sdk.constant.SDKConfig;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.locale.ResourceHelper;
import com.prinoria.sdk.utils.LogHelper;
import com.prinoria.sdk.utils.Util;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginFragment extends BaseFragment {

    /**
     * Gets code 0 with the channel token or code 1 with a failure text; when it is null, a failure
     * toast is shown instead.
     */
    private GFSDKCallback mCallback;
    private int mLoginType;

    /**
     * Request code matched in onActivityResult; results with any other request code are ignored.
     */
    private final int RC_SIGN_IN = 10;

    Intent signInIntent;
    /**
     * Set in onCreateView only when a client ID is configured; GoogleLogin relies on it being
     * non-null.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private GoogleSignInOptions gso;

    /**
     * When Play services report SUCCESS, signs out first so the account chooser appears again, and
     * launches the sign-in intent only after the sign-out completes. Any other status reports code
     * 1 and closes the fragment.
     */
    private void GoogleLogin() {
        signInIntent = new Intent();
        int hasPlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        new ConnectionResult(hasPlayServices);
        LogHelper.Log("google login status:" + hasPlayServices);
        if (hasPlayServices == ConnectionResult.SUCCESS) {
            mGoogleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // The sign-out finishes asynchronously, so the fragment may have been detached
                    // by then; startActivityForResult on a detached fragment throws
                    // IllegalStateException.
                    if (getActivity() != null && isAdded()) {
                        signInIntent = mGoogleSignInClient.getSignInIntent();
                        startActivityForResult(signInIntent, RC_SIGN_IN);
                    }

                }
            });
        } else {
            if (mCallback != null) {
                // The integer status from isGooglePlayServicesAvailable goes into the failure
                // text, while the other paths pass strings.
                mCallback.onResult(1,
                        ResourceHelper.getOAuthFailedText(mContext, "Google", hasPlayServices));
            } else {
                Util.ToastMessage(getActivity(), ResourceHelper.getOAuthFailedText(mContext, "Google", "-1"));
            }
            dismissAllowingStateLoss();
        }

    }

    /**
     * getResult with ApiException.class rethrows a failed sign-in as ApiException, so the outer
     * catch covers sign-in failures and the inner catch covers building the JSON. Both report code
     * 1 after closing the fragment.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            try {
                JSONObject object = new JSONObject();
                object.put("type", 1);
                object.put("token", account.getIdToken());
                // Same format as the Facebook token: JSON {"type":1,"token":<ID token>} with its
                // UTF-8 bytes Base64-encoded without line wrapping.
                String channelToken = Base64.encodeToString(object.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                if (mCallback != null) {
                    mCallback.onResult(0, channelToken);
                } else {
                    // Without a callback the token is not passed on, and a failure toast is shown
                    // even though the sign-in succeeded.
                    Util.ToastMessage(mContext, ResourceHelper.getOAuthFailedText(mContext, "Google", "-1"));
                }
                dismissAllowingStateLoss();

            } catch (JSONException e) {
                dismissAllowingStateLoss();
                if (mCallback != null) {
                    mCallback.onResult(1, ResourceHelper.getOAuthFailedText(mContext, "Google", ""));
                } else {
                    Util.ToastMessage(getActivity(), ResourceHelper.getOAuthFailedText(mContext, "Google", "-1"));
                }
                e.printStackTrace();
            }
        } catch (ApiException e) {
            dismissAllowingStateLoss();
            if (mCallback != null) {
                mCallback.onResult(1, ResourceHelper.getOAuthFailedText(mContext, "Google", ""));
            } else {
                Util.ToastMessage(getActivity(), ResourceHelper.getOAuthFailedText(mContext, "Google", "-1"));
            }
            e.printStackTrace();
        }
    }

    @Override
    public String getLogTag() {
        return "ThirdLoginFragment";
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RC_SIGN_IN: {
                // The account is read only when the result Intent exists and carries a non-null
                // googleSignInAccount extra. Otherwise the result is a failure with "-1" in the
                // text.
                if (data != null && data.getParcelableExtra("googleSignInAccount") != null) {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    handleSignInResult(task);
                } else {
                    dismissAllowingStateLoss();
                    if (mCallback != null) {
                        mCallback.onResult(1, ResourceHelper.getOAuthFailedText(mContext, "Google", "-1"));
                    } else {
                        Util.ToastMessage(mContext, ResourceHelper.getOAuthFailedText(mContext, "Google", "-1"));
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a rotation away from SDKConst.mOrientation aborts the sign-in; other configuration
        // changes are ignored.
        if (newConfig.orientation == SDKConst.mOrientation) {
            return;
        }

        if (mCallback != null) {
            mCallback.onResult(1, "");
        } else {
            Util.ToastMessage(getActivity(), ResourceHelper.getOAuthFailedText(mContext, "Google", "-1"));
        }
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        ThirdLogin.isStop = false;
        // Without an activity or a configured client ID, the fragment closes without calling the
        // callback.
        if (getActivity() != null && !TextUtils.isEmpty(SDKConfig.GOOGLE_CLIENT_ID)) {
            // requestIdToken makes getIdToken return a token for this server client ID, which
            // handleSignInResult puts into the channel token.
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(SDKConfig.GOOGLE_CLIENT_ID)
                    .requestEmail()
                    .build();

            mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);
            GoogleLogin();
        } else {
            dismissAllowingStateLoss();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        // Entering multi-window mode aborts with code 1 and an empty message; leaving it does
        // nothing.
        if (isInMultiWindowMode) {
            if (mCallback != null) {
                mCallback.onResult(1, "");
            } else {
                Util.ToastMessage(getActivity(), ResourceHelper.getOAuthFailedText(mContext, "Google", "-1"));
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks the shared ThirdLogin flag once the fragment stops; onCreateView clears it again.
        ThirdLogin.isStop = true;
    }

    public void setCallback(final GFSDKCallback callback) {
        mCallback = callback;
    }
}
