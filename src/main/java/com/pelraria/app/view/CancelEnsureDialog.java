/*
 * Confirmation dialog built through a static factory and chained setters, all of which act on the
 * most recently created dialog. The caller creates it, sets a listener and the center text, then
 * shows it. The confirm button reports to the listener, while the other button closes the dialog.
 */
package com.pelraria.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelraria.app.R;
import com.pelraria.app.listener.CancelListener;

public class CancelEnsureDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private static CancelEnsureDialog instance = null;
	private TextView centerTextView;
	private CancelListener listener;
	public CancelEnsureDialog (Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	/**
	 * Each call replaces the shared static instance, so chained setters on an earlier dialog act
	 * on the newest one.
	 */
	public static CancelEnsureDialog create(Context context) {
		instance = new CancelEnsureDialog(context,R.style.normalDialog);
		instance.setContentView(R.layout.dialog_cancel_ensure);
		Window window = instance.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();  
		wl.gravity = Gravity.CENTER;
		return instance;
	}
	
	public CancelEnsureDialog setListener(CancelListener listener){
		this.listener = listener;
		return instance;
	}
	
	/**
	 * Button clicks are wired only here, so without this call neither button responds.
	 */
	public CancelEnsureDialog setCenterText(String content) {
		centerTextView = (TextView) instance.findViewById(R.id.center_textView);
		instance.findViewById(R.id.cancel_button).setOnClickListener(CancelEnsureDialog.this);
		instance.findViewById(R.id.ensure_button).setOnClickListener(CancelEnsureDialog.this);
		
		if (centerTextView != null) {
			centerTextView.setText(content);
		}

		return instance;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ensure_button:
			if(listener!=null){
				// The dialog stays open after reporting; closing it is left to the listener.
				listener.onCancel();
			}
			break;
		case R.id.cancel_button:
			dismiss();
			break;
		}
	}
}
