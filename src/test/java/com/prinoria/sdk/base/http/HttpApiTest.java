package com.prinoria.sdk.base.http;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The failure codes that the login and pay jobs' error branches read from HttpApi, which no job's
 * test reaches: a server that can't be reached, and an answer other than 200.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {

    @Test
    public void eachFailureComesBackWithItsCode() throws Exception {
        Map<String, Integer> results = new ConcurrentHashMap<>();
        HttpApi api = HttpApi.getInstance();
        api.sendPostRequest(new org.json.JSONObject(), "https://as.sdk-host.example/no/such/path",
                (code, msg) -> results.put("http", code));
        api.sendGetRequest("https://nowhere.invalid/app/v1/config", (code, msg) -> results.put("unreachable", code));
        for (long end = System.currentTimeMillis() + 30000; results.size() < 2 && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(404, (int) results.get("http"));
        assertEquals(HttpApi.CODE_CONNECT_ERROR, (int) results.get("unreachable"));
    }
}
