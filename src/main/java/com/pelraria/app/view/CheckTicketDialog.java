/*
 * Ticket display dialog that shows a ticket's station, route, shift, seat and purchase time, and
 * lets the user mark the ticket as checked. The caller calls create, then setTicketInfo to fill
 * the views and store the listener, optionally setTheme to recolor, and then shows it. Marking the
 * ticket, either with the button or by passing status 400, notifies the listener and switches the
 * dialog to its checked look.
 */
package com.pelraria.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelraria.app.R;
import com.pelraria.app.http.ApiClient;
import com.pelraria.app.listener.FinishListener;

public class CheckTicketDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private static CheckTicketDialog instance = null;
	private TextView stationTextView;
	private TextView pathNameTextView;
	private TextView shiftNameTextView;
	private TextView seatNameTextView;
	private TextView buyTimeTextView;
	private ImageView shiftIconImageView;
	private FinishListener checkListener;
	private Button checkButton;
	private TextView checkTextView;
	private LinearLayout mainLayout;
	private View lineView;
	private TextView tagSeat;
	private TextView tagPath;
	private TextView tagShift;
	public CheckTicketDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	/**
	 * Replaces the shared static instance; every setter below works on the newest dialog.
	 */
	public static CheckTicketDialog create(Context context) {
		instance = new CheckTicketDialog(context,R.style.normalDialog);
		instance.setContentView(R.layout.dialog_check_ticket);
		Window window = instance.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();  
		wl.gravity = Gravity.CENTER;
		return instance;
	}

	/**
	 * Looks up all views in the layout and keeps them in fields, so setTheme and showCheckedState
	 * depend on this call having run. When statusCode is 400 the checked state is applied at once,
	 * and that calls checkListener without a null check, so a listener is required in that case.
	 */
	public CheckTicketDialog setTicketInfo(String station,String pathName,String shiftName,String seatName,String buyTime,String iconUrl,int statusCode,FinishListener checkListener) {
		stationTextView = (TextView) instance.findViewById(R.id.content_textView);
		instance.findViewById(R.id.check_button).setOnClickListener(CheckTicketDialog.this);
		checkButton = (Button) instance.findViewById(R.id.check_button);
		stationTextView = (TextView) instance.findViewById(R.id.station_textView);
		pathNameTextView = (TextView) instance.findViewById(R.id.path_name_textView);
		shiftNameTextView = (TextView) instance.findViewById(R.id.shift_name_textView);
		seatNameTextView = (TextView) instance.findViewById(R.id.seat_name_textView);
		buyTimeTextView = (TextView) instance.findViewById(R.id.buy_time_textView);
		shiftIconImageView = (ImageView) instance.findViewById(R.id.shift_icon_ImageView);
		checkTextView = (TextView) instance.findViewById(R.id.check_textView);
		
		stationTextView.setText(station);
		pathNameTextView.setText(pathName);
		shiftNameTextView.setText(shiftName);
		seatNameTextView.setText(seatName);
		buyTimeTextView.setText("购买时间:"+buyTime);
		// Skips loading when the URL is null or the literal text "null", leaving the image view as
		// inflated.
		if(iconUrl!=null && !iconUrl.equals("null")){
			ApiClient.getInstance().loadImage(shiftIconImageView, iconUrl);
		}
		mainLayout = (LinearLayout) instance.findViewById(R.id.main_layout_view);
		mainLayout.setOnClickListener(CheckTicketDialog.this);
		this.checkListener = checkListener;
		lineView = instance.findViewById(R.id.line_view);
		lineView.setBackgroundColor(context.getResources().getColor(R.color.detail_edittext_bg));
		tagSeat = (TextView) instance.findViewById(R.id.tag_seat);
		tagPath = (TextView) instance.findViewById(R.id.tag_path);
		tagShift = (TextView) instance.findViewById(R.id.tag_shift);
		
		if(statusCode==400){
			showCheckedState();
		}
		return instance;
	}
	
	/**
	 * Must follow setTicketInfo, since the fields it touches are null until then. Colors go
	 * through Color.parseColor, which accepts forms such as "#RRGGBB" and throws
	 * IllegalArgumentException for text it cannot parse.
	 */
	public void setTheme(int resId,String textColor,String lineColor){
		mainLayout.setBackgroundResource(resId);
		tagSeat.setTextColor(Color.parseColor(textColor));
		tagPath.setTextColor(Color.parseColor(textColor));
		tagShift.setTextColor(Color.parseColor(textColor));
		buyTimeTextView.setTextColor(Color.parseColor(textColor));
		lineView.setBackgroundColor(Color.parseColor(lineColor));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_layout_view:
			dismiss();
			break;
		case R.id.check_button:
			// A button tap without a listener is ignored, because showCheckedState calls the
			// listener unguarded.
			if(checkListener!=null){
				showCheckedState();
			}
			break;
		}
	}
	
	/**
	 * Notifies the listener, replaces the button with the checked label and turns the four ticket
	 * texts white; once the button is gone, it can no longer fire.
	 */
	private void showCheckedState(){
		checkListener.onFinish();
		checkButton.setVisibility(View.GONE);
		checkTextView.setVisibility(View.VISIBLE);
		stationTextView.setTextColor(context.getResources().getColor(R.color.white));
		pathNameTextView.setTextColor(context.getResources().getColor(R.color.white));
		shiftNameTextView.setTextColor(context.getResources().getColor(R.color.white));
		seatNameTextView.setTextColor(context.getResources().getColor(R.color.white));
		
	}
}
