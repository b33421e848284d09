/*
 * Shows a short message in a dialog with no dimming and closes it after a fixed time. onCreateView
 * reads the message argument, clears the window dim, adds a ToastLayoutView and starts a
 * countdown. When the countdown finishes, the fragment dismisses and then reports result 0 to the
 * callback, if one is set. Rotation or entering split-screen dismisses at once without reporting.
 * onDestroy cancels the timer so its finish cannot fire afterwards.
 */
package com.prinoria.sdk.base.ui;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.prinoria.sdk.callback.FragmentResultCallback;
import com.prinoria.sdk.constant.SDKConst;

public class ToastFragment extends BaseFragment{
	/**
	 * Display time in milliseconds, returned by getShowTime.
	 */
	private static final long SHORT_DURATION_TIMEOUT = 2000;

	private RelativeLayout rlRoot;
	private RelativeLayout.LayoutParams rlpRoot;
	private CountDownTimer mTimer;
	private String msg = "";
	private FragmentResultCallback mCallback;

	@Override
	public String getLogTag() {
		return "ToastFragment";
	}

	/**
	 * Read once, when the countdown starts in onCreateView.
	 */
	public long getShowTime(){
		return SHORT_DURATION_TIMEOUT;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(SDKConst.mOrientation == newConfig.orientation) return;

		dismissAllowingStateLoss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			// A bundle without "msg" makes this null, replacing the empty default.
			msg = bundle.getString("msg");
		}

		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();
			if (window != null) {
				WindowManager.LayoutParams windowParams = window.getAttributes();
				// A zero dim amount leaves the content behind the toast undimmed.
				windowParams.dimAmount = 0;
				window.setAttributes(windowParams);
			}
		}

		rlRoot = new RelativeLayout(getActivity());
		rlpRoot = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rlRoot.setLayoutParams(rlpRoot);
		ToastLayoutView toast = new ToastLayoutView(getActivity(), msg);
		rlRoot.addView(toast);
		// Ticks every 10 ms with nothing to do; only onFinish has an effect.
		mTimer = new CountDownTimer(getShowTime(), 10) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				dismissAllowingStateLoss();
				// The result is reported after dismissal is requested, and only when a callback
				// was set.
				if(mCallback != null) mCallback.onFragmentResult(0, null);
			}
		}.start();

		return rlRoot;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops onFinish from dismissing an already destroyed fragment or reporting a
		// late result.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	public void setCallback(FragmentResultCallback callback) {
		this.mCallback = callback;
	}

	@Override
	public void onMultiWindowModeChanged(boolean withShow) {
		super.onMultiWindowModeChanged(withShow);
		if(withShow) {
			dismissAllowingStateLoss();
		}
	}
}
