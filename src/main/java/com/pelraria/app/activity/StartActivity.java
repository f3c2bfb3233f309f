/*
 * Splash screen that applies the app configuration and then moves on after three seconds.
 * Configuration saved from an earlier launch is applied first, and then a fresh copy is requested.
 * A 200 reply is applied and saved; any other reply makes the saved copy apply again. Navigation
 * goes to GuideActivity while the is_first preference is true, which is its default, and to
 * MainActivity otherwise.
 */
package com.pelraria.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.Request;
import com.pelraria.app.R;
import com.pelraria.app.http.ApiClient;
import com.pelraria.app.util.AppSettings;
import com.pelraria.app.util.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动类
 */
public class StartActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.igexin.sdk.c.a().a(getApplicationContext());
		setContentView(R.layout.activity_start);
		loadCachedConfig();
		// 请求配置
		requestConfig();
		// 跳转页面
		if ((Boolean) PreferenceHelper.getValue(this, "is_first", true)) {
			navigateAfterDelay(GuideActivity.class);
		} else {
			navigateAfterDelay(MainActivity.class);
		}
	}

	/**
	 * 请求配置
	 */
	private void requestConfig() {
		ApiClient.getInstance().sendActivityRequest(Request.Method.GET,
				"/service/config/getconfig", null, null,
				StartActivity.this, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key, including back, so the splash cannot be left before
		// the delayed jump.
		return true;
	}

	/**
	 * 跳转页面
	 */
	private void navigateAfterDelay(Class targetActivity) {
		// The jump is posted on the shared handler with a 3000 ms delay and does not wait for the
		// config reply.
		handler.postDelayed(new StartActivityRunnable(this, targetActivity), 3000);
	}


	private void loadCachedConfig() {
		// An empty default means nothing is cached; malformed JSON is only logged and leaves the
		// settings as they were.
		String cachedData = (String) PreferenceHelper.getValue(this, "config_data", "");
		try {
			if (!TextUtils.isEmpty(cachedData)) {
				JSONObject response = new JSONObject(cachedData);
				saveConfig(response);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void saveConfig(JSONObject data) {
		// Missing keys fall back to optString's empty string or optBoolean's false, and these
		// overwrite any earlier values.
		AppSettings.getInstance().setBaseIp(data.optString("baseip"));
		AppSettings.getInstance().setInsurance(data.optString("insurance"));
		AppSettings.getInstance().setPremium(data.optBoolean("ticketrefundshow"));
		AppSettings.getInstance().setUserProtocol(data.optString("userprotocol"));
		AppSettings.getInstance().setStationPrice(data.optString("stationprice"));
		AppSettings.getInstance().setCarInfoLink(data.optString("carinfolink"));
		AppSettings.getInstance().setHomeBackground(data.optString("home_background"));
		AppSettings.getInstance().setRechargeImg(data.optString("rechargeImg"));
		AppSettings.getInstance().setRechargeRecordUrl(data.optString("recharge_record_url"));
		AppSettings.getInstance().setQuestionHelp(data.optString("question_help"));
		AppSettings.getInstance().setCarInfoShow(data.optBoolean("carinfo_show"));
		AppSettings.getInstance().setQuestionHelpNew(data.optString("question_help_new"));
	}

	@Override
	public void onMessage(String error, String url) {
		super.onMessage(error, url);
	}

	@Override
	public void onResponse(JSONObject response, String url) {
		super.onResponse(response, url);

		if (response.optInt("code") == 200) {
			try {
				JSONObject jsonObject = response.optJSONObject("data");
				// A missing data object makes saveConfig throw; the exception is caught and
				// logged, and nothing is cached.
				saveConfig(jsonObject);
				PreferenceHelper.putValue(this, "config_data", jsonObject.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			loadCachedConfig();
		}
	}

	@Override
	public void onClick(View v) {

	}
}
