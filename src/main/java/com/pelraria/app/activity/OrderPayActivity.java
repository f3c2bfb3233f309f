/*
 * Runs the payment screen for a bus ticket order, either from order data stored in preferences or
 * by loading an existing order from the server. The balance, Alipay and WeChat toggles in onClick
 * keep payAmount and the selected checkboxes in step, and the pay button turns that choice into
 * payType and balanceFee. submitOrder posts the order; on success onResponse stores orderId (and
 * prepayId for WeChat) and doPay dispatches to the matching channel. Each server reply arrives in
 * onResponse or onMessage keyed by URL, and success ends in onReady or backToMain, which return to
 * MainActivity.
 */
package com.pelraria.app.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.pelraria.app.R;
import com.pelraria.app.base.ApiConfig;
import com.pelraria.app.base.BaseApplication;
import com.pelraria.app.listener.ReadyListener;
import com.pelraria.app.util.AppSettings;
import com.pelraria.app.util.NetworkUtil;
import com.pelraria.app.util.PreferenceHelper;
import com.pelraria.app.util.RequestParams;
import com.pelraria.app.util.ToastUtil;
import com.pelraria.app.http.ApiClient;
import com.pelraria.app.pay.AlipayHelper;
import com.pelraria.app.wxapi.WxPayHelper;
import com.pelraria.app.view.PayPopupWindow;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayActivity extends BaseActivity implements ReadyListener {
	
	private String orderId;
	private String prepayId;
	
	TextView titleView;
	JSONObject orderInfo;
	TextView priceView;
	TextView shiftIdView;
	TextView balanceView;
	TextView needPayView;
	TextView arriveView;
	TextView safeView;
	double totalFee;
	double balance;
	double payAmount;
	ImageButton balanceCheckBox;
	ImageButton alipayCheckBox;
	ImageButton wechatCheckBox;
	private Button payButton;
	/**
	 * Built in onCreate with this activity passed in, so a finished Alipay payment can reach
	 * onReady.
	 */
	private OrderPayResultHandler payResultHandler;
	private int payType = -1;//100:支付宝  101:微信  200:余额  102 ：余额+支付宝  103 ：余额+微信
	/**
	 * Balance amount sent with the order: totalFee for balance-only, the whole balance for mixed
	 * payment, 0 for third-party only.
	 */
	private double balanceFee = 0;
	PayPopupWindow payConfirmDialog;
	private LinearLayout reloadLayout;
	private LinearLayout mainLayout;
	private TextView timeView;
	private String insuranceUrl = "";
	/**
	 * True when the intent extra is_from_station is set; chooses between reading stored order data
	 * and loading the order by id.
	 */
	private boolean fromStation = false;
	private int shiftId = 0;
	/**
	 * shiftId offered by a 202 reply; adopted only if the user confirms the interval dialog.
	 */
	private int pendingShiftId = 0;
	/**
	 * Shows the confirm popup with this activity as its listener, so its cancel_pay and ensure_pay
	 * buttons come back through onClick.
	 */
	private void showIntervalDialog(final int intervalTime) {
		String content = "本班次已无座,下一班为" + intervalTime + "分钟,是否继续购买?";
		payConfirmDialog = new PayPopupWindow(OrderPayActivity.this, content, this);
		payConfirmDialog.showAtLocation((View) findViewById(R.id.main_view), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Fills the views from totalFee, balance and payAmount, which callers must set first; only
	 * station names and minuteTime come from the order object.
	 */
	private void updateOrderInfo(JSONObject order) {
		
		priceView.setText(totalFee + "元");
		shiftIdView.setText(order.optString("startStationName") + " - " + order.optString("endStationName"));
		balanceView.setText(balance + "元");
		needPayView.setText(payAmount + "元");
		// With no balance the balance toggle is hidden, so payment can only use Alipay or WeChat.
		if (balance == 0.0) {
			balanceCheckBox.setVisibility(View.GONE);
		}
		// The insurance row is only clickable when the premium setting is on; otherwise it is
		// hidden.
		if (!AppSettings.getInstance().getPremium()) {
			findViewById(R.id.insurance_layout).setVisibility(View.GONE);
		}else {
			findViewById(R.id.insurance_layout).setOnClickListener(this);
		}
		if (order.optInt("minuteTime", 0) == 0) {
			timeView.setText("即将到站");
		}else {
			timeView.setText(order.optInt("minuteTime", 0) + "分钟");
		}
	}
	/**
	 * Uses the current payType and balanceFee set by the pay button, so it must run after that
	 * selection; the reply comes back to onResponse under this URL.
	 */
	private void submitOrder() {
		showLoading("");
		
		
		requestParams = RequestParams.create();
        requestParams.put("shiftId", String.valueOf(shiftId));
        requestParams.put("payType", String.valueOf(payType));
        requestParams.put("balanceFee", String.valueOf(balanceFee));
        requestParams.put("body", "UBUS订单支付");
        ApiClient.getInstance().sendActivityRequest(Request.Method.POST, "/service/pay/ticket/station/order", requestParams, null, this, true);		
	}
	/**
	 * Pays the already created order from the balance; needs orderId from the order reply.
	 */
	private void payByBalance() {
		showLoading("");
        requestParams = RequestParams.create();
        requestParams.put("orderId", String.valueOf(orderId));
        ApiClient.getInstance().sendActivityRequest(Request.Method.POST, "/service/pay/balance", requestParams, null, this, true);
	}
	/**
	 * Fire-and-forget: the cancel reply has no branch in onResponse.
	 */
	private void cancelOrder() {
		requestParams = RequestParams.create();
        requestParams.put("orderId", String.valueOf(orderId));
        ApiClient.getInstance().sendActivityRequest(Request.Method.POST, "/service/order/cancel", requestParams, null, this, true);
		
	}
	/**
	 * On no network, shows the reload layout instead of the order; tapping it calls this method
	 * again.
	 */
	private void loadOrderStatus() {
		showLoading("");
		if (NetworkUtil.isNetworkAvailable(getBaseContext())) {
			showLoading("");
			HashMap map = RequestParams.create();
            map.put("orderId", String.valueOf(orderId));
            ApiClient.getInstance().sendActivityRequest(Request.Method.GET, "/service/order/getOrder", map, null, this, true);
        } else {
            dismissLoading();
            ToastUtil.showToast(this, getResources().getString(R.string.no_internet));
            reloadLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
        }
	}
	/**
	 * Alipay is given payAmount, the part left after any balance share, not totalFee; WeChat only
	 * needs the prepayId from the order reply.
	 */
	private void doPay() {
		if (payType == 100 || payType == 102) {
			AlipayHelper.pay(OrderPayActivity.this, orderId, priceFormat.format(payAmount), orderId, 1, payResultHandler);
		}else if (payType == 101 || payType == 103) {
			WxPayHelper.pay(OrderPayActivity.this, prepayId);
		}else if (payType == 200) {
			payByBalance();
		}
	}
	/**
	 * Alipay starts selected, so a fresh screen defaults to payType 100 when the user pays.
	 */
	public void initViews() {
		titleView = (TextView)findViewById(R.id.title_textView);
		titleView.setText(getResources().getString(R.string.order_pay));
		priceView = (TextView)findViewById(R.id.price_value);
		shiftIdView = (TextView)findViewById(R.id.shiftId_textView);
		balanceView = (TextView)findViewById(R.id.balance_pay_text);
		needPayView = (TextView)findViewById(R.id.need_pay_textView);
		safeView  = (TextView)findViewById(R.id.safe_textView);
		safeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		balanceCheckBox = (ImageButton) findViewById(R.id.balance_pay_checkbox);
		timeView = (TextView)findViewById(R.id.time_textView);
		
		findViewById(R.id.back_imageView).setOnClickListener(this);
		balanceCheckBox.setOnClickListener(this);
		alipayCheckBox = (ImageButton)findViewById(R.id.alipay_checkbox);
		alipayCheckBox.setOnClickListener(this);
		alipayCheckBox.setSelected(true);
		wechatCheckBox = (ImageButton)findViewById(R.id.wechat_checkbox);
		wechatCheckBox.setOnClickListener(this);
		findViewById(R.id.alipay_layout).setOnClickListener(this);
		findViewById(R.id.wechat_layout).setOnClickListener(this);
		payButton = (Button)findViewById(R.id.pay_button);
		payButton.setOnClickListener(this);
		findViewById(R.id.balance_layout).setOnClickListener(this);
		
		reloadLayout = (LinearLayout) findViewById(R.id.reload_layout_view);
		reloadLayout.setOnClickListener(this);
		mainLayout = (LinearLayout) findViewById(R.id.main_layout_view);
		
		arriveView = (TextView)findViewById(R.id.arrive_textView);
	}
	@Override
	public void onMessage(String msg, String url) {
        super.onMessage(msg, url);
		ToastUtil.showToast(this, msg);
		if (url.equals("/service/pay/ticket/station/order")) {
        	payButton.setEnabled(true);
        }
	}
	@Override
    public void onResponse(JSONObject obj, String url) {
        super.onResponse(obj, url);
        int code = obj.optInt("code", -1);
        // Re-enabled first so every reply to the submit, success or not, lets the user try again.
        if (url.equals("/service/pay/ticket/station/order")) {
        	payButton.setEnabled(true);
        	if (code == 200) {
        		orderId = obj.optString("orderId");
        		// Only WeChat types carry a prepayId, read from the extdata object of the reply.
        		if (payType == 101 || payType == 103) {
					prepayId = obj.optJSONObject("extdata").optString("prepayId");
				}
				doPay();
        	}else if (code == 202) {
        		showIntervalDialog(obj.optInt("intervalTime"));
        		pendingShiftId = obj.optInt("shiftId");
        	}else {
        		ToastUtil.showToast(this, obj.optString("msg"));
        		// 601 leaves this screen for MainActivity after the message.
        		if (code == 601) {
        			startActivity(new Intent(OrderPayActivity.this, MainActivity.class));
        			finish();
            	}
        	}
        	
        }else if (url.equals("/service/pay/balance")) {
        	if (code == 200) {
        		ToastUtil.showToast(this, "购票成功");
        		backToMain();
        	}else if (code == 601) {
        		startActivity(new Intent(OrderPayActivity.this, MainActivity.class));
        		finish();
        		ToastUtil.showToast(this, obj.optString("msg"));
        	}else {
        		ToastUtil.showToast(this, obj.optString("msg"));
        	}
        	
        	
        }else if (url.equals("/service/order/getOrder")) {
        	// The pay button is hidden first and shown again only for status 0, so any other
        	// status leaves the order unpayable here.
        	if (code == 200) {
        		findViewById(R.id.pay_button).setVisibility(View.GONE);
        		JSONObject order = obj.optJSONObject("data");
        		int status = order.optInt("status");
        		switch (status) {
        		
				// Status 0 is the only payable case: the fee becomes the amount due, the server
				// balance also updates the shared user account, and the views are filled.
				case 0:
					totalFee = order.optDouble("fee", 0);
		    		balance = order.optDouble("balance", 0);//余额
		    		BaseApplication.getInstance().getUserAccount().setBalance(balance);
		    		
		    		payAmount = totalFee;
		    		orderId = order.optString("orderId");
		    		updateOrderInfo(order);findViewById(R.id.pay_button).setVisibility(View.VISIBLE);
					break;
				case 205:
					ToastUtil.showToast(this, "订单支付中");
					break;
				// 200 through 204 have no break and fall through to the same paid message as 400
				// to 500.
				case 200: 
				
				case 201:
				case 202:
				case 203:
				case 204:

				case 400:
				case 401:
				case 402:
				case 500:
					ToastUtil.showToast(this, "订单已支付");
					break;
				case 300:
				case 301:
				case 302:
					ToastUtil.showToast(this, "订单已支付");
					break;
				case 9:
					ToastUtil.showToast(this, "订单已取消");
					break;
				case 303:
					ToastUtil.showToast(this, "订单已过期");
					break;
					
				case 304:
					ToastUtil.showToast(this, "订单已退票");
					break;
				case 305:
					ToastUtil.showToast(this, "订单退票中");
					break;
				default:
					break;
				}
        	}else {
        		ToastUtil.showToast(this, "订单数据加载失败");
        		reloadLayout.setVisibility(View.VISIBLE);
        		mainLayout.setVisibility(View.GONE);
        	}
        }
	}
	@Override
	public void onReady() {
		ToastUtil.showToast(this, "支付成功");
		backToMain();
	}
	public void backToMain() {
		startActivity(new Intent(OrderPayActivity.this, MainActivity.class));
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_layout_view:
			loadOrderStatus();
			break;
		case R.id.pay_button:
			// At least one method must be selected; balance alone is refused while payAmount is
			// above 0, since only a third party can cover the rest.
			if (balanceCheckBox.isSelected() || alipayCheckBox.isSelected() || wechatCheckBox.isSelected()) {
				if (payAmount > 0 && !alipayCheckBox.isSelected() && !wechatCheckBox.isSelected()) {
					ToastUtil.showToast(this, "余额不足");
				}else {
					// Mapping example: balance 8, fee 5 with balance on gives payAmount 0, so
					// payType 200 and balanceFee 5; balance 3 with Alipay gives 102 and balanceFee
					// 3.
					if (payAmount == 0.0 && balanceCheckBox.isSelected()) {
						payType = 200;
						balanceFee = totalFee;
					}else if (!balanceCheckBox.isSelected() && alipayCheckBox.isSelected()) {
						payType = 100;
						balanceFee = 0;
					}else if (!balanceCheckBox.isSelected() && wechatCheckBox.isSelected()) {
						payType = 101;
						balanceFee = 0;
					}else if (balanceCheckBox.isSelected() && alipayCheckBox.isSelected()) {
						payType = 102;
						balanceFee = balance;
					}else if (balanceCheckBox.isSelected() && wechatCheckBox.isSelected()) {
						payType = 103;
						balanceFee = balance;
					}
					// Disabled to stop double submits until the order reply or message re-enables
					// it.
					payButton.setEnabled(false);
					submitOrder();
				}
			}else {
				ToastUtil.showToast(this, "请选择支付方式");
			}
			
			break;
		case R.id.alipay_checkbox:
		case R.id.alipay_layout:
			// While money is still due, the two third-party toggles act as one choice: turning one
			// on turns the other off and vice versa, so exactly one stays selected.
			if (payAmount > 0) {
				alipayCheckBox.setSelected(!alipayCheckBox.isSelected());
				if (alipayCheckBox.isSelected()) {
					wechatCheckBox.setSelected(false);
				}else if (!alipayCheckBox.isSelected()){
					wechatCheckBox.setSelected(true);
				}
			}else {
				payAmount = totalFee;
				alipayCheckBox.setSelected(true);
				balanceCheckBox.setSelected(false);
				needPayView.setText(priceFormat.format(payAmount) + "元");
			}
			
			break;
		case R.id.wechat_checkbox:
		case R.id.wechat_layout:
			if (payAmount > 0) {
				wechatCheckBox.setSelected(!wechatCheckBox.isSelected());
				if (wechatCheckBox.isSelected()) {
					alipayCheckBox.setSelected(false);
				}else if (!wechatCheckBox.isSelected()){
					alipayCheckBox.setSelected(true);
				}
			}else {
				payAmount = totalFee;
				wechatCheckBox.setSelected(true);
				balanceCheckBox.setSelected(false);
				needPayView.setText(priceFormat.format(payAmount) + "元");
			}
			
			break;
		case R.id.balance_pay_checkbox:
		case R.id.balance_layout:
			// Unticking the balance puts the whole fee back as the amount due.
			if (balanceCheckBox.isSelected()) {
				balanceCheckBox.setSelected(false);
				payAmount = totalFee;
				
			}else {
				balanceCheckBox.setSelected(true);
				// Due amount after balance: fee 5, balance 3 gives -2, so 5 - 3 = 2 is due;
				// balance 8 gives 3 > 0, so 0 is due.
				payAmount = (balance - totalFee);
				payAmount = payAmount > 0 ? 0 : (totalFee - balance);
				
			}
			needPayView.setText(priceFormat.format(payAmount) + "元");
			
			// With nothing due both third-party toggles are cleared; otherwise Alipay is chosen if
			// neither is selected.
			if (payAmount  == 0.0) {
				//不需要第三方支付
				alipayCheckBox.setSelected(false);
				wechatCheckBox.setSelected(false);
			}else {
				if (!alipayCheckBox.isSelected() && !wechatCheckBox.isSelected()) {
					alipayCheckBox.setSelected(true);
					wechatCheckBox.setSelected(false);
				}
				
			}
			break;
		case R.id.cancel_textView:
			if (payConfirmDialog != null && payConfirmDialog.isShowing()) {
				payConfirmDialog.dismiss();
			}
			break;
		// Cancelling in the interval dialog also cancels any order already created before
		// returning to MainActivity.
		case R.id.cancel_pay_textView:
			if (payConfirmDialog != null && payConfirmDialog.isShowing()) {
				payConfirmDialog.dismiss();
				if (orderId != null) {
        			cancelOrder();
        		}
				startActivity(new Intent(OrderPayActivity.this, MainActivity.class));
        		finish();
			}
			break;
		case R.id.ensure_pay_textView:
			if (payConfirmDialog != null && payConfirmDialog.isShowing()) {
				payConfirmDialog.dismiss();
				// A 0 pendingShiftId keeps the current shiftId, and the order is submitted again.
				if (pendingShiftId != 0) {
					shiftId = pendingShiftId;
				}
				submitOrder();
			}
			
			break;
		case R.id.insurance_layout:
			Intent newIntent = new Intent(OrderPayActivity.this, WebViewActivity.class);
    		newIntent.putExtra("webUrl", ApiConfig.baseUrl + insuranceUrl);
    		startActivity(newIntent);
			break;
		case R.id.back_imageView:
			// Leaving the screen cancels a created but unpaid order.
			if (orderId != null) {
    			cancelOrder();
    		}
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Drops pending requests tagged with this activity before the screen is built.
		BaseApplication.getInstance().cancelRequests(this);
		fromStation = getIntent().getBooleanExtra("is_from_station", false);
		
		insuranceUrl = AppSettings.getInstance().getInsurance();
        try {
			payResultHandler = new OrderPayResultHandler(OrderPayActivity.this, this);
			setContentView(R.layout.activity_order_pay);
			initViews();
			
			if (fromStation) {
				// The stored order_info string must be JSON with totalFee, userBalance and
				// shiftId; a parse failure is caught below and leaves the screen empty.
				orderInfo = new JSONObject((String)PreferenceHelper.getValue(this, "order_info", ""));
				totalFee = orderInfo.optDouble("totalFee", 0);
	    		balance = orderInfo.optDouble("userBalance", 0);//余额
	    		shiftId = orderInfo.optInt("shiftId", -1);
	    		BaseApplication.getInstance().getUserAccount().setBalance(balance);
	    		payAmount = totalFee;
		    	updateOrderInfo(orderInfo);
			}else {
				// Without stored data, the order is fetched by id and filled in by the getOrder
				// branch of onResponse.
				orderId = getIntent().getStringExtra("order_id");
				loadOrderStatus();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same as the back image: cancel a created order, finish, and report the key as not
			// handled.
			if (orderId != null) {
    			cancelOrder();
    		}
			this.finish();
			return false;
		}else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
