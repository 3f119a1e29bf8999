/*
 * Modal hint dialog whose style, layout and child views are all looked up by resource name at run
 * time in the host app's package. The constructor applies the style and init wires the views;
 * callers then fill the title, content and button text and choose either the single action button
 * or the two-button bottom row. The back key and outside touches cannot close it, and the close
 * icon starts hidden, so a user closes it through a button handler or, after showCloseImage, the
 * close icon.
 */
package cn.dalvotor.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseHintDialog extends Dialog {


    // 标题
    public TextView tvTitleView;
    // 内容
    public TextView tvContentView;
    // 操作按钮
    public TextView tvActionView;
    // 关闭
    private ImageView closeView;
    // 底部多个操作容器
    private LinearLayout llActionView;
    public TextView bottomLeftView;
    public TextView bottomRightView;
    

    public BaseHintDialog(Context context) {
        // getIdentifier finds the style by name in the app's own package, so the style must exist
        // in the host app under this name.
        super(context,context.getResources().getIdentifier("dalvotor_gift_dialog", "style", context.getPackageName()));
        init(context);
    }

    public void init(Context context) {
        // The layout and every id below must exist in the host app under these names, because each
        // is looked up by name before findViewById uses it.
        setContentView(context.getResources().getIdentifier("dalvotor_base_dialog", "layout", context.getPackageName()));
        tvTitleView = (TextView) findViewById(context.getResources().getIdentifier("tv_title", "id", getContext().getPackageName()));
        tvContentView = (TextView) findViewById(context.getResources().getIdentifier("tv_content", "id", getContext().getPackageName()));
        tvActionView = (TextView) findViewById(context.getResources().getIdentifier("tv_action", "id", getContext().getPackageName()));
        closeView = (ImageView) findViewById(context.getResources().getIdentifier("iv_close", "id", getContext().getPackageName()));
        llActionView = (LinearLayout) findViewById(context.getResources().getIdentifier("ll_action", "id", getContext().getPackageName()));
        bottomLeftView = (TextView) findViewById(context.getResources().getIdentifier("tv_left", "id", getContext().getPackageName()));
        bottomRightView = (TextView) findViewById(context.getResources().getIdentifier("tv_right", "id", getContext().getPackageName()));
        
        // Hidden by default; showCloseImage makes it visible.
        closeView.setVisibility(View.GONE);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Consumes both the down and up events of the back key, so back never cancels the
                // dialog; other keys fall through to normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        tvTitleView.setText(title);
    }

    public void setContent(String content) {
        tvContentView.setText(content);
    }

    public void setAction(String action) {
        tvActionView.setText(action);
    }
    
    /**
     * 设置下方 左右action按钮文字
     * @param left
     * @param right
     */
    public void setAction(String left,String right) {
        // The first string goes to the left button and the second to the right; call
        // showBottomAction as well, or the row stays hidden.
        bottomLeftView.setText(left);
        bottomRightView.setText(right);
    }

    public void showCloseImage() {
        closeView.setVisibility(View.VISIBLE);
    }
    
    /**
     * 显示底部action按钮
     */
    public void showBottomAction(){
    	// Switches from the single-action layout to the two-button row; no method here switches it
    	// back.
    	tvActionView.setVisibility(View.GONE);
    	llActionView.setVisibility(View.VISIBLE);
    }

    public void setActionClick(View.OnClickListener onClickListener) {
        // Affects only the single action button, not the bottom row.
        tvActionView.setOnClickListener(onClickListener);
    }
    
    /***
     * 设置底部左右click
     * @param left
     * @param right
     */
    public void setBottomActionClick(View.OnClickListener left,View.OnClickListener right){
    	bottomLeftView.setOnClickListener(left);
    	bottomRightView.setOnClickListener(right);
    }
    
}
