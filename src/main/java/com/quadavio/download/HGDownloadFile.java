/*
 * Downloads one file into downloadPath and reports progress, completion or failure to the
 * listener, then counts down the shared latch. run() can first try to rebuild the file by fetching
 * a binary patch and applying it to a local base file with HPatch, and falls back to a full
 * download through request(). Both fetch methods resume from partial data with a Range header,
 * write under the shared Semaphore, and turn exceptions into integer result codes that run() uses
 * to decide whether to retry. The fetch methods set errorMsg, ipHost, hasInterrupted, startTime
 * and endTime, and run() reads them afterwards.
 */
package com.quadavio.download;

import android.content.Context;
import android.os.Process;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.text.TextUtils;

import com.github.sisong.HPatch;
import com.quadavio.download.contacts.EventLogManager;
import com.quadavio.download.contacts.HGDownloadConst.ExceptionSaver;
import com.quadavio.download.contacts.HGDownloadParams;
import com.quadavio.download.contacts.HGUnzipParams;
import com.quadavio.download.utils.HGDownloadKt;
import com.quadavio.download.utils.LogHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http2.StreamResetException;

import org.json.JSONObject;

public class HGDownloadFile implements Runnable {

  private final CountDownLatch countDownLatch;
  private final HGDownloadParams hgDownloadParams;
  private final String downloadPath;
  private final HGOnThreadResultListener listener;
  private final String unzipPath;
  /**
   * Set when an interrupt or an interrupted I/O is seen; once set, run() stops retrying, skips the
   * full-download fallback and reports failure.
   */
  private boolean hasInterrupted = false;
  private final OkHttpClient okHttpClient;
  /**
   * Kept as a field so each finally block can close the response from the latest call.
   */
  private Response response;
  private final Semaphore semaphore;
  private final HGDownloadUtil hgDownloadUtil;
  /**
   * Text of the last caught exception; run() clears it before each full-download attempt and
   * copies it into ExceptionSaver on failure.
   */
  private String errorMsg = "";
  private long startTime, endTime;
  private final Context context;
  private final JSONObject decompressedFileList;
  /**
   * Resolved address of the request host, recorded with the exception track; a failed lookup
   * leaves the previous value.
   */
  private String ipHost = "";
  /**
   * Not final because requestPatch() appends a trailing "/" and the change stays for later
   * attempts.
   */
  private String rootPath;
  private final boolean usePatch;

  public HGDownloadFile(
      HGDownloadUtil hgDownloadUtil,
      Semaphore semaphore,
      CountDownLatch countDownLatch,
      HGDownloadParams hgDownloadParams,
      String downloadPath,
      String unzipPath,
      String rootPath,
      boolean usePatch,
      HGOnThreadResultListener listener,
      OkHttpClient okHttpClient,
      Context context,
      JSONObject decompressedFileList) {
    this.countDownLatch = countDownLatch;
    this.hgDownloadParams = hgDownloadParams;
    this.downloadPath = downloadPath;
    this.unzipPath = unzipPath;
    this.listener = listener;
    this.okHttpClient = okHttpClient;
    this.semaphore = semaphore;
    this.hgDownloadUtil = hgDownloadUtil;
    this.context = context;
    this.decompressedFileList = decompressedFileList;
    this.rootPath = rootPath;
    this.usePatch = usePatch;
  }

  /**
   * Returns 0 when the target file holds exactly totalSize bytes, or when decompressedFileList has
   * a nonzero entry for the URL; otherwise returns an error code that run() matches against its
   * stop list.
   */
  private int request() {

    File file, downloadingFile;
    RandomAccessFile randomAccessFile = null;
    boolean permitHeld = false;
    InputStream inputStream = null;
    try {
      // An empty URL returns 205, which run() treats as final, so no retry follows.
      if (hgDownloadParams.downloadUrl == null || hgDownloadParams.downloadUrl.equals("")) {
        return 205;
      }
      String url = hgDownloadParams.downloadUrl;
      String fileName = hgDownloadParams.fileName;
      // Rejects names that resolve outside downloadPath, such as "../x".
      if (!isWithinFolder(downloadPath + "/", fileName)) {
        return 205;
      }
      long totalSize = hgDownloadParams.totalSize;
      file = new File(downloadPath + "/" + fileName);
      boolean needDownload = true;
      // A file already at full size skips the network and reports full progress.
      if (file.exists() && file.length() == totalSize) {
        listener.onProgressChange(url, file.length());
        needDownload = false;
      }
      // optLong gives 0 for a missing key, so only a recorded nonzero entry counts as already
      // done.
      if (decompressedFileList.optLong(url) != 0) {
        listener.onProgressChange(url, decompressedFileList.optLong(url));
        needDownload = false;
      }
      // An oversized file is deleted; only a failed delete returns 202.
      if (file.exists() && (file.length() > totalSize && !file.delete())) {
        return 202;
      }
      if (needDownload) {
        // Partial data goes into a ".downloading" sibling that is renamed to the real name once
        // the stream ends.
        downloadingFile = new File(downloadPath + "/" + fileName + ".downloading");
        if (downloadingFile.exists() && (downloadingFile.length() > totalSize && !downloadingFile.delete())) {
          return 202;
        }
        long currentLength = 0;
        if (downloadingFile.exists()) {
          currentLength = downloadingFile.length();
          listener.onProgressChange(url, currentLength);
        }
        // A partial file that is already complete only needs renaming, with no request.
        if (totalSize == currentLength) {
          downloadingFile.renameTo(new File(downloadPath + "/" + fileName));
        } else {
          try {
            ipHost = InetAddress.getByName(new URL(url).getHost()).getHostAddress();
          } catch (Exception e) {
            e.printStackTrace();
          }
          // Resumes at currentLength: with 4096 bytes on disk the header is "bytes=4096-". A 206
          // reply appends to the file, while a 200 reply carries the whole body, so the file is
          // truncated first.
          Request request =
              new Request.Builder().addHeader("RANGE", "bytes=" + currentLength + "-")
                                   .url(url).build();

          startTime = System.currentTimeMillis();
          response = okHttpClient.newCall(request).execute();
          if ((response.code() == 200 || response.code() == 206) && response.body() != null) {
            inputStream = response.body().byteStream();
          } else {
            // Only the first failing HTTP status is recorded; later ones do not overwrite it.
            if (ExceptionSaver.getErrorCode() == 0) {
              ExceptionSaver.setErrorCode(response.code());
            }
            return 205;
          }
          byte[] bytes = new byte[8192];
          int len;
          randomAccessFile = new RandomAccessFile(downloadingFile, "rw");
          if (response.code() == 200) {
            randomAccessFile.setLength(0);
          }
          // Seeks to the end so writes follow the kept bytes, or start at 0 after truncation.
          randomAccessFile.seek(randomAccessFile.length());
          while ((len = inputStream.read(bytes)) != -1) {
            if (len != 0) {
              // The permit covers only the write and the progress callback. permitHeld lets the
              // catch block release it if the write throws; an interrupted acquire leaves it
              // false, so nothing is released.
              semaphore.acquire();
              permitHeld = true;
              randomAccessFile.write(bytes, 0, len);
              listener.onProgressChange(hgDownloadParams.downloadUrl, randomAccessFile.length());
              semaphore.release();
              permitHeld = false;
            } else {
              // A zero-byte read ends the attempt with 202 if a retry is pending or the thread was
              // interrupted; otherwise reading continues.
              LogHelper.Log(
                  LogHelper.W_LOG,
                  "当前读取字节数为零,当前时间为：" + System.currentTimeMillis()
              );
              if (hgDownloadUtil.getRetryStatus()) {
                return 202;
              }
              if (Thread.interrupted()) {
                hasInterrupted = true;
                return 202;
              }
            }
          }
          endTime = System.currentTimeMillis();
          response.close();
          downloadingFile.renameTo(new File(downloadPath + "/" + fileName));
        }
      }
    } catch (IOException | InterruptedException t) {
      endTime = System.currentTimeMillis();
      LogHelper.Log(LogHelper.W_LOG, "任务开始时间" + startTime);
      LogHelper.Log(LogHelper.W_LOG, "错误原因：");
      t.printStackTrace();
      LogHelper.Log(LogHelper.W_LOG, "任务结束时间" + endTime);
      if (permitHeld) {
        semaphore.release();
      }
      errorMsg = t.toString();
      if (t instanceof InterruptedException) {
        hasInterrupted = true;
        return 202;
      } else if (t instanceof SocketTimeoutException) {
        return 207;
      } else if (t instanceof ConnectException) {
        return 206;
      } else if (t instanceof InterruptedIOException) {
        // An interrupted I/O discards pooled connections so the next attempt does not reuse a
        // stream that may be broken.
        okHttpClient.connectionPool().evictAll();
        hasInterrupted = true;
        return 202;
      } else if (t instanceof StreamResetException) {
        return 206;
      } else if (t instanceof UnknownHostException) {
        return 206;
      } else if (t instanceof SSLHandshakeException) {
        return 206;
      } else if (t instanceof SocketException) {
        return 210;
      } else if ((t.getCause() instanceof ErrnoException) &&
          (((ErrnoException) t.getCause()).errno == OsConstants.ENOSPC)) {
        return 204;
      }
      return 202;
    } finally {
      // The finally block also runs for the early returns above, for example the 205 after a bad
      // status, so the stream, file and response are closed there too.
      try {
        if (inputStream != null) {
          inputStream.close();
        }
        if (randomAccessFile != null) {
          randomAccessFile.close();
        }
        if (response != null) {
          response.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // The rename does not check length, so the size is checked here; a mismatch records a "-1"
    // track if none exists, deletes the file and returns 208.
    File downLoadFile = new File(downloadPath + "/" + hgDownloadParams.fileName);
    if (downLoadFile.length() == hgDownloadParams.totalSize || decompressedFileList.optLong(hgDownloadParams.downloadUrl) != 0) {
      return 0;
    }
    if (ExceptionSaver.getExceptionTrack().equals("")) {
      ExceptionSaver.setExceptionTrack("-1", ipHost);
    }
    downLoadFile.delete();
    return 208;
  }

  /**
   * Returns -1 when patching does not apply: a missing rootPath, baseFile or patchUrl, a path
   * outside its folder, a missing base file, or a URL already in decompressedFileList. run() then
   * stops patching and falls back to a full download.
   */
  private int requestPatch() {
    if (TextUtils.isEmpty(rootPath) || TextUtils.isEmpty(hgDownloadParams.baseFile) ||
        TextUtils.isEmpty(hgDownloadParams.patchUrl)) {
      return -1;
    }
    if (!rootPath.endsWith("/")) {
      rootPath = rootPath + "/";
    }
    String baseFileName = hgDownloadParams.baseFile;
    // Strips a leading slash so that rootPath + baseFileName stays a child of rootPath.
    if (baseFileName.startsWith("/")) {
      baseFileName = baseFileName.substring(1);
    }
    if (!isWithinFolder(rootPath, baseFileName)
        || !isWithinFolder(downloadPath + "/", hgDownloadParams.fileName)) {
      return -1;
    }
    if (!new File(rootPath + baseFileName).exists()) {
      return -1;
    }
    if (decompressedFileList.optLong(hgDownloadParams.downloadUrl) != 0) {
      return -1;
    }
    File patchFile;
    RandomAccessFile randomAccessFile = null;
    boolean permitHeld = false;
    InputStream inputStream = null;
    try {
      String url = hgDownloadParams.patchUrl;
      String fileName = hgDownloadParams.fileName;
      // The patch is stored as fileName + ".patch" and resumed with the same Range rules as
      // request().
      patchFile = new File(downloadPath + "/" + fileName + ".patch");
      long currentLength = 0;
      if (patchFile.exists()) {
        currentLength = patchFile.length();
        listener.onProgressChange(hgDownloadParams.downloadUrl, patchFile.length());
      }
      Request request =
          new Request.Builder().addHeader("RANGE", "bytes=" + currentLength + "-").url(url).build();
      try {
        ipHost = InetAddress.getByName(new URL(url).getHost()).getHostAddress();
      } catch (Exception e) {
        e.printStackTrace();
      }
      startTime = System.currentTimeMillis();
      response = okHttpClient.newCall(request).execute();
      if ((response.code() == 200 || response.code() == 206) && response.body() != null) {
        inputStream = response.body().byteStream();
      } else {
        if (ExceptionSaver.getErrorCode() == 0) {
          ExceptionSaver.setErrorCode(response.code());
        }
        // Unlike request(), a bad HTTP status returns 206 here, which is not in run()'s stop list,
        // so the patch is retried.
        return 206;
      }
      byte[] bytes = new byte[8192];
      int len;
      randomAccessFile = new RandomAccessFile(patchFile, "rw");
      if (response.code() == 200) {
        randomAccessFile.setLength(0);
      }
      randomAccessFile.seek(randomAccessFile.length());
      while ((len = inputStream.read(bytes)) != -1) {
        if (len != 0) {
          semaphore.acquire();
          permitHeld = true;
          randomAccessFile.write(bytes, 0, len);
          listener.onProgressChange(hgDownloadParams.downloadUrl, randomAccessFile.length());
          semaphore.release();
          permitHeld = false;
        } else {
          LogHelper.Log(
              LogHelper.W_LOG,
              "当前读取字节数为零,当前时间为：" + System.currentTimeMillis()
          );
          if (hgDownloadUtil.getRetryStatus()) {
            return 202;
          }
          if (Thread.interrupted()) {
            hasInterrupted = true;
            return 202;
          }
        }
      }
      endTime = System.currentTimeMillis();
      response.close();
    } catch (IOException | InterruptedException t) {
      endTime = System.currentTimeMillis();
      LogHelper.Log(LogHelper.W_LOG, "任务开始时间" + startTime);
      LogHelper.Log(LogHelper.W_LOG, "错误原因：");
      t.printStackTrace();
      LogHelper.Log(LogHelper.W_LOG, "任务结束时间" + endTime);
      if (permitHeld) {
        semaphore.release();
      }
      errorMsg = t.toString();
      if (t instanceof InterruptedException) {
        hasInterrupted = true;
        return 202;
      } else if (t instanceof SocketTimeoutException) {
        return 207;
      } else if (t instanceof ConnectException) {
        return 206;
      } else if (t instanceof InterruptedIOException) {
        okHttpClient.connectionPool().evictAll();
        hasInterrupted = true;
        return 202;
      } else if (t instanceof StreamResetException) {
        return 206;
      } else if (t instanceof UnknownHostException) {
        return 206;
      } else if (t instanceof SSLHandshakeException) {
        return 206;
      } else if (t instanceof SocketException) {
        return 210;
      } else if ((t.getCause() instanceof ErrnoException) &&
          (((ErrnoException) t.getCause()).errno == OsConstants.ENOSPC)) {
        return 204;
      }
      return 202;
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
        if (randomAccessFile != null) {
          randomAccessFile.close();
        }
        if (response != null) {
          response.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // ret starts at -1, so if HPatch throws before returning, the method returns -1.
    int ret = -1;
    try {
      // Builds the target file from the base file and the downloaded patch.
      ret = HPatch.patch(rootPath + baseFileName, downloadPath + "/" + hgDownloadParams.fileName + ".patch", downloadPath + "/" + hgDownloadParams.fileName);
      // The patch is deleted whatever ret is, so a failed apply downloads the patch again from
      // byte 0.
      new File(downloadPath + "/" + hgDownloadParams.fileName + ".patch").delete();
      if (ret == 0) {
        File downLoadFile = new File(downloadPath + "/" + hgDownloadParams.fileName);
        // A patched file of the wrong size is handled like request()'s size check: the track is
        // recorded, the file deleted, and 208 returned.
        if (downLoadFile.length() != hgDownloadParams.totalSize && decompressedFileList.optLong(hgDownloadParams.downloadUrl) == 0) {
          if (ExceptionSaver.getExceptionTrack().equals("")) {
            ExceptionSaver.setExceptionTrack("-1", ipHost);
          }
          downLoadFile.delete();
          return 208;
        }
        listener.onProgressChange(hgDownloadParams.downloadUrl, hgDownloadParams.totalSize);
        return 0;
      }
      return -1;
    } catch (Exception e) {
      e.printStackTrace();
      return ret;
    }
  }

  /**
   * Compares canonical paths, so ".." segments are resolved before the prefix test. Adding the
   * separator stops a sibling such as "/d/dl2" from matching base "/d/dl". Any IOException counts
   * as outside.
   */
  private static boolean isWithinFolder(String base, String child) {
    try {
      String basePath = new File(base).getCanonicalPath();
      String childPath = new File(base + child).getCanonicalPath();
      String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
      return childPath.startsWith(prefix);
    } catch (IOException e) {
      return false;
    }
  }

  @Override
  public void run() {
    // Lowers this worker's priority so the downloads run below foreground work.
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    int hasRetry;
    // -2 stays the result when the patch path is skipped, so the full-download block below still
    // runs.
    int result = -2;
    // Thread.interrupted() clears the flag, so the interrupt is remembered in hasInterrupted
    // instead.
    if (Thread.interrupted()) {
      hasInterrupted = true;
      result = 202;
    }

    // downloadFinish is false only when both the ".downloading" file and the final file exist;
    // that case skips patching.
    boolean downloadFinish = false;
    File downloadingFile = new File(downloadPath + "/" + hgDownloadParams.fileName + ".downloading");
    if (!downloadingFile.exists()) {
      downloadFinish = true;
    } else {
      File file = new File(downloadPath + "/" + hgDownloadParams.fileName);
      if (!file.exists()) {
        downloadFinish = true;
      }
    }
    if (usePatch && !hasInterrupted && downloadFinish) {
      // At most two patch attempts; results -1, 0, 205 and 208 end the loop at once.
      for (hasRetry = 2; hasRetry > 0; hasRetry--) {
        result = requestPatch();
        if (result == -1 || result == 0 || result == 205
            || result == 208) {
          break;
        }
        LogHelper.Log(LogHelper.W_LOG, "++++hasRetry" + hasRetry);
        LogHelper.Log(LogHelper.W_LOG, "+++++url:" + hgDownloadParams.patchUrl);
        if (hasInterrupted) {
          break;
        }
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          e.printStackTrace();
          hasInterrupted = true;
          break;
        }
        String networkStatus = HGDownloadKt.getNetworkType(context);
        // When hgDownloadUtil is non-null, getIsMobileDataState() is false and the network type
        // reads "Mobile data", patching stops with 210.
        if (hgDownloadUtil == null || hgDownloadUtil.getIsMobileDataState()) continue;
        if (!TextUtils.isEmpty(networkStatus) && networkStatus.equals("Mobile data")) {
          result = 210;
          break;
        }
      }
    }
    // Checks for an interrupt that came during patching, so the full download is skipped.
    if (Thread.interrupted()) {
      hasInterrupted = true;
      result = 202;
    }

    // Runs after a failed patch, or when no patch was tried (result -2).
    if (result != 0 && !hasInterrupted) {
      HashMap<String, Object> map = new HashMap<String, Object>();
      int code = result;
      // -1 is reported as code 1 in the "patch_fail" event.
      if (result == -1) {
        code = 1;
      }
      if (usePatch) {
        map.put("msg", errorMsg);
        map.put("code", code);
        map.put("file_id", hgDownloadParams.fileId);
        EventLogManager.getInstance().track("patch_fail", map);
      }
      // count falls only after a failed attempt whose network check passes, so request() runs at
      // most four times. A failed network check, before or after an attempt, sets 210 and ends the
      // loop.
      int count = 4;
      while (count > 0) {
        String networkStatus = HGDownloadKt.getNetworkType(context);
        if (hgDownloadUtil == null || hgDownloadUtil.getIsMobileDataState()
            || TextUtils.isEmpty(networkStatus) || !networkStatus.equals("Mobile data")) {
          errorMsg = "";
          result = request();
          if (result == 0 || result == 205
              || result == 208
              || result == 305) {
            break;
          }
          LogHelper.Log(LogHelper.W_LOG, "++++hasRetry" + count);
          LogHelper.Log(LogHelper.W_LOG, "+++++url:" + hgDownloadParams.downloadUrl);
          if (hasInterrupted) {
            break;
          }
          try {
            Thread.sleep(500);
          } catch (InterruptedException e) {
            e.printStackTrace();
            hasInterrupted = true;
            break;
          }
          String networkResult = HGDownloadKt.getNetworkType(context);
          if (hgDownloadUtil == null || hgDownloadUtil.getIsMobileDataState()
              || TextUtils.isEmpty(networkResult) || !networkResult.equals("Mobile data")) {
            --count;
            continue;
          }
        }
        result = 210;
        break;
      }
    }
    // On success, the listener receives the saved file path, the size and the unzip details for
    // the next stage.
    if (result == 0) {
      listener.onFinish(
          hgDownloadParams.downloadUrl,
          new HGUnzipParams(
              downloadPath + "/" + hgDownloadParams.fileName,
              hgDownloadParams.totalSize,
              unzipPath,
              hgDownloadParams.downloadUrl,
              hgDownloadParams.fileId,
              hgDownloadParams.path
          )
      );
    } else {
      // The exception text is stored only if no track has been recorded yet, so an earlier "-1"
      // size-mismatch track is kept.
      if (!errorMsg.equals("") && ExceptionSaver.getExceptionTrack().equals("")) {
        ExceptionSaver.setExceptionTrack(errorMsg, ipHost);
      }
      listener.Failed(
          hgDownloadParams.downloadUrl,
          result,
          hgDownloadParams.fileId
      );
    }
    // Counted down after onFinish or Failed has been called, on both the success and failure
    // paths.
    countDownLatch.countDown();
  }
}
