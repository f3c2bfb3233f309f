/*
 * Shows the user's red packets in a pull-to-refresh list and lets the user claim unclaimed ones.
 * Pages of ten are fetched with GET /service/bonus/get and appended to dataList, which the adapter
 * renders. pageNum tracks the page last asked for. Tapping an item with status 0 records its
 * position and POSTs /service/bonus/recharge; a 200 reply marks that item claimed and lowers the
 * app-wide bonus count by one. Both replies arrive in onResponse, which tells them apart by URL,
 * and the first onResume starts the initial load.
 */
package com.pelraria.app.activity;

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
import com.pelraria.app.adapter.RedPacketAdapter;
import com.pelraria.app.base.BaseApplication;
import com.pelraria.app.http.ApiClient;
import com.pelraria.app.model.Payment;
import com.pelraria.app.pullrefresh.PullToRefreshListView;
import com.pelraria.app.util.NetworkUtil;
import com.pelraria.app.util.RequestParams;
import com.pelraria.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的红包类
 */
public class RedPacketActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private TextView titleView; // 头部标题
	/**
	 * Raw list of Payment objects that the adapter shares, so it is cleared and filled in place
	 * and each change is followed by notifyDataSetChanged.
	 */
	ArrayList dataList = new ArrayList(); // 数据源
	int pageNum = 1; // 当前页码
	private ListView listView; // pull的listview
	RedPacketAdapter adapter; // listview适配器
	/**
	 * Guards onResume so the automatic first load runs only once per activity instance.
	 */
	private boolean loaded = false; // 是否已加载过
	LinearLayout reloadLayout;
	LinearLayout noDataLayout;
	/**
	 * Position of the item being claimed, or -1; onItemClick sets it before the request so the
	 * success reply knows which row to mark.
	 */
	private int selectedPosition = -1;
	boolean hasMore = true; // 是否有更多数据
	PullToRefreshListView pullRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_packets);
		initViews();

	}

	public void initViews() {
		titleView = (TextView) findViewById(R.id.title_textView);
		titleView.setText(getResources().getString(R.string.my_envelope));
		reloadLayout = (LinearLayout) findViewById(R.id.reload_layout_view);
		noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout_view);
		findViewById(R.id.back_imageView).setOnClickListener(this);
		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		listView = pullRefreshListView.getRefreshableView();
		// Both load modes start off; onResponse turns scroll loading on only after a full page of
		// ten arrives.
		pullRefreshListView.setPullLoadEnabled(false);
		pullRefreshListView.setScrollLoadEnabled(false);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setDivider(null);
		listView.setVerticalScrollBarEnabled(false);
		pullRefreshListView
				.setOnRefreshListener(new RedPacketRefreshListener(this));
		adapter = new RedPacketAdapter(this, dataList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void receiveBonus(String bonusId) {
		// The loading indicator is shown only when a request actually goes out; the reply is
		// handled in onResponse under the same URL.
		if (NetworkUtil.isNetworkAvailable(getBaseContext())) {
			showLoading("");
			HashMap<String, String> map = RequestParams.create();
			map.put("bonusId", String.valueOf(bonusId));
			ApiClient.getInstance().sendActivityRequest(
					Request.Method.POST,
					"/service/bonus/recharge", map, null,
					RedPacketActivity.this, true);
		} else {
			ToastUtil.showToast(this, getResources().getString(
					R.string.no_internet));
		}
	}

	final void loadPage() {
		HashMap<String, String> map = RequestParams.create();
		map.put("pageNum", String.valueOf(pageNum));
		// Page size is fixed at 10, and onResponse compares the returned count against the same 10
		// to decide whether more pages exist.
		map.put("pageSize", String.valueOf(10));
		ApiClient.getInstance().sendActivityRequest(
				Request.Method.GET,
				"/service/bonus/get", map, null,
				RedPacketActivity.this, true);
	}

	final void loadNextPage() {
		// pageNum is advanced before the request, so onResponse sees which page the reply belongs
		// to and clears the list only for page 1.
		pageNum += 1;
		loadPage();
	}

	@Override
	public void onMessage(String error, String url) {
		super.onMessage(error, url);
		// A failed next page is asked for again by the next pull-up.
		if (url.equals("/service/bonus/get") && pageNum > 1)
			pageNum -= 1;
		// Both refresh indicators are reset whichever request failed, since either gesture or a
		// claim may have started it.
		pullRefreshListView.onPullUpRefreshComplete();
		pullRefreshListView.onPullDownRefreshComplete();
		ToastUtil.showToast(this, error);
	}

	@Override
	public void onResponse(JSONObject response, String url) {
		super.onResponse(response, url);
		int code = response.optInt("code");
		if (url.equals("/service/bonus/recharge")) {
			if (code == 200) {
				if (selectedPosition != -1)
					((Payment) dataList.get(selectedPosition)).setStatus(1);
				ToastUtil.showToast(this, "领取成功");
				adapter.notifyDataSetChanged();
				// The shared bonus count is lowered by exactly one per successful claim.
				BaseApplication.getInstance().setBonusCount(
						BaseApplication.getInstance().getBonusCount() - 1);
			} else {
				ToastUtil.showToast(this, response.optString("msg"));
			}
		} else {
			switch (code) {
			case 200:
				JSONArray array = response.optJSONArray("data");
				int size = array != null ? array.length() : 0;
				// A first-page reply replaces the list only when it carries items; an empty first
				// page swaps in the no-data view instead.
				if (size > 0) {
					if (pageNum == 1)
						dataList.clear();
					for (int i = 0; i < size; i++) {
						JSONObject object = array.optJSONObject(i);
						Payment redPacket = new Payment(object);
						dataList.add(redPacket);
					}
					adapter.notifyDataSetChanged();
					// Example: a page of 7 items means the server ran out, so hasMore turns false
					// and scroll loading stops; exactly 10 keeps it on, and an empty next page
					// turns it off later.
					if (size < 10) {
						hasMore = false;
						pullRefreshListView.setScrollLoadEnabled(false);
					} else {
						hasMore = true;
						pullRefreshListView.setScrollLoadEnabled(true);
					}
				} else {
					if (pageNum == 1) {
						pullRefreshListView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						reloadLayout.setVisibility(View.GONE);
					} else {
						hasMore = false;
						pullRefreshListView.setScrollLoadEnabled(false);
					}
				}
				break;
			// 201 shows the empty view and 300 shows the reload view; any other code leaves the
			// views as they are.
			case 201:
				pullRefreshListView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				break;
			case 300:
				pullRefreshListView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				reloadLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			pullRefreshListView.onPullUpRefreshComplete();
			pullRefreshListView.onPullDownRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_imageView:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {

		Payment redPacket = (Payment) dataList.get(position);
		// Status 0 is claimable, 1 already claimed and 2 expired; any other value is ignored.
		switch (redPacket.getStatus()) {
		case 0:
			selectedPosition = position;
			receiveBonus(redPacket.getId());
			break;
		case 1:
			ToastUtil.showToast(this, "莫要贪心哦,你已领取了!");
			break;
		case 2:
			ToastUtil.showToast(this, "抱歉,该红包已过期!");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!loaded) {
			if (NetworkUtil.isNetworkAvailable(getBaseContext())) {
				showLoading("");
				loadPage();
			} else {
				pullRefreshListView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				reloadLayout.setVisibility(View.VISIBLE);
				ToastUtil.showToast(this, getResources().getString(
						R.string.no_internet));
			}
			// Set even after the offline branch, so later resumes do not retry automatically and
			// the reload view stays up.
			loaded = true;
		}
	}
}
