/*
 * Account-screen view for real-name verification: it shows either an entry form or a success
 * panel, sends the entered name and ID number in the background, and switches to the success panel
 * when the server accepts them. Which panel appears first depends on the real-name status of the
 * static AccountActivity.user, and each panel comes from its own ViewStub. A submit passes through
 * onClick's validation, then the RealName task, whose result updates the shared user and session
 * state and calls the common callback with the session age. The isSending flag and the strPos
 * string are shared between the click handler and the task.
 */
package cn.dalvotor.sdk.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dalvotor.sdk.AccountActivity;
import cn.dalvotor.sdk.DalvotorService;
import cn.dalvotor.sdk.api.ApiClientAccount;
import cn.dalvotor.sdk.util.DialogHelper;
import cn.dalvotor.sdk.util.ToastUitl;
import cn.dalvotor.sdk.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameView extends BaseAccountView implements View.OnClickListener {
    AccountActivity accountActivity;

    public RealNameView(Context context, AccountActivity accountActivity, String strPos) {
        super(context);
        this.accountActivity = accountActivity;
        // strPos is stored before init so later clicks and the task can read it; the attribute
        // constructors leave accountActivity and strPos null.
        this.strPos = strPos;
        init(context);
    }

    public RealNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RealNameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Layout and ids are looked up by name at runtime through getIdentifier, so these names
        // must exist in the host package's resources.
        LayoutInflater.from(getContext()).inflate(getResources().getIdentifier("dalvotor_real_name", "layout", getContext().getPackageName()), this);
        if (AccountActivity.user != null) {
            // Status 0 shows the form and any other value shows the success panel; with no user,
            // neither stub is inflated and both buttons stay null.
            if (AccountActivity.user.getRealNameStatus() == 0) {
                initEditView();
            } else {
                initSuccessView();
            }
        }
    }
    private Button okView, postView;
    private ScrollView okScroll, editScroll;
    private void initEditView(){
        ((ViewStub) findViewById(getResources().getIdentifier("viewstub_real_name_edit", "id", getContext().getPackageName()))).inflate();
        postView = (Button) findViewById(getResources().getIdentifier("dalvotor_btn_post", "id", getContext().getPackageName()));
        etRealName = (TextView) findViewById(getResources().getIdentifier("dalvotor_et_real_name", "id", getContext().getPackageName()));
        etCard = (TextView) findViewById(getResources().getIdentifier("dalvotor_et_card", "id", getContext().getPackageName()));
        editScroll = (ScrollView) findViewById(getResources().getIdentifier("dalvotor_edit_container", "id", getContext().getPackageName()));
        postView.setOnClickListener(this);
    }
    private void initSuccessView(){
        ((ViewStub) findViewById(getResources().getIdentifier("viewstub_real_name_success", "id", getContext().getPackageName()))).inflate();
        okView = (Button) findViewById(getResources().getIdentifier("dalvotor_btn_ok", "id", getContext().getPackageName()));
        okScroll = (ScrollView) findViewById(getResources().getIdentifier("dalvotor_ok_container", "id", getContext().getPackageName()));
        okView.setOnClickListener(this);
        // After a successful submit the form is already inflated, so it is hidden to leave only
        // the success panel; on first display editScroll is still null.
        if (editScroll != null){
            editScroll.setVisibility(GONE);
        }
    }

    /**
     * Set just before the task starts and cleared in onPostExecute, so taps during a request are
     * dropped.
     */
    boolean isSending;
    private TextView etRealName, etCard;

    @Override
    public void onClick(View view) {
        if (view == postView) {
            if (isSending) {
                return;
            }
            realName = etRealName.getText().toString();
            card = etCard.getText().toString();
            // Checks run in order: name present, ID number present, then ID number format; the
            // first failure shows a toast and nothing is sent.
            if (TextUtils.isEmpty(realName)) {
                ToastUitl.ToastMessage(getContext(),"姓名不能为空");
                return;
            }
            if (TextUtils.isEmpty(card)) {
                ToastUitl.ToastMessage(getContext(),"身份证号不能为空");
                return;
            }
            if (!Utils.idNumberValidation(card)) {
                ToastUitl.ToastMessage(getContext(),"身份证号不正确");
                return;
            }
            isSending = true;
            new RealName().execute();
        } else if (view == okView) {
            accountActivity.popViewFromStack();
            accountActivity.showBottom();
            // Position "2" also finishes the activity with result 0 after leaving this view.
            if (strPos != null && strPos.equals("2")){
                accountActivity.finishResult(0);
            }
        }
    }

    /**
     * Raw position string from the constructor; the task parses it into the request's pos
     * argument, and the ok button compares it with "2".
     */
    String strPos;
    private String realName, card;

    class RealName extends AsyncTask<Integer, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadDialog = DialogHelper.showProgress(getContext(), "", false);
            loadDialog.show();
        }

        @Override
        protected String doInBackground(Integer... integers) {
            // Falls back to 0 for null, empty or non-numeric input, e.g. "2" gives 2 and "x" gives
            // 0.
            int pos = 0;
            if (strPos != null && !TextUtils.isEmpty(strPos)) {
                try {
                    pos = Integer.parseInt(strPos);
                } catch (Exception e) {
                    pos = 0;
                }
            }
            return ApiClientAccount.getInstance(getContext()).realName(realName, card, pos);
        }

        @Override
        protected void onPostExecute(String s) {
            if (loadDialog != null){
                loadDialog.dismiss();
            }
            // Cleared before the result is examined, so a failed or rejected request allows
            // another tap.
            isSending = false;
            // A null result means the request produced no response body and gets the generic error
            // display.
            if (s == null) {
                showRealNameErr();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    // A nonzero code shows the server's msg and leaves the form in place for
                    // correction.
                    if (code != 0) {
                        ToastUitl.ToastMessage(getContext(), jsonObject.getString("msg"));
                    }else{
                        // Stored on the user so that a later init of this view opens on the
                        // success panel.
                        AccountActivity.user.setRealNameStatus(1);
                        // Without a session, the age lookup and the callback are skipped, but the
                        // success panel is still shown.
                        if (DalvotorService.mSession != null) {
                            DalvotorService.mSession.realNameStatus = 1;
                            // The age is read from the JSON string that parseJsonData returns,
                            // which is parsed again, not from the outer response.
                            s = ApiClientAccount.getInstance(getContext()).parseJsonData(s);
                            jsonObject = new JSONObject(s);
                            // If age is absent, the session keeps its earlier age, and that value
                            // is what the callback receives.
                            if (jsonObject.has("age")){
                                DalvotorService.mSession.age = jsonObject.getInt("age");
                            }
                            if (DalvotorService.commonCallBack != null){
                                DalvotorService.commonCallBack.realNameOnFinish(DalvotorService.mSession.age);
                            }
                        }
                        initSuccessView();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed; the dialog is already dismissed and
                    // isSending already reset.
                    e.printStackTrace();
                }
            }

        }
    }
}
