/*
 * Runs third-party sign-in for Google, Facebook, Apple, Twitter or other provider types through a
 * single shared instance, and sends the resulting token to a bind, unbind, validate or login
 * request. onThirdLogin records the caller's context, callback, bind mode and event data in
 * fields, then adds a fragment with no view to the Activity to get a provider token. Each
 * fragment's callback picks one of four callback fields by mBindType, and those fields report back
 * to the caller. loginCallback reads the server's result codes: it shows dialogs, repeats requests
 * and routes back into itself, or returns to the login page through close(). Because the instance
 * is shared, a new onThirdLogin call replaces the context, callback and mode that pending
 * callbacks will read.
 */
package com.prinoria.sdk.module.login.third;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.prinoria.sdk.R;
import com.prinoria.sdk.callback.FragmentResultCallback;
import com.prinoria.sdk.callback.GFSDKCallback;
import com.prinoria.sdk.callback.LoginProxy;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.event.ExitFragmentEvent;
import com.prinoria.sdk.locale.LocaleManager;
import com.prinoria.sdk.locale.ResourceHelper;
import com.prinoria.sdk.module.login.LoginApi;
import com.prinoria.sdk.module.login.LoginManager;
import com.prinoria.sdk.module.login.bean.CurrentUser;
import com.prinoria.sdk.module.login.ui.OauthFragment;
import com.prinoria.sdk.module.usercenter.UserCenterApi;
import com.prinoria.sdk.statistic.EventPageTracker;
import com.prinoria.sdk.statistic.EventProperty;
import com.prinoria.sdk.utils.DialogUtils;
import com.prinoria.sdk.utils.LoadingUtils;
import com.prinoria.sdk.utils.LogHelper;
import com.prinoria.sdk.utils.StatusCodeHandler;
import com.prinoria.sdk.utils.Util;
import com.quadavio.eventbus.EventBus;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is also handed to StatusCodeHandler as the LoginProxy in loginCallback, which gives
 * that handler access to pageHost, routeToLoginPage and the loading hooks below.
 */
public class ThirdLogin implements LoginProxy {
    /**
     * Must be an Activity for any flow to start. Every callback reads this field when it runs, not
     * when it was created, so a later onThirdLogin call changes which context earlier requests
     * use.
     */
    private Context mContext;
    /**
     * Caller's result sink: 0 on success, 1 on provider failure, cancel or validate failure, 2
     * when the context is null or not an Activity, and 5 passed through from unbind.
     */
    private GFSDKCallback mGFSDKCallback;
    /**
     * 1 selects bind, 2 selects unbind and 3 selects validate. Any other value, including the
     * default 0, sends a login request.
     */
    private int mBindType = 0;
    /**
     * Reset to false by each onThirdLogin call and set to true once loginCallback opens a dialog.
     * For code 10 it decides between a toast and the ban dialog.
     */
    private boolean isShow = false;
    public static boolean isStop;
    /**
     * Set by the 600107 branch. The generic error branch reads it once to reopen the login page,
     * then clears it.
     */
    private boolean isClose;
    /**
     * Sent with the first login request and with the 101 ticket retry. The other retries build a
     * new EventProperty from the page tracker instead.
     */
    private EventProperty mEventProperty;
    /**
     * Token from the latest provider result. On success, validateCallback hands it to the caller
     * as the message.
     */
    public String mChannelToken;
    /**
     * Stored next to the token so the 101 retry can send the same provider type again.
     */
    public int mLoginType;

    @Override
    public DialogFragment pageHost() {
        // Only onThirdLoginV2 sets this, so it is null until that method runs. A plain
        // onThirdLogin call keeps whatever host was set before.
        return mPageHost;
    }

    private DialogFragment mPageHost;

    /**
     * The holder idiom: the JVM initialises Holder on the first getInstance call, so the single
     * instance is built once and only when first needed.
     */
    public static ThirdLogin getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Sets the page host before delegating, so pageHost() already returns it while the flow runs.
     */
    public void onThirdLoginV2(Context context, DialogFragment pageHost, int bindType, int loginType, EventProperty eventProperty, GFSDKCallback gfsdkCallback) {
        mPageHost = pageHost;
        onThirdLogin(context, bindType, loginType, eventProperty, gfsdkCallback);
    }

    @Override
    public void routeToLoginPage() {
        // Posts the exit event first, then opens the login page using LoginManager's stored
        // callback and the context from the last onThirdLogin call.
        close();
        LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
    }

    private static class Holder {
        private static final ThirdLogin INSTANCE = new ThirdLogin();
    }

    private ThirdLogin() {
    }

    /**
     * 三方登录
     *
     * @param loginType        三方登录类型 2：Google 3:Facebook 4:Apple  5:Twitter
     */
    public void onThirdLogin(Context context, int bindType, int loginType, EventProperty eventProperty, GFSDKCallback gfsdkCallback) {
        // When Util.isFastClick() returns false the call is dropped completely: no field changes
        // and no callback fires.
        if (!Util.isFastClick()) {
            return;
        }
        // Global login-model flag, set before any provider work starts.
        SDKConst.sLoginModel = 1;
        mContext = context;
        mGFSDKCallback = gfsdkCallback;
        mBindType = bindType;
        isShow = false;
        mEventProperty = eventProperty;
        // Must run before dispatch so later event data sees the provider. For example, loginType 3
        // stores sThirdPartyType 2.
        updateThirdPartyType(loginType);
        // Only 4 and 5 use the OauthFragment flows. 2, 3 and every other value go to onLogin.
        switch (loginType) {
            case 4:
                AppleLogin();
                break;
            case 5:
                TwitterLogin();
                break;
            default:
                onLogin(loginType);
                break;
        }
    }

    /**
     * Maps 2→1, 3→2, 4→3 and 5→4. Any other value leaves sThirdPartyType as the previous call left
     * it.
     */
    private void updateThirdPartyType(int loginType) {
        switch (loginType) {
            case 2:
                SDKConst.sThirdPartyType = 1;
                break;
            case 3:
                SDKConst.sThirdPartyType = 2;
                break;
            case 4:
                SDKConst.sThirdPartyType = 3;
                break;
            case 5:
                SDKConst.sThirdPartyType = 4;
                break;
        }
    }

    private void onLogin(int loginType) {
        // A null context reports 2 with an empty message and shows nothing.
        if (null == mContext) {
            if (mGFSDKCallback != null) {
                mGFSDKCallback.onResult(2, "");
            }
            return;
        }

        if (!(mContext instanceof Activity)) {
            if (mGFSDKCallback != null) {
                mGFSDKCallback.onResult(2, "context is not Activity");
            }
            return;
        }
        // isGooglePlayServicesAvailable returns 0 when Play services can be used. Any other status
        // is shown in a toast and the method returns before loading appears, without calling
        // mGFSDKCallback.
        if (loginType == 2) {
            int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
            if (isAvailable != 0) {
                Util.ToastMessage(mContext, ResourceHelper.getOAuthFailedText(mContext, "Google", isAvailable));
                return;
            }
        }
        // Loading is shown before the fragment is added. Each result path either dismisses it or
        // leaves it for the following server callback to dismiss.
        LoadingUtils.getInstance().showLoading(mContext);
        // ft.add with only a tag attaches the fragment with no view. commitAllowingStateLoss lets
        // the commit go ahead even after the Activity has saved its state.
        FragmentTransaction ft = ((Activity) mContext).getFragmentManager().beginTransaction();
        if (loginType == 2) {
            ThirdLoginFragment fragment = new ThirdLoginFragment();
            ft.add(fragment, "google_login_fragment");
            ft.commitAllowingStateLoss();
            fragment.setCallback(new GFSDKCallback() {
                @Override
                public void onResult(int i, String msg) {
                    LogHelper.Log("third login code:" + i);
                    // Code 0 means msg holds the provider token. Loading is shown again for the
                    // server request that follows.
                    if (i == 0) {
                        LoadingUtils.getInstance().showLoading(mContext);
                        mChannelToken = msg;
                        mLoginType = loginType;
                        // Picks the request by mBindType. Each provider callback below repeats
                        // this same four-way choice.
                        if (mBindType == 1) {
                            UserCenterApi.getInstance().bindThirdParty(mContext, loginType, msg, bindCallback);
                        } else if (mBindType == 2) {
                            UserCenterApi.getInstance().unbindThirdParty(mContext, loginType, msg, unBindCallback);
                        } else if (mBindType == 3) {
                            UserCenterApi.getInstance().validateThirdParty(mContext, loginType, msg, validateCallback);
                        } else {
                            // sLoginType is 3 for this first login request. The 101 ticket retry
                            // sets it to 4.
                            SDKConst.sLoginType = 3;
                            // loginType is passed for both type arguments here. The 101 retry
                            // passes 1 and mLoginType instead.
                            LoginApi.getInstance().requestThirdLoginApi(mContext, loginType, loginType, msg,mEventProperty, loginCallback);
                        }
                    } else {
                        LogHelper.Log("third login msg:" + msg);
                        LoadingUtils.getInstance().dismissLoading();
                        // A non-empty provider message is shown as it is. Otherwise the generic
                        // Google failure text with status "-1" is shown, and the caller then gets
                        // 1.
                        if (!TextUtils.isEmpty(msg)) {
                            Util.ToastMessage(mContext, msg);
                        } else {
                            Util.ToastMessage(mContext, ResourceHelper.getOAuthFailedText(mContext, "Google", "-1"));
                        }
                        if (mGFSDKCallback != null) {
                            mGFSDKCallback.onResult(1, "");
                        }
                    }
                }
            });
        } else {
            // Every type other than 2 that reaches onLogin uses this fragment, both 3 and any
            // unknown value.
            FacebookLoginFragment fragment = new FacebookLoginFragment();
            ft.add(fragment, "facebook_login_fragment");
            ft.commitAllowingStateLoss();
            fragment.setCallback(new GFSDKCallback() {
                @Override
                public void onResult(int i, String msg) {
                    LogHelper.Log("facebook login code:" + i);
                    if (i == 0) {
                        LoadingUtils.getInstance().showLoading(mContext);
                        mChannelToken = msg;
                        mLoginType = loginType;
                        if (mBindType == 1) {
                            UserCenterApi.getInstance().bindThirdParty(mContext, loginType, msg, bindCallback);
                        } else if (mBindType == 2) {
                            UserCenterApi.getInstance().unbindThirdParty(mContext, loginType, msg, unBindCallback);
                        } else if (mBindType == 3) {
                            UserCenterApi.getInstance().validateThirdParty(mContext, loginType, msg, validateCallback);
                        } else {
                            SDKConst.sLoginType = 3;
                            LoginApi.getInstance().requestThirdLoginApi(mContext, loginType, loginType, msg, mEventProperty,loginCallback);
                        }
                    } else {
                        LogHelper.Log("facebook login msg:" + msg);
                        LoadingUtils.getInstance().dismissLoading();
                        if (!TextUtils.isEmpty(msg)) {
                            Util.ToastMessage(mContext, msg);
                        } else {
                            // Only type 3 gets the "Facebook" label. Other types get an empty
                            // provider name in the failure text.
                            if (loginType == 3){
                                Util.ToastMessage(mContext, ResourceHelper.getOAuthFailedText(mContext, "Facebook", "-1"));
                            }else {
                                Util.ToastMessage(mContext, ResourceHelper.getOAuthFailedText(mContext, "", "-1"));
                            }
                        }
                        if (mGFSDKCallback != null) {
                            mGFSDKCallback.onResult(1, "");
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs the same null and Activity checks as onLogin, then asks an OauthFragment for a token
     * with login_type 4 in its arguments.
     */
    private void AppleLogin() {
        if (null == mContext) {
            if (mGFSDKCallback != null) {
                mGFSDKCallback.onResult(2, "");
            }
            return;
        }
        if (!(mContext instanceof Activity)) {
            if (mGFSDKCallback != null) {
                mGFSDKCallback.onResult(2, "context is not Activity");
            }
            return;
        }
        LoadingUtils.getInstance().showLoading(mContext);
        OauthFragment fragment = new OauthFragment();
        Bundle bundle = new Bundle();
        // The tag, the failure label and this login_type value (4 here, 5 in TwitterLogin) are the
        // only differences between the two OAuth flows.
        bundle.putInt("login_type", 4);
        fragment.setArguments(bundle);
        FragmentTransaction ft = ((Activity) mContext).getFragmentManager().beginTransaction();
        ft.add(fragment, "apple_oauth_fragment");
        ft.commitAllowingStateLoss();
        fragment.setFragmentResultCallback(new FragmentResultCallback() {
            @Override
            public void onFragmentResult(int resultCode, Bundle bundle) {
                // Result 0 carries the token under "token". Result 2 is a failure with an optional
                // "status" string. Any other result is treated as a cancel.
                if (resultCode == 0) {
                    String accessToken = bundle.getString("token");
                    mChannelToken = accessToken;
                    mLoginType = 4;
                    if (mBindType == 1) {
                        UserCenterApi.getInstance().bindThirdParty(mContext, 4, accessToken, bindCallback);
                    } else if (mBindType == 2) {
                        UserCenterApi.getInstance().unbindThirdParty(mContext, 4, accessToken, unBindCallback);
                    } else if (mBindType == 3) {
                        UserCenterApi.getInstance().validateThirdParty(mContext, 4, accessToken, validateCallback);
                    } else {
                        SDKConst.sLoginType = 3;
                        LoginApi.getInstance().requestThirdLoginApi(mContext, 4, 4, accessToken, mEventProperty,loginCallback);
                    }
                } else if (resultCode == 2) {
                    // On this failure path the caller's callback is not called. Only the cancel
                    // branch below reports 1.
                    LoadingUtils.getInstance().dismissLoading();
                    if (null != bundle) {
                        String status = bundle.getString("status");
                        if (!TextUtils.isEmpty(status)) {
                            Util.ToastMessage(mContext, ResourceHelper.getOAuthFailedText(mContext, "Apple", status));
                        } else {
                            Util.ToastMessage(mContext, ResourceHelper.getOAuthFailedText(mContext, "Apple", ""));
                        }
                    }
                } else {
                    LoadingUtils.getInstance().dismissLoading();
                    Util.ToastMessage(mContext, LocaleManager.getString(mContext, R.string.toast_cancelAuthorization));
                    if (mGFSDKCallback != null) {
                        mGFSDKCallback.onResult(1, "");
                    }
                }
            }
        });
    }

    /**
     * Works like AppleLogin, using login_type 5, the tag "oauth_fragment" and the "Twitter" label.
     */
    private void TwitterLogin() {
        if (null == mContext) {
            if (mGFSDKCallback != null) {
                mGFSDKCallback.onResult(2, "");
            }
            return;
        }
        if (!(mContext instanceof Activity)) {
            if (mGFSDKCallback != null) {
                mGFSDKCallback.onResult(2, "context is not Activity");
            }
            return;
        }
        LoadingUtils.getInstance().showLoading(mContext);
        OauthFragment fragment = new OauthFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("login_type", 5);
        fragment.setArguments(bundle);
        FragmentTransaction ft = ((Activity) mContext).getFragmentManager().beginTransaction();
        ft.add(fragment, "oauth_fragment");
        ft.commitAllowingStateLoss();
        fragment.setFragmentResultCallback(new FragmentResultCallback() {
            @Override
            public void onFragmentResult(int resultCode, Bundle bundle) {
                if (resultCode == 0) {
                    String accessToken = bundle.getString("token");
                    mChannelToken = accessToken;
                    mLoginType = 5;
                    if (mBindType == 1) {
                        UserCenterApi.getInstance().bindThirdParty(mContext, 5, accessToken, bindCallback);
                    } else if (mBindType == 2) {
                        UserCenterApi.getInstance().unbindThirdParty(mContext, 5, accessToken, unBindCallback);
                    } else if (mBindType == 3) {
                        UserCenterApi.getInstance().validateThirdParty(mContext, 5, accessToken, validateCallback);
                    } else {
                        SDKConst.sLoginType = 3;
                        LoginApi.getInstance().requestThirdLoginApi(mContext, 5, 5, accessToken,mEventProperty, loginCallback);
                    }

                } else if (resultCode == 2) {
                    LoadingUtils.getInstance().dismissLoading();
                    if (null != bundle) {
                        String status = bundle.getString("status");
                        if (!TextUtils.isEmpty(status)) {
                            Util.ToastMessage(mContext, ResourceHelper.getOAuthFailedText(mContext, "Twitter", status));
                        } else {
                            Util.ToastMessage(mContext, ResourceHelper.getOAuthFailedText(mContext, "Twitter", ""));
                        }
                    }
                } else {
                    LoadingUtils.getInstance().dismissLoading();
                    Util.ToastMessage(mContext, LocaleManager.getString(mContext, R.string.toast_cancelAuthorization));
                    if (mGFSDKCallback != null) {
                        mGFSDKCallback.onResult(1, "");
                    }
                }
            }
        });
    }

    /**
     * Handles the bindThirdParty result. On success the caller gets 0 before the toast. On failure
     * only a toast is shown (server message or network error) and the caller is not told.
     */
    GFSDKCallback bindCallback  = new GFSDKCallback() {
        @Override
        public void onResult(int resultCode, String message) {
            LoadingUtils.getInstance().dismissLoading();
            if (resultCode == 0) {
                if (mGFSDKCallback != null) {
                    mGFSDKCallback.onResult(0, "");
                }
                Util.ToastMessage(mContext, LocaleManager.getString(mContext, R.string.toast_bindSuccess));
            } else {
                if (!TextUtils.isEmpty(message)) {
                    Util.ToastMessage(mContext, message);
                } else {
                    Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                }
            }
        }
    };

    /**
     * Works like bindCallback, but also passes result 5 to the caller as 5 with no toast.
     */
    GFSDKCallback unBindCallback  = new GFSDKCallback() {
        @Override
        public void onResult(int resultCode, String message) {
            LoadingUtils.getInstance().dismissLoading();
            if (resultCode == 0) {
                if (mGFSDKCallback != null) {
                    mGFSDKCallback.onResult(0, "");
                }
                Util.ToastMessage(mContext, LocaleManager.getString(mContext, R.string.toast_unbindSuccess));
            } else if (resultCode ==5){
                if (mGFSDKCallback != null) {
                    mGFSDKCallback.onResult(5, "");
                }
            } else {
                if (!TextUtils.isEmpty(message)) {
                    Util.ToastMessage(mContext, message);
                } else {
                    Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                }
            }
        }
    };

    /**
     * LoginProxy hook. It shares the same LoadingUtils singleton as the rest of this class.
     */
    @Override
    public void loadingHide() {
        LoadingUtils.getInstance().dismissLoading();
    }

    @Override
    public void loadingShow() {
        LoadingUtils.getInstance().showLoading(mContext);
    }

    /**
     * Handles the validateThirdParty result. On success with SDKConst.isCancelAccount set, it
     * shows the delete-account tips and reports 1; otherwise the caller gets 0 along with the
     * validated provider token.
     */
    GFSDKCallback validateCallback  = new GFSDKCallback() {
        @Override
        public void onResult(int resultCode, String message) {
            LoadingUtils.getInstance().dismissLoading();
            if (resultCode == 0) {
                if (SDKConst.isCancelAccount) {
                    Util.showDeleteAccountProtocolTips(mContext, new FragmentResultCallback() {
                        @Override
                        public void onFragmentResult(int resultCode, Bundle bundle) {

                        }
                    });
                    if (mGFSDKCallback != null) {
                        mGFSDKCallback.onResult(1, "");
                    }
                } else if (mGFSDKCallback != null) {
                    mGFSDKCallback.onResult(0, mChannelToken);
                }
            } else {
                if (!TextUtils.isEmpty(message)) {
                    Util.ToastMessage(mContext, message);
                } else {
                    Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                }
                if (mGFSDKCallback != null) {
                    mGFSDKCallback.onResult(1, "");
                }
            }
        }
    };

    /**
     * 登录回调
     */
    GFSDKCallback loginCallback = new GFSDKCallback() {
        @Override
        public void onResult(int retCode, String msg) {
            // Keeps a reference to this callback because, inside the nested FragmentResultCallback
            // below, `this` would mean that inner object, and simpleGrant must get loginCallback
            // itself.
            GFSDKCallback callback = this;
            LogHelper.Log("third loginCallback++++++++"+retCode+"+++++++++msg+++++++++"+msg);
            // Loading stays up only for 600107. Every other code dismisses it before branching.
            if (retCode != 600107) {
                LoadingUtils.getInstance().dismissLoading();
            }
            if (retCode == 500001) {
                // Boolean.parseBoolean is true only for "true" in any letter case. Any other msg,
                // including null, gives false.
                DialogUtils.INSTANCE.showVietnamIdVerifyFragment(mContext,Boolean.parseBoolean(msg),new FragmentResultCallback(){
                    @Override
                    public void onFragmentResult(int i, Bundle bundle) {
                        if(i==0){
                            LoginApi.getInstance().simpleGrant(mContext, callback);
                        }else{
                            routeToLoginPage();
                        }
                    }
                });
            }else if(retCode == 400001 ){
                // Passes loginCallback so the handler can route its own follow-up result back into
                // this method.
                StatusCodeHandler.INSTANCE.handlerTestDeviceBind(mContext,msg,ThirdLogin.this,loginCallback);
            }else if(retCode == 400002 ){
                StatusCodeHandler.INSTANCE.handlerTestDeviceBindNumLimit(mContext,ThirdLogin.this);
            }else if(retCode == 400004 ){
                StatusCodeHandler.INSTANCE.handlerGameDeviceBindNumLimit(mContext,ThirdLogin.this);
            } else if (retCode == 0) {
                // Code 0 only logs. The caller's callback is not called here.
                LogHelper.Log(retCode + "");
            } else if (retCode == 7 || retCode == 109) { //邮箱验证
                // Handles both 7 and 109. SEND_EMAIL_TYPE is set before the verify fragment opens.
                // If it confirms, userGrant runs with CurrentUser.sToken and its result comes back
                // into loginCallback.
                isShow = true;
                SDKConst.SEND_EMAIL_TYPE = 3;
                Util.showEmailVerifyFragment(mContext, 5, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int resultCode, Bundle bundle) {
                        if (resultCode == 0) {
                            // Builds new event data from the page tracker rather than reusing
                            // mEventProperty, so the current and previous pages at the time of the
                            // retry are recorded.
                            EventProperty eventProperty = EventProperty.obtain("")
                                    .page(EventPageTracker.getCurrentPage())
                                    .fromPage(EventPageTracker.getLastPage())
                                    .loginModelAndLoginTypeAndThirdPartyType()
                                    .currentPrinoRiaId();
                            LoginApi.getInstance().userGrant(mContext, "", 0, CurrentUser.sToken, eventProperty,loginCallback);
                        } else {
                            LoadingUtils.getInstance().dismissLoading();
                        }
                    }
                });
            } else if (retCode == 8) {  //协议确认
                isShow = true;
                // Result 0 repeats userGrant as the email branch does. Result 1 returns to the
                // login page. Any other result does nothing and loading stays dismissed.
                Util.ProtocolPromptFragment(mContext, true, true, false, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int resultCode, Bundle bundle) {
                        if (resultCode == 0) {
                            LoadingUtils.getInstance().showLoading(mContext);
                            EventProperty eventProperty = EventProperty.obtain("")
                                    .page(EventPageTracker.getCurrentPage())
                                    .fromPage(EventPageTracker.getLastPage())
                                    .loginModelAndLoginTypeAndThirdPartyType()
                                    .currentPrinoRiaId();
                            LoginApi.getInstance().userGrant(mContext, "", 0, CurrentUser.sToken, eventProperty,loginCallback);
                        } else if (resultCode == 1) {
                            LoadingUtils.getInstance().dismissLoading();
                            close();
                            LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                        }
                    }
                });
            } else if (retCode == 10) {  //当前账号已被封禁
                // If a dialog was already opened in this flow, only a toast is shown. Otherwise
                // the ban dialog opens, and any outcome from it returns to the login page.
                if (isShow) {
                    if (!TextUtils.isEmpty(msg)) {
                        Util.ToastMessage(mContext, msg);
                    } else {
                        Util.ToastMessage(mContext, "");
                    }
                } else {
                    isShow = true;
                    Util.showBanAccountTips(mContext,
                            LocaleManager.getString(mContext, R.string.loginAccountBanned_title),
                            msg,
                            0, false, true, new FragmentResultCallback() {
                                @Override
                                public void onFragmentResult(int resultCode, Bundle bundle) {
                                    close();
                                    LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                                }
                            });
                }
            } else if (retCode == 200102) {   //当前账号已注销
                // Result 0 from the tips sends cancelDeactivate, whose result comes back into
                // loginCallback. Result 1 returns to the login page.
                isShow = true;
                Util.showDeleteAccountTips(mContext,
                        LocaleManager.getString(mContext, R.string.loginOpenidCanceled_title),
                        msg, false, new FragmentResultCallback() {
                            @Override
                            public void onFragmentResult(int resultCode, Bundle bundle) {
                                if (resultCode == 0) {
                                    LoadingUtils.getInstance().showLoading(mContext);
                                    EventProperty eventProperty = EventProperty.obtain("")
                                             .page(EventPageTracker.getCurrentPage())
                                             .fromPage(EventPageTracker.getLastPage())
                                             .loginModelAndLoginTypeAndThirdPartyType()
                                             .currentPrinoRiaId();
                                    LoginApi.getInstance().cancelDeactivate(mContext,eventProperty, loginCallback);
                                } else if (resultCode == 1) {
                                    close();
                                    LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                                }
                            }
                        });
            } else if (retCode == 200001) { // 第三方正常
                // On success, notifies in this order: the caller gets 0, then LoginManager's login
                // callback gets 0 with msg. The nickname falls back to the email, then close()
                // runs before the welcome view is shown.
                if (mGFSDKCallback != null) {
                    mGFSDKCallback.onResult(0, "");
                }
                if (LoginManager.getInstance().getLoginCallback() != null) {
                    LoginManager.getInstance().getLoginCallback().onGFSDKLoginResult(0, msg);
                }
                if (TextUtils.isEmpty(CurrentUser.sNickName)) {
                    CurrentUser.sNickName = CurrentUser.sEmail;
                }
                close();
                Util.showWelcomeView(mContext, CurrentUser.sNickName);
            } else if (retCode == 200106) {
                isShow = true;
                // Turns literal backslash-n pairs in the server text into real line breaks. For
                // example, "a\\nb" becomes two lines.
                String content = msg.replace("\\n", "\n");
                Util.showDeleteRoleTips(mContext,
                        LocaleManager.getString(mContext, R.string.loginOpenidCanceled_title),
                        content, true, new FragmentResultCallback() {
                            @Override
                            public void onFragmentResult(int resultCode, Bundle bundle) {
                                if (resultCode == 0) {
                                    LoadingUtils.getInstance().showLoading(mContext);
                                    EventProperty eventProperty = EventProperty.obtain("")
                                             .page(EventPageTracker.getCurrentPage())
                                             .fromPage(EventPageTracker.getLastPage())
                                             .loginModelAndLoginTypeAndThirdPartyType()
                                             .currentPrinoRiaId();
                                    LoginApi.getInstance().cancelUnbindGrant(mContext, eventProperty,loginCallback);
                                } else if (resultCode == 1) {
                                    LoadingUtils.getInstance().dismissLoading();
                                    close();
                                    LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                                }
                            }
                        });
            } else if (retCode == 101) {
                isShow = true;
                // msg is used as a ticket. If accepted, {"ticket":msg} is Base64-encoded from
                // UTF-8 with NO_WRAP. For example, "abc" gives eyJ0aWNrZXQiOiJhYmMifQ==, which is
                // sent as the token with type 1 and mLoginType.
                final String ticket2 = msg;
                Util.ProtocolPromptFragment(mContext, false, false, false, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int resultCode, Bundle bundle) {
                        LoadingUtils.getInstance().dismissLoading();
                        if (resultCode == 0) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("ticket", ticket2);
                                String yosStr = jsonObject.toString();
                                LoadingUtils.getInstance().showLoading(mContext);
                                SDKConst.sLoginType = 4;
                                LoginApi.getInstance().requestThirdLoginApi(mContext, 1, mLoginType, Base64.encodeToString(yosStr.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), mEventProperty, loginCallback);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else if (retCode == 106) {   //当前账号不在白名单内
                isShow = true;
                // Any result from this dialog closes the flow and returns to the login page.
                Util.showTips(mContext,
                        LocaleManager.getString(mContext, R.string.loginOpenidWhiteList_title),
                        msg,
                        1, false, false, new FragmentResultCallback() {
                            @Override
                            public void onFragmentResult(int resultCode, Bundle bundle) {
                                close();
                                LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                            }
                        });
            }else if (retCode == 500002 || retCode == 500003){
                // Returns to the login page first, then shows the server message as a toast.
                routeToLoginPage();
                Util.ToastMessage(mContext,msg);
            }else if (retCode == 200101) {
                // The token-invalid toast is shown after the login page is reopened.
                close();
                //  e.g. token，OpenID 无效或过期等状态
                LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                Util.ToastMessage(mContext, LocaleManager.getString(mContext, R.string.toast_tokenInvalid));
            }else if (retCode ==600107){
                // Loading stays up and the caller gets 0. isClose makes a later generic error
                // reopen the login page.
                isClose = true;
                if (mGFSDKCallback != null) {
                    mGFSDKCallback.onResult(0, "");
                }
            } else {
                // Dismisses loading again. It has already been dismissed at the top for every code
                // but 600107.
                LoadingUtils.getInstance().dismissLoading();
                // When sGrant is false and sBasic is true, both flags are flipped, a missing
                // message becomes the network-error text, and the flow returns to the login page
                // before the toast.
                if (!SDKConst.sGrant && SDKConst.sBasic){
                    LogHelper.Log("A++++++++++++"+SDKConst.sGrant);
                    LogHelper.Log("B++++++++++++"+SDKConst.sBasic);
                    SDKConst.sGrant = true;
                    SDKConst.sBasic = false;
                    if (TextUtils.isEmpty(msg)) {
                        msg = ResourceHelper.getGfSdkNetworkError(mContext);
                    }
                    close();
                    LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                    Util.ToastMessage(mContext, msg);
                }else {
                    LogHelper.Log("AA++++++++++++"+SDKConst.sGrant);
                    LogHelper.Log("BB++++++++++++"+SDKConst.sBasic);
                    // Reopens the login page without calling close(), and only once per 600107
                    // mark.
                    if (isClose) {
                        isClose = false;
                        LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                    }
                    if (!TextUtils.isEmpty(msg)) {
                        Util.ToastMessage(mContext, msg);
                    } else {
                        Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                    }
                }
            }
        }
    };

    /**
     * Posts an ExitFragmentEvent to the default EventBus. This runs before most returns to the
     * login page and after a successful login.
     */
    public void close() {
        EventBus.Companion.getDefault().post(new ExitFragmentEvent());
    }

}
