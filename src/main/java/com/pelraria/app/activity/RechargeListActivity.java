/*
 * Lists recharge amounts from the server and pays the selected one through Alipay or WeChat.
 * loadRules fills rules and selects the first entry; the recharge button opens RechargeDialog,
 * whose chosen index comes back through onIndexChanged. Index 2 asks the server to prepare an
 * order and then pays it with Alipay, index 1 gets a WeChat prepayId and pays with WeChat. Replies
 * to all three requests meet in onResponse, keyed by URL, and a finished Alipay payment arrives in
 * onReady, which returns RESULT_OK.
 */
package com.pelraria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.pelraria.app.R;
import com.pelraria.app.adapter.RechargeRuleAdapter;
import com.pelraria.app.base.ApiConfig;
import com.pelraria.app.base.BaseApplication;
import com.pelraria.app.listener.IndexListener;
import com.pelraria.app.listener.ReadyListener;
import com.pelraria.app.model.ChargeItem;
import com.pelraria.app.util.AppSettings;
import com.pelraria.app.util.NetworkUtil;
import com.pelraria.app.util.RequestParams;
import com.pelraria.app.util.ToastUtil;
import com.pelraria.app.http.ApiClient;
import com.pelraria.app.pay.AlipayHelper;
import com.pelraria.app.wxapi.WxPayHelper;
import com.pelraria.app.view.RechargeDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeListActivity extends BaseActivity implements IndexListener, ReadyListener{
	TextView titleView;
	ListView listView;
	RechargeRuleAdapter adapter;
	/**
	 * Filled only by the rules reply; the adapter shares this list, so changes show after
	 * notifyDataSetChanged.
	 */
	ArrayList rules = new ArrayList<>();
	RechargeDialog rechargeDialog;
	TextView recordsView;
	LinearLayout mainLayout;
	LinearLayout reloadLayout;
	/**
	 * finishWithResult only returns RESULT_OK when this is true.
	 */
	boolean refreshNeeded = false;
	private String orderId;
	private RechargeResultHandler payResultHandler;
	
	/**
	 * Without a network the reload layout replaces the list; tapping it retries.
	 */
	private void loadRules(){
		
		if (NetworkUtil.isNetworkAvailable(getBaseContext())) {
			showLoading("");
			HashMap map = RequestParams.create();
            ApiClient.getInstance().sendActivityRequest(Request.Method.GET, "/service/recharge/rules", map, null, this, true);
        } else {
            ToastUtil.showToast(this, getResources().getString(R.string.no_internet));
            reloadLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Reads the selected rule, so it relies on the recharge button check that a position is
	 * selected.
	 */
	private void prepareRecharge() {
		if (NetworkUtil.isNetworkAvailable(getBaseContext())) {
			showLoading("");
			HashMap map = RequestParams.create();
			map.put("ruleId", "" + ((ChargeItem)rules.get(adapter.getSelectedPosition())).getId());
            ApiClient.getInstance().sendActivityRequest(Request.Method.GET, "/service/pay/recharge/prepare", map, null, this, true);
        } else {
            ToastUtil.showToast(this, getResources().getString(R.string.no_internet));
        }
	}
	
	/**
	 * Asks the server for a WeChat recharge order for the selected rule; the prepayId comes back
	 * in onResponse.
	 */
	private void wxRecharge(){
		if (NetworkUtil.isNetworkAvailable(getBaseContext())) {
			showLoading("");
			HashMap map = RequestParams.create();
			map.put("body", "UBUS账户充值");
			map.put("ruleId", "" + ((ChargeItem)rules.get(adapter.getSelectedPosition())).getId());
			ApiClient.getInstance().sendActivityRequest(Request.Method.POST, "/wxpay/recharge", map, null, this, true);
		} else {
			ToastUtil.showToast(this, getResources().getString(R.string.no_internet));
		}
		
	}
	
	
	public void initViews() {
		titleView = (TextView)findViewById(R.id.title_textView);
		titleView.setText("账户充值");
		listView = (ListView)findViewById(R.id.my_listView);
		View footerView = LayoutInflater.from(this).inflate(R.layout.recharge_list_footer, null);
		footerView.findViewById(R.id.recharge_button).setOnClickListener(this);
		listView.addFooterView(footerView);
		adapter = new RechargeRuleAdapter(this, rules);
		listView.setAdapter(adapter);
		findViewById(R.id.back_imageView).setOnClickListener(this);
		recordsView = (TextView)findViewById(R.id.refund_textView);
		recordsView.setOnClickListener(this);
		// The records link appears only when getRechargeRecordUrl is non-empty. The page URL is that
		// value plus the user token.
		if (!TextUtils.isEmpty(AppSettings.getInstance().getRechargeRecordUrl())) {
			recordsView.setVisibility(View.VISIBLE);
			recordsView.setText("充值记录");
		}
		
		mainLayout = (LinearLayout)findViewById(R.id.main_layout_view);
		reloadLayout = (LinearLayout) findViewById(R.id.reload_layout_view);
		reloadLayout.setOnClickListener(this);
		
	}
	/**
	 * The dialog closes first; only indexes 1 and 2 start a payment, any other index just closes
	 * it.
	 */
	@Override
	public void onIndexChanged(int index) {
		rechargeDialog.dismiss();
		if (index == 2) {
			prepareRecharge();
		}else if (index == 1) {
			wxRecharge();
		}
	}
	
	@Override
	public void onMessage(String msg, String url) {
        super.onMessage(msg, url);
    }
	@Override
    public void onResponse(JSONObject obj, String url) {
        super.onResponse(obj, url);
        int code = obj.optInt("code");
        // Any non-200 reply, for any of the three URLs, shows the message and swaps in the reload
        // layout.
        if (code == 200) {
        	if (url.equals("/service/recharge/rules")) {
        		JSONArray array = obj.optJSONArray("data");
        		int length = array.length();
        		rules.clear();
        		for (int i = 0; i < length; i++) {
					rules.add(new ChargeItem(array.optJSONObject(i)));
				}
        		// The first rule is selected after each load, so the recharge button check passes
        		// once rules are shown.
        		adapter.setSelectedPosition(0);
        		adapter.notifyDataSetChanged();
        		reloadLayout.setVisibility(View.GONE);
        		mainLayout.setVisibility(View.VISIBLE);
        	}else if (url.equals("/service/pay/recharge/prepare")) {
        		orderId = obj.optString("orderId");
        		// Alipay is given the order id from the prepare reply, the selected rule's charge
        		// as the amount, and type 2.
        		AlipayHelper.pay(RechargeListActivity.this, orderId, String.valueOf(((ChargeItem)rules.get(adapter.getSelectedPosition())).getCharge()), orderId,
        				2,
        				payResultHandler);
			}else if (url.equals("/wxpay/recharge")) {
				//微信充值
				WxPayHelper.pay(RechargeListActivity.this, obj.optJSONObject("data").optString("prepayId"));
			}
        }else {
        	ToastUtil.showToast(this, obj.optString("msg"));

        	reloadLayout.setVisibility(View.VISIBLE);
    		mainLayout.setVisibility(View.GONE);
        }
        
        
    }
	
	@Override
    public void onReady() {
        ToastUtil.showToast(this, "充值成功");
        setResult(RESULT_OK);
        finish();
    }
	
	public void finishWithResult() {
        if (refreshNeeded) {
            setResult(RESULT_OK, getIntent());
        }
        this.finish();
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_layout_view:
			loadRules();
			break;
		case R.id.recharge_button:
			// -1 means no rule is selected.
			if (adapter.getSelectedPosition() != -1) {
				rechargeDialog.show();
			}else {
				ToastUtil.showToast(this, "请选择充值金额");
			}
			
			break;
		case R.id.refund_textView:
			//充值记录页面
			Intent newIntent = new Intent(RechargeListActivity.this, WebViewActivity.class);
    		newIntent.putExtra("webUrl", ApiConfig.baseUrl + AppSettings.getInstance().getRechargeRecordUrl() + "?token=" + BaseApplication.getInstance().getUserToken());
    		startActivity(newIntent);
			break;
		case R.id.back_imageView:
			this.finishWithResult();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Pending requests for this activity are dropped before it is rebuilt.
		BaseApplication.getInstance().cancelRequests(this);
		super.onCreate(savedInstanceState);
		// Dialog and result handler exist before the views, so the recharge button and payment
		// results can reach them.
		rechargeDialog = RechargeDialog.create(this);
		rechargeDialog.setPayListener(this);
		payResultHandler = new RechargeResultHandler(RechargeListActivity.this, this);
		setContentView(R.layout.activity_recharge);
		initViews();
		loadRules();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Sets any result via finishWithResult, then lets the default back handling run too.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finishWithResult();
			return super.onKeyDown(keyCode, event);
		}else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
