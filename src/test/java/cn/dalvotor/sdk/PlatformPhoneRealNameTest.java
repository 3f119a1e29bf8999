/*
 * Runs the phone, password-reset and real-name registration screens from the game's login call by
 * tapping and typing through PlatformHarness. The tests check toasts, the session held in
 * DalvotorService, the login callbacks collected in h.logins and the ages the SDK reports. Local
 * input checks are asserted at once with getTextOfLatestToast, while answers that come back from
 * the server are awaited with waitToast. Some tests pick a registration or login layout with
 * platform.* system properties before init, and tearDown calls PlatformHarness.clearSettings after
 * each test.
 */
package cn.dalvotor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** P2's phone and real-name screens from the game's login call, with the server's codes. */
@RunWith(RobolectricTestRunner.class)
public class PlatformPhoneRealNameTest {
    private static final String ADULT_ID = "110101199003070011";
    private PlatformHarness h;
    /**
     * Collects each value the SDK passes to the callback registered in setUp;
     * accountRealNameRegister reads the first.
     */
    private final List<Integer> ages = new ArrayList<>();

    @Before
    public void setUp() {
        h = new PlatformHarness();
        // Registered before any test runs init or login, so no reported age is missed.
        SdkCenterManger.getInstance().setCommon3KSdkCallBack(ages::add);
    }

    @After
    public void tearDown() {
        PlatformHarness.clearSettings();
    }

    @Test
    public void phoneRegisterNeedsTheSentCode() {
        h.init();
        h.login();
        h.tap("dalvotor_login_account_phone_login");
        h.tap("dalvotor_login_phone_phone_register");
        // A seven-digit number is refused on the screen itself; the toast is there without
        // waiting, so no request is involved.
        h.type("dalvotor_register_phone_number", "1380013");
        h.tap("dalvotor_register_phone_get_code");
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        h.type("dalvotor_register_phone_number", "13800138001");
        h.tap("dalvotor_register_phone_get_code");
        h.waitToast("验证码发送成功, 请注意查收");
        // A well-formed but wrong code gets past the screen and is refused by the server;
        // PlatformHarness.CODE is the code the server accepts.
        h.type("dalvotor_register_phone_code", "111111");
        h.tap("dalvotor_register_acceptAgreement");
        h.tap("dalvotor_register_phone_register");
        h.waitToast("验证码错误");
        h.type("dalvotor_register_phone_code", PlatformHarness.CODE);
        h.tap("dalvotor_register_phone_register");
        h.waitToast("手机注册成功");
        // Each logins entry reads "code sessionId message", and the session's userName becomes the
        // phone number.
        assertEquals("0 " + DalvotorService.mSession.sessionId + " 登录成功", h.logins.get(0));
        assertEquals("13800138001", DalvotorService.mSession.userName);
    }

    @Test
    public void phoneLoginWithCode() {
        h.init();
        h.registerPhone("13800138002");
        h.relogin();
        h.tap("dalvotor_login_account_phone_login");
        h.type("dalvotor_login_phone_number", "13800138002");
        h.tap("dalvotor_login_phone_game_login");
        // An empty code is refused locally, before any code has even been requested.
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        h.tap("dalvotor_login_phone_get_code");
        h.waitToast("验证码发送成功, 请注意查收");
        h.type("dalvotor_login_phone_code", PlatformHarness.CODE);
        h.tap("dalvotor_login_phone_game_login");
        h.waitToast("手机登录成功");
        // Logging in by phone reports the same entry as the registration did, so it ends in the
        // same session.
        assertEquals(h.logins.get(0), h.logins.get(1));
    }

    @Test
    public void forgottenPasswordSetsANewOneAndLogsIn() {
        h.init();
        h.registerPhone("13800138003");
        h.relogin();
        h.tap("dalvotor_login_account_forget_password");
        h.type("dalvotor_login_phone_number", "13800138003");
        h.tap("dalvotor_password_forget_get_code");
        h.waitToast("验证码发送成功, 请注意查收");
        h.type("dalvotor_login_phone_code", PlatformHarness.CODE);
        h.type("dalvotor_et_newpwd", "newpass1");
        h.tap("dalvotor_password_update_pwd");
        h.waitToast("账号登录成功");
        assertEquals("newpass1", DalvotorService.mSession.password);
        // Two logins are counted: one from registerPhone and one from the login that follows the
        // password reset.
        assertEquals(2, h.logins.size());
    }

    @Test
    public void accountRealNameRegister() {
        // Value 1 selects the registration form that asks for a name and ID number together with
        // the password.
        System.setProperty("platform.reg_ui_cfg", "1");
        h.init();
        h.login();
        h.tap("dalvotor_login_account_fast_register");
        h.type("dalvotor_register_real_name_account_password", "pass1234");
        h.type("dalvotor_register_real_name", "张三");
        // This number differs from ADULT_ID only in its last character and fails the local check,
        // just as in UtilsValidationTest.
        h.type("dalvotor_register_real_name_id_number", "110101199003070012");
        h.tap("dalvotor_register_acceptAgreement");
        h.tap("dalvotor_register_real_name_account_register");
        assertEquals("身份证格式错误", ShadowToast.getTextOfLatestToast());
        h.type("dalvotor_register_real_name_id_number", ADULT_ID);
        h.tap("dalvotor_register_real_name_account_register");
        h.waitToast("账户实名注册成功");
        assertEquals(1, h.logins.size());
        assertEquals(1, DalvotorService.mSession.realNameStatus);
        // Only the verified adult's reported age is checked, and only against the 18 boundary.
        assertTrue(ages.get(0) >= 18);
    }

    @Test
    public void phoneRealNameRegister() {
        System.setProperty("platform.reg_ui_cfg", "1");
        h.init();
        h.login();
        h.tap("dalvotor_login_account_phone_login");
        h.tap("dalvotor_login_phone_phone_register");
        h.type("dalvotor_register_real_name_phone_number", "13900139001");
        h.tap("dalvotor_register_real_name_phone_get_code");
        h.waitToast("验证码发送成功, 请注意查收");
        h.type("dalvotor_register_real_name_phone_code", PlatformHarness.CODE);
        h.type("dalvotor_register_real_name_id_number", ADULT_ID);
        h.tap("dalvotor_register_acceptAgreement");
        h.tap("dalvotor_register_real_name_phone_register");
        // The name check is reached only after the code and ID are filled in, and it fails locally
        // before any request is sent.
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        h.type("dalvotor_register_real_name", "李四");
        h.tap("dalvotor_register_real_name_phone_register");
        h.waitToast("手机实名注册成功");
        assertEquals(1, DalvotorService.mSession.realNameStatus);
        assertEquals(1, h.logins.size());
    }

    @Test
    public void realNameAtRegistrationThenLogin() {
        // Value 2 makes registration lead to a real-name screen before the game is told of any
        // login.
        System.setProperty("platform.reg_ui_cfg", "2");
        h.init();
        h.login();
        h.tap("dalvotor_login_account_fast_register");
        h.type("dalvotor_register_account_password", "pass1234");
        h.tap("dalvotor_register_acceptAgreement");
        h.tap("dalvotor_register_account_register");
        h.waitFor(() -> h.view("dalvotor_real_name_add_commit") != null);
        // No login callback yet: it arrives only after the real-name step succeeds.
        assertTrue(h.logins.isEmpty());
        h.type("dalvotor_real_name_add_name", "张三");
        h.type("dalvotor_real_name_add_id_number", ADULT_ID);
        h.tap("dalvotor_real_name_add_commit");
        h.waitToast("实名验证成功");
        assertEquals(1, h.logins.size());
        assertEquals(1, DalvotorService.mSession.realNameStatus);
    }

    @Test
    public void loginRealNamePromptCanBePutOff() {
        System.setProperty("platform.login_real_name_cfg", "2");
        h.init();
        h.login();
        h.tap("dalvotor_login_account_fast_register");
        h.type("dalvotor_register_account_password", "pass1234");
        h.tap("dalvotor_register_acceptAgreement");
        h.tap("dalvotor_register_account_register");
        // Registration shows a dialog rather than a screen view here, so the wait is on the
        // session instead.
        h.waitFor(() -> DalvotorService.mSession != null);
        assertTrue(h.logins.isEmpty());
        h.tapDialog("dalvotor_dialog_cancel"); // 下次再说
        assertEquals(1, h.logins.size());
        // Putting off the prompt still logs the player in, and realNameStatus stays 0.
        assertEquals(0, DalvotorService.mSession.realNameStatus);
    }
}
