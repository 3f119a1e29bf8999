/*
 * Hosts a four-tab account screen (hot games, gifts, guides, account) by swapping one view at a
 * time into a central container, tracked on a view stack. onCreate requires a live
 * DalvotorService.mSession, copies it into the static user, builds the pages, selects the start
 * tab from the intent and starts a background task that loads the user's profile. When that task
 * gets a non-null response it fills the profile fields and may open a sub view chosen by the
 * launcher (real-name or recharge-limit page). The back button, close icon and system back key
 * share one order of checks: web view history first, then the sub-view launch mode that ends the
 * activity, then the tab root that finishes, and otherwise a stack pop.
 */
package cn.dalvotor.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalvotor.sdk.api.ApiClientAccount;
import cn.dalvotor.sdk.entry.User;
import cn.dalvotor.sdk.ui.BaseAccountView;
import cn.dalvotor.sdk.ui.accountview.AccountPageView;
import cn.dalvotor.sdk.ui.accountview.GiftPageView;
import cn.dalvotor.sdk.ui.accountview.GongLuePageView;
import cn.dalvotor.sdk.ui.accountview.HotPageView;
import cn.dalvotor.sdk.util.DialogHelper;
import cn.dalvotor.sdk.util.LogUtil;
import cn.dalvotor.sdk.util.ToastUitl;

import java.util.List;
import java.util.Stack;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends Activity implements View.OnClickListener {
    /**
     * Set to the latest created instance at the start of onCreate and handed out by getInstance.
     */
    private static AccountActivity mInstance;
    private LinearLayout parentView;
    private RelativeLayout centerView;// 中央View容器
    public TextView titleView;// 中央View标题
    private LinearLayout accountBottomView;// 底部菜单View
    private HotPageView hotPageView;// 热门游戏View
    private AccountPageView accountPageView;// 帐号View
    private GongLuePageView gongLuePageView;// 游戏攻略View
    private GiftPageView giftPageView;// 游戏礼包View
    /**
     * Built from the session in onCreate; getUserInfo later adds birthday, gender, job, province,
     * city and email.
     */
    public static User user;
    private Drawable icon1On, icon1Off, icon2On, icon2Off, icon3On, icon3Off, icon4On, icon4Off;
    private Button btnHot, btnLibao, btnGonglue, btnAccount, backView;
    private ImageView dalvotor_close;
    /**
     * Text color of the selected tab, read from resources in findViews and applied by
     * changeNavColor.
     */
    private int navColor = 0;
    /**
     * The titles of the four pages, in the order of changePage.
     */
    private String[] tabsString = new String[]{"热门游戏", "游戏礼包", "游戏攻略", "个人中心"};
    public static List<BaseAccountView.OnRefreshView> onRefreshViews;

    /**
     * 0 means no sub view; 1 opens the real-name view and 2 the recharge-limit view, as dispatched
     * in openSubView.
     */
    private int openViewId;// 需要调用的子Viewid
    private String extend;// 实名注册需要的参数

    /**
     * Views shown in centerView, with the top always equal to mCurrentView; changePage pushes
     * without popping, so earlier tab pages stay below in the stack.
     */
    private Stack<View> mViewStack = new Stack<View>();// view栈
    private View mCurrentView;

    /**
     * Opens the given tab with no sub view and no extend value.
     */
    public static void startAccountActivity(Activity activity, int page) {
        startAccountActivity(activity, page, 0, null);
    }

    /**
     * 启动AccountActivity
     *
     * @param activity
     * @param page       切换到具体的某一页
     * @param openViewId 选择是否打开第二级View
     */
    public static void startAccountActivity(Activity activity, int page, int openViewId, String extend) {
        // Request code 0; a result is only set by finishResult.
        Intent intent = new Intent(activity, AccountActivity.class);
        intent.putExtra("page_index", page);
        // Extras are added only when meaningful, so onCreate falls back to its defaults of 0 and
        // null.
        if (0 != openViewId) {
            intent.putExtra("open_view", openViewId);
        }

        if (!TextUtils.isEmpty(extend)) {
            intent.putExtra("extend", extend);
        }

        activity.startActivityForResult(intent, 0);
    }

    public static AccountActivity getInstance() {
        return mInstance;
    }

    /**
     * Holds the most recent profile task so onDestroy can cancel it.
     */
    getUserInfo getUserInfo;
    Dialog loadDialog;
    /**
     * True once openSubView has dispatched; from then on back and close end the activity instead
     * of walking the stack.
     */
    boolean isOpenSubView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before the session check, so even an instance that finishes at once is
        // returned by getInstance.
        mInstance = this;
        isOpenSubView = false;
        // Layouts, ids, colors and drawables are all looked up by name at runtime with
        // getIdentifier rather than through R constants.
        setContentView(getResources().getIdentifier("dalvotor_account", "layout", getPackageName()));

        // Without a session, the activity finishes before any view is bound or any task started.
        if (DalvotorService.mSession == null) {
            finish();
            return;
        }

        openViewId = getIntent().getIntExtra("open_view", 0);
        if (getIntent().hasExtra("extend")) {
            extend = getIntent().getStringExtra("extend");
        }

        // The uid comes from the session's sessionId.
        user = new User();
        user.setUid(DalvotorService.mSession.sessionId);
        user.setName(DalvotorService.mSession.userName);
        user.setMobile(DalvotorService.mSession.mobile);
        user.setChargeLimit(DalvotorService.mSession.chargeLimit);
        user.setChargeLimitViewCfg(DalvotorService.mSession.chargeLimitViewCfg);
        user.setRealNameStatus(DalvotorService.mSession.realNameStatus);

        // Order matters: initViews writes titleView, which findViews binds, and changePage needs
        // the icons loaded by initDrawables.
        findViews();
        initViews();
        initDrawables();

        int pageIndex = getIntent().getIntExtra("page_index", 0);// 传递 到第几页面
        // For example, page_index 3 pushes accountPageView on top of the hotPageView pushed by
        // initViews, leaving two views on the stack.
        changePage(pageIndex);

        getUserInfo = new getUserInfo();
        // Runs on a new cached thread pool rather than AsyncTask's default serial executor.
        getUserInfo.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * 初始各个主面板的View
     */
    private void findViews() {
        parentView = (LinearLayout) findViewById(getResources().getIdentifier("dalvotor_parent", "id", getPackageName()));
        centerView = (RelativeLayout) findViewById(getResources().getIdentifier("dalvotor_center_view", "id",
                getPackageName()));
        titleView = (TextView) findViewById(getResources().getIdentifier("dalvotor_title", "id", getPackageName()));
        accountBottomView = (LinearLayout) findViewById(getResources().getIdentifier("dalvotor_account_bottom", "id",
                getPackageName()));
        backView = (Button) findViewById(getResources().getIdentifier("dalvotor_back", "id", getPackageName()));
        dalvotor_close = (ImageView) findViewById(getResources().getIdentifier("dalvotor_close", "id", getPackageName()));

        btnHot = (Button) findViewById(getResources().getIdentifier("dalvotor_btn_hot", "id", getPackageName()));
        btnLibao = (Button) findViewById(getResources().getIdentifier("dalvotor_btn_libao", "id", getPackageName()));
        btnGonglue = (Button) findViewById(getResources().getIdentifier("dalvotor_btn_gonglue", "id", getPackageName()));
        btnAccount = (Button) findViewById(getResources().getIdentifier("dalvotor_btn_account", "id", getPackageName()));

        backView.setOnClickListener(this);
        dalvotor_close.setOnClickListener(this);
        btnHot.setOnClickListener(this);
        btnLibao.setOnClickListener(this);
        btnGonglue.setOnClickListener(this);
        btnAccount.setOnClickListener(this);
        navColor = getResources().getColor(getResources().getIdentifier("dalvotor_gonelue_nav", "color", getPackageName()));
    }

    /**
     * 初始各个面页的View
     */
    private void initViews() {
        hotPageView = new HotPageView(this);
        accountPageView = new AccountPageView(this);
        gongLuePageView = new GongLuePageView(this);
        giftPageView = new GiftPageView(this);
        giftPageView.setOnClickListener(this);

        hotPageView.setActivity(this);
        accountPageView.setActivity(this);
        gongLuePageView.setActivity(this);
        giftPageView.setActivity(this);

        // The hot games page always sits at the bottom of the stack.
        mCurrentView = hotPageView;
        pushView2Stack(mCurrentView);

        titleView.setText(tabsString[0]);
    }

    /**
     * centerView holds only one child: the old view is removed and unfocused, the new one pushed,
     * shown and focused.
     */
    public void pushView2Stack(View v) {
        centerView.removeAllViews();

        if (mViewStack.size() > 0) {
            mViewStack.peek().clearFocus();
        }

        mViewStack.push(v);
        mCurrentView = v;
        centerView.addView(v);
        v.requestFocus();
    }

    /**
     * Needs more than one view on the stack; with one or none it finishes the activity and returns
     * null.
     */
    public View popViewFromStack() {
        if (mViewStack.size() > 1) {
            try {
                // Gives the page being left a chance to refresh; any exception is printed and the
                // pop continues.
                if (mCurrentView instanceof BaseAccountView) {
                    ((BaseAccountView) mCurrentView).refreshView();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            mViewStack.pop().clearFocus();
            View v = mViewStack.peek();
            mCurrentView = v;
            centerView.removeAllViews();
            centerView.addView(v);
            v.requestFocus();

            // Coming back to the account page restores its title and reloads its content.
            if (mCurrentView == accountPageView) {
                setTitle(tabsString[3]);
                accountPageView.refreshView();
            }

            return v;
        } else {
            finish();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v == btnHot) {
            changePage(0);
        } else if (v == btnLibao) {
            changePage(1);
        } else if (v == btnGonglue) {
            changePage(2);
        } else if (v == btnAccount) {
            changePage(3);
        } else if (backView == v) {
            // On the web page, back steps through browser history before leaving the page.
            if (BaseAccountView.webViewPage != null && mCurrentView == BaseAccountView.webViewPage && accountPageView.webViewPage.webView.canGoBack()) {
                accountPageView.webViewPage.webView.goBack();
                return;
            }

            // When launched to open a sub view, back ends the activity; for the real-name view
            // with realNameStatus 1 it also returns code 0 through finishResult.
            if (isOpenSubView) {
                if (openViewId != 1) {
                    finish();
                } else {
                    if (user.getRealNameStatus() == 1) {
                        finishResult(0);
                    } else {
                        finish();
                    }
                }

                return;
            }

            // On any tab root back finishes the activity; deeper views are popped and the bottom
            // bar is shown again.
            if (mCurrentView == hotPageView || mCurrentView == accountPageView || mCurrentView == gongLuePageView || mCurrentView == giftPageView) {

                finish();
            } else {
                popViewFromStack();
                showBottom();
            }
        } else if (v == dalvotor_close) {
            // In sub-view launch mode, close behaves exactly like back.
            if (isOpenSubView) {
                if (openViewId != 1) {
                    finish();
                } else {
                    if (user.getRealNameStatus() == 1) {
                        finishResult(0);
                    } else {
                        finish();
                    }
                }

                return;
            }

            // With web history left, close pops the web page instead of finishing.
            if (BaseAccountView.webViewPage != null && mCurrentView == BaseAccountView.webViewPage && accountPageView.webViewPage.webView.canGoBack()) {
                popViewFromStack();
                showBottom();
                return;
            }

            // In every other case close finishes the activity whatever the stack depth.
            finish();
        }
    }

    /**
     * 打开子view
     */
    public void openSubView() {
        // Runs at most once per onCreate: nothing happens when no sub view was requested or one
        // was already opened.
        if (openViewId == 0) {
            return;
        }

        if (isOpenSubView) {
            return;
        }

        // Set before the dispatch, so back and close switch to finishing mode even for cases 3 and
        // default, which open nothing.
        isOpenSubView = true;

        switch (openViewId) {
            case 1:// 实名注册View
                if (accountPageView != null) {
                    // The real-name view receives the extend value taken from the launching
                    // intent.
                    accountPageView.gotoRealNameView(extend);
                }
                break;

            case 2:// 充值金额限制View
                if (accountPageView != null) {
                    accountPageView.gotoRechargeLimitView();
                }
                break;
            case 3:
                break;
            default:
                break;
        }
    }

    public void gotoUpdatePWD() {
        if (accountPageView != null) {
            accountPageView.gotoUpdatePWD();
        }
    }

    /**
     * Results from activities started here are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The result code passed to setResult is always 0; the outcome travels in the "code" extra.
     */
    public void finishResult(int code) {
        Intent intent = new Intent();
        intent.putExtra("code", code);
        setResult(0, intent);
        finish();
    }

    /**
     * 隐藏底部
     */
    public void hideBottom() {
        // Hides the bottom bar only when it is visible; showBottom below is the mirror case.
        if (accountBottomView.getVisibility() == View.VISIBLE) {
            accountBottomView.setVisibility(View.GONE);
        }
    }

    public void showBottom() {
        if (accountBottomView.getVisibility() == View.GONE) {
            accountBottomView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Checked in the same order as the back button: web history, then sub-view mode, then tab
        // root.
        if (BaseAccountView.webViewPage != null && mCurrentView == BaseAccountView.webViewPage
                && accountPageView.webViewPage.webView.canGoBack()) {
            accountPageView.webViewPage.webView.goBack();
            return;
        }

        if (isOpenSubView) {
            if (openViewId != 1) {
                finish();
            } else {
                if (user.getRealNameStatus() == 1) {
                    finishResult(0);
                } else {
                    finish();
                }
            }

            return;
        }
        if (mCurrentView == hotPageView || mCurrentView == giftPageView || mCurrentView == gongLuePageView
                || mCurrentView == accountPageView) {
            super.onBackPressed();
        } else {
            // An open picker on the info update view is dismissed first, without popping the
            // stack.
            if (accountPageView.infoUpdateView != null && accountPageView.infoUpdateView.pvOptions != null
                    && accountPageView.infoUpdateView.pvOptions.isShowing()) {
                accountPageView.infoUpdateView.pvOptions.dismiss();
                return;
            }

            // Leaving an account sub view resets the flag and restores the account title.
            if (accountPageView != null && accountPageView.isSubView) {
                accountPageView.isSubView = false;
                titleView.setText(tabsString[3]);
            }

            // Reloads the profile while the email view is shown; this run uses the default
            // executor, and its closing openSubView call does nothing once a sub view is open.
            if (accountPageView.isShowEmailView) {
                getUserInfo = new getUserInfo();
                getUserInfo.execute();
            }

            popViewFromStack();
            showBottom();
        }
    }

    /**
     * 切换各面页
     *
     * @param page
     */
    private void changePage(int page) {
        // A page outside 0 to 3 pushes nothing, but changeNavColor still resets every tab to its
        // off state and the bottom bar is shown.
        switch (page) {
            case 0:
                pushView2Stack(hotPageView);
                LogUtil.setMenulog(this, 0);
                break;
            case 1:
                pushView2Stack(giftPageView);
                LogUtil.setMenulog(this, 1);
                break;
            case 2:
                pushView2Stack(gongLuePageView);
                LogUtil.setMenulog(this, 2);
                break;
            case 3:
                pushView2Stack(accountPageView);
                LogUtil.setMenulog(this, 3);
                break;
        }

        changeNavColor(page);
        showBottom();
    }

    /**
     * 改变导航的颜色
     *
     * @param position
     */
    private void changeNavColor(int position) {
        // Every tab is first reset to black with its off icon, so exactly one tab is highlighted
        // afterwards for pages 0 to 3.
        btnHot.setTextColor(Color.BLACK);
        btnHot.setCompoundDrawables(null, icon1Off, null, null);
        btnLibao.setTextColor(Color.BLACK);
        btnLibao.setCompoundDrawables(null, icon2Off, null, null);
        btnGonglue.setTextColor(Color.BLACK);
        btnGonglue.setCompoundDrawables(null, icon3Off, null, null);
        btnAccount.setTextColor(Color.BLACK);
        btnAccount.setCompoundDrawables(null, icon4Off, null, null);

        switch (position) {
            case 0:
                titleView.setText(tabsString[0]);
                btnHot.setTextColor(navColor);
                btnHot.setCompoundDrawables(null, icon1On, null, null);
                break;
            case 1:
                titleView.setText(tabsString[1]);
                btnLibao.setTextColor(navColor);
                btnLibao.setCompoundDrawables(null, icon2On, null, null);
                break;
            case 2:
                titleView.setText(tabsString[2]);
                btnGonglue.setTextColor(navColor);
                btnGonglue.setCompoundDrawables(null, icon3On, null, null);
                break;

            case 3:
                titleView.setText(tabsString[3]);
                btnAccount.setTextColor(navColor);
                btnAccount.setCompoundDrawables(null, icon4On, null, null);
                break;
        }
    }

    /**
     * 初始化各图标
     */
    private void initDrawables() {
        icon1On = getResources().getDrawable(getResources().getIdentifier("dalvotor_home_hots_on", "drawable", getPackageName()));
        icon2On = getResources().getDrawable(getResources().getIdentifier("dalvotor_home_gifts_on", "drawable", getPackageName()));
        icon3On = getResources().getDrawable(getResources().getIdentifier("dalvotor_home_gonglue_on", "drawable", getPackageName()));
        icon4On = getResources().getDrawable(getResources().getIdentifier("dalvotor_home_account_on", "drawable", getPackageName()));

        icon1Off = getResources().getDrawable(getResources().getIdentifier("dalvotor_home_hots_off", "drawable", getPackageName()));
        icon2Off = getResources().getDrawable(getResources().getIdentifier("dalvotor_home_gifts_off", "drawable", getPackageName()));
        icon3Off = getResources().getDrawable(getResources().getIdentifier("dalvotor_home_gonglue_off", "drawable", getPackageName()));
        icon4Off = getResources().getDrawable(getResources().getIdentifier("dalvotor_home_account_off", "drawable", getPackageName()));

        setDrawableBounds(icon1On);
        setDrawableBounds(icon2On);
        setDrawableBounds(icon3On);
        setDrawableBounds(icon4On);
        setDrawableBounds(icon1Off);
        setDrawableBounds(icon2Off);
        setDrawableBounds(icon3Off);
        setDrawableBounds(icon4Off);
    }

    private void setDrawableBounds(Drawable drawable) {
        // setCompoundDrawables draws with the drawable's own bounds, so each icon gets bounds of
        // its minimum size here.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Fetches the profile off the main thread and shows a progress dialog on the main thread while
     * it runs.
     */
    class getUserInfo extends AsyncTask<Integer, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();

            if (isCancelled()) {
                return;
            }

            loadDialog = DialogHelper.showProgress(AccountActivity.this, "", false);
            loadDialog.show();
        }

        @Override
        protected String doInBackground(Integer... params) {
            if (isCancelled()) {
                return null;
            }

            // Returns the raw JSON response, or null when the request fails.
            return ApiClientAccount.getInstance(AccountActivity.this).userInfo();
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before the cancel check so it cannot stay on screen.
            if (loadDialog != null) {
                loadDialog.dismiss();
            }

            if (isCancelled()) {
                return;
            }

            // A null response shows a toast; a non-zero code shows the server's msg; code 0 parses
            // the data payload.
            if (result == null) {
                ToastUitl.ToastMessage(AccountActivity.this, "获取用户信息失败");
            } else {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getInt("code") != 0) {
                        ToastUitl.ToastMessage(AccountActivity.this, resultJson.getString("msg"));
                    } else {
                        // getString throws JSONException on a missing key, which skips the
                        // remaining fields and the email view refresh; the exception is only
                        // printed.
                        String data = ApiClientAccount.getInstance(AccountActivity.this).parseJsonData(result);
                        JSONObject json = new JSONObject(data);
                        user.birthday = json.getString("birthday");
                        user.gender = json.getString("sex");
                        user.job = json.getString("occupation");
                        user.province = json.getString("province");
                        user.city = json.getString("city");
                        user.setEmail(json.getString("email"));
                        if (accountPageView != null && accountPageView.bindEmailView != null &&
                                accountPageView.isShowEmailView) {
                            accountPageView.bindEmailView.refreshView();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after any non-null response, even one with an error code or a parse
                // failure, but not after a null one.
                openSubView();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getUserInfo != null) {
            // Only the task held in getUserInfo is cancelled; once cancelled, AsyncTask calls
            // onCancelled instead of onPostExecute.
            getUserInfo.cancel(true);
        }
    }
}
