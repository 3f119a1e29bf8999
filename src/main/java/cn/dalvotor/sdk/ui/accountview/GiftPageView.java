/*
 * Fetches a game's gift list in the background when the view is created, then shows either an
 * empty-state stub or a list of this game's gifts plus other games' gifts. Tapping a gift fills
 * one shared detail view and pushes it onto the AccountActivity's view stack. The detail button
 * either opens a web page for gifts that carry a url or starts a claim task. The claim result is
 * shown through one shared GiftDialog. accountActivity is read by the click handlers, so
 * setActivity must have run before any gift is tapped.
 */
package cn.dalvotor.sdk.ui.accountview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalvotor.sdk.AccountActivity;
import cn.dalvotor.sdk.WebviewPageActivity;
import cn.dalvotor.sdk.api.ApiClientAccount;
import cn.dalvotor.sdk.entry.Gift;
import cn.dalvotor.sdk.ui.BaseAccountView;
import cn.dalvotor.sdk.ui.GiftDialog;
import cn.dalvotor.sdk.util.Logger;
import cn.dalvotor.sdk.util.ToastUitl;

import org.json.JSONObject;

/**
 * 礼包界面
 */
public class GiftPageView extends BaseAccountView {

    /**
     * inflate is given this as its root, so it attaches the layout and returns this view itself;
     * later lookups through giftsView search this view's own tree.
     */
    public View giftsView; //主视图
    /**
     * Built on the first initGiftDetailView call and reused for every gift; only its texts,
     * visibility and button state change between gifts.
     */
    public View giftsDetailView; //礼包详情视图
    public LinearLayout gameGiftContainer; //游戏视图
    public LinearLayout otherGift; //尽在其他游戏视图
    public LinearLayout otherGiftContent; //尽在其他游戏视图
    public Button btnGetGift; //按钮
    // 礼包领取视图
    private TextView gift_name, beleft_time, gift_number, hint_gift_content,
            hint_gift_content_money, hint_gift_duihuan_content,
            hint_gift_duihuan_time, gift_state;
    LayoutInflater inflater;
    private GiftDialog giftDialog;
    ViewStub viewStub;
    /**
     * Set true when a claim task starts and cleared in ReceiveGiftData's finally block, so taps
     * made while a request is in flight only show a toast.
     */
    boolean isGetGifting; //正在领取礼包,解决多次点击

    /**
     * Assigned in initDataViews; holds the whole response, whose sdkGifts and otherGifts lists
     * drive the two sections.
     */
    Gift gift = null;// 总礼包

    // 礼包领取状态显示
    private Drawable drStateOn;
    private Drawable drStateOff;
    private Drawable drButtonOn;
    private Drawable drButtonOff;
    private int colorOn;
    private int colorOff;
    private LoadGiftData loadGiftData;

    public GiftPageView(Context context) {
        super(context);
        init(context);
    }

    public GiftPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public GiftPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The gift sections are not built here; they appear only when LoadGiftData finishes, so the
     * list containers stay null until then.
     */
    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        giftsView = inflater.inflate(getResources().getIdentifier(
                "dalvotor_gifts", "layout", context.getPackageName()), this);
        loadData();

    }

    // 暂无礼包的ViewStub
    private void initNoDataViews(Context context){
        // onPostExecute calls exactly one of initNoDataViews and initDataViews, once per load;
        // inflating replaces the stub in the tree, so it can be inflated only once.
        viewStub = (ViewStub) findViewById(getResources().getIdentifier(
                "viewstub_no_data", "id", context.getPackageName()));
        viewStub.inflate();

    }

    // 有礼包的ViewStub
    private void initDataViews(final Context context, Gift gifts) {
        // The loops below read this.gift, which is the same object as gifts.
        this.gift = gifts;
        viewStub = (ViewStub) findViewById(getResources().getIdentifier(
                "viewstub_data", "id", context.getPackageName()));
        viewStub.inflate();

        // These lookups come after the stub is inflated, because views inside a ViewStub's layout
        // are not in the tree until then.
        gameGiftContainer = (LinearLayout) giftsView.findViewById(getResources().getIdentifier("dalvotor_ll_game_gift", "id", context.getPackageName()));
        otherGift = (LinearLayout) giftsView.findViewById(getResources().getIdentifier("dalvotor_ll_other_gift", "id", context.getPackageName()));
        otherGiftContent = (LinearLayout) giftsView.findViewById(getResources().getIdentifier("dalvotor_ll_other_gift_content", "id", context.getPackageName()));

        // 添加本游戏礼包
        for (int i = 0; i < gift.sdkGifts.size(); i++) {
            @SuppressWarnings("deprecation")
			Gift giftbean = gift.sdkGifts.get(i);
            // Inflated with a null root, so each row gets its layout params from the container
            // when addView runs.
            View itemView = inflater.inflate(getResources().getIdentifier(
                    "dalvotor_gifts_game_item", "layout", context.getPackageName()), null);
            itemView.setOnClickListener(new GiftClick(giftbean));
            TextView nameView = (TextView) itemView.findViewById(getResources().getIdentifier("dalvotor_gift_name", "id", context.getPackageName()));
            TextView introView = (TextView) itemView.findViewById(getResources().getIdentifier("dalvotor_gift_detail", "id", context.getPackageName()));
            TextView gift_number = (TextView) itemView.findViewById(getResources().getIdentifier("dalvotor_tv_next", "id", context.getPackageName()));
            nameView.setText(giftbean.name);
            String content = giftbean.intro;
            // Long intros are cut to 11 characters plus "...": a 15-character intro shows as 14
            // characters, while a 12-character intro is shown whole.
            if(content.length() > 12)
                content = content.substring(0,11) +"...";
            introView.setText(content);
            gift_number.setText("剩余" + giftbean.residual + "个");
            gameGiftContainer.addView(itemView);
            //最后一个的分割线透明
            if(i==gift.sdkGifts.size()-1){
                View line = itemView.findViewById(getResources().getIdentifier("dalvotor_line", "id", context.getPackageName()));
                line.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        //添加其他游戏礼包
        if (gift.otherGifts == null || gift.otherGifts.isEmpty()) {
            otherGift.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < gift.otherGifts.size(); i++) {
                @SuppressWarnings("deprecation")
				Gift giftbean = gift.otherGifts.get(i);
                View itemView = inflater.inflate(getResources().getIdentifier(
                        "dalvotor_gifts_game_item", "layout", context.getPackageName()), null);
                itemView.setOnClickListener(new GiftClick(giftbean));
                TextView nameView = (TextView) itemView.findViewById(getResources().getIdentifier("dalvotor_gift_name", "id", context.getPackageName()));
                TextView introView = (TextView) itemView.findViewById(getResources().getIdentifier("dalvotor_gift_detail", "id", context.getPackageName()));
                ImageView next = (ImageView) itemView.findViewById(getResources().getIdentifier("dalvotor_iv_next", "id", context.getPackageName()));
                // Rows for other games show the arrow icon and, unlike this game's rows, no
                // remaining count.
                next.setVisibility(View.VISIBLE);
                nameView.setText(giftbean.name);
                String content = giftbean.intro;
                if(content.length() > 12)
                	content = content.substring(0,11) +"...";
                introView.setText(content);
                otherGiftContent.addView(itemView);

                //第六个的分割线透明
                if( i == 5 ){
                    View line = itemView.findViewById(getResources().getIdentifier("dalvotor_line", "id", context.getPackageName()));
                    line.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * Resolves the widgets, drawables and colors only while giftsDetailView is null. Every later
     * call skips that block and only rebinds the fields below for bean.
     */
    public View initGiftDetailView(Gift bean) {
        if (giftsDetailView == null) {
            //礼包领取视图
            giftsDetailView = LayoutInflater.from(getContext()).inflate(
                    getResources().getIdentifier("dalvotor_gifts_detail", "layout", getContext().getPackageName()), null);
            btnGetGift = (Button) giftsDetailView.findViewById(getResources().getIdentifier("dalvotor_btn_get_gift", "id", getContext().getPackageName()));
            gift_name = (TextView) giftsDetailView.findViewById(getResources().getIdentifier("dalvotor_gift_name", "id", getContext().getPackageName()));
            beleft_time = (TextView) giftsDetailView.findViewById(getResources().getIdentifier("dalvotor_beleft_time", "id", getContext().getPackageName()));
            gift_number = (TextView) giftsDetailView.findViewById(getResources().getIdentifier("dalvotor_gift_number", "id", getContext().getPackageName()));
            hint_gift_content = (TextView) giftsDetailView.findViewById(getResources().getIdentifier("dalvotor_hint_gift_content", "id", getContext().getPackageName()));
            hint_gift_content_money = (TextView) giftsDetailView.findViewById(getResources().getIdentifier("dalvotor_hint_gift_content_money", "id", getContext().getPackageName()));
            hint_gift_duihuan_content = (TextView) giftsDetailView.findViewById(getResources().getIdentifier("dalvotor_hint_gift_duihuan_content", "id", getContext().getPackageName()));
            hint_gift_duihuan_time = (TextView) giftsDetailView.findViewById(getResources().getIdentifier("dalvotor_hint_gift_duihuan_time", "id", getContext().getPackageName()));
            gift_state = (TextView) giftsDetailView.findViewById(getResources().getIdentifier("dalvotor_gift_state", "id", getContext().getPackageName()));

            drStateOn = getContext().getResources().getDrawable(
            		getResources().getIdentifier("dalvotor_gift_game_detail_state", "drawable", getContext().getPackageName()));
            drStateOff = getContext().getResources().getDrawable(
                    getResources().getIdentifier("dalvotor_gift_game_detail_state_off", "drawable", getContext().getPackageName()));
            drButtonOn = getContext().getResources().getDrawable(
                    getResources().getIdentifier("dalvotor_base_btn_selector", "drawable", getContext().getPackageName()));
            drButtonOff = getContext().getResources().getDrawable(
                    getResources().getIdentifier("dalvotor_gift_game_detail_button_off", "drawable", getContext().getPackageName()));

            colorOn = getContext().getResources().getColor(getResources().getIdentifier("dalvotor_gonelue_nav", "color", getContext().getPackageName()));
            colorOff = getContext().getResources().getColor(getResources().getIdentifier("dalvotor_gift_state_off", "color", getContext().getPackageName()));
        }
        gift_name.setText(bean.name);
        // Shows the range as start time, "至", end time; for example, start "A" and end "B" give
        // "A至B".
        beleft_time.setText(bean.start_time + "至" + bean.get_end);
        gift_number.setText("剩余数量：" + bean.residual);
        hint_gift_content.setText(bean.intro);
        hint_gift_content_money.setText(bean.price + "元");
        hint_gift_duihuan_content.setText(bean.get_desc);
        hint_gift_duihuan_time.setText(bean.get_end);
        
        // Gifts with a url have no claim state or exchange section, so the state label, the
        // exchange row and its two divider lines are hidden.
        if (!TextUtils.isEmpty(bean.url)) { //第三方礼包特殊处理
            gift_state.setVisibility(View.GONE);
            giftsDetailView.findViewById(getResources().getIdentifier("dalvotor_rl_gift_duihuan", "id", getContext().getPackageName())).setVisibility(View.GONE);
            giftsDetailView.findViewById(getResources().getIdentifier("dalvotor_line6", "id", getContext().getPackageName())).setVisibility(View.GONE);
            giftsDetailView.findViewById(getResources().getIdentifier("dalvotor_line5", "id", getContext().getPackageName())).setVisibility(View.GONE);
        } else {
            // Because the view is reused, these views are made visible again explicitly; otherwise
            // a url gift shown earlier would leave them hidden for an ordinary gift.
            gift_state.setVisibility(View.VISIBLE);
            giftsDetailView.findViewById(getResources().getIdentifier("dalvotor_rl_gift_duihuan", "id", getContext().getPackageName())).setVisibility(View.VISIBLE);
            giftsDetailView.findViewById(getResources().getIdentifier("dalvotor_line6", "id", getContext().getPackageName())).setVisibility(View.VISIBLE);
            giftsDetailView.findViewById(getResources().getIdentifier("dalvotor_line5", "id", getContext().getPackageName())).setVisibility(View.VISIBLE);

        }
        // The url case takes priority over stock. Otherwise a gift is claimable only if residual >
        // 0 and status != 0. For example, residual 3 with status 0 falls to the ended state, and
        // its button is disabled.
        if (!TextUtils.isEmpty(bean.url)) {
            btnGetGift.setText("领取社区礼包教程");
            btnGetGift.setBackgroundDrawable(drButtonOn);
            btnGetGift.setTextColor(Color.WHITE);
            btnGetGift.setEnabled(true);
        } else if (bean.residual > 0 && bean.status != 0) {
            gift_state.setText("目前可领取");
            gift_state.setTextColor(colorOn);
            gift_state.setBackgroundDrawable(drStateOn);
            btnGetGift.setText("一键领取礼包");
            btnGetGift.setBackgroundDrawable(drButtonOn);
            btnGetGift.setTextColor(Color.WHITE);
            btnGetGift.setEnabled(true);
        } else {
            gift_state.setText("礼包发放结束");
            gift_state.setTextColor(colorOff);
            gift_state.setBackgroundDrawable(drStateOff);
            btnGetGift.setText("抱歉，您来晚了，礼包已发完");
            btnGetGift.setBackgroundDrawable(drButtonOff);
            btnGetGift.setTextColor(Color.WHITE);
            btnGetGift.setEnabled(false);
        }

        // Each call sets a new listener, so the button always acts on the gift most recently
        // bound.
        btnGetGift.setOnClickListener(new GiftGetClick(bean));
        return giftsDetailView;
    }

    /**
     * Both overloads share one GiftDialog, and its copy listener comes from whichever overload
     * created it first. That listener decides whether the code is trimmed and whether an empty
     * code skips the clipboard.
     */
    public void showGiftDialog(String code) {
        if (giftDialog == null) {
            giftDialog = new GiftDialog(getContext());
            giftDialog.setCopyCodeClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies the code text, trimmed, to the clipboard, confirms it with a toast
                    // and closes the dialog.
                    final String content = giftDialog.giftCodeView.getText().toString().trim();
                    ClipboardManager cmb = (ClipboardManager) getContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(content);
                    ToastUitl.ToastMessage(getContext(), "复制内容："
                            + content);
                    giftDialog.dismiss();
                }
            });
        }
        giftDialog.setCode(code);
        // The dialog is shared with the other overload, so its title, text and copy label are set
        // back to a fresh dialog's.
        giftDialog.setTitle("");
        giftDialog.setContent("");
        // The copy label is looked up by name from the app's string resources.
        giftDialog.setCloseText(getResources().getString(getResources().getIdentifier("platform_copy", "string", getContext().getPackageName())));
        giftDialog.show();
    }

    /**
     * Used for the failure and already-claimed messages. A null closeText leaves the label from
     * the previous showing in place.
     */
    public void showGiftDialog(String code, String title, String content, String closeText) {
        if (giftDialog == null) {
            giftDialog = new GiftDialog(getContext());
            giftDialog.setCopyCodeClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String content = giftDialog.giftCodeView.getText().toString();
                    // The failure dialog is shown with an empty code, so an empty code just closes
                    // the dialog and leaves the clipboard untouched.
                    if (TextUtils.isEmpty(content)) {
                        giftDialog.dismiss();
                        return;
                    }
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(content);
                    ToastUitl.ToastMessage(getContext(), "复制内容："+ content);
                    giftDialog.dismiss();
                }
            });
        }
        giftDialog.setCode(code);
        giftDialog.setTitle(title);
        giftDialog.setContent(content);
        if (closeText != null) {
            giftDialog.setCloseText(closeText);
        }
        giftDialog.show();
    }

    @Override
    public void setActivity(AccountActivity activity) {
        this.accountActivity = activity;
    }

    /**
     * Set through setActivity; GiftClick and GiftGetClick use it to push views, start activities
     * and show toasts.
     */
    AccountActivity accountActivity;

    @SuppressWarnings("deprecation")
	class GiftClick implements View.OnClickListener {
        Gift giftbean = null;

        public GiftClick(Gift giftbean) {
            this.giftbean = giftbean;
        }

        @Override
        public void onClick(View v) {
            // Pushes the shared detail view for this gift and hides the activity's bottom bar.
            accountActivity.pushView2Stack(initGiftDetailView(giftbean));
            accountActivity.hideBottom();
        }
    }

    @SuppressWarnings("deprecation")
	class GiftGetClick implements View.OnClickListener {
        Gift giftbean = null;

        public GiftGetClick(Gift giftbean) {
            this.giftbean = giftbean;
        }

        @Override
        public void onClick(View v) {
            // Url gifts are not claimed through the API. They open the url in WebviewPageActivity,
            // and the isGetGifting guard is not checked on this path.
            if (!TextUtils.isEmpty(giftbean.url)) {
                Intent intent = new Intent(accountActivity, WebviewPageActivity.class);
                intent.putExtra("webview_url", giftbean.url);
                intent.putExtra("flag", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                accountActivity.startActivity(intent);
            } else {
                if(isGetGifting){
                    ToastUitl.ToastMessage(accountActivity, "礼包在领取中...");
                    Logger.d("礼包在领取中。。。");
                }else{
                    // The flag is set before the task starts, so a second tap arriving before
                    // onPostExecute is rejected.
                    isGetGifting = true;
                    new ReceiveGiftData().execute(giftbean);
                }
            }
        }

    }

    /**领取礼包任务*/
    class ReceiveGiftData extends AsyncTask<Gift, Void, String> {

        @Override
        protected String doInBackground(Gift... params) {
            // Runs off the UI thread and returns the raw response text of the claim request for
            // params[0].id.
            return ApiClientAccount.getInstance(getContext()).getGift(
                    params[0].id);
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-zero top-level code shows the busy message. Otherwise the data object's status
            // decides the dialog: 0 shows the newly issued code, and any other value shows the
            // code already owned under the already-claimed wording. Parse errors are swallowed
            // without a dialog.
            try {
                JSONObject jo = new JSONObject(result);
                int code = jo.getInt("code");
                if (code != 0) {
                    showGiftDialog("", "礼包领取失败", "当前领取礼包人数比较多\n建议您稍后再试一次", "我知道了");
                    return;
                }
                String data = ApiClientAccount.getInstance(getContext()).parseJsonData(result);
                jo = new JSONObject(data);
                int status = jo.getInt("status");
                if (status == 0) {
                    showGiftDialog(jo.getString("code"));
                } else {
                    showGiftDialog(jo.getString("code"), "您已经领取过该礼包", "礼包每人只能领取一个哦\n以下是您的礼包码", "复制礼包码");
                }
            } catch (Exception e) {
            }finally {
                // finally also runs after the early return on a non-zero code and after a
                // swallowed exception, so the claim button is unlocked on every path.
                isGetGifting = false;
            }
        }

    }

    /** 请求礼包数据 **/
    private void loadData() {
        // Called once from init, so each GiftPageView fetches its gift list a single time.
        loadGiftData = new LoadGiftData();
        loadGiftData.execute();
    }

    /**加载礼包数据*/
    class LoadGiftData extends AsyncTask<Void, Void, Gift> {

        @Override
        protected Gift doInBackground(Void... params) {
            // Both the request and the parsing run in the background; a null result from pareJson
            // leads to the empty-state view.
            String result = ApiClientAccount.getInstance(getContext()).getGifts();
            return Gift.pareJson(result);
        }

        @Override
        protected void onPostExecute(Gift gift) {
            if(gift == null){
                initNoDataViews(getContext());
                return;
            }
            // The empty-state view is used only when both lists are null or empty; if either list
            // has items, the data view is built.
            boolean noSdkGifts = gift.sdkGifts == null || gift.sdkGifts.size() == 0;
            boolean noOtherGifts = gift.otherGifts == null || gift.otherGifts.size() == 0;
            if (noSdkGifts && noOtherGifts) {
                initNoDataViews(getContext());
            } else {
                initDataViews(getContext(), gift);
            }
        }
    }


}
