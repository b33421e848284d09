/*
 * Base DialogFragment for full-screen SDK pages. On attach it records the screen size in landscape
 * terms and derives shared login-dialog dimensions. In onCreateView it makes the dialog
 * non-cancelable, undimmed and immersive, registers for ExitFragmentEvent and decides whether the
 * page joins the shared fragment stack. Pause, resume and destroy of non-excluded pages go to a
 * static DialogFragmentStack, while page resume and dismiss push and pop the page name on
 * EventPageTracker. close() posts ExitFragmentEvent, which every registered instance answers by
 * dismissing itself; Back and Escape route through onBackPressed, and clicks are debounced into
 * onNoDoubleClick.
 */
package com.prinoria.sdk.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.prinoria.sdk.callback.LoginProxy;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.event.ExitFragmentEvent;
import com.prinoria.sdk.locale.LocaleManager;
import com.prinoria.sdk.module.login.LoginManager;
import com.prinoria.sdk.statistic.EventPageTracker;
import com.prinoria.sdk.utils.Android15Utils;
import com.prinoria.sdk.utils.LoadingUtils;
import com.prinoria.sdk.utils.ResourceUtils;
import com.prinoria.sdk.utils.ULog;
import com.prinoria.sdk.utils.ui.NewUI;
import com.quadavio.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * 组件基类Fragment
 */
public class BaseFragment extends DialogFragment implements View.OnClickListener,
        DialogInterface.OnKeyListener, LoginProxy {
    private final static String TAG = "BaseFragment";
    /**
     * Static switch read by forceRefresh; cleared after one refresh attempt or when the host
     * activity does not match, so it must be set again for each refresh.
     */
    public static boolean enableForceRefresh = false;
    public int mScreenWidth;

    public int mScreenHeight;
    

    /**
     * Click debounce window in milliseconds, shorter than the activity's one second.
     */
    public final long MIN_CLICK_DELAY_TIME = 300;
    public long mLastClickTime = 0;

    protected Context mContext;
    
    public String mChannelToken;
    /**
     * Toggled by show() and hide() and read through isHide().
     */
    public boolean isShow = true;
    private boolean mNeedExcludeFromEventStack = false;

    /**
     * 不需要添加到事件栈的fragment名
     */
    private String[] excludeDialogClassName = {
            "ToastFragment",
            "WelcomeFragment",
            "LoadingFragment",
            "ThirdLoginFragment",
            "FacebookLoginFragment",
            "OauthFragment"
    };

    /**
     * 语言上下文包装器，用于多语言支持
     */
    protected Context mLocaleContext;

    public String mCurrentPageName = "";
    private Bundle mBundle;

    /**
     * Shared by every BaseFragment instance, so pause, resume and destroy from all non-excluded
     * pages feed one stack.
     */
    private static final DialogFragmentStack mFragmentStack = new DialogFragmentStack();

    /**
     * An anonymous subclass has an empty simple name and is therefore never excluded.
     */
    private boolean isNeedExcludeFromStack() {
        String simpleName = this.getClass().getSimpleName();
        if (!TextUtils.isEmpty(simpleName)) {
            for (int i = 0; i < excludeDialogClassName.length; i++) {
                if (simpleName.equalsIgnoreCase(excludeDialogClassName[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    private void registerEvent() {
        log("registerEvent():[" + this.getClass().getSimpleName() + "]register listen ExitFragmentEvent!");
        // Dismissing with state loss allowed keeps the handler from failing after the activity has
        // saved its state; the registration lasts until onDestroyView unregisters it.
        EventBus.Companion.getDefault().register(this, ExitFragmentEvent.class, 1, event -> {
            ULog.d(TAG, getLogTag() + " ExitFragmentEvent call");
            BaseFragment.this.dismissAllowingStateLoss();
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        log("onAttach():");
        mContext = activity;
        mLocaleContext = LocaleManager.getInstance().wrapContextWithLocale(activity);
        activity.getWindow().setSoftInputMode(WindowManager
                .LayoutParams.SOFT_INPUT_ADJUST_PAN);
        int width = Android15Utils.getAdapterWidth(activity);
        int height = Android15Utils.getAdapterHeight(activity);
        // The larger side is stored as width and the smaller as height, giving a landscape size
        // whatever the current rotation: 1080 x 2400 becomes 2400 x 1080.
        mScreenWidth = Math.max(width, height);
        mScreenHeight = Math.min(width, height);
        // These globals are overwritten on every attach; a 2400 px width makes the login dialog
        // (int)(2400 * 0.41) = 984 wide and (int)(984 * 0.92) = 905 high.
        SDKConst.SCREEN_WIDTH = mScreenWidth;
        SDKConst.SCREEN_HEIGHT = mScreenHeight;
        SDKConst.LOGIN_DIALOG_WIDTH = (int) (SDKConst.SCREEN_WIDTH * 0.41f);
        SDKConst.LOGIN_DIALOG_HEIGHT = (int) (SDKConst.LOGIN_DIALOG_WIDTH * 0.92f);
        SDKConst.mOrientation = activity.getResources().getConfiguration().orientation;
        
    }

    /**
     * 获取可用的Context，依次尝试mContext、getContext()、getActivity()
     *
     * @return 可用的Context
     */
    protected Context getProtectedContext() {
        // Checks mContext, then getContext(), then getActivity(); the result can still be null
        // while the fragment is detached.
        if (mContext != null) {
            return mContext;
        } else if (getContext() != null) {
            return getContext();
        } else {
            return getActivity();
        }
    }

    /**
     * 获取语言包装后的字符串资源
     *
     * @param resId 字符串资源ID
     * @return 对应语言的字符串
     */
    protected String getLocaleString(int resId) {
        if (mLocaleContext == null) {
            // Wraps lazily when onAttach has not set the wrapper yet.
            mLocaleContext = LocaleManager.getInstance().wrapContextWithLocale(getActivity());
        }
        return mLocaleContext.getString(resId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        log("onCreateView():");
        SDKConst.sGrant = true;
        SDKConst.sBasic = true;

        // Non-null only when the fragment is recreated from saved state; onResume then dismisses
        // it.
        this.mBundle = savedInstanceState;

        Dialog dialog = getDialog();
        if (dialog != null) {
            // An empty BitmapDrawable draws nothing, so the window background shows through.
            dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            // Key events go to onKey, and with cancelable set to false the back key does not
            // dismiss the dialog by itself.
            dialog.setOnKeyListener(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            Android15Utils.INSTANCE.setWindowCutoutMode(dialog.getWindow());
            setRetainInstance(true);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            final View decorView = dialog.getWindow().getDecorView();
            final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(flags);
            ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                // Runs only once: the listener removes itself on the first layout pass and then
                // applies hideStatus.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        hideStatus();
                    }
                });
            }

            //去掉弹窗背后的遮罩
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams windowParams = window.getAttributes();
                windowParams.dimAmount = 0.0f;
                window.setAttributes(windowParams);
            }
            // Captured once here; subclasses override onDialogPageName to name the page for
            // EventPageTracker.
            mCurrentPageName = onDialogPageName();

        }
        registerEvent();
        // Until this runs the flag is false; the later lifecycle callbacks read it to decide
        // whether to touch the stack and tracker.
        mNeedExcludeFromEventStack = isNeedExcludeFromStack();
        log("mNeedExcludeFromEventStack:" + mNeedExcludeFromEventStack);
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    /**
     * Returning true consumes the key in onKey, so by default Back and Escape do nothing; a
     * subclass returns false to pass the key on.
     */
    protected boolean onBackPressed() {
        //默认返回true
        //返回false不可屏蔽返回键
        return true;
    }

    protected String onDialogPageName() {
        return "";
    }

    public void log(String msg) {
        ULog.d("[Dialog]", getLogTag() + ":" + msg);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        log("onDestroy():");
        // Excluded pages never reach the shared stack, in any lifecycle callback.
        if (!mNeedExcludeFromEventStack) {
            mFragmentStack.onFragmentDestroy(this);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        log("onPause()");
        if (!mNeedExcludeFromEventStack) {
            mFragmentStack.onFragmentPause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume():");
        if (getDialog() != null) {
            hideUI();
        }
        // A fragment restored from saved state closes itself instead of showing again.
        if (mBundle != null) {
            dismissAllowingStateLoss();
        }
        if (!mNeedExcludeFromEventStack) {
            mFragmentStack.onFragmentResume(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        log("onViewCreated():");
        this.mBundle = savedInstanceState;
        // The window stays non-focusable until hideUI in onResume or the one-time hideStatus
        // clears the flag.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        log("onDestroyView()");
        // Stops reacting to ExitFragmentEvent once the view is gone.
        EventBus.Companion.getDefault().unregister(this);
        try {
            // Clears the framework Fragment's private child manager field by reflection; if the
            // field is absent or inaccessible, the Throwable is logged and teardown continues.
            final Field mChildFragmentManager =
                    Fragment.class.getDeclaredField("mChildFragmentManager");
            if (mChildFragmentManager != null) {
                mChildFragmentManager.setAccessible(true);
                mChildFragmentManager.set(this, null);
            }
        } catch (Throwable throwable) {
            error("onDestroyView getDeclaredField mChildFragmentManager", throwable);
        }

    }

    public void onDialogPagePause() {
        log("onDialogPagePause");
    }

    /**
     * Pushes the page name captured in onCreateView, then tries forceRefresh; excluded pages do
     * neither.
     */
    public void onDialogPageResume() {
        log("onDialogPageResume");
        if (!mNeedExcludeFromEventStack) {
            EventPageTracker.pushPage(mCurrentPageName, getLogTag());
            forceRefresh();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event != null) {
            log("onKey code:" + keyCode + " action:" + event.getAction());
            // Only key-down counts, so each Back or Escape press calls onBackPressed once; key-up
            // and all other keys return false.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                return onBackPressed();
            } else if (keyCode == KeyEvent.KEYCODE_ESCAPE && event.getAction() == KeyEvent.ACTION_DOWN) {
                return onBackPressed();
            }
        }

        return false;

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        log("onDismiss()");
        if (!mNeedExcludeFromEventStack) {
            // Pairs with the push in onDialogPageResume for non-excluded pages.
            EventPageTracker.popPage();
        }
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        log("show()");
        // Any Throwable from the framework show, such as committing after state has been saved, is
        // logged and not rethrown.
        try {
            super.show(fm, tag);
        } catch (Throwable throwable) {
            error("super.show(manager, tag);", throwable);
        }
    }

    /**
     * Reverses hide(): it sets the immersive flags, centers the window, removes decor padding and
     * makes the decor view visible again. It does nothing while no dialog exists.
     */
    public void show() {
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            isShow = true;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;

            dialog.getWindow().getDecorView().setSystemUiVisibility(flags);
            dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            // The dialog window fills the screen in both directions.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            Android15Utils.INSTANCE.setWindowCutoutMode(dialog.getWindow());
            dialog.getWindow().getDecorView().setVisibility(View.VISIBLE);
        }
    }
    

    public void hide() {
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            isShow = false;
            // INVISIBLE keeps the window and its layout, so show() can bring it back without
            // recreating the fragment.
            dialog.getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
    }
    
    public boolean isHide() {
        return !isShow;
    }


    /**
     * Same immersive setup as onCreateView, plus clearing the FLAG_NOT_FOCUSABLE set in
     * onViewCreated so the dialog can take input.
     */
    public void hideUI() {
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            Android15Utils.INSTANCE.setWindowCutoutMode(dialog.getWindow());
            setRetainInstance(true);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            dialog.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    public void hideStatus() {
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Unlike hideUI, this sets FLAG_FULLSCREEN and leaves out LAYOUT_STABLE and
            // LAYOUT_FULLSCREEN.
            final int flags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            dialog.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    

    /**
     * Same 320 reference as the activity; the minimum picks mScreenHeight, which holds the smaller
     * side, so 16 sp at 1080 gives 54 px.
     */
    public int sp2Pixel(float sp) {
        int screenSize = Math.min(mScreenWidth, mScreenHeight);
        int pixel = (int) ((sp / 320.0f) * screenSize);
        return pixel;
    }

    /**
     * mScreenWidth is the longer side, so 960 on a 2400 px display gives 1200 px.
     */
    protected int calPxByScreenWidth(float width) {
        int pixel = (int) ((width / 1920.0f) * mScreenWidth);
        return pixel;
    }

    /**
     * Empty by default, so log lines carry only the [Dialog] prefix until a subclass overrides
     * this.
     */
    public String getLogTag() {
        return "";
    }

    public void error(String error, Throwable throwable) {
        ULog.e("[Dialog]", getLogTag() + ":" + error, throwable);
    }
    
    /**
     * Dismisses this fragment and every other one still registered, since they all share the same
     * event handler.
     */
    public void close() {
        //通过event 处理退出逻辑；
        EventBus.Companion.getDefault().post(new ExitFragmentEvent());
    }
    
    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // mLastClickTime is updated even when a click is dropped, so a steady stream of taps under
        // 300 ms apart keeps being ignored.
        if (currentTime - mLastClickTime > MIN_CLICK_DELAY_TIME) {
            onNoDoubleClick(v);
        }
        mLastClickTime = currentTime;
    }
    
    public void onNoDoubleClick(View v) {
        //重写父类的点击事件
    }

    protected int dp(float dp) {
        // Uses mContext, which is null until onAttach.
        return NewUI.INSTANCE.dp2Px(mContext, dp);
    }

    private void forceRefresh() {
        if (!enableForceRefresh) {
            return;
        }

        Activity activity = getActivity();
        try {
            // Proceeds only when the host activity's canonical name matches the fixed name,
            // ignoring case; any other host clears the flag, and a null activity ends in the
            // catch.
            String hostActivityName = activity.getClass().getCanonicalName();
            if (!"com.gryphfromtier.sdk.demo.test.GLSDKDemoActivity".equalsIgnoreCase(hostActivityName)) {
                log("forceRefresh failed by host activity invalid");
                enableForceRefresh = false;
                return;
            }

            String tag = getTag();
            FragmentManager fm = activity.getFragmentManager();
            Fragment frag = fm.findFragmentByTag(tag);
            FragmentTransaction ft = fm.beginTransaction();
            // Removes the fragment found under this tag, then re-adds the same instance under the
            // same tag in a later message posted to the decor view.
            ft.remove(frag).commitAllowingStateLoss();
            activity.getWindow().getDecorView().post(() -> {
                // Cleared before re-adding, so one enable gives exactly one refresh.
                enableForceRefresh = false;
                activity.getFragmentManager().beginTransaction().add(frag, tag).commit();
            });
        } catch (Throwable throwable) {
            error("forceRefresh", throwable);
        }
    }

    @Override
    public DialogFragment pageHost() {
        return this;
    }

    @Override
    public void loadingShow() {
        // Passes getActivity(), so the loader attaches to the current host activity.
        LoadingUtils.getInstance().showLoading(getActivity());
    }

    @Override
    public void loadingHide() {
        LoadingUtils.getInstance().dismissLoading();
    }

    protected int getColorFromResUtils(String resName) {
        return ResourceUtils.getInstance().getColor(mContext, resName);
    }

    /**
     * 通过资源名称获取Drawable
     */
    protected Drawable getDrawable(String resName) {
        return ResourceUtils.getInstance().getDrawable(mContext, resName);
    }

    /**
     * 通过资源名称获取资源id 使用方式：R.drawable.*** === getDrawableId("***")
     */
    protected int getDrawableId(String drawableName) {
        return ResourceUtils.getInstance().getDrawableId(mContext, drawableName);
    }
    
    @Override
    public void routeToLoginPage() {
        // Closes all registered dialogs first, then starts login with the callback LoginManager
        // already holds.
        close();
        LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
    }
}
