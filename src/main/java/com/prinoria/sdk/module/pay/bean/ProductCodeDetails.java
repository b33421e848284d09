/*
 * Pairs a product code with a payment product id and an integer type. Instances are built one at a
 * time through the constructors and setters, or in bulk from a JSON array by buildList.
 */
package com.prinoria.sdk.module.pay.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductCodeDetails implements Serializable {
    private static final long serialVersionUID = 6833934718195992298L;

    private String mProductCode;
    private String mPaymentProductId ;

    private int  mType ;

    public void setProductCode(String productCode) {
        mProductCode = productCode;
    }

    public void setPaymentProductId(String paymentProductId) {
        mPaymentProductId = paymentProductId;
    }


    public void setType(int type) {
        mType = type;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public String getPaymentProductId() {
        return mPaymentProductId;
    }


    public int getType() {
        return mType;
    }

    public ProductCodeDetails() {

    }

    public ProductCodeDetails(String productCode,String paymentProductId
            ,int type) {
        mProductCode = productCode ;
        mPaymentProductId = paymentProductId ;
        mType = type ;
    }


    /**
     * Returns an empty list for a null array. It skips any element that is not a JSON object, so
     * the result can be shorter than the input. Missing keys fall back to the opt defaults: an
     * empty string for the two ids and 0 for type. For example, [{"productCode":"a","type":2}, 5]
     * gives one entry with code "a", an empty payment id and type 2.
     */
    public static List<ProductCodeDetails> buildList(JSONArray jsonArray) {
        List<ProductCodeDetails> productCodeDetailsList = new ArrayList<>();

        if (null == jsonArray) {
            return productCodeDetailsList ;
        }

        for(int i = 0 ; i < jsonArray.length() ; i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            if (null == object) {
                continue;
            }

            productCodeDetailsList.add(new ProductCodeDetails(
                    object.optString("productCode"),
                    object.optString("paymentProductId"),
                    object.optInt("type")
            ));
        }

        return  productCodeDetailsList ;
    }
}
