/*
 * Phone-number sign-in screen: the user enters a phone number, requests a verification code, then
 * logs in with the phone as username and the code as password. Both requests go through ApiClient
 * with this activity as the callback, and onResponse tells them apart by URL. A successful login
 * stores the token, username and balance, returns RESULT_OK to the caller and finishes. A
 * successful code request resets countdown and schedules countdownRunnable on the inherited
 * handler, which onDestroy unschedules.
 */
package com.pelraria.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.pelraria.app.R;
import com.pelraria.app.base.BaseApplication;
import com.pelraria.app.http.ApiClient;
import com.pelraria.app.model.User;
import com.pelraria.app.util.NetworkUtil;
import com.pelraria.app.util.PreferenceHelper;
import com.pelraria.app.util.RequestParams;
import com.pelraria.app.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	EditText phoneEditText;
	EditText codeEditText;
	Button validateButton;
	Button loginButton;
	TextView titleView;
	
	/**
	 * Seconds for the resend countdown; onResponse sets it back to 60 before each new countdown
	 * starts.
	 */
	int countdown=60;
	Runnable countdownRunnable=new LoginCountdownRunnable(this);
	
	
	
	/**
	 * Expects the response's data object to carry token, username and balance. A missing token is
	 * only logged, and saveLoginState is then skipped too. Username falls back to an empty string
	 * and balance to 0.0, and the same values go to preferences and to the User set on the
	 * application.
	 */
	private void saveLoginInfo(JSONObject json) {
		JSONObject data=json.optJSONObject("data");
		try {
			PreferenceHelper.putValue(this, "user_token", data.getString("token"));
			RequestParams.saveLoginState(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		User userObject=new User();
		userObject.setUserName(data.optString("username",""));
		PreferenceHelper.putValue(this, "user_name", data.optString("username",""));
		
		userObject.setBalance(data.optDouble("balance", 0.0));
		
		PreferenceHelper.putValue(this, "user_balance", data.optDouble("balance", 0.0));
		
		BaseApplication.getInstance().setUserAccount(userObject);
	}

	/**
	 * 获取手机号码
	 */
	private String getPhoneNumber() {
		TelephonyManager tm=(TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number can return null when no number is available; initViews handles that case.
		return tm.getLine1Number();
	}
	
	/**
	 * 发送验证码
	 */
	private void sendValidateCode() {
		boolean networkState= NetworkUtil.isNetworkAvailable(getBaseContext());
		if (networkState) {
			requestParams=RequestParams.create();
			requestParams.put("phone", phoneEditText.getText().toString());
			// The code is requested from the register endpoint; onResponse treats every reply
			// whose URL is not the login one as this request's reply.
			request="/service/user/register";
			ApiClient.getInstance().sendActivityRequest(Request.Method.POST, request, requestParams, null, this, true);  
		}else {
			ToastUtil.showToast(this,getResources().getString(R.string.no_internet));
		}
	}
	
	private void login() {
		boolean networkState= NetworkUtil.isNetworkAvailable(getBaseContext());
		if (networkState) {
			showLoading("");
			requestParams=RequestParams.create();
			requestParams.put("username", phoneEditText.getText().toString());
			requestParams.put("password", codeEditText.getText().toString());
			ApiClient.getInstance().sendActivityRequest(Request.Method.POST, "/service/user/login", requestParams, null, this, true);  
		}else {
			ToastUtil.showToast(this,getResources().getString(R.string.no_internet));
		}
	}
	
	public void initViews() {
		findViewById(R.id.back_imageView).setOnClickListener(this);
		validateButton=(Button) findViewById(R.id.validate_button);
		validateButton.setOnClickListener(this);
		validateButton.setEnabled(false);
		phoneEditText=(EditText) findViewById(R.id.phone_code_editText);
		codeEditText=(EditText) findViewById(R.id.validate_code_editText);
		loginButton=(Button) findViewById(R.id.login_button);
		loginButton.setEnabled(false);
		loginButton.setOnClickListener(this);
		phoneEditText.addTextChangedListener(new LoginPhoneTextWatcher(this));
		
		String phoneNum=getPhoneNumber();
		// A number containing +86 has its first three characters dropped, so +8613800000000
		// becomes 13800000000; otherwise the number, possibly null, is shown unchanged.
		if (phoneNum!=null&&phoneNum.indexOf("+86")!=-1) {
			phoneEditText.setText(getPhoneNumber().substring(3));
		}else {
			phoneEditText.setText(phoneNum);
		}
		
		codeEditText.addTextChangedListener(new LoginCodeTextWatcher(this));
		titleView=(TextView) findViewById(R.id.title_textView);
		titleView.setText("登录注册");
	}

	@Override
	public void onResponse(org.json.JSONObject json, String url) {
		super.onResponse(json, url);
		// A missing code reads as 0, which both branches treat as failure.
		int code=json.optInt("code",0);
		if (url.equals("/service/user/login")) {
			if (code==200) {
				saveLoginInfo(json);
				
				setResult(RESULT_OK);
				finish();
				ToastUtil.showToast(this, "登录成功");
			}else {
				ToastUtil.showToast(this, json.optString("msg",""));
			}
		}else {
			if (code==200) {
				countdown=60;
				// Removing first keeps only one countdown chain queued when codes are requested
				// twice in a row.
				handler.removeCallbacks(countdownRunnable);
				handler.post(countdownRunnable);
				ToastUtil.showToast(this, "验证码发送成功");
			}else {
				ToastUtil.showToast(this, json.optString("msg",""));
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_imageView:
			finish();
			break;
		case R.id.login_button:
			RequestParams.hideKeyboard(this);
			// Accepts only numbers that start with 1 but not with 12: 138... passes, while 12...
			// and an empty field are rejected.
			if (!phoneEditText.getText().toString().startsWith("1")||phoneEditText.getText().toString().startsWith("12")) {
				ToastUtil.showToast(this, "手机号码格式不对");
			}else {
				login();
			}
			break;
		case R.id.validate_button:
			if (!phoneEditText.getText().toString().startsWith("1")||phoneEditText.getText().toString().startsWith("12")) {
				ToastUtil.showToast(this, "手机号码格式不对");
			}else {
				showLoading("");
				sendValidateCode();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Keeps the countdown from running after the activity is gone.
		handler.removeCallbacks(countdownRunnable);
	}

}
