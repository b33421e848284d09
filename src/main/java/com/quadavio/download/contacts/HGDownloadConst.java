package com.quadavio.download.contacts;

import org.json.JSONArray;

/**
 * Process-wide records: the first failure of the running task (its exception text, the server's
 * address and the HTTP status), and the folder patches that failed to apply.
 */
public class HGDownloadConst {

    public static class ExceptionSaver {
        private static String exceptionTrack = "";
        private static String ipAddress = "";
        private static int errorCode = 0;

        public static synchronized String getExceptionTrack() {
            return exceptionTrack;
        }

        public static synchronized void setExceptionTrack(String track, String ip) {
            exceptionTrack = track;
            ipAddress = ip;
        }

        public static synchronized String getIpAddress() {
            return ipAddress;
        }

        public static synchronized int getErrorCode() {
            return errorCode;
        }

        public static synchronized void setErrorCode(int code) {
            errorCode = code;
        }
    }

    public static class PatchFailedSaver {
        private static JSONArray failedList = new JSONArray();

        public static synchronized JSONArray getFailedList() {
            return failedList;
        }

        public static synchronized void add(String file) {
            failedList.put(file);
        }

        public static synchronized void clear() {
            failedList = new JSONArray();
        }
    }
}
