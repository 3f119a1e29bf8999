/*
 * Real-name verification form built from the "dalvotor_real_name_add" layout, with one commit
 * button tagged for the shared listener. addRealName needs a logged-in DalvotorService.mSession
 * and a valid name and ID number. It sends them with the session id and realNameType, then
 * decrypts and parses the reply. A real_name_status of "1" updates the session's status and, when
 * present, its age, then reports login success. Any other outcome shows a failure toast with the
 * server's message when one can be read.
 */
package cn.dalvotor.sdk.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.dalvotor.sdk.DalvotorService;
import cn.dalvotor.sdk.LoginActivity;
import cn.dalvotor.sdk.api.ApiCallBack;
import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.util.DialogHelper;
import cn.dalvotor.sdk.util.Logger;
import cn.dalvotor.sdk.util.ResIdManger;
import cn.dalvotor.sdk.util.ToastUitl;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameView extends BaseStackView {

    private EditText realName;//id : dalvotor_real_name_add_name;type: EditText
    private EditText idNumber;//id : dalvotor_real_name_add_id_number;type: EditText
    /**
     * Public so callers can set it before addRealName; it is sent as the request's first argument
     * unchanged and stays 0 if never set.
     */
    public int realNameType;

    private View.OnClickListener listener;

    public RealNameView(Activity context, View.OnClickListener listener) {
        super(context, "dalvotor_real_name_add");
        this.listener = listener;
        initView(context,listener);
    }

    private void initView(Activity context, View.OnClickListener listener){
        realName = (EditText) contentView.findViewById(ResIdManger.getResId(context,"id","dalvotor_real_name_add_name"));
        idNumber = (EditText) contentView.findViewById(ResIdManger.getResId(context,"id","dalvotor_real_name_add_id_number"));

        Button commit = (Button) contentView.findViewById(ResIdManger.getResId(context,"id","dalvotor_real_name_add_commit"));
        commit.setTag(Integer.valueOf(LoginActivity.OPERATE_REAL_NAME_ADD));
        commit.setOnClickListener(listener);
    }

    /**
     * Without a session there is no session id to send, so the method returns with no dialog and
     * no message.
     */
    public void addRealName(final Activity context){
        if(DalvotorService.mSession ==null){
            return;
        }
        if(!realNameAndIdNumberValidation(context, realName.getText().toString(),idNumber.getText().toString())){
            return;
        }
        final Dialog dialog = DialogHelper.showProgress(context,"实名验证中",false);
        ApiClient.getInstance(context).addRealName(realNameType, DalvotorService.mSession.sessionId, realName.getText().toString(), idNumber.getText().toString(), new ApiCallBack() {
            @Override
            public void onFinish(String json) {
                try{
                    // Dismissed before parsing, so the dialog closes even when parsing throws.
                    dialog.dismiss();
                    json = decryptResponseResult(json);
                    JSONObject jsonObject = new JSONObject(json);
                    // getString throws when the key is missing; the catch then falls through to
                    // the failure path.
                    String realnameStatus = jsonObject.getString("real_name_status");
                    Logger.d("real name status: "+realnameStatus);
                    // Only the exact string "1" counts as success. For example, "0" or "2" both
                    // lead to the failure toast.
                    if("1".equals(realnameStatus)){
                        DalvotorService.mSession.realNameStatus = 1;
                        // Age is optional; without it the session's age is left unchanged.
                        if(jsonObject.has("age")){
                            DalvotorService.mSession.age=jsonObject.getInt("age");
                        }
                        ToastUitl.ToastMessage(context,"实名验证成功");
                        notifyLoginSuccess(context,listener);
                        // Returning here skips the failure toast below.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // json holds whatever the block above left in it, which is the decrypted text once
                // decryption has run.
                String msg = "";
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // If the reply has a "msg" of "x", the toast reads "实名验证失败, x"; if parsing
                    // fails or the key is missing, it is just "实名验证失败".
                    msg = ", "+jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ToastUitl.ToastMessage(context,"实名验证失败"+msg);
            }
        });
    }

}
