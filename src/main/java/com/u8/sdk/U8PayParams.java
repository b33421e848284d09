/*
 * Holds one purchase's product, price, order and extension data, filled through the setters or by
 * fromJson from a JSON string, and serialized back to JSON by toString. fromJson assigns fields as
 * it reads, so a parse that fails partway may leave the order ID and product code already
 * overwritten.
 */
package com.u8.sdk;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class U8PayParams {
	private String productCode;//商品code
	private String productName;//商品名
	private String productDesc;//商品描述
	private long amount;//商品总价
    private String extension;//额外参数
    private String orderID;//订单号

    public U8PayParams(){
    }

    /**
     * Returns false for a null or empty string, malformed JSON, or a missing productName,
     * productDesc, amount or extension. orderId and channelProductCode are optional.
     */
    public boolean fromJson(String jsonContent){
        if(SDKTools.isNullOrEmpty(jsonContent)){
            return false;
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonContent);
            this.orderID = jsonObj.optString("orderId");
            // optString gives an empty string for an absent key and the text null for a JSON null,
            // so both become a Java null.
            if(TextUtils.isEmpty(this.orderID) || this.orderID.equals("null")){
                this.orderID = null;
            }
            this.productCode = jsonObj.optString("channelProductCode");
            if(TextUtils.isEmpty(this.productCode) || this.productCode.equals("null")){
                this.productCode = null;
            }
            this.productName = jsonObj.getString("productName");
            this.productDesc = jsonObj.getString("productDesc");
            // Read with getInt, so the parsed amount stays within int range even though the field
            // is a long.
            this.amount = jsonObj.getInt("amount");
            this.extension = jsonObj.getString("extension");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
	
	public long getAmount() {
		return amount;
	}
    public String getExtension() {
        return extension;
    }
    public String getOrderID() {
        return orderID;
    }
    public String getProductCode() {
		return productCode;
	}
	public String getProductDesc() {
		return productDesc;
	}
	public String getProductName() {
		return productName;
	}
    public void setAmount(long amount) {
        this.amount = amount;
    }
	public void setExtension(String extension) {
		this.extension = extension;
	}
	public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

	/**
	 * Writes orderID and productCode only when they are non-empty, under those key names. A put
	 * failure is logged, and the JSON built so far is returned.
	 */
	public String toString() {
		JSONObject jsonObj = new JSONObject();
		
		try {
            if(!TextUtils.isEmpty(this.orderID)){
                jsonObj.put("orderID", this.orderID);
            }
			if(!TextUtils.isEmpty(this.productCode)){
                jsonObj.put("productCode", this.productCode);
            }
			jsonObj.put("productName", this.productName);
			jsonObj.put("productDesc", this.productDesc);
			jsonObj.put("amount", this.amount);
			jsonObj.put("extension", this.extension);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return jsonObj.toString();
	}
}
