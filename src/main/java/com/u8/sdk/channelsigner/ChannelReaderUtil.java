package com.u8.sdk.channelsigner;

import android.content.Context;

import java.util.zip.ZipFile;

/**
 * Reads the channel tag that the packaging step writes into the APK's zip comment.
 */
public class ChannelReaderUtil {
    private static final String PREFIX = "channel=";

    /** The channel tag, or null when the APK has none. */
    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            if (comment != null && comment.startsWith(PREFIX)) {
                return comment.substring(PREFIX.length()).trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
