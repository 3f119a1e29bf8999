/*
 * Drives the account centre through AccountCentre: each test builds a logged-in helper, calls
 * open() to get the AccountActivity, then taps views by resource id or by their visible text.
 * StubServer answers every request and logs it. awaitServer waits for a logged line that contains
 * the given fragment and returns that line; lines end with the reply's code, which the
 * endsWith("code 0") checks rely on. Toasts, dialogs and the network switch are read or set
 * through the helper. The checks cover what the screen shows and what the server received for
 * pages, gifts, the GM web page, profile edits and the charge limit.
 */
package cn.dalvotor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import cn.dalvotor.commonsdk.util.PhoneInfoUtil;
import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.api.ApiClientAccount;
import cn.dalvotor.sdk.entry.RoleData;
import cn.dalvotor.sdk.entry.Session;
import cn.dalvotor.sdk.util.ResIdManger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import stub.device.Device;
import stub.server.StubServer;

/** P6, the account centre's pages, lists and plain settings, from 个人中心 after a login. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {

    /**
     * Each bottom tab swaps the title and shows rows from its own list. c.id with a text serves as
     * a presence check, while c.find is used where absence is expected. Going back to
     * dalvotor_btn_account must restore the 个人中心 page with its 修改密码 row.
     */
    @Test
    public void fourPagesByTheBottomTabs() throws Exception {
        AccountCentre c = new AccountCentre();
        AccountActivity a = c.open();
        assertEquals("个人中心", a.titleView.getText().toString());
        // The account label carries the logged-in user name, so the prefix check only needs the
        // helper's names to begin with acc.
        assertTrue(c.text("dalvotor_tv_3k_account").startsWith("账号:acc"));

        c.tap("dalvotor_btn_hot");
        assertEquals("热门游戏", a.titleView.getText().toString());
        c.id("新服「烈焰」今日开启");
        c.tap("dalvotor_btn_libao");
        assertEquals("游戏礼包", a.titleView.getText().toString());
        c.id("新手礼包");
        c.tap("dalvotor_btn_gonglue");
        assertEquals("游戏攻略", a.titleView.getText().toString());
        c.id("新手必看：职业选择指南");
        c.tap("dalvotor_btn_account");
        assertEquals("个人中心", a.titleView.getText().toString());
        c.id("修改密码");
    }

    /**
     * Guides page by type 1: opening the tab asks for page 1, and a swipe on a row asks for page
     * 2. The row count afterwards covers both pages of StubServer's guide data. The hot list pages
     * the same way through swipes on dalvotor_list; its third request finds nothing more and says
     * so in a toast.
     */
    @Test
    public void guideAndHotListsPageOn() throws Exception {
        AccountCentre c = new AccountCentre();
        c.open();
        c.tap("dalvotor_btn_gonglue");
        c.awaitServer("\"page\":1,\"type\":1");
        c.swipe(c.id("新手必看：职业选择指南"), true);
        c.awaitServer("\"page\":2,\"type\":1");
        assertEquals(5, ((ListView) c.id("dalvotor_gonelue_listview")).getCount());

        c.tap("dalvotor_btn_hot");
        c.awaitServer("ac=tweet");
        // The page-2 row must be absent before the swipe, otherwise the later check would pass
        // without any paging.
        assertNull(c.find("周年庆典回顾"));
        c.swipe(c.id("dalvotor_list"), false);
        c.awaitServer("\"page\":2");
        c.id("周年庆典回顾");
        c.swipe(c.id("dalvotor_list"), false);
        c.awaitServer("\"page\":3");
        assertEquals("已经是最后一页了", AccountCentre.toast());
    }

    /**
     * Cover images load off the main thread. The last wait ends only once no live thread has a
     * frame inside one of ApiClient's nested classes, whose names all start with ApiClient$. A
     * download left blocked after its image arrived therefore keeps the wait from ending.
     */
    @Test
    public void hotPageImagesLeaveNoWorkerWaiting() throws Exception {
        AccountCentre c = new AccountCentre();
        c.open();
        c.tap("dalvotor_btn_hot");
        AccountCentre.await(() -> c.find("dalvotor_iv_cover") != null);
        ImageView cover = (ImageView) c.id("dalvotor_iv_cover");
        AccountCentre.await(() -> cover.getDrawable() instanceof BitmapDrawable);
        AccountCentre.await(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(ApiClient.class.getName() + "$"))));
    }

    /**
     * The tweet list is fetched while the network is up and only then cut, so just the cover
     * download fails. A BitmapDrawable must still appear: the placeholder, not a downloaded image.
     */
    @Test
    public void hotPageImagesWithoutNetworkShowThePlaceholder() throws Exception {
        ReflectionHelpers.setStaticField(ApiClient.class, "appClient", null); // a new start: no image kept
        AccountCentre c = new AccountCentre();
        c.open();
        c.awaitServer("ac=tweet");
        c.network(false);
        c.tap("dalvotor_btn_hot");
        AccountCentre.await(() -> c.find("dalvotor_iv_cover") != null);
        ImageView cover = (ImageView) c.id("dalvotor_iv_cover");
        AccountCentre.await(() -> cover.getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Page 2 fails while offline, and the screen shows the same last-page toast. Once the network
     * is back, the next swipe must ask for page 2 again rather than page 3, and that page's rows
     * then appear.
     */
    @Test
    public void hotPageAsksAgainForAPageThatFailed() throws Exception {
        AccountCentre c = new AccountCentre();
        c.open();
        c.tap("dalvotor_btn_hot");
        c.awaitServer("ac=tweet");
        c.network(false);
        c.swipe(c.id("dalvotor_list"), false);
        AccountCentre.await(() -> "已经是最后一页了".equals(AccountCentre.toast()));
        c.network(true);
        c.swipe(c.id("dalvotor_list"), false);
        c.awaitServer("\"page\":2");
        c.id("周年庆典回顾");
    }

    /**
     * A claimed code is copied to the clipboard and echoed in a toast. Claiming the same gift
     * again is answered as already claimed, and the dialog shows that title with the same code as
     * before.
     */
    @Test
    public void giftClaimAndCopy() throws Exception {
        AccountCentre c = new AccountCentre();
        c.open();
        c.tap("dalvotor_btn_libao");
        c.tap("新手礼包");
        c.tap("一键领取礼包");
        c.awaitServer("ac=get_gift");
        String code = c.text("gift_code");
        c.tap("copy_code");
        ClipboardManager clip = (ClipboardManager) c.game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制内容：" + code, AccountCentre.toast());

        c.tap("一键领取礼包");
        c.awaitServer("ac=get_gift");
        assertEquals("您已经领取过该礼包", c.text("title"));
        assertEquals(code, c.text("gift_code"));
    }

    /**
     * Gift 102 is claimed by a second helper's session before this player taps, so this claim
     * fails. A later successful claim of another gift must show an empty title and the 复制 button,
     * so the success dialog keeps none of the failed one's state.
     */
    @Test
    public void giftClaimedAfterAFailedOneShowsItsOwnDialog() throws Exception {
        AccountCentre c = new AccountCentre();
        c.open();
        c.tap("dalvotor_btn_libao");
        c.tap("每周福利礼包");
        // Building another AccountCentre replaces DalvotorService.mSession, so this player's
        // session is saved here and restored after the other claim.
        Session mine = DalvotorService.mSession;
        new AccountCentre(); // another player takes the last one
        ApiClientAccount.getInstance(c.game).getGift("102");
        DalvotorService.mSession = mine;
        // Empties the log so the next awaitServer cannot match the other player's get_gift line.
        StubServer.drainLog();
        c.tap("一键领取礼包");
        c.awaitServer("ac=get_gift");
        assertEquals("礼包领取失败", c.text("title"));
        c.tap("我知道了");
        c.tap("返回");
        c.tap("新手礼包");
        c.tap("一键领取礼包");
        c.awaitServer("ac=get_gift");
        assertEquals("", c.text("title"));
        assertEquals("复制", c.text("copy_code"));
    }

    /**
     * The state is read after the 提醒通知 page opens, so the toggle is checked against whatever
     * earlier tests left rather than a fixed default.
     */
    @Test
    public void notifyToggleFlipsTheSetting() throws Exception {
        AccountCentre c = new AccountCentre();
        c.open();
        c.tap("提醒通知");
        boolean before = PhoneInfoUtil.getNoticeState(c.activity);
        c.tap("ib_notice");
        assertEquals(!before, PhoneInfoUtil.getNoticeState(c.activity));
    }

    /**
     * 联系客服 starts WebviewPageActivity with the session's gmUrl as webview_url. The suffix check
     * ties that URL to StubServer's platform/gm.html page.
     */
    @Test
    public void customerServiceOpensTheGmPage() throws Exception {
        AccountCentre c = new AccountCentre();
        c.open();
        c.tap("联系客服");
        Intent page = shadowOf(c.activity).getNextStartedActivity();
        assertEquals(WebviewPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(DalvotorService.mSession.gmUrl, page.getStringExtra("webview_url"));
        assertTrue(page.getStringExtra("webview_url").endsWith("platform/gm.html"));
    }

    /**
     * A role is submitted first so the GM page has a player with a role. The KKKSDK JavaScript
     * interface returns user info holding userName while the GM page is loaded, and an empty
     * string once the web view has followed a link to another site.
     */
    @Test
    public void gmPageGetsTheUserButNotAPageItLinksTo() throws Exception {
        AccountCentre c = new AccountCentre();
        SdkCenterManger.getInstance().submitExtendDataRoleLogin(c.game, new RoleData("r1", "勇者", "10", "1", "一区"));
        WebView web = gmPage(c);
        WebviewPageActivity.JavaScriptImp page = (WebviewPageActivity.JavaScriptImp) shadowOf(web).getJavascriptInterface("KKKSDK");
        assertTrue(page.getUserInfo(), page.getUserInfo().contains("\"userName\":\"" + DalvotorService.mSession.userName + "\""));
        Device.followLink(web, "在线客服");
        assertEquals("https://kefu.example/chat", web.getUrl());
        assertEquals("", page.getUserInfo());
    }

    /**
     * Each of these is answered without leaving the page. shouldOverrideUrlLoading returns true
     * for a form sent from a text field and for a tel: link. Starting the APK download changes
     * nothing. The web view ends on the form's URL, so the form was loaded in place.
     */
    @Test
    public void gmPageStaysOpenForLinksItCannotHandOn() throws Exception {
        AccountCentre c = new AccountCentre();
        WebView web = gmPage(c);
        Device.followLink(web, "在线客服");
        shadowOf(web).setCanGoBack(true); // the followed link made back history
        // A form sent from a text field: the hit test names no link.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.EDIT_TEXT_TYPE, null));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://kefu.example/chat?q=1"));
        // No app on this phone takes these.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000"));
        shadowOf(web).getDownloadListener().onDownloadStart("https://kefu.example/app.apk", "", "", "application/vnd.android.package-archive", 1);
        assertEquals("https://kefu.example/chat?q=1", web.getUrl());
    }

    /** 联系客服 opens the GM page in the SDK's web page screen; its web view. */
    private static WebView gmPage(AccountCentre c) throws Exception {
        c.open();
        c.tap("联系客服");
        Intent intent = shadowOf(c.activity).getNextStartedActivity();
        // Builds the web page screen from the started intent, as the system would. The web view is
        // then taken as the first child of dalvotor_webview_container rather than found by an id
        // of its own.
        WebviewPageActivity screen = Robolectric.buildActivity(WebviewPageActivity.class, intent).setup().get();
        return (WebView) ((ViewGroup) screen.findViewById(ResIdManger.getResId(screen, "id", "dalvotor_webview_container"))).getChildAt(0);
    }

    /**
     * The device hint on the login device page must show this phone's Build.MODEL.
     */
    @Test
    public void loginDevicesListsThisPhone() throws Exception {
        AccountCentre c = new AccountCentre();
        c.open();
        c.tap("登录设备");
        c.awaitServer("ac=login_device");
        assertEquals(Build.MODEL, c.text("dalvotor_hint_device"));
    }

    /**
     * Log-out first asks in a 注销账号提示 dialog, and tv_right confirms. Afterwards the game hears
     * exactly one cn.dalvotor.change.user broadcast, the centre is finishing and ApiClient.fromId
     * is cleared.
     */
    @Test
    public void logOutTellsTheGameAndCloses() throws Exception {
        AccountCentre c = new AccountCentre();
        c.open();
        List<Intent> got = new ArrayList<>();
        // Registered on the application context, so the receiver still hears the broadcast after
        // the activity finishes.
        c.game.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("cn.dalvotor.change.user"));
        c.tap("注销账号");
        assertEquals("注销账号提示", c.dialogTitle());
        c.tap("tv_right");
        AccountCentre.await(() -> got.size() == 1);
        assertTrue(c.activity.isFinishing());
        assertNull(ApiClient.fromId);
    }

    /**
     * Walks the profile form through its checks: saving with no gender is refused and a future
     * birth year is refused. A province and a city picked in turn are shown joined, e.g. 广东 then
     * 深圳 gives 广东深圳.
     */
    @Test
    public void updateUserInfo() throws Exception {
        AccountCentre c = new AccountCentre();
        c.open();
        c.tap("dalvotor_user_info_update");
        c.awaitServer("ac=occupation");
        c.awaitServer("ac=zone");
        c.tap("dalvotor_update");
        assertEquals("请选择性别", AccountCentre.toast());
        ((Spinner) c.id("dalvotor_gender")).setSelection(2);
        ((Spinner) c.id("dalvotor_job")).setSelection(4);
        // The year comes from the clock, so the picks stay one year either side of now. In year Y,
        // Y+1 is refused, and Y-1 is accepted and shown as a date starting with Y-1 and a dash.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        c.tap("dalvotor_birthday");
        c.tap((year + 1) + "年");
        c.tap("确定");
        assertEquals("生日不能是未来哦", AccountCentre.toast());
        c.tap("dalvotor_birthday");
        c.tap((year - 1) + "年");
        c.tap("确定");
        assertTrue(c.text("dalvotor_tv_birthday").startsWith((year - 1) + "-"));
        c.tap("dalvotor_area");
        c.tap("广东");
        c.tap("深圳");
        c.tap("确定");
        assertEquals("广东深圳", c.text("dalvotor_tv_zone"));
        c.tap("dalvotor_update");
        String sent = c.awaitServer("ac=update_info");
        // Gender position 2 is sent as sex 0, and job position 4 as 医生 from StubServer's
        // occupation list. The line ends with code 0 when the server accepted the update.
        assertTrue(sent, sent.contains("\"sex\":\"0\"") && sent.contains("\"occupation\":\"医生\"") && sent.endsWith("code 0"));
        assertEquals("保存成功", c.dialogTitle());
    }

    /**
     * A job saved earlier stays in the spinner after StubServer stops offering it. With the list
     * cut to 学生 and 教师, the spinner holds three items with the saved 其他 first.
     */
    @Test
    public void updateUserInfoKeepsAJobTheListNoLongerHas() throws Exception {
        AccountCentre c = new AccountCentre();
        // Saves 其他 as the job before the centre opens, so the form loads it with the user's info.
        ApiClientAccount.getInstance(c.game).updateInfo("0", "0", "", "1", "其他");
        // part is StubServer's private accessor for its shared data. A change to the account part
        // reaches every later request, so the original list is kept to put back.
        JSONObject account = ReflectionHelpers.callStaticMethod(StubServer.class, "part",
                ReflectionHelpers.ClassParameter.from(String.class, "account"));
        JSONArray jobs = account.getJSONArray("occupations");
        account.put("occupations", new JSONArray(Arrays.asList("学生", "教师")));
        try {
            c.open();
            c.tap("dalvotor_user_info_update");
            c.awaitServer("ac=occupation");
            Spinner job = (Spinner) c.id("dalvotor_job");
            AccountCentre.await(() -> job.getCount() == 3);
            assertEquals(Arrays.asList("其他", "学生", "教师"), Arrays.asList(job.getItemAtPosition(0), job.getItemAtPosition(1), job.getItemAtPosition(2)));
        } finally {
            // Restores the list even when an assertion fails, since the server data outlives this
            // test.
            account.put("occupations", jobs);
        }
    }

    /**
     * Opening the profile form twice in one AccountCentre must give the province list the same row
     * count both times. A list that kept the first load's rows and added the second's would grow.
     */
    @Test
    public void updateUserInfoInANewCentreListsEachProvinceOnce() throws Exception {
        AccountCentre c = new AccountCentre();
        int[] rows = new int[2];
        for (int i = 0; i < 2; i++) {
            c.open();
            c.tap("dalvotor_user_info_update");
            c.awaitServer("ac=zone");
            c.tap("dalvotor_area");
            // 北京 is a province row, so its parent is the province ListView.
            rows[i] = ((ListView) c.id("北京").getParent()).getCount();
            c.tap("取消");
            c.tap("dalvotor_close");
        }
        assertEquals(rows[0], rows[1]);
    }

    /**
     * Posting without an amount is refused, and so is confirming an empty custom amount. A custom
     * 300 is shown as 当前额度：300, sent to the server, and stored in the session's chargeLimit.
     */
    @Test
    public void rechargeLimitWithOwnAmount() throws Exception {
        AccountCentre c = new AccountCentre();
        c.open();
        c.tap("充值限额");
        c.awaitServer("ac=charge_limit_list");
        c.tap("dalvotor_btn_post");
        assertEquals("请选择额度", AccountCentre.toast());
        c.tap("dalvotor_rl_money");
        c.tap("自定义");
        c.tap("tv_action");
        assertEquals("请输入额度", AccountCentre.toast());
        c.type("tv_content", "300");
        c.tap("tv_action");
        assertEquals("当前额度：300", c.text("dalvotor_sp_money"));
        c.tap("dalvotor_btn_post");
        // The trailing space keeps this from matching the earlier ac=charge_limit_list line.
        assertTrue(c.awaitServer("ac=charge_limit ").endsWith("code 0"));
        assertEquals("设置成功", c.dialogTitle());
        assertEquals(300, DalvotorService.mSession.chargeLimit);
    }
}
