/*
 * Part of the server stand-in (see StubServer): the account server's user-centre paths (sessions,
 * devices, email and password changes, a guest binding an email, third-party bindings, deleting a
 * game's data), written from com.prinoria.sdk.module.usercenter.UserCenterApi, which sends them.
 *
 * Times sent to the SDK are in seconds (Util.formatData reads them so). It works on LoginRoutes'
 * kept state (AccountServer.USERS, TOKENS, the mailed codes) and adds:
 * - in a user record: devices (object: device token -> {platform, deviceModel, lastLoginTs}, kept
 *   when LoginRoutes issues or grants on a device token), openIdTimes (object: appCode -> when the
 *   openId was made);
 * - VERIFIED: the logins (access or guest token) that proved the account lately, by a mailed code
 *   or the bound third-party sign-in; the changes that need it answer status 5 without it;
 * - TICKETS: a guest's email-binding ticket -> {guestToken, email}.
 * App settings (LoginRoutes.APPS, POST /stub/app), with the config route's defaults:
 * unbindCoolDownDays (15) from a deletion request to its commit, unbindLimitedDays (7) from the
 * openId's making until its game data may be deleted (status 104). A test or the example makes an
 * openId old by setting openIdTimes with POST /stub/user.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UserCenterRoutes {
    private static final long VERIFIED_MS = 10 * 60 * 1000L;
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;
    static final Map<String, Long> VERIFIED = new ConcurrentHashMap<>();
    static final Map<String, JSONObject> TICKETS = new ConcurrentHashMap<>();

    static void register() {
        Map<String, AccountServer.Route> r = AccountServer.ROUTES;
        r.put("/user/info/v1/validate_email_code", c -> {
            JSONObject b = c.json();
            JSONObject user = LoginRoutes.userByToken(c, b.optString("token"));
            if (user == null) return;
            if (!LoginRoutes.takeCode(LoginRoutes.EMAIL_CODES, user.optString("email"), null, b.optString("code"))) {
                c.envelope(104, "Incorrect verification code.", null);
            } else {
                VERIFIED.put(b.optString("token"), System.currentTimeMillis());
                c.envelope(0, "", null);
            }
        });
        r.put("/user/info/v1/reset_other_token", c -> {
            JSONObject b = c.json();
            String token = b.optString("token");
            JSONObject user = verifiedUser(c, token);
            if (user == null) return;
            AccountServer.TOKENS.entrySet().removeIf(e -> e.getValue().equals(user.optString("hgId")) && !e.getKey().equals(token));
            JSONObject data = new JSONObject();
            if (!user.optString("email").isEmpty()) {
                // every other device verifies again; this one keeps its record under a new token
                JSONObject device = devices(user).optJSONObject(b.optString("deviceToken"));
                user.put("deviceTokens", new JSONArray()).put("devices", new JSONObject());
                String deviceToken = LoginRoutes.newDeviceToken(user);
                if (device != null) devices(user).put(deviceToken, device);
                data.put("deviceToken", deviceToken);
            }
            c.envelope(0, "", data);
        });
        r.put("/user/info/v1/device_token_list", c -> {
            JSONObject b = c.json();
            JSONObject user = LoginRoutes.userByToken(c, b.optString("token"));
            if (user == null) return;
            JSONArray list = new JSONArray();
            JSONArray tokens = LoginRoutes.array(user, "deviceTokens");
            for (int i = 0; i < tokens.length(); i++) {
                if (tokens.getString(i).equals(b.optString("deviceToken"))) continue;
                JSONObject device = devices(user).optJSONObject(tokens.getString(i));
                list.put(new JSONObject().put("deviceToken", tokens.getString(i))
                        .put("platform", device == null ? -1 : device.optInt("platform", -1))
                        .put("deviceModel", device == null ? "" : device.optString("deviceModel"))
                        .put("lastLoginTs", device == null ? 0 : device.optLong("lastLoginTs")));
            }
            c.envelope(0, "", new JSONObject().put("devices", list));
        });
        r.put("/user/info/v1/clear_device_token", c -> {
            JSONObject b = c.json();
            JSONObject user = LoginRoutes.userByToken(c, b.optString("token"));
            if (user == null) return;
            if (!removeDevice(user, b.optString("deviceToken"))) {
                c.envelope(103, "This device is not signed in to the account.", null);
            } else {
                c.envelope(0, "", null);
            }
        });
        r.put("/user/info/v1/clear_other_device_token", c -> {
            JSONObject b = c.json();
            JSONObject user = LoginRoutes.userByToken(c, b.optString("token"));
            if (user == null) return;
            JSONArray tokens = LoginRoutes.array(user, "deviceTokens");
            for (int i = tokens.length() - 1; i >= 0; i--) {
                if (!tokens.getString(i).equals(b.optString("deviceToken"))) removeDevice(user, tokens.getString(i));
            }
            c.envelope(0, "", null);
        });
        r.put("/user/info/v1/bind_email", c -> {
            JSONObject b = c.json();
            JSONObject user = LoginRoutes.userByToken(c, b.optString("token"));
            if (user == null) return;
            if (!user.optString("email").isEmpty()) {
                c.envelope(1, "The account already has an email.", null);
                return;
            }
            if (emailTaken(c, b)) return;
            user.put("email", b.getString("email")).put("password", b.optString("password"));
            c.envelope(0, "", new JSONObject().put("deviceToken", LoginRoutes.newDeviceToken(user)));
        });
        r.put("/user/info/v1/can_change_email", c -> {
            JSONObject user = LoginRoutes.userByToken(c, c.json().optString("token"));
            if (user == null) return;
            if (user.optString("email").isEmpty()) {
                c.envelope(1, "The account has no email to change.", null);
            } else {
                c.envelope(0, "", null);
            }
        });
        r.put("/user/info/v1/change_email", c -> {
            JSONObject b = c.json();
            JSONObject user = verifiedUser(c, b.optString("token"));
            if (user == null || emailTaken(c, b)) return;
            user.put("email", b.getString("email"));
            c.envelope(0, "", null);
        });
        r.put("/user/info/v1/change_password", c -> {
            JSONObject b = c.json();
            JSONObject user = verifiedUser(c, b.optString("token"));
            if (user == null) return;
            user.put("password", b.optString("password"));
            c.envelope(0, "", null);
        });
        r.put("/user/oauth2/v1/guest_check_bind_email", c -> {
            JSONObject b = c.json();
            JSONObject guest = guest(c, b.optString("guestToken"));
            if (guest == null) return;
            if (!LoginRoutes.takeCode(LoginRoutes.EMAIL_CODES, b.optString("email"), "4", b.optString("code"))) {
                c.envelope(104, "Incorrect verification code.", null);
                return;
            }
            String ticket = UUID.randomUUID().toString();
            TICKETS.put(ticket, new JSONObject().put("guestToken", b.getString("guestToken")).put("email", b.getString("email")));
            c.envelope(0, "", new JSONObject().put("ticket", ticket).put("emailExists", LoginRoutes.userByEmail(b.getString("email")) != null));
        });
        r.put("/user/oauth2/v1/guest_bind_exist_email", c -> {
            JSONObject b = c.json();
            JSONObject guest = guest(c, b.optString("guestToken"));
            JSONObject user = guest == null ? null : ticketUser(c, b, true);
            if (user == null) return;
            JSONObject guestIds = guest.optJSONObject("openIds") == null ? new JSONObject() : guest.getJSONObject("openIds");
            JSONObject openIds = object(user, "openIds");
            for (Iterator<String> apps = guestIds.keys(); apps.hasNext(); ) {
                if (openIds.has(apps.next())) {
                    c.envelope(1, "This email's account already plays this game.", null);
                    return;
                }
            }
            for (Iterator<String> apps = guestIds.keys(); apps.hasNext(); ) {
                String app = apps.next();
                openIds.put(app, guestIds.get(app));
            }
            guest.put("guestExpired", true);
            TICKETS.remove(b.getString("ticket"));
            c.envelope(0, "", LoginRoutes.tokenData(user).put("deviceToken", LoginRoutes.newDeviceToken(user)));
        });
        r.put("/user/oauth2/v1/guest_bind_email", c -> {
            JSONObject b = c.json();
            JSONObject guest = guest(c, b.optString("guestToken"));
            if (guest == null || ticketUser(c, b, false) == null) return;
            String email = TICKETS.remove(b.getString("ticket")).getString("email");
            guest.remove("guestToken");
            guest.put("email", email).put("password", b.optString("password"))
                    .put("nickName", email.substring(0, email.indexOf('@'))).put("isLatestUserAgreement", true);
            c.envelope(0, "", LoginRoutes.tokenData(guest).put("deviceToken", LoginRoutes.newDeviceToken(guest)));
        });
        r.put("/user/oauth2/v1/can_unbind_grant", c -> {
            JSONObject b = c.json();
            JSONObject user = LoginRoutes.userByToken(c, b.optString("token"));
            if (user != null && !tooEarly(c, user, b.optString("appCode"))) c.envelope(0, "", null);
        });
        r.put("/user/oauth2/v1/unbind_grant", c -> {
            JSONObject b = c.json();
            JSONObject user = verifiedUser(c, b.optString("token"));
            if (user != null && !tooEarly(c, user, b.optString("appCode"))) unbind(c, user, b.optString("appCode"));
        });
        r.put("/user/oauth2/v1/unbind_guest_grant", c -> {
            JSONObject b = c.json();
            JSONObject guest = guest(c, b.optString("guestToken"));
            if (guest != null) unbind(c, guest, b.optString("appCode"));
        });
        r.put("/user/info/v1/third_party/list", c -> {
            JSONObject user = PayRoutes.user(c, c.json().optString("token"));
            if (user == null) return;
            JSONArray list = new JSONArray();
            JSONObject third = user.optJSONObject("thirdParty");
            for (Iterator<String> ids = third == null ? null : third.keys(); ids != null && ids.hasNext(); ) {
                list.put(new JSONObject().put("channelId", Integer.parseInt(ids.next())));
            }
            c.envelope(0, "", new JSONObject().put("thirdParty", list));
        });
        r.put("/user/info/v1/third_party/bind", c -> {
            JSONObject b = c.json();
            JSONObject user = PayRoutes.user(c, b.optString("token"));
            if (user == null) return;
            String channelId = b.optString("channelId");
            String id = providerId(b);
            for (JSONObject other : AccountServer.USERS.values()) {
                JSONObject third = other.optJSONObject("thirdParty");
                if (third != null && third.has(channelId) && (other == user || third.getString(channelId).equals(id))) {
                    c.envelope(1, other == user ? "An account of this kind is already bound." : "This account is bound to another account.", null);
                    return;
                }
            }
            object(user, "thirdParty").put(channelId, id);
            c.envelope(0, "", null);
        });
        r.put("/user/info/v1/third_party/unbind", c -> {
            JSONObject b = c.json();
            JSONObject user = boundUser(c, b);
            if (user == null) return;
            user.getJSONObject("thirdParty").remove(b.optString("channelId"));
            c.envelope(0, "", null);
        });
        r.put("/user/info/v1/third_party/validate", c -> {
            JSONObject b = c.json();
            if (boundUser(c, b) == null) return;
            VERIFIED.put(b.optString("token"), System.currentTimeMillis());
            c.envelope(0, "", null);
        });
    }

    /** LoginRoutes calls this when it issues a device token, or grants on one. */
    static void deviceSeen(JSONObject user, String deviceToken, JSONObject request) throws Exception {
        JSONObject device = devices(user).optJSONObject(deviceToken);
        if (device == null) {
            if (!request.has("deviceModel")) return;
            devices(user).put(deviceToken, device = new JSONObject()
                    .put("platform", request.optInt("platform", -1)).put("deviceModel", request.optString("deviceModel")));
        }
        device.put("lastLoginTs", System.currentTimeMillis() / 1000);
    }

    /** LoginRoutes calls this when it makes an openId. */
    static void openIdMade(JSONObject user, String appCode) throws Exception {
        object(user, "openIdTimes").put(appCode, System.currentTimeMillis());
    }

    private static JSONObject object(JSONObject owner, String name) throws Exception {
        if (owner.optJSONObject(name) == null) owner.put(name, new JSONObject());
        return owner.getJSONObject(name);
    }

    private static JSONObject devices(JSONObject user) throws Exception {
        return object(user, "devices");
    }

    private static boolean removeDevice(JSONObject user, String deviceToken) throws Exception {
        boolean found = false;
        for (String name : new String[]{"deviceTokens", "gameDevices"}) {
            JSONArray tokens = LoginRoutes.array(user, name);
            for (int i = tokens.length() - 1; i >= 0; i--) {
                if (tokens.getString(i).equals(deviceToken)) {
                    tokens.remove(i);
                    found = true;
                }
            }
        }
        devices(user).remove(deviceToken);
        return found;
    }

    /** The user of a token whose login proved the account lately, or null after answering. */
    private static JSONObject verifiedUser(Call c, String token) throws Exception {
        JSONObject user = PayRoutes.user(c, token);
        Long verified = VERIFIED.get(token);
        if (user != null && (verified == null || verified + VERIFIED_MS < System.currentTimeMillis())) {
            c.envelope(5, "Please verify your identity first.", null);
            return null;
        }
        return user;
    }

    private static JSONObject guest(Call c, String guestToken) throws Exception {
        JSONObject guest = LoginRoutes.userByGuestToken(guestToken);
        if (guest == null || guest.optBoolean("guestExpired")) {
            c.envelope(101, "The guest account has expired.", null);
            return null;
        }
        return guest;
    }

    /** The email account of the request's ticket (or, when it should not exist yet, the ticket), or null after answering. */
    private static JSONObject ticketUser(Call c, JSONObject b, boolean exists) throws Exception {
        JSONObject ticket = TICKETS.get(b.optString("ticket"));
        JSONObject user = ticket == null ? null : LoginRoutes.userByEmail(ticket.getString("email"));
        if (ticket == null || !ticket.getString("guestToken").equals(b.optString("guestToken")) || (user != null) != exists) {
            c.envelope(1, "Invalid ticket.", null);
            return null;
        }
        return exists ? user : ticket;
    }

    /** Answers when the request's email is registered or its code (type 1) is wrong. */
    private static boolean emailTaken(Call c, JSONObject b) throws Exception {
        String email = b.optString("email");
        if (LoginRoutes.userByEmail(email) != null) {
            c.envelope(1, "This email is already registered.", null);
        } else if (!LoginRoutes.takeCode(LoginRoutes.EMAIL_CODES, email, "1", b.optString("code"))) {
            c.envelope(104, "Incorrect verification code.", null);
        } else {
            return false;
        }
        return true;
    }

    private static boolean tooEarly(Call c, JSONObject user, String appCode) throws Exception {
        JSONObject times = user.optJSONObject("openIdTimes");
        long limit = LoginRoutes.app(appCode).optInt("unbindLimitedDays", 7) * DAY_MS;
        if (times != null && times.optLong(appCode) + limit > System.currentTimeMillis()) {
            c.envelope(104, "The game data can't be deleted yet.", null);
            return true;
        }
        return false;
    }

    private static void unbind(Call c, JSONObject user, String appCode) throws Exception {
        JSONObject unbind = user.optJSONObject("unbind");
        if (unbind == null) user.put("unbind", unbind = new JSONObject());
        if (unbind.has(appCode)) {
            c.envelope(102, "The role is being unbound.", unbind.getJSONObject(appCode));
            return;
        }
        long now = System.currentTimeMillis();
        unbind.put(appCode, new JSONObject().put("deleteRequestTs", now / 1000)
                .put("deleteCommitTs", (now + LoginRoutes.app(appCode).optInt("unbindCoolDownDays", 15) * DAY_MS) / 1000));
        c.envelope(0, "", unbind.getJSONObject(appCode));
    }

    private static String providerId(JSONObject b) {
        JSONObject token = LoginRoutes.decode(b.optString("channelToken"));
        return token != null ? token.optString("token") : b.optString("channelToken");
    }

    /** The user whose bound account of the channel the request's channel token signs in, or null after answering. */
    private static JSONObject boundUser(Call c, JSONObject b) throws Exception {
        JSONObject user = PayRoutes.user(c, b.optString("token"));
        JSONObject third = user == null ? null : user.optJSONObject("thirdParty");
        if (user != null && (third == null || !third.optString(b.optString("channelId"), "\0").equals(providerId(b)))) {
            c.envelope(1, "This is not the account's bound sign-in.", null);
            return null;
        }
        return user;
    }
}
