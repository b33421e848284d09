/*
 * Exercises the pay calls a game makes on GameSDKImpl: payByPayment, queryProductDetails and
 * queryPurchasedDLCList. They run against BillingClient, where BillingClient.approvePurchase and
 * addPurchase decide what the store answers and holds, and against the account server. Each test
 * starts from FreshProcess and a completed init, then logs in as a guest or by email through
 * LoginApi. pay() then runs the GooglePayActivity the SDK starts, and await() pumps the main
 * looper until a callback lands. store() and owned() open a separate billing client to read or
 * consume what the store still holds unconsumed.
 */
package com.prinoria.sdk.module.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.prinoria.sdk.FreshProcess;
import com.prinoria.sdk.GameSDKImpl;
import com.prinoria.sdk.LoginKit;
import com.prinoria.sdk.R;
import com.prinoria.sdk.constant.SDKConfig;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.constant.SDKState;
import com.prinoria.sdk.locale.LocaleManager;
import com.prinoria.sdk.module.login.LoginApi;
import com.prinoria.sdk.module.login.bean.CurrentUser;
import com.prinoria.sdk.module.login.bean.UserInfo;
import com.prinoria.sdk.module.pay.bean.GFProductDetails;
import com.prinoria.sdk.module.pay.ui.GooglePayActivity;
import com.prinoria.sdk.module.pay.ui.PaySuccessTipsFragment;
import com.prinoria.sdk.statistic.EventProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The pay jobs as the game calls them on GameSDKImpl, against the Play Billing stand-in (which
 * answers unpaid unless the test approves or adds a purchase) and the account server stand-in
 * (PayRoutes: orders stay unpaid until a purchase is verified).
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private static final String APP = "pay-test";
    /**
     * GameSDKImpl is a singleton shared by every test; only the activity and the process state are
     * renewed before each one.
     */
    private final GameSDKImpl sdk = GameSDKImpl.getInstance();
    private Activity activity;

    @Before
    public void initAndLogOut() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FreshProcess.start();
        assertEquals(0, sdk.init(activity, APP, () -> { }));
        await(() -> !SDKConst.isNeedConfig);
    }

    /** Runs the main looper until done, while the server stand-in answers. */
    private static void await(BooleanSupplier done) {
        // Allows 20 seconds of wall-clock time. Each pass idles the main looper to run posted
        // callbacks, then sleeps 5 ms so background replies can post theirs.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure rather than being ignored.
                throw new AssertionError(e);
            }
        }
    }

    private void loginGuest() {
        AtomicReference<Integer> code = new AtomicReference<>();
        LoginApi.getInstance().guestRegister(activity, (c, m) -> code.set(c));
        await(() -> code.get() != null);
        // Clearing the holder makes the next await wait for the grant's own callback, not the
        // register's.
        code.set(null);
        LoginApi.getInstance().guestGrant(activity, "", UserInfo.getInstance().getGuestUser(activity).getGuestToken(), (c, m) -> code.set(c));
        await(() -> code.get() != null);
        assertEquals(6, CurrentUser.sLoginType);
        // The state is set directly because this login skips autoLogin.
        SDKState.State = 4;
    }

    private void loginEmail() throws Exception {
        // nanoTime makes each run's email new, and /stub/user creates that account with the
        // password.
        String email = "pay" + System.nanoTime() + "@mail.example";
        LoginKit.server("/stub/user", new JSONObject().put("email", email).put("password", "secret123"));
        // Emptying the token first makes the await wait for this login's token, not one left from
        // an earlier login.
        CurrentUser.sToken = "";
        LoginApi.getInstance().emailLogin(activity, email, "secret123", EventProperty.obtain(""), (c, m) -> { });
        await(() -> !CurrentUser.sToken.isEmpty());
        SDKState.State = 4;
    }

    /** Starts paying for productCode: runs the GooglePayActivity it starts and returns its intent, or null when the pay answered without one (a result or a dialog). */
    private Intent pay(String productCode, AtomicReference<Integer> result) {
        // payByPayment must accept the call (0). The await then ends on whichever comes first: a
        // result, a started activity, or any fragment on the activity.
        assertEquals(0, sdk.payByPayment(activity, productCode, "role=1", result::set));
        await(() -> result.get() != null || shadowOf(activity).peekNextStartedActivity() != null
                || !dialogs().isEmpty());
        // getNextStartedActivity removes the intent from the queue, so a later pay() sees only its
        // own. Building and setting up the activity runs the store flow that leads to the result.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent != null) {
            Robolectric.buildActivity(GooglePayActivity.class, intent).setup();
        }
        return intent;
    }

    private int payAndWait(String productCode) {
        AtomicReference<Integer> result = new AtomicReference<>();
        pay(productCode, result);
        await(() -> result.get() != null);
        // result.get() is non-null after the await, so unboxing it to int cannot fail.
        return result.get();
    }

    private List<Fragment> dialogs() {
        // Every fragment the activity's FragmentManager holds, not only dialogs. Any one of them
        // counts as the pay having answered with a page.
        return activity.getFragmentManager().getFragments();
    }

    private static Button button(View view, String text) {
        // Depth-first search that returns the first Button whose text equals text, or null.
        // contentEquals compares text with the button's CharSequence without converting it.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs use on a connected client of the store stand-in, as another app on the device would. */
    private void store(Consumer<BillingClient> use) {
        // The purchase listener does nothing because this client only queries and consumes. use
        // runs only once setup finishes, so callers must await its effect.
        BillingClient client = BillingClient.newBuilder(activity).setListener((r, p) -> { }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                use.accept(client);
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /** The products of the purchases the store holds unconsumed. */
    private List<String> owned() {
        AtomicReference<List<String>> products = new AtomicReference<>();
        store(client -> client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (r, purchases) -> {
                    List<String> list = new ArrayList<>();
                    // Flattens the product ids of every unconsumed in-app purchase into one list.
                    // An empty list means the store holds nothing.
                    for (Purchase p : purchases) list.addAll(p.getProducts());
                    products.set(list);
                }));
        // The list is set only inside the query callback, so the wait ends when the store has
        // answered.
        await(() -> products.get() != null);
        return products.get();
    }

    @Test
    public void payWithoutPurchaseFails() {
        loginGuest();
        AtomicReference<Integer> result = new AtomicReference<>();
        Intent intent = pay("gems_60", result);
        // The SDK hands the store the product id with the "exastris." prefix, while the game
        // passes only "gems_60".
        assertEquals("exastris.gems_60", intent.getStringExtra("productId"));
        await(() -> result.get() != null);
        // With no approval the store answers unpaid, so the pay reports 1 and the SDK state stays
        // at 4.
        assertEquals(1, (int) result.get());
        assertEquals(4, SDKState.State);
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndPaid() {
        loginGuest();
        // Approving before paying makes the store answer paid. The empty owned list afterwards
        // shows the SDK consumed the purchase once the server verified it.
        BillingClient.approvePurchase("exastris.gems_330");
        assertEquals(0, payAndWait("gems_330"));
        assertEquals(Collections.emptyList(), owned());
    }

    @Test
    public void productPricesComeFromTheStore() {
        AtomicReference<List<GFProductDetails>> codes = new AtomicReference<>();
        AtomicReference<List<GFProductDetails>> payments = new AtomicReference<>();
        // The callback returns one list per requested list, in the order requested: index 0
        // gems_60, 1 gift_pack_web, 2 no_such. The payment list returns gems_330.
        assertEquals(0, sdk.queryProductDetails(activity, Arrays.asList("gems_60", "gift_pack_web", "no_such"),
                Collections.singletonList("gems_330"), (code, c, p, msg) -> {
                    assertEquals(0, code);
                    codes.set(c);
                    payments.set(p);
                }));
        await(() -> codes.get() != null);
        assertEquals("gems_60", codes.get().get(0).getProduct());
        assertEquals("$0.99", codes.get().get(0).getFormatPrice());
        assertEquals("60 Gems", codes.get().get(0).getProductName());
        // type 1 is not sold on Google Play: listed, with no store price
        assertEquals(1, codes.get().get(1).getType());
        assertNull(codes.get().get(1).getFormatPrice());
        // An unknown code is still listed, but without a price.
        assertNull(codes.get().get(2).getFormatPrice());
        assertEquals("$4.99", payments.get().get(0).getFormatPrice());
    }

    @Test
    public void purchasedDlcIsListed() throws Exception {
        loginEmail();
        BillingClient.approvePurchase("exastris.dlc_chapter2");
        // This DLC test logs in by email rather than as a guest.
        assertEquals(0, payAndWait("dlc_chapter2"));
        AtomicReference<List<String>> list = new AtomicReference<>();
        assertEquals(0, sdk.queryPurchasedDLCList(activity, (code, products, msg) -> list.set(products)));
        await(() -> list.get() != null);
        // The listed DLC drops the store prefix and comes back as the game's own code.
        assertEquals(Collections.singletonList("dlc_chapter2"), list.get());
    }

    @Test
    public void dlcPaidBeforeAnswers116AndCountsAsPaid() throws Exception {
        loginEmail();
        BillingClient.approvePurchase("exastris.dlc_chapter2");
        assertEquals(0, payAndWait("dlc_chapter2"));
        AtomicReference<Integer> result = new AtomicReference<>();
        // No activity starts for a DLC already paid. Instead pay_success_tips_fragment shows, and
        // its OK button makes the pay report 0.
        assertNull(pay("dlc_chapter2", result));
        PaySuccessTipsFragment tips = (PaySuccessTipsFragment) activity.getFragmentManager().findFragmentByTag("pay_success_tips_fragment");
        assertNotNull(tips);
        button(tips.getView(), LocaleManager.getString(activity, R.string.confirmOrderInterrupt_button_ok)).performClick();
        await(() -> result.get() != null);
        assertEquals(0, (int) result.get());
    }

    @Test
    public void guestBuyingDlcMustUpgradeFirst() {
        loginGuest();
        AtomicReference<Integer> result = new AtomicReference<>();
        // A guest gets tip_fragment instead of the store. Its cancel button makes the pay report
        // 1.
        assertNull(pay("dlc_chapter2", result));
        Fragment tip = activity.getFragmentManager().findFragmentByTag("tip_fragment");
        button(tip.getView(), LocaleManager.getString(activity, R.string.quickLoginDelete_button_cancel)).performClick();
        await(() -> result.get() != null);
        assertEquals(1, (int) result.get());

        // agreeing opens account management to upgrade the guest
        assertNull(pay("dlc_chapter2", new AtomicReference<>()));
        tip = activity.getFragmentManager().findFragmentByTag("tip_fragment");
        button(tip.getView(), LocaleManager.getString(activity, R.string.loginGuestExpired_button_ok)).performClick();
        await(() -> activity.getFragmentManager().findFragmentByTag("account_management_fragment") != null);
        // The guest_pay argument is what marks this account-management page as opened from a
        // guest's pay.
        assertTrue(activity.getFragmentManager().findFragmentByTag("account_management_fragment").getArguments().getBoolean("guest_pay"));
    }

    @Test
    public void unconsumedPurchaseIsRecoveredAtInit() throws Exception {
        loginGuest();
        AtomicReference<Integer> result = new AtomicReference<>();
        // The first pay fails with 1, but its intent carries the orderId and payLoad the store
        // purchase is later tied to.
        Intent intent = pay("gems_60", result);
        await(() -> result.get() != null);
        assertEquals(1, (int) result.get());
        String orderId = intent.getStringExtra("orderId");
        // paid at the store, but the game stopped before the purchase reached the server
        BillingClient.addPurchase(activity, "exastris.gems_60", intent.getStringExtra("payLoad"));

        // A second init, with no new pay, must find the store purchase and settle it. The await on
        // owned() calls owned repeatedly, and each call runs its own inner await.
        initAndLogOut();
        await(() -> owned().isEmpty());
        AtomicReference<Integer> state = new AtomicReference<>();
        PayApi.getInstance().checkOrderState(activity, orderId, (code, msg) -> state.set(code));
        await(() -> state.get() != null);
        // State 0 from checkOrderState shows the server took the recovered purchase for the
        // original order.
        assertEquals(0, (int) state.get());
    }

    @Test
    public void payRefusesWhatItCannotStart() {
        // Checks one refusal per condition, in an order that matters. 1 comes before any login; 5
        // with the application context instead of an activity; 6 with a null callback; 7 with an
        // empty product code; 4 with payments turned off.
        assertEquals(1, sdk.payByPayment(activity, "gems_60", "", code -> { }));
        loginGuest();
        assertEquals(5, sdk.payByPayment(activity.getApplicationContext(), "gems_60", "", code -> { }));
        assertEquals(6, sdk.payByPayment(activity, "gems_60", "", null));
        assertEquals(7, sdk.payByPayment(activity, "", "", code -> { }));
        SDKConfig.sEnablePayment = false;
        assertEquals(4, sdk.payByPayment(activity, "gems_60", "", code -> { }));
        // Payments are turned back on before the pay that must return 0.
        SDKConfig.sEnablePayment = true;

        AtomicReference<Integer> result = new AtomicReference<>();
        assertEquals(0, sdk.payByPayment(activity, "gems_60", "", result::set));
        // While that pay is open, a second pay returns 2 and the DLC query returns 3.
        assertEquals(2, sdk.payByPayment(activity, "gems_60", "", code -> { }));
        assertEquals(3, sdk.queryPurchasedDLCList(activity, (code, list, msg) -> { }));
        // Waits for the store activity, so the accepted pay had really started.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void anOwnedProductIsRecoveredInsteadOfBoughtAgain() {
        loginGuest();
        AtomicReference<Integer> result = new AtomicReference<>();
        Intent first = pay("gems_60", result);
        await(() -> result.get() != null);
        // The purchase is tied to the first order's payLoad, so the store holds gems_60 as owned
        // when it is bought again.
        BillingClient.addPurchase(activity, "exastris.gems_60", first.getStringExtra("payLoad"));

        // the store answers ITEM_ALREADY_OWNED: the owned purchase is verified and consumed, this pay fails
        assertEquals(1, payAndWait("gems_60"));
        assertEquals(Collections.emptyList(), owned());
        AtomicReference<Integer> state = new AtomicReference<>();
        PayApi.getInstance().checkOrderState(activity, first.getStringExtra("orderId"), (code, msg) -> state.set(code));
        await(() -> state.get() != null);
        assertEquals(0, (int) state.get());
    }

    @Test
    public void anOwnedPurchaseTheServerDoesNotVerifyIsKept() {
        loginGuest();
        // The payload names no order, so the server cannot verify the purchase. The pay fails with
        // 1, and the purchase stays owned rather than being consumed.
        Purchase purchase = BillingClient.addPurchase(activity, "exastris.gems_330", "no-such-order");
        assertEquals(1, payAndWait("gems_330"));
        assertEquals(Collections.singletonList("exastris.gems_330"), owned());
        // the test's own clean-up
        store(client -> client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), (r, t) -> { }));
        // Consuming through store() empties the store so it holds nothing unconsumed after this
        // test.
        await(() -> owned().isEmpty());
    }
}
