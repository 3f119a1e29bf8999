/*
 * Shows the account-and-password login screen. It fills both fields from the current session and
 * tags each clickable view with a LoginActivity operation code, so the single shared click
 * listener can dispatch on that tag. A drop-down popup lists accounts read from a properties file
 * in the app's files directory, and picking one copies its name and password into the fields.
 * accountLogin validates the fields, shows a progress dialog and passes the server reply to the
 * base class's result handler. wxResultLogin turns a Wx authorization reply into a server login in
 * the same way.
 */
package cn.dalvotor.sdk.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalvotor.sdk.DalvotorService;
import cn.dalvotor.sdk.LoginActivity;
import cn.dalvotor.sdk.adapter.SelectItemAdapter;
import cn.dalvotor.sdk.api.ApiCallBack;
import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.api.WxImplement;
import cn.dalvotor.sdk.entry.UserInfo;
import cn.dalvotor.sdk.util.AllCapTransformationMethod;
import cn.dalvotor.sdk.util.DialogHelper;
import cn.dalvotor.sdk.util.ResIdManger;
import cn.dalvotor.sdk.util.UserFileUtil;
import cn.dalvotor.commonsdk.util.log.FLogger;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginView extends BaseStackView {

    private EditText userName;
    private EditText password;
    private RelativeLayout userNameLayout;
    private ImageView pullImage;
    private PopupWindow selectPopupWindow;
    private ImageView ivWxLogin;
    /**
     * Kept in a field because the asynchronous reply handlers in accountLogin and wxResultLogin
     * need it after the constructor has returned.
     */
    private View.OnClickListener listener;


    public AccountLoginView(final Activity context, View.OnClickListener listener) {
        super(context, "dalvotor_login_account");
        this.listener = listener;
        // Runs after the super call so the inherited contentView it searches is already available.
        initView(context, listener);
    }

    private void initView(final Activity context, View.OnClickListener listener) {
        userName = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_login_account_username"));
        // A transformation method only changes how the text is drawn; getText still returns the
        // characters as typed, and that is what login sends.
        userName.setTransformationMethod(new AllCapTransformationMethod());
        password = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_login_account_password"));
        userNameLayout = (RelativeLayout) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_login_account_username_layout"));
        // Prefills from the in-memory session when one exists; with no session both fields stay
        // empty.
        if (DalvotorService.mSession != null) {
            userName.setText(DalvotorService.mSession.userName);
            password.setText(DalvotorService.mSession.password);
        }

        TextView phoneLogin = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_login_account_phone_login"));
        TextView forgetPassword = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_login_account_forget_password"));
        Button login = (Button) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_login_account_login"));
        Button fastRegister = (Button) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_login_account_fast_register"));
        TextView help = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_login_account_help"));
        pullImage = (ImageView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_login_account_select"));

        // These views do not act on their own: each tag is the operation code the shared listener
        // reads to decide what a click means.
        phoneLogin.setTag(LoginActivity.OPERATE_JUMP_PHONE_LOGIN);
        phoneLogin.setOnClickListener(listener);
        forgetPassword.setTag(LoginActivity.OPERATE_JUMP_FORGET_PASSWORD);
        forgetPassword.setOnClickListener(listener);
        login.setTag(LoginActivity.OPERATE_ACCOUNT_LOGIN);
        login.setOnClickListener(listener);
        // The register button's target depends on init config. getRegUiCfg() equal to 1 opens the
        // real-name register flow. Any other value, or no init result yet, opens the plain
        // register flow.
        if (DalvotorService.initResult != null && DalvotorService.initResult.getRegUiCfg() == 1) {
            fastRegister.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_REAL_NAME_REGISTER);
        } else {
            fastRegister.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_REGISTER);
        }
        fastRegister.setOnClickListener(listener);
        help.setTag(LoginActivity.OPERATE_HELP);
        help.setOnClickListener(listener);
        pullImage.setTag(LoginActivity.OPERATE_SELECT_ACCOUNT);
        pullImage.setOnClickListener(listener);

        // Builds the popup once, here; selectAccount later only shows or hides it.
        initPopuWindow(context);
    }

    private void initPopuWindow(final Activity context) {


        // The saved-account list is read a single time, when the view is built, so accounts saved
        // afterwards do not appear until a new view is created.
        UserFileUtil userFileUtil = UserFileUtil.getInstance(context.getFilesDir() + File.separator + "dalvotor_user_info.properties");
        final ArrayList<UserInfo> users = userFileUtil.getUsers();

        View view = LayoutInflater.from(context).inflate(ResIdManger.getResId(context, "layout", "dalvotor_login_select"), null);

        ListView listView = (ListView) view.findViewById(ResIdManger.getResId(context, "id", "dalvotor_login_select_list_view"));
        // The adapter and the item-click handler share the same users list, so a row position maps
        // straight to its UserInfo.
        listView.setAdapter(new SelectItemAdapter(context, users));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, tapping row 2 copies users.get(2)'s name and password into the
                // fields, replacing whatever was typed, then closes the popup.
                UserInfo userInfo = users.get(position);
                String userName = userInfo.getUserName();
                String userPassword = userInfo.getUserPassword();
                AccountLoginView.this.userName.setText(userName);
                AccountLoginView.this.password.setText(userPassword);
                selectPopupWindow.dismiss();
            }
        });
        // The true flag makes the popup focusable, so it takes touch and key input while it is
        // shown.
        selectPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        selectPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(ResIdManger.getResId(context, "drawable", "dalvotor_login_select_bg")));

        // Runs on every dismissal, whether from an item tap, an outside touch or selectAccount,
        // which keeps the arrow pointing down whenever the list is closed.
        selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                pullImage.setImageResource(ResIdManger.getResId(context, "drawable", "dalvotor_login_register_arrow_down"));
            }
        });

    }

    /**
     * Toggles the account list: if it is shown, hides it with the arrow down; if it is hidden,
     * opens it under the user-name row with the arrow up.
     */
    public void selectAccount(Context context) {
        if(selectPopupWindow != null){
            if(selectPopupWindow.isShowing()){
                pullImage.setImageResource(ResIdManger.getResId(context, "drawable", "dalvotor_login_register_arrow_down"));
                selectPopupWindow.dismiss();
            }else{
                pullImage.setImageResource(ResIdManger.getResId(context, "drawable", "dalvotor_login_register_arrow_up"));
                // Anchors the list directly below userNameLayout rather than below the arrow icon.
                selectPopupWindow.showAsDropDown(userNameLayout);

            }
        }
    }

    public void accountLogin(final Activity context) {
        // Mode code 0 is used here and again for the reply handler, so validation and result
        // handling treat this as the same flow. If validation fails, no dialog appears and no
        // request is sent.
        if (userNameAndPasswordValidation(0, context, userName.getText().toString(), password.getText().toString())) {
            final Dialog dialog = DialogHelper.showProgress(context, "账号登录中", false);
            // Reads the fields again at send time instead of reusing the strings that were
            // validated.
            ApiClient.getInstance(context).login(userName.getText().toString(), password.getText().toString(), new ApiCallBack()

            {
                @Override
                public void onFinish(String data) {
                    // The dialog is closed only here, so it stays up until the client calls back
                    // with the reply.
                    dialog.dismiss();
                    // The base handler works out the outcome from the raw reply string and is
                    // given the stored listener.
                    dealLoginOrRegisterResult(0, context, data, listener);
                }
            });
        }
    }

    /**
     * Only starts the Wx authorization. No reply is handled here; the outcome arrives through
     * wxResultLogin.
     */
    public void wxaccountLogin(final Activity context) {
        FLogger.d("准备进入Gowan微信登录");
        WxImplement.getInstance(context).ToWxLogin();
    }

    public void wxResultLogin(final Activity context, String wxResult, final String userInfo) {
        try {
            JSONObject wxJson = new JSONObject(wxResult);
            final JSONObject userInfoJson = new JSONObject(userInfo);
            // Uses wxResult's unionid when the key exists and is not empty, and otherwise falls
            // back to userInfo's access_token. For example, {"unionid":""} takes the access_token
            // branch.
            final String unionid = (!(wxJson.has("unionid")) || TextUtils.isEmpty(wxJson.optString("unionid"))) ? userInfoJson.optString("access_token") : wxJson.optString("unionid");
            // The chosen id is passed as both the first and third arguments with an empty second
            // argument, and the raw userInfo string goes along with it.
            ApiClient.getInstance(context).wxLogin(unionid, "", unionid, userInfo, new ApiCallBack() {
                @Override
                public void onFinish(String wxData) {
                    // No progress dialog is shown on this path; the reply and the original
                    // userInfo string go straight to the base handler.
                    dealWxLoginOrRegisterResult(0, context, wxData, userInfo, listener);
                }
            });
        } catch (JSONException e) {
            // If either string is not valid JSON, the stack trace is printed, no request is sent
            // and the user sees nothing.
            e.printStackTrace();
        }
    }
}
