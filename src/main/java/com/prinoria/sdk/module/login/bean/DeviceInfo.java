/*
 * Device id with a validity period, written to JSON under the snake_case keys device_id and
 * validity_period.
 */
package com.prinoria.sdk.module.login.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = 2938562213363322666L;
    private String mDeviceId;
    private long mValidityPeriod;

    public String getDeviceId() {
        return mDeviceId;
    }

    public long getValidityPeriod() {
        return mValidityPeriod;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setValidityPeriod(long validityPeriod) {
        mValidityPeriod = validityPeriod;
    }

    /**
     * A null id drops the device_id key. The period is always written, as 0 when it was never set.
     */
    public JSONObject toJsonObject() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("device_id", mDeviceId);
            jsonObject.put("validity_period", mValidityPeriod);
            return jsonObject;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
