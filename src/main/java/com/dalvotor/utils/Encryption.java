/*
 * Encrypts and decrypts protocol strings with AES-CBC: encrypt puts a fresh random IV in front of
 * the ciphertext and Base64url-encodes the result, decrypt reverses those steps, and both derive
 * the key through keySpec. Neither method throws; both return "" on any error.
 */
package com.dalvotor.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cn.dalvotor.commonsdk.util.log.FLogger;

/**
 * 请求/响应参数加密（客户端与服务端共用的协议编码）。
 *
 * 方案：
 * - 密钥：key 的 UTF-8 字节。请求与响应使用 key = StrUtil.getEvenStr(md5(ts) + md5(ts))，32 字符，即 AES-256；
 *   错误上报与支付结果使用 16 字符密钥，即 AES-128。长度不是 16/24/32 字节的 key 先取其 MD5 的 16 字节。
 * - 算法：AES/CBC/PKCS5Padding，每次加密随机生成 16 字节 IV。
 * - 输出：Base64 URL 安全字母表（A-Z a-z 0-9 - _）、无填充、无换行，编码内容为 IV 后接密文，
 *   可直接放入 URL 查询串而无需转义。
 * - 明文、解密结果均按 UTF-8 处理；解密失败（密文或密钥不对）返回空串。
 */
public class Encryption {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    /**
     * One shared SecureRandom supplies every IV, so equal plaintexts under the same key encrypt to
     * different strings.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encrypt(String plain, String key) {
        if (plain == null || key == null) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // "abc" pads to one 16-byte block, so out is 16 + 16 = 32 bytes and encodes to 43
            // characters without padding.
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
        } catch (Exception e) {
            FLogger.Ex(e);
            return "";
        }
    }

    public static String decrypt(String data, String key) {
        if (data == null || key == null || data.length() == 0) {
            return "";
        }
        try {
            // 兼容经过表单解码或标准 Base64 字母表的情况
            String text = data.trim().replace('+', '-').replace('/', '_').replace("=", "");
            byte[] in = Base64.getUrlDecoder().decode(text);
            // At least one cipher block must follow the IV; input of 16 bytes or less returns ""
            // without attempting decryption.
            if (in.length <= IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(in, 0, IV_LENGTH));
            // A wrong key usually shows up here as a padding failure, which is caught and returns
            // "".
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            FLogger.e(FLogger.TAG, "decrypt failed: " + e);
            return "";
        }
    }

    private static SecretKeySpec keySpec(String key) throws Exception {
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        // A 10-byte key is replaced by its 16-byte MD5 digest, giving AES-128; a 32-byte key is
        // used as is, for AES-256.
        if (raw.length != 16 && raw.length != 24 && raw.length != 32) {
            raw = MessageDigest.getInstance("MD5").digest(raw);
        }
        return new SecretKeySpec(raw, "AES");
    }
}
