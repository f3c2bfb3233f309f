/*
 * Full-width popup that shows a tip text above confirm-pay, cancel-pay and cancel actions.
 */
package com.pelraria.app.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelraria.app.R;

public class PayPopupWindow extends PopupWindow{

	private View contentView;
	
	public PayPopupWindow(Activity context,String tipString,View.OnClickListener clickListener){
		super(context);
		contentView = LayoutInflater.from(context).inflate(R.layout.popup_window, null);
		// All three actions share one listener, so the listener must tell them apart by view id.
		contentView.findViewById(R.id.ensure_pay_textView).setOnClickListener(clickListener);
		contentView.findViewById(R.id.cancel_pay_textView).setOnClickListener(clickListener);
		contentView.findViewById(R.id.cancel_textView).setOnClickListener(clickListener);
		TextView tipTextView = (TextView) contentView.findViewById(R.id.tip_textView);
		tipTextView.setText(tipString);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup takes key and touch input while it is shown.
		setFocusable(true);
        setAnimationStyle(R.style.Popup_Animation);
        // 0xb0000000 is black at alpha 0xb0, that is 176 of 255, or about 69% opaque.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
