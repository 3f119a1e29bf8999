/*
 * A text notice dialog built from a named layout, with a title, content that can be aligned, one
 * action label, an optional pair of bottom actions and a close icon that starts hidden.
 * newNoticeDialog assembles it in one of two ways. With a jump URL, the action gets a details
 * label and opens the URL. Without one, it gets a fixed acknowledgement label and runs the
 * caller's listener, or just dismisses if there is none. A key listener swallows the back key, so
 * the dialog closes only through its own views or code that dismisses it.
 */
package cn.dalvotor.commonsdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalvotor.commonsdk.module.gm.impl.GmPageActivity;
import cn.dalvotor.commonsdk.util.ToastUtil;

public class NoticeDialog extends Dialog {
	public TextView tvTitleView;
	public TextView tvContentView;
	public TextView tvActionView;
	public TextView bottomLeftView;
	public TextView bottomRightView;
	private ImageView closeView;
	private LinearLayout llActionView;
	/**
	 * contentAlign goes straight to setContent, which calls equals on it, so it must not be null.
	 * urlType is read only when the action is tapped.
	 */
	public static Dialog newNoticeDialog(final Context context,final String noticeJumpUrl, String title, String content, String contentAlign, View.OnClickListener mActionClickListener, String urlType){
    	final NoticeDialog dialog = new NoticeDialog(context);
    	dialog.setCancelable(true);
    	dialog.setCanceledOnTouchOutside(false);
    	dialog.setTitle(title);
    	dialog.setContent(content, contentAlign);
    	if(!TextUtils.isEmpty(noticeJumpUrl)){// 跳页面
    		dialog.setUrl(context,noticeJumpUrl,urlType);
    	}else{
    		dialog.setAction("我知道了");
            // A caller's listener replaces the default dismiss and must close the dialog itself if
            // it should close.
            if(mActionClickListener ==null)
                mActionClickListener = new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if(dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }
                };
            dialog.setActionClick(mActionClickListener);
    	}
    	
    	return dialog;
    }
	/**
	 * init runs right away, so every view field is set before any setter can be called.
	 */
	public NoticeDialog(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Runs from the constructor. A second call would request a window feature after content
	 * exists, which the platform rejects with an exception.
	 */
	public void init(Context context){
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Views can only be found after the content is set, so all the lookups follow this call.
		setContentView(context.getResources().getIdentifier("dalvotor_commonsdk_dialog", "layout", context.getPackageName()));
		tvTitleView = (TextView) findViewById(context.getResources()
				.getIdentifier("dalvotor_commonsdk_tv_title", "id", context.getPackageName()));
		tvContentView = (TextView) findViewById(context.getResources().getIdentifier(
		        "dalvotor_commonsdk_tv_content", "id", context.getPackageName()));
		tvActionView = (TextView) findViewById(context.getResources().getIdentifier(
		        "dalvotor_commonsdk_tv_action", "id", context.getPackageName()));
		closeView = (ImageView) findViewById(context.getResources().getIdentifier(
		        "dalvotor_commonsdk_iv_close", "id", context.getPackageName()));
		llActionView = (LinearLayout) findViewById(context.getResources().getIdentifier(
		        "dalvotor_commonsdk_ll_action", "id", context.getPackageName()));
		bottomLeftView = (TextView) findViewById(context.getResources().getIdentifier(
		        "dalvotor_commonsdk_tv_left", "id", context.getPackageName()));
		bottomRightView = (TextView) findViewById(context.getResources().getIdentifier(
		        "dalvotor_commonsdk_tv_right", "id", context.getPackageName()));
		// Stays hidden until showCloseImage is called.
		closeView.setVisibility(View.GONE);
		setCanceledOnTouchOutside(false);
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming both the down and up events of the back key blocks the default cancel,
                // so setCancelable(true) in the factory does not apply to back presses.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    return true;
                }
                return false;
            }
            
        });
		// 点击关闭
		closeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Overloads Dialog.setTitle for String arguments and writes to the custom title view, not the
	 * hidden window title.
	 */
	public void setTitle(String title){
	    tvTitleView.setText(title);
	}
	
	public void setContent(String content,String notice_align){
	    tvContentView.setText(content);
	    
	    // A null notice_align throws here. Values other than left, right and center keep the
	    // gravity set in the layout.
	    if (notice_align.equals("left")) {
	    	tvContentView.setGravity(Gravity.LEFT);
		} else if (notice_align.equals("right")) {
			tvContentView.setGravity(Gravity.RIGHT);
		} else if (notice_align.equals("center")) {
			tvContentView.setGravity(Gravity.CENTER);
		}
		
	}
	
	public void setAction(String action){
	    tvActionView.setText(action);
	}
	/**
	 * Labels the bottom pair, which stays hidden until showBottomAction is called.
	 */
	public void setAction(String left, String right){
		bottomLeftView.setText(left);
		bottomRightView.setText(right);
	}
	
	public void showCloseImage(){
        closeView.setVisibility(View.VISIBLE);
    }
	
	/**
	 * Swaps the single action for the two bottom actions.
	 */
	public void showBottomAction(){
		tvActionView.setVisibility(View.GONE);
		llActionView.setVisibility(View.VISIBLE);
	}

	/**
	 * Affects only the single action view; the bottom pair takes its listeners from
	 * setBottomActionClick.
	 */
	public void setActionClick(View.OnClickListener listener){
	    tvActionView.setOnClickListener(listener);
	}
	
	public void setBottomActionClick(View.OnClickListener leftListener,View.OnClickListener rightListener){
		bottomLeftView.setOnClickListener(leftListener);
		bottomRightView.setOnClickListener(rightListener);
	}

	/**
	 * Tapping the action first closes the dialog. urlType "1" then sends an ACTION_VIEW intent for
	 * the URL, and any other value opens GmPageActivity with the URL in the gm_url extra, or shows
	 * a toast if that activity is not declared.
	 */
	public void setUrl(final Context context, final String noticeJumpUrl, final String urlType) {
		setAction("查看详情");
		setActionClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isShowing()){
					dismiss();
				}
				
				if(TextUtils.isEmpty(noticeJumpUrl)){// 跳纯图标
					return;
				}
				
				Intent intent = null;
				if(urlType.equals("1")){
					Uri uri = Uri.parse(noticeJumpUrl);
					intent = new Intent(Intent.ACTION_VIEW,uri);
					context.startActivity(intent);
				}else{
					intent = new Intent();
					intent.setClass(context, GmPageActivity.class);
					boolean notDeclared = context.getPackageManager().queryIntentActivities(intent, 0).size() == 0 ;
					if(notDeclared){
	                    ToastUtil.toastInfo(context,"GmPageActivity未配置");
	                    return ;
	                }
					intent.putExtra("gm_url", noticeJumpUrl);
					context.startActivity(intent);
				}
			}
		});
	}

}
