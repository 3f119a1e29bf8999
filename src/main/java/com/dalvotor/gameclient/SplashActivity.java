/*
 * Shows a full-screen splash drawable for one second, then opens MainActivity and finishes. If no
 * splash drawable is found, MainActivity opens at once. In both cases the class named in the
 * meta-data must load before anything is started.
 */
package com.dalvotor.gameclient;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();

        }
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        initView();
    }

    /**
     * The meta-data class named dalvotor_MainActivity must exist, or the splash stays open and only a
     * stack trace is printed. MainActivity is started regardless of which class that names.
     */
    public void goGameActivity() {
        try {
            // 确认 meta-data 中配置的主类存在
            Class.forName(getMainActivityName(SplashActivity.this));
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            // CLEAR_TOP reuses a MainActivity that is already in the task and removes the
            // activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            SplashActivity.this.finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String getMainActivityName(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // If the package is not found, "" is returned and Class.forName("") throws
            // ClassNotFoundException, so the game activity is not started.
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // This returns null if the application has no meta-data, which makes metaData null here, or
            // if the key is absent. Class.forName then throws a NullPointerException, which is not
            // caught.
            return metaData.getString("dalvotor_MainActivity");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    private void initView() {
        int orientation = this.getResources().getConfiguration().orientation;
        int splashId = 0;
        // Both orientations look up the same drawable; any other orientation value leaves splashId
        // at 0, so the splash is skipped.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            splashId = this.getResources()
                    .getIdentifier("dalvotor_splash", "drawable", this.getPackageName());
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            splashId = this.getResources()
                    .getIdentifier("dalvotor_splash", "drawable", this.getPackageName());
        }
        if (splashId == 0) {
            goGameActivity();
            return;
        }

        // An alpha of 1.0 to 1.0 shows no fade; it works as a one-second timer whose end opens the
        // game.
        AlphaAnimation am = new AlphaAnimation(1.0f, 1.0f);
        am.setDuration(1000);
        am.setAnimationListener(new AlphaAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                goGameActivity();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundResource(splashId);


        // The animation is attached before the layout is shown, so it starts when the layout is
        // first drawn.
        layout.setAnimation(am);
        setContentView(layout);
    }

}
