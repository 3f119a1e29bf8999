/*
 * A RelativeLayout that shows an indicator image while a direct EditText child has focus. The XML
 * constructor adds the hidden image, centred vertically with no horizontal rule. onFinishInflate
 * then gives each direct EditText child a focus listener that shows the image on focus and hides
 * it when focus leaves.
 */
package cn.dalvotor.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.dalvotor.sdk.util.ResIdManger;

/**
 * 输入框获取焦点,添加背景
 */

public class CustomRelativeLayout extends RelativeLayout {
    private ImageView imageView;

    public CustomRelativeLayout(Context context) {
        super(context);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added in the constructor, before inflation adds the XML children, so the image is child
        // 0 and is drawn beneath them.
        imageView = new ImageView(context);
        imageView.setBackgroundResource(ResIdManger.getResId(context, "drawable", "dalvotor_login_register_org_line"));
        imageView.setVisibility(View.INVISIBLE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // No horizontal rule is set, so the image sits at the layout's start edge and may overlap
        // children placed there.
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        addView(imageView, layoutParams);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View view;
        // Only direct children are checked, and each listener replaces any focus listener already
        // set on that EditText. Several fields share the one image.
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
