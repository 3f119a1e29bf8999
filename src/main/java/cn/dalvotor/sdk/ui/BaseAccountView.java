/*
 * Base RelativeLayout for account-center pages that supplies shared helpers: building a
 * WebViewPage, registering refresh listeners in a static list held on AccountActivity, and showing
 * BaseHintDialog prompts. The many show* methods are fixed-text wrappers over two showDialog
 * overloads. The single-action form closes itself and then notifies an optional callback. The
 * two-button form leaves closing to the caller's listeners and returns the dialog. Subclasses use
 * the inherited loadDialog for progress indicators and may override refreshView.
 */
package cn.dalvotor.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalvotor.sdk.AccountActivity;
import cn.dalvotor.sdk.util.Logger;

import java.util.ArrayList;

public abstract class BaseAccountView extends RelativeLayout {

	// 加载弹窗
	Dialog loadDialog;

	// WebView页面
	public static WebViewPage webViewPage;

	// 所属Activity
	AccountActivity accountActivity;

	/**
	 * Every showDialog call replaces this with the new dialog, and the single-action click handler
	 * reads it to dismiss.
	 */
	BaseHintDialog baseHintDialog;

	/**
	 * Only this constructor runs init, so accountActivity is filled from
	 * AccountActivity.getInstance() here; the two attribute constructors leave it null until
	 * setActivity is called.
	 */
	public BaseAccountView(Context context) {
		super(context);
		init();
	}

	public BaseAccountView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseAccountView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void init() {
		accountActivity = AccountActivity.getInstance();
	}

	/**
	 * 初始化webViewPage
	 * 
	 * @param url
	 * @param activity
	 * @return
	 */
	public View initWebView(String url, Activity activity) {
		// Passes a null title view, so the page gets no title TextView.
		return initWebView(url, activity, null);
	}

	/**
	 * 初始化webViewPage
	 * 
	 * @param url
	 * @param activity
	 * @param textView
	 * @return
	 */
	public View initWebView(String url, Activity activity, TextView textView) {
		// Each call builds a fresh page and stores it in the static field, so webViewPage points
		// at the page most recently built by any instance.
		webViewPage = new WebViewPage(activity);
		webViewPage.setActivity(activity);
		if (textView != null) {
			webViewPage.setTitleTextView(textView);
		}
		webViewPage.loadUrl(url);
		return webViewPage;
	}

	public void setActivity(AccountActivity accountActivity) {
		this.accountActivity = accountActivity;
	}

	public interface OnRefreshView {
		void onRefreshView();
	}

	/**
	 * Listeners go into a list shared through AccountActivity that is created on first use; adding
	 * the same listener twice stores it twice, so it is called twice.
	 */
	protected void setOnRefreshView(OnRefreshView onRefreshView) {
		if (AccountActivity.onRefreshViews == null) {
			AccountActivity.onRefreshViews = new ArrayList<OnRefreshView>();
		}
		AccountActivity.onRefreshViews.add(onRefreshView);
		Logger.d("onRefreshView.tostring  " + onRefreshView.toString());
	}

	/**
	 * Calls every registered listener in insertion order and does nothing when no list exists yet;
	 * subclasses such as BindEmailView override this, and then the list is not walked.
	 */
	public void refreshView() {
		if (AccountActivity.onRefreshViews == null) {
			return;
		}
		if (AccountActivity.onRefreshViews.size() > 0) {
			for (final OnRefreshView pOnRefreshView : AccountActivity.onRefreshViews) {
				pOnRefreshView.onRefreshView();
			}
		}
	}

	/**
	 * 显示手机解绑提示
	 * 
	 * @param phone
	 * @param confirmClickListener
	 * @param cancelClickListener
	 */
	public BaseHintDialog showUnBindPhoneHint(String phone, View.OnClickListener confirmClickListener, View.OnClickListener cancelClickListener) {
		// Uses the two-button form, with the continue-unbind label on the left (confirm) and the
		// reset-password label on the right (cancel); the phone is spliced into the content. The
		// caller gets the dialog back and must dismiss it from its own listeners.
		return showDialog("账号安全提示", "请谨记账号\"" + phone + "\"的登录密码\n解绑手机后若密码丢失,无法找回", "继续解绑", "重置密码", confirmClickListener,
				cancelClickListener);
	}

	public interface HintDialogCallback {
		void dismiss();
	}

	/**
	 * 显示手机解绑成功提示
	 * 
	 * @param pHintCallback
	 */
	public void showUnBindPhoneOk(HintDialogCallback pHintCallback) {
		showDialog("解绑成功", "解绑手机成功", "回到个人中心", pHintCallback);
	}

	/**
	 * 显示手机绑定成功提示
	 * 
	 * @param pHintCallback
	 */
	public void showBindPhoneOk(HintDialogCallback pHintCallback) {
		showDialog("绑定成功", "绑定手机成功", "回到个人中心", pHintCallback);
	}

	/**
	 * 显示手机解绑失败提示
	 */
	public void showUnBindPhoneErr() {
		// A null callback means the button only closes the dialog.
		showDialog("解绑失败", "解绑手机失败，请再试一试", "再试一次", null);
	}

	/**
	 * 显示手机绑定失败提示
	 */
	public void showBindPhoneErr() {
		showDialog("绑定失败", "绑定手机失败，请再试一试", "再试一次", null);
	}

	/**
	 * 显示修改密码成功提示
	 * 
	 * @param pHintCallback
	 */
	public void showUpdatePwdOk(HintDialogCallback pHintCallback) {
		showDialog("修改密码成功", "修改密码成功", "回到个人中心", pHintCallback);
	}

	/**
	 * 显示修改密码失败
	 * 
	 * @param prompt
	 */
	public void showUpdatePwdErr(String prompt) {
		showDialog("修改密码失败", prompt, "再试一次", null);
	}

	/**
	 * 显示修改密码失败提示
	 */
	public void showUpdatePwdErr() {
		showDialog("修改密码失败", "修改密码失败，请再试一试", "再试一次", null);
	}

	/**
	 * 显示设置充值限额成功
	 * 
	 * @param pHintCallback
	 */
	public void showRechargeLimitOk(HintDialogCallback pHintCallback) {
		showDialog("设置成功", "设置充值限额成功", "回到个人中心", pHintCallback);
	}

	/**
	 * 显示设置充值限额失败提示
	 */
	public void showRechargeLimitErr() {
		showDialog("设置失败", "设置充值限额失败，请再试一试", "再试一次", null);
	}

	/**
	 * 显示实名认证失败提示
	 */
	public void showRealNameErr() {
		showDialog("认证失败", "实名认证信息失败，请再试一试", "再试一次", null);
	}

	/**
	 * 显示保存信息成功的提示
	 * 
	 * @param callback
	 */
	public void showSaveUserinfoOk(HintDialogCallback callback) {
		showDialog("保存成功", "保存信息成功", "回到个人中心", callback);
	}

	/**
	 * 显示保存信息失败提示
	 */
	public void showSaveUserinfoErr() {
		showDialog("保存失败", "保存信息失败，请再试一试", "再试一次", null);
	}

	/******************************* 邮箱 **************************************/
	/**
	 * 显示邮件发送成功
	 */
	public void showEmailDialogOk() {
		// Same text as the two email-sent variants below, but with no callback.
		showDialog("邮件已发送", "请进入邮箱查收并点击链接\n（邮件有效期为1小时）", "我知道了", null);

	}

	/**
	 * 显示绑定邮件发送成功
	 * 
	 * @param callback
	 */
	public void showBindEmailDialogOk(HintDialogCallback callback) {
		showDialog("邮件已发送", "请进入邮箱查收并点击链接\n（邮件有效期为1小时）", "我知道了", callback);

	}

	/**
	 * 显示解绑邮件发送成功
	 * 
	 * @param callback
	 */
	public void showUnbindEmailDialogOk(HintDialogCallback callback) {
		showDialog("邮件已发送", "请进入邮箱查收并点击链接\n（邮件有效期为1小时）", "我知道了", callback);

	}

	/**
	 * 显示新密码长度不符合要求提示
	 */
	public void showPasswordLengthShort() {
		showDialog("密码长度不符合要求", "您设置的新密码长度不符合要求\n请重新填写", "再试一次", null);
	}

	/**
	 * 当前的密码填写有错误
	 */
	public void showPasswordErr() {
		showDialog("当前密码填写错误", "您当前填写的密码有误，请确认后重新填写", "再试一次", null);
	}

	/**
	 * 显示提示对话框
	 * 
	 * @param title 标题
	 * @param content 提示内容
	 * @param actionName 操作按钮's title
	 * @param pHintCallback 提示框回调
	 */
	public void showDialog(String title, String content, String actionName, final HintDialogCallback pHintCallback) {
		// Single-button form: the action button first dismisses the dialog and then calls the
		// callback's dismiss() if one was given, so the callback runs after the dialog is already
		// closed.
		baseHintDialog = new BaseHintDialog(getContext());
		baseHintDialog.setTitle(title);
		baseHintDialog.setContent(content);
		baseHintDialog.setAction(actionName);
		baseHintDialog.setActionClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				baseHintDialog.dismiss();

				if (pHintCallback != null) {
					pHintCallback.dismiss();
				}
			}
		});
		baseHintDialog.show();
	}

	/**
	 * 显示提示对话框
	 * 
	 * @param title 标题
	 * @param content 提示内容
	 * @param confirmText 确认按钮文案
	 * @param cancelText 取消按钮文案
	 * @param confirmClickListener 确认按钮回调
	 * @param cancelClickListener 取消按钮回调
	 */
	public BaseHintDialog showDialog(String title, String content, String confirmText, String cancelText, View.OnClickListener confirmClickListener,
			View.OnClickListener cancelClickListener) {
		baseHintDialog = new BaseHintDialog(getContext());
		baseHintDialog.setTitle(title);
		baseHintDialog.setContent(content);
		baseHintDialog.setAction(confirmText, cancelText);
		// Hides the single action button and shows the two-button row; neither listener set below
		// dismisses the dialog, which is why it is returned.
		baseHintDialog.showBottomAction();
		baseHintDialog.setBottomActionClick(confirmClickListener, cancelClickListener);
		baseHintDialog.show();
		return baseHintDialog;
	}

}
