/*
 * Serializable pair of a login type id and its order value, with no logic beyond accessors.
 */
package com.prinoria.sdk.module.login.bean;

import java.io.Serializable;

public class LoginType implements Serializable {
    private static final long serialVersionUID = -1662797917737607580L;
    private int mLoginTypeId;
    /**
     * Ordering value only; nothing in this class sorts by it.
     */
    private int mLoginOrder;

    public int getLoginOrder() {
        return mLoginOrder;
    }

    public int getLoginTypeId() {
        return mLoginTypeId;
    }

    public void setLoginOrder(int loginOrder) {
        mLoginOrder = loginOrder;
    }

    public void setLoginTypeId(int loginTypeId) {
        mLoginTypeId = loginTypeId;
    }
}
