/*
 * Shared base for the app's screens. It owns one loading dialog, a main-thread Handler for delayed
 * work, number and date formats, and empty response hooks that subclasses override. Every subclass
 * is its own click listener, and each pause and resume is reported to the Umeng analytics agent.
 */
package com.pelraria.app.activity;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.pelraria.app.view.LoadingDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
    protected String message;
    /**
     * handler
     */
    protected Handler handler = new Handler();
    /**
     * 请求参数
     */
    protected HashMap requestParams;
    /**
     * Path of the pending request, cancelled when the loading dialog is dismissed
     */
    protected String request;
    /**
     * 加载框
     */
    LoadingDialog loadingDialog;

    /**
     * At least one integer digit and exactly two decimals, so 3.5 formats as "3.50" and 0 as
     * "0.00".
     */
    DecimalFormat priceFormat = new DecimalFormat("######0.00");
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");

    /**
     * 展示加载框
     *
     * @param message 提示内容
     */
    public void showLoading(String message) {
        try {
            // The message is applied only when the dialog is created. A second call while the
            // dialog exists keeps the old text until dismissLoading clears the field.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(this);
                loadingDialog.setMessage(message);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
                loadingDialog.setOnDismissListener(new DialogDismissListener(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResponse(JSONObject obj, String url) {
    }

    public void onMessage(String msg, String url) {
    }

    /**
     * 销毁加载框
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                // Blocks the calling thread for one second before the dialog closes.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
        // Cleared even when nothing was showing, so the next showLoading always builds a fresh
        // dialog with the new message.
        loadingDialog = null;
    }

    /**
     * 暂停统计activity界面
     */
    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    /**
     * 开启统计activity界面
     */
    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

}
