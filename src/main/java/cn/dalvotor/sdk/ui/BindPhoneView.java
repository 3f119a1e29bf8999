/*
 * Lets the user bind a phone number to the account or unbind the current one. The mode comes from
 * whether the activity's user has a mobile. A get-code button checks the number, and for unbind it
 * first shows a confirmation dialog. sendSMS then requests a code on a worker thread, stores the
 * returned code_sign and timeout, and posts countdown messages to the handler, which updates the
 * button text. The bind button runs the BindPhone task with the typed number, the code and those
 * stored values. On success it updates the session and user mobile and switches the view to the
 * other mode.
 */
package cn.dalvotor.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalvotor.sdk.AccountActivity;
import cn.dalvotor.sdk.DalvotorService;
import cn.dalvotor.sdk.api.ApiClientAccount;
import cn.dalvotor.sdk.util.DialogHelper;
import cn.dalvotor.sdk.util.Logger;
import cn.dalvotor.sdk.util.ToastUitl;
import cn.dalvotor.sdk.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneView extends BaseAccountView implements View.OnClickListener {
    private EditText etPhoneNumber;
    private EditText etCode;
    private Button bindView;//绑定/解绑 按钮
    private TextView hintView;
    private Button btnGetCode;
    private Button btnGetCodeUnbind;
    private AccountActivity accountActivity;
    private boolean isBindPhone;//true绑定,false解绑
    /**
     * code_sign from the last successful sendCode reply. BindPhone sends it back with the code, so
     * it stays null until a code has been requested.
     */
    private String codeSign;
    /**
     * Timeout string from the same sendCode reply, passed back unchanged by BindPhone.
     */
    private String timeout;
    Dialog loadDialog;
    private boolean isSendBindPhoneing;
    /**
     * Snapshot of the phone field taken on the bind click. BindPhone.doInBackground reads it, and
     * on success it is written to the session and the user.
     */
    String phoneNumber;
    /**
     * Snapshot of the code field taken on the bind click and read by BindPhone.doInBackground.
     */
    String code;
    /**
     * True while a code request or its countdown is running. sendBindPhone returns early while it
     * is set, so taps on either get-code button are ignored.
     */
    private boolean isSendCode;
    /**
     * Set after a successful bind or unbind so that a running countdown stops at its next tick.
     * The countdown thread clears it again when it stops.
     */
    private boolean isRefreshBindView;//绑定页面是否需要刷新
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    BaseHintDialog  hintDialog;
    public BindPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BindPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Sets accountActivity before init, which reads accountActivity.user to pick the starting
     * mode.
     */
    public BindPhoneView(Context context, AccountActivity accountActivity) {
        super(context);
        this.accountActivity = accountActivity;
        init(context);
    }

    /**
     * Layout and view ids are looked up by name at runtime, so these resource names must exist in
     * the app's package. The view starts in bind mode when there is no user or the user's mobile
     * is empty, and in unbind mode otherwise.
     */
    private void init(Context context) {
        LayoutInflater.from(getContext()).inflate(getResources().getIdentifier("dalvotor_bound_phone", "layout", getContext().getPackageName()), this);
        bindView = (Button) findViewById(getResources().getIdentifier("dalvotor_btn_bind", "id", getContext().getPackageName()));
        btnGetCode = (Button) findViewById(getResources().getIdentifier("dalvotor_get_code", "id", getContext().getPackageName()));
        btnGetCodeUnbind = (Button) findViewById(getResources().getIdentifier("dalvotor_get_code_unbind", "id", getContext().getPackageName()));
        etPhoneNumber = (EditText) findViewById(getResources().getIdentifier("dalvotor_phone_number", "id", getContext().getPackageName()));
        etCode = (EditText) findViewById(getResources().getIdentifier("dalvotor_et_code", "id", getContext().getPackageName()));
        hintView = (TextView) findViewById(getResources().getIdentifier("dalvotor_hint", "id", getContext().getPackageName()));
        bindView.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        btnGetCodeUnbind.setOnClickListener(this);
        if (accountActivity.user == null) {
            refreshBindView(true);
        } else {
            String mobile = accountActivity.user.getMobile();
            if (TextUtils.isEmpty(mobile)) {
                refreshBindView(true);
            } else {
                refreshBindView(false);
            }
        }
    }

    /**
     * 刷新绑定或者解绑
     *
     * @param isBindPhone true绑定,false解绑
     */
    private void refreshBindView(boolean isBindPhone) {
        if (isBindPhone) {
            initBindView();
        } else {
            initUnBindView();
        }
    }


    /**
     * Clears both inputs, enables the phone field and shows only btnGetCode, so the unbind button
     * and its countdown text are hidden. Clearing isSendCode lets a new code be requested straight
     * away.
     */
    private void initBindView() {
        isSendCode = false;
        Logger.d("初始化绑定视图");

        this.isBindPhone = true;
        hintView.setText("绑定手机可提升账户安全等级\n请输入提示进行验证绑定");
        bindView.setText("绑定手机");
        if (accountActivity != null)
            accountActivity.setTitle("绑定手机");
        etCode.setText("");
        etPhoneNumber.setText("");
        etPhoneNumber.setEnabled(true);
        btnGetCode.setText("获取验证码");
        btnGetCode.setVisibility(View.VISIBLE);
        btnGetCodeUnbind.setVisibility(View.GONE);

    }

    /**
     * Fills in the stored mobile and disables editing, so an unbind always targets the number on
     * record. accountActivity.user must be non-null here.
     */
    private void initUnBindView() {
        isSendCode = false;
        Logger.d("初始化解绑视图");
        isBindPhone = false;
        hintView.setText("您的账号已绑定手机\n解除绑定会降低账户的安全等级");
        bindView.setText("解除绑定");
        if (accountActivity != null)
            accountActivity.setTitle("解绑手机");
        etCode.setText("");
        etPhoneNumber.setText(accountActivity.user.getMobile());
        etPhoneNumber.setEnabled(false);
        btnGetCodeUnbind.setText("获取验证码");
        btnGetCode.setVisibility(View.GONE);
        btnGetCodeUnbind.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The input is copied into fields before the task starts, because doInBackground reads
        // phoneNumber and code from the view rather than from its parameters. Task parameter 1
        // means bind and 2 means unbind, the same codes that sendBindPhone uses.
        if (v == bindView) {
            phoneNumber = etPhoneNumber.getText().toString();
            code = etCode.getText().toString();
            if (!checkPhoneNumber(phoneNumber)) {
                ToastUitl.ToastMessage(getContext(), "手机号码不正确");
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUitl.ToastMessage(getContext(), "验证码不能为空");
                return;
            }
            isSendBindPhoneing = true;
            if (isBindPhone) {
                new BindPhone().execute(1);
            } else {
                new BindPhone().execute(2);
            }
        } else if (v == btnGetCode) {
            sendBindPhone(1);
        } else if (v == btnGetCodeUnbind) {
            sendBindPhone(2);
        }
    }

    /**
     * flag 1 asks for a bind code and flag 2 for an unbind code. For unbind, the first listener
     * passed to the hint dialog sends the SMS. The second leaves this view and opens the
     * change-password screen instead.
     */
    private void sendBindPhone(final int flag) {
        Logger.d("点击发送验证码 "+flag);
        if (isSendCode) {
            return;
        }
        // This local shadows the phoneNumber field, so requesting a code does not change what the
        // bind task will submit.
        final String phoneNumber = etPhoneNumber.getText().toString();
        if (!checkPhoneNumber(phoneNumber)) {
            ToastUitl.ToastMessage(getContext(), "手机号码不正确");
            return;
        }
        if (flag == 2) {//解绑,弹出dialog
            hintDialog=showUnBindPhoneHint(accountActivity.user.getName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hintDialog.dismiss();

                    sendSMS(flag, phoneNumber);

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hintDialog.dismiss();
                    if(accountActivity!=null){
                        accountActivity.popViewFromStack();
                        accountActivity.showBottom();
                        accountActivity.gotoUpdatePWD();
                    }
                    //弹出修改密码界面
                }
            });
        } else {//绑定
            sendSMS(flag, phoneNumber);
        }

    }

    /**
     * 发送验证码
     *
     * @param flag        1绑定,2解绑
     * @param phoneNumber 手机号
     */
    private void sendSMS(final int flag, final String phoneNumber) {
        // Set before the dialog and thread start, so a second tap during the request is ignored.
        isSendCode = true;
        loadDialog = DialogHelper.showProgress(getContext(), "", false);
        loadDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare lets this worker thread create things such as toasts or dialogs;
                // Looper.loop at the end is not reached when the error branch returns first, and
                // otherwise runs what is queued, then returns.
                Looper.prepare();
                // Server code type: 3 for bind, 4 for unbind.
                int sendCodeType = flag == 1 ? 3 : 4;
                String result = ApiClientAccount.getInstance(getContext()).sendCode(phoneNumber, sendCodeType);
                try {
                    if (loadDialog != null)
                        loadDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(result);
                    // A code of 0 is success. Any other code sends the server's msg to the handler
                    // as message 2 and ends the thread without a countdown.
                    if (jsonObject.getInt("code") == 0) {
                        String data = ApiClientAccount.getInstance(getContext()).parseJsonData(result);
                        JSONObject dataJson = new JSONObject(data);
                        codeSign = dataJson.getString("code_sign");
                        timeout = dataJson.getString("timeout");
                        // Counts down from 60, posting message 1 (bind) or 3 (unbind) with the
                        // seconds left, one per second. The first tick shows "60秒" and the last
                        // "1秒".
                        for (int i = 60; i > 0; i--) {
                            // After a successful bind or unbind, this stops the countdown early
                            // and posts message 4 with the flag so the button label resets. It
                            // clears the flag so the next countdown runs normally.
                            if (isRefreshBindView) {
                                Message msg = new Message();
                                msg.what = 4;
                                msg.obj = flag;
                                handler.sendMessage(msg);
                                isRefreshBindView = false;
                                return;
                            } else {
                                Message msg = new Message();
                                if (flag == 1) {
                                    msg.what = 1;
                                } else {
                                    msg.what = 3;
                                }
                                msg.obj = i;
                                handler.sendMessage(msg);
                            }

                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // obj -1 tells the handler that the countdown has ended, so the button
                        // shows the retry label.
                        Message msg = new Message();
                        if (flag == 1) {
                            msg.what = 1;
                        } else {
                            msg.what = 3;
                        }
                        msg.obj = -1;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = jsonObject.getString("msg");
                        handler.sendMessage(msg);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = "发送验证码失败";
                    handler.sendMessage(msg);
                }finally {
                    // Cleared only after the countdown ends or the request fails, so get-code
                    // stays blocked for the whole 60 seconds.
                    isSendCode = false;
                }
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    /**
     * 检查手机号码
     */
    private boolean checkPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        if (!Utils.phoneValidation(phoneNumber)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Message codes: 1 and 3 put the seconds left, or the retry label when obj is -1, on the bind
     * or unbind get-code button. 2 shows obj as a toast. 4 restores the default label on the bind
     * button when obj is 1 and on the unbind button otherwise. It runs on the looper of the thread
     * that built the view.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1 || msg.what == 3) {
                int time = (int) msg.obj;
                if (time == -1) {
                    if (msg.what == 1) {
                        btnGetCode.setText("重新获取");
                    } else {
                        btnGetCodeUnbind.setText("重新获取");
                    }
                } else {
                    if (msg.what == 1) {
                        btnGetCode.setText(time + "秒");
                    } else {
                        btnGetCodeUnbind.setText(time + "秒");
                    }
                }
            } else if (msg.what == 2) {
                String objstr = (String) msg.obj;
                ToastUitl.ToastMessage(getContext(), objstr);
            } else if (msg.what == 4) {
                int type = (int) msg.obj;
                if (type == 1) {
                    btnGetCode.setText("获取验证码");
                } else {
                    btnGetCodeUnbind.setText("获取验证码");
                }

            }

        }
    };
    /**
     * Declared but not read by the code here.
     */
    int color = 0;


    /**
     * Submits the entered code. Parameter 1 binds, 2 unbinds, and any other value returns null.
     * All four request values come from the outer view's fields, so they must be set before
     * execute.
     */
    class BindPhone extends AsyncTask<Integer, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadDialog = DialogHelper.showProgress(getContext(), "", false);
            loadDialog.show();
        }

        @Override
        protected String doInBackground(Integer... params) {
            if (params[0] == 1) {
                return ApiClientAccount.getInstance(getContext()).bindPhone(phoneNumber, code, codeSign, timeout);
            } else if (params[0] == 2) {
                return ApiClientAccount.getInstance(getContext()).unbindPhone(phoneNumber, code, codeSign, timeout);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            if (loadDialog != null)
                loadDialog.dismiss();
            InputMethodManager imm = null;

            // Hides the soft keyboard. A failure here is logged and does not stop the result from
            // being handled.
            try {
                imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null result shows the error hint for the current mode.
            if (s == null) {
                if (isBindPhone) {
                    showBindPhoneErr();
                } else {
                    showUnBindPhoneErr();
                }

            } else {
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // A non-zero code shows the server's msg and leaves the view in its current
                    // mode.
                    if (jsonObject.getInt("code") != 0) {
                        ToastUitl.ToastMessage(getContext(), jsonObject.getString("msg"));
                    } else {
                        if (isBindPhone) {//sdk记录用户绑定的手机号
                            if(DalvotorService.mSession!=null){
                                DalvotorService.mSession.mobile=phoneNumber;
                            }
                            accountActivity.user.setMobile(phoneNumber);
                            showBindPhoneOk(new HintDialogCallback() {
                                @Override
                                public void dismiss() {
                                    if (accountActivity != null) {
                                        accountActivity.popViewFromStack();
                                        accountActivity.showBottom();
                                    }
                                }
                            });
                        } else {
                            DalvotorService.mSession.mobile="";
                            accountActivity.user.setMobile("");
                            showUnBindPhoneOk(new HintDialogCallback() {
                                @Override
                                public void dismiss() {
                                    if (accountActivity != null) {

                                        accountActivity.popViewFromStack();
                                        accountActivity.showBottom();
                                    }
                                }
                            });

                        }

                        //绑定或解绑成功
                        isRefreshBindView = true;
                        // Tells the countdown thread to stop and switches the view to the other
                        // mode. After a bind, the unbind form shows the new number, since
                        // accountActivity.user now holds it. After an unbind, an empty bind form
                        // appears.
                        refreshBindView(!isBindPhone);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                isSendBindPhoneing = false;
            }
        }
    }


}
