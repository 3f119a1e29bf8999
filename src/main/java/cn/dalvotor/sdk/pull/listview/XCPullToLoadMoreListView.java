package cn.dalvotor.sdk.pull.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉加载更多的列表: 列表在顶部时向下拖动, 松手后显示加载提示并回调 onPullDownLoadMore,
 * 加载完成后调用 onRefreshComplete 收起提示
 */
public class XCPullToLoadMoreListView extends LinearLayout {
    private static final int PULL_DISTANCE_DP = 60;

    private ListView listView;
    private LinearLayout header;
    private ProgressBar headerProgress;
    private TextView headerText;
    private OnRefreshListener onRefreshListener;
    private boolean isLoading = false;
    private boolean isDragging = false;
    private float downY;
    private int touchSlop;
    private int pullDistance;

    public interface OnRefreshListener {
        void onPullDownLoadMore();
    }

    public XCPullToLoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public XCPullToLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density + 0.5f);

        header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        int padding = pullDistance / 6;
        header.setPadding(padding, padding, padding, padding);
        headerProgress = new ProgressBar(context);
        int size = pullDistance / 2;
        header.addView(headerProgress, new LayoutParams(size, size));
        headerText = new TextView(context);
        headerText.setPadding(padding, 0, 0, 0);
        header.addView(headerText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ListView getListView() {
        return listView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /**
     * 加载结束, 收起加载提示
     */
    public void onRefreshComplete() {
        isLoading = false;
        header.setVisibility(GONE);
    }

    private boolean isListAtTop() {
        if (listView.getCount() == 0) {
            return true;
        }
        View first = listView.getChildAt(0);
        return listView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= listView.getPaddingTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isLoading) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && isListAtTop()) {
                    isDragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isLoading) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return isListAtTop();
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop) {
                    isDragging = true;
                    header.setVisibility(VISIBLE);
                    headerProgress.setVisibility(GONE);
                    headerText.setText(dy >= pullDistance ? "松开加载更多" : "下拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (isDragging && ev.getY() - downY >= pullDistance) {
                    startLoading();
                } else {
                    header.setVisibility(GONE);
                }
                isDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                header.setVisibility(GONE);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startLoading() {
        isLoading = true;
        header.setVisibility(VISIBLE);
        headerProgress.setVisibility(VISIBLE);
        headerText.setText("正在加载...");
        if (onRefreshListener != null) {
            onRefreshListener.onPullDownLoadMore();
        } else {
            onRefreshComplete();
        }
    }
}
