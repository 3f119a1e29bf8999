/*
 * Each test runs in a fresh application (Game.FreshProcess), and after it plainServer drops the
 * cut_pay setting and the SDK's singletons so nothing carries into the next test. The tests find
 * the floating logo among the window manager's root views and drag it with made-up touch events.
 * They check that both splash screens start the game's MainActivity and finish, and they open and
 * close the dialogs by tapping labelled views through Game. One test follows a cut-pay order from
 * the example screen into the cashier's WebView and confirms payment through its JavaScript
 * bridge.
 */
package cn.dalvotor.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import cn.dalvotor.commonsdk.module.floatview.FloatWindow;
import cn.dalvotor.commonsdk.module.pay.cutpay.impl.DalvotorActivity;
import cn.dalvotor.commonsdk.module.splash.SplashActivity;
import cn.dalvotor.commonsdk.module.splash.WelcomeAcitivity;
import cn.dalvotor.commonsdk.ui.BulletinBoardDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;

/** The common SDK's own windows and screens (C14–C17). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Game.FreshProcess.class)
public class CommonSdkScreensTest {

    /**
     * The cut_pay value has to be cleared here because cutPayOrderOpensTheH5Cashier sets it on the
     * shared StubServer. endProcess then nulls the SDK's static fields.
     */
    @After
    public void plainServer() {
        StubServer.setCommon("cut_pay", null);
        Game.endProcess();
    }

    /**
     * This gives the first FloatWindow among all window roots that is still attached, or null. A
     * detached one does not count, which lets the pause check below see the logo gone.
     */
    private static FloatWindow logo() {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root instanceof FloatWindow && root.isAttachedToWindow()) {
                return (FloatWindow) root;
            }
        }
        return null;
    }

    private static void touch(View v, int action, float x, float y) {
        // The down time is 0 and the meta state is 0; the event time is the current uptime.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void floatLogoShowsWithTheGameAndSnapsToTheEdge() throws Exception {
        Game game = new Game();
        FloatWindow logo = logo();
        // The finger lands at (10, 10) on the logo and lifts at (250, 300), so it has moved 240 px
        // right and 290 px down.
        touch(logo, MotionEvent.ACTION_DOWN, 10, 10);
        touch(logo, MotionEvent.ACTION_MOVE, 250, 300);
        touch(logo, MotionEvent.ACTION_UP, 250, 300);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) logo.getLayoutParams();
        // The logo does not stay 240 px in; it ends 10 px short of the display's right edge.
        assertEquals(game.activity.getResources().getDisplayMetrics().widthPixels - 10, at.x);
        // The y position keeps the 290 px the finger moved down (300 - 10).
        assertEquals(290, at.y);

        // The logo is taken down only after the queued work runs, so the main looper is idled
        // before checking.
        game.controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, logo());
    }

    @Test
    public void splashAndWelcomeOpenTheGame() throws Exception {
        for (Class<? extends Activity> screen : new Class[]{SplashActivity.class, WelcomeAcitivity.class}) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            // This moves the main looper's clock on two seconds so a start the screen posted with
            // a delay runs before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // getNextStartedActivity takes the intent off the queue, so each screen in the loop is
            // checked against its own start.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals("com.dalvotor.gameclient.MainActivity", next.getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void bulletinBoardAndProgressDialogs() throws Exception {
        Game game = new Game();
        game.tap("公告板");
        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board instanceof BulletinBoardDialog && board.isShowing());
        // Game.find walks the dialog's view tree for a TextView with exactly this text.
        assertTrue(Game.find(board.getWindow().getDecorView(), "1区停机维护公告") != null);
        Game.find(board.getWindow().getDecorView(), "确定").performClick();
        assertFalse(board.isShowing());
        // Game.result() reads the first TextView of the example screen's scroll content, where the
        // screen writes what the dialog reported.
        assertEquals("公告已关闭", game.result());

        game.tap("进度框");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // cancel() delivers its listener call through the main looper, so it is idled before the
        // result is read.
        progress.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("进度框已取消", game.result());
    }

    @Test
    public void bulletinBoardWithoutListenerClosesOnOk() throws Exception {
        // The dialog is built directly with no listener attached, so this shows that OK still
        // dismisses it.
        BulletinBoardDialog board = new BulletinBoardDialog(new Game().activity, android.R.style.Theme_Dialog);
        board.show();
        Game.find(board.getWindow().getDecorView(), "确定").performClick();
        assertFalse(board.isShowing());
    }

    @Test
    public void cutPayOrderOpensTheH5Cashier() throws Exception {
        // When the server reports cut_pay as true, the recharge tap opens a cashier activity.
        StubServer.setCommon("cut_pay", true);
        Game game = new Game().login();
        game.tap("充值");
        // The order is placed asynchronously; peek leaves the intent in place so the next line can
        // take it.
        Game.await(() -> shadowOf(game.activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        String url = intent.getStringExtra("url");
        // The URL is the failure message. Its prefix is built from the address FreshProcess stored
        // in the dalvotor.server property.
        assertTrue(url, url.startsWith(System.getProperty("dalvotor.server") + "sdk/order/h5?p="));

        // The cashier is started with the same intent, so it receives the same url extra.
        DalvotorActivity cashier = Robolectric.buildActivity(DalvotorActivity.class, intent).setup().get();
        // The view id is looked up by name at runtime from the resource table.
        WebView web = cashier.findViewById(cashier.getResources().getIdentifier("dalvotor_webview", "id", cashier.getPackageName()));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("Android", shadowOf(web).getLastAdditionalHttpHeaders().get("User-Agent"));
        // The object registered under the name "webView" gets PayConfirm called on it, as the
        // page's script would do. After that the cashier must finish.
        ReflectionHelpers.callInstanceMethod(shadowOf(web).getJavascriptInterface("webView"), "PayConfirm");
        assertTrue(cashier.isFinishing());
    }
}
