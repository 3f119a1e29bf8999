/*
 * Robolectric tests for the SDK calls offered on the example game screen: real-name form, GM page,
 * environment switch, request-data popup, permission requests and the info getters. Most tests tap
 * a button with game.tap and then follow the activity it starts through next, which checks the
 * started class and builds that activity from its intent. The @After method sets the
 * test-environment flag back to false and ends the process, because the environment-switch test
 * leaves it true.
 */
package cn.dalvotor.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dalvotor.commonsdk.entry.CommonBackLoginInfo;
import cn.dalvotor.commonsdk.httpdns.config.Constants;
import cn.dalvotor.commonsdk.module.demo.datadisplay.model.CommonDataShowInfo;
import cn.dalvotor.commonsdk.module.gm.impl.GmPageActivity;
import cn.dalvotor.commonsdk.module.permission.impl.PermissionGrantActivity;
import cn.dalvotor.commonsdk.module.realname.impl.DalvotorRealNameActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The common SDK calls a game makes that the app does not (C1–C6), from the example game screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Game.FreshProcess.class)
public class CommonSdkCallsTest {

    @After
    public void officialEnvironment() {
        Constants.BASIC_URL_ENVIR_TEST = false;
        Game.endProcess();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next started intent, so each call consumes one started activity in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The view id is resolved by its resource name at run time.
     */
    private static void type(Activity a, String id, String text) {
        ((EditText) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()))).setText(text);
    }

    private static View submit(Activity a) {
        View commit = a.findViewById(a.getResources().getIdentifier("dalvotor_real_name_add_commit", "id", a.getPackageName()));
        commit.performClick();
        return commit;
    }

    @Test
    public void realNameFormVerifiesThenServerKnows() throws Exception {
        Game game = new Game().login();
        // A thread-safe list because the callback may run on another thread than the test's; each
        // entry records the code and whether it ran on the main thread.
        List<String> answers = new CopyOnWriteArrayList<>(); // the game's callback: the answer and its thread
        CommonSdkManger.getInstance().showRealNameActivity(game.activity, r -> answers.add(r.optInt("code")
                + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " worker")));
        // Waits for the server line with mode 2, then for the form activity to be started.
        game.awaitServer("\"mode\":\"2\"");
        Game.await(() -> shadowOf(game.activity).peekNextStartedActivity() != null);
        DalvotorRealNameActivity form = next(game.activity, DalvotorRealNameActivity.class);
        type(form, "dalvotor_real_name_add_name", "张三");
        type(form, "dalvotor_real_name_add_id_number", "11010519491231002X");
        assertFalse(submit(form).isEnabled()); // a second tap before the answer sends nothing

        Game.await(() -> !answers.isEmpty());
        // The callback ran exactly once, with code 1, on the main thread, and the form closed
        // itself.
        assertEquals("[1 main]", answers.toString());
        assertTrue(form.isFinishing());
        // A second request now answers with the already-verified text in the game's result.
        game.tap("实名认证");
        Game.await(() -> game.result().contains("已经进行过实名认证"));
    }

    @Test
    public void realNameFormRefusesEmptyNameEmptyIdAndBadId() throws Exception {
        Game game = new Game();
        game.tap("实名认证");
        Game.await(() -> shadowOf(game.activity).peekNextStartedActivity() != null);
        DalvotorRealNameActivity form = next(game.activity, DalvotorRealNameActivity.class);
        // An empty name, then an empty ID, then an invalid ID each stop the submit with their own
        // toast, and the form stays open.
        submit(form);
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(form, "dalvotor_real_name_add_name", "张三");
        submit(form);
        assertEquals("身份证号不能为空", ShadowToast.getTextOfLatestToast());
        type(form, "dalvotor_real_name_add_id_number", "110105194912310021");
        submit(form);
        assertEquals("身份证号不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    private static WebView gmPage(Game game) {
        game.tap("GM页面");
        GmPageActivity page = next(game.activity, GmPageActivity.class);
        return page.findViewById(page.getResources().getIdentifier("webview", "id", page.getPackageName()));
    }

    @Test
    public void gmPageLoadsTheGivenUrl() throws Exception {
        WebView web = gmPage(new Game());
        // The page loads gm.html from the stub server and never allows mixed content.
        assertEquals(System.getProperty("dalvotor.server") + "gm.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    public void gmPageFollowsALinkAfterATapOnATextField() throws Exception {
        WebView web = gmPage(new Game());
        // With a text field hit and back history, the client must still load the link itself and
        // return true.
        shadowOf(web).setCanGoBack(true);
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.EDIT_TEXT_TYPE, null));
        String faq = System.getProperty("dalvotor.server") + "gm.html?faq";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, faq)); // as the engine hands a link on
        assertEquals(faq, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void switchedEnvironmentIsSavedAndSentNextStart() throws Exception {
        Game game = new Game();
        game.tap("切换环境");
        // The dialog is found through its fragment tag, which is also what lets it come back after
        // recreation.
        Dialog dialog = ((DialogFragment) game.activity.getFragmentManager().findFragmentByTag("switchEnvironment"))
                .getDialog();
        ((EditText) dialog.findViewById(dialog.getContext().getResources().getIdentifier(
                "dalvotor_editview_input_gameId", "id", dialog.getContext().getPackageName()))).setText("30003");
        // Picks the test environment with game id 30003 and confirms; the toast says it applies on
        // the next start.
        Game.find(dialog.getWindow().getDecorView(), "测试环境").performClick();
        Game.find(dialog.getWindow().getDecorView(), "确定").performClick();
        assertEquals("已更改参数，重新打开程序生效", ShadowToast.getTextOfLatestToast());

        // A new Game stands for the next start; its upload parameters carry the saved id and the
        // test-environment flag is on.
        new Game();
        assertTrue(CommonDataShowInfo.getInstance().getUploadParameter().contains("\"game_id\":\"30003\""));
        assertTrue(Constants.BASIC_URL_ENVIR_TEST);
    }

    @Test
    public void switchEnvironmentDialogComesBackAfterRotation() throws Exception {
        Game game = new Game();
        game.tap("切换环境");
        // recreate destroys and rebuilds the activity, and the DialogFragment must show its dialog
        // again under the same tag.
        game.controller.recreate(); // the system builds the screen and its dialog again
        Dialog dialog = ((DialogFragment) game.controller.get().getFragmentManager().findFragmentByTag("switchEnvironment"))
                .getDialog();
        assertTrue(dialog.isShowing() && Game.find(dialog.getWindow().getDecorView(), "测试环境") != null);
    }

    @Test
    public void requestDataPopupShowsLastRequestLineByLine() throws Exception {
        Game game = new Game();
        game.awaitServer("/sdk/active");
        game.tap("请求数据");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        String url = ((TextView) popup.getContentView().findViewById(game.activity.getResources()
                .getIdentifier("tv_dalvotor_common_show_url", "id", game.activity.getPackageName()))).getText().toString();
        // The last request before the tap is /sdk/init or /sdk/active, depending on which finished
        // last.
        assertTrue(url, url.matches(System.getProperty("dalvotor.server") + "sdk/(init|active)"));
        Game.find(popup.getContentView(), "返回数据").performClick();
        String data = ((TextView) popup.getContentView().findViewById(game.activity.getResources()
                .getIdentifier("tv_dalvotor_common_show_data", "id", game.activity.getPackageName()))).getText().toString();
        // The returned data is shown with a newline after each JSON field.
        assertTrue(data, data.startsWith("{\"code\":\"0\",\n\"msg\":\"ok\",\n"));
    }

    @Test
    public void permissionRequestAnswersGrantedAndRejected() throws Exception {
        Game game = new Game();
        game.tap("申请权限");
        PermissionGrantActivity grant = next(game.activity, PermissionGrantActivity.class);
        // The permission screen asks READ_PHONE_STATE first.
        String[] asked = shadowOf(grant).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        // Request code 1 with the first permission granted and the second denied must list both in
        // the result, after which the screen finishes.
        grant.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertEquals("权限: 允许 [android.permission.READ_PHONE_STATE] 拒绝 [android.permission.INTERNET]", game.result());
        assertTrue(grant.isFinishing());
    }

    @Test
    public void permissionsAllGrantedAnswerAtOnce() throws Exception {
        // With both already granted, no screen is started and the result comes at once, with null
        // for the denied list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.INTERNET);
        Game game = new Game();
        game.tap("申请权限");
        assertEquals("权限: 允许 [android.permission.READ_PHONE_STATE, android.permission.INTERNET] 拒绝 null", game.result());
    }

    @Test
    public void gettersShowTheLoginAndClearActivateReportsAgain() throws Exception {
        Game game = new Game().login();
        game.awaitServer("/sdk/active");
        game.tap("获取信息");
        String userId = CommonBackLoginInfo.getInstance().userId;
        // The result begins with the user id, the channel kepan and platform channel number 101.
        assertTrue(game.result(), !userId.isEmpty() && game.result().startsWith("用户 " + userId + " | 渠道 kepan | 平台渠道号 101"));
        game.tap("角色信息"); // this channel takes no role messages: nothing is sent

        // Clearing activation makes the next start report /sdk/active again.
        game.tap("清除激活");
        new Game().awaitServer("/sdk/active");
        // The role tap earlier must not have produced a /sdk/role/msg line.
        assertFalse(String.valueOf(game.log), String.join("\n", game.log).contains("/sdk/role/msg"));
    }
}
