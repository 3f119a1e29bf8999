/*
 * Computes the MD5 digest of UTF-8 text and returns it as a 32-character lowercase hex string.
 */
package com.dalvotor.utils.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具
 */
public class EncoderUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * MD5 摘要，32 位小写十六进制；null 按空串计算
     */
    public static String encodeByMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((str == null ? "" : str).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // High nibble then low nibble; masking with 0x0f discards the sign bits from the
                // shift, so byte -91 (0xA5) gives 10 then 5, written "a5".
                sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required MessageDigest algorithm on Java platforms; the checked exception
            // is rethrown unchecked so callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
