/*
 * Part of the server stand-in (see StubServer): the account server's login paths (register, email and
 * third-party tokens, guest and user grants, emailed and texted codes, device verification, account
 * states), written from com.prinoria.sdk.module.login.LoginApi and base.http.NewApi, which send them.
 *
 * Kept state, shared through AccountServer so the user-centre and pay routes can read and change it:
 * - AccountServer.USERS: hgId -> user record, with the fields
 *     hgId, email, password, nickName, isLatestUserAgreement (bool), deviceTokens (array: devices
 *     verified by email; an account with an email grants only on one of them, else status 105),
 *     guestToken (guest accounts), guestExpired (bool: the guest token no longer grants, status 101),
 *     thirdParty (object: channelId -> the provider's user id), openIds (object: appCode -> openId),
 *     unbind (object: appCode -> {deleteRequestTs, deleteCommitTs}: the openId's unbind cool-down,
 *     grant status 102 / guest grant 104), deleteRequestTs, deleteCommitTs (seconds, as every time here: the account's deletion
 *     period, basic status 8), banStartTs, banEndTs, banReason (basic status 10), integrityNonce
 *     (grant status 107 until the integrity check clears it), gameDevices (array of device tokens that
 *     granted), authStatus (1: identity checked).
 * - AccountServer.TOKENS: access token -> hgId (guest tokens stay in the user record: userByGuestToken).
 * - AccountServer.CODES: OAuth2 code (or grant token, type != 0) -> hgId.
 * - APPS: appCode -> settings, all optional: whitelist (array of hgIds that may grant, status 106),
 *   testDeviceLimit (test mode: only bound accounts grant, 108/109), testDevices (array of hgIds),
 *   gameDeviceLimit (devices an account may grant on, 111), authCanSkip (identity check skippable).
 * - Codes sent by email (key: the address) and by text (key: area code + number), six random digits,
 *   one use; a test or the example reads them: GET /stub/email_code?email=, GET /stub/phone_code?mobile=.
 * Test set-up (as a game's operator would): POST /stub/user {email|hgId, fields...} makes or changes
 * a user, POST /stub/app {appCode, fields...} changes an app's settings; a field set to null is removed.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LoginRoutes {
    public static final Map<String, JSONObject> APPS = new ConcurrentHashMap<>();
    static final Map<String, String> EMAIL_CODES = new ConcurrentHashMap<>();
    static final Map<String, String> PHONE_CODES = new ConcurrentHashMap<>();
    /** third-party sign-up ticket -> "channelId:provider user id" */
    static final Map<String, String> TICKETS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register() {
        Map<String, AccountServer.Route> r = AccountServer.ROUTES;
        r.put("/general/v1/send_email_code", LoginRoutes::sendEmailCode);
        r.put("/general/v1/send_phone_code", c -> {
            JSONObject b = c.json();
            PHONE_CODES.put(b.optString("areaCode") + b.optString("mobile"), newCode());
            c.envelope(0, "", null);
        });
        r.put("/user/auth/v1/register", LoginRoutes::registerEmail);
        r.put("/user/auth/v1/token_by_email_password", c -> {
            JSONObject b = c.json();
            JSONObject user = userByEmail(b.optString("email"));
            if (user == null || !user.optString("password").equals(b.optString("password"))) {
                c.envelope(2, "Incorrect email or password.", null);
            } else {
                c.envelope(0, "", tokenData(user));
            }
        });
        r.put("/user/auth/v1/forget_password", c -> {
            JSONObject b = c.json();
            JSONObject user = userByEmail(b.optString("email"));
            if (user == null) {
                c.envelope(6, "This email is not registered.", null);
            } else if (!takeCode(EMAIL_CODES, b.optString("email"), "7", b.optString("code"))) {
                c.envelope(104, "Incorrect verification code.", null);
            } else {
                user.put("password", b.optString("password"));
                AccountServer.TOKENS.values().removeIf(user.optString("hgId")::equals);
                c.envelope(0, "", null);
            }
        });
        r.put("/user/auth/v1/token_by_third_party_token", LoginRoutes::thirdPartyToken);
        r.put("/user/info/v1/basic", LoginRoutes::basic);
        r.put("/user/oauth2/v1/guest_register", c -> {
            JSONObject user = newUser();
            user.put("guestToken", UUID.randomUUID().toString());
            c.envelope(0, "", new JSONObject().put("guestToken", user.getString("guestToken")));
        });
        r.put("/user/oauth2/v2/guest_grant", c -> {
            JSONObject b = c.json();
            JSONObject user = userByGuestToken(b.optString("guestToken"));
            JSONObject unbind = user == null ? null : user.optJSONObject("unbind");
            String appCode = b.optString("appCode");
            if (user == null || user.optBoolean("guestExpired")) {
                c.envelope(101, "The guest account has expired.", null);
            } else if (unbind != null && unbind.has(appCode)) {
                c.envelope(104, "The role is being unbound.", unbind.getJSONObject(appCode));
            } else {
                c.envelope(0, "", new JSONObject().put("code", newGrant(user, AccountServer.CODES))
                        .put("uid", openId(user, appCode)));
            }
        });
        r.put("/user/oauth2/v2/grant", LoginRoutes::grant);
        r.put("/user/oauth2/v1/cancel_unbind_grant", c -> {
            JSONObject user = userByToken(c, c.json().optString("token"));
            if (user != null) {
                JSONObject unbind = user.optJSONObject("unbind");
                if (unbind != null) unbind.remove(c.json().optString("appCode"));
                c.envelope(0, "", null);
            }
        });
        r.put("/user/oauth2/v1/cancel_unbind_guest_grant", c -> {
            JSONObject user = userByGuestToken(c.json().optString("guestToken"));
            if (user == null || user.optBoolean("guestExpired")) {
                c.envelope(101, "The guest account has expired.", null);
            } else {
                user.remove("unbind");
                c.envelope(0, "", null);
            }
        });
        r.put("/user/info/v1/send_email", c -> {
            JSONObject b = c.json();
            JSONObject user = userByToken(c, b.optString("token"));
            if (user != null) {
                EMAIL_CODES.put(user.optString("email"), b.optString("type") + ":" + newCode());
                c.envelope(0, "", null);
            }
        });
        r.put("/user/info/v1/device_token_by_email", c -> {
            JSONObject b = c.json();
            JSONObject user = userByToken(c, b.optString("token"));
            if (user == null) return;
            if (!takeCode(EMAIL_CODES, user.optString("email"), null, b.optString("code"))) {
                c.envelope(104, "Incorrect verification code.", null);
            } else {
                String deviceToken = newDeviceToken(user);
                UserCenterRoutes.deviceSeen(user, deviceToken, b);
                c.envelope(0, "", new JSONObject().put("deviceToken", deviceToken));
            }
        });
        r.put("/user/info/v1/logout", c -> {
            AccountServer.TOKENS.remove(c.json().optString("token"));
            c.envelope(0, "", null);
        });
        r.put("/user/info/v1/cancel_deactivate", c -> {
            JSONObject user = userByToken(c, c.json().optString("token"));
            if (user != null) {
                user.remove("deleteRequestTs");
                user.remove("deleteCommitTs");
                c.envelope(0, "", null);
            }
        });
        r.put("/user/info/v1/update_agreement_version", c -> {
            JSONObject user = userByToken(c, c.json().optString("token"));
            if (user != null) {
                user.put("isLatestUserAgreement", true);
                c.envelope(0, "", null);
            }
        });
        r.put("/user/info/v1/authenticate_status", c -> {
            JSONObject user = userByToken(c, c.json().optString("token"));
            if (user != null) {
                c.envelope(0, "", new JSONObject().put("status", user.optInt("authStatus"))
                        .put("canSkip", app(null).optBoolean("authCanSkip", true)));
            }
        });
        r.put("/user/info/v1/authenticate", LoginRoutes::authenticate);
        r.put("/user/info/v1/bind_device", c -> {
            JSONObject b = c.json();
            JSONObject user = userByToken(c, b.optString("token"));
            if (user == null) return;
            JSONObject app = app(b.optString("appCode"));
            JSONArray bound = array(app, "testDevices");
            if (bound.length() >= app.optInt("testDeviceLimit")) {
                c.envelope(109, "No more test devices can be bound.", null);
            } else {
                bound.put(user.getString("hgId"));
                c.envelope(0, "", null);
            }
        });
        r.put("/stub/email_code", c -> readCode(c, EMAIL_CODES, c.query.get("email")));
        r.put("/stub/phone_code", c -> readCode(c, PHONE_CODES, c.query.get("mobile")));
        r.put("/stub/user", c -> {
            JSONObject b = c.json();
            JSONObject user = b.has("hgId") ? AccountServer.USERS.get(b.getString("hgId")) : userByEmail(b.optString("email"));
            if (user == null) user = newUser();
            merge(user, b);
            c.envelope(0, "", new JSONObject().put("hgId", user.getString("hgId")));
        });
        r.put("/stub/app", c -> {
            JSONObject b = c.json();
            merge(app(b.optString("appCode")), b);
            c.envelope(0, "", null);
        });
    }

    private static void sendEmailCode(Call c) throws Exception {
        JSONObject b = c.json();
        String email = b.optString("email");
        int type = b.optInt("type");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            c.envelope(1, "Invalid email address.", null);
        } else if (type == 3 && userByEmail(email) != null) {
            c.envelope(5, "This email is already registered.", null);
        } else if (type == 7 && userByEmail(email) == null) {
            c.envelope(6, "This email is not registered.", null);
        } else {
            EMAIL_CODES.put(email, type + ":" + newCode());
            c.envelope(0, "", null);
        }
    }

    private static void registerEmail(Call c) throws Exception {
        JSONObject b = c.json();
        String email = b.optString("email");
        if (userByEmail(email) != null) {
            c.envelope(5, "This email is already registered.", null);
        } else if (!takeCode(EMAIL_CODES, email, "3", b.optString("code"))) {
            c.envelope(104, "Incorrect verification code.", null);
        } else {
            JSONObject user = newUser().put("email", email).put("password", b.optString("password"))
                    .put("nickName", email.substring(0, email.indexOf('@'))).put("isLatestUserAgreement", true);
            c.envelope(0, "", tokenData(user).put("nickName", user.getString("nickName"))
                    .put("deviceToken", newDeviceToken(user)));
        }
    }

    private static void thirdPartyToken(Call c) throws Exception {
        JSONObject b = c.json();
        String channelId = b.optString("channelId");
        JSONObject token = decode(b.optString("channelToken"));
        if ("1".equals(channelId)) { // the sign-up ticket of status 101, after the user agreed
            String key = TICKETS.remove(token == null ? "" : token.optString("ticket"));
            if (key == null) {
                c.envelope(1, "Invalid ticket.", null);
                return;
            }
            JSONObject user = newUser().put("isLatestUserAgreement", true).put("nickName", "");
            user.put("thirdParty", new JSONObject().put(key.substring(0, key.indexOf(':')), key.substring(key.indexOf(':') + 1)));
            c.envelope(0, "", tokenData(user));
            return;
        }
        String id = token != null ? token.optString("token") : b.optString("channelToken");
        if (id.isEmpty()) {
            c.envelope(1, "Invalid third-party token.", null);
            return;
        }
        for (JSONObject user : AccountServer.USERS.values()) {
            JSONObject third = user.optJSONObject("thirdParty");
            if (third != null && id.equals(third.optString(channelId))) {
                c.envelope(0, "", tokenData(user));
                return;
            }
        }
        String ticket = UUID.randomUUID().toString();
        TICKETS.put(ticket, channelId + ":" + id);
        c.envelope(101, "", new JSONObject().put("ticket", ticket));
    }

    private static void basic(Call c) throws Exception {
        JSONObject user = userByToken(c, c.query.get("token"));
        if (user == null) return;
        JSONObject data = new JSONObject().put("hgId", user.getString("hgId")).put("email", user.optString("email"))
                .put("nickName", user.optString("nickName")).put("isLatestUserAgreement", user.optBoolean("isLatestUserAgreement"));
        if (user.has("deleteCommitTs")) {
            c.envelope(8, "The account is in its deletion period.", data.put("deleteRequestTs", user.optLong("deleteRequestTs"))
                    .put("deleteCommitTs", user.getLong("deleteCommitTs")));
        } else if (user.has("banStartTs") && user.optLong("banEndTs") > System.currentTimeMillis() / 1000) {
            c.envelope(10, "The account is banned.", data.put("banStartTs", user.getLong("banStartTs"))
                    .put("banEndTs", user.getLong("banEndTs")).put("banReason", user.optString("banReason")));
        } else {
            c.envelope(0, "", data);
        }
    }

    private static void grant(Call c) throws Exception {
        JSONObject b = c.json();
        JSONObject user = userByToken(c, b.optString("token"));
        if (user == null) return;
        String hgId = user.getString("hgId");
        String appCode = b.optString("appCode");
        String deviceToken = b.optString("deviceToken");
        JSONObject app = app(appCode);
        JSONObject unbind = user.optJSONObject("unbind");
        JSONArray gameDevices = array(user, "gameDevices");
        if (!user.optString("email").isEmpty() && !contains(array(user, "deviceTokens"), deviceToken)) {
            c.envelope(105, "Please verify this device by email.", null);
        } else if (app.has("whitelist") && !contains(app.getJSONArray("whitelist"), hgId)) {
            c.envelope(106, "This account is not on the test list.", null);
        } else if (user.has("integrityNonce")) {
            c.envelope(107, "", new JSONObject().put("nonce", user.getString("integrityNonce")));
        } else if (unbind != null && unbind.has(appCode)) {
            c.envelope(102, "The role is being unbound.", unbind.getJSONObject(appCode));
        } else if (app.optInt("testDeviceLimit") > 0 && !contains(array(app, "testDevices"), hgId)) {
            if (array(app, "testDevices").length() >= app.getInt("testDeviceLimit")) {
                c.envelope(109, "No more test devices can be bound.", null);
            } else {
                c.envelope(108, "", new JSONObject().put("bindingLimit", String.valueOf(app.getInt("testDeviceLimit"))));
            }
        } else if (app.optInt("gameDeviceLimit") > 0 && !contains(gameDevices, deviceToken)
                && gameDevices.length() >= app.getInt("gameDeviceLimit")) {
            c.envelope(111, "Too many devices for this game.", null);
        } else {
            if (!deviceToken.isEmpty() && !contains(gameDevices, deviceToken)) gameDevices.put(deviceToken);
            UserCenterRoutes.deviceSeen(user, deviceToken, b);
            JSONObject data = new JSONObject().put("uid", openId(user, appCode));
            String grant = newGrant(user, AccountServer.CODES);
            c.envelope(0, "", b.optInt("type") == 0 ? data.put("code", grant) : data.put("token", grant));
        }
    }

    private static void authenticate(Call c) throws Exception {
        JSONObject b = c.json();
        JSONObject user = userByToken(c, b.optString("token"));
        if (user == null) return;
        if (b.optBoolean("skip")) {
            if (app(null).optBoolean("authCanSkip", true)) {
                c.envelope(0, "", null);
            } else {
                c.envelope(1, "The identity check can't be skipped.", null);
            }
        } else if (b.optString("name").trim().isEmpty() || !b.optString("birth").matches("\\d{4}-\\d{2}-\\d{2}")) {
            c.envelope(1, "Please fill in every field.", null);
        } else if (!takeCode(PHONE_CODES, b.optString("areaCode") + b.optString("mobile"), null, b.optString("code"))) {
            c.envelope(104, "Incorrect verification code.", null);
        } else {
            user.put("authStatus", 1);
            c.envelope(0, "", null);
        }
    }

    /** The user of an access token, or null after answering status 3 (the token is unknown or logged out). */
    public static JSONObject userByToken(Call c, String token) throws Exception {
        String hgId = token == null ? null : AccountServer.TOKENS.get(token);
        JSONObject user = hgId == null ? null : AccountServer.USERS.get(hgId);
        if (user == null) c.envelope(3, "The login has expired, please log in again.", null);
        return user;
    }

    public static JSONObject userByGuestToken(String guestToken) {
        for (JSONObject user : AccountServer.USERS.values()) {
            if (!guestToken.isEmpty() && guestToken.equals(user.optString("guestToken"))) return user;
        }
        return null;
    }

    static JSONObject userByEmail(String email) {
        for (JSONObject user : AccountServer.USERS.values()) {
            if (!email.isEmpty() && email.equalsIgnoreCase(user.optString("email"))) return user;
        }
        return null;
    }

    /** An app's settings; null or "" names the settings every app shares. */
    static JSONObject app(String appCode) {
        return APPS.computeIfAbsent(appCode == null ? "" : appCode, k -> new JSONObject());
    }

    private static JSONObject newUser() throws Exception {
        String hgId = String.valueOf(100000000L + RANDOM.nextInt(900000000));
        JSONObject user = new JSONObject().put("hgId", hgId);
        AccountServer.USERS.put(hgId, user);
        return user;
    }

    static JSONObject tokenData(JSONObject user) throws Exception {
        String token = UUID.randomUUID().toString();
        AccountServer.TOKENS.put(token, user.getString("hgId"));
        return new JSONObject().put("token", token).put("hgId", user.getString("hgId"))
                .put("email", user.optString("email")).put("isLatestUserAgreement", user.optBoolean("isLatestUserAgreement"));
    }

    static String newDeviceToken(JSONObject user) throws Exception {
        String deviceToken = UUID.randomUUID().toString();
        array(user, "deviceTokens").put(deviceToken);
        return deviceToken;
    }

    private static String newGrant(JSONObject user, Map<String, String> grants) throws Exception {
        String grant = UUID.randomUUID().toString().replace("-", "");
        grants.put(grant, user.getString("hgId"));
        return grant;
    }

    private static String openId(JSONObject user, String appCode) throws Exception {
        JSONObject openIds = user.optJSONObject("openIds");
        if (openIds == null) user.put("openIds", openIds = new JSONObject());
        if (!openIds.has(appCode)) {
            openIds.put(appCode, "o" + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
            UserCenterRoutes.openIdMade(user, appCode);
        }
        return openIds.getString(appCode);
    }

    private static String newCode() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    /** Checks (and uses up) the code sent to key; type null takes a code of any type. */
    static boolean takeCode(Map<String, String> codes, String key, String type, String code) {
        String sent = codes.get(key);
        if (sent == null || !sent.substring(sent.indexOf(':') + 1).equals(code)
                || (type != null && !sent.startsWith(type + ":"))) return false;
        return codes.remove(key, sent);
    }

    private static void readCode(Call c, Map<String, String> codes, String key) throws Exception {
        String sent = key == null ? null : codes.get(key);
        if (sent == null) {
            c.envelope(1, "No code was sent there.", null);
        } else {
            c.envelope(0, "", new JSONObject().put("code", sent.substring(sent.indexOf(':') + 1)));
        }
    }

    static JSONObject decode(String channelToken) {
        try {
            return new JSONObject(new String(Base64.getDecoder().decode(channelToken), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    static JSONArray array(JSONObject owner, String name) throws Exception {
        JSONArray array = owner.optJSONArray(name);
        if (array == null) owner.put(name, array = new JSONArray());
        return array;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) return true;
        }
        return false;
    }

    private static void merge(JSONObject into, JSONObject fields) throws Exception {
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (fields.isNull(key)) into.remove(key);
            else into.put(key, fields.get(key));
        }
    }
}
