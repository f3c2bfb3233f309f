/*
 * Home screen: a pull-to-refresh list of bus routes under a header card for the user's unfinished
 * order, with a sliding left menu. Every request goes through ApiClient.sendMainRequest with this
 * activity as callback, and onSuccess and onRequestError dispatch on the request URL. onCreate
 * wires location, menu and views, then loadHomeData starts location, checks the app version and,
 * when logged in, fetches the unreceived bonus count. A successful route list then requests the
 * unfinished order, whose stored fields feed the ticket dialog, the follow-car screen and
 * onFinish's ticket check.
 */
package com.pelraria.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.baidu.location.LocationClient;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.pelraria.app.R;
import com.pelraria.app.adapter.PathAdapter;
import com.pelraria.app.base.AppConstants;
import com.pelraria.app.base.BaseApplication;
import com.pelraria.app.fragment.MenuFragment;
import com.pelraria.app.http.ApiClient;
import com.pelraria.app.listener.EndListener;
import com.pelraria.app.listener.FinishListener;
import com.pelraria.app.model.BusRoute;
import com.pelraria.app.pullrefresh.PullToRefreshListView;
import com.pelraria.app.util.NetworkUtil;
import com.pelraria.app.util.RequestParams;
import com.pelraria.app.util.ToastUtil;
import com.pelraria.app.view.CheckTicketDialog;
import com.pelraria.app.view.LoadingDialog;
import com.pelraria.app.view.VersionUpdateDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener,FinishListener,EndListener {
	
	LocationClient locationClient;

	private MenuFragment menuFragment;

	TextView buyTicketView;
	
	View lineTicketView;
	
	RelativeLayout ticketDetailLayout;
	TextView pathNameView;
	TextView stationNameView;
	TextView priceView;
	TextView seatView;
	TextView stateView;
	
	RelativeLayout locationDetailLayout;
	TextView locationNameView;
	
	View linePathOneView;
	View linePathTwoView;
	View linePathThreeView;
	
	TextView pathOpenView;
	
	
	
	
	private String pathName;
	private String shiftName;
	String startStationName;
	String endStationName;
	private String seatNo;
	private String getOnTime;
	private String aliasPic;
	String city;
	private String orderId;
	/**
	 * Stays -1 until an unfinished-order response supplies the shift; it is passed to
	 * FollowCarActivity as shift_Id.
	 */
	private int shiftId=-1;
	
	/**
	 * Set when a route list loads successfully and cleared when the user taps the reload layout.
	 */
	boolean pathsLoaded=false;
	
	
	Handler handler;
	
	ImageView backgroundView;
	LinearLayout reloadLayout;
	LinearLayout noOpenLayout;
	
	PullToRefreshListView refreshListView;
	
	int[] drawableIds={R.drawable.shape_dark_blue_color,R.drawable.shape_darker_yellow_color,R.drawable.shape_darker_green_color};
	String[] darkColors={"#004768","#9b6f20","#007174"};
	String[] lightColors={"#008ac9","#dea843","#26bec2"};
	int currentIndex=0;
	
	LoadingDialog loadingDialog;

	ListView listView;
	ArrayList<BusRoute> pathList=new ArrayList<BusRoute>();
	PathAdapter pathAdapter;
	
	
	BaseApplication app;
	
	CheckTicketDialog ticketDialog;
	private ImageView photoView;
	
	private SlidingMenu slidingMenu;  
    

	private String downloadUrl;
	private boolean forciblyUpdate=false;
	private VersionUpdateDialog updateDialog;
	
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long lastBackTime;
	
	private MainLocationListener locationListener; 
	/**
	 * Status of the unfinished order; 400 marks a trip in progress, which shows 行程中 and makes
	 * onFinish skip the ticket check.
	 */
	private int orderStatus=0;
	
	SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
	
	double latitude,longitude;
	
	private void openStationLine(String pathName,int pathId,String beginStation,String endStation) {
		Intent stationIntent=new Intent(this,StationLineActivity.class);
		stationIntent.putExtra("name", pathName);
		stationIntent.putExtra("pathId", pathId);
		stationIntent.putExtra("startStation", beginStation);
		stationIntent.putExtra("endStation", endStation);
		startActivity(stationIntent);
	}
	
	private void initSlidingMenu() {
		 // configure the SlidingMenu  
        slidingMenu = getSlidingMenu();  
        // The behind view is the menu layout only when the main layout has no menu_frame of its
        // own; otherwise an empty view goes behind and sliding is turned off. In both cases
        // touches on the content never drag the menu open, so it opens through showMenu or toggle.
        if (findViewById(R.id.menu_frame) == null) {  
            setBehindContentView(R.layout.menu_frame);
            slidingMenu.setSlidingEnabled(true);  
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);  
        } else {  
            setBehindContentView(new View(this));
            slidingMenu.setSlidingEnabled(false);  
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }  
  
        // customize the SlidingMenu  
        slidingMenu.setMode(SlidingMenu.LEFT);  
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);  
        slidingMenu.setBehindScrollScale(0.25f);  
        slidingMenu.setFadeDegree(0.25f);  
        slidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setOnMovedListener(new MainSlidingMenuListener(this));
        // The fragment goes into whichever menu_frame now exists, so this must run after
        // setContentView.
        menuFragment=new MenuFragment();  
        getSupportFragmentManager().beginTransaction()  
                .replace(R.id.menu_frame, menuFragment).commit();
	}
	
	
	/**
	 * Offline, the reload layout replaces the list and nothing is requested. This does not request
	 * the route list itself.
	 */
	private void loadHomeData() {
		boolean networkState= NetworkUtil.isNetworkAvailable(getBaseContext());
		if (networkState) {
			locationClient.start();
			showLoading();
			checkVersion();
			if (app.getUserToken()!=null) {
				loadBonusCount();
			}
		}else {
			ToastUtil.showToast(this,getResources().getString(R.string.no_internet));
			reloadLayout.setVisibility(View.VISIBLE);
			noOpenLayout.setVisibility(View.GONE);
			refreshListView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Requests only the first page of ten routes; onSuccess replaces pathList with whatever that
	 * page holds.
	 */
	final void loadPathList() {
		boolean networkState= NetworkUtil.isNetworkAvailable(getBaseContext());
		if (networkState) {
			HashMap<String, String> params=RequestParams.create();
			params.put("pageNum", "1");
			params.put("pageSize", "10");
			ApiClient.getInstance().sendMainRequest(Request.Method.GET, "/service/path/search/all", params, null, this, true);
		}else {
			// Offline it closes the loading dialog and shows the reload layout in place of the
			// list.
			dismissLoading();
			ToastUtil.showToast(this,getResources().getString(R.string.no_internet));
			reloadLayout.setVisibility(View.VISIBLE);
			noOpenLayout.setVisibility(View.GONE);
			refreshListView.setVisibility(View.GONE);
		}
	}
	
	
	private void initViews() {
		loadingDialog=LoadingDialog.create(this);
		reloadLayout=(LinearLayout) findViewById(R.id.reload_layout_view);
		reloadLayout.setOnClickListener(this);
		noOpenLayout=(LinearLayout) findViewById(R.id.no_open_layout_view);
		backgroundView=(ImageView) findViewById(R.id.bankground_img_view);
		photoView=(ImageView) findViewById(R.id.photo_imageView);
		photoView.setOnClickListener(this);
		
		refreshListView=(PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		listView =refreshListView.getRefreshableView();
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(false);
		listView.setCacheColorHint(Color.TRANSPARENT);  
		Drawable drawable=new ColorDrawable(Color.TRANSPARENT);
		listView.setSelector(drawable);
		listView.setDivider(null);
		listView.setVerticalScrollBarEnabled(false); 
		
		refreshListView.setOnRefreshListener(new MainRefreshListener(this));
		View headerView=LayoutInflater.from(this).inflate(R.layout.main_listview_top, null);
		buyTicketView=(TextView) headerView.findViewById(R.id.buy_ticket_textView);
		lineTicketView=headerView.findViewById(R.id.line_ticket_view);
		ticketDetailLayout=(RelativeLayout) headerView.findViewById(R.id.ticket_detail_layout);
		ticketDetailLayout.setOnClickListener(this);
		pathNameView=(TextView) headerView.findViewById(R.id.path_name_textView);
		stationNameView=(TextView) headerView.findViewById(R.id.station_name_textView);
		priceView=(TextView) headerView.findViewById(R.id.price_textView);
		seatView=(TextView) headerView.findViewById(R.id.seat_textView);
		stateView=(TextView) headerView.findViewById(R.id.state_textView);
		
		locationDetailLayout=(RelativeLayout) headerView.findViewById(R.id.location_detail_layout);
		locationNameView=(TextView) headerView.findViewById(R.id.location_name_textView);
		linePathOneView=headerView.findViewById(R.id.line_path_one_view);
		
		linePathTwoView=headerView.findViewById(R.id.line_path_two_view);
		// Unlike the other header views, this one is looked up in the activity's own layout, not
		// in headerView.
		linePathThreeView=this.findViewById(R.id.line_path_three_view);
		pathOpenView=(TextView) headerView.findViewById(R.id.path_open_textView);
		
		
		// The header is added before setAdapter, so it sits at position 0 and every route position
		// is shifted by one. It is not selectable, so a tap on it is not an item click.
		listView.addHeaderView(headerView, null, false);
		pathAdapter=new PathAdapter(this, pathList);
		listView.setAdapter(pathAdapter);
		listView.setOnItemClickListener(this);
		
		
	}
	
	/**
	 * Reuses the dialog and skips show when it is already showing, so repeated calls don't stack
	 * dialogs.
	 */
	private void showLoading() {
		if (loadingDialog==null)
			loadingDialog=LoadingDialog.create(this);
		if (!loadingDialog.isShowing())
			loadingDialog.show();
	}
	
	private void loadUnfinishedOrder() {
		boolean networkState= NetworkUtil.isNetworkAvailable(getBaseContext());
		// Needs both a network and a login token; otherwise nothing is sent and the header card
		// keeps its current state.
		if (networkState&&app.getUserToken()!=null) {
			HashMap<String, String> params=RequestParams.create();
			ApiClient.getInstance().sendMainRequest(Request.Method.GET, "/service/order/unfinished", params, null, this, true);
		}
	}
	
	private void checkVersion() {
		HashMap<String, String> params=RequestParams.create();
		params.put("type", "1");
		ApiClient.getInstance().sendMainRequest(Request.Method.GET, "/service/version/last", params, null, this, true);
	}

	
	/**
	 * Sends orderId from the last unfinished-order response; the reply is handled in onSuccess
	 * under the wicket URL.
	 */
	private void checkTicket() {
		HashMap<String, String> params=RequestParams.create();
		params.put("orderId", orderId);
		ApiClient.getInstance().sendMainRequest(Request.Method.POST, "/service/ticket/wicket", params, null, this, true);
	}
	

	final void loadBonusCount() {
		HashMap<String, String> params=RequestParams.create();
		ApiClient.getInstance().sendMainRequest(Request.Method.GET, "/service/bonus/notreceive/count", params, null, this, true);
	}
	
	public void exitApp(){
		 // Two back presses within 2000 ms leave the app: presses at 10000 and 11500 ms exit on
		 // the second, while 10000 and 12500 show the hint again. Exiting sends the home intent
		 // and then ends the process with System.exit.
		 if (System.currentTimeMillis() - lastBackTime > 2000) {

	             Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();

	             lastBackTime = System.currentTimeMillis();

	         } else {
	        	 Intent intent = new Intent(Intent.ACTION_MAIN); 
	             intent.addCategory(Intent.CATEGORY_HOME); 
	             startActivity(intent); 
	             System.exit(0);

	         }
	}
	
	
    public void onRequestError(String msg,String url) {
    	ToastUtil.showToast(this, msg);
    	// Only a route-list failure swaps in the reload layout; other failed requests just show
    	// the message.
    	if (url.equals("/service/path/search/all")) {
			reloadLayout.setVisibility(View.VISIBLE);
			noOpenLayout.setVisibility(View.GONE);
			refreshListView.setVisibility(View.GONE);
		}
    }
    
    public void onSuccess(org.json.JSONObject json, String url) {
    	// A missing code reads as 0 and counts as failure in every branch.
    	int code=json.optInt("code");
		if (url.equals("/service/path/search/all")) {
			if (code==200) {
				pathsLoaded=true;
				// The unfinished order is requested only after routes load. The order card views
				// hidden below are shown again only by that order's response.
				loadUnfinishedOrder();
				JSONArray list=json.optJSONArray("data");
				int length=list.length();
				pathList.clear();
				for (int i = 0; i < length; i++) {
					pathList.add(new BusRoute(list.optJSONObject(i)));
				}
				pathAdapter.notifyDataSetChanged();
				if (reloadLayout.getVisibility()==View.VISIBLE) {
					reloadLayout.setVisibility(View.GONE);
				}
				if (noOpenLayout.getVisibility()==View.VISIBLE) {
					noOpenLayout.setVisibility(View.GONE);
				}
				if (buyTicketView.getVisibility() ==View.VISIBLE) {
					buyTicketView.setVisibility(View.GONE);
				}
				if (lineTicketView.getVisibility() ==View.VISIBLE) {
					lineTicketView.setVisibility(View.GONE);
				}
				if (ticketDetailLayout.getVisibility() ==View.VISIBLE) {
					ticketDetailLayout.setVisibility(View.GONE);
				}
				if (locationDetailLayout.getVisibility() ==View.VISIBLE) {
					locationDetailLayout.setVisibility(View.GONE);
				}
				if (linePathOneView.getVisibility() ==View.VISIBLE) {
					linePathOneView.setVisibility(View.GONE);
				}
				if (linePathTwoView.getVisibility() ==View.GONE) {
					linePathTwoView.setVisibility(View.VISIBLE);
				}
				if (pathOpenView.getVisibility() ==View.GONE) {
					pathOpenView.setVisibility(View.VISIBLE);
				}
				if (linePathThreeView.getVisibility() ==View.GONE) {
					linePathThreeView.setVisibility(View.VISIBLE);
				}
				if (listView.getVisibility()==View.GONE) {
					listView.setVisibility(View.VISIBLE);
					
				}
				if (refreshListView.getVisibility()==View.GONE) {
					refreshListView.setVisibility(View.VISIBLE);
				}
				
			}else {
				reloadLayout.setVisibility(View.VISIBLE);
				noOpenLayout.setVisibility(View.GONE);
				refreshListView.setVisibility(View.GONE);
				
			}
			// Called on both outcomes so the pull-down indicator stops either way.
			refreshListView.onPullDownRefreshComplete();
		}else if (url.equals("/service/order/unfinished")) {
			if (code==200) {
				JSONObject data=json.optJSONObject("data");
				int statusCode=data.optInt("status");
				// Statuses 200 to 204 and 400 reveal the order card; any other status leaves its
				// visibility unchanged, although the fields below are still filled in.
				switch (statusCode) {
				case 200:
				case 201:
				case 202:
				case 203:
				case 204:
				case 400:
					if (buyTicketView.getVisibility() ==View.GONE) {
						buyTicketView.setVisibility(View.VISIBLE);
					}
					if (lineTicketView.getVisibility() ==View.GONE) {
						lineTicketView.setVisibility(View.VISIBLE);
					}
					if (ticketDetailLayout.getVisibility() ==View.GONE) {
						ticketDetailLayout.setVisibility(View.VISIBLE);
					}
					if (locationDetailLayout.getVisibility() ==View.GONE) {
						locationDetailLayout.setVisibility(View.VISIBLE);
					}
					if (linePathOneView.getVisibility() ==View.GONE) {
						linePathOneView.setVisibility(View.VISIBLE);
					}
					break;

				default:
					break;
				}
				
				
				pathName=data.optString("pathName");
				pathNameView.setText(pathName);
				
				startStationName=data.optString("startStationName");
				endStationName=data.optString("endStationName");
				shiftName=data.optString("shiftName");
				stationNameView.setText(startStationName+"-"+endStationName);
				
				priceView.setText(data.optString("fee")+"元");
				
				seatNo=data.optString("seatNo");
				seatView.setText(seatNo+"号");
				
				shiftId=data.optInt("shiftId");
				getOnTime=data.optString("getOnTime");
				aliasPic=data.optString("aliasPic");
				orderId=data.optString("orderId");
				orderStatus=data.optInt("status");
				
				// Only 400 reads as in progress; every other status, including ones outside the
				// switch above, shows 待检票.
				if (orderStatus==400) {
					stateView.setText("行程中");
				}else {
					stateView.setText("待检票");
				}
				
				// The location row becomes clickable only once an order response has filled
				// shiftId.
				locationDetailLayout.setOnClickListener(this);
			}else {
				buyTicketView.setVisibility(View.GONE);
				lineTicketView.setVisibility(View.GONE);
				ticketDetailLayout.setVisibility(View.GONE);
				locationDetailLayout.setVisibility(View.GONE);
				linePathOneView.setVisibility(View.GONE);
			}
		}else if (url.equals("/service/version/last")) {
			if (code==200) {
				JSONObject data=json.optJSONObject("data");
				// Any difference from the installed versionName, higher or lower, shows the
				// dialog. A forced update makes it non-cancelable, and downloadUrl is kept for
				// onEnd.
				if (data!=null&&!AppConstants.versionName.equals(data.optString("versionNum"))) {
					forciblyUpdate=data.optBoolean("forciblyUpdate");
					updateDialog=VersionUpdateDialog.create(this);
					updateDialog.setContent(data.optString("descr"), forciblyUpdate);
					if (forciblyUpdate) {
						updateDialog.setCancelable(false);
					}
					updateDialog.show();
					updateDialog.setListener(this);
					downloadUrl=data.optString("url");
				}
			}
		}else if (url.equals("/service/ticket/wicket")) {
			// On these four codes the order card is dropped and the server message shown; 200
			// marks the trip as started so onFinish stops checking; other codes change nothing.
			if (code==404||code==604||code==601||code==403) {
				buyTicketView.setVisibility(View.GONE);
				lineTicketView.setVisibility(View.GONE);
				ticketDetailLayout.setVisibility(View.GONE);
				locationDetailLayout.setVisibility(View.GONE);
				linePathOneView.setVisibility(View.GONE);
				ToastUtil.showToast(this, json.optString("msg"));
			}else if (code==200) {
				orderStatus=400;
				stateView.setText("行程中");
			}
		}else if (url.equals("/service/bonus/notreceive/count")) {
			if (code==200) {
				// The unreceived bonus count is kept through setBonusCount. Any positive count
				// switches the avatar to the red badge.
				app.setBonusCount(json.optInt("count", 0));
				if (app.getBonusCount()>0) {
					photoView.setBackgroundResource(R.mipmap.personal_center_red);
				}else {
					photoView.setBackgroundResource(R.drawable.photo_btn_bg);
				}
				if (menuFragment!=null) {
					menuFragment.refreshRedCount();
				}
			}
		}
    }
    
    public boolean isMenuShowing() {
        return slidingMenu.isMenuShowing();
    }

    /**
     * Closes the menu and its exit dialog if open. When no token remains, hides the order card,
     * zeroes the bonus count and restores the plain avatar; a logged-in state leaves the screen as
     * it is.
     */
    public void refreshLoginState() {
    	if (isMenuShowing()) {
			slidingMenu.toggle();
			if (menuFragment!=null&&menuFragment.getExitDialog()!=null&&menuFragment.getExitDialog().isShowing()) {
				menuFragment.getExitDialog().dismiss();
			}
		}
    	if (app.getUserToken()==null) {
    		buyTicketView.setVisibility(View.GONE);
			lineTicketView.setVisibility(View.GONE);
			ticketDetailLayout.setVisibility(View.GONE);
			locationDetailLayout.setVisibility(View.GONE);
			linePathOneView.setVisibility(View.GONE);
			app.setBonusCount(0);
			photoView.setBackgroundResource(R.drawable.photo_btn_bg);
		}
    }
    
    Runnable refreshRunnable=new MainBannerRunnable(this);
    
    /**
     * Waits one second on the calling thread before closing, and only when the dialog is showing.
     */
    public void dismissLoading() {
    	if (loadingDialog!=null&&loadingDialog.isShowing()) {
    		try {
				Thread.sleep(1000l);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    		if (loadingDialog!=null) {
    			loadingDialog.dismiss();
			}
		}
    }


	@Override
	public void onEnd() {
		// Opens the stored update URL with whatever handles ACTION_VIEW; downloadUrl is set only
		// by a version response that showed the update dialog.
		Uri uri = Uri.parse(downloadUrl);
		// 指定intent的动作是ACTION_VIEW
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(intent);
	}

	@Override
	public void onFinish() {
		// Once the order is in progress (400) the ticket check is skipped; the refresh runnable is
		// posted either way.
		if (orderStatus!=400) {
			checkTicket();
		}
		handler.post(refreshRunnable);
	}
    
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK reloads the bonus count, whatever the request code; LoginActivity returns
		// it after a successful login.
		if (resultCode==RESULT_OK) {
			loadBonusCount();
		}
	}
	
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_layout_view:
			// Resets pathsLoaded and reruns the whole home load, not only the route list.
			pathsLoaded=false;
			loadHomeData();
			break;
		case R.id.photo_imageView:
			// Logged-out users go to LoginActivity with request code 100; logged-in users get the
			// menu.
			if (app.getUserToken()==null) {
				startActivityForResult(new Intent(this,LoginActivity.class), 100);
			}else {
				slidingMenu.showMenu();
			}
			break;
		case R.id.ticket_detail_layout:
			// The dialog is shown first, then its window padding is cleared and its width set to
			// MATCH_PARENT so it spans the screen.
			ticketDialog=CheckTicketDialog.create(this).setTicketInfo(startStationName+" - "+endStationName, pathName, shiftName, seatNo, getOnTime, aliasPic, orderStatus, this);
			ticketDialog.show();
			Window window=ticketDialog.getWindow();
			window.getDecorView().setPadding(0, 0, 0, 0);
			android.view.WindowManager.LayoutParams lp= window.getAttributes();
			lp.width=WindowManager.LayoutParams.MATCH_PARENT;
			lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			break;
		case R.id.location_detail_layout:
			Intent carIntent=new Intent(MainActivity.this, FollowCarActivity.class);
			carIntent.putExtra("shift_Id", shiftId);
			carIntent.putExtra("startStation", startStationName);
			carIntent.putExtra("endStation", endStationName);
			startActivity(carIntent);
			break;
		}
	}
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler, application and location listener are set before any view work.
		// setContentView must come before initSlidingMenu, which checks the layout for menu_frame,
		// and loadHomeData comes last because it uses the views from initViews.
		handler=new Handler();
		if (!RequestParams.isPermissionGranted(this))
			RequestParams.requestPermission(this);
		app=(BaseApplication)getApplication();
		locationClient=app.locationClient;
		locationListener=new MainLocationListener(this);
		locationClient.registerLocationListener(locationListener);
		setContentView(R.layout.activity_main);
		initSlidingMenu();
		initViews();
		loadHomeData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters this screen's listener and stops the shared client taken from the
		// application.
		locationClient.unRegisterLocationListener(locationListener);
		locationClient.stop();
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Starts the location client again before opening the route.
		locationClient.start();
		// position 0 is the list header
		BusRoute route=pathList.get(position-1);
		openStationLine(route.getName(), route.getPathId(), route.getStartStation(), route.getEndStation());
	}
	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isMenuShowing()) {
				// With the menu open the back key gets default handling; otherwise it runs the
				// double-press exit and is reported as not handled.
				result=super.onKeyDown(keyCode, event);
			}else {
				exitApp();
			}
			break;
		default:
			result=super.onKeyDown(keyCode, event);
			break;
		}
        return result;
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
	}
	
    
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the order card only while the list is visible and a token exists, then redraws
		// the avatar badge from the application's bonus count so changes made on other screens
		// appear.
		if (listView.getVisibility()==View.VISIBLE&&app.getUserToken()!=null) {
			  loadUnfinishedOrder();
		}
		  if (app.getBonusCount()>0) {
				photoView.setBackgroundResource(R.mipmap.personal_center_red);
			}else {
				photoView.setBackgroundResource(R.drawable.photo_btn_bg);
			}
	}
    

}
