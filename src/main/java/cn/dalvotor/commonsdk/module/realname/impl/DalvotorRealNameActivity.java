/*
 * Collects a real name and ID number and submits them to the server for real-name verification.
 * RealNameRequest stores the callback and starts the activity; the layout and views are looked up
 * by resource name at runtime. On submit the fields are checked locally, then a handler message
 * starts a worker thread that calls ApiClient. A server code of 0 reports code 1 to the callback
 * and closes the screen; any other code shows the server message and lets the user retry. Pressing
 * back reports code -1.
 */
package cn.dalvotor.commonsdk.module.realname.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.dalvotor.commonsdk.api.CommonSdkRealNameCallBack;
import cn.dalvotor.commonsdk.entry.ResultInfo;
import cn.dalvotor.commonsdk.httpdns.ApiClient;
import cn.dalvotor.commonsdk.util.Utils;
import cn.dalvotor.commonsdk.util.log.FLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DalvotorRealNameActivity extends Activity {

    private Button submitBtn;

    /**
     * Static, so each RealNameRequest replaces the previous callback; it must be set before the
     * activity starts, since success and back press call it without a null check.
     */
    private static CommonSdkRealNameCallBack commonSdkRealNameCallBack;
    private EditText idnumEdit;
    private EditText realnameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIdentifier returns 0 when no resource with this name exists in the host package, so
        // the name must match the host's layout file.
        setContentView(getResources().getIdentifier("dalvotor_commonsdk_realname", "layout", getPackageName()));

        initView();
    }

    private void initView(){
        // Ids are resolved by name too; if one is absent, findViewById returns null and the
        // listener setup below fails.
        submitBtn = (Button)findViewById(getResources().getIdentifier("dalvotor_real_name_add_commit", "id", getPackageName()));
        idnumEdit = (EditText)findViewById(getResources().getIdentifier("dalvotor_real_name_add_id_number", "id", getPackageName()));
        realnameEdit = (EditText)findViewById(getResources().getIdentifier("dalvotor_real_name_add_name", "id", getPackageName()));

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order (name empty, ID empty, ID format); the first failure toasts
                // and returns with the button still enabled.
                if(TextUtils.isEmpty(realnameEdit.getText().toString())){
                    ToastMessage("姓名不能为空");
                    return;
                }

                if(TextUtils.isEmpty(idnumEdit.getText().toString())){
                    ToastMessage("身份证号不能为空");
                    return;
                }

                if (!Utils.idNumberValidation(idnumEdit.getText().toString())){
                    ToastMessage("身份证号不正确");
                    return;
                }

                // The handler runs on the UI thread and only starts a worker thread, so the
                // network request never blocks the UI. The button stays off until the answer, so one
                // tap sends one request.
                submitBtn.setEnabled(false);
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * The callback is stored before startActivity so it is in place when the screen reports back.
     */
    public static void RealNameRequest(final Activity context, final CommonSdkRealNameCallBack callBack){

        commonSdkRealNameCallBack = callBack;

        Intent startIntent = new Intent(context,DalvotorRealNameActivity.class);
        context.startActivity(startIntent);
    }

    public void ToastMessage(String message){
        Toast.makeText(DalvotorRealNameActivity.this,message,Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on a worker thread; the callback and the failure toast are posted back with runOnUiThread.
     */
    private void GetRealNameFormDalvotor(){
        HashMap<String,String> params = new HashMap<>();
        params.put("mode", "1");
        params.put("real_name", realnameEdit.getText().toString());
        params.put("id_number", idnumEdit.getText().toString());
        // Blocking network call, which is why this method runs on a worker thread.
        final ResultInfo resultInfo = ApiClient.getInstance(this).realNameApply(params);
        FLogger.d(resultInfo.toString());
        final String msg = resultInfo.msg;
        // The server's success code 0 is translated to code 1 for the callback; back press uses
        // -1, so callers see only these two values.
        if (resultInfo.code == 0){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject reJson = new JSONObject();
                    try {
                        reJson.put("code", 1);
                        reJson.put("msg", "已实名认证");
                        commonSdkRealNameCallBack.OnRealNameResult(reJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            });
        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DalvotorRealNameActivity.this,msg,Toast.LENGTH_SHORT).show();
                    // Re-enabling the button allows a retry after failure; the success path
                    // finishes the activity instead.
                    submitBtn.setEnabled(true);
                }
            });
        }
    }

    /**
     * Created during activity construction, so it is bound to the main thread's looper; only
     * message 0 is handled and others are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // A fresh thread per submission; the disabled button keeps at most one running
                    // from taps.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            GetRealNameFormDalvotor();
                        }
                    }).start();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Overrides the default back handling without calling super; the finish below is what
        // closes the screen after reporting cancellation.
        JSONObject reJson = new JSONObject();
        try {
            reJson.put("code",-1);
            reJson.put("msg","取消实名认证");
            commonSdkRealNameCallBack.OnRealNameResult(reJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finish();
    }
}
