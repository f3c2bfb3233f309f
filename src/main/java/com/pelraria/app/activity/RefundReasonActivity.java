/*
 * Collects a ticket refund reason, from six toggle buttons and a free-text box, and submits it for
 * the order id passed in the intent. Tapping a reason button flips its selected state. Submit
 * reads the text and the selected buttons' tags, requires at least one of them, and then POSTs
 * /service/ticket/refund. Codes 200 and 305 count as accepted: the screen then either just closes,
 * when opened with isFromComment, or returns to MyTripActivity with CLEAR_TOP.
 */
package com.pelraria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.pelraria.app.R;
import com.pelraria.app.http.ApiClient;
import com.pelraria.app.util.NetworkUtil;
import com.pelraria.app.util.RequestParams;
import com.pelraria.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 退票原因类
 */
public class RefundReasonActivity extends BaseActivity {

	private TextView titleView;
	private EditText feedbackEditText;
	private String orderId; // 订单编号
	private String tags;
	private String reason;
	private boolean fromComment;
	/**
	 * Holds the six reason buttons in on-screen order; collectSelectedTags indexes it 0 to 5, so
	 * it must contain all six.
	 */
	private ArrayList reasonButtons = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderId = getIntent().getStringExtra("order_id");
		fromComment = getIntent().getBooleanExtra("isFromComment", false);
		setContentView(R.layout.activity_refund_reason);
		initViews();
		// The title is set after initViews because titleView is only looked up there.
		titleView.setText("退票原因");
	}

	public void initViews() {
		titleView = (TextView) findViewById(R.id.title_textView);
		findViewById(R.id.submit_button).setOnClickListener(this);
		findViewById(R.id.back_imageView).setOnClickListener(this);
		feedbackEditText = (EditText) findViewById(R.id.feedback_editText);
		reasonButtons.add((Button) findViewById(R.id.one_button));
		reasonButtons.add((Button) findViewById(R.id.two_button));
		reasonButtons.add((Button) findViewById(R.id.three_button));
		reasonButtons.add((Button) findViewById(R.id.four_button));
		reasonButtons.add((Button) findViewById(R.id.five_button));
		reasonButtons.add((Button) findViewById(R.id.six_button));
		findViewById(R.id.one_button).setOnClickListener(this);
		findViewById(R.id.two_button).setOnClickListener(this);
		findViewById(R.id.three_button).setOnClickListener(this);
		findViewById(R.id.four_button).setOnClickListener(this);
		findViewById(R.id.five_button).setOnClickListener(this);
		findViewById(R.id.six_button).setOnClickListener(this);
	}

	private void submitRefund() {
		if (NetworkUtil.isNetworkAvailable(getBaseContext())) {
			showLoading("");
			HashMap<String, String> map = RequestParams.create();
			map.put("orderId", String.valueOf(orderId));
			map.put("tags", tags);
			map.put("reason", reason);
			ApiClient.getInstance().sendActivityRequest(
					Request.Method.POST,
					"/service/ticket/refund", map, null,
					RefundReasonActivity.this, true);
		} else {
			ToastUtil.showToast(this, getResources().getString(
					R.string.no_internet));
		}
	}

	/**
	 * 获得退票原因选中的TAG
	 */
	private String collectSelectedTags() {
		// Each selected button adds its tag plus a comma; for example, buttons tagged 1 and 3 give
		// "1,3,". With nothing selected the result is an empty string, which the submit check
		// treats as no tags.
		String tagString = "";
		for (int i = 0; i < 6; i++) {
			Button button = (Button) reasonButtons.get(i);
			if (button.isSelected())
				tagString += button.getTag() + ",";
		}
		return tagString;
	}

	@Override
	public void onMessage(String error, String url) {
		super.onMessage(error, url);
		ToastUtil.showToast(this, error);
	}

	@Override
	public void onResponse(JSONObject response, String url) {
		super.onResponse(response, url);
		if (url.equals("/service/ticket/refund")) {
			int code = response.optInt("code");
			// 305 is handled like success but reported as still in progress; both codes leave this
			// screen.
			if (code == 200 || code == 305) {
				if (code == 200)
					ToastUtil.showToast(this, "退票成功");
				else if (code == 305) {
					ToastUtil.showToast(this, "退票中");
				}
				if (fromComment) {
					// 评价来的不跳转，直接关闭
					finish();
				} else {
					Intent intent = new Intent(this, MyTripActivity.class);
					// CLEAR_TOP brings an existing trip screen forward and finishes the activities
					// above it instead of stacking a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			} else {
				ToastUtil.showToast(this, response.optString("msg"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_imageView:
			finish();
			break;
		case R.id.one_button:
		case R.id.two_button:
		case R.id.three_button:
		case R.id.four_button:
		case R.id.five_button:
		case R.id.six_button:
			// The selected state is the only record of the chosen reasons and is read back on
			// submit.
			v.setSelected(!v.isSelected());
			break;
		case R.id.submit_button:
			reason = feedbackEditText.getText().toString();
			tags = collectSelectedTags();
			// Either free text or at least one tag is enough; when both are empty, nothing is
			// sent.
			if (TextUtils.isEmpty(reason) && TextUtils.isEmpty(tags)) {
				ToastUtil.showToast(this, "请选择退票原因");
				return;
			}
			submitRefund();
			break;
		default:
			break;
		}
	}
}
