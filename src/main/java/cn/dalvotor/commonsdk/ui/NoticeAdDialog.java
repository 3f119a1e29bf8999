/*
 * Shows an image notice loaded from a URL, using a layout chosen by the current orientation, with
 * a close icon and a tappable image. Tapping the image closes the dialog and, when a jump URL is
 * present, either opens it with a view intent or passes it to GmPageActivity in the gm_url extra.
 * newNoticeAdDialog wraps the constructor and lets the back key close the dialog but not a tap
 * outside it.
 */
package cn.dalvotor.commonsdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.dalvotor.commonsdk.httpdns.ImageCache;
import cn.dalvotor.commonsdk.module.gm.impl.GmPageActivity;
import cn.dalvotor.commonsdk.util.ToastUtil;

/**
 * 游戏公告
 */
public class NoticeAdDialog extends Dialog{
    
    /**
     * noticeAlign is accepted but never read. urlType "1" opens the URL in an external viewer;
     * any other value opens GmPageActivity. A null urlType throws when the image is tapped with a
     * jump URL set.
     */
    public NoticeAdDialog(final Context context, final String noticeImageUrl, final String noticeJumpUrl, String noticeAlign,final String urlType) {
    	   super(context);
    	   // An empty BitmapDrawable draws nothing, so the window's default frame and background
    	   // disappear.
    	   getWindow().setBackgroundDrawable(new BitmapDrawable());
    	   // Must come before setContentView, which is called at the end of the constructor.
    	   requestWindowFeature(Window.FEATURE_NO_TITLE);
    	   
		View view;
		// Orientation is read once; any orientation other than portrait gets the landscape layout.
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			view = LayoutInflater.from(context).inflate(findViewID(context,"layout","dalvotor_commonsdk_notice_ad"),null); 
		}else{
			view = LayoutInflater.from(context).inflate(findViewID(context,"layout","dalvotor_commonsdk_notice_ad_land"),null);
		}
		ImageView ivClose =  (ImageView) view.findViewById(findViewID(context,"id","dalvotor_commonsdk_notice_ad_close"));
		
		ivClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isShowing()){
        			dismiss();
    			}
			}
		});
		
		ImageView ivAd =  (ImageView) view.findViewById(findViewID(context,"id","dalvotor_commonsdk_notice_ad_img"));
		ivAd.setOnClickListener(new View.OnClickListener() {
			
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
					// An empty result means GmPageActivity is not declared in the host manifest,
					// so a toast is shown instead of a startActivity call that would throw.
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
		
		// Any exception from the image loader is logged, so construction still reaches
		// setContentView.
		try {
			ImageCache.getNetImage(context, noticeImageUrl, ivAd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
    	this.setContentView(view);
    }
    
    public static Dialog newNoticeAdDialog(final Context context, final String noticeImageUrl, final String noticeJumpUrl, String noticeAlign, String urlType){
    	Dialog dialog= new NoticeAdDialog(context, noticeImageUrl, noticeJumpUrl, noticeAlign, urlType);
    	dialog.setCancelable(true);
    	dialog.setCanceledOnTouchOutside(false);
    	return dialog;
    }
    
    /**
     * Resolves a resource by name and type in the host package; the result is 0 when none matches.
     */
    private int findViewID(Context context , String indentify, String viewName ){
    	return context.getResources().getIdentifier(viewName, indentify, context.getPackageName());
    }
    
	
	
}
