/*
 * Hashes a string with MD5 and renders the digest as lowercase hex; generateUUIDWithMd5 hashes a
 * fresh random UUID string.
 */
package com.prinoria.sdk.utils.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class MD5Util {

    /**
     * 生成基于MD5的UUID(UUID.randomUUID().toString()，再MD5加密)
     */
    public static String generateUUIDWithMd5() {
        String uuid = UUID.randomUUID().toString();
        return md5ToHex(uuid);
    }

    public static String md5ToHex(String sourceString) {
        // Starts as the input, so if MD5 is unavailable the source string is returned unchanged.
        String md5 = sourceString;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(md5.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // "%02x" pads each byte to two digits (0x0a gives "0a"), keeping the result 32
                // characters.
                sb.append(String.format("%02x", b));
            }
            md5 = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // 没有 MD5 函数
        }

        return md5;
    }
}
