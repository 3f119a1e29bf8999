/*
 * Encrypts and decrypts user-data file contents with one fixed key, delegating both directions to
 * Encryption.
 */
package com.dalvotor.utils.util;

import com.dalvotor.utils.Encryption;

/**
 * 本地文件内容加解密（用户数据文件）。使用固定的文件密钥，算法同 {@link Encryption}，
 * 密文为单行文本，可按行读写。
 */
public class AesUtil {

    /** 文件密钥：由固定种子的 MD5 取偶数位得到的 16 位串 */
    private final String key;

    public AesUtil() {
        // Even-indexed characters of the 32-character MD5 hex digest give a 16-character key.
        key = StrUtil.getEvenStr(EncoderUtil.encodeByMD5("dalvotor_user_file"));
    }

    /**
     * 加密
     */
    public String getEncString(String content) {
        return Encryption.encrypt(content, key);
    }

    /**
     * 解密，失败时返回空串
     */
    public String getDesString(String content) {
        return Encryption.decrypt(content, key);
    }
}
