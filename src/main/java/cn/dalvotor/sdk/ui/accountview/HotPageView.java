/*
 * Shows one pull-to-load-more list of Hotspot entries, fetched page by page from ApiClientAccount
 * through an AsyncTask, with an empty-state hint. init inflates the layout and wires the adapter,
 * refresh listener and handler, then starts the first load. The handler must exist before that
 * load, since onPostExecute posts to it. Both item and sub-item taps open the entry's url in
 * WebviewPageActivity via the activity set by setActivity.
 */
package cn.dalvotor.sdk.ui.accountview;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalvotor.sdk.AccountActivity;
import cn.dalvotor.sdk.WebviewPageActivity;
import cn.dalvotor.sdk.adapter.HotAdapter;
import cn.dalvotor.sdk.api.ApiClientAccount;
import cn.dalvotor.sdk.entry.Hotspot;
import cn.dalvotor.sdk.pull.listview.XCPullToLoadMoreListView;
import cn.dalvotor.sdk.ui.BaseAccountView;
import cn.dalvotor.sdk.util.Logger;
import cn.dalvotor.sdk.util.ToastUitl;

import java.util.ArrayList;
import java.util.List;

public class HotPageView extends BaseAccountView {

	private HotAdapter hotAdapter;
	private List<Hotspot> data = new ArrayList<Hotspot>();
	/**
	 * Next page to request, starting at 1.
	 */
	private int page = 1;
	private LoadHotspotData loadHotspotData;
	Context mContext;
	AccountActivity accountActivity;
	ListView mListView;
	/**
	 * Chooses how onPostExecute merges results: true puts them at the top, false appends them and
	 * scrolls to the end. Each pull sets it to true; init sets it to false before the first load.
	 */
	private boolean isPullDownLoadMore;

	public HotPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HotPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HotPageView(Context context) {
		super(context);
		init(context);
	}

	public View hotView;
	XCPullToLoadMoreListView mPTLListView;
	private TextView dalvotor_hint1;

	private void init(Context context) {
		this.mContext = context;

		hotView = LayoutInflater.from(mContext).inflate(
				getResources().getIdentifier("dalvotor_hotspot", "layout",
						context.getPackageName()), this);

		mPTLListView = (XCPullToLoadMoreListView) hotView
				.findViewById(getResources().getIdentifier("dalvotor_list", "id",
						context.getPackageName()));
		if (dalvotor_hint1 == null) {
			dalvotor_hint1 = (TextView) hotView
					.findViewById(getResources().getIdentifier("dalvotor_hint1",
							"id", mContext.getPackageName()));
		}
		mListView = mPTLListView.getListView();
		hotAdapter = new HotAdapter(getContext(), data);
		hotAdapter.setOnHotClick(new HotAdapter.OnHotClick() {
			@Override
			public void clickSubHot(Hotspot mHotSub) {
				Intent i = new Intent(accountActivity,
						WebviewPageActivity.class);
				i.putExtra("webview_url", mHotSub.getUrl());
				i.putExtra("flag", 1);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				accountActivity.startActivity(i);
			}

			@Override
			public void clickHot(Hotspot mHot) {
				Intent i = new Intent(accountActivity,
						WebviewPageActivity.class);
				i.putExtra("webview_url", mHot.getUrl());
				i.putExtra("flag", 1);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				accountActivity.startActivity(i);
			}
		});
		
		mListView.setAdapter(hotAdapter);
		// 那到后面的，滚到最后
		mListView.setSelection(hotAdapter.getCount());

		mPTLListView.setOnRefreshListener(new XCPullToLoadMoreListView.OnRefreshListener() {
			@Override
			public void onPullDownLoadMore() {
				isPullDownLoadMore = true;
				loadData();
			}
		});
		// Message 0 refreshes the list and ends the pull indicator; message 1 only ends it, and is
		// sent when nothing new arrived.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					hotAdapter.notifyDataSetChanged();
					mPTLListView.onRefreshComplete();
				} else if (msg.what == 1) {
					mPTLListView.onRefreshComplete();
				}
			}
		};
		isPullDownLoadMore = false;
		loadData();
	}

	private void loadData() {
		loadHotspotData = new LoadHotspotData();
		loadHotspotData.execute();
	}

	class LoadHotspotData extends AsyncTask<Void, Void, List<Hotspot>> {
		@Override
		protected List<Hotspot> doInBackground(Void... params) {
			return Hotspot.parseJsonList(ApiClientAccount.getInstance(
					getContext()).getTweet(page));
		}

		@Override
		protected void onPostExecute(List<Hotspot> result) {
			// An empty or null result changes no rows; the toast appears only past page 1, while
			// an empty first page leaves the hint to signal that there is no data.
			if (result==null || result.size()==0) {
				if (page != 1) {
					Logger.d("已经是最后一页了");
					ToastUitl.ToastMessage(getContext(), "已经是最后一页了");
				}
				handler.sendEmptyMessage(1);
			}else{
				if(isPullDownLoadMore){
					// Example: with 20 rows shown, a pull returning 10 items puts them at indices
					// 0 to 9, and the earlier rows move to 10 to 29.
					data.addAll(0, result);
				}else{
					data.addAll(result);
				}
				
				if(isPullDownLoadMore){
					handler.sendEmptyMessage(0);
					
				}else{
					// Loads that are not pulls update the adapter at once and then jump to the
					// last row.
					hotAdapter.notifyDataSetChanged();
					//如果不是下啦刷新就那到后面的，滚到最后
					mListView.setSelection(hotAdapter.getCount());
				}
			}
			// The page advances after every answered request, even an empty one, so the next pull
			// asks for the following page; past the last page, each pull shows the toast again. A
			// failed request (null) asks for the same page again.
			if (result != null) {
				++page;
			}
			// The hint reflects the whole list, not only the latest result, so it stays hidden
			// once any row has been loaded.
			if(data==null || data.size()==0){
				dalvotor_hint1.setVisibility(View.VISIBLE);
			}else {
				dalvotor_hint1.setVisibility(View.GONE);
			}
		}

	}

	private Handler handler;

	@Override
	public void setActivity(AccountActivity activity) {
		accountActivity = activity;
	}

}
