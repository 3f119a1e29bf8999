/*
 * Connects the common game SDK interface to the ZCProxy channel SDK, covering startup, login,
 * payment, role reporting, activity lifecycle and exit. initNoPermission reads credentials from
 * manifest meta-data and starts ZCProxy.init with the shared zcsdkEventReceiver. init then stores
 * the activity, mBack and implCallback, which that receiver later uses to report results. The
 * receiver's init-success handler sets inited, which login checks before opening the channel
 * login; until then login retries through mHandler. chargedata and roleInfo copy the common charge
 * and role types into the ZC models.
 */
package com.dalvotor.commonsdk_platformsdk.present;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;

import cn.dalvotor.commonsdk.api.ActivityCycle;
import cn.dalvotor.commonsdk.api.CommonInterface;
import cn.dalvotor.commonsdk.api.CommonSdkCallBack;
import cn.dalvotor.commonsdk.api.IApplication;
import cn.dalvotor.commonsdk.api.IRoleDataAnaly;
import cn.dalvotor.commonsdk.api.ImplCallback;
import cn.dalvotor.commonsdk.entry.CommonBackLoginInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkChargeInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkExtendData;
import cn.dalvotor.commonsdk.entry.CommonSdkInitInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkLoginInfo;
import cn.dalvotor.commonsdk.entry.ResultInfo;

import com.zhengchong.zcgamesdk.ZCProxy;
import com.zhengchong.zcgamesdk.minterface.ZCSDKEventReceiver;
import com.zhengchong.zcgamesdk.model.GameRoleInfo;
import com.zhengchong.zcgamesdk.model.PayInfo;
import com.zhengchong.zcgamesdk.model.SubAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class platformApi implements CommonInterface, IRoleDataAnaly, ActivityCycle, IApplication {
    /**
     * Set only in onZCInitSuccess and never cleared, so once true every later login call opens the
     * channel login directly.
     */
    private boolean inited = false;
    private Activity mActivity;
    private CommonSdkExtendData mCommonSdkExtendData;
    private CommonSdkCallBack mBack;
    private static String TAG = "dalvotor";
    private String appId;
    private String appKey;
    private String gameName;
    /**
     * Stored by init; onZCLoginSuccess passes the channel account to it, so init must have run
     * before a login succeeds.
     */
    protected ImplCallback implCallback;
    /**
     * Given to ZCProxy.init, so every channel result for init, login, pay, logout and exit arrives
     * through these methods.
     */
    ZCSDKEventReceiver zcsdkEventReceiver = new ZCSDKEventReceiver() {
        @Override
        public void onZCInitSuccess() {
            // inited is set before the callback, so a login retry already queued in mHandler
            // starts the channel login on its next tick.
            inited = true;
            // mBack is kept by initNoPermission and replaced by the wrapped one in init.
            mBack.initOnFinish("初始化成功!", 0);
        }

        @Override
        public void onZCInitFailed(String s) {
                   /*
				初始化失败
				String s表示失败原因
				*/
        }

        @Override
        public void onZCLoginSuccess(SubAccount subAccount) {
            // The extra JSON holds only account_id, the same id passed as the first argument; the
            // last two arguments are null.
            JSONObject jsonObject = new JSONObject();
            try {
                String uid = subAccount.getId();
                String name = subAccount.getName();
                jsonObject.put("account_id", uid);
                implCallback.onLoginSuccess(uid, name, jsonObject, null, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onZCLoginFailed(String s) {
				/*
				用户登陆失败的回调
				String s表示失败原因
				*/
        }

        @Override
        public void onZCLoginCancel(String s) {
				/*
				登陆取消方法
				 */
        }

        @Override
        public void onZCPaySuccess() {

// Payment success is reported with code 0, the same code used for init success and logout.
mBack.chargeOnFinish("支付成功",0);


        }
        @Override
        public void onZCLogoutSuccess() {
			/*
				注销账号成功
				 */
			mBack.logoutOnFinish("注销",0);
        }

        @Override
        public void onZCPayCancel() {
				/*
				支付取消
				 */
        }

        @Override
        public void onZCPayFailed(String s) {
        	/*
				支付失败
				 */

        }

        @Override
        public void onZCSDKExit() {
				/*
				退出确认后结束游戏进程
				 */

            mActivity.finish();
            // finish only closes the activity, while System.exit(0) then ends the whole process.
            System.exit(0);
        }
    };

    @Override
    public boolean showExitView(Activity activity) {

        // The channel shows its own exit dialog, and returning true matches hasExitView. The game
        // closes later, in onZCSDKExit, once the user confirms.
        ZCProxy.exitApp(activity);
        return true;
    }

    @Override
    public void initNoPermission(Activity activity, CommonSdkInitInfo initInfo, CommonSdkCallBack callBack) {

        // ZCProxy's static activity field is set before ZCProxy.init runs.
        ZCProxy.activity = activity;
        this.mBack = callBack;

        // A key missing from meta-data comes back as the string "null", because getMetaMsg passes
        // the null value to String.valueOf. gameName is kept for roleInfo.
        appId=getMetaMsg(activity, "appid_kepan");
        appKey= getMetaMsg(activity, "appkey_kepan");
        gameName=getMetaMsg(activity, "GameName_kepan");
        ZCProxy.init(activity, appId, appKey, 1, zcsdkEventReceiver);
    }
    @Override
    public void init(Activity activity, CommonSdkInitInfo initInfo, CommonSdkCallBack callBack, ImplCallback implCallback) {

        // Makes no SDK call, only stores the references that the receiver and later calls read.
        this.mActivity = activity;
        this.mBack = callBack;
        this.implCallback=implCallback;
    }

    @Override
    public void login(final Activity activity, CommonSdkLoginInfo loginInfo) {

        this.mActivity=activity;
        // Before init succeeds, message 1000 is posted with a 1000 ms delay, and the handler calls
        // login again. For example, if init finishes at 2.5 s, login is tried at 0, 1, 2 and 3 s
        // and opens at 3 s.
        if (inited) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Uses the mActivity field, which the latest login call has just set.
                    ZCProxy.startLogin(mActivity);

                }

            });
        } else {
            mHandler.sendEmptyMessageDelayed(1000, 1000);
        }

    }

    @Override
    public void reLogin(Activity activity, CommonSdkLoginInfo loginInfo) {

        this.mActivity=activity;
        // loginInfo is passed as null, which login never reads.
        login(activity, null);
    }
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that builds this
     * object.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1000, posted by login, is handled; any other message is ignored.
            if (msg.what == 1000) {
                //初始化尚未完成时，延迟后重新尝试登录
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        login(mActivity, null);
                    }
                });
            }
        }



    };
    @Override
    public void charge(Activity activity, CommonSdkChargeInfo commonSdkChargeInfo) {
        this.mActivity=activity;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // chargedata runs inside the UI-thread runnable, so the PayInfo is built only when
                // the channel payment starts.
                ZCProxy.startPay(activity,chargedata(commonSdkChargeInfo));
            }
        });

    }

    @Override
    public boolean getAdult(Activity activity) {
        this.mActivity=activity;
        // Always reports the player as not adult.
        return false;
    }

    @Override
    public ResultInfo getOderId(CommonSdkChargeInfo chargeInfo, Activity activity) {
        // Returns no order id from this channel.
        return null;
    }

    @Override
    public String getUserId() {

        // Reads the shared login singleton; nothing in this class sets userId.
        return CommonBackLoginInfo.getInstance().userId;
    }

    @Override
    public boolean hasExitView() {
        return true;
    }

    @Override
    public String getChannelID() {
        // Fixed channel id; "kepan" also appears in the meta-data keys this class reads.
        return "kepan";
    }

    @Override
    public void initPluginInAppcation(Application application, Context paramContext) {
        // Passes the application's base context to the channel SDK.
        ZCProxy.attachBaseContext(paramContext);
    }

    @Override
    public void initGamesApi(Application application) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void DoRelease(Activity activity) {
        // Releasing the adapter tells the channel SDK the activity is destroyed.
        ZCProxy.onZCDestroy();

    }

    @Override
    public void controlFlow(Activity activity, boolean isHide) {

    }

    @Override
    public boolean showPersonView(Activity activity) {
        return false;
    }

    @Override
    public boolean isNeedChargeSign() {
        return false;
    }

    @Override
    public void submitExtendData(Activity activity, CommonSdkExtendData extendData) {

        // Role data goes to the channel as soon as the game submits it, carrying the game name
        // read during initNoPermission.
        ZCProxy.reportRoleInfo(activity,roleInfo(extendData));
    }

    @Override
    public void roleCreate(Activity activity, CommonSdkExtendData extendData) {

    }

    @Override
    public void roleLevelUpdate(Activity activity, CommonSdkExtendData extendData) {

    }

    @Override
    public String getVersionName() {
            // Fixed version string, not read from the package.
            return  "1.4.1";
    }

    @Override
    public void setDebug(boolean value) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {
        // Only stop, resume, pause, restart and destroy are forwarded; onStart, onNewIntent and
        // onActivityResult do nothing.
        ZCProxy.onZCStop();

    }

    @Override
    public void onResume(Activity activity) {
        ZCProxy.onZCResume();

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onPause(Activity activity) {
        ZCProxy.onZCPause();
    }

    @Override
    public void onRestart(Activity activity) {
        ZCProxy.onZCRestart();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }


private PayInfo chargedata(CommonSdkChargeInfo commonSdkChargeInfo){
	PayInfo payinfo=new PayInfo();
	payinfo.setZone(commonSdkChargeInfo.getServerName());
	payinfo.setZone_id(commonSdkChargeInfo.getServerId());
	payinfo.setRole(commonSdkChargeInfo.getRoleName());
	payinfo.setRole_id(commonSdkChargeInfo.getRoleId());
	payinfo.setOrder(commonSdkChargeInfo.getOrderId());
	// The amount is divided by 100 before becoming a string; if getAmount returns an integer, the
	// fraction is dropped, so 650 gives "6" and 99 gives "0".
	payinfo.setOrder_amount(String.valueOf(commonSdkChargeInfo.getAmount()/100));
	payinfo.setProduct_id(commonSdkChargeInfo.getProductId());
	payinfo.setProduct_name(commonSdkChargeInfo.getProductName());
	// The quantity comes from getChargeMount, not from the amount.
	payinfo.setProduct_quantity(String.valueOf(commonSdkChargeInfo.getChargeMount()));
	// The server notification address is fixed here and not taken from the charge info.
	payinfo.setCallback("https://sdk-api.example/notify_sdk/kepan_notify.php");
	return payinfo;
}


private GameRoleInfo roleInfo(CommonSdkExtendData commonSdkExtendData){
	GameRoleInfo gameRoleInfo=new GameRoleInfo();
	// Zone and role fields are copied one to one; balance comes from getUserMoney.
	gameRoleInfo.setZone(commonSdkExtendData.getServceName());
	gameRoleInfo.setZone_id(commonSdkExtendData.getServceId());
	gameRoleInfo.setRole(commonSdkExtendData.getRoleName());
	gameRoleInfo.setRole_id(commonSdkExtendData.getRoleId());
	gameRoleInfo.setRole_level(commonSdkExtendData.getRoleLevel());
	gameRoleInfo.setBalance(commonSdkExtendData.getUserMoney());
	// gameName is set only by initNoPermission and stays null if that has not run.
	gameRoleInfo.setGame_name(gameName);
	return  gameRoleInfo;

}
/**
 * Returns the meta-data value for key as a string; if the package lookup fails it returns "".
 */
public static String getMetaMsg(Context context, String key) {
	PackageManager packageManager = context.getPackageManager();
	String msg = "";
	ApplicationInfo applicationInfo;
	try {
		applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		Object object = applicationInfo.metaData.get(key);
		msg = String.valueOf(object);
		// A "dalvotor" prefix on a meta-data value is stripped, so "dalvotor12345" yields "12345";
		// values without the prefix come back unchanged.
		if (msg.startsWith("dalvotor")) {
			msg = msg.substring(8);
		}
	} catch (PackageManager.NameNotFoundException e) {
		// The exception is only printed, and msg keeps its initial "".
		e.printStackTrace();
	}
	return msg;
}



}
