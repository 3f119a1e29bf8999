/*
 * Robolectric tests that drive the example game through Game and check what the SDK's background
 * work sends to the stub server and what it records in the stubbed ad SDKs' EVENTS lists. The
 * @After method clears the server settings tests may change and ends the process, so a setting or
 * login from one test does not reach the next. Helpers cover repeated steps. channel builds the
 * callback object a channel adapter would call. orderOf places an order and returns its id.
 * looping looks for leftover message-loop threads. The recommend helpers set up, find and tap the
 * recommended-game window.
 */
package cn.dalvotor.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import cn.dalvotor.commonsdk.entry.CommonBackLoginInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkExtendData;
import cn.dalvotor.commonsdk.module.advert.report.LoginTimeLogManager;
import cn.dalvotor.commonsdk.module.reco.Go_OPermissionActivity;
import cn.dalvotor.commonsdk.module.user.ResultNotify;
import cn.dalvotor.commonsdk.module.reporter.db.DbUtils;
import cn.dalvotor.commonsdk.util.DataEnCoderUtil;

import com.bytedance.applog.AppLog;
import com.dalvotor.commonsdk_platformsdk.present.platformApi;
import com.qq.gdt.action.GDTAction;
import com.reyun.tracking.sdk.Tracking;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.zhengchong.zcgamesdk.ZCProxy;

import java.time.Duration;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.device.Device;
import stub.server.StubServer;

/** The common SDK's background work (C7–C13): what reaches the server and the ad SDKs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Game.FreshProcess.class)
public class CommonSdkBackgroundTest {

    @After
    public void plainServer() {
        // Sets each of the three keys tests may change back to null, so the next test starts from
        // the server's unchanged answers.
        for (String key : new String[]{"is_debug", "log_error_down", "spread"}) {
            StubServer.setCommon(key, null);
        }
        Game.endProcess();
    }

    /** The channel's callbacks into the SDK, as a channel adapter calls them. */
    private static MyImplCallback channel(Game game) {
        // Reads the activity's private callBack field by reflection, so calls on this object reach
        // the callback the activity already holds.
        return new MyImplCallback(game.activity, ReflectionHelpers.getField(game.activity, "callBack"), new platformApi(), null);
    }

    /** Whether a thread that one of these SDK classes started still waits in its message loop. */
    private static boolean looping(String... classes) {
        // A thread counts only if its stack has a Looper.loop frame and also a frame whose class
        // name starts with one of the prefixes. Idle loopers of other code are therefore ignored,
        // and a prefix also matches every class in that package.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            boolean loop = false;
            boolean ours = false;
            for (StackTraceElement frame : stack) {
                loop |= frame.getClassName().equals("android.os.Looper") && frame.getMethodName().equals("loop");
                for (String c : classes) {
                    ours |= frame.getClassName().startsWith(c);
                }
            }
            if (loop && ours) {
                return true;
            }
        }
        return false;
    }

    private static String orderOf(Game game) throws Exception {
        game.tap("充值");
        // The id is polled after the create line appears, since the server exchange and the SDK
        // storing the id need not complete at the same moment.
        String line = game.awaitServer("/sdk/order/create");
        Game.await(() -> CommonSdkManger.getInstance().getOrderId() != null);
        return CommonSdkManger.getInstance().getOrderId();
    }

    @Test
    public void activationIsReportedOncePerInstall() throws Exception {
        // The first start reports activation; the second start must not report it again.
        new Game().awaitServer("/sdk/active");
        Game again = new Game();
        // A fixed wait instead of awaitServer, because the test expects that no matching line
        // arrives.
        Thread.sleep(500);
        again.log.addAll(StubServer.drainLog());
        // The log is included in the message so a failure shows which lines were sent.
        assertFalse(String.valueOf(again.log), String.join("\n", again.log).contains("/sdk/active"));
    }

    @Test
    public void errorReportsArePostedWhileServerDebugIsOn() throws Exception {
        // With is_debug set, the order flow's error report must reach /sdk/log/error carrying code
        // 5009.
        StubServer.setCommon("is_debug", 1);
        Game game = new Game().login();
        orderOf(game);
        assertTrue(game.awaitServer("/sdk/log/error").contains("\"code\":\"5009\""));
    }

    @Test
    public void failedErrorReportIsKeptAndResent() throws Exception {
        StubServer.setCommon("is_debug", 1);
        // log_error_down makes the stub refuse error reports with 503, so the report has to be
        // stored in the SDK database first.
        StubServer.setCommon("log_error_down", true);
        Game game = new Game().login();
        orderOf(game);
        game.awaitServer("503");
        Game.await(() -> DbUtils.getInstance().queryReportInfo() != null);
        // The stored row keeps the same code the posted report would have carried.
        assertEquals(5009, DbUtils.getInstance().queryReportInfo().get(0).getCode());

        // Once the server accepts reports again, the SDK must resend the stored one; the longer
        // wait allows for its retry interval.
        StubServer.setCommon("log_error_down", null);
        assertTrue(game.awaitServer(40, "/sdk/log/error").contains("-> code 0"));
        // A successful resend removes the row, and queryReportInfo then returns null rather than
        // an empty list.
        Game.await(() -> DbUtils.getInstance().queryReportInfo() == null);
    }

    @Test
    public void loginReachesEachAdSdkAndTheServer() throws Exception {
        // The EVENTS lists are static, so earlier tests' events are cleared before this login.
        AppLog.EVENTS.clear();
        GDTAction.EVENTS.clear();
        Tracking.EVENTS.clear();
        TalkingDataAppCpa.EVENTS.clear();
        Game game = new Game().login();
        String userId = CommonBackLoginInfo.getInstance().userId;
        // Each of the four platform codes must get its own server report line, besides the event
        // that the matching ad SDK records.
        for (String platform : new String[]{"tt", "gdt", "ry", "td"}) {
            game.awaitServer("\"platform_type\":\"" + platform + "\"");
        }
        // The event list is printed on failure to show what was recorded instead.
        assertTrue(AppLog.EVENTS.toString(), AppLog.EVENTS.contains("onEventRegister dalvotor true"));
        assertTrue(GDTAction.EVENTS.contains("REGISTER"));
        // Two of the SDKs receive the logged-in user's id, read back from CommonBackLoginInfo.
        assertTrue(Tracking.EVENTS.contains("setRegisterWithAccountID " + userId));
        assertTrue(TalkingDataAppCpa.EVENTS.contains("onLogin " + userId));
    }

    @Test
    public void orderPollingTellsAdSdksOfThePayment() throws Exception {
        GDTAction.EVENTS.clear();
        Game game = new Game().login();
        String orderId = orderOf(game);
        game.tap("查询订单");
        // The first state query's answer contains code 2; the payment is then confirmed the way a
        // channel adapter would report it.
        assertTrue(game.awaitServer("/sdk/order/state").contains("code 2"));
        channel(game).noticeOrder(new JSONObject().put("order_id", orderId)); // the channel confirms the payment

        // Waits for the purchase event of value 600 before checking the server lines the same
        // payment produces.
        Game.await(() -> GDTAction.EVENTS.toString().contains("PURCHASE {\"value\":\"600\""));
        for (String platform : new String[]{"tt", "gdt", "td"}) { // on the threads that reported the login
            assertTrue(game.awaitServer("\"purchase\",\"platform_type\":\"" + platform).contains("\"order_id\":\"" + orderId + "\""));
        }
        // The onPay line carries user id, order id, amount 600, currency and the channel name.
        assertTrue(TalkingDataAppCpa.EVENTS.toString(), TalkingDataAppCpa.EVENTS.contains(
                "onPay " + CommonBackLoginInfo.getInstance().userId + " " + orderId + " 600 CNY mi"));
        // the SDK's init, login and report threads have ended
        Game.await(() -> !looping("cn.dalvotor.commonsdk.CommonSdkImpl", "cn.dalvotor.commonsdk.module.advert",
                "cn.dalvotor.commonsdk.module.user"));
    }

    @Test
    public void roleDataReachesServerAndItsThreadsEnd() throws Exception {
        Game game = new Game().login();
        // Only these role fields are filled; the test checks that the reports reach the server,
        // not their content.
        CommonSdkExtendData role = new CommonSdkExtendData();
        role.setRoleId("11");
        role.setServceId("123");
        role.setRoleCTime("1700000000");
        role.setVipLevel("0");
        role.setUserMoney("50");
        CommonSdkManger.getInstance().sendExtendDataRoleCreate(game.activity, role);
        // Creation is followed by a role/login line, and the next two calls produce another
        // role/login line and a role/level line.
        game.awaitServer("/sdk/role/login");
        CommonSdkManger.getInstance().sendExtendData(game.activity, role);
        CommonSdkManger.getInstance().sendExtendDataRoleLevelUpdate(game.activity, role);
        game.awaitServer("/sdk/role/login");
        game.awaitServer("/sdk/role/level");
        // Each report runs on a thread started from CommonSdkImpl, and none may still be looping
        // once the reports are sent.
        Game.await(() -> !looping("cn.dalvotor.commonsdk.CommonSdkImpl"));
    }

    @Test
    public void queryingANewOrderStopsPollingTheLastOne() throws Exception {
        Game game = new Game().login();
        String first = orderOf(game);
        // The first order must reach the channel payment proxy before it is queried.
        Game.await(() -> ZCProxy.CALLS.toString().contains("order=" + first));
        game.tap("查询订单");
        game.awaitServer("\"order_id\":\"" + first + "\"");
        game.tap("充值");
        // Tapping recharge again creates a new order, so the stored id changes from the first one.
        Game.await(() -> !first.equals(CommonSdkManger.getInstance().getOrderId()));
        String second = CommonSdkManger.getInstance().getOrderId();
        Game.await(() -> ZCProxy.CALLS.toString().contains("order=" + second));
        game.tap("查询订单");
        game.awaitServer("\"order_id\":\"" + second + "\"");
        // Clearing the log and waiting for the second order's next query opens a window in which
        // any query of the first order would appear.
        game.log.clear();
        game.awaitServer("\"order_id\":\"" + second + "\""); // its next query, 3 s on
        assertFalse(String.valueOf(game.log), String.join("\n", game.log).contains(first));
    }

    @Test
    public void loginAfterAnOfflineStartTriesInitOnceThenSignsIn() throws Exception {
        // Game(false) starts without network, so the SDK's init fails and shows the
        // network-failure toast.
        Game game = new Game(false);
        Game.await(() -> "网络连接失败，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast())); // the init failed
        // Counting toasts now lets the test tell a single retry from repeated retries.
        int toasts = ShadowToast.shownToastCount();
        game.tap("登录"); // still offline: login tries the init once more and waits for it
        Game.await(() -> ShadowToast.shownToastCount() > toasts);
        // Eight steps of 250 ms advance the main looper by two seconds, and the short real sleeps
        // let worker threads run. Only one more toast may appear, so login retried init once and
        // then stopped.
        for (int i = 0; i < 8; i++) { // two seconds on the game's clock: no more tries
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        Game.network(true);
        // Drains earlier lines so that only requests sent after going online are counted.
        StubServer.drainLog();
        game.tap("登录"); // the init succeeds, once, then the channel's sign-in
        // Each poll idles the main looper, so posted init and login steps run until the channel's
        // sign-in AlertDialog is shown.
        Game.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return ShadowDialog.getLatestDialog() instanceof AlertDialog;
        });
        game.log.addAll(StubServer.drainLog());
        // Exactly one /sdk/init line since going online: the retry does not send init twice.
        assertEquals(String.valueOf(game.log), 1, game.log.stream().filter(l -> l.contains("/sdk/init")).count());
    }

    @Test
    public void samsungUserIdThatFailsIsAnswered() throws Exception {
        Game game = new Game();
        // A one-element array lets the lambda store the code it is given; an unknown uid must be
        // answered with -1.
        int[] code = {0};
        HashMap<String, String> account = new HashMap<>();
        account.put("uid", "nobody");
        // as a Samsung channel adapter asks for the user id of its account
        ResultNotify.samsungUserLoginVerify(game.activity, null, account, null, (result, c) -> code[0] = c, null);
        Game.await(() -> code[0] == -1);
        // The lookup's worker thread in the user module must end after answering.
        Game.await(() -> !looping("cn.dalvotor.commonsdk.module.user"));
    }

    @Test
    public void heartbeatRunsFromLoginUntilLogout() throws Exception {
        Game game = new Game().login();
        LoginTimeLogManager beat = LoginTimeLogManager.getInstance(game.activity);
        // The heartbeat timer exists only while logged in.
        assertNotNull(ReflectionHelpers.getField(beat, "timer")); // a beat every 300 s (shown with the device)
        CommonSdkManger.getInstance().logOut(game.activity);
        // Logging out must clear the timer field, not just stop sending beats.
        assertNull(ReflectionHelpers.getField(beat, "timer"));
    }

    @Test
    public void payNoticeRetriesWithoutAnswersThenGivesUp() throws Exception {
        Game game = new Game();
        // D0 is an order the server does not know, so the notice's answer contains code 1.
        channel(game).noticeOrder(new JSONObject().put("order_id", "D0"));
        assertTrue(game.awaitServer("/sdk/order/notice").contains("code 1")); // no such order
        // With the network cut, the retries get no answer until the SDK gives up with the failure
        // toast; the longer wait allows for all retries.
        Game.network(false); // the retries get no answer
        Game.await(40, () -> "充值失败，请再次点击充值档位。如依旧未到账，请联系GM".equals(ShadowToast.getTextOfLatestToast()));
        // Giving up leaves an empty string under kepan; the default "?" would show if the key had
        // been removed instead.
        assertEquals("", game.activity.getSharedPreferences("commonsdk", Context.MODE_PRIVATE).getString("kepan", "?"));
    }

    @Test
    public void storedPayNoticeIsReplayedAtLogin() throws Exception {
        Game game = new Game().login();
        String orderId = orderOf(game);
        // Plants a one-element JSON array of pending notices, encoded with DataEnCoderUtil, before
        // a new channel login.
        game.activity.getSharedPreferences("commonsdk", Context.MODE_PRIVATE).edit().putString("kepan",
                DataEnCoderUtil.encode(new JSONArray().put(new JSONObject().put("order_id", orderId)).toString())).commit();
        // The login fields are what the channel passes with a successful sign-in; "42" is both the
        // user and the account id.
        channel(game).onLoginSuccess("42", "player", new JSONObject().put("account_id", "42").put("openid", "o1")
                .put("openkey", "k1").put("pay_token", "t1").put("pf", "pf1").put("pfkey", "pk1"), "2", null);

        // After login the SDK asks for a pay signature, then replays the stored notice, and the
        // server accepts it with code 0.
        game.awaitServer("/sdk/order/paysign");
        assertTrue(game.awaitServer("/sdk/order/notice").contains("code 0"));
        // The accepted notice leaves kepan as an empty string.
        Game.await(() -> "".equals(game.activity.getSharedPreferences("commonsdk", Context.MODE_PRIVATE).getString("kepan", "?")));
    }

    /** The server recommends a game after login. */
    private static void recommendGame() throws Exception {
        // The link is relative; the browser test expects it joined to the dalvotor.server
        // property.
        StubServer.setCommon("spread", new JSONObject().put("spread_game_name", "tuijian").put("link", "apk/tuijian.apk")
                .put("package_name", "com.example.tuijian").put("version", 3).put("screen", 1).put("img", "img/notice.png"));
    }

    /** Logs in, sees the recommended game's window reported (code 1) and returns its picture. */
    private static ImageView recommendedPicture(Game game) throws Exception {
        game.login();
        // The window's report must carry code 1 before its views are searched.
        assertTrue(game.awaitServer("\"code\":\"1\"").contains("/sdk/reco/report"));
        View image = null;
        // Every window root is searched for the view described as 下载推荐游戏, and the first match is
        // kept.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            image = image != null ? image : Game.findDescribed(root, "下载推荐游戏");
        }
        return (ImageView) image;
    }

    /** Logs in while the server recommends a game and taps its picture. */
    private static Game tapRecommendedGame() throws Exception {
        recommendGame();
        Game game = new Game();
        recommendedPicture(game).performClick();
        return game;
    }

    /** The install permission screen the SDK opens once a download is done. */
    private static Go_OPermissionActivity installPermission(Application app) throws Exception {
        // Waits until the SDK starts an activity, then builds that activity from its intent so its
        // permission flow runs.
        Game.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(Go_OPermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void recommendedGameIsDownloadedThenInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.installDownloads(app);
        Game game = tapRecommendedGame();
        // Reports follow the flow: code 4 after the tap, code 6 once the 65536-byte download has
        // finished, code 7 once the install intent is started.
        assertTrue(game.awaitServer("/sdk/reco/report").contains("\"code\":\"4\""));
        assertTrue(Device.runDownloads(app).get(0).endsWith("(65536 bytes)"));
        assertTrue(game.awaitServer("\"code\":\"6\"").contains("/sdk/reco/report"));

        Go_OPermissionActivity ask = installPermission(app);
        String[] asked = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
        // Granting the install permission makes the screen start the package-archive view intent.
        ask.onRequestPermissionsResult(Go_OPermissionActivity.INSTALL_PACKAGES_REQUESTCODE, asked, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The APK is shared through a FileProvider content URI under recomend/ and named after
        // spread_game_name.
        assertEquals("content://com.kepan.xxwy.fileprovider/recomend/tuijian.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(game.awaitServer("\"code\":\"7\"").contains("/sdk/reco/report"));
    }

    @Test
    public void installAllowedInTheSettingsScreenGoesOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.installDownloads(app);
        tapRecommendedGame();
        Device.runDownloads(app);
        Go_OPermissionActivity ask = installPermission(app);
        String[] asked = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
        // A denied permission shows a dialog whose positive button opens the unknown-sources
        // settings screen for a result.
        ask.onRequestPermissionsResult(Go_OPermissionActivity.INSTALL_PACKAGES_REQUESTCODE, asked, new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 设置
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(ask).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // Installs are allowed before RESULT_CANCELED is returned, so the screen must check the
        // permission again rather than rely on the result code.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true); // allowed there, then back
        shadowOf(ask).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void twoDownloadsAtOnceAreEachInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.installDownloads(app);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        Game game = tapRecommendedGame();
        // A second login and tap before any download runs queues a second download.
        recommendedPicture(game).performClick(); // logged in again before the first download is done
        assertEquals(2, Device.runDownloads(app).size());

        int[] installs = {0};
        // Each poll takes at most one started activity and counts it until both install intents
        // have appeared.
        Game.await(() -> {
            installs[0] += shadowOf(app).getNextStartedActivity() != null ? 1 : 0;
            return installs[0] == 2;
        });
    }

    @Test
    public void recommendedGameShowsWithoutSharedStorage() throws Exception {
        recommendGame();
        Game game = new Game();
        // Set after the process starts and before login, so the picture must load without a cache
        // on shared storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN); // no shared storage: no picture cache
        ImageView picture = recommendedPicture(game);
        Game.await(() -> picture.getDrawable() != null);
        // Tapping with nowhere to download to must not throw.
        picture.performClick(); // nothing to download into, and no crash
    }

    @Test
    public void recommendedGameGoesToTheBrowserWithoutDownloadManager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.installDownloads(app);
        // Disabling the downloads provider package leaves no download manager, so the SDK opens
        // the APK link in a browser and reports code 5.
        app.getPackageManager().setApplicationEnabledSetting("com.android.providers.downloads",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        Game game = tapRecommendedGame();
        Game.await(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(System.getProperty("dalvotor.server") + "apk/tuijian.apk", browser.getDataString());
        assertTrue(game.awaitServer("/sdk/reco/report").contains("\"code\":\"5\""));
    }
}
