/*
 * Account-center page for binding or unbinding an email address. refreshView reads the static
 * AccountActivity.user: with no user or no email it sets bind mode (editable field, format check),
 * otherwise unbind mode (masked address, locked field). A button click sends the matching request
 * on a background AsyncTask, and isBindEmailSending blocks repeat clicks until the result returns.
 * The result is shown as a toast or as the email-sent dialog.
 */
package cn.dalvotor.sdk.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalvotor.sdk.AccountActivity;
import cn.dalvotor.sdk.api.ApiClientAccount;
import cn.dalvotor.sdk.util.DialogHelper;
import cn.dalvotor.sdk.util.ToastUitl;
import cn.dalvotor.sdk.util.Utils;

import com.dalvotor.utils.util.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定邮箱功能</br>
 *
 */
public class BindEmailView extends BaseAccountView implements View.OnClickListener {
	/**
	 * 绑定或解绑
	 */
	private Button bindView;
	private EditText etEmail;
	/**
	 * 提示语
	 */
	private TextView hintView;
	/**
	 * true 已绑定邮箱（解绑模式），false 未绑定邮箱（绑定模式）
	 */
	private boolean isBindEmail;
	/**
	 * 请求发送中，防止重复点击
	 */
	boolean isBindEmailSending;
	/**
	 * Request type handed to BindEmail: 1 binds, 2 unbinds.
	 */
	private int flag = 0;
	/**
	 * Address captured at click time and read by the background bind request.
	 */
	private String email;

	public BindEmailView(Context context) {
		super(context);
		init(context);
	}

	public BindEmailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BindEmailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Inflated into this view, so the ids below are looked up in the dalvotor_bound_mail layout.
		LayoutInflater.from(getContext()).inflate(getResources().getIdentifier("dalvotor_bound_mail", "layout", getContext().getPackageName()), this);
		bindView = (Button) findViewById(getResources().getIdentifier("dalvotor_btn_bind_email", "id", getContext().getPackageName()));
		hintView = (TextView) findViewById(getResources().getIdentifier("dalvotor_hint", "id", getContext().getPackageName()));
		etEmail = (EditText) findViewById(getResources().getIdentifier("dalvotor_et_email", "id", getContext().getPackageName()));
		bindView.setOnClickListener(this);
		// Sets bind or unbind mode right after inflation using this class's override, not the base
		// listener loop.
		refreshView();
	}

	@Override
	public void refreshView() {
		// For example, a user whose email is "" gets bind mode, while a user with a non-empty
		// email gets unbind mode.
		if (AccountActivity.user != null) {
			if (TextUtils.isEmpty(AccountActivity.user.getEmail())) {
				refreshBindView(true);
			} else {
				refreshBindView(false);
			}
		} else {
			refreshBindView(true);
		}
	}

	/**
	 * 设置绑定模式
	 * 
	 * @param isBind 是否绑定
	 */
	private void refreshBindView(boolean isBind) {
		if (isBind) {
			initBindView();
		} else {
			initUnBindView();
		}
	}

	/**
	 * 初始化绑定界面
	 */
	private void initBindView() {
		isBindEmail = false;
		isBindEmailSending = false;
		hintView.setText("绑定邮箱可提升账号安全等级" + "\n请输入提示进行验证绑定");
		etEmail.setText("");
		etEmail.setEnabled(true);
		bindView.setText("绑定邮箱");
	}

	/**
	 * 初始化解绑界面
	 */
	private void initUnBindView() {
		isBindEmail = true;
		isBindEmailSending = false;
		hintView.setText("您的账号已绑定邮箱" + "\n解除绑定会降低账户的安全等级");
		// Shows only the masked form from StrUtil.getDisplayEmail; the field is disabled, and the
		// unbind path never reads it.
		etEmail.setText("" + StrUtil.getDisplayEmail(accountActivity.user.getEmail()));
		etEmail.setEnabled(false);
		bindView.setText("解除绑定");
	}

	@Override
	public void onClick(View v) {
		if (v == bindView) {
			if (isBindEmailSending) {
				return;
			}
			// Set before validation so a second tap is ignored; it is cleared again on invalid
			// input and in onPostExecute.
			isBindEmailSending = true;
			if (isBindEmail) {
				email = AccountActivity.user.getEmail();
				flag = 2;
				new BindEmail().execute(flag);

			} else {
				email = etEmail.getText().toString();
				// Invalid input clears the guard and returns, so no request is sent and the user
				// can try again.
				if (!Utils.emailValidation(email)) {
					ToastUitl.ToastMessage(getContext(), "邮箱格式不正确");
					isBindEmailSending = false;
					return;
				}
				flag = 1;
				new BindEmail().execute(flag);
			}
		}

	}

	class BindEmail extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in the inherited loadDialog so onPostExecute can close it.
			loadDialog = DialogHelper.showProgress(getContext(), "", false);
			loadDialog.show();
		}

		@Override
		protected String doInBackground(Integer... params) {
			String jsonStr = null;
			// Any value other than 1 or 2 leaves jsonStr null, which onPostExecute reports as an
			// error toast.
			if (params[0] == 1) {
				jsonStr = ApiClientAccount.getInstance(getContext()).bindMail(email);
			} else if (params[0] == 2) {
				jsonStr = ApiClientAccount.getInstance(getContext()).unbindMail();
			}

			return jsonStr;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared first so every outcome, including a null result, lets the button be used
			// again.
			isBindEmailSending = false;
			if (loadDialog != null) {
				loadDialog.dismiss();
			}
			if (result == null) {
				ToastUitl.ToastMessage(getContext(), "绑定出错");
				return;
			}
			try {
				JSONObject json = new JSONObject(result);
				// A non-zero code toasts the server msg. With code 0, an empty msg opens the
				// email-sent dialog for both bind and unbind, and a non-empty one is toasted. The
				// keyboard is hidden only on code 0.
				if (json.getInt("code") != 0) {
					ToastUitl.ToastMessage(getContext(), json.getString("msg"));
				} else {
					// 邮件发送成功
					if (json.getString("msg").equals("")) {
						showBindEmailDialogOk(null);

					} else {
						ToastUitl.ToastMessage(getContext(), json.getString("msg"));
					}
					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindowToken(), 0);
				}
			} catch (JSONException e) {
				// A body that is not JSON, or lacks code or msg, ends here with nothing shown to
				// the user; the mode stays as it was before the click.
				e.printStackTrace();
			}

		}

	}
}
