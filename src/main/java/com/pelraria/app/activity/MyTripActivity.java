/*
 * Shows order history fetched page by page from "/service/order/history" in a pull-to-refresh list
 * that loads more as it is scrolled. pageNum is the shared cursor: loadNextPage advances it,
 * onResponse replaces the list on page 1 and appends on later pages, and onMessage steps it back
 * when a request fails. The length of each returned page decides whether scroll loading stays on.
 * Tapping a row opens a screen chosen by the order's status code, and onNewIntent reloads from the
 * first page.
 */
package com.pelraria.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.pelraria.app.R;
import com.pelraria.app.adapter.OrderListAdapter;
import com.pelraria.app.http.ApiClient;
import com.pelraria.app.model.Order;
import com.pelraria.app.pullrefresh.PullToRefreshListView;
import com.pelraria.app.util.NetworkUtil;
import com.pelraria.app.util.PreferenceHelper;
import com.pelraria.app.util.RequestParams;
import com.pelraria.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTripActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	TextView titleView;

	LinearLayout reloadLayout;

	LinearLayout noDataLayout;

	PullToRefreshListView pullRefreshListView;

	ListView listView;

	OrderListAdapter adapter;

	/**
	 * Rows for the adapter; onResponse clears them only for page 1, appends on later pages, then
	 * notifies the adapter.
	 */
	ArrayList<Order> orders = new ArrayList<Order>();

	int pageNum = 1; // 当前数据的页码

	/**
	 * Cleared once a page comes back shorter than 10 rows or empty, and set again by a full page;
	 * scroll loading is switched along with it.
	 */
	boolean hasMore = true;

	public void initViews() {
		titleView = (TextView) findViewById(R.id.title_textView);
		titleView.setText(getResources().getString(R.string.my_trip));

		reloadLayout = (LinearLayout) findViewById(R.id.reload_layout_view);
		reloadLayout.setOnClickListener(this);
		noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout_view);
		findViewById(R.id.back_imageView).setOnClickListener(this);

		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		listView = pullRefreshListView.getRefreshableView();
		// More rows load when the list is scrolled to its end rather than by a pull-up gesture;
		// onResponse turns scroll loading off when the last page arrives.
		pullRefreshListView.setPullLoadEnabled(false);
		pullRefreshListView.setScrollLoadEnabled(true);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.small_gray)));
		listView.setDividerHeight(1);
		listView.setVerticalScrollBarEnabled(false);
		pullRefreshListView
				.setOnRefreshListener(new MyTripRefreshListener(this));

		adapter = new OrderListAdapter(this, orders);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	final void loadNextPage() {
		// Advanced before the request so loadOrders sends the next page number; onMessage steps it
		// back if that request fails.
		pageNum = pageNum + 1;
		loadOrders();
	}

	/**
	 * The page size of 10 must match the short-page check in onResponse. If they differ,
	 * paging stops early or never stops.
	 */
	final void loadOrders() {

		HashMap<String, String> params = RequestParams.create();
		params.put("pageNum", String.valueOf(pageNum));
		params.put("pageSize", String.valueOf(10));

		ApiClient.getInstance().sendActivityRequest(
				Request.Method.GET, "/service/order/history", params,
				null, this, true);
	}

	@Override
	public void onResponse(JSONObject json, String tag) {
		super.onResponse(json, tag);
		// Only code 200 fills the list and 201 shows the no-data view; any other code changes no
		// view but still ends the refresh indicators below.
		int code = json.optInt("code");
		if (code == 200) {
			JSONArray datas = json.optJSONArray("data");
			int size = datas.length();
			if (size > 0) {

				noDataLayout.setVisibility(View.GONE);
				reloadLayout.setVisibility(View.GONE);
				pullRefreshListView.setVisibility(View.VISIBLE);

				// Page 1 replaces the list, so a reload or refresh does not duplicate rows; later
				// pages append.
				if (pageNum == 1)
					orders.clear();

				for (int i = 0; i < size; i++) {
					JSONObject data = datas.optJSONObject(i);
					orders.add(new Order(data));
				}

				adapter.notifyDataSetChanged();

				// a page shorter than the page size is the last one
				if (size < 10) {
					// For example, 7 rows on page 2 end paging, while 10 rows keep scroll loading
					// on, so the next scroll asks for page 3.
					hasMore = false;
					pullRefreshListView.setScrollLoadEnabled(false);
				} else {
					hasMore = true;
					pullRefreshListView.setScrollLoadEnabled(true);
				}

			} else {
				// An empty first page means there are no orders at all; an empty later page means
				// the previous page was exactly full and paging is over.
				if (pageNum == 1) {
					noDataLayout.setVisibility(View.VISIBLE);
					reloadLayout.setVisibility(View.GONE);
					pullRefreshListView.setVisibility(View.GONE);
				} else {
					hasMore = false;
					pullRefreshListView.setScrollLoadEnabled(false);
				}
			}
		} else if (code == 201) {
			noDataLayout.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			pullRefreshListView.setVisibility(View.GONE);
		}

		// Both indicators are ended because the request may have come from a pull-down refresh or
		// a scroll load, and this runs for every response code.
		pullRefreshListView.onPullUpRefreshComplete();
		pullRefreshListView.onPullDownRefreshComplete();
	}

	@Override
	public void onMessage(String msg, String tag) {
		super.onMessage(msg, tag);
		// A failed next page is asked for again by the next scroll load.
		if (pageNum > 1)
			pageNum = pageNum - 1;
		pullRefreshListView.onPullUpRefreshComplete();
		pullRefreshListView.onPullDownRefreshComplete();
		ToastUtil.showToast(this, msg);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Resets to page 1 so the response replaces the list; without a connection the reload view
		// stays up for another try.
		case R.id.reload_layout_view:
			if (NetworkUtil.isNetworkAvailable(getBaseContext())) {
				showLoading("");
				pageNum = 1;
				loadOrders();
			} else {
				pullRefreshListView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				reloadLayout.setVisibility(View.VISIBLE);
				ToastUtil.showToast(this, getResources().getString(
						R.string.no_internet));
			}
			break;
		case R.id.back_imageView:
			this.finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_trip);

		initViews();

		// Without a connection only the reload view is shown, and tapping it retries through
		// onClick.
		if (NetworkUtil.isNetworkAvailable(getBaseContext())) {
			showLoading("");
			loadOrders();
		} else {
			pullRefreshListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			reloadLayout.setVisibility(View.VISIBLE);
			ToastUtil.showToast(this,
					getResources().getString(R.string.no_internet));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		Intent intent = null;
		Order order = orders.get(position);
		// Status 0 opens payment, waiting, active, refunded and cancelled states open the order
		// detail, 401 and 402 open the comment screen, and 500 opens the trip detail; any other
		// status, such as 205, opens nothing because intent stays null.
		switch (order.getStatus()) {
		case 0:
			intent = new Intent(this, OrderPayActivity.class);
			intent.putExtra("order_id", order.getOrderId());
			intent.putExtra("is_from_trip", true);
			break;
		case 9: // 已取消
		case 200:
		case 201: // 待乘车
		case 202:
		case 203:
		case 204:
		case 300: // 已退票
		case 301: // 已退票
		case 302: // 已退票
		case 303: // 已失效
		case 304: // 已退票
		case 305: // 退票中
		case 400: { // 乘车中
			intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra("order_id", order.getOrderId());
			intent.putExtra("is_from_trip", true);
			break;
		}
		case 401:
		case 402: { // 待评价
			// The comment screen gets the whole order through the stored "order_info" preference
			// rather than an order_id extra, so it is written before that activity starts.
			PreferenceHelper.putValue(this, "order_info", order.getJson()
					.toString());
			intent = new Intent(this, CommentActivity.class);
			intent.putExtra("is_from_trip", true);
			break;
		}
		case 500: // 已结束
		{
			// Unlike the other targets, this one is not given the is_from_trip flag.
			intent = new Intent(this, TripDetailActivity.class);
			intent.putExtra("order_id", order.getOrderId());
			break;
		}
		}
		if (intent != null)
			startActivity(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// When an intent reaches this existing instance, the list reloads from page 1 and scrolls
		// to the top; scroll loading stays off until onResponse decides from the page length.
		if (NetworkUtil.isNetworkAvailable(getBaseContext())) {
			pageNum = 1;
			listView.setSelectionAfterHeaderView();
			pullRefreshListView.setScrollLoadEnabled(false);
			loadOrders();
		} else {
			ToastUtil.showToast(this, "数据刷新失败");
		}
	}

}
