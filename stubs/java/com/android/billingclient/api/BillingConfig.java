/*
 * Stand-in for Google Play Billing (com.android.billingclient.api, not served by Maven Central): only the
 * members the pay module calls. See BillingClient.
 */
package com.android.billingclient.api;

public final class BillingConfig {
    private final String countryCode;

    BillingConfig(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
