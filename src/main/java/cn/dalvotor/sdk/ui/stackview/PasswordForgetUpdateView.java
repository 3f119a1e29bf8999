/*
 * Builds the forgot-password screen from the "dalvotor_password_forget" layout and wires its
 * controls to one shared click listener, telling them apart by Integer action tags from
 * LoginActivity. waitCode and updatePwd are the public entry points, and each checks its input
 * before anything goes out. waitCode asks the server to send a verification code. updatePwd sends
 * the phone, code, new password and the shared BaseStackView sign and timeout to reset the
 * password. On a zero result code it decrypts the reply, reads the password the server returns,
 * and logs in with it at once, passing that login reply on to dealLoginOrRegisterResult.
 */
package cn.dalvotor.sdk.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalvotor.sdk.LoginActivity;
import cn.dalvotor.sdk.api.ApiCallBack;
import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.util.DialogHelper;
import cn.dalvotor.sdk.util.ResIdManger;
import cn.dalvotor.sdk.util.ToastUitl;
import cn.dalvotor.commonsdk.util.log.FLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordForgetUpdateView extends BaseStackView {

	private EditText etNewPwd;// id :dalvotor_et_newpwd;type:EditText

	private EditText phoneNumber;// id :dalvotor_login_phone_number;type:EditText
	private EditText code;// id:dalvotor_login_phone_code;type:EditText
	private TextView getCode;// id:dalvotor_password_forget_get_code;type:TextView

	/**
	 * Kept so the automatic login that follows a successful reset can pass the same listener to
	 * dealLoginOrRegisterResult.
	 */
	private View.OnClickListener listener;

	public PasswordForgetUpdateView(Activity context, View.OnClickListener listener) {
		super(context, "dalvotor_password_forget");
		this.listener = listener;
		// Runs after super, so contentView already holds the inflated layout that every lookup in
		// initView searches.
		initView(context, listener);
	}

	/**
	 * 初始化控件
	 * 
	 * @param context
	 */
	private void initView(Context context, View.OnClickListener listener) {
		phoneNumber = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_login_phone_number"));
		code = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_login_phone_code"));
		etNewPwd = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_et_newpwd"));

		TextView accountLogin = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_login_phone_phone_register")); // 顶部账号登录
		// Forced visible here, whatever the layout's default visibility for this link is.
		accountLogin.setVisibility(View.VISIBLE);
		TextView help = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_login_phone_help"));
		getCode = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_password_forget_get_code"));

		Button updatePwdBtn = (Button) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_password_update_pwd"));

		// One listener serves all four controls, so the Integer tag is the only thing that tells
		// it which action was tapped.
		accountLogin.setTag(Integer.valueOf(LoginActivity.OPERATE_JUMP_ACCOUNT_LOGIN));
		accountLogin.setOnClickListener(listener);
		help.setTag(Integer.valueOf(LoginActivity.OPERATE_HELP));
		help.setOnClickListener(listener);
		getCode.setTag(Integer.valueOf(LoginActivity.OPERATE_GET_CODE));
		getCode.setOnClickListener(listener);
		updatePwdBtn.setTag(Integer.valueOf(LoginActivity.OPERATE_FORGET_PASSWORD_UPDATE));
		updatePwdBtn.setOnClickListener(listener);

	}

	/**
	 * 获取验证
	 * 
	 * @param context
	 */
	public void waitCode(final Activity context) {
		// When the phone number fails validation, no progress dialog is shown and no request is
		// sent.
		if (!phoneValidation(context, phoneNumber.getText().toString())) {
			return;
		}
		// Non-cancelable progress with an empty message; the callback dismisses it before it
		// handles the reply.
		final Dialog dialog = DialogHelper.showProgress(context, "", false);
		/**
		 * 手机号找回密码--获取验证码接口
		 */
		ApiClient.getInstance(context).sendCode(7, phoneNumber.getText().toString(), new ApiCallBack() {
			@Override
			public void onFinish(String json) {
				dialog.dismiss();
				// getCode is passed so dealSendCode can update the control that requested the
				// code.
				dealSendCode(context, json, getCode);
			}
		});
	}

	/**
	 * 更新密码
	 * 
	 * @param context
	 */
	public void updatePwd(final Activity context) {
		// Only the phone and code are validated; the new-password text is sent exactly as entered.
		if (!phoneAndCodeValidation(context, phoneNumber.getText().toString(), code.getText().toString())) {
			return;
		}
		final Dialog dialog = DialogHelper.showProgress(context, "更改密码中", false);
		FLogger.d("timeout:"+timeout+" timeout_new:"+BaseStackView.timeout2);
		// sign and timeout are static fields of BaseStackView, so they carry whatever value was
		// last stored there, whichever view stored it.
		ApiClient.getInstance(context).forgetPasswordUpdate(phoneNumber.getText().toString(), etNewPwd.getText().toString(),
				code.getText().toString(), BaseStackView.sign, BaseStackView.timeout, new ApiCallBack() {

					@Override
					public void onFinish(String json) {
						dialog.dismiss();
						// A null or empty reply only closes the dialog; no message is shown.
						if (!TextUtils.isEmpty(json)) {
							try {
								JSONObject jsonObject = new JSONObject(json);
								final int resultCode = jsonObject.optInt("code");
								// Any non-zero code counts as an error, and the server's "msg" is
								// shown. This is read from the raw reply, without decryption.
								if (resultCode != 0) {// 错误码
									String message = jsonObject.optString("msg");
									ToastUitl.ToastMessage(context, message);
								} else {// 正确码

									// Only the success body is decrypted, and it is parsed again
									// because the password sits in the decrypted payload.
									json = decryptResponseResult(json);
									jsonObject = new JSONObject(json);
									// 成功返回包含新密码。
									final String newPwd = jsonObject.optString("password");

									// A second progress dialog covers the automatic login, since
									// the first one was already dismissed.
									final Dialog loginDialog = DialogHelper.showProgress(context, "登录中", false);

									// The phone number is read again from the field, and the
									// password is the one the server returned, not the text typed
									// into etNewPwd.
									ApiClient.getInstance(context).login(phoneNumber.getText().toString(), newPwd, new ApiCallBack() {
										@Override
										public void onFinish(String json) {
											loginDialog.dismiss();
											// Login type 0 is passed for this password-based
											// login; the phone screens pass 2, 3 and 5.
											dealLoginOrRegisterResult(0, context, json, listener);
										}
									});

								}
							} catch (JSONException e) {
								// A parse failure is only printed; both the dialog and the flow
								// end silently.
								e.printStackTrace();
							}
						}
					}
				});
	}

}
