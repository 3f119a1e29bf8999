/*
 * A dialog that shows a code with a title and body text, a close icon, and a copy button whose
 * label and action the caller supplies. The constructor applies the style and layout found by name
 * and makes the close icon dismiss the dialog. Callers then fill the public text views or use the
 * setters.
 */
package cn.dalvotor.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 激活码dialog
 */

public class GiftDialog extends Dialog {
    public TextView giftCodeView;
    public TextView title;
    public TextView content;
    private ImageView closeView;
    TextView copyCodeView;

    public GiftDialog(Context context) {
        super(context, context.getResources().getIdentifier("dalvotor_gift_dialog", "style", context.getPackageName()));
        init(context);
    }

    public void init(Context context) {
        // The layout and ids are resolved by name at runtime, so these resource names must exist
        // in the app's package.
        setContentView(context.getResources().getIdentifier("dalvotor_dialog_gift", "layout", context.getPackageName()));
        copyCodeView=(TextView)findViewById(context.getResources().getIdentifier("copy_code", "id", getContext().getPackageName()));
        title = (TextView) findViewById(context.getResources().getIdentifier("title", "id", getContext().getPackageName()));
        content = (TextView) findViewById(context.getResources().getIdentifier("content", "id", getContext().getPackageName()));
        giftCodeView = (TextView) findViewById(context.getResources().getIdentifier("gift_code", "id", getContext().getPackageName()));
        closeView = (ImageView) findViewById(context.getResources().getIdentifier("iv_close", "id", getContext().getPackageName()));
        // Touching outside does not close the dialog, so the close icon or the caller's own
        // handler must dismiss it.
        setCanceledOnTouchOutside(false);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitle(String titleStr) {
        title.setText(titleStr);
    }
    public void setContent(String contentStr){
        content.setText(contentStr);
    }
    public void setCode(String code) {
        giftCodeView.setText(code);
    }

    /**
     * 设置复制激活码按钮的文字
     *
     * @param closeText 按钮文字
     */
    public void setCloseText(String closeText) {
        copyCodeView.setText(closeText);
    }

    /**
     * 设置复制激活码按钮的点击监听
     *
     * @param onClickListener 点击监听
     */
    public void setCopyCodeClick(View.OnClickListener onClickListener) {
        copyCodeView.setOnClickListener(onClickListener);
    }
}
