/*
 * Hands this activity and a callback to the loader returned by DexUtils.dexLoader, whose
 * initWelcomeActivity decides what happens before the game starts. The success and failure
 * callbacks both call goGameActivity, so the outcome only changes what is logged. goGameActivity
 * looks up the main activity class named by the dalvotor_MainActivity meta-data, starts it and
 * finishes this screen. setView shows an orientation-specific welcome drawable carrying the given
 * animation, or goes straight to the game. New intents are passed on to the CommonSdkManger
 * singleton.
 */
package cn.dalvotor.commonsdk.module.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import cn.dalvotor.commonsdk.CommonSdkManger;
import cn.dalvotor.commonsdk.api.DALVOTORCallback;
import cn.dalvotor.commonsdk.module.dex.impl.DexUtils;
import cn.dalvotor.commonsdk.util.log.FLogger;

public class WelcomeAcitivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("dalvotor_common", "WelcomeAcitivity oncreate");
		DexUtils.dexLoader(this).initWelcomeActivity(this, new DALVOTORCallback() {

			@Override
			public void onSuccess(String data) {
				FLogger.d("dalvotor_common", "initWelcomeActivity data:" + data);
				WelcomeAcitivity.this.goGameActivity();
			}

			@Override
			public void onFailure(String msg, int resultCode) {
				FLogger.d("dalvotor_common", "initWelcomeActivity msg:" + msg + " resultCode:" + resultCode);
				WelcomeAcitivity.this.goGameActivity();
			}
		});
	}

	public void goGameActivity() {
		Class<?> clazz;
		try {
			// If the meta-data name doesn't resolve to a class, the exception is only printed and
			// this screen stays open.
			clazz = Class.forName(getMainActivityName(this));
			Intent intent = new Intent(WelcomeAcitivity.this, clazz);
			startActivity(intent);
			WelcomeAcitivity.this.finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public String getMainActivityName(Context con) {
		PackageManager packageManager = con.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(con.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		// Bundle.getString yields null when the dalvotor_MainActivity key is absent.
		return applicationInfo.metaData.getString("dalvotor_MainActivity");
	}

	/**
	 * Landscape uses "dalvotor_welecome_land" and portrait "dalvotor_welecome"; with neither found, or
	 * an undefined orientation, the game starts directly.
	 */
	public void setView(Animation animation) {
		// 获取当前系统设置
		Configuration mConfiguration = this.getResources().getConfiguration();
		int id = 0;
		// 获取当前屏幕方向
		int ori = mConfiguration.orientation;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			id = getResources().getIdentifier("dalvotor_welecome_land", "drawable", getPackageName());
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			id = getResources().getIdentifier("dalvotor_welecome", "drawable", getPackageName());
		}
		if (id == 0) {
			goGameActivity();
		} else {
			LinearLayout linear = new LinearLayout(this);
			linear.setBackgroundResource(id);
			// The caller's animation is attached to the background view with no listener, so
			// nothing in setView itself moves on to the game once a drawable is shown.
			linear.setAnimation(animation);
			setContentView(linear);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Called when a new intent reaches this existing instance; the SDK manager receives it
		// after the framework's own handling.
		CommonSdkManger.getInstance().onNewIntent(intent);
	}
}
