/*
 * Exercises the cloud save SDK's public entry points end to end under Robolectric. Each test
 * resets the SDK's static state, calls init, logs in with a token obtained through HTTP posts via
 * UnityDriver, and then starts slot jobs. Every job returns an integer code at once and later
 * delivers a JSON string to its callback, which await collects by pumping the main looper.
 * Negative return codes cover argument and state checks, while the status inside the reply covers
 * server outcomes. Calls must run in order: init, then login, then slot jobs.
 */
package com.quadavio.cloud.game.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quadavio.cloud.game.archive.base.http.NetworkRequestManager;
import com.quadavio.cloud.game.archive.callback.HGCloudCallback;
import com.quadavio.cloud.game.archive.constant.SDKConst;
import com.quadavio.cloud.game.archive.constant.SDKUrl;
import com.u8.sdk.UnityDriver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.function.Function;

/** The cloud archive's jobs as Unity calls them, against the archive server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SavedGameU3DTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same singleton serves every test, which is why freshSdk rewrites its static state before
     * each one.
     */
    private final SavedGameU3D sdk = SavedGameU3D.getInstance();

    /** Unity's callback: keeps the JSON it is given. */
    private static class Reply implements HGCloudCallback {
        /**
         * Stays null until onResult runs, and await reads null as not yet answered.
         */
        String json;

        @Override
        public void onResult(String result) {
            json = result;
        }
    }

    @Before
    public void freshSdk() throws Exception {
        // the SDK's singletons outlive a test in Robolectric's sandbox: start each test as a new process
        Field state = CloudSdkImpl.class.getDeclaredField("mSDKState");
        // getDeclaredField plus setAccessible lets the test write the field whatever its access
        // modifier.
        state.setAccessible(true);
        // Putting the state back to NONE makes the next init succeed; otherwise a second test's
        // init would get -301.
        state.set(CloudSdkImpl.getInstance(), CloudSdkImpl.SDKState.NONE);
        SDKConst.REGION_TAG = null;
        SDKConst.isLogin = false;
        // One test switches to dev, so production is restored here for the rest.
        SDKUrl.setEnvironment(SDKUrl.PROD);
    }

    /** Starts a job (which must accept it with 0) and returns what reaches the callback. */
    private JSONObject run(Function<HGCloudCallback, Integer> job) throws Exception {
        Reply reply = new Reply();
        // The cast unboxes the Integer, so a null return fails here. Only a job accepted with 0 is
        // awaited, since a refused one never calls back.
        assertEquals(0, (int) job.apply(reply));
        return await(reply);
    }

    private static JSONObject await(Reply reply) throws Exception {
        // Up to 2000 rounds of idling the main looper and sleeping 10 ms, about 20 seconds. Idling
        // runs tasks posted to the main thread, through which the callback arrives.
        for (int i = 0; i < 2000 && reply.json == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull("nothing reached HGCloudCallback", reply.json);
        return new JSONObject(reply.json);
    }

    private static JSONObject info(JSONObject result) throws Exception {
        // info holds a JSON document as a string rather than a nested object, so it is parsed a
        // second time.
        return new JSONObject(result.getString("info"));
    }

    /**
     * A player's U8 token, as the U8 login makes it: a guest of the account server grants the
     * game's app a code, and the U8 server stand-in exchanges it for a U8 token.
     */
    private static String u8Token() throws Exception {
        String account = "https://as.sdk-host.example/user/oauth2/";
        // Three posts: guest_register yields a guestToken, guest_grant trades it with an appCode
        // for a code, and the third call exchanges that code for the token.
        String guest = data(UnityDriver.post(account + "v1/guest_register", new JSONObject())).getString("guestToken");
        String code = data(UnityDriver.post(account + "v2/guest_grant", new JSONObject().put("guestToken", guest)
                .put("appCode", "ex-astris-gp"))).getString("code");
        // channelToken is itself a JSON string wrapping the code, not a nested object.
        return data(UnityDriver.post("https://u8.publisher-global.example/u8/user/auth/v2/token_by_channel_token",
                new JSONObject().put("appId", "1").put("channelToken", new JSONObject().put("code", code).toString())))
                .getString("token");
    }

    private static JSONObject data(String reply) throws Exception {
        // getJSONObject throws when data is absent, failing the calling test.
        return new JSONObject(reply).getJSONObject("data");
    }

    private void loggedIn() throws Exception {
        assertEquals(0, sdk.init(7, "sg"));
        String u8Token = u8Token();
        assertEquals(0, run(cb -> sdk.login(context, u8Token, cb)).getInt("status"));
    }

    private String file(String name, byte[] data) throws Exception {
        // Files go under the app's files directory and are overwritten, so upload.dat is reused by
        // every upload call.
        File file = new File(context.getFilesDir(), name);
        Files.write(file.toPath(), data);
        return file.getPath();
    }

    private JSONObject upload(int slotId, String metaData, byte[] data) throws Exception {
        String path = file("upload.dat", data);
        // Same shape of gameInfo JSON that other tests pass to uploadByFile by hand: slotId plus
        // metaData.
        String gameInfo = new JSONObject().put("slotId", slotId).put("metaData", metaData).toString();
        return run(cb -> sdk.uploadByFile(context, path, gameInfo, cb));
    }

    @Test
    public void initTakesCnOrSgOnce() {
        // The second argument is matched exactly: "us" and uppercase "SG" both give -101.
        assertEquals(-101, sdk.init(7, "us"));
        assertEquals(-101, sdk.init(7, "SG"));
        // Login before a successful init is refused at once with -300, and the callback is never
        // used.
        assertEquals(-300, sdk.login(context, "u8-code", new Reply()));
        assertEquals(0, sdk.init(7, "cn"));
        // After one successful init, another returns -301 even with a different value.
        assertEquals(-301, sdk.init(7, "sg"));
    }

    @Test
    public void setEnvironmentMovesRequestsToThatServer() throws Exception {
        assertEquals(0, sdk.init(7, "cn"));
        assertEquals(0, sdk.setEnvironment("dev"));
        String u8Token = u8Token();
        assertEquals(0, run(cb -> sdk.login(context, u8Token, cb)).getInt("status"));

        // the production server has never seen the dev server's token
        sdk.setEnvironment("prod");
        // Status 3 arrives in the reply, not as a return code, because the request was sent and
        // refused by the server.
        assertEquals(3, run(cb -> sdk.getGameInfo(context, 0, cb)).getInt("status"));
        sdk.setEnvironment("dev");
        assertEquals(0, run(cb -> sdk.getGameInfo(context, 0, cb)).getInt("status"));
    }

    @Test
    public void loginWithU8Token() throws Exception {
        assertEquals(0, sdk.init(7, "sg"));
        // An empty token gives -102 and a null context gives -100, both before any request is
        // sent.
        assertEquals(-102, sdk.login(context, "", new Reply()));
        assertEquals(-100, sdk.login(null, "u8-code", new Reply()));

        // a token the U8 server never issued is refused
        assertEquals(3, run(cb -> sdk.login(context, "u8-made-up", cb)).getInt("status"));
        // A refused login leaves the SDK logged out.
        assertFalse(sdk.isLoggedIn());

        Reply reply = new Reply();
        assertEquals(0, sdk.login(context, u8Token(), reply));
        // A login started while another is still in flight returns -201 at once.
        assertEquals(-201, sdk.login(context, "u8-again", new Reply()));
        JSONObject result = await(reply);
        assertEquals(0, result.getInt("status"));
        assertFalse(result.getString("token").isEmpty());
        assertTrue(sdk.isLoggedIn());
    }

    @Test
    public void fakeTokenLogsInAsThatUid() throws Exception {
        assertEquals(0, sdk.init(7, "sg"));
        assertEquals(-102, sdk.fakeToken(context, "", new Reply()));
        // A random uid keeps this user's save apart from saves left by other runs.
        String uid = "uid-" + UUID.randomUUID();

        assertEquals(0, run(cb -> sdk.fakeToken(context, uid, cb)).getInt("status"));
        assertTrue(sdk.isLoggedIn());
        assertEquals(0, upload(4, "kept by " + uid, new byte[] {4}).getInt("status"));

        // a new fake login as the same uid finds that user's save
        assertEquals(0, run(cb -> sdk.fakeToken(context, uid, cb)).getInt("status"));
        // The metaData written under the first fake login is read back under the second, so the
        // save belongs to the uid.
        assertEquals("kept by " + uid, info(run(cb -> sdk.getGameInfo(context, 4, cb))).getString("metaData"));
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        loggedIn();
        assertTrue(sdk.isLoggedIn());
        assertEquals(-100, sdk.logout(null));
        assertEquals(0, sdk.logout(context));
        assertFalse(sdk.isLoggedIn());
        // After logout, slot jobs fail with -200, just as before any login.
        assertEquals(-200, sdk.getGameInfo(context, 0, new Reply()));
    }

    @Test
    public void getGameInfoOfAnEmptySlot() throws Exception {
        assertEquals(-200, sdk.getGameInfo(context, 0, new Reply()));
        loggedIn();
        // Slot 10 is out of range (-105), while slot 2 is accepted.
        assertEquals(-105, sdk.getGameInfo(context, 10, new Reply()));

        JSONObject result = run(cb -> sdk.getGameInfo(context, 2, cb));
        assertEquals(0, result.getInt("status"));
        JSONObject info = info(result);
        assertEquals(2, info.getInt("slotId"));
        // An empty slot answers with status 0, empty metaData and uploadTs 0. The delete test also
        // relies on that 0.
        assertEquals("", info.getString("metaData"));
        assertEquals(0, info.getLong("uploadTs"));
    }

    @Test
    public void uploadByFileKeepsTheSave() throws Exception {
        loggedIn();
        String path = file("save.dat", new byte[] {1, 2, 3});
        // Each bad call changes one input: gameInfo that is not JSON gives -108, a missing file
        // gives -104 and slot 10 gives -105.
        assertEquals(-108, sdk.uploadByFile(context, path, "not json", new Reply()));
        assertEquals(-104, sdk.uploadByFile(context, path + ".missing", "{\"slotId\":1,\"metaData\":\"m\"}", new Reply()));
        assertEquals(-105, sdk.uploadByFile(context, path, "{\"slotId\":10,\"metaData\":\"m\"}", new Reply()));

        JSONObject uploaded = run(cb -> sdk.uploadByFile(context, path, "{\"slotId\":1,\"metaData\":\"level 3\"}", cb));
        assertEquals(0, uploaded.getInt("status"));
        assertEquals(1, info(uploaded).getInt("slotId"));
        assertEquals("level 3", info(uploaded).getString("metaData"));
        assertTrue(info(uploaded).getLong("uploadTs") > 0);

        JSONObject queried = info(run(cb -> sdk.getGameInfo(context, 1, cb)));
        assertEquals("level 3", queried.getString("metaData"));
        // The upload reply and a later query report the same timestamp.
        assertEquals(info(uploaded).getLong("uploadTs"), queried.getLong("uploadTs"));
    }

    @Test
    public void downloadFileWritesTheSlotToAFile() throws Exception {
        loggedIn();
        byte[] data = "saved game".getBytes();
        assertEquals(0, upload(3, "chapter 2", data).getInt("status"));
        File out = new File(context.getFilesDir(), "restored.dat");
        // An empty output path is refused with -104, the same code as a missing upload file.
        assertEquals(-104, sdk.downloadFile(context, 3, "", new Reply()));

        JSONObject result = run(cb -> sdk.downloadFile(context, 3, out.getPath(), cb));
        assertEquals(0, result.getInt("status"));
        assertEquals(3, info(result).getInt("slotId"));
        assertEquals("chapter 2", info(result).getString("metaData"));
        // The bytes written to the output file equal those uploaded.
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void deleteEmptiesTheSlot() throws Exception {
        loggedIn();
        assertEquals(0, upload(5, "to go", new byte[] {5}).getInt("status"));
        assertEquals(-105, sdk.delete(context, -1, new Reply()));

        // A delete reply carries only status, with no info, so the whole string is compared.
        assertEquals("{\"status\":0}", run(cb -> sdk.delete(context, 5, cb)).toString());
        assertEquals(0, info(run(cb -> sdk.getGameInfo(context, 5, cb))).getLong("uploadTs"));
    }

    @Test
    public void rateLimitedUploadReportsFive() throws Exception {
        loggedIn();
        // Three uploads to slot 0 succeed; the fourth is answered with status 5 and no info.
        for (int i = 0; i < 3; i++) {
            assertEquals(0, upload(0, "try " + i, new byte[] {0}).getInt("status"));
        }
        JSONObject refused = upload(0, "one too many", new byte[] {0});
        assertEquals(5, refused.getInt("status"));
        assertFalse(refused.has("info"));
    }

    @Test
    public void downloadWithoutRoomReportsSix() throws Exception {
        loggedIn();
        assertEquals(0, upload(6, "big", new byte[1024 * 1024]).getInt("status"));
        // Registers stats of 100 blocks with 0 free and 0 available for the files directory, so
        // the 1 MiB slot has no room.
        ShadowStatFs.registerStats(context.getFilesDir(), 100, 0, 0);
        String out = new File(context.getFilesDir(), "big.dat").getPath();

        JSONObject result = run(cb -> sdk.downloadFile(context, 6, out, cb));
        // Lack of room is reported in the reply as status 6, not as a return code.
        assertEquals(6, result.getInt("status"));
        assertFalse(result.has("info"));
    }

    @Test
    public void requestsInFlightEachReachTheirOwnCallback() throws Exception {
        loggedIn();
        String seven = file("seven.dat", new byte[] {7});
        String eight = file("eight.dat", new byte[] {8});
        Reply upload7 = new Reply();
        Reply upload8 = new Reply();
        // Both uploads start before either is awaited; each callback must still get its own slot's
        // reply.
        assertEquals(0, sdk.uploadByFile(context, seven, "{\"slotId\":7,\"metaData\":\"seven\"}", upload7));
        assertEquals(0, sdk.uploadByFile(context, eight, "{\"slotId\":8,\"metaData\":\"eight\"}", upload8));
        assertEquals(7, info(await(upload7)).getInt("slotId"));
        assertEquals(8, info(await(upload8)).getInt("slotId"));

        Reply info7 = new Reply();
        Reply info8 = new Reply();
        assertEquals(0, sdk.getGameInfo(context, 7, info7));
        assertEquals(0, sdk.getGameInfo(context, 8, info8));
        assertEquals("seven", info(await(info7)).getString("metaData"));
        assertEquals("eight", info(await(info8)).getString("metaData"));
    }

    @Test
    public void aGetReplyWithStatus1HandsOnItsData() throws Exception {
        assertEquals(0, sdk.init(7, "sg"));
        // The GET below is expected to return the file at archive/reply.json under the directory
        // named by the stub.files system property.
        File served = new File(System.getProperty("stub.files"), "archive/reply.json");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), "{\"status\":1,\"data\":{\"slotId\":3}}".getBytes(StandardCharsets.UTF_8));
        // An array lets the lambda hand the code and stream back, since it cannot assign local
        // variables.
        Object[] reply = new Object[2];
        NetworkRequestManager.getInstance().sendGetRequest(context,
                "https://files.download-cdn.example/archive/reply.json", (code, is) -> {
                    reply[0] = code;
                    reply[1] = is;
                });
        for (int i = 0; i < 2000 && reply[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // With status 1 the callback gets code 1, and its stream holds only the data object,
        // {"slotId":3}, rather than the whole reply.
        assertEquals(1, reply[0]);
        String data = new String(((InputStream) reply[1]).readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(3, new JSONObject(data).getInt("slotId"));
    }
}
