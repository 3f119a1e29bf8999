/*
 * Builds a fixed-size announcement dialog entirely in code: a title bar with a close button and a
 * divider, stacked over a body that holds a single-line subtitle, a scrolling text area, a second
 * divider and a confirm button. Sizes come from the screen's pixel size and orientation at
 * construction, and every drawable is looked up by name in the host app's package. Both
 * constructors clear the window background and then call initView, which creates the views that
 * the text and background setters later change. Both buttons start with a listener that dismisses
 * the dialog, and setOkBtnListener swaps it on both.
 */
package cn.dalvotor.commonsdk.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 游戏公告弹窗
 */
public class BulletinBoardDialog extends Dialog{
    
    /**
     * Uses the platform's default dialog theme. Clearing the window background leaves only the
     * views' own drawables visible.
     */
    protected BulletinBoardDialog(Context context) {
		super(context);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  
		this.initView();
	}
    
    /**
     * Same setup as the one-argument constructor, but with a theme style chosen by the caller.
     */
    public BulletinBoardDialog(Context context, int theme) {
        super(context, theme);  
	       this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  
	       this.initView();
    }  
    
    /**
     * Created in initView; setTitleViewBGByResource and setTitleViewBGByColor replace the drawable
     * it was given there.
     */
    RelativeLayout titlelayout;
    /**
     * Kept as fields so setTitle, setSubTitle and setContentText can change the text after the
     * dialog is built.
     */
    TextView contentTxtView,subtitleView,titleView;
    Button cancelBtn,okBtn;
    /**
     * Null until setOkBtnListener stores a listener; buttonListener checks it on each tap.
     */
    View.OnClickListener clickListener;
    
    
    
    /**
     * Runs once, from a constructor. requestWindowFeature only works before content exists, and
     * this method calls setContentView as its last step.
     */
    @SuppressLint("ResourceType")
    private void initView(){
    	
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With both settings false, neither the back key nor a tap outside closes the dialog, so
        // the two buttons are the only built-in way out.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        
        
        // Pixel sizes are read only once, so rotating the screen afterwards does not resize the
        // dialog.
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        int deviceOrientation = getContext().getResources().getConfiguration().orientation;
        
        // 基础尺寸
        int dialogWidth = screenWidth * 4/5;
        // Integer math multiplies before it divides. For example, a 1080x1920 portrait screen
        // gives a width of 864 px and a scroll area 640 px high.
        int dialogContentHeight = screenHeight * 1/3;
        // This raw 50 px survives only when the orientation is neither landscape nor portrait;
        // both branches below replace it with a dp-based height.
        int dialogTitleHeight = 50;
        
        if(Configuration.ORIENTATION_LANDSCAPE == deviceOrientation){//横屏
        	// In landscape the scroll area gains a flat 50 px and the title bar becomes 60 dp; at
        	// density 2.0 that is 120 px.
        	dialogContentHeight += 50;
        	dialogTitleHeight =  (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getContext().getResources().getDisplayMetrics());
        	
        }else if(Configuration.ORIENTATION_PORTRAIT == deviceOrientation){//竖屏
        	// applyDimension multiplies by the screen density and the cast truncates, so at
        	// density 2.0 the portrait title bar is 55 dp, or 110 px.
        	dialogTitleHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  55, getContext().getResources().getDisplayMetrics());
        }
        
        // The root column wraps its content, and every direct child is given the width
        // dialogWidth, so the dialog ends up that wide.
        LinearLayout.LayoutParams llParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        llParams.gravity = Gravity.CENTER;
        LinearLayout mainLine = new LinearLayout(getContext());
        mainLine.setOrientation(LinearLayout.VERTICAL);
        mainLine.setLayoutParams(llParams);
        
        // title
        RelativeLayout.LayoutParams titleParams=new RelativeLayout.LayoutParams(dialogWidth,dialogTitleHeight);
        titlelayout = new RelativeLayout(this.getContext());
        // getIdentifier returns 0 when no drawable of that name exists in the host package, and a
        // background resource of 0 leaves the view with no background.
        int titleId = this.getContext().getResources().getIdentifier("dalvotor_board_post_title", "drawable", this.getContext().getPackageName());
        titlelayout.setBackgroundResource(titleId);
        
        titleView = new TextView(this.getContext());
        titleView.setText("游戏公告");
        titleView.setTextSize(25);
        titleView.setTextColor(Color.parseColor("#e8e8e8"));
        titleView.setGravity(Gravity.CENTER);
        
        titlelayout.addView(titleView);
        // The title text takes the bar's full width and height, so Gravity.CENTER centres it
        // across the whole bar.
        titleView.setLayoutParams(titleParams);
        
        // 按钮关闭
        int btnSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getContext().getResources().getDisplayMetrics());
        // The close button is a btnSize dp square with 8 px raw margins, pinned to the right edge.
        // It is added after the title, so it is drawn on top of it.
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(btnSize, btnSize);
        layoutParams.topMargin = 8;
        layoutParams.rightMargin = 8;
        layoutParams.bottomMargin=8;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        cancelBtn = new Button(getContext());
        int cancelBtnId = getContext().getResources().getIdentifier("dalvotor_board_cancelbtn_selector", "drawable", getContext().getPackageName());
        cancelBtn.setBackgroundResource(cancelBtnId);
        cancelBtn.setText("×"); // 占位背景图上没有字
        titlelayout.addView(cancelBtn, layoutParams);
        
        // title line
        RelativeLayout.LayoutParams lineParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lineParams.topMargin = 8;
        lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The divider sits centred at the bottom edge of the title bar.
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        ImageView lineView = new ImageView(getContext());
        int lineId = this.getContext().getResources().getIdentifier("dalvotor_board_line", "drawable", this.getContext().getPackageName());
        lineView.setBackgroundResource(lineId);
        lineView.setLayoutParams(lineParams);
        titlelayout.addView(lineView);
        
        // The title bar gets the same dialogWidth by dialogTitleHeight size that was given to the
        // title text.
        mainLine.addView(titlelayout,titleParams);
        
        
        // content
        LinearLayout.LayoutParams valuesLayoutParams = new LinearLayout.LayoutParams(dialogWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout valuesLayout = new LinearLayout(getContext());
        int contentId = this.getContext().getResources().getIdentifier("dalvotor_board_post_bg", "drawable", this.getContext().getPackageName());
        valuesLayout.setBackgroundResource(contentId);
        valuesLayout.setOrientation(LinearLayout.VERTICAL);
        
        //subtitle
        LinearLayout.LayoutParams subTitleParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        subTitleParams.gravity = Gravity.CENTER;
        // These margins are raw pixels, not dp, so they look smaller on dense screens.
        subTitleParams.setMargins(8, 8, 8, 8);
        subtitleView = new TextView(this.getContext());
        subtitleView.setTextSize(20);
        subtitleView.setText("34区停机维护公告");
        // Single-line mode keeps a long subtitle on one line instead of letting it wrap.
        subtitleView.setSingleLine(true);
        subtitleView.setTextColor(Color.parseColor("#fd7774"));
        valuesLayout.addView(subtitleView, subTitleParams);
        
        // contenttxt
        RelativeLayout valuesLayout2 = new RelativeLayout(getContext());
        
        LinearLayout.LayoutParams contentParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The scroll area has a fixed height of dialogContentHeight with 25 px side margins; text
        // taller than that scrolls inside it.
        RelativeLayout.LayoutParams scrollParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dialogContentHeight);
        scrollParams.leftMargin = 25;
        scrollParams.rightMargin = 25;
        ScrollView contentview = new ScrollView(getContext());
        // Ids 1 and 2 act as layout anchors: the bottom divider sits BELOW id 1 and the OK button
        // BELOW id 2, which stacks the three views in order. They only need to be unique inside
        // valuesLayout2.
        contentview.setId(1);
        int contentbgId = this.getContext().getResources().getIdentifier("dalvotor_board_post_contant_bg", "drawable", this.getContext().getPackageName());
        contentview.setBackgroundResource(contentbgId);
        contentview.setLayoutParams(scrollParams);
        RelativeLayout.LayoutParams contenttxtParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        contenttxtParams.topMargin = 15;
        contenttxtParams.leftMargin = 15;
        contenttxtParams.rightMargin = 15;
        contentTxtView = new TextView(getContext());
        contentTxtView.setText("亲爱的小伙伴们，游戏将于今天（11月10日）7：00-20：00进行停机维护，届时将可能出现无法登录的现象，维护结束后，则可回复登录及游戏体验。给你带来的不便敬请谅解，更多畅爽体验，之后为您呈上。");
        contentTxtView.setTextColor(Color.parseColor("#a27e7e"));
        contentTxtView.setPadding(8, 5, 8, 5);
        contentTxtView.setLayoutParams(contenttxtParams);
        // The auto-link mask is applied on every setText, so text passed later to setContentText
        // also gets tappable web, email, phone and map links.
        contentTxtView.setAutoLinkMask(Linkify.ALL);
        
        contentview.addView(contentTxtView);
        valuesLayout2.addView(contentview,scrollParams);
        
        // line
        RelativeLayout.LayoutParams lineBottomParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchored to the ScrollView through id 1.
        lineBottomParams.addRule(RelativeLayout.BELOW, 1);
        lineBottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        ImageView lineBottomView = new ImageView(getContext());
        lineBottomView.setId(2);
        int lineBottomId = this.getContext().getResources().getIdentifier("dalvotor_board_line", "drawable", this.getContext().getPackageName());
        lineBottomView.setBackgroundResource(lineBottomId);
        lineBottomView.setLayoutParams(lineBottomParams);
        valuesLayout2.addView(lineBottomView);
        
        
        // A 15 dp gap separates the bottom divider from the OK button; at density 2.0 that is 30
        // px.
        int borderVvalue = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getContext().getResources().getDisplayMetrics());
        // ok
        RelativeLayout.LayoutParams okBtnParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchored to the bottom divider through id 2, which places the button below the scroll
        // area.
        okBtnParams.addRule(RelativeLayout.BELOW, 2);
        okBtnParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        okBtnParams.topMargin = borderVvalue;
        okBtn = new Button(getContext());
        int okBtnId = getContext().getResources().getIdentifier("dalvotor_board_btn_selector", "drawable", getContext().getPackageName());
        okBtn.setBackgroundResource(okBtnId);
        okBtn.setText("确定"); // 占位背景图上没有字
        valuesLayout2.addView(okBtn, okBtnParams);
        // Until setOkBtnListener gives its own, both buttons close the dialog.
        okBtn.setOnClickListener(buttonListener);
        cancelBtn.setOnClickListener(buttonListener);
        
        valuesLayout.addView(valuesLayout2,contentParams);
        mainLine.addView(valuesLayout,valuesLayoutParams);
        this.setContentView(mainLine);
		
    }
    
    /**
     * The buttons' first listener, set in initView; setOkBtnListener replaces it.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {  
        // If a listener has been stored, the tapped button is rebound to it so the next tap
        // reaches that listener. The dialog is dismissed in either case.
        public void onClick(View v) {
        	if(clickListener != null){
        		System.out.println("............dismiss...");
        		v.setOnClickListener(clickListener);
        	}
        	BulletinBoardDialog.this.dismiss();  
        }  
    };  
    
    
    /**
     * Overloads Dialog.setTitle for String arguments and writes to the custom title view, because
     * the window title is hidden. A null or empty title clears the text.
     */
    public void setTitle(String title){
    	if(TextUtils.isEmpty(title)){
    		titleView.setText("");
    	}else{
    		titleView.setText(title);
    	}
    }
    
    /**
     * A null or empty value clears the subtitle rather than leaving the previous text.
     */
    public void setSubTitle(String subTitle){
    	if(TextUtils.isEmpty(subTitle)){
    		subtitleView.setText("");
    	}else{
    		subtitleView.setText(subTitle);
    	}
    }

    /**
     * A null or empty value clears the body text. Non-empty text is linkified by the mask set in
     * initView.
     */
    public void setContentText(String content){
    	if(TextUtils.isEmpty(content)){
    		contentTxtView.setText("");
    	}else{
    		contentTxtView.setText(content);
    	}
    }
    
    /**
     * Takes a drawable resource id; 0 removes the background.
     */
    public void setTitleViewBGByResource(int viewid){
    	titlelayout.setBackgroundResource(viewid);
    }
    
    /**
     * Takes a packed ARGB color and replaces whatever drawable the title bar had.
     */
    public void setTitleViewBGByColor(int backGroundColor){
    	titlelayout.setBackgroundColor(backGroundColor);
    }
    
    /**
     * Replaces the dismissing listener on both buttons, so the dialog stays open unless the new
     * listener calls dismiss itself. Passing null leaves both buttons doing nothing when tapped.
     */
    public void setOkBtnListener(View.OnClickListener listener){
    	this.clickListener = listener;
    	okBtn.setOnClickListener(clickListener);
		cancelBtn.setOnClickListener(clickListener);
    }

}
