/*
 * Lets the user pick a boarding and an alighting station on one route and buy a ticket for that
 * stretch. Route id, name and end stations come from the intent. The route's stations are fetched
 * from /service/station/get, together with the user's coordinates, into the stations list that
 * StationLineAdapter renders. The adapter tracks the chosen start and end indices and calls back
 * through StateListener, where onFlagChanged recomputes the fare. Buying checks the selection and
 * the login, then POSTs /service/ticket/station/order; a 200 reply opens the payment screen and
 * sets pendingPayment so the selection is cleared on return.
 */
package com.pelraria.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.baidu.location.LocationClient;
import com.pelraria.app.R;
import com.pelraria.app.adapter.StationLineAdapter;
import com.pelraria.app.base.BaseApplication;
import com.pelraria.app.http.ApiClient;
import com.pelraria.app.listener.StateListener;
import com.pelraria.app.model.Station;
import com.pelraria.app.pullrefresh.PullToRefreshListView;
import com.pelraria.app.util.AppSettings;
import com.pelraria.app.util.NetworkUtil;
import com.pelraria.app.util.PreferenceHelper;
import com.pelraria.app.util.RequestParams;
import com.pelraria.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从站点上车
 */
public class StationLineActivity extends BaseActivity implements StateListener {

	private RelativeLayout bottomLayout;
	TextView startStationView;
	TextView endStationView;
	private TextView totalMoneyView;
	TextView priceView;
	PullToRefreshListView pullRefreshListView;
	ListView listView;
	private StationLineAdapter adapter;
	private String name;
	private String startStation;
	private String endStation;
	TextView titleView;
	private LinearLayout reloadLayout;
	private RelativeLayout noShiftLayout;
	/**
	 * Route id from the intent, -1 when absent; it is sent with both the station request and the
	 * order request.
	 */
	private int pathId;
	List stations = new ArrayList();
	/**
	 * Compared against the chosen start index; a start at or before it is refused on purchase.
	 */
	private int currentStationIndex = -1;
	/**
	 * Last code from the station request; 200 is passed to the adapter when a shift is running.
	 */
	private int code = -1; // 开班标识码表
	/**
	 * Set when an order succeeds; onResume consumes it to reset the selection after the payment
	 * screen.
	 */
	private boolean pendingPayment = false; // 是否有进行中的支付
	// 经纬度
	private double longitude;
	/**
	 * Coordinates captured in loadStations and sent again by submitOrder.
	 */
	private double latitude;
	BaseApplication app;
	// 定位类
	private LocationClient locationClient;
	// 获取站点任务
	Runnable loadTask = new StationLineRefreshRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (BaseApplication) getApplication();
		locationClient = app.locationClient;
		setContentView(R.layout.activity_station_line);
		name = getIntent().getStringExtra("name");
		pathId = getIntent().getIntExtra("pathId", -1);
		startStation = getIntent().getStringExtra("startStation");
		endStation = getIntent().getStringExtra("endStation");
		initViews();
		fillHeader();
		if (NetworkUtil.isNetworkAvailable(getBaseContext())) {
			showLoading("");
			// The first load is delayed 500 ms through the shared handler rather than run inline.
			handler.postDelayed(loadTask, 500);
		} else {
			pullRefreshListView.setVisibility(View.GONE);
			reloadLayout.setVisibility(View.VISIBLE);
			ToastUtil.showToast(this, getResources().getString(
					R.string.no_internet));
		}
	}

	/**
	 * 跳转页面
	 */
	private void startActivityWith(Class targetActivity, String insurance) {
		Intent intent = new Intent(this, targetActivity);
		// A null insurance adds no extras; any non-null value, even an empty one, is added
		// together with is_from_station=true.
		if (insurance != null) {
			intent.putExtra("insurance", insurance);
			intent.putExtra("is_from_station", true);
		}
		startActivity(intent);
	}

	/**
	 * 解析根据开班返回的站点对象
	 */
	private void parseStations(JSONObject response) {
		// A missing data or stations entry raises NullPointerException, which is caught below
		// along with JSON errors and only logged.
		try {
			code = response.optInt("code");
			JSONObject data = response.optJSONObject("data");
			if (code == 200) {
				bottomLayout.setVisibility(View.VISIBLE);
				noShiftLayout.setVisibility(View.VISIBLE);
				pullRefreshListView.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				// stations is cleared and refilled in place because the adapter holds the same
				// list.
				stations.clear();
				JSONArray stationsArray = data.optJSONArray("stations");
				int size = stationsArray.length();
				for (int i = 0; i < size; i++) {
					stations.add(new Station(stationsArray.getJSONObject(i)));
				}
				// Without a running shift, the stations still show, but the buy bar is hidden and
				// the server message is shown.
				if (data.optBoolean("isRunningShift"))
					adapter.setStatus(code);
				else {
					ToastUtil.showToast(this, response.optString("msg"));
					bottomLayout.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				showPrice(AppSettings.getInstance().getStationPrice());
			} else {
				bottomLayout.setVisibility(View.GONE);
				noShiftLayout.setVisibility(View.GONE);
				pullRefreshListView.setVisibility(View.GONE);
				reloadLayout.setVisibility(View.VISIBLE);
				ToastUtil.showToast(this, response.optString("msg"));
			}
			pullRefreshListView.onPullDownRefreshComplete();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private void showPrice(String price) {
		// A null configured price falls back to 0.4, the same default that onFlagChanged uses.
		if (price == null) {
			price = "0.4";
		}

		priceView.setText("票价：" + price + "元/站");
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(
				priceView.getText().toString());
		// Colours characters 3 to 6, right after the three-character label; for price 0.4 the text
		// is 票价：0.4元/站 and exactly 0.4 is highlighted.
		stringBuilder.setSpan(new ForegroundColorSpan(Color
				.parseColor("#fffc00")), 3, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		priceView.setText(stringBuilder);
	}

	private void handleOrderResult(JSONObject response) {
		try {
			// The -1 default means a reply without a code matches no case and is ignored.
			switch (response.optInt("code", -1)) {
			case 200:
				// 下单成功
				startActivityWith(OrderPayActivity.class, "");
				PreferenceHelper.putValue(this, "order_info", response.optJSONObject("data").toString());
				// 标记是否有支付中的订单
				pendingPayment = true;
				break;
			case 201:
			case 300:
			case 350:
			case 351:
			case 401:
			case 304:
				// 下单失败
				ToastUtil.showToast(this, response.optString("msg"));
				break;
			case 500:
				// 下单失败
				ToastUtil.showToast(this, response.optString("msg"));
				break;
			case 800:
				// 需要登录
				startActivityWith(LoginActivity.class, null);
				break;
			default:
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCountChanged(int count) {
	}

	private void fillHeader() {
		titleView.setText(name);
		startStationView.setText(startStation);
		endStationView.setText(endStation);
	}

	final void loadStations() {
		// Reading the position here rather than in submitOrder ties the order to the coordinates
		// used for the last station list.
		latitude = app.getLatitude();
		longitude = app.getLongitude();
		HashMap<String, String> map = RequestParams.create();
		map.put("pathId", String.valueOf(pathId));
		// 定位到的经度纬度
		map.put("latitude", String.valueOf(latitude));
		map.put("longitude", String.valueOf(longitude));
		ApiClient.getInstance().sendActivityRequest(
				Request.Method.GET,
				"/service/station/get", map, null,
				StationLineActivity.this, true);

	}

	/**
	 * 提交订单
	 */
	private void submitOrder() {
		showLoading("");
		requestParams = RequestParams.create();
		requestParams.put("pathId", String.valueOf(pathId));
		// These are the adapter's current indices; onClick has already checked that both are set
		// and in order.
		requestParams.put("startStationIndex", String.valueOf(adapter.getStartPosition()));
		requestParams.put("endStationIndex", String.valueOf(adapter.getEndPosition()));
		// 定位到的经度纬度
		requestParams.put("latitude", String.valueOf(latitude));
		requestParams.put("longitude", String.valueOf(longitude));
		ApiClient.getInstance().sendActivityRequest(
				Request.Method.POST,
				"/service/ticket/station/order", requestParams, null,
				StationLineActivity.this, true);

	}

	@Override
	public void onMessage(String error, String url) {
		super.onMessage(error, url);
		if (url.equals("/service/station/get")) {
			bottomLayout.setVisibility(View.GONE);
			noShiftLayout.setVisibility(View.GONE);
			pullRefreshListView.setVisibility(View.GONE);
			reloadLayout.setVisibility(View.VISIBLE);
			pullRefreshListView.onPullDownRefreshComplete();
			ToastUtil.showToast(this, error);
		} else if (url.equals("/service/ticket/station/order")) {
			ToastUtil.showToast(this, error);
		}

	}

	@Override
	public void onResponse(JSONObject response, String url) {
		super.onResponse(response, url);
		if (url.equals("/service/station/get")) {
			parseStations(response);
		} else if (url.equals("/service/ticket/station/order")) {
			handleOrderResult(response);
		}
	}

	public void initViews() {
		titleView = (TextView) findViewById(R.id.title_textView);
		startStationView = (TextView) findViewById(R.id.start_textView);
		endStationView = (TextView) findViewById(R.id.end_textView);
		priceView = (TextView) findViewById(R.id.price_textView);
		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		listView = pullRefreshListView.getRefreshableView();
		pullRefreshListView.setPullLoadEnabled(false);
		pullRefreshListView.setScrollLoadEnabled(false);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setDivider(null);
		listView.setVerticalScrollBarEnabled(false);
		pullRefreshListView
				.setOnRefreshListener(new StationLineRefreshListener(this));
		adapter = new StationLineAdapter(this, stations);
		adapter.setCallback(this);
		listView.setAdapter(adapter);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout_view);
		noShiftLayout = (RelativeLayout) findViewById(R.id.no_shift_layout);
		reloadLayout = (LinearLayout) findViewById(R.id.reload_layout_view);
		reloadLayout.setOnClickListener(this);
		findViewById(R.id.back_imageView).setOnClickListener(this);
		totalMoneyView = (TextView) findViewById(R.id.total_money_textView);
		findViewById(R.id.buy_ticket_textView).setOnClickListener(this);
	}

	@Override
	public void onFlagChanged(boolean isInitial) {
		// isInitial resets the total. Otherwise total = (end − start) × per-station price; for
		// example, start 2 and end 5 at 0.4 give 3 × 0.4 = 1.2, shown through priceFormat.
		if (isInitial) {
			totalMoneyView.setText("￥0.0");
		} else {
			double totalMoney = 0;

			if (AppSettings.getInstance().getStationPrice() == null) {
				totalMoney = (adapter.getEndPosition() - adapter.getStartPosition())
						* 0.4;
			} else {
				totalMoney = (adapter.getEndPosition() - adapter.getStartPosition())
						* Double.parseDouble(AppSettings.getInstance()
								.getStationPrice());
			}

			totalMoneyView.setText("￥" + priceFormat.format(totalMoney));
		}
	}

	@Override
	public void onDone() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_imageView:
			finish();
			break;
		case R.id.buy_ticket_textView:
			// 先判上下车位置
			if (adapter.getStartPosition() == -1) {
				ToastUtil.showToast(StationLineActivity.this, "请选择起始站点");
				return;
			} else if (adapter.getEndPosition() == -1) {
				ToastUtil.showToast(StationLineActivity.this, "请选择下车站点");
				return;
			} else if (!(currentStationIndex < adapter.getStartPosition() && adapter
					.getStartPosition() < adapter.getEndPosition())) {
				ToastUtil.showToast(StationLineActivity.this, "车已经过了您的起始站点");
				return;
			} else if (BaseApplication.getInstance().getUserToken() == null) {
				startActivityWith(LoginActivity.class, null);
				ToastUtil.showToast(StationLineActivity.this, "请先登录");
				return;
			}
			submitOrder();
			break;
		case R.id.reload_layout_view:
			// Reload retries the station request directly, without the 500 ms delay used in
			// onCreate.
			if (NetworkUtil.isNetworkAvailable(getBaseContext())) {
				showLoading("");
				loadStations();
			} else {
				pullRefreshListView.setVisibility(View.GONE);
				reloadLayout.setVisibility(View.VISIBLE);
				ToastUtil.showToast(this, getResources().getString(
						R.string.no_internet));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs once per successful order: both indices return to -1 and the total resets to ￥0.0.
		if (pendingPayment) {
			adapter.setEndPosition(-1);
			adapter.setStartPosition(-1);
			adapter.notifyDataSetChanged();
			onFlagChanged(true);
			pendingPayment = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
