/*
 * These tests check two helpers. One is the request cipher: a key derived from a timestamp
 * encrypts to URL-safe text, and Utils.decodeResult recovers the plain text from a {d, ts} reply.
 * The 16-character key form is checked the same way. The other is the 18-character ID number
 * check.
 */
package cn.dalvotor.commonsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvotor.utils.Encryption;
import com.dalvotor.utils.util.EncoderUtil;
import com.dalvotor.utils.util.StrUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    private static final String URL_SAFE = "[A-Za-z0-9_-]+";

    /** 请求加密 → 服务端按 {d,ts} 返回 → Utils.decodeResult 解出原文；上报用的 16 位密钥同样可用 */
    @Test
    public void cipherRoundTripUnderKeyRule() throws Exception {
        // The text mixes non-ASCII and the URL characters + / = & ?, so it tests that the
        // ciphertext still matches [A-Za-z0-9_-]+.
        String plain = "{\"user\":\"玩家01\",\"amount\":\"600\",\"note\":\"a+b/c=d&e?\"}";
        String ts = EncoderUtil.encodeByMD5(System.currentTimeMillis() + "" + Utils.ranNumber());
        String md5Ts = EncoderUtil.encodeByMD5(ts);
        // The MD5 text is doubled before getEvenStr, which yields a 32-character key; from the
        // single digest, StrUtil.getEvenStr yields 16 characters.
        String key = Utils.getEvenStr(md5Ts + md5Ts);
        assertEquals(32, key.length());

        String p = Encryption.encrypt(plain, key);
        assertTrue(p, p.matches(URL_SAFE));

        JSONObject data = new JSONObject().put("d", p).put("ts", ts);
        // decodeResult gets only the ciphertext and ts, so it must derive the same key from ts on
        // its own.
        assertEquals(plain, Utils.decodeResult(data.toString()));

        String key16 = StrUtil.getEvenStr(md5Ts);
        assertEquals(16, key16.length());
        String c16 = Encryption.encrypt(plain, key16);
        assertTrue(c16.matches(URL_SAFE));
        assertEquals(plain, Encryption.decrypt(c16, key16));
    }

    @Test
    public void idNumberValidation() {
        // Only the first string passes. Changing just its last character from X to 1 fails, so the
        // check character is verified. The 17- and 19-character strings fail on length.
        assertTrue(Utils.idNumberValidation("11010519491231002X"));
        assertFalse(Utils.idNumberValidation("110105194912310021"));
        assertFalse(Utils.idNumberValidation("11010519491231002"));
        assertFalse(Utils.idNumberValidation("11010519491231002X1"));
    }
}
