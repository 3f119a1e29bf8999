/*
 * A 40dp floating ball view that the user can drag around the screen and tap. FloatWindowManager
 * builds it, adds it to the window manager and hands it its LayoutParams through setParams. A drag
 * rewrites those shared params so the window follows the finger. On release the ball snaps to the
 * left or right edge, and a small net movement counts as a tap that is passed to
 * FloatWindowManager.switchPopupWindow. setParams must run before any touch or position update,
 * because every position change writes into mParams.
 */
package cn.dalvotor.commonsdk.module.floatview;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dalvotor.sdk.util.DimensionUtil;

/**
 * 悬浮窗口的样式
 */

public class FloatWindow extends LinearLayout {
    /**
     * 悬浮球的宽度
     */
    public static int viewWidth;
    /**
     * 悬浮球的高度
     */
    public static int viewHeight;
    private static final String TAG = "FloatWindow";
    private static int statusBarHeight;

    private WindowManager windowManager;

    private WindowManager.LayoutParams mParams;


    /**
     * Latest raw finger position in screen pixels, updated on DOWN and MOVE; UP reuses the last
     * MOVE value.
     */
    private float xInScreen;

    private float yInScreen;

    private float xDownInScreen;

    private float yDownInScreen;

    /**
     * Offset of the finger inside the view at DOWN, kept so the ball does not jump under the
     * finger while dragging.
     */
    private float xInView;

    private float yInView;

    private Activity mContext;

    ImageView imageView;

    private int screenWidth;

    //记录上次的点击时间
    private long lastMillis ;

    private String fromId,gameId;
    private View.OnClickListener mListern;


    public FloatWindow(final Activity context) {
        super(context);
        try {
            mContext = context;
            windowManager = FloatWindowManager.getWindowManager(context);



            viewHeight = viewWidth = DimensionUtil.dip2px(context, 40);

            imageView = new ImageView(context);

            imageView.setLayoutParams(new LayoutParams(viewWidth, viewHeight));
            // The drawable is looked up by name in the host app's package, so a resource with that
            // name must exist there.
            imageView.setBackgroundResource(context.getResources().getIdentifier("dalvotor_suspend_n", "drawable", context.getPackageName()));
            
            addView(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //处理悬浮球的拖动与点击
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xInView = event.getX();
                yInView = event.getY();

                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY();

                xInScreen = event.getRawX();
                yInScreen = event.getRawY();

                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();

                imageView.setBackgroundResource(mContext.getResources().getIdentifier("dalvotor_suspend_n", "drawable", mContext.getPackageName()));

                // 手指移动的时候更新小悬浮窗的位置
                if (xInScreen != xDownInScreen || yInScreen != yDownInScreen) {
                    updateViewPosition();
                }
                break;
            case MotionEvent.ACTION_UP:
                screenWidth = windowManager.getDefaultDisplay().getWidth();
                // Snapping runs before the tap test, so after any horizontal move xInScreen
                // already holds 0 or screenWidth. For example, with a width of 1080, a press at
                // x=300 and a move to x=310, x snaps to 0 and ax becomes 300, so no tap is
                // reported.
                updateLogoWindow(screenWidth);

                //点击事件
                float ax = Math.abs(xDownInScreen - xInScreen);
                float ay = Math.abs(yDownInScreen - yInScreen);
                // A 35-pixel tolerance on each axis separates a tap from a drag.
                if (ax < 35 && ay < 35) {
                    //一般误差点小的话就为点击事件
                    createPopupWindow();
                }

                break;
            default:
                break;
        }
        // Always consuming the event keeps the MOVE and UP events coming to this view after DOWN.
        return true;
    }


    public void updateInitWindow(int x, int y) {
        try {
            mParams.x = x;
            // The window y is set one pixel above the requested value before the layout is
            // refreshed.
            mParams.y = y - 1;
            windowManager.updateViewLayout(FloatWindow.this, mParams);//刷新一次显示

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 更新悬浮窗显示的位置。自动判断贴靠左边或右边
     */
    private void updateLogoWindow(int screenWidth) {
        try {

            // Only a horizontal change between DOWN and the last MOVE snaps the ball; a purely
            // vertical drag leaves x as it is. Either direction uses the same midpoint rule: with
            // a width of 1080, a release at 700 goes to 1080 and a release at 400 goes to 0.
            if (xDownInScreen > xInScreen) {
                if (xInScreen <= (screenWidth / 2)) {
                    xInScreen = 0;
                } else {
                    xInScreen = screenWidth;
                }
                updateViewPosition();
            } else if (xDownInScreen < xInScreen) {
                if (xInScreen <= (screenWidth / 2)) {
                    xInScreen = 0;
                } else {
                    xInScreen = screenWidth;
                }
                updateViewPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 弹出悬浮框
    private void createPopupWindow() {
        try {
            int[] location = new int[2];
            getLocationOnScreen(location);
            // A second tap within 500 ms of the last accepted one is dropped here, before the
            // manager applies its own 500 ms gate.
            if (System.currentTimeMillis() - lastMillis > 500) {
                FloatWindowManager.switchPopupWindow(mContext);
                lastMillis = System.currentTimeMillis();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    public void setParams(WindowManager.LayoutParams params) {
        try {
            mParams = params;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新悬浮窗的位置
     */
    private void updateViewPosition() {
        try {
            // The window's top-left corner is the finger position minus the offset inside the
            // view. For example, raw (500,800) with an in-view offset of (10,12) gives x=490,
            // y=788.
            mParams.x = (int) (xInScreen - xInView);
            mParams.y = (int) (yInScreen - yInView);
            windowManager.updateViewLayout(FloatWindow.this, mParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
