/*
 * Hosts the SDK's login and registration flow in one activity, swapping one stacked view at a time
 * into a single FrameLayout. Each child view is built with this activity as its click listener,
 * and every clickable control carries an Integer tag that onClick maps to one of the OPERATE_
 * constants. onClick then either swaps to another view or calls the action method on the view that
 * owns that control. onNewIntent and onActivityResult bring back results from WeChat login and
 * from real-name verification. onBackPressed only reacts on the auto-login screen.
 */
package cn.dalvotor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.dalvotor.sdk.api.WxResultCallBack;
import cn.dalvotor.sdk.ui.stackview.AccountLoginView;
import cn.dalvotor.sdk.ui.stackview.AccountRealNameRegisterView;
import cn.dalvotor.sdk.ui.stackview.AccountRegisterView;
import cn.dalvotor.sdk.ui.stackview.AutoLoginView;
import cn.dalvotor.sdk.ui.stackview.BaseStackView;
import cn.dalvotor.sdk.ui.stackview.PasswordForgetUpdateView;
import cn.dalvotor.sdk.ui.stackview.PhoneLoginView;
import cn.dalvotor.sdk.ui.stackview.PhoneRealNameRegisterView;
import cn.dalvotor.sdk.ui.stackview.PhoneRegisterView;
import cn.dalvotor.sdk.ui.stackview.RealNameView;
import cn.dalvotor.sdk.util.Logger;
import cn.dalvotor.sdk.util.ResIdManger;
import cn.dalvotor.commonsdk.util.SpUtils;
import cn.dalvotor.sdk.util.ToastUitl;

public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Each screen is created the first time it is needed and kept, so returning to a screen reuses
	 * the same instance and whatever state it still holds.
	 */
	private AutoLoginView autoLoginView;
	private AccountLoginView accountLoginView;
	private PhoneLoginView phoneLoginView;
	private AccountRegisterView accountRegisteView;
	private PhoneRegisterView phoneRegisteView;
	private PasswordForgetUpdateView passwordForgetUpdateView;
	private RealNameView realNameView;
	private AccountRealNameRegisterView accountRealNameRegisteView;
	private PhoneRealNameRegisterView phoneRealNameRegisterView;
	private FrameLayout containerView;
	/**
	 * Tracks which view replaceView last installed; onBackPressed reads it.
	 */
	private BaseStackView currentView;
	/**
	 * A BaseStackView without its own layout, used as a backdrop for the login notice, the
	 * real-name prompt and the post-verification success step.
	 */
	private BaseStackView emptyView;
	// 切换账号
	public static final int OPERATE_SWITCH_ACCOUNT = 1;
	// 手机号登录
	public static final int OPERATE_JUMP_PHONE_LOGIN = 2;
	// 选择账号登录
	public static final int OPERATE_SELECT_ACCOUNT = 3;
	// 进入忘记密码画面
	public static final int OPERATE_JUMP_FORGET_PASSWORD = 4;
	// 帐号登录
	public static final int OPERATE_ACCOUNT_LOGIN = 5;
	// 进入帐号注册画面
	public static final int OPERATE_JUMP_ACCOUNT_REGISTER = 6;
	// 客服中心
	public static final int OPERATE_HELP = 7;
	// 手机号注册
	public static final int OPERATE_JUMP_PHONE_REGISTER = 8;
	// 声明注册协议
	public static final int OPERATE_DECLARE_REGISTER_AGREEMENT = 9;
	// 帐号注册
	public static final int OPERATE_ACCOUNT_REGISTER = 10;
	// 进入帐号登录画面
	public static final int OPERATE_JUMP_ACCOUNT_LOGIN = 11;
	// 获取验证码
	public static final int OPERATE_GET_CODE = 12;
	//手机登录
	public static final int OPERATE_PHONE_LOGIN = 13;
	//手机号注册
	public static final int OPERATE_PHONE_REGISTER = 14;
	//进入实名注册界面
	public static final int OPERATE_JUMP_ACCOUNT_REAL_NAME_REGISTER = 15;
	//进入实名注册界面
	public static final int OPERATE_JUMP_PHONE_REAL_NAME_REGISTER = 16;
	//帐号实名注册
	public static final int OPERATE_ACCOUNT_REAL_NAME_REGISTER = 17;
	//手机号实名注册
	public static final int OPERATE_PHONE_REAL_NAME_REGISTER = 18;
	//跳转到实名认证添加界面(没有实名)
	public static final int OPERATE_JUMP_REAL_NAME_ADD_REGISTER = 19;
	//跳转到帐号中心的实名认证
	public static final int OPERATE_JUMP_REAL_NAME_ADD_LOGIN = 20;
	//提交实名认证
	public static final int OPERATE_REAL_NAME_ADD = 21;
	//显示登陆声明
	public static final int OPERATE_SHOW_LOGIN_NOTICE = 22;
	//显示实名认证
	public static final int OPERATE_SHOW_LOGIN_REAL_NAME = 23;
	//微信登录
	public static final int OPERATE_SHOW_LOGIN_WX = 24;
	/**
	 * Submits the new password from the forgot-password view.
	 */
	public static final int OPERATE_FORGET_PASSWORD_UPDATE = 25;
	//隐私声明
	public static final int OPERATE_DECLARE_REGISTER_SECRET = 91;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		containerView = new FrameLayout(this);
        // The "type" extra equal to 1 forces the account-login screen even when a session exists;
        // otherwise an existing session goes straight to auto-login.
        if (DalvotorService.mSession == null || getIntent().getIntExtra("type", 0) == 1) {
        	DalvotorService.autoLoadUser(this);
        	// Counter 1 is the account-login screen, the same counter used when jumping back to it
        	// from other views.
        	recordLog(this, 1);
        	accountLoginView = new AccountLoginView(this, this);
        	replaceView(accountLoginView);
        } else {
        	autoLoginView = new AutoLoginView(this, this);
        	replaceView(autoLoginView);
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Activity已经实例化过，再被调用是onNewIntent会被调用
		Bundle bundleExtra = intent.getBundleExtra("bundle");
		// Only a bundle with a non-empty access-token result is handled; the user-info result is
		// passed along as is.
		if (bundleExtra != null && !TextUtils.isEmpty(bundleExtra.getString("accessTokenResult"))) {
			accountLoginView.wxResultLogin(this,bundleExtra.getString("accessTokenResult"), bundleExtra.getString("userInfoResult"));
		}
	}
	
	/**
	 * Replaces whatever is shown with the given view's contentView and re-applies the same
	 * container as the content view on every call.
	 */
	private void replaceView(BaseStackView newView) {
		containerView.removeAllViews();
		containerView.addView(newView.contentView);
		setContentView(containerView);
		containerView.requestFocus();
        currentView = newView;
        // Only these three views get a transparent container background, which lets them appear as
        // overlays. Nothing here resets the colour, so it stays transparent for views shown
        // afterwards.
        if (currentView == autoLoginView || currentView == realNameView || currentView == emptyView) {
        	containerView.setBackgroundColor(Color.parseColor("#00000000"));
        }
	}
	
	@Override
	public void onClick(View v) {
		// Every tag delivered here must be an Integer; a missing or differently typed tag fails on
		// this cast.
		int operateTag = ((Integer) v.getTag()).intValue();
		switch (operateTag) {
		// 切换账号
		case OPERATE_SWITCH_ACCOUNT:{
			// Action cases check that the owning view exists, because a click can only come from a
			// view that has already been built.
			if (autoLoginView != null) {
				autoLoginView.switchAccount(this);
			}
			break;
		}
		// 手机号登录
		case OPERATE_JUMP_PHONE_LOGIN:{
			recordLog(this, 3);
			if (phoneLoginView == null) {
				phoneLoginView = new PhoneLoginView(this, this);
			}
			replaceView(phoneLoginView);
			break;
		}
		// 选择账号
		case OPERATE_SELECT_ACCOUNT:{
			if (accountLoginView != null) {
				accountLoginView.selectAccount(this);
			}
			break;
		}
		// 进入忘记密码
		case OPERATE_JUMP_FORGET_PASSWORD:{
			recordLog(this, 5);
			if (passwordForgetUpdateView == null) {
				passwordForgetUpdateView = new PasswordForgetUpdateView(this, this);
			}
			replaceView(passwordForgetUpdateView);
			break;
		}
		// 登录
		case OPERATE_ACCOUNT_LOGIN:{
			if (accountLoginView != null) {
				accountLoginView.accountLogin(this);
			}
			break;
		}
		// 进入帐号注册
		case OPERATE_JUMP_ACCOUNT_REGISTER:{
			recordLog(this, 2);
			if (accountRegisteView == null) {
				accountRegisteView = new AccountRegisterView(this, this);
			}
			replaceView(accountRegisteView);
			break;
		}
		// 客服中心
		case OPERATE_HELP:{
			recordLog(this, 6);
			// The help page opens like the agreement and privacy pages.
			startActivity(new Intent(this, WebviewPageActivity.class).putExtra("webview_url", DalvotorService.initResult.getHelpUrl()));
			break;
		}
		// 进入手机号注册
		case OPERATE_JUMP_PHONE_REGISTER:{
			recordLog(this, 4);
			if (phoneRegisteView == null) {
				phoneRegisteView = new PhoneRegisterView(this, this);
			}
			replaceView(phoneRegisteView);
			break;
		}
		// 声明注册协议
		case OPERATE_DECLARE_REGISTER_AGREEMENT:{
			recordLog(this, 7);
			Intent intent = new Intent(this, WebviewPageActivity.class);
			intent.putExtra("webview_url", DalvotorService.initResult.getAgreementUrl());
	        intent.putExtra("flag", 1);
	        startActivity(intent);
			break;
		}
		// 账号注册
		case OPERATE_ACCOUNT_REGISTER:{
			if (accountRegisteView != null) {
				accountRegisteView.accountRegister(this);
			}
			break;
		}
		// 账号登录
		case OPERATE_JUMP_ACCOUNT_LOGIN:{
			recordLog(this, 1);
			if (accountLoginView == null) {
				accountLoginView = new AccountLoginView(this, this);
			}
			replaceView(accountLoginView);
			break;
		}
		// 获取验证码
		case OPERATE_GET_CODE:{
			// Four screens share this tag, so the clicked button's resource id, looked up by name
			// on each click, picks which view starts its code countdown.
			int id = v.getId();
			if (id == ResIdManger.getResId(this, "id", "dalvotor_login_phone_get_code")) {
				phoneLoginView.waitCode(this);
			} else if (id == ResIdManger.getResId(this, "id", "dalvotor_register_phone_get_code")) {
				phoneRegisteView.waitCode(this);
			} else if (id == ResIdManger.getResId(this, "id", "dalvotor_register_real_name_phone_get_code")) {
				phoneRealNameRegisterView.waitCode(this);
			} else if (id == ResIdManger.getResId(this, "id", "dalvotor_password_forget_get_code")) {
				passwordForgetUpdateView.waitCode(this);
			}
			break;
		}
		// 手机登录
		case OPERATE_PHONE_LOGIN:{
			if (phoneLoginView != null) {
				phoneLoginView.phoneLogin(this);
			}
			break;
		}
		// 手机注册
		case OPERATE_PHONE_REGISTER:{
			if (phoneRegisteView != null) {
				phoneRegisteView.phoneRegister(this);
			}
			break;
		}
		// 进入实名注册(帐号登录界面)
		case OPERATE_JUMP_ACCOUNT_REAL_NAME_REGISTER:{
			// Uses the same counters as the plain register jumps (2 here, 4 below), so real-name
			// and plain registration are counted together.
			recordLog(this, 2);
			if (accountRealNameRegisteView == null) {
				accountRealNameRegisteView = new AccountRealNameRegisterView(this, this);
			}
			replaceView(accountRealNameRegisteView);
			break;
		}
		// 进入实名注册(手机登录界面)
		case OPERATE_JUMP_PHONE_REAL_NAME_REGISTER:{
			recordLog(this, 4);
			if (phoneRealNameRegisterView == null) {
				phoneRealNameRegisterView = new PhoneRealNameRegisterView(this, this);
			}
			replaceView(phoneRealNameRegisterView);
			break;
		}
		// 帐号 实名 注册
		case OPERATE_ACCOUNT_REAL_NAME_REGISTER:{
			if (accountRealNameRegisteView != null) {
				accountRealNameRegisteView.realNameRegister(this);
			}
			break;
		}
		// 手机号 实名 注册
		case OPERATE_PHONE_REAL_NAME_REGISTER:{
			if (phoneRealNameRegisterView != null) {
				phoneRealNameRegisterView.realNameRegister(this);
			}
			break;
		}
		// 跳转到实名界面
		case OPERATE_JUMP_REAL_NAME_ADD_REGISTER:{
			if (realNameView == null) {
				realNameView = new RealNameView(this, this);
			}
			// Set on every jump, because the view instance is reused between visits.
			realNameView.realNameType = 1;
			replaceView(realNameView);
			break;
		}
		case OPERATE_JUMP_REAL_NAME_ADD_LOGIN:{
			AccountActivity.startAccountActivity(this, 3, 1,"2");
			break;
		}
		// 开始认证
		case OPERATE_REAL_NAME_ADD:{
			if (realNameView != null) {
				realNameView.addRealName(this);
			}
			break;
		}
		case OPERATE_SHOW_LOGIN_NOTICE:{
			if (emptyView == null) {
				emptyView = new BaseStackView(this);
			}
			// The backdrop is installed before the notice is shown, so the notice appears over the
			// transparent container.
			replaceView(emptyView);
			emptyView.showLoginNotice(this);
			break;
		}
		case OPERATE_SHOW_LOGIN_REAL_NAME:{
			if (emptyView == null) {
				emptyView = new BaseStackView(this);
			}
			replaceView(emptyView);
			emptyView.showLoginRealName(this, this);
			break;
		}
		case OPERATE_SHOW_LOGIN_WX:{
			if (accountLoginView != null) {
				accountLoginView.wxaccountLogin(this);
			}
			break;
		}
		case OPERATE_FORGET_PASSWORD_UPDATE:{
			if (passwordForgetUpdateView != null) {
				passwordForgetUpdateView.updatePwd(this);
			}
			break;
		}
		// Opens the privacy page the same way the agreement page is opened, with flag 1, but
		// without incrementing a counter.
		case OPERATE_DECLARE_REGISTER_SECRET:{
			Intent intent = new Intent(this, WebviewPageActivity.class);
			intent.putExtra("webview_url", DalvotorService.initResult.getSecretUrl());
	        intent.putExtra("flag", 1);
	        startActivity(intent);
			break;
		}
		default:
			break;

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 with a non-null result counts as a successful verification. Any other
		// combination, including other request codes or a cancelled result with no data, shows the
		// real-name prompt again.
		if (requestCode == 0 && data != null) {
			// 实名认证成功
			Logger.d("实名验证成功");
			if (emptyView == null) {
				emptyView = new BaseStackView(this);
			}
			replaceView(emptyView);
			// The activity is passed both as the context and as the click listener, so buttons
			// inside the success step dispatch through onClick.
			emptyView.notifyLoginSuccess(this, this);
		} else {
			Logger.d("实名验证失败");
			if (emptyView == null) {
				emptyView = new BaseStackView(this);
			}
			replaceView(emptyView);
			emptyView.showLoginRealName(this, this);
		}
	}
	
	/**
	 * Keeps a per-screen visit count in shared preferences under the key "log2_" plus the type. It
	 * reads the stored count and writes it back plus one, so type 3 stored at 4 becomes 5 under
	 * "log2_3".
	 */
	private void recordLog(Context ctx, int type) {
		int count = SpUtils.getIntValue(ctx, "log2_" + type);
		SpUtils.setIntValue(ctx, "log2_" + type, count + 1);
	}
	
	public class WxResultCallBackListener implements WxResultCallBack {

		@Override
		public void onFinish(String accessTokenResult, String userInfoResult) {
			
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// The back key never reaches the default handling, so it does not close this activity. On
		// the auto-login screen it cancels that view's task; on every other screen it does
		// nothing.
		if (currentView == null) {
			return;
		}
		if (autoLoginView != null && currentView == autoLoginView) {
			autoLoginView.cancelTask();
			return;
		}
	}

}
