/*
 * Collects free-text feedback and posts it to the server. onClick reads the text into the content
 * field and rejects an empty entry. submitFeedback then checks the network, shows the loading
 * dialog and sends the text. onResponse closes the screen on code 200, or otherwise shows the
 * server's message.
 */
package com.pelraria.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.pelraria.app.R;
import com.pelraria.app.http.ApiClient;
import com.pelraria.app.util.NetworkUtil;
import com.pelraria.app.util.RequestParams;
import com.pelraria.app.util.ToastUtil;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

    //反馈内容
    private EditText feedbackEdit;
    //标题内容
    private TextView titleView;
    //输入内容
    private String content;

    //请求提交意见反馈
    private void submitFeedback() {
        if (NetworkUtil.isNetworkAvailable(this.getBaseContext())) {
            showLoading("");
            // Reuses the inherited requestParams field, replacing it with a fresh map on every
            // submission.
            requestParams = RequestParams.create();
            // content is set by onClick just before this call, so it holds the text as it was when
            // submit was tapped.
            requestParams.put("content", String.valueOf(content));
            ApiClient.getInstance().sendActivityRequest(Request.Method.POST, "/service/feedback/add",
                    requestParams, null, FeedbackActivity.this, true);
        } else {
            ToastUtil.showToast(FeedbackActivity.this, FeedbackActivity.this.getResources
                    ().getString(R.string.no_internet));
        }
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.title_textView);
        titleView.setText(getResources().getString(R.string
                .my_suggestion));
        findViewById(R.id.submit_button).setOnClickListener(this);
        findViewById(R.id.back_imageView).setOnClickListener(this);
        feedbackEdit = (EditText) findViewById(R.id.feedback_editText);
    }

    @Override
    public void onResponse(JSONObject obj, String url) {
        super.onResponse(obj, url);
        // This screen sends only one request, so the reply is not matched by url. A missing code
        // reads as 0 and counts as failure.
        if (obj.optInt("code") == 200) {
            ToastUtil.showToast(this, "意见提交成功!");
            finish();
        } else {
            ToastUtil.showToast(this, obj.optString("msg"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //后退
            case R.id.back_imageView:
                finish();
                break;
            //提交反馈信息
            case R.id.submit_button:
                content = feedbackEdit.getText().toString();
                // isEmpty rejects only zero-length text, so a message made of spaces is still
                // sent.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast(this, "请输入您要反馈的内容");
                    return;
                }
                submitFeedback();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
    }
}
