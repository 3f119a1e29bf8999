/*
 * Reads two manifest meta-data strings through the package manager: one names a drawable, the
 * other the activity class to launch. onCreate strips the title bar and sets full screen before
 * initView runs, because initView may call setContentView. initView either calls enterGame at once
 * when no drawable resolves, or sets the drawable as a LinearLayout background with an
 * AlphaAnimation whose end listener calls enterGame. enterGame loads the class by reflection,
 * starts it on the UI thread and finishes this activity.
 */
package cn.dalvotor.commonsdk.module.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.LinearLayout;

import cn.dalvotor.sdk.util.Logger;

/**
 * Splash screen that shows the drawable named by the "splashScreen" meta-data for about one
 * second, then starts the activity named by "dalvotor_MainActivity" and finishes itself.
 */
public class SplashActivity extends Activity {
	/**
	 * Becomes true only in the animation's end listener, just before enterGame runs.
	 */
	private boolean hasCompleteSplash = false;
	private Context context;

	/**
	 * 进入游戏逻辑，启动MainActivity
	 */
	private void enterGame() {
		// runOnUiThread runs the block at once when already on the main thread, as when called
		// from onCreate, and otherwise posts it there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// A name that doesn't resolve to a class throws ClassNotFoundException, which
					// is only printed, so nothing starts and the splash stays on screen.
					Class<?> clazz = Class.forName(getMainActivityName(SplashActivity.this));
					Intent intent = new Intent();
					intent.setClass(SplashActivity.this, clazz);
					startActivity(intent);
					// Finishing after startActivity takes the splash off the back stack, so Back
					// from the game doesn't return here.
					SplashActivity.this.finish();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 获取MainAtivity的名字
	 */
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
		return applicationInfo.metaData.getString("dalvotor_MainActivity");
	}

	/**
	 * 获取meta数据
	 */
	public String getMeta(Context con, String name) {
		PackageManager packageManager = con.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(con.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		return applicationInfo.metaData.getString(name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before any setContentView, which initView may call, so
		// this order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getActionBar() != null)
			getActionBar().hide(); //隐藏标题栏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initView();
		context = this;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void initView() {
		Configuration mConfiguration = this.getResources().getConfiguration(); //获取当前系统设置
		int ori = mConfiguration.orientation; //获取当前屏幕方向
		// 获取当前的App(游戏)的启动界面
		int id = 0;
		String splashSource = getMeta(this, "splashScreen");
		Logger.d("splashScreen:" + splashSource);
		// getIdentifier returns 0 when no drawable has that name, which sends initView straight to
		// enterGame; an orientation other than landscape or portrait also leaves id at 0.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			id = getResources().getIdentifier(splashSource, "drawable", getPackageName());

		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			id = getResources().getIdentifier(splashSource, "drawable", getPackageName());
		}
		// 没有启动界面的啦啊
		if (0 == id) {
			enterGame();
		} else {
			// 渐变动画封装类
			Animation animation = new AlphaAnimation(1, 1);
			// 动画持续时间
			animation.setDuration(1 * 1000);
			// 动画播放监听，当动画播放完成后，自动跳转到游戏
			animation.setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					hasCompleteSplash = true;
					enterGame();
				}
			});
			// 封装封面的背景图片，添加动画功能
			LinearLayout linear = new LinearLayout(this);
			linear.setBackgroundResource(id);
			// Alpha from 1 to 1 keeps the image fully opaque, so the animation only acts as a
			// one-second timer; it starts when the view is first drawn, and its end listener
			// enters the game.
			linear.setAnimation(animation);
			setContentView(linear);
		}
	}
}
