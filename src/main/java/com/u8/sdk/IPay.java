/*
 * Declares the payment, DLC-query and product-list operations a channel supplies.
 */
package com.u8.sdk;

import org.json.JSONArray;

public interface IPay {

	void sdkPay(U8PayParams params);

	void sdkQueryPurchasedDLCList();

	void sdkQueryProductList(JSONArray u8ProductList);
}
