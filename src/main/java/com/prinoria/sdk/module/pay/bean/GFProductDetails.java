/*
 * Holds one store product's id, name, formatted price, currency code and integer type as a
 * serializable bean. It is filled through setters and read back either through getters or as a
 * JSONObject from toJson.
 */
package com.prinoria.sdk.module.pay.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GFProductDetails implements Serializable {

    private static final long serialVersionUID = 3058679689229246102L;

    private String mProduct ;
    private String mProductName ;
    private String mFormatPrice ;
    private String mCurrencyCode ;
    /**
     * Stays 0 when setType is never called, and toJson then writes 0.
     */
    private int mType ;


    public void setProduct(String product) {
        mProduct = product;
    }

    public void setProductName(String productName) {
        mProductName = productName;
    }

    public void setFormatPrice(String formatPrice) {
        mFormatPrice = formatPrice;
    }

    public void setCurrencyCode(String currencyCode) {
        mCurrencyCode = currencyCode;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getProduct() {
        return mProduct;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getFormatPrice() {
        return mFormatPrice;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public int getType() {
        return mType;
    }

    /**
     * Writes the five fields under fixed keys. A JSONException is swallowed, so the caller may get
     * a partly filled object instead of an error. A null string field leaves its key out, because
     * org.json drops a mapping when put is given null.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();

        try {
            object.put("product",mProduct);
            object.put("productName",mProductName);
            object.put("formatPrice",mFormatPrice);
            object.put("currencyCode",mCurrencyCode);
            object.put("type",mType);
        }catch (JSONException e) {
        }

        return object ;
    }
}
