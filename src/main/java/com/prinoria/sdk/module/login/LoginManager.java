/*
 * Runs the SDK's login flows from one process-wide singleton. Callers start autoLogin, login or
 * silentLogin. Each one either sends a token or guest grant request through LoginApi, or adds a
 * login fragment to the calling Activity. LoginApi reports back through three GFSDKCallback fields
 * that branch on numeric result codes: they show dialogs, retry grants through LoginApi, or
 * restart login, and the final result reaches the stored GFLoginCallback. The callbacks share the
 * fields mContext, mLoginCallback, isShow, isShowSilent and isLoginFromSilent, so each entry point
 * resets the flags and records the callback before any request starts. The context must be an
 * Activity, because fragments are added through its FragmentManager.
 */
package com.prinoria.sdk.module.login;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.prinoria.sdk.R;
import com.prinoria.sdk.base.ui.LoadingDialog;
import com.prinoria.sdk.callback.FragmentResultCallback;
import com.prinoria.sdk.callback.GFLoginCallback;
import com.prinoria.sdk.callback.GFSDKCallback;
import com.prinoria.sdk.callback.LoginProxy;
import com.prinoria.sdk.constant.SDKConfig;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.event.ExitFragmentEvent;
import com.prinoria.sdk.locale.LocaleManager;
import com.prinoria.sdk.module.login.bean.CurrentUser;
import com.prinoria.sdk.module.login.bean.GuestUser;
import com.prinoria.sdk.module.login.bean.SilentAccount;
import com.prinoria.sdk.module.login.bean.UserInfo;
import com.prinoria.sdk.module.login.ui.EmailLoginFragment;
import com.prinoria.sdk.module.login.ui.QuickLoginFragment;
import com.prinoria.sdk.module.pay.bean.GooglePlayAppStatus;
import com.prinoria.sdk.module.pay.utils.GooglePlayServiceUtil;
import com.prinoria.sdk.module.pay.utils.WakeGoogleServiceListener;
import com.prinoria.sdk.statistic.EventPageTracker;
import com.prinoria.sdk.statistic.EventProperty;
import com.prinoria.sdk.utils.DevicesUtils;
import com.prinoria.sdk.utils.DialogUtils;
import com.prinoria.sdk.utils.LogHelper;
import com.prinoria.sdk.utils.StatusCodeHandler;
import com.prinoria.sdk.utils.Util;
import com.prinoria.sdk.utils.geetest.GT4VerifyManager;
import com.quadavio.eventbus.EventBus;

/**
 * Also serves as the LoginProxy handed to StatusCodeHandler, which reaches back through
 * loadingShow, loadingHide and routeToLoginPage.
 */
public class LoginManager implements LoginProxy {

    /**
     * Context used by every result callback for toasts, dialogs, fragments and retried requests.
     * Only autoLogin and silentLogin assign it, so the other paths reuse whatever one of those
     * stored last.
     */
    private Context mContext;

    /**
     * Receiver of the final outcome through onGFSDKLoginResult. Every entry point and secondLogin
     * overwrite it, and some branches null-check it before use.
     */
    private GFLoginCallback mLoginCallback;

    /**
     * Set to true just before a dialog's confirm button retries a grant with autoGuestCallback or
     * gfsdkCallback. When that retry's result arrives, a success code only toasts and clears the
     * flag instead of reporting to mLoginCallback, and an unlisted failure clears it instead of
     * restarting login.
     */
    private boolean isShow = false;

    /**
     * Same role as isShow, but read and written only by silentLoginCallback and its dialogs.
     */
    private boolean isShowSilent = false;

    /**
     * Private so that getInstance is the only way to reach the shared state the callbacks depend
     * on.
     */
    private LoginManager() {

    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and the JVM's
     * class-initialisation rules guarantee that happens exactly once, even across threads.
     */
    private static class Holder {
        private static final LoginManager INSTANCE = new LoginManager();
    }

    public static LoginManager getInstance() {
        return LoginManager.Holder.INSTANCE;
    }

    /**
     * One dialog shared by all three callbacks. Each callback hides it as its first step, except
     * for code 600107.
     */
    private LoadingDialog loadingDialog;

    /**
     * Context the cached dialog was built with; loadingShow compares it by reference against
     * mContext.
     */
    private Context loadingDialogContext;

    /**
     * 是否由静默登录发起
     */
    private boolean isLoginFromSilent = false;

    /**
     * No-argument restart used by silentLoginCallback and the silent branch of autoGuestCallback.
     * It reuses the stored mContext and mLoginCallback. Unlike login(Context, callback), it
     * neither resets isShowSilent or isLoginFromSilent nor considers auto-login. A first login
     * gets EmailLoginFragment with isFirst=true; otherwise secondLogin runs, and that does nothing
     * if mLoginCallback is null.
     */
    private void login() {
        if (mContext == null) {
            return;
        }
        if (Util.isFirstLogin()) {
            EmailLoginFragment emailLoginFragment = new EmailLoginFragment();
            FragmentManager fragmentManager = ((Activity) mContext).getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFirst", true);
            emailLoginFragment.setArguments(bundle);
            transaction.add(emailLoginFragment, "login_fragment");
            // commitAllowingStateLoss lets the add go through even after the Activity has saved
            // its state, for example when a result arrives in the background. The fragment may
            // then be lost on restore, but no IllegalStateException is thrown.
            transaction.commitAllowingStateLoss();
        } else {
            secondLogin(mContext, mLoginCallback);
        }
    }

    /**
     * Only records analytics events; neither outcome changes the login flow. On failure it also
     * queries the Play Store status, so the event carries the failure code, the message and the
     * store state as result_type.
     */
    private void tryWakeGoogleService(Context context) {
        GooglePlayServiceUtil.INSTANCE.wakeGoogleService(context, new WakeGoogleServiceListener() {
            @Override
            public void onSuccess() {
                EventProperty.obtain("c_google_play_init_succeed").track();
            }

            @Override
            public void onFailed(int code, String message) {
                GooglePlayAppStatus googlePlayAppStatus = GooglePlayServiceUtil.INSTANCE.checkGooglePlayStoreStatus(context);
                EventProperty.obtain("c_google_play_init_fail")
                        .add("fail_code", code)
                        .add("fail_message", message)
                        .add("result_type", googlePlayAppStatus.toString())
                        .track();
            }
        });
    }

    /**
     * Quick-login UI for users who are not on their first login, added under tag
     * "auto_login_fragment". A null context or callback ends the call without any UI and without
     * notifying anyone. The callback replaces mLoginCallback.
     */
    private void secondLogin(Context context, GFLoginCallback callback) {
        if (context == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        this.mLoginCallback = callback;
        QuickLoginFragment fragment = new QuickLoginFragment();
        FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(fragment, "auto_login_fragment");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Resets all three flags and stores the callback and context before the null check, so a null
     * context still sets mContext to null. The token or guest request runs only when auto-login is
     * enabled in SDKConfig and the stored login flag is set; otherwise the email login page is
     * shown.
     */
    public void autoLogin(Context context, GFLoginCallback callback) {
        isShow = false;
        isShowSilent = false;
        isLoginFromSilent = false;
        this.mLoginCallback = callback;
        mContext = context;
        if (context == null) {
            return;
        }
        if (SDKConfig.sEnableAutoLogin && UserInfo.getInstance().getLoginFlag(context)) {
            // The flag is cleared before the request is sent. If that request fails and a callback
            // restarts through login(Context, callback), the restart finds the flag false and
            // shows the login UI instead of sending another token request.
            UserInfo.getInstance().setLoginFlag(context, false);
            // Each result callback hides this dialog, except when the result code is 600107.
            loadingShow();
            // GT4VerifyManager is initialised before each grant request, and every result callback
            // calls onDestroy on it first.
            GT4VerifyManager.getInstance().init(context);
            // Login type 6 uses guestGrant with the cached guest token and reports to
            // autoGuestCallback. Every other type uses loginByToken and reports to gfsdkCallback.
            if (CurrentUser.sLoginType == 6) {
                LoginApi.getInstance().guestGrant(context, "", CurrentUser.sGuestToken, autoGuestCallback);
            } else {
                // The property is built with an empty event name and carries the current and
                // previous pages from EventPageTracker plus the current id into the request.
                EventProperty property = EventProperty.obtain("")
                        .page(EventPageTracker.getCurrentPage())
                        .fromPage(EventPageTracker.getLastPage())
                        .currentPrinoRiaId();
                // sLoginModel is set to 3 before every token login, here and in silentLogin.
                SDKConst.sLoginModel = 3;
                LoginApi.getInstance().loginByToken(
                        context,
                        CurrentUser.sLoginType,
                        property,
                        gfsdkCallback
                );
            }
        } else {
            // Without auto-login this branch always shows the email page with isFirst=true,
            // whatever Util.isFirstLogin returns, whereas login(Context, callback) would choose
            // between email and quick login.
            EmailLoginFragment emailLoginFragment = new EmailLoginFragment();
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFirst", true);
            emailLoginFragment.setArguments(bundle);
            transaction.add(emailLoginFragment, "login_fragment");
            transaction.commitAllowingStateLoss();
        }
        // Runs after either branch. mContext equals the context argument here, since a null
        // context has already returned.
        tryWakeGoogleService(mContext);
    }

    /**
     * Returns false only for a null context or callback, and does so after the flags are reset and
     * the callback is stored. It returns true once a flow has started. When auto-login applies it
     * delegates to autoLogin, which resets the flags again and wakes the Google service itself.
     * That is why tryWakeGoogleService appears only in the else branch. This method assigns
     * mContext only on that auto path, through autoLogin.
     */
    public boolean login(Context context, GFLoginCallback callback) {
        isShow = false;
        isShowSilent = false;
        isLoginFromSilent = false;
        this.mLoginCallback = callback;
        if (context == null) {
            return false;
        }
        if (callback == null) {
            return false;
        }
        if (SDKConfig.sEnableAutoLogin && UserInfo.getInstance().getLoginFlag(context)) {
            autoLogin(context, callback);
        } else {
            // Same fragment-or-quick-login choice as login(), but using the context argument
            // rather than mContext.
            if (Util.isFirstLogin()) {
                EmailLoginFragment emailLoginFragment = new EmailLoginFragment();
                FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFirst", true);
                emailLoginFragment.setArguments(bundle);
                transaction.add(emailLoginFragment, "login_fragment");
                transaction.commitAllowingStateLoss();
            } else {
                secondLogin(context, callback);
            }
            tryWakeGoogleService(context);
        }
        return true;
    }

    /**
     * Sets isLoginFromSilent, which the code-200101 handler in autoGuestCallback reads to choose
     * how to restart. getSilentAccount fills the SilentAccount statics that the branches below
     * test. A guest token with type 6 goes to guestGrant, a token with any other type goes to
     * loginByToken, and anything else falls back to the login UI.
     */
    public void silentLogin(Context context, GFLoginCallback callback) {
        isShow = false;
        isShowSilent = false;
        isLoginFromSilent = true;
        this.mLoginCallback = callback;
        mContext = context;
        if (context == null) {
            return;
        }
        UserInfo.getInstance().getSilentAccount(context);
        // Logs only whether a token is present, never its value.
        LogHelper.Log("token++++" + (TextUtils.isEmpty(SilentAccount.sToken) ? "empty" : "present"));
        // Clearing the flag means restarts through login(Context, callback) show the UI instead of
        // re-entering autoLogin.
        UserInfo.getInstance().setLoginFlag(context, false);
        // Both fields are checked together. With type 6 and an empty guest token, the next branch
        // cannot match either, because it requires type other than 6. That case falls through to
        // the UI even if sToken is set.
        if (!TextUtils.isEmpty(SilentAccount.sGuestToken) && SilentAccount.sLoginType == 6) {
            GT4VerifyManager.getInstance().init(context);
            // Guest results go to autoGuestCallback, the same handler autoLogin uses, and
            // isLoginFromSilent is what lets it tell the two callers apart. Unlike autoLogin, no
            // loading dialog is shown before these requests.
            LoginApi.getInstance().guestGrant(context, "", SilentAccount.sGuestToken, autoGuestCallback);
        } else if (!TextUtils.isEmpty(SilentAccount.sToken) && SilentAccount.sLoginType != 6) {
            GT4VerifyManager.getInstance().init(context);
            EventProperty property = EventProperty.obtain("")
                    .page(EventPageTracker.getCurrentPage())
                    .fromPage(EventPageTracker.getLastPage())
                    .currentPrinoRiaId();
            SDKConst.sLoginModel = 3;
            // The silent token is passed explicitly. Results go to silentLoginCallback, whose
            // restarts keep the silent flags.
            LoginApi.getInstance().loginByToken(context, SilentAccount.sLoginType, SilentAccount.sToken, property,  silentLoginCallback);
        } else if (Util.isFirstLogin()) {
            EmailLoginFragment emailLoginFragment = new EmailLoginFragment();
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFirst", true);
            emailLoginFragment.setArguments(bundle);
            transaction.add(emailLoginFragment, "login_fragment");
            transaction.commitAllowingStateLoss();
        } else {
            secondLogin(context, callback);
        }
        tryWakeGoogleService(mContext);
    }

    /**
     * Handles guest grant results from autoLogin, silentLogin and its own cancelUnbindGuestGrant
     * retry. Code 600107 matches no branch, including the final one, so it leaves the loading
     * dialog up and takes no action.
     */
    GFSDKCallback autoGuestCallback = new GFSDKCallback() {
        @Override
        public void onResult(int code, String message) {
            GT4VerifyManager.getInstance().onDestroy();
            if (code != 600107) {
                loadingHide();
            }
            // Success codes are 100000, 1 and 200. If isShow is set, the result came from a
            // confirmed retry and only produces a toast; otherwise mLoginCallback receives
            // DevicesUtils' canPlay value.
            if (code == 100000 || code == 1 || code == 200) {
                if (isShow) {
                    isShow = false;
                    if (!TextUtils.isEmpty(message)) {
                        Util.ToastMessage(mContext, message);
                    } else {
                        Util.ToastMessage(mContext, "");
                    }
                } else {
                    if (mLoginCallback != null) {
                        mLoginCallback.onGFSDKLoginResult(DevicesUtils.getInstance().canPlay(mContext), "");
                    }
                }
            } else if (code == 0) {
                // Code 0 is only logged; no callback fires and no UI changes.
                LogHelper.Log("" + code);
            } else if (code == 200001) {
                // Reports 0 with the server message, posts the exit event, then shows the welcome
                // view with the guest user's uid.
                if (mLoginCallback != null) {
                    mLoginCallback.onGFSDKLoginResult(0, message);
                }

                close();
                GuestUser guestUser = UserInfo.getInstance().getGuestUser(mContext);
                Util.showWelcomeView(mContext, guestUser.getUid());
            } else if (code == 200101) {
                // Only resultCode 0 from the guest-token error page acts: the cached guest user is
                // removed and login restarts. Any other result ends the flow here.
                Util.GuestTokenErrorFragment(mContext, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int resultCode, Bundle result) {
                        if (resultCode == 0) {
                            UserInfo.getInstance().removeGuestUser(mContext);
                            // A silent origin resets the current user and picks a new silent
                            // account, then opens the UI directly. Going through login(Context,
                            // callback) would reset isLoginFromSilent.
                            if (isLoginFromSilent) {
                                CurrentUser.resetUser();
                                // With zero cached users the silent account is reset; with one or
                                // more, setSilentAccount picks from the cache.
                                if (UserInfo.getInstance().getCacheUserSize() == 0) {
                                    UserInfo.getInstance().resetSilentAccount(mContext);
                                } else {
                                    UserInfo.getInstance().setSilentAccount(mContext);
                                }
                                if (Util.isFirstLogin()) {
                                    EmailLoginFragment emailLoginFragment = new EmailLoginFragment();
                                    FragmentManager fragmentManager = ((Activity) mContext).getFragmentManager();
                                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isFirst", true);
                                    emailLoginFragment.setArguments(bundle);
                                    transaction.add(emailLoginFragment, "login_fragment");
                                    transaction.commitAllowingStateLoss();
                                } else {
                                    secondLogin(mContext, mLoginCallback);
                                }
                            } else {
                                login(mContext, mLoginCallback);
                            }
                        }
                    }
                });
            } else if (code == 200106) {
                // Choice 0 sets isShow and retries with cancelUnbindGuestGrant. Its result
                // re-enters this callback, where isShow turns a success into a toast only. Choice
                // 1 restarts login with an empty toast.
                Util.showDeleteRoleTips(mContext, LocaleManager.getString(mContext, R.string.cancelOpenidVerify_title),
                        message, false, new FragmentResultCallback() {
                            @Override
                            public void onFragmentResult(int i, Bundle resultData) {
                                if (i == 0) {
                                    isShow = true;
                                    loadingShow();
                                    LoginApi.getInstance().cancelUnbindGuestGrant(mContext, autoGuestCallback);
                                } else if (i == 1) {
                                    getInstance().login(mContext, getInstance().getLoginCallback());
                                    Util.ToastMessage(mContext, "");
                                }
                            }
                        });
            } else if (code != 600107) {
                // Any other code except 600107. After a confirmed retry it only toasts the
                // message; otherwise it restarts login and shows an empty toast.
                if (isShow) {
                    isShow = false;
                    if (!TextUtils.isEmpty(message)) {
                        Util.ToastMessage(mContext, message);
                    } else {
                        Util.ToastMessage(mContext, "");
                    }
                } else {
                    getInstance().login(mContext, getInstance().getLoginCallback());
                    Util.ToastMessage(mContext, "");
                }
            }
        }
    };

    /**
     * Handles token login results from autoLogin, retries started from its own dialogs, and the
     * StatusCodeHandler flow for code 400001, which silentLoginCallback also sends here.
     */
    GFSDKCallback gfsdkCallback = new GFSDKCallback() {

        @Override
        public void onResult(int code, String message) {
            GT4VerifyManager.getInstance().onDestroy();
            if (code != 600107) {
                loadingHide();
            }
            if (code == 500001) {
                // Boolean.parseBoolean yields true only for "true" in any letter case; anything
                // else, including null, gives false. Inside the lambda, this is the enclosing
                // GFSDKCallback, so the simpleGrant result comes back into this same handler. Any
                // result other than 0 goes to the login page.
                DialogUtils.INSTANCE.showVietnamIdVerifyFragment(mContext, Boolean.parseBoolean(message), (resultCode, result) -> {
                    if (resultCode == 0) {
                        LoginApi.getInstance().simpleGrant(mContext, this);
                    } else {
                        routeToLoginPage();
                    }
                });
            } else if (code == 500002 || code == 500003) {
                // The toast comes before the restart here; silentLoginCallback uses the opposite
                // order.
                Util.ToastMessage(mContext, message);
                routeToLoginPage();
            } else if (code == 400001 || code == 400002 || code == 400004 || code == 400007) {
                // Codes 400001, 400002 and 400004 go to StatusCodeHandler with this manager as
                // proxy, and only 400001 also receives gfsdkCallback for follow-up results. Code
                // 400007 reports canPlay straight to the login callback.
                if (code == 400001) {
                    StatusCodeHandler.INSTANCE.handlerTestDeviceBind(
                            mContext,
                            message,
                            LoginManager.this,
                            gfsdkCallback
                    );
                } else if (code == 400002) {
                    StatusCodeHandler.INSTANCE.handlerTestDeviceBindNumLimit(
                            mContext,
                            LoginManager.this
                    );
                } else if (code == 400004) {
                    StatusCodeHandler.INSTANCE.handlerGameDeviceBindNumLimit(
                            mContext,
                            LoginManager.this
                    );
                } else {
                    if (getInstance().getLoginCallback() != null) {
                        getInstance().getLoginCallback().onGFSDKLoginResult(DevicesUtils.getInstance().canPlay(mContext), "");
                    }
                }
            } else if (code == 100000 || code == 1 || code == 200) {
                // isShow separates a dialog-confirmed retry, which only toasts, from a first
                // result, which reports canPlay to mLoginCallback.
                if (isShow) {
                    isShow = false;
                    if (!TextUtils.isEmpty(message)) {
                        Util.ToastMessage(mContext, message);
                    } else {
                        Util.ToastMessage(mContext, "");
                    }
                } else {
                    if (mLoginCallback != null) {
                        mLoginCallback.onGFSDKLoginResult(DevicesUtils.getInstance().canPlay(mContext), "");
                    }
                }
            } else if (code == 0) {
                LogHelper.Log("" + code);
            } else if (code == 200001) {
                // Reports 0 with the message and posts the exit event. The welcome view shows the
                // email for login type 1 and the nickname for every other type.
                if (mLoginCallback != null) {
                    mLoginCallback.onGFSDKLoginResult(0, message);
                }
                close();
                if (CurrentUser.sLoginType == 1) {
                    Util.showWelcomeView(mContext, CurrentUser.sEmail);
                } else {
                    Util.showWelcomeView(mContext, CurrentUser.sNickName);
                }
            } else if (code == 200101) {
                // The stored user is removed using CurrentUser.sToken, which is read before
                // resetUser runs. Login then restarts and a token-invalid toast is shown.
                UserInfo.getInstance().removeUserByToken(mContext, CurrentUser.sToken);
                CurrentUser.resetUser();
                UserInfo.getInstance().addCurrentUser(mContext);
                getInstance().login(mContext, getInstance().getLoginCallback());
                Util.ToastMessage(mContext, LocaleManager.getString(mContext, R.string.toast_tokenInvalid));
            } else if (code == 200106) {
                // Turns literal backslash-n pairs from the server into real line breaks, so
                // "a\\nb" displays on two lines.
                message = message.replace("\\n","\n");
                Util.showDeleteRoleTips(mContext, LocaleManager.getString(mContext, R.string.cancelOpenidVerify_title),
                        message, false, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int i, Bundle resultData) {
                        if (i == 0) {
                            isShow = true;
                            loadingShow();
                            EventProperty property = EventProperty.obtain("")
                                    .page(EventPageTracker.getCurrentPage())
                                    .fromPage(EventPageTracker.getLastPage())
                                    .currentPrinoRiaId();
                            // Retry result re-enters this callback with isShow set, so a success
                            // only toasts instead of reporting to the login callback.
                            LoginApi.getInstance().cancelUnbindGrant(mContext, property, gfsdkCallback);
                        } else if (i == 1) {
                            getInstance().login(mContext, getInstance().getLoginCallback());
                        }
                    }
                });
            } else if (code == 7 || code == 109) { // 转到邮箱验证页面
                // SEND_EMAIL_TYPE must be 3 before the verify page opens with mode 5. Confirming
                // retries userGrant with the current token; choice 1 restarts login.
                SDKConst.SEND_EMAIL_TYPE = 3;
                Util.showEmailVerifyFragment(mContext, 5, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int i, Bundle resultData) {
                        if (i == 0) {
                            isShow = true;
                            loadingShow();
                            EventProperty property = EventProperty.obtain("")
                                    .page(EventPageTracker.getCurrentPage())
                                    .fromPage(EventPageTracker.getLastPage())
                                    .currentPrinoRiaId();
                            LoginApi.getInstance().userGrant(mContext, "", 0, CurrentUser.sToken, property, gfsdkCallback);
                        } else if (i == 1) {
                            getInstance().login(mContext, getInstance().getLoginCallback());
                            Util.ToastMessage(mContext, "");
                        }
                    }
                });
            } else if (code == 8) {
                // Confirming the protocol prompt retries userGrant with the current token and
                // isShow set. Choice 1 restarts login with an empty toast.
                Util.ProtocolPromptFragment(
                        mContext,
                        true,
                        true,
                        false,
                        new FragmentResultCallback() {
                            @Override
                            public void onFragmentResult(int i, Bundle resultData) {
                                if (i == 0) {
                                    loadingShow();
                                    isShow = true;
                                    EventProperty property = EventProperty.obtain("")
                                            .page(EventPageTracker.getCurrentPage())
                                            .fromPage(EventPageTracker.getLastPage())
                                            .currentPrinoRiaId();
                                    LoginApi.getInstance().userGrant(mContext, "", 0, CurrentUser.sToken, property, gfsdkCallback);
                                } else if (i == 1) {
                                    getInstance().login(mContext, getInstance().getLoginCallback());
                                    Util.ToastMessage(mContext, "");
                                }
                            }
                        }
                );
            } else if (code == 200102) {
                // Choice 0 retries with cancelDeactivate and isShow set; choice 1 restarts login.
                Util.showDeleteAccountTips(mContext, LocaleManager.getString(mContext, R.string.cancelOpenidVerify_title),
                        message, false, new FragmentResultCallback() {
                            @Override
                            public void onFragmentResult(int i, Bundle resultData) {
                                if (i == 0) {
                                    isShow = true;
                                    loadingShow();
                                    EventProperty property = EventProperty.obtain("")
                                            .page(EventPageTracker.getCurrentPage())
                                            .fromPage(EventPageTracker.getLastPage())
                                            .currentPrinoRiaId();
                                    LoginApi.getInstance().cancelDeactivate(mContext, property, gfsdkCallback);
                                } else if (i == 1) {
                                    getInstance().login(mContext, getInstance().getLoginCallback());
                                }
                            }
                        });
            } else if (code == 10) {
                // With isShow set, a confirmed retry ended in code 10 and only toasts. Otherwise
                // the ban dialog opens, and any result from it restarts login.
                if (isShow) {
                    isShow = false;
                    if (!TextUtils.isEmpty(message)) {
                        Util.ToastMessage(mContext, message);
                    } else {
                        Util.ToastMessage(mContext, "");
                    }
                } else {
                    Util.showBanAccountTips(mContext, LocaleManager.getString
                                    (mContext, R.string.loginAccountBanned_title), message, 0, false, false, new FragmentResultCallback() {
                                @Override
                                public void onFragmentResult(int resultCode, Bundle resultData) {
                                    getInstance().login(mContext, getInstance().getLoginCallback());
                                }
                            });
                }
            } else if (code == 106) {
                // Any result from the whitelist tips dialog restarts login.
                Util.showTips(mContext, LocaleManager.getString(mContext, R.string.loginOpenidWhiteList_title),
                        message, 1, false, false, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int resultCode, Bundle resultData) {
                        getInstance().login(mContext, getInstance().getLoginCallback());
                    }
                });
            } else if (code != 600107) {
                // Fallback for every other code except 600107. Login restarts unless a confirmed
                // retry is in flight, and the message toast, or an empty one, is shown in both
                // cases.
                if (isShow) {
                    isShow = false;
                } else {
                    getInstance().login(mContext, getInstance().getLoginCallback());
                }
                if (!TextUtils.isEmpty(message)) {
                    Util.ToastMessage(mContext, message);
                } else {
                    Util.ToastMessage(mContext, "");
                }
            }
        }
    };

    /**
     * Mirrors gfsdkCallback for silentLogin, but uses isShowSilent and sends retries back to
     * itself. Most restarts use the no-argument login(), which keeps the silent flags and the
     * stored context and callback. Two paths differ: code 400001 hands gfsdkCallback to
     * StatusCodeHandler, and routeToLoginPage goes through login(Context, callback), which resets
     * the flags.
     */
    GFSDKCallback silentLoginCallback = new GFSDKCallback() {

        @Override
        public void onResult(int code, String message) {
            // Unlike the other callbacks, the raw code and message are logged on entry.
            LogHelper.Log("silentLoginCallback++++" + code + "+++++++++++" + message);
            GT4VerifyManager.getInstance().onDestroy();
            if (code != 600107) {
                loadingHide();
            }
            if (code == 500001) {
                DialogUtils.INSTANCE.showVietnamIdVerifyFragment(mContext, Boolean.parseBoolean(message), (resultCode, result) -> {
                    if (resultCode == 0) {
                        LoginApi.getInstance().simpleGrant(mContext, this);
                    } else {
                        routeToLoginPage();
                    }
                });
            } else if (code == 500002 || code == 500003) {
                // Restarts first, then toasts the message.
                routeToLoginPage();
                Util.ToastMessage(mContext, message);
            } else if (code == 400001 || code == 400002 || code == 400004 || code == 400007) {
                if (code == 400001) {
                    StatusCodeHandler.INSTANCE.handlerTestDeviceBind(
                            mContext,
                            message,
                            LoginManager.this,
                            gfsdkCallback
                    );
                } else if (code == 400002) {
                    StatusCodeHandler.INSTANCE.handlerTestDeviceBindNumLimit(
                            mContext,
                            LoginManager.this
                    );
                } else if (code == 400004) {
                    StatusCodeHandler.INSTANCE.handlerGameDeviceBindNumLimit(
                            mContext,
                            LoginManager.this
                    );
                } else {
                    if (getInstance().getLoginCallback() != null) {
                        getInstance().getLoginCallback().onGFSDKLoginResult(DevicesUtils.getInstance().canPlay(mContext), "");
                    }
                }
            } else if (code == 100000 || code == 1 || code == 200) {
                if (isShowSilent) {
                    isShowSilent = false;
                    if (!TextUtils.isEmpty(message)) {
                        Util.ToastMessage(mContext, message);
                    } else {
                        Util.ToastMessage(mContext, "");
                    }
                } else {
                    if (mLoginCallback != null) {
                        mLoginCallback.onGFSDKLoginResult(DevicesUtils.getInstance().canPlay(mContext), "");
                    }
                }
            } else if (code == 0) {
                LogHelper.Log("" + code);
            } else if (code == 200001) {
                if (mLoginCallback != null) {
                    mLoginCallback.onGFSDKLoginResult(0, message);
                }
                close();
                if (CurrentUser.sLoginType == 1) {
                    Util.showWelcomeView(mContext, CurrentUser.sEmail);
                } else {
                    Util.showWelcomeView(mContext, CurrentUser.sNickName);
                }
            } else if (code == 200101) {
                // Removes the user stored under the silent token that was sent, rather than under
                // CurrentUser.sToken.
                UserInfo.getInstance().removeUserByToken(mContext, SilentAccount.sToken);
                CurrentUser.resetUser();
                UserInfo.getInstance().addCurrentUser(mContext);
                login();
                Util.ToastMessage(mContext, LocaleManager.getString(mContext, R.string.toast_tokenInvalid));
            } else if (code == 200106) {
                message = message.replace("\\n","\n");
                Util.showDeleteRoleTips(mContext, LocaleManager.getString(mContext, R.string.cancelOpenidVerify_title),
                        message, false, new FragmentResultCallback() {
                            @Override
                            public void onFragmentResult(int i, Bundle resultData) {
                                if (i == 0) {
                                    isShowSilent = true;
                                    loadingShow();
                                    EventProperty property = EventProperty.obtain("")
                                            .page(EventPageTracker.getCurrentPage())
                                            .fromPage(EventPageTracker.getLastPage())
                                            .currentPrinoRiaId();
                                    LoginApi.getInstance().cancelUnbindGrant(mContext, property, silentLoginCallback);
                                } else if (i == 1) {
                                    login();
                                }
                            }
                        });
            } else if (code == 7 || code == 109) { // 转到邮箱验证页面
                SDKConst.SEND_EMAIL_TYPE = 3;
                Util.showEmailVerifyFragment(mContext, 5, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int i, Bundle resultData) {
                        if (i == 0) {
                            isShowSilent = true;
                            loadingShow();
                            EventProperty property = EventProperty.obtain("")
                                    .page(EventPageTracker.getCurrentPage())
                                    .fromPage(EventPageTracker.getLastPage())
                                    .currentPrinoRiaId();
                            // The retry sends CurrentUser.sToken, not SilentAccount.sToken.
                            LoginApi.getInstance().userGrant(mContext, "", 0, CurrentUser.sToken, property, silentLoginCallback);
                        } else if (i == 1) {
                            login();
                            Util.ToastMessage(mContext, "");
                        }
                    }
                });
            } else if (code == 8) {
                Util.ProtocolPromptFragment(
                        mContext,
                        true,
                        true,
                        false,
                        new FragmentResultCallback() {
                            @Override
                            public void onFragmentResult(int i, Bundle resultData) {
                                if (i == 0) {
                                    loadingShow();
                                    isShowSilent = true;
                                    EventProperty property = EventProperty.obtain("")
                                            .page(EventPageTracker.getCurrentPage())
                                            .fromPage(EventPageTracker.getLastPage())
                                            .currentPrinoRiaId();
                                    LoginApi.getInstance().userGrant(mContext, "", 0, CurrentUser.sToken, property, silentLoginCallback);
                                } else if (i == 1) {
                                    login();
                                    Util.ToastMessage(mContext, "");
                                }
                            }
                        }
                );
            } else if (code == 200102) {
                // Choice 0 retries with cancelDeactivate and isShowSilent set; choice 1 restarts
                // through the no-argument login().
                Util.showDeleteAccountTips(mContext, LocaleManager.getString(mContext, R.string.cancelOpenidVerify_title),
                        message, false, (i, resultData) -> {
                            if (i == 0) {
                                isShowSilent = true;
                                loadingShow();
                                EventProperty property = EventProperty.obtain("")
                                        .page(EventPageTracker.getCurrentPage())
                                        .fromPage(EventPageTracker.getLastPage())
                                        .currentPrinoRiaId();
                                LoginApi.getInstance().cancelDeactivate(mContext, property, silentLoginCallback);
                            } else if (i == 1) {
                                login();
                            }
                        });
            } else if (code == 10) {
                if (isShowSilent) {
                    isShowSilent = false;
                    if (!TextUtils.isEmpty(message)) {
                        Util.ToastMessage(mContext, message);
                    } else {
                        Util.ToastMessage(mContext, "");
                    }
                } else {
                    // Any result from the ban dialog restarts through the no-argument login().
                    Util.showBanAccountTips(mContext, LocaleManager.getString
                            (mContext, R.string.loginAccountBanned_title), message, 0, false, false, (resultCode, resultData) -> {
                        login();
                    });
                }
            } else if (code == 106) {
                // Any result from the whitelist tips dialog restarts through the no-argument
                // login().
                Util.showTips(mContext, LocaleManager.getString(mContext, R.string.loginOpenidWhiteList_title),
                        message, 1, false, false, (resultCode, resultData) -> login());
            } else if (code != 600107) {
                // After a confirmed retry only the toast is shown; otherwise login restarts first.
                if (isShowSilent) {
                    isShowSilent = false;
                } else {
                    login();
                }
                if (!TextUtils.isEmpty(message)) {
                    Util.ToastMessage(mContext, message);
                } else {
                    Util.ToastMessage(mContext, "");
                }
            }
        }
    };

    /**
     * The callbacks read this through getInstance(), which returns the same object as
     * mLoginCallback, since there is a single instance.
     */
    public GFLoginCallback getLoginCallback() {
        return mLoginCallback;
    }

    /**
     * Posts ExitFragmentEvent on the default EventBus. This class dismisses nothing itself and
     * relies on whatever subscribes to that event.
     */
    public void close() {
        EventBus.Companion.getDefault().post(new ExitFragmentEvent());
    }

    /**
     * This manager has no hosting DialogFragment, so callers of LoginProxy receive null.
     */
    @Override
    public DialogFragment pageHost() {
        return null;
    }

    /**
     * The dialog is built with the current mContext, and is rebuilt whenever mContext has
     * changed since it was last built.
     */
    @Override
    public void loadingShow() {
        // The comparison is by reference, so any different context object, even another instance
        // of the same Activity class, builds a new dialog.
        if (null == loadingDialog || loadingDialogContext != mContext) {
            loadingDialog = new LoadingDialog(mContext);
            loadingDialogContext = mContext;
        }
        loadingDialog.show();
    }

    @Override
    public void loadingHide() {
        // Does nothing until loadingShow has run at least once.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void routeToLoginPage() {
        getInstance().login(mContext, getInstance().getLoginCallback());
    }
}
