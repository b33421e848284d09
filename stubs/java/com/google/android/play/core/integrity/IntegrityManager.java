/*
 * Stand-in for Google Play Integrity's IntegrityManager (see IntegrityManagerFactory).
 */
package com.google.android.play.core.integrity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Token requests fail at once here, whatever the request holds.
 */
public class IntegrityManager {
    IntegrityManager() {
    }

    public Task<IntegrityTokenResponse> requestIntegrityToken(IntegrityTokenRequest request) {
        return Tasks.forException(new IntegrityServiceException(IntegrityServiceException.API_NOT_AVAILABLE));
    }
}
