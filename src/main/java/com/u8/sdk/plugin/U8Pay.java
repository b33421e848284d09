/*
 * Routes payment requests (pay, product list query, purchased DLC query) from a lazily created
 * singleton to one IPay plugin. init() loads the plugin by class name through PluginFactory and
 * falls back to SimpleDefaultPay when none is found. Calls made before init are silently dropped.
 */
package com.u8.sdk.plugin;

import com.u8.sdk.IPay;
import com.u8.sdk.U8PayParams;
import com.u8.sdk.base.PluginFactory;
import com.u8.sdk.impl.SimpleDefaultPay;

import org.json.JSONArray;

public class U8Pay {

    private static U8Pay instance;
    private IPay payPlugin;

    private U8Pay() {

    }

    public static U8Pay getInstance() {
        if (instance == null) {
            instance = new U8Pay();
        }
        return instance;
    }

    public void init() {
        payPlugin = (IPay) PluginFactory.getInstance().initEssentialPlugin("com.u8.sdk.CommonPay");

        if (payPlugin == null) {
            payPlugin = new SimpleDefaultPay();
        }
    }

    /**
     * Passes the params object to the plugin as is and returns nothing.
     */
    public void pay(U8PayParams params) {
        if (payPlugin == null) {
            return;
        }
        payPlugin.sdkPay(params);
    }

    public void sdkQueryProductList(JSONArray productJSONArr) {
        if (payPlugin == null) {
            return;
        }
        payPlugin.sdkQueryProductList(productJSONArr);
    }

    public void sdkQueryPurchasedDLCList() {
        if (payPlugin == null) {
            return;
        }
        payPlugin.sdkQueryPurchasedDLCList();

    }
}
