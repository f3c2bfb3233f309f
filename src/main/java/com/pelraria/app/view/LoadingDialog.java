/*
 * Progress dialog with an optional message and a frame animation that is started whenever the
 * window's focus changes. create must run before setMessage, because setMessage writes to the
 * shared static instance.
 */
package com.pelraria.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelraria.app.R;

public class LoadingDialog extends Dialog {

	private static LoadingDialog instance = null;
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public static LoadingDialog create(Context context) {
		instance = new LoadingDialog(context,R.style.CustomProgressDialog);
		instance.setContentView(R.layout.customprogressdialog);
		Window window = instance.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();  
		wl.gravity = Gravity.CENTER;
		return instance;
	}

	public LoadingDialog setMessage(String text) {

		TextView tvMsg = (TextView) instance.findViewById(R.id.id_tv_loadingmsg);

		if (tvMsg != null) {
			tvMsg.setText(text);
		}

		return instance;
	}

	/**
	 * Runs on every focus change and calls start each time. The loading image's background must be
	 * an AnimationDrawable, or the cast throws ClassCastException.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if (instance == null)
			return;

		ImageView imageView = (ImageView) instance.findViewById(R.id.loadingImageView);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();
	}
}
