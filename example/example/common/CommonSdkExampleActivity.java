/*
 * Builds a scrollable test screen in code, with no layout file: a result line on top and one
 * button per fused-SDK call that the host app does not otherwise make. onCreate first initializes
 * the SDK through CommonSdkManger with the shared callBack, then adds the buttons. Every callback
 * and button reports through show, which replaces the single result line. onResume and onPause
 * call controlFlowView with true and false, so the floating view is requested and dropped as the
 * screen comes and goes.
 */
package example.common;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONObject;

import cn.dalvotor.commonsdk.CommonSdkManger;
import cn.dalvotor.commonsdk.api.CommonSdkCallBack;
import cn.dalvotor.commonsdk.api.CommonSdkPermissionCallBack;
import cn.dalvotor.commonsdk.api.CommonSdkRealNameCallBack;
import cn.dalvotor.commonsdk.entry.CommonSdkChargeInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkExtendData;
import cn.dalvotor.commonsdk.entry.CommonSdkInitInfo;
import cn.dalvotor.commonsdk.module.advert.AdvertOrderApi;
import cn.dalvotor.commonsdk.ui.BulletinBoardDialog;
import cn.dalvotor.commonsdk.ui.ProgressUtil;

/**
 * 示例：游戏界面，每个按钮调用一个 app 没有用到的融合 SDK 接口，并把返回的结果显示在上方。
 * 设备上以 {@code start example.common.CommonSdkExampleActivity} 打开。
 */
public class CommonSdkExampleActivity extends Activity {

    /**
     * Holds only the latest message; each show call overwrites the previous text.
     */
    private TextView result;
    /**
     * Vertical container for the result line and every button; button() appends to it, so buttons
     * appear in the order onCreate adds them.
     */
    private LinearLayout buttons;

    /**
     * One callback object for every fused-SDK result on this screen; each method shows a label and
     * the code (0 is success per CommonSdkCallBack), and some also show the result string.
     */
    private final CommonSdkCallBack callBack = new CommonSdkCallBack() {
        @Override public void initOnFinish(String r, int code) { show("初始化: " + code + " " + r); }
        @Override public void loginOnFinish(String r, int code) { show("登录: " + code + " " + r); }
        @Override public void exitViewOnFinish(String r, int code) { show("退出: " + code); }
        @Override public void chargeOnFinish(String r, int code) { show("充值: " + code + " " + r); }
        @Override public void realNameOnFinish(int code) { show("实名: " + code); }
        @Override public void getAdultOnFinish(String r, int code) { show("成年: " + code); }
        @Override public void logoutOnFinish(String r, int code) { show("注销: " + code); }
        @Override public void ReloginOnFinish(String r, int code) { show("重新登录: " + code); }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        result = new TextView(this);
        buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        // The result view is added first so it stays above all buttons appended later.
        buttons.addView(result);
        ScrollView scroll = new ScrollView(this);
        // ScrollView takes a single child, so the whole list goes in as one LinearLayout and
        // scrolls once the buttons outgrow the screen.
        scroll.addView(buttons);
        setContentView(scroll);

        final CommonSdkManger sdk = CommonSdkManger.getInstance();
        // 与游戏一样先初始化融合 SDK
        sdk.initCommonSdk(this, new CommonSdkInitInfo(), callBack);

        // Login passes null info, which CommonSdkLoginInfo allows; showLoginView returns nothing,
        // so any result shown comes from callBack.
        button("登录", v -> sdk.showLoginView(this, null));
        // Real-name results do not go through callBack: this listener receives the JSON object
        // directly.
        button("实名认证", v -> sdk.showRealNameActivity(this, new CommonSdkRealNameCallBack() {
            @Override
            public void OnRealNameResult(JSONObject r) {
                show("实名认证: " + r);
            }
        }));
        // The base URL comes from the dalvotor.server system property, with a fixed fallback;
        // gm.html is appended as is, so a property value must end with a slash.
        button("GM页面", v -> sdk.openGmPage(this,
                System.getProperty("dalvotor.server", "https://sdk-api.example/") + "gm.html"));
        button("切换环境", v -> sdk.go2SwitchEnvironment(this));
        // The clicked button itself is passed as the view argument.
        button("请求数据", v -> sdk.showRequestDataView(this, v));
        // Requests two permissions; either result array may be null, which Arrays.toString prints
        // as "null" rather than throwing.
        button("申请权限", v -> sdk.dalvotorApiApplyforPermission(this,
                new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET},
                new CommonSdkPermissionCallBack() {
                    @Override
                    public void OnPermissionResult(String[] granted, String[] rejected) {
                        show("权限: 允许 " + Arrays.toString(granted) + " 拒绝 " + Arrays.toString(rejected));
                    }
                }));
        // Reads every query getter at click time, so pressing it again after login or payment
        // shows current values.
        button("获取信息", v -> show("用户 " + sdk.getCurrentUserId(this) + " | 渠道 " + sdk.getPlatformChannelName()
                + " | 平台渠道号 " + sdk.getPlatformChanleId(this) + " | KKK渠道号 " + sdk.getChanleId(this)
                + " | 订单 " + sdk.getOrderId() + " | 年龄 " + sdk.getUserAge()
                + " | 版本 " + sdk.getCurrentVersionName() + "/" + sdk.getCurrentCommonSdkVersionName()
                + "/" + sdk.getCommonSDKVersion() + " | 有退出页 " + sdk.hasExitView(this)));
        button("清除激活", v -> {
            // clearActivate takes no callback, so the confirmation text is shown right after the
            // call returns.
            sdk.clearActivate(this);
            show("已清除激活标记");
        });
        // A new charge object is built on each click, so values set during one attempt are not
        // carried into the next.
        button("充值", v -> sdk.showChargeView(this, charge()));
        button("查询订单", v -> AdvertOrderApi.queryOrder(this));
        button("公告板", v -> {
            // Each click builds a new dialog with the platform dialog theme; the OK listener has
            // to dismiss it itself before reporting the close.
            final BulletinBoardDialog board = new BulletinBoardDialog(this, android.R.style.Theme_Dialog);
            board.setSubTitle("1区停机维护公告");
            board.setContentText("今日 02:00-04:00 停机维护，维护期间无法登录。");
            board.setOkBtnListener(b -> {
                board.dismiss();
                show("公告已关闭");
            });
            board.show();
        });
        // The lambda is the cancel listener; its text appears when the user cancels the progress
        // dialog.
        button("进度框", v -> ProgressUtil.show(this, "请稍候", "正在加载…", d -> show("进度框已取消")));
        // Each of the three role reports gets a fresh object from role().
        button("角色信息", v -> sdk.sendExtendDataRoleMsg(this, role()));
        button("角色任务", v -> sdk.sendExtendDataRoleTask(this, role()));
        button("角色荣誉", v -> sdk.sendExtendDataRoleHonor(this, role()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the SDK to show its floating view while this screen is in front; onPause passes
        // false again.
        CommonSdkManger.getInstance().controlFlowView(this, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonSdkManger.getInstance().controlFlowView(this, false);
    }

    /**
     * Amount is in fen per CommonSdkChargeInfo, so 600 is 6.00 yuan; server id 123 and role id 11
     * match role(), so order and role reports describe the same character.
     */
    private CommonSdkChargeInfo charge() {
        CommonSdkChargeInfo info = new CommonSdkChargeInfo();
        info.setAmount(600);
        info.setProductName("元宝");
        info.setProductId("1");
        info.setCallBackInfo("");
        info.setServerId("123");
        info.setRoleId("11");
        info.setRoleName("角色名");
        return info;
    }

    /**
     * Fills role, server, task, honor and profession fields together, so one object suits the
     * role, task and honor reports.
     */
    private CommonSdkExtendData role() {
        CommonSdkExtendData data = new CommonSdkExtendData();
        data.setRoleId("11");
        data.setRoleName("角色名");
        data.setRoleLevel("22");
        data.setServceId("123");
        data.setServceName("服务器名");
        data.setTask_id("1");
        data.setTask_name("主线任务");
        data.setStatus("1");
        data.setHonor_id("1");
        data.setHonor_name("首充");
        data.setProfession("剑士");
        return data;
    }

    /**
     * Appends to buttons, so it must run after onCreate has created that layout.
     */
    private void button(String text, View.OnClickListener listener) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(listener);
        buttons.addView(b);
    }

    /**
     * runOnUiThread runs the update at once on the main thread and posts it otherwise, so SDK
     * callbacks on any thread can call this.
     */
    private void show(final String text) {
        runOnUiThread(() -> result.setText(text));
    }
}
