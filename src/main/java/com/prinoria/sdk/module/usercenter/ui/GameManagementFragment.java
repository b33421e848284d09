/*
 * Builds the user center's game-management dialog: a header with a back arrow and title, and under
 * it up to two rows, for device management and account deletion. The device row is always added
 * but is hidden unless CurrentUser.sLoginType is 1. The deletion row is added only when SDKConfig
 * enables unbind grant. Tapping the device row fetches the device list into the shared
 * SDKConst.mList, hides this page and adds AdvancedDeviceManagementFragment, whose result shows
 * this page again; the deletion row hides and reshows this page the same way through
 * Util.showDeleteAccountFragment. The back arrow and the back key report code 1 to the callback
 * set by setFragmentResultCallback and dismiss; an orientation change or entering multi-window
 * mode closes the whole user center.
 */
package com.prinoria.sdk.module.usercenter.ui;

import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.prinoria.sdk.locale.ResourceHelper;
import com.prinoria.sdk.module.login.bean.CurrentUser;
import com.prinoria.sdk.module.login.bean.DeviceItem;
import com.prinoria.sdk.module.usercenter.UserCenterApi;
import com.prinoria.sdk.module.usercenter.UserCenterManager;
import com.prinoria.sdk.utils.LoadingUtils;
import com.prinoria.sdk.utils.LogHelper;
import com.prinoria.sdk.utils.ResourceUtils;
import com.prinoria.sdk.utils.Util;
import com.prinoria.sdk.utils.ui.NoDoubleClick;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameManagementFragment extends BaseFragment {

    /**
     * Set through setFragmentResultCallback and possibly null. It receives (1, null) when this
     * page is dismissed by the back arrow or the back key.
     */
    private FragmentResultCallback mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        RelativeLayout root = new RelativeLayout(mContext);
        root.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);
        root.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        root.setLayerType(View.LAYER_TYPE_SOFTWARE,
                null);
        // This calls the private builder below, not an Activity method; it fills root with the
        // whole dialog tree.
        setContentView(root);
        return root;
    }

    @Override
    protected boolean onBackPressed() {
        handlerDialogDismiss("onBackPressed");
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change that keeps SDKConst.mOrientation is ignored; any other
        // orientation closes the user center and dismisses this page.
        if (newConfig.orientation == SDKConst.mOrientation) {
            return;
        }

        if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
            UserCenterManager.getInstance().getUserCenterCallback().close();
        }

        dismissAllowingStateLoss();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only entering multi-window mode closes the page; leaving it does nothing.
        if (isInMultiWindowMode) {
            if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
                UserCenterManager.getInstance().getUserCenterCallback().close();
            }

            dismissAllowingStateLoss();
        }
    }

    @Override
    protected String onDialogPageName() {
        return "gameManagement";
    }

    private void setContentView(RelativeLayout root) {
        RelativeLayout contentView = new RelativeLayout(mContext);
        root.addView(contentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout mDialogRl = new RelativeLayout(mContext);
        // The box has a fixed size of 790 by 775 in calPxByScreenWidth units; centerContent fills
        // whatever height remains below the 155-unit header.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(calPxByScreenWidth(790), calPxByScreenWidth(775));
        mDialogRl.setLayoutParams(params);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mDialogRl.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_bg"));
        contentView.addView(mDialogRl);

        RelativeLayout relativeLayoutMiddle = new RelativeLayout(mContext);
        relativeLayoutMiddle.setId(R.id.gf_sdk_usercenter_rl_top);
        relativeLayoutMiddle.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, calPxByScreenWidth(155)));
        mDialogRl.addView(relativeLayoutMiddle);
        relativeLayoutMiddle.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tip_logo_small"));

        RelativeLayout layout_back = new RelativeLayout(mContext);
        layout_back.setGravity(Gravity.CENTER);
        // The tap area for the back arrow is 6% of the screen width and spans the header's full
        // height, and the icon is 3% square, e.g. 115 px and 57 px on a 1920 px screen.
        RelativeLayout.LayoutParams params_back = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.06), RelativeLayout.LayoutParams.MATCH_PARENT);
        params_back.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layout_back.setLayoutParams(params_back);
        relativeLayoutMiddle.addView(layout_back, params_back);

        ImageView imageBack = new ImageView(mContext);
        RelativeLayout.LayoutParams params_ic = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.03), (int) (mScreenWidth * 0.03));
        imageBack.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_back"));
        params_ic.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout_back.addView(imageBack, params_ic);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerDialogDismiss("top left arrow back");
            }
        });

        TextView tv_title = new TextView(mContext);
        RelativeLayout.LayoutParams params_text = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setTextColor(getColorFromResUtils("gf_sdk_dialog_title_text_color"));
        tv_title.setText(getLocaleString(R.string.gameManagement_title));
        tv_title.getPaint().setFakeBoldText(true);
        tv_title.setAllCaps(true);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(14));
        params_text.addRule(RelativeLayout.CENTER_IN_PARENT);
        params_text.setMargins(0, 0, 0, calPxByScreenWidth(6));
        relativeLayoutMiddle.addView(tv_title, params_text);

        RelativeLayout centerContent = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The content area is anchored below the header through the header's id.
        params4.addRule(RelativeLayout.BELOW, R.id.gf_sdk_usercenter_rl_top);
        centerContent.setLayoutParams(params4);
        centerContent.setBackgroundResource(getDrawableId("gf_sdk_content_bg"));
        mDialogRl.addView(centerContent);

        // The device row is added first and in every case, only set GONE for other login types.
        // This keeps the id that the deletion row's BELOW rule refers to inside the same parent.
        View managerLayout = getDeviceManagerLayout();
        centerContent.addView(managerLayout);
        if (CurrentUser.sLoginType != 1) {
            managerLayout.setVisibility(View.GONE);
        }
        // The deletion row exists only when this config flag is on, so there can be zero, one or
        // two visible rows.
        boolean enableUnbindGrant = SDKConfig.getInstance().getEnableUnbindGrant(mContext);
        if (enableUnbindGrant) {
            centerContent.addView(getAccountDeleteLayout());
        }
    }

    /**
     * Each call makes a new AdvancedDeviceManagementFragment. Its result, whatever the code, calls
     * show(), undoing the hide() done just before it is committed.
     */
    private AdvancedDeviceManagementFragment getAdvancedDeviceManagementFragment() {
        AdvancedDeviceManagementFragment advancedDeviceManagementFragment = new AdvancedDeviceManagementFragment();
        advancedDeviceManagementFragment.setFragmentResultCallback(new FragmentResultCallback() {
            @Override
            public void onFragmentResult(int i, Bundle bundle) {
                show();
            }
        });
        return advancedDeviceManagementFragment;
    }

    private View getDeviceManagerLayout() {
        RelativeLayout level1_4 = new RelativeLayout(mContext);
        // Each row is 0.41 × 0.88 of the screen width, e.g. 692 px on a 1920 px screen, and 90
        // units high.
        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41 * 0.88), calPxByScreenWidth(90));
        level1_4.setId(R.id.gf_sdk_usercenter_settings_device_manage);
        level1_4.setOnClickListener(new NoDoubleClick() {
            @Override
            public void onNoDoubleClick(View v) {
                // The transaction is begun before the request so the callback can add the fragment
                // to it; it is committed only after a successful parse.
                FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                LoadingUtils.getInstance().showLoading(mContext);
                // The shared static list is emptied before each fetch so that entries from an
                // earlier fetch do not pile up.
                SDKConst.mList.clear();
                UserCenterApi.getInstance().getDeviceTokenList(mContext, (code, message) -> {
                    LogHelper.Log("getDeviceTokenList++++++++++" + code + "+++++++++++" + message);
                    // The loading indicator is dismissed first, whatever the result code.
                    LoadingUtils.getInstance().dismissLoading();
                    if (code == 0) {
                        try {
                            // The body must hold a "devices" array whose entries each have
                            // platform, deviceToken, deviceModel and lastLoginTs. A missing key or
                            // wrong type throws JSONException, which shows the network-error
                            // toast; any items already added stay in SDKConst.mList.
                            JSONObject json = new JSONObject(message);
                            JSONArray jsonArray = json.getJSONArray("devices");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    DeviceItem item = new DeviceItem();
                                    item.setPlatform(jsonObject.getInt("platform"));
                                    item.setDeviceToken(jsonObject.getString("deviceToken"));
                                    item.setDeviceModel(jsonObject.getString("deviceModel"));
                                    item.setLastLoginTs(jsonObject.getLong("lastLoginTs"));
                                    SDKConst.mList.add(item);
                                }
                            }
                            LogHelper.Log("size+++++++++++" + SDKConst.mList.size());
                            // A list of any size passes this check, including an empty one, so
                            // every parsed response hides this page and opens the advanced page.
                            if (SDKConst.mList.size() >= 0) {
                                hide();
                                transaction.add(getAdvancedDeviceManagementFragment(), "advanced_management_fragment");
                                // commitAllowingStateLoss lets the commit go through even if the
                                // activity's state has already been saved.
                                transaction.commitAllowingStateLoss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(GameManagementFragment.this.mContext));

                        }
                    } else {
                        // On a non-zero code the server's message is shown when present; otherwise
                        // the localized network-error text is shown.
                        if (!TextUtils.isEmpty(message)) {
                            Util.ToastMessage(mContext, message);
                        } else {
                            Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(GameManagementFragment.this.mContext));
                        }

                    }
                });
            }
        });

        level1_4.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_secondary_item"));
        params6.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params6.setMargins(0, calPxByScreenWidth(36), 0, 0);
        level1_4.setLayoutParams(params6);

        ImageView cancelAccountImage = new ImageView(mContext);
        // Id 100 is used only as the anchor for this row's title, which is placed RIGHT_OF it.
        cancelAccountImage.setId(100);
        cancelAccountImage.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_icon_devices_management"));
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(calPxByScreenWidth(56), calPxByScreenWidth(56));
        params5.addRule(RelativeLayout.CENTER_VERTICAL);
        params5.setMargins(calPxByScreenWidth(24), 0, calPxByScreenWidth(8), 0);
        level1_4.addView(cancelAccountImage, params5);

        TextView tvTitle = new TextView(mContext);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvTitle.setText(getLocaleString(R.string.gameManagement_text_deviceManagement));
        tvTitle.setTextColor(getColorFromResUtils("gf_sdk_usercenter_item_text_color"));
        tvTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvParams.addRule(RelativeLayout.RIGHT_OF, 100);
        tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
        level1_4.addView(tvTitle, tvParams);

        // Margins are set after addView; this still works because the view holds the same params
        // object until layout.
        tvParams.setMargins(0, 0, 0, 0);
        RelativeLayout item_bt = new RelativeLayout(mContext);
        // The right-hand group fills the row height so its tip and arrow centre vertically.
        RelativeLayout.LayoutParams item_bt_pms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        item_bt_pms.setMargins(0, 0, calPxByScreenWidth(24), 0);
        item_bt_pms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        level1_4.addView(item_bt, item_bt_pms);

        TextView tvTip = new TextView(mContext);
        // This id anchors the arrow, which sits RIGHT_OF the tip text inside item_bt.
        tvTip.setId(17895697);
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvTip.setText(getLocaleString(R.string.gameManagement_button_deviceManagement));
        tvTip.setGravity(Gravity.CENTER);
        tipParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tvTip.setTextColor(getColorFromResUtils("gf_sdk_usercenter_item_tip_color"));
        tvTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(9.33f));
        item_bt.addView(tvTip, tipParams);

        ImageView arrow = new ImageView(mContext);
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(calPxByScreenWidth(56), calPxByScreenWidth(56));
        arrowParams.addRule(RelativeLayout.RIGHT_OF, 17895697);
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrow.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_triangle_right"));
        item_bt.addView(arrow, arrowParams);
        return level1_4;
    }

    private View getAccountDeleteLayout() {
        RelativeLayout level1_4 = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41 * 0.88), calPxByScreenWidth(90));
        level1_4.setId(R.id.gf_sdk_usercenter_settings_account_delete);
        level1_4.setOnClickListener(new NoDoubleClick() {
            @Override
            public void onNoDoubleClick(View v) {
                // This page is hidden before the delete flow is shown; the flow's result, whatever
                // the code, shows this page again.
                hide();
                Util.showDeleteAccountFragment(getActivity(), (code, bundle) -> show());
            }
        });
        params6.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Placed under the device row by id. When that row is GONE, the layout falls back to the
        // top of the parent.
        params6.addRule(RelativeLayout.BELOW, R.id.gf_sdk_usercenter_settings_device_manage);
        level1_4.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_secondary_item"));
        // The gap under the device row is 30 units. When sLoginType is not 1 the device row is
        // hidden and this row comes first, so it takes the device row's 36-unit top margin
        // instead.
        params6.setMargins(0, calPxByScreenWidth(30), 0, 0);
        if (CurrentUser.sLoginType != 1) {
            params6.setMargins(0, calPxByScreenWidth(36), 0, 0);
        }
        level1_4.setLayoutParams(params6);

        ImageView cancelAccountImage = new ImageView(mContext);
        // Id 101 anchors this row's title, as 100 does in the device row; both ids are only used
        // among siblings of their own row.
        cancelAccountImage.setId(101);
        cancelAccountImage.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_cancel_account"));
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(calPxByScreenWidth(56), calPxByScreenWidth(56));
        params5.addRule(RelativeLayout.CENTER_VERTICAL);
        params5.setMargins(calPxByScreenWidth(24), 0, calPxByScreenWidth(8), 0);
        level1_4.addView(cancelAccountImage, params5);

        TextView tvTitle = new TextView(mContext);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvTitle.setText(getLocaleString(R.string.accountCenter_button_cancelOpenid));
        tvTitle.setTextColor(getColorFromResUtils("gf_sdk_usercenter_item_text_color"));
        tvTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvParams.addRule(RelativeLayout.RIGHT_OF, 101);
        tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
        level1_4.addView(tvTitle, tvParams);

        tvParams.setMargins(0, 0, 0, 0);
        RelativeLayout item_bt = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams item_bt_pms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        item_bt_pms.setMargins(0, 0, calPxByScreenWidth(24), 0);
        item_bt_pms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        level1_4.addView(item_bt, item_bt_pms);

        TextView tvTip = new TextView(mContext);
        // This id anchors this row's arrow, which is placed RIGHT_OF the tip.
        tvTip.setId(17895698);

        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvTip.setText(getLocaleString(R.string.gameManagement_button_cancelOpenid));
        tvTip.setGravity(Gravity.CENTER);
        tipParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tvTip.setTextColor(getColorFromResUtils("gf_sdk_usercenter_item_tip_color"));
        tvTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(9.33f));
        item_bt.addView(tvTip, tipParams);

        ImageView arrow = new ImageView(mContext);
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(calPxByScreenWidth(56), calPxByScreenWidth(56));
        arrowParams.addRule(RelativeLayout.RIGHT_OF, 17895698);
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrow.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_triangle_right"));
        item_bt.addView(arrow, arrowParams);
        return level1_4;
    }

    /**
     * The back arrow and the back key share this path: notify the callback with code 1 and a null
     * bundle, then dismiss.
     */
    private void handlerDialogDismiss(String from) {
        log("handlerDialogDismiss from=" + from);
        if (mCallback != null) {
            mCallback.onFragmentResult(1, null);
        }
        dismissAllowingStateLoss();
    }

    @Override
    public String getLogTag() {
        return "GameManagementFragment";
    }

    /**
     * Holds one callback; a later call replaces it, and it must be set before the page is
     * dismissed for the result to be delivered.
     */
    public void setFragmentResultCallback(FragmentResultCallback callback) {
        mCallback = callback;
    }
}
