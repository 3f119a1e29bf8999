/*
 * String helpers used for key derivation, blank checks and masked email display.
 */
package com.dalvotor.utils.util;

/**
 * 字符串工具
 */
public class StrUtil {

    /**
     * 取下标为偶数（0、2、4…）的字符。请求密钥规则：getEvenStr(md5(ts) + md5(ts)) 得到 32 位密钥。
     */
    public static String getEvenStr(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(str.length() / 2 + 1);
        // Steps by two from index 0, so "abcde" gives "ace" and an odd length keeps the last
        // character.
        for (int i = 0; i < str.length(); i += 2) {
            sb.append(str.charAt(i));
        }
        return sb.toString();
    }

    public static boolean isNullOrEmpty(String str) {
        // A string of only whitespace counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 邮箱脱敏显示：保留用户名前两位（不足三位时保留一位）和域名，例如 ab****@qq.com
     */
    public static String getDisplayEmail(String email) {
        if (isNullOrEmpty(email)) {
            return "";
        }
        int at = email.indexOf('@');
        // No @ (index -1) or an @ in first position (index 0) returns the email unmasked.
        if (at <= 0) {
            return email;
        }
        String name = email.substring(0, at);
        // A one- or two-character name keeps one character, so "ab@x" becomes "a****@x".
        int keep = name.length() > 2 ? 2 : 1;
        return name.substring(0, keep) + "****" + email.substring(at);
    }
}
