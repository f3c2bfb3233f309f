/*
 * First-run guide made of three full-screen pages in a ViewPager, each an item_guide view with one
 * of guideImages as background. Only the last page shows and wires its button. Tapping it opens
 * MainActivity, finishes the guide and stores is_first as false.
 */
package com.pelraria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.pelraria.app.R;
import com.pelraria.app.adapter.ViewPageAdapter;
import com.pelraria.app.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {


    //欢迎页
    private static final int[] guideImages = new int[]{
            R.mipmap.guide_one,
            R.mipmap.guide_two,
            R.mipmap.guide_three};
    private ViewPager viewPager;
    //视图适配器
    private ViewPageAdapter pagerAdapter;
    private List views;

    public void initViews() {
        views = new ArrayList();
        viewPager = (ViewPager) findViewById(R.id.my_view_pager);
        int len = guideImages.length;
        for (int i = 0; i < len; i++) {
            View view = LayoutInflater.from(
                    getApplicationContext()).inflate(
                    R.layout.item_guide, null);
            view.findViewById(R.id.main_view)
                    .setBackgroundResource(guideImages[i]);
            // The button is made visible and clickable on the last page only, so it is the only
            // view routed to onClick.
            if (i == len - 1) {
                view.findViewById(R.id.move_main_button)
                        .setOnClickListener(this);
                view.findViewById(R.id.move_main_button)
                        .setVisibility(View.VISIBLE);
            }
            views.add(view);
        }
        pagerAdapter = new ViewPageAdapter(views);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        // The flag is written after finish(), which only marks the activity to close, so the write
        // still happens.
        PreferenceHelper.putValue(this, "is_first", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key without calling super. This skips Activity's default key-down
        // handling, where back navigation starts, so the guide is left only through the button.
        return true;
    }
}
