/*
 * Pull-down header for the pull-to-refresh layout. It shows an arrow, a hint, a progress bar and a
 * last-update label, and the base LoadingLayout routes each state change to the hooks here.
 * Entering release-to-refresh turns the arrow up with a 150 ms rotation, and going from there back
 * to pull-to-refresh turns it down again. Refreshing swaps the arrow for the progress bar.
 * onStateChanged first shows the arrow and hides the progress bar, so each hook only changes what
 * differs.
 */
package com.pelraria.app.pullrefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelraria.app.R;

/**
 * 下拉刷新——布局实现
 */
public class HeaderLoadingLayout extends LoadingLayout {
	private RelativeLayout contentLayout;
	private ImageView arrowView;
	private ProgressBar progressBar;
	private Animation rotateUpAnim;
	private Animation rotateDownAnim;
	private TextView lastUpdateView;

	private TextView hintView;
	private TextView timeView;

	public HeaderLoadingLayout(Context context) {
		super(context);
		// The super constructor has already inflated and added the header layout, so the lookups
		// below find its views.
		initViews(context);
	}

	public HeaderLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * 初始化数据
	 * 
	 * @param context
	 */
	private void initViews(Context context) {
		contentLayout = (RelativeLayout) findViewById(R.id.pull_to_refresh_header_content);
		arrowView = (ImageView) findViewById(R.id.pull_to_refresh_header_arrow);
		hintView = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
		progressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_header_progressbar);
		timeView = (TextView) findViewById(R.id.pull_to_refresh_header_time);
		lastUpdateView = (TextView) findViewById(R.id.pull_to_refresh_last_update_time_text);

		// Both rotations pivot at the arrow's centre (0.5 of its own size) and keep their end
		// angle through fillAfter. The arrow therefore stays turned up until the down rotation or
		// clearAnimation undoes it.
		rotateUpAnim = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnim.setDuration(150);
		rotateUpAnim.setFillAfter(true);

		rotateDownAnim = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnim.setDuration(150);
		rotateDownAnim.setFillAfter(true);
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		return LayoutInflater.from(context).inflate(
				R.layout.pull_to_refresh_header, null);
	}

	/**
	 * 设置最后一次数据更新的时间
	 */
	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		// A null or empty label hides the caption but is still written into the time view.
		lastUpdateView.setVisibility(TextUtils.isEmpty(label) ? View.INVISIBLE
				: View.VISIBLE);
		timeView.setText(label);
	}

	@Override
	public int getContentSize() {
		if (null != contentLayout) {
			return contentLayout.getHeight();
		}

		// Used only when the content layout is not found: 60dp in pixels, e.g. 60 × 3.0 density =
		// 180 px.
		return (int) (getResources().getDisplayMetrics().density * 60);
	}

	@Override
	protected void onReset() {
		// Clearing the animation drops the kept rotation, so the arrow returns to its unrotated
		// pose.
		arrowView.clearAnimation();
		hintView.setText(R.string.pull_to_refresh_header_hint_normal);
	}

	@Override
	protected void onStateChanged(ILoadingLayout.State curState, ILoadingLayout.State oldState) {
		arrowView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		super.onStateChanged(curState, oldState);
	}

	@Override
	protected void onPullToRefresh() {
		// The down rotation plays only when coming back from RELEASE_TO_REFRESH. Arriving from
		// RESET leaves the arrow as it is.
		if (ILoadingLayout.State.RELEASE_TO_REFRESH == getPreState()) {
			arrowView.clearAnimation();
			arrowView.startAnimation(rotateDownAnim);
		}
		hintView.setText(R.string.pull_to_refresh_header_hint_normal);
	}

	@Override
	protected void onReleaseToRefresh() {
		// Clearing first restarts the rotation at 0° even if an earlier animation is still
		// running.
		arrowView.clearAnimation();
		arrowView.startAnimation(rotateUpAnim);
		hintView.setText(R.string.pull_to_refresh_header_hint_ready);
	}

	@Override
	protected void onRefreshing() {
		arrowView.clearAnimation();
		arrowView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		hintView.setText(R.string.pull_to_refresh_header_hint_loading);
	}
}
