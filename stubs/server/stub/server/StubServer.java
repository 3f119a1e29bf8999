package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONObject;

/**
 * Stand-in for the game's platform server (the SDK backend): one small HTTP server on 127.0.0.1
 * that the app, the device and the tests talk to instead of the real host. Every answer is worked
 * out from the request and the in-memory state of the handlers; content a real server would hold
 * comes from {@code stubs/server/data.json}.
 *
 * Routing: {@code /sdk/...} goes to {@link CommonApi} (the common SDK); {@code game.html} is a plain
 * game page, {@code gm.html} a plain GM (customer service) page, {@code img/notice.png} a placeholder image and
 * {@code apk/…} the recommended game's installer. A request with a {@code ct} query
 * parameter belongs to the platform SDK protocol and is meant for a handler of its own.
 */
public final class StubServer {

    static final String DATA_FILE = "stubs/server/data.json";

    private static HttpServer server;
    private static String base;
    private static JSONObject data;
    private static CommonApi common;
    private static final List<String> LOG = new ArrayList<>();

    private StubServer() {
    }

    /** Starts the server once (ephemeral port) and returns its base URL, ending in "/". */
    public static synchronized String start() {
        if (server != null) {
            return base;
        }
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (Exception e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        common = new CommonApi(data.optJSONObject("common"));
        // -Dcommon.<key>=<value> (a device run): content values over data.json's "common", e.g. -Dcommon.is_debug=1
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("common.")) {
                String v = System.getProperty(name).trim();
                try {
                    common.set(name.substring(7), v.startsWith("{") ? new JSONObject(v) : v.matches("-?\\d+")
                            ? (Object) Integer.valueOf(v) : v.equals("true") || v.equals("false") ? (Object) Boolean.valueOf(v) : v);
                } catch (Exception e) {
                    throw new IllegalStateException(name + ": " + e, e);
                }
            }
        }
        server.createContext("/", StubServer::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        System.out.println("[server] started at " + base);
        return base;
    }

    /**
     * Sets (null: removes) a content value of the common API, data.json's "common" section, as the
     * server's operator would, e.g. is_debug, cut_pay, spread or log_error_down. Starts the server.
     */
    public static void setCommon(String key, Object value) {
        start();
        common.set(key, value);
    }

    /** The request lines logged since the last call. */
    public static List<String> drainLog() {
        synchronized (LOG) {
            List<String> out = new ArrayList<>(LOG);
            LOG.clear();
            return out;
        }
    }

    /** A part's content in the data file (its top-level key), or null. */
    static JSONObject part(String key) {
        return data == null ? null : data.optJSONObject(key);
    }

    /** A URL the data file gives relative to the server (e.g. "game.html") made absolute. */
    static String url(String value) {
        if (value == null || value.isEmpty() || value.startsWith("http://") || value.startsWith("https://")) {
            return value;
        }
        return base + value;
    }

    static void log(String line) {
        synchronized (LOG) {
            LOG.add(line);
        }
        System.out.println("[server] " + line);
    }

    private static void serve(HttpExchange ex) throws IOException {
        Reply reply;
        Request req = null;
        try {
            req = new Request(ex);
            reply = route(req);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), "500");
        }
        String line = ex.getRequestMethod() + " /" + (req == null ? "?" : req.path);
        if (req != null && req.query.containsKey("ct")) {
            line += "?ct=" + req.query.get("ct") + (req.query.containsKey("ac") ? "&ac=" + req.query.get("ac") : "");
        }
        if (req != null && req.params != null) {
            line += " " + CommonApi.brief(req.params);
        }
        log(line + " -> " + reply.note);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply route(Request req) {
        if (req.path.startsWith("sdk/")) {
            return common.handle(req);
        }
        if (req.path.equals("game.html")) {
            return Reply.html(gamePage());
        }
        if (req.path.equals("gm.html")) {
            return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>GM 客服中心</title></head>"
                    + "<body><h2>GM 客服中心</h2><p>有问题请留言，客服会尽快回复。</p></body></html>");
        }
        if (req.path.equals("img/notice.png")) {
            return new Reply(200, "image/png", png(240, 120, 0x3A7BD5), "png");
        }
        if (req.path.startsWith("apk/")) {
            return common.apk(req);
        }
        if (req.path.startsWith("pay/")) {
            return PayApi.file(req);
        }
        if (req.path.startsWith("platform/")) {
            return PlatformApi.page(req);
        }
        if (req.query.containsKey("ct")) {
            return PlatformApi.handle(req);
        }
        return Reply.notFound(req.path);
    }

    private static String gamePage() {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + common.gameTitle() + "</title></head><body>"
                + "<h1>" + common.gameTitle() + "</h1><pre id=\"log\"></pre>"
                + "<script>function jsBridge(r){document.getElementById('log').textContent+="
                + "JSON.stringify(r)+'\\n';}</script></body></html>";
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    raw.write(rgb >> 16 & 0xff);
                    raw.write(rgb >> 8 & 0xff);
                    raw.write(rgb & 0xff);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!deflater.finished()) {
                z.write(buf, 0, deflater.deflate(buf));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, w);
            writeInt(ihdr, h);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        writeInt(out, body.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16 & 0xff);
        out.write(v >>> 8 & 0xff);
        out.write(v & 0xff);
    }
}
