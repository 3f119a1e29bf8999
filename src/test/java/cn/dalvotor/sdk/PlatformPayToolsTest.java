/*
 * Drives the SDK's pay, pass-through, float ball, anti-addiction, exit, role data and update entry
 * points the way a game calls them, through a PlatformHarness rebuilt before each test. Most tests
 * first make a logged-in player with player(), optionally verified as an adult, then call the SDK
 * and check the dialogs, toasts, started activities and fields it leaves behind. The dialog()
 * helpers find a dialog by counting from how many were already shown, so a test records shown()
 * before the call whose dialog it wants. The float ball and anti-addiction statics are reset in
 * setUp and the pay.* properties the tests set are cleared in tearDown.
 */
package cn.dalvotor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dalvotor.sdk.api.ApiClientAccount;
import cn.dalvotor.sdk.entry.DalvotorPayInfo;
import cn.dalvotor.sdk.entry.RoleData;
import cn.dalvotor.sdk.sdkfuntion.AntiAddictionSystem.AntiAddictionSystemManager;
import cn.dalvotor.sdk.ui.BaseHintDialog;
import cn.dalvotor.sdk.ui.TipsDialog;
import cn.dalvotor.sdk.ui.UpdateDialog;
import cn.dalvotor.sdk.ui.floatview.FlyingBall;
import cn.dalvotor.sdk.util.ResIdManger;
import cn.dalvotor.commonsdk.util.SpUtils;

import com.dalvotor.utils.util.EncoderUtil;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.device.Device;
import stub.server.StubServer;

/** P4, P5, P7–P11 from the game's calls: pay, pass-throughs, float ball, anti-addiction, exit, role data, update. */
@RunWith(RobolectricTestRunner.class)
public class PlatformPayToolsTest {
    /**
     * The ID every adult player verifies with; UtilsValidationTest accepts the same value in
     * idNumberValidation, so it passes the local format check.
     */
    private static final String ADULT_ID = "110101199003070011";
    private PlatformHarness h;

    @Before
    public void setUp() {
        h = new PlatformHarness();
        // Nulling these statics keeps a float ball or anti-addiction manager built by an earlier
        // test from carrying into this one, and needSystem is switched back on each time whatever
        // an earlier test left in it.
        ReflectionHelpers.setStaticField(FlyingBall.class, "instance", null);
        ReflectionHelpers.setStaticField(AntiAddictionSystemManager.class, "manager", null);
        AntiAddictionSystemManager.needSystem = true;
    }

    @After
    public void tearDown() {
        // Only the properties this class sets are cleared: pay.pay_mod from p11 and
        // pay.wallow_minutes from p8; any other property would persist across tests in the same
        // JVM.
        for (String key : new String[]{"pay_mod", "wallow_minutes"}) {
            System.clearProperty("pay." + key);
        }
    }

    /** Registers and logs in; a verified adult when {@code adult}. */
    private void player(String name, boolean adult) {
        h.init();
        h.registerAccount(name, "pass1234");
        if (adult) {
            // Verification goes straight through the account API rather than the real-name screen,
            // so the player is an adult before any pay call.
            ApiClientAccount.getInstance(h.game).realName("张三", ADULT_ID, 0);
        }
    }

    /**
     * Builds a request for the logged-in uid with fixed server, role and callback fields; yuan
     * goes straight into setAmount, so pay(6) later shows as 6.00 on the cashier page.
     */
    private void pay(int yuan) {
        DalvotorPayInfo info = new DalvotorPayInfo();
        info.setUid(SdkCenterManger.getInstance().getUid());
        info.setAmount(yuan);
        info.setServerId("1");
        info.setServerName("一区");
        info.setRoleId("r1");
        info.setCallbackInfo("cp-1");
        info.setCallbackURL("https://game.example/notify");
        info.setClientSecret("secret");
        SdkCenterManger.getInstance().showChargeView(h.game, info);
    }

    /** The first dialog of that class shown after the {@code from} dialogs shown before, waited for. */
    private static <T extends Dialog> T dialog(PlatformHarness h, Class<T> type, int from) {
        // found is shared across polls and holds at most one dialog, because the loop stops once
        // it is non-empty; a dialog counts only while still showing. Example: with from = 3,
        // indices 0 to 2 are skipped and the first showing dialog of the class at index 3 or later
        // is returned.
        List<T> found = new ArrayList<>();
        h.waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = from; i < shown.size() && found.isEmpty(); i++) {
                if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                    found.add(type.cast(shown.get(i)));
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /**
     * Searches from the first dialog ever shown, so it returns an earlier dialog of the same class
     * if that one is still showing.
     */
    private <T extends Dialog> T dialog(Class<T> type) {
        return dialog(h, type, 0);
    }

    private static int shown() {
        return ShadowDialog.getShownDialogs().size();
    }

    private static String text(Dialog d, String id) {
        // The id name is resolved to a resource id against the dialog's own context; a missing id
        // or a view that is not a TextView throws and fails the test.
        return ((TextView) d.findViewById(ResIdManger.getResId(d.getContext(), "id", id))).getText().toString();
    }

    private static void click(Dialog d, String id) {
        d.findViewById(ResIdManger.getResId(d.getContext(), "id", id)).performClick();
    }

    @Test
    public void p4RefusedChargeShowsTheDialogAllowedOneOpensTheCashierAnsweredUnpaid() throws Exception {
        player("payer01", false);
        pay(6);
        assertEquals("请完善您的个人信息", text(dialog(BaseHintDialog.class), "tv_title"));
        assertTrue(ShadowToast.showedToast("根据国家规定，未实名认证的账号不能充值，请先完成实名认证"));

        ApiClientAccount.getInstance(h.game).realName("张三", ADULT_ID, 0);
        // Counting first makes the lookup below skip the refusal dialog from the first attempt,
        // which has the same class.
        int before = shown();
        pay(6);
        BaseHintDialog limit = dialog(h, BaseHintDialog.class, before);
        assertEquals("请设置每日充值限额", text(limit, "tv_title"));
        // tv_left moves past the limit prompt without setting a limit, which is what starts the
        // cashier activity.
        click(limit, "tv_left"); // 继续充值
        assertEquals(DalvotorH5PActivity.class.getName(), h.follow().getClass().getName());
        WebView web = ReflectionHelpers.getField(h.screen, "webview");
        // page[0] is checked as the page's text and page[1] as the link it leads to.
        String[] page = Device.followLink(web, "支付宝支付");
        assertTrue(page[0], page[0].contains("金额：6.00 元"));
        assertTrue(page[1], page[1].startsWith("https://mclient.alipay.example/h5pay?out_trade_no=P"));
        // The result code is read only after the activity is finishing, so it reflects how the
        // cashier closed.
        h.waitFor(h.screen::isFinishing);
        assertEquals("6001", ReflectionHelpers.getStaticField(DalvotorH5PActivity.class, "resule_code"));
    }

    @Test
    public void chargeOverTheDailyLimitIsRefusedAfterAnEarlierPass() {
        player("payer02", true);
        ApiClientAccount.getInstance(h.game).chargeLimit(100);
        // Clearing first means the peek below can only see an activity started by this pay(6).
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        pay(6);
        h.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Cleared again so the null check at the end proves that pay(200) started no activity at
        // all.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        int before = shown();
        pay(200);
        assertEquals("超过充值限额", text(dialog(h, BaseHintDialog.class, before), "tv_title"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void p5ExposedChargeAndLoginHandOnTheServersReply() throws Exception {
        player("payer03", false);
        String uid = SdkCenterManger.getInstance().getUid();
        String ts = "1700000000";
        // The sign is the MD5 of uid, server id, server name, role id, callback info, notify URL
        // and timestamp, followed by the secret, joined with no separators in that order; fee,
        // openid, openkey and pay_token are not part of it.
        JSONObject charge = new JSONObject().put("uid", uid).put("fee", "600").put("server_id", "1")
                .put("server_name", "一区").put("role_id", "r1").put("callback_info", "m1").put("notify_url", "n")
                .put("timestamp", ts).put("openid", "o1").put("openkey", "k1").put("pay_token", "t1")
                .put("sign", EncoderUtil.encodeByMD5(uid + "1一区r1m1n" + ts + "secret"));
        List<String> replies = new ArrayList<>();
        SdkExposeApi.sdkCharge(h.game, charge, replies::add);
        SdkExposeApi.sdkLogin(h.game, "open-9", "union-9", "token-9", replies::add);
        // Both calls answer through the same list, and the checks search the joined text, so the
        // order in which the two replies arrive does not matter.
        h.waitFor(() -> replies.size() == 2);
        assertTrue(replies.toString(), replies.toString().contains("\"code\":2,\"msg\":\"余额不足，订单未支付\""));
        assertTrue(replies.toString(), replies.toString().contains("\"code\":0,\"msg\":\"注册成功\""));
    }

    @Test
    public void p7FloatBallDragsToTheEdgeOpensItsMenuAndHides() {
        player("payer04", false);
        // Setting tweet_show before the ball is shown is what makes the red dot start visible.
        SpUtils.setBooleanValue(h.game, "tweet_show", true);
        SdkCenterManger.getInstance().controlFlowView(h.game, true);
        h.idle();
        View ball = ReflectionHelpers.getField(FlyingBall.getInstance(), "ballView");
        View redDot = ReflectionHelpers.getField(ball, "redDot");
        assertEquals(View.VISIBLE, ball.getVisibility());
        assertEquals(View.VISIBLE, redDot.getVisibility());

        // The drag stops at x = 250, yet wlp.x ends equal to the full display width, so the ball
        // is placed against the right edge rather than where the finger let go.
        Device.drag(ReflectionHelpers.getField(ball, "ballIv"), 250, 150);
        android.view.WindowManager.LayoutParams place = ReflectionHelpers.getField(ball, "wlp");
        assertEquals(h.game.getResources().getDisplayMetrics().widthPixels, place.x);

        // A drag of zero distance acts as a tap and opens the popup menu.
        Device.drag(ReflectionHelpers.getField(ball, "ballIv"), 0, 0);
        PopupWindow menu = ReflectionHelpers.getField(ball, "popupWindow");
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(ResIdManger.getResId(h.game, "id", "dalvotor_float_view_hide")).performClick();
        h.idle();
        assertTrue((boolean) ReflectionHelpers.getField(ball, "isOnlySmall"));
        assertFalse(menu.isShowing());

        // After hiding, the first tap brings back the full ball (isOnlyFullBall); a second tap
        // follows before the notice item is clicked.
        Device.drag(ReflectionHelpers.getField(ball, "ballIv"), 0, 0);
        assertTrue((boolean) ReflectionHelpers.getField(ball, "isOnlyFullBall"));
        Device.drag(ReflectionHelpers.getField(ball, "ballIv"), 0, 0);
        View notice = menu.getContentView().findViewById(ResIdManger.getResId(h.game, "id", "dalvotor_float_view_item_layout"));
        notice.performClick();
        assertEquals(View.INVISIBLE, redDot.getVisibility());
        // -1 is only the default, so a started activity without page_index fails the check instead
        // of matching 0.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("page_index", -1));
    }

    @Test
    public void p8UsedUpPlayTimeToastsAndBringsBackTheLogin() {
        // Set before player() so the value is in place when the anti-addiction system starts for
        // this player.
        System.setProperty("pay.wallow_minutes", "5");
        player("payer05", false);
        SdkCenterManger.getInstance().controlFlowView(h.game, true);
        // The handler is taken only after the manager's static timer has been created, which shows
        // the manager has started for this player.
        h.waitFor(() -> ReflectionHelpers.getStaticField(AntiAddictionSystemManager.class, "timer") != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // the timer's fifth minute
        android.os.Handler tick = ReflectionHelpers.getField(AntiAddictionSystemManager.getInstance(h.game), "mHandler");
        // Posting straight to the handler runs the tick now instead of waiting on the timer.
        tick.sendEmptyMessage(1000);
        h.waitToast("您是未实名认证的用户，今日体验时间已用完，请完成实名认证");
        // The login screen is checked only after five seconds of main-looper time past the toast.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(5));
        h.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("type", 0));
        assertFalse(DalvotorService.isLogin);
        // drainLog returns the requests the server has logged so far; a report request carrying a
        // user_id must be among them.
        assertTrue(StubServer.drainLog().toString().contains("wallow&ac=report {\"user_id\":\""));
    }

    @Test
    public void p9ExitPromptAnswersBothButtons() {
        List<String> answers = new ArrayList<>();
        SdkCenterManger.getInstance().showExitView(h.game, (msg, code) -> answers.add(code + " " + msg));
        TipsDialog prompt = dialog(TipsDialog.class);
        assertEquals("退出游戏提示", text(prompt, "dalvotor_dialog_title"));
        click(prompt, "dalvotor_dialog_cancel");
        SdkCenterManger.getInstance().showExitView(h.game, (msg, code) -> answers.add(code + " " + msg));
        // Searching from index 1 skips the first prompt, which sits at index 0 because this test
        // shows no dialog before it.
        click(dialog(h, TipsDialog.class, 1), "dalvotor_dialog_action");
        assertEquals("[2 继续游戏, 0 退出游戏]", answers.toString());
    }

    @Test
    public void p10RoleDataAndQueriesReachTheWebPage() throws Exception {
        player("payer06", false);
        SdkCenterManger sdk = SdkCenterManger.getInstance();
        sdk.submitExtendDataRoleLogin(h.game, new RoleData("r9", "勇者", "10", "1", "一区"));
        // For this freshly registered player, the SDK's uid is the session's oldId.
        assertEquals(DalvotorService.mSession.oldId, sdk.getUid());
        assertFalse(sdk.isRealName());
        assertEquals(0, sdk.getUserAge());

        // The help page URL comes from the init result, and follow() moves the harness onto the
        // new WebviewPageActivity.
        h.game.startActivity(new Intent(h.game, WebviewPageActivity.class).putExtra("webview_url", DalvotorService.initResult.getHelpUrl()));
        h.follow();
        // The KKKSDK interface is called by reflection through getMethod, so the test only needs
        // its getUserInfo method, which returns the user as a JSON string.
        Object js = shadowOf((WebView) ReflectionHelpers.getField(h.screen, "progressWebView")).getJavascriptInterface("KKKSDK");
        JSONObject info = new JSONObject((String) js.getClass().getMethod("getUserInfo").invoke(js));
        assertEquals("r9", info.getString("role_id"));
        // userId in the page's JSON is the session's sessionId read as an int, while role_id comes
        // from the RoleData submitted above.
        assertEquals(DalvotorService.mSession.sessionId, info.getInt("userId"));
        assertEquals("payer06", info.getString("userName"));
    }

    @Test
    public void p11PayModuleUpdateDialogDownloadsThePlugin() {
        // Set before player() so it is in place before the pay call that leads to the update
        // dialog.
        System.setProperty("pay.pay_mod", "1");
        player("payer07", true);
        int before = shown();
        pay(6);
        // The adult still gets the limit prompt first, as in p4, and tv_left continues past it to
        // the update dialog.
        click(dialog(h, BaseHintDialog.class, before), "tv_left");
        UpdateDialog update = dialog(UpdateDialog.class);
        assertEquals("新版本更新:1.1", text(update, "dalvotor_notice_action_title"));
        update.button.performClick();
        assertEquals(View.VISIBLE, update.progressBar.getVisibility());
        // The dialog closing is the sign that the download has finished, so progress is checked
        // only afterwards.
        h.waitFor(() -> !update.isShowing());
        assertEquals(100, update.progressBar.getProgress());
        // File.length() is 0 for a missing file, so this fails whether nothing was written or the
        // file is empty; the name carries the same 1.1 as the dialog title.
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "DalvoTor/charge/dalvotor_charge_1.1.apk").length() > 0);
    }
}
