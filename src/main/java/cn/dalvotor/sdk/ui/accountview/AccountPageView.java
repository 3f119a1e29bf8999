/*
 * Builds the account page: a header with the user's account name and ID, then a vertical list of
 * nine action rows, each inflated from a layout looked up by name and followed by a one-pixel
 * divider. Each row gets an ItemClick bound to its index, which sets the host activity's title and
 * pushes a lazily created sub-view onto the activity's view stack, opens a web page, or asks to
 * log out. The host AccountActivity, assigned through setActivity, supplies the user data, title,
 * bottom bar and view stack that every handler uses. refreshView switches the phone row's label
 * between bind and unbind, depending on whether the user has a mobile number.
 */
package cn.dalvotor.sdk.ui.accountview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalvotor.sdk.AccountActivity;
import cn.dalvotor.sdk.DalvotorService;
import cn.dalvotor.sdk.WebviewPageActivity;
import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.ui.BaseAccountView;
import cn.dalvotor.sdk.ui.BaseHintDialog;
import cn.dalvotor.sdk.ui.BindEmailView;
import cn.dalvotor.sdk.ui.BindPhoneView;
import cn.dalvotor.sdk.ui.LoginDeviceView;
import cn.dalvotor.sdk.ui.NoticeView;
import cn.dalvotor.sdk.ui.PasswordAmendView;
import cn.dalvotor.sdk.ui.RealNameView;
import cn.dalvotor.sdk.ui.RechargeLimitView;
import cn.dalvotor.sdk.ui.UserInfoUpdateView;
import cn.dalvotor.sdk.util.ToastUitl;
import cn.dalvotor.sdk.util.Utils;

import cn.dalvotor.commonsdk.util.PhoneInfoUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Row behaviour is tied to the array index, because ItemClick switches on the position it was
 * given at creation. itemNames, itemIcons and the cases in ItemClick must therefore stay in the
 * same order.
 */
public class AccountPageView extends BaseAccountView implements View.OnClickListener {
	/**
	 * These are the two labels the phone row alternates between; initItemsData and refreshView
	 * compare against these exact strings.
	 */
	private static final String BIND_PHONE = "绑定手机";
	private static final String UnBIND_PHONE = "解绑手机";
	
	/**
	 * Parallel arrays filled by initItemsData; itemIcons holds drawable resource names that are
	 * resolved when the rows are inflated.
	 */
	private String[] itemNames = null;
	private String[] itemIcons = null;
	
	private LinearLayout itemLayout;
	private TextView userInfoUpdateView;
	/**
	 * Maps a row index to that row's label TextView, so refreshView can relabel a row in place; it
	 * stays null when there are no rows.
	 */
	private Map<Integer, TextView> mapItemName = null;
	private AccountActivity accountActivity;
	private PasswordAmendView passwordView;
	private BindPhoneView bindPhoneView;
	private RealNameView realNameView;
	private NoticeView noticeView;
	private LoginDeviceView deviceView;
	public BindEmailView bindEmailView;
	public UserInfoUpdateView infoUpdateView;
	public RechargeLimitView rechargeLimitView;
	/**
	 * Set to true only the first time the email view is created.
	 */
	public boolean isShowEmailView ;
	private BaseHintDialog baseHintDialog;
	
	/**
	 * Set to true whenever any row is clicked; nothing here resets it.
	 */
	public boolean isSubView;

	public AccountPageView(Context context) {
		super(context);
		init(context);
	}

	public AccountPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AccountPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(final Context context) {
		// Layouts, ids, drawables and colours are all resolved by name against the context's
		// package at runtime, not through a generated R class.
		LayoutInflater.from(context).inflate(getResources().getIdentifier("dalvotor_account_page", "layout", context.getPackageName()), this);
		itemLayout = (LinearLayout) findViewById(getResources().getIdentifier("dalvotor_item_layout", "id", context.getPackageName()));
		userInfoUpdateView = (TextView) findViewById(getResources().getIdentifier("dalvotor_user_info_update", "id", context.getPackageName()));
		TextView tvAccount = (TextView) findViewById(getResources().getIdentifier("dalvotor_tv_3k_account", "id", context.getPackageName()));
		TextView tvId = (TextView) findViewById(getResources().getIdentifier("dalvotor_tv_3k_id", "id", context.getPackageName()));
		ImageView cat=(ImageView) findViewById(getResources().getIdentifier("dalvotor_cat", "id", context.getPackageName()));
		cat.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				String imei = "imei：" + PhoneInfoUtil.getImeiFitstCode(context);
				ToastUitl.ToastMessage(context, "包id为："+ Utils.getRealFromId(context)+" "+ imei, Toast.LENGTH_LONG);
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		userInfoUpdateView.setOnClickListener(this);
		tvAccount.setText("账号:" + accountActivity.user.getName());
		tvId.setText("ID:" + accountActivity.user.getUid());
		initItemsData();
		// Each iteration adds two children to itemLayout, the row and its divider, so the full
		// list of nine items gives 18 children.
		for (int i = 0; i < itemNames.length; i++) {
			if (mapItemName == null) {
				mapItemName = new HashMap<Integer, TextView>();
			}
			View pageItemView = LayoutInflater.from(context).inflate(getResources().getIdentifier("dalvotor_account_page_item", "layout", context.getPackageName()), null);
			TextView tvItemName = (TextView) pageItemView
					.findViewById(getResources().getIdentifier("dalvotor_tv_item_name", "id", context.getPackageName()));
			ImageView ivIcon = (ImageView) pageItemView.findViewById(getResources().getIdentifier("dalvotor_icon", "id", context.getPackageName()));
			ivIcon.setImageResource(getResources().getIdentifier(itemIcons[i], "drawable", context.getPackageName()));
			tvItemName.setText(itemNames[i]);
			mapItemName.put(i, tvItemName);
			pageItemView.setTag(i);
			pageItemView.setOnClickListener(new ItemClick(i));
			itemLayout.addView(pageItemView);
			int color = getContext().getResources().getColor(getResources().getIdentifier("dalvotor_line", "color", getContext().getPackageName()));
			View line = new View(context);
			// A height of 1 is in pixels, so the divider is one pixel thick at any density.
			line.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1));
			line.setBackgroundColor(color);
			itemLayout.addView(line);
			// The row is still added and bound, only hidden together with its divider, so the rows
			// after it keep their indexes; for example, position 5 still opens notices.
			if (itemNames[i].equals("充值限额") && accountActivity.user.getChargeLimitViewCfg() == 0) {
				pageItemView.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void refreshView() {
		// Example: for a user with no mobile whose index-1 label reads the unbind text, that entry
		// becomes the bind text and the TextView stored under key 1 is updated. Rows with any
		// other label are left as they are.
		if (TextUtils.isEmpty(accountActivity.user.getMobile())) {
			for (int i = 0; i < itemNames.length; i++) {
				if (itemNames[i].equals(UnBIND_PHONE)) {
					itemNames[i] = BIND_PHONE;
					// The guard covers a page built with no rows, where the map was never created.
					if(mapItemName!=null&&mapItemName.containsKey(i)){
						mapItemName.get(i).setText(itemNames[i]);
					}
				}
			}
		} else {
			for (int i = 0; i < itemNames.length; i++) {
				if (itemNames[i].equals(BIND_PHONE)) {
					itemNames[i] = UnBIND_PHONE;
					if(mapItemName!=null&&mapItemName.containsKey(i)){
						mapItemName.get(i).setText(itemNames[i]);
					}
				}
			}
		}
	}

	/**
	 * Builds the labels for the full list, then swaps the bind-phone label for the unbind one if
	 * the user already has a mobile number, so the first rendering matches what refreshView would
	 * produce.
	 */
	private void initItemsData() {
		if (accountActivity.user != null) {
			itemNames = new String[] { "修改密码", BIND_PHONE, "绑定邮箱", "实名认证", "充值限额", "提醒通知", "联系客服", "登录设备", "注销账号" };
			itemIcons = new String[] { "dalvotor_icon_updatepwd", "dalvotor_icon_bind_phone", "dalvotor_icon_bind_email", "dalvotor_icon_real_name",
					"dalvotor_icon_quota", "dalvotor_icon_notice", "dalvotor_icon_service", "dalvotor_icon_myphone", "dalvotor_icon_switch" };
		} else {
			itemNames = new String[] {};
		}
		if (!TextUtils.isEmpty(accountActivity.user.getMobile())) {
			for (int i = 0; i < itemNames.length; i++) {
				if (itemNames[i].equals(BIND_PHONE)) {
					itemNames[i] = UnBIND_PHONE;
				}
			}
		}

	}
	
	/**
	 * The name is used only when the real-name view is first created; later calls reuse the
	 * existing view and ignore the argument.
	 */
	public  void gotoRealNameView(String name){
		accountActivity.hideBottom();
		accountActivity.setTitle("实名认证");
		accountActivity.pushView2Stack(initRealNameView(name));
	}
	
	public void gotoRechargeLimitView(){
		// Mirrors the hidden row: when the config value is 0, this call does nothing.
		if(accountActivity.user.getChargeLimitViewCfg()!=0){
			accountActivity.hideBottom();
			accountActivity.setTitle("充值限额");
			accountActivity.pushView2Stack(initRechargeLimitView());
		}
	}

	public void gotoUpdatePWD() {
		accountActivity.hideBottom();
		accountActivity.setTitle("修改密码");
		accountActivity.pushView2Stack(initPasswordCheckPhoneView());
	}

	@Override
	public void onClick(View v) {
		// Only the info-update link is registered with this listener; clicks from any other view
		// do nothing here.
		if (v == userInfoUpdateView) {
			accountActivity.setTitle("完善信息");
			accountActivity.pushView2Stack(initUserInfoUpdateView());
			accountActivity.hideBottom();
		}
	}

	/**
	 * Each init method creates its sub-view on first use and returns the same instance afterwards,
	 * so whatever state a sub-view holds carries over between visits.
	 */
	private View initPasswordCheckPhoneView() {
		if (passwordView == null) {
			passwordView = new PasswordAmendView(getContext());
		}
		return passwordView;
	}
	
	private View initBindPhoneView() {
		if (bindPhoneView == null) {
			bindPhoneView = new BindPhoneView(getContext(), accountActivity);
		}
		return bindPhoneView;
	}
	
	private View initBindEmailView(){
		if (bindEmailView==null) {
			bindEmailView=new BindEmailView(getContext());
			isShowEmailView = true;
		}
		return bindEmailView;
	}
	
	private View initRealNameView(String name){
		if (realNameView==null) {
			realNameView=new RealNameView(getContext(), accountActivity, name);
		}
		return realNameView;
	}
	
	private View initNoticeView(){
		if (noticeView==null) {
			noticeView=new NoticeView(getContext());
		}
		return noticeView;
	}
	
	private View initLoginDeviceView(){
		if (deviceView==null) {
			deviceView=new LoginDeviceView(getContext());
		}
		return deviceView;
	}
	
	private View initUserInfoUpdateView(){
		if (infoUpdateView == null) {
			infoUpdateView = new UserInfoUpdateView(getContext());
		}
		return infoUpdateView;
	}
	
	private View initRechargeLimitView(){
		if (rechargeLimitView == null) {
			rechargeLimitView = new RechargeLimitView(getContext());
		}
		return rechargeLimitView;
	}

	class ItemClick implements View.OnClickListener {
		int position;

		public ItemClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The logout row (position 8) keeps the bottom bar visible, because it opens a dialog
			// instead of a stacked view.
			if(position!=8){
				accountActivity.hideBottom();
			}
			isSubView=true;
			switch (position) {
			case 0:
				accountActivity.setTitle("修改密码");
				accountActivity.pushView2Stack(initPasswordCheckPhoneView());
				break;

			case 1:
				// The title follows the current mobile state, which matches the row label that
				// refreshView sets.
				if(TextUtils.isEmpty(accountActivity.user.getMobile())){
					accountActivity.setTitle("绑定手机");
				}else{
					accountActivity.setTitle("解绑手机");
				}
				accountActivity.pushView2Stack(initBindPhoneView());
				break;
			case 2:
				accountActivity.setTitle("绑定邮箱");
				accountActivity.pushView2Stack(initBindEmailView());
				break;
			case 3:
				accountActivity.setTitle("实名认证");
				// If gotoRealNameView created this view earlier, the name it was given is kept and
				// this null has no effect.
				accountActivity.pushView2Stack(initRealNameView(null));
				break;
			case 4:
				accountActivity.setTitle("充值限额");
				accountActivity.pushView2Stack(initRechargeLimitView());
				break;
			case 5:
				accountActivity.setTitle("提醒通知");
				accountActivity.pushView2Stack(initNoticeView());
				break;
			case 6:
				// The bar shows again; no page opens without a session, because the support page
				// URL comes from it. The new-task flag is set on the intent before starting the page.
				accountActivity.showBottom();
				if(DalvotorService.mSession!=null){
					Intent intent = new Intent(accountActivity, WebviewPageActivity.class);
					intent.putExtra("webview_url", DalvotorService.mSession.gmUrl);
					intent.putExtra("flag", 1);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					accountActivity.startActivity(intent);
				}
				break;
			case 7:
				accountActivity.setTitle("登录设备");
				accountActivity.pushView2Stack(initLoginDeviceView());
				break;
			case 8:
				//igowan主动注销登录
				baseHintDialog = new BaseHintDialog(getContext());
				baseHintDialog.setTitle("注销账号提示");
				baseHintDialog.setContent("请确认是否退出当前角色\n使用其他账号登录游戏");
				baseHintDialog.showBottomAction();
				baseHintDialog.setBottomActionClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						baseHintDialog.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is dismissed first. ApiClient.fromId is cleared before the
						// change-user broadcast is sent, and the activity is finished last.
						baseHintDialog.dismiss();
						Intent intent = new Intent();
						intent.setAction("cn.dalvotor.change.user");
						ApiClient.fromId=null;
						getContext().sendBroadcast(intent);
						accountActivity.finish();
					}
				});
				baseHintDialog.show();
				break;
			default:
				break;
			}

		}
	}
	
	@Override
	public void setActivity(AccountActivity activity) {
		this.accountActivity=activity;
	}

}
