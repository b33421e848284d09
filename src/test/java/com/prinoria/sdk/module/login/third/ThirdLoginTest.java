/*
 * Drives third-party sign-in from the game's login call through the login page's provider views
 * and the page each one opens. The provider's answer is then delivered as an activity result or
 * handed to the kit. Each test builds its own LoginKit, which owns the activity, the callback list
 * and the page lookups. The helpers here start the Facebook activity and answer it with a token,
 * or make Google Play appear installed. Assertions check the callback string, the login type and
 * nickname left in CurrentUser, the toasts shown, and which pages remain. The sign-in activity is
 * always started and taken from the shadow before its result is received.
 */
package com.prinoria.sdk.module.login.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.facebook.AccessToken;
import com.facebook.login.LoginClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Status;
import com.prinoria.sdk.LoginKit;
import com.prinoria.sdk.R;
import com.prinoria.sdk.locale.LocaleManager;
import com.prinoria.sdk.locale.ResourceHelper;
import com.prinoria.sdk.module.login.bean.CurrentUser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Third-party login (ThirdLogin) from the game's login call, through the login page's provider
 * icons, against the account server stand-in. The providers' sign-in services are not here: each
 * test hands the page the provider's answer the way the provider's library hands it back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = LoginKit.PHONE)
public class ThirdLoginTest {

    /** The game logs in and the user picks Facebook: facebook-login starts its login activity. */
    private static ShadowActivity.IntentForResult openFacebook(LoginKit kit) throws Exception {
        // Clicking view 3 on the login page root is expected to open facebook_login_fragment,
        // which then starts the sign-in activity.
        kit.login();
        LoginKit.root(kit.page("login_fragment")).findViewById(3).performClick();
        kit.page("facebook_login_fragment");
        // Runs 300 ms of main-looper time so that the pending activity start has happened before
        // it is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // getNextStartedActivityForResult removes the record it returns, so each started activity
        // is answered once.
        return shadowOf(kit.activity).getNextStartedActivityForResult();
    }

    /** Facebook's login activity answers with its token result, as facebook-login reads it back. */
    private static void facebookAnswers(Activity activity, ShadowActivity.IntentForResult started, String userId) {
        // Fails at once if any activity other than Facebook's was started.
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
        // The login request travels inside the intent; its application id and permissions are
        // reused so the token matches what was asked for.
        LoginClient.Request request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token string is "fb-" plus the user id; the remaining null arguments leave the
        // token's other fields unset.
        AccessToken token = new AccessToken("fb-" + userId, request.getApplicationId(), userId, request.getPermissions(),
                null, null, null, null, null, null, null);
        // The result is put under the key facebook-login reads back in its activity result.
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token));
        // Delivers the answer with RESULT_OK to the activity's result handling, which passes it on
        // to facebook-login.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void aNewFacebookUserAgreesAndGetsACode() throws Exception {
        LoginKit kit = new LoginKit("third-test");
        // A random user id makes this Facebook user new to the server.
        facebookAnswers(kit.activity, openFacebook(kit), UUID.randomUUID().toString());

        // no account has this Facebook user yet: the agreement comes first
        Fragment prompt = kit.page("protocol_prompt_fragment");
        LoginKit.tickAgreement(prompt);
        kit.press(prompt, R.string.loginAgreementUpdate_button_ok);
        LoginKit.waitFor(() -> !kit.results.isEmpty());
        assertEquals(1, kit.results.size());
        // Exactly one callback: 0, a space, then 32 word characters.
        assertTrue(kit.results.get(0), kit.results.get(0).matches("0 \\w{32}"));
        // After the Facebook flow the login type kept in CurrentUser is 3.
        assertEquals(3, CurrentUser.sLoginType);
        assertNull(kit.shown("login_fragment"));
    }

    @Test
    public void cancellingOnFacebookSaysSoAndTheLoginPageStays() throws Exception {
        LoginKit kit = new LoginKit("third-test");
        ShadowActivity.IntentForResult started = openFacebook(kit);
        // A cancel comes back with no data intent at all.
        shadowOf(kit.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);

        // Exactly one toast, the cancel text in the kit's locale.
        assertEquals(Collections.singletonList(LocaleManager.getString(kit.activity, R.string.toast_cancelAuthorization)), kit.toasts());
        assertNull(kit.shown("facebook_login_fragment"));
        assertNotNull(kit.shown("login_fragment"));
        assertTrue(kit.results.isEmpty());
    }

    @Test
    public void appleSignsInAKnownAccountWithoutAPrompt() throws Exception {
        LoginKit kit = new LoginKit("third-test");
        // appleAccount creates the linked account first and returns the id that is then passed as
        // the token.
        String appleId = LoginKit.appleAccount(new JSONObject());
        kit.login();
        // oauthSignIn hands provider 4 a query-style answer whose token is the Apple id itself.
        kit.oauthSignIn(4, "token=" + appleId);
        LoginKit.waitFor(() -> !kit.results.isEmpty());
        assertTrue(kit.results.toString(), kit.results.get(0).matches("0 \\w{32}"));
        assertEquals("Ann", CurrentUser.sNickName);
        // The account already exists, so no agreement prompt appears.
        assertNull(kit.shown("protocol_prompt_fragment"));
    }

    @Test
    public void aProviderErrorIsShownWithItsStatusAndTheLoginPageStays() throws Exception {
        LoginKit kit = new LoginKit("third-test");
        kit.login();
        // This answer carries only an error status and no token.
        kit.oauthSignIn(5, "status=access_denied");
        // The expected toast is built by ResourceHelper from the provider name Twitter and the raw
        // status string.
        assertEquals(Collections.singletonList(ResourceHelper.getOAuthFailedText(kit.activity, "Twitter", "access_denied")), kit.toasts());
        assertTrue(kit.results.isEmpty());
        assertNotNull(kit.shown("login_fragment"));
    }

    /**
     * The device has Google Play (the Play Store and Play services, signed as Google signs them:
     * play-services-basement's own copy of that certificate).
     */
    private static void googlePlayOnTheDevice() throws Exception {
        // Reads the library's bundled certificate list by reflection; its first entry supplies the
        // signature bytes used below.
        Field certs = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        certs.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certs.get(null))[0]));
        // Installs both the Play Store and the Play services packages, each signed with that
        // certificate and enabled.
        for (String name : new String[]{"com.android.vending", "com.google.android.gms"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // The version equals the library's required code, so the version check passes.
            info.versionCode = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[]{google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // 0 is the success result, so the test goes no further unless the availability check
        // agrees with the setup.
        assertEquals(0, GooglePlayServicesUtil.isGooglePlayServicesAvailable(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void googleSignsInAKnownAccount() throws Exception {
        // Play must appear installed before the kit is created and the Google page checks for it.
        googlePlayOnTheDevice();
        LoginKit kit = new LoginKit("third-test");
        String googleId = "google-" + UUID.randomUUID();
        // Links googleId under provider key "2" to a new server account with nickname Gil and the
        // current agreement already accepted.
        LoginKit.server("/stub/user", new JSONObject().put("thirdParty", new JSONObject().put("2", googleId))
                .put("nickName", "Gil").put("isLatestUserAgreement", true));
        kit.login();
        LoginKit.root(kit.page("login_fragment")).findViewById(2).performClick();
        kit.page("google_login_fragment");
        // The sign-in activity may start later than the page, so the test polls with peek, which
        // leaves the record in place, and then takes it.
        LoginKit.waitFor(() -> shadowOf(kit.activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(kit.activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", started.intent.getAction());

        // Google's sign-in activity answers with the account (id token = the user's Google id here),
        // built from the JSON form play-services-auth keeps accounts in
        GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject().put("id", "1").put("tokenId", googleId)
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", "x").put("grantedScopes", new JSONArray()).toString());
        // The account's expiry is set one hour ahead in seconds (current milliseconds divided by
        // 1000, plus 3600), and it is delivered with a success status under the extras keys the
        // sign-in answer uses.
        shadowOf(kit.activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));

        LoginKit.waitFor(() -> !kit.results.isEmpty());
        assertTrue(kit.results.toString(), kit.results.get(0).matches("0 \\w{32}"));
        assertEquals("Gil", CurrentUser.sNickName);
        // After the Google flow the login type is 2, and the Google page has closed.
        assertEquals(2, CurrentUser.sLoginType);
        assertNull(kit.shown("google_login_fragment"));
    }

    @Test
    public void googleWithoutPlayServicesOnTheDeviceSaysSo() throws Exception {
        LoginKit kit = new LoginKit("third-test");
        kit.login();
        LoginKit.root(kit.page("login_fragment")).findViewById(2).performClick();
        // Without the Play packages installed, availability is non-zero, and that same status goes
        // into the expected toast.
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(kit.activity);
        assertNotEquals(0, status);
        assertEquals(Collections.singletonList(ResourceHelper.getOAuthFailedText(kit.activity, "Google", status)), kit.toasts());
        // No Google page opens, and nothing reaches the game.
        assertNull(kit.shown("google_login_fragment"));
        assertTrue(kit.results.isEmpty());
    }
}
