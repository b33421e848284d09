/*
 * Stand-in for Google Play Billing (com.android.billingclient.api, not served by Maven Central): only the
 * members the pay module calls. See BillingClient.
 */
package com.android.billingclient.api;

public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
