/*
 * Checks the agreement-update prompt at login, driven through LoginKit. The /stub/user route marks
 * the current account's agreement as outdated, and autoLogin or an OAuth sign-in then shows
 * protocol_prompt_fragment. Each test presses the prompt's buttons (and the retention dialog's)
 * and checks the toasts, the pages shown and kit.results. kit.results gathers the login callback's
 * reports, so while it is empty no login has been reported to the game.
 */
package com.prinoria.sdk.module.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.prinoria.sdk.LoginKit;
import com.prinoria.sdk.R;
import com.prinoria.sdk.locale.LocaleManager;
import com.prinoria.sdk.module.login.bean.CurrentUser;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The agreement prompt (ProtocolPromptFragment) an account with an outdated agreement meets at
 * login, and the retention dialog (ProtocolRetentionFragment) that declining it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = LoginKit.PHONE)
public class AgreementTest {

    @Test
    public void anUpdatedAgreementIsAcceptedOnceThenLoginGoesOn() throws Exception {
        LoginKit kit = new LoginKit("agreement-test");
        kit.loggedInWithApple();
        // The stub is keyed by CurrentUser.sHgId, so it runs after loggedInWithApple and before
        // autoLogin, which is the point where the prompt shows.
        LoginKit.server("/stub/user", new JSONObject().put("hgId", CurrentUser.sHgId).put("isLatestUserAgreement", false));
        kit.autoLogin();

        Fragment prompt = kit.page("protocol_prompt_fragment");
        assertTrue(LoginKit.texts(prompt).contains(LocaleManager.getString(kit.activity, R.string.loginAgreementUpdate_title)));
        // not ticked yet: the prompt asks for it and nothing happens
        kit.press(prompt, R.string.loginAgreementUpdate_button_ok);
        // The comparison with a one-element list means exactly one toast showed, the tick request,
        // and no login result was reported.
        assertEquals(Collections.singletonList(LocaleManager.getString(kit.activity, R.string.toast_agreeAgreement)), kit.toasts());
        assertTrue(kit.results.isEmpty());

        LoginKit.tickAgreement(prompt);
        // Only after the agreement box is ticked does OK go on with the login.
        kit.press(prompt, R.string.loginAgreementUpdate_button_ok);
        LoginKit.waitFor(() -> !kit.results.isEmpty());
        // The pattern needs code 0, a space and 32 word characters. Passing kit.results as the
        // message prints every result if the match fails.
        assertTrue(kit.results.toString(), kit.results.get(0).matches("0 \\w{32}"));
        assertNull(kit.shown("protocol_prompt_fragment"));

        // the server keeps the acceptance: the next login asks nothing
        kit.results.clear();
        // The server is not stubbed again, so no prompt here means the server kept the acceptance
        // from the first pass.
        kit.autoLogin();
        LoginKit.waitFor(() -> !kit.results.isEmpty());
        assertTrue(kit.results.get(0).startsWith("0 "));
        assertNull(kit.shown("protocol_prompt_fragment"));
    }

    @Test
    public void thePromptStillClosesAfterTheGameWasInTheBackground() throws Exception {
        LoginKit kit = new LoginKit("agreement-test");
        kit.loggedInWithApple();
        LoginKit.server("/stub/user", new JSONObject().put("hgId", CurrentUser.sHgId).put("isLatestUserAgreement", false));
        kit.autoLogin();
        Fragment prompt = kit.page("protocol_prompt_fragment");

        // Runs the activity through a full background-and-return cycle before ticking. The prompt
        // object taken before the pause must still close once it is accepted.
        kit.controller.pause().stop().restart().start().resume();
        LoginKit.tickAgreement(prompt);
        kit.press(prompt, R.string.loginAgreementUpdate_button_ok);
        LoginKit.waitFor(() -> !kit.results.isEmpty());
        assertNull(kit.shown("protocol_prompt_fragment"));
    }

    @Test
    public void decliningAsksOnceMoreThenGoesBackToLogin() throws Exception {
        LoginKit kit = new LoginKit("agreement-test");
        String appleId = LoginKit.appleAccount(new JSONObject().put("isLatestUserAgreement", false));
        kit.login();
        kit.oauthSignIn(4, "token=" + appleId);
        Fragment prompt = kit.page("protocol_prompt_fragment");

        // Cancel opens the retention dialog. Its reread button closes that dialog and returns to
        // the very same prompt instance, which assertSame checks.
        kit.press(prompt, R.string.loginAgreementUpdate_button_cancel);
        Fragment retention = kit.page("protocol_retention_fragment");
        kit.press(retention, R.string.loginAgreementRetain_button_reread);
        assertNull(kit.shown("protocol_retention_fragment"));
        assertSame(prompt, kit.shown("protocol_prompt_fragment"));

        kit.press(prompt, R.string.loginAgreementUpdate_button_cancel);
        // A second cancel, confirmed on the retention dialog, leaves for auto_login_fragment.
        // Results stay empty, so declining never reports a login.
        kit.press(kit.page("protocol_retention_fragment"), R.string.loginAgreementRetain_button_cancel);
        assertNull(kit.shown("protocol_prompt_fragment"));
        kit.page("auto_login_fragment");
        assertTrue(kit.results.isEmpty());
    }
}
