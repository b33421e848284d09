/*
 * Serves as the Unity host activity that passes game script calls to the U8SDK singleton and sends
 * results back to Unity by name. Most public methods called from Unity queue the matching U8SDK
 * call on its main or working thread and return at once. Results come back later through
 * UnityU8SDKListener, which calls sendCallback to deliver a named message to the callback
 * GameObject. Only the first instance registers in s_inst; the static permission methods reach
 * that instance. In onCreate it also builds proxy activities named in manifest meta-data, and most
 * lifecycle overrides forward each event to U8SDK, then the superclass, then every proxy.
 */
package com.u8.sdk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.u8.sdk.plugin.U8CommonExtension;
import com.u8.sdk.plugin.U8PluginFactory;
import com.u8.sdk.plugin.U8User;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class U8UnityContext extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Meta-data key read in onCreate; its value is a "|"-separated list of fully qualified proxy
     * class names.
     */
    private static final String KEY_META_RPOXY_ACTIVITY = "proxy_activity";

    /**
     *  各种回调值
     */
    public static final String SDK_VERSION = "0.1.0";

    // 回调GameObject名字
    public static final String CALLBACK_GAMEOBJECT_NAME = "(u8sdk_callback)";

    // Init回调
    public static final String CALLBACK_INIT = "OnInitResult";

    // LoadExtraConfig回调
    public static final String CALLBACK_LOAD_EXTRA_CONFIG = "OnLoadExtraConfig";

    // Login中断
    public static final String CALLBACK_LOGIN_INVALID = "OnLoginInvalid";

    // Login繁忙，展示loading
    public static final String CALLBACK_LOGIN_SHOW_LOADING = "OnLoginShouldLoading";

    // 登录结果回调
    public static final String CALLBACK_LOGIN_RESULT = "OnLoginResult";

    // 登出结果回调
    public static final String CALLBACK_LOGOUT_RESULT = "OnLogout";

    // 获得OauthToken回调
    public static final String CALLBACK_GET_OAUTH2TOKEN = "OnGetOauth2Token";

    // 获得商品列表回调
    public static final String CALLBACK_QUERY_PRODUCT_LIST = "OnQueryProductList";

    // 获得已购买DLC回调
    public static final String CALLBACK_QUERY_PURCHASED_DLC_LIST = "OnQueryPurchasedDLCList";

    // 支付过程繁忙，展示loading
    public static final String CALLBACK_PAY_SHOW_LOADING = "OnPayShouldLoading";

    // 支付结果回调
    public static final String CALLBACK_PAY_RESULT = "OnPayResult";

    // 扩展信息 - 账号绑定信息回调
    public static final String CALLBACK_GET_BIND = "OnGetBinding";

    // 扩展信息 - 主动上报成就回调
    public static final String CALLBACK_ON_REPORT_ACHIEVEMENT = "OnReportAchievement";

    // 扩展信息 - 主动删除账号回调
    public static final String CALLBACK_ON_DELETE_ACCOUNT = "OnDeleteAccount";

    // 扩展信息 - 展示闪屏协议
    public static final String CALLBACK_ON_DISPLAY_SPLASH_PROTOCOL = "OnDisplaySplashProtocol";

    // 扩展信息 - 其他
    public static final String CALLBACK_COMMON_EXT = "OnExtraInfo";

    /**
     *  成员变量
     */
    // U8SDK主Listener
    private UnityU8SDKListener m_u8MainListener;

    // 权限回调结果
    private PermissionResultListener m_permissionResultListener;

    // Proxy Activity 列表
    private ArrayList<U8ProxyActivity> m_proxyActivities = new ArrayList<>();

    /**
     *  静态变量，Unity接管包
     */
    private static U8UnityContext s_inst = null;

    /**
     * Static entry that answers through the registered instance; returns false when none is
     * registered, which is the case before onCreate or after the live instance is destroyed.
     */
    public static synchronized boolean checkPermission(String permission) {
        if (s_inst != null) return s_inst.s_checkPermission(permission);
        else return false;
    }

    /**
     * Returns true only when every permission is already held. It returns false both when no
     * instance is registered and when a system request had to be started; in the second case the
     * answer arrives later through the listener.
     */
    public static synchronized boolean requestPermission(String[] permissions, PermissionResultListener listener) {
        if (s_inst != null) return s_inst.s_requestPermission(permissions, listener);
        else return false;
    }

    /**
     *  下面暴露给Unity的函数
     */
    public void sendCallback(String name, String data) {
        // Null data is sent as an empty string, while a null name sends nothing at all. Every
        // message goes to the single callback GameObject, with name picking the Unity method.
        if (data == null) data = "";
        if (name != null) UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, name, data);
    }

    public void setData(int type, String data) {
        Log.d("U8UnityContext", "set data with #type=" + type + ", #params=" + data);
        // The same type and data go to both the plugin factory and the common extension, on the
        // working thread, so this call returns before either has applied them.
        U8SDK.getInstance().runOnWorkingThread(() -> {
            U8PluginFactory.getInstance().setData(type, data);
            U8CommonExtension.getInstance().setData(type, data);
        });
    }

    /**
     * Type 3 is answered here, without consulting any plugin. Any other type asks the common
     * extension first, then the plugin factory. A null answer or "NOT_IMPL" in any letter case
     * counts as unimplemented and falls through. For example, "not_impl" from the extension and
     * "abc" from the plugin yields "abc"; if both are unimplemented the result is null.
     */
    public String getData(int type, String params) {
        // Log
        Log.d("U8UnityContext", "get data with #type=" + type + ", #params=" + params);
        switch(type) {
            case 3: // 设备GUID
                return U8BaseTools.getDeviceGUID(this);
            default:
                break;
        }
        // 首先检查CommonExtension
        String data = U8CommonExtension.getInstance().getData(type, params);
        if (data != null && !data.equalsIgnoreCase("NOT_IMPL")) return data;
        String dataPlugin = U8PluginFactory.getInstance().getData(type, params);
        if (dataPlugin != null && !dataPlugin.equalsIgnoreCase("NOT_IMPL")) return dataPlugin;
        return null;
    }

    // SDK初始化，游戏应该调用此函数初始化SDK，具体逻辑需要看第三方文档，SDK主要是放在MainThread里异步处理
    public void init(int env) {
        // The int env is turned into its decimal string, so 2 becomes "2". The call returns before
        // init runs, and results reach Unity only through the listener, where code 0 maps to
        // OnInitResult.
        U8SDK.getInstance().runOnMainThread(() -> U8SDK.getInstance().init(String.valueOf(env)));
    }

    // 加载第三方渠道的配置，一般支付SDK进行初始化
    public void loadExtraConfig() {
        U8SDK.getInstance().runOnWorkingThread(() -> U8SDK.getInstance().loadExtraConfig());
    }

    // 登录
    public void login() {
        U8SDK.getInstance().runOnMainThread(() -> U8SDK.getInstance().login());
    }

    public void logout() {
        U8SDK.getInstance().runOnMainThread(() -> U8SDK.getInstance().logout());
    }

    public void pay(String productId, String productName, String extraInfo) {
        U8SDK.getInstance().runOnMainThread(() -> U8SDK.getInstance().pay(productId, productName, extraInfo));
    }

    public void queryPurchasedDLCList() {
        U8SDK.getInstance().runOnWorkingThread(() -> U8SDK.getInstance().queryPurchasedDLCList());
    }

    public void queryProductList() {
        U8SDK.getInstance().runOnWorkingThread(() -> U8SDK.getInstance().queryProductList());
    }

    /**
     * Unlike its neighbours, this is not posted to a thread and runs on whatever thread Unity
     * calls it from.
     */
    public void submitEvent(int type, String data) {
        U8SDK.getInstance().submitEvent(type, data);
    }

    public void updateApp() {
        U8SDK.getInstance().runOnMainThread(() -> U8SDK.getInstance().updateApp());
    }

    public void showAccountCenter() {
        U8SDK.getInstance().runOnMainThread(() -> U8User.getInstance().showAccountCenter());
    }

    /**
     * This getter and the three below run synchronously on the caller's thread and return the
     * SDK's answer directly.
     */
    public boolean isSupportedAccountCenter() {
        return U8User.getInstance().hasAccountCenter();
    }

    public int getChannelId() {
        return U8SDK.getInstance().getChannelId();
    }

    // 设置语言
    public boolean setLanguage(String language) {
        return U8SDK.getInstance().setSdkLanguage(language);
    }

    // 设置渠道环境
    public boolean setEnv(String env) {
        return U8SDK.getInstance().setSdkEnv(env);
    }

    // OAuth2 Token获取
    public void getOauth2Token() {
        U8SDK.getInstance().runOnWorkingThread(() -> U8SDK.getInstance().getOauth2Token());
    }

    // 扩展功能包1: 获取账号关联信息
    public void getBindingCode() {
        U8SDK.getInstance().runOnWorkingThread(() -> U8SDK.getInstance().getBindingCode());
    }

    // 扩展功能包2: 主动上报成就信息
    public void reportAchievement(String achievementId) {
        U8SDK.getInstance().runOnWorkingThread(() -> U8SDK.getInstance().reportAchievement(achievementId));
    }

    // 扩展功能包5: 主动删除账号
    public void deleteAccount(String callbackScene) {
        U8SDK.getInstance().runOnWorkingThread(() -> U8SDK.getInstance().deleteAccount(callbackScene));
    }

    // 扩展功能包6: 用户协议单独展示
    public void displaySplashProtocol() {
        U8SDK.getInstance().runOnMainThread(() -> U8SDK.getInstance().displaySplashProtocol());
    }

    /**
     *  下面为生命周期代码
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Order here is SDK first, then the superclass, then each proxy; the other lifecycle
        // forwards follow the same pattern.
        U8SDK.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
        for (U8ProxyActivity activity : m_proxyActivities) {
            if (activity != null) activity.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // 检查是否重复启动
        if (s_inst == null) s_inst = this;
        else {
            // A second instance closes itself and returns before any listener or proxy is set up,
            // so its proxy list stays empty and s_inst keeps pointing at the first instance.
            finish();
            return;
        }

        // 初始化Listener
        if (m_u8MainListener == null) m_u8MainListener = new UnityU8SDKListener(this);
        // The listener keeps a reference to this activity and uses it to send every SDK result
        // back to Unity.
        U8SDK.getInstance().setU8BridgeListener(m_u8MainListener);

        // 查询托管Activity
        String[] proxyActivities = null;
        try {
            // Reads meta-data from this activity's own manifest entry. Any exception is only
            // printed, which leaves proxyActivities null so that no proxies are created.
            ActivityInfo ai = getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                String meta_p = ai.metaData.getString(KEY_META_RPOXY_ACTIVITY);
                if (meta_p != null) {
                    // split takes a regex, so "|" must be escaped to match literally; each part is
                    // then trimmed, so "a.B | c.D" gives "a.B" and "c.D".
                    proxyActivities = meta_p.split("\\|");
                    for (int i = 0, len = proxyActivities.length; i < len; i++) {
                        proxyActivities[i] = proxyActivities[i].trim();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 托管管理器（其实就是托管管理Activity）
        m_proxyActivities.clear();
        if (proxyActivities != null && proxyActivities.length > 0) {
            for (String proxy : proxyActivities) {
                try {
                    Class<U8ProxyActivity> superClass = U8ProxyActivity.class;
                    // Each name is loaded by reflection and must name a U8ProxyActivity subclass
                    // with a public constructor taking U8UnityContext. A missing class, wrong type
                    // or absent constructor is logged and skipped, and the remaining names still
                    // load.
                    Class<?> childClass = Class.forName(proxy);
                    if (!superClass.isAssignableFrom(childClass)) {
                        throw new Exception();
                    }
                    Constructor<U8ProxyActivity> ctr = (Constructor<U8ProxyActivity>) childClass.getConstructor(U8UnityContext.class);
                    U8ProxyActivity proxyActivity = ctr.newInstance(this);
                    m_proxyActivities.add(proxyActivity);
                } catch (Exception e) {
                    Log.e("U8UnityContext", String.format("%s is not a valid proxy activity", proxy));
                }
            }
        }
        // 逐个触发Proxy Activity 的生命周期:Create
        for (U8ProxyActivity activity : m_proxyActivities) {
            // onProxyCreate is called only after every proxy has been built, and before U8SDK's
            // pluginInit and onCreate run.
            activity.onProxyCreate();
        }

        // U8SDK初始化
        U8SDK.getInstance().pluginInit(this);
        // pluginInit receives this activity before U8SDK.onCreate is called.
        U8SDK.getInstance().onCreate();
    }

    @Override
    public void onDestroy() {
        // Unlike the other forwards, proxies are torn down before the superclass, and the
        // superclass runs last.
        U8SDK.getInstance().onDestroy();
        for (U8ProxyActivity activity : m_proxyActivities) {
            if (activity != null) activity.onProxyDestroy();
        }
        // The check stops a destroyed duplicate instance from unregistering the live one.
        if (s_inst == this) s_inst = null;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        U8SDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
        for (U8ProxyActivity activity : m_proxyActivities) {
            if (activity != null) activity.onProxyNewIntent(intent);
        }
    }

    @Override
    public void onPause() {
        U8SDK.getInstance().onPause();
        super.onPause();
        for (U8ProxyActivity activity : m_proxyActivities) {
            if (activity != null) activity.onProxyPause();
        }
    }

    @Override
    public void onResume() {
        U8SDK.getInstance().onResume();
        super.onResume();
        // After the superclass resumes, the Unity player is also resumed explicitly and told it
        // has window focus.
        mUnityPlayer.resume();
        mUnityPlayer.windowFocusChanged(true);
        for (U8ProxyActivity activity : m_proxyActivities) {
            if (activity != null) activity.onProxyResume();
        }
    }

    @Override
    public void onStop() {
        U8SDK.getInstance().onStop();
        super.onStop();
        for (U8ProxyActivity activity : m_proxyActivities) {
            if (activity != null) activity.onProxyStop();
        }
    }

    @Override
    public void onStart() {
        U8SDK.getInstance().onStart();
        super.onStart();
        for (U8ProxyActivity activity : m_proxyActivities) {
            if (activity != null) activity.onProxyStart();
        }
    }

    @Override
    public void onRestart() {
        U8SDK.getInstance().onRestart();
        super.onRestart();
        for (U8ProxyActivity activity : m_proxyActivities) {
            if (activity != null) activity.onProxyRestart();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        for (U8ProxyActivity activity : m_proxyActivities) {
            // Proxies see the result after both U8SDK and the superclass have handled it.
            if (activity != null) activity.onProxyActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 is handled, which is the code s_requestPermission uses; results for
        // any other code are only passed to the superclass.
        switch (requestCode) {
            case 1: // 请求权限结果回调
                // result is true only if grantResults is non-empty and no entry in it differs
                // from PERMISSION_GRANTED.
                boolean result = grantResults.length > 0;
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        result = false;
                        break;
                    }
                }
                // The listener called is the one saved by the most recent s_requestPermission
                // call, and a null listener means the result is dropped.
                if (m_permissionResultListener != null) {
                    m_permissionResultListener.result(result);
                }
                break;
        }
    }

    public boolean s_checkPermission(String permission) {
        // Checks only this app's grant state and never prompts the user.
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * The listener is saved before the check, even when no request ends up being made. If all
     * permissions are held, it returns true and the listener is not called. An empty array also
     * returns true without a request, because the loop never clears result.
     */
    public boolean s_requestPermission(String[] permissions, PermissionResultListener listener) {
        // step1: 保存listener
        m_permissionResultListener = listener;
        // step2: 检查是否已经有权限
        boolean result = true;
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }

        if (!result) {
            // Request code 1 ties this request to the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, 1);
        }

        return result;
    }
}
