package stub.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dalvotor.utils.util.EncoderUtil;

/**
 * Part of the platform SDK's protocol, see {@link PlatformApi}: the account centre
 * ({@code ct=account}, as the SDK's {@code ApiClientAccount} calls it). It answers from the users
 * kept by {@link PlatformApi} (phone, email, password, charge limit, login devices) and keeps the
 * rest here: profiles (birthday, sex, job, area), gift stock and claimed gift codes. Lists
 * (occupations, zones, charge limits, gifts, guides, tweets) come from data.json {@code account}.
 * Codes for phone binding and password change are the ones {@code send_code} sent; real name is
 * {@code ct=user&ac=real_name} (PlatformApi). There is no mailbox here: a verification mail
 * (bind or unbind an email) counts as followed as soon as it is sent.
 */
final class AccountApi {

    /** uid → profile {birthday, sex, occupation, province, city}. */
    private static final Map<Integer, JSONObject> PROFILES = new HashMap<>();
    /** gift id → left. */
    private static final Map<String, Integer> STOCK = new HashMap<>();
    /** uid + "#" + gift id → the code handed out. */
    private static final Map<String, String> CLAIMED = new LinkedHashMap<>();

    private AccountApi() {
    }

    static boolean handles(String ct, String ac) {
        return "account".equals(ct);
    }

    static Reply handle(Request req) {
        String ac = String.valueOf(req.query.get("ac"));
        if (ac.equals("page")) {
            return page(req);
        }
        req.params = Codec.decode(req.query.get("p"), req.query.get("ts"), Codec.key(req.query.get("ts")));
        if (req.params == null) {
            return reply(1, "参数错误", null);
        }
        PlatformApi.User u = PlatformApi.user(req);
        if (u == null) {
            return reply(1, "用户未登录", null);
        }
        try {
            synchronized (AccountApi.class) {
                switch (ac) {
                    case "user_info":
                        return userInfo(u);
                    case "update_info":
                        return updateInfo(req, u);
                    case "occupation":
                        return reply(0, "ok", list("occupations"));
                    case "zone":
                        return reply(0, "ok", list("zones"));
                    case "login_device":
                        return reply(0, "ok", new JSONArray(u.devices));
                    case "update_pwd":
                        return updatePassword(req, u);
                    case "bind_phone":
                        return bindPhone(req, u);
                    case "unbind_phone":
                        return unbindPhone(req, u);
                    case "bind_mail":
                        return bindMail(req, u);
                    case "unbind_mail":
                        return unbindMail(u);
                    case "charge_limit_list":
                        return reply(0, "ok", list("charge_limits"));
                    case "charge_limit":
                        return chargeLimit(req, u);
                    case "gifts":
                        return gifts();
                    case "get_gift":
                        return getGift(req, u);
                    case "gonglue":
                        return guides(req);
                    case "tweet":
                        return tweets(req);
                    default:
                        return reply(1, "未知接口: ct=account&ac=" + ac, null);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- profile ----

    private static JSONObject profile(PlatformApi.User u) throws JSONException {
        JSONObject p = PROFILES.get(u.uid);
        if (p == null) {
            p = new JSONObject().put("birthday", "").put("sex", "").put("occupation", "")
                    .put("province", "0").put("city", "0");
            PROFILES.put(u.uid, p);
        }
        return p;
    }

    private static Reply userInfo(PlatformApi.User u) throws JSONException {
        JSONObject out = new JSONObject(profile(u).toString());
        out.put("email", u.email);
        return reply(0, "ok", out);
    }

    private static Reply updateInfo(Request req, PlatformApi.User u) throws JSONException {
        String sex = req.param("sex");
        String job = req.param("occupation");
        String birthday = req.param("birthday");
        String province = req.param("province");
        String city = req.param("city");
        if (!sex.equals("0") && !sex.equals("1")) {
            return reply(1, "请选择性别", null);
        }
        if (!contains(list("occupations"), job)) {
            return reply(1, "请选择职业", null);
        }
        if (!birthday.isEmpty()) {
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
                f.setLenient(false);
                if (f.parse(birthday).after(new Date())) {
                    return reply(1, "生日不能晚于今天", null);
                }
            } catch (ParseException e) {
                return reply(1, "生日格式错误", null);
            }
        }
        if (!province.isEmpty() && !province.equals("0")) {
            JSONObject zone = null;
            JSONArray zones = list("zones");
            for (int i = 0; i < zones.length(); i++) {
                if (zones.getJSONObject(i).optString("province").equals(province)) {
                    zone = zones.getJSONObject(i);
                }
            }
            JSONArray cities = zone == null ? null : zone.optJSONArray("city");
            if (zone == null || (cities == null ? !city.isEmpty() : !contains(cities, city))) {
                return reply(1, "地区不存在", null);
            }
        }
        JSONObject p = profile(u);
        p.put("sex", sex).put("occupation", job);
        if (!birthday.isEmpty()) {
            p.put("birthday", birthday);
        }
        if (!province.isEmpty()) {
            p.put("province", province).put("city", city.isEmpty() ? "0" : city);
        }
        return reply(0, "保存成功", null);
    }

    // ---- password, phone, email ----

    private static Reply updatePassword(Request req, PlatformApi.User u) throws JSONException {
        int mode = req.params.optInt("mode", -1);
        String newPassword = req.param("new_password");
        if (mode == 2) {
            if (u.email.isEmpty()) {
                return reply(1, "账号未绑定邮箱", null);
            }
            StubServer.log("update_pwd: 重置密码邮件已发送到 " + u.email);
            return reply(0, "", null);
        }
        if (mode == 0) {
            if (!u.password.equals(req.param("old_password"))) {
                return reply(1101, "原密码错误", null);
            }
        } else if (mode == 1) {
            if (u.phone.isEmpty()) {
                return reply(1, "账号未绑定手机", null);
            }
            String wrong = PlatformApi.checkCode(u.phone, 5, req.param("code"), req.param("code_sign"));
            if (wrong != null) {
                return reply(1, wrong, null);
            }
        } else {
            return reply(1, "修改方式错误", null);
        }
        if (!newPassword.matches("[A-Za-z0-9]{6,20}")) {
            return reply(1, "新密码需为6-20位字母或数字", null);
        }
        if (newPassword.equals(u.password)) {
            return reply(1, "新密码与旧密码不能一致", null);
        }
        u.password = newPassword;
        return reply(0, "", null);
    }

    private static Reply bindPhone(Request req, PlatformApi.User u) throws JSONException {
        String phone = req.param("phone");
        if (!u.phone.isEmpty()) {
            return reply(1, "账号已绑定手机", null);
        }
        PlatformApi.User owner = PlatformApi.userByAccount(phone);
        if (owner != null && owner != u) {
            return reply(1, "该手机号已被其他账号使用", null);
        }
        String wrong = PlatformApi.checkCode(phone, 3, req.param("code"), req.param("code_sign"));
        if (wrong != null) {
            return reply(1, wrong, null);
        }
        u.phone = phone;
        return reply(0, "绑定成功", null);
    }

    private static Reply unbindPhone(Request req, PlatformApi.User u) throws JSONException {
        String phone = req.param("phone");
        if (u.phone.isEmpty() || !u.phone.equals(phone)) {
            return reply(1, "该手机号不是账号绑定的手机", null);
        }
        String wrong = PlatformApi.checkCode(phone, 4, req.param("code"), req.param("code_sign"));
        if (wrong != null) {
            return reply(1, wrong, null);
        }
        u.phone = "";
        return reply(0, "解绑成功", null);
    }

    private static Reply bindMail(Request req, PlatformApi.User u) throws JSONException {
        String email = req.param("email");
        if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
            return reply(1, "邮箱格式不正确", null);
        }
        if (!u.email.isEmpty()) {
            return reply(1, "账号已绑定邮箱", null);
        }
        StubServer.log("bind_mail: 验证邮件已发送到 " + email + " (链接视为已点击)");
        u.email = email;
        return reply(0, "", null);
    }

    private static Reply unbindMail(PlatformApi.User u) throws JSONException {
        if (u.email.isEmpty()) {
            return reply(1, "账号未绑定邮箱", null);
        }
        StubServer.log("unbind_mail: 解绑邮件已发送到 " + u.email + " (链接视为已点击)");
        u.email = "";
        return reply(0, "", null);
    }

    private static Reply chargeLimit(Request req, PlatformApi.User u) throws JSONException {
        int limit = req.params.optInt("charge_limit", 0);
        if (limit != -1 && (limit <= 0 || limit > 100000)) {
            return reply(1, "额度需为1-100000元", null);
        }
        u.chargeLimit = limit;
        return reply(0, "设置成功", null);
    }

    // ---- gifts, guides, tweets ----

    private static Reply gifts() throws JSONException {
        JSONObject given = section().optJSONObject("gifts");
        JSONObject out = new JSONObject();
        for (String kind : new String[]{"sdk_gifts", "other_gifts"}) {
            JSONArray items = new JSONArray();
            JSONArray list = given == null ? null : given.optJSONArray(kind);
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject g = new JSONObject(list.getJSONObject(i).toString());
                g.put("residual", left(g));
                if (!g.optString("url").isEmpty()) {
                    g.put("url", StubServer.url(g.optString("url")));
                }
                items.put(g);
            }
            out.put(kind, items);
        }
        return reply(0, "ok", out);
    }

    private static Reply getGift(Request req, PlatformApi.User u) throws JSONException {
        String id = req.param("gift_id");
        JSONObject gift = gift(id);
        if (gift == null) {
            return reply(1, "礼包不存在", null);
        }
        String mine = CLAIMED.get(u.uid + "#" + id);
        if (mine != null) {
            return reply(0, "您已经领取过该礼包", new JSONObject().put("status", 1).put("code", mine));
        }
        if (gift.optInt("status") == 0 || left(gift) <= 0) {
            return reply(1, "礼包已发完", null);
        }
        String code = EncoderUtil.encodeByMD5(u.uid + "|" + id + "|" + System.nanoTime()).substring(0, 12).toUpperCase();
        STOCK.put(id, left(gift) - 1);
        CLAIMED.put(u.uid + "#" + id, code);
        return reply(0, "领取成功", new JSONObject().put("status", 0).put("code", code));
    }

    private static JSONObject gift(String id) {
        JSONObject given = section().optJSONObject("gifts");
        for (String kind : new String[]{"sdk_gifts", "other_gifts"}) {
            JSONArray list = given == null ? null : given.optJSONArray(kind);
            for (int i = 0; list != null && i < list.length(); i++) {
                if (list.optJSONObject(i).optString("id").equals(id)) {
                    return list.optJSONObject(i);
                }
            }
        }
        return null;
    }

    private static int left(JSONObject gift) {
        Integer n = STOCK.get(gift.optString("id"));
        return n != null ? n : gift.optInt("residual");
    }

    private static Reply guides(Request req) throws JSONException {
        String type = req.param("type");
        JSONObject all = section().optJSONObject("guides");
        JSONArray list = all == null ? null : all.optJSONArray(type);
        if (list == null) {
            return reply(1, "攻略分类不存在", null);
        }
        int page = req.params.optInt("page", 1);
        JSONArray out = page(list, page);
        for (int i = 0; i < out.length(); i++) {
            out.getJSONObject(i).put("url", pageUrl("guide", type + "-" + (first(page) + i)));
        }
        return reply(0, "ok", out);
    }

    private static Reply tweets(Request req) throws JSONException {
        int page = req.params.optInt("page", 1);
        JSONArray out = page(list("tweets"), page);
        for (int i = 0; i < out.length(); i++) {
            fillTweet(out.getJSONObject(i), String.valueOf(first(page) + i));
        }
        return reply(0, "ok", out);
    }

    private static void fillTweet(JSONObject t, String id) throws JSONException {
        t.put("cover", StubServer.url(t.optString("cover")));
        t.put("url", pageUrl("tweet", id));
        JSONArray subs = t.optJSONArray("sub_list");
        for (int i = 0; subs != null && i < subs.length(); i++) {
            fillTweet(subs.getJSONObject(i), id + "-" + i);
        }
    }

    /** Index of a page's first item (pages from 1, page_size items each). */
    private static int first(int page) {
        return (Math.max(1, page) - 1) * Math.max(1, section().optInt("page_size", 10));
    }

    /** One page of a list; copies, so the data stays as given. */
    private static JSONArray page(JSONArray list, int page) throws JSONException {
        int size = Math.max(1, section().optInt("page_size", 10));
        JSONArray out = new JSONArray();
        for (int i = first(page); i < list.length() && out.length() < size; i++) {
            out.put(new JSONObject(list.getJSONObject(i).toString()));
        }
        return out;
    }

    /** The article a guide ("type-index"), tweet ("index" or "index-sub") or gift tutorial (gift id) links to. */
    private static Reply page(Request req) {
        String kind = String.valueOf(req.query.get("kind"));
        String[] id = String.valueOf(req.query.get("id")).split("-");
        JSONObject item = null;
        try {
            if (kind.equals("gift")) {
                item = gift(id[0]);
            } else if (kind.equals("guide") && id.length == 2) {
                JSONObject all = section().optJSONObject("guides");
                item = all.getJSONArray(id[0]).getJSONObject(Integer.parseInt(id[1]));
            } else if (kind.equals("tweet")) {
                item = list("tweets").getJSONObject(Integer.parseInt(id[0]));
                if (id.length == 2) {
                    item = item.getJSONArray("sub_list").getJSONObject(Integer.parseInt(id[1]));
                }
            }
        } catch (RuntimeException | JSONException e) {
            item = null;
        }
        if (item == null) {
            return Reply.notFound(req.path);
        }
        String title = item.has("name") ? item.optString("name") + " 领取教程" : item.optString("title");
        String body = item.has("get_desc") ? item.optString("get_desc") : item.optString("datetime", item.optString("date"));
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                + title + "</h2><p>" + body + "</p></body></html>");
    }

    private static String pageUrl(String kind, String id) {
        return StubServer.url("?ct=account&ac=page&kind=" + kind + "&id=" + id);
    }

    // ---- helpers ----

    private static JSONObject section() {
        JSONObject a = StubServer.part("account");
        return a == null ? new JSONObject() : a;
    }

    private static JSONArray list(String key) {
        JSONArray a = section().optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static Reply reply(int code, String msg, Object payload) {
        return Reply.json(CommonApi.answer(code, msg, payload), "code " + code);
    }
}
