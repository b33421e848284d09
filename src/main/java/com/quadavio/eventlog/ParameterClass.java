package com.quadavio.eventlog;

/**
 * The device and app fields every event carries (EventClass reads them). Tools.init sets the fixed
 * ones; Utils sets the ids and refreshes the network, disk, RAM and battery figures.
 */
public class ParameterClass {

    public static class DeviceInfo {
        // ids: _p as kept from the previous run, _s as the system gives it now, _c the one in use
        public static String anid_p;
        public static String anid_s;
        public static String anid_c;
        public static String oaid_p;
        public static String oaid_s;
        public static String oaid_c;
        public static String sdid_p;
        public static String sdid_s;
        public static String sdid_c;
        public static String gaid_p;
        public static String gaid_s;
        public static String gaid_c;

        public static String carrier;
        public static String os_ver;
        public static String brand;
        public static String model;
        public static String network;
        public static String language;
        public static int screenHeight;
        public static int screenWidth;
        public static long ram; // MB
        public static long disk; // MB
        public static long remaining_disk; // MB
        public static long consumed_ram; // MB
        public static int remaining_battery; // percent
    }

    public static class AppInfo {
        public static String app_bd;
        public static String app_vn;
        public static String app_vc;
    }
}
