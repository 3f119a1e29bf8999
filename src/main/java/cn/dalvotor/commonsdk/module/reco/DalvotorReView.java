/*
 * Builds a recommendation panel in code: an image filling the whole layout, a rounded close label
 * in the top end corner, and a bottom row with a checkbox and a label that toggle a static
 * not-show flag. Image clicks, close-label clicks, checkbox changes and image load failures all go
 * to the one onClickAdListener given to setAdListener. If no listener is set, these events are
 * dropped.
 */
package cn.dalvotor.commonsdk.module.reco;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalvotor.commonsdk.util.UIUtil;
import cn.dalvotor.commonsdk.util.log.FLogger;

@SuppressLint({"InlinedApi", "NewApi"})
public class DalvotorReView extends RelativeLayout implements View.OnClickListener {
    private Activity context;
    private ImageView imageView;
    private TextView textView;
    // Public and static, so every panel and any outside code share this one value. It is reloaded
    // from FloatReManager each time a panel is built and then overwritten by the checkbox, so the
    // last writer wins.
    public static boolean isCkeckNotDisplay =false;
    private onClickAdListener adListener;
    int defaultPadding;
    // These ids are both anchors for RelativeLayout rules such as END_OF and the keys that onClick
    // switches on; they only need to be unique among this layout's children.
    private static final int IMAGE_ID=1;
    private static final int CLOSE_TEXT_ID=2;
    private static final int CHECK_ID=3;

    public DalvotorReView(Activity context) {
           super(context);
           this.context=context;
           // The base spacing is 2dp in pixels; the margins, paddings and corner radius below are
           // multiples of it, for example 3x gives the close label 6dp of side padding.
           defaultPadding= UIUtil.dip2px(context,2);
           init();
    }

    private void init(){
        // Order matters: the image is added first so that the close label and the not-show row,
        // added later, draw on top of it.
        initImage();
        initCloseView();
        initNotShow();
    }

    //初始化不再显示 布局
    private void initNotShow(){
        RelativeLayout relativeLayout=new RelativeLayout(context);
        relativeLayout.setGravity(Gravity.CENTER);
        relativeLayout.setPadding(defaultPadding,defaultPadding,defaultPadding,defaultPadding);
        isCkeckNotDisplay=FloatReManager.getBoolean(context,"");

        LayoutParams checkBoxParams=new LayoutParams(UIUtil.dip2px(context,24),UIUtil.dip2px(context,24));
        CheckBox checkBox=new CheckBox(context);
        // This fires on each real state change, checking or unchecking, so onClickNotShow only
        // signals a toggle and the listener must read isCkeckNotDisplay for the new state.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                FLogger.d("dalvotor_common", "isChecked:" + isChecked);
                isCkeckNotDisplay =isChecked;
                if(adListener!=null){
                     adListener.onClickNotShow();
                }
            }
        });
        checkBox.setId(CHECK_ID);
        relativeLayout.addView(checkBox,checkBoxParams);

        LayoutParams textViewParams=new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(END_OF,CHECK_ID);
        textViewParams.addRule(ALIGN_BASELINE,CHECK_ID);
        TextView textView=new TextView(context);
         textView.setText("不再显示");
         textView.setTextSize(17);
         textView.setTextColor(Color.BLUE);
         // The label toggles through the checkbox so that onClickNotShow runs as for a tap on the
         // box; setChecked does not fire the change listener when the state is already the same.
         textView.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View view) {
                  isCkeckNotDisplay=!isCkeckNotDisplay;
                  checkBox.setChecked(isCkeckNotDisplay);
             }
         });
        relativeLayout.addView(textView,textViewParams);

        // The row spans the full width, is 24dp tall to match the checkbox, and is pinned to the
        // bottom over the image.
        LayoutParams reParams=new LayoutParams(LayoutParams.MATCH_PARENT,UIUtil.dip2px(context,24));
        reParams.addRule(ALIGN_PARENT_BOTTOM);
        reParams.addRule(CENTER_HORIZONTAL);
        addView(relativeLayout,reParams);
    }

    private void initCloseView(){
        LayoutParams closeParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        closeParams.addRule(ALIGN_PARENT_END);
        closeParams.addRule(ALIGN_PARENT_TOP);
        // With 2dp spacing this gives a 6dp right margin and a 4dp top margin.
        closeParams.rightMargin=defaultPadding*3;
        closeParams.topMargin=defaultPadding*2;

        textView = new TextView(context);
        textView.setId(CLOSE_TEXT_ID);
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(this);
        textView.setPadding(defaultPadding*3,defaultPadding,defaultPadding*3,defaultPadding);

        // With 2dp spacing the radius is 8dp. createDrawable takes eight values, an x and a y
        // radius for each of the four corners, so one value rounds all corners evenly.
        float r=defaultPadding*4;
        textView.setBackground(createDrawable(new float[]{r,r,r,r,r,r,r,r}));//圆角
        textView.setText("关闭");
        textView.setTextSize(20);
        textView.setTextColor(Color.RED);
        addView(textView,closeParams);
    }

    private void initImage(){
        imageView = new ImageView(context);
        imageView.setId(IMAGE_ID);
        imageView.setContentDescription("下载推荐游戏"); // 图片按钮没有文字
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(this);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        addView(imageView, layoutParams);
     }

    private GradientDrawable createDrawable(float[] floats) {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadii(floats);
        // The fill is translucent white, so the image under the close label stays partly visible.
        gd.setColor(Color.parseColor("#88ffffff"));
        return gd;
    }

    // Only exceptions thrown during this call are caught here; later load failures arrive through
    // onLoadFailed, which the loader may call from its worker thread.
    public void setImage(String url){
        try {
           GoImageLoder.build(context).bindBitmap(url, imageView, new GoImageLoder.GoImageLoderListener() {
               @Override
               public void onLoadFailed() {
                     FLogger.d("dalvotor_common","onLoadFailed");
                     // A failed image is reported as a close, so the caller removes the empty
                     // panel the same way as after a tap on the close label.
                     if(adListener!=null){
                        adListener.onClickClose();
                     }
               }
           });
        }catch (Exception e){
            FLogger.Ex("dalvotor_common",e);
        }
    }

    public void setAdListener(onClickAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void onClick(View view) {
         // Only the image and the close label use this listener, so their two ids are the only
         // cases. Clicks arrive on the UI thread, where runOnUiThread runs the block at once.
         switch (view.getId()){
             case IMAGE_ID:
                 FLogger.d("dalvotor_common", "点击了 图片");
                 context.runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         if(adListener!=null){
                             adListener.onClickImage();
                         }
                     }
                 });
                 break;
             case CLOSE_TEXT_ID:
                 FLogger.d("dalvotor_common", "点击了 关闭");
                 context.runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         if(adListener!=null){
                                FLogger.d("dalvotor_common", "回调");
                                adListener.onClickClose();
                         }
                     }
                 });
                 break;
         }
    }

    public interface  onClickAdListener{
        void onClickImage();
        void onClickClose();
        void onClickNotShow();
    }


}
