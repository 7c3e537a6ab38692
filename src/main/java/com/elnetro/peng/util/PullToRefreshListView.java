/*
 * A ListView whose hidden header row follows a downward drag that starts at the top of the list.
 * State lives in startY, isReady and isRefreshing. DOWN or MOVE at the top sets startY, MOVE
 * updates isReady and the header text, and UP or CANCEL either starts a refresh or hides the
 * header before resetting. Every path ends in ListView's own onTouchEvent, so normal scrolling
 * keeps working alongside the pull.
 */
package com.elnetro.peng.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnetro.peng.R;

/**
 * 下拉刷新列表: 列表在顶部时下拉超过 PULL_DISTANCE 后松开, 调用 OnRefreshListener.onRefresh;
 * 数据载入后由调用者调 onRefreshComplete 收起表头.
 */
public class PullToRefreshListView extends ListView {

	private static final int PULL_DISTANCE = 60;// dip

	private OnRefreshListener onRefreshListener;
	private View header;
	private TextView text;
	private ProgressBar progress;
	/**
	 * 在顶部按下时的 Y; -1 表示不在下拉
	 */
	private float startY = -1;
	private boolean isReady;// 已拉过距离, 松开即刷新
	private boolean isRefreshing;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 表头内容平时隐藏, 高度为 0, 所以第 0 行可见即列表在顶部
		View view = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		header = view.findViewById(R.id.pull_to_refresh_header);
		text = (TextView) view.findViewById(R.id.pull_to_refresh_text);
		progress = (ProgressBar) view.findViewById(R.id.pull_to_refresh_progress);
		header.setVisibility(View.GONE);
		// Added as a non-selectable header with no data, so it takes list position 0 and the data
		// rows start at 1.
		addHeaderView(view, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		// Clearing isRefreshing lets the next drag be tracked again; until then MOVE and UP leave
		// the header as it is.
		isRefreshing = false;
		header.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// 向上翻到顶后继续下拉也算
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			if (startY >= 0 && !isRefreshing) {
				float distance = ev.getY() - startY;
				// The 60 dip threshold is scaled to pixels: at density 2 the finger must travel
				// more than 120 px below startY.
				isReady = distance > PULL_DISTANCE * getResources().getDisplayMetrics().density;
				// Dragging back above the start point hides the header again within the same
				// gesture.
				header.setVisibility(distance > 0 ? View.VISIBLE : View.GONE);
				progress.setVisibility(View.GONE);
				text.setText(isReady ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL counts as a release, so a cancelled gesture already past the threshold also
			// refreshes. Without a listener nothing fires and the header is hidden.
			if (isReady && !isRefreshing && onRefreshListener != null) {
				isRefreshing = true;
				progress.setVisibility(View.VISIBLE);
				text.setText(R.string.pull_to_refresh_refreshing_label);
				// The header stays shown with the progress bar until the caller calls
				// onRefreshComplete.
				onRefreshListener.onRefresh();
			} else if (!isRefreshing) {
				header.setVisibility(View.GONE);
			}
			// Reset after every release, so the next gesture must again begin at the top.
			startY = -1;
			isReady = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
