/*
 * A dialog fragment that shows the app id, game id, channel id and a test/official environment
 * choice, and writes the edited values back into the shared CommonSdkClientConfigInfo. onCreate
 * gets the config instance. onCreateView then inflates the layout by name, fills the inputs from
 * that config and wires the two buttons. Confirm writes all four values, shows a toast saying the
 * change takes effect after the program is reopened, and dismisses. Cancel only dismisses.
 * setActivity is optional, because onCreate falls back to getActivity() when it was not called.
 */
package cn.dalvotor.commonsdk.module.demo.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.dalvotor.commonsdk.entry.CommonSdkClientConfigInfo;
import cn.dalvotor.commonsdk.util.FindResHelper;
import cn.dalvotor.commonsdk.util.PhoneInfoUtil;

public class MySwitchEnvironmentDialog extends DialogFragment {
    /**
     * Host activity used for inflation, resource lookup and the toast; filled by setActivity or,
     * failing that, in onCreate.
     */
    private Activity mActivity;
    private EditText mEvAppId;
    private EditText mEvGameId;
    private EditText mEvChannelId;
    private Button mBtConfirm;
    private Button mBtCancel;
    private RadioButton mRbOfficialEnv;
    private RadioButton mRbTestEnv;
    private CommonSdkClientConfigInfo mCommonSdkClientConfigInfo;
    /**
     * Fragments are re-created by the framework through this public no-argument constructor, so
     * anything set through setActivity is lost on re-creation.
     */
    public MySwitchEnvironmentDialog(){
    }
    public void setActivity(Activity activity){
        this.mActivity = activity;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mActivity == null) { // 系统重建（如旋转屏幕）的对话框没有调用 setActivity
            mActivity = getActivity();
        }
        // Must be fetched here because onCreateView reads the config right after inflating.
        mCommonSdkClientConfigInfo = CommonSdkClientConfigInfo.getInstance(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The title feature has to be requested before the dialog's content is attached, which
        // happens after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is found by name at run time; if the name does not match, getIdentifier
        // returns 0 and inflation fails.
        View layout = View.inflate(mActivity, mActivity.getResources()
                .getIdentifier("dalvotor_dialog_switch_environment", "layout", mActivity.getPackageName()), null);
        //输入框
        mEvAppId = (EditText) layout.findViewById(FindResHelper.RId("dalvotor_editview_input_appId"));
        mEvChannelId = (EditText) layout.findViewById(FindResHelper.RId("dalvotor_editview_input_channelId"));
        mEvGameId = (EditText) layout.findViewById(FindResHelper.RId("dalvotor_editview_input_gameId"));
        mRbTestEnv = (RadioButton) layout.findViewById(FindResHelper.RId("dalvotor_rb_environment_test"));
        mRbOfficialEnv = (RadioButton) layout.findViewById(FindResHelper.RId("dalvotor_rb_environment_official"));
        mBtConfirm = (Button)layout.findViewById(FindResHelper.RId("dalvotor_btn_confirm"));
        mBtCancel = (Button)layout.findViewById(FindResHelper.RId("dalvotor_btn_cancel"));
        mEvAppId.setText(mCommonSdkClientConfigInfo.getAppId());
        // The channel field is prefilled from PhoneInfoUtil rather than from the config, yet
        // confirm stores it into the config with setChannelId.
        mEvChannelId.setText(PhoneInfoUtil.getDemoShowFromId(mActivity));
        mEvGameId.setText(mCommonSdkClientConfigInfo.getGameId());
        // Exactly one radio button is checked here, so confirm always reads a defined choice.
        if(mCommonSdkClientConfigInfo.isTestEnvironment()){
            mRbTestEnv.setChecked(true);
        }else {
            mRbOfficialEnv.setChecked(true);
        }
        mBtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mBtConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text is stored as typed, empty strings included; nothing is validated or
                // trimmed.
                mCommonSdkClientConfigInfo.setAppId(mEvAppId.getText().toString());
                mCommonSdkClientConfigInfo.setGameId(mEvGameId.getText().toString());
                mCommonSdkClientConfigInfo.setChannelId(mEvChannelId.getText().toString());
                // Only the test button is read; any state where it is unchecked counts as the
                // official environment.
                if(mRbTestEnv.isChecked()){
                    mCommonSdkClientConfigInfo.setTestEnvironment(true);
                }else {
                    mCommonSdkClientConfigInfo.setTestEnvironment(false);
                }
                // The toast and dismiss come after all setters, so the config is fully written
                // before the dialog closes.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity,"已更改参数，重新打开程序生效",Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                });
            }
        });
        return layout;
    }
}
