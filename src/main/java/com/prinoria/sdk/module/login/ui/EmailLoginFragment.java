/*
 * Builds the email-and-password login dialog entirely in code and reacts to every reply the login
 * calls send back. onCreateView first runs initData to split the configured login types into a
 * first row and an overflow row, then setContentView builds the title bar, the two input fields,
 * the login button, the register and forgot-password links and, when there are entries, the row of
 * alternative login icons. Clicks lead into login(), which checks the fields and calls
 * LoginApi.emailLogin, into thirdLogin for the icon row, or into the guest flow. Replies arrive in
 * gfsdkCallback or guestCallback, which branch on the result code to report to the LoginManager
 * callback, close the dialog, open a follow-up dialog, or retry a grant call with the same
 * callback. The isFirst argument decides whether back and the top arrow close everything or only
 * this fragment, and the show field carries state from a login attempt to its code 10 reply.
 */
package com.prinoria.sdk.module.login.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoria.sdk.R;
import com.prinoria.sdk.base.ui.BaseFragment;
import com.prinoria.sdk.callback.FragmentResultCallback;
import com.prinoria.sdk.callback.GFSDKCallback;
import com.prinoria.sdk.constant.SDKConfig;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.locale.ResourceHelper;
import com.prinoria.sdk.module.login.LoginApi;
import com.prinoria.sdk.module.login.LoginManager;
import com.prinoria.sdk.module.login.bean.CurrentUser;
import com.prinoria.sdk.module.login.bean.GuestUser;
import com.prinoria.sdk.module.login.bean.LoginType;
import com.prinoria.sdk.module.login.bean.UserInfo;
import com.prinoria.sdk.module.login.third.ThirdLogin;
import com.prinoria.sdk.statistic.EventLogManager;
import com.prinoria.sdk.statistic.EventPageTracker;
import com.prinoria.sdk.statistic.EventProperty;
import com.prinoria.sdk.utils.DialogUtils;
import com.prinoria.sdk.utils.LoadingUtils;
import com.prinoria.sdk.utils.LogHelper;
import com.prinoria.sdk.utils.ResourceUtils;
import com.prinoria.sdk.utils.StatusCodeHandler;
import com.prinoria.sdk.utils.Util;
import com.prinoria.sdk.utils.ui.NoDoubleClick;

import java.util.ArrayList;
import java.util.List;

/**
 * All sizes in this class are fractions of the inherited mScreenWidth or values passed through
 * calPxByScreenWidth, so the dialog keeps its proportions on any screen width. mContext, also
 * inherited, is the context used for every view, resource lookup, toast and API call here.
 */
public class EmailLoginFragment extends BaseFragment {

    /**
     * edEmail, edPass and btnLogin are fields because the text watchers and focus listeners of
     * each input read or restyle the other two views.
     */
    private EditText edEmail;
    private EditText edPass;
    private Button btnLogin;
    private RelativeLayout rlRoot;
    /**
     * Types drawn in the first icon row. When the configured list has no more than mTempSize
     * entries this field is set to SDKConfig.sListLogin itself, so both names then point at the
     * same list object.
     */
    private List<LoginType> mList = new ArrayList<>();
    /**
     * Types moved behind the more icon (id 7). This list stays empty unless initData splits the
     * configured list.
     */
    private List<LoginType> mListSecond = new ArrayList<>();
    /**
     * True unless the arguments say otherwise. It hides the top-left back arrow, makes the back
     * key close everything, and picks hide() over close() for code 600107.
     */
    private boolean isFirst = true;
    private RelativeLayout rlContent;
    /**
     * Message passed in the arguments. onResume toasts it whenever it is not empty.
     */
    private String msg;
    /**
     * Kept as a field so that both the focus listener and the text watcher of edEmail can change
     * its visibility.
     */
    private ImageView imClean;
    /**
     * When the list is longer than this, one of the five slots goes to the added more entry, so
     * only the first four types show directly.
     */
    private int mTempSize = 5;//第一层布局展示一共几个
    private int mTempSizeTwo = 8;//最多展示多少个登录方式

    @Override
    public String getLogTag() {
        return "EmailLoginFragment";
    }

    @Override
    protected String onDialogPageName() {
        return "login";
    }

    @Override
    protected boolean onBackPressed() {
        // isFirst chooses the path: on a first-level dialog back behaves like the close button,
        // otherwise it behaves like the top-left arrow and only dismisses this fragment. Both
        // paths return true.
        handlerDialogDismiss("onBackPressed", isFirst);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change acts. When the new orientation matches
        // SDKConst.mOrientation the method returns early; otherwise the login callback gets result
        // 1 with an empty message and the dialog is dismissed.
        if (SDKConst.mOrientation == newConfig.orientation)
            return;
        if (LoginManager.getInstance().getLoginCallback() != null)
            LoginManager.getInstance().getLoginCallback().onGFSDKLoginResult(1, "");
        dismissAllowingStateLoss();
    }

    /**
     * The two exits differ in what the caller hears. The close-all path reports result 1 with an
     * empty message to the login callback, when one is set, and then calls close(); the other path
     * only dismisses this fragment and sends nothing to the callback.
     */
    private void handlerDialogDismiss(String from, boolean isCloseAll) {
        log("handlerDialogDismiss from=" + from + " isCloseAll:" + isCloseAll);
        if (isCloseAll) {
            if (LoginManager.getInstance().getLoginCallback() != null)
                LoginManager.getInstance().getLoginCallback().onGFSDKLoginResult(1, "");
            close();
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogHelper.Log("email++++++++++++++++");

        // initData must run before setContentView, because setContentView picks the dialog height
        // and decides whether to build the icon row from the sizes of mList.
        initData();
        rlRoot = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams rlrootParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(rlrootParam);
        rlRoot.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);
        // The arguments are read before setContentView because setTopView checks isFirst to hide
        // the back arrow. With a bundle that lacks the isFirst key, getBoolean returns false, so
        // isFirst is true only when there is no bundle at all or the key is set to true.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isFirst = bundle.getBoolean("isFirst");
            msg = bundle.getString("msg");
        }
        // Turns the whole root to a software layer, so this dialog is drawn without hardware
        // acceleration.
        rlRoot.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setContentView(rlRoot);

        return rlRoot;
    }

    @Override
    public void onDialogPageResume() {
        super.onDialogPageResume();
        // 曝光埋点
        EventProperty property = EventProperty.obtain("gf_ui_Login_exposure").page("login").fromPage(EventPageTracker.getLastPage());
        EventLogManager.getInstance().track(property);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so a message passed in the arguments is toasted again each
        // time the dialog comes back to the front.
        if (!TextUtils.isEmpty(msg))
            Util.ToastMessage(mContext, msg);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Leaving multi-window mode does nothing here; entering it reports result 1 to the login
        // callback and dismisses the dialog.
        if (isInMultiWindowMode) {
            if (LoginManager.getInstance().getLoginCallback() != null)
                LoginManager.getInstance().getLoginCallback().onGFSDKLoginResult(1, "");
            dismissAllowingStateLoss();
        }
    }


    @Override
    public void onNoDoubleClick(View v) {
        // One handler serves the login button and both links; the ids set in setContentView and
        // setRegistrationView decide the branch.
        int id = v.getId();
        if (id == R.id.gf_sdk_email_login_btn_login) {
            // The show field is cleared before each email login attempt so that a code 10 reply
            // opens the ban dialog instead of a toast.
            show = false;
            login();
        } else if (id == R.id.gf_sdk_email_login_tv_register) {
            RegisterFragment registerFragment = new RegisterFragment();
            // mContext must be an Activity here for the cast to work. The register and
            // forgot-password pages are added on top with their own tags, and this fragment stays
            // open under them.
            FragmentManager fm = ((Activity) mContext).getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(registerFragment, "registerFragment");
            transaction.commitAllowingStateLoss();
        } else if (id == R.id.gf_sdk_email_login_tv_forget_pass) {
            ForgotPassWordFragment forgotPassWordFragment = new ForgotPassWordFragment();
            FragmentManager fm = ((Activity) mContext).getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(forgotPassWordFragment, "forget_pass_fragment");
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Rewrites the shared SDKConfig.sListLogin in place, then splits it into mList and
     * mListSecond. Because the global list is changed, every later reader of SDKConfig.sListLogin
     * sees the trimmed list with the guest entry.
     */
    private void initData() {
        //添加客人登录入口
        if (SDKConfig.sEnableGuestRegister) {
            boolean temp = false;
            // The search for id 6 keeps a repeated run from appending a second guest entry. When
            // an id 6 entry already exists, no trimming happens either, so a long list passes to
            // the split unchanged.
            for (LoginType loginType : SDKConfig.sListLogin) {
                if (loginType.getLoginTypeId() == 6) {
                    temp = true;
                    break;
                }
            }
            if (!temp) {//添加游客登录后最多展示多少个
                // With guest enabled, room is kept for the guest entry at the end. Example: nine
                // configured types and no id 6 gives a copy, a clear, the first seven back, then
                // the new id 6 entry, eight in all. With three types the list simply grows to
                // four.
                if (SDKConfig.sListLogin.size() > (mTempSizeTwo - 1)) {
                    List<LoginType> tempList = new ArrayList<>();
                    for (LoginType type : SDKConfig.sListLogin) {
                        tempList.add(type);
                    }
                    SDKConfig.sListLogin.clear();
                    for (int j = 0; j < (mTempSizeTwo - 1); j++) {
                        SDKConfig.sListLogin.add(tempList.get(j));
                    }
                    LoginType tempType = new LoginType();
                    tempType.setLoginTypeId(6);
                    SDKConfig.sListLogin.add(tempType);
                } else {
                    LoginType tempType = new LoginType();
                    tempType.setLoginTypeId(6);
                    SDKConfig.sListLogin.add(tempType);
                }
            }
        } else {
            // Without guest the list is only capped: ten types become the first eight, and eight
            // or fewer are left as they are.
            if (SDKConfig.sListLogin.size() > mTempSizeTwo) {
                List<LoginType> tempList = new ArrayList<>();
                for (LoginType type : SDKConfig.sListLogin) {
                    tempList.add(type);
                }
                SDKConfig.sListLogin.clear();
                for (int i = 0; i < mTempSizeTwo; i++) {
                    SDKConfig.sListLogin.add(tempList.get(i));
                }
            }
        }
        // 开始分开
        if (SDKConfig.sListLogin.size() > mTempSize) {
            for (int i = 0; i < (mTempSize - 1); i++) {
                mList.add(SDKConfig.sListLogin.get(i));
            }
            LoginType moreType = new LoginType();
            moreType.setLoginTypeId(7);
            mList.add(moreType);
            for (int j = (mTempSize - 1); j < SDKConfig.sListLogin.size(); j++) {
                mListSecond.add(SDKConfig.sListLogin.get(j));
            }
        } else {
            // No copy is made here, so mList and the global list are the same object from now on.
            mList = SDKConfig.sListLogin;
        }
        LogHelper.Log("email+++++++1+++++++++");
    }


    /**
     * Builds the layout as rlRoot, then a full-size holder, then the centred card rlContent, which
     * holds the title bar from setTopView and rlContentBottom below it, where the inputs, button,
     * links and icon row go.
     */
    private void setContentView(RelativeLayout root) {
        RelativeLayout rlRootContent = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams rlRootParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        root.addView(rlRootContent, rlRootParams);

        rlContent = new RelativeLayout(mContext);
        LogHelper.Log("email++++++++++2++++++" + mScreenWidth);
        RelativeLayout.LayoutParams rlContentParams;
        // Example with mScreenWidth 1000: with login types the root becomes 410 by 393 and the
        // card 410 by 401; without any the root and the card are both 410 by 344, since no icon
        // row is built.
        if (mList.size() > 0) {
            rlRoot.setLayoutParams(new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41), (int) (mScreenWidth * 0.41 * 0.96)));
            rlContentParams = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41),
                    (int) (mScreenWidth * 0.41 * 0.98));
        } else {
            rlRoot.setLayoutParams(new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41), (int) (mScreenWidth * 0.41 * 0.84)));
            rlContentParams = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41),
                    (int) (mScreenWidth * 0.41 * 0.84));
        }
        rlContent.setBackgroundResource(getDrawableId("gf_sdk_bg"));
        rlRootContent.addView(rlContent, rlContentParams);
        // The rule is added after addView, but to the same params object the card now holds, so it
        // still applies at the next layout pass.
        rlContentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setTopView(rlContent);

        RelativeLayout rlContentBottom = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams rlContentBottomParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rlContentBottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // rlContentBottom is laid out under the title bar by the id that setTopView gives it.
        rlContentBottomParams.addRule(RelativeLayout.BELOW, R.id.gf_sdk_email_login_rl_top);
        rlContentBottom.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_content_bg"));
        rlContent.addView(rlContentBottom, rlContentBottomParams);

        RelativeLayout rlInputAccount = new RelativeLayout(mContext);
        rlInputAccount.setId(R.id.gf_sdk_email_login_rl_email_account);
        // Each input box is 0.33 of the screen width wide and 0.14 of that high, 330 by 46 for a
        // width of 1000. The email box sits 56 scaled units below the top of rlContentBottom.
        RelativeLayout.LayoutParams rlInputAccountParams = new RelativeLayout.LayoutParams(
                (int) (mScreenWidth * 0.33),
                (int) (mScreenWidth * 0.33 * 0.14));
        rlInputAccountParams.setMargins(0, calPxByScreenWidth(56f), 0, 0);
        rlInputAccountParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlInputAccount.setLayoutParams(rlInputAccountParams);
        rlContentBottom.addView(rlInputAccount);

        edEmail = new EditText(mContext);
        edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
        // The 92-unit padding on both sides keeps typed text clear of the icons laid on top: the
        // left icon takes a 28-unit margin plus its 56-unit width, 84 units in all, and the clean
        // icon on the right takes the same.
        edEmail.setPadding(calPxByScreenWidth(92f), 0, calPxByScreenWidth(92f), 0);

        edEmail.setTextColor(getColorFromResUtils("gf_sdk_input_primary_text_color"));
        edEmail.setHint(getLocaleString(R.string.login_hint_email));
        edEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);//点击键盘中的回车隐藏键盘
        edEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        // The email variation combined with the text class asks the keyboard for an email-style
        // layout.
        edEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        edEmail.setHintTextColor(getColorFromResUtils("gf_sdk_input_secondary_text_color"));
        // 利用xml文件设置光标颜色
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            edEmail.setTextCursorDrawable(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_cursor"));
        }

        RelativeLayout.LayoutParams emailParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rlInputAccount.addView(edEmail, emailParams);

        ImageView imEmail = new ImageView(mContext);
        RelativeLayout.LayoutParams imEmailParams = new RelativeLayout.LayoutParams(
                calPxByScreenWidth(56f),
                calPxByScreenWidth(56f)
        );
        imEmailParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imEmailParams.setMargins(calPxByScreenWidth(28f), 0, 0, 0);
        imEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_email"));
        //设置默认选中状态的
        rlInputAccount.addView(imEmail, imEmailParams);

        imClean = new ImageView(mContext);
        RelativeLayout.LayoutParams imCleanParams = new RelativeLayout.LayoutParams(
                calPxByScreenWidth(56f),
                calPxByScreenWidth(56f)
        );
        imCleanParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imCleanParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imCleanParams.setMargins(0, 0, calPxByScreenWidth(28f), 0);
        imClean.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_clean"));
        // INVISIBLE rather than GONE keeps the icon's place in the layout; the email focus
        // listener and text watcher show it when there is text.
        imClean.setVisibility(View.INVISIBLE);
        rlInputAccount.addView(imClean, imCleanParams);

        // Clearing the field also fires the email text watcher, which hides this icon and dims the
        // login button again.
        imClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edEmail.setText("");
            }
        });

        // 密码
        RelativeLayout rlInputPass = new RelativeLayout(mContext);
        rlInputPass.setId(R.id.gf_sdk_email_login_rl_pass);
        RelativeLayout.LayoutParams rlInputPassParams = new RelativeLayout.LayoutParams(
                (int) (mScreenWidth * 0.33),
                (int) (mScreenWidth * 0.33 * 0.14)
        );
        rlInputPassParams.setMargins(0, calPxByScreenWidth(30f), 0, 0);
        rlInputPassParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The password box sits 30 scaled units under the email box, found through the email box's
        // id.
        rlInputPassParams.addRule(RelativeLayout.BELOW, R.id.gf_sdk_email_login_rl_email_account);
        rlInputPass.setLayoutParams(rlInputPassParams);
        rlContentBottom.addView(rlInputPass);

        edPass = new EditText(mContext);
        edPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
        edPass.setPadding(calPxByScreenWidth(92f), 0, calPxByScreenWidth(92f), 0);
        edPass.setTextColor(getColorFromResUtils("gf_sdk_input_primary_text_color"));
        edPass.setHint(getLocaleString(R.string.login_hint_password));
        edPass.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        // The password variation masks the characters; the eye toggle below later switches between
        // masked and plain display.
        edPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // Password input types move a TextView to a monospace face; this line sets the default
        // face back so both fields look alike.
        edPass.setTypeface(Typeface.DEFAULT);
        edPass.setHintTextColor(getColorFromResUtils("gf_sdk_input_secondary_text_color"));
        RelativeLayout.LayoutParams passParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        rlInputPass.addView(edPass, passParams);

        ImageView imPass = new ImageView(mContext);
        RelativeLayout.LayoutParams imPassParams = new RelativeLayout.LayoutParams(
                calPxByScreenWidth(56f),
                calPxByScreenWidth(56f)
        );
        imPassParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imPassParams.setMargins(calPxByScreenWidth(28f), 0, 0, 0);
        imPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_pass"));
        //设置默认选中状态的
        rlInputPass.addView(imPass, imPassParams);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            edPass.setTextCursorDrawable(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_cursor"));
        }

        // The watchers are created before btnLogin is assigned, but they only fire on later text
        // changes, by which time btnLogin exists.
        edPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                hideUI();

                // Before every edit the field gets its normal background again, which clears the
                // error background that login() sets after a failed check.
                edPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button look follows both fields: it shows the primary colors only when
                // neither field is empty. This is appearance only; a click still reaches login(),
                // which does its own checks.
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(edEmail.getText())) {
                    btnLogin.setTextColor(getColorFromResUtils("gf_sdk_button_ban_text_color"));
                    btnLogin.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_login_dark"));
                } else {
                    btnLogin.setTextColor(getColorFromResUtils("gf_sdk_button_primary_text_color"));
                    btnLogin.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_login_button"));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The left icon switches to its focused drawable while the password field has focus and
        // back when focus leaves.
        edPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideUI();
                if (hasFocus) {
                    imPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_pass_p"));
                } else {
                    imPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_pass"));
                }
            }
        });
        edEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideUI();
                if (hasFocus) {
                    // The clean icon comes back on focus only when there is text to clear; losing
                    // focus always hides it.
                    if (!TextUtils.isEmpty(edEmail.getText())) {
                        imClean.setVisibility(View.VISIBLE);
                    }
                    imEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_email_p"));
                } else {
                    imClean.setVisibility(View.INVISIBLE);
                    imEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_email"));
                }
            }
        });
        edEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                hideUI();

                edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While typing, the clean icon tracks whether the email text is empty, whatever
                // the focus.
                if (!TextUtils.isEmpty(s)) {
                    imClean.setVisibility(View.VISIBLE);
                } else {
                    imClean.setVisibility(View.INVISIBLE);
                }
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(edPass.getText())) {
                    btnLogin.setTextColor(getColorFromResUtils("gf_sdk_button_ban_text_color"));
                    btnLogin.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_login_dark"));
                } else {
                    btnLogin.setTextColor(getColorFromResUtils("gf_sdk_button_primary_text_color"));
                    btnLogin.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_login_button"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // A transparent strip, 0.045 of the screen width wide (45 px for a width of 1000), lies
        // over the right end of the password box. It is added after edPass, so it is drawn on top
        // and takes the taps meant for the eye icon.
        RelativeLayout temp = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams tempParams = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.045),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        tempParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlInputPass.addView(temp, tempParams);
        ImageView imPassClean = new ImageView(mContext);
        RelativeLayout.LayoutParams imPassCleanParams = new RelativeLayout.LayoutParams(
                calPxByScreenWidth(56f),
                calPxByScreenWidth(56f)
        );
        imPassCleanParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imPassCleanParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imPassCleanParams.setMargins(0, 0, calPxByScreenWidth(28f), 0);
        temp.addView(imPassClean, imPassCleanParams);
        imPassClean.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_pass_show"));

        temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LogHelper.Log("edpa+++++++++++" + edPass.getText());
                // The tap count in the field i picks the mode by parity: the first tap makes i 1
                // and shows the password, the second makes it 2 and masks it again, and so on.
                i++;
                if (i % 2 != 0) {
                    // 显示密码
                    edPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    imPassClean.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_pass_dismiss"));
                    RelativeLayout.LayoutParams imPassCleanParams = new RelativeLayout.LayoutParams(
                            calPxByScreenWidth(56f),
                            calPxByScreenWidth(56f)
                    );
                    imPassCleanParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    imPassCleanParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    imPassCleanParams.setMargins(0, 0, calPxByScreenWidth(28f), 0);
                    imPassClean.setLayoutParams(imPassCleanParams);
                } else {
                    // 隐藏密码
                    edPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    imPassClean.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_pass_show"));
                    RelativeLayout.LayoutParams imPassCleanParams = new RelativeLayout.LayoutParams(
                            calPxByScreenWidth(56f),
                            calPxByScreenWidth(56f)
                    );
                    imPassCleanParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    imPassCleanParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    imPassCleanParams.setMargins(0, 0, calPxByScreenWidth(28f), 0);
                    imPassClean.setLayoutParams(imPassCleanParams);
                }
                // Moves the cursor to the end of the text after the display mode changes, when
                // there is any text.
                if (!(edPass == null) && !TextUtils.isEmpty(edPass.getText()))
                    edPass.setSelection(edPass.getText().length());
            }
        });
        // The login button starts in its dimmed look; the two text watchers switch it once both
        // fields have content.
        btnLogin = new Button(mContext);
        RelativeLayout.LayoutParams btnLoginparam = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.33),
                (int) (mScreenWidth * 0.33 * 0.14)
        );
        rlContentBottom.addView(btnLogin, btnLoginparam);
        // As with the card, these rules are added to the params object after addView, which still
        // works because the button holds that same object.
        btnLoginparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btnLoginparam.addRule(RelativeLayout.BELOW, R.id.gf_sdk_email_login_rl_pass);
        btnLoginparam.setMargins(0, calPxByScreenWidth(56f), 0, 0);
        btnLogin.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_login_dark"));//通过判断账密输入框内是否有内容而去修改按钮的展示
        btnLogin.setText(getLocaleString(R.string.login_button_login));
        btnLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        btnLogin.setTextColor(getColorFromResUtils("gf_sdk_button_ban_text_color"));
        // This id anchors the registration row and the icon-row divider, which both lay out below
        // the button, and it is also the id checked in onNoDoubleClick.
        btnLogin.setId(R.id.gf_sdk_email_login_btn_login);
        btnLogin.setAllCaps(false);
        btnLogin.getPaint().setFakeBoldText(false);
        btnLogin.setOnClickListener(this);
        btnLogin.setPadding(0, 0, 0, 0);
        // The registration row goes in first; setMoreLoginView then places its divider 94 units
        // below the button so it clears that row.
        setRegistrationView(rlContentBottom);


        // With no login types the icon row is skipped entirely, which matches the shorter card
        // height chosen above.
        if (mList.size() > 0) {
            setMoreLoginView(rlContentBottom);
        }
    }

    /**
     * Separate from the inherited show() method called in the callbacks. Each login, third-party
     * or guest attempt sets it to false and the follow-up dialogs in gfsdkCallback set it to true;
     * code 10 reads it to choose between the ban dialog and a plain toast.
     */
    private boolean show = false;
    /**
     * Count of taps on the password eye toggle. The loop counters named i in setMoreLoginView are
     * locals and do not change it.
     */
    private int i = 0;

    /**
     * Builds two rows in the same place: a weighted row with the mList icons, and a hidden row
     * with the mListSecond icons plus a hide button. Only one of them is visible at a time,
     * switched by the more icon and the hide button.
     */
    private void setMoreLoginView(RelativeLayout root) {
        ImageView imLine = new ImageView(mContext);
        imLine.setId(R.id.gf_sdk_email_login_other_login_type_divider);
        int padding = calPxByScreenWidth(26f);
        RelativeLayout.LayoutParams imLineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, padding);
        imLine.setBackgroundResource(getDrawableId("gf_sdk_show_other_account_divider"));
        imLineParams.addRule(RelativeLayout.BELOW, R.id.gf_sdk_email_login_btn_login);
        imLineParams.setMargins(0, calPxByScreenWidth(94f), 0, 0);
        root.addView(imLine, imLineParams);
        LinearLayout llMoreLoginType = new LinearLayout(mContext);
        llMoreLoginType.setGravity(Gravity.CENTER_HORIZONTAL);
        llMoreLoginType.setOrientation(LinearLayout.HORIZONTAL);
        // The same params object is used for both rows below, so both sit under the divider and
        // against the bottom edge, in the same spot.
        RelativeLayout.LayoutParams rlMoreLoginParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlMoreLoginParams.addRule(RelativeLayout.BELOW, R.id.gf_sdk_email_login_other_login_type_divider);
        rlMoreLoginParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlMoreLoginParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        root.addView(llMoreLoginType, rlMoreLoginParams);

        RelativeLayout rlMoreLogin = new RelativeLayout(mContext);
        rlMoreLogin.setVisibility(View.GONE);
        root.addView(rlMoreLogin, rlMoreLoginParams);


        for (int i = 0; i < mList.size(); i++) {
            RelativeLayout temp = new RelativeLayout(mContext);
            // Every cell is zero wide with weight 1, so the row width is split evenly: five
            // entries get a fifth of the width each, three get a third.
            LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(0, calPxByScreenWidth(68f), 1);
            llMoreLoginType.addView(temp, tempParams);
            ImageView tempImage = new ImageView(mContext);
            // The image's view id is the login type number itself.
            tempImage.setId(mList.get(i).getLoginTypeId());
            switch (mList.get(i).getLoginTypeId()) {
                // Types 2, 3, 4 and 5 differ only in drawable and in the number passed to
                // thirdLogin; each listener is a NoDoubleClick.
                case 2:
                    tempImage.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_google"));
                    tempImage.setOnClickListener(new NoDoubleClick() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            thirdLogin(2);

                        }
                    });
                    break;
                case 5:
                    tempImage.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_twitter"));
                    tempImage.setOnClickListener(new NoDoubleClick() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            thirdLogin(5);

                        }
                    });
                    break;
                case 4:
                    tempImage.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_apple"));
                    tempImage.setOnClickListener(new NoDoubleClick() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            thirdLogin(4);

                        }
                    });
                    break;
                case 3:
                    tempImage.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_facebook"));
                    tempImage.setOnClickListener(new NoDoubleClick() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            thirdLogin(3);
                        }
                    });
                    break;
                case 6:
                    tempImage.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_guest"));
                    // Guest login: when a guest user is already stored, its token goes to
                    // guestGrant and the reply is handled by guestCallback; otherwise the protocol
                    // prompt must be accepted before guestRegister runs.
                    tempImage.setOnClickListener(noDoubleClick -> {
                        show = false;
                        if (UserInfo.getInstance().haveGuestUser(mContext)) {
                            GuestUser guestUser = UserInfo.getInstance().getGuestUser(mContext);
                            LoadingUtils.getInstance().showLoading(mContext);
                            LoginApi.getInstance().guestGrant(mContext, "", guestUser.getGuestToken(), guestCallback);
                        } else {
                            //游客协议确认
                            Util.ProtocolPromptFragment(mContext, false, false, false, (from, data) -> {
                                // Result 0 from the prompt goes on to registration; any other
                                // result only removes the loading indicator.
                                if (from == 0) {
                                    LoadingUtils.getInstance().showLoading(mContext);
                                    LoginApi.getInstance().guestRegister(mContext, (code, msg) -> {
                                        // msg in this lambda is the callback's parameter, not the
                                        // field read from the arguments. For code 600107 the
                                        // loading indicator stays; code 200001 reports 0 to the
                                        // login callback and shows the welcome view with the
                                        // stored guest uid; other codes toast msg or, when it is
                                        // empty, the network error text.
                                        if (code != 600107) {
                                            LoadingUtils.getInstance().dismissLoading();
                                        }
                                        show();
                                        if (code == 200001) {
                                            close();
                                            if (LoginManager.getInstance().getLoginCallback() != null)
                                                LoginManager.getInstance().getLoginCallback().onGFSDKLoginResult(0, msg);
                                            GuestUser user = UserInfo.getInstance().getGuestUser(mContext);
                                            Util.showWelcomeView(getProtectedContext(), user.getUid());
                                        } else if (code == 600107) {
                                            close();
                                        } else {
                                            if (!TextUtils.isEmpty(msg)) {
                                                Util.ToastMessage(mContext, msg);
                                            } else {
                                                Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                                            }
                                        }
                                    });
                                } else {
                                    LoadingUtils.getInstance().dismissLoading();
                                }

                            });
                        }
                    });
                    break;
                // The added more entry hides the first row and shows the overflow row in its
                // place.
                case 7:
                    tempImage.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_more"));
                    tempImage.setOnClickListener(new NoDoubleClick() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            llMoreLoginType.setVisibility(View.GONE);
                            rlMoreLogin.setVisibility(View.VISIBLE);

                        }
                    });
                    break;

                // A type with no case here still gets an empty cell with an image that has no
                // drawable and no listener.
                default:
                    break;
            }
            RelativeLayout.LayoutParams tempImageParams = new RelativeLayout.LayoutParams(calPxByScreenWidth(68f), calPxByScreenWidth(68f));
            tempImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            temp.addView(tempImage, tempImageParams);
        }
        // Button at the right of the overflow row that brings the first row back.
        ImageView more_close = new ImageView(mContext);
        RelativeLayout.LayoutParams ivLpmore_close = new RelativeLayout.LayoutParams(
                calPxByScreenWidth(68f), calPxByScreenWidth(68f)
        );
        ivLpmore_close.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ivLpmore_close.addRule(RelativeLayout.CENTER_VERTICAL);
        ivLpmore_close.setMargins(0, 0, (int) (mScreenWidth * 0.026), 0);
        more_close.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_more_hide"));
        rlMoreLogin.addView(more_close, ivLpmore_close);
        more_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlMoreLogin.setVisibility(View.GONE);
                llMoreLoginType.setVisibility(View.VISIBLE);
            }
        });

        for (int j = 0; j < mListSecond.size(); j++) {
            RelativeLayout temp = new RelativeLayout(mContext);
            // Overflow cells are placed by left margin rather than by weight. Example with
            // mScreenWidth 1000: each cell is 410 / 5 = 82 wide and 31 high, and the cell with j =
            // 2 starts 410 * 2 / 5 = 164 from the left.
            RelativeLayout.LayoutParams tempParams = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41) / 5,
                    (int) (mScreenWidth * 0.41 * 0.076));
            tempParams.setMargins((int) (mScreenWidth * 0.41) * j / 5, 0, 0, 0);
            tempParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rlMoreLogin.addView(temp, tempParams);
            ImageView tempImage = new ImageView(mContext);
            tempImage.setId(mListSecond.get(j).getLoginTypeId());
            // This switch has cases for 2 to 6 only; any other type gets an image with no drawable
            // and no listener. The listeners here are plain lambdas or View.OnClickListener, not
            // NoDoubleClick.
            switch (mListSecond.get(j).getLoginTypeId()) {
                case 2:
                    tempImage.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_google"));
                    tempImage.setOnClickListener(v -> thirdLogin(2));
                    break;
                case 5:
                    tempImage.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_twitter"));
                    tempImage.setOnClickListener(v -> thirdLogin(5));
                    break;
                case 4:
                    tempImage.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_apple"));
                    tempImage.setOnClickListener(v -> thirdLogin(4));

                    break;
                case 3:
                    tempImage.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_facebook"));
                    tempImage.setOnClickListener(v -> thirdLogin(3));
                    break;
                case 6:
                    tempImage.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_guest"));
                    // Same guest flow as in the first row: stored token goes to guestGrant,
                    // otherwise protocol prompt and then guestRegister.
                    tempImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            show = false;
                            if (UserInfo.getInstance().haveGuestUser(mContext)) {
                                GuestUser guestUser = UserInfo.getInstance().getGuestUser(mContext);
                                LoadingUtils.getInstance().showLoading(mContext);
                                LoginApi.getInstance().guestGrant(mContext, "", guestUser.getGuestToken(), guestCallback);
                            } else {
                                //游客协议确认
                                Util.ProtocolPromptFragment(mContext, false, false, false, new FragmentResultCallback() {
                                    @Override
                                    public void onFragmentResult(int from, Bundle data) {
                                        if (from == 0) {
                                            LoadingUtils.getInstance().showLoading(mContext);
                                            LoginApi.getInstance().guestRegister(mContext, new GFSDKCallback() {
                                                @Override
                                                public void onResult(int code, String msg) {
                                                    if (code != 600107) {
                                                        LoadingUtils.getInstance().dismissLoading();
                                                    }
                                                    show();
                                                    if (code == 200001) {
                                                        close();
                                                        if (LoginManager.getInstance().getLoginCallback() != null)
                                                            LoginManager.getInstance().getLoginCallback().onGFSDKLoginResult(0, msg);
                                                        GuestUser user = UserInfo.getInstance().getGuestUser(mContext);
                                                        Util.showWelcomeView(getProtectedContext(), user.getUid());
                                                    } else if (code == 600107) {
                                                        close();
                                                    } else {
                                                        if (!TextUtils.isEmpty(msg)) {
                                                            Util.ToastMessage(mContext, msg);
                                                        } else {
                                                            Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                                                        }
                                                    }
                                                }
                                            });

                                        } else {
                                            LoadingUtils.getInstance().dismissLoading();
                                        }

                                    }
                                });
                            }
                        }
                    });
                    break;

            }
            RelativeLayout.LayoutParams tempImageParams = new RelativeLayout.LayoutParams(calPxByScreenWidth(68f), calPxByScreenWidth(68f));
            tempImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            temp.addView(tempImage, tempImageParams);
        }
    }

    /**
     * Shared reply handler for emailLogin and for every retry started from it. The retry calls
     * pass this same callback, so each reply loops back here. Every code except 600107 removes the
     * loading indicator and every code calls show() before the branch for that code runs.
     */
    GFSDKCallback gfsdkCallback = new GFSDKCallback() {
        @Override
        public void onResult(int code, String msg) {
            if (code != 600107) {
                LoadingUtils.getInstance().dismissLoading();
            }
            LogHelper.Log("gfsdkCallback++++++" + code + "+++++++++++" + msg);
            show();
            // msg carries a flag here: Boolean.parseBoolean gives true only for the text true in
            // any case, and false for anything else, null included. Choice 0 in the verify page
            // retries with simpleGrant; any other choice goes through routeToLoginPage.
            if (code == 500001) {
                boolean showRegistration = Boolean.parseBoolean(msg);
                DialogUtils.INSTANCE.showVietnamIdVerifyFragment(mContext, showRegistration, (type, data) -> {
                    if (type == 0) {
                        LoginApi.getInstance().simpleGrant(mContext, gfsdkCallback);
                    } else {
                        routeToLoginPage();
                    }
                });
            } else if ((code == 500002) || (code == 500003)) {

                // These two codes both go through routeToLoginPage and then toast msg.
                routeToLoginPage();
                Util.ToastMessage(mContext, msg);
            } else if (code == 400001) {
                // StatusCodeHandler gets this fragment and this callback, so a retry it starts
                // ends up back here.
                StatusCodeHandler.INSTANCE.handlerTestDeviceBind(mContext, msg, EmailLoginFragment.this, gfsdkCallback);

            } else if (code == 400002) {
                StatusCodeHandler.INSTANCE.handlerTestDeviceBindNumLimit(mContext, EmailLoginFragment.this);
            } else if (code == 400004) {
                StatusCodeHandler.INSTANCE.handlerGameDeviceBindNumLimit(mContext, EmailLoginFragment.this);

            } else if (code == 0) {
                // Code 0 is only logged; the dialog stays as it is.
                LogHelper.Log("" + code);
            } else if (code == 600107) {
                // The loading indicator was left on for this code. A first-level dialog calls
                // hide(); otherwise it calls close().
                if (isFirst) {
                    hide();
                } else {
                    close();
                }
            } else if (code == 200001) {
                // The email address saved in CurrentUser.sEmail is shown in the welcome view.
                if (LoginManager.getInstance().getLoginCallback() != null)
                    LoginManager.getInstance().getLoginCallback().onGFSDKLoginResult(0, msg);
                close();
                Util.showWelcomeView(getProtectedContext(), CurrentUser.sEmail);

            } else if (code == 200106) {
                show = true;
                close();
                // Turns the two-character sequence backslash and n in msg into real line breaks: a
                // message holding a\nb as literal characters shows a and b on separate lines.
                String message = msg.replace("\\n", "\n");
                Util.showDeleteRoleTips(mContext, getLocaleString(R.string.cancelOpenidVerify_title), message, false, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int from, Bundle data) {
                        // Result 0 retries through cancelUnbindGrant with this callback; result 1
                        // closes and starts the whole login flow again with the existing login
                        // callback.
                        if (from == 0) {
                            LoadingUtils.getInstance().showLoading(mContext);
                            EventProperty mEventProperty = EventProperty.obtain("").page(EventPageTracker.getCurrentPage()).fromPage(EventPageTracker.getLastPage());
                            LoginApi.getInstance().cancelUnbindGrant(mContext, mEventProperty, gfsdkCallback);
                        } else if (from == 1) {
                            LoadingUtils.getInstance().dismissLoading();
                            close();
                            LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                        }
                    }
                });
            } else if (code == 7 || code == 109) {
                show = true;
                // SEND_EMAIL_TYPE is set to 3 before the email verify page opens. Any result from
                // that page first removes the loading indicator; result 0 retries userGrant with
                // the saved CurrentUser.sToken, result 1 starts the login flow again.
                SDKConst.SEND_EMAIL_TYPE = 3;
                Util.showEmailVerifyFragment(mContext, 5, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int from, Bundle data) {
                        LoadingUtils.getInstance().dismissLoading();
                        if (from == 0) {
                            LoadingUtils.getInstance().showLoading(mContext);
                            EventProperty mEventProperty = EventProperty.obtain("").page(EventPageTracker.getCurrentPage()).fromPage(EventPageTracker.getLastPage());
                            LoginApi.getInstance().userGrant(mContext, "", 0, CurrentUser.sToken, mEventProperty, gfsdkCallback);
                        } else if (from == 1) {
                            LoadingUtils.getInstance().dismissLoading();
                            close();
                            LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                        }
                    }
                });
            } else if (code == 200102) {
                // The dialog closes before the tips appear. Result 0 retries through
                // cancelDeactivate with this callback; result 1 starts the login flow again.
                close();
                show = true;
                Util.showDeleteAccountTips(mContext, getLocaleString(R.string.cancelOpenidVerify_title), msg, false, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int from, Bundle data) {
                        if (from == 0) {
                            LoadingUtils.getInstance().showLoading(mContext);
                            EventProperty mEventProperty = EventProperty.obtain("").page(EventPageTracker.getCurrentPage()).fromPage(EventPageTracker.getLastPage());
                            LoginApi.getInstance().cancelDeactivate(mContext, mEventProperty, gfsdkCallback);
                        } else if (from == 1) {
                            close();
                            LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                        }
                    }
                });
            } else if (code == 8) {
                show = true;
                // Result 0 from the protocol prompt retries userGrant with the saved token, with
                // currentPrinoRiaId added to the event; result 1 starts the login flow again.
                Util.ProtocolPromptFragment(mContext, true, true, false, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int from, Bundle data) {
                        if (from == 0) {
                            LoadingUtils.getInstance().showLoading(mContext);
                            EventProperty mEventProperty = EventProperty.obtain("").page(EventPageTracker.getCurrentPage()).fromPage(EventPageTracker.getLastPage()).currentPrinoRiaId();
                            LoginApi.getInstance().userGrant(mContext, "", 0, CurrentUser.sToken, mEventProperty, gfsdkCallback);
                        } else if (from == 1) {
                            LoadingUtils.getInstance().dismissLoading();
                            close();
                            LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                        }
                    }
                });

            } else if (code == 106) {
                close();
                show = true;
                // Any result from these tips closes and starts the login flow again.
                Util.showTips(mContext, getLocaleString(R.string.loginOpenidWhiteList_title), msg, 1, false, false, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int resultType, Bundle data) {
                        close();
                        LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                    }
                });
            } else if (code == 10) {
                LogHelper.Log("show++++++++++++" + show);
                // The first code 10 reply after an attempt, when show is false, closes the dialog
                // and opens the ban tips, and sets show to true; later code 10 replies while show
                // is still true only toast.
                if (show) {
                    if (!TextUtils.isEmpty(msg)) {
                        Util.ToastMessage(mContext, msg);
                    } else {
                        Util.ToastMessage(mContext, "");
                    }
                } else {
                    close();
                    show = true;
                    Util.showBanAccountTips(mContext, getLocaleString(R.string.loginAccountBanned_title), msg, 0, false, false, new FragmentResultCallback() {
                        @Override
                        public void onFragmentResult(int resultType, Bundle data) {
                            close();
                            LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                        }
                    });
                }
            } else {
                LogHelper.Log("+++++++++++" + SDKConst.sBasic);
                LogHelper.Log("++++1+++++++" + SDKConst.sGrant);
                LogHelper.Log("++++2+++++++" + isFirst);
                // Fallback for every other code. When sGrant is set or sBasic is not, the dialog
                // stays or reopens and msg, or the network error text, is toasted. A non-first
                // dialog with sBasic set closes and starts the login flow again instead of calling
                // show().
                if (SDKConst.sGrant || !SDKConst.sBasic) {
                    if (isFirst) {
                        show();
                    } else {
                        if (SDKConst.sBasic) {
                            close();
                            LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                        } else {
                            show();
                        }

                    }
                    if (!TextUtils.isEmpty(msg)) {
                        Util.ToastMessage(mContext, msg);
                    } else {
                        Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                    }
                } else {
                    // Otherwise the two flags are swapped before the login flow starts again.
                    // Example: with sBasic true and sGrant false an unknown code lands here and
                    // sets sGrant; the next unknown code then takes the branch above.
                    SDKConst.sGrant = true;
                    SDKConst.sBasic = false;
                    if (TextUtils.isEmpty(msg)) {
                        msg = ResourceHelper.getGfSdkNetworkError(mContext);
                    }
                    close();
                    LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                    Util.ToastMessage(mContext, msg);

                }
            }
        }
    };


    /**
     * Starts a third-party login for the given type number. show is cleared first, as for an email
     * attempt.
     */
    private void thirdLogin(int thirdType) {

        show = false;
        EventProperty property = EventProperty.obtain("gf_c_third_click").page("login").fromPage(EventPageTracker.getLastPage());
        // The dialog closes only when the third-party call reports code 0; other codes leave it
        // open.
        ThirdLogin.getInstance().onThirdLoginV2(mContext, EmailLoginFragment.this, 0, thirdType, property.cloneNew(), new GFSDKCallback() {
            @Override
            public void onResult(int code, String msg) {
                if (code == 0) {
                    close();
                }
            }
        });
        // The click event is tracked after the call has started, with the login model and type
        // fields added to it first.
        property.loginModelAndLoginTypeAndThirdPartyType().track();
    }


    /**
     * Row under the login button with the register link at its left and the forgot-password link
     * at its right. Both route their clicks to onNoDoubleClick through their ids.
     */
    private void setRegistrationView(RelativeLayout root) {
        RelativeLayout temp = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams tempParams = new RelativeLayout.LayoutParams(
                (int) (mScreenWidth * 0.33),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tempParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tempParams.addRule(RelativeLayout.BELOW, R.id.gf_sdk_email_login_btn_login);
        tempParams.setMargins(0, calPxByScreenWidth(16f), 0, 0);
        root.addView(temp, tempParams);
        TextView tvRegistration = new TextView(mContext);
        // Each link is half the row width, 0.165 of the screen width, and 0.11 * 0.25 of it high:
        // 165 by 27 for a width of 1000.
        RelativeLayout.LayoutParams tvRegistrationParams = new RelativeLayout.LayoutParams(
                (int) (mScreenWidth * 0.33 * 0.5),
                (int) (mScreenWidth * 0.11 * 0.25));
        temp.addView(tvRegistration, tvRegistrationParams);
        tvRegistration.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // The pressed entry comes first so it is chosen while the link is pressed; the second
        // entry supplies the color in every other state.
        tvRegistration.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {0}}, new int[]{
                getColorFromResUtils("gf_sdk_dialog_primary_text_press_color"),
                getColorFromResUtils("gf_sdk_dialog_primary_text_color")
        }));
        tvRegistration.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(9.33f));
        tvRegistration.setText(getLocaleString(R.string.login_button_register));
        tvRegistration.setId(R.id.gf_sdk_email_login_tv_register);
        tvRegistration.setOnClickListener(this);

        TextView tvForgetPass = new TextView(mContext);
        tvForgetPass.setId(R.id.gf_sdk_email_login_tv_forget_pass);
        tvForgetPass.setOnClickListener(this);
        RelativeLayout.LayoutParams tvForgetPassParams = new RelativeLayout.LayoutParams(
                (int) (mScreenWidth * 0.33 * 0.5),
                (int) (mScreenWidth * 0.11 * 0.25));
        temp.addView(tvForgetPass, tvForgetPassParams);
        tvForgetPass.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // The right-alignment rule is added after addView, on the same params object the link
        // holds.
        tvForgetPassParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tvForgetPass.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {0}}, new int[]{
                getColorFromResUtils("gf_sdk_dialog_primary_text_press_color"),
                getColorFromResUtils("gf_sdk_dialog_primary_text_color")
        }));
        tvForgetPass.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(9.33f));
        tvForgetPass.setText(getLocaleString(R.string.login_button_forgotPassword));
    }

    /**
     * Builds the title bar, 0.41 * 0.2 of the screen width high (82 px for a width of 1000), with
     * a back arrow at the left and a close button at the right, each in a 0.06-width tap area
     * around a 0.03-width icon.
     */
    private void setTopView(RelativeLayout root) {
        RelativeLayout temp = new RelativeLayout(mContext);
        temp.setId(R.id.gf_sdk_email_login_rl_top);
        RelativeLayout.LayoutParams tvTopParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (mScreenWidth * 0.41 * 0.2)
        );
        temp.setLayoutParams(tvTopParams);
        root.addView(temp);
        //标题设置
        Drawable drawable = ResourceUtils.getInstance().getDrawable(mContext, "gf_sdk_login_top").mutate();
        // The drawable was mutated before the inset change, so other users of the same drawable
        // resource keep their insets. The change applies to layer 1 only and only when the
        // drawable is a LayerDrawable.
        if (drawable instanceof LayerDrawable) {
            ((LayerDrawable) drawable).setLayerInset(1, calPxByScreenWidth(180f), calPxByScreenWidth(41f), calPxByScreenWidth(180f), calPxByScreenWidth(41f));
        }
        temp.setBackground(drawable);
        // 返回键
        RelativeLayout tempRLClose = new RelativeLayout(mContext);
        tempRLClose.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams rlBackParams = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.06),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rlBackParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tempRLClose.setLayoutParams(rlBackParams);
        temp.addView(tempRLClose, rlBackParams);
        ImageView tempIV = new ImageView(mContext);
        RelativeLayout.LayoutParams ivLp = new RelativeLayout.LayoutParams(
                (int) (mScreenWidth * 0.03), (int) (mScreenWidth * 0.03)
        );

        tempIV.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_back"));
        ivLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        tempRLClose.addView(tempIV, ivLp);

        // On a first-level dialog the arrow is INVISIBLE: it keeps its space but takes no taps.
        if (isFirst) tempRLClose.setVisibility(View.INVISIBLE);
        tempRLClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow only dismisses this fragment and does not notify the login callback.
                handlerDialogDismiss("top left arrow back", false);
            }
        });

        RelativeLayout rlClose = new RelativeLayout(mContext);
        rlClose.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams rlCloseParams = new RelativeLayout.LayoutParams(
                (int) (mScreenWidth * 0.06),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rlCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        rlClose.setLayoutParams(rlCloseParams);
        temp.addView(rlClose, rlCloseParams);
        ImageView ivClose = new ImageView(mContext);
        RelativeLayout.LayoutParams ivClose_lp = new RelativeLayout.LayoutParams(
                (int) (mScreenWidth * 0.03), (int) (mScreenWidth * 0.03)
        );

        ivClose_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivClose.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_close"));

        rlClose.addView(ivClose, ivClose_lp);

        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button reports result 1 to the login callback and closes everything,
                // whatever isFirst holds.
                handlerDialogDismiss("top right close", true);
            }
        });


    }

    /**
     * Email login on button press. sLoginModel is set and the click event is tracked before any
     * check, so a press with empty fields is still counted.
     */
    private void login() {
        //点击登录按钮事件
        SDKConst.sLoginModel = 1;
        EventProperty property = EventProperty.obtain("gf_c_login_click")
                .page("login").fromPage(EventPageTracker.getLastPage());
        EventLogManager.getInstance().track(property);

        // Both fields are built in setContentView, so a press before the view exists returns here
        // after tracking.
        if (edEmail == null || edPass == null) return;
        edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
        edEmail.clearFocus();
        edPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
        // Both fields lose their error background and focus before the checks, so only the field
        // that fails below is marked.
        edPass.clearFocus();

        // Both values are trimmed, so a password made only of spaces counts as empty and spaces at
        // either end of a password are not sent.
        String strEmail = edEmail.getText().toString().trim();
        String strPass = edPass.getText().toString().trim();
        // The checks run in order and stop at the first failure: empty email, then an email that
        // Util.isEmail rejects, then empty password. Each failure marks that field with the error
        // background and toasts its message.
        if (TextUtils.isEmpty(strEmail)) {
            edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
            Util.ToastMessage(mContext, getLocaleString(R.string.toast_inputEmail));


        } else if (!Util.isEmail(strEmail)) {
            edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
            Util.ToastMessage(mContext, getLocaleString(R.string.toast_emailInvalid));
        } else if (TextUtils.isEmpty(strPass)) {
            edPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
            Util.ToastMessage(mContext, getLocaleString(R.string.toast_inputPassword));
        } else {
            // The loading indicator stays on until gfsdkCallback removes it; the request gets a
            // cloneNew() of the tracked property.
            LoadingUtils.getInstance().showLoading(mContext);
            LoginApi.getInstance().emailLogin(mContext, strEmail, strPass, property.cloneNew(), gfsdkCallback);
        }
    }

    /**
     * Reply handler for guest grants, used by guestGrant and by its own cancelUnbindGuestGrant
     * retry. As in gfsdkCallback, every code but 600107 removes the loading indicator, and show()
     * runs before the code branch.
     */
    GFSDKCallback guestCallback = new GFSDKCallback() {
        @Override
        public void onResult(int code, String msg) {
            if (code != 600107) {
                LoadingUtils.getInstance().dismissLoading();
            }
            show();

            // The welcome view gets the uid of the stored guest user.
            if (code == 200001) {
                close();
                if (LoginManager.getInstance().getLoginCallback() != null)
                    LoginManager.getInstance().getLoginCallback().onGFSDKLoginResult(0, msg);
                GuestUser guestUser = UserInfo.getInstance().getGuestUser(mContext);
                Util.showWelcomeView(getProtectedContext(), guestUser.getUid());
            } else if (code == 600107) {
                close();
            } else if (code == 200101) {
                Util.ToastMessage(mContext, getLocaleString(R.string.toast_tokenInvalid));
                Util.GuestTokenErrorFragment(mContext, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int resultType, Bundle data) {
                        if (resultType == 0) {
                            UserInfo.getInstance().removeGuestUser(mContext);
                            close();
                            LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                        }
                    }
                });

            } else if (code == 200106) {
                // The dialog closes before the tips. Result 0 retries through
                // cancelUnbindGuestGrant with this callback; result 1 starts the login flow again
                // and dismisses this fragment.
                close();
                Util.showDeleteRoleTips(mContext, getLocaleString(R.string.cancelOpenidVerify_title), msg, false, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int from, Bundle data) {
                        LoadingUtils.getInstance().dismissLoading();
                        if (from == 0) {
                            LoadingUtils.getInstance().showLoading(mContext);
                            LoginApi.getInstance().cancelUnbindGuestGrant(mContext, guestCallback);
                        } else if (from == 1) {
                            LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                            dismissAllowingStateLoss();
                        }
                    }
                });
            } else {
                // Any other code toasts msg, or the network error text when msg is empty, and
                // leaves the dialog open.
                if (!TextUtils.isEmpty(msg)) {
                    Util.ToastMessage(mContext, msg);
                } else {
                    Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                }
            }
        }
    };
}
