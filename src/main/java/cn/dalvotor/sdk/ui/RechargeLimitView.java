/*
 * Screen for viewing and changing the user's recharge limit. On creation it loads the allowed
 * limit values from the account API in the background. It builds them into a pick list that starts
 * with the current limit and ends with a custom-entry row, and shows the chosen value in a label.
 * Picking a row or typing an amount only stores the text in rechargeLimit. The post button then
 * sends it through SetRechargeLimit, and on success the session, the user and the list's first row
 * are updated before the view pops itself.
 */
package cn.dalvotor.sdk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalvotor.sdk.AccountActivity;
import cn.dalvotor.sdk.DalvotorService;
import cn.dalvotor.sdk.api.ApiClientAccount;
import cn.dalvotor.sdk.util.DialogHelper;
import cn.dalvotor.sdk.util.Logger;
import cn.dalvotor.sdk.util.ToastUitl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeLimitView extends BaseAccountView implements View.OnClickListener {
	
	private static final String LIMIT_NOLIMIT = "不限额";
	
	private static final String LIMIT_USER_DEFINED = "自定义";
	
	/**
	 * Switch icons: drOn while the picker and post button are visible, drOff while they are
	 * hidden.
	 */
	private Drawable drOn;
	private Drawable drOff;
	/**
	 * True while the picker and post button are visible; init leaves it true because
	 * refreshBindView(false) turns the switch on.
	 */
	private boolean isStateOn;
	private ImageButton ibSwitch;
	private LinearLayout ll_post;
	private RelativeLayout rl_switch;
	private RelativeLayout rl_money;
	private TextView dalvotor_sp_money;
	private Button postView;

	/**
	 * Set true in init and false by cancelRechargeLimit; nothing in this class reads it.
	 */
	public boolean isShowing;
	/**
	 * Blocks a second submit while a SetRechargeLimit task runs; cleared when that task's result
	 * arrives.
	 */
	private boolean isPosting;
	/**
	 * Value to submit, kept as text: a number, "-1" for no limit, or whatever a list row or the
	 * custom dialog supplied; posting is refused when it does not parse as an int.
	 */
	private String  rechargeLimit;
	/**
	 * Null until GetRechargeLimit succeeds, so code that edits it runs only once the list dialog
	 * exists.
	 */
	private List<String> limitList = null;

	/**
	 * 用户定义额度
	 */
	SetLimitDialog setLimitDialog;
	private ListDialog listDialog;
	
	public RechargeLimitView(Context context) {
		super(context);
		init(context);
	}

	public RechargeLimitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RechargeLimitView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	private void init(Context context) {
		// Layout and view ids are resolved by name at run time, so the host package must hold
		// resources with these names; getIdentifier returns 0 for a missing one.
		LayoutInflater.from(getContext()).inflate(getResources().getIdentifier("dalvotor_recharge_limit", "layout", getContext().getPackageName()), this);
		
		postView = findViewById(getResources().getIdentifier("dalvotor_btn_post", "id", getContext().getPackageName()));
		rl_money = findViewById(getResources().getIdentifier("dalvotor_rl_money", "id", getContext().getPackageName()));
		rl_switch = findViewById(getResources().getIdentifier("dalvotor_rl_switch", "id", getContext().getPackageName()));
		dalvotor_sp_money = findViewById(getResources().getIdentifier("dalvotor_sp_money", "id", getContext().getPackageName()));
		ibSwitch = findViewById(getResources().getIdentifier("dalvotor_ib_switch", "id", getContext().getPackageName()));
		ll_post = findViewById(getResources().getIdentifier("dalvotor_ll_post", "id", getContext().getPackageName()));

		
		postView.setOnClickListener(this);
		ibSwitch.setOnClickListener(this);
		rl_money.setOnClickListener(this);
		rl_switch.setOnClickListener(this);

		dalvotor_sp_money.setText("");
		drOn=context.getResources().getDrawable(getResources().getIdentifier("dalvotor_voice_on", "drawable", getContext().getPackageName()));
		drOff=context.getResources().getDrawable(getResources().getIdentifier("dalvotor_voice_off", "drawable", getContext().getPackageName()));

		isStateOn = false;
		isShowing = true;

		// Passing false turns the switch on: icon drOn, picker and post button visible, isStateOn
		// set true.
		refreshBindView(isStateOn);
		
		// Started after the views are bound, because its result writes into dalvotor_sp_money and
		// builds listDialog.
		new GetRechargeLimit().execute();
	}
	
	/**
	 * Called only after the limits load; until then listDialog is null and a tap on rl_money does
	 * nothing.
	 */
	private void initListDialog() {
		listDialog = new ListDialog(accountActivity);
		listDialog.setData(limitList);
		listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listDialog.hide();
				Logger.d(limitList.get(position));
				listDialog.setSelectPosition(position);
				// The custom row, and the "自定义额度：…" row that later replaces it, both contain the
				// custom marker, so either reopens the input dialog and leaves rechargeLimit to be
				// set there.
				if (limitList.get(position).contains(LIMIT_USER_DEFINED)) {
					showLimitDialog();
					return;
				}
				// Other rows are stored as shown, and rows with the no-limit label become "-1". A
				// row such as "当前额度：500" stays non-numeric, so posting after picking it only shows
				// the choose-a-limit toast.
				rechargeLimit = limitList.get(position);
				if (limitList.get(position).contains(LIMIT_NOLIMIT)) {
					rechargeLimit = "-1";
				}
				setCurrentLimit(limitList.get(position));
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		if (v == postView) {
			if(isPosting)
				return;
			try {
				Integer.parseInt(rechargeLimit);
			} catch (Exception e) {
				ToastUitl.ToastMessage(getContext(), "请选择额度");
				return;
			}
			isPosting = true;
			new SetRechargeLimit().execute();
		} else if (rl_money == v) {
			if (listDialog != null) {
				listDialog.show();
			}
		} else if (v == rl_switch  || v == ibSwitch) {
			if (isStateOn) {
				ibSwitch.setImageDrawable(drOff);
				ll_post.setVisibility(View.GONE);
				rl_money.setVisibility(View.GONE);
				isStateOn = false;
			} else {
				ibSwitch.setImageDrawable(drOn);
				ll_post.setVisibility(View.VISIBLE);
				rl_money.setVisibility(View.VISIBLE);
				isStateOn = true;
			}
		}
	}
	
	/**
	 * Inverted flag: true turns the switch off and hides the picker, false turns it on and shows
	 * it.
	 */
	private void refreshBindView(boolean wasBind) {
		if(wasBind) {
			ibSwitch.setImageDrawable(drOff);
    		ll_post.setVisibility(View.GONE);
    		rl_money.setVisibility(View.GONE);
    		isStateOn = false;
		} else {
			ibSwitch.setImageDrawable(drOn);
    		ll_post.setVisibility(View.VISIBLE);
    		rl_money.setVisibility(View.VISIBLE);
    		isStateOn = true;
		}
	}
	
	class GetRechargeLimit extends AsyncTask<Integer, Void, String> {

		@Override
		protected String doInBackground(Integer... params) {
			// Fetching and parsing both run off the main thread; a null result means one of them
			// failed.
			String jsonData = ApiClientAccount.getInstance(getContext()).getChargeLimit();
			return ApiClientAccount.getInstance(getContext()).parseJsonData(jsonData);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				ToastUitl.ToastMessage(getContext(), "获取限额出错");
			} else {
				try {
					JSONArray jsonArray = new JSONArray(result);
					limitList = new ArrayList<String>();
					for (int i = 0; i < jsonArray.length(); i++) {
						String jsonValue = jsonArray.getString(i);
						if (jsonValue.equals("-1")) {
							limitList.add(LIMIT_NOLIMIT);
						} else {
							limitList.add(jsonValue);
						}	
					}
					//添加当前额度到第一位
					if(AccountActivity.user.getChargeLimit() != 0) {
						if(AccountActivity.user.getChargeLimit() == -1) {
							limitList.add(0, "当前额度："+LIMIT_NOLIMIT);
						} else {
							limitList.add(0, "当前额度："+AccountActivity.user.getChargeLimit());
						}
					}
					// The custom row is always last, and showLimitDialog relies on this when it
					// replaces the final entry.
					limitList.add(LIMIT_USER_DEFINED);
					
					setCurrentLimit(AccountActivity.user.getChargeLimit()+"");
					initListDialog();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 *	设置充值限额 
	 */
	class SetRechargeLimit extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// loadDialog stays up for the whole request and is dismissed in onPostExecute.
			loadDialog = DialogHelper.showProgress(getContext(), "", false);
			loadDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String data = null;
			try {
				Logger.d("额度："+rechargeLimit);
				 // A non-numeric rechargeLimit leaves data null, which onPostExecute reports as a
				 // failure.
				 data = ApiClientAccount.getInstance(getContext()).chargeLimit(Integer.parseInt(rechargeLimit));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared before the reply is checked, so a failed or malformed reply still allows
			// another submit.
			isPosting = false;
			if(loadDialog != null)
				loadDialog.dismiss();
			if (result == null) {
				//提示失败
				showRechargeLimitErr();
			}else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int errCode = jsonObject.getInt("code");
					if (errCode == 0) {
						// Without a session the new limit is not stored locally, but the success
						// dialog still appears.
						if (DalvotorService.mSession != null) {
		    				 DalvotorService.mSession.chargeLimit = Integer.parseInt(rechargeLimit);
		    				 accountActivity.user.setChargeLimit(DalvotorService.mSession.chargeLimit);
		    				 
		    				// The "current" entry exists only if the list was loaded and a limit was
		    				// set at load time. If there is none, the list is left unchanged.
		    				if (limitList != null && limitList.size() > 0 && limitList.get(0).contains("当前额度")) {
		    					String label = "当前额度：" + accountActivity.user.getChargeLimit();
		    					limitList.remove(0);
		    					limitList.add(0, label);
		    				}
		    				 
		    			 }
						
						// Closing the success dialog leaves this screen and shows the bottom bar
						// again.
						showRechargeLimitOk(new HintDialogCallback() {
							@Override
							public void dismiss() {
								accountActivity.popViewFromStack();
								accountActivity.showBottom();
							}
						});
					} else {
						//提示失败
						showRechargeLimitErr();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void cancelRechargeLimit() {
		isShowing = false;
		// With the switch off the limit is forced to -1 (no limit) and sent through the same guard
		// as the post button; with it on nothing is sent.
		if ( !isStateOn ) {
			rechargeLimit = "-1";
			if(isPosting)
				return;
			try {
				Integer.parseInt(rechargeLimit);
			} catch (Exception e) {
				ToastUitl.ToastMessage(getContext(), "请选择额度");
				return;
			}
			isPosting = true;
			new SetRechargeLimit().execute();
		}
	}

	/**
	 * Displays the user-defined limit modification interface
	 */
	public void showLimitDialog(){
		Logger.d("showLimitDialog");
		// Created once and reused, so its listener keeps writing into this view's fields on later
		// openings.
		if(setLimitDialog==null){
			setLimitDialog = new SetLimitDialog(getContext());
			setLimitDialog.setTitle("请输入额度");
			setLimitDialog.setAction("确定");
			setLimitDialog.setActionClick(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					rechargeLimit=setLimitDialog.getLimit();
					// rechargeLimit already holds the typed text here, even when empty. Empty
					// input only shows a toast and keeps the dialog open, and non-numeric text is
					// rejected later, at posting.
					if(TextUtils.isEmpty(rechargeLimit)){
						ToastUitl.ToastMessage(getContext(), "请输入额度");
					}else{
						setLimitDialog.hide();
						// Replaces the last row, the custom slot, so repeated entries never add a
						// second custom row; input 800 turns it into "自定义额度：800".
						limitList.remove(limitList.size()-1);
						limitList.add("自定义额度："+rechargeLimit);
						setCurrentLimit(rechargeLimit);
					}
				}
			});
		}
		setLimitDialog.show();
	}

	/**
	 *  Set dalvotor_sp_money TextView current Limit
	 * @param rechargeLimit_
	 */
	private void setCurrentLimit(String rechargeLimit_){
		if(dalvotor_sp_money !=null ){
			try {
				// Numbers map to labels: below 0 means no limit, 0 means not set, and anything
				// else shows the amount, so "500" shows "当前额度：500".
				int curlimit = Integer.parseInt(rechargeLimit_);
				if(curlimit < 0){
					dalvotor_sp_money.setText("当前额度：不限额");
				}else if(curlimit == 0){
					dalvotor_sp_money.setText("未设置");
				}else {
					dalvotor_sp_money.setText("当前额度："+curlimit);
				}
			} catch ( Exception e) {
				// Non-numeric text is shown as it is, except the bare no-limit label, which gets
				// the current-limit prefix.
				if(rechargeLimit_.equals(LIMIT_NOLIMIT))
					dalvotor_sp_money.setText("当前额度：不限额");
				else
					dalvotor_sp_money.setText(rechargeLimit_);
			}
		}
	}

}
