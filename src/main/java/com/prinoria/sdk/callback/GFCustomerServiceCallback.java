package com.prinoria.sdk.callback;

import java.util.Map;

/**
 * Events of the customer-service screens (name and data as the service reports them).
 */
public interface GFCustomerServiceCallback {
    void onEventOccurred(String eventName, Map<String, Object> data);
}
