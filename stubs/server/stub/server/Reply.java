package stub.server;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** An answer: HTTP status, content type and body. */
final class Reply {
    final int status;
    final String type;
    final byte[] body;
    /** Short text for the request log (e.g. the answer code). */
    final String note;

    Reply(int status, String type, byte[] body, String note) {
        this.status = status;
        this.type = type;
        this.body = body;
        this.note = note;
    }

    static Reply json(JSONObject json, String note) {
        return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8), note);
    }

    static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), "page");
    }

    /** An installer file: placeholder bytes, as many as asked. */
    static Reply apk(int size) {
        byte[] body = new byte[size];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 31);
        }
        return new Reply(200, "application/vnd.android.package-archive", body, body.length + " bytes");
    }

    static Reply notFound(String path) {
        return new Reply(404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8), "404");
    }
}
