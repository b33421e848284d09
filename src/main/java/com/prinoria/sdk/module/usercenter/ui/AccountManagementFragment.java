/*
 * Builds the account-management dialog in code and fills its content area according to the login
 * type held in CurrentUser. onCreateView lays out a centred panel with a title bar, an ID line
 * with a copy icon, a tip line and a vertical list of rows. setContent clears and rebuilds that
 * list with one of three row sets (guest, email or default). Child screens report back through
 * callbacks that call setContent again. A shared result callback is told when the dialog is
 * dismissed. Orientation changes and entering multi-window mode close the dialog.
 */
package com.prinoria.sdk.module.usercenter.ui;

import static android.view.ViewGroup.LayoutParams.FILL_PARENT;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoria.sdk.R;
import com.prinoria.sdk.base.http.NewApi;
import com.prinoria.sdk.base.http.NewApiListener;
import com.prinoria.sdk.base.ui.BaseFragment;
import com.prinoria.sdk.callback.FragmentResultCallback;
import com.prinoria.sdk.constant.SDKConfig;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.module.login.bean.CurrentUser;
import com.prinoria.sdk.module.login.bean.LoginType;
import com.prinoria.sdk.module.usercenter.UserCenterManager;
import com.prinoria.sdk.module.usercenter.bean.ThirdParty;
import com.prinoria.sdk.utils.LogHelper;
import com.prinoria.sdk.utils.ResourceUtils;
import com.prinoria.sdk.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Fields hold the views that setContent rewrites after the first layout, so they must be assigned
 * in onCreateView before setContent runs.
 */
public class AccountManagementFragment extends BaseFragment {

    /**
     * Receives result code 1 with a null bundle from handlerDialogDismiss whenever the dialog is
     * left via back, close or the back key. It may be null if setFragmentResultCallback was never
     * called.
     */
    private FragmentResultCallback mCallback;
    private TextView tvUid;

    /**
     * Chooses which title-bar button is shown (close when true, back when false) and whether the
     * back key closes everything or only this dialog.
     */
    private boolean isGuestPay;
    private LinearLayout llContent;
    /**
     * Tip line under the ID. setContent picks the guest or the account wording for it.
     */
    private TextView tvTips;
    /**
     * Points at the associated-account row most recently built by a setXxxView method. Each
     * rebuild replaces it with a new view.
     */
    private RelativeLayout rlAssociatedAccount;
    /**
     * List handed to the associated-account screen on every open.
     */
    private List<ThirdParty> mList = new ArrayList<>();
    private boolean haveJump;

    /**
     * Set by addDoubleTextItem to the subtitle of the last two-line row it built. In the email
     * layout that is the email address, which changeBindEmail refreshes after a successful rebind.
     */
    private TextView tvEmail;

    @Override
    public String getLogTag() {
        return "AccountManagementFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() != null) {
            // With no arguments, or no "guest_pay" key, the flag stays false, so the back-arrow
            // variant is used.
            isGuestPay = getArguments().getBoolean("guest_pay");
        }

        // 全屏的外框
        RelativeLayout outside = new RelativeLayout(mContext);
        outside.setLayoutParams(new RelativeLayout.LayoutParams(FILL_PARENT, FILL_PARENT));
        RelativeLayout wrapper = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(FILL_PARENT, FILL_PARENT);
        outside.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);
        // 窗口container
        RelativeLayout container2 = new RelativeLayout(mContext);
        // The panel is 41% of screen width wide and 96% of that tall. For a 2000 px wide screen:
        // 2000*0.41 = 820 px wide and (int)(820*0.96) = (int)787.2 = 787 px high.
        container2.setLayoutParams(new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41), (int) (mScreenWidth * 0.41 * 0.96)));
        RelativeLayout.LayoutParams param4 = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41), (int) (mScreenWidth * 0.41 * 0.96));
        // param4 is the set actually applied when the panel is added to wrapper, so the centring
        // rule lives here rather than on the params set just above.
        param4.addRule(RelativeLayout.CENTER_IN_PARENT);
        container2.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_bg"));

        // container里面的标题titleBar
        RelativeLayout titleBar = new RelativeLayout(mContext);
        // The id is required because noticeBar is placed with a BELOW rule against it.
        titleBar.setId(R.id.gf_sdk_tips_rl_top);
        titleBar.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, calPxByScreenWidth(155)));
        container2.addView(titleBar);
        titleBar.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tip_logo_small"));

        RelativeLayout backBtnRl = new RelativeLayout(mContext);
        backBtnRl.setGravity(Gravity.CENTER);
        // The touch area is 6% of screen width (120 px at 2000 px), while the icon inside is 3%
        // (60 px). This gives a larger tap target than the drawable.
        RelativeLayout.LayoutParams leftBkBtnRLParam = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.06), MATCH_PARENT);
        leftBkBtnRLParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backBtnRl.setLayoutParams(leftBkBtnRLParam);
        // The back button and the close button below are mutually exclusive. Exactly one of them
        // is attached, depending on isGuestPay.
        if (!isGuestPay) {
            titleBar.addView(backBtnRl, leftBkBtnRLParam);
        }

        ImageView backBtn = new ImageView(mContext);
        RelativeLayout.LayoutParams backBtnParam = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.03), (int) (mScreenWidth * 0.03));
        backBtn.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_back"));
        backBtnParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        backBtnRl.addView(backBtn, backBtnParam);
        // Passing false makes handlerDialogDismiss dismiss only this dialog instead of calling
        // close().
        backBtnRl.setOnClickListener(v -> handlerDialogDismiss("top left arrow back", false));

        TextView tvTitle = new TextView(mContext);
        RelativeLayout.LayoutParams tvTitleParam = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(getColorFromResUtils("gf_sdk_dialog_title_text_color"));
        tvTitle.getPaint().setFakeBoldText(true);
        tvTitle.setText(getLocaleString(R.string.basicAccountManagement_title));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(14));
        tvTitleParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        tvTitleParam.setMargins(0, 0, 0, calPxByScreenWidth(6));
        titleBar.addView(tvTitle, tvTitleParam);

        RelativeLayout rightBkBtnRl = new RelativeLayout(mContext);
        rightBkBtnRl.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams rightBkBtnRLParam = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.06), MATCH_PARENT);
        rightBkBtnRLParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightBkBtnRLParam.setMargins(0, 0, 0, calPxByScreenWidth(6));
        rightBkBtnRl.setLayoutParams(rightBkBtnRLParam);
        // The close button is only attached in the guest-pay case. Its listener is still set
        // below, but a detached view receives no clicks.
        if (isGuestPay) {
            titleBar.addView(rightBkBtnRl, rightBkBtnRLParam);
        }
        ImageView ivClose = new ImageView(mContext);
        RelativeLayout.LayoutParams closeBtnParam = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.03), (int) (mScreenWidth * 0.03));
        closeBtnParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivClose.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_close"));
        rightBkBtnRl.addView(ivClose, closeBtnParam);
        // Passing true routes through close() rather than dismissing just this dialog.
        rightBkBtnRl.setOnClickListener(v -> handlerDialogDismiss("top right close", true));

        RelativeLayout noticeBar = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams noticeBarParam = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        // Fills the panel below the title bar. The ID line, tip and row list are positioned inside
        // it with relative rules.
        noticeBarParam.addRule(RelativeLayout.BELOW, R.id.gf_sdk_tips_rl_top);
        noticeBar.setBackgroundResource(getDrawableId("gf_sdk_content_bg"));
        container2.addView(noticeBar, noticeBarParam);

        // 当前账号
        RelativeLayout idRl = new RelativeLayout(mContext);
        // The numeric ids 4884, 4885 and 4886 only serve as anchors for RIGHT_OF and BELOW rules
        // in this layout. Changing one requires changing the rule that refers to it.
        idRl.setId(4886);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41 * 0.88), calPxByScreenWidth(63));
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.setMargins(0, calPxByScreenWidth(22), 0, 0);
        noticeBar.addView(idRl, param);
        tvUid = new TextView(mContext);
        // The copy icon is placed RIGHT_OF this id, so the icon follows the end of the text rather
        // than a fixed position.
        tvUid.setId(4884);
        tvUid.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams di = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        di.addRule(RelativeLayout.CENTER_IN_PARENT);
        tvUid.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(14));
        tvUid.setGravity(Gravity.CENTER);
        tvUid.setMaxWidth((int) (mScreenWidth * 0.41 * 0.76));
        tvUid.setTextColor(getColorFromResUtils("gf_sdk_dialog_important_text_color"));
        idRl.addView(tvUid, di);


        ImageView copy = new ImageView(mContext);
        copy.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_copy"));
        RelativeLayout.LayoutParams copyP = new RelativeLayout.LayoutParams(calPxByScreenWidth(56), calPxByScreenWidth(56));
        copyP.setMargins(calPxByScreenWidth(8), (int) (mScreenWidth * 0.41 * 0.01), 0, 0);
        copyP.addRule(RelativeLayout.RIGHT_OF, 4884);
        copyP.addRule(RelativeLayout.CENTER_VERTICAL);
        idRl.addView(copy, copyP);

        copy.setOnClickListener(v -> {
            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // The copied value follows the same rule as the displayed text in setContent. For
            // login type 6 it copies sUid; otherwise it copies sHgId. The label "simple text" is
            // only the clip description.
            cm.setPrimaryClip(ClipData.newPlainText("simple text", CurrentUser.sLoginType == 6 ? CurrentUser.sUid : CurrentUser.sHgId));

            Util.ToastMessage(mContext, getLocaleString(R.string.toast_idCopySuccess));
        });

        tvTips = new TextView(mContext);
        // The content list below is anchored BELOW this id.
        tvTips.setId(4885);
        RelativeLayout.LayoutParams tvTipsParam = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        tvTipsParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvTipsParam.addRule(RelativeLayout.BELOW, 4886);
        tvTipsParam.setMargins(0, calPxByScreenWidth(8), 0, 0);
        tvTips.setGravity(Gravity.CENTER);
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(9.33F));
        tvTips.setTextColor(getColorFromResUtils("gf_sdk_input_secondary_text_color"));
        noticeBar.addView(tvTips, tvTipsParam);

        llContent = new LinearLayout(mContext);
        // The row list has a fixed width from calPxByScreenWidth(678). Every row inside uses
        // MATCH_PARENT, so they all share that width.
        RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(calPxByScreenWidth(678), WRAP_CONTENT);
        contentParam.setMargins(0, calPxByScreenWidth(36), 0, 0);
        contentParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentParam.addRule(RelativeLayout.BELOW, 4885);
        noticeBar.addView(llContent, contentParam);
        llContent.setOrientation(LinearLayout.VERTICAL);

        // Must run after tvTips and tvUid are created, because setContent writes their text. It
        // runs before the tree is attached to outside, so the first frame already has content.
        setContent(llContent);
        outside.addView(wrapper, param1);
        wrapper.addView(container2, param4);

        return outside;
    }

    /**
     * Rebuilds the row list and the ID and tip text from the current CurrentUser state. It is
     * called on creation and again from every child-screen callback, so each call has to produce a
     * complete layout on its own.
     */
    private void setContent(LinearLayout llContent) {
        // Without clearing, every refresh after a child screen would append a second set of rows
        // under the old ones.
        llContent.removeAllViews();
        String text = getLocaleString(R.string.basicAccountManagement_accountId) + "：" ;
        LogHelper.Log(CurrentUser.sLoginType + "");
        // Only type 6 uses the guest prefix and sUid. Type 1 gets the email rows. Any other value,
        // including unknown ones, falls to the default rows. For example, sLoginType 1 yields the
        // account prefix followed by sHgId and the email layout.
        switch (CurrentUser.sLoginType) {
            case 6:
                text = getLocaleString(R.string.guestAccountManagement_guestId) + "：";
                text += CurrentUser.sUid;
                setGuestView(llContent);
                break;
            case 1:
                text += CurrentUser.sHgId;
                this.setEmailView(llContent);
                break;
            default:
                text += CurrentUser.sHgId;
                this.setNormalView(llContent);
        }
        // The tip is chosen by the same test as the guest case above, so the ID text and its tip
        // always match.
        if (CurrentUser.sLoginType == 6) {
            tvTips.setText(getLocaleString(R.string.guestAccountManagement_text_guestIdTip));
        } else {
            tvTips.setText(getLocaleString(R.string.basicAccountManagement_text_accountIdTip));
        }
        tvUid.setText(text);
        // Fake bold is re-applied on every refresh. It is a paint flag and does not depend on the
        // text.
        tvUid.getPaint().setFakeBoldText(true);

    }

    /**
     * Row set for login type 1. It has an email row that binds or changes the address, a password
     * row behind email verification, and the associated-account row.
     */
    private void setEmailView(LinearLayout llContent) {
        RelativeLayout container = new RelativeLayout(mContext);
        LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(MATCH_PARENT, calPxByScreenWidth(90));
        container.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_secondary_item"));
        llContent.addView(container, containerParam);

        // The title switches on whether sEmail is empty: an empty address shows the bind wording,
        // otherwise the change wording. The subtitle is the address itself.
        addDoubleTextItem(getLocaleString(TextUtils.isEmpty(CurrentUser.sEmail) ? R.string.basicAccountManagement_text_bindEmail : R.string.premiumAccountManagement_text_changeEmail),
                CurrentUser.sEmail, container);
        // Goes through changeBindEmail, which first asks the server whether a change is allowed
        // before any verification screen opens.
        container.setOnClickListener(v -> changeBindEmail());


        RelativeLayout tvRight = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT);
        r.setMargins(0, 0, calPxByScreenWidth(24), 0);
        r.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        r.addRule(RelativeLayout.CENTER_VERTICAL);
        container.addView(tvRight, r);
        TextView tv = new TextView(mContext);
        // The same id is reused in other rows, but each use sits in its own RelativeLayout. The
        // RIGHT_OF rule below only resolves against siblings in that parent.
        tv.setId(1315603);
        tv.setText(getLocaleString(R.string.premiumAccountManagement_button_changeEmail));
        tv.setTextColor(getColorFromResUtils("gf_sdk_usercenter_item_tip_color"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(9.33f));
        RelativeLayout.LayoutParams trv = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        trv.addRule(RelativeLayout.CENTER_VERTICAL);
        tvRight.addView(tv, trv);
        ImageView tvRightImg = new ImageView(mContext);
        RelativeLayout.LayoutParams tvRightP = new RelativeLayout.LayoutParams(calPxByScreenWidth(56), calPxByScreenWidth(56));
        tvRightImg.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_triangle_right"));
        tvRightP.addRule(RelativeLayout.CENTER_VERTICAL);
        tvRightP.addRule(RelativeLayout.RIGHT_OF, 1315603);
        tvRight.addView(tvRightImg, tvRightP);


        RelativeLayout container2 = new RelativeLayout(mContext);
        LinearLayout.LayoutParams container2Param = new LinearLayout.LayoutParams(MATCH_PARENT, calPxByScreenWidth(90));
        container2Param.setMargins(0, calPxByScreenWidth(30), 0, 0);
        container2.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_secondary_item"));
        llContent.addView(container2, container2Param);
        TextView password = new TextView(mContext);
        RelativeLayout.LayoutParams passwordParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        passwordParams.addRule(RelativeLayout.CENTER_VERTICAL);
        passwordParams.setMargins(calPxByScreenWidth(24), 0, 0, 0);
        password.setTextColor(getColorFromResUtils("gf_sdk_usercenter_item_text_color"));
        password.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66F));
        password.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        password.setText(getLocaleString(R.string.premiumAccountManagement_text_changePassword));
        container2.addView(password, passwordParams);

        RelativeLayout container2Right = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams container2RightP = new RelativeLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT);
        container2RightP.setMargins(0, 0, calPxByScreenWidth(24), 0);
        container2RightP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        container2RightP.addRule(RelativeLayout.CENTER_VERTICAL);
        container2.addView(container2Right, container2RightP);
        TextView tv2 = new TextView(mContext);
        tv2.setId(1315603);
        tv2.setText(getLocaleString(R.string.premiumAccountManagement_button_changePassword));
        tv2.setTextColor(getColorFromResUtils("gf_sdk_usercenter_item_tip_color"));
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(9.33f));
        RelativeLayout.LayoutParams trv2 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        trv2.addRule(RelativeLayout.CENTER_VERTICAL);
        container2Right.addView(tv2, trv2);
        ImageView tvRightImg2 = new ImageView(mContext);
        RelativeLayout.LayoutParams tvRightP2 = new RelativeLayout.LayoutParams(calPxByScreenWidth(56), calPxByScreenWidth(56));
        tvRightImg2.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_triangle_right"));
        tvRightP2.addRule(RelativeLayout.CENTER_VERTICAL);
        tvRightP2.addRule(RelativeLayout.RIGHT_OF, 1315603);
        container2Right.addView(tvRightImg2, tvRightP2);

        container2.setOnClickListener((v) -> {
            // The shared email type must be set before the verify screen opens, since that screen
            // is shown right after. changeBindEmail sets 4 on the same field for the email-change
            // flow.
            SDKConst.SEND_EMAIL_TYPE = 5;
            Util.showEmailVerifyFragment(mContext, 2, (resultCode, bundle) -> {
                // Only result code 0 from verification continues to the password screen. Any other
                // code ends the flow silently.
                if (resultCode == 0) {
                    ChangePassFragment fragment = new ChangePassFragment();
                    FragmentTransaction transaction = ((Activity) mContext).getFragmentManager().beginTransaction();
                    Bundle args = new Bundle();
                    // Marks the password screen as non-guest. The fragment is added by tag with no
                    // container, so it is shown as its own dialog-style fragment.
                    args.putBoolean("guest", false);
                    fragment.setArguments(args);
                    transaction.add(fragment, "change_pass_fragment");
                    transaction.commitAllowingStateLoss();
                }
            });
        });
        rlAssociatedAccount = new RelativeLayout(mContext);
        LinearLayout.LayoutParams container3Param = new LinearLayout.LayoutParams(MATCH_PARENT, calPxByScreenWidth(90));
        container3Param.setMargins(0, calPxByScreenWidth(30), 0, 0);
        rlAssociatedAccount.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_secondary_item"));
        llContent.addView(rlAssociatedAccount, container3Param);
        // addThirdParty clears the row and fills it with the associated-account label and hint. It
        // also hides the row when there is no non-guest login type.
        addThirdParty(rlAssociatedAccount);
        rlAssociatedAccount.setOnClickListener((v) -> {
            haveJump = true;
            // The associated-account screen reports through mFragmentResultCallback, which
            // rebuilds this list whatever result it returns.
            Util.showAssociatedAccountFragment(mContext, mList, mFragmentResultCallback);
        });
    }

    /**
     * Row set for every login type other than 1 and 6. It shows an unbound email row and an
     * associated-account row whose use first requires an email.
     */
    private void setNormalView(LinearLayout llContent) {
        RelativeLayout container = new RelativeLayout(mContext);
        LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(MATCH_PARENT, calPxByScreenWidth(90));
        container.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_secondary_item"));
        llContent.addView(container, containerParam);

        RelativeLayout tvLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams tvP = new RelativeLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT);
        container.addView(tvLayout, tvP);

        // The subtitle is a fixed not-bound label rather than sEmail, because this layout is only
        // used when the login type is not the email one.
        addDoubleTextItem(getLocaleString(R.string.basicBindEmail_title),
                getLocaleString(R.string.basicAccountManagement_text_notBind), tvLayout);

        RelativeLayout tvRight = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT);
        r.setMargins(0, 0, calPxByScreenWidth(24), 0);
        r.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        r.addRule(RelativeLayout.CENTER_VERTICAL);
        container.addView(tvRight, r);
        TextView tv = new TextView(mContext);
        tv.setId(1315603);
        tv.setText(getLocaleString(R.string.basicAccountManagement_button_bindEmail));
        tv.setTextColor(getColorFromResUtils("gf_sdk_usercenter_item_tip_color"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(9.33f));
        RelativeLayout.LayoutParams trv = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        trv.addRule(RelativeLayout.CENTER_VERTICAL);
        tvRight.addView(tv, trv);
        ImageView tvRightImg = new ImageView(mContext);
        RelativeLayout.LayoutParams tvRightP = new RelativeLayout.LayoutParams(calPxByScreenWidth(56), calPxByScreenWidth(56));
        tvRightImg.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_triangle_right"));
        tvRightP.addRule(RelativeLayout.CENTER_VERTICAL);
        tvRightP.addRule(RelativeLayout.RIGHT_OF, 1315603);
        tvRight.addView(tvRightImg, tvRightP);

        rlAssociatedAccount = new RelativeLayout(mContext);
        LinearLayout.LayoutParams container2Param = new LinearLayout.LayoutParams(MATCH_PARENT, calPxByScreenWidth(90));
        container2Param.setMargins(0, calPxByScreenWidth(30), 0, 0);
        rlAssociatedAccount.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_secondary_item"));
        llContent.addView(rlAssociatedAccount, container2Param);
        addThirdParty(rlAssociatedAccount);
        rlAssociatedAccount.setOnClickListener((v) -> {
            // With no email on record, the associated-account screen is not opened. A tip dialog
            // offers binding instead.
            if (TextUtils.isEmpty(CurrentUser.sEmail)) {
                Util.showTips(mContext, getLocaleString(R.string.basicAccountUpgrade_title), getLocaleString(R.string.basicAccountUpgrade_text_bindEmailTip), 2, true, false, (i, bundle) -> {
                    // Choice 0 in the tip dialog opens email binding. Any other choice closes the
                    // tip with no further action.
                    if (i == 0) {
                        BindEmailFragment fragment = new BindEmailFragment();
                        fragment.setFragmentResultCallback((resultCode, bundle1) -> {
                            if (resultCode == 0) {
                                // setContent re-reads CurrentUser, so a successful bind rebuilds
                                // the list from whatever login type and email the bind left
                                // behind.
                                setContent(llContent);
                            }
                        });
                        FragmentTransaction transaction = ((Activity) mContext).getFragmentManager().beginTransaction();
                        transaction.add(fragment, "bind_email_fragment");
                        transaction.commitAllowingStateLoss();
                    }
                });
            } else {
                haveJump = true;
                Util.showAssociatedAccountFragment(mContext, mList, mFragmentResultCallback);
            }
        });

        // Tapping the email row opens binding directly, without the tip dialog. The same rebuild
        // runs only on result 0.
        container.setOnClickListener((v) -> {
            BindEmailFragment fragment = new BindEmailFragment();
            fragment.setFragmentResultCallback((resultCode, bundle) -> {
                if (resultCode == 0) {
                    setContent(llContent);
                }
            });
            FragmentTransaction transaction = ((Activity) mContext).getFragmentManager().beginTransaction();
            transaction.add(fragment, "bind_email_fragment");
            transaction.commitAllowingStateLoss();

        });
    }

    /**
     * Shared by all three associated-account rows. It rebuilds on any result code, unlike the bind
     * callbacks, which only rebuild on 0.
     */
    FragmentResultCallback mFragmentResultCallback = new FragmentResultCallback() {
        @Override
        public void onFragmentResult(int resultCode, Bundle bundle) {
            setContent(llContent);
        }
    };

    /**
     * Row set for login type 6. It has an email row that opens the guest email check and the
     * associated-account row, but no password row.
     */
    private void setGuestView(LinearLayout llContent) {

        RelativeLayout container = new RelativeLayout(mContext);
        LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(MATCH_PARENT, calPxByScreenWidth(90));
        container.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_secondary_item"));
        llContent.addView(container, containerParam);

        RelativeLayout tvLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams tvP = new RelativeLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT);
        container.addView(tvLayout, tvP);

        addDoubleTextItem(getLocaleString(R.string.guestBindEmail_title), getLocaleString(R.string.guestAccountManagement_text_notBind), tvLayout);

        RelativeLayout tvRight = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT);
        r.setMargins(0, 0, calPxByScreenWidth(24), 0);
        r.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        r.addRule(RelativeLayout.CENTER_VERTICAL);
        container.addView(tvRight, r);

        TextView tv = new TextView(mContext);
        tv.setId(1315603);
        tv.setText(getLocaleString(R.string.guestAccountManagement_button_bindEmail));
        tv.setTextColor(getColorFromResUtils("gf_sdk_usercenter_item_tip_color"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(9.33f));
        RelativeLayout.LayoutParams trv = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        trv.addRule(RelativeLayout.CENTER_VERTICAL);
        tvRight.addView(tv, trv);
        ImageView tvRightImg = new ImageView(mContext);
        RelativeLayout.LayoutParams tvRightP = new RelativeLayout.LayoutParams(calPxByScreenWidth(56), calPxByScreenWidth(56));
        tvRightImg.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_triangle_right"));
        tvRightP.addRule(RelativeLayout.CENTER_VERTICAL);
        tvRightP.addRule(RelativeLayout.RIGHT_OF, 1315603);
        tvRight.addView(tvRightImg, tvRightP);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment is added by tag without a container, so it appears on its own
                // rather than inside this dialog's layout.
                GuestCheckEmailFragment fragment = new GuestCheckEmailFragment();
                FragmentTransaction transaction = ((Activity) mContext).getFragmentManager().beginTransaction();
                transaction.add(fragment, "guest_check_email_fragment");
                transaction.commitAllowingStateLoss();
                // The callback is set after commitAllowingStateLoss. That call only schedules the
                // transaction, so the callback is in place by the time the fragment runs. The
                // callback rebuilds on any result code.
                fragment.setCallback(new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int resultCode, Bundle bundle) {
                        setContent(llContent);
                    }
                });
            }
        });

        rlAssociatedAccount = new RelativeLayout(mContext);
        LinearLayout.LayoutParams container2Param = new LinearLayout.LayoutParams(MATCH_PARENT, calPxByScreenWidth(90));
        container2Param.setMargins(0, calPxByScreenWidth(30), 0, 0);
        rlAssociatedAccount.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_secondary_item"));
        llContent.addView(rlAssociatedAccount, container2Param);
        addThirdParty(rlAssociatedAccount);
        // Unlike the default layout, no email check is made here before opening the
        // associated-account screen.
        rlAssociatedAccount.setOnClickListener((v) -> {
            haveJump = true;
            Util.showAssociatedAccountFragment(mContext, mList, mFragmentResultCallback);
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This branch runs only when the new orientation differs from the recorded one.
        if (newConfig.orientation != SDKConst.mOrientation) {
            // The user-center callback is told to close before this dialog goes. A null callback
            // is skipped and the dialog is still dismissed.
            if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
                UserCenterManager.getInstance().getUserCenterCallback().close();
            }
            // The state-loss variant allows dismissal even if the configuration change arrives
            // after state has been saved.
            this.dismissAllowingStateLoss();
        }
    }

    /**
     * Replaces any previous callback. Only one receiver is notified on dismiss.
     */
    public void setFragmentResultCallback(FragmentResultCallback callback) {
        mCallback = callback;
    }

    // 更换绑定邮箱
    private void changeBindEmail() {
        // The server check comes first. A business error or a network error only shows the
        // returned message as a toast, and no screen opens.
        NewApi.canChangeEmail(mContext, new NewApiListener() {
            @Override
            public void onBizError(int i, String msg) {
                Util.ToastMessage(mContext, msg);
            }

            @Override
            public void onSuccess(JSONObject data) {
                // Email type 4 is stored before verification so the verify screen, opened next,
                // uses the change-email flow rather than the password flow (5).
                SDKConst.SEND_EMAIL_TYPE = 4;
                Util.showEmailVerifyFragment(mContext, 2, (i, bundle) -> {
                    // The bind screen opens only after verification returns 0.
                    if (i != 0) return;
                    Util.showBindEmail(mContext, (i1, bundle1) -> {
                        if (i1 == 0) {
                            Util.ToastMessage(mContext, getLocaleString(R.string.toast_bindSuccess));
                            // Only the subtitle text is refreshed. The row title chosen in
                            // setEmailView stays as it was until the next setContent. The null
                            // check covers a row set that never built a subtitle.
                            if (tvEmail != null) {
                                tvEmail.setText(CurrentUser.sEmail);
                            }
                        }
                    });
                });
            }

            @Override
            public void onNetworkError(int i, String msg) {
                Util.ToastMessage(mContext, msg);
            }
        });
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only entering multi-window mode closes the dialog. Leaving it does nothing beyond the
        // superclass call.
        if (isInMultiWindowMode) {
            if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
                UserCenterManager.getInstance().getUserCenterCallback().close();
            }
            this.dismissAllowingStateLoss();
        }
    }

    /**
     * Adds a two-line label (title above, smaller single-line subtitle below) to the left of the
     * given row. Every call overwrites tvEmail with the new subtitle, so tvEmail always refers to
     * the most recent row built this way.
     */
    private void addDoubleTextItem(String up, String dowm, RelativeLayout rl) {
        LinearLayout tvUp = new LinearLayout(mContext);
        tvUp.setOrientation(LinearLayout.VERTICAL);
        tvUp.setGravity(Gravity.CENTER_VERTICAL);
        tvUp.setPadding(0, 0, 0, 0);
        TextView tv = new TextView(mContext);
        tv.setTextColor(getColorFromResUtils("gf_sdk_usercenter_item_text_color"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        // The title sticks to the bottom and the subtitle to the top of their lines. With the
        // parent centred vertically, the two lines meet at the middle of the row.
        tv.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        tv.setText(up);
        tvUp.addView(tv);

        tvEmail = new TextView(mContext);
        tvEmail.setGravity(Gravity.TOP | Gravity.LEFT);
        tvEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(6.66f));
        tvEmail.setTextColor(getColorFromResUtils("gf_sdk_usercenter_desc_text_color"));
        // A long address is cut to one line with an ellipsis at the end instead of growing the
        // 90-unit row.
        tvEmail.setMaxLines(1);
        tvEmail.setEllipsize(TextUtils.TruncateAt.END);
        tvEmail.setText(dowm);
        LogHelper.Log(tvEmail.getText().toString());
        tvUp.addView(tvEmail);

        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT);
        llParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The 24-unit left margin matches the labels of the other rows. The bottom margin lifts
        // the pair slightly above true centre.
        llParams.setMargins(calPxByScreenWidth(24), 0, 0, calPxByScreenWidth(8));
        rl.addView(tvUp, llParams);
    }

    @Override
    protected boolean onBackPressed() {
        handlerDialogDismiss("onBackPressed", isGuestPay);
        return true;
    }

    /**
     * Single exit path for back arrow, close icon and back key. The result callback is always
     * notified before the dialog goes.
     */
    private void handlerDialogDismiss(String from, boolean isCloseAll) {
        log("handlerDialogDismiss from=" + from + " isCloseAll:" + isCloseAll);
        if (mCallback != null) {
            // Result 1 with a null bundle is the only result this dialog ever reports, so
            // receivers cannot tell which control was used.
            mCallback.onFragmentResult(1, null);
        }
        if (isCloseAll) {
            // close() comes from the base class and is used for the guest-pay and close-icon
            // paths. The other path only dismisses this dialog.
            close();
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected String onDialogPageName() {
        return "accountManagement";
    }

    /**
     * Fills the associated-account row in place. It rebuilds the row from scratch and hides it
     * when the configured login list has no type other than 6.
     */
    private void addThirdParty(RelativeLayout container) {
        List<LoginType> sLoginType = new ArrayList<>();
        // A null login list is treated like an empty one, so the row ends up invisible.
        if (SDKConfig.sListLogin != null) {
            for (int i = 0; i < SDKConfig.sListLogin.size(); i++) {
                LoginType loginType = SDKConfig.sListLogin.get(i);
                // Type 6 entries are skipped, so a list holding only type 6 also hides the row.
                if (loginType.getLoginTypeId() != 6) {
                    sLoginType.add(loginType);
                }
            }
        }

        if (sLoginType.isEmpty()) {
            // INVISIBLE keeps the row's 90-unit height and margin in the list, so the layout below
            // does not shift. Each setContent builds a new row, so the hidden state never has to
            // be undone here.
            container.setVisibility(View.INVISIBLE);
        }

        // Clearing first makes repeated calls on the same row safe. They replace the label and
        // hint instead of stacking them.
        container.removeAllViews();

        TextView tv = new TextView(mContext);
        RelativeLayout.LayoutParams tvP = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        tvP.addRule(RelativeLayout.CENTER_VERTICAL);
        tvP.setMargins(calPxByScreenWidth(24), 0, 0, 0);

        LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(MATCH_PARENT, calPxByScreenWidth(90));
        containerParam.setMargins(0, calPxByScreenWidth(30), 0, 0);
        // These params equal the ones the callers pass to addView, so re-applying them leaves the
        // row's size and spacing unchanged.
        container.setLayoutParams(containerParam);
        tv.setTextColor(getColorFromResUtils("gf_sdk_usercenter_item_text_color"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66F));
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv.setText(getLocaleString(R.string.premiumAccountManagement_text_associatedAccount));

        // This id is only set on the label. The hint's arrow anchors to the hint text's id inside
        // its own parent.
        tv.setId(4098);
        container.addView(tv, tvP);

        RelativeLayout tvRight = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT);
        r.setMargins(0, 0, calPxByScreenWidth(24), 0);
        r.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        r.addRule(RelativeLayout.CENTER_VERTICAL);
        container.addView(tvRight, r);

        TextView tv2 = new TextView(mContext);
        tv2.setId(1315603);
        tv2.setText(getLocaleString(R.string.premiumAccountManagement_button_associatedAccountManagement));
        tv2.setTextColor(getColorFromResUtils("gf_sdk_usercenter_item_tip_color"));
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(9.33f));
        RelativeLayout.LayoutParams trv2 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        trv2.addRule(RelativeLayout.CENTER_VERTICAL);
        tvRight.addView(tv2, trv2);
        ImageView tvRightImg2 = new ImageView(mContext);
        RelativeLayout.LayoutParams tvRightP2 = new RelativeLayout.LayoutParams(calPxByScreenWidth(56), calPxByScreenWidth(56));
        tvRightImg2.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_triangle_right"));
        tvRightP2.addRule(RelativeLayout.CENTER_VERTICAL);
        // The arrow sits RIGHT_OF the hint text. The text's id must stay unique within tvRight for
        // this rule to resolve.
        tvRightP2.addRule(RelativeLayout.RIGHT_OF, 1315603);
        tvRight.addView(tvRightImg2, tvRightP2);
    }
}
