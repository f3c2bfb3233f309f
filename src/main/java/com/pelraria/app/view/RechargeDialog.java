/*
 * Payment method dialog whose two option layouts report the chosen option to an index listener, as
 * an integer read from the clicked view's tag.
 */
package com.pelraria.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelraria.app.R;
import com.pelraria.app.listener.IndexListener;

public class RechargeDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private static RechargeDialog instance = null;
	private IndexListener payListener;
	
	public RechargeDialog (Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public static RechargeDialog create(Context context) {
		instance = new RechargeDialog(context,R.style.normalDialog);
		instance.setContentView(R.layout.dialog_recharge_view);
		Window window = instance.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();  
		wl.gravity = Gravity.CENTER;
		return instance;
	}
	
	/**
	 * Clicks are wired here, so this must follow create; until it runs, neither option responds.
	 */
	public RechargeDialog setPayListener (IndexListener payListener){
		instance.findViewById(R.id.wechat_layout).setOnClickListener(RechargeDialog.this);
		instance.findViewById(R.id.alipay_layout).setOnClickListener(RechargeDialog.this);
		this.payListener = payListener;
		return instance;
	}

	@Override
	public void onClick(View v) {
		if(payListener!=null){
			// A tag of "1" yields onIndexChanged(1), while a missing or non-numeric tag makes
			// parseInt throw NumberFormatException. The dialog stays open after the choice.
			payListener.onIndexChanged(Integer.parseInt(String.valueOf(v.getTag())));
		}
	}
}
