/*
 * Turns stored text into Base64 and back; mask is its own inverse, so decode applies the same mask
 * after Base64 decoding.
 */
package cn.dalvotor.commonsdk.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import cn.dalvotor.commonsdk.util.log.FLogger;

/**
 * 本地保存数据（订单记录等）的可逆混淆：UTF-8 字节逐位与固定掩码异或后 Base64 编码。
 * decode(encode(x)) == x；无法解码的内容返回空串。
 */
public class DataEnCoderUtil {

    private static final byte[] MASK = "dalvotor".getBytes(StandardCharsets.UTF_8);

    public static String encode(String data) {
        if (data == null) {
            return "";
        }
        return Base64.getEncoder().encodeToString(mask(data.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decode(String data) {
        // Null or empty input gives ""; surrounding whitespace is trimmed before decoding.
        if (data == null || data.length() == 0) {
            return "";
        }
        try {
            return new String(mask(Base64.getDecoder().decode(data.trim())), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            FLogger.e(FLogger.TAG, "DataEnCoderUtil decode failed: " + e.getMessage());
            return "";
        }
    }

    private static byte[] mask(byte[] in) {
        byte[] out = new byte[in.length];
        for (int i = 0; i < in.length; i++) {
            // Each byte is XORed with the key byte at i mod 8 and the low seven bits of i, e.g.
            // 'A' (0x41) at i=0 gives 0x41^0x64^0 = 0x25; repeating the step restores it.
            out[i] = (byte) (in[i] ^ MASK[i % MASK.length] ^ (i & 0x7f));
        }
        return out;
    }
}
