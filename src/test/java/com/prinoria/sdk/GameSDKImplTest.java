package com.prinoria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.prinoria.sdk.constant.SDKConfig;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.constant.SDKState;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The account SDK's own jobs from GameSDKImpl's public calls, against the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSDKImplTest {
    private final GameSDKImpl sdk = GameSDKImpl.getInstance();
    private Activity activity;

    @Before
    public void freshProcess() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.onDestroy();
        SDKConst.isInit = false;
        SDKConst.isNeedConfig = true;
        SDKConfig.sRegisterUrl = null;
        SDKConfig.sCustomerServiceUrl = null;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void initIsReadyAtOnceAndFetchesTheConfig() throws Exception {
        assertEquals(0, sdk.init(activity, "core-test", () -> { }));
        assertEquals(2, SDKState.State);
        assertEquals(3, sdk.init(activity, "core-test", () -> { }));

        waitFor(() -> SDKConfig.sCustomerServiceUrl != null && !SDKConfig.sCustomerServiceUrl.isEmpty());
        assertEquals("https://as.sdk-host.example/agreement/en-us/register", SDKConfig.sRegisterUrl);
        assertEquals(15, SDKConfig.sUnBindCoolDownDays);
        assertTrue(SDKConfig.sEnablePayment);
    }
}
