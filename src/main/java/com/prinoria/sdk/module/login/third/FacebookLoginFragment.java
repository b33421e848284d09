/*
 * Runs a Facebook login inside a fragment and reports the outcome to a GFSDKCallback. onCreateView
 * makes a fresh CallbackManager, registers a login callback on the shared LoginManager, and
 * schedules FacebookLogin 300 ms later on the main thread. The Facebook result comes back through
 * onActivityResult, which forwards it to the CallbackManager so that the registered callback
 * fires. Success hands over a Base64 channel token with code 0. Cancel, error, a rotation away
 * from SDKConst.mOrientation and entering multi-window mode report code 1, and the reporting paths
 * close the fragment with dismissAllowingStateLoss. ThirdLogin.isStop is cleared when the view is
 * created and set in onStop.
 */
package com.prinoria.sdk.module.login.third;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.prinoria.sdk.R;
import com.prinoria.sdk.base.ui.BaseFragment;
import com.prinoria.sdk.callback.GFSDKCallback;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.locale.ResourceHelper;
import com.prinoria.sdk.utils.LogHelper;
import com.prinoria.sdk.utils.Util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginFragment extends BaseFragment {
    /**
     * Gets result code 0 with the channel token on success and 1 otherwise; when it is null, each
     * outcome shows a failure toast instead, so setCallback must run before a result arrives.
     */
    private GFSDKCallback mCallback;
    /**
     * Created in onCreateView; until then it is null and onActivityResult skips forwarding.
     */
    private CallbackManager callbackManager;

    @Override
    public String getLogTag() {
        return "FacebookLoginFragment";
    }

    /**
     * Logs out any current Facebook session first, so the login dialog appears again instead of
     * reusing a cached token. Only public_profile is requested, and this fragment receives the
     * activity result.
     */
    public void FacebookLogin() {

        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
        LoginManager.getInstance().logIn(this, Arrays.asList("public_profile"));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The CallbackManager routes the result to the FacebookCallback registered in
        // onCreateView; without this forwarding none of its methods would run.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a rotation away from the orientation in SDKConst.mOrientation aborts the login;
        // other configuration changes are ignored.
        if (newConfig.orientation == SDKConst.mOrientation) {
            return;
        }

        if (mCallback != null) {
            mCallback.onResult(1, "");
        } else {
            Util.ToastMessage(getActivity(), ResourceHelper.getOAuthFailedText(mContext, "Facebook", "-1"));
        }
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        callbackManager = CallbackManager.Factory.create();
        // Static flag shared with ThirdLogin: cleared here, set again in onStop.
        ThirdLogin.isStop = false;
        LoginManager.getInstance().registerCallback(
                callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        LogHelper.Log("facebook login success");
                        AccessToken accessToken = loginResult.getAccessToken();
                        try {
                            JSONObject object = new JSONObject();
                            object.put("type", 1);
                            object.put("token", accessToken.getToken());
                            // Builds JSON such as {"type":1,"token":"abc"} and Base64-encodes its
                            // UTF-8 bytes with NO_WRAP, giving one line with no newline
                            // characters; it is also kept in mChannelToken.
                            String channelToken = Base64.encodeToString(object.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                            mChannelToken = channelToken;
                            if (mCallback != null) {
                                mCallback.onResult(0, channelToken);
                            } else {
                                Util.ToastMessage(getActivity(), ResourceHelper.getOAuthFailedText(mContext, "Facebook", "-1"));
                            }
                            dismissAllowingStateLoss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.Log("facebook login cancel");
                        // Cancel and error close the fragment before reporting, while onSuccess
                        // reports first and then closes.
                        dismissAllowingStateLoss();
                        if (mCallback != null) {
                            mCallback.onResult(1,
                                    getLocaleString(R.string.toast_cancelAuthorization));
                        } else {
                            Util.ToastMessage(getActivity(), ResourceHelper.getOAuthFailedText(mContext, "Facebook", "-1"));
                        }
                    }

                    @Override
                    public void onError(final FacebookException e) {
                        LogHelper.Log("facebook login error");
                        dismissAllowingStateLoss();
                        if (mCallback != null) {
                            mCallback.onResult(1, ResourceHelper.getOAuthFailedText(mContext, "Facebook", ""));
                        } else {
                            Util.ToastMessage(getActivity(), ResourceHelper.getOAuthFailedText(mContext, "Facebook", "-1"));
                        }
                    }
                }
        );
        // Posted with a 300 ms delay, so the login starts after onCreateView has returned the
        // view.
        new Handler(Looper.getMainLooper()).postDelayed(this::FacebookLogin, 300);
        return super.onCreateView(inflater, container, savedInstanceState);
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
                Util.ToastMessage(getActivity(), ResourceHelper.getOAuthFailedText(mContext, "Facebook", "-1"));
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ThirdLogin.isStop = true;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setCallback(final GFSDKCallback mCallback) {
        this.mCallback = mCallback;
    }

}
