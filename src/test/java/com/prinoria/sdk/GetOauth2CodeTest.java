package com.prinoria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.prinoria.sdk.constant.SDKState;
import com.prinoria.sdk.module.login.bean.CurrentUser;
import com.prinoria.sdk.module.login.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * GameSDKImpl.getOauth2Code: a logged-in session asks the account server for another grant (for
 * this or another game) without any screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = LoginKit.PHONE)
public class GetOauth2CodeTest {
    /**
     * Holds the replies from getOauth2Code's callback as "code data msg"; ask clears it first, so
     * index 0 is the reply to the latest request.
     */
    private final List<String> got = new ArrayList<>();

    private void ask(LoginKit kit, String game, int type) throws Exception {
        got.clear();
        assertEquals(0, GameSDKImpl.getInstance().getOauth2Code(kit.activity, game, type,
                (code, data, msg) -> got.add(code + " " + data + " " + msg)));
        // The call returns 0 at once and replies later, so the main looper is pumped until a reply
        // lands or 30 s pass.
        LoginKit.waitFor(() -> !got.isEmpty());
    }

    @Test
    public void aLoggedInAccountGetsAFreshCodeOrTokenForAnyGame() throws Exception {
        LoginKit kit = new LoginKit("oauth2-test");
        // Before any login the call returns 1; whatever its callback does is not checked.
        assertEquals(1, GameSDKImpl.getInstance().getOauth2Code(kit.activity, "", 0, (code, data, msg) -> got.add("called")));
        kit.loggedInWithApple();

        ask(kit, "", 0);
        // Code 0, then 32 word characters, then an empty message, which leaves the trailing space.
        assertTrue(got.toString(), got.get(0).matches("0 \\w{32} "));
        String first = got.get(0);
        ask(kit, "other-game", 0);
        assertTrue(got.toString(), got.get(0).matches("0 \\w{32} "));
        // A second request, here for another game, gives a different value, so each grant is new.
        assertNotEquals(first, got.get(0));
        // Type 1 also succeeds, with a value of the same shape.
        ask(kit, "other-game", 1);
        assertTrue(got.toString(), got.get(0).matches("0 \\w{32} "));
    }

    @Test
    public void aTokenEndedElsewhereIsRefusedWithTheServersText() throws Exception {
        LoginKit kit = new LoginKit("oauth2-test");
        kit.loggedInWithApple();
        LoginKit.server("/user/info/v1/logout", new JSONObject().put("token", CurrentUser.sToken));
        ask(kit, "", 0);
        // Code 1 with empty data (the double space) and the server's own message text.
        assertEquals("1  The login has expired, please log in again.", got.get(0));
        // The state stays at 4, the value the guest test reads right after its login.
        assertEquals(4, SDKState.State);
    }

    @Test
    public void anExpiredGuestIsLoggedOut() throws Exception {
        LoginKit kit = new LoginKit("oauth2-test");
        kit.login();
        // The login page's button with id 6 leads to the agreement prompt, which must be ticked
        // and confirmed before the login finishes.
        LoginKit.root(kit.page("login_fragment")).findViewById(6).performClick();
        Fragment prompt = kit.page("protocol_prompt_fragment");
        LoginKit.tickAgreement(prompt);
        kit.press(prompt, R.string.loginAgreementUpdate_button_ok);
        LoginKit.waitFor(() -> !kit.results.isEmpty());
        assertEquals(4, SDKState.State);

        // The guest is picked by the token CurrentUser stored at login.
        LoginKit.server("/stub/guest", new JSONObject().put("guestToken", CurrentUser.sGuestToken).put("guestExpired", true));
        ask(kit, "", 0);
        assertEquals("2  The guest account has expired.", got.get(0));
        // Unlike a refused token, an expired guest moves the state to 2 and clears the stored
        // login flag.
        assertEquals(2, SDKState.State);
        assertFalse(UserInfo.getInstance().getLoginFlag(kit.activity));
    }
}
