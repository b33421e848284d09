/*
 * Shows a list of devices (platform icon, model and last login time) in a centred dialog and lets
 * the user remove one device or clear the others. onCreateView builds a fixed frame with a header
 * (back arrow and title) and an empty body. initData then points the device list at SDKConst.mList
 * and posts a message to mHandler, which fills the body with either the empty-state view or the
 * device list. A delete tap records the row position in index and, once the confirmation dialog
 * returns 0, calls UserCenterApi; the two GFSDKCallback fields then update the shared list and
 * redraw the body. Back press, the arrow, an orientation change and entering multi-window mode all
 * dismiss the dialog.
 */
package com.prinoria.sdk.module.usercenter.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prinoria.sdk.R;
import com.prinoria.sdk.base.ui.BaseFragment;
import com.prinoria.sdk.callback.FragmentResultCallback;
import com.prinoria.sdk.callback.GFSDKCallback;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.locale.ResourceHelper;
import com.prinoria.sdk.module.login.bean.DeviceItem;
import com.prinoria.sdk.module.usercenter.UserCenterApi;
import com.prinoria.sdk.module.usercenter.UserCenterManager;
import com.prinoria.sdk.utils.LoadingUtils;
import com.prinoria.sdk.utils.LogHelper;
import com.prinoria.sdk.utils.ResourceUtils;
import com.prinoria.sdk.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class AdvancedDeviceManagementFragment extends BaseFragment {

    /**
     * Receives result type 1 with null data when the dialog is closed by the back arrow or a back
     * press. It stays null, and nothing is reported, unless setFragmentResultCallback is called
     * before then.
     */
    private FragmentResultCallback mCallback;

    /**
     * Content area under the header. setContentView creates it, and setNullView and setAllView
     * empty and refill it, so those two must not run before onCreateView.
     */
    private RelativeLayout rlBody;

    /**
     * After initData this refers to the same list object as SDKConst.mList, so removing or
     * clearing entries here changes that shared list too.
     */
    private List<DeviceItem> mList = new ArrayList<>();

    /**
     * Message codes for mHandler: 1 selects the empty-state body, 2 the device-list body.
     */
    private final int VIEW_MODEL_NULL = 1, VIEW_MODEL_ALL = 2;

    /**
     * Position of the row whose delete button was tapped last; it is -1 until the first tap.
     * clearOneCallback reads it to know which entry to remove.
     */
    private int index = -1;

    // Set view display
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Rebuilds the body according to the message code and ignores any other code.
            // Returning false lets Handler also call its own handleMessage, which does nothing by
            // default.
            switch (msg.what) {
                case VIEW_MODEL_NULL:
                    setNullView();
                    break;
                case VIEW_MODEL_ALL:
                    setAllView();
                    break;
            }
            return false;
        }
    });

    @Override
    protected String onDialogPageName() {
        return "deviceManagement";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dialog stays open only when the new orientation equals SDKConst.mOrientation. Any
        // other orientation closes the user center through its callback, if one is set, and
        // dismisses without saving state.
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
        // Only entering multi-window mode closes the dialog; leaving it does nothing here.
        if (isInMultiWindowMode) {
            if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
                UserCenterManager.getInstance().getUserCenterCallback().close();
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Full-screen translucent root; the visible panel is a fixed-size child centred inside it.
        RelativeLayout root = new RelativeLayout(mContext);
        root.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);//（translucent）
        LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        root.setLayoutParams(rootParams);
        // setContentView must run before initData so that rlBody exists when the posted handler
        // message builds the body.
        setContentView(root);
        initData();
        return root;
    }

    @Override
    protected boolean onBackPressed() {
        // Back presses take the same path as the arrow, so mCallback hears about them as well.
        handlerDialogDismiss("onBackPressed");
        return true;
    }

    private void setContentView(RelativeLayout root){
        RelativeLayout rlContainer = new RelativeLayout(mContext);
        root.addView(rlContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        RelativeLayout mRlMain;
        mRlMain = new RelativeLayout(mContext);
        // The panel size comes from calPxByScreenWidth(790) by calPxByScreenWidth(775). The
        // CENTER_IN_PARENT rule added after setLayoutParams still applies because the same params
        // object is attached.
        RelativeLayout.LayoutParams rlparams = new LayoutParams((int) (calPxByScreenWidth(790)), (int) (calPxByScreenWidth(775)));
        mRlMain.setLayoutParams(rlparams);
        rlparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRlMain.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_bg"));
        rlContainer.addView(mRlMain);

        RelativeLayout rl_top = new RelativeLayout(mContext);
        // This id lets rlBody be placed BELOW the header further down.
        rl_top.setId(R.id.gf_sdk_usercenter_rl_top);
        rl_top.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (calPxByScreenWidth(155))));
        mRlMain.addView(rl_top);
        rl_top.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tip_logo_small"));

        //header
        RelativeLayout rlArrow = new RelativeLayout(mContext);
        rlArrow.setGravity(Gravity.CENTER);
        // The back-arrow hit area is 6% of screen width and the full header height. For example, a
        // 1000 px screen gives a 60 px wide area around a 30 px square icon.
        RelativeLayout.LayoutParams arrowParams = new LayoutParams((int) (mScreenWidth * 0.06), LayoutParams.MATCH_PARENT);
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlArrow.setLayoutParams(arrowParams);
        rl_top.addView(rlArrow, arrowParams);

        ImageView iv_back_bg = new ImageView(mContext);
        LayoutParams ivBackParams = new LayoutParams((int) (mScreenWidth * 0.03), (int) (mScreenWidth * 0.03));
        iv_back_bg.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_back"));
        ivBackParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlArrow.addView(iv_back_bg, ivBackParams);
        rlArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerDialogDismiss("top left arrow back");
            }
        });

        TextView titleView = new TextView(mContext);
        LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(getColorFromResUtils("gf_sdk_dialog_title_text_color"));
        titleView.setText(getLocaleString(R.string.premiumDeviceManagement_title));
        titleView.getPaint().setFakeBoldText(true);
        titleView.setAllCaps(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(14));
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlp.setMargins(0, 0, 0, calPxByScreenWidth(6));
        rl_top.addView(titleView, rlp);
        rlBody = new RelativeLayout(mContext);

        LayoutParams mRlBodyLp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mRlBodyLp.addRule(RelativeLayout.BELOW, R.id.gf_sdk_usercenter_rl_top);
        rlBody.setBackgroundResource(getDrawableId("gf_sdk_content_bg"));
        mRlMain.addView(rlBody, mRlBodyLp);
    }

    private void handlerDialogDismiss(String from) {
        log("handlerDialogDismiss from=" + from);
        // Result type 1 with no data tells the opener the page was closed; the callback fires
        // before the dismissal.
        if (mCallback != null) {
            mCallback.onFragmentResult(1, null);
        }
        this.dismissAllowingStateLoss();
    }

    private void initData() {
        // On the first call, mList still holds the field's initial ArrayList, so this clear
        // empties only that list before the field is pointed at SDKConst.mList. The body choice is
        // then posted to mHandler rather than built inline.
        mList.clear();
        mList = SDKConst.mList;
        if (!mList.isEmpty()){
            mHandler.sendEmptyMessage(VIEW_MODEL_ALL);
        } else {
            mHandler.sendEmptyMessage(VIEW_MODEL_NULL);
        }
    }

    public void setFragmentResultCallback(FragmentResultCallback callback) {
        this.mCallback = callback;
    }

    private void setNullView(){
        rlBody.removeAllViews();
        ImageView iv_info = new ImageView(mContext);
        // The message text is placed BELOW this id. Both views are sized from mScreenWidth: a
        // width of 1000 gives a 53 px square icon (1000 × 0.41 × 0.13) and a 114 px top margin
        // (1000 × 0.41 × 0.28).
        iv_info.setId(4882);
        LayoutParams ivParams = new LayoutParams((int) (mScreenWidth *0.41 *0.13), (int) (mScreenWidth *0.41 *0.13));
        ivParams.setMargins(0, (int) (mScreenWidth *0.41 * 0.28), 0, 0);
        iv_info.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tips_info"));
        ivParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlBody.addView(iv_info,ivParams);

        TextView infoView = new TextView(mContext);
        infoView.setTextColor(getColorFromResUtils("gf_sdk_dialog_primary_text_color"));
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(9.33f));
        infoView.setGravity(Gravity.CENTER);
        infoView.setText(getLocaleString(R.string.premiumDeviceManagement_text_noneDevice));
        RelativeLayout.LayoutParams infoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        infoParams.addRule(RelativeLayout.BELOW, 4882);
        infoParams.setMargins(calPxByScreenWidth(56), (int) (mScreenWidth *0.41 * 0.02), calPxByScreenWidth(56), 0);
        rlBody.addView(infoView,infoParams);
    }

    private void setAllView(){
        // Drops any earlier body, so calling this again after a deletion redraws the whole list
        // from mList.
        rlBody.removeAllViews();
        RelativeLayout deviceLayout = new RelativeLayout(mContext);
        LayoutParams mRlDeviceLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mRlDeviceLp.setMargins(calPxByScreenWidth(56), calPxByScreenWidth(22), calPxByScreenWidth(56), 0);
        mRlDeviceLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlBody.addView(deviceLayout, mRlDeviceLp);

        //设备列表标题
        RelativeLayout rlTop = new RelativeLayout(mContext);
        // Id of the title row; the ScrollView below uses it for its BELOW rule.
        rlTop.setId(4627);
        LayoutParams lpParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        deviceLayout.addView(rlTop, lpParams);
        TextView tv_device_list = new TextView(mContext);
        tv_device_list.setText(getLocaleString(R.string.premiumDeviceManagement_text_deviceList));
        tv_device_list.setGravity(Gravity.CENTER);
        tv_device_list.setTextColor(getColorFromResUtils("gf_sdk_usercenter_item_text_color"));
        tv_device_list.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(9.33f));
        LayoutParams txtDeviceListParms = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        txtDeviceListParms.addRule(RelativeLayout.CENTER_VERTICAL);
        txtDeviceListParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlTop.addView(tv_device_list, txtDeviceListParms);

        //右上方全部清理布局
        RelativeLayout rlTopRight = getRelativeCleanLayout();
        LayoutParams topRightParams = new LayoutParams((int) (mScreenWidth * 0.41 * 0.2), LayoutParams.WRAP_CONTENT);
        topRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlTop.addView(rlTopRight, topRightParams);
        //设备列表标题右上方全部清理按钮
        TextView cleanAllBtn = new TextView(mContext);
        cleanAllBtn.setText(getLocaleString(R.string.premiumDeviceManagement_button_clearAll));
        cleanAllBtn.setTextColor(getColorFromResUtils("gf_sdk_dialog_high_light_text_color"));
        cleanAllBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(9.33f));
        cleanAllBtn.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams btnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlTopRight.addView(cleanAllBtn,btnParams);



        ScrollView scrollView = new ScrollView(mContext);
        RelativeLayout.LayoutParams lls = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lls.addRule(RelativeLayout.BELOW,4627);
        lls.setMargins(0,calPxByScreenWidth(22),0,0);
        deviceLayout.addView(scrollView, lls);

        LinearLayout lvDevices = new LinearLayout(mContext);
        lvDevices.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams llvDevices = new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (calPxByScreenWidth(467)));
        scrollView.addView(lvDevices,llvDevices);
        // Rows are built once from the current list size. The positions captured below are valid
        // only for this build, which is why a deletion rebuilds the whole body.
        int size = mList.size();
        //循环 item
        for (int i = 0; i < size; i++) {
            //item_device
            RelativeLayout  item_device = new RelativeLayout(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ((calPxByScreenWidth(123))));
            item_device.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_secondary_item"));
            params.setMargins(0,0,0, calPxByScreenWidth(30));
            lvDevices.addView(item_device, params);

            final DeviceItem deviceItem = mList.get(i);
            ImageView ivDeviceIcon= new ImageView(mContext);
            // Each row is its own RelativeLayout, so reusing this id in every row is resolved
            // within that row when the text block is placed RIGHT_OF it.
            ivDeviceIcon.setId(4628);
            RelativeLayout.LayoutParams prarmsIconDevices = new LayoutParams(
                    (int) (calPxByScreenWidth(68)), (int) (calPxByScreenWidth(68)));
            prarmsIconDevices.setMargins(calPxByScreenWidth(24), 0, calPxByScreenWidth(25), 0);
            prarmsIconDevices.addRule(RelativeLayout.CENTER_VERTICAL);
            item_device.addView(ivDeviceIcon, prarmsIconDevices);
            ivDeviceIcon.setBackgroundResource(getDrawableId(deviceItem.getPlatformIconResKey()));

            LinearLayout llTextDiv= new LinearLayout(mContext);
            llTextDiv.setId(R.id.gf_sdk_device_manage_rl_title);
            llTextDiv.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams prarmsTextDiv = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            prarmsTextDiv.addRule(RelativeLayout.RIGHT_OF, 4628);
            prarmsTextDiv.addRule(RelativeLayout.CENTER_VERTICAL);
            item_device.addView(llTextDiv, prarmsTextDiv);

            //item_device_name
            TextView tvDeviceModel = new TextView(mContext);
            // The model text is set only when it is non-empty, which leaves a blank first line
            // otherwise. The right margin keeps a long model, cut to one line with an ellipsis,
            // clear of the delete button.
            if (!TextUtils.isEmpty(deviceItem.getDeviceModel())){
                tvDeviceModel.setText(deviceItem.getDeviceModel());
            }
            tvDeviceModel.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
            tvDeviceModel.setTextColor(getColorFromResUtils("gf_sdk_usercenter_item_text_color"));
            tvDeviceModel.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            tvDeviceModel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tvDeviceModel.setMaxLines(1);
            LinearLayout.LayoutParams paramsDeviceModel = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsDeviceModel.setMargins(0, 0, calPxByScreenWidth(110), 0);
            llTextDiv.addView(tvDeviceModel, paramsDeviceModel);

            //item_device 时间
            TextView tvTime = new TextView(mContext);
            // The localized label and the value from Util.formatData are joined with no separator
            // added here.
            tvTime.setText(getLocaleString(R.string.premiumDeviceManagement_text_lastLoginTime)+ Util.formatData(deviceItem.getLastLoginTs()));
            tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(7.33f));
            tvTime.setTextColor(getColorFromResUtils("gf_sdk_usercenter_desc_text_color"));
            tvTime.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams prarmsTextUserName = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            prarmsTextUserName.setMargins(0, calPxByScreenWidth(8), 0, 0);
            llTextDiv.addView(tvTime, prarmsTextUserName);

            //item_device_delete
            RelativeLayout rlDelete = new RelativeLayout(mContext);
            // Copied to a final local so the listener captures this row's position rather than the
            // changing loop variable.
            final int position = i;
            rlDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stored in the field because clearOneCallback is shared by every row and has
                    // no other way to know which row was deleted. Only a dialog result of 0 sends
                    // the request, with this row's token; a loading indicator shows until
                    // clearOneCallback runs.
                    index = position;
                    Util.showDeviceDeletionCheckTips(mContext,getLocaleString(R.string.clearSpecifiedDevice_title),
                            getLocaleString(R.string.clearSpecifiedDevice_text_clearTip),2,true,
                            false, new FragmentResultCallback() {
                        @Override
                        public void onFragmentResult(int type, Bundle data) {
                            if (type == 0) {
                                LoadingUtils.getInstance().showLoading(mContext);
                                UserCenterApi.getInstance().clearOneDeviceToken(mContext,deviceItem.getDeviceToken(),clearOneCallback);
                            }
                        }
                    });
                }
            });
            RelativeLayout.LayoutParams deleteParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            deleteParams.setMargins(0,calPxByScreenWidth(21),0,0);
            item_device.addView(rlDelete, deleteParams);

            ImageView ivDeleteIcon= new ImageView(mContext);
            ivDeleteIcon.setId(4629);
            ivDeleteIcon.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_account_delete"));
            RelativeLayout.LayoutParams prarmsIvDeleteIcon = new LayoutParams(
                    (int) (calPxByScreenWidth(56)), (int) (calPxByScreenWidth(56)));
            prarmsIvDeleteIcon.setMargins(0,0, calPxByScreenWidth(24),0);
            rlDelete.addView(ivDeleteIcon, prarmsIvDeleteIcon);

        }


        //scrollView标志
        RelativeLayout rlTipBottom = new RelativeLayout(mContext);
        // The fading-edge strip starts hidden and is shown up front only when more than three
        // devices are listed.
        rlTipBottom.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams viewParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) calPxByScreenWidth(36));
        rlTipBottom.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_list_fading_edge"));
        viewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        deviceLayout.addView(rlTipBottom, viewParams);
        if (mList.size() > 3){
            rlTipBottom.setVisibility(View.VISIBLE);
        }
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only drag moves update the strip. At the top it is shown; when scroll offset
                // plus view height equals the content height (the bottom), it is hidden; in
                // between it is shown only with more than three devices. Returning false lets the
                // ScrollView still scroll.
                if(motionEvent.getAction()== MotionEvent.ACTION_MOVE) {
                    // 当前 ScrollView 滑动到顶部了
                    if (view.getScrollY() == 0) {
                        rlTipBottom.setVisibility(View.VISIBLE);
                    } else if ((view.getScrollY() + view.getHeight()) == ((ScrollView) view).getChildAt(0).getMeasuredHeight()) {
                        // 当前 ScrollView 滑动到底部了
                        rlTipBottom.setVisibility(View.INVISIBLE);
                    } else {
                        if (mList.size() > 3){
                            rlTipBottom.setVisibility(View.VISIBLE);
                        }
                    }
                }
                return false;
            }
        });
    }

    //右上方全部清理布局
    private RelativeLayout getRelativeCleanLayout() {
        RelativeLayout rlTopRight = new RelativeLayout(mContext);
        // A confirmation result of 0 shows a loading indicator and starts clearOtherDeviceToken
        // with clearCallback; any other result does nothing.
        rlTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.showTips(mContext,getLocaleString(R.string.clearSpecifiedDevice_title),
                        getLocaleString(R.string.clearAllToken_text_clearAllTip),2, true,
                        false, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int type, Bundle data) {
                        if (type == 0) {
                            LoadingUtils.getInstance().showLoading(mContext);
                            UserCenterApi.getInstance().clearOtherDeviceToken(mContext,clearCallback);
                        }
                    }
                });
            }
        });
        return rlTopRight;
    }

    GFSDKCallback clearCallback = new GFSDKCallback() {
        @Override
        public void onResult(int code, String data) {
            // Loading is dismissed first in every branch. On success the shared list is emptied
            // and the empty-state view is drawn directly rather than through mHandler.
            LoadingUtils.getInstance().dismissLoading();
            if (code == 0) {
                    mList.clear();
                    setNullView();
                Util.ToastMessage(mContext,getLocaleString(R.string.toast_operationSuccess));
            } else if (code == 103) {
                Util.ToastMessage(mContext, data);
            } else {
                if (!TextUtils.isEmpty(data)) {
                    Util.ToastMessage(mContext, data);
                } else {
                    Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                }
            }
        }
    };

    GFSDKCallback clearOneCallback = new GFSDKCallback() {
        @Override
        public void onResult(int code, String data) {
            LogHelper.Log("clearOneCallback++++++++++++" + code + "++++++++++++" + data);
            LoadingUtils.getInstance().dismissLoading();
            if (code == 0) {
                // The bounds check skips removal when no row was recorded (-1) or the list has
                // already shrunk, yet the redraw and success toast still follow. Example: with
                // three devices and row 1 deleted, the list drops to two and the rebuild gives the
                // remaining rows positions 0 and 1.
                if (index >= 0 && index < mList.size()) {
                    mList.remove(index);
                }
                // The redraw goes through mHandler, so the empty-state view replaces the list once
                // the last device is removed.
                if (!mList.isEmpty()){
                    mHandler.sendEmptyMessage(VIEW_MODEL_ALL);
                } else {
                    mHandler.sendEmptyMessage(VIEW_MODEL_NULL);
                }
                Util.ToastMessage(mContext,getLocaleString(R.string.toast_deviceClearSuccess));
            } else if (code == 103) {
                Util.ToastMessage(mContext, data);
            } else {
                if (!TextUtils.isEmpty(data)) {
                    Util.ToastMessage(mContext, data);
                } else {
                    Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                }
            }
        }
    };

}
