package stub.server;

import com.dalvotor.utils.Encryption;
import com.dalvotor.utils.util.EncoderUtil;
import com.dalvotor.utils.util.StrUtil;

import org.json.JSONObject;

/**
 * The protocol encoding as the server side sees it, done with the project's own cipher class and
 * key rules (so the stand-in checks that the client encodes what it claims to).
 */
final class Codec {

    private Codec() {
    }

    /** Request/response key: even characters of md5(ts)+md5(ts), 32 characters. */
    static String key(String ts) {
        String m = EncoderUtil.encodeByMD5(ts);
        return StrUtil.getEvenStr(m + m);
    }

    /** The error reporter's key: every third character of md5(ts)+md5(ts), first 16. */
    static String reportKey(String ts) {
        String m = EncoderUtil.encodeByMD5(ts);
        String s = m + m;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length() && sb.length() < 16; i += 3) {
            sb.append(s.charAt(i));
        }
        return sb.toString();
    }

    /** Decodes {@code p} into the parameter object; null when it does not decode. */
    static JSONObject decode(String p, String ts, String key) {
        if (p == null || ts == null) {
            return null;
        }
        String plain = Encryption.decrypt(p, key);
        if (plain == null || plain.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(plain);
        } catch (Exception e) {
            return null;
        }
    }

    /** Encrypts an answer's payload as {d, ts}, the shape the clients' decodeResult reads. */
    static JSONObject seal(Object payload) {
        String ts = EncoderUtil.encodeByMD5(System.nanoTime() + ":" + Math.random());
        JSONObject sealed = new JSONObject();
        try {
            sealed.put("d", Encryption.encrypt(String.valueOf(payload), key(ts)));
            sealed.put("ts", ts);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return sealed;
    }
}
