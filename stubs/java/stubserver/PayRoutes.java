/*
 * Part of the server stand-in (see StubServer): the account server's pay paths, written from
 * com.prinoria.sdk.module.pay.PayApi, which sends them. The game's products are the "app" table of
 * stubs/products.json. Orders are kept here, in memory: orderId -> {orderId, hgId, appCode, productCode,
 * paymentProductId, developerPayload, signParams, currency, regionCode, paid, purchaseToken}. An order
 * stays unpaid until /pay/google/v1/check verifies a Play purchase for it: the purchase token (made by
 * the Play Billing stand-in, see stubs/java/com/android/billingclient/api/Purchase.java) tells the
 * products, the package and the obfuscated account id the billing flow carried, which must be the
 * order's developerPayload and product. A DLC (dlc: true) is bought once per account: a paid one
 * answers 116, and a guest must upgrade the account first (115).
 * The integrity check /user/info/v1/app_check has no Play Integrity verdict to read here: nothing passes
 * it (status 100 for a device error code, 101 for a token).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PayRoutes {
    static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicLong ORDER_SEQ = new AtomicLong(System.currentTimeMillis() * 1000);
    private static JSONObject sProducts;

    public static void register() {
        Map<String, AccountServer.Route> r = AccountServer.ROUTES;
        r.put("/user/pay/order/v2/create/app_product", c -> {
            JSONObject b = c.json();
            JSONObject user = user(c, b.optString("token"));
            if (user == null) return;
            JSONObject product = product(b.optString("productCode"));
            if (product == null) {
                c.envelope(102, "The product does not exist.", null);
                return;
            }
            if (product.optBoolean("dlc")) {
                if (isGuest(user, b.optString("token"))) {
                    c.envelope(115, "Please upgrade the guest account before buying.", null);
                    return;
                }
                if (paidProducts(user, b.optString("appCode")).contains(product.getString("code"))) {
                    c.envelope(116, "The product has been purchased.", null);
                    return;
                }
            }
            String orderId = String.valueOf(ORDER_SEQ.incrementAndGet());
            ORDERS.put(orderId, new JSONObject().put("orderId", orderId).put("hgId", user.getString("hgId"))
                    .put("appCode", b.optString("appCode")).put("productCode", product.getString("code"))
                    .put("paymentProductId", product.getString("paymentProductId"))
                    .put("signParams", b.optString("signParams")).put("currency", b.optString("currency"))
                    .put("regionCode", b.optString("regionCode")).put("paid", false));
            c.envelope(0, "", new JSONObject().put("orderId", orderId));
        });
        r.put("/user/pay/order/v2/create/app_product/googlePlay", c -> {
            JSONObject b = c.json();
            JSONObject order = order(c, b);
            if (order == null) return;
            if (!order.has("developerPayload")) {
                order.put("developerPayload", UUID.randomUUID().toString().replace("-", ""));
            }
            c.envelope(0, "", new JSONObject().put("orderId", order.getString("orderId")).put("extension",
                    new JSONObject().put("googlePlayProductId", order.getString("paymentProductId"))
                            .put("developerPayload", order.getString("developerPayload"))));
        });
        r.put("/pay/google/v1/check", c -> {
            JSONObject b = c.json();
            JSONObject map = b.optJSONObject("googlePlayOrderMap");
            if (map == null || map.length() == 0) {
                c.envelope(104, "No purchase to check.", null);
                return;
            }
            for (Iterator<String> it = map.keys(); it.hasNext(); ) {
                String token = it.next();
                JSONObject order = verify(token, map.optJSONArray(token), b.optString("googlePlayPackageName"));
                if (order == null) {
                    c.envelope(105, "The purchase could not be verified.", null);
                    return;
                }
                order.put("paid", true).put("purchaseToken", token);
            }
            c.envelope(0, "", null);
        });
        r.put("/pay/order/v1/state", c -> {
            JSONObject order = ORDERS.get(c.json().optString("orderId"));
            if (order == null) {
                c.envelope(103, "The order does not exist.", null);
            } else if (order.getBoolean("paid")) {
                c.envelope(0, "", new JSONObject().put("orderId", order.getString("orderId")));
            } else {
                c.envelope(100, "The order is not paid.", null);
            }
        });
        r.put("/user/pay/v1/update_order_region", c -> {
            JSONObject b = c.json();
            JSONObject order = order(c, b);
            if (order == null) return;
            if (b.has("currency")) order.put("currency", b.getString("currency"));
            if (b.has("regionCode")) order.put("regionCode", b.getString("regionCode"));
            c.envelope(0, "", null);
        });
        r.put("/user/pay/v1/query_dlc_product", c -> {
            JSONObject q = c.json();
            JSONObject user = user(c, q.optString("token"));
            if (user == null) return;
            c.envelope(0, "", new JSONObject().put("productList", new JSONArray(paidProducts(user, q.optString("appCode")))));
        });
        r.put("/pay/v1/query_app_product_list/googlePlay", c -> {
            JSONObject b = c.json();
            c.envelope(0, "", new JSONObject()
                    .put("productCodeList", productList(b.optJSONArray("productCodeList"), "productCode"))
                    .put("productPaymentList", productList(b.optJSONArray("productPaymentList"), "productPayment")));
        });
        r.put("/user/info/v1/app_check", c -> {
            JSONObject data = c.json().optJSONObject("data");
            int type = data == null ? -1 : data.optInt("type", -1);
            c.envelope(type == -1 ? 100 : 101, "The device could not be verified.",
                    new JSONObject().put("ts", System.currentTimeMillis() / 1000));
        });
    }

    /** The user of an access token or a guest token, or null after answering status 3. */
    static JSONObject user(Call c, String token) throws Exception {
        JSONObject guest = LoginRoutes.userByGuestToken(token);
        return guest != null ? guest : LoginRoutes.userByToken(c, token);
    }

    /** The order of the request's orderId when it is the token's user's, or null after answering. */
    private static JSONObject order(Call c, JSONObject b) throws Exception {
        JSONObject user = user(c, b.optString("token"));
        if (user == null) return null;
        JSONObject order = ORDERS.get(b.optString("orderId"));
        if (order == null || !order.getString("hgId").equals(user.getString("hgId"))) {
            c.envelope(103, "The order does not exist.", null);
            return null;
        }
        return order;
    }

    private static boolean isGuest(JSONObject user, String token) {
        return token.equals(user.optString("guestToken"));
    }

    /** The paid DLC product codes of a user in an app. */
    private static Set<String> paidProducts(JSONObject user, String appCode) throws Exception {
        Set<String> codes = new TreeSet<>();
        for (JSONObject order : ORDERS.values()) {
            if (order.getBoolean("paid") && order.getString("hgId").equals(user.getString("hgId"))
                    && order.getString("appCode").equals(appCode) && product(order.getString("productCode")).optBoolean("dlc")) {
                codes.add(order.getString("productCode"));
            }
        }
        return codes;
    }

    /**
     * The order a Play purchase token pays for, or null: the token must be the stand-in's and name
     * this package; it is the order it already paid (checked again), or an unpaid order whose store
     * product and developerPayload it carries.
     */
    private static JSONObject verify(String token, JSONArray products, String packageName) throws Exception {
        JSONObject purchase;
        try {
            purchase = new JSONObject(new String(Base64.getUrlDecoder().decode(token.substring(token.indexOf('.') + 1)), StandardCharsets.UTF_8));
        } catch (RuntimeException | org.json.JSONException e) {
            return null;
        }
        if (!token.startsWith("gp.") || !packageName.equals(purchase.optString("packageName"))
                || products == null || !purchase.getJSONArray("products").toString().equals(products.toString())) {
            return null;
        }
        for (JSONObject order : ORDERS.values()) {
            if (token.equals(order.optString("purchaseToken"))) return order;
        }
        for (JSONObject order : ORDERS.values()) {
            if (purchase.optString("obfuscatedAccountId").equals(order.optString("developerPayload"))
                    && !order.getBoolean("paid") && products.length() == 1
                    && products.getString(0).equals(order.getString("paymentProductId"))) {
                return order;
            }
        }
        return null;
    }

    private static JSONArray productList(JSONArray codes, String key) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; codes != null && i < codes.length(); i++) {
            JSONObject product = product(codes.optString(i));
            if (product != null) {
                list.put(new JSONObject().put(key, product.getString("code"))
                        .put("paymentProductId", product.getString("paymentProductId")).put("type", product.getInt("type")));
            }
        }
        return list;
    }

    private static synchronized JSONObject product(String code) throws Exception {
        if (sProducts == null) {
            sProducts = new JSONObject();
            JSONArray app = new JSONObject(new String(Files.readAllBytes(new File("stubs/products.json").toPath()),
                    StandardCharsets.UTF_8)).getJSONArray("app");
            for (int i = 0; i < app.length(); i++) {
                sProducts.put(app.getJSONObject(i).getString("code"), app.getJSONObject(i));
            }
        }
        return sProducts.optJSONObject(code);
    }
}
