/*
 * Base Activity that removes the title bar and stores the adapted screen size and a locale-wrapped
 * context in onCreate. It reapplies an immersive, translucent-bar window setup each time it
 * pauses. Subclasses convert design units to pixels from the stored size and look up resources by
 * name. They override onNoDoubleClick rather than onClick, which drops clicks less than one second
 * apart. The back key is ignored.
 */
package com.prinoria.sdk.base.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.prinoria.sdk.locale.LocaleManager;
import com.prinoria.sdk.utils.Android15Utils;
import com.prinoria.sdk.utils.ResourceUtils;

/**
 * 组件基类Activity
 */
public class BaseActivity extends Activity implements View.OnClickListener {
    /**
     * 屏幕宽度
     */
    public int screenWidth;

    /**
     * 屏幕高度
     */
    public int screenHeight;

    protected Context mContext;
    
    /**
     * Minimum gap in milliseconds between two clicks that both reach onNoDoubleClick.
     */
    private final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    /**
     * 语言上下文包装器，用于多语言支持
     */
    protected Context mLocaleContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager
                .LayoutParams.SOFT_INPUT_ADJUST_PAN);

        screenHeight = Android15Utils.getAdapterHeight(this);
        screenWidth = Android15Utils.getAdapterWidth(this);
        mContext = this;

        mLocaleContext = LocaleManager.getInstance().wrapContextWithLocale(this);
    }

    /**
     * 获取语言包装后的字符串资源
     *
     * @param resId 字符串资源ID
     * @return 对应语言的字符串
     */
    public String getLocaleString(int resId) {
        // Falls back to wrapping here when onCreate has not set the wrapper yet.
        if (mLocaleContext == null) {
            mLocaleContext = LocaleManager.getInstance().wrapContextWithLocale(this);
        }
        return mLocaleContext.getString(resId);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Reapplies the immersive window setup on every pause.
        hideUI();
    }


    /**
     * Makes the window focusable again, applies the cutout mode, makes the status and navigation
     * bars translucent, and puts the flags from getUiOptions on the decor view.
     */
    public void hideUI() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        Android15Utils.INSTANCE.setWindowCutoutMode(getWindow());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        int uiOptions = getUiOptions();
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onBackPressed() {
        // 不响应返回键
    }

    /**
     * Only turns fullscreen on; passing false leaves the current flags unchanged.
     */
    public void setFullScreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Scales sp against a 320-unit reference on the shorter screen side, e.g. 16 sp on a 1080 px
     * short side gives (16 / 320) * 1080 = 54 px; returns 0 until onCreate sets the size.
     */
    public int sp2pixel(float sp) {
        int screenSize = Math.min(screenWidth, screenHeight);
        int pixel = (int) ((sp / 320.0f) * screenSize);
        return pixel;
    }

    public int dip2pixel(float dip) {
        // Fixed ratio that ignores screen density: 3 dip gives 10 px.
        return (int) (dip / 0.3f);
    }

    /**
     * Scales from a 1920-wide design: 960 on a 2400 px wide screen gives 1200 px.
     */
    protected int calPxByScreenWidth(float width) {
        int pixel = (int) ((width / 1920.0f) * screenWidth);
        return pixel;
    }

    protected int getColorId(String colorName) {
        return ResourceUtils.getInstance().getColor(this, colorName);
    }

    protected int getDrawableId(String drawableId) {
        return ResourceUtils.getInstance().getDrawableId(this, drawableId);
    }

    private static int getUiOptions() {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        return uiOptions;
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // The timestamp updates even for dropped clicks, so taps that keep arriving less than a
        // second apart never get through.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            onNoDoubleClick(v);
        }
        lastClickTime = currentTime;
    }

    public void onNoDoubleClick(View v){
        //重写父类的点击事件
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }
}
