/*
 * Shows three tabbed lists of GongLue entries in a ViewPager, each list fed page by page from
 * ApiClientAccount through an AsyncTask. init builds the tabs and pages and registers one list,
 * adapter and empty-hint view per type in three maps keyed 1 to 3. It then fires the first load
 * for every type; because onPostExecute reads those maps, they must be filled before any load
 * starts. Tab positions 0, 1 and 2 map to types 1, 2 and 3, and the tab highlight follows both tab
 * clicks and swipes. Tapping an item opens its url in WebviewPageActivity through the activity
 * given by setActivity.
 */
package cn.dalvotor.sdk.ui.accountview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalvotor.sdk.AccountActivity;
import cn.dalvotor.sdk.WebviewPageActivity;
import cn.dalvotor.sdk.adapter.GongLueAdapter;
import cn.dalvotor.sdk.api.ApiClientAccount;
import cn.dalvotor.sdk.entry.GongLue;
import cn.dalvotor.sdk.ui.BaseAccountView;
import cn.dalvotor.sdk.util.Logger;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GongLuePageView extends BaseAccountView {

	private View jinghuaLine;
	private View xinshouLine;
	private View jinjieLine;

	private TextView jinghuaView;
	private TextView xinshouView;
	private TextView jinjieView;

	public View gongLueDetailView;
	public Button postView;

	private LoadGongLueData loadGongLueData;
	OnClickListener listener;
	LayoutInflater inflater;
	AccountActivity accountActivity;

	ViewPager pager = null;
	ArrayList<View> viewContainter = new ArrayList<View>();

	/**
	 * Keyed by list type 1 to 3; the list in mapGonelue is the same object its adapter in
	 * mapGonelueAdapter was built on, so appending to it and notifying the adapter refreshes that
	 * page.
	 */
	private Map<Integer, GongLueAdapter> mapGonelueAdapter = new HashMap<Integer, GongLueAdapter>();
	private Map<Integer, List<GongLue>> mapGonelue = new HashMap<Integer, List<GongLue>>();
	private Map<Integer, View> mapNoDataViews = new HashMap<Integer, View>();
	private GongLueAdapter adapter;

	/**
	 * Last page requested for each type; each starts at 1 and only grows, one step per scroll
	 * event that finds the last row visible.
	 */
	private int page_jinghua = 1;
	private int page_xinshou = 1;
	private int page_jinjie = 1;

	private int type;

	public GongLuePageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public GongLuePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GongLuePageView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Resources are looked up by name at run time with getIdentifier, so every layout, id and
	 * color name used here must exist in the host package's resources.
	 */
	private void init(Context mContext) {
		inflater = LayoutInflater.from(mContext);
		inflater.inflate(
				getResources().getIdentifier("dalvotor_gonglue", "layout",
						mContext.getPackageName()), this);
		pager = (ViewPager) findViewById(getResources().getIdentifier(
				"dalvotor_viewpager", "id", mContext.getPackageName()));
		jinghuaView = (TextView) findViewById(getResources().getIdentifier(
				"dalvotor_tv_jinghua", "id", mContext.getPackageName()));
		xinshouView = (TextView) findViewById(getResources().getIdentifier(
				"dalvotor_tv_xinshou", "id", mContext.getPackageName()));
		jinjieView = (TextView) findViewById(getResources().getIdentifier(
				"dalvotor_tv_jinjie", "id", mContext.getPackageName()));

		jinghuaLine = findViewById(getResources().getIdentifier(
				"dalvotor_line_jinghua", "id", mContext.getPackageName()));
		xinshouLine = findViewById(getResources().getIdentifier(
				"dalvotor_line_xinshou", "id", mContext.getPackageName()));
		jinjieLine = findViewById(getResources().getIdentifier(
				"dalvotor_line_jinjie", "id", mContext.getPackageName()));

		jinghuaView.setOnClickListener(new NavClick(0));
		xinshouView.setOnClickListener(new NavClick(1));
		jinjieView.setOnClickListener(new NavClick(2));

		// The same page layout is inflated three times, giving each type its own ListView and hint
		// view.
		View view1 = inflater.inflate(
				getResources().getIdentifier("dalvotor_gonglue_page", "layout",
						mContext.getPackageName()), null);
		View view2 = inflater.inflate(
				getResources().getIdentifier("dalvotor_gonglue_page", "layout",
						mContext.getPackageName()), null);
		View view3 = inflater.inflate(
				getResources().getIdentifier("dalvotor_gonglue_page", "layout",
						mContext.getPackageName()), null);

		// Pages are added in type order, so ViewPager position n shows type n+1; NavClick and
		// changeNavColor rely on that mapping.
		initListViews(mContext, view1, 1);
		initListViews(mContext, view2, 2);
		initListViews(mContext, view3, 3);
		viewContainter.add(view1);
		viewContainter.add(view2);
		viewContainter.add(view3);

		initViewPager();

		changeNavColor(0);
		// Runs only after initListViews has filled the maps, since each task's onPostExecute looks
		// up its type in them.
		loadData(page_jinghua, 1);
		loadData(page_xinshou, 2);
		loadData(page_jinjie, 3);
	}

	private void initViewPager() {

		// Pages are never recreated: instantiateItem and destroyItem only attach and detach the
		// three views kept in viewContainter.
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return viewContainter.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				((ViewPager) container).removeView(viewContainter.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				((ViewPager) container).addView(viewContainter.get(position));
				return viewContainter.get(position); // instantiateItem要求返回一个和对象绑定的key
			}

			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Keys are the page views themselves, so an identity comparison is enough.
				return view == object;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the tab highlight in step when the user swipes instead of tapping a tab.
				changeNavColor(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
		});

	}

	/**
	 * Wires one page for the given type: creates its backing list, registers list, adapter and
	 * hint under that type, and tags the ListView with the type so the shared scroll logic can
	 * tell which counter to advance.
	 */
	private void initListViews(Context context, View view, final int type) {
		final List<GongLue> gongluelist = new ArrayList<GongLue>();

		mapGonelue.put(type, gongluelist);

		TextView noDataView = (TextView) view.findViewById(this.getResources()
				.getIdentifier("dalvotor_hint1", "id",
						getContext().getPackageName()));
		mapNoDataViews.put(type, noDataView);

		ListView listView = (ListView) view.findViewById(this.getResources()
				.getIdentifier("dalvotor_gonelue_listview", "id",
						getContext().getPackageName()));

		GongLueAdapter adapter = new GongLueAdapter(context, gongluelist);
		mapGonelueAdapter.put(type, adapter);
		listView.setTag(type);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the activity passed to setActivity; accountActivity stays null until that
				// call.
				Intent i = new Intent(accountActivity,
						WebviewPageActivity.class);
				// position indexes gongluelist directly, the same list the adapter displays.
				i.putExtra("webview_url", gongluelist.get(position).url);
				i.putExtra("flag", 1);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				accountActivity.startActivity(i);
			}
		});
		
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Checked on every scroll state change, so each such event while the last row is
				// visible advances the counter and requests one more page. Example: the type-1
				// list at its end with page_jinghua 1 raises it to 2 and calls loadData(2, 1),
				// whose results are appended to that list.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {

					int tag = (Integer) view.getTag();

					int page = 0;
					switch (tag) {
					case 1:
						page = ++page_jinghua;
						break;
					case 2:
						page = ++page_xinshou;
						break;
					case 3:
						page = ++page_jinjie;
						break;
					}
					loadData(page, tag);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void setActivity(AccountActivity activity) {
		accountActivity = activity;
	}

	/**
	 * Tab click handler holding the pager index, 0 to 2, of its tab.
	 */
	class NavClick implements OnClickListener {
		int page;

		public NavClick(int i) {
			this.page = i;
		}

		@Override
		public void onClick(View v) {
			changeNavColor(page);
			pager.setCurrentItem(page);
		}

	}

	@SuppressWarnings("deprecation")
	private void changeNavColor(int position) {
		int selectColor = getContext().getResources().getColor(
				getResources().getIdentifier("dalvotor_gonelue_nav", "color",
						getContext().getPackageName()));

		switch (position) {
		case 0:
			jinghuaView.setTextColor(selectColor);
			jinghuaLine.setBackgroundColor(selectColor);

			xinshouView.setTextColor(Color.BLACK);
			xinshouLine.setBackgroundColor(Color.alpha(0));

			jinjieView.setTextColor(Color.BLACK);
			jinjieLine.setBackgroundColor(Color.alpha(0));

			break;
		case 1:
			xinshouView.setTextColor(selectColor);
			xinshouLine.setBackgroundColor(selectColor);

			jinghuaView.setTextColor(Color.BLACK);
			jinghuaLine.setBackgroundColor(Color.alpha(0));

			jinjieView.setTextColor(Color.BLACK);
			jinjieLine.setBackgroundColor(Color.alpha(0));

			break;
		case 2:
			jinjieView.setTextColor(selectColor);
			jinjieLine.setBackgroundColor(selectColor);

			xinshouView.setTextColor(Color.BLACK);
			xinshouLine.setBackgroundColor(Color.alpha(0));

			jinghuaView.setTextColor(Color.BLACK);
			jinghuaLine.setBackgroundColor(Color.alpha(0));

			break;
		}
	}

	/**
	 * Each call starts a new task; earlier tasks keep running, and the field holds only the latest
	 * one.
	 */
	private void loadData(int page, int type) {
		loadGongLueData = new LoadGongLueData(page, type);
		loadGongLueData.execute();
	}

	class LoadGongLueData extends AsyncTask<Void, Void, List<GongLue>> {

		public LoadGongLueData(int page, int type) {
			this.page = page;
			this.type = type;
		}

		private int page;

		private int type;

		@Override
		protected List<GongLue> doInBackground(Void... params) {
			return GongLue.pareJson(ApiClientAccount.getInstance(getContext())
					.getGongLue(page, type));
		}

		@Override
		protected void onPostExecute(List<GongLue> result) {
			// A non-empty result is appended to the type's list and hides its hint; an empty or
			// null result shows the hint only when that list still has no rows, so running past
			// the last page keeps the loaded rows visible and just logs.
			if (result != null && !result.isEmpty()) {
				mapGonelue.get(type).addAll(result);
				mapGonelueAdapter.get(type).notifyDataSetChanged();
				if (mapNoDataViews.containsKey(type)) {
					View view = mapNoDataViews.get(type);
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
			} else {
				if (mapGonelue.containsKey(type)) {
					if (mapGonelue.get(type).size() == 0) {
						if (mapNoDataViews.containsKey(type)) {
							View view = mapNoDataViews.get(type);
							if (view != null) {
								view.setVisibility(View.VISIBLE);
							}
						}
					} else {
						Logger.d("分页无数据 不用刷新");
					}
				} else {
					if (mapNoDataViews.containsKey(type)) {
						View view = mapNoDataViews.get(type);
						if (view != null) {
							view.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}

	}

}
