/*
 * Part of the server stand-in (see StubServer): the account server's app config (GET /app/v1/config),
 * written from com.prinoria.sdk.constant.SDKConfig, which reads it. The app's switches come from its
 * settings in LoginRoutes.APPS (POST /stub/app sets them), each with a default; the pages' addresses
 * are on the host asked, with the {language} placeholder the SDK fills.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoreRoutes {
    static void register() {
        AccountServer.ROUTES.put("/app/v1/config", CoreRoutes::config);
    }

    private static void config(Call c) throws Exception {
        String appCode = c.query.get("appCode");
        if (appCode == null || appCode.isEmpty() || appCode.equals("null")) {
            c.envelope(2, "appCode is required.", null);
            return;
        }
        if (!"1".equals(c.query.get("platform"))) {
            c.envelope(2, "Unsupported platform.", null);
            return;
        }
        JSONObject s = LoginRoutes.app(appCode);
        String base = "https://" + c.host;
        JSONArray channels = s.optJSONArray("loginChannels");
        if (channels == null) {
            channels = new JSONArray();
            int[] ids = {1, 2, 3, 4, 5, 6};
            for (int i = 0; i < ids.length; i++) {
                channels.put(new JSONObject().put("channelId", ids[i]).put("order", i + 1));
            }
        }
        JSONObject app = new JSONObject()
                .put("enableAutoLogin", s.optBoolean("enableAutoLogin", true))
                .put("enablePayment", s.optBoolean("enablePayment", true))
                .put("enableGuestRegister", s.optBoolean("enableGuestRegister", true))
                .put("googleAndroidClientId", s.optString("googleAndroidClientId", appCode + ".apps.sdk-host.example"))
                .put("needShowName", s.optBoolean("needShowName", false))
                .put("displayName", s.has("displayName") ? s.get("displayName") : new JSONObject())
                .put("unbindLimitedDays", s.optInt("unbindLimitedDays", 7))
                .put("unbindCoolDownDays", s.optInt("unbindCoolDownDays", 15))
                .put("unbindAgreement", new JSONArray().put(new JSONObject()
                        .put("url", base + "/agreement/{language}/unbind")
                        .put("name", new JSONObject().put("en-us", "Unbind Agreement"))))
                .put("enableUnbindGrant", s.optBoolean("enableUnbindGrant", true));
        JSONObject data = new JSONObject()
                .put("app", app)
                .put("agreementUrl", new JSONObject()
                        .put("register", base + "/agreement/{language}/register")
                        .put("privacy", base + "/agreement/{language}/privacy")
                        .put("unbind", base + "/agreement/{language}/unbind"))
                .put("customerServiceUrl", base + "/support/{language}/faq")
                .put("cancelDeactivateUrl", base + "/account/{language}/cancel_deactivate")
                .put("thirdPartyRedirectUrl", base + "/third_party/redirect")
                .put("loginChannels", channels);
        c.envelope(0, "", data);
    }
}
