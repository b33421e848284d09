package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.u8.sdk.SplashProtocolActivity;
import com.u8.sdk.U8UnityContext;
import com.u8.sdk.UnityDriver;
import com.u8.sdk.language.Language;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host example that the README's start command runs: Android (Robolectric) starts the
 * Application (U8Application, with the RMS library stand-in) and the manifest's launcher activity
 * (U8UnityContext), then this class does Unity's part, job after job; the Unity stand-in prints
 * each message that comes back ("UnitySendMessage ...").
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private static void step(String what) {
        System.out.println("== " + what);
    }

    @Test
    public void run() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        UnityDriver unity = new UnityDriver();
        U8UnityContext game = unity.unity;
        System.out.println("launcher activity: " + game.getClass().getName() + ", channel " + game.getChannelId());

        step("privacy notice: reject, read again, accept");
        game.displaySplashProtocol();
        unity.settle(50);
        Activity notice = unity.startedActivity(game, SplashProtocolActivity.class).get();
        UnityDriver.press(notice.getWindow().getDecorView(), Language.getInstance().getCancel());
        UnityDriver.press(UnityDriver.latestDialog().getWindow().getDecorView(), Language.getInstance().getReRead());
        UnityDriver.press(notice.getWindow().getDecorView(), Language.getInstance().getAccept());
        unity.await("OnDisplaySplashProtocol");

        step("setLanguage en-us, setEnv prod (before init): " + game.setLanguage("en-us") + ", " + game.setEnv("prod"));

        step("init");
        game.init(1);
        unity.await("OnInitResult");

        step("loadExtraConfig");
        game.loadExtraConfig();
        unity.await("OnLoadExtraConfig");

        step("login, through the account SDK's screens");
        unity.login();

        step("getOauth2Token");
        game.getOauth2Token();
        unity.await("OnGetOauth2Token");

        step("queryProductList");
        game.queryProductList();
        unity.await("OnQueryProductList");

        step("queryPurchasedDLCList");
        game.queryPurchasedDLCList();
        unity.await("OnQueryPurchasedDLCList");

        step("pay gem_60 (the Play Billing stand-in takes no money unless a test approves it: the player cancels)");
        game.pay("gem_60", "60 Gems", "");
        unity.payThroughScreens();
        unity.await("OnPayResult");

        step("getBindingCode");
        game.getBindingCode();
        unity.await("OnGetBinding");

        step("reportAchievement, then one that is not JSON");
        game.reportAchievement("{\"achievement\":[{\"id\":\"first_win\",\"progress\":100}]}");
        unity.await("OnReportAchievement");
        game.reportAchievement("first_win");
        unity.await("OnReportAchievement");

        step("submitEvent 1 (registration) and 2 (character login)");
        game.submitEvent(1, "{\"roleId\":\"r-1\",\"roleName\":\"Vega\",\"serverId\":\"s-1\",\"serverName\":\"Asia\"}");
        game.submitEvent(2, "{\"roleId\":\"r-1\",\"roleName\":\"Vega\",\"serverId\":\"s-1\",\"serverName\":\"Asia\"}");

        step("updateApp");
        game.updateApp();
        unity.settle(50);
        Intent store = shadowOf(game).getNextStartedActivity();
        System.out.println("opened: " + (store == null ? null : store.getAction() + " " + store.getDataString()));

        step("showAccountCenter (supported: " + game.isSupportedAccountCenter() + ")");
        game.showAccountCenter();
        unity.settle(200);
        System.out.println("on screen: " + unity.screens());

        step("getData(3), the device GUID: " + game.getData(3, ""));

        step("checkPermission / requestPermission READ_EXTERNAL_STORAGE");
        String storage = Manifest.permission.READ_EXTERNAL_STORAGE;
        System.out.println("checkPermission: " + U8UnityContext.checkPermission(storage));
        System.out.println("requestPermission: " + U8UnityContext.requestPermission(new String[]{storage},
                granted -> System.out.println("permission result: " + granted)));
        shadowOf(game.getApplication()).grantPermissions(storage);
        game.onRequestPermissionsResult(1, new String[]{storage}, new int[]{PackageManager.PERMISSION_GRANTED});
        System.out.println("checkPermission: " + U8UnityContext.checkPermission(storage));

        step("deleteAccount");
        game.deleteAccount("settings");
        unity.await("OnDeleteAccount");

        step("logout");
        game.logout();
        unity.await("OnLogout");

        System.out.println("messages sent to Unity: " + UnityPlayer.messages.size());
        unity.quit();
    }
}
