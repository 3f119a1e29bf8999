/*
 * Receives login, payment and order events from a channel implementation and passes them on to the
 * SDK server helpers and to the game's callback. Each method uses the activity and the channel
 * implementation given to the constructor, so both must be valid before any event arrives. A
 * successful login stores the login data in a map and verifies it, then starts the login time task
 * and resends earlier orders. Order notices run on new threads that prepare a Looper first, so the
 * server call stays off the caller's thread.
 */
package cn.dalvotor.commonsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.dalvotor.commonsdk.api.CommonInterface;
import cn.dalvotor.commonsdk.api.CommonSdkCallBack;
import cn.dalvotor.commonsdk.api.IPayNotifyBack;
import cn.dalvotor.commonsdk.api.ImplCallback;
import cn.dalvotor.commonsdk.entry.CommonBackLoginInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkChargeInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkExtendData;
import cn.dalvotor.commonsdk.entry.ResultInfo;
import cn.dalvotor.commonsdk.httpdns.ApiClient;
import cn.dalvotor.commonsdk.module.advert.AdvertSdkObserverImpl;
import cn.dalvotor.commonsdk.module.advert.report.LoginTimeLogManager;
import cn.dalvotor.commonsdk.module.pay.order.OrderManager;
import cn.dalvotor.commonsdk.module.user.ResultNotify;
import cn.dalvotor.sdk.util.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 实现类回调的实现
 *
 */
public class MyImplCallback implements ImplCallback {
    /**
     * Game callback that ResultNotify reports login and payment results to.
     */
    CommonSdkCallBack mBack;
    /**
     * Channel implementation, used here only to get the channel ID.
     */
    CommonInterface mImpl;
    Activity mActivity;
    AdvertSdkObserverImpl mAdvertImpl;

    public MyImplCallback(Activity activity, CommonSdkCallBack back, CommonInterface impl, AdvertSdkObserverImpl advertSdkObserver) {
        mActivity = activity;
        mImpl = impl;
        mBack = back;
        mAdvertImpl = advertSdkObserver;

    }

    @Override
    public void onLoginSuccess(String uid, String token, final JSONObject jsonObject, String changeUserFlag, Handler handler) {
        Logger.d("实现类回调发送登录--");
        //归属SDK服务器，登录信息保存入库并进行登录校验
        HashMap<String, String> map = new HashMap<String, String>();
        // putUserLoginInfo fills the map that userLoginVerify sends, so these calls must stay in
        // this order.
        ResultNotify.putUserLoginInfo(mActivity, uid, token, mImpl.getChannelID(), jsonObject, map);

        // Verification runs only for a null flag (first login, isChangeUser false) or "1" (user
        // switch, isChangeUser true). Any other value, such as "0", skips verification, but the
        // timer and order replay below still run.
        if (changeUserFlag == null) {
            CommonBackLoginInfo.getInstance().isChangeUser = false;
            ResultNotify.userLoginVerify(mActivity, mImpl.getChannelID(), map, handler, mBack, mImpl);
        } else if (changeUserFlag.equals("1")) {
            CommonBackLoginInfo.getInstance().isChangeUser = true;
            ResultNotify.userLoginVerify(mActivity, mImpl.getChannelID(), map, handler, mBack, mImpl);
        }

        LoginTimeLogManager.getInstance(mActivity).openTimeTaskSystem();
        // 用本次登录的渠道会话（openkey、pay_token 等）补发之前未送达的支付通知
        if (jsonObject != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 与 noticeOrder 一样，OrderManager 的 Handler 需要本线程的 Looper
                    Looper.prepare();
                    OrderManager.checkHistoryOrder(mActivity, mImpl.getChannelID(), jsonObject);
                    // Looper.loop() does not return until the looper is quit, so the thread keeps
                    // running to handle messages posted to its queue.
                    Looper.loop();
                }
            }).start();
        }
    }

    @Override
    public void onLoginFail(int result) {
        ResultNotify.ShowLoginFail(mActivity, mBack, result);
    }

    @Override
    public ResultInfo getOrderId(JSONObject infoJson, CommonSdkChargeInfo info) {
        // The ResultInfo from ApiClient is returned to the implementation as is.
        return ApiClient.getInstance(mActivity).orderCreate(info, infoJson);
    }

    @Override
    public void onPayFinish(int result) {
        // 显示支付结果
        ResultNotify.showPayResult(mBack, result);
    }

    @Override
    public void noticeOrder(final JSONObject infoJson) {
        // A null order body is dropped with no server call.
        if (infoJson == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.d("notice order to service...");
                Looper.prepare();
                OrderManager.sendOrder(mActivity, mImpl.getChannelID(), infoJson);
                Looper.loop();
            }
        }).start();

    }

    @Override
    public void noticeOrder(final JSONObject infoJson, final IPayNotifyBack back) {
        if (infoJson == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.d("notice order to service...");
                Looper.prepare();
                // sendOrder's result is given to back on this worker thread, before the loop
                // starts, so back runs off the main thread.
                back.getNotifyResult(OrderManager.sendOrder(mActivity, mImpl.getChannelID(), infoJson));
                Looper.loop();
            }
        }).start();

    }

    @Override
    public void onInit(String orientation, HashMap<String, String> map) {

    }

    @Override
    public ResultInfo getPayMethod(String runcode, HashMap<String, String> map) {
        return ApiClient.getInstance(mActivity).getPayMethod(map);
    }

    @Override
    public JSONObject getPaySign(JSONObject jsonObject) {
        return ApiClient.getInstance(mActivity).putYSDKPaySign(jsonObject);
    }
    
    @Override
	public void refreshToken(HashMap<String, String> map) {
    	ApiClient.getInstance(mActivity).refreshToken(map);
	}

	/**
	 * 角色MSG
	 */
	@Override
	public void roleMsg(JSONObject jsonObject,
			Activity mActivity, CommonSdkExtendData data) {
		try {
			// The activity parameter hides the field, so ApiClient gets the activity passed in. If
			// appid or openid is missing, getString throws, the trace is printed and roleMSG is
			// not called.
			ApiClient.getInstance(mActivity).roleMSG(data, jsonObject.getString("appid"), jsonObject.getString("openid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 角色任务
	 */
	@Override
	public void roleTask(JSONObject jsonObject,
			Activity mActivity, CommonSdkExtendData data) {
		try {
			// Same appid and openid lookup and failure handling as roleMsg.
			ApiClient.getInstance(mActivity).roleTask(data, jsonObject.getString("appid"), jsonObject.getString("openid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 角色荣誉
	 */
	@Override
	public void roleHonor(JSONObject jsonObject,
			Activity mActivity, CommonSdkExtendData data) {
		try {
			// Same appid and openid lookup and failure handling as roleMsg.
			ApiClient.getInstance(mActivity).roleHonor(data, jsonObject.getString("appid"), jsonObject.getString("openid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
