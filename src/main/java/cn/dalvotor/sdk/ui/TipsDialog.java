/*
 * Notice dialog with a title, up to three text blocks, and confirm, cancel and close controls,
 * whose theme, layout and ids come from names through ResIdManger. Each control first cancels the
 * dialog if it is showing and then calls its own optional listener, so listeners run after the
 * dialog has closed. Back and outside touches are ignored, so only these controls close it. Text
 * setters skip null or empty input, which keeps the layout's default text.
 */
package cn.dalvotor.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalvotor.sdk.util.ResIdManger;

public class TipsDialog extends Dialog {
    private static final String CUSTOM_DIALOG_STYLE = "dalvotorDialog";

    private TextView title;
    private TextView content;
    private TextView content1;
    private TextView content2;
    private TextView action;
    private TextView cancel;
    private ImageView close;

    private TipsActionListener actionListener;
    private TipsCancelListener cancelListener;
    private TipsCloseListener closeListener;

    /**
     * Both flags are Boolean objects unboxed in the checks below, so passing null throws a
     * NullPointerException.
     */
    public TipsDialog(Context context,Boolean showClose,Boolean showCancel) {
        super(context, ResIdManger.getResId(context, "style", CUSTOM_DIALOG_STYLE));
        setCanceledOnTouchOutside(false);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutInflater.from(context).inflate(ResIdManger.getResId(context, "layout", "dalvotor_dialog_tips"), null));
        close = (ImageView) findViewById(ResIdManger.getResId(context, "id", "dalvotor_dialog_close"));
        title = (TextView) findViewById(ResIdManger.getResId(context, "id", "dalvotor_dialog_title"));
        content = (TextView) findViewById(ResIdManger.getResId(context, "id", "dalvotor_dialog_content"));
        content1 = (TextView) findViewById(ResIdManger.getResId(context, "id", "dalvotor_dialog_content1"));
        content2 = (TextView) findViewById(ResIdManger.getResId(context, "id", "dalvotor_dialog_content2"));
        action = (TextView) findViewById(ResIdManger.getResId(context, "id", "dalvotor_dialog_action"));
        // Divider between the action and cancel buttons, hidden along with the cancel button.
        ImageView line = (ImageView) findViewById(ResIdManger.getResId(context, "id", "dalvotor_dialog_action_line"));
        cancel = (TextView) findViewById(ResIdManger.getResId(context, "id", "dalvotor_dialog_cancel"));

        if (!showClose) {
            close.setVisibility(View.GONE);
        }
        
        if(!showCancel) {
        	cancel.setVisibility(View.GONE);
        	line.setVisibility(View.GONE); 
        }
        
        close.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The isShowing check avoids cancelling a dialog that is already gone; the
                // listener is called either way.
                if (isShowing()) {
                    cancel();
                }
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        action.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (isShowing()) {
                    cancel();
                }
                if (actionListener != null) {
                    actionListener.onConfirm();
                }
            }
        });
        cancel.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (isShowing()) {
                    cancel();
                }
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }
    
    public void setCancelText(String cancelText) {
    	if(!TextUtils.isEmpty(cancelText)) 
    		cancel.setText(cancelText);
    }

    public void setActionText(String actionText) {
    	if(!TextUtils.isEmpty(actionText)) 
    		action.setText(actionText);
    }

    public void setTitleText(String titleText) {
    	if(!TextUtils.isEmpty(titleText))
    		title.setText(titleText);
    }

    public void setContentText(String contentText) {
    	if(!TextUtils.isEmpty(contentText)) {
    		// Html.fromHtml parses the markup and toString drops the styling, so only trimmed
    		// plain text is shown; "<b>Hi</b> " becomes "Hi".
    		content.setText(Html.fromHtml(contentText).toString().trim());
    	}
    }
    
    public void setContent1Text(String contentText) {
    	if(!TextUtils.isEmpty(contentText)) {
    		// The extra blocks become visible only when given text; empty input leaves them as the
    		// layout set them.
    		content1.setVisibility(View.VISIBLE);
    		content1.setText(Html.fromHtml(contentText).toString().trim());
    	}
    }
    
    public void setContent2Text(String contentText) {
    	if(!TextUtils.isEmpty(contentText)){
    		content2.setVisibility(View.VISIBLE);
    		content2.setText(Html.fromHtml(contentText).toString().trim());
    	}
    }

    public void setOnConfirmListener(TipsActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Takes a TipsCancelListener, so it overloads Dialog's setOnCancelListener rather than
     * replacing it.
     */
    public void setOnCancelListener(TipsCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setOnCloseListener(TipsCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Called after the action button has closed the dialog.
     */
    public interface TipsActionListener {
        public void onConfirm();
    }

    public interface TipsCancelListener {
        public void onCancel();
    }

    public interface TipsCloseListener {
        public void onClose();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming Back keeps the dialog open; other keys go to Dialog's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
