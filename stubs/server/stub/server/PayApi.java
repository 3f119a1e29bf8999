package stub.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dalvotor.utils.util.EncoderUtil;

/**
 * Part of the platform SDK's protocol, see {@link PlatformApi}: the charge check
 * ({@code user/charge_check}), the H5 cashier page ({@code ct=wap}, and {@code ac=wap_return}
 * after paying), the Midas charge ({@code sdk/midas}), order state ({@code order/checkPayStatus})
 * and the anti-addiction report ({@code wallow/report}). Its settings are under {@code pay} in the
 * data file; the system property {@code pay.<key>} overrides one for a run.
 *
 * Billing: nothing is paid here. Orders are kept unpaid (the cashier hands the user on to the
 * payment provider, whose stand-in answers unpaid), so a charge never counts against a limit.
 */
final class PayApi {

    /** One order, from the cashier or a Midas charge. */
    private static final class Order {
        String orderId;
        int uid;
        /** Fen. */
        int fee;
        String serverId;
        String roleId;
        String callbackInfo;
        String way;
        long time;
        boolean paid;
    }

    private static final Object LOCK = new Object();
    private static final Map<String, Order> ORDERS = new LinkedHashMap<>();
    /** uid + "#" + day → minutes played that day, as reported. */
    private static final Map<String, Integer> PLAYED = new LinkedHashMap<>();
    private static int orderSeq;

    private PayApi() {
    }

    static boolean handles(String ct, String ac) {
        return "user".equals(ct) && "charge_check".equals(ac)
                || "wap".equals(ct)
                || "sdk".equals(ct) && "midas".equals(ac)
                || "order".equals(ct) && "checkPayStatus".equals(ac)
                || "wallow".equals(ct) && "report".equals(ac);
    }

    static Reply handle(Request req) {
        String ct = req.query.get("ct");
        String ac = req.query.get("ac");
        String ts = req.query.get("ts");
        req.params = ts == null ? null : Codec.decode(req.query.get("p"), ts, Codec.key(ts));
        try {
            synchronized (LOCK) {
                if ("wap".equals(ct)) {
                    return "wap_return".equals(ac) ? returnPage(req) : cashier(req);
                }
                if (req.params == null) {
                    return reply(1, "参数错误", null);
                }
                switch (ct) {
                    case "user":
                        return chargeCheck(req);
                    case "sdk":
                        return midas(req);
                    case "order":
                        return orderState(req);
                    default:
                        return wallowReport(req);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The init answer's {@code pay_cfg}: the native pay module (charge widget) and its update. */
    static JSONObject initConfig() throws JSONException {
        JSONObject mod = new JSONObject(pay().optJSONObject("pay_mod") == null ? "{}" : pay().optJSONObject("pay_mod").toString());
        mod.put("state", config("pay_mod", 0) == 1);
        mod.put("update_url", StubServer.url(mod.optString("update_url")));
        return new JSONObject().put("pay_mod", mod).put("prompt", pay().optString("prompt"))
                .put("use_sft", 0).put("list", pay().optJSONArray("list") == null ? new JSONArray() : pay().optJSONArray("list"));
    }

    /** The pay module's installer ({@code pay/…}): placeholder bytes, as many as the data file says. */
    static Reply file(Request req) {
        JSONObject mod = pay().optJSONObject("pay_mod");
        if (mod == null || !req.path.equals(mod.optString("update_url"))) {
            return Reply.notFound(req.path);
        }
        return Reply.apk(mod.optInt("size", 65536));
    }

    // ---- calls ----

    /**
     * The checks before a charge, from the user's state: the daily limit (type 0 not set, 1
     * exceeded; mode 0 pass, 1 must set, 2 may go on), real name (0 pass, 1 must, 2 may) and the
     * rules for minors (wallow_cfg types 3..6 refuse).
     */
    private static Reply chargeCheck(Request req) throws JSONException {
        PlatformApi.User u = PlatformApi.user(req);
        if (u == null) {
            return reply(1, "用户未登录", null);
        }
        int money = req.params.optInt("charge_money");
        if (money <= 0) {
            return reply(1, "充值金额错误", null);
        }
        JSONObject limit = new JSONObject().put("type", 0).put("mode", 0);
        if (u.chargeLimit == 0) {
            limit.put("mode", config("limit_unset_mode", 2));
        } else if (u.chargeLimit > 0 && paidSince(u, startOfDay(false)) + money > u.chargeLimit * 100) {
            limit.put("type", 1).put("mode", config("limit_exceeded_mode", 1));
        }
        JSONObject out = new JSONObject();
        out.put("charge_limit_cfg", limit);
        out.put("charge_real_name_cfg", u.isRealName() ? 0 : config("charge_real_name_cfg", 1));
        out.put("wallow_cfg", chargeRule(u, money));
        return reply(0, "ok", out);
    }

    private static JSONObject chargeRule(PlatformApi.User u, int money) throws JSONException {
        JSONObject rule = new JSONObject().put("status", 1).put("type", 0).put("msg", "");
        int month = paidSince(u, startOfDay(true)) + money;
        if (!u.isRealName()) {
            rule.put("type", 3).put("msg", "根据国家规定，未实名认证的账号不能充值，请先完成实名认证");
        } else if (u.age < 8) {
            rule.put("type", 4).put("msg", "根据国家规定，未满8周岁的用户不能充值");
        } else if (u.age < 16 && (money > 5000 || month > 20000)) {
            rule.put("type", 5).put("msg", "未满16周岁的用户单次充值不能超过50元，每月不能超过200元");
        } else if (u.age < 18 && (money > 10000 || month > 40000)) {
            rule.put("type", 6).put("msg", "未满18周岁的用户单次充值不能超过100元，每月不能超过400元");
        } else if (u.age >= 18) {
            rule.put("status", 0);
        }
        return rule;
    }

    /** The H5 cashier: checks the signed order, keeps it unpaid and offers the payment methods. */
    private static Reply cashier(Request req) throws JSONException {
        if (req.params == null) {
            return page("参数错误", "<p>订单参数无法解析</p>");
        }
        PlatformApi.User u = PlatformApi.userById(req.param("uid"));
        if (u == null) {
            return page("订单错误", "<p>用户不存在，请重新登录</p>");
        }
        if (!signed(req)) {
            return page("订单错误", "<p>订单签名错误</p>");
        }
        Order o = order(u, req, "wap");
        if (o == null) {
            return page("订单错误", "<p>充值金额错误</p>");
        }
        StringBuilder links = new StringBuilder();
        JSONArray methods = pay().optJSONArray("methods");
        for (int i = 0; methods != null && i < methods.length(); i++) {
            JSONObject m = methods.getJSONObject(i);
            String back = StubServer.url("?ct=wap&ac=wap_return&order_id=" + o.orderId);
            links.append("<p><a href=\"").append(m.optString("url")).append("?out_trade_no=").append(o.orderId)
                    .append("&total_amount=").append(String.format("%.2f", o.fee / 100.0))
                    .append("&return_url=").append(URLEncoder.encode(back, StandardCharsets.UTF_8))
                    .append("\">").append(m.optString("name")).append("</a></p>");
        }
        return page(pay().optString("cashier_title", "收银台"), "<p>游戏：" + req.param("app_name") + "</p><p>区服：" + req.param("server_name")
                + "</p><p>订单号：" + o.orderId + "</p><p>金额：" + String.format("%.2f", o.fee / 100.0) + " 元</p>" + links);
    }

    /** Where the payment provider sends the user back: the order's state. */
    private static Reply returnPage(Request req) {
        Order o = ORDERS.get(req.query.get("order_id"));
        if (o == null) {
            return page("支付结果", "<p>订单不存在</p>");
        }
        return page("支付结果", "<p>订单号：" + o.orderId + "</p><p>状态：" + (o.paid ? "已支付" : "未支付") + "</p>");
    }

    /** A Midas charge: the partner's pay token is taken, but the balance is not deducted (unpaid). */
    private static Reply midas(Request req) throws JSONException {
        PlatformApi.User u = PlatformApi.userById(req.param("uid"));
        if (u == null) {
            return reply(1, "用户不存在", null);
        }
        if (!signed(req)) {
            return reply(1, "签名错误", null);
        }
        if (req.param("pay_token").isEmpty() || req.param("openkey").isEmpty()) {
            return reply(1, "支付凭证无效", null);
        }
        Order o = order(u, req, "midas");
        if (o == null) {
            return reply(1, "充值金额错误", null);
        }
        return reply(2, "余额不足，订单未支付", new JSONObject().put("order_id", o.orderId).put("fee", o.fee).put("status", 0));
    }

    private static Reply orderState(Request req) throws JSONException {
        Order o = ORDERS.get(req.param("order_id"));
        PlatformApi.User u = PlatformApi.userById(req.param("uid"));
        if (o == null || u == null || o.uid != u.uid) {
            return reply(1, "订单不存在", null);
        }
        if (!o.paid) {
            return reply(2, "订单未支付", null);
        }
        JSONObject out = new JSONObject();
        out.put("order_id", o.orderId);
        out.put("user_id", o.uid);
        out.put("amount", o.fee);
        out.put("body", o.callbackInfo);
        out.put("content_type", "game_item");
        out.put("content_id", o.roleId);
        out.put("content_num", 1);
        out.put("pay_type", o.way);
        out.put("currency", "CNY");
        return reply(0, "ok", out);
    }

    /**
     * Play time of a user under the anti-addiction rules (not verified, or a minor): each report
     * adds its minutes to the day's total; when the day's minutes are used up the answer tells
     * the SDK to end the game ({@code op_type} other than "0"). A verified adult is let off ("2200").
     */
    private static Reply wallowReport(Request req) throws JSONException {
        PlatformApi.User u = PlatformApi.user(req);
        if (u == null) {
            return reply(1, "用户未登录", null);
        }
        if (u.isRealName() && u.age >= 18) {
            return reply(0, "ok", new JSONObject().put("op_type", "2200"));
        }
        String day = u.uid + "#" + new SimpleDateFormat("yyyyMMdd").format(new Date());
        int played = PLAYED.merge(day, Math.max(0, req.params.optInt("interval")), Integer::sum);
        int limit = config("wallow_minutes", 90);
        if (played >= limit) {
            String msg = u.isRealName() ? "您今日的游戏时间已用完，请合理安排游戏时间，注意休息"
                    : "您是未实名认证的用户，今日体验时间已用完，请完成实名认证";
            return reply(0, msg, new JSONObject().put("op_type", "1").put("played", played).put("limit", limit));
        }
        return reply(0, "ok", new JSONObject().put("op_type", "0").put("played", played).put("limit", limit));
    }

    // ---- helpers ----

    /** The game's order sign: md5(uid+server_id+server_name+role_id+callback_info+notify_url+timestamp+secret). */
    private static boolean signed(Request req) {
        String s = req.param("uid") + req.param("server_id") + req.param("server_name") + req.param("role_id")
                + req.param("callback_info") + req.param("notify_url") + req.param("timestamp") + pay().optString("client_secret");
        return EncoderUtil.encodeByMD5(s).equalsIgnoreCase(req.param("sign"));
    }

    /** A new unpaid order, or null when the fee is not a positive number of fen. */
    private static Order order(PlatformApi.User u, Request req, String way) {
        int fee;
        try {
            fee = Integer.parseInt(req.param("fee"));
        } catch (NumberFormatException e) {
            return null;
        }
        if (fee <= 0) {
            return null;
        }
        Order o = new Order();
        o.orderId = "P" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq);
        o.uid = u.uid;
        o.fee = fee;
        o.serverId = req.param("server_id");
        o.roleId = req.param("role_id");
        o.callbackInfo = req.param("callback_info");
        o.way = way;
        o.time = System.currentTimeMillis();
        ORDERS.put(o.orderId, o);
        return o;
    }

    /** Fen a user has paid since a time. */
    private static int paidSince(PlatformApi.User u, long since) {
        int sum = 0;
        for (Order o : ORDERS.values()) {
            if (o.paid && o.uid == u.uid && o.time >= since) {
                sum += o.fee;
            }
        }
        return sum;
    }

    private static long startOfDay(boolean firstOfMonth) {
        Calendar c = Calendar.getInstance();
        if (firstOfMonth) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static int config(String key, int def) {
        String v = System.getProperty("pay." + key);
        if (v != null && v.matches("-?\\d+")) {
            return Integer.parseInt(v);
        }
        return pay().optInt(key, def);
    }

    private static JSONObject pay() {
        JSONObject p = StubServer.part("pay");
        return p == null ? new JSONObject() : p;
    }

    private static Reply page(String title, String body) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>");
    }

    private static Reply reply(int code, String msg, JSONObject payload) {
        return Reply.json(CommonApi.answer(code, msg, payload), "code " + code);
    }
}
