/*
 * Drives the downloader through the same object Unity calls, against an HTTPS download host that
 * serves whatever each test writes under the stub.files directory. setUp binds the service, sets a
 * Wi-Fi network and inits the SDK only on the first test, since init is process-wide; each later
 * test then waits for state 100. A typical test writes files with serve, builds a JSON list with
 * entry and list, starts a task, polls its state with waitState, checks the written files, and
 * calls finish so the task is gone before the next test. The zip and diff helpers build archives
 * and patches byte by byte.
 */
package com.quadavio.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.quadavio.eventlog.EventLog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The downloader's jobs as Unity calls them (an AndroidJavaObject of HGDownloadSDKForUnity), over
 * the real HTTPS path to the server stand-in's download host. The SDK is a process-wide singleton
 * that inits once, so every test uses its own game version and files.
 */
@RunWith(RobolectricTestRunner.class)
public class HGDownloadSDKForUnityTest {
    /**
     * Base URL of the download host; entry and the patch URLs add a path under it that matches the
     * path given to serve.
     */
    private static final String CDN = "https://files.download-cdn.example/";
    /** The rate of a download a test acts on while it runs: it lasts seconds, so a loaded machine still finds it running. */
    private static final String SLOW = "?rate=12000";
    /**
     * Static so the SDK's download root outlives each test instance; a second init is refused, so
     * later tests must reuse this folder.
     */
    private static File root;
    /**
     * Return code of the single real init call, kept so init_readiesTheSdkOnce can check it
     * whichever test runs first.
     */
    private static int firstInit;

    private final HGDownloadSDKForUnity unity = new HGDownloadSDKForUnity();
    /**
     * Files written here become downloadable at CDN plus the same relative path; File(String)
     * throws NullPointerException if the property is not set.
     */
    private final File served = new File(System.getProperty("stub.files"));
    private Activity activity;
    /**
     * Kept so the notification test can read this service's NotificationManager.
     */
    private HGDownloadService service;
    /**
     * A fresh game folder per test, so targets and bases from earlier tests never collide.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted so the service may post its progress notification on newer API levels.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        network(ConnectivityManager.TYPE_WIFI);
        // Android's part of binding: HGDownloadServiceKt binds HGDownloadService
        service = Robolectric.setupService(HGDownloadService.class);
        // Makes bindService for this component return this service's binder, so the SDK talks to
        // the instance set up above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HGDownloadService.class), service.onBind(null));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        served.mkdirs();
        dir = Files.createTempDirectory("game").toFile();
        // Only the first test in the JVM inits; every later test finds root set and skips to the
        // wait below.
        if (root == null) {
            root = Files.createTempDirectory("sdk").toFile();
            firstInit = unity.init(activity, "{\"downloadPath\":\"" + root + "\"}");
        }
        // 100 is the state init_readiesTheSdkOnce asserts after init; each test waits for it
        // before starting tasks.
        waitFor(() -> unity.getSDKState() == 100);
    }

    // ---- the jobs ----

    @Test
    public void init_readiesTheSdkOnce() {
        assertEquals(0, firstInit);
        assertEquals(100, unity.getSDKState());
        assertTrue(new File(root, "HGDownload/index.json").isFile());
        // A second init, even with the same path, returns -301 and leaves the SDK as it was.
        assertEquals(-301, unity.init(activity, "{\"downloadPath\":\"" + root + "\"}"));
    }

    @Test
    public void download_unzipsEachArchiveIntoTheTarget() throws Exception {
        byte[] a = serve("v1/a.zip", zip("data/a.txt", "alpha"));
        byte[] b = serve("v1/b.zip", zip("data/b.txt", "beta", "c.txt", "gamma"));
        String list = list(entry("v1/a.zip", a.length, 1, ""), entry("v1/b.zip", b.length, 2, ""));

        // The collector keeps events from earlier tests, so the count is taken first and the wait
        // at the end looks for an increase over it.
        int seen = collected("leave_decompress");
        // The call differs from the plain-file test only in its last argument, 1 here where
        // archives are unpacked and 0 where files are moved; the entries' empty paths are accepted
        // here, while -111 shows they are refused with 0.
        long taskId = unity.download(activity, "unzip1", list, dir.getPath(), 0, 1);
        assertTrue(taskId > 0);
        // 105 is the state every successful task in this class reaches.
        waitState(taskId, 105);

        assertEquals("alpha", read(new File(dir, "data/a.txt")));
        assertEquals("beta", read(new File(dir, "data/b.txt")));
        assertEquals("gamma", read(new File(dir, "c.txt")));
        // Decompression progress is reported on a scale where 10000 is a finished unpack.
        assertEquals(10000, unity.getDecompressedProgress(taskId));
        // Downloaded size counts archive bytes, not the unpacked bytes, so it equals the two zip
        // lengths.
        assertEquals(a.length + b.length, unity.getDownloadedSize(taskId));
        // both archives are recorded as unpacked: nothing is left to fetch
        assertEquals(0, unity.getEstimatedDownloadSize("unzip1", list));
        // the task's events reach the event log's collector under the downloader's app id
        EventLog.getInstance(activity, "YOUR_DOWNLOAD_EVENTLOG_APP_ID", "sg").flush();
        waitFor(() -> collected("leave_decompress") > seen);
        finish(taskId);
        // finish removes the per-version record folder file_unzip1 under the SDK's root.
        assertFalse(new File(root, "HGDownload/file_unzip1").exists());
    }

    @Test
    public void download_movesPlainFilesToTheirPath() throws Exception {
        byte[] a = serve("v2/a.bin", "first file".getBytes());
        byte[] b = serve("v2/b.bin", "second".getBytes());
        String list = list(entry("v2/a.bin", a.length, 1, "assets/a.bin"), entry("v2/b.bin", b.length, 2, "b.bin"));

        long taskId = unity.download(activity, "move1", list, dir.getPath(), 0, 0);
        waitState(taskId, 105);

        assertArrayEquals(a, Files.readAllBytes(new File(dir, "assets/a.bin").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(dir, "b.bin").toPath()));
        finish(taskId);
    }

    @Test
    public void download_patchModeMakesTheNewFileFromTheBaseFile() throws Exception {
        File base = new File(dir, "old/game.dat");
        base.getParentFile().mkdirs();
        byte[] old = "version one of the game data".getBytes();
        byte[] now = "version one of the game data, and two".getBytes();
        Files.write(base.toPath(), old);
        // The patch is served, but v3/game.dat is not, so a correct result can only come from
        // patching the base file.
        serve("v3/game.patch", diff(old, now));
        File target = Files.createTempDirectory("target").toFile();
        // the full file is not served: only the patch can make it
        JSONObject e = entry("v3/game.dat", now.length, 7, "game.dat").put("patchUrl", CDN + "v3/game.patch").put("baseFile", "old/game.dat");

        // This overload takes the base folder and then the target folder; the result is checked
        // under target, not under dir.
        long taskId = unity.download(activity, "patch1", list(e), dir.getPath(), target.getPath(), 0, 0, 1);
        assertTrue(taskId > 0);
        waitState(taskId, 105);

        // The diff for these strings copies the 28-byte common prefix from the base and adds the 9
        // bytes ", and two", giving the 37 bytes of now.
        assertArrayEquals(now, Files.readAllBytes(new File(target, "game.dat").toPath()));
        finish(taskId);
    }

    @Test
    public void downloadFolder_appliesEachPatchUnderItsFolder() throws Exception {
        File folder = new File(dir, "res");
        folder.mkdirs();
        byte[] old = "old texture".getBytes();
        Files.write(new File(folder, "tex.bin").toPath(), old);
        // Each zip entry is a patch for the file of the same name under the folder; added.txt is
        // diffed from an empty base, so it is made from the added bytes alone.
        byte[] archive = serve("v4/res.patch.zip", zip("tex.bin", diff(old, "new texture!".getBytes()), "added.txt", diff(new byte[0], "added".getBytes())));
        // A folder entry has no url or size: patchSize, folderId and path take their place, and
        // path is relative to the dir argument.
        String list = list(new JSONObject().put("patchUrl", CDN + "v4/res.patch.zip").put("patchSize", archive.length).put("folderId", 3).put("path", "res"));

        long taskId = unity.downloadFolder(activity, "folder1", dir.getPath(), list, 0);
        assertTrue(taskId > 0);
        waitState(taskId, 105);

        assertEquals("new texture!", read(new File(folder, "tex.bin")));
        assertEquals("added", read(new File(folder, "added.txt")));
        finish(taskId);
    }

    @Test
    public void estimates_countWhatIsNotYetDownloadedOrUnpacked() throws Exception {
        byte[] a = serve("v5/a.bin", "0123456789".getBytes());
        String files = list(entry("v5/a.bin", a.length, 1, "a.bin"));
        byte[] p = serve("v5/p.zip", zip("x", diff(new byte[0], "x".getBytes())));
        String folders = list(new JSONObject().put("patchUrl", CDN + "v5/p.zip").put("patchSize", p.length).put("folderId", 1).put("path", "p"));
        // Before any task, the estimates equal the full served sizes, 10 bytes for a.bin and the
        // zip's length for the folder.
        assertEquals(a.length, unity.getEstimatedDownloadSize("est1", files));
        assertEquals(p.length, unity.getEstimatedDownloadFolderSize("est2", folders));

        long taskId = unity.download(activity, "est1", files, dir.getPath(), 0, 0);
        waitState(taskId, 105);
        assertEquals(0, unity.getEstimatedDownloadSize("est1", files));
        finish(taskId);
        long folderTask = unity.downloadFolder(activity, "est2", dir.getPath(), folders, 0);
        waitState(folderTask, 105);
        assertEquals(0, unity.getEstimatedDownloadFolderSize("est2", folders));
        finish(folderTask);
    }

    @Test
    public void pauseAndResume_continueFromTheBytesKept() throws Exception {
        byte[] data = serve("v6/big.bin", bytes(80_000));
        // With the rate cap, 80,000 bytes take more than six seconds, long enough for the pause to
        // land mid-download.
        String list = list(entry("v6/big.bin" + SLOW, data.length, 1, "big.bin"));

        long taskId = unity.download(activity, "pause1", list, dir.getPath(), 0, 0);
        waitFor(() -> unity.getDownloadedSize(taskId) > 0);
        assertEquals(0, unity.pause(taskId));
        // 113 is the state a paused task reports.
        waitState(taskId, 113);
        // After the pause the estimate counts only what is left, so it lies strictly between zero
        // and the full size, showing the kept bytes are remembered.
        long left = unity.getEstimatedDownloadSize("pause1", list);
        assertTrue(left > 0 && left < data.length);

        assertEquals(0, unity.resume(taskId));
        waitState(taskId, 105);
        // The resumed file must match byte for byte, so resuming must append from the kept offset,
        // not restart or skip.
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "big.bin").toPath()));
        finish(taskId);
    }

    @Test
    public void cancelKeepsTheBytesAndCancelAndClearDeletesThem() throws Exception {
        byte[] data = serve("v7/big.bin", bytes(100_000));
        String list = list(entry("v7/big.bin" + SLOW, data.length, 1, "big.bin"));

        long taskId = unity.download(activity, "cancel1", list, dir.getPath(), 0, 0);
        waitFor(() -> unity.getDownloadedSize(taskId) > 0);
        assertEquals(0, unity.cancel(taskId));
        // A cancelled task reports -100, the same code an unknown task id gets.
        waitState(taskId, -100);
        // Plain cancel leaves the partial bytes, so the estimate stays below the full size.
        assertTrue(unity.getEstimatedDownloadSize("cancel1", list) < data.length);

        // The same version starts again as a new task with its own id.
        long again = unity.download(activity, "cancel1", list, dir.getPath(), 0, 0);
        waitFor(() -> unity.getDownloadedSize(again) > 0);
        assertEquals(0, unity.cancelAndClear(again));
        waitState(again, -100);
        // Clearing happens after the state change, so the test waits for the record folder to
        // disappear.
        waitFor(() -> !new File(root, "HGDownload/file_cancel1").exists());
        // With the kept bytes deleted, the estimate is back to the full size.
        assertEquals(data.length, unity.getEstimatedDownloadSize("cancel1", list));
    }

    @Test
    public void enableMobileData_letsATaskRunOnMobileData() throws Exception {
        // The active network is switched to mobile before the task starts.
        network(ConnectivityManager.TYPE_MOBILE);
        byte[] a = serve("v8/a.bin", "mobile".getBytes());
        long taskId = unity.download(activity, "mobile1", list(entry("v8/a.bin", a.length, 1, "a.bin")), dir.getPath(), 0, 0);
        assertTrue(taskId > 0);
        // On mobile data a new task waits in the paused state 113, and resume is refused with -208
        // until mobile data is enabled for it.
        assertEquals(113, unity.getTaskState(taskId));
        assertEquals(-208, unity.resume(taskId));

        assertEquals(0, unity.enableMobileData(taskId));
        // Enabling mobile data moves the task to 102; enabling it twice returns -209, and only
        // then does resume start it.
        assertEquals(102, unity.getTaskState(taskId));
        assertEquals(-209, unity.enableMobileData(taskId));
        assertEquals(0, unity.resume(taskId));
        waitState(taskId, 105);
        assertEquals("mobile", read(new File(dir, "a.bin")));
        finish(taskId);
    }

    @Test
    public void queries_reportARunningTask() throws Exception {
        byte[] data = serve("v9/big.bin", bytes(100_000));
        long taskId = unity.download(activity, "query1", list(entry("v9/big.bin" + SLOW, data.length, 4, "big.bin")), dir.getPath(), 0, 0);
        // Waiting on a positive speed, not just on downloaded bytes, makes sure the task is in its
        // running state before the queries.
        waitFor(() -> unity.getDownloadSpeed(taskId) > 0);

        // 112 is the state of a running task, and getTaskInfo reports the same value under
        // "state".
        assertEquals(112, unity.getTaskState(taskId));
        assertEquals(112, new JSONObject(unity.getTaskInfo(taskId)).getInt("state"));
        long size = unity.getDownloadedSize(taskId);
        assertTrue(size > 0 && size < data.length);
        assertEquals(data.length, unity.getTotalDownloadSize(taskId));
        assertEquals(0, unity.getDecompressedProgress(taskId));
        // An id that was not handed out gives -100 from every query, including the JSON from
        // getTaskInfo.
        assertEquals(-100, unity.getTaskState(taskId + 1));
        assertEquals(-100, unity.getDownloadSpeed(taskId + 1));
        assertEquals(-100, new JSONObject(unity.getTaskInfo(taskId + 1)).getInt("state"));

        // cancelAndClear ends the slow task here so it does not keep downloading into the next
        // test.
        assertEquals(0, unity.cancelAndClear(taskId));
        waitState(taskId, -100);
    }

    @Test
    public void housekeeping_clearsTasksAndUselessFiles() throws Exception {
        byte[] a = serve("v10/a.bin", "a".getBytes());
        long done = unity.download(activity, "clear0", list(entry("v10/a.bin", a.length, 1, "a.bin")), dir.getPath(), 0, 0);
        waitState(done, 105);
        // A finished task is not counted by the later check, which refuses clearing only while a
        // task runs.
        finish(done);
        File game = new File(dir, "game");
        new File(game, "sub").mkdirs();
        for (String name : new String[]{"keep.txt", "old.txt", "sub/keep2.txt", "sub/old2.txt"}) {
            Files.write(new File(game, name).toPath(), name.getBytes());
        }
        // Each keep entry names a folder under dir and the files to keep in it, given relative to
        // that folder and possibly in subfolders.
        String keep = new JSONArray().put(new JSONObject().put("path", "game").put("files", new JSONArray().put("keep.txt").put("sub/keep2.txt"))).toString();
        assertEquals(0, unity.clearUselessFiles(dir.getPath(), keep));
        // Deleting runs after the call returns, so the test waits for the last listed file before
        // checking the others.
        waitFor(() -> !new File(game, "sub/old2.txt").exists());
        assertFalse(new File(game, "old.txt").exists());
        assertTrue(new File(game, "keep.txt").exists() && new File(game, "sub/keep2.txt").exists());

        byte[] data = serve("v10/big.bin", bytes(100_000));
        long taskId = unity.download(activity, "clear1", list(entry("v10/big.bin" + SLOW, data.length, 1, "big.bin")), dir.getPath(), 0, 0);
        waitFor(() -> unity.getDownloadedSize(taskId) > 0);
        // While a task is running, clearUselessFiles refuses with -210.
        assertEquals(-210, unity.clearUselessFiles(dir.getPath(), keep));
        assertEquals(0, unity.clearAllTasks());
        assertEquals(-100, unity.getTaskState(taskId));
        // clearAllTasks drops every task and deletes the whole HGDownload folder under the SDK
        // root.
        assertFalse(new File(root, "HGDownload").exists());
    }

    @Test
    public void housekeeping_keepsTheListedFilesOfTheRootFolder() throws Exception {
        for (String name : new String[]{"keep.txt", "old.txt"}) {
            Files.write(new File(dir, name).toPath(), name.getBytes());
        }
        // A path of "/" names dir itself, so files directly in the game folder can be kept.
        String keep = new JSONArray().put(new JSONObject().put("path", "/").put("files", new JSONArray().put("keep.txt"))).toString();
        assertEquals(0, unity.clearUselessFiles(dir.getPath(), keep));
        waitFor(() -> !new File(dir, "old.txt").exists());
        assertTrue(new File(dir, "keep.txt").exists());
    }

    @Test
    public void languageAndTitle_giveTheNotificationItsTexts() throws Exception {
        assertEquals(0, unity.setLanguageType(1));
        assertEquals(0, unity.setNotificationTitle("Exastris"));
        // An unsupported type returns -117 and leaves type 1 in effect, as the notification text
        // below shows.
        assertEquals(-117, unity.setLanguageType(42));
        byte[] a = serve("v11/a.bin", "x".getBytes());

        long taskId = unity.download(activity, "lang1", list(entry("v11/a.bin", a.length, 1, "a.bin")), dir.getPath(), 0, 0);
        waitState(taskId, 105);
        // Reads the notification posted through the bound service; get(0) is the first one it
        // holds.
        Notification n = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Exastris", shadowOf(n).getContentTitle().toString());
        // This is the text for language type 1 set above.
        assertEquals("正在下载资源", shadowOf(n).getContentText().toString());
        finish(taskId);
        // Language is held by the process-wide SDK, so it is put back to 0 for the tests that
        // follow.
        assertEquals(0, unity.setLanguageType(0));
    }

    @Test
    public void badListsAndArguments_returnTheirCodes() throws Exception {
        // A valid one-file list, reused so each call below has exactly one thing wrong.
        String ok = list(entry("x/a.bin", 5, 1, "a.bin"));
        String d = dir.getPath();
        // Codes in order: -108 for text that is not a JSON list, -103 for an empty list, -105 for
        // this version name, -107 for an empty path.
        assertEquals(-108, unity.download(activity, "bad", "not a list", d, 0, 0));
        assertEquals(-103, unity.download(activity, "bad", "[]", d, 0, 0));
        assertEquals(-105, unity.download(activity, "版本", ok, d, 0, 0));
        assertEquals(-107, unity.download(activity, "bad", ok, "", 0, 0));
        // -104 for a size of 0, -102 for two entries with the same url, -111 for an empty target
        // path when the last argument is 0.
        assertEquals(-104, unity.download(activity, "bad", list(entry("x/a.bin", 0, 1, "a.bin")), d, 0, 0));
        assertEquals(-102, unity.download(activity, "bad", list(entry("x/a.bin", 5, 1, "a"), entry("x/a.bin", 5, 2, "b")), d, 0, 0));
        assertEquals(-111, unity.download(activity, "bad", list(entry("x/a.bin", 5, 1, "")), d, 0, 0));
        // In the patch overload an empty base folder gives -112.
        assertEquals(-112, unity.download(activity, "bad", ok, "", d, 0, 0, 1));
        // Folder lists: -114 for an empty list, -115 for an entry without folderId and path.
        assertEquals(-114, unity.downloadFolder(activity, "bad", d, "[]", 0));
        assertEquals(-115, unity.downloadFolder(activity, "bad", d, list(new JSONObject().put("patchUrl", CDN + "p").put("patchSize", 1)), 0));
        // Estimates check sizes too: a negative size gives -104.
        assertEquals(-104, unity.getEstimatedDownloadSize("bad", list(entry("x/a.bin", -1, 1, ""))));
        // An empty keep path gives -116, and pausing an id never handed out gives -100.
        assertEquals(-116, unity.clearUselessFiles(d, "[{\"path\":\"\"}]"));
        assertEquals(-100, unity.pause(1));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void aMissingFile_failsWith205_andCanStillBeCleared() throws Exception {
        // Nothing is served at v12/none.bin, so the request fails.
        long taskId = unity.download(activity, "fail1", list(entry("v12/none.bin", 10, 9, "none.bin")), dir.getPath(), 0, 0);
        waitState(taskId, 205);
        JSONObject info = new JSONObject(unity.getTaskInfo(taskId));
        // The task info names the file that failed by its fileId.
        assertEquals(9, info.getInt("fileId"));
        // A failed task can still be cleared, which brings it to -100 like a cancelled one.
        assertEquals(0, unity.cancelAndClear(taskId));
        waitState(taskId, -100);
    }

    @Test
    public void aFileOfAnotherSize_failsWith208() throws Exception {
        // Five bytes are served while the entry declares 50, so the size check fails with 208.
        serve("v13/a.bin", "short".getBytes());
        long taskId = unity.download(activity, "size1", list(entry("v13/a.bin", 50, 1, "a.bin")), dir.getPath(), 0, 0);
        waitState(taskId, 208);
        assertEquals(0, unity.cancelAndClear(taskId));
        waitState(taskId, -100);
    }

    @Test
    public void aPatchThatDoesNotFitItsBase_fallsBackToTheFullFile() throws Exception {
        File base = new File(dir, "game.dat");
        // The base no longer matches the old bytes the patch was made from, so the length and CRC
        // written in the patch header cannot fit it.
        Files.write(base.toPath(), "changed locally".getBytes());
        // Here the full file is served too, and it is what the target must hold after the failed
        // patch.
        byte[] now = serve("v14/game.dat", "the new game data".getBytes());
        serve("v14/game.patch", diff("the old game data".getBytes(), now));
        File target = Files.createTempDirectory("target").toFile();
        JSONObject e = entry("v14/game.dat", now.length, 1, "game.dat").put("patchUrl", CDN + "v14/game.patch").put("baseFile", "game.dat");

        long taskId = unity.download(activity, "patch2", list(e), dir.getPath(), target.getPath(), 0, 0, 1);
        waitState(taskId, 105);
        assertArrayEquals(now, Files.readAllBytes(new File(target, "game.dat").toPath()));
        finish(taskId);
    }

    @Test
    public void aFolderPatchThatDoesNotFit_isReportedAs306AndLeavesTheFile() throws Exception {
        File folder = new File(dir, "res");
        folder.mkdirs();
        Files.write(new File(folder, "tex.bin").toPath(), "local".getBytes());
        byte[] archive = serve("v15/res.zip", zip("tex.bin", diff("other".getBytes(), "new".getBytes())));
        String list = list(new JSONObject().put("patchUrl", CDN + "v15/res.zip").put("patchSize", archive.length).put("folderId", 1).put("path", "res"));

        long taskId = unity.downloadFolder(activity, "folder2", dir.getPath(), list, 0);
        // A folder patch has no full file to fall back on, so the task ends in 306.
        waitState(taskId, 306);
        assertEquals(306, new JSONObject(unity.getTaskInfo(taskId)).getInt("state"));
        // The failed patch leaves the local file unchanged.
        assertEquals("local", read(new File(folder, "tex.bin")));
        finish(taskId);
    }

    // ---- helpers ----

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a connected active network of the given type; the mobile test relies on the type
        // being reported as TYPE_MOBILE.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void finish(long taskId) {
        // finish must return 0, and the helper waits until the task is gone (-100) so tasks never
        // outlive their test.
        assertEquals(0, unity.finish(taskId));
        waitState(taskId, -100);
    }

    /** How often the collector has received the event from the downloader, in this server's life. */
    private static int collected(String event) {
        Request request = new Request.Builder().url("https://log.eventlog-global.example/stub/events?app_id=YOUR_DOWNLOAD_EVENTLOG_APP_ID").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Counts the quoted name in the raw body: split with limit -1 keeps trailing empty
            // parts, so a body with two occurrences gives 3 parts and a count of 2, even when the
            // last one ends the body.
            return response.body().string().split("\"" + event + "\"", -1).length - 1;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private void waitState(long taskId, int state) {
        try {
            waitFor(() -> unity.getTaskState(taskId) == state);
        } catch (AssertionError e) {
            // Rethrown with the task's info so a timeout shows the state it ended in rather than
            // only "timed out".
            throw new AssertionError("task " + taskId + " waited for " + state + ", is " + unity.getTaskInfo(taskId));
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        // Sixty seconds covers the slow downloads, which run for several seconds even on an idle
        // machine.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs work posted to the main looper, which Robolectric holds until it is idled;
            // without this, callbacks on the main thread would never advance the state.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private byte[] serve(String path, byte[] data) throws IOException {
        // The path is relative to the served folder, the same relative path entry puts after CDN.
        File file = new File(served, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return data;
    }

    private static JSONObject entry(String path, long size, int fileId, String target) throws Exception {
        // The keys url, size, fileId and path are the ones the download list is parsed by; patch
        // entries add patchUrl and baseFile.
        return new JSONObject().put("url", CDN + path).put("size", size).put("fileId", fileId).put("path", target);
    }

    private static String list(JSONObject... entries) {
        JSONArray array = new JSONArray();
        for (JSONObject e : entries) array.put(e);
        return array.toString();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * A non-repeating-looking pattern, so a resume that skipped or repeated bytes fails the byte
     * comparison.
     */
    private static byte[] bytes(int n) {
        byte[] data = new byte[n];
        // For example i = 7 gives 217 + 1 = 218, stored as the byte -38.
        for (int i = 0; i < n; i++) data[i] = (byte) (i * 31 + i / 7);
        return data;
    }

    /** A zip of name, content pairs; content is a String or a byte[]. */
    private static byte[] zip(Object... pairs) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // Pairs are read two at a time, so an odd number of arguments throws
            // ArrayIndexOutOfBoundsException on the last name.
            for (int i = 0; i < pairs.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) pairs[i]));
                zip.write(pairs[i + 1] instanceof String ? ((String) pairs[i + 1]).getBytes(StandardCharsets.UTF_8) : (byte[]) pairs[i + 1]);
            }
        }
        // Read only after the try block closes the stream, which writes the zip's central
        // directory; bytes taken before that would not open as a zip.
        return out.toByteArray();
    }

    /** A diff in the HPatch stand-in's format: the common prefix copied from old, the rest added. */
    private static byte[] diff(byte[] old, byte[] now) throws IOException {
        int same = 0;
        while (same < old.length && same < now.length && old[same] == now[same]) same++;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("HGPD");
        out.writeLong(old.length);
        out.writeInt(crc(old));
        out.writeLong(now.length);
        out.writeInt(crc(now));
        out.write('C');
        out.writeLong(0);
        out.writeLong(same);
        out.write('A');
        out.writeInt(now.length - same);
        out.write(now, same, now.length - same);
        return bytes.toByteArray();
    }

    private static int crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        // CRC32 values fit in 32 bits, so the cast keeps all of it for writeInt.
        return (int) crc.getValue();
    }
}
