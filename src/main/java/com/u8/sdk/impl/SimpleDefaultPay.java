/*
 * Placeholder payment implementation whose methods only show a long toast naming the called
 * interface. No purchase or query takes place, and no result or callback is produced here.
 */
package com.u8.sdk.impl;

import android.widget.Toast;

import com.u8.sdk.IPay;
import com.u8.sdk.U8PayParams;
import com.u8.sdk.U8SDK;

import org.json.JSONArray;

/**
 * 此为默认实现版本，需要通过打包工具生成最终的渠道包
 */
public class SimpleDefaultPay implements IPay {
    @Override
    public void sdkPay(U8PayParams payParams) {
        // The payment parameters are ignored.
        tip("调用[支付]接口成功，此为默认实现，需要通过打包工具生成最终的渠道包");
    }

    @Override
    public void sdkQueryProductList(JSONArray productIdListJSON) {
        tip("调用[查询商品列表]接口成功，此为默认实现，需要通过打包工具生成最终的渠道包");
    }

    @Override
    public void sdkQueryPurchasedDLCList() {
        tip("调用[查询已购买的 DLC 列表]接口成功，此为默认实现，需要通过打包工具生成最终的渠道包");
    }

    private void tip(String str){
        try
        {
            // A failure to reach the SDK context or show the toast is printed and swallowed rather
            // than thrown to the caller.
            Toast.makeText(U8SDK.getInstance().getContext(), str, Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
