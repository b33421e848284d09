/*
 * Part of the server stand-in (see StubServer): test set-up for a guest account's state, as a game's
 * operator would change it. POST /stub/guest {guestToken, fields...} changes the guest account that
 * holds that guest token (e.g. guestExpired: true, unbind: {appCode: {deleteRequestTs, deleteCommitTs}});
 * a field set to null is removed. The account paths themselves are LoginRoutes'.
 */
package stubserver;

import org.json.JSONObject;

import java.util.Iterator;

public class AccountStateRoutes {
    static void register() {
        AccountServer.ROUTES.put("/stub/guest", c -> {
            JSONObject b = c.json();
            JSONObject user = LoginRoutes.userByGuestToken(b.optString("guestToken"));
            if (user == null) {
                c.envelope(1, "No guest account has this guest token.", null);
                return;
            }
            for (Iterator<String> keys = b.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (b.isNull(key)) user.remove(key);
                else user.put(key, b.get(key));
            }
            c.envelope(0, "", new JSONObject().put("hgId", user.getString("hgId")));
        });
    }
}
