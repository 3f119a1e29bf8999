/*
 * Modal input dialog for one amount, with its theme and layout found by name. It has a title, a
 * text field read through getLimit, and either a single action button or a pair of bottom buttons
 * whose listeners the caller supplies. Back and touches outside do not close it, so it goes away
 * only through a caller's listener or the optional close icon.
 */
package cn.dalvotor.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 这是一个自定义弹框
 */
public class SetLimitDialog extends Dialog {

    /**
     * Public so callers can change these views directly; init binds them all.
     */
    public TextView tvTitleView;
    /**
     * The text entry, bound to the layout id tv_content.
     */
    public EditText etContentView;
    public TextView tvActionView;
    private ImageView closeView;
    private LinearLayout llActionView;
    public TextView bottomLeftView;
    public TextView bottomRightView;

    public SetLimitDialog(Context context) {
        // The theme is resolved by name; getIdentifier returns 0 when no such style exists.
        super(context, context.getResources().getIdentifier("dalvotor_gift_dialog", "style", context.getPackageName()));
        init(context);
    }

    public void init(Context context) {
        this.setContentView(context.getResources().getIdentifier("dalvotor_set_limit_dialog", "layout", context.getPackageName()));

        tvTitleView = (TextView) findViewById(context.getResources().getIdentifier("tv_title", "id", getContext().getPackageName()));
        etContentView = (EditText) findViewById(context.getResources().getIdentifier("tv_content", "id", getContext().getPackageName()));
        tvActionView = (TextView) findViewById(context.getResources().getIdentifier("tv_action", "id", getContext().getPackageName()));
        closeView = (ImageView) findViewById(context.getResources().getIdentifier("iv_close", "id", getContext().getPackageName()));
        llActionView = (LinearLayout) findViewById(context.getResources().getIdentifier("ll_action", "id", getContext().getPackageName()));
        bottomLeftView = (TextView) findViewById(context.getResources().getIdentifier("tv_left", "id", getContext().getPackageName()));
        bottomRightView = (TextView) findViewById(context.getResources().getIdentifier("tv_right", "id", getContext().getPackageName()));
        // The close icon is hidden by default. showCloseImage makes it visible; a tap on it closes
        // the dialog.
        closeView.setVisibility(View.GONE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Together with the key listener below, this keeps the dialog open until code dismisses
        // it.
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes Back so it cannot cancel the dialog; other keys keep
                    // default handling.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        tvTitleView.setText(title);
    }

    public String getLimit() {
        // Returns the raw text as typed, possibly empty and not checked to be a number.
        return etContentView.getText().toString();
    }

    /**
     * 设置单个按钮的名称
     *
     * @param action
     */
    public void setAction(String action) {
        // Labels the single action button, which is the one shown by default.
        tvActionView.setText(action);
    }

    /**
     * 设置两个按钮的名称
     *
     * @param leftText
     * @param rightText
     */
    public void setAction(String leftText, String rightText) {
        // These buttons appear only after showBottomAction.
        bottomLeftView.setText(leftText);
        bottomRightView.setText(rightText);
    }

    /**
     * 显示关闭按钮
     */
    public void showCloseImage() {
        closeView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示底部两个按钮
     */
    public void showBottomAction() {
        // Swaps the single action for the two-button row; no method here switches back.
        tvActionView.setVisibility(View.GONE);
        llActionView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置单个点击事件
     *
     * @param clickListener
     */
    public void setActionClick(View.OnClickListener clickListener) {
        // The listener runs without dismissing the dialog, so the caller decides when to hide it.
        tvActionView.setOnClickListener(clickListener);
    }

    /**
     * 设置两个按钮的点击事件
     *
     * @param leftClick
     * @param rightClick
     */
    public void setBottomActionClick(View.OnClickListener leftClick, View.OnClickListener rightClick) {
        bottomLeftView.setOnClickListener(leftClick);
        bottomRightView.setOnClickListener(rightClick);
    }

}
