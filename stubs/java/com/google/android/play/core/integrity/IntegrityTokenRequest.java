/*
 * Stand-in for Google Play Integrity's IntegrityTokenRequest (see IntegrityManagerFactory).
 */
package com.google.android.play.core.integrity;

/**
 * Immutable request holding the nonce, set through its builder.
 */
public class IntegrityTokenRequest {
    private final String nonce;

    private IntegrityTokenRequest(String nonce) {
        this.nonce = nonce;
    }

    public String nonce() {
        return nonce;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String nonce;

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public IntegrityTokenRequest build() {
            return new IntegrityTokenRequest(nonce);
        }
    }
}
