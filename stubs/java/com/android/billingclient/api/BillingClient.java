/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api, not served by Maven
 * Central): only the members PayManager, GoogleManager and GooglePayActivity call. A store, not
 * rebuilt: it connects at once, answers on the main thread, knows the in-app products listed under
 * "play" in stubs/products.json, and answers unpaid: a billing flow completes no purchase (the user
 * cancels) and there are no purchases, unless a test's own call has added one (approvePurchase,
 * addPurchase). Purchases stay owned until consumed.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private static final String CATALOGUE = "stubs/products.json";
    private static Map<String, ProductDetails> sCatalogue;
    /** Products the account holder will pay for in the next flow that offers them (test hook). */
    private static final Set<String> APPROVED = Collections.synchronizedSet(new HashSet<>());
    /** Owned, not yet consumed purchases: token -> purchase. */
    private static final Map<String, Purchase> OWNED = Collections.synchronizedMap(new LinkedHashMap<>());

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Test hook: the account holder pays for productId in the next billing flow that offers it. */
    public static void approvePurchase(String productId) {
        APPROVED.add(productId);
    }

    /** Test hook: a purchase made earlier (its flow carried obfuscatedAccountId) and not consumed. */
    public static Purchase addPurchase(Context context, String productId, String obfuscatedAccountId) {
        Purchase purchase = new Purchase(Collections.singletonList(productId), context.getPackageName(), obfuscatedAccountId);
        OWNED.put(purchase.getPurchaseToken(), purchase);
        return purchase;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    /**
     * Setup always finishes with OK here, and nothing in this stub ever calls
     * onBillingServiceDisconnected; Play Billing's client can fail to connect or lose its
     * connection to the Play Store service.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        connected = false;
    }

    /**
     * The country comes from the device's default Locale; Play Billing reports the country of the
     * user's Play account.
     */
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener configListener) {
        boolean ok = connected;
        main.post(() -> configListener.onBillingConfigResponse(ok ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), ok ? new BillingConfig(Locale.getDefault().getCountry()) : null));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        if (!connected) {
            main.post(() -> detailsListener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), new ArrayList<>()));
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            ProductDetails details = catalogue().get(product.productId);
            if (details != null && ProductType.INAPP.equals(product.productType) && !found.contains(details)) {
                found.add(details);
            }
        }
        main.post(() -> detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        if (!connected) {
            main.post(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), new ArrayList<>()));
            return;
        }
        List<Purchase> owned = new ArrayList<>();
        if (ProductType.INAPP.equals(params.productType)) {
            synchronized (OWNED) {
                for (Purchase purchase : OWNED.values()) {
                    if (purchase.getPackageName().equals(context.getPackageName())) owned.add(purchase);
                }
            }
        }
        main.post(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        int code = !connected ? BillingResponseCode.SERVICE_DISCONNECTED
                : OWNED.remove(params.purchaseToken) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> consumeListener.onConsumeResponse(result(code, ""), params.purchaseToken));
    }

    /**
     * The purchase screen: the account holder pays only for products a test approved; otherwise
     * the flow ends with USER_CANCELED. An owned, unconsumed product gives ITEM_ALREADY_OWNED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown, and the activity is used only for its package name; the
        // outcome is decided at once from OWNED and APPROVED.
        if (!connected) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        List<String> products = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
            products.add(p.productDetails.getProductId());
        }
        if (products.isEmpty()) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "no product");
        }
        synchronized (OWNED) {
            for (Purchase purchase : OWNED.values()) {
                if (!Collections.disjoint(purchase.getProducts(), products)) {
                    main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED, "item already owned"), null));
                    return result(BillingResponseCode.OK, "");
                }
            }
        }
        if (APPROVED.removeAll(products)) {
            Purchase purchase = new Purchase(products, activity.getPackageName(), params.obfuscatedAccountId);
            OWNED.put(purchase.getPurchaseToken(), purchase);
            List<Purchase> bought = Collections.singletonList(purchase);
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), bought));
        } else {
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "user canceled"), null));
        }
        return result(BillingResponseCode.OK, "");
    }

    private static synchronized Map<String, ProductDetails> catalogue() {
        if (sCatalogue == null) {
            sCatalogue = new LinkedHashMap<>();
            try {
                // The products come from a file read once, relative to the working directory, not
                // from Play. An unreadable file or an entry missing a field makes the first query
                // throw IllegalStateException.
                JSONArray play = new JSONObject(new String(Files.readAllBytes(new File(CATALOGUE).toPath()), "UTF-8")).getJSONArray("play");
                for (int i = 0; i < play.length(); i++) {
                    JSONObject p = play.getJSONObject(i);
                    sCatalogue.put(p.getString("productId"), new ProductDetails(p.getString("productId"), p.getString("name"),
                            p.getString("formattedPrice"), p.getString("currency")));
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read " + CATALOGUE, e);
            }
        }
        return sCatalogue;
    }
}
