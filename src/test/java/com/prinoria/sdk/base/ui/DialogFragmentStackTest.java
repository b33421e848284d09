package com.prinoria.sdk.base.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.prinoria.sdk.statistic.EventPageTracker;
import com.prinoria.sdk.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The page in view, which events report as page and from-page: the top SDK dialog, back to the
 * one below when it goes.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogFragmentStackTest {

    @Test
    public void theTopDialogIsThePageInView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EventPageTracker.init();
        Util.showProtocolRetentionFragment(activity, (code, data) -> { });
        ShadowLooper.idleMainLooper();
        assertEquals("termRetain", EventPageTracker.getCurrentPage());

        Util.showAgreementFragment(activity, "User Agreement", "https://as.sdk-host.example/agreement/en-us/register");
        ShadowLooper.idleMainLooper();
        assertEquals("agreement", EventPageTracker.getCurrentPage());
        assertEquals("termRetain", EventPageTracker.getLastPage());

        ((BaseFragment) activity.getFragmentManager().findFragmentByTag("agreement_fragment")).dismissAllowingStateLoss();
        ShadowLooper.idleMainLooper();
        assertEquals("termRetain", EventPageTracker.getCurrentPage());
        assertEquals("", EventPageTracker.getLastPage());
    }
}
