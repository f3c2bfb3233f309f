/*
 * Menu screen fragment. onCreateView inflates the layout, and bindViews sends every entry's clicks
 * to onClick. onClick maps each entry to an activity to open, except the exit entry, which shows a
 * confirm dialog with this fragment as its listener. The dialog's onCancel callback posts to
 * /service/user/logout when the network is up and passes this fragment as the request target.
 * onJsonResult reads the reply as the logout result: on code 200 it clears the stored token and
 * asks MainActivity to refresh its login state. onResume reloads the user name and the red-packet
 * badge from BaseApplication each time the fragment returns.
 */
package com.pelraria.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.pelraria.app.R;
import com.pelraria.app.activity.AboutUsActivity;
import com.pelraria.app.activity.FeedbackActivity;
import com.pelraria.app.activity.MainActivity;
import com.pelraria.app.activity.MyTripActivity;
import com.pelraria.app.activity.RedPacketActivity;
import com.pelraria.app.activity.WalletActivity;
import com.pelraria.app.activity.WebViewActivity;
import com.pelraria.app.base.BaseApplication;
import com.pelraria.app.http.ApiClient;
import com.pelraria.app.listener.CancelListener;
import com.pelraria.app.util.AppSettings;
import com.pelraria.app.util.NetworkUtil;
import com.pelraria.app.util.PreferenceHelper;
import com.pelraria.app.util.RequestParams;
import com.pelraria.app.util.ToastUtil;
import com.pelraria.app.view.CancelEnsureDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 菜单界面
 */
public class MenuFragment extends BaseFragment implements View.OnClickListener,
		CancelListener {

	private TextView userNameView;
	private TextView redCountView;
	/**
	 * A new dialog is built on each exit click and exposed through getExitDialog. onCancel
	 * dismisses it, so onCancel depends on an exit click having set it first.
	 */
	private CancelEnsureDialog exitDialog;

	private void bindViews(View contentView) {
		contentView.findViewById(R.id.my_bag_layout).setOnClickListener(this);
		contentView.findViewById(R.id.my_trp_layout).setOnClickListener(this);
		contentView.findViewById(R.id.my_envelope_layout).setOnClickListener(this);
		contentView.findViewById(R.id.my_suggestion_layout).setOnClickListener(this);
		contentView.findViewById(R.id.about_us_layout).setOnClickListener(this);
		contentView.findViewById(R.id.exit_layout).setOnClickListener(this);
		contentView.findViewById(R.id.help_us_layout).setOnClickListener(this);

		userNameView = (TextView) contentView.findViewById(R.id.user_name);
		// The help entry is decided once, when the view is created. It stays hidden for this view
		// whenever getQuestionHelp() is empty.
		if(TextUtils.isEmpty(AppSettings.getInstance().getQuestionHelp())){
			contentView.findViewById(R.id.help_us_layout).setVisibility(View.GONE);
		}
		redCountView = (TextView) contentView.findViewById(R.id.red_count_textView);
	}

	/**
	 * 打开目标页面
	 *
	 * @param cls
	 */
	private void openActivity(Class cls) {
		Intent intent = new Intent(getActivity(), cls);
		// Only WebViewActivity gets an extra: the value of getQuestionHelpNew() is sent under the
		// "webUrl" key.
		if (cls == WebViewActivity.class) {
			intent.putExtra("webUrl", AppSettings.getInstance().getQuestionHelpNew());
		}
		getActivity().startActivity(intent);
	}

	@Override
	public void onTextResult(String msg, String tag) {
		super.onTextResult(msg, tag);
	}

	@Override
	public void onJsonResult(JSONObject jsonObject, String tag) {
		super.onJsonResult(jsonObject, tag);
		// Any reply whose code is not 200 counts as a failed logout, including one with no code
		// field, which optInt reads as 0.
		if (jsonObject.optInt("code") == 200) {
			// The logout is recorded locally by storing an empty user_token. The host is then cast
			// to MainActivity, so this fragment must be attached to one.
			PreferenceHelper.putValue(getActivity(), "user_token", "");
			ToastUtil.showToast(getActivity(), "退出成功");
			((MainActivity) getActivity()).refreshLoginState();
		} else {
			ToastUtil.showToast(getActivity(), "退出失败");
		}
	}

	@Override
	public void onCancel() {
		// The confirm dialog is closed before the network check, so it goes away on both the
		// online and the offline path.
		exitDialog.dismiss();
		if (NetworkUtil.isNetworkAvailable(getActivity().getBaseContext())) {
			showLoading("");
			// The logout request carries only the common parameters from RequestParams.create();
			// nothing else is added.
			HashMap map = RequestParams.create();
			ApiClient.getInstance().sendFragmentRequest(Request.Method.POST,
					"/service/user/logout", map, null, this);
		} else {
			ToastUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.no_internet));
		}
	}

	/** 刷新红包数量 */
	public void refreshRedCount() {
		// The badge shows getBonusCount(). Values above 99 show "..." instead, for example 5 shows
		// "5" and 120 shows "...". Zero or below hides the badge.
		if (BaseApplication.getInstance().getBonusCount() > 0) {
			redCountView.setText(String.valueOf(BaseApplication.getInstance().getBonusCount()));
			// The count is written first and then replaced, so the 99 limit only changes the text,
			// never the visibility.
			if (BaseApplication.getInstance().getBonusCount() > 99) {
				redCountView.setText("...");
			}
			redCountView.setVisibility(View.VISIBLE);
		} else {
			redCountView.setVisibility(View.GONE);
		}
	}

	public CancelEnsureDialog getExitDialog() {
		return exitDialog;
	}

	@Override
	public void onClick(View v) {
		// Stays null for the exit entry and for any unmatched id, so no activity opens for them.
		Class cls = null;
		switch (v.getId()) {
		case (R.id.my_bag_layout):// 我的钱包
			cls = WalletActivity.class;
			break;
		case (R.id.my_trp_layout):// 我的旅程
			cls = MyTripActivity.class;
			break;
		case (R.id.my_envelope_layout):// 红包
			cls = RedPacketActivity.class;
			break;
		case (R.id.my_suggestion_layout):// 我要建议
			cls = FeedbackActivity.class;
			break;
		case (R.id.help_us_layout):// 帮助我们
			cls = WebViewActivity.class;
			break;
		case (R.id.about_us_layout):// 关于我们
			cls = AboutUsActivity.class;
			break;
		case (R.id.exit_layout):// 退出当前账号
			exitDialog = CancelEnsureDialog
					.create((MainActivity) getActivity());
			// The dialog is shown only while the host activity is not finishing and the dialog is
			// not already visible.
			if (!getActivity().isFinishing() && exitDialog != null && !exitDialog.isShowing()) {
				exitDialog.setCenterText(getString(R.string.exit_tip))
						.setListener(this).show();
			}
			break;
		}
		if (cls != null) {
			openActivity(cls);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root's XML layout params are not resolved against the
		// container.
		contentView = inflater.inflate(R.layout.fragment_menu, null);
		bindViews(contentView);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The name is refreshed on every resume. With no account, the view keeps whatever text it
		// already had.
		if (BaseApplication.getInstance().getUserAccount() != null) {
			userNameView.setText(BaseApplication.getInstance().getUserAccount()
					.getUserName());
		}
		refreshRedCount();
	}
}
