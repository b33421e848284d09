/*
 * Reads whole files into memory on a worker thread, writes byte arrays after a free-space check,
 * probes paths and reports free storage. getFileBytes and writeFile each build a FileHandler on
 * the calling thread, so that thread needs a Looper, and its FileCallback runs there once the
 * message is handled. Results arrive as code 0 with the bytes (reads) or no payload (writes),
 * SDKCode.STATUS_FILE_ERROR on failure, or 6 when a write lacks space.
 */
package com.quadavio.cloud.game.archive.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.system.ErrnoException;
import android.system.OsConstants;

import com.quadavio.cloud.game.archive.callback.FileCallback;
import com.quadavio.cloud.game.archive.constant.SDKCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Process-wide singleton. Each read or write delivers its result through a handler of its own to
 * its own callback.
 */
public class FileUtils {

    /**
     * Holder is initialised on the first call, so the instance is created lazily and only once
     * under the JVM's class-initialisation lock.
     */
    public static FileUtils getInstance() {
        return Holder.INSTANCE;
    }

    public long getAvailableRom(String path) {
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // Free space in decimal megabytes, truncated: 4096-byte blocks times 250,000 free blocks
        // is 1,024,000,000 bytes, returned as 1024.
        return (blockSize * availableBlocks / (1000 * 1000));
    }

    public void getFileBytes(final Context context, final String path, final FileCallback callback) {
        // Created before the thread starts so it binds to the caller's Looper, not the worker
        // thread's, which has none.
        final FileHandler mFileHandler = new FileHandler(context, callback);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                File f = new File(path);
                long fileSize = f.length();
                // Caps reads at 250 MiB (262,144,000 bytes), which also keeps the int cast below
                // in range. A missing file has length 0, passes this check, and then fails in the
                // FileInputStream constructor.
                if (fileSize > Integer.MAX_VALUE || fileSize > 250 * 1024 * 1024) {
                    msg.what = SDKCode.STATUS_FILE_ERROR;
                    mFileHandler.sendMessage(msg);
                    return;
                }
                FileInputStream in = null;
                try {
                    in = new FileInputStream(f);
                    int size = (int) fileSize;
                    byte[] data = new byte[size];
                    int curSize = 0;
                    // read may return fewer bytes than asked, so it loops until the buffer is
                    // full; -1 means the file ended early, for example if it shrank after length()
                    // was taken, and that short read is reported as a file error.
                    while (curSize < size) {
                        int len = in.read(data, curSize, size - curSize);
                        if (len < 0) {
                            break;
                        }
                        curSize += len;
                    }
                    if (curSize != size) {
                        msg.what = SDKCode.STATUS_FILE_ERROR;
                    } else {
                        msg.what = 0;
                        msg.obj = data;
                    }
                    in.close();
                    mFileHandler.sendMessage(msg);
                } catch (FileNotFoundException e) {
                    msg.what = SDKCode.STATUS_FILE_ERROR;
                    mFileHandler.sendMessage(msg);
                    e.printStackTrace();
                } catch (IOException e) {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                    msg.what = SDKCode.STATUS_FILE_ERROR;
                    mFileHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * True when the path is an existing non-directory or a new empty file was just created there;
     * false when the parent is missing, the path is an existing directory, or creation fails. The
     * path needs a parent component, since getParentFile() is dereferenced directly.
     */
    public boolean isDir(String path) {
        File dir = new File(path);
        if (!dir.getParentFile().exists()) {
            return false;
        }

        if (dir.exists()) {
            return !dir.isDirectory();
        } else {
            if (dir.isDirectory()) {
                return false;
            }

            try {
                dir.createNewFile();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public boolean isUploadFile(String uploadPath) {
        File file = new File(uploadPath);
        if (file.exists() && file.isFile()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns available() from a freshly opened stream, its estimate of readable bytes, or 0 when
     * the file is missing or cannot be opened or queried; finally closes the stream after the
     * value is computed.
     */
    public long maxFileSize(String path) {
        File file = new File(path);
        FileInputStream fileInputStream = null;
        if (file.exists()) {
            try {
                fileInputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return 0;
            }
            try {
                return fileInputStream.available();
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            } finally {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return 0;
        }
    }

    /**
     * Runs synchronously on the calling thread; only the callback is deferred through the handler.
     * Parent directories and an empty target file are created before the space check, so a
     * rejected write still leaves an empty file.
     */
    public void writeFile(final Context context, final String path, final byte[] data, final FileCallback callback) {
        FileHandler mFileHandler = new FileHandler(context, callback);
        Message msg = Message.obtain();
        File file = null;
        FileOutputStream fos = null;
        try {
            file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (!file.exists()) file.createNewFile();
            LogHelper.Log("size++++1+++++++" + data.length);

            // The path must contain '/'; the part before the last one is the directory StatFs
            // measures.
            String dir = path.substring(0, path.lastIndexOf("/"));
            LogHelper.Log("dir+++++++++++++++" + dir);
            long availableRom = getAvailableRom(dir);
            // Compares whole MiB of data (integer division) with decimal megabytes free: 5,000,000
            // bytes gives 4, and anything under 1 MiB gives 0 and passes.
            if (data.length / 1024 / 1024 > availableRom) {
                // 6: not enough free space
                msg.what = 6;
            } else {
                fos = new FileOutputStream(file);
                fos.write(data);
                fos.close();
                msg.what = 0;
            }
            LogHelper.Log("what+++++++++++++++" + msg.what);
            mFileHandler.sendMessage(msg);
        } catch (FileNotFoundException e) {
            msg.what = SDKCode.STATUS_FILE_ERROR;
            mFileHandler.sendMessage(msg);
            e.printStackTrace();
        } catch (IOException e) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            // A disk-full error during the write, with ENOSPC wrapped as the cause, maps to the
            // same code 6 as the pre-check; any other I/O failure is a file error.
            if (e.getCause() instanceof ErrnoException) {
                if (((ErrnoException) e.getCause()).errno == OsConstants.ENOSPC) {
                    msg.what = 6;
                } else {
                    msg.what = SDKCode.STATUS_FILE_ERROR;
                }
            } else {
                msg.what = SDKCode.STATUS_FILE_ERROR;
            }
            mFileHandler.sendMessage(msg);
            e.printStackTrace();
        }
    }

    /**
     * Forwards each message's what and obj to the callback on the Looper it was created on; the
     * Context is held weakly and never read. The callback must be non-null.
     */
    private static class FileHandler extends Handler {

        private WeakReference<Context> mContext;
        private final FileCallback mFileCallback;

        public FileHandler(Context context, FileCallback callback) {
            mContext = new WeakReference<>(context);
            mFileCallback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            mFileCallback.onResult(msg.what, msg.obj);
        }
    }


    private static class Holder {
        public static final FileUtils INSTANCE = new FileUtils();
    }
}
