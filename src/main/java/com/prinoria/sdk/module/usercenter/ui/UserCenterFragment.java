/*
 * Builds, entirely in code, a user-center panel: a full-screen root holding a centered box with a
 * title bar, a close button and a two-column grid of menu entries. onCreateView loads the four
 * localized labels into mItems, then init() fills mList with the entries allowed for the current
 * login type and config, and setContent() draws the panel with a GridAdapter over that list. A
 * grid tap dispatches on the entry's type to open a child fragment, usually hiding this one until
 * the child reports back. Closing by button, back key, an orientation change or entering
 * multi-window notifies the UserCenterManager callback and then dismisses.
 */
package com.prinoria.sdk.module.usercenter.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoria.sdk.R;
import com.prinoria.sdk.base.ui.BaseFragment;
import com.prinoria.sdk.callback.FragmentResultCallback;
import com.prinoria.sdk.constant.SDKConfig;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.locale.LocaleManager;
import com.prinoria.sdk.module.login.bean.CurrentUser;
import com.prinoria.sdk.module.usercenter.UserCenterManager;
import com.prinoria.sdk.utils.ResourceUtils;
import com.prinoria.sdk.utils.helpshift.HelpshiftLanguageMapping;
import com.prinoria.sdk.utils.helpshift.HelpshiftUtils;
import com.prinoria.sdk.utils.ui.NoDoubleItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserCenterFragment extends BaseFragment {

    /**
     * Entries shown in the grid, rebuilt in place by init(); grid positions index this list, so
     * after removals a position no longer equals type minus one.
     */
    private List<MenuItem> mList = new ArrayList<>();
    /**
     * Localized labels in the fixed order account management, clear token, agreement, game
     * management; set in onCreateView before init() reads it by index.
     */
    private String[] mItems;
    /**
     * Drawable ids parallel to mItems index for index; its length of 4 matches the most entries
     * init() creates.
     */
    private int[] mIds = new int[4];

    /**
     * View ids given to the parts of each grid cell so getView can find the icon and title again
     * with findViewById.
     */
    private static final int ID_ICON = 0x1301;
    private static final int ID_TITLE = 0x1302;

    /**
     * Builds one grid cell: a background of 645 by 90 units with a 56-unit icon 18 units from the
     * left and a vertically centered title 74 units in, all scaled by screen width. The icon and
     * text set here are defaults that getView overwrites per entry.
     */
    private RelativeLayout getItemView() {
        RelativeLayout item = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams lpItem = new RelativeLayout.LayoutParams(
                calPxByScreenWidth(645), calPxByScreenWidth(90));
        item.setLayoutParams(lpItem);
        item.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_item"));

        ImageView icon = new ImageView(mContext);
        icon.setId(ID_ICON);
        icon.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_icon_account_management"));
        RelativeLayout.LayoutParams lpIcon = new RelativeLayout.LayoutParams(
                calPxByScreenWidth(56), calPxByScreenWidth(56));
        lpIcon.setMargins(calPxByScreenWidth(18), 0, 0, 0);
        lpIcon.addRule(RelativeLayout.CENTER_VERTICAL);
        item.addView(icon, lpIcon);

        TextView title = new TextView(mContext);
        title.setText(getLocaleString(R.string.basicAccountManagement_title));
        title.setId(ID_TITLE);
        title.setTextColor(getColorFromResUtils("gf_sdk_usercenter_item_text_color"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        title.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpTitle.setMargins(calPxByScreenWidth(74), 0, 0, 0);
        lpTitle.addRule(RelativeLayout.CENTER_VERTICAL);
        item.addView(title, lpTitle);

        return item;
    }

    /**
     * Adapter over the entry list it is given; it keeps that list reference, so it reflects later
     * changes to mList until a new adapter replaces it.
     */
    class GridAdapter extends BaseAdapter {

        private final List<MenuItem> mListMenu;

        public GridAdapter(List<MenuItem> listMenu) {
            mListMenu = listMenu;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid shows no cells.
            return mListMenu != null ? mListMenu.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mListMenu != null ? mListMenu.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout item = getItemView();
            ImageView icon = (ImageView) item.findViewById(ID_ICON);
            TextView title = (TextView) item.findViewById(ID_TITLE);

            if (mListMenu != null) {
                MenuItem info = mListMenu.get(position);
                title.setText(info.getTitle());
                icon.setBackgroundResource(info.getIcon());

            }
            return item;
        }
    }

    /**
     * One grid entry. mType is the 1-based position of the entry in mItems and stays fixed when
     * other entries are removed, which is why clicks dispatch on it rather than on position.
     */
    static class MenuItem {
        private String mTitle;
        private int mType;
        private int mIcon;

        public int getIcon() {
            return mIcon;
        }

        public String getTitle() {
            return mTitle;
        }

        public int getType() {
            return mType;
        }

        public void setIcon(int resource) {
            mIcon = resource;
        }

        public void setTitle(String string) {
            mTitle = string;
        }

        public void setType(int i) {
            mType = i;
        }
    }

    /**
     * Shared close path: notifies the user-center callback, if one is registered, and then
     * dismisses; the from text only goes to the log.
     */
    private void handlerDialogDismiss(String from) {
        log("handlerDialogDismiss from=" + from);
        if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
            UserCenterManager.getInstance().getUserCenterCallback().close();
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes only when the new orientation differs from SDKConst.mOrientation; a configuration
        // change that keeps that orientation leaves the panel open.
        if (SDKConst.mOrientation == newConfig.orientation) {
            return;
        }
        if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
            UserCenterManager.getInstance().getUserCenterCallback().close();
        }
        dismissAllowingStateLoss();
    }

    /**
     * Returns the four labels in the order that MenuItem types and mIds follow; reordering here
     * changes which screen each type opens.
     */
    public String[] getGfSdkUserCenterItems() {
        return new String[]{getLocaleString(R.string.accountCenter_button_accountManagement),
                getLocaleString(R.string.accountCenter_button_clearToken),
                getLocaleString(R.string.accountCenter_button_accountCenterAgreement),
                getLocaleString(R.string.accountCenter_button_gameManagement)
        };
    }

    /**
     * Rebuilds mList from scratch; clearing first lets it be called again after account management
     * returns without duplicating entries.
     */
    private void init() {
        mList.clear();
        mIds[0] = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_icon_account_management");
        mIds[1] = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_clean_session");
        mIds[2] = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_terms_of_agreement");
        mIds[3] = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_icon_game_management");
        boolean unBindGrant = SDKConfig.getInstance().getEnableUnbindGrant(mContext);

        // The loop takes a prefix of mItems. Example: sLoginType 1 gives 4 entries whatever the
        // unbind flag; any other login type gives 4 with the flag on and 3 with it off, dropping
        // game management at index 3.
        int size = CurrentUser.sLoginType == 1 ? 4 : (unBindGrant ? 4 : 3);
        for (int i = 0; i < size; i++) {
            MenuItem item = new MenuItem();
            item.setTitle(mItems[i]);
            // Type is the index plus one, so types stay 1 to 4 whatever is removed later.
            item.setType(i+1);
            item.setIcon(mIds[i]);
            mList.add(item);
        }

        //没有客服url时去掉客服选项
        MenuItem menuItem = null;
        if (TextUtils.isEmpty(SDKConfig.sCustomerServiceUrl)) {
            for (MenuItem item:mList){
                if(item.getType() == 5){
                    menuItem = item;
                }
            }
        }
        if (menuItem != null) {
            mList.remove(menuItem);
        }

        //登录类型6去掉清除token选项
        MenuItem terms = null;
        // With sLoginType 6 and the unbind flag off, the list ends as account management and
        // agreement, so agreement sits at grid position 1 while its type is 3.
        if (CurrentUser.sLoginType == 6) {
            for (MenuItem item:mList){
                if(item.getType() == 2){
                    terms = item;
                }
            }
        }
        // The entry is removed after the loop ends, so the list is not changed while it is being
        // iterated.
        if (terms != null) {
            mList.remove(terms);
        }
    }

    /**
     * Called by the grid's click listener with the tapped position; looks up the entry and
     * branches on its type. Each child fragment is added without a container through the
     * activity's FragmentManager and committed allowing state loss, so a tap after the activity
     * saved its state does not throw.
     */
    private void onDoubleItemClick(RelativeLayout rlRoot, int position) {
        MenuItem menu = mList.get(position);
        FragmentManager fm = ((Activity) mContext).getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (menu.getType()) {
            case 1:
                // Hides this panel while account management is open; it comes back only through
                // the result callback below.
                hide();
                AccountManagementFragment am = new AccountManagementFragment();
                am.setFragmentResultCallback(new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int requestCode, Bundle bundle) {
                        // Only result code 1 restores the panel, and it also reruns init() and
                        // setContent(), so the entry list is recomputed from the current login
                        // type and config and the grid is rebuilt with a new adapter. Any other
                        // code leaves the panel hidden.
                        if (requestCode == 1) {
                            show();
                            init();
                            setContent(rlRoot);
                        }
                    }
                });
                Bundle bundle = new Bundle();
                bundle.putBoolean("guest_pay", false);
                am.setArguments(bundle);
                transaction.add(am, "account_management_fragment");
                transaction.commitAllowingStateLoss();
                break;
            case 2:
                // Clear token opens its fragment on top without hiding this panel and registers no
                // result callback.
                CleanSessionFragment clean = new CleanSessionFragment();
                transaction.add(clean, "clean_session_fragment");
                transaction.commitAllowingStateLoss();
                break;
            case 3:
                hide();
                AgreementTermsFragment agreement = new AgreementTermsFragment();
                // Agreement restores the panel on any result code, without rebuilding the list.
                agreement.setFragmentResultCallback((requestCode, bundle1) -> show());
                transaction.add(agreement, "terms_agreement_fragment");
                transaction.commitAllowingStateLoss();
                break;
            case 4:
                hide();
                GameManagementFragment gm = new GameManagementFragment();
                transaction.add(gm, "game_manager_fragment");
                // Game management also restores the panel on any result code; the callback is set
                // before commit is called.
                gm.setFragmentResultCallback((requestCode, bundle1) -> {
                    show();
                });
                transaction.commitAllowingStateLoss();
                break;
            case 5:
                if (SDKConst.isHelpshiftSuccess) {
                    HelpshiftUtils.getInstance().showFAQ(mContext, new HashMap<>());
                } else {
                    HelpshiftLanguageMapping type = HelpshiftLanguageMapping.getHelpshiftLanguageType(LocaleManager.getInstance().getCurLanguage());
                    Uri uri = Uri.parse(SDKConfig.sCustomerServiceUrl.replace("{language}", type.helpshiftLanguage));
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Rebuilds the whole panel into rlRoot; removeAllViews first means a second call replaces the
     * old panel instead of stacking another. rlRoot is captured by the click listener, so a later
     * rebuild targets the same root.
     */
    private void setContent(RelativeLayout rlRoot){
        rlRoot.removeAllViews();
        //外部根控件is match_parent
        RelativeLayout rlTotal = new RelativeLayout(mContext);
        rlRoot.addView(rlTotal, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        //中部主层
        RelativeLayout rlMain = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams lpVCenter = new RelativeLayout.LayoutParams(
                calPxByScreenWidth(1436), calPxByScreenWidth(585));
        rlMain.setLayoutParams(lpVCenter);
        // lpVCenter is already attached to rlMain, so this rule and the bottom margin set on it
        // further down still apply, because they change the same object.
        lpVCenter.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlMain.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_bg"));
        rlTotal.addView(rlMain);

        //中部头部总控件
        RelativeLayout rlTop = new RelativeLayout(mContext);
        // This id lets the grid area below be placed BELOW the header.
        rlTop.setId(R.id.gf_sdk_usercenter_rl_top);
        rlMain.addView(rlTop, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, calPxByScreenWidth(155)));
        rlTop.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tip_logo_big"));
        TextView tvTitle = new TextView(mContext);
        RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(getColorFromResUtils("gf_sdk_dialog_title_text_color"));
        tvTitle.setText(getLocaleString(R.string.accountCenter_title));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(14));
        tvTitle.getPaint().setFakeBoldText(true);
        lpTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
        lpVCenter.setMargins(0, 0, 0, calPxByScreenWidth(6));
        rlTop.addView(tvTitle, lpTitle);

        RelativeLayout rlClose = new RelativeLayout(mContext);
        rlClose.setGravity(Gravity.CENTER);
        // The close area is 6% of screen width wide and its icon 3% square; on a 1920-pixel-wide
        // screen that is (int)115.2 = 115 and (int)57.6 = 57 pixels.
        RelativeLayout.LayoutParams lpClose = new RelativeLayout.LayoutParams((int)(mScreenWidth * 0.06), RelativeLayout.LayoutParams.MATCH_PARENT);
        lpClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlClose.setLayoutParams(lpClose);
        rlTop.addView(rlClose, lpClose);
        ImageView iconClose = new ImageView(mContext);
        RelativeLayout.LayoutParams lpIconClose = new RelativeLayout.LayoutParams(
                (int)(mScreenWidth * 0.03), (int)(mScreenWidth * 0.03));
        lpIconClose.addRule(RelativeLayout.CENTER_IN_PARENT);
        lpIconClose.setMargins(0, 0, 0, calPxByScreenWidth(6));
        iconClose.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_close"));
        rlClose.addView(iconClose, lpIconClose);
        // The close tap goes through the same callback-then-dismiss path as the back key.
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerDialogDismiss("top right close");
            }
        });

        //中部中间层
        RelativeLayout rlGrid = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams lpGrid = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lpGrid.addRule(RelativeLayout.BELOW, R.id.gf_sdk_usercenter_rl_top);
        rlGrid.setBackgroundResource(getDrawableId("gf_sdk_content_bg"));
        rlMain.addView(rlGrid, lpGrid);

        //中部gridView
        GridView gvList = new GridView(mContext);
        // Two columns, so three entries leave one cell alone on the second row.
        gvList.setNumColumns(2);
        gvList.setHorizontalSpacing(calPxByScreenWidth(34));
        gvList.setVerticalSpacing(calPxByScreenWidth(36));
        GridAdapter adapter = new GridAdapter(mList);
        gvList.setAdapter(adapter);
        // A transparent selector removes the default press highlight, leaving each cell's own
        // background visible.
        gvList.setSelector(android.R.color.transparent);
        gvList.setOnItemClickListener(new NoDoubleItemClick(){
            @Override
            public void onClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mList as it stood when this adapter was built.
                onDoubleItemClick(rlRoot, position);
            }
        });
        RelativeLayout.LayoutParams lpGV = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpGV.setMargins(calPxByScreenWidth(56), calPxByScreenWidth(36), calPxByScreenWidth(56), 0);
        rlGrid.addView(gvList, lpGV);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only entering multi-window closes the panel; leaving it does nothing.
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

        // Labels must be loaded before init(), which reads mItems by index.
        mItems = getGfSdkUserCenterItems();

        RelativeLayout rootLayout = new RelativeLayout(mContext);
        rootLayout.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // init() must run before setContent(), since the new adapter shows whatever mList holds.
        init();
        setContent(rootLayout);

        return rootLayout;
    }

    @Override
    protected String onDialogPageName() {
        return "userCenter";
    }

    @Override
    protected boolean onBackPressed() {
        // Back closes through the same path as the close button, then returns true.
        handlerDialogDismiss("onBackPressed");
        return true;
    }

    @Override
    public String getLogTag() {
        return "UserCenterFragment";
    }

}
