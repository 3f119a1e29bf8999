/*
 * Plain phone registration screen built from the "dalvotor_register_phone" layout. It asks for a
 * phone number, an SMS code and acceptance of the agreement. initView tags the login link, help,
 * agreement, get-code and register controls so one shared listener can tell their actions apart.
 * phoneRegister validates the phone and code, then checks the agreement box, and only then sends
 * the phone, code and shared BaseStackView sign and timeout. The reply goes to
 * dealLoginOrRegisterResult as type 3. waitCode first validates the number, then requests a code
 * of type 2.
 */
package cn.dalvotor.sdk.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalvotor.sdk.LoginActivity;
import cn.dalvotor.sdk.api.ApiCallBack;
import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.util.DialogHelper;
import cn.dalvotor.sdk.util.ResIdManger;
import cn.dalvotor.commonsdk.util.log.FLogger;

public class PhoneRegisterView extends BaseStackView {
	
	private EditText phoneNumber;// id :dalvotor_register_phone_number;type:EditText
	private EditText code;// id:dalvotor_register_phone_code;type:EditText
	private TextView getCode;// id:dalvotor_register_phone_get_code;type:TextView

	/**
	 * Uses the same resource id as the real-name register screen; each screen looks it up in its
	 * own layout.
	 */
	private CheckBox acceptAgreement; //id:dalvotor_register_acceptAgreement;type:CheckBox
	
	/**
	 * Stored for the registration result handler.
	 */
	private View.OnClickListener listener;

	public PhoneRegisterView(Activity context, View.OnClickListener listener) {
		super(context, "dalvotor_register_phone");
		this.listener = listener;
		initView(context, listener);
	}

	/**
	 * 初始化控件
	 * 
	 * @param context
	 */
	private void initView(Activity context, View.OnClickListener listener) {

		phoneNumber = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_phone_number"));
		code = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_phone_code"));
		acceptAgreement = (CheckBox) contentView.findViewById(ResIdManger.getResId(context,"id","dalvotor_register_acceptAgreement"));


		// 顶部登录
		TextView login = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_phone_login"));
		// 帮助
		TextView help = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_phone_help"));

		// 用户协议
		TextView agreement = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_phone_agreement"));
		
		getCode = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_phone_get_code"));

		// 手机注册
		Button register_phone = (Button) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_phone_register"));
		
		// Tagged to jump to phone login, so the two phone screens link to each other.
		login.setTag(Integer.valueOf(LoginActivity.OPERATE_JUMP_PHONE_LOGIN));
		login.setOnClickListener(listener);
		help.setTag(Integer.valueOf(LoginActivity.OPERATE_HELP));
		help.setOnClickListener(listener);
		agreement.setTag(Integer.valueOf(LoginActivity.OPERATE_DECLARE_REGISTER_AGREEMENT));
		agreement.setOnClickListener(listener);
		getCode.setTag(Integer.valueOf(LoginActivity.OPERATE_GET_CODE));
		getCode.setOnClickListener(listener);
		// The tag marks plain phone registration for the listener.
		register_phone.setTag(Integer.valueOf(LoginActivity.OPERATE_PHONE_REGISTER));
		register_phone.setOnClickListener(listener);
		
	}

	/**
	 * 手机注册
	 * 
	 * @param context
	 */
	public void phoneRegister(final Activity context) {
		// Phone and code are checked first, so a bad code is reported before an unchecked
		// agreement box.
		if (!phoneAndCodeValidation(context, phoneNumber.getText().toString(), code.getText().toString())) {
			return;
		}
		// Registration is blocked until the agreement box passes validation.
		if(!acceptAgreementValidation(context, acceptAgreement)){
			return;
		}
		// Non-cancelable progress dialog, dismissed first thing in the callback.
		final Dialog dialog = DialogHelper.showProgress(context, "账号注册中", false);
		FLogger.d("timeout:"+timeout+" timeout_new:"+BaseStackView.timeout2);
		// sign and timeout are static values shared through BaseStackView, not fields of this
		// view.
		ApiClient.getInstance(context).register(phoneNumber.getText().toString(), code.getText().toString(),BaseStackView.sign,BaseStackView.timeout, new ApiCallBack() {

			@Override
			public void onFinish(String json) {
				dialog.dismiss();
				// Type 3 marks a plain phone registration to the shared result handler.
				dealLoginOrRegisterResult(3, context, json,listener);
			}
		});
	}

	/**
	 * 获取验证码
	 * 
	 * @param context
	 */
	public void waitCode(final Activity context) {
		if (!phoneValidation(context, phoneNumber.getText().toString())) {
			return;
		}

		final Dialog dialog = DialogHelper.showProgress(context, "", false);
		// Code type 2, the same type the real-name register screen requests.
		ApiClient.getInstance(context).sendCode(2, phoneNumber.getText().toString(), new ApiCallBack() {
			@Override
			public void onFinish(String json) {
				dialog.dismiss();
				dealSendCode(context, json, getCode);
			}
		});
	}

}
