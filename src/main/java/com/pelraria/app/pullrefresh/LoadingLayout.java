/*
 * Abstract base for the header and footer loading views. During construction it asks the subclass
 * for its content view through createLoadingView and adds it at full width. After that it tracks a
 * current and a previous state: setState records a change only when the state differs, then passes
 * both states to onStateChanged, which calls one of the empty hooks that subclasses override.
 * setShown collapses or restores the content view's height together with this view's visibility.
 */
package com.pelraria.app.pullrefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 下拉刷新加载布局的基类
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {
	private View contentView; // 内容View
	private ILoadingLayout.State currentState = ILoadingLayout.State.NONE;// 当前状态
	private ILoadingLayout.State previousState = ILoadingLayout.State.NONE;// 前一个状态

	public LoadingLayout(Context context) {
		this(context, null);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// initView runs inside this constructor, so createLoadingView is called before any
		// subclass constructor body runs, and subclass fields are not yet set when it runs.
		initView(context, attrs);
	}

	public void setPullLabel(CharSequence pullLabel) {

	}

	public void setRefreshingLabel(CharSequence refreshingLabel) {

	}

	public void setReleaseLabel(CharSequence releaseLabel) {

	}

	public void setLoadingDrawable(Drawable drawable) {

	}

	public void setState(ILoadingLayout.State state) {
		// Repeated calls with the same state are ignored, so a hook never runs twice in a row for
		// one state.
		if (currentState != state) {
			previousState = currentState;
			currentState = state;
			onStateChanged(currentState, previousState);
		}

	}

	public ILoadingLayout.State getState() {
		return currentState;
	}

	public void onPull(float scaleOfLayout) {

	}

	public abstract int getContentSize();

	public void setLastUpdatedLabel(CharSequence label) {
		// XXX need to implement in subclass

	}

	/**
	 * 下拉，刷新，加载，没有更多数据
	 * 
	 * @param curState
	 * @param oldState
	 */
	protected void onStateChanged(ILoadingLayout.State curState, ILoadingLayout.State oldState) {
		// NONE and LOADING have no case, so they trigger no hook.
		switch (curState) {
		case RESET:
			onReset();
			break;
		case PULL_TO_REFRESH:
			onPullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			onReleaseToRefresh();
			break;
		case REFRESHING:
			onRefreshing();
			break;
		case NO_MORE_DATA:
			onNoMoreData();
			break;
		}
	}

	public void setShown(boolean isShown) {
		// whether it's shown has changed
		if (isShown != (VISIBLE == getVisibility())) {
			ViewGroup.LayoutParams params = contentView.getLayoutParams();
			// If the content view has no layout params, nothing changes, not even the visibility.
			if (null != params) {
				if (isShown) {
					params.height = LayoutParams.WRAP_CONTENT;
				} else {
					// When hidden, height 0 plus INVISIBLE means the view takes no vertical space
					// but stays in the hierarchy.
					params.height = 0;
				}
				requestLayout();
				setVisibility(isShown ? VISIBLE : INVISIBLE);
			}
		}
	}

	/**
	 * 创建加载视图
	 * 
	 * @param context
	 * @param attrs
	 * @return
	 */
	protected abstract View createLoadingView(Context context, AttributeSet attrs);

	/**
	 * 等待请求
	 */
	protected void onReset() {
	}

	/**
	 * 下拉刷新
	 */
	protected void onPullToRefresh() {
	}

	/**
	 * 松开刷新
	 */
	protected void onReleaseToRefresh() {
	}

	/**
	 * 正在加载中
	 */
	protected void onRefreshing() {
	}

	/**
	 * 没有更多数据
	 */
	protected void onNoMoreData() {
	}

	/**
	 * 前一个状态
	 * 
	 * @return
	 */
	protected ILoadingLayout.State getPreState() {
		return previousState;
	}

	/**
	 * 初始化视图
	 * 
	 * @param context
	 * @param attrs
	 */
	protected void initView(Context context, AttributeSet attrs) {
		contentView = createLoadingView(context, attrs);// 创建加载视图
		// A subclass that returns null makes construction fail here.
		if (null == contentView) {
			throw new NullPointerException("Loading view can not be null.");
		}

		// Add loading view.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(contentView, lp);
	}

}
