package stub.server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dalvotor.utils.util.EncoderUtil;

/**
 * The platform SDK's protocol ({@code ?ct=…&ac=…&p=…&ts=…}): routes each call to the handler of
 * its part. Login, register, init, codes, real name and logs are answered here; the account centre
 * by {@link AccountApi}; charges, orders and anti-addiction by {@link PayApi}.
 *
 * The platform's users live here (in memory), with package-level access for the other two parts:
 * {@link #user(Request)}, {@link #userById(String)}, {@link #userByAccount(String)},
 * {@link #userByToken(String)}, {@link #checkCode(String, int, String, String)},
 * {@link #realName(User, String, String)}, {@link #config(String, int)}.
 */
final class PlatformApi {

    /** One platform account. */
    static final class User {
        final int uid;
        final String oldUid;
        String name;
        String password;
        String phone = "";
        String email = "";
        String realName = "";
        String idNumber = "";
        int age;
        /** Charge limit in yuan: 0 not set, -1 unlimited. */
        int chargeLimit;
        /** Third-party id (WeChat unionid or a partner's id) for modes 4 and 5. */
        String unionid = "";
        /** Login token handed to the game (LoginCallBack sign) and its timestamp. */
        String sign = "";
        String timestamp = "";
        /** Devices it logged in from, newest last: {name, time}. */
        final List<JSONObject> devices = new ArrayList<>();

        User(int uid) {
            this.uid = uid;
            this.oldUid = String.valueOf(uid);
        }

        boolean isRealName() {
            return !idNumber.isEmpty();
        }
    }

    /** A verification code sent to a phone for one purpose (pos). */
    private static final class Code {
        final String code;
        final String sign;
        final long timeout;

        Code(String code, String sign, long timeout) {
            this.code = code;
            this.sign = sign;
            this.timeout = timeout;
        }
    }

    private static final Object LOCK = new Object();
    private static final Map<Integer, User> USERS = new LinkedHashMap<>();
    /** phone + "#" + pos → the last code sent. */
    private static final Map<String, Code> CODES = new LinkedHashMap<>();
    /** log ac → number of reports. */
    private static final Map<String, Integer> LOGS = new LinkedHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int uidSeq = 10000;

    private PlatformApi() {
    }

    static Reply handle(Request req) {
        String ct = req.query.get("ct");
        String ac = req.query.get("ac");
        if (AccountApi.handles(ct, ac)) {
            return AccountApi.handle(req);
        }
        if (PayApi.handles(ct, ac)) {
            return PayApi.handle(req);
        }
        req.params = Codec.decode(req.query.get("p"), req.query.get("ts"), Codec.key(req.query.get("ts")));
        if (req.params == null) {
            return reply(1, "参数错误", null);
        }
        try {
            synchronized (LOCK) {
                String call = ct + (ac == null ? "" : "/" + ac);
                switch (call) {
                    case "init":
                        return init();
                    case "user/register":
                        return register(req);
                    case "user/login":
                        return login(req);
                    case "user/forgot_pwd":
                        return forgotPassword(req);
                    case "user/real_name":
                        return realName(req);
                    case "send_code":
                        return sendCode(req);
                    default:
                        if ("log".equals(ct) && ac != null) {
                            return log(req, ac);
                        }
                        return reply(1, "未知接口: ct=" + ct + "&ac=" + ac, null);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pages the init answer links to (agreement, privacy, help, …): {@code platform/<name>.html}. */
    static Reply page(Request req) {
        String name = req.path.substring(req.path.indexOf('/') + 1).replace(".html", "");
        JSONObject page = platform().optJSONObject("pages") == null ? null
                : platform().optJSONObject("pages").optJSONObject(name);
        if (page == null) {
            return Reply.notFound(req.path);
        }
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page.optString("title")
                + "</title></head><body><h2>" + page.optString("title") + "</h2><p>" + page.optString("body")
                + "</p></body></html>");
    }

    // ---- access for AccountApi and PayApi ----

    /** The user a request is made for: its {@code user_id} or {@code uid} (uid or old uid), else its token. */
    static User user(Request req) {
        for (String k : new String[]{"user_id", "uid"}) {
            User u = userById(req.param(k));
            if (u != null) {
                return u;
            }
        }
        return userByToken(req.param("sign"));
    }

    /** By uid or old uid; null when unknown. */
    static User userById(String id) {
        synchronized (LOCK) {
            for (User u : USERS.values()) {
                if (!id.isEmpty() && (id.equals(String.valueOf(u.uid)) || id.equals(u.oldUid))) {
                    return u;
                }
            }
            return null;
        }
    }

    /** By account name or bound phone; null when unknown. */
    static User userByAccount(String account) {
        synchronized (LOCK) {
            for (User u : USERS.values()) {
                if (!account.isEmpty() && (account.equalsIgnoreCase(u.name) || account.equals(u.phone))) {
                    return u;
                }
            }
            return null;
        }
    }

    /** By the login token (the sign of its last login); null when unknown. */
    static User userByToken(String sign) {
        synchronized (LOCK) {
            for (User u : USERS.values()) {
                if (!sign.isEmpty() && sign.equals(u.sign)) {
                    return u;
                }
            }
            return null;
        }
    }

    /**
     * Checks (and on success uses up) the code last sent to {@code phone} for {@code pos}
     * (1 phone login, 2 register, 3 bind, 4 unbind, 5 password, 7 forgotten password).
     * Returns null when it matches, else the message for the user.
     */
    static String checkCode(String phone, int pos, String code, String sign) {
        synchronized (LOCK) {
            Code c = CODES.get(phone + "#" + pos);
            if (c == null || code.isEmpty()) {
                return "请先获取验证码";
            }
            if (System.currentTimeMillis() / 1000 > c.timeout) {
                CODES.remove(phone + "#" + pos);
                return "验证码已过期, 请重新获取";
            }
            if (!c.code.equals(code) || !c.sign.equals(sign)) {
                return "验证码错误";
            }
            CODES.remove(phone + "#" + pos);
            return null;
        }
    }

    /** Sets a user's real name after checking it; null when done, else the message. */
    static String realName(User u, String name, String idNumber) {
        if (name.trim().isEmpty()) {
            return "姓名不能为空";
        }
        if (!CommonApi.validIdNumber(idNumber)) {
            return "身份证号码无效";
        }
        synchronized (LOCK) {
            u.realName = name.trim();
            u.idNumber = idNumber.toUpperCase();
            u.age = age(idNumber);
        }
        return null;
    }

    /**
     * A setting of the platform (data.json {@code platform}), which the system property
     * {@code platform.<key>} overrides for a run (e.g. {@code -Dplatform.reg_ui_cfg=1}).
     */
    static int config(String key, int def) {
        String v = System.getProperty("platform." + key);
        if (v != null && v.matches("-?\\d+")) {
            return Integer.parseInt(v);
        }
        return platform().optInt(key, def);
    }

    // ---- calls ----

    private static Reply init() throws JSONException {
        JSONObject p = platform();
        JSONObject out = new JSONObject();
        JSONObject notice = p.optJSONObject("init_notice");
        if (notice != null) {
            notice = new JSONObject(notice.toString());
            for (String k : new String[]{"image", "image_land", "url"}) {
                notice.put(k, StubServer.url(notice.optString(k)));
            }
        }
        out.put("init_notice", notice == null ? "" : notice);
        out.put("login_notice", p.optJSONObject("login_notice") == null ? "" : p.optJSONObject("login_notice"));
        JSONArray menu = new JSONArray();
        JSONArray given = p.optJSONArray("menu");
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject m = new JSONObject(given.getJSONObject(i).toString());
            for (String k : new String[]{"icon", "icon2", "url"}) {
                if (m.has(k)) {
                    m.put(k, StubServer.url(m.optString(k)));
                }
            }
            menu.put(m);
        }
        out.put("menu", menu);
        JSONObject ad = p.optJSONObject("menu_ad_cfg");
        if (ad != null) {
            out.put("menu_ad_cfg", new JSONObject().put("image", StubServer.url(ad.optString("image")))
                    .put("url", StubServer.url(ad.optString("url"))));
        }
        out.put("phone_login_cfg", config("phone_login_cfg", 1));
        out.put("reg_auto_passwd_cfg", config("reg_auto_passwd_cfg", 0));
        out.put("reg_ui_cfg", config("reg_ui_cfg", 0));
        out.put("xieyi_url", StubServer.url(p.optString("xieyi_url")));
        out.put("privacy_url", StubServer.url(p.optString("privacy_url")));
        out.put("help_url", StubServer.url(p.optString("help_url")));
        out.put("forget_url", StubServer.url(p.optString("forget_url")));
        out.put("wx_app_name", p.optString("wx_app_name"));
        out.put("wx_code", p.optString("wx_code"));
        out.put("pay_cfg", PayApi.initConfig());
        return reply(0, "ok", out);
    }

    private static Reply register(Request req) throws JSONException {
        int mode = req.params.optInt("mode");
        String account = req.param("account");
        boolean withRealName = req.params.has("real_name");
        if (withRealName && req.param("real_name").trim().isEmpty()) {
            return reply(1, "姓名不能为空", null);
        }
        if (withRealName && !CommonApi.validIdNumber(req.param("id_number"))) {
            return reply(1, "身份证号码无效", null);
        }
        User u;
        if (mode == 1) {
            if (!validPhone(account)) {
                return reply(1, "手机号格式错误", null);
            }
            if (userByAccount(account) != null) {
                return reply(1, "该手机号已注册", null);
            }
            String wrong = checkCode(account, 2, req.param("code"), req.param("code_sign"));
            if (wrong != null) {
                return reply(1, wrong, null);
            }
            u = new User(++uidSeq);
            u.name = account;
            u.phone = account;
            u.password = randomText(8);
        } else {
            if (!account.matches("[A-Za-z0-9]{5,20}") || !account.matches(".*[A-Za-z].*") || !account.matches(".*\\d.*")) {
                return reply(1, "用户名需为5-20位字母与数字组合", null);
            }
            if (userByAccount(account) != null) {
                return reply(1, "用户名已存在", null);
            }
            if (!validPassword(req.param("password"))) {
                return reply(1, "登录密码需为6-20位字母或数字", null);
            }
            u = new User(++uidSeq);
            u.name = account;
            u.password = req.param("password");
        }
        if (withRealName) {
            realName(u, req.param("real_name"), req.param("id_number"));
        }
        USERS.put(u.uid, u);
        return reply(0, "注册成功", session(u, req, true));
    }

    private static Reply login(Request req) throws JSONException {
        String mode = req.param("mode");
        String account = req.param("account");
        User u;
        if ("1".equals(mode)) {
            if (!validPhone(account)) {
                return reply(1, "手机号格式错误", null);
            }
            u = userByAccount(account);
            if (u == null) {
                return reply(1, "该手机号未注册", null);
            }
            String wrong = checkCode(account, 1, req.param("code"), req.param("code_sign"));
            if (wrong != null) {
                return reply(1, wrong, null);
            }
        } else if ("4".equals(mode) || "5".equals(mode)) {
            // A third-party sign-in: the partner's id names the account; the first one registers it.
            String unionid = req.param("unionid");
            if (unionid.isEmpty()) {
                return reply(1, "授权信息无效", null);
            }
            u = null;
            for (User each : USERS.values()) {
                if (unionid.equals(each.unionid)) {
                    u = each;
                }
            }
            if (u == null) {
                u = new User(++uidSeq);
                u.name = "t" + u.uid;
                u.password = randomText(8);
                u.unionid = unionid;
                USERS.put(u.uid, u);
                return reply(0, "注册成功", session(u, req, true));
            }
        } else {
            u = userByAccount(account);
            if (u == null) {
                return reply(1, "账号不存在", null);
            }
            if (!u.password.equals(req.param("password"))) {
                return reply(1, "密码错误", null);
            }
        }
        return reply(0, "登录成功", session(u, req, false));
    }

    private static Reply forgotPassword(Request req) throws JSONException {
        String phone = req.param("phone");
        User u = userByAccount(phone);
        if (u == null || !phone.equals(u.phone)) {
            return reply(1, "该手机号未绑定账号", null);
        }
        if (!validPassword(req.param("new_password"))) {
            return reply(1, "新密码需为6-20位字母或数字", null);
        }
        String wrong = checkCode(phone, 7, req.param("code"), req.param("code_sign"));
        if (wrong != null) {
            return reply(1, wrong, null);
        }
        u.password = req.param("new_password");
        return reply(0, "密码已重置", new JSONObject().put("password", u.password).put("name", u.name));
    }

    private static Reply realName(Request req) throws JSONException {
        User u = user(req);
        if (u == null) {
            return reply(1, "用户未登录", null);
        }
        String wrong = realName(u, req.param("real_name"), req.param("id_number"));
        if (wrong != null) {
            return reply(1, wrong, null);
        }
        return reply(0, "实名认证成功", new JSONObject().put("real_name_status", 1).put("age", u.age));
    }

    private static Reply sendCode(Request req) throws JSONException {
        String phone = req.param("phone");
        int pos = req.params.optInt("pos");
        if (!validPhone(phone)) {
            return reply(1, "手机号格式错误", null);
        }
        User owner = userByAccount(phone);
        boolean registered = owner != null && phone.equals(owner.phone);
        if ((pos == 1 || pos == 7) && !registered) {
            return reply(1, "该手机号未注册", null);
        }
        if ((pos == 2 || pos == 3) && registered) {
            return reply(1, "该手机号已注册", null);
        }
        // A random code, or the fixed one a test run sets (platform.sms_code, as an SMS gateway's test numbers).
        int fixed = config("sms_code", -1);
        String code = String.format("%06d", fixed >= 0 ? fixed : RANDOM.nextInt(1000000));
        long timeout = System.currentTimeMillis() / 1000 + 300;
        String sign = EncoderUtil.encodeByMD5(phone + "|" + pos + "|" + code + "|" + timeout);
        CODES.put(phone + "#" + pos, new Code(code, sign, timeout));
        StubServer.log("send_code: 验证码 " + code + " 已发送到 " + phone + " (pos " + pos + ")");
        return reply(0, "验证码已发送", new JSONObject().put("code_sign", sign).put("timeout", String.valueOf(timeout)));
    }

    private static Reply log(Request req, String ac) {
        if (("reg_step_log".equals(ac) || "buoy_log".equals(ac) || "menu_log".equals(ac))
                && req.param("statistics").isEmpty()) {
            return reply(1, "缺少统计数据", null);
        }
        if ("notice_log".equals(ac) && req.param("notice_id").isEmpty()) {
            return reply(1, "缺少公告", null);
        }
        LOGS.merge(ac, 1, Integer::sum);
        return reply(0, "ok", null);
    }

    // ---- helpers ----

    /** The login/register answer: the user's session as the SDK's User.parseJson reads it. */
    private static JSONObject session(User u, Request req, boolean isRegister) throws JSONException {
        u.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        u.sign = EncoderUtil.encodeByMD5(u.uid + "|" + u.name + "|" + u.timestamp + "|" + randomText(8));
        String model = req.param("model");
        u.devices.add(new JSONObject().put("name", model.isEmpty() ? "Android" : model)
                .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
        JSONObject s = new JSONObject();
        s.put("uid", u.uid);
        s.put("old_uid", u.oldUid);
        s.put("name", u.name);
        s.put("password", u.password);
        s.put("phone", u.phone);
        s.put("email", u.email);
        s.put("sign", u.sign);
        s.put("timestamp", u.timestamp);
        s.put("charge_limit", u.chargeLimit);
        s.put("charge_limit_view_cfg", config("charge_limit_view_cfg", 1));
        s.put("real_name_status", u.isRealName() ? 1 : 0);
        s.put("login_real_name_cfg", u.isRealName() ? 0 : config("login_real_name_cfg", 0));
        s.put("gm_url", StubServer.url(platform().optString("gm_url")));
        s.put("age", u.age);
        s.put("is_register", isRegister ? 1 : 0);
        // Anti-addiction: off for a verified adult, on otherwise.
        s.put("wallow_cfg", new JSONObject().put("status", u.isRealName() && u.age >= 18 ? "0" : "1").put("msg", ""));
        return s;
    }

    private static JSONObject platform() {
        JSONObject p = StubServer.part("platform");
        return p == null ? new JSONObject() : p;
    }

    private static boolean validPhone(String phone) {
        return phone.matches("1[3-9]\\d{9}");
    }

    private static boolean validPassword(String password) {
        return password.matches("[A-Za-z0-9]{6,20}");
    }

    private static String randomText(int n) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** Whole years since the birth date in an 18-digit ID number. */
    private static int age(String idNumber) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - Integer.parseInt(idNumber.substring(6, 10));
        int today = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        return today < Integer.parseInt(idNumber.substring(10, 14)) ? age - 1 : age;
    }

    private static Reply reply(int code, String msg, JSONObject payload) {
        return Reply.json(CommonApi.answer(code, msg, payload), "code " + code);
    }
}
