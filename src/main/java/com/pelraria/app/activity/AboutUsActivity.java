/*
 * Shows the about screen: a title, a version label built from AppConstants.versionName, and two
 * rows that leave the app. initViews binds each clickable view to this activity. onClick then uses
 * the view id to close the screen, dial the service number, or open the user agreement in
 * WebViewActivity.
 */
package com.pelraria.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelraria.app.R;
import com.pelraria.app.base.ApiConfig;
import com.pelraria.app.base.AppConstants;
import com.pelraria.app.util.AppSettings;

public class AboutUsActivity extends BaseActivity {

    //版本号
    TextView versionView;
    //标题内容
    TextView titleView;

    public void initViews() {
        titleView = (TextView) findViewById(R.id.title_textView);
        titleView.setText(getResources().getString(R.string
                .about_us));
        findViewById(R.id.user_agreement_layout).setOnClickListener(this);
        findViewById(R.id.custom_service_layout).setOnClickListener(this);
        findViewById(R.id.back_imageView).setOnClickListener(this);
        versionView = (TextView) findViewById(R.id.version_name);
        // The version label is a fixed prefix followed directly by versionName, with no space
        // between them.
        versionView.setText("易途" + AppConstants.versionName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_imageView:
                finish();
                break;
            case R.id.custom_service_layout:
                //拨打电话
                startActivity(new Intent(Intent.ACTION_CALL, Uri
                        .parse("tel:" + AppConstants.servicePhone)));
                break;
            case R.id.user_agreement_layout:
                //用户使用协议
                Intent intent = new Intent(this, WebViewActivity.class);
                // The URL is baseUrl followed directly by the stored user protocol value. Any
                // separator between them must already be part of baseUrl.
                intent.putExtra("webUrl",
                        ApiConfig.baseUrl + AppSettings.getInstance().getUserProtocol());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because its findViewById calls return null
        // without it.
        setContentView(R.layout.activity_about_us);
        initViews();
    }
}
