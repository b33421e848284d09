package com.prinoria.sdk.module.pay;

import android.content.Context;

import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityServiceException;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.prinoria.sdk.callback.GFSDKCallback;

/**
 * The device check the server asks for: a Play Integrity token for the server's nonce, handed to
 * PayApi.integrity (type 1), or, when no token can be had, the error code (type -1). The callback
 * gets the server's answer to it.
 */
public class SDKIntegrityManager {
    private IntegrityManager mIntegrityManager;

    private static class Holder {
        private static final SDKIntegrityManager INSTANCE = new SDKIntegrityManager();
    }

    private SDKIntegrityManager() {
    }

    public static SDKIntegrityManager getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        mIntegrityManager = IntegrityManagerFactory.create(context.getApplicationContext());
    }

    public void integrityToken(String nonce, GFSDKCallback callback) {
        if (mIntegrityManager == null) {
            PayApi.getInstance().integrity(String.valueOf(IntegrityServiceException.API_NOT_AVAILABLE), -1, callback);
            return;
        }
        mIntegrityManager.requestIntegrityToken(IntegrityTokenRequest.builder().setNonce(nonce).build())
                .addOnSuccessListener(response -> PayApi.getInstance().integrity(response.token(), 1, callback))
                .addOnFailureListener(e -> {
                    int errorCode = e instanceof IntegrityServiceException
                            ? ((IntegrityServiceException) e).getErrorCode() : IntegrityServiceException.API_NOT_AVAILABLE;
                    PayApi.getInstance().integrity(String.valueOf(errorCode), -1, callback);
                });
    }
}
