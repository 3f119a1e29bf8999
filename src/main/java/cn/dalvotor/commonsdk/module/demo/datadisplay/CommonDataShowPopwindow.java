/*
 * Builds a popup that shows a stored URL and either the uploaded or the result JSON kept in the
 * CommonDataShowInfo singleton. The JSON is turned into HTML, with each key and value wrapped in
 * colored font tags and a line break after each comma, then rendered with Html.fromHtml. A radio
 * group picks which JSON is shown, and tapping either text copies it. Data is read from the
 * singleton when the popup is built and on each radio change, so later updates appear only after a
 * switch.
 */
package cn.dalvotor.commonsdk.module.demo.datadisplay;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.dalvotor.commonsdk.module.demo.datadisplay.model.CommonDataShowInfo;
import cn.dalvotor.commonsdk.module.demo.utils.CopyButtonLibrary;
import cn.dalvotor.commonsdk.util.FindResHelper;
import cn.dalvotor.commonsdk.util.log.FLogger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonDataShowPopwindow extends PopupWindow implements RadioGroup.OnCheckedChangeListener {
    private Activity mContext;
    public View contentView;//popwindow显示的内容

    private int mScreenWidth;

    private int mScreenHeight;

    private int mFloatShowViewWidth;
    TextView tv_showurl;
    TextView tv_showdata;
    RadioButton rb_show_upload, rb_show_result;

    public CommonDataShowPopwindow(final Activity context) {
        super(context);
        this.mContext = context;

        //获取布局
        contentView = LayoutInflater.from(context).inflate(FindResHelper.RLayout("dalvotor_common_data_show_popwindow"), null);
        tv_showurl = (TextView) contentView.findViewById(FindResHelper.RId("tv_dalvotor_common_show_url"));
        tv_showdata = (TextView) contentView.findViewById(FindResHelper.RId("tv_dalvotor_common_show_data"));

        tv_showurl.setText(CommonDataShowInfo.getInstance().getUrl());
        tv_showurl.setSingleLine();

        tv_showurl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the text the view shows at the time of the tap, using the application
                // context.
                CopyButtonLibrary copyButtonLibrary = new CopyButtonLibrary(context.getApplicationContext(), tv_showurl);
                copyButtonLibrary.copy();
            }
        });

        tv_showdata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CopyButtonLibrary copyButtonLibrary = new CopyButtonLibrary(context.getApplicationContext(), tv_showdata);
                copyButtonLibrary.copy();
            }
        });
        RadioGroup rg_dalvotor_common = (RadioGroup) contentView.findViewById(FindResHelper.RId("rg_dalvotor_common"));
        rb_show_upload = (RadioButton) contentView.findViewById(FindResHelper.RId("rb_dalvotor_common_uploaddata_show"));
        rb_show_result = (RadioButton) contentView.findViewById(FindResHelper.RId("rb_dalvotor_common_resultdata_show"));
        // The first content depends on which button the layout checks by default; the listener
        // only covers later changes.
        if (rb_show_upload.isChecked()) {
            tv_showdata.setText(Html.fromHtml(getLineBreak(getColorStr(CommonDataShowInfo.getInstance().getUploadParameter()))));
        } else {
            tv_showdata.setText(Html.fromHtml(getLineBreak(getColorStr(CommonDataShowInfo.getInstance().getResultParameter()))));
        }
        rg_dalvotor_common.setOnCheckedChangeListener(this);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        mScreenWidth = wm.getDefaultDisplay().getWidth();//获取屏幕的宽度
        mScreenHeight = wm.getDefaultDisplay().getHeight();//获取屏幕的高度
        //使用触摸外部的功能
        setOutsideTouchable(true);
        update();

        setContentView(contentView);
    }

    /**
     * 将,替换为,换行
     */
    private String getLineBreak(JSONObject jsonObject) {
        // JSONObject.toString escapes '/' as "\/", which would break the "</font>" closing tags,
        // so it is restored first. Example: {"a":"1","b":"2"} becomes {"a":"1",<br>"b":"2"};
        // commas inside values also get a break.
        String all = jsonObject.toString();
        return all.replace("\\/", "/").replace(",", ",<br>"); // Html.fromHtml 不保留 \n，换行用 <br>
    }

    /**
     * 生成带颜色标记的json，嵌套对象递归处理
     */
    private JSONObject getColorStr(String str) {
        // Example: {"a":1,"n":{"b":2}} gives {"<font color='#51f9d3'>a</font>":"<font
        // color='#f9c451'>1</font>","n":{...}}; a nested object keeps its plain key and only its
        // contents are colored. On a parse error the entries built so far are returned, possibly
        // none.
        JSONObject colorJson = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject(str);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                FLogger.d(key);
                Object value = jsonObject.get(key);
                if (value instanceof JSONObject) {
                    colorJson.put(key, getColorStr(jsonObject.get(key).toString()));
                    continue;
                }
                // Arrays and other non-object values are turned into text and wrapped whole, so an
                // array's items are not colored one by one.
                colorJson.put("<font color='#51f9d3'>" + key + "</font>", "<font color='#f9c451'>" + jsonObject.get(key) + "</font>");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return colorJson;
    }

    /**
     * 未显示时在指定view下方显示PopWindow，已显示时关闭
     */
    public void showPopupWindow(View v) {

        if (!this.isShowing()) {
            // Shown as a dropdown anchored below the given view.
            this.showAsDropDown(v);
        } else {
            this.dismiss();
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Both ids are looked up by name on every change; an id matching neither button leaves the
        // text as it is.
        if (checkedId == FindResHelper.RId("rb_dalvotor_common_uploaddata_show")) {
            tv_showdata.setText(Html.fromHtml(getLineBreak(getColorStr(CommonDataShowInfo.getInstance().getUploadParameter()))));

        }
        if (checkedId == FindResHelper.RId("rb_dalvotor_common_resultdata_show")) {
            tv_showdata.setText(Html.fromHtml(getLineBreak(getColorStr(CommonDataShowInfo.getInstance().getResultParameter()))));
        }
    }
}
