/*
 * Shows the saved account with a loading animation. Once the posted start runs, it logs in in the
 * background using the session's stored name and password. If the result handler reports failure,
 * or the user taps change account, switchAccount marks the view as switched and cancels the task.
 * It also clears the login state and session in DalvotorService, reloads the stored user and fires
 * a synthetic click tagged jump-to-login through the shared listener. isSwitched stops a later
 * autoLogin call from starting a task after a switch or cancelTask.
 */
package cn.dalvotor.sdk.ui.stackview;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalvotor.sdk.DalvotorService;
import cn.dalvotor.sdk.LoginActivity;
import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.util.ResIdManger;
import cn.dalvotor.commonsdk.util.log.FLogger;

import java.util.concurrent.Executors;

public class AutoLoginView extends BaseStackView {
    private Activity mContext;
    private boolean isSwitched;
    private View.OnClickListener listener;
    private AsyncTask<Integer, Void, String> autoLoginTask;

    public AutoLoginView(final Activity context, View.OnClickListener listener) {
        super(context, "dalvotor_login_auto");
        this.listener = listener;
        mContext = context;
        initView(context, listener);
        // Posting defers the start until the view's message-queue turn, so the constructor returns
        // before any login begins.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                autoLogin(context);
            }
        });
    }

    private void initView(Activity context, View.OnClickListener listener) {
        // 账号信息
        TextView userName = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_login_auto_username"));
        ImageView userIcon = (ImageView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_login_auto_usericon"));
        if (DalvotorService.mSession != null) {
            userName.setText(DalvotorService.mSession.userName);
        }
        // 加载动画
        ImageView loadingImg = (ImageView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_loading_img"));
        // The loading image's drawable must be an AnimationDrawable, or this cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImg.getDrawable();
        animationDrawable.start();
        // 切换账号
        TextView changeAccount = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_login_auto_change_account"));
        changeAccount.setTag(LoginActivity.OPERATE_SWITCH_ACCOUNT);
        changeAccount.setOnClickListener(listener);
    }


    public void autoLogin(Activity ac) {
        // After switchAccount or cancelTask has set isSwitched, this does nothing, including when
        // the posted start runs late.
        if (!isSwitched) {
            autoLoginTask = new AutoLogin();
            // Runs the task on a cached thread pool instead of the serial default executor.
            autoLoginTask.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    public void switchAccount(Activity ac) {
        FLogger.d("切换帐号");
        isSwitched = true;
        if (autoLoginTask != null) {
            autoLoginTask.cancel(true);
        }
        // The session is cleared before autoLoadUser runs, and the task is cancelled before that,
        // so its request cannot act on the old session afterwards.
        DalvotorService.isLogin = false;
        DalvotorService.mSession = null;
        DalvotorService.autoLoadUser(ac);

        // A throwaway View carrying the tag sends the switch through the same listener path as a
        // real button press.
        View view = new View(ac);
        view.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_LOGIN);
        view.setOnClickListener(listener);
        view.performClick();
    }

    /**
     * 自动登录
     */
    class AutoLogin extends AsyncTask<Integer, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            // With no session, the task returns an empty string without calling the server, and
            // onPostExecute passes that string to the result handler.
            if (DalvotorService.mSession == null) {
                return "";
            }
            FLogger.d("自动登录");
            // Uses the blocking login overload, which returns the raw reply instead of taking a
            // callback.
            return ApiClient.getInstance(mContext).login(DalvotorService.mSession.userName, DalvotorService.mSession.password);
        }

        @Override
        protected void onPostExecute(String s) {
            // AsyncTask calls onCancelled instead of this after cancel(true), so a cancelled task
            // never triggers a switch. A false result falls through to switchAccount and the login
            // screen.
            boolean loginResult = dealLoginOrRegisterResult(6, mContext, s, listener);
            if (!loginResult) {
                switchAccount(mContext);
            }
        }
    }

    /**
     * 自动微信登录
     */
    class AutoWxLogin extends AsyncTask<Integer, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            if (DalvotorService.mSession == null) {
                return "";
            }
            FLogger.d("自动微信登录");
            // Uses the session's unionid unless it is empty or the literal text "null", in which
            // case it falls back to the stored user name.
            String unionId = (!(TextUtils.isEmpty(DalvotorService.mSession.unionid)) && !(DalvotorService.mSession.unionid.equals("null"))) ? DalvotorService.mSession.unionid : DalvotorService.mSession.userName;
            return ApiClient.getInstance(mContext).wxLogin(DalvotorService.mSession.userName, DalvotorService.mSession.password, unionId, DalvotorService.mSession.ext);
        }

        @Override
        protected void onPostExecute(String s) {
            // Reads the session's ext field again at post time and passes it to the Wx result
            // handler alongside the reply.
            boolean loginResult = dealWxLoginOrRegisterResult(6, mContext, s, DalvotorService.mSession.ext, listener);
            if (!loginResult) {
                switchAccount(mContext);
            }
        }
    }

    /**
     * 取消后台异步线程的执行
     */
    public void cancelTask() {
        // Setting isSwitched first also blocks a posted autoLogin that has not run yet, not just a
        // task already in flight.
        isSwitched = true;
        if (autoLoginTask != null) {
            autoLoginTask.cancel(true);
        }
    }
}
