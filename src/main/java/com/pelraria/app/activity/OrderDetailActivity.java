/*
 * Shows one ticket fetched from "/service/order/getOrder" for the order_id extra and offers
 * refund, vehicle info and vehicle-following actions. onCreate reads the launch extras, builds the
 * views and requests the order. onResponse passes the data to bindOrder, which fills the views and
 * keeps allowRefund, the station names and shiftId for the click handlers. statusText produces the
 * status label and, for waiting and in-progress statuses, also reveals the follow views and
 * possibly the refund button. The back button and the back key both go through goBack, whose
 * target depends on the is_from_trip and is_from_order extras.
 */
package com.pelraria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.pelraria.app.R;
import com.pelraria.app.base.ApiConfig;
import com.pelraria.app.http.ApiClient;
import com.pelraria.app.util.AppSettings;
import com.pelraria.app.util.NetworkUtil;
import com.pelraria.app.util.RequestParams;
import com.pelraria.app.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity {

	private TextView refundTextView;
	private TextView titleView;
	private TextView startStationView;
	private TextView endStationView;
	private ImageView shiftImageView;
	private TextView seatView;
	private TextView shiftNameView;
	private TextView plateView;
	private TextView priceView;
	private TextView orderNumView;
	private TextView orderTimeView;
	private TextView orderStatusView;

	/**
	 * Stays -1 until an order is bound, or if the response has no shiftId; the car-info link and
	 * the follow screen receive it unchanged.
	 */
	private int shiftId = -1;

	private String orderId;

	private LinearLayout mainLayout;
	private LinearLayout reloadLayout;

	/**
	 * Set from the is_from_trip extra; it gates the refund button and, together with fromOrder,
	 * decides where goBack returns.
	 */
	private boolean fromTrip = false;

	private boolean fromOrder = false;

	/**
	 * Taken from the order's allowRefund field, false when absent.
	 */
	private boolean allowRefund = false;

	String startStation, endStation;

	/**
	 * Maps a status code to its label; for statuses 200 to 204 and 400 it also shows the follow
	 * views, plus the refund button when the screen was opened from the trip list and refunds are
	 * allowed. Unlisted codes give an empty label, and views are only shown here, never hidden.
	 */
	@SuppressWarnings("incomplete-switch")
	private String statusText(int status) {
		String text = "";
		switch (status) {
		case 0:
			text = "待支付";
			break;
		case 9:
			text = "已取消";
			break;
		case 202:
		case 203:
		case 204:
		case 200:
		case 201:
			if (fromTrip && allowRefund) {
				refundTextView.setVisibility(View.VISIBLE);
			}
			showFollowViews();
			text = "待乘车";
			break;
		case 300:
		case 301: // 已退票
		case 302: // 已退票
		case 304: // 已退票
			text = "已退票";
			break;
		case 305:
			text = "退票中";
			break;
		case 303: // 已失效
			text = "已失效";
			break;
		case 205:
			text = "支付中";
			break;
		case 400:
			if (fromTrip && allowRefund) {
				refundTextView.setVisibility(View.VISIBLE);
			}
			showFollowViews();
			text = "行程中";
			break;
		case 401: // 待评价
		case 402:
			text = "待评价";
			break;
		case 500:
			text = "已完成";
			break;
		}
		return text;
	}

	private void bindOrder(JSONObject json) {
		// Must be set before statusText runs below, because statusText reads it to decide on the
		// refund button.
		allowRefund = json.optBoolean("allowRefund", false);
		startStation = json.optString("startStationName");
		startStationView.setText(json.optString("startStationName"));
		endStation = json.optString("endStationName");
		endStationView.setText(json.optString("endStationName"));
		seatView.setText(json.optString("seatNo"));
		shiftNameView.setText(json.optString("shiftName"));
		plateView.setText(json.optString("carLicense"));
		// A missing fee leaves only the currency sign, since optString returns an empty string.
		priceView.setText("￥" + json.optString("fee"));
		// The order number shown is the id from the launch intent, not a field of the response.
		orderNumView.setText(orderId);
		orderTimeView.setText(json.optString("createTime"));
		orderStatusView.setText(statusText(json.optInt("status")));
		// The image is requested only when aliasPic is non-empty; otherwise the image view is left
		// as laid out.
		if (!TextUtils.isEmpty(json.optString("aliasPic"))) {
			ApiClient.getInstance().loadImage(shiftImageView,
					json.optString("aliasPic"));
		}
		shiftId = json.optInt("shiftId", -1);
	}

	/**
	 * Offline, the reload view replaces the main content, and tapping it calls this again.
	 */
	private void loadOrder() {
		if (NetworkUtil.isNetworkAvailable(getBaseContext())) {
			showLoading("");
			HashMap<String, String> params = RequestParams.create();
			params.put("orderId", String.valueOf(orderId));

			ApiClient.getInstance().sendActivityRequest(
					Request.Method.GET, "/service/order/getOrder",
					params, null, this, true);
		} else {
			ToastUtil.showToast(this,
					getResources().getString(R.string.no_internet));
			reloadLayout.setVisibility(View.VISIBLE);
			mainLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Not from the trip list: opens MainActivity. From the trip list with is_from_order: reopens
	 * MyTripActivity with FLAG_ACTIVITY_CLEAR_TOP. From the trip list alone: just finishes,
	 * returning to the screen below.
	 */
	private void goBack() {

		if (!fromTrip) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		} else {
			if (fromOrder) {
				Intent intent = new Intent(this, MyTripActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		this.finish();

	}

	private void showFollowViews() {
		findViewById(R.id.follow_top_line).setVisibility(View.VISIBLE);
		findViewById(R.id.follow_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.follow_top_bottom).setVisibility(View.VISIBLE);
	}

	public void initViews() {
		refundTextView = (TextView) findViewById(R.id.refund_textView);
		titleView = (TextView) findViewById(R.id.title_textView);
		startStationView = (TextView) findViewById(R.id.start_textView);
		endStationView = (TextView) findViewById(R.id.end_textView);
		shiftImageView = (ImageView) findViewById(R.id.shift_imageView);
		seatView = (TextView) findViewById(R.id.seat_textView);
		findViewById(R.id.car_information).setOnClickListener(this);
		// The car info entry is shown only when the app setting enables it.
		if (AppSettings.getInstance().getCarInfoShow()) {
			findViewById(R.id.car_information).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.car_information).setVisibility(View.GONE);
		}
		shiftNameView = (TextView) findViewById(R.id.shift_name_textView);
		plateView = (TextView) findViewById(R.id.num_textView);
		priceView = (TextView) findViewById(R.id.price_textView);
		findViewById(R.id.follow_layout).setOnClickListener(this);
		orderNumView = (TextView) findViewById(R.id.order_num_value);
		orderTimeView = (TextView) findViewById(R.id.order_time_value);
		orderStatusView = (TextView) findViewById(R.id.order_status_value);
		reloadLayout = (LinearLayout) findViewById(R.id.reload_layout_view);
		reloadLayout.setOnClickListener(this);
		mainLayout = (LinearLayout) findViewById(R.id.main_layout_view);
		findViewById(R.id.back_imageView).setOnClickListener(this);
		refundTextView.setOnClickListener(this);
	}

	@Override
	public void onMessage(String msg, String tag) {
		super.onMessage(msg, tag);
		// Only a failed order fetch swaps in the reload view; other failures just show the toast.
		if (tag.equals("/service/order/getOrder")) {
			reloadLayout.setVisibility(View.VISIBLE);
			mainLayout.setVisibility(View.GONE);
		}
		ToastUtil.showToast(this, msg);
	}

	@Override
	public void onResponse(JSONObject json, String tag) {
		super.onResponse(json, tag);
		// Matched by tag against the request path used in loadOrder; the main view is shown before
		// the data is bound.
		if (tag.equals("/service/order/getOrder")) {
			reloadLayout.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
			bindOrder(json.optJSONObject("data"));
		}
	}

	@Override
	public void onClick(View view) {
		// Each action reuses this screen's launch intent with a new target class, so order_id,
		// is_from_trip and is_from_order go along with any added extras.
		Intent intent = getIntent();
		switch (view.getId()) {
		case R.id.reload_layout_view:
			loadOrder();
			break;
		case R.id.refund_textView:
			intent.setClass(this, RefundReasonActivity.class);
			startActivity(intent);
			break;
		case R.id.car_information:
			intent.setClass(this, WebViewActivity.class);
			// Base URL plus the configured car info path plus the shiftId query, for example
			// ending in "?shiftId=-1" when tapped before the order has loaded.
			intent.putExtra("webUrl", ApiConfig.baseUrl
					+ AppSettings.getInstance().getCarInfoLink() + "?shiftId="
					+ shiftId);
			startActivity(intent);
			break;
		case R.id.follow_layout:
			intent.setClass(this, FollowCarActivity.class);
			intent.putExtra("shift_Id", shiftId);
			intent.putExtra("startStation", startStation);
			intent.putExtra("endStation", endStation);
			startActivity(intent);
			break;
		case R.id.back_imageView:
			goBack();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read before loadOrder, which sends orderId; a missing order_id is sent as the
		// text "null" by String.valueOf.
		orderId = getIntent().getStringExtra("order_id");
		fromTrip = getIntent().getBooleanExtra("is_from_trip", false);
		fromOrder = getIntent().getBooleanExtra("is_from_order", false);
		setContentView(R.layout.activity_order_detail);

		initViews();

		titleView.setText("车票详情");
		loadOrder();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs goBack and returns without calling super, so the default back-key handling is not
		// started as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
