/*
 * Launches the game app from its launcher intent through GameApp and plays the web page's part by
 * calling the JsBridge registered on MainActivity's web view. Its commonNativeMethod takes a
 * request number as the tests use them: 1 login, 2 role data, 3 pay, 4 logout, 7 exit, 8 replaced
 * login. Results are read from ZCProxy.CALLS, GDTAction.EVENTS, the server's request log, the last
 * JavaScript evaluated on the web view, toasts and dialogs. Device.phoneOn and phoneOff wrap the
 * whole class, and after each test the paid flag is reset and GameApp.endProcess drops the static
 * SDK and HTTP client, so the next launch starts like a new process.
 */
package com.dalvotor.gameclient;

import static com.dalvotor.gameclient.GameApp.idle;
import static com.dalvotor.gameclient.GameApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.dalvotor.commonsdk.ui.NoticeDialog;

import com.qq.gdt.action.GDTAction;
import com.zhengchong.zcgamesdk.ZCProxy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.device.Device;

/** The app's jobs A1–A11 from the launcher, with the page's calls played through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class GameClientTest {
    /**
     * JUnit builds a new test instance for each method, so each test gets its own GameApp and its
     * own collected server log.
     */
    private final GameApp game = new GameApp();

    @BeforeClass
    public static void phoneOn() {
        Device.phoneOn();
    }

    @AfterClass
    public static void phoneOff() {
        Device.phoneOff();
    }

    @After
    public void tearDown() {
        // payTellsPageOnlyWhenPaid turns the paid flag on; resetting it keeps later tests unpaid.
        ZCProxy.setPaidForTest(false);
        GameApp.endProcess();
    }

    @Test
    public void launchShowsLoadingOverHiddenGameAndInitsSdk() {
        game.launch(true);
        // Right after launch the loading dialog is the activity's static progressDialog and the
        // game page stays hidden while the SDK initialises.
        assertTrue(game.dialog() == MainActivity.progressDialog && game.dialog().isShowing());
        assertEquals(View.INVISIBLE, MainActivity.webView.getVisibility());
        until(() -> ZCProxy.CALLS.toString().contains("init appId="));
    }

    @Test
    public void initShowsServerNoticeAndLoadsGameUrl() {
        game.start();
        until(() -> game.dialog() instanceof NoticeDialog);
        TextView content = game.dialog().findViewById(
                game.app.getResources().getIdentifier("dalvotor_commonsdk_tv_content", "id", game.app.getPackageName()));
        assertTrue(content.getText().toString().startsWith("欢迎进入游戏"));
        // The game URL is the dalvotor.server property with game.html appended.
        assertEquals(System.getProperty("dalvotor.server") + "game.html", shadowOf(MainActivity.webView).getLastLoadedUrl());
        assertTrue(game.server().contains("POST /sdk/init"));
    }

    @Test
    public void pageLoginGetsTokenAndServerUser() throws Exception {
        game.start();
        game.login("tok");
        assertTrue(game.server().contains("POST /sdk/user/verify"));
        String js = game.js();
        // The callback's JSON argument is taken from between the first '(' and the last ')' of the
        // evaluated script.
        JSONObject back = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        assertEquals("tok", back.getString("token"));
        // The server's userId appears as "1" followed by exactly four digits inside the param
        // string.
        assertTrue(back.getString("param").matches(".*\"userId\":\"1\\d{4}\".*"));
        assertEquals(View.VISIBLE, MainActivity.webView.getVisibility());
        // A page finishing loading after login leaves the game visible instead of hiding it again.
        shadowOf(MainActivity.webView).getWebViewClient().onPageFinished(MainActivity.webView, MainActivity.url);
        assertEquals(View.VISIBLE, MainActivity.webView.getVisibility());
    }

    @Test
    public void linkToAnotherSiteGoesToBrowser() {
        game.start();
        WebViewClient client = shadowOf(MainActivity.webView).getWebViewClient();
        // The game URL with a query string stays in the web view (false), while another site is
        // handed to the browser (true).
        assertFalse(client.shouldOverrideUrlLoading(MainActivity.webView, MainActivity.url + "?zone=2"));
        assertTrue(client.shouldOverrideUrlLoading(MainActivity.webView, "https://news.example/a"));
        Intent browser = shadowOf(game.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://news.example/a", browser.getAction() + " " + browser.getDataString());
    }

    @Test
    public void failedLoginShowsOverlayAndTapLogsInAgain() {
        game.start();
        ConnectivityManager cm = (ConnectivityManager) game.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Dropping the active network makes the page login fail after the channel sign-in.
        shadowOf(cm).setActiveNetworkInfo(null);
        game.page().commonNativeMethod("1", "{}", "tok");
        game.signIn("player1");
        ViewGroup root = (ViewGroup) MainActivity.webView.getParent();
        // The overlay is whatever view is last in the web view's parent at this point; it is read
        // before it becomes visible.
        View overlay = root.getChildAt(root.getChildCount() - 1);
        until(() -> overlay.getVisibility() == View.VISIBLE);
        Device.connectWifi(game.app);
        overlay.performClick();
        game.signIn("player1");
        until(() -> game.js().contains("\"callback\":\"1\""));
        // Once the retried login reaches the page, the overlay is GONE, not just INVISIBLE.
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void roleDataReachesServerAndChannel() {
        game.start();
        game.login("tok");
        String role = "\"roleId\":\"r1\",\"roleName\":\"阿青\",\"roleLevel\":\"2\",\"serverId\":\"s1\",\"serverName\":\"一服\"";
        // dataType 2 leads to role/create on the server; the page's banlance field reaches the
        // server as balance.
        game.page().commonNativeMethod("2", "{\"dataType\":2," + role + ",\"vipLevel\":\"0\",\"banlance\":\"50\"}", "tok");
        until(() -> game.server().contains("POST /sdk/role/create"));
        game.page().commonNativeMethod("2", "{\"dataType\":3," + role + ",\"vipLevel\":\"0\",\"banlance\":\"50\"}", "tok");
        // Types 3 and 4 are sent together, and the wait ends when role/level appears in the log.
        game.page().commonNativeMethod("2", "{\"dataType\":4," + role + ",\"vipLevel\":\"0\",\"banlance\":\"50\"}", "tok");
        until(() -> game.server().contains("POST /sdk/role/level"));
        assertTrue(game.server().contains("\"balance\":\"50\""));
        assertTrue(ZCProxy.CALLS.toString().contains("reportRoleInfo"));
        game.page().commonNativeMethod("2", "{\"dataType\":3," + role + ",\"vipLevel\":\"\",\"banlance\":\"50\"}", "tok");
        // An empty vipLevel is refused with a toast at once, with no wait.
        assertEquals("缺少必要参数，请参考运营统计接口文档", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payTellsPageOnlyWhenPaid() {
        game.start();
        game.login("tok");
        String pay = "{\"amount\":600,\"cpProductId\":\"p6\",\"productName\":\"60元宝\",\"roleId\":\"r1\",\"serverId\":\"s1\"}";
        game.page().commonNativeMethod("3", pay, "paytok");
        until(() -> ZCProxy.CALLS.toString().contains("startPay"));
        // Extra idle time lets a late callback show up before checking that none was sent while
        // unpaid.
        idle(500);
        assertTrue(game.server().contains("POST /sdk/order/create"));
        assertFalse(game.js().contains("\"callback\":\"3\""));
        ZCProxy.setPaidForTest(true);
        game.page().commonNativeMethod("3", pay, "paytok");
        until(() -> game.js().contains("\"callback\":\"3\""));
        // The pay callback carries the token passed with request 3.
        assertTrue(game.js().contains("\"token\":\"paytok\""));
    }

    @Test
    public void logoutReturnsGameToItsStart() {
        game.start();
        game.login("tok");
        game.page().commonNativeMethod("4", "{}", "outtok");
        // Logout hides the game, reloads the start URL and sets relogined.
        until(() -> MainActivity.webView.getVisibility() == View.INVISIBLE);
        assertEquals(MainActivity.url, shadowOf(MainActivity.webView).getLastLoadedUrl());
        assertTrue(MainActivity.relogined);
    }

    @Test
    public void exitAndBackKeyAskThroughChannel() {
        MainActivity main = game.start();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog channel = (AlertDialog) game.dialog();
        assertEquals("确定退出游戏吗？", ((TextView) channel.findViewById(android.R.id.message)).getText().toString());
        // Cancelling the channel's exit dialog keeps the game running, so request 7 can ask again
        // with a new dialog.
        channel.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        game.page().commonNativeMethod("7", "{}", "tok");
        assertTrue(game.dialog() != channel && game.dialog().isShowing());
        ((AlertDialog) game.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // untilExit passes only when the app calls System.exit(0).
        GameApp.untilExit();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backBeforeInitAsksLocally() {
        MainActivity main = game.launch(false);
        // Launching offline fails init with this toast, so the back key has no channel exit view
        // to use.
        until(() -> "网络连接失败，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog local = (AlertDialog) game.dialog();
        assertEquals("确定退出游戏?", ((TextView) local.findViewById(android.R.id.message)).getText().toString());
        // In the local dialog the exit action is the neutral button.
        local.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        GameApp.untilExit();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backWhileOaidIsPendingAsksLocally() {
        // Only created, not started or resumed; back at this stage still gets the local dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("确定退出游戏?", ((TextView) game.dialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void beReplacedOpensRelogin() {
        game.start();
        game.login("tok");
        // Calls are cleared so the startLogin check can only match the login that request 8
        // starts.
        ZCProxy.CALLS.clear();
        game.page().commonNativeMethod("8", "{}", "tok");
        until(() -> ZCProxy.CALLS.contains("startLogin"));
        assertTrue(game.dialog().isShowing());
        assertTrue(game.dialog().findViewById(android.R.id.edit) != null);
    }

    @Test
    public void toastAndPhoneParamForPage() throws Exception {
        game.start();
        game.page().toast("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        JSONObject phone = new JSONObject(game.page().getPhoneParam());
        assertEquals("1", phone.getString("os"));
        // screen has the form width*height in digits, e.g. 1080*1920.
        assertTrue(phone.getString("screen").matches("\\d+\\*\\d+"));
        assertFalse(phone.getString("utma").isEmpty());
    }

    @Test
    public void lifecycleReachesChannelAndAdverts() {
        // The phone-state permission is granted before start.
        shadowOf(game.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        GDTAction.EVENTS.clear();
        MainActivity main = game.start();
        assertTrue(ZCProxy.CALLS.toString(), ZCProxy.CALLS.contains("onZCResume"));
        assertTrue(GDTAction.EVENTS.toString(), GDTAction.EVENTS.contains("START_APP"));
        game.main.pause().stop().restart().start().resume();
        // The channel receives the pause, stop and restart callbacks in the order the lifecycle
        // ran.
        assertTrue(ZCProxy.CALLS.toString(), ZCProxy.CALLS.toString().contains("onZCPause, onZCStop, onZCRestart"));
        Configuration land = new Configuration(main.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        game.main.configurationChange(land);
        // After the landscape change the controller still holds the same activity instance, so the
        // activity was not recreated.
        assertEquals(main, game.main.get());
    }
}
