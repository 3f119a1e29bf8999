/*
 * Answers SDK calls from in-memory state. handle decodes the encrypted p with a key derived from
 * ts and dispatches on the path; the error-log path uses its own key and gets an unsealed reply.
 * Most other calls find the account by the user_id returned from sdk/user/verify, so a login call
 * has to come first. Orders follow the same kind of chain: sdk/order/create stores an unpaid
 * order, sdk/order/notice marks it paid, and only then does sdk/order/state return its details.
 * handle, set and apk lock on the instance.
 */
package stub.server;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dalvotor.utils.util.EncoderUtil;

/**
 * The common SDK's API on the server stand-in ({@code /sdk/...}, as the common SDK's
 * {@code ApiClient} and error reporter call it). Requests are form posts of {@code p} (the
 * parameters, encrypted) and {@code ts}; answers are {@code {code,msg,data}} with {@code data}
 * sealed as {@code {d,ts}}. Accounts, sessions, orders, roles and real-name status live in memory.
 */
final class CommonApi {

    /** Device and package parameters every request carries; left out of the request log. */
    private static final Set<String> COMMON_KEYS = new HashSet<>(Arrays.asList(
            "game_name", "model", "mac", "channel", "from_id", "origin_from_id", "game_id", "game_version",
            "app_version", "platform_version", "version", "os", "gosdk_type", "screen", "os_version", "net",
            "operators", "location", "imei", "oaid", "serial", "deviceId", "utma", "simulator", "isroot",
            "serial_number", "imsi", "android_id", "app_package", "app_name", "device", "system_language",
            "operator", "key", "sign"));

    private final JSONObject data;
    /** channel + ":" + channel account → account. */
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> byUserId = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /** user + server + role → role. */
    private final Map<String, JSONObject> roles = new LinkedHashMap<>();
    private final Set<String> activated = new HashSet<>();
    private int orderSeq;

    private static final class Account {
        String userId;
        String channel;
        String account;
        int logins;
        boolean realName;
        int heartbeats;
    }

    private static final class Order {
        String orderId;
        String userId;
        int amount;
        String productName;
        String productId;
        String channel;
        boolean paid;
    }

    CommonApi(JSONObject data) {
        this.data = data == null ? new JSONObject() : data;
    }

    synchronized void set(String key, Object value) {
        data.remove(key);
        if (value != null) {
            try {
                data.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    String gameTitle() {
        return data.optString("game_title", "H5 游戏");
    }

    synchronized Reply handle(Request req) {
        if (req.path.equals("sdk/log/error")) {
            // The error reporter: its own key rule and a plain (unsealed) JSON answer.
            req.params = Codec.decode(req.field("p"), req.field("ts"), Codec.reportKey(req.field("ts")));
            if (req.params == null || !req.params.has("code")) {
                return plain(1, "参数错误");
            }
            if (data.optBoolean("log_error_down")) {
                return new Reply(503, "text/plain", new byte[0], "503 (log_error_down)");
            }
            return plain(0, "ok");
        }
        req.params = Codec.decode(req.field("p"), req.field("ts"), Codec.key(String.valueOf(req.field("ts"))));
        if (req.path.equals("sdk/order/h5")) {
            return cashierPage(req);
        }
        if (req.params == null) {
            return reply(1, "参数错误", null);
        }
        try {
            switch (req.path) {
                case "sdk/init":
                    return init(req);
                case "sdk/active":
                    return active(req);
                case "sdk/user/verify":
                    return loginVerify(req);
                case "sdk/user/heartbeat":
                    return heartbeat(req);
                case "sdk/user/token":
                    return user(req) == null ? reply(1, "用户未登录", null) : reply(0, "ok", null);
                case "sdk/user/uid":
                    return userId(req);
                case "sdk/user/realname":
                    return realName(req);
                case "sdk/order/create":
                    return orderCreate(req);
                case "sdk/order/notice":
                    return orderNotice(req);
                case "sdk/order/state":
                    return orderState(req);
                case "sdk/order/paymethod":
                    return reply(0, "ok", new JSONObject().put("pay_methods", data.optJSONArray("pay_methods")));
                case "sdk/order/paysign":
                    return paySign(req);
                case "sdk/role/create":
                case "sdk/role/login":
                case "sdk/role/level":
                    return role(req);
                case "sdk/role/msg":
                case "sdk/role/task":
                case "sdk/role/honor":
                    return req.param("event_id").isEmpty() ? reply(1, "缺少事件", null) : reply(0, "ok", null);
                case "sdk/advert/report":
                    return advert(req);
                case "sdk/reco/apk":
                    return data.has("spread")
                            ? reply(0, "ok", new JSONObject().put("spread", recoSpread()))
                            : reply(1, "没有推广内容", null);
                case "sdk/reco/report":
                    return req.param("code").isEmpty() ? reply(1, "缺少上报类型", null) : reply(0, "ok", null);
                case "sdk/downtime":
                    return reply(0, "ok", new JSONObject().put("down_time", data.optString("down_time", "")));
                case "sdk/log/client":
                    return req.param("log").isEmpty() ? reply(1, "日志为空", null) : reply(0, "ok", null);
                default:
                    return reply(1, "未知接口: " + req.path, null);
            }
        } catch (JSONException e) {
            return reply(1, "服务器错误: " + e.getMessage(), null);
        }
    }

    private Reply init(Request req) throws JSONException {
        JSONObject out = new JSONObject();
        JSONObject notice = data.optJSONObject("notice");
        if (notice != null) {
            notice = new JSONObject(notice.toString());
            notice.put("image", StubServer.url(notice.optString("image")));
            notice.put("image_land", StubServer.url(notice.optString("image_land")));
            out.put("init_notice", notice);
        }
        JSONObject weiduan = new JSONObject();
        weiduan.put("from_id", data.optString("from_id", req.param("from_id")));
        weiduan.put("app_game_url", StubServer.url(data.optString("game_url")));
        out.put("weiduan", weiduan);
        out.put("is_debug", data.optInt("is_debug", 0));
        return reply(0, "ok", out);
    }

    private Reply active(Request req) throws JSONException {
        String device = req.param("imei") + "|" + req.param("android_id");
        boolean first = activated.add(device);
        return reply(0, "ok", new JSONObject().put("first", first ? 1 : 0));
    }

    private Reply loginVerify(Request req) throws JSONException {
        String accountId = req.param("uid");
        String session = req.param("data");
        if (!session.isEmpty()) {
            accountId = new JSONObject(session).optString("account_id", accountId);
        }
        if (accountId.isEmpty()) {
            return reply(1, "登录校验失败：缺少渠道账号", null);
        }
        String channel = req.param("channel");
        String key = channel + ":" + accountId;
        Account a = accounts.get(key);
        if (a == null) {
            a = new Account();
            a.userId = String.valueOf(10001 + accounts.size());
            a.channel = channel;
            a.account = accountId;
            accounts.put(key, a);
            byUserId.put(a.userId, a);
        }
        a.logins++;
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String guid = EncoderUtil.encodeByMD5(req.param("game_id") + ":" + a.userId).substring(0, 16);
        JSONObject out = new JSONObject();
        out.put("user_id", a.userId);
        out.put("guid", guid);
        out.put("cp_ext", "");
        out.put("timestamp", timestamp);
        out.put("new_sign", EncoderUtil.encodeByMD5(a.userId + guid + timestamp));
        out.put("is_register", a.logins == 1 ? 1 : 0);
        out.put("ext", new JSONObject().put("is_realname", 0).toString());
        return reply(0, "登录成功", out);
    }

    private Reply heartbeat(Request req) throws JSONException {
        Account a = user(req);
        if (a == null) {
            return reply(1, "用户未登录", null);
        }
        a.heartbeats++;
        return reply(0, "ok", new JSONObject().put("count", a.heartbeats));
    }

    private Reply userId(Request req) throws JSONException {
        Account a = accounts.get(req.param("channel") + ":" + req.param("uid"));
        return a == null ? reply(1, "用户不存在", null) : reply(0, "ok", new JSONObject().put("uid", a.userId));
    }

    private Reply realName(Request req) {
        Account a = user(req);
        if (a == null) {
            return reply(1, "请先登录", null);
        }
        if ("2".equals(req.param("mode"))) {
            return a.realName ? reply(0, "已实名认证", null) : reply(1, "未实名认证", null);
        }
        if (!"1".equals(req.param("mode"))) {
            return reply(1, "认证方式错误", null);
        }
        String name = req.param("real_name").trim();
        if (name.length() < 2 || name.length() > 20) {
            return reply(1, "请输入真实姓名", null);
        }
        if (!validIdNumber(req.param("id_number").trim())) {
            return reply(1, "身份证号码格式不正确", null);
        }
        a.realName = true;
        return reply(0, "实名认证成功", null);
    }

    private Reply orderCreate(Request req) throws JSONException {
        Account a = user(req);
        if (a == null) {
            return reply(1, "用户信息过期，请重新登录", null);
        }
        int amount;
        try {
            amount = Integer.parseInt(req.param("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount < 100) {
            return reply(1, "充值金额错误", null);
        }
        Order o = new Order();
        o.orderId = "D" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq);
        o.userId = a.userId;
        o.amount = amount;
        o.productName = req.param("product_name");
        o.productId = req.param("cp_order_id");
        o.channel = req.param("channel");
        orders.put(o.orderId, o);
        String sign = EncoderUtil.encodeByMD5(o.orderId + o.amount + o.userId);
        JSONObject ext = new JSONObject();
        if ("1".equals(req.param("issign"))) {
            ext.put("sign", sign);
            ext.put("game_sign", sign);
        }
        JSONObject out = new JSONObject();
        out.put("order_id", o.orderId);
        out.put("order_sign", sign);
        out.put("cut_pay", String.valueOf(data.optBoolean("cut_pay", false)));
        out.put("ext", ext.toString());
        return reply(0, "下单成功", out);
    }

    /** The H5 cashier page the cut-pay screen loads (billing: nothing is paid here). */
    private Reply cashierPage(Request req) {
        if (req.params == null) {
            return Reply.html("<html><body><p>参数错误</p></body></html>");
        }
        Order o = orders.get(req.param("callback_info"));
        if (o == null) {
            return Reply.html("<html><body><p>订单不存在</p></body></html>");
        }
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>收银台</title></head><body>"
                + "<h2>收银台</h2><p>订单号：" + o.orderId + "</p><p>商品：" + o.productName + "</p>"
                + "<p>金额：" + String.format("%.2f", o.amount / 100.0) + " 元</p>"
                + "<p>状态：" + (o.paid ? "已支付" : "未支付") + "</p></body></html>");
    }

    private Reply orderNotice(Request req) {
        Order o = null;
        for (String k : new String[]{"order_id", "cp_order_id", "order", "orderId"}) {
            o = orders.get(req.param(k));
            if (o != null) {
                break;
            }
        }
        if (o == null) {
            return reply(1, "订单不存在", null);
        }
        o.paid = true;
        return reply(0, "ok", null);
    }

    private Reply orderState(Request req) throws JSONException {
        Order o = orders.get(req.param("order_id"));
        if (o == null) {
            return reply(1, "订单不存在", null);
        }
        if (!o.paid) {
            return reply(2, "订单未支付", null);
        }
        JSONObject out = new JSONObject();
        out.put("order_id", o.orderId);
        out.put("user_id", o.userId);
        out.put("amount", o.amount);
        out.put("body", o.productName);
        out.put("content_type", "game_item");
        out.put("content_id", o.productId);
        out.put("content_num", 1);
        out.put("pay_type", o.channel);
        out.put("currency", "CNY");
        out.put("is_success", true);
        return reply(0, "ok", out);
    }

    private Reply paySign(Request req) throws JSONException {
        // Signs the channel's pay fields: md5 of the sorted key=value pairs.
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Iterator<String> it = req.params.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!COMMON_KEYS.contains(k)) {
                sorted.put(k, req.params.optString(k));
            }
        }
        if (sorted.isEmpty()) {
            return reply(1, "参数错误", null);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return reply(0, "ok", new JSONObject().put("sig", EncoderUtil.encodeByMD5(sb.toString())));
    }

    private Reply role(Request req) throws JSONException {
        Account a = user(req);
        if (a == null) {
            return reply(1, "用户未登录", null);
        }
        if (req.param("role_id").isEmpty() || req.param("server_id").isEmpty()) {
            return reply(1, "缺少角色或区服", null);
        }
        String key = a.userId + "|" + req.param("server_id") + "|" + req.param("role_id");
        JSONObject role = roles.get(key);
        if (role == null) {
            role = new JSONObject();
            roles.put(key, role);
        }
        role.put("role_name", req.param("role_name"));
        role.put("role_level", req.param("role_level"));
        role.put("server_name", req.param("server_name"));
        role.put("vip_level", req.param("vip_level"));
        return reply(0, "ok", null);
    }

    private Reply advert(Request req) {
        if (req.param("type").isEmpty() || req.param("platform_type").isEmpty()) {
            return reply(1, "缺少广告事件", null);
        }
        return reply(0, "ok", null);
    }

    /** The recommended game's installer ({@code apk/…}, the spread's link): placeholder bytes. */
    synchronized Reply apk(Request req) {
        JSONObject spread = data.optJSONObject("spread");
        return spread != null && req.path.equals(spread.optString("link"))
                ? Reply.apk(spread.optInt("size", 65536)) : Reply.notFound(req.path);
    }

    private JSONObject recoSpread() throws JSONException {
        JSONObject spread = new JSONObject(data.getJSONObject("spread").toString());
        spread.put("img", StubServer.url(spread.optString("img")));
        spread.put("link", StubServer.url(spread.optString("link")));
        return spread;
    }

    private Account user(Request req) {
        return byUserId.get(req.param("user_id"));
    }

    /** 18-digit resident ID: digits, a real date, and the ISO 7064 check character. */
    static boolean validIdNumber(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
            f.setLenient(false);
            f.parse(id.substring(6, 14));
        } catch (Exception e) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    static JSONObject answer(int code, String msg, Object payload) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            if (payload != null) {
                json.put("data", Codec.seal(payload));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static Reply reply(int code, String msg, JSONObject payload) {
        return Reply.json(answer(code, msg, payload), "code " + code);
    }

    private static Reply plain(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return Reply.json(json, "code " + code);
    }

    /** The request's own parameters (without the device set), for the log. */
    static String brief(JSONObject params) {
        JSONObject b = new JSONObject();
        for (Iterator<String> it = params.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!COMMON_KEYS.contains(k)) {
                try {
                    b.put(k, params.opt(k));
                } catch (JSONException ignored) {
                    // keys come from a JSONObject, so they are valid
                }
            }
        }
        return b.toString();
    }
}
