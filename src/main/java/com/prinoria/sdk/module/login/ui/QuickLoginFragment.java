/*
 * Builds a login dialog entirely in code that lets a user log in again with a cached account.
 * initData first shapes the shared login-type list into a first row of icons plus an overflow row.
 * setContentView then lays out the header, the selected-account bar, the login button, the
 * other-email link, a drop-down list of cached accounts that starts hidden, and the login-type
 * rows. Taps do one of four things: record a cached account into CurrentUser, start a token, guest
 * or third-party login, or delete a cache entry. Results come back through gfsdkCallback and
 * guestCallback, which drive the loading indicator, hide and show of this fragment, follow-up
 * dialogs and the shared show flag.
 */
package com.prinoria.sdk.module.login.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.prinoria.sdk.module.login.bean.CacheUser;
import com.prinoria.sdk.module.login.bean.CurrentUser;
import com.prinoria.sdk.module.login.bean.GuestUser;
import com.prinoria.sdk.module.login.bean.LoginType;
import com.prinoria.sdk.module.login.bean.SilentAccount;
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
import com.prinoria.sdk.utils.ULog;
import com.prinoria.sdk.utils.Util;
import com.prinoria.sdk.utils.ui.NoDoubleClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Dialog fragment whose fields hold views built once in setContentView and updated later by
 * resetLoginAccountView and the list methods. pos and show are the state shared between click
 * handlers and result callbacks. Every view is built by hand with RelativeLayout and LinearLayout
 * params, and all sizes come from fractions of mScreenWidth or mScreenHeight.
 */
public class QuickLoginFragment extends BaseFragment {
    private static final String TAG = "QuickLoginFragment";
    /**
     * Starting value of mTempSize. No other code in this class reads it.
     */
    private static final int MAX_SHOW_COUNT = 5;

    /**
     * Outermost view, returned by onCreateView. setContentView sizes it from mList before the
     * children are attached.
     */
    private RelativeLayout mRootView;

    /**
     * Card that holds the header, the body and the drop-down account list. llMoreAccount is placed
     * inside this card below the header, not inside the body, so when it is visible it sits over
     * the body.
     */
    private RelativeLayout rlContent;
    /**
     * Collapsed bar that shows the selected account. While llMoreAccount is open the bar is
     * INVISIBLE, so it keeps its space. dismissMoreAccountView makes it visible again.
     */
    private RelativeLayout rlShowMoreAccount;
    /**the view display in main view*/
    private TextView tvAccount;
    /**
     * Recent badge beside the selected account. resetLoginAccountView shows or hides it by
     * comparing CurrentUser.sHgId with the HgId of the first cached user.
     */
    private TextView tvLastFlag;
    /**
     * Login type icon at the left of the bar. resetLoginAccountView resets both its drawable and
     * its layout params.
     */
    private ImageView imLoginType;
    /**
     * Button that starts a token login for the account in CurrentUser. Its click is handled in
     * onNoDoubleClick.
     */
    private Button btnLogin;
    /**the view display in more account view*/
    private LinearLayout llMoreAccount;

    /**
     * Link that opens EmailLoginFragment on top of this dialog.
     */
    private TextView tvOtherAccountLogin;

    //第五个作为更多登录方式按钮
    private List<LoginType> mList = new ArrayList<>();
    //第五个作为更多登录方式按钮
    private List<LoginType> mListSecond = new ArrayList<>();

    /**
     * Size limit of the first icon row. When the list has more entries than this, initData puts
     * mTempSize - 1 real entries plus an id 7 button into mList and the rest into mListSecond. For
     * example, 8 entries give 4 plus the button in mList and 4 in mListSecond.
     */
    private int mTempSize = MAX_SHOW_COUNT;
    /**
     * Upper bound on SDKConfig.sListLogin after initData trims it. When guest registration is on
     * and the list has no guest entry, one of these slots is kept for that entry.
     */
    private int mTempSizeTwo = 8;
    /**
     * Index into the cached user list of the account shown in the bar. A row tap sets it and a
     * delete resets it to 0. resetLoginAccountView and setMoreAccountView read it, and both skip a
     * value outside the list.
     */
    private int pos = 0;

    /**
     * True when a follow-up dialog is already up for the current attempt. Every login start
     * (button, guest icon, third-party icon) sets it false. gfsdkCallback sets it true when it
     * opens a prompt, and code 10 reads it to choose between a plain toast and the ban dialog.
     */
    private boolean show = false;

    @Override
    public String getLogTag() {
        return TAG;
    }

    /**
     * Builds the view tree in code. initData has to run before setContentView, because the card
     * height and whether the icon rows exist both depend on mList. CurrentUser is cleared each
     * time the view is created; tapping a row in the account list records a user into it again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRootView = new RelativeLayout(mContext);
        mRootView.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);
        // Forces software rendering for the root and every child view drawn under it.
        mRootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        initData();
        CurrentUser.resetUser();
        setContentView(mRootView);

        return mRootView;
    }

    /**
     * Page name matching the page name used in the exposure, token-login and third-party click
     * events tracked from this class.
     */
    @Override
    protected String onDialogPageName() {
        return "quickLogin";
    }


    /**
     * Tracks an exposure event each time the dialog page resumes. The event is tagged with the
     * previous page from EventPageTracker and with CurrentUser.sUid as the open id.
     */
    @Override
    public void onDialogPageResume() {
        super.onDialogPageResume();
        EventProperty property = EventProperty.obtain("gf_ui_quickLogin_exposure")
            .page("quickLogin")
            .fromPage(EventPageTracker.getLastPage())
            .currentPrinoRiaId()
            .currentOpenId(CurrentUser.sUid);
        EventLogManager.getInstance().track(property);
    }

    /**
     * Lays everything out under layout. The order is: the header from setTopView, then a body
     * holding the account bar, the login button and the other-email link, then the hidden
     * drop-down list, then the login-type rows, which are added only when mList has entries.
     * Siblings are placed with RelativeLayout rules that point to fixed ids. Those ids are
     * resolved at layout time, so every anchor view needs its id set and needs to be in the same
     * parent.
     */
    private void setContentView(RelativeLayout layout) {

        // Full-size wrapper, so that rlContent can be centered inside it with CENTER_IN_PARENT.
        RelativeLayout contentLayout = new RelativeLayout(mContext);
        layout.addView(contentLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        rlContent = new RelativeLayout(mContext);
        rlContent.setId(R.id.gf_sdk_auto_login_content);
        rlContent.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_bg"));
        RelativeLayout.LayoutParams contentParams;
        // The card is 41% of the screen width wide. Its height is that width times 0.860 when icon
        // rows exist and times 0.743 when they don't. With mScreenWidth 2000 the card is 820 wide
        // and 705 or 609 high after int truncation.
        if (mList.size() > 0) {
            mRootView.setLayoutParams(new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41), (int) ((mScreenWidth * 0.41) * 0.860)));
            contentParams = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41), (int) ((mScreenWidth * 0.41) * 0.860));
        } else {
            mRootView.setLayoutParams(new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41), (int) (mScreenWidth * 0.41 * 0.743)));
            contentParams = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41), (int) (mScreenWidth * 0.41 * 0.743));
        }
        contentLayout.addView(rlContent, contentParams);
        // The rule is added after addView, but to the same params object, so it still applies at
        // the next layout pass.
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);


        // Adds the header with id gf_sdk_auto_login_rl_top. The body and the drop-down list are
        // both placed below that id.
        setTopView(rlContent);

        RelativeLayout rlContentBody = new RelativeLayout(mContext);
        rlContentBody.setId(R.id.gf_sdk_auto_login_content_body);
        RelativeLayout.LayoutParams contentBodyParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        contentBodyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The body fills the rest of the card below the header, and its background is drawn from
        // gf_sdk_content_bg.
        contentBodyParams.addRule(RelativeLayout.BELOW, R.id.gf_sdk_auto_login_rl_top);
        rlContentBody.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_content_bg"));
        rlContent.addView(rlContentBody, contentBodyParams);

        //the views display in main view begin
        rlShowMoreAccount = new RelativeLayout(mContext);
        // The bar is 33% of the screen width wide and 14% of that tall. The login button, the
        // drop-down list and each header row of the list use the same width or height, so they
        // line up.
        rlShowMoreAccount.setGravity(Gravity.CENTER_VERTICAL);
        rlShowMoreAccount.setId(R.id.gf_sdk_auto_login_show_more_account);
        // A tap anywhere on the bar reaches onNoDoubleClick with the bar's id and opens the
        // account list.
        rlShowMoreAccount.setOnClickListener(this);
        RelativeLayout.LayoutParams rlShowMoreAccountParams = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.33),
                (int) (mScreenWidth * 0.33 * 0.14));
        rlShowMoreAccountParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The top margin is taken from calPxByScreenWidth(72), so the gap scales with the screen
        // width like the rest of the layout.
        rlShowMoreAccountParams.setMargins(0, calPxByScreenWidth(72), 0, 0);
        rlShowMoreAccount.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,
                "gf_sdk_input_default"));
        rlContentBody.addView(rlShowMoreAccount, rlShowMoreAccountParams);

        LinearLayout itemsLayout = new LinearLayout(mContext);
        RelativeLayout.LayoutParams itemsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        itemsParams.setMargins((int) (mScreenWidth * 0.05), 0, Util.calPxByScreenWidth(mContext, 18), 0);
        itemsParams.addRule(RelativeLayout.CENTER_VERTICAL);
        itemsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The text area runs from a left margin of 5% of the screen width up to the arrow icon,
        // through LEFT_OF gf_sdk_auto_login_more_down. That is why the arrow must carry that id.
        itemsParams.addRule(RelativeLayout.LEFT_OF, R.id.gf_sdk_auto_login_more_down);
        rlShowMoreAccount.addView(itemsLayout, itemsParams);

        LinearLayout items = new LinearLayout(mContext);
        items.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams itemsLayoutparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemsLayoutparams.gravity = Gravity.CENTER_VERTICAL;
        itemsLayout.addView(items, itemsLayoutparams);

        tvAccount = new TextView(mContext);
        tvAccount.setId(R.id.gf_sdk_auto_login_tv_account);
        // The first cached user's email is shown up front. pos starts at 0, so this is the same
        // entry resetLoginAccountView would show. Any exception while reading the cache leaves the
        // text empty.
        if (UserInfo.getInstance().getCacheUserInfo().size() > 0) {
            try {
                CacheUser u = UserInfo.getInstance().getCacheUserInfo().get(0);
                if (u != null) {
                    tvAccount.setText(u.getEmail());
                }
            } catch (Exception e) {
            }
        }
        tvAccount.setTextColor(ResourceUtils.getInstance().getColor(mContext, "gf_sdk_input_primary_text_color"));
        tvAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        tvAccount.setPadding(0, 0, 0, 0);
        tvAccount.setMaxLines(1);
        tvAccount.setMaxWidth((int) (mScreenWidth * 0.41 * 0.45));
        tvAccount.setEllipsize(TextUtils.TruncateAt.END);
        tvAccount.setSingleLine(true);
        // Zero width with weight 1 lets the email take the space left over after the badge, which
        // keeps its own width. The max width of 45% of the card, a single line and an end ellipsis
        // keep long addresses on one line.
        LinearLayout.LayoutParams tvAccountParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvAccountParams.weight = 1;
        tvAccountParams.gravity = Gravity.CENTER_VERTICAL;
        items.addView(tvAccount, tvAccountParams);

        // The badge starts visible. resetLoginAccountView hides it later when the current user is
        // not the first cached account.
        tvLastFlag = new TextView(mContext);
        tvLastFlag.setSingleLine();
        tvLastFlag.setTextColor(ResourceUtils.getInstance().getColor(mContext, "gf_sdk_button_primary_text_color"));
        tvLastFlag.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(7.33f));
        tvLastFlag.setPadding((int) (mScreenWidth * 0.007), 0, (int) (mScreenWidth * 0.007), 0);
        tvLastFlag.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_text_last_bg"));
        tvLastFlag.setText(getLocaleString(R.string.quickLogin_icon_recent));
        LinearLayout.LayoutParams tvLastLoginParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvLastLoginParams.setMargins((int) (mScreenWidth * 0.41 * 0.02), 0, 0, 0);
        tvLastLoginParams.gravity = Gravity.CENTER_VERTICAL;
        items.addView(tvLastFlag, tvLastLoginParams);

        // The icon sits at the left edge of the bar, in a square 2.9% of the screen width wide.
        // resetLoginAccountView rebuilds its params with the same size and margin.
        imLoginType = new ImageView(mContext);
        RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(
                (int) (mScreenWidth * 0.029),
                (int) (mScreenWidth * 0.029));
        imLoginType.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,
                "gf_sdk_icon_email"));
        imageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageViewLayoutParams.setMargins((int) (mScreenWidth * 0.015), 0, 0, 0);
        rlShowMoreAccount.addView(imLoginType, imageViewLayoutParams);

        // Down arrow at the right of the bar. Its id anchors the LEFT_OF rule of the text area,
        // and tapping it opens the list the same way a tap on the bar does.
        ImageView imgMore = new ImageView(mContext);
        imgMore.setId(R.id.gf_sdk_auto_login_more_down);
        imgMore.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,
                "gf_sdk_icon_show_more"));
        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreAccountView();
            }
        });
        RelativeLayout.LayoutParams imgMoreParams = new RelativeLayout.LayoutParams(
                (int) (mScreenWidth * 0.029),
                (int) (mScreenWidth * 0.029));
        imgMoreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imgMoreParams.setMargins(0, 0, (int) (mScreenWidth * 0.018), 0);
        imgMoreParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rlShowMoreAccount.addView(imgMore, imgMoreParams);

        // Login button placed below the bar with the bar's width and height. Its clicks go to
        // onNoDoubleClick, which starts loginByToken.
        btnLogin = new Button(mContext);
        btnLogin.setId(R.id.gf_sdk_auto_login_btn_login);
        btnLogin.setOnClickListener(this);
        btnLogin.setAllCaps(false);
        btnLogin.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams buttonLogOutLayoutParams = new RelativeLayout.LayoutParams(
                (int) (mScreenWidth * 0.33),
                (int) (mScreenWidth * 0.33 * 0.14));
        buttonLogOutLayoutParams.setMargins(0, calPxByScreenWidth(56), 0, 0);
        buttonLogOutLayoutParams.addRule(RelativeLayout.BELOW, R.id.gf_sdk_auto_login_show_more_account);
        buttonLogOutLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btnLogin.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_login_button"));
        btnLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        btnLogin.setTextColor(ResourceUtils.getInstance().getColor(mContext, "gf_sdk_button_primary_text_color"));
        btnLogin.setText(getLocaleString(R.string.quickLogin_button_login));
        rlContentBody.addView(btnLogin, buttonLogOutLayoutParams);

        // Wrapper for the other-email link. Its id is the anchor below which setOtherAccountView
        // places the divider, so that rule only resolves when this wrapper exists in the same
        // body.
        RelativeLayout rlOtherLogin = new RelativeLayout(mContext);
        rlOtherLogin.setId(R.id.gf_sdk_auto_login_rl_other_account_login);
        RelativeLayout.LayoutParams rlOtherLoginParams = new RelativeLayout.LayoutParams(
                (int) (mScreenWidth * 0.33),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlOtherLoginParams.addRule(RelativeLayout.BELOW, R.id.gf_sdk_auto_login_btn_login);
        rlOtherLoginParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // This margin is the one measure here taken from the screen height rather than the width:
        // 2% of mScreenHeight.
        rlOtherLoginParams.setMargins(0, (int) (mScreenHeight * 0.02), 0, 0);
        rlContentBody.addView(rlOtherLogin, rlOtherLoginParams);

        tvOtherAccountLogin = new TextView(mContext);
        tvOtherAccountLogin.setId(R.id.gf_sdk_auto_login_other_account_login);
        tvOtherAccountLogin.setOnClickListener(this);
        RelativeLayout.LayoutParams otherAccountLayoutParams = new RelativeLayout.LayoutParams(
                (int) (mScreenWidth * 0.22),
                (int) ((mScreenWidth * 0.11) * 0.25));
        otherAccountLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvOtherAccountLogin.setText(getLocaleString(R.string.quickLogin_button_otherEmailLogin));
        tvOtherAccountLogin.setGravity(Gravity.CENTER);
        tvOtherAccountLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(9.33f));
        // Text color list for the link: the pressed state uses the press color, and any other
        // state uses the normal dialog text color.
        final int[] color = {getColorFromResUtils("gf_sdk_dialog_primary_text_press_color"), getColorFromResUtils("gf_sdk_dialog_primary_text_color")};
        final int[][] states = {{android.R.attr.state_pressed}, {0}};
        tvOtherAccountLogin.setTextColor(new ColorStateList(states, color));
        rlOtherLogin.addView(tvOtherAccountLogin, otherAccountLayoutParams);

        //click the blank area hide more account log in view
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Any touch on the dialog's decor view collapses the account list, and returning true
            // consumes that touch. When getDialog returns null, no listener is set.
            dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    dismissMoreAccountView();
                    return true;
                }
            });
        }
        //the views display in main view end

        //the views displays in the more account view, default is gone
        llMoreAccount = new LinearLayout(mContext);
        // The list stays GONE until showMoreAccountView, which clears it and fills it again each
        // time it opens.
        llMoreAccount.setVisibility(View.GONE);
        llMoreAccount.setId(R.id.gf_sdk_auto_login_ll_more_account);
        llMoreAccount.setOrientation(LinearLayout.VERTICAL);
        llMoreAccount.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,
                "gf_sdk_show_more_account_bg"));
        RelativeLayout.LayoutParams llMoreAccountParams = new RelativeLayout.LayoutParams(
                (int) (mScreenWidth * 0.33),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        llMoreAccountParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        llMoreAccountParams.setMargins(0, (int) (mScreenWidth * 0.0375), 0, 0);
        // The list goes below the header inside rlContent rather than inside the body, so when it
        // is visible it covers the body area under the header.
        llMoreAccountParams.addRule(RelativeLayout.BELOW, R.id.gf_sdk_auto_login_rl_top);
        rlContent.addView(llMoreAccount, llMoreAccountParams);
        //the views displays in the more account view end

        // other login type
        if (mList.size() > 0) {
            // The icon rows are built only when initData produced at least one login type.
            // Otherwise the card uses the shorter height chosen above.
            setOtherAccountView(rlContentBody);
        }
    }

    /**
     * Adds a divider and two icon rows below the other-email link. llMoreLoginType is filled from
     * mList and rlMoreLogin from mListSecond. Only one row is visible at a time: the id 7 icon
     * swaps to the overflow row, and the hide icon there swaps back. Each icon's view id is set to
     * its login type id, and its click starts that kind of login.
     */
    private void setOtherAccountView(final RelativeLayout rlContentBody) {

        final ImageView ivDivider = new ImageView(mContext);
        ivDivider.setId(R.id.gf_sdk_auto_login_other_login_type_divider);
        // The divider height comes from calPxByScreenWidth(26), and the divider spans the full
        // body width.
        int height = calPxByScreenWidth(26);

        RelativeLayout.LayoutParams layoutParamsDivider = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, height);
        ivDivider.setBackgroundResource(getDrawableId("gf_sdk_show_other_account_divider"));
        layoutParamsDivider.addRule(RelativeLayout.BELOW, R.id.gf_sdk_auto_login_rl_other_account_login);
        layoutParamsDivider.setMargins(0, (int) (mScreenWidth * 0.018), 0, 0);
        rlContentBody.addView(ivDivider, layoutParamsDivider);


        final LinearLayout llMoreLoginType = new LinearLayout(mContext);
        llMoreLoginType.setGravity(Gravity.CENTER_HORIZONTAL);
        llMoreLoginType.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams llMoreLoginTypeParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        llMoreLoginTypeParams.addRule(RelativeLayout.BELOW, R.id.gf_sdk_auto_login_other_login_type_divider);
        // The first row is placed below the divider and also pinned to the bottom of the body.
        llMoreLoginTypeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        llMoreLoginTypeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlContentBody.addView(llMoreLoginType, llMoreLoginTypeParams);

        final RelativeLayout rlMoreLogin = new RelativeLayout(mContext);
        rlMoreLogin.setVisibility(View.GONE);
        // The overflow row reuses the same params object, so it takes exactly the same place as
        // the first row. It starts hidden.
        rlContentBody.addView(rlMoreLogin, llMoreLoginTypeParams);

        for (int i = 0; i < mList.size(); i++) {
            RelativeLayout container = new RelativeLayout(mContext);
            // Zero width with weight 1 splits the row evenly among the mList entries. With 5
            // entries each slot takes a fifth of the body width.
            LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
                    0, (int) (mScreenWidth * 0.035), 1);
            llMoreLoginType.addView(container, containerLayoutParams);
            ImageView imgMoreLoginType = new ImageView(mContext);
            int loginTypeId = mList.get(i).getLoginTypeId();
            imgMoreLoginType.setId(loginTypeId);

            // Ids 2 to 5 each get their own icon drawable and call thirdLogin with that same id,
            // with NoDoubleClick wrapping the listener. Id 6 is the guest entry and id 7 the
            // overflow button. Any other id leaves the slot without a drawable or a listener.
            switch (loginTypeId) {
                case 3:
                    imgMoreLoginType.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,
                            "gf_sdk_icon_facebook"));
                    imgMoreLoginType.setOnClickListener(new NoDoubleClick() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            thirdLogin(3);
                        }
                    });
                    break;
                case 2:
                    imgMoreLoginType.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,
                            "gf_sdk_icon_google"));
                    imgMoreLoginType.setOnClickListener(new NoDoubleClick() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            thirdLogin(2);
                        }
                    });
                    break;
                case 4://apple
                    imgMoreLoginType.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,
                            "gf_sdk_icon_apple"));
                    imgMoreLoginType.setOnClickListener(new NoDoubleClick() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            thirdLogin(4);
                        }
                    });
                    break;
                case 5://twitter
                    imgMoreLoginType.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,
                            "gf_sdk_icon_twitter"));
                    imgMoreLoginType.setOnClickListener(new NoDoubleClick() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            thirdLogin(5);
                        }
                    });
                    break;
                case 6:
                    imgMoreLoginType.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,
                            "gf_sdk_icon_guest"));
                    // Guest entry, with a plain lambda as listener rather than NoDoubleClick. If a
                    // guest user is stored, it grants again with that guest's token and hands the
                    // result to guestCallback. Otherwise it shows the protocol prompt and
                    // registers a new guest only when the prompt returns 0.
                    imgMoreLoginType.setOnClickListener(view -> {
                        show = false;
                        if (UserInfo.getInstance().haveGuestUser(mContext)) {
                            GuestUser guestUser = UserInfo.getInstance().getGuestUser(mContext);
                            LoadingUtils.getInstance().showLoading(mContext);
                            LoginApi.getInstance().guestGrant(mContext, "", guestUser.getGuestToken(), guestCallback);
                        } else {
                            Util.ProtocolPromptFragment(mContext, false, false, false, (code, data) -> {
                                if (code == 0) {
                                    LoadingUtils.getInstance().showLoading(mContext);

                                    // Register result handling. For 600107 the loading indicator
                                    // stays on and the fragment is hidden. For 200001 the dialog
                                    // closes, 0 is reported to the login callback and the welcome
                                    // view shows the stored guest's uid. Any other code shows msg
                                    // as a toast, or the network error text when msg is empty.
                                    LoginApi.getInstance().guestRegister(mContext, (code1, msg) -> {
                                        if (code1 != 600107) {
                                            LoadingUtils.getInstance().dismissLoading();
                                        }
                                        // show() runs before the code checks, so the 600107 branch
                                        // hides the fragment again straight after.
                                        QuickLoginFragment.this.show();
                                        if (code1 == 200001) {
                                            close();
                                            if (LoginManager.getInstance().getLoginCallback() != null) {
                                                LoginManager.getInstance().getLoginCallback().onGFSDKLoginResult(0, msg);
                                            }
                                            GuestUser guestUser = UserInfo.getInstance().getGuestUser(mContext);
                                            Util.showWelcomeView(getProtectedContext(), guestUser.getUid());
                                        } else if (code1 == 600107) {
                                            QuickLoginFragment.this.hide();
                                        } else {
                                            if (!TextUtils.isEmpty(msg)) {
                                                Util.ToastMessage(mContext, msg);
                                            } else {
                                                Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                                            }
                                        }
                                    });
                                } else {
                                    // If the prompt returns anything but 0, the loading indicator
                                    // is dismissed and no register call is made.
                                    LoadingUtils.getInstance().dismissLoading();
                                }
                            });
                        }
                    });
                    break;
                case 7:
                    imgMoreLoginType.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,
                            "gf_sdk_icon_more"));
                    imgMoreLoginType.setOnClickListener(new NoDoubleClick() {
                        @Override
                        public void onNoDoubleClick(View v) {

                            // The overflow button hides the first row and shows rlMoreLogin in the
                            // same place.
                            llMoreLoginType.setVisibility(View.GONE);
                            rlMoreLogin.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
                default:
                    break;
            }


            // Each icon is a square 3.5% of the screen width wide, centered in its slot.
            RelativeLayout.LayoutParams imgMoreLoginTypeLayoutParams = new RelativeLayout.LayoutParams(
                    (int) (mScreenWidth * 0.035),
                    (int) (mScreenWidth * 0.035));
            imgMoreLoginTypeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(imgMoreLoginType, imgMoreLoginTypeLayoutParams);
        }

        // The hide icon sits at the right edge of the overflow row. Tapping it brings back the
        // first row.
        ImageView imgMoreLoginTypeHide = new ImageView(mContext);
        RelativeLayout.LayoutParams imgMoreLoginTypeHideParams = new RelativeLayout.LayoutParams(
                (int) (mScreenWidth * 0.035),
                (int) (mScreenWidth * 0.035));
        imgMoreLoginTypeHideParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imgMoreLoginTypeHideParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imgMoreLoginTypeHideParams.setMargins(0, 0, (int) (mScreenWidth * 0.026), 0);
        imgMoreLoginTypeHide.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,
                "gf_sdk_icon_more_hide"));
        rlMoreLogin.addView(imgMoreLoginTypeHide, imgMoreLoginTypeHideParams);

        imgMoreLoginTypeHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                rlMoreLogin.setVisibility(View.GONE);
                llMoreLoginType.setVisibility(View.VISIBLE);
            }
        });

        // The overflow row places its slots by left margin instead of weight. Each slot is a fifth
        // of the card width, offset by its index. With mScreenWidth 2000 the card is 820 wide, so
        // slots are 164 wide at left offsets 0, 164, 328 and so on.
        for (int i = 0; i < mListSecond.size(); i++) {
            RelativeLayout container = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
                    (int) (mScreenWidth * 0.41) / 5,
                    (int) (mScreenWidth * 0.035));
            containerLayoutParams.setMargins((int) (mScreenWidth * 0.41) * i / 5, 0, 0, 0);
            containerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rlMoreLogin.addView(container, containerLayoutParams);
            ImageView imgMoreLoginType = new ImageView(mContext);
            int loginTypeId = mListSecond.get(i).getLoginTypeId();
            imgMoreLoginType.setId(loginTypeId);

            // Same id mapping as the first row, except that this switch has no case for the
            // overflow button.
            switch (loginTypeId) {
                case 3:
                    imgMoreLoginType.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,
                            "gf_sdk_icon_facebook"));
                    imgMoreLoginType.setOnClickListener(new NoDoubleClick() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            thirdLogin(3);
                        }
                    });
                    break;
                case 2:
                    imgMoreLoginType.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,
                            "gf_sdk_icon_google"));
                    imgMoreLoginType.setOnClickListener(new NoDoubleClick() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            thirdLogin(2);
                        }
                    });
                    break;
                case 4://apple
                    imgMoreLoginType.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,
                            "gf_sdk_icon_apple"));
                    imgMoreLoginType.setOnClickListener(new NoDoubleClick() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            thirdLogin(4);
                        }
                    });
                    break;
                case 5://twitter
                    imgMoreLoginType.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,
                            "gf_sdk_icon_twitter"));
                    imgMoreLoginType.setOnClickListener(new NoDoubleClick() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            thirdLogin(5);
                        }
                    });
                    break;
                case 6:
                    imgMoreLoginType.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,
                            "gf_sdk_icon_guest"));
                    // Same guest flow as the guest icon in the first row: grant again with a
                    // stored guest, or prompt and then register.
                    imgMoreLoginType.setOnClickListener(view -> {
                        show = false;
                        if (UserInfo.getInstance().haveGuestUser(mContext)) {
                            GuestUser guestUser = UserInfo.getInstance().getGuestUser(mContext);
                            LoadingUtils.getInstance().showLoading(mContext);
                            LoginApi.getInstance().guestGrant(mContext, "", guestUser.getGuestToken(), guestCallback);
                        } else {
                            Util.ProtocolPromptFragment(mContext, false, false, false, (code, data) -> {
                                if (code == 0) {
                                    LoadingUtils.getInstance().showLoading(mContext);
                                    LoginApi.getInstance().guestRegister(mContext, (code1, msg) -> {
                                        if (code1 != 600107) {
                                            LoadingUtils.getInstance().dismissLoading();
                                        }
                                        QuickLoginFragment.this.show();
                                        if (code1 == 200001) {
                                            close();
                                            if (LoginManager.getInstance().getLoginCallback() != null) {
                                                LoginManager.getInstance().getLoginCallback().onGFSDKLoginResult(0, msg);
                                            }
                                            GuestUser guestUser = UserInfo.getInstance().getGuestUser(mContext);
                                            Util.showWelcomeView(getProtectedContext(), guestUser.getUid());
                                        } else if (code1 == 600107) {
                                            QuickLoginFragment.this.hide();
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
                default:
                    break;
            }

            RelativeLayout.LayoutParams imgMoreLoginTypeCoverLayoutParams = new RelativeLayout.LayoutParams(
                    (int) (mScreenWidth * 0.035),
                    (int) (mScreenWidth * 0.035));
            imgMoreLoginTypeCoverLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Icons are centered in their fixed-width slots, with the same size as in the first
            // row.
            container.addView(imgMoreLoginType, imgMoreLoginTypeCoverLayoutParams);
        }
    }

    /**
     * Builds the header strip, which is 20% of the card width tall. It has a patched background,
     * an invisible back slot on the left and a close button on the right.
     */
    private void setTopView(RelativeLayout layout) {

        RelativeLayout topLayout = new RelativeLayout(mContext);
        topLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (mScreenWidth * 0.41 * 0.2)));
        topLayout.setId(R.id.gf_sdk_auto_login_rl_top);
        layout.addView(topLayout);

        // mutate() gives this view its own drawable state, so the inset change does not spread to
        // other users of the same resource. Layer 1 is inset on all four sides only when the
        // resource is a LayerDrawable; any other drawable is used unchanged.
        Drawable drawable = ResourceUtils.getInstance().getDrawable(mContext, "gf_sdk_login_top").mutate();
        if (drawable instanceof LayerDrawable) {
            ((LayerDrawable) drawable).setLayerInset(1, calPxByScreenWidth(180), calPxByScreenWidth(41), calPxByScreenWidth(180), calPxByScreenWidth(41));
        }
        topLayout.setBackground(drawable);

        RelativeLayout back = new RelativeLayout(mContext);
        back.setGravity(Gravity.CENTER);
        // The back slot is INVISIBLE, not GONE, so it still takes its 6% width and the header
        // stays symmetric.
        back.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.06), RelativeLayout.LayoutParams.MATCH_PARENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        back.setLayoutParams(backParams);
        topLayout.addView(back, backParams);

        ImageView ivBack = new ImageView(mContext);
        RelativeLayout.LayoutParams ivBackParams = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.03), (int) (mScreenWidth * 0.03));
        ivBack.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_back"));
        ivBackParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.addView(ivBack, ivBackParams);

        RelativeLayout close = new RelativeLayout(mContext);
        close.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.06), RelativeLayout.LayoutParams.MATCH_PARENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        close.setLayoutParams(closeParams);
        topLayout.addView(close, closeParams);

        ImageView ivClose = new ImageView(mContext);
        RelativeLayout.LayoutParams ivCloseParams = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.03), (int) (mScreenWidth * 0.03));
        ivCloseParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivClose.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_close"));
        close.addView(ivClose, ivCloseParams);
        // The close icon reports a cancel through handlerDialogDismiss, the same path the back key
        // takes.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handlerDialogDismiss("top right close icon");
            }
        });
    }

    /**
     * Branches on the id of the clicked view. The ids handled are the account bar, the login
     * button, the guest id and the other-email link. Any other id does nothing.
     */
    @Override
    public void onNoDoubleClick(View v) {
        int vId = v.getId();
        if (R.id.gf_sdk_auto_login_show_more_account == vId) {
            // The bar opens the cached-account list over the body.
            showMoreAccountView();
        } else if (R.id.gf_sdk_auto_login_btn_login == vId) {
            // Login button path. It shows loading and marks the attempt in SDKConst as a quick
            // login. It clears show and logs in by the stored token with CurrentUser.sLoginType.
            // The result arrives in gfsdkCallback.
            LoadingUtils.getInstance().showLoading(mContext);
            SDKConst.sLoginModel = 2;
            SDKConst.IS_CLICK_QUICK_LOGIN = true;
            show = false;
            LogHelper.Log("to++++" + CurrentUser.sToken);
            EventProperty property = EventProperty.obtain("")
                .page("quickLogin")
                .fromPage(EventPageTracker.getLastPage());
            LoginApi.getInstance().loginByToken(mContext, CurrentUser.sLoginType, property, gfsdkCallback);
        } else if (vId == R.id.gf_sdk_auto_login_guest_login) {
            show = false;
            if (UserInfo.getInstance().haveGuestUser(mContext)) {
                GuestUser guestUser = UserInfo.getInstance().getGuestUser(mContext);
                LoadingUtils.getInstance().showLoading(mContext);
                LoginApi.getInstance().guestGrant(mContext, "", guestUser.getGuestToken(), guestCallback);
            } else {
                Util.ProtocolPromptFragment(mContext, true, false, false, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int code, Bundle data) {
                        if (code == 0) {
                            LoadingUtils.getInstance().showLoading(mContext);

                            LoginApi.getInstance().guestRegister(mContext, new GFSDKCallback() {
                                @Override
                                public void onResult(int code, String msg) {
                                    QuickLoginFragment.this.show();
                                    if (code != 600107) {
                                        LoadingUtils.getInstance().dismissLoading();
                                    }
                                    if (code == 200001) {
                                        QuickLoginFragment.this.dismissAllowingStateLoss();
                                        if (LoginManager.getInstance().getLoginCallback() != null) {
                                            LoginManager.getInstance().getLoginCallback().onGFSDKLoginResult(0, msg);
                                        }
                                        GuestUser guestUser = UserInfo.getInstance().getGuestUser(mContext);
                                        Util.showWelcomeView(getProtectedContext(), guestUser.getUid());
                                    } else if (code == 600107) {
                                        QuickLoginFragment.this.hide();
                                    } else {
                                        if (!TextUtils.isEmpty(msg)) {
                                            Util.ToastMessage(mContext, msg);
                                        } else {
                                            Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        } else if (vId == R.id.gf_sdk_auto_login_other_account_login) {
            // Opens EmailLoginFragment with isFirst set to false. mContext has to be an Activity
            // for the cast. commitAllowingStateLoss lets the add go through even after the
            // activity has saved its state.
            EmailLoginFragment loginFragment = new EmailLoginFragment();
            FragmentTransaction transaction = ((Activity) mContext).getFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFirst", false);
            loginFragment.setArguments(bundle);
            transaction.add(loginFragment, "login_fragment");
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * set the first cache account view(the main view)
     */
    private void resetLoginAccountView() {
        // The list always collapses first, even when pos is out of range and the rest of the
        // method is skipped.
        dismissMoreAccountView();
        if (pos >= UserInfo.getInstance().getCacheUserInfo().size()) {
            return;
        }

        String email = "";
        // Reads the email of the entry at pos and leaves it empty when that entry is null. An
        // empty email keeps the bar's previous text.
        if (UserInfo.getInstance().getCacheUserInfo().size() > 0 && pos >= 0 && pos < UserInfo.getInstance().getCacheUserSize()) {
            CacheUser user = UserInfo.getInstance().getCacheUserInfo().get(pos);
            if (user != null) {
                email = user.getEmail();
            }
            LogHelper.Log("email++++++" + email);
        }

        RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(
                (int) (mScreenWidth * 0.029),
                (int) (mScreenWidth * 0.029));

        if (!TextUtils.isEmpty(email)) {
            tvAccount.setText(email);
        }

        // The icon is always set back to the email drawable, whatever the login type of the
        // selected entry.
        imLoginType.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,
                "gf_sdk_icon_email"));

        // The badge follows whether CurrentUser.sHgId equals the first cached user's HgId. When
        // either id is empty, the badge keeps its current visibility.
        List<CacheUser> list = UserInfo.getInstance().getCacheUserInfo();
        if (list != null && list.size() > 0) {
            CacheUser cacheUser = list.get(0);
            if (cacheUser != null && !TextUtils.isEmpty(CurrentUser.sHgId) && !TextUtils.isEmpty(cacheUser.getHgId())) {
                if (CurrentUser.sHgId.equals(cacheUser.getHgId())) {
                    tvLastFlag.setVisibility(View.VISIBLE);
                } else {
                    tvLastFlag.setVisibility(View.INVISIBLE);
                }
            }
        }

        imageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageViewLayoutParams.setMargins((int) (mScreenWidth * 0.015), 0, 0, 0);
        // The icon gets new params with the same size and margin it had in setContentView.
        imLoginType.setLayoutParams(imageViewLayoutParams);
    }

    /**
     * Opens the list. The bar goes INVISIBLE and the list is rebuilt from scratch, so it reflects
     * the current cache and pos.
     */
    private void showMoreAccountView() {
        rlShowMoreAccount.setVisibility(View.INVISIBLE);
        llMoreAccount.setVisibility(View.VISIBLE);

        llMoreAccount.removeAllViews();
        setMoreAccountView();
    }

    /**
     * Acts only when the list is open, so repeated calls from the decor touch listener or from the
     * arrows change nothing.
     */
    private void dismissMoreAccountView() {
        if (llMoreAccount.getVisibility() == View.VISIBLE) {
            llMoreAccount.setVisibility(View.GONE);
            rlShowMoreAccount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * display all accounts like list in the more account view
     */
    private void setMoreAccountView() {
        // Header row of the open list that mirrors the bar. Its own listener replaces the fragment
        // listener set just above it, so tapping it only collapses the list.
        final RelativeLayout rlMoreAccount = new RelativeLayout(mContext);
        rlMoreAccount.setGravity(Gravity.CENTER_VERTICAL);
        rlMoreAccount.setId(R.id.gf_sdk_auto_login_show_more_account);
        rlMoreAccount.setOnClickListener(this);
        RelativeLayout.LayoutParams rlMoreAccountParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) ((mScreenWidth * 0.33) * 0.14));
        rlMoreAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissMoreAccountView();
            }
        });
        llMoreAccount.addView(rlMoreAccount, rlMoreAccountParams);

        LinearLayout itemsLayout = new LinearLayout(mContext);
        RelativeLayout.LayoutParams itemsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Same margins and LEFT_OF anchor as the bar's text area. The arrow added later in this
        // row carries the anchor id.
        itemsParams.setMargins((int) (mScreenWidth * 0.05), 0, Util.calPxByScreenWidth(mContext, 18), 0);
        itemsParams.addRule(RelativeLayout.CENTER_VERTICAL);
        itemsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        itemsParams.addRule(RelativeLayout.LEFT_OF, R.id.gf_sdk_auto_login_more_down);
        rlMoreAccount.addView(itemsLayout, itemsParams);

        LinearLayout items = new LinearLayout(mContext);
        items.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams itemsLayoutparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemsLayoutparams.gravity = Gravity.CENTER_VERTICAL;
        itemsLayout.addView(items, itemsLayoutparams);

        TextView tvAccount = new TextView(mContext);
        tvAccount.setId(R.id.gf_sdk_auto_login_tv_account);
        tvAccount.setTextColor(getColorFromResUtils("gf_sdk_input_primary_text_color"));
        tvAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        tvAccount.setPadding(0, 0, 0, 0);
        tvAccount.setMaxLines(1);
        tvAccount.setMaxWidth((int) (mScreenWidth * 0.41 * 0.45));
        tvAccount.setSingleLine(true);
        tvAccount.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams tvAccountParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvAccountParams.weight = 1;
        tvAccountParams.gravity = Gravity.CENTER_VERTICAL;
        items.addView(tvAccount, tvAccountParams);

        // The recent badge in this header is added only when the current user matches the first
        // cached user by HgId. If either id is empty, no badge is added.
        List<CacheUser> list = UserInfo.getInstance().getCacheUserInfo();
        if (list != null && !list.isEmpty()) {
            CacheUser cacheUser = list.get(0);
            if (cacheUser != null && !TextUtils.isEmpty(CurrentUser.sHgId) && !TextUtils.isEmpty(cacheUser.getHgId())) {
                if (CurrentUser.sHgId.equals(cacheUser.getHgId())) {
                    TextView tvFlag = new TextView(mContext);
                    tvFlag.setTextColor(ResourceUtils.getInstance().getColor(mContext, "gf_sdk_button_primary_text_color"));
                    tvFlag.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(7.33f));
                    tvFlag.setPadding((int) (mScreenWidth * 0.007), 0, (int) (mScreenWidth * 0.007), 0);
                    tvFlag.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_text_last_bg"));
                    tvFlag.setText(getLocaleString(R.string.quickLogin_icon_recent));
                    LinearLayout.LayoutParams tvLastLoginParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tvLastLoginParams.setMargins((int) (mScreenWidth * 0.41 * 0.02), 0, 0, 0);
                    tvLastLoginParams.gravity = Gravity.CENTER_VERTICAL;
                    items.addView(tvFlag, tvLastLoginParams);
                }
            }
        }

        ImageView imageView = new ImageView(mContext);
        RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(
                (int) (mScreenWidth * 0.029),
                (int) (mScreenWidth * 0.029));
        // Header text is the entry at pos, used only when pos is within the cache.
        if (UserInfo.getInstance().getCacheUserSize() > 0 && pos >= 0 && pos < UserInfo.getInstance().getCacheUserSize()) {
            CacheUser user = UserInfo.getInstance().getCacheUserInfo().get(pos);
            if (user != null) {
                tvAccount.setText(user.getEmail());
            }
        }
        imageView.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_email"));
        imageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageViewLayoutParams.setMargins((int) (mScreenWidth * 0.015), 0, 0, 0);
        rlMoreAccount.addView(imageView, imageViewLayoutParams);

        // The up arrow reuses the arrow id, so the LEFT_OF rule of the text area resolves inside
        // this row. Tapping it collapses the list.
        ImageView arrow = new ImageView(mContext);
        arrow.setId(R.id.gf_sdk_auto_login_more_down);
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissMoreAccountView();
            }
        });
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
                (int) (mScreenWidth * 0.029),
                (int) (mScreenWidth * 0.029));
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowParams.setMargins(0, 0, (int) (mScreenWidth * 0.018), 0);
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrow.setBackgroundResource(this.getDrawableId("gf_sdk_show_more_up"));
        rlMoreAccount.addView(arrow, arrowParams);

        ScrollView sv = new ScrollView(mContext);
        LinearLayout.LayoutParams svParams = null;
        //the ListView can just show two items
        int size = UserInfo.getInstance().getCacheUserSize();
        if (size > 2) {
            svParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (mScreenWidth * 0.41 * 0.17)
                    * 2);
        } else {
            svParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (mScreenWidth * 0.41 * 0.17)
                    * size);
        }
        llMoreAccount.addView(sv, svParams);

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        sv.addView(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // One row per cached user, in cache order. index is captured final for the delete handler
        // of that row.
        for (int i = 0; i < size; i++) {
            final int index = i;
            //get one account info and display
            final CacheUser user = UserInfo.getInstance().getCacheUserInfo().get(i);
            // The loop takes get(i) without a null check, unlike the header lookup, so each entry
            // up to size is used directly.
            LogHelper.Log("id+++++++++++" + user.getToken());
            RelativeLayout rlCacheAccount = new RelativeLayout(mContext);
            rlCacheAccount.setBackground(ResourceUtils.getInstance().getDrawable(mContext, "gf_sdk_show_more_account"));
            LinearLayout.LayoutParams rlCacheAccountParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (mScreenWidth * 0.41 * 0.17));
            ll.addView(rlCacheAccount, rlCacheAccountParams);

            // The row id is index + 1, and the tap handler turns it back into the index with id -
            // 1. For example, the third row has id 3 and selects entry 2.
            rlCacheAccount.setId(index + 1);
            rlCacheAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();

                    // A row tap records that user as current, saves it with addCurrentUser, points
                    // pos at it and refreshes the bar. resetLoginAccountView also collapses the
                    // list.
                    CacheUser cacheUser = UserInfo.getInstance().getCacheUserInfo().get(id - 1);
                    CurrentUser.recordUser(cacheUser);
                    LogHelper.Log("++++" + cacheUser.getEmail());
                    UserInfo.getInstance().addCurrentUser(mContext);

                    pos = id - 1;
                    resetLoginAccountView();
                }
            });

            ImageView ivIcon = new ImageView(mContext);
            ivIcon.setId(R.id.gf_sdk_auto_login_show_more_account_email);
            String email = user.getEmail();
            ivIcon.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_email"));
            RelativeLayout.LayoutParams ivIconParams = new RelativeLayout.LayoutParams(
                    (int) (mScreenWidth * 0.029),
                    (int) (mScreenWidth * 0.029));
            ivIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            ivIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ivIconParams.setMargins((int) (mScreenWidth * 0.015), 0, 0, 0);
            rlCacheAccount.addView(ivIcon, ivIconParams);

            LinearLayout llLoginInfo = new LinearLayout(mContext);
            llLoginInfo.setOrientation(LinearLayout.VERTICAL);
            llLoginInfo.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams llLoginInfoParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            llLoginInfoParams.setMargins((int) (mScreenWidth * 0.05), 0, Util.calPxByScreenWidth(mContext, 18), 0);
            llLoginInfoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // The text column sits between the email icon and the delete icon through id rules, so
            // both icons carry those ids in every row.
            llLoginInfoParams.addRule(RelativeLayout.RIGHT_OF, R.id.gf_sdk_auto_login_show_more_account_email);
            llLoginInfoParams.addRule(RelativeLayout.LEFT_OF, R.id.gf_sdk_auto_login_show_more_account_delete);
            rlCacheAccount.addView(llLoginInfo, llLoginInfoParams);

            LinearLayout items2 = new LinearLayout(mContext);
            items2.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams items2LayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            items2LayoutParams.gravity = Gravity.CENTER_VERTICAL;
            llLoginInfo.addView(items2, items2LayoutParams);

            TextView tvEmail = new TextView(mContext);
            tvEmail.setId(4626);
            if (!TextUtils.isEmpty(email)) {
                tvEmail.setText(email);
            }
            tvEmail.setTextColor(getColorFromResUtils("gf_sdk_input_primary_text_color"));
            tvEmail.setMaxWidth((int) (mScreenWidth * 0.41 * 0.45));
            tvEmail.setSingleLine(true);
            tvEmail.setEllipsize(TextUtils.TruncateAt.END);
            tvEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
            LinearLayout.LayoutParams tvEmailParams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvEmailParams.gravity = Gravity.CENTER_VERTICAL;
            tvEmailParams.weight = 1;
            items2.addView(tvEmail, tvEmailParams);

            // The first row always carries the recent badge here. The list header, by contrast,
            // checks the HgId before adding one.
            if (i == 0) {
                TextView tvFlag = new TextView(mContext);
                tvFlag.setTextColor(getColorFromResUtils("gf_sdk_button_primary_text_color"));
                tvFlag.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(7.33f));
                tvFlag.setPadding((int) (mScreenWidth * 0.007), 0, (int) (mScreenWidth * 0.007), 0);
                tvFlag.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_text_last_bg"));
                tvFlag.setText(getLocaleString(R.string.quickLogin_icon_recent));
                LinearLayout.LayoutParams tvLastLoginParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvLastLoginParams.setMargins((int) (mScreenWidth * 0.41 * 0.02), 0, 0, 0);
                tvLastLoginParams.gravity = Gravity.CENTER_VERTICAL;
                items2.addView(tvFlag, tvLastLoginParams);
            }

            LinearLayout items3 = new LinearLayout(mContext);
            items3.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams items3Params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            items3Params.setMargins(0, (int) (mScreenWidth * 0.01), 0, 0);
            items3Params.gravity = Gravity.CENTER_VERTICAL;
            llLoginInfo.addView(items3, items3Params);

            TextView tvTime = new TextView(mContext);
            tvTime.setTextColor(getColorFromResUtils("gf_sdk_input_secondary_text_color"));
            tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(7.33f));
            tvTime.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // The stored time text becomes a relative label through getDisplayLoginTime. An empty
            // time leaves the label blank.
            String timeStr = user.getTime();
            if (!TextUtils.isEmpty(timeStr)) {
                timeStr = getDisplayLoginTime(mLocaleContext, timeStr);
                tvTime.setText(timeStr);
            }
            LinearLayout.LayoutParams tvTimeParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            items3.addView(tvTime, tvTimeParams);

            ImageView accountDelete = new ImageView(mContext);
            accountDelete.setId(R.id.gf_sdk_auto_login_show_more_account_delete);
            accountDelete.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_account_delete"));
            RelativeLayout.LayoutParams accountDeleteParams = new RelativeLayout.LayoutParams(
                    (int) (mScreenWidth * 0.029),
                    (int) (mScreenWidth * 0.029));
            accountDeleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            accountDeleteParams.addRule(RelativeLayout.CENTER_VERTICAL);
            accountDeleteParams.setMargins(0, 0, (int) (mScreenWidth * 0.018), 0);
            rlCacheAccount.addView(accountDelete, accountDeleteParams);
            // Delete asks for confirmation. On code 0 it logs out the entry's token and ignores
            // the result, removes the entry from the cache and clears CurrentUser.
            accountDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Util.showCleanTips(mContext, getLocaleString(R.string.quickLoginDelete_title),
                            getLocaleString(R.string.quickLoginDelete_text_deleteAccountRecord), true, false,
                            new FragmentResultCallback() {
                                @Override
                                public void onFragmentResult(int code, Bundle data) {
                                    if (code == 0) {
                                        CacheUser lastUser = null;
                                        // index is checked again against the current size, because
                                        // the cache may have changed since this row was built.
                                        int size = UserInfo.getInstance().getCacheUserSize();
                                        if (size > 0 && index < size) {
                                            lastUser = UserInfo.getInstance().getCacheUserInfo().get(index);
                                        }
                                        if (lastUser != null) {
                                            LoginApi.getInstance().logout(mContext, lastUser.getToken(), new GFSDKCallback() {
                                                @Override
                                                public void onResult(int code, String msg) {
                                                }
                                            });
                                        }

                                        // removeUser runs whether or not the lookup above found an
                                        // entry to log out.
                                        UserInfo.getInstance().removeUser(mContext, index);

                                        // The silent account email is read after the removal. It
                                        // is compared with the deleted email further down.
                                        String silentEmail = SilentAccount.sEmail;

                                        int mSize = UserInfo.getInstance().getCacheUserSize();

                                        CurrentUser.resetUser();
                                        // When the last account is gone, the general login flow
                                        // starts and this dialog is dismissed. Otherwise the new
                                        // first entry is selected, the bar is refreshed and the
                                        // list is rebuilt, so row ids and captured indices match
                                        // the smaller cache.
                                        if (mSize == 0) {
                                            LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                                            QuickLoginFragment.this.dismissAllowingStateLoss();
                                        } else {
                                            pos = 0;
                                            CurrentUser.recordUser(UserInfo.getInstance().getCacheUserInfo().get(0));
                                            resetLoginAccountView();

                                            llMoreAccount.removeAllViews();
                                            setMoreAccountView();
                                        }

                                        // If the deleted email equals the silent account email,
                                        // the silent account is reset when the cache is now empty,
                                        // or set again when entries remain. Either email being
                                        // empty skips this.
                                        if (lastUser != null) {
                                            if (!TextUtils.isEmpty(lastUser.getEmail()) && !TextUtils.isEmpty(silentEmail)) {
                                                if (lastUser.getEmail().equals(silentEmail)) {
                                                    if (UserInfo.getInstance().getCacheUserSize() == 0) {
                                                        UserInfo.getInstance().resetSilentAccount(mContext);
                                                    } else {
                                                        UserInfo.getInstance().setSilentAccount(mContext);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                }
            });

            if (i == 0) {
                ImageView divider = new ImageView(mContext);
                RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (mScreenWidth * 0.009));
                dividerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                divider.setBackgroundResource(getDrawableId("gf_sdk_show_more_account_divider"));
                rlCacheAccount.addView(divider, dividerParams);
            }

            // Every row except the last gets a thin bottom divider, 0.3% of the card width tall.
            // The first row also gets the top divider added just above.
            if (i < size - 1) {
                TextView divider = new TextView(mContext);
                RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) ((mScreenWidth * 0.41) * 0.003));
                divider.setBackgroundColor(getColorFromResUtils("gf_sdk_divider_color"));
                dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rlCacheAccount.addView(divider, dividerParams);
            }
        }
    }

    /**
     * Turns a "yyyy/MM/dd HH:mm" time into a relative label, chosen by elapsed seconds. Under 60
     * gives the first label, under 3600 minutes, under 86400 hours, under 604800 days, and
     * anything later the last label. The count replaces "{variable1}" and is truncated: 150 s
     * gives 2 minutes and 7199 s gives 1 hour. A parse failure returns an empty string.
     */
    public static String getDisplayLoginTime(Context context, String timeStr) {
        String result = "";
        // The pattern is parsed in the device's default time zone. A stored time ahead of now
        // gives a negative difference, which falls into the first label.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        long nowTime = System.currentTimeMillis();
        try {
            Date lastTimeDate = simpleDateFormat.parse(timeStr);
            if (lastTimeDate != null) {
                long lastTime = lastTimeDate.getTime();
                long diffSecond = (nowTime - lastTime) / 1000;
                if (diffSecond < 60) {
                    result = context.getString(R.string.quickLogin_text_lastLoginTime1);
                } else if (diffSecond < 3600) {
                    long mmm = diffSecond / 60;
                    String str = String.valueOf(mmm);
                    result = context.getString(R.string.quickLogin_text_lastLoginTime2).replace("{variable1}", str);
                } else if (diffSecond < 86400) {
                    long hh = diffSecond / 3600;
                    String str = String.valueOf(hh);
                    result = context.getString(R.string.quickLogin_text_lastLoginTime3).replace("{variable1}", str);
                } else if (diffSecond < 604800) {
                    long dd = diffSecond / 86400;
                    String str = String.valueOf(dd);
                    result = context.getString(R.string.quickLogin_text_lastLoginTime4).replace("{variable1}", str);
                } else {
                    result = context.getString(R.string.quickLogin_text_lastLoginTime5);
                }
            }
        } catch (Exception e) {
            ULog.e(TAG, "countLoginTime Exception", e);
            return "";
        }

        ULog.i(TAG, "countLoginTime:" + result);
        return result;
    }

    /**
     * Starts a third-party login of the given type and clears show. ThirdLogin receives a clone of
     * the click event, and the original is tracked after the call is made. A result code of 0
     * closes this dialog; other codes leave it open.
     */
    private void thirdLogin(int type) {
        show = false;
        EventProperty property = EventProperty.obtain("gf_c_third_click")
            .page("quickLogin")
            .fromPage(EventPageTracker.getLastPage());
        ThirdLogin.getInstance().onThirdLoginV2(mContext, QuickLoginFragment.this, 0, type, property.cloneNew(), (code, msg) -> {
            if (code == 0) {
                close();
            }
        });
        property.loginModelAndLoginTypeAndThirdPartyType().track();
    }

    /**
     * Changes the shared SDKConfig.sListLogin in place, then splits it into mList and mListSecond.
     * With guest registration on and no id 6 present, a guest entry is appended, and the list is
     * first cut to 7 so the total stays 8. With guest registration off, the list is cut to 8. For
     * example, 10 configured types with guest on become 7 plus guest; mList then gets 4 plus the
     * id 7 button and mListSecond the remaining 4.
     */
    private void initData() {
        if (SDKConfig.sEnableGuestRegister) {
            boolean exist = false;
            // The list is global, so a later run finds the guest entry added earlier and does not
            // add a second one.
            for (LoginType item : SDKConfig.sListLogin) {
                if (item.getLoginTypeId() == 6) {
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                // More than 7 entries: copy, clear and refill with the first 7, so the appended
                // guest makes exactly 8. For example, 9 entries become 7 plus guest.
                if(SDKConfig.sListLogin.size() > mTempSizeTwo - 1){
                    List<LoginType> tempList = new ArrayList<>();
                    for (LoginType loginType : SDKConfig.sListLogin) {
                        tempList.add(loginType);
                    }
                    SDKConfig.sListLogin.clear();
                    for (int i = 0; i < mTempSizeTwo - 1; i++) {
                        SDKConfig.sListLogin.add(tempList.get(i));
                    }
                    LoginType loginType = new LoginType();
                    loginType.setLoginTypeId(6);
                    SDKConfig.sListLogin.add(loginType);
                } else {
                    // Seven or fewer entries: the guest entry is appended as is, so 5 entries
                    // become 6.
                    LoginType loginType = new LoginType();
                    loginType.setLoginTypeId(6);
                    SDKConfig.sListLogin.add(loginType);
                }
            }
        } else {
            // With guest registration off, an id 6 entry that is already in the list is kept. Only
            // lists longer than 8 are cut to their first 8.
            if(SDKConfig.sListLogin.size() > mTempSizeTwo){
                List<LoginType> tempList = new ArrayList<>();
                for (LoginType loginType : SDKConfig.sListLogin) {
                    tempList.add(loginType);
                }
                SDKConfig.sListLogin.clear();
                for (int i = 0; i < mTempSizeTwo; i++) {
                    SDKConfig.sListLogin.add(tempList.get(i));
                }
            }
        }

        // More than mTempSize entries: mList gets the first 4 and an id 7 overflow entry, and
        // mListSecond gets everything from index 4 on.
        if (SDKConfig.sListLogin.size() > mTempSize){
            for (int i = 0; i < mTempSize - 1; i++) {
                mList.add(SDKConfig.sListLogin.get(i));
            }
            LoginType loginType = new LoginType();
            loginType.setLoginTypeId(7);
            mList.add(loginType);
            for (int j = mTempSize - 1; j < SDKConfig.sListLogin.size(); j++) {
                mListSecond.add(SDKConfig.sListLogin.get(j));
            }
        } else {
            // Up to mTempSize entries: mList becomes the same list object as SDKConfig.sListLogin,
            // and mListSecond stays empty. An empty config list leaves both empty, so no icon rows
            // are built.
            mList = SDKConfig.sListLogin;
        }
    }

    /**
     * Handles results of the token login and of every follow-up grant or cancel call started from
     * here. This same callback is passed to those calls, so their results come back here too.
     * Loading is cleared for every code except 600107, and the fragment is shown again before the
     * code is checked. Branches that open another prompt hide it again and set show.
     */
    GFSDKCallback gfsdkCallback = new GFSDKCallback() {
        @Override
        public void onResult(int code, String msg) {
            LogHelper.Log("gfsdkCallback++++++++++" + code + "+++++++++++++" + msg);
            if (code != 600107) {
                LoadingUtils.getInstance().dismissLoading();
            }

            QuickLoginFragment.this.show();
            // 500001 opens a verify dialog with msg parsed as a boolean. A result of 0 retries
            // with simpleGrant; any other result goes to routeToLoginPage.
            if (code == 500001) {
                DialogUtils.INSTANCE.showVietnamIdVerifyFragment(mContext, Boolean.parseBoolean(msg), new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int code, Bundle data) {
                        if (code == 0) {
                            LoginApi.getInstance().simpleGrant(mContext, gfsdkCallback);
                        } else {
                            routeToLoginPage();
                        }
                    }
                });
            } else if (code == 500002 || code == 500003) {
                // 500002 and 500003 go to the login page and then show msg as a toast.
                routeToLoginPage();
                Util.ToastMessage(mContext, msg);
            } else if (code == 400001) {
                // 400001, 400002 and 400004 are passed to StatusCodeHandler together with this
                // fragment. Only 400001 also receives this callback for a retry.
                StatusCodeHandler.INSTANCE.handlerTestDeviceBind(mContext, msg, QuickLoginFragment.this, gfsdkCallback);
            } else if (code == 400002) {
                StatusCodeHandler.INSTANCE.handlerTestDeviceBindNumLimit(mContext, QuickLoginFragment.this);
            }  else if (code == 400004) {
                StatusCodeHandler.INSTANCE.handlerGameDeviceBindNumLimit(mContext, QuickLoginFragment.this);
            }  else if (code == 200001) {
                // 200001 dismisses and closes the dialog and reports 0 to the login callback. It
                // then greets the user by email for login type 1 and by nickname for any other
                // type.
                QuickLoginFragment.this.dismissAllowingStateLoss();
                QuickLoginFragment.this.close();
                if (LoginManager.getInstance().getLoginCallback() != null) {
                    LoginManager.getInstance().getLoginCallback().onGFSDKLoginResult(0, msg);
                }

                switch (CurrentUser.sLoginType) {
                    case 1:
                        Util.showWelcomeView(getProtectedContext(), CurrentUser.sEmail);
                        break;
                    default:
                        Util.showWelcomeView(getProtectedContext(), CurrentUser.sNickName);
                        break;
                }
            } else if (code == 0) {
                LogHelper.Log("result+++++++++" + code);
            } else if (code == 600107) {
                QuickLoginFragment.this.hide();
            } else if (code == 200101) {
                // 200101 drops the cached entry holding the current token, then resets and saves
                // the current user. It closes, restarts the general login flow and shows the
                // token-invalid toast.
                UserInfo.getInstance().removeUserByToken(mContext, CurrentUser.sToken);

                CurrentUser.resetUser();
                UserInfo.getInstance().addCurrentUser(mContext);

                close();
                LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                Util.ToastMessage(mContext, getLocaleString(R.string.toast_tokenInvalid));
            }  else if (code == 200106) {
                QuickLoginFragment.this.hide();
                // 200106 shows msg with each two-character backslash n turned into a real line
                // break. A result of 0 calls cancelUnbindGrant with this callback; a result of 1
                // closes and restarts login.
                String content = msg.replace("\\n", "\n");
                show = true;
                Util.showDeleteRoleTips(mContext, getLocaleString(R.string.cancelOpenidVerify_title),
                    content, false, new FragmentResultCallback() {

                        @Override
                        public void onFragmentResult(int code, Bundle data) {
                            if (code == 0) {
                                LoadingUtils.getInstance().showLoading(mContext);
                                EventProperty property = EventProperty.obtain("")
                                    .page(EventPageTracker.getCurrentPage())
                                    .fromPage(EventPageTracker.getLastPage());
                                LoginApi.getInstance().cancelUnbindGrant(mContext, property, gfsdkCallback);
                            } else if (code == 1) {
                                LoadingUtils.getInstance().dismissLoading();
                                close();
                                LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                            }
                        }
                    });
            }
            else if (code == 7 || code == 109) {
                show = true;
                // 7 and 109 set SDKConst.SEND_EMAIL_TYPE before opening email verification. On 0
                // it grants again with CurrentUser.sToken; on 1 it closes and restarts login.
                SDKConst.SEND_EMAIL_TYPE = 3;

                Util.showEmailVerifyFragment(mContext, 5, new FragmentResultCallback() {

                    @Override
                    public void onFragmentResult(int code, Bundle data) {
                        if (code == 0) {
                            LoadingUtils.getInstance().showLoading(mContext);
                            EventProperty property = EventProperty.obtain("")
                                .page(EventPageTracker.getCurrentPage())
                                .fromPage(EventPageTracker.getLastPage());
                            LoginApi.getInstance().userGrant(mContext, "", 0, CurrentUser.sToken, property, gfsdkCallback);
                        } else if (code == 1) {
                            LoadingUtils.getInstance().dismissLoading();
                            close();
                            LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                        }
                    }
                });
            } else if (code == 8) {
                show = true;
                // 8 shows the protocol prompt. Accepting grants again with the current token; 1
                // closes and restarts login.
                Util.ProtocolPromptFragment(mContext, true, true, false, new FragmentResultCallback() {

                    @Override
                    public void onFragmentResult(int code, Bundle data) {
                        if (code == 0) {
                            LoadingUtils.getInstance().showLoading(mContext);
                            EventProperty property = EventProperty.obtain("")
                                .page(EventPageTracker.getCurrentPage())
                                .fromPage(EventPageTracker.getLastPage())
                                .currentPrinoRiaId();
                            LoginApi.getInstance().userGrant(mContext, "", 0, CurrentUser.sToken, property, gfsdkCallback);
                        } else if (code == 1) {
                            LoadingUtils.getInstance().dismissLoading();
                            close();
                            LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                        }
                    }
                });
            } else if (code == 200102) { // 账号取消注销中
                // 200102 offers cancelDeactivate with this callback on 0, or closes and restarts
                // login on 1.
                QuickLoginFragment.this.hide();
                show = true;
                Util.showDeleteAccountTips(mContext, getLocaleString(R.string.cancelOpenidVerify_title),
                    msg, false, new FragmentResultCallback() {
                        @Override
                        public void onFragmentResult(int code, Bundle data) {
                            if (code == 0) {
                                LoadingUtils.getInstance().showLoading(mContext);
                                EventProperty property = EventProperty.obtain("")
                                    .page(EventPageTracker.getCurrentPage())
                                    .fromPage(EventPageTracker.getLastPage());
                                LoginApi.getInstance().cancelDeactivate(mContext, property, gfsdkCallback);
                            } else if (code == 1) {
                                close();
                                LoginManager.getInstance().login(mContext, LoginManager.getInstance()
                                    .getLoginCallback());
                            }
                        }
                    });
            } else if (code == 10) {//账号封禁 无法取消提示
                // 10: when a prompt is already up for this attempt, only a toast is shown.
                // Otherwise the fragment is hidden, show is set, and the ban dialog opens; any
                // result from that dialog closes and restarts login.
                if (show) {
                    if (!TextUtils.isEmpty(msg)) {
                        Util.ToastMessage(mContext, msg);
                    } else {
                        Util.ToastMessage(mContext, "");
                    }
                } else {
                    QuickLoginFragment.this.hide();
                    show = true;

                    Util.showBanAccountTips(mContext, getLocaleString(R.string.loginAccountBanned_title),
                            msg, 0, false, false, new FragmentResultCallback() {
                                @Override
                                public void onFragmentResult(int code, Bundle data) {
                                    close();
                                    LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                                }
                            });
                }
            } else if (code == 106) {
                // 106 opens a tips dialog, and any result from it closes and restarts login.
                QuickLoginFragment.this.hide();
                show = true;
                Util.showTips(mContext, getLocaleString(R.string.loginOpenidWhiteList_title),
                    msg, 1, false, false, new FragmentResultCallback() {
                        @Override
                        public void onFragmentResult(int code, Bundle data) {
                            close();
                            LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                        }
                    });
            } else {
                // Every other code, including unlisted ones, shows msg as a toast, or the network
                // error text when msg is empty.
                LoadingUtils.getInstance().dismissLoading();
                if (!TextUtils.isEmpty(msg)) {
                    Util.ToastMessage(mContext, msg);
                } else {
                    Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                }
            }
        }
    };

    /**
     * Results of guest grant and guest cancel calls. 200001 closes, reports 0 and greets with the
     * stored guest's uid. 200101 opens a guest token error dialog; on 0 that dialog removes the
     * stored guest and restarts login. 200106 offers cancelUnbindGuestGrant, which reuses this
     * callback.
     */
    GFSDKCallback guestCallback = new GFSDKCallback() {
        @Override
        public void onResult(int code, String msg) {
            LogHelper.Log("guestCallback++++++++++code+++++" + code + "+++++++++++" + msg);
            // As in gfsdkCallback, loading stays on only for 600107, where the fragment is hidden
            // right after being shown.
            if (code != 600107) {
                LoadingUtils.getInstance().dismissLoading();
            }
            QuickLoginFragment.this.show();
            if (code == 200001) {
                close();
                if (LoginManager.getInstance().getLoginCallback() != null) {
                    LoginManager.getInstance().getLoginCallback().onGFSDKLoginResult(0, msg);
                }

                GuestUser guestUser = UserInfo.getInstance().getGuestUser(mContext);
                Util.showWelcomeView(getProtectedContext(), guestUser.getUid());
            } else if (code == 600107) {
                QuickLoginFragment.this.hide();
            } else if (code == 200101) {
                Util.GuestTokenErrorFragment(mContext, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int code, Bundle data) {
                        if (code == 0) {
                            UserInfo.getInstance().removeGuestUser(mContext);
                            close();
                            LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                        }
                    }
                });
            } else if (code == 200106){//访客账号可以取消注销
                QuickLoginFragment.this.hide();
                Util.showDeleteRoleTips(mContext, mContext.getString(R.string.cancelOpenidVerify_title),
                    msg, false, new FragmentResultCallback() {
                        @Override
                        public void onFragmentResult(int code, Bundle data) {
                            // Loading is dismissed before either choice and shown again only when
                            // the cancel call is retried.
                            LoadingUtils.getInstance().dismissLoading();
                            if (code == 0) {
                                LoadingUtils.getInstance().showLoading(mContext);
                                LoginApi.getInstance().cancelUnbindGuestGrant(mContext, guestCallback);
                            } else if (code == 1) {
                                LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                                QuickLoginFragment.this.dismissAllowingStateLoss();
                            }
                        }
                    });
            } else {
                // Any other code shows msg, or the network error text when msg is empty.
                if (!TextUtils.isEmpty(msg)) {
                    Util.ToastMessage(mContext, msg);
                } else {
                    Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                }
            }
        }
    };

    @Override
    protected boolean onBackPressed() {
        // The back key takes the same path as the close icon, and returning true marks the key as
        // handled.
        handlerDialogDismiss("onBackPressed");
        return true;
    }

    /**
     * Cancel path. It reports 1 with an empty message to the login callback if one is set, closes
     * the dialog, clears the quick-login click flag and dismisses loading.
     */
    private void handlerDialogDismiss(String from) {
        log("handlerDialogDismiss from=" + from);
        if (LoginManager.getInstance().getLoginCallback() != null) {
            LoginManager.getInstance().getLoginCallback().onGFSDKLoginResult(1, "");
        }
        close();
        SDKConst.IS_CLICK_QUICK_LOGIN = false;
        LoadingUtils.getInstance().dismissLoading();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A change that keeps the orientation held in SDKConst.mOrientation returns early. Any
        // other orientation runs the cancel report and dismissal below.
        if (SDKConst.mOrientation == newConfig.orientation) {
            return;
        }

        // Same cancel report as handlerDialogDismiss, followed by a dismiss that still works after
        // state has been saved.
        if (LoginManager.getInstance().getLoginCallback() != null) {
            LoginManager.getInstance().getLoginCallback().onGFSDKLoginResult(1, "");
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Entering multi-window mode cancels the same way as an orientation change. Leaving it
        // does nothing.
        if (isInMultiWindowMode) {
            // 此处需要像横竖屏一样关闭 Dialog
            if (LoginManager.getInstance().getLoginCallback() != null) {
                LoginManager.getInstance().getLoginCallback().onGFSDKLoginResult(1, "");
            }
            dismissAllowingStateLoss();
        }
    }
}
