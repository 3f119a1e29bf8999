/*
 * Drives the account centre's security pages through AccountCentre: changing the password by old
 * password, by SMS code or by email, binding and unbinding a phone and an email, and the real-name
 * check. Each test opens a fresh centre, fills fields by id and taps by id or text. It then waits
 * for StubServer's log line with awaitServer, and sentCode reads back the SMS code sent to a
 * phone. Every test ends with AccountCentre.awaitCodeThreads.
 */
package cn.dalvotor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.api.ApiClientAccount;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** P6, the account centre's security settings (password, phone, email, real name), from 个人中心. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {

    @After
    public void codeThreadsEnd() throws Exception {
        AccountCentre.awaitCodeThreads();
    }

    /**
     * pass1234 is the helper account's current password, so reusing it is refused. The new
     * password is then sent, and a fresh login with it returns code 0 from the server.
     */
    @Test
    public void passwordByOldPassword() throws Exception {
        AccountCentre c = new AccountCentre();
        c.open();
        c.tap("修改密码");
        c.tap("dalvotor_check_userpwd");
        c.type("dalvotor_et_newPassword", "pass1234");
        c.tap("dalvotor_user_update_pwd");
        assertEquals("新密码与旧密码不能一致", AccountCentre.toast());
        c.type("dalvotor_et_newPassword", "newpass99");
        c.tap("dalvotor_user_update_pwd");
        assertTrue(c.awaitServer("ac=update_pwd").endsWith("code 0"));
        assertEquals("修改密码成功", c.dialogTitle());
        c.tap("tv_action");
        assertEquals("个人中心", c.activity.titleView.getText().toString());
        String name = DalvotorService.mSession.userName;
        assertEquals(0, new JSONObject(ApiClient.getInstance(c.game).login(name, "newpass99")).getInt("code"));
    }

    /**
     * boundPhone gives the account a phone before the centre opens, so the SMS route has a number.
     * An empty code is refused, and after the change the session holds the new password.
     */
    @Test
    public void passwordByPhoneCode() throws Exception {
        AccountCentre c = new AccountCentre();
        String phone = c.boundPhone();
        c.open();
        c.tap("修改密码");
        c.type("dalvotor_et_newpwd", "newpass77");
        c.tap("dalvotor_phone_update_pwd");
        assertEquals("验证码不能为空", AccountCentre.toast());
        c.tap("dalvotor_get_code");
        c.type("dalvotor_et_code", c.sentCode(phone));
        c.tap("dalvotor_phone_update_pwd");
        assertTrue(c.awaitServer("ac=update_pwd").endsWith("code 0"));
        assertEquals("修改密码成功", c.dialogTitle());
        assertEquals("newpass77", DalvotorService.mSession.password);
    }

    /**
     * With the network cut after the page opens, 获取验证码 must fail with its toast twice in a row, so
     * the button works again after a failure.
     */
    @Test
    public void passwordCodeAgainAfterNoNetwork() throws Exception {
        AccountCentre c = new AccountCentre();
        c.boundPhone();
        c.open();
        c.tap("修改密码");
        c.network(false);
        codeFailsTwice(c);
    }

    @Test
    public void passwordByEmail() throws Exception {
        AccountCentre c = new AccountCentre();
        ApiClientAccount.getInstance(c.game).bindMail("pw@game.example");
        c.open();
        c.tap("修改密码");
        c.tap("dalvotor_check_email");
        assertEquals("p****@game.example", c.text("dalvotor_tv_bind_email"));
        c.tap("dalvotor_btn_send_email");
        // Matched on the logged mail text, so the address the mail went to is checked as well.
        c.awaitServer("重置密码邮件已发送到 pw@game.example");
        assertEquals("邮件已发送", c.dialogTitle());
        assertEquals("pass1234", DalvotorService.mSession.password);
    }

    /**
     * A bind with a wrong code is refused with 验证码错误, then the right code binds the phone into the
     * session. Unbinding shows the bound number and warns in 账号安全提示 before sending a code. The
     * session's mobile ends empty.
     */
    @Test
    public void bindAndUnbindPhone() throws Exception {
        AccountCentre c = new AccountCentre();
        c.open();
        String phone = AccountCentre.newPhone();
        c.tap("绑定手机");
        c.type("dalvotor_phone_number", phone);
        c.tap("dalvotor_get_code");
        String code = c.sentCode(phone);
        // Picks whichever of 000000 and 111111 differs from the real code, so this entry is always
        // wrong.
        c.type("dalvotor_et_code", "000000".equals(code) ? "111111" : "000000");
        c.tap("dalvotor_btn_bind");
        c.awaitServer("ac=bind_phone");
        assertEquals("验证码错误", AccountCentre.toast());
        c.type("dalvotor_et_code", code);
        c.tap("dalvotor_btn_bind");
        c.awaitServer("ac=bind_phone");
        assertEquals("绑定成功", c.dialogTitle());
        c.tap("tv_action");
        assertEquals(phone, DalvotorService.mSession.mobile);

        c.tap("解绑手机");
        assertEquals(phone, c.text("dalvotor_phone_number"));
        c.tap("dalvotor_get_code_unbind");
        assertEquals("账号安全提示", c.dialogTitle());
        c.tap("继续解绑");
        c.type("dalvotor_et_code", c.sentCode(phone));
        c.tap("解除绑定");
        c.awaitServer("ac=unbind_phone");
        assertEquals("解绑成功", c.dialogTitle());
        assertEquals("", DalvotorService.mSession.mobile);
    }

    @Test
    public void bindPhoneCodeAgainAfterNoNetwork() throws Exception {
        AccountCentre c = new AccountCentre();
        c.open();
        c.tap("绑定手机");
        c.type("dalvotor_phone_number", AccountCentre.newPhone());
        c.network(false);
        codeFailsTwice(c);
    }

    /** 获取验证码 fails, says so, and can be tapped again. */
    private static void codeFailsTwice(AccountCentre c) throws Exception {
        for (int i = 0; i < 2; i++) {
            // Clears the last toast so the second round cannot pass on the first round's message.
            ShadowToast.reset();
            c.tap("dalvotor_get_code");
            AccountCentre.await(() -> "发送验证码失败".equals(AccountCentre.toast()));
        }
    }

    /**
     * The email field is checked for format before any request. A bind sends a mail, and going
     * back makes the centre fetch user_info again, whose email lands in AccountActivity.user.
     * Unbinding from the same page also sends a mail.
     */
    @Test
    public void bindAndUnbindEmail() throws Exception {
        AccountCentre c = new AccountCentre();
        c.open();
        c.tap("绑定邮箱");
        c.type("dalvotor_et_email", "me-at-game");
        c.tap("dalvotor_btn_bind_email");
        assertEquals("邮箱格式不正确", AccountCentre.toast());
        c.type("dalvotor_et_email", "me@game.example");
        c.tap("dalvotor_btn_bind_email");
        c.awaitServer("ac=bind_mail");
        assertEquals("邮件已发送", c.dialogTitle());
        c.tap("tv_action");
        c.activity.onBackPressed();
        c.awaitServer("ac=user_info");
        assertEquals("me@game.example", AccountActivity.user.getEmail());

        c.tap("绑定邮箱");
        c.tap("解除绑定");
        c.awaitServer("ac=unbind_mail");
        assertEquals("邮件已发送", c.dialogTitle());
    }

    @Test
    public void realName() throws Exception {
        AccountCentre c = new AccountCentre();
        int[] age = {-1};
        // The game's common callback receives an age; the one-element array lets the lambda store
        // it.
        DalvotorService.commonCallBack = a -> age[0] = a;
        c.open();
        c.tap("实名认证");
        c.type("dalvotor_et_real_name", "张三");
        // The two card numbers differ only in the final check character: this one is refused with
        // 身份证号不正确 and the next is accepted.
        c.type("dalvotor_et_card", "110105194912310021");
        c.tap("dalvotor_btn_post");
        assertEquals("身份证号不正确", AccountCentre.toast());
        c.type("dalvotor_et_card", "11010519491231002X");
        c.tap("dalvotor_btn_post");
        c.awaitServer("ac=real_name");
        // After acceptance the session's realNameStatus is 1, and the callback gets an age of at
        // least 76 derived from the card.
        assertEquals(1, DalvotorService.mSession.realNameStatus);
        assertTrue(age[0] >= 76);
        c.tap("dalvotor_btn_ok");
        assertEquals("个人中心", c.activity.titleView.getText().toString());
    }
}
