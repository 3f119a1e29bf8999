/*
 * Runs a password-change screen with three tabs: the old password, a code sent for the bound
 * mobile number, or email. A tab click hides every panel and shows the chosen one. Each panel's
 * ViewStub is inflated on first use and its widgets are cached in fields, so later visits only
 * change visibility. Button clicks pass through UpdateClick, which checks input, stores mode,
 * passwords and code in fields, and starts UpdatePassword, which reads those fields in the
 * background. A worker thread requests the code, stores code_sign and code_timeout, and posts
 * countdown ticks to handler.
 */
package cn.dalvotor.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalvotor.sdk.AccountActivity;
import cn.dalvotor.sdk.DalvotorService;
import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.api.ApiClientAccount;
import cn.dalvotor.sdk.util.DialogHelper;
import cn.dalvotor.sdk.util.Logger;
import com.dalvotor.utils.util.StrUtil;
import cn.dalvotor.sdk.util.ToastUitl;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordAmendView extends BaseAccountView implements View.OnClickListener {
	
	private EditText et_newPassword, et_oldPassword;
	private Button btnUesrUpdate, btnPhoneUpdatePwd, btnEmailUpdate, btnGetCode;
	/**
	 * Hold the values of the last submit, read by UpdatePassword.doInBackground; both are cleared
	 * after a success whose msg is empty.
	 */
	private String new_password = "", old_password = "";
	TextView checkPhoneView, checkUserPwdView, checkEmailView;
	View userPwdView;
	/**
	 * Highlight color of the selected tab, loaded once in init; the other tabs are set to
	 * Color.BLACK.
	 */
	int color = 0;
	private LinearLayout ll_phone, ll_email, ll_phone_nodata, ll_email_nodata;
	private EditText et_username, et_code, et_code_newpwd;
	/**
	 * isSendCode stays true from a code request until it fails, the countdown ends or a password
	 * change succeeds, and clearing it stops the countdown at its next tick. isUpdatePwdSending is
	 * set before UpdatePassword starts and cleared in onPostExecute, so only one change request
	 * runs at a time.
	 */
	private boolean isSendCode, isUpdatePwdSending;
	// 0 = old password, 1 = phone code, 2 = email
	private int mode;
	/**
	 * code_sign and code_timeout come from the send-code response and go out with the typed code;
	 * phone mode refuses to submit while either is empty.
	 */
	private String code = "", code_sign = "", code_timeout = "";
	/**
	 * Created on the thread that builds the view, so setText on btnGetCode runs there. With what
	 * == 1, obj is the seconds left, or -1 to reset the label; with what == 2, obj is an error text
	 * to show.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (btnGetCode != null) {
					// The worker thread posts an int, which is autoboxed, so this cast unboxes it
					// back.
					int seconds = (Integer) msg.obj;
					if (seconds == -1) {
						btnGetCode.setText("重新获取");
					} else {
						btnGetCode.setText(seconds + "秒");
					}
				}
				break;
			case 2:
				ToastUitl.ToastMessage(getContext(), (String) msg.obj);
				break;
			}
		};
	};

	/**
	 * Every constructor ends in init, so the layout and tab listeners exist whichever way the view
	 * is created.
	 */
	public PasswordAmendView(Context context) {
		super(context);
		init(context);
	}
	
	public PasswordAmendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PasswordAmendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

	/**
	 * Resources are found by name with getIdentifier in the app's own package, and the phone tab
	 * is the first selection.
	 */
	private void init(Context context) {
		
		// getIdentifier returns 0 for an unknown name, and getColor then throws
		// Resources.NotFoundException, so the view cannot be built without this color.
		color = getContext().getResources().getColor(getResources().getIdentifier("dalvotor_gonelue_nav", "color", getContext().getPackageName()));
		LayoutInflater.from(getContext()).inflate(getResources().getIdentifier("dalvotor_password_amend", "layout", getContext().getPackageName()), this);
		checkPhoneView = (TextView) findViewById(getResources().getIdentifier("dalvotor_check_phone", "id", getContext().getPackageName()));
		checkUserPwdView = (TextView) findViewById(getResources().getIdentifier("dalvotor_check_userpwd", "id", getContext().getPackageName()));
		checkEmailView = (TextView) findViewById(getResources().getIdentifier("dalvotor_check_email", "id", getContext().getPackageName()));

		checkPhoneView.setTextColor(color);
		initPhoneView();

		checkPhoneView.setOnClickListener(this);
		checkUserPwdView.setOnClickListener(this);
		checkEmailView.setOnClickListener(this);

		// On refresh the phone tab is highlighted again, and the phone and email panels are
		// rebuilt from the current mobile and email of accountActivity.user.
		setOnRefreshView(new OnRefreshView() {
			
			@Override
			public void onRefreshView() {
				checkPhoneView.setTextColor(color);
				checkUserPwdView.setTextColor(Color.BLACK);
				checkEmailView.setTextColor(Color.BLACK);
				initPhoneView();
				initEmailView();
				Logger.d("PasswordAmendView.refreshBindView");
			}
		});

	}
	
	/**
	 * Both phone panels are hidden first, so after a mobile number is bound or removed only the
	 * matching panel ends up visible.
	 */
	private void initPhoneView(){
		if(ll_phone_nodata != null)
			ll_phone_nodata.setVisibility(View.GONE);
		
		if(ll_phone != null)
			ll_phone.setVisibility(View.GONE);
		
		if (!TextUtils.isEmpty(accountActivity.user.getMobile())) {
			initPhoneDataView();
		} else {
			initPhoneNoDataView();
		}
	}
	
	private void initEmailView(){
		if(ll_email_nodata != null)
			ll_email_nodata.setVisibility(View.GONE);
		
		if(ll_email != null)
			ll_email.setVisibility(View.GONE);
		
		if (!TextUtils.isEmpty(accountActivity.user.getEmail())) {
			initEmailDataView();
		} else {
			initEmailNoDataView();
		}
	}
	
	private void initPhoneDataView(){
		// A null ll_phone means the stub has not been inflated yet; a ViewStub can inflate only
		// once, so later calls skip to setting visibility.
		if (ll_phone == null) {
			((ViewStub) findViewById(getResources().getIdentifier("viewstub_phone_data", "id", getContext().getPackageName()))).inflate();
			btnPhoneUpdatePwd = (Button) findViewById(getResources().getIdentifier("dalvotor_phone_update_pwd", "id", getContext().getPackageName()));
			btnGetCode = (Button) findViewById(getResources().getIdentifier("dalvotor_get_code", "id", getContext().getPackageName()));
			TextView tvMobile = (TextView) findViewById(getResources().getIdentifier("dalvotor_tv_mobile", "id", getContext().getPackageName()));
			et_code = (EditText) findViewById(getResources().getIdentifier("dalvotor_et_code", "id", getContext().getPackageName()));
			et_code_newpwd = (EditText) findViewById(getResources().getIdentifier("dalvotor_et_newpwd", "id", getContext().getPackageName()));
			ll_phone = (LinearLayout) findViewById(getResources().getIdentifier("dalvotor_ll_phone", "id", getContext().getPackageName()));
			
			// The mobile number is written only at first inflation, so later calls leave this text
			// as it was.
			tvMobile.setText(accountActivity.user.getMobile());
			btnGetCode.setOnClickListener(new UpdateClick());
			btnPhoneUpdatePwd.setOnClickListener(new UpdateClick());
		}
		ll_phone.setVisibility(View.VISIBLE);
	}
	
	private void initPhoneNoDataView(){
		if (ll_phone_nodata == null) {
			((ViewStub) findViewById(getResources().getIdentifier("viewstub_phone_nodata", "id", getContext().getPackageName()))).inflate();
			ll_phone_nodata = (LinearLayout) findViewById(getResources().getIdentifier("dalvotor_ll_phone_nodata", "id", getContext().getPackageName()));
		}
		ll_phone_nodata.setVisibility(View.VISIBLE);
	}
	
	private void initUserPwdDataView(){
		// userPwdView doubles as the marker that this stub has been inflated.
		if(userPwdView == null){
			((ViewStub)findViewById(getResources().getIdentifier("viewstub_pwd_data", "id", getContext().getPackageName()))).inflate();
			et_username = (EditText)findViewById(getResources().getIdentifier("dalvotor_et_username", "id", getContext().getPackageName()));
			userPwdView = findViewById(getResources().getIdentifier("dalvotor_ll_userpwd", "id", getContext().getPackageName()));
			btnUesrUpdate = (Button)findViewById(getResources().getIdentifier("dalvotor_user_update_pwd", "id", getContext().getPackageName()));
			et_newPassword = (EditText)findViewById(getResources().getIdentifier("dalvotor_et_newPassword", "id", getContext().getPackageName()));
			et_oldPassword = (EditText)findViewById(getResources().getIdentifier("dalvotor_et_oldPassword", "id", getContext().getPackageName()));
			btnUesrUpdate.setOnClickListener(new UpdateClick());
			
			// When the session holds a password, the old-password field is filled from it and
			// locked, so the user only types the new one.
			if(DalvotorService.mSession.password != null){
				et_oldPassword.setText(DalvotorService.mSession.password);
				et_oldPassword.setEnabled(false);
			}
			et_username.setHint(accountActivity.user.getName());
			et_username.setEnabled(false);
		}
		userPwdView.setVisibility(View.VISIBLE);
	}
	
	private void initEmailDataView(){
		if (ll_email == null) {
			((ViewStub) findViewById(getResources().getIdentifier("viewstub_email_data", "id", getContext().getPackageName()))).inflate();
			btnEmailUpdate = (Button) findViewById(getResources().getIdentifier("dalvotor_btn_send_email", "id", getContext().getPackageName()));
			TextView tvBindEmail = (TextView) findViewById(getResources().getIdentifier("dalvotor_tv_bind_email", "id", getContext().getPackageName()));
			ll_email = (LinearLayout) findViewById(getResources().getIdentifier("dalvotor_ll_email", "id", getContext().getPackageName()));
			// The email shown is StrUtil.getDisplayEmail's output, not the raw value from user
			// data.
			tvBindEmail.setText(StrUtil.getDisplayEmail(accountActivity.user.getEmail()));
			btnEmailUpdate.setOnClickListener(new UpdateClick());
		}
		ll_email.setVisibility(View.VISIBLE);
	}
	
	private void initEmailNoDataView(){
		if (ll_email_nodata == null) {
			((ViewStub) findViewById(getResources().getIdentifier("viewstub_email_nodata", "id", getContext().getPackageName()))).inflate();
			ll_email_nodata = (LinearLayout) findViewById(getResources().getIdentifier("dalvotor_ll_email_nodata", "id", getContext().getPackageName()));
		}
		ll_email_nodata.setVisibility(View.VISIBLE);
	}

	/**
	 * One listener class serves four buttons, told apart by comparing v with the cached button
	 * fields; a new instance per button holds no state.
	 */
	class UpdateClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == btnUesrUpdate) {
				mode = 0;
				new_password = et_newPassword.getText().toString();
				old_password = et_oldPassword.getText().toString();
				// Checks run in order: old password empty, space in either password, new empty,
				// new equal to the session password, new shorter than 6, a request already
				// running. For example, old "abc123" with new "abc 12" stops at the space check.
				if (TextUtils.isEmpty(old_password)) {
					ToastUitl.ToastMessage(getContext(), "旧密码不能为空");
					return;
				} else if(old_password.contains(" ") || new_password.contains(" ")){
					ToastUitl.ToastMessage(getContext(), "密码不能有空格");
					return;
				} else if (TextUtils.isEmpty(new_password)) {
					ToastUitl.ToastMessage(getContext(), "新密码不能为空");
					return;
				} else if (new_password.equals(DalvotorService.mSession.password)) {
					ToastUitl.ToastMessage(getContext(), "新密码与旧密码不能一致");
					return;
				} else if (new_password.length() < 6) {
					showPasswordLengthShort();
					return;
				} else if (isUpdatePwdSending) {
					return;
				}
				// The flag is set before execute, so a second tap before onPostExecute returns at
				// the check above.
				isUpdatePwdSending = true;
				new UpdatePassword().execute();
			} else if (v == btnPhoneUpdatePwd) {
				mode = 1;
				code = et_code.getText().toString();
				if (TextUtils.isEmpty(code)) {
					ToastUitl.ToastMessage(getContext(), "验证码不能为空");
					return;
				}
				new_password = et_code_newpwd.getText().toString();

				// An empty new password also stops here, since length 0 is less than 6.
				if (new_password.length() < 6) {
					showPasswordLengthShort();
					return;
				} else if (TextUtils.isEmpty(code_sign) || TextUtils.isEmpty(code_timeout)) {
					ToastUitl.ToastMessage(getContext(), "请获取验证码");
					return;
				} else if (new_password.equals(DalvotorService.mSession.password)) {
					ToastUitl.ToastMessage(getContext(), "新密码与旧密码不能一致");
					return;
				} else if (isUpdatePwdSending) {
					return;
				}
				isUpdatePwdSending = true;
				new UpdatePassword().execute();
			} else if (v == btnEmailUpdate) {
				// Email mode takes no input, so only the running-request guard applies.
				if (isUpdatePwdSending) {
					return;
				}
				isUpdatePwdSending = true;
				mode = 2;
				new UpdatePassword().execute();
			}else if(v == btnGetCode){
				// A tap during the countdown returns here, because isSendCode stays true until the
				// countdown ends.
				if(isSendCode){
					return;
				}
				isSendCode = true;
				// The progress dialog is shown on the UI thread before the worker starts; the
				// worker dismisses it once the request returns.
				loadDialog = DialogHelper.showProgress(getContext(), "", false);
				loadDialog.show();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Looper.prepare lets code on this worker thread that needs a Looper run
						// here. Looper.loop at the end runs what is queued, then returns.
						Looper.prepare();
						// A blocking network call, so it runs on this worker thread and not on the
						// UI thread.
						String result = ApiClientAccount.getInstance(getContext()).sendCode(accountActivity.user.getMobile(), 5);
						try {
							if(loadDialog != null){
								loadDialog.dismiss();
							}
							JSONObject jsonObject = new JSONObject(result);
							// A non-zero code ends the attempt and clears isSendCode, so the
							// button can ask again.
							if(jsonObject.getInt("code") != 0){
								isSendCode = false;
								Message msg = new Message();
								msg.what = 2;
								msg.obj = jsonObject.getString("msg");
								handler.sendMessage(msg);
								return;
							}
							// The returned string is parsed as an object that must hold code_sign
							// and timeout; a missing key throws JSONException and lands in the
							// catch below.
							result = ApiClientAccount.getInstance(getContext()).parseJsonData(result);
							
							JSONObject jsonDataObject = new JSONObject(result);
							
							code_sign = jsonDataObject.getString("code_sign");
							code_timeout = jsonDataObject.getString("timeout");
							
							// 60 second countdown on the button
							for(int i=60; i > 0; --i){
								// A successful password change clears isSendCode and posts the -1
								// reset itself, so the loop stops without sending more ticks.
								if(!isSendCode){
									return;
								}
								Message msg = new Message();
								msg.what = 1;
								msg.obj = i;
								// Ticks are 60, 59, down to 1, about a second apart, followed by
								// -1, which restores the retry label.
								handler.sendMessage(msg);
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							isSendCode = false;
							Message msg = new Message();
							msg.what = 1;
							msg.obj = -1;
							handler.sendMessage(msg);
						} catch (Exception e) {
							isSendCode = false;
							Message msg = new Message();
							msg.what = 2;
							msg.obj = "发送验证码失败";
							handler.sendMessage(msg);
						}
						Looper.myLooper().quitSafely();
						Looper.loop();
					}
				}).start();
			}
		}
	}

	/**
	 * Each run reads mode, the passwords and the code fields when doInBackground starts, so they
	 * must be set before execute.
	 */
	class UpdatePassword extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadDialog = DialogHelper.showProgress(getContext(), "", false);
			loadDialog.show();
		}
		@Override
		protected String doInBackground(Void... val) {
			// All six fields are passed whatever the mode.
			return ApiClientAccount.getInstance(getContext()).updatePassword(mode, new_password, old_password, code, code_sign, code_timeout);
		}
	
		@Override
		protected void onPostExecute(String ret) {
			// Cleared before the result is examined, so every outcome, including a parse failure,
			// allows another submit.
			isUpdatePwdSending = false;
			if(loadDialog != null){
				loadDialog.dismiss();
			}
			// A null result means no response text came back, which shows the default error.
			if (ret == null) {
				showUpdatePwdErr();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(ret);
					if (jsonObject.getInt("code") != 0) {
						// Code 1101 gets a fixed text saying the entered password is wrong; any
						// other non-zero code shows the server's msg.
						if(jsonObject.getInt("code") == 1101){
							showUpdatePwdErr("您当前填写的密码有误\n请确认后重新填写");
						} else {
							showUpdatePwdErr(jsonObject.getString("msg"));
						}
					} else {
						// On success any running countdown stops and the code button's label is
						// reset.
						isSendCode = false;
						Message message = new Message();
						message.what = 1;
						message.obj = -1;
						handler.sendMessage(message);
						if (mode != 2) { // 邮箱改密只发出邮件, 密码未变
							DalvotorService.mSession.password = new_password;
							DalvotorService.mSession.newPassword = new_password;
							ApiClient.getInstance(accountActivity).syncSession(DalvotorService.mSession);
						}
						// An empty msg clears the input fields; a non-empty msg is shown as a
						// toast, and the fields keep their text.
						if(jsonObject.getString("msg").equals("")){
							new_password = "";
							old_password = "";
							if(et_newPassword != null){
								et_newPassword.setText("");
							}
							if(et_oldPassword != null){
								// The old-password field is refilled from the session, which in
								// modes 0 and 1 now holds the new password.
								et_oldPassword.setText(DalvotorService.mSession.password);
							}
							if(et_code != null){
								et_code.setText("");
							}
							if(et_code_newpwd != null){
								et_code_newpwd.setText("");
							}
						} else {
							ToastUitl.ToastMessage(getContext(), jsonObject.getString("msg"));
						}
						// Email mode shows its own dialog; the others show a dialog whose dismiss
						// pops this view off the stack and shows the bottom bar.
						if(mode == 2){
							showEmailDialogOk();
						} else {
							showUpdatePwdOk(new HintDialogCallback() {
								
								@Override
								public void dismiss() {
									if (accountActivity != null) {
										accountActivity.popViewFromStack();
										accountActivity.showBottom();
									}
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Tab handler: every tab is set to black and all five panels are hidden, skipping any not yet
	 * inflated (still null), then the tapped tab is highlighted and its panel shown.
	 */
	@Override
	public void onClick(View v) {
		checkPhoneView.setTextColor(Color.BLACK);
		checkUserPwdView.setTextColor(Color.BLACK);
		checkEmailView.setTextColor(Color.BLACK);
		if(ll_phone != null){
			ll_phone.setVisibility(View.GONE);
		}
		if(ll_phone_nodata != null){
			ll_phone_nodata.setVisibility(View.GONE);
		}
		if(userPwdView != null){
			userPwdView.setVisibility(View.GONE);
		}
		if(ll_email != null){
			ll_email.setVisibility(View.GONE);
		}
		if(ll_email_nodata != null){
			ll_email_nodata.setVisibility(View.GONE);
		}
		if (v == checkPhoneView) {
			checkPhoneView.setTextColor(color);
			initPhoneView();
		} else if (v == checkUserPwdView) {
			checkUserPwdView.setTextColor(color);
			initUserPwdDataView();
		} else if (v == checkEmailView) {
			checkEmailView.setTextColor(color);
			initEmailView();
		}
	}
	
}
