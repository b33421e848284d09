/*
 * Base for the card-style user-centre pages. A subclass builds its content view and passes it with
 * a title to cardPage, which wraps it in the dimmed root and card and returns the view for
 * onCreateView. The back arrow and the back key share one dismiss path. That path logs where the
 * close came from, closes the fragment, and sends 1 with null data to mCallback when it is set.
 */
package com.prinoria.sdk.module.usercenter.ui;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoria.sdk.R;
import com.prinoria.sdk.base.ui.BaseFragment;
import com.prinoria.sdk.callback.FragmentResultCallback;

/**
 * A user-centre page on a card: a title bar with a back arrow over the page's content. The back
 * arrow or key closes it and reports 1 to the callback.
 */
abstract class UserCenterCardFragment extends BaseFragment {
    /**
     * Set by subclasses before the page is shown; while null, results are dropped.
     */
    protected FragmentResultCallback mCallback;

    /** The card, centred on the dimmed screen, with the title bar over content; returns the root. */
    protected RelativeLayout cardPage(String titleText, View content) {
        RelativeLayout root = new RelativeLayout(mContext);
        root.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);

        RelativeLayout card = new RelativeLayout(mContext);
        card.setBackgroundResource(getDrawableId("gf_sdk_user_center_bg"));
        // The card width is 41% of the screen width, so a 1920-wide screen gives (int) 787.2 = 787
        // px. Its height follows the content.
        RelativeLayout.LayoutParams lpCard = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41), RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpCard.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(card, lpCard);

        RelativeLayout top = new RelativeLayout(mContext);
        // The content below is placed under this bar through the BELOW rule on this id.
        top.setId(R.id.gf_sdk_usercenter_rl_top);
        top.setBackgroundResource(getDrawableId("gf_sdk_tip_logo_small"));
        card.addView(top, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, calPxByScreenWidth(155)));
        TextView title = new TextView(mContext);
        title.getPaint().setFakeBoldText(true);
        title.setText(titleText);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(14));
        title.setTextColor(getColorFromResUtils("gf_sdk_dialog_title_text_color"));
        RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
        top.addView(title, lpTitle);
        ImageView back = new ImageView(mContext);
        back.setBackgroundResource(getDrawableId("gf_sdk_btn_back"));
        RelativeLayout.LayoutParams lpBack = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.03), (int) (mScreenWidth * 0.03));
        lpBack.addRule(RelativeLayout.CENTER_VERTICAL);
        lpBack.setMargins(calPxByScreenWidth(28), 0, 0, 0);
        top.addView(back, lpBack);
        back.setOnClickListener(v -> handlerDialogDismiss("top left back arrow"));

        RelativeLayout.LayoutParams lpContent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpContent.addRule(RelativeLayout.BELOW, R.id.gf_sdk_usercenter_rl_top);
        // The content is added last, under the bar; its padding and background come from the
        // subclass.
        card.addView(content, lpContent);
        return root;
    }

    private void handlerDialogDismiss(String from) {
        log("handlerDialogDismiss from=" + from);
        // The page is dismissed first, so the caller's handler runs after this page has begun to
        // close.
        dismissAllowingStateLoss();
        if (mCallback != null) {
            mCallback.onFragmentResult(1, null);
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Returning true reports the key as consumed here.
        handlerDialogDismiss("onBackPressed");
        return true;
    }
}
