/*
 * Part of the server stand-in (see StubServer): the account server (the as*.sdk-host.example hosts
 * of com.prinoria.sdk.constant.SDKUrl). Each part of the account SDK registers its paths in ROUTES
 * from a file of its own; the kept state (users, tokens, grant codes) is shared here, in memory.
 */
package stubserver;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer implements StubServer.Handler {
    public interface Route {
        void handle(Call call) throws Exception;
    }

    /** path -> route; each part puts its own in from its static register(). */
    public static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    /** uid -> the user's record (fields as the routes that make it choose). */
    public static final Map<String, JSONObject> USERS = new ConcurrentHashMap<>();
    /** access token -> uid. */
    public static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** OAuth2 code (what the account SDK hands the game as authCode) -> uid. */
    public static final Map<String, String> CODES = new ConcurrentHashMap<>();

    static {
        LoginRoutes.register();
        PayRoutes.register();
        CoreRoutes.register();
        UserCenterRoutes.register();
        AccountStateRoutes.register();
    }

    @Override
    public boolean handles(String host) {
        return host.endsWith("sdk-host.example");
    }

    @Override
    public void handle(Call call) throws Exception {
        Route route = ROUTES.get(call.path);
        if (route != null) route.handle(call);
    }
}
