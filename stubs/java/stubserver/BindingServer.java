/*
 * Part of the server stand-in (see StubServer): the binding and achievement server (the hosts of
 * com.u8.sdk.achievementreport.Constants), written from its Request class. Its tokens are the binding
 * tokens that the U8 server's grant hands out (U8Server.BINDING_TOKENS); an unknown one gets status 100.
 * Kept state: the binding code of each U8 uid (one a uid, 8 characters), and each uid's achievements
 * (id -> the latest entry reported).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BindingServer implements StubServer.Handler {
    static final Map<String, String> BINDING_CODES = new ConcurrentHashMap<>();
    static final Map<String, JSONObject> ACHIEVEMENTS = new ConcurrentHashMap<>();

    @Override
    public boolean handles(String host) {
        return host.startsWith("binding-api-account-");
    }

    @Override
    public void handle(Call c) throws Exception {
        if (c.path.equals("/account/binding/v1/get_code_by_token")) {
            String uid = U8Server.BINDING_TOKENS.get(String.valueOf(c.query.get("token")));
            if (uid == null) {
                c.envelope(100, "token invalid", null);
            } else {
                String code = BINDING_CODES.computeIfAbsent(uid, k -> UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase());
                c.envelope(0, "", new JSONObject().put("code", code));
            }
        } else if (c.path.equals("/account/achievement/v1/apply")) {
            JSONObject b = c.json();
            String uid = U8Server.BINDING_TOKENS.get(b.optString("token"));
            JSONArray list = b.optJSONArray("achievement");
            if (uid == null) {
                c.envelope(100, "token invalid", null);
            } else if (list == null) {
                c.envelope(2, "no achievement list", null);
            } else {
                JSONObject kept = ACHIEVEMENTS.computeIfAbsent(uid, k -> new JSONObject());
                for (int i = 0; i < list.length(); i++) {
                    Object entry = list.get(i);
                    String id = entry instanceof JSONObject ? ((JSONObject) entry).optString("id", String.valueOf(i)) : String.valueOf(entry);
                    kept.put(id, entry);
                }
                c.envelope(0, "", null);
            }
        }
    }
}
