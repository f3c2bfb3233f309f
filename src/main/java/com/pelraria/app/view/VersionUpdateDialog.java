/*
 * Update prompt built by a static factory whose chained setters all act on the newest dialog.
 * setContent fills the message and wires both buttons. For a forced update it also hides cancel,
 * so the user can only confirm. Confirm calls the end listener, and cancel closes the dialog.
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
import com.pelraria.app.listener.EndListener;

public class VersionUpdateDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private static VersionUpdateDialog instance = null;
	private TextView contentTextView;
	private EndListener listener;
	public VersionUpdateDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	/**
	 * Replaces the static instance on every call; setListener, setContent and the cancel branch
	 * then use that instance.
	 */
	public static VersionUpdateDialog create(Context context) {
		instance = new VersionUpdateDialog(context,R.style.normalDialog);
		instance.setContentView(R.layout.dialog_version_update);
		Window window = instance.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();  
		wl.gravity = Gravity.CENTER;
		return instance;
	}
	
	public VersionUpdateDialog setListener(EndListener listener){
		this.listener = listener;
		return instance;
	}
	
	public VersionUpdateDialog setContent(String content,boolean isForce) {
		contentTextView = (TextView) instance.findViewById(R.id.content_textView);
		instance.findViewById(R.id.cancel_button).setOnClickListener(VersionUpdateDialog.this);
		instance.findViewById(R.id.ensure_button).setOnClickListener(VersionUpdateDialog.this);
		
		if (contentTextView != null) {
			contentTextView.setText(content);
		}

		// With cancel hidden, the only way forward through the buttons is the confirm button.
		if(isForce){
			instance.findViewById(R.id.cancel_button).setVisibility(View.GONE);
		}
		return instance;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ensure_button:
			if(listener!=null){
				// The dialog is not closed here; the listener decides what happens next.
				listener.onEnd();
			}
			break;
		case R.id.cancel_button:
			instance.dismiss();
			break;
		}
	}
}
