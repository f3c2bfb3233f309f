package com.pelraria.app.wxapi;

import android.app.Activity;

import com.pelraria.app.base.BaseApplication;
import com.pelraria.app.listener.ReadyListener;
import com.pelraria.app.util.ToastUtil;
import com.tencent.mm.opensdk.WXPay;

/**
 * 微信支付：发起支付的界面作为当前 ReadyListener，支付成功时回调其 onReady
 */
public class WxPayHelper {

    public static void pay(final Activity activity, String prepayId) {
        BaseApplication.getInstance().setPayListener((ReadyListener) activity);
        WXPay.pay(prepayId, new WXPay.Callback() {
            @Override
            public void onResp(int errCode) {
                if (errCode == 0) {
                    BaseApplication.getInstance().getPayListener().onReady();
                } else if (errCode == -2) {
                    ToastUtil.showToast(activity, "支付取消");
                } else {
                    ToastUtil.showToast(activity, "支付失败");
                }
            }
        });
    }
}
