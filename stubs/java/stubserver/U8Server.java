/*
 * Part of the server stand-in (see StubServer): the U8 server (the hosts of com.u8.sdk.base.Constants,
 * paths under /u8), written from com.u8.sdk.U8Request, which sends them. Replies are {status, msg, data}.
 *
 * Kept state:
 * - APPS: appId -> {appCode (the account SDK's app), products: [{productCode, channelProductCode (the
 *   account server's product code, see stubs/products.json),
 *   type (0 consumable, 1 DLC), productName, productDesc, amount}]}. An unknown appId gets HTTP 404.
 * - U8 tokens (token_by_channel_token: the account SDK's one-use authCode, looked up in
 *   AccountServer.CODES) -> {hgId, appId, uid}; the U8 uid is one per account and app.
 * - grant: type 0 gives {uid, isMinor, code (OAuth2 code for the game's server), token (binding token,
 *   see BindingServer)}; an account whose record has banEndTs in the future gets status 1
 *   {banStartTs, banEndTs}; type 1 gives {token} (OAuth2 token). An unknown U8 token: HTTP 401, status 3.
 * - Orders: create -> {orderId, channelProductCode, ..., extension: {"signParams": orderId}}; the
 *   account SDK pays a channel order (PayRoutes.ORDERS) with that signParams. state: 0 once that channel
 *   order is paid (the account server verified the store purchase), else 100 (unpaid).
 * - Captcha: a failed authCode exchange puts the app under captcha: its next exchange gets status 6 with
 *   data.captcha (GT3 api1: gt, challenge, success) until one comes back with a solved challenge
 *   ("captcha": {geetest_challenge, geetest_validate, geetest_seccode}).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class U8Server implements StubServer.Handler {
    static final Map<String, JSONObject> APPS = new ConcurrentHashMap<>();
    static final Map<String, JSONObject> TOKENS = new ConcurrentHashMap<>();
    static final Map<String, String> UIDS = new ConcurrentHashMap<>();
    static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();
    /** OAuth2 code or token -> U8 uid. */
    static final Map<String, String> OAUTH2 = new ConcurrentHashMap<>();
    /** Binding token (handed out by grant type 0) -> U8 uid; BindingServer reads it. */
    public static final Map<String, String> BINDING_TOKENS = new ConcurrentHashMap<>();
    static final Set<String> UNDER_CAPTCHA = ConcurrentHashMap.newKeySet();
    static final Set<String> CHALLENGES = ConcurrentHashMap.newKeySet();
    private static final AtomicLong NEXT_UID = new AtomicLong(10000001);
    private static final AtomicLong NEXT_ORDER = new AtomicLong(1);

    static {
        try {
            APPS.put("1", new JSONObject().put("appCode", "ex-astris-gp").put("products", new JSONArray()
                    .put(product("gem_60", "gems_60", 0, "60 Gems", "A pouch of gems", 99))
                    .put(product("gem_330", "gems_330", 0, "330 Gems", "A chest of gems", 499))
                    .put(product("dlc_chapter2", "dlc_chapter2", 1, "Chapter II", "The second chapter", 999))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject product(String code, String channelCode, int type, String name, String desc, int amount) throws Exception {
        return new JSONObject().put("productCode", code).put("channelProductCode", channelCode).put("type", type)
                .put("productName", name).put("productDesc", desc).put("amount", amount);
    }

    @Override
    public boolean handles(String host) {
        return host.equals("as.publisher-cn.example") || host.startsWith("core-api-account-")
                || host.matches("u8(-\\w+)?\\.publisher-global\\.example");
    }

    @Override
    public void handle(Call c) throws Exception {
        switch (c.path) {
            case "/u8/app/v1/config": config(c); break;
            case "/u8/user/auth/v2/token_by_channel_token": tokenByChannelToken(c); break;
            case "/u8/user/auth/v2/grant": grant(c); break;
            case "/u8/pay/v1/get_all_product_list": productList(c, null); break;
            case "/u8/pay/v1/get_dlc_list": productList(c, c.json().optJSONArray("channelProductCodeList")); break;
            case "/u8/pay/order/v1/create": createOrder(c); break;
            case "/u8/pay/order/v1/check": checkOrder(c); break;
            case "/u8/pay/order/v1/state": orderState(c); break;
            default: break;
        }
    }

    private static void config(Call c) throws Exception {
        JSONObject app = APPS.get(String.valueOf(c.query.get("appId")));
        if (app == null) {
            c.sendJson(404, new JSONObject().put("status", 4).put("msg", "unknown app"));
        } else {
            c.envelope(0, "", new JSONObject().put("appCode", app.getString("appCode")).toString());
        }
    }

    private static void tokenByChannelToken(Call c) throws Exception {
        JSONObject b = c.json();
        String appId = b.optString("appId");
        if (!APPS.containsKey(appId)) {
            c.sendJson(404, new JSONObject().put("status", 4).put("msg", "unknown app"));
            return;
        }
        if (UNDER_CAPTCHA.contains(appId) && !solved(b.optString("captcha"))) {
            String challenge = UUID.randomUUID().toString().replace("-", "");
            CHALLENGES.add(challenge);
            JSONObject api1 = new JSONObject().put("gt", "u8-stub-gt").put("challenge", challenge).put("success", 1).put("new_captcha", true);
            c.envelope(6, "captcha", new JSONObject().put("captcha", api1.toString()));
            return;
        }
        String code = new JSONObject(b.optString("channelToken", "{}")).optString("code");
        String hgId = code.isEmpty() ? null : AccountServer.CODES.remove(code);
        if (hgId == null) {
            UNDER_CAPTCHA.add(appId);
            c.sendJson(401, new JSONObject().put("status", 8).put("msg", "invalid channel token"));
            return;
        }
        UNDER_CAPTCHA.remove(appId);
        String uid = UIDS.computeIfAbsent(appId + "/" + hgId, k -> String.valueOf(NEXT_UID.getAndIncrement()));
        String token = newToken();
        TOKENS.put(token, new JSONObject().put("hgId", hgId).put("appId", appId).put("uid", uid));
        c.envelope(0, "", new JSONObject().put("token", token));
    }

    /** A challenge this server gave out, solved (the validate the captcha service gives) and not used before. */
    private static boolean solved(String captcha) {
        try {
            JSONObject result = new JSONObject(captcha);
            String challenge = result.getString("geetest_challenge");
            return result.getString("geetest_validate").equals(Integer.toHexString(challenge.hashCode()))
                    && CHALLENGES.remove(challenge);
        } catch (Exception e) {
            return false;
        }
    }

    private static void grant(Call c) throws Exception {
        JSONObject b = c.json();
        JSONObject session = TOKENS.get(b.optString("token"));
        if (session == null) {
            c.sendJson(401, new JSONObject().put("status", 3).put("msg", "token invalid"));
            return;
        }
        String uid = session.getString("uid");
        JSONObject user = AccountServer.USERS.get(session.getString("hgId"));
        if (user == null) {
            c.sendJson(401, new JSONObject().put("status", 3).put("msg", "account gone"));
            return;
        }
        if (b.optInt("type") == 1) {
            String token = newToken();
            OAUTH2.put(token, uid);
            c.envelope(0, "", new JSONObject().put("token", token));
        } else if (user.optLong("banEndTs") > System.currentTimeMillis() / 1000) {
            c.envelope(1, "banned", new JSONObject().put("banStartTs", user.optLong("banStartTs")).put("banEndTs", user.optLong("banEndTs")));
        } else {
            String code = newToken();
            OAUTH2.put(code, uid);
            String binding = newToken();
            BINDING_TOKENS.put(binding, uid);
            c.envelope(0, "", new JSONObject().put("uid", uid).put("isMinor", user.optBoolean("isMinor", false))
                    .put("code", code).put("token", binding));
        }
    }

    /** The app's products; with channel codes given, only the DLCs among them. */
    private static void productList(Call c, JSONArray channelCodes) throws Exception {
        JSONObject app = APPS.get(c.json().optString("appId"));
        if (app == null) {
            c.sendJson(404, new JSONObject().put("status", 4).put("msg", "unknown app"));
            return;
        }
        JSONArray products = app.getJSONArray("products");
        JSONArray list = new JSONArray();
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            if (channelCodes == null) {
                list.put(new JSONObject().put("productCode", p.getString("productCode"))
                        .put("channelProductCode", p.getString("channelProductCode")));
            } else if (p.getInt("type") == 1 && channelCodes.toString().contains(JSONObject.quote(p.getString("channelProductCode")))) {
                list.put(p.getString("productCode"));
            }
        }
        c.envelope(0, "", new JSONObject().put("productList", list));
    }

    private static void createOrder(Call c) throws Exception {
        JSONObject b = c.json();
        JSONObject session = TOKENS.get(b.optString("token"));
        if (session == null) {
            c.sendJson(401, new JSONObject().put("status", 3).put("msg", "token invalid"));
            return;
        }
        JSONArray products = APPS.get(session.getString("appId")).getJSONArray("products");
        JSONObject product = null;
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("productCode").equals(b.optString("productCode"))) {
                product = products.getJSONObject(i);
            }
        }
        if (product == null) {
            c.envelope(5, "unknown product", null);
            return;
        }
        String orderId = "U8" + System.currentTimeMillis() + NEXT_ORDER.getAndIncrement();
        ORDERS.put(orderId, new JSONObject().put("uid", session.getString("uid")).put("product", product)
                .put("gameSignParams", b.optString("signParams")).put("checked", false));
        c.envelope(0, "", new JSONObject().put("orderId", orderId)
                .put("channelProductCode", product.getString("channelProductCode"))
                .put("productName", product.getString("productName")).put("productDesc", product.getString("productDesc"))
                .put("amount", product.getInt("amount"))
                .put("extension", new JSONObject().put("signParams", orderId).toString()));
    }

    private static void checkOrder(Call c) throws Exception {
        JSONObject order = ORDERS.get(c.json().optString("orderId"));
        if (order == null) {
            c.envelope(4, "unknown order", null);
        } else {
            order.put("checked", true);
            c.envelope(0, "", null);
        }
    }

    private static void orderState(Call c) throws Exception {
        String orderId = c.json().optString("orderId");
        JSONObject order = ORDERS.get(orderId);
        if (order == null) {
            c.envelope(4, "unknown order", null);
        } else if (channelPaid(orderId)) {
            c.envelope(0, "paid", null);
        } else {
            c.envelope(100, "unpaid", null);
        }
    }

    /** Whether the account server holds a paid channel order signed with this U8 order. */
    private static boolean channelPaid(String orderId) {
        for (JSONObject order : PayRoutes.ORDERS.values()) {
            if (orderId.equals(order.optString("signParams")) && order.optBoolean("paid")) {
                return true;
            }
        }
        return false;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
