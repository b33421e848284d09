/*
 * Stand-in for Google Play Billing (com.android.billingclient.api, not served by Maven Central): only the
 * members the pay module calls. See BillingClient.
 */
package com.android.billingclient.api;

public final class GetBillingConfigParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public GetBillingConfigParams build() {
            return new GetBillingConfigParams();
        }
    }
}
