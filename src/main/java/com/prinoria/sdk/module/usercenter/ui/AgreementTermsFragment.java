/*
 * Shows a modal panel with links to the registration and privacy agreements, built entirely in
 * code instead of from a layout file. onCreateView makes a full-screen dimmed root and hands it to
 * setContentView, which nests a centred panel: a title bar with a back arrow, then a content area
 * with a logo and two tappable rows. Each row opens an agreement through
 * Util.showAgreementFragment with a URL read from SDKConfig at tap time. The back arrow and the
 * system back press both go through handlerDialogDismiss, which reports result 1 to the registered
 * callback before dismissing. Entering multi-window mode, or an orientation change away from
 * SDKConst.mOrientation, closes the user center through UserCenterManager and dismisses this
 * fragment without calling that callback.
 */
package com.prinoria.sdk.module.usercenter.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoria.sdk.R;
import com.prinoria.sdk.base.ui.BaseFragment;
import com.prinoria.sdk.callback.FragmentResultCallback;
import com.prinoria.sdk.constant.SDKConfig;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.module.usercenter.UserCenterManager;
import com.prinoria.sdk.utils.LogHelper;
import com.prinoria.sdk.utils.ResourceUtils;
import com.prinoria.sdk.utils.Util;

public class AgreementTermsFragment extends BaseFragment {

    /**
     * Stays null until setFragmentResultCallback is called, and is read only by
     * handlerDialogDismiss, so a dismissal without a callback still closes the fragment but
     * reports nothing.
     */
    private FragmentResultCallback mCallback;

    /**
     * Shared close path for the back arrow and onBackPressed; `from` is used only in the log line.
     * The callback runs before dismissAllowingStateLoss, so it is notified while the fragment is
     * still attached. The result is always code 1 with null data.
     */
    private void handlerDialogDismiss(String from) {
        log("handlerDialogDismiss from=" + from);

        if (mCallback != null) {
            mCallback.onFragmentResult(1, null);
        }

        dismissAllowingStateLoss();
    }

    /**
     * Fills root with the view tree, where root is expected to be the full-screen layout from
     * onCreateView. Sizes come from calPxByScreenWidth, sp2Pixel or fractions of mScreenWidth, so
     * the panel scales with screen width rather than density alone.
     */
    private void setContentView(RelativeLayout root) {
        RelativeLayout full_screen = new RelativeLayout(mContext);

        RelativeLayout.LayoutParams params =
            new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        root.addView(full_screen, params);

        // Fixed 790 by 775 panel, in calPxByScreenWidth units, that holds the title bar and the
        // content.
        RelativeLayout background = new RelativeLayout(mContext);
        params =
            new RelativeLayout.LayoutParams(
                calPxByScreenWidth(790),
                calPxByScreenWidth(775));
        background.setLayoutParams(params);
        // The rule is added after setLayoutParams but still applies, because the view keeps this
        // same LayoutParams object and is only laid out once it is added to full_screen.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        background.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_bg"));
        full_screen.addView(background);

        RelativeLayout background_title = new RelativeLayout(mContext);
        // This id is what the content area's BELOW rule refers to, so content starts under the
        // title bar.
        background_title.setId(R.id.gf_sdk_usercenter_rl_top);
        params =
            new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                calPxByScreenWidth(155));
        background_title.setLayoutParams(params);
        background.addView(background_title);
        background_title.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tip_logo_small"));

        RelativeLayout return_layout = new RelativeLayout(mContext);
        return_layout.setGravity(Gravity.CENTER);
        // Tap target is 6% of screen width and the icon inside is 3%, centred. For example, a 1080
        // px wide screen gives (int) 64.8 = 64 px for the target and (int) 32.4 = 32 px for the
        // icon.
        params =
            new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.06),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        return_layout.setLayoutParams(params);
        background_title.addView(return_layout, params);

        ImageView return_icon = new ImageView(mContext);
        params =
            new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.03),
                (int) (mScreenWidth * 0.03));
        return_icon.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_back"));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return_layout.addView(return_icon, params);
        // The whole return_layout strip takes the click, not just the icon, so the tap area is
        // larger than the drawn arrow.
        return_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handlerDialogDismiss("top left arrow back");
            }
        });

        TextView title = new TextView(mContext);
        params =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(getColorFromResUtils("gf_sdk_dialog_title_text_color"));
        title.getPaint().setFakeBoldText(true);
        title.setText(getLocaleString(R.string.accountCenterAgreement_title));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(14));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(0, 0, 0, calPxByScreenWidth(6));
        background_title.addView(title, params);

        // Full width, with its height wrapping its children, placed under the title bar inside the
        // panel.
        RelativeLayout content = new RelativeLayout(mContext);
        params =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, R.id.gf_sdk_usercenter_rl_top);
        content.setLayoutParams(params);
        content.setBackgroundResource(getDrawableId("gf_sdk_content_bg"));
        background.addView(content);

        ImageView logo = new ImageView(mContext);
        // The id lets the first agreement row attach BELOW the logo.
        logo.setId(R.id.gf_sdk_usercenter_im_logo);
        params =
            new RelativeLayout.LayoutParams(calPxByScreenWidth(405),
                calPxByScreenWidth(72));
        logo.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_agreement_logo"));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(0, calPxByScreenWidth(56), 0, 0);
        content.addView(logo, params);

        RelativeLayout user_agreement = new RelativeLayout(mContext);
        // SDKConfig.sRegisterUrl is read on every click, so changes made to it after this view is
        // built are still used.
        user_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               LogHelper.Log("url+++++"+SDKConfig.sRegisterUrl);
                Util.showAgreementFragment(mContext, getLocaleString(R.string.accountCenterAgreement_register), SDKConfig.sRegisterUrl);
            }
        });
        // Each row is 678 by 90 scaled units. The user row sits 43 units under the logo, and the
        // privacy row 30 units under the user row, using the ids set on each.
        params = new RelativeLayout.LayoutParams(calPxByScreenWidth(678), calPxByScreenWidth(90));
        user_agreement.setId(R.id.gf_sdk_usercenter_rl_user_agreement);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, R.id.gf_sdk_usercenter_im_logo);
        user_agreement.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_secondary_item"));
        params.setMargins(0, calPxByScreenWidth(43), 0, 0);
        content.addView(user_agreement, params);

        TextView user_text = new TextView(mContext);
        user_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        user_text.setText(getLocaleString(R.string.accountCenterAgreement_register));
        user_text.setTextColor(getColorFromResUtils("gf_sdk_usercenter_item_text_color"));
        user_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(calPxByScreenWidth(24), 0, 0, 0);
        user_agreement.addView(user_text, params);

        // Right-aligned holder with a right margin of 24 units. Its MATCH_PARENT height lets its
        // CENTER_VERTICAL children line up with the row's label.
        RelativeLayout accord = new RelativeLayout(mContext);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, calPxByScreenWidth(24), 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        user_agreement.addView(accord, params);
        // This id is given to read_user so that next_icon's RIGHT_OF rule can place the arrow
        // after the text inside accord.
        int ID_5 = 0x01111111;

        TextView read_user = new TextView(mContext);
        read_user.setId(ID_5);
        read_user.setText(getLocaleString(R.string.accountCenterAgreement_button_read));
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        read_user.setGravity(Gravity.CENTER);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        read_user.setTextColor(getColorFromResUtils("gf_sdk_usercenter_item_tip_color"));
        read_user.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(9.33f));
        accord.addView(read_user, params);

        ImageView next_icon = new ImageView(mContext);
        params = new RelativeLayout.LayoutParams(calPxByScreenWidth(56),
            calPxByScreenWidth(56));
        // RIGHT_OF resolves against the sibling with ID_5, so read_user must keep that id and
        // share this parent for the arrow to sit beside it.
        params.addRule(RelativeLayout.RIGHT_OF, ID_5);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        next_icon.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_triangle_right"));
        accord.addView(next_icon, params);

        RelativeLayout privacy_agreement = new RelativeLayout(mContext);
        privacy_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the user row, but with the privacy title and SDKConfig.sPrivacyUrl,
                // read when tapped.
                Util.showAgreementFragment(mContext, getLocaleString(R.string.accountCenterAgreement_privacy), SDKConfig.sPrivacyUrl);
            }
        });
        params = new RelativeLayout.LayoutParams(calPxByScreenWidth(678), calPxByScreenWidth(90));
        privacy_agreement.setId(R.id.gf_sdk_usercenter_rl_privacy_agreement);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, R.id.gf_sdk_usercenter_rl_user_agreement);
        privacy_agreement.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_secondary_item"));
        params.setMargins(0, calPxByScreenWidth(30), 0, 0);
        content.addView(privacy_agreement, params);

        TextView privacy = new TextView(mContext);
        privacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        privacy.setText(getLocaleString(R.string.accountCenterAgreement_privacy));
        privacy.setTextColor(getColorFromResUtils("gf_sdk_usercenter_item_text_color"));
        privacy.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(calPxByScreenWidth(24), 0, 0, 0);
        privacy_agreement.addView(privacy, params);

        RelativeLayout privacy_accord = new RelativeLayout(mContext);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, calPxByScreenWidth(24), 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        privacy_agreement.addView(privacy_accord, params);
        // The id read_privacy must carry for next_icon_privacy's RIGHT_OF rule below.
        int ID_6 = 0x00111112;

        TextView read_privacy = new TextView(mContext);
        read_privacy.setId(ID_6);
        read_privacy.setText(getLocaleString(R.string.accountCenterAgreement_button_read));
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        read_privacy.setGravity(Gravity.CENTER);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        read_privacy.setTextColor(getColorFromResUtils("gf_sdk_usercenter_item_tip_color"));
        read_privacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(9.33f));
        privacy_accord.addView(read_privacy, params);

        ImageView next_icon_privacy = new ImageView(mContext);
        params = new RelativeLayout.LayoutParams(calPxByScreenWidth(56),
            calPxByScreenWidth(56));
        params.addRule(RelativeLayout.RIGHT_OF, ID_6);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        next_icon_privacy.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_triangle_right"));
        privacy_accord.addView(next_icon_privacy, params);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        // An empty child sized MATCH_PARENT, with no listener or background, added after every
        // row, so it is the last child of content.
        content.addView(new RelativeLayout(mContext), rlp);
    }

    @Override
    public String getLogTag() {
        return "AgreementTermsFragment";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This returns only when the new orientation matches the recorded one. Any other
        // orientation reaches the close below.
        if (newConfig.orientation == SDKConst.mOrientation) {
            return;
        }

        // The user-center callback may be absent, so it is checked before close(). This fragment
        // is dismissed either way.
        if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
            UserCenterManager.getInstance().getUserCenterCallback().close();
        }

        // dismissAllowingStateLoss lets the dismissal go ahead even if the host has already saved
        // its state during the configuration change.
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        // Leaving multi-window mode keeps the page open; only entering it closes the user center
        // and dismisses.
        if (!isInMultiWindowMode) {
            return;
        }

        if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
            UserCenterManager.getInstance().getUserCenterCallback().close();
        }

        this.dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Full-screen root with the outside dim colour behind the centred panel; setContentView
        // adds everything else into it.
        RelativeLayout rlp = new RelativeLayout(mContext);
        rlp.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        rlp.setLayoutParams(layoutParams);

        setContentView(rlp);

        return rlp;
    }

    /**
     * Only one callback is kept, so a later call replaces the earlier one, and passing null turns
     * off result reporting.
     */
    public void setFragmentResultCallback(FragmentResultCallback v) {
        mCallback = v;
    }

    @Override
    protected boolean onBackPressed() {
        handlerDialogDismiss("onBackPressed");
        return true;
    }

    @Override
    protected String onDialogPageName() {
        return "terms";
    }
}
