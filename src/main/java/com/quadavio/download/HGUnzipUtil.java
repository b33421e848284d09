package com.quadavio.download;

import com.github.sisong.HPatch;
import com.quadavio.download.contacts.HGDownloadConst.PatchFailedSaver;
import com.quadavio.download.contacts.HGDownloadTaskInfo;
import com.quadavio.download.contacts.HGUnzipParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * The unpack step, one finished download at a time, in the order they finish:
 * - a file task with needCompress: the zip archive is unpacked into the target folder (under the
 *   entry's path when it has one);
 * - a file task without: the file is moved to target/path;
 * - a folder task: the archive is a zip of HPatch diffs, one per file of the folder; each entry
 *   is applied to the file of the same name under target/path (a missing file is patched from
 *   empty). An entry that does not apply leaves its file as it was and is listed in
 *   PatchFailedSaver; that archive then stays undone, so a later run tries it again.
 * Entries already in the decompressed record are only counted; the run ends (onAllSuccess) once
 * fileCount distinct files are done. The downloaded file is deleted
 * once it is unpacked. Progress is in bytes of the downloaded file read so far.
 * A file that cannot be unpacked or moved fails the task with state 302.
 */
public class HGUnzipUtil {
    private final int fileCount;
    private final HGUnzipTaskListener listener;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final AtomicBoolean ended = new AtomicBoolean(false);
    private final AtomicInteger pending = new AtomicInteger();
    private final Set<String> doneUrls = ConcurrentHashMap.newKeySet();

    public HGUnzipUtil(int fileCount, HGUnzipTaskListener listener) {
        this.fileCount = fileCount;
        this.listener = listener;
        PatchFailedSaver.clear();
    }

    public void submit(String versionId, String workDir, HGUnzipParams params, String targetDir, JSONObject decompressed,
                       boolean needCompress, boolean isFolder) {
        pending.incrementAndGet();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    unpack(params, targetDir, decompressed, needCompress, isFolder);
                } finally {
                    pending.decrementAndGet();
                }
            }
        });
    }

    private void unpack(HGUnzipParams params, String targetDir, JSONObject decompressed, boolean needCompress, boolean isFolder) {
        if (ended.get()) {
            return;
        }
        String url = params.downloadUrl;
        File source = new File(params.filePath);
        String path = params.path == null ? "" : params.path;
        File target = path.isEmpty() ? new File(targetDir) : new File(targetDir, path);
        boolean done = true;
        if (decompressed.optLong(url) == 0) {
            try {
                if (isFolder) {
                    done = applyFolderPatch(source, target, url, path);
                } else if (needCompress) {
                    unzip(source, target, url);
                } else {
                    target.getParentFile().mkdirs();
                    Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException e) {
                e.printStackTrace();
                HGDownloadTaskInfo info = new HGDownloadTaskInfo();
                info.setState(302);
                info.setFileId(params.fileId);
                if (!ended.get()) {
                    listener.onFailed(info);
                }
                return;
            }
            if (ended.get()) {
                return;
            }
            listener.onProgress(url, params.totalSize);
            if (done) {
                source.delete();
                listener.onSuccess(url, params.totalSize, target.getPath());
            }
        } else {
            listener.onProgress(url, params.totalSize);
        }
        if (doneUrls.add(url) && doneUrls.size() == fileCount && ended.compareAndSet(false, true)) {
            listener.onAllSuccess();
        }
    }

    private InputStream counting(File source, String url) throws IOException {
        return new FilterInputStream(new FileInputStream(source)) {
            private long count;

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                if (n > 0) {
                    count += n;
                    listener.onProgress(url, count);
                }
                return n;
            }
        };
    }

    private void unzip(File source, File target, String url) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(counting(source, url))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = inside(target, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    copy(zip, out);
                }
            }
        }
    }

    private boolean applyFolderPatch(File source, File folder, String url, String path) throws IOException {
        boolean allApplied = true;
        File diff = new File(source.getPath() + ".entry");
        try (ZipInputStream zip = new ZipInputStream(counting(source, url))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                File old = inside(folder, entry.getName());
                File patched = new File(old.getPath() + ".patched");
                old.getParentFile().mkdirs();
                copy(zip, diff);
                if (HPatch.patch(old.getPath(), diff.getPath(), patched.getPath()) == 0) {
                    Files.move(patched.toPath(), old.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } else {
                    patched.delete();
                    PatchFailedSaver.add(path + "/" + entry.getName());
                    allApplied = false;
                }
            }
        } finally {
            diff.delete();
        }
        return allApplied;
    }

    private static File inside(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String base = dir.getCanonicalPath();
        String full = file.getCanonicalPath();
        if (!full.equals(base) && !full.startsWith(base + File.separator)) {
            throw new IOException("Entry is outside the target folder: " + name);
        }
        return file;
    }

    private static void copy(InputStream in, File out) throws IOException {
        try (OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        }
    }

    /**
     * Stops at once without a report.
     */
    public void shutDownNow() {
        ended.set(true);
        executor.shutdownNow();
    }

    /**
     * Stops at once and answers onAllFailed with the code, unless the run already ended. A pause
     * (103) while nothing is waiting to be unpacked leaves this running and lets the downloads'
     * own pause answer, so the task is paused only once they have stopped; a resume goes on here.
     */
    public void shutDownNow(int code) {
        if (code == 103 && pending.get() == 0) {
            return;
        }
        executor.shutdownNow();
        if (ended.compareAndSet(false, true)) {
            listener.onAllFailed(code, 0);
        }
    }
}
