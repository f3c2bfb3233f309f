/*
 * Shows a shift's stations and live vehicle position, refreshed by polling. onCreate reads the
 * shift id and the rider's start and end station names from the intent, then posts refreshRunnable
 * after 500 ms. Each 200 reply fills the header and builds the station list once. It also updates
 * the adapter's current index, distances and rider stops, and schedules the next run ten seconds
 * later. A 201 reply closes the screen, while lastCode, paused and the handler callbacks decide
 * whether polling resumes after a pause.
 */
package com.pelraria.app.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.pelraria.app.R;
import com.pelraria.app.adapter.StationLineAdapter;
import com.pelraria.app.http.ApiClient;
import com.pelraria.app.model.Station;
import com.pelraria.app.pullrefresh.PullToRefreshListView;
import com.pelraria.app.util.NetworkUtil;
import com.pelraria.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 跟着班车活动布局
 */

public class FollowCarActivity extends BaseActivity {

    PullToRefreshListView refreshList;
    ListView listView;
    TextView titleView;
    TextView shiftIdView;
    TextView priceView;
    TextView startOffView;
    TextView startView;
    TextView endView;
    private LinearLayout reloadLayout;
    private RelativeLayout hasShiftLayout;
    /**
     * Per-station fare, which falls back to 0.4 when the reply lacks data or this field.
     */
    private double stationPrice;
    //班次ID
    private int shiftId = 0;
    //起点站名称
    private String startStation;
    //终点站名称
    private String endStation;
    //站点信息数据适配器
    private StationLineAdapter stationAdapter;
    /**
     * Scratch reference to the station being parsed; only the list entries are read afterwards.
     */
    private Station station;
    //班次途径站点
    List stations = new ArrayList();
    //车辆当前所在站点的下标
    private int currentIndex = -1;
    //班次轮询请求间隔
    private final int pollInterval = 10000;
    //起点站点的下标
    private int startIndex = -1;
    //终点站点的下标
    private int endIndex = -1;

    /**
     * Code of the latest reply, -1 before any reply; onResume restarts polling only when it is
     * 200.
     */
    private int lastCode = -1;

    /**
     * Set between onPause and onResume, so that an answer then does not schedule the next poll.
     */
    private boolean paused;

    /**
     * 请求班次信息
     */
    final void loadShift() {
        HashMap map = new HashMap();
        // A missing "shift_Id" extra leaves shiftId at -1, which is sent as the string "-1".
        map.put("shiftId", String.valueOf(shiftId));
        ApiClient.getInstance().sendActivityRequest(Request.Method.GET, "/service/shift/query",
                map, null, this, true);
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.title_textView);
        titleView.setText("车辆实时位置");
        priceView = (TextView) findViewById(R.id.price_textView);
        shiftIdView = (TextView) findViewById(R.id.shiftId_textView);
        startOffView = (TextView) findViewById(R.id.startOff_textView);
        startView = (TextView) findViewById(R.id.start_textView);
        endView = (TextView) findViewById(R.id.end_textView);
        refreshList = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView = refreshList.getRefreshableView();
        // Only pull-down refresh stays enabled; loading more by pulling up or scrolling is off.
        refreshList.setPullLoadEnabled(false);
        refreshList.setScrollLoadEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        refreshList.setOnRefreshListener(new FollowCarRefreshListener(this));
        reloadLayout = (LinearLayout) findViewById(R.id.reload_layout_view);
        reloadLayout.setOnClickListener(this);
        hasShiftLayout = (RelativeLayout) findViewById(R.id.has_shift_layout);
        stationAdapter = new StationLineAdapter(this, stations);
        listView.setAdapter(stationAdapter);
        findViewById(R.id.back_imageView).setOnClickListener(this);
    }

    @Override
    public void onMessage(String msg, String url) {
        super.onMessage(msg, url);
    }

    //轮询班次信息
    Runnable refreshRunnable = new FollowCarRefreshRunnable(this);

    @Override
    public void onResponse(JSONObject obj, String url) {
        super.onResponse(obj, url);
        // Called for every reply, so the pull-down indicator stops whatever the code is.
        refreshList.onPullDownRefreshComplete();
        lastCode = obj.optInt("code", -1);
        // 201 ends tracking: its message is shown and the screen closes without scheduling another
        // poll.
        if (lastCode == 201) {
            ToastUtil.showToast(this, obj.optString("msg"));
            finish();
        } else if (lastCode == 200) {
            // Rescheduling here turns polling into a chain: one request per interval, and any
            // non-200 answer ends it. The removeCallbacks calls in onPause and onDestroy break the
            // chain, and an answer that arrives while paused leaves it to onResume.
            if (!paused) {
                handler.postDelayed(refreshRunnable, pollInterval);
            }
            hasShiftLayout.setVisibility(View.VISIBLE);
            refreshList.setVisibility(View.VISIBLE);
            reloadLayout.setVisibility(View.GONE);
            JSONObject data = obj.optJSONObject("data");
            if (data != null) {
                // The field is read as a string and then parsed, so both a numeric 0.5 and the
                // text "0.5" give 0.5.
                stationPrice = Double.parseDouble(data.optString("stationPrice", "0.4"));
            } else {
                stationPrice = 0.4;
                data = new JSONObject();
            }
            priceView.setText("票价：" + stationPrice + "元/站");
            SpannableStringBuilder builder = new SpannableStringBuilder(priceView.getText()
                    .toString());
            ForegroundColorSpan yellowSpan = new ForegroundColorSpan(Color.parseColor("#fffc00"));
            // Indices 3 to 6 cover the three characters after the three-character label. For 0.4
            // the text is "票价：0.4元/站", and "0.4" turns yellow.
            builder.setSpan(yellowSpan, 3, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(builder);
            shiftIdView.setText("班次：" + data.optString("shiftName", ""));
            startOffView.setText("发车时间：" + data.optString("shiftDate", ""));
            // The station list is built only from the first successful response that has one.
            // Later polls update only position, distances and indices.
            if (stations.size() == 0 && data.has("stationDtos")) {
                stations.clear();
                JSONArray array = data.optJSONArray("stationDtos");
                int sLen = array.length();
                for (int i = 0; i < sLen; i++) {
                    JSONObject posObj = array.optJSONObject(i);
                    station = new Station(posObj);
                    // startIndex and endIndex stay -1 when no station name equals the start or end
                    // name from the intent.
                    if (station.getName().equals(startStation)) {
                        startIndex = station.getIndex();
                    }
                    if (station.getName().equals(endStation)) {
                        endIndex = station.getIndex();
                    }
                    stations.add(station);
                }
                // The header shows the first and last stations of the whole route, not the rider's
                // stops.
                startView.setText(((Station) stations.get(0)).getName());
                endView.setText(((Station) stations.get(sLen - 1)).getName());
            }
            currentIndex = data.optInt("currentIndex", -1);
            stationAdapter.setCurrentIndex(currentIndex);
            JSONArray nextArray = data.optJSONArray("nextDistances");
            if (nextArray != null) {
                // Keeps at most the first two distances, as strings, so [350, 1200, 800] becomes
                // ["350", "1200"].
                ArrayList distances = new ArrayList();
                if (nextArray.length() > 0) {
                    distances.add(String.valueOf(nextArray.optInt(0)));
                }
                if (nextArray.length() > 1) {
                    distances.add(String.valueOf(nextArray.optInt(1)));
                }
                stationAdapter.setDistances(distances);
            }
            stationAdapter.setStartPosition(startIndex);
            stationAdapter.setEndPosition(endIndex);
        }
        // The adapter gets the latest code on every reply, not only on 200, and is then redrawn.
        if (stationAdapter != null) {
            stationAdapter.setStatus(lastCode);
            stationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload_layout_view:
                if (NetworkUtil.isNetworkAvailable(this.getBaseContext())) {
                    showLoading("");
                    // Repeats the start from onCreate: the loading dialog, then the first poll
                    // after 500 ms.
                    handler.postDelayed(refreshRunnable, 500);
                } else {
                    refreshList.setVisibility(View.GONE);
                    reloadLayout.setVisibility(View.VISIBLE);
                    ToastUtil.showToast(this, this.getResources().getString(R
                            .string.no_internet));
                }
                break;
            case R.id.back_imageView:
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra key is "shift_Id" with that exact casing; it gives -1 when absent.
        shiftId = getIntent().getIntExtra("shift_Id", -1);
        startStation = getIntent().getStringExtra("startStation");
        endStation = getIntent().getStringExtra("endStation");
        setContentView(R.layout.activity_follow_car);
        initViews();
        if (NetworkUtil.isNetworkAvailable(this.getBaseContext())) {
            showLoading("");
            handler.postDelayed(refreshRunnable, 500);
        } else {
            refreshList.setVisibility(View.GONE);
            reloadLayout.setVisibility(View.VISIBLE);
            ToastUtil.showToast(this, this.getResources().getString(R
                    .string.no_internet));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending poll so that no run fires after the activity is destroyed.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Pending runs are dropped, and a reply still in flight sees paused and does not
        // reschedule.
        handler.removeCallbacks(refreshRunnable);
    }


    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Before the first reply lastCode is -1, so the first onResume leaves the start to the
        // delayed post in onCreate. Removing before posting keeps at most one run queued.
        if (lastCode == 200) {
            handler.removeCallbacks(refreshRunnable);
            handler.post(refreshRunnable);
        }
    }
}
