/*
 * Untitled dialog on a transparent window that shows a title, a message, a progress bar and one
 * image button, all looked up by resource name. Clicks on the button go to a listener set through
 * setBtOnclickListener, and setProgress drives the bar, so a caller can report progress while the
 * dialog stays open.
 */
package cn.dalvotor.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dalvotor.sdk.util.GetResouesId;

public class UpdateDialog extends Dialog implements android.view.View.OnClickListener{

    private TextView tittle;
    private TextView content;
    public ImageView button;
    public ProgressBar progressBar;
    private android.view.View.OnClickListener listener;
    private View mView;

    public UpdateDialog(Context context,String  titleText,String  contentText) {
        super(context);
        // The transparent background lets the inflated layout draw its own frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Called before setContentView, as Android requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mView = getFatherView(context, "dalvotor_notice_action", "layout");
        setContentView(mView);
        tittle=(TextView) GetResouesId.getView(mView,context,
                "dalvotor_notice_action_title", "id");
        content=(TextView) GetResouesId.getView(mView,context,
                "dalvotor_notice_action_content", "id");
        button=(ImageView) GetResouesId.getView(mView,context,
                "dalvotor_notice_action_ok", "id");
        progressBar=(ProgressBar) GetResouesId.getView(mView,context,
                "dalvotor_notice_action_progress", "id");
        button.setOnClickListener(this);
        tittle.setText(titleText);
        content.setText(contentText);
    }

    public void setProgress(int percent){
        progressBar.setProgress(percent);
    }
    public void setBtOnclickListener(android.view.View.OnClickListener listener){
        this.listener=listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set the click does nothing, and in either case the dialog stays open.
        if (listener!=null){
            listener.onClick(v);
        }
    }

    public static View getFatherView(Context context, String name, String type) {
        // Inflated with no parent, so the layout root's width and height attributes are not
        // applied to any container.
        return LayoutInflater.from(context).inflate(getId(context, name, type),null);
    }

    public static int getId(Context context, String id, String type) {
        // Returns 0 when the app's package has no resource with that name and type.
        return context.getResources().getIdentifier(id, type, context.getPackageName());
    }
}
