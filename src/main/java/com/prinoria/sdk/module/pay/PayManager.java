/*
 * Wraps Google Play Billing for one-time (in-app) products behind a process-wide singleton that
 * opens a short-lived BillingClient connection for each job.
 * startConnectionAndQueryNotConsumedOrder connects, caches the billing country, finds unconsumed
 * purchases, has PayApi verify them, then consumes each one and closes the connection.
 * queryProductSkuDetails builds result entries from the caller's product-code and payment lists,
 * fills in the Play name, formatted price and currency, and reports through
 * GFProductQueryCallback. Both jobs share the one mBillingClient field: each entry point replaces
 * it, and endConnection closes it and sets it to null.
 */
package com.prinoria.sdk.module.pay;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.prinoria.sdk.callback.ConsumeOrderListener;
import com.prinoria.sdk.callback.GFProductQueryCallback;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.module.pay.bean.GFProductDetails;
import com.prinoria.sdk.module.pay.bean.ProductCodeDetails;
import com.prinoria.sdk.module.pay.bean.ProductPaymentDetails;
import com.prinoria.sdk.utils.LogHelper;
import com.prinoria.sdk.utils.ULog;

import java.util.ArrayList;
import java.util.List;

public class PayManager {
  private BillingClient mBillingClient;

  private List<ProductCodeDetails> mListProductCode = new ArrayList<>();
  private List<ProductPaymentDetails> mListProductPayment = new ArrayList<>();
  private List<String> mListCode = new ArrayList<>();
  private List<String> mListPayment = new ArrayList<>();

  private List<GFProductDetails> mListGFProductCode = new ArrayList<>();
  private List<GFProductDetails> mListGFProductPayment = new ArrayList<>();

  private String mRegionCode;
  private String mCurrencyCode;

  /**
   * Declared volatile so that the double-checked locking in getInstance never hands another thread
   * a reference to a half-built instance.
   */
  private static volatile PayManager INSTANCE;

  private PayManager() {
  }

  public static PayManager getInstance() {
    // The first check skips the lock once the instance exists, and the second check inside the
    // lock stops two racing threads from each creating one.
    if (null == INSTANCE) {
      synchronized (PayManager.class) {
        if (null == INSTANCE) {
          INSTANCE = new PayManager();
        }
      }
    }
    return INSTANCE;
  }

  /**
   * 启动连接
   *
   * @param mainActivity Context
   */
  public void startConnectionAndQueryNotConsumedOrder(Context mainActivity) {
    log("startConnectionAndQueryNotConsumedOrder");
    // Cleared before connecting so that the check in onBillingSetupFinished only skips the order
    // scan if other code sets the flag during setup.
    SDKConst.isGooglePay = false;
    mBillingClient = getBillingClient(mainActivity);
    mBillingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          if (SDKConst.isGooglePay) {
            return;
          }
          log("onBillingSetupFinished OK");

          // Runs alongside the purchase query, so getCacheRegionCode stays null until this
          // callback returns a non-null config.
          mBillingClient.getBillingConfigAsync(GetBillingConfigParams.newBuilder().build(), (billingResult1, billingConfig) -> {
            if (billingConfig != null) {
              mRegionCode = billingConfig.getCountryCode();
            }
          });
          // Both listener paths close the connection, so once this scan reports, mBillingClient is
          // null again.
          queryNotConsumedOrder(mBillingClient, new ConsumeOrderListener() {
            @Override
            public void onConsumeAsyncFinish(int code, String msg) {
              log("queryNotConsumedOrder onConsumeAsyncFinish:" + code + " msg:" + msg);
              endConnection();
            }

            @Override
            public void onFailed(String msg) {
              log("queryNotConsumedOrder onFailed:" + msg);
              endConnection();
            }
          });
        }
      }

      @Override
      public void onBillingServiceDisconnected() {
        // The field is set to null here, so any later query must run through an entry point that
        // rebuilds the client.
        endConnection();
      }
    });

  }

  public void endConnection() {
    // The null check lets endConnection be called more than once, for example by several
    // completion paths, without failing.
    if (mBillingClient != null) {
      mBillingClient.endConnection();
      mBillingClient = null;
    }
  }

  /**
   * 内购商品查询
   *
   * @param mainActivity              mainActivity
   * @param mListCode                 mListCode
   * @param listPayment               listPayment
   * @param mListProductCode          mListProductCode
   * @param mListProductPayment       mListProductPayment
   * @param gfProductQueryCallback gfProductQueryCallback
   */
  public void queryProductSkuDetails(final Context mainActivity, List<String> mListCode, List<String> listPayment, List<ProductCodeDetails> mListProductCode, List<ProductPaymentDetails> mListProductPayment, final GFProductQueryCallback gfProductQueryCallback) {
    final List<String> productIds = new ArrayList<>();
    // Keeps the caller's lists by reference for querySkuDetail to read when the async reply
    // arrives, so a second call before the first reply replaces what the first reply sees.
    this.mListProductCode = mListProductCode;
    this.mListProductPayment = mListProductPayment;
    this.mListCode = mListCode;
    this.mListPayment = listPayment;

    // These placeholder lists carry only product and type, and they are what the callback gets
    // when nothing needs to be queried or Play returns no details.
    mListGFProductCode.clear();
    mListGFProductPayment.clear();
    for (ProductCodeDetails codeDetails : mListProductCode) {
      // Only entries of type 0 are queried from Play, and entries of any other type still get a
      // placeholder. For example, codes with types 0 and 1 give two placeholders but only one
      // product id.
      if (codeDetails.getType() == 0) {
        productIds.add(codeDetails.getPaymentProductId());
      }
      GFProductDetails details = new GFProductDetails();
      details.setProduct(codeDetails.getProductCode());
      details.setType(codeDetails.getType());
      mListGFProductCode.add(details);
    }

    for (ProductPaymentDetails paymentDetails : mListProductPayment) {
      if (paymentDetails.getType() == 0) {
        productIds.add(paymentDetails.getPaymentProductId());
      }
      GFProductDetails details = new GFProductDetails();
      details.setProduct(paymentDetails.getProductPayment());
      details.setType(paymentDetails.getType());
      mListGFProductPayment.add(details);
    }

    mBillingClient = getBillingClient(mainActivity);

    // With no ids to query, the client is built but never connected, and the callback hears OK at
    // once with the placeholder lists.
    if (productIds.isEmpty()) {
      if (gfProductQueryCallback != null)
        gfProductQueryCallback.onGFSDKQueryResult(BillingClient.BillingResponseCode.OK, mListGFProductCode, mListGFProductPayment, "");
      return;
    }

    mBillingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingServiceDisconnected() {
        if (gfProductQueryCallback != null) {
          // The value 1 is the failure code this method passes to the callback. The result lists
          // are null on every failure path.
          gfProductQueryCallback.onGFSDKQueryResult(1, null, null, "billing service disconnected");
        }
        endConnection();
      }

      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          // The product ids are taken from productIds, built above, and the callback is passed
          // through so querySkuDetail can report and then close the connection.
          querySkuDetail(productIds, gfProductQueryCallback);
        } else {
          if (gfProductQueryCallback != null) {
            gfProductQueryCallback.onGFSDKQueryResult(1, null, null, billingResult.getDebugMessage());
          }
        }
      }
    });
  }


  /**
   * 商品查询
   *
   * @param productIds                   productIds
   * @param gfProductQueryCallback 回调
   */
  private void querySkuDetail(List<String> productIds, GFProductQueryCallback gfProductQueryCallback) {
    // Relies on mBillingClient having just been connected by queryProductSkuDetails, because this
    // method uses the field rather than taking a client.
    mBillingClient.queryProductDetailsAsync(buildQueryProductDetailsParams(productIds), (billingResult, productDetailsList) -> {
      if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
        if (gfProductQueryCallback != null)
          gfProductQueryCallback.onGFSDKQueryResult(1, null, null, billingResult.getDebugMessage());
        endConnection();
        return;
      }

      // An OK reply with no details still counts as success, and the callback gets the
      // placeholders that have no names or prices.
      if (productDetailsList.isEmpty()) {
        if (gfProductQueryCallback != null)
          gfProductQueryCallback.onGFSDKQueryResult(BillingClient.BillingResponseCode.OK, mListGFProductCode, mListGFProductPayment, "");
        endConnection();
        return;
      }

      List<GFProductDetails> listProductCodeDetails = new ArrayList<>();
      List<GFProductDetails> listPaymentProductDetails = new ArrayList<>();
      // Loops over the caller's code list rather than the detail list, so a code with no matching
      // ProductCodeDetails still gives an entry with only its product set.
      for (String code : mListCode) {
        GFProductDetails details = new GFProductDetails();
        details.setProduct(code);
        for (ProductCodeDetails productCodeDetails : mListProductCode) {
          // Matching takes two steps. The code matches a ProductCodeDetails by productCode, and
          // that entry's paymentProductId then matches a Play productId. For example, code "a" →
          // paymentProductId "p1" → the Play product "p1" supplies the name and formatted price.
          if (productCodeDetails != null && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(productCodeDetails.getProductCode())) {
            if (code.equals(productCodeDetails.getProductCode())) {
              details.setType(productCodeDetails.getType());
              for (ProductDetails productDetails : productDetailsList) {
                // This runs for every Play product before the id test, so the currency left on an
                // entry is that of the last item in productDetailsList, or null if that item has
                // no one-time offer.
                details.setCurrencyCode(getCurrencyCode(productDetails));
                if (productDetails != null && !TextUtils.isEmpty(productDetails.getProductId()) && !TextUtils.isEmpty(productCodeDetails.getPaymentProductId())) {
                  if (productDetails.getProductId().equals(productCodeDetails.getPaymentProductId())) {
                    details.setProductName(productDetails.getName());
                    ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                    // The formatted price is only set when the offer exists and its text is
                    // non-empty, so an entry can have a name but no price.
                    if (oneTimePurchaseOfferDetails != null && !TextUtils.isEmpty(oneTimePurchaseOfferDetails.getFormattedPrice())) {
                      details.setFormatPrice(oneTimePurchaseOfferDetails.getFormattedPrice());
                    }
                  }
                }
              }
            }
          }
        }
        listProductCodeDetails.add(details);
      }

      // Same two-step matching as the code list above, but keyed by productPayment instead of
      // productCode.
      for (String code : mListPayment) {
        GFProductDetails details = new GFProductDetails();
        details.setProduct(code);
        LogHelper.Log("code+++++" + code);
        for (ProductPaymentDetails productPaymentDetails : mListProductPayment) {
          if (productPaymentDetails != null && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(productPaymentDetails.getProductPayment())) {
            if (code.equals(productPaymentDetails.getProductPayment())) {
              LogHelper.Log("A++++++++++++++" + productPaymentDetails.getProductPayment());
              details.setType(productPaymentDetails.getType());
              for (ProductDetails productDetails : productDetailsList) {
                details.setCurrencyCode(getCurrencyCode(productDetails));
                if (productDetails != null && !TextUtils.isEmpty(productDetails.getProductId()) && !TextUtils.isEmpty(productPaymentDetails.getPaymentProductId())) {
                  if (productDetails.getProductId().equals(productPaymentDetails.getPaymentProductId())) {
                    LogHelper.Log("B++++++++++++++" + productPaymentDetails.getPaymentProductId());
                    details.setProductName(productDetails.getName());
                    ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                    if (oneTimePurchaseOfferDetails != null && !TextUtils.isEmpty(oneTimePurchaseOfferDetails.getFormattedPrice())) {
                      details.setFormatPrice(oneTimePurchaseOfferDetails.getFormattedPrice());
                    }
                  }
                }
              }
            }
          }
        }
        listPaymentProductDetails.add(details);
      }
      if (gfProductQueryCallback != null)
        gfProductQueryCallback.onGFSDKQueryResult(BillingClient.BillingResponseCode.OK, listProductCodeDetails, listPaymentProductDetails, billingResult.getDebugMessage());
      endConnection();
    });
  }

  /**
   * 查询是否有未消耗订单
   *
   * @param billingClient           billingClient
   * @param consumeOrderListener consumeOrderListener
   */
  public void queryNotConsumedOrder(final BillingClient billingClient, final ConsumeOrderListener consumeOrderListener) {
    // The listener must be non-null, because every path below calls it without a null check.
    if (billingClient == null) {
      consumeOrderListener.onFailed("queryPurchasesAndVerifyOrder failed by billingClient");
      return;
    }
    log("queryNotConsumedOrder");
    QueryPurchasesParams.Builder params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP);
    billingClient.queryPurchasesAsync(params.build(), (billingResult, purchaseList) -> {
      int code = billingResult.getResponseCode();
      if (code != BillingClient.BillingResponseCode.OK) {
        consumeOrderListener.onFailed("queryPurchasesAndVerifyOrder failed by onQueryPurchasesResponse code:" + code + " msg:" + billingResult.getDebugMessage());
        return;
      }

      // An empty purchase list is reported through onFailed, not through onConsumeAsyncFinish.
      if (purchaseList.isEmpty()) {
        consumeOrderListener.onFailed("queryPurchasesAndVerifyOrder failed by PurchaseList");
        return;
      }
      // Starts a separate async lookup that only caches the currency code. It is not awaited
      // before verification and consuming.
      queryProductDetailsAsync(billingClient, purchaseList);
      //未消耗订单核对
      PayApi.getInstance().verifyOrder(purchaseList, (ret, msg) -> {
        if (ret != 0) {
          consumeOrderListener.onFailed("verifyOrder code:" + ret + " msg:" + msg);
          return;
        }
        for (Purchase purchase : purchaseList) {
          String purchaseToken = purchase.getPurchaseToken();
          ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
          // One consume call per purchase token, so the listener's onConsumeAsyncFinish can fire
          // once for each purchase.
          billingClient.consumeAsync(consumeParams, (billingResult1, purchaseToken1) -> consumeOrderListener.onConsumeAsyncFinish(billingResult1.getResponseCode(), billingResult1.getDebugMessage()));
        }
      });
    });
  }


  private void queryProductDetailsAsync(BillingClient billingClient, List<Purchase> purchaseList) {
    if (billingClient == null) {
      log("queryProductDetailsAsync failed by client null");
      return;
    }
    List<String> productIdList = new ArrayList<>();
    for (Purchase purchase : purchaseList) {
      // A purchase can list several product ids, and all of them are added to the lookup.
      productIdList.addAll(purchase.getSkus());
    }
    billingClient.queryProductDetailsAsync(buildQueryProductDetailsParams(productIdList), (billingResult, productDetailsList) -> {
      if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
        log("queryProductDetailsAsync failed by queryProductDetailsAsync responseCode:" + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage());
        return;
      }

      if (productDetailsList.isEmpty()) {
        log("queryProductDetailsAsync failed by productDetailsList empty");
        return;
      }

      // Every product with a one-time offer overwrites the cache, so the currency kept is that of
      // the last such product in the list.
      for (ProductDetails productDetail : productDetailsList) {
        String code = getCurrencyCode(productDetail);
        if (!TextUtils.isEmpty(code)) {
          mCurrencyCode = code;
          log("getCurrencyCode:" + mCurrencyCode);
        }
      }
    });
  }

  /**
   * Each id is requested as an in-app product. Both product queries in this class build their
   * parameters here.
   */
  public QueryProductDetailsParams buildQueryProductDetailsParams(List<String> productIdList) {
    List<QueryProductDetailsParams.Product> products = new ArrayList<>();
    for (String productId : productIdList) {
      QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build();
      products.add(product);
    }
    return QueryProductDetailsParams.newBuilder().setProductList(products).build();
  }


  /**
   * Returns null when the details are null or have no one-time purchase offer. Callers treat null
   * or empty as "no currency".
   */
  public String getCurrencyCode(ProductDetails productDetails) {
    if (productDetails == null) {
      log("getCurrencyCode failed by details null");
      return null;
    }

    ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
    if (oneTimePurchaseOfferDetails == null) {
      log("getCurrencyCode failed by oneTimePurchaseOfferDetails null");
      return null;
    }
    return oneTimePurchaseOfferDetails.getPriceCurrencyCode();
  }

  private BillingClient getBillingClient(Context context) {
    // Purchase updates heard by this listener are only logged. Verifying and consuming happen in
    // queryNotConsumedOrder.
    return BillingClient.newBuilder(context).setListener((responseCode, list) -> log("onPurchasesUpdated code:" + responseCode.getResponseCode() + " msg:" + responseCode.getDebugMessage())).enablePendingPurchases().build();
  }

  /**
   * Stays null until queryProductDetailsAsync has found at least one product with a currency code.
   */
  public String getCacheCurrencyCode() {
    return this.mCurrencyCode;
  }

  /**
   * Stays null until the billing config callback in startConnectionAndQueryNotConsumedOrder
   * returns a non-null config.
   */
  public String getCacheRegionCode() {
    return this.mRegionCode;
  }

  public void log(String msg) {
    ULog.d("GooglePayLink", "[PayManager]:" + msg);
  }

  public void error(String msg, Throwable t) {
    ULog.e("GooglePayLink", "[PayManager]" + msg, t);
  }

}
