/*
 * A LinearLayout that shows an indicator image while a direct EditText child has focus. The XML
 * constructor adds the hidden image, centred vertically. After inflation, onFinishInflate attaches
 * a focus listener to each direct EditText child that makes the image visible on focus and
 * invisible again when focus leaves.
 */
package cn.dalvotor.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dalvotor.sdk.util.ResIdManger;

/**
 * 输入框获取焦点,添加背景,线性布局
 */

public class CustomLinearLayout extends LinearLayout {
    private ImageView imageView;

    public CustomLinearLayout(Context context) {
        super(context);
    }

    /**
     * Inflation calls this before the XML children are added, so the indicator becomes child 0,
     * ahead of them.
     */
    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setBackgroundResource(ResIdManger.getResId(context, "drawable", "dalvotor_login_register_org_line"));
        // INVISIBLE rather than GONE keeps the image's space, so the row does not shift when focus
        // changes.
        imageView.setVisibility(View.INVISIBLE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity=Gravity.CENTER_VERTICAL;
        addView(imageView, layoutParams);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View view;
        // Only direct children are checked, so EditTexts nested inside other groups get no
        // listener. Each listener replaces any focus listener already set on that field, and all
        // of them share the one image.
        for (int i = 0; i < this.getChildCount(); i++) {
            view = this.getChildAt(i);
            if (view instanceof EditText) {
                ((EditText) view).setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            imageView.setVisibility(View.VISIBLE);
                        } else {
                            imageView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }


    }
}
