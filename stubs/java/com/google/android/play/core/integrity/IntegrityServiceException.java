/*
 * Stand-in for Google Play Integrity's IntegrityServiceException (see IntegrityManagerFactory).
 */
package com.google.android.play.core.integrity;

/**
 * Failure carrying a numeric Integrity error code.
 */
public class IntegrityServiceException extends RuntimeException {
    public static final int API_NOT_AVAILABLE = -1;

    private final int errorCode;

    public IntegrityServiceException(int errorCode) {
        super("Integrity API error (" + errorCode + ")");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
