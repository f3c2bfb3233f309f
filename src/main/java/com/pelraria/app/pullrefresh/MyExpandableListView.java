/*
 * ExpandableListView with a pull-down refresh header and a load-more trigger at the bottom. The
 * header is inflated, measured by hand and added as a list header, and a top padding of minus its
 * height hides it. onTouchEvent moves an int state between DONE, PULL, RELEASE and REFRESHING
 * based on how far the finger has travelled, and updateHeaderState redraws the header for each
 * state. Pull handling starts only after setonRefreshListener. Releasing in RELEASE enters
 * REFRESHING and calls the listener, and the caller must then call onRefreshComplete. The list is
 * its own scroll listener: onScroll keeps firstItemIndex, which decides whether a pull may start,
 * and a scroll that settles with the last row visible calls loadMoreListener.
 */
package com.pelraria.app.pullrefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelraria.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 支持下拉刷新和滚动到底部加载更多的ExpandableListView
 */
public class MyExpandableListView extends ExpandableListView implements
		AbsListView.OnScrollListener {

	private LinearLayout headerLayout;// 下拉刷新视图布局，虽然是从构造中定义的对象，但是这个位置是动态的
	private int headerWidth;// 头部视图布局的宽度
	private int headerHeight;// 头部视图布局的高度

	private LayoutInflater inflater;// 动态加载布局的工具
	private ImageView arrowView;// 箭头图片
	private ProgressBar progressBar;// 进度条
	private RotateAnimation rotateUpAnim;
	private RotateAnimation rotateDownAnim;
	private TextView hintView;// 提示信息，即：释放刷新，下拉刷新
	private TextView timeView;// 最后刷新时间

	private static final int DONE = 3;// 刷新完毕状态
	private static final int PULL = 1;// 下拉刷新状态
	private static final int RELEASE = 0;// 松开刷新状态
	private static final int REFRESHING = 2;// 正在刷新状态
	private static final int LOADING = 4;// 加载中状态

	private boolean refreshEnabled;// 是否允许下拉刷新
	private RefreshListener refreshListener;// 刷新监听，开始刷新时调用

	/**
	 * Set on the first DOWN or MOVE that arrives while the list is at its top; no drag distance is
	 * measured before that. Cleared on UP.
	 */
	private boolean pulling;// 是否已记录下拉的起始位置

	private int state;// 当前状态

	private int startY;// ListView被下拉时第一个目标点Y轴坐标

	private int firstItemIndex;// 第一个可见条目的位置
	/**
	 * Set when entering RELEASE, so a later return to PULL plays the down rotation once. Cleared
	 * when it is used or on UP.
	 */
	private boolean reverseAnimPending;// 是否需要播放箭头回转动画

	/**
	 * 加载更多数据的监听器
	 */
	LoadMoreListener loadMoreListener;

	/**
	 * 日期格式
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MyExpandableListView(Context context) {
		super(context);
		initHeader(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public MyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}

	/**
	 * 记录第一个可见条目的位置
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	/**
	 * 为了判断滚动到底部
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			// Fires each time scrolling settles with the last position visible, so the listener
			// may be called again on every settle at the bottom. getCount includes the header,
			// e.g. 10 rows plus the header gives 11 and a last position of 10.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& loadMoreListener != null) {
				loadMoreListener.onLoadMore();
			}
			break;
		default:
			break;

		}

	}

	/**
	 * 这个方法是根据手指来移动视图
	 * 
	 * @param ev
	 * 
	 * @return
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no refresh listener set, touches go straight to the list.
		if (refreshEnabled) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Tracking starts only while the first visible position is 0, which is the header
				// row, i.e. the list is at its top.
				if (firstItemIndex == 0 && !pulling) {
					pulling = true;
					startY = (int) ev.getY();
					Log.v("expandableListView", "在down时候记录当前位置‘");
				}
				break;
			case MotionEvent.ACTION_UP:

				// On release, PULL falls back to DONE and hides the header, while RELEASE starts
				// refreshing and calls the listener. REFRESHING and LOADING are left unchanged
				// until onRefreshComplete.
				if (state != REFRESHING && state != LOADING) {
					if (state == DONE) {
						// 状态done
					}

					if (state == PULL) {
						state = DONE;
						updateHeaderState();
						Log.v("expandableListView", "由下拉刷新状态，到done状态");
					}

					if (state == RELEASE) {
						state = REFRESHING;
						updateHeaderState();
						notifyRefresh();

						Log.v("expandableListView", "由松开刷新状态，到done状态");
					}
				}

				pulling = false;
				reverseAnimPending = false;

				break;
			case MotionEvent.ACTION_MOVE:
				int tmpY = (int) ev.getY();

				// A drag that reaches the top partway through starts measuring from the current
				// point, not from the DOWN position.
				if (!pulling && firstItemIndex == 0) {
					Log.v("expandableListView", "在move时候记录下位置");
					pulling = true;
					startY = tmpY;
				}

				if (state != REFRESHING && pulling && state != LOADING) {
					if (state == RELEASE) {

						setSelection(0);

						// Travel is divided by 3, so the header moves a third as far as the
						// finger. E.g. with headerHeight 150, a drag of 450 px or more reaches
						// RELEASE, and 449 px gives 149, back to PULL.
						if (((tmpY - startY) / 3 < headerHeight)
								&& (tmpY - startY) > 0) {
							state = PULL;
							updateHeaderState();
							Log.v("expandableListView", "由松开刷新状态转变到下拉刷新状态");
						} else if (tmpY - startY <= 0) {
							state = DONE;
							updateHeaderState();
							Log.v("expandableListView", "由松开刷新状态转变到done状态");
						}

					}

					// These blocks run one after another on the same event, so a state changed by
					// one block is handled again by the next. E.g. DONE that turns to PULL gets
					// its padding set below in the same event.
					if (state == PULL) {

						// Keeps the list pinned at its first row while the header is being pulled.
						setSelection(0);

						if ((tmpY - startY) / 3 >= headerHeight) {
							state = RELEASE;
							reverseAnimPending = true;
							updateHeaderState();
							Log.v("expandableListView", "由done或者下拉刷新状态转变到松开刷新");
						} else if (tmpY - startY <= 0) {
							state = DONE;
							updateHeaderState();
							Log.v("expandableListView", "由DOne或者下拉刷新状态转变到done状态");
						}

					}

					if (state == DONE) {
						if (tmpY - startY > 0) {
							state = PULL;
							updateHeaderState();
						}
					}

					if (state == PULL) {
						// Padding is -headerHeight + travel/3. E.g. with height 150, a 300 px drag
						// gives -50, so a third of the header is still hidden; 450 px brings it to
						// 0.
						headerLayout.setPadding(0, -1 * headerHeight
								+ (tmpY - startY) / 3, 0, 0);

					}

					if (state == RELEASE) {
						// Same formula; beyond the threshold it turns positive, e.g. 600 px gives
						// 50, pushing the header below its natural place.
						headerLayout.setPadding(0,
								(tmpY - startY) / 3 - headerHeight, 0, 0);
					}

				}

				break;
			}
		}

		// The event is always passed on, so the list keeps its normal scrolling during and after a
		// pull.
		return super.onTouchEvent(ev);
	}

	/**
	 * 根据当前状态更新头部视图
	 */
	private void updateHeaderState() {
		// In RELEASE and PULL, padding is left to onTouchEvent. REFRESHING opens the header fully,
		// and DONE hides it again.
		switch (state) {
		case RELEASE:
			arrowView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			hintView.setVisibility(View.VISIBLE);
			timeView.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			arrowView.startAnimation(rotateUpAnim);
			hintView.setText("松开刷新");
			Log.v("expandableListView", "当前状态，松开刷新");
			break;
		case PULL:
			progressBar.setVisibility(GONE);
			hintView.setVisibility(VISIBLE);
			timeView.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.VISIBLE);
			// The down rotation is needed only when coming back from RELEASE, where the arrow was
			// left turned up.
			if (reverseAnimPending) {
				reverseAnimPending = false;
				arrowView.clearAnimation();
				arrowView.startAnimation(rotateDownAnim);
				hintView.setText("下拉刷新");
			} else {
				hintView.setText("下拉刷新");
			}

			Log.v("expandableListView", "当前状态，下拉刷新");
			break;
		case REFRESHING:
			headerLayout.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.GONE);
			hintView.setText("正在刷新...");
			timeView.setVisibility(View.VISIBLE);
			Log.v("expandableListView", "当前状态,正在刷新...");
			break;
		case DONE:
			headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
			progressBar.setVisibility(GONE);
			arrowView.clearAnimation();
			// DONE resets the arrow image as well as clearing its rotation.
			arrowView.setImageResource(R.mipmap.xsearch_msg_pull_arrow_down);
			hintView.setText("下拉刷新");
			timeView.setVisibility(View.VISIBLE);
			Log.v("expandableListView", "当前状态，done");
			break;
		}

	}

	/**
	 * 初始化view视图
	 * 
	 * @param context
	 */
	private void initHeader(Context context) {
		setCacheColorHint(context.getResources()
				.getColor(R.color.transparent));
		inflater = LayoutInflater.from(context);
		headerLayout = (LinearLayout) inflater.inflate(
				R.layout.pull_to_refresh_header, null);
		arrowView = (ImageView) headerLayout
				.findViewById(R.id.pull_to_refresh_header_arrow);
		arrowView.setMinimumWidth(70);
		arrowView.setMinimumHeight(50);
		progressBar = (ProgressBar) headerLayout
				.findViewById(R.id.pull_to_refresh_header_progressbar);
		hintView = (TextView) headerLayout
				.findViewById(R.id.pull_to_refresh_header_hint_textview);
		timeView = (TextView) headerLayout
				.findViewById(R.id.pull_to_refresh_last_update_time_text);
		// The header has not been laid out yet, so it is measured here. Its measured height sets
		// the hiding padding and the pull thresholds.
		measureView(headerLayout);
		headerHeight = headerLayout.getMeasuredHeight();
		headerWidth = headerLayout.getMeasuredWidth();

		// A negative top padding equal to the height hides the header above the first row.
		headerLayout.setPadding(0, -1 * headerHeight, 0, 0);

		headerLayout.invalidate();

		Log.v("size", "width:" + headerWidth + " height:" + headerHeight);
		// The header is not selectable and takes list position 0, which the firstItemIndex checks
		// rely on.
		addHeaderView(headerLayout, null, false);
		// Another setOnScrollListener call would replace this one and stop both the firstItemIndex
		// updates and load-more.
		setOnScrollListener(this);

		rotateUpAnim = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnim.setInterpolator(new LinearInterpolator());
		rotateUpAnim.setDuration(250);
		rotateUpAnim.setFillAfter(true);
		rotateDownAnim = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnim.setInterpolator(new LinearInterpolator());
		rotateDownAnim.setDuration(200);
		rotateDownAnim.setFillAfter(true);
		state = DONE;
		// Refresh stays off until setonRefreshListener turns it on.
		refreshEnabled = false;

	}

	/**
	 * 测量视图
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A parent spec of 0 means UNSPECIFIED, so the width is unconstrained unless the params
		// give a fixed size.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed positive height is measured exactly; MATCH_PARENT, WRAP_CONTENT and 0 are
		// measured without a constraint.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 设置下拉刷新监听
	 * 
	 * @param refreshListener
	 */
	public void setonRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// Setting any listener, even null, turns on pull handling.
		refreshEnabled = true;
	}

	/**
	 * 通知方法，当刷新时需要调用
	 */
	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * 设置适配器
	 * 
	 * @param adapter
	 */
	public void setAdapter(BaseExpandableListAdapter adapter) {
		// The label takes the current time whenever an adapter is set; onRefreshComplete does not
		// change it.
		String updateTime = "最近更新:" + dateFormat.format(new Date());
		timeView.setText(updateTime);
		super.setAdapter(adapter);
	}

	/**
	 * 刷新完成：头部回到done状态并收起
	 */
	public void onRefreshComplete() {
		// Collapses the header through the DONE case. Without this call after a refresh, the
		// header stays open and touches no longer change the state.
		state = DONE;
		updateHeaderState();
	}

	/**
	 * 设置第一个可见条目的位置
	 * 
	 * @param index
	 */
	public void setFirstItemIndex(int index) {
		// Replaces the value onScroll keeps, which decides whether a pull may start.
		firstItemIndex = index;
	}

	/**
	 * 设置加载更多数据的监听
	 * 
	 * @param loadMoreListener
	 */
	public void setLoadMoreDateLinstener(LoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	public int getFirstItemIndex() {
		return firstItemIndex;
	}

}
