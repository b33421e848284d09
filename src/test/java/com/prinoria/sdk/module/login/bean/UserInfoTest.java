package com.prinoria.sdk.module.login.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prinoria.sdk.module.login.ui.QuickLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of the kept accounts that quick login, the user centre and silent login rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final UserInfo info = UserInfo.getInstance();

    private static CacheUser user(String hgId, String token) {
        CacheUser user = new CacheUser();
        user.setHgId(hgId);
        user.setToken(token);
        return user;
    }

    @Test
    public void cachedAccountsAreNewestFirstOncePerIdAndKept() {
        info.init(context);
        info.addUser(context, user("1", "t1"));
        info.addUser(context, user("2", "t2"));
        info.addUser(context, user("1", "t1b"));
        assertEquals(2, info.getCacheUserSize());
        assertEquals("t1b", info.getCacheUserInfo().get(0).getToken());
        assertEquals("Just now", QuickLoginFragment.getDisplayLoginTime(context, info.getCacheUserInfo().get(0).getTime()));

        info.removeUserByToken(context, "t2");
        info.init(context);
        assertEquals(1, info.getCacheUserSize());
        assertEquals("1", info.getCacheUserInfo().get(0).getHgId());
    }

    @Test
    public void guestAndDeviceTokensAreKeptPerAccount() {
        assertFalse(info.haveGuestUser(context));
        assertEquals(null, info.getGuestUser(context).getGuestToken());
        GuestUser guest = new GuestUser();
        guest.setGuestToken("g1");
        info.addGuestUser(context, guest);
        assertTrue(info.haveGuestUser(context));
        info.removeGuestUser(context);
        assertFalse(info.haveGuestUser(context));

        DeviceToken first = new DeviceToken();
        first.setUid("1");
        first.setDeviceToken("d1");
        info.addDeviceToken(context, first);
        first.setDeviceToken("d1b");
        info.addDeviceToken(context, first);
        assertEquals("d1b", info.getDeviceToken(context, "1"));
        assertEquals("", info.getDeviceToken(context, "2"));
    }

    @Test
    public void theSilentAccountIsTheLastCurrentOneUntilReset() {
        CurrentUser.sToken = "t9";
        CurrentUser.sEmail = "e@mail.example";
        CurrentUser.sLoginType = 1;
        info.setSilentAccount(context);
        assertEquals("t9", SilentAccount.sToken);
        assertEquals(1, SilentAccount.sLoginType);

        info.resetSilentAccount(context);
        assertEquals("", SilentAccount.sToken);
        assertEquals(0, SilentAccount.sLoginType);
    }
}
