/*
 * Shows a draggable floating ball as its own window on top of an activity, with three looks: a
 * full 42 dp ball, a faded "half" variant of it, and a small tab against the screen edge. Tapping
 * the full ball toggles a popup menu built from FloatView, and releasing a drag snaps the ball to
 * the left or right edge. Construction adds the view to the activity's WindowManager hidden, and
 * displayFull makes it visible and starts a countdown. A Timer posts messages to mTimerHandler,
 * which fades the ball and then shrinks it to the tab. The flags isOnlyFullBall and isOnlySmall,
 * plus isRightSide and the shared wlp layout params, decide what every redraw does, and destroy
 * must be the last call.
 */
package cn.dalvotor.sdk.ui.floatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.dalvotor.sdk.AccountActivity;
import cn.dalvotor.sdk.util.DimensionUtil;
import cn.dalvotor.sdk.util.Logger;
import cn.dalvotor.sdk.util.ResIdManger;
import cn.dalvotor.sdk.util.SoundManager;
import cn.dalvotor.commonsdk.util.SpUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FlyingBallView extends FrameLayout implements View.OnTouchListener{

    /**
     * Static, yet recomputed from dp in every constructor, so all instances share the pixel sizes
     * of the most recently built one.
     */
    private static int BALL_FULL_WIDTH;
    private static int BALL_FULL_HEIGHT;
    private static int BALL_HIDE_WIDTH;
    private static int BALL_HIDE_HEIGHT;
    private static int RED_DOT_WIDTH;
    private static int RED_DOT_HEIGHT;
    /**
     * Message codes handled by mTimerHandler; the two TimerTasks and displaySmall post them.
     */
    private static final int TO_HALF_FLYING_BALL = 1;
    private static final int TO_SMALL_FLYING_BALL = 2;
    private static final float FULL_ALPHA = 1f;
    private static final float HALF_ALPHA = 0.7f;

    private Activity mContext;
    private WindowManager wm;
    private WindowManager.LayoutParams wlp;
    /**
     * isOnlyFullBall and isOnlySmall are only written together by resetRootViewStatus.
     * isLastSideRight is the edge that rootView's gravity was last set for.
     */
    private boolean isRightSide = false, isLastSideRight = false, isOnlyFullBall = false, isOnlySmall = false;
    /**
     * isPopupWindowShowed makes startTimerTask return early, so the ball does not shrink while the
     * menu is open.
     */
    private boolean isMoved = false, isPopupWindowShowed;
    private int screenWidth, screenHeight;
    private ImageView ballIv, redDot;
    private Bitmap fullBitmap, leftBitmap, rightBitmap, touchBitmap, halfBitmap, redDotBitmap,transRedDotBitmap;
    private float touchStartX, touchStartY;
    private RootLinearLayout rootView;
    private FrameLayout frame;
    private FloatView floatView;
    private PopupWindow popupWindow;
    /**
     * A TimerTask can be scheduled only once, so startTimerTask builds new tasks on every restart.
     */
    private TimerTask halfTimerTask, hideTimerTask;
    private Timer timer;


    /**
     * The order matters: pixel sizes come first because createViews uses them, and wlp must exist
     * before the window is added. The timer is created last, so nothing may start timers before
     * construction ends.
     */
    @SuppressLint("NewApi")
    public FlyingBallView(Activity context) {
        super(context);
        mContext = context;
        BALL_FULL_WIDTH = dip2Px(mContext, 42);
        BALL_FULL_HEIGHT = dip2Px(mContext, 42);
        BALL_HIDE_WIDTH = dip2Px(mContext, 25);
        BALL_HIDE_HEIGHT = dip2Px(mContext, 50);
        RED_DOT_WIDTH = dip2Px(mContext, 8);
        RED_DOT_HEIGHT = dip2Px(mContext, 8);

        resToBitmap(mContext);
        createWM();
        createViews();
        this.addView(rootView);
        wm = mContext.getWindowManager();
        wm.addView(FlyingBallView.this, wlp);
        timer = new Timer();
    }

    /**
     * Caches the screen size and places the window at the left edge, halfway down the screen; for
     * example, a height of 1920 gives y = 960. FLAG_NOT_FOCUSABLE leaves key input with the
     * activity.
     */
    private void createWM() {
        wm = mContext.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        wlp = new WindowManager.LayoutParams();
        wlp.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        wlp.format = PixelFormat.RGBA_8888;
        wlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wlp.gravity = Gravity.TOP | Gravity.LEFT;
        wlp.x = 0;
        wlp.y = screenHeight / 2;
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Builds this → rootView → frame, with ballIv and redDot stacked inside frame so the dot
     * overlays a corner of the ball. The null checks only guard creation, because both images are
     * added to frame on every call. The red dot starts visible only if either stored flag,
     * "tweet_show" or "package_show", is true. The whole view ends up GONE until displayFull.
     */
    private void createViews() {
        if (rootView == null) {
            rootView = new RootLinearLayout(mContext);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(BALL_FULL_WIDTH, BALL_FULL_HEIGHT);
            rootView.setLayoutParams(params);
        }
        if (frame == null) {
            frame = new FrameLayout(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            frame.setLayoutParams(params);
        }
        if (ballIv == null) {
            ballIv = new ImageView(mContext);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(BALL_FULL_WIDTH, BALL_FULL_HEIGHT);
            ballIv.setLayoutParams(params);
            ballIv.setScaleType(ImageView.ScaleType.FIT_XY);
            ballIv.setClickable(true);
            ballIv.setOnTouchListener(this);
        }
        frame.addView(ballIv);
        if (redDot == null) {
            redDot = new ImageView(mContext);
            refreshFullStateRightRedDot();
            if(!SpUtils.getBooleanValue(mContext,"tweet_show")&&!SpUtils.getBooleanValue(mContext,"package_show")){
                redDot.setVisibility(INVISIBLE);
            }else {
                redDot.setVisibility(View.VISIBLE);
            }
            redDot.setScaleType(ImageView.ScaleType.FIT_XY);
            redDot.setClickable(false);
        }
        frame.addView(redDot);

        floatView = new FloatView(mContext);
        popupWindow = new PopupWindow(floatView.contentView,  DimensionUtil.dip2px(mContext, 224), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // PopupWindow needs a background drawable for outside touches to dismiss it, so an empty
        // ColorDrawable is set.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new Dismissed());

        refreshRootViewGravity();
        rootView.addView(frame);
        this.setVisibility(View.GONE);
    }

    /**
     * Runs on every dismissal, whether by a tap, an outside touch or a drag, and restarts the
     * shrink countdown now that isPopupWindowShowed is false.
     */
    class Dismissed implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            isPopupWindowShowed = false;
            startTimerTask();
        }
    }

    /**
     * Switches to the full state before refreshBall, because refreshBall draws nothing while
     * neither flag is set; then starts the fade and shrink countdown.
     */
    public void displayFull(Activity context) {
        setVisibility(View.VISIBLE);
        resetRootViewStatus(false, true);
        refreshBall();

        startTimerTask();
    }

    /**
     * The small state is reached through the same TO_SMALL message as the timer, and the handler
     * acts only if the ball is currently full. Timers are stopped afterwards so no later message
     * changes the look.
     */
    public void displaySmall() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            isPopupWindowShowed = false;
        }
        Message msg = mTimerHandler.obtainMessage();
        msg.what = TO_SMALL_FLYING_BALL;
        mTimerHandler.sendMessage(msg);
        stopTimerTask();
    }
    /**
     * The window stays attached, so a later displayFull can show it again.
     */
    public void disappear(){
        this.setVisibility(GONE);
        stopTimerTask();
    }

    public boolean isDisappear(){
        return getVisibility() == GONE;
    }

    /**
     * Detaches the window and ends the Timer thread. The timer field is null afterwards, so the
     * view cannot be shown again.
     */
    public void destroy() {
        removeRootView();
        stopTimerTask();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Skipped while the menu is open. Any old tasks are cancelled and replaced, but new ones are
     * scheduled only in the full state: the fade at 5 s and the shrink at 10 s, each repeating
     * every 3 s. For example, a release at t = 0 fades the ball at 5 s and 8 s and shrinks it at
     * 10 s. After that, isOnlyFullBall is false, so the remaining repeats are ignored by the
     * handler.
     */
    private void startTimerTask() {
        if (isPopupWindowShowed) {
            return;
        }
        if (halfTimerTask != null) {
            try {
                halfTimerTask.cancel();
                halfTimerTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (hideTimerTask != null) {
            try {
                hideTimerTask.cancel();
                hideTimerTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        halfTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = mTimerHandler.obtainMessage();
                msg.what = TO_HALF_FLYING_BALL;
                mTimerHandler.sendMessage(msg);
            }
        };
        hideTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = mTimerHandler.obtainMessage();
                msg.what = TO_SMALL_FLYING_BALL;
                mTimerHandler.sendMessage(msg);
            }
        };

        if (isOnlyFullBall) {
            timer.schedule(halfTimerTask, 5000, 3000);
            timer.schedule(hideTimerTask, 10000, 3000);
        }
    }

    /**
     * Cancels only the tasks; the Timer itself keeps running for later schedules.
     */
    private void stopTimerTask() {
        if (halfTimerTask != null) {
            halfTimerTask.cancel();
            halfTimerTask = null;
        }
        if (hideTimerTask != null) {
            hideTimerTask.cancel();
            hideTimerTask = null;
        }
    }

    /**
     * Timer threads must not touch views, so the tasks post here, and this Handler runs on the
     * thread that built the view. TO_SMALL flips the flags and redraws the edge tab. TO_HALF only
     * swaps in the faded bitmaps at full window alpha and leaves the flags alone, so a faded ball
     * still reacts to taps and drags as a full one.
     */
    private Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TO_SMALL_FLYING_BALL) {
                if (isOnlyFullBall) {
                    resetRootViewStatus(true, false);
                    try {
                        refreshBall();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (msg.what == TO_HALF_FLYING_BALL) {
                if (isOnlyFullBall) {
                    redDot.setImageBitmap(transRedDotBitmap);
                    ballIv.setImageBitmap(halfBitmap);
                    wlp.alpha = FULL_ALPHA;
                    try {
                        wm.updateViewLayout(FlyingBallView.this, wlp);
                    } catch (Exception e) {

                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Its gravity decides whether frame sits against the left or the right side of the window.
     */
    class RootLinearLayout extends LinearLayout {

        public RootLinearLayout(Context context) {
            super(context);
        }

    }

    private void removeRootView() {
        try {
            wm.removeViewImmediate(FlyingBallView.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every touch stops the countdown. DOWN saves the finger's offset inside the ball and shows
     * the pressed image at 70% alpha. MOVE drags only a full ball, keeping the finger on the same
     * point; for example, rawX 500 with an offset of 20 gives wlp.x = 480. UP snaps the ball to an
     * edge, decides between menu, expand or drag, and restarts the countdown. Returning false lets
     * the clickable ImageView handle the event as usual.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        stopTimerTask();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touchStartY = event.getY();
                isMoved = false;
                redDot.setImageBitmap(redDotBitmap);
                // The dot goes to the corner away from the edge the ball touches.
                if (isRightSide) {
                    refreshFullStateLeftRedDot();
                } else {
                    refreshFullStateRightRedDot();
                }

                ViewGroup.LayoutParams params = ballIv.getLayoutParams();
                params.width = BALL_FULL_WIDTH;
                params.height = BALL_FULL_HEIGHT;
                ballIv.setImageBitmap(touchBitmap);
                wlp.alpha = HALF_ALPHA;
                wm.updateViewLayout(this, wlp);// 刷新显示
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isOnlyFullBall) {
                    break;
                }
                float x = event.getX();
                float y = event.getY();

                // A drag counts only when the finger has moved more than 10 px on both axes at
                // once. A purely horizontal or purely vertical slide stays a tap, so releasing it
                // opens the float menu instead of moving the ball.
                if (Math.abs(touchStartX - x) > 10 && Math.abs(touchStartY - y) > 10) {
                    isMoved = true;
                } else {
                    break;
                }
                wlp.x = (int) (rawX - touchStartX);
                wlp.y = (int) (rawY - touchStartY);
                wm.updateViewLayout(this, wlp);// 刷新显示
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            // Snaps to the nearest edge by the window's left x. With a width of 1080, x = 600 ≥
            // 540 snaps to x = 1080 on the right side, and x = 300 snaps to 0.
            case MotionEvent.ACTION_UP:
                if (wlp.x >= (screenWidth / 2)) {
                    wlp.x = screenWidth;
                    isRightSide = true;
                } else if (wlp.x < (screenWidth / 2)) {
                    wlp.x = 0;
                    isRightSide = false;
                }
                wm.updateViewLayout(this, wlp);// 刷新显示
                // A tap on the full ball opens the float menu. A tap on the small ball only
                // expands it, because isOnlyFullBall is still false at that check.
                if (isOnlyFullBall && !isMoved) {
                    if(isOnlyFullBall) {
                        popupShowOrDismiss();
                    }
                }
                // A tap on the edge tab only expands it to the full ball, and the menu does not
                // open.
                if ((!isMoved) && isOnlySmall) {
                    resetRootViewStatus(false, true);
                }
                // rootView's gravity is updated only when a drag has moved the ball to the other
                // side, so the image lines up with the new edge.
                if (isOnlyFullBall && isMoved) {
                    if (isRightSide != isLastSideRight) {
                        refreshRootViewGravity();
                        isLastSideRight = isRightSide;
                    }
                }
                refreshBall();
                // Timers restart only for a full ball; an edge tab stays until it is touched
                // again.
                if(isOnlyFullBall){
                    startTimerTask();
                }
                // Clears the start offset so the next gesture begins fresh.
                touchStartX = 0;
                touchStartY = 0;
                break;
        }
        return false;
    }

    /**
     * Before toggling, adds one to a stored tap counter whose key ends in 1 if the red dot is
     * visible and 0 if not. For example, a stored 4 under "log_0_1" becomes 5. Showing sets
     * isPopupWindowShowed, and the Dismissed listener clears it, so the menu drops down below the
     * ball.
     */
    private void popupShowOrDismiss(){
        int count = SpUtils.getIntValue(mContext,"log_0_" + (redDot.getVisibility()==View.VISIBLE?1:0));
        SpUtils.setIntValue(mContext,"log_0_" + (redDot.getVisibility()==View.VISIBLE?1:0),count+1);
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            isPopupWindowShowed = true;
            popupWindow.showAsDropDown(ballIv);
        }
    }

    /**
     * Callers always pass opposite values, so exactly one state is active after any call.
     */
    private void resetRootViewStatus(boolean isOnlySmall, boolean isOnlyFullBall) {
        this.isOnlySmall = isOnlySmall;
        this.isOnlyFullBall = isOnlyFullBall;
    }

    /**
     * Small state: the edge image that faces the current side at 25×50 dp, the dot 10 dp down on
     * the inner side, and full alpha. Full state: the 42 dp ball, the dot 3 dp down on the side
     * away from the edge, and 70% alpha. With neither flag set, nothing changes. Each branch
     * pushes wlp so the window resizes to the new image.
     */
    private void refreshBall() {
        ViewGroup.LayoutParams params = ballIv.getLayoutParams();
        if (isOnlySmall) {
            redDot.setImageBitmap(transRedDotBitmap);
            if (isRightSide) {
                ballIv.setImageBitmap(rightBitmap);
                refreshHideStateLeftRedDot();
            } else {
                ballIv.setImageBitmap(leftBitmap);
                refreshHideStateRightRedDot();
            }
            params.height = BALL_HIDE_HEIGHT;
            params.width = BALL_HIDE_WIDTH;
            ballIv.setLayoutParams(params);
            wlp.alpha = FULL_ALPHA;
            wm.updateViewLayout(FlyingBallView.this, wlp);
        } else if (isOnlyFullBall) {
            redDot.setImageBitmap(redDotBitmap);
            if (isRightSide) {
                refreshFullStateLeftRedDot();
            } else {
                refreshFullStateRightRedDot();
            }
            params.width = BALL_FULL_WIDTH;
            params.height = BALL_FULL_HEIGHT;
            ballIv.setLayoutParams(params);
            ballIv.setImageBitmap(fullBitmap);
            wlp.alpha = HALF_ALPHA;
            wm.updateViewLayout(FlyingBallView.this, wlp);
        }
    }

    /**
     * The right margin has an effect only with right gravity, so here the dot sits flush left, 3
     * dp from the top.
     */
    private void refreshFullStateLeftRedDot() {
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(RED_DOT_WIDTH, RED_DOT_HEIGHT);
        params1.gravity = Gravity.LEFT;
        params1.topMargin = dip2Px(mContext,3);
        params1.rightMargin = dip2Px(mContext,2);
        redDot.setLayoutParams(params1);
    }

    private void refreshFullStateRightRedDot() {
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(RED_DOT_WIDTH, RED_DOT_HEIGHT);
        params1.gravity = Gravity.RIGHT;
        params1.topMargin = dip2Px(mContext,3);
        params1.rightMargin = dip2Px(mContext,2);
        redDot.setLayoutParams(params1);
    }

    /**
     * The edge-tab variants drop the dot 10 dp to suit the taller 50 dp image.
     */
    private void refreshHideStateLeftRedDot() {
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(RED_DOT_WIDTH, RED_DOT_HEIGHT);
        params1.gravity = Gravity.LEFT;
        params1.topMargin = dip2Px(mContext,10);
        redDot.setLayoutParams(params1);
    }

    private void refreshHideStateRightRedDot() {
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(RED_DOT_WIDTH, RED_DOT_HEIGHT);
        params1.gravity = Gravity.RIGHT;
        params1.topMargin = dip2Px(mContext,10);
        redDot.setLayoutParams(params1);
    }

    /**
     * Pins frame, and with it the ball and its dot, to the edge chosen by the last snap.
     */
    private void refreshRootViewGravity(){
        if(isRightSide){
            rootView.setGravity(Gravity.RIGHT);
        }else {
            rootView.setGravity(Gravity.LEFT);
        }
    }

    /**
     * Re-reads the screen size after rotation. A ball on the right is re-pinned to the new width,
     * for example moving from 1080 to x = 1920 when going to landscape. A ball on the left keeps
     * its x, and y is kept in both cases. Any other orientation value leaves wlp as it was before
     * the update.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        int x = wlp.x;
        int y = wlp.y;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE://横屏
                if (isRightSide) {
                    wlp.x = screenWidth;
                    wlp.y = y;
                } else {
                    wlp.x = x;
                    wlp.y = y;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT://竖屏
                if (isRightSide) {
                    wlp.x = screenWidth;
                    wlp.y = y;
                } else {
                    wlp.x = x;
                    wlp.y = y;
                }
                break;
        }
        wm.updateViewLayout(this, wlp);
    }

    /**
     * Finds each drawable id by name at runtime through ResIdManger and decodes it once, so later
     * state changes only swap bitmaps.
     */
    private void resToBitmap(Context context) {
        fullBitmap = BitmapFactory.decodeResource(mContext.getResources(), ResIdManger.getResId(context, "drawable", "dalvotor_float_view_icon_default"));
        halfBitmap = BitmapFactory.decodeResource(mContext.getResources(), ResIdManger.getResId(context, "drawable", "dalvotor_float_view_icon_default_half"));
        touchBitmap = BitmapFactory.decodeResource(mContext.getResources(), ResIdManger.getResId(context, "drawable", "dalvotor_float_view_icon_touch"));
        leftBitmap = BitmapFactory.decodeResource(mContext.getResources(), ResIdManger.getResId(context, "drawable", "dalvotor_float_view_icon_hide_left"));
        rightBitmap = BitmapFactory.decodeResource(mContext.getResources(), ResIdManger.getResId(context, "drawable", "dalvotor_float_view_icon_hide_right"));
        redDotBitmap = BitmapFactory.decodeResource(mContext.getResources(), ResIdManger.getResId(context, "drawable", "dalvotor_dot_red"));
        transRedDotBitmap = BitmapFactory.decodeResource(mContext.getResources(), ResIdManger.getResId(context, "drawable", "dalvotor_dot_red_trans"));
    }

    /**
     * Rounds to the nearest pixel; for example, 42 dp at density 2.75 is 115.5 + 0.5, which gives
     * 116.
     */
    private int dip2Px(Context context, float dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Clears the flag here as well as in Dismissed, so startTimerTask works again right away.
     */
    public void hidePopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            isPopupWindowShowed = false;
        }
    }

    /**
     * Only switches the ball's dot on; hiding it is left to hideRedDot. FloatView receives both
     * flags for its own dots. The notification sound plays whenever the ball is not GONE, even if
     * both flags are false.
     */
    public void displayRedDot(boolean isShowTweetDot, boolean isShowPackageDot) {
        if (floatView != null) {
            if(isShowTweetDot||isShowPackageDot) {
                redDot.setVisibility(View.VISIBLE);
            }
            floatView.displayRedDot(isShowTweetDot, isShowPackageDot);
        }
        if(!isDisappear()){
            Logger.d("红点更新声音提示");
            SoundManager.getInstance(mContext).play(ResIdManger.getResId(mContext,"raw","sound"));
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the dot's space in frame, so the ball does not shift.
     */
    public void hideRedDot(){
        redDot.setVisibility(INVISIBLE);
    }
}
