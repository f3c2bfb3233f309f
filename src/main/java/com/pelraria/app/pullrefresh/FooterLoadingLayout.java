/*
 * Footer form of LoadingLayout, used to load more rows at the bottom of a list. The base
 * constructor adds the footer layout from createLoadingView; the constructors here then find its
 * progress bar and hint and set RESET. On every state change, onStateChanged first hides both
 * views and then lets the base class call the matching hook, which shows only what that state
 * needs.
 */
package com.pelraria.app.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelraria.app.R;

/**
 * 下拉刷新，底部加载更多——布局实现
 */
public class FooterLoadingLayout extends LoadingLayout{
	private ProgressBar progressBar;
	private TextView hintView;

	public FooterLoadingLayout(Context context) {
		super(context);
		// The super constructor has already added the footer layout, so findViewById can reach its
		// children here.
		initViews(context);
	}

	public FooterLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * 初始化数据
	 * @param context
	 */
	private void initViews(Context context){
		progressBar = (ProgressBar)findViewById(R.id.pull_to_load_footer_progressbar);
		hintView = (TextView)findViewById(R.id.pull_to_load_footer_hint_textview);
		// The state starts as NONE, so this change runs onReset once with the views just found.
		setState(ILoadingLayout.State.RESET);
	}
	
	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		//do nothing由于底部加载更多没有时间，故实现为空
	}

	@Override
	public int getContentSize() {
		View view = findViewById(R.id.pull_to_load_footer_content);
		if (null != view) {
			return view.getHeight();
		}
		
		// This fallback applies only when the content view is missing: 40dp in pixels, e.g. 40 ×
		// 2.0 density = 80 px. A view that is found returns its current height, which is 0 before
		// layout.
		return (int) (getResources().getDisplayMetrics().density * 40);
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		return LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer,null);
	}

	@Override
	protected void onReset() {
		hintView.setText(R.string.pull_to_refresh_header_hint_loading);
	}

	@Override
	protected void onStateChanged(ILoadingLayout.State curState, ILoadingLayout.State oldState) {
		// Both views are hidden before dispatch. RESET sets text but no visibility, and NONE and
		// LOADING have no hook, so all three leave the footer blank.
		progressBar.setVisibility(View.GONE);
		hintView.setVisibility(View.INVISIBLE);
		super.onStateChanged(curState, oldState);
	}

	@Override
	protected void onPullToRefresh() {
        hintView.setVisibility(View.VISIBLE);
        hintView.setText(R.string.pull_to_refresh_header_hint_normal2);
	}

	@Override
	protected void onReleaseToRefresh() {
        hintView.setVisibility(View.VISIBLE);
        hintView.setText(R.string.pull_to_refresh_header_hint_ready);
	}

	@Override
	protected void onRefreshing() {
        progressBar.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.VISIBLE);
        hintView.setText(R.string.pull_to_refresh_header_hint_loading);
	}

	@Override
	protected void onNoMoreData() {
		hintView.setVisibility(View.VISIBLE);
		hintView.setText(R.string.pushmsg_center_no_more_msg);
	}

}
