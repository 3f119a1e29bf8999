/*
 * Phone-and-SMS-code login screen built from the "dalvotor_login_phone" layout. initView finds the
 * fields and gives each clickable control an action tag for the shared listener. It reads two
 * switches in DalvotorService.initResult: one decides whether the register link is shown, the
 * other which register screen its tag points to. waitCode requests a code of type 1. phoneLogin
 * validates the phone and code, then sends them with the shared sign and timeout, and hands the
 * reply to dealLoginOrRegisterResult as type 2.
 */
package cn.dalvotor.sdk.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalvotor.sdk.DalvotorService;
import cn.dalvotor.sdk.LoginActivity;
import cn.dalvotor.sdk.api.ApiCallBack;
import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.util.DialogHelper;
import cn.dalvotor.sdk.util.ResIdManger;
import cn.dalvotor.commonsdk.util.log.FLogger;

public class PhoneLoginView extends BaseStackView {

	private EditText phoneNumber;// id :dalvotor_login_phone_number;type:EditText
	private EditText code;// id:dalvotor_login_phone_code;type:EditText
	private TextView getCode;// id:dalvotor_login_phone_get_code;type:TextView

	/**
	 * Stored so phoneLogin can pass it on to dealLoginOrRegisterResult.
	 */
	private View.OnClickListener listener;
	
	public PhoneLoginView(Activity context, View.OnClickListener listener) {
		super(context, "dalvotor_login_phone");
		this.listener = listener;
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

		// 顶部手机注册
		TextView phone_register = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_login_phone_phone_register"));
		// If initResult is null or the phone-login setting is anything other than 1, the link
		// keeps its visibility from the layout.
		if (DalvotorService.initResult != null && DalvotorService.initResult.getPhoneLoginCfg() == 1) {
			phone_register.setVisibility(View.VISIBLE);// 显示
		}
		// 帮助
		TextView help = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_login_phone_help"));

		getCode = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_login_phone_get_code"));

		// 登录
		Button login = (Button) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_login_phone_game_login"));
		// 账号登录
		Button account_login = (Button) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_login_phone_account_login"));
        // A regUiCfg of 1 sends the link to the real-name phone register screen. Any other value,
        // or a null initResult, falls back to the plain phone register screen.
        if(DalvotorService.initResult!=null&&DalvotorService.initResult.getRegUiCfg()==1){
            phone_register.setTag(Integer.valueOf(LoginActivity.OPERATE_JUMP_PHONE_REAL_NAME_REGISTER));
        }else{
            phone_register.setTag(Integer.valueOf(LoginActivity.OPERATE_JUMP_PHONE_REGISTER));
        }

		// The listener is attached even when the link stays hidden.
		phone_register.setOnClickListener(listener);
		help.setTag(Integer.valueOf(LoginActivity.OPERATE_HELP));
		help.setOnClickListener(listener);
		getCode.setTag(Integer.valueOf(LoginActivity.OPERATE_GET_CODE));
		getCode.setOnClickListener(listener);
		login.setTag(Integer.valueOf(LoginActivity.OPERATE_PHONE_LOGIN));
		login.setOnClickListener(listener);
		account_login.setTag(Integer.valueOf(LoginActivity.OPERATE_JUMP_ACCOUNT_LOGIN));
		account_login.setOnClickListener(listener);

	}

	/**
	 * 获取验证码
	 * 
	 * @param context
	 */
	public void waitCode(final Activity context) {
		// When the phone number is invalid, nothing is shown and nothing is sent.
		if (!phoneValidation(context, phoneNumber.getText().toString())) {
			return;
		}

		final Dialog dialog = DialogHelper.showProgress(context, "", false);
		// Code type 1 is used for login, while the register screens request type 2 and password
		// reset requests type 7.
		ApiClient.getInstance(context).sendCode(1, phoneNumber.getText().toString(), new ApiCallBack() {
			@Override
			public void onFinish(String json) {
				dialog.dismiss();
				// getCode is passed so dealSendCode can act on the control that asked for the
				// code.
				dealSendCode(context, json, getCode);
			}
		});
	}

	/**
	 * 手机登陆--手机号和验证码 登陆
	 * 
	 * @param context
	 */
	public void phoneLogin(final Activity context) {
		if (!phoneAndCodeValidation(context, phoneNumber.getText().toString(), code.getText().toString())) {
			return;
		}
		// Non-cancelable progress dialog, dismissed as soon as the callback runs.
		final Dialog dialog = DialogHelper.showProgress(context, "账号登录中", false);
		FLogger.d("timeout:"+timeout+" timeout_new:"+BaseStackView.timeout2);
		// The SMS code takes the place of a password here, together with the static sign and
		// timeout from BaseStackView.
		ApiClient.getInstance(context).login(phoneNumber.getText().toString(), code.getText().toString(), BaseStackView.sign, BaseStackView.timeout, new ApiCallBack() {

			@Override
			public void onFinish(String json) {
				dialog.dismiss();
				// Type 2 marks a phone-code login to dealLoginOrRegisterResult.
				dealLoginOrRegisterResult(2, context, json, listener);
			}
		});

	}

}
