package com.pelraria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelraria.app.Backend;
import com.pelraria.app.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FollowCarActivityTest {

    @After
    public void resetClock() {
        BackendServer.clock = Clock.systemDefaultZone();
    }

    @Test
    public void pollsBusUntilShiftEnds() {
        Backend.start();
        at("07:08");
        // MainActivity 车票卡片的“车辆实时位置”
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowCarActivity.class)
                .putExtra("shift_Id", 101).putExtra("startStation", "古墩路").putExtra("endStation", "武林广场");
        FollowCarActivity follow = Robolectric.buildActivity(FollowCarActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(Backend.waitUntil(() -> follow.listView.getChildCount() == 6));
        assertEquals("班次：U1-07:00", follow.shiftIdView.getText().toString());
        assertEquals("发车时间：2036-06-05 07:00", follow.startOffView.getText().toString());
        // 车在文一西路，西溪湿地已过，后两站显示距离；用户的上下车站标黄
        assertEquals(View.VISIBLE, row(follow, 1).findViewById(R.id.firstCar_linearLayout).getVisibility());
        assertFalse(row(follow, 0).findViewById(R.id.station_ImageButton).hasOnClickListeners());
        assertEquals("1000米", name(follow, 2, R.id.distance_name).getText().toString());
        assertEquals("3000米", name(follow, 3, R.id.distance_name).getText().toString());
        int yellow = follow.getResources().getColor(R.color.yellow);
        assertEquals(yellow, name(follow, 2, R.id.station_name).getCurrentTextColor());
        assertEquals(yellow, name(follow, 5, R.id.station_name).getCurrentTextColor());
        // 跟车页的站点只显示行程，点下车站不改变什么
        row(follow, 5).findViewById(R.id.station_name_layout).performClick();
        assertEquals(yellow, name(follow, 5, R.id.station_name).getCurrentTextColor());

        at("07:14");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(Backend.waitUntil(() -> row(follow, 2).findViewById(R.id.firstCar_linearLayout).getVisibility() == View.VISIBLE));
        assertEquals("1333米", name(follow, 3, R.id.distance_name).getText().toString());

        at("08:00");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(Backend.waitUntil(follow::isFinishing));
        assertEquals("本班次已结束", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineReloadPauseAndAnswerWithoutData() throws Exception {
        Backend.start();
        at("07:08");
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<FollowCarActivity> controller = Robolectric.buildActivity(FollowCarActivity.class,
                new Intent(app, FollowCarActivity.class).putExtra("shift_Id", 101)).setup();
        FollowCarActivity follow = controller.get();
        assertEquals(View.GONE, follow.refreshList.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(network);
        follow.findViewById(R.id.reload_layout_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // 请求在途时离开页面：回复到达后不再排下一次轮询，回到页面再开始
        controller.pause();
        assertTrue(Backend.waitUntil(() -> follow.listView.getChildCount() == 6));
        assertEquals(View.VISIBLE, follow.refreshList.getVisibility());
        assertEquals(View.GONE, follow.findViewById(R.id.reload_layout_view).getVisibility());
        assertFalse(follow.handler.hasCallbacks(follow.refreshRunnable));
        controller.resume();
        assertTrue(follow.handler.hasCallbacks(follow.refreshRunnable));

        follow.onResponse(new JSONObject().put("code", 200), "/service/shift/query");
        assertEquals("票价：0.4元/站", follow.priceView.getText().toString());
    }

    private static void at(String time) {
        BackendServer.clock = Clock.fixed(LocalDateTime.parse("2036-06-05T" + time)
                .atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
    }

    private static View row(FollowCarActivity follow, int position) {
        return follow.listView.getChildAt(position);
    }

    private static TextView name(FollowCarActivity follow, int position, int id) {
        return (TextView) row(follow, position).findViewById(id);
    }
}
