package com.prinoria.sdk.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinoria.sdk.utils.Util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The result codes that LoginApi, PayApi and NewApi read from HttpApi, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {

    @Test
    public void eachOutcomeComesBackWithItsCode() throws Exception {
        Map<String, String> results = new ConcurrentHashMap<>();
        HttpApi api = HttpApi.getInstance();
        api.sendGetRequest("https://as.sdk-host.example/app/v1/config?appCode=http-test&platform=1",
                (code, msg) -> results.put("ok", code + " " + Util.getResponseFromJson(msg).getStatus()));
        api.sendPostRequest(new org.json.JSONObject(), "https://as.sdk-host.example/no/such/path",
                (code, msg) -> results.put("http", code + " " + msg));
        api.sendGetRequest("https://nowhere.invalid/app/v1/config", (code, msg) -> results.put("unreachable", code + " " + msg));
        api.sendGetRequest("not a url", (code, msg) -> results.put("bad", code + " " + msg));
        for (long end = System.currentTimeMillis() + 30000; results.size() < 4 && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("0 0", results.get("ok"));
        assertTrue(results.get("http"), results.get("http").startsWith("404 no stand-in for"));
        assertEquals("100000 100000", results.get("unreachable"));
        assertEquals("1 1", results.get("bad"));
    }
}
