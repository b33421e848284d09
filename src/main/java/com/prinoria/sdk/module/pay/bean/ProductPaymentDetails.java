/*
 * Pairs a product payment value with a payment product id and an integer type. Lists of these are
 * parsed from JSON through buildList, which reads productPayment where the product code bean reads
 * productCode.
 */
package com.prinoria.sdk.module.pay.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductPaymentDetails implements Serializable {
    private static final long serialVersionUID = -9114875690734929341L;

    private String mProductPayment ;
    private String mPaymentProductId ;

    private int  mType ;

    public void setProductPayment(String productPayment) {
        mProductPayment = productPayment;
    }

    public void setPaymentProductId(String paymentProductId) {
        mPaymentProductId = paymentProductId;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getProductPayment() {
        return mProductPayment;
    }

    public String getPaymentProductId() {
        return mPaymentProductId;
    }

    public int getType() {
        return mType;
    }


    public ProductPaymentDetails() {

    }

    public ProductPaymentDetails(String productPayment,String paymentProductId
        ,int type) {
        mProductPayment = productPayment ;
        mPaymentProductId = paymentProductId ;
        mType = type ;
    }


    /**
     * A null array yields an empty list, and elements that are not JSON objects are dropped, so
     * the list may be shorter than the array. Absent keys become an empty string for the two
     * string fields and 0 for type. For instance, [{"paymentProductId":"p1"}, null] produces one
     * entry with an empty productPayment, id "p1" and type 0.
     */
    public static List<ProductPaymentDetails> buildList(JSONArray jsonArray) {
        List<ProductPaymentDetails> productPaymentDetailsList = new ArrayList<>();

        if (null == jsonArray) {
            return productPaymentDetailsList ;
        }

        for(int i = 0 ; i < jsonArray.length() ; i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            if (null == object) {
                continue;
            }

            productPaymentDetailsList.add(new ProductPaymentDetails(
               object.optString("productPayment"),
               object.optString("paymentProductId"),
               object.optInt("type")
            ));
        }

        return  productPaymentDetailsList ;
    }

}
