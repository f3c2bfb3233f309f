package com.pelraria.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pelraria.app.activity.StartActivity;
import com.pelraria.app.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app's start (README): launches StartActivity against the backend replacement, follows its
 * own hand-off to the next screen and prints which screen shows. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Backend replacement at " + Backend.start().baseUrl());
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        System.out.println("Showing: " + start.getClass().getSimpleName());
        Backend.waitUntil(() -> AppSettings.getInstance().getStationPrice() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(start).getNextStartedActivity();
        Class<?> target = Class.forName(next.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(target.asSubclass(Activity.class), next).setup().get();
        Backend.waitUntil(2000, () -> false);
        System.out.println("Showing: " + shown.getClass().getSimpleName());
    }
}
