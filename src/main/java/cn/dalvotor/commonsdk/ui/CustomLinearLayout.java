/*
 * A LinearLayout that adds a line image and shows it only while an EditText among its direct
 * children has focus. The image exists only when the layout is built through the two-argument
 * constructor, which is the one XML inflation uses.
 */
package cn.dalvotor.commonsdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {
	private ImageView imageView;
	public CustomLinearLayout(Context context) {
		super(context);
	}
	
	/**
	 * The image is added in the constructor, before inflation attaches the XML children, so it
	 * becomes the first child.
	 */
	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		imageView = new ImageView(context);
		int lineId = context.getResources().getIdentifier("dalvotor_login_register_org_line", "drawable", context.getPackageName());
		imageView.setBackgroundResource(lineId);
		// INVISIBLE keeps the image's space, so the row does not shift when focus moves in or out.
		imageView.setVisibility(View.INVISIBLE);
		
		LayoutParams llParams=new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		llParams.gravity = Gravity.CENTER_VERTICAL;
		this.addView(imageView, llParams);
	}
	
	@Override
	protected void onFinishInflate() {
		 super.onFinishInflate();
		 // Only direct children are checked, and any focus listener an EditText already had is
		 // replaced.
		 final int count = this.getChildCount();
		 for (int i=0; i<count;i++){
			 View child = getChildAt(i);
		     if (child instanceof EditText){
		    	 ((EditText)child).setOnFocusChangeListener(new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus){
							imageView.setVisibility(View.VISIBLE);
						}else{
							imageView.setVisibility(View.INVISIBLE);
						}
					}
				});
		     }
		 } 
	}
	 
	 
}
