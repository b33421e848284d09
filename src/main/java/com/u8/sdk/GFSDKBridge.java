/*
 * Connects the channel's GFSDK to U8SDK. Each public method calls GFSDK with U8SDK's context and
 * turns the channel's result codes into the matching onU8SDK* callback. Login, pay and the DLC
 * query report in two ways: the callback gives status 0 or 1 (or passes the code through), and a
 * nonzero code returned at once by the GFSDK call is reported right away under its own status.
 * init reads appCode from a JSON config and hands it to GFSDK, which also forwards channel logouts
 * to U8SDK as a login-invalid notice. queryProductList matches the channel's product details back
 * to U8 product codes before reporting.
 */
package com.u8.sdk;

import android.util.Log;

import com.prinoria.sdk.GFSDK;
import com.prinoria.sdk.callback.GFInitCallback;
import com.prinoria.sdk.callback.GFLoginCallback;
import com.prinoria.sdk.callback.GFPayCallback;
import com.prinoria.sdk.callback.GFProductQueryCallback;
import com.prinoria.sdk.callback.GFPurchasedDLCListCallback;
import com.prinoria.sdk.constant.EnvType;
import com.prinoria.sdk.constant.SDKUrl;
import com.prinoria.sdk.module.pay.bean.GFProductDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GFSDKBridge {
    private static final String TAG = "GFSDKBridge";
    private final String PRODUCT_CODE_KEY = "productCode";
    private final String FORMAT_PRICE_KEY = "formatPrice";
    private final String TYPE = "type";
    // extension signParams
    private final static String SIGN_PARAMS = "signParams";

    /**
     * Created eagerly and returned by getInstance; the constructor is public, so other instances
     * can still be created.
     */
    private static GFSDKBridge m_inst = new GFSDKBridge();

    /**
     * Set only by init from the config's appCode; if the config JSON fails to parse, it keeps its
     * previous value.
     */
    private String m_appCode = "";

    private static final String SDK_VERSION = "1.6.0";

    public GFSDKBridge() {
    }

    public synchronized static GFSDKBridge getInstance() {
        return m_inst;
    }

    /**
     * Missing keys get optInt's 0 or optString's empty default; on invalid JSON the object comes
     * back with no fields set from the input.
     */
    private U8ExtraGameData parseGameData(String gameData) {
        U8ExtraGameData extraGameData = new U8ExtraGameData();

        try {
            JSONObject dataJson = new JSONObject(gameData);

            extraGameData.setDataType(dataJson.optInt("dataType"));
            extraGameData.setRoleID(dataJson.optString("roleId"));
            extraGameData.setRoleName(dataJson.optString("roleName"));
            extraGameData.setServerID(dataJson.optString("serverId"));
            extraGameData.setServerName(dataJson.optString("serverName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return extraGameData;
    }

    public void init(String configs) {
        try {
            JSONObject configJSON = new JSONObject(configs);

            // 获取 appCode
            m_appCode = configJSON.optString("appCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Initialize SDK
        GFSDK.getInstance().init(U8SDK.getInstance().getContext(), m_appCode, new GFInitCallback() {
            @Override
            public void onGFSDKLogout() {
                U8SDK.getInstance().onU8SDKLoginInvalid();
            }
        });

        // Reports success right after the GFSDK call, even if the config failed to parse; it does
        // not wait for any channel result.
        U8SDK.getInstance().onU8SDKInitResult(0, "");
    }

    public void login() {
        // Execute user login
        int errorCode = GFSDK.getInstance().login(U8SDK.getInstance().getContext(), new GFLoginCallback() {
            @Override
            public void onGFSDKLoginResult(int resultCode, String authCode) {
                Log.d(TAG, "Get login result as #status=" + resultCode);

                // On success the payload is {"code": authCode, "type": 1} with status 0; any other
                // resultCode is passed through as it is, with empty data.
                if (resultCode == 0) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("code", authCode);
                        result.put("type", 1);

                        U8SDK.getInstance().onU8SDKLoginResult(0, result.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    U8SDK.getInstance().onU8SDKLoginResult(resultCode, "");
                }
            }
        });

        // An immediate failure is reported as status 1 with the code as text, for example
        // errorCode 5 gives onU8SDKLoginResult(1, "5").
        if (errorCode != 0) {
            U8SDK.getInstance().onU8SDKLoginResult(1, String.valueOf(errorCode));
        }
    }

    public void logout() {
        GFSDK.getInstance().logout(U8SDK.getInstance().getContext());
        // U8 logout is reported right after calling GFSDK logout, without checking any result.
        U8SDK.getInstance().onU8SDKLogout();
    }

    public void pay(U8PayParams productParams) {
        // Get signature
        String sign = "";
        // The extension must be JSON holding signParams; if parsing or the lookup fails, sign
        // keeps its initial value and payment still goes ahead.
        try {
            JSONObject extension = new JSONObject(productParams.getExtension());
            sign = extension.getString(SIGN_PARAMS);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Execute payment operation
        int errorCode = GFSDK.getInstance().payByPayment(U8SDK.getInstance().getContext(), productParams.getProductCode(), sign, new GFPayCallback() {
            @Override
            public void onGFSDKPayResult(int resultCode) {
                int payResult = 0;
                // Any nonzero channel code becomes 1, so this path reports only 0 or 1.
                if (resultCode != 0) {
                    payResult = 1;
                }

                U8SDK.getInstance().onU8SDKPayResult(payResult, "");
            }
        });

        // Immediate codes map apart from callback results: 1 gives status 2 with no message, and
        // any other nonzero code gives status 3 with the code as text, for example 7 gives (3,
        // "7").
        if (errorCode != 0) {
            if (errorCode == 1) {
                U8SDK.getInstance().onU8SDKPayResult(2, "");
            } else {
                U8SDK.getInstance().onU8SDKPayResult(3, String.valueOf(errorCode));
            }
        }
    }

    public void queryDLClList() {
        int errcode = GFSDK.getInstance().queryPurchasedDLCList(U8SDK.getInstance().getContext(), new GFPurchasedDLCListCallback() {
            @Override
            public void onGFSDKQueryResult(int resultCode, List<String> dlcList, String authCode) {
                // Success sends the purchased DLC codes as a JSONArray with status 0; any failure
                // sends status 1 with null.
                if (resultCode == 0) {
                    JSONArray resultArray = new JSONArray(dlcList);
                    U8SDK.getInstance().onU8SDKQueryPurchasedDLCList(0, resultArray);
                } else {
                    U8SDK.getInstance().onU8SDKQueryPurchasedDLCList(1, null);
                }
            }
        });

        // Uses the same immediate-code mapping as pay (1 gives 2, others give 3), always with null
        // data.
        if (errcode != 0) {
            if (errcode == 1) {
                U8SDK.getInstance().onU8SDKQueryPurchasedDLCList(2, null);
            } else {
                U8SDK.getInstance().onU8SDKQueryPurchasedDLCList(3, null);
            }
        }
    }

    public void queryProductList(final JSONArray u8ProductList) {
        // Create the payment product and non-consumable query codes list
        List<String> productCodeList = new ArrayList<>();
        List<String> paymentCodeList = new ArrayList<>();

        String productCode;

        // One entry can add codes to both lists; an entry that has neither key adds nothing, and
        // one that fails to parse is logged and skipped.
        for (int i = 0; i < u8ProductList.length(); i++) {
            try {
                JSONObject productJSON = u8ProductList.getJSONObject(i);
                if (productJSON.has("channelProductCode")) {
                    productCode = productJSON.getString("channelProductCode");
                    productCodeList.add(productCode);
                }

                if (productJSON.has("channelPayment")) {
                    productCode = productJSON.getString("channelPayment");
                    paymentCodeList.add(productCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Query product details
        GFSDK.getInstance().queryProductDetails(U8SDK.getInstance().getContext(), productCodeList, paymentCodeList, new GFProductQueryCallback() {
            @Override
            public void onGFSDKQueryResult(int resultCode, List<GFProductDetails> productDetails, List<GFProductDetails> paymentDetails, String msg) {
                if (resultCode == 0) {
                    String u8ProductCode;

                    // Keyed by U8 productCode, so each U8 product appears at most once; when
                    // entries share a productCode, the last match processed wins.
                    Map<String, String> resultMap = new HashMap<>();
                    for (int i = 0; i < u8ProductList.length(); i++) {
                        try {
                            JSONObject productJSON = u8ProductList.getJSONObject(i);
                            // An entry without productCode throws here and is skipped whole.
                            u8ProductCode = productJSON.getString(PRODUCT_CODE_KEY);

                            // The payment match is stored first with type 0; a channelProductCode
                            // match for the same entry is stored after it and replaces it, so
                            // product details win when an entry has both.
                            if (productJSON.has("channelPayment")) {
                                for (GFProductDetails product : paymentDetails) {
                                    if (product != null
                                            && productJSON.getString("channelPayment").equals(product.getProduct())) {
                                        JSONObject productDetailsJSON = new JSONObject();
                                        productDetailsJSON.put(PRODUCT_CODE_KEY, u8ProductCode);
                                        productDetailsJSON.put(FORMAT_PRICE_KEY, product.getFormatPrice());
                                        productDetailsJSON.put(TYPE, 0);

                                        resultMap.put(u8ProductCode, productDetailsJSON.toString());
                                    }
                                }
                            }

                            if (productJSON.has("channelProductCode")) {
                                for (GFProductDetails product : productDetails) {
                                    if (product != null
                                            && productJSON.getString("channelProductCode").equals(product.getProduct())) {
                                        JSONObject productDetailsJSON = new JSONObject();
                                        productDetailsJSON.put(PRODUCT_CODE_KEY, u8ProductCode);
                                        productDetailsJSON.put(FORMAT_PRICE_KEY, product.getFormatPrice());
                                        productDetailsJSON.put(TYPE, product.getType());

                                        resultMap.put(u8ProductCode, productDetailsJSON.toString());
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Output order follows HashMap iteration, not the input order, and products
                    // with no matching detail are left out.
                    JSONArray u8Result = new JSONArray();
                    for (String key : resultMap.keySet()) {
                        try {
                            u8Result.put(new JSONObject(String.valueOf(resultMap.get(key))));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    U8SDK.getInstance().onU8SDKQueryProductList(0, u8Result);
                } else {
                    // A failed query passes the channel's resultCode through, with a null list.
                    U8SDK.getInstance().onU8SDKQueryProductList(resultCode, null);
                }
            }
        });
    }

    public void setEnvironment(String environment) {
        // Matching ignores case; any other value, including null, leaves the current environment
        // unchanged.
        if ("dev".equalsIgnoreCase(environment)) {
            SDKUrl.getInstance().setEnvironment(EnvType.DEV);
        } else if ("staging".equalsIgnoreCase(environment)) {
            SDKUrl.getInstance().setEnvironment(EnvType.STAGING);
        } else if ("stable".equalsIgnoreCase((environment))) {
            SDKUrl.getInstance().setEnvironment(EnvType.STABLE);
        } else if ("prod".equalsIgnoreCase(environment)) {
            SDKUrl.getInstance().setEnvironment(EnvType.PROD);
        }
    }

    public void setSdkLanguage(String language) {
        GFSDK.getInstance().setLanguageType(language);
    }

    public void showAccountCenter() {
        GFSDK.getInstance().openProfile(U8SDK.getInstance().getContext());
    }

    public void submitGameData(String extraData) {
        // Role data is parsed but not submitted to the channel SDK
        parseGameData(extraData).getDataType();
    }
}
