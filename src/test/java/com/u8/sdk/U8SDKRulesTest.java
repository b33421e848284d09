/*
 * Checks the U8 layer's refusal and recovery rules through UnityDriver, which launches
 * U8UnityContext afresh for each test and reads back the JSON that each callback sends to Unity.
 * Tests call the activity's Unity-facing methods, or U8SDK's login callback directly, and compare
 * the replies with exact JSON strings. Because await consumes messages in order, two awaits for
 * the same callback read the first reply and then the second.
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;

import com.prinoria.sdk.LoginKit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the U8 jobs rest on: states, busy flags, the cached config, login codes and captcha. */
@RunWith(RobolectricTestRunner.class)
public class U8SDKRulesTest {
    private UnityDriver unity;

    @Before
    public void launch() throws Exception {
        unity = new UnityDriver();
    }

    @After
    public void quit() throws Exception {
        unity.quit();
    }

    @Test
    public void initWhileInitialisingIsRefused() throws Exception {
        // The second init is issued while the first is still running, so the refused call's code 1
        // reaches Unity before the first call's code 0.
        unity.unity.init(1);
        unity.unity.init(1);
        assertEquals("{\"code\":1}", unity.await("OnInitResult"));
        assertEquals("{\"code\":0}", unity.await("OnInitResult"));
    }

    @Test
    public void initOfAnUnknownAppFailsWithoutACachedConfig() throws Exception {
        // With no config cached by an earlier init, app id 99 ends in code 3.
        unity.unity.init(99);
        assertEquals("{\"code\":3}", unity.await("OnInitResult"));
    }

    @Test
    public void initFallsBackOnTheCachedConfig() throws Exception {
        unity.unity.init(1);
        unity.await("OnInitResult");
        // The quit and the new driver reset the U8SDK singleton, yet init(99) then succeeds, so it
        // takes the config cached by the init(1) above instead of failing as in the previous test.
        unity.quit();
        unity = new UnityDriver();
        unity.unity.init(99);
        assertEquals("{\"code\":0}", unity.await("OnInitResult"));
    }

    @Test
    public void jobsBeforeTheirStateAreRefused() throws Exception {
        // Nothing has been initialised, and each job answers with its own code (login 5, product
        // list 1, DLC list 2), so every reply is matched exactly.
        unity.unity.login();
        assertEquals("{\"code\":5}", unity.await("OnLoginResult"));
        unity.unity.queryProductList();
        assertEquals("{\"code\":1}", unity.await("OnQueryProductList"));
        unity.unity.pay("gem_60", "60 Gems", "");
        assertEquals("{\"code\":5}", unity.await("OnPayResult"));
        unity.unity.queryPurchasedDLCList();
        assertEquals("{\"code\":2}", unity.await("OnQueryPurchasedDLCList"));
        unity.unity.getBindingCode();
        assertEquals("{\"code\":2}", unity.await("OnGetBinding"));
        unity.unity.reportAchievement("{\"achievement\":[]}");
        assertEquals("{\"code\":2}", unity.await("OnReportAchievement"));
    }

    @Test
    public void logoutEndsTheBindingSession() throws Exception {
        unity.loggedIn();
        unity.unity.logout();
        unity.await("OnLogout");
        unity.unity.getBindingCode();
        assertEquals("{\"code\":2}", unity.await("OnGetBinding"));
    }

    @Test
    public void payNeedsAProductOrSignParams() throws Exception {
        unity.loggedIn();
        // Neither a product nor sign params gives code 7 with error -30000. An unknown product id
        // gets through that check and fails later with error 5.
        unity.unity.pay("", "", "");
        assertEquals("{\"code\":7,\"data\":{\"error\":\"-30000\"}}", unity.await("OnPayResult"));
        unity.unity.pay("no_such_product", "", "");
        assertEquals("{\"code\":7,\"data\":{\"error\":\"5\"}}", unity.await("OnPayResult"));
    }

    @Test
    public void anAccountBannedSinceItsSignInGetsTheBanFromTheU8Grant() throws Exception {
        unity.unity.init(1);
        unity.await("OnInitResult");
        // The nanoTime suffix makes the email new on each run, so the stub user is always created
        // fresh.
        String email = "banned" + System.nanoTime() + "@mail.example";
        JSONObject account = new JSONObject().put("email", email).put("password", UnityDriver.PASSWORD);
        // The account JSON is copied before deviceTokens is added, so the body reused for the
        // token request below carries only the email and password.
        LoginKit.server("/stub/user", new JSONObject(account.toString()).put("deviceTokens", new JSONArray().put("d1")));
        String token = LoginKit.server("/user/auth/v1/token_by_email_password", account).getString("token");
        String code = LoginKit.server("/user/oauth2/v2/grant", new JSONObject().put("token", token).put("deviceToken", "d1")).getString("code");
        // For example, if now is 1000000 s, the ban runs from 996400 to 1003600. It started an
        // hour ago and ends an hour from now, after the grant code was issued.
        long end = System.currentTimeMillis() / 1000 + 3600;
        LoginKit.server("/stub/user", new JSONObject().put("email", email).put("banStartTs", end - 7200).put("banEndTs", end));

        // Hands the grant code straight to U8SDK, bypassing the login screens, so the ban can only
        // come from the U8 grant step.
        U8SDK.getInstance().onU8SDKLoginResult(0, new JSONObject().put("code", code).put("type", 1).toString());
        JSONObject result = new JSONObject(unity.await("OnLoginResult"));
        assertEquals(3, result.getInt("code"));
        assertEquals(end, result.getJSONObject("data").getLong("banEndTs"));
    }

    @Test
    public void aSpentLoginCodeFailsAndTheNextLoginPassesACaptcha() throws Exception {
        unity.unity.init(1);
        unity.await("OnInitResult");
        U8SDK.getInstance().onU8SDKLoginResult(0, "{\"code\":\"spent\",\"type\":1}");
        assertEquals("{\"code\":7,\"data\":{\"error\":\"401\"}}", unity.await("OnLoginResult"));

        unity.startLogin();
        UnityDriver.press(unity.awaitDialog("I am human").getWindow().getDecorView(), "I am human");
        assertEquals(0, new JSONObject(unity.await("OnLoginResult")).getInt("code"));
    }
}
