/*
 * Seeds the bound list from the caller and draws one row per configured login type of 2 to 5 at
 * once. It then asks the server for the current list, which replaces the seed and redraws the
 * rows. Each row's label and action come from whether its type is in that list. A successful bind
 * or unbind starts the same fetch again, so the rows always follow the latest server answer.
 */
package com.prinoria.sdk.module.usercenter.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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
import com.prinoria.sdk.callback.FragmentResultCallback;
import com.prinoria.sdk.constant.SDKConfig;
import com.prinoria.sdk.module.login.bean.LoginType;
import com.prinoria.sdk.module.login.third.ThirdLogin;
import com.prinoria.sdk.module.usercenter.UserCenterApi;
import com.prinoria.sdk.module.usercenter.bean.ThirdParty;
import com.prinoria.sdk.statistic.EventPageTracker;
import com.prinoria.sdk.statistic.EventProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The associated accounts: one row for each third-party login the config offers, bound or not.
 * A row's button binds or unbinds it through ThirdLogin (bindType 1 and 2). The bound accounts are
 * asked of the server whenever the page opens or a bind or unbind succeeds; leaving reports 1.
 */
public class AssociatedAccountFragment extends UserCenterCardFragment {
    /**
     * Both arrays are indexed by login type, so type 4 gives Apple and gf_sdk_icon_apple. Slots 0
     * and 1 are blank because setRows skips types below 2.
     */
    private static final String[] NAMES = {"", "", "Google", "Facebook", "Apple", "Twitter"};
    private static final String[] ICONS = {"", "", "gf_sdk_icon_google", "gf_sdk_icon_facebook", "gf_sdk_icon_apple", "gf_sdk_icon_twitter"};

    /**
     * Holds the bound accounts: setRows reads it to label each row, and loadList replaces it with
     * the server's answer.
     */
    private final List<ThirdParty> mList = new ArrayList<>();
    /**
     * Null until onCreateView builds it; loadList ignores a reply while it is null.
     */
    private LinearLayout llRows;

    /**
     * The caller's elements are copied into mList, so later changes to the caller's list do not
     * reach this page. The context must be an Activity for the cast.
     */
    public static void show(Context context, List<ThirdParty> list, FragmentResultCallback callback) {
        AssociatedAccountFragment fragment = new AssociatedAccountFragment();
        fragment.mList.addAll(list);
        fragment.mCallback = callback;
        ((Activity) context).getFragmentManager().beginTransaction().add(fragment, "associated_account_fragment").commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        llRows = new LinearLayout(mContext);
        llRows.setOrientation(LinearLayout.VERTICAL);
        llRows.setBackgroundResource(getDrawableId("gf_sdk_content_bg"));
        llRows.setPadding(calPxByScreenWidth(56), 0, calPxByScreenWidth(56), calPxByScreenWidth(36));
        // The rows are drawn from the seeded list first, so the page has content before the server
        // answers.
        RelativeLayout root = cardPage(getLocaleString(R.string.premiumAccountManagement_text_associatedAccount), llRows);
        setRows();
        loadList();
        return root;
    }

    private void loadList() {
        // Only code 0 is used. Any other code, or a JSON parse error, leaves the drawn rows
        // unchanged.
        UserCenterApi.getInstance().getThirdPartyList(mContext, (code, msg) -> {
            if (code != 0 || llRows == null) {
                return;
            }
            try {
                JSONArray array = new JSONObject(msg).getJSONArray("thirdParty");
                mList.clear();
                // For example, {"thirdParty":[{"channelId":2},{"channelId":4}]} makes the Google
                // and Apple rows show unbind.
                for (int i = 0; i < array.length(); i++) {
                    mList.add(new ThirdParty(array.getJSONObject(i).getInt("channelId")));
                }
                setRows();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Linear scan by login type. Duplicates change nothing, and an empty list makes every row show
     * bind.
     */
    private boolean isBound(int loginType) {
        for (ThirdParty thirdParty : mList) {
            if (thirdParty.getLoginType() == loginType) {
                return true;
            }
        }
        return false;
    }

    private void setRows() {
        // Clearing first keeps a redraw from stacking new rows under the old ones.
        llRows.removeAllViews();
        // Rows follow the order of SDKConfig.sListLogin, and a type listed twice gets two rows.
        // Skipping types outside 2 to 5 keeps the NAMES and ICONS lookups inside their six slots.
        for (LoginType loginType : SDKConfig.sListLogin) {
            int type = loginType.getLoginTypeId();
            if (type < 2 || type > 5) {
                continue;
            }
            RelativeLayout row = new RelativeLayout(mContext);
            row.setBackgroundResource(getDrawableId("gf_sdk_user_center_secondary_item"));
            LinearLayout.LayoutParams lpRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, calPxByScreenWidth(90));
            lpRow.setMargins(0, calPxByScreenWidth(30), 0, 0);
            llRows.addView(row, lpRow);

            ImageView icon = new ImageView(mContext);
            icon.setBackgroundResource(getDrawableId(ICONS[type]));
            RelativeLayout.LayoutParams lpIcon = new RelativeLayout.LayoutParams(calPxByScreenWidth(56), calPxByScreenWidth(56));
            lpIcon.addRule(RelativeLayout.CENTER_VERTICAL);
            lpIcon.setMargins(calPxByScreenWidth(24), 0, 0, 0);
            row.addView(icon, lpIcon);

            TextView name = new TextView(mContext);
            name.setText(NAMES[type]);
            name.setTextColor(getColorFromResUtils("gf_sdk_usercenter_item_text_color"));
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
            RelativeLayout.LayoutParams lpName = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpName.addRule(RelativeLayout.CENTER_VERTICAL);
            lpName.setMargins(calPxByScreenWidth(96), 0, 0, 0);
            row.addView(name, lpName);

            // Captured when the row is drawn; the click below uses it, so the action always
            // matches the label shown.
            boolean bound = isBound(type);
            TextView button = new TextView(mContext);
            button.setGravity(Gravity.CENTER);
            button.setText(getLocaleString(bound ? R.string.associatedAccount_button_unbind : R.string.associatedAccount_button_bind));
            button.setTextColor(getColorFromResUtils("gf_sdk_usercenter_item_tip_color"));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(9.33f));
            RelativeLayout.LayoutParams lpButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lpButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lpButton.setMargins(0, 0, calPxByScreenWidth(24), 0);
            row.addView(button, lpButton);
            button.setOnClickListener(v -> {
                // The event is tagged with this page's name and with the page EventPageTracker
                // reports as last, before the third-party flow starts.
                EventProperty property = EventProperty.obtain("").page(onDialogPageName())
                        .fromPage(EventPageTracker.getLastPage()).loginModelAndLoginTypeAndThirdPartyType();
                // The second argument is 2 to unbind an account that is bound and 1 to bind one.
                // Only code 0 refetches and redraws every row; any other code leaves this page as
                // it is.
                ThirdLogin.getInstance().onThirdLogin(mContext, bound ? 2 : 1, type, property, (code, msg) -> {
                    if (code == 0) {
                        loadList();
                    }
                });
            });
        }
    }

    @Override
    protected String onDialogPageName() {
        return "associatedAccount";
    }

    @Override
    public String getLogTag() {
        return "AssociatedAccountFragment";
    }
}
