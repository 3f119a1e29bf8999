/*
 * Shows a titleless loading dialog with a transparent background, a dimmed backdrop, a message
 * line and a frame animation, all taken from a layout and ids looked up through ResIdManger.
 * Callers drive the animation with startAnimation and stopAnimation.
 */
package cn.dalvotor.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

class MyProgressDialog extends Dialog {
    private AnimationDrawable animationDrawable;
    private TextView mMessage;

    public MyProgressDialog(Context context) {
        super(context);

        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setDimAmount(0.8f);
        // Must run before setContentView, since Android refuses window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View vLayout = LayoutInflater.from(context).inflate(
                ResIdManger.getResId(context,"layout", "dalvotor_loading"), null);
        mMessage = (TextView) vLayout.findViewById(ResIdManger.getResId(context,"id","dalvotor_loading_message"));
        ImageView image = (ImageView) vLayout
                .findViewById(ResIdManger.getResId(context,"id","dalvotor_loading_img"));
        // The image's drawable in the layout must be an AnimationDrawable, or this cast throws.
        animationDrawable = (AnimationDrawable) image.getDrawable();
        setContentView(vLayout);
    }

    void setMessage(String message) {
        mMessage.setText(message);
    }

    void startAnimation() {
        // The running checks make repeated start or stop calls do nothing.
        if (animationDrawable != null && !animationDrawable.isRunning()) {
            animationDrawable.start();
        }
    }

    void stopAnimation() {
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }
}
