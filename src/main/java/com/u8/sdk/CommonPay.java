/*
 * Payment entry point that forwards each call unchanged to the GFSDKBridge singleton: pay
 * requests, store product queries and purchased DLC queries; the constructor's Activity is not
 * kept.
 */
package com.u8.sdk;

import android.app.Activity;

import org.json.JSONArray;

/**
 * 通用的支付操作接口
 *
 */
public class CommonPay implements IPay{
    public CommonPay(Activity context) {
    }

    @Override
    public void sdkPay(U8PayParams u8PayParams) {
        GFSDKBridge.getInstance().pay(u8PayParams);
    }

    @Override
    public void sdkQueryProductList(JSONArray jsonArray) {
        // 查询平台商店中的商品信息
        GFSDKBridge.getInstance().queryProductList(jsonArray);
    }

    @Override
    public void sdkQueryPurchasedDLCList() {
        // 查询已经成功购买的DLC商品
        GFSDKBridge.getInstance().queryDLClList();
    }
}
