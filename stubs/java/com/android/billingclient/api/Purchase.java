/*
 * Stand-in for Google Play Billing (com.android.billingclient.api, not served by Maven Central): only the
 * members the pay module calls. See BillingClient. The purchase token carries what Google's purchase
 * API would tell the game's server about it (products, package, obfuscated account id), so that the
 * server stand-in can verify it: "gp." + base64url of that JSON.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class Purchase {
    private static int sCount;

    private final String purchaseToken;
    private final ArrayList<String> products;
    private final String packageName;

    Purchase(List<String> products, String packageName, String obfuscatedAccountId) {
        this.products = new ArrayList<>(products);
        this.packageName = packageName;
        JSONObject json = new JSONObject();
        try {
            json.put("products", new JSONArray(products)).put("packageName", packageName)
                    .put("obfuscatedAccountId", obfuscatedAccountId).put("n", ++sCount).put("time", System.currentTimeMillis());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        this.purchaseToken = "gp." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public ArrayList<String> getSkus() {
        return products;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPackageName() {
        return packageName;
    }
}
