/*
 * Gives the game one entry point for SDK calls, most of which forward to a single SdkApiImpl
 * created with the singleton. Initialization waits for the OAID lookup, then posts to a
 * main-thread Handler that runs the stored init arguments. Paying starts with a server check whose
 * decrypted response drives three gates: daily charge limit, real-name status and addiction
 * config. Their results go into shared flags, and the charge view opens only once all three are
 * true, either at once or from a dialog button.
 */
package cn.dalvotor.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import cn.dalvotor.sdk.advert.GDTAdvertImpl;
import cn.dalvotor.sdk.advert.TouTiaoImpl;
import cn.dalvotor.sdk.api.AnimationCallBack;
import cn.dalvotor.sdk.api.ApiCallBack;
import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.api.Common3KCallBack;
import cn.dalvotor.sdk.api.ExitCallBack;
import cn.dalvotor.sdk.api.InitCallBack;
import cn.dalvotor.sdk.api.LoginCallBack;
import cn.dalvotor.sdk.entry.DalvotorPayInfo;
import cn.dalvotor.sdk.entry.GowaninitInfo;
import cn.dalvotor.sdk.entry.RoleData;
import cn.dalvotor.sdk.ui.BaseHintDialog;
import cn.dalvotor.sdk.util.ToastUitl;
import cn.dalvotor.commonsdk.util.log.FLogger;

import com.dalvotor.utils.OaidUtil;
import com.dalvotor.utils.callback.onOaidCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkCenterManger {

	private Activity mActivity;

	/**
	 * 单例模式
	 */
	private static SdkCenterManger instance;
	private GowaninitInfo mInfo;
	private InitCallBack mInitCallBack;
	private SdkApiImpl impl;

	/**
	 * Runs impl.init on the main thread, whatever thread the OAID callback arrives on. It reads
	 * the fields init stored, so those must be set before message 1000 is sent.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				impl.init(mActivity, mInfo, mInitCallBack);
			}
		}
	};

	/**
	 * The arguments are stored before the OAID lookup starts because the Handler reads them later.
	 * The OAID result string is not used and only triggers the deferred init.
	 */
	public void init(final Activity activity, GowaninitInfo info, InitCallBack initCallBack) {

		mActivity = activity;
		mInfo = info;
		mInitCallBack = initCallBack;

		OaidUtil.getInstance().MdidSdkInit(activity, new onOaidCallBack() {

			@Override
			public void OnResult(String result) {
				// 获取oaid，并在回调中获取返回值
				mHandler.sendEmptyMessage(1000);
			}
		});
	}

	/**
	 * Works without init, since impl is created in the private constructor.
	 */
	public void animation(Activity activity, AnimationCallBack animationCallBack) {
		impl.animation(activity, animationCallBack);
	}

	private SdkCenterManger() {
		impl = new SdkApiImpl();
	}

	/**
	 * synchronized so concurrent first calls cannot create two instances.
	 */
	public static synchronized SdkCenterManger getInstance() {
		if (null == instance) {
			instance = new SdkCenterManger();

		}
		return instance;
	}

	/**
	 * 登陆界面
	 * 
	 * @param activity
	 * @param loginCallBack
	 */
	public void showloginView(final Activity activity, LoginCallBack loginCallBack) {
		impl.showloginView(activity, loginCallBack);
	}

	/**
	 * 重新登陆界面
	 * 
	 * @param activity
	 * @param loginCallBack
	 */
	public void showReloginView(final Activity activity, LoginCallBack loginCallBack) {
		impl.showReLogionView(activity, loginCallBack);
	}

	/**
	 * 停止服务
	 * 
	 * @param mactivity
	 */
	public void DoRelease(final Context mactivity) {
		impl.DoRelease(mactivity);
	}

	public void onStop(final Context mactivity) {
		impl.onStop(mactivity);
	}

	/**
	 * 充值界面,逻辑代码
	 * 
	 * @param activity
	 * @param info
	 */
	public void showChargeView(final Activity activity, final DalvotorPayInfo info) {
		// The amount is scaled by 100 before the check, so an amount of 6 is sent as 600.
		// DalvotorService.mSession must be non-null here, because sessionId is read directly.
		ApiClient.getInstance(activity).chargeCheck(info.getAmount() * 100, DalvotorService.mSession.sessionId, new ApiCallBack() {

			@Override
			public void onFinish(String response) {
				FLogger.d("result:" + response);
				doPay(activity, info, response);
			}
		});
	}

	/**
	 * 设置是否打印log
	 * 
	 * @param enable
	 */
	public void setDebuggable(final boolean enable) {
		impl.setDebuggable(enable);
	}

	/**
	 * 退出提示框
	 * 
	 * @param activity
	 * @param exitCallBack
	 */
	public void showExitView(final Activity activity, ExitCallBack exitCallBack) {
		impl.showExitView(activity, exitCallBack);
	}

	/**
	 * 控制悬浮球
	 * 
	 * @param mActivity
	 * @param show
	 */
	public void controlFlowView(final Activity mActivity, final boolean show) {
		impl.controlFlowView(mActivity, show);
	}

	public void createFloatView(int[] position) {
		impl.createFloatView(position);
	}

	/**
	 * 获取玩家uid
	 */
	public String getUid() {

		// Returns an empty string rather than reading a null session.
		if (DalvotorService.mSession == null) {
			return "";

		}
		return DalvotorService.mSession.oldId;
	}

	/**
	 * 点击支付按钮。
	 * 
	 * @param activity
	 * @param info 支付参数
	 */

	private void goPay(final Activity activity, final DalvotorPayInfo info) {
		// Reached only once all three pay flags are true.
		impl.showChargeView(activity, info);
	}

	public void submitExtendDataRoleLogin(final Activity activity, RoleData roleinfo) {
		// 玩家进入游戏的上报请求 进入到游戏中的时候进行上报
		impl.submitExtendDataRoleLogin(activity, roleinfo);
	}

	public void sendExtendDataRoleCreate(final Activity activity, RoleData roleinfo) {
		// 玩家创建角色的上报请求，新建角色的时候进行上报
		impl.sendExtendDataRoleCreate(activity, roleinfo);
	}

	/**
	 * The results of the pay checks, set anew by each pay attempt.
	 */
	boolean payCheckLimit = false;
	/**
	 * payRealName is cleared when doPay starts, but payAddictionConfig is only overwritten after
	 * the other two checks have run.
	 */
	boolean payRealName = false;
	boolean payAddictionConfig = false;
	/**
	 * Shared by both hint methods, and each dismisses and clears it before building a new dialog.
	 * A real-name hint therefore replaces a charge-limit hint shown in the same attempt.
	 */
	BaseHintDialog baseHintDialog = null;

	/**
	 * A missing key or bad JSON throws JSONException, which is only printed, so the attempt stops
	 * at that point. Example: limit mode 0, real name 0 and a wallow status of 0 set all three
	 * flags, and the charge view opens directly.
	 */
	private void doPay(final Activity activity, final DalvotorPayInfo info, String response) {
		payCheckLimit = false;
		payRealName = false;
		try {
			String decryptResult = ApiClient.getInstance(activity).decryptResponseResult(response);
			FLogger.d("decryptResult:" + decryptResult);

			JSONObject jsonObject = new JSONObject(decryptResult);
			JSONObject result = new JSONObject(decryptResult);
			// 每日充值限额处理
			JSONObject chargeObject = jsonObject.getJSONObject("charge_limit_cfg");
			int type = chargeObject.getInt("type");
			int mode = chargeObject.getInt("mode");

			// mode 0 passes the check, and mode 1 shows a hint while leaving payCheckLimit false,
			// so this attempt stops. mode 2 lets the user choose, and any other mode also leaves
			// the flag false.
			if (mode == 0) {
				payCheckLimit = true;

			} else if (mode == 1) {
				showChargeCheck(activity, mode, type, null, null);
			} else if (mode == 2) {
				showChargeCheck(activity, mode, type, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 继续充值
						if (baseHintDialog != null) {
							baseHintDialog.dismiss();
						}
						// Sets the flag, then opens the charge view if this attempt's other two
						// checks passed.
						payCheckLimit = true;
						if (payRealName && payAddictionConfig) {
							goPay(activity, info);
						}
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 前往设置
						if (baseHintDialog != null) {
							baseHintDialog.dismiss();
						}
						// Going to settings leaves payCheckLimit false, so this attempt ends
						// without paying.
						AccountActivity.startAccountActivity(activity, 3, 2, null);

					}
				});
			}

			// charge_real_name_cfg 充值实名配置
			int json = result.getInt("charge_real_name_cfg");
			// Only 0 passes; 1 shows a hint with the method's own action and leaves payRealName
			// false.
			if (json == 0) {
				payRealName = true;
			} else if (json == 1) {
				// 显示实名框提示
				showChargeCheckRealName(activity, json, null, null);
			}

			// Neither button of the two-button variant sets payRealName true, so any real-name
			// hint ends this attempt.
			if (json == 2) {
				showChargeCheckRealName(activity, json, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (baseHintDialog != null) {
							baseHintDialog.dismiss();
						}
						// 直接返回游戏
						payRealName = false;
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (baseHintDialog != null) {
							baseHintDialog.dismiss();
						}
						// 填写实名信息界面
						AccountActivity.startAccountActivity(activity, 3, 1, null);
					}
				});
			}
			// Runs before any dialog button can be clicked, so the mode-2 continue button sees
			// this result.
			payAddictionConfig = doPayAddictionConfig(activity, result, info);
			// Example: limit mode 2, real name 0 and no wallow block leave payCheckLimit false
			// here, so the charge view opens from the continue button instead.
			if (payCheckLimit && payRealName && payAddictionConfig) {
				goPay(activity, info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * wallow_cfg must exist or getJSONObject throws. Payment is blocked only by a non-zero status
	 * with type 3 to 6, which shows msg as a toast. Example: status 1 with type 4 returns false,
	 * while status 1 with type 2 returns true.
	 */
	private boolean doPayAddictionConfig(Activity activity, JSONObject result, DalvotorPayInfo info) throws JSONException {
		boolean addictionconfig = true;
		JSONObject chargeObject = result.getJSONObject("wallow_cfg");
		if (chargeObject.has("status") && 0 != chargeObject.optInt("status")) {
			int addictiontype = chargeObject.optInt("type");
			switch (addictiontype) {
			case 3:
				ToastUitl.ToastMessage(activity, chargeObject.optString("msg"));
				addictionconfig = false;
				break;
			case 4:
				ToastUitl.ToastMessage(activity, chargeObject.optString("msg"));
				addictionconfig = false;
				break;
			case 5:
				ToastUitl.ToastMessage(activity, chargeObject.optString("msg"));
				addictionconfig = false;
				break;
			case 6:
				ToastUitl.ToastMessage(activity, chargeObject.optString("msg"));
				addictionconfig = false;
				break;

			default:
				break;
			}

		}
		return addictionconfig;
	}

	/**
	 * mode 0 and unknown modes only dismiss the current dialog. mode 1 ignores both listeners and
	 * opens the real-name entry screen from its own action, while mode 2 attaches the caller's
	 * listeners to its two bottom buttons.
	 */
	public void showChargeCheckRealName(final Activity context, int mode, View.OnClickListener onClickListener1, View.OnClickListener onClickListener2) {
		if (baseHintDialog != null) {
			baseHintDialog.dismiss();
			baseHintDialog = null;
		}
		if (mode == 0) {

		} else if (mode == 1) {
			baseHintDialog = new BaseHintDialog(context);
			baseHintDialog.setTitle("请完善您的个人信息");
			baseHintDialog.setContent("根据国家政策要求,游戏充值时需使用有效身份证进行实名制验证,请补充提交您的个人信息");
			baseHintDialog.setAction("填写我的实名信息");
			baseHintDialog.setActionClick(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (baseHintDialog != null) {
						baseHintDialog.dismiss();
					}
					AccountActivity.startAccountActivity(context, 3, 1, null);
				}
			});
			baseHintDialog.show();
		}
		if (mode == 2) {
			baseHintDialog = new BaseHintDialog(context);
			baseHintDialog.setTitle("请完善您的个人信息");
			baseHintDialog.setContent("根据国家政策要求,游戏充值时需使用有效身份证进行实名制验证,请补充提交您的个人信息");
			baseHintDialog.showBottomAction();
			baseHintDialog.setAction("返回游戏", "填写信息");
			baseHintDialog.setBottomActionClick(onClickListener1, onClickListener2);
			baseHintDialog.show();
		}
	}

	/**
	 * type 0 asks the user to set a limit, and any other type reports that the limit was exceeded.
	 * Only mode 2 with type 0 uses the caller's listeners; every other shown variant has one
	 * action that opens the limit settings.
	 */
	public void showChargeCheck(final Activity context, int mode, int type, View.OnClickListener onClickListener1, View.OnClickListener onClickListener2) {

		if (baseHintDialog != null) {
			baseHintDialog.dismiss();
			baseHintDialog = null;
		}
		if (mode == 0) {
		} else if (mode == 1) {
			baseHintDialog = new BaseHintDialog(context);
			if (type == 0) {
				baseHintDialog.setTitle("请设置每日充值限额");
				baseHintDialog.setContent("根据国家政策要求,游戏账号充值前需对每日充值额度进行限定");
				baseHintDialog.setAction("前往设置限额");
			} else {
				baseHintDialog.setTitle("超过充值限额");
				baseHintDialog.setContent("您的充值总金额已超过您设置的充值限制，建议前往设置中心进行限额修改");
				baseHintDialog.setAction("调整充值限额");
				baseHintDialog.showCloseImage();
			}
			baseHintDialog.setActionClick(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (baseHintDialog != null) {
						baseHintDialog.dismiss();
					}
					AccountActivity.startAccountActivity(context, 3, 2, null);
				}
			});
			baseHintDialog.show();
		} else if (mode == 2) {
			baseHintDialog = new BaseHintDialog(context);
			if (type == 0) {
				baseHintDialog.setTitle("请设置每日充值限额");
				baseHintDialog.setContent("根据国家政策要求,游戏账号充值前需对每日充值额度进行限定");
				baseHintDialog.setAction("继续充值", "前往设置");
				baseHintDialog.setBottomActionClick(onClickListener1, onClickListener2);
				baseHintDialog.showBottomAction();
			} else {
				baseHintDialog.setTitle("超过充值限额");
				baseHintDialog.setContent("您的充值总金额已超过您设置的充值限制，建议前往设置中心进行限额修改");
				baseHintDialog.setAction("调整限额设置");
				baseHintDialog.showCloseImage();
				baseHintDialog.setActionClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (baseHintDialog != null) {
							baseHintDialog.dismiss();
						}
						AccountActivity.startAccountActivity(context, 3, 2, null);
					}
				});
			}
			baseHintDialog.show();
		}

	}

	/**
	 * 用户是否通过实名验证
	 */
	public boolean isRealName() {
		// A realNameStatus of 1 counts as verified, and having no session counts as not verified.
		return DalvotorService.mSession != null && DalvotorService.mSession.realNameStatus == 1;
	}

	/**
	 * 获取用户的年龄
	 */
	public int getUserAge() {
		if (DalvotorService.mSession != null) {
			return DalvotorService.mSession.age;
		}
		// 0 is also what an absent session yields.
		return 0;
	}

	/**
	 * Uses none of the instance's state, so it can run before init.
	 */
	public void initPluginInApplication(Context context) {
		TouTiaoImpl.getInstance(context).applicationInit();
		GDTAdvertImpl.getInstance(context).applicationInit();

	}

	public void setCommon3KSdkCallBack(Common3KCallBack common3KCallBack) {
		impl.setCommon3KSdkCallBack(common3KCallBack);
	}

	/**
	 * 个人中心
	 * 
	 * @param activity
	 */
	public void showPersonView(Activity activity) {
		// Needs both the login flag and a session; if either is missing, a toast is shown instead.
		if (DalvotorService.isLogin && DalvotorService.mSession != null) {
			AccountActivity.startAccountActivity(activity, 3);

		} else {
			ToastUitl.ToastMessage(activity, "请先登录");
		}

	}
}
