package com.bralenex.ithermie;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Drives the app as a user would: launch past the splash, tap tabs and the views shown on top.
 */
public class AppDriver {
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(AppConfig.SPLASH_TIME);
        return controller;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static ViewGroup tabs(MainActivity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
    }

    public static void tapTab(MainActivity activity, int index) {
        tabs(activity).getChildAt(index).performClick();
        idle(0);
    }

    public static Fragment page(MainActivity activity, int index) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
    }

    public static boolean back(MainActivity activity) {
        boolean handled = activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0);
        return handled;
    }

    /** The topmost shown view of the page with this id, or null. */
    public static View shown(MainActivity activity, int page, int id) {
        return topmost(page(activity, page).getView(), id, null);
    }

    /** The topmost shown TextView of the page with this text, or null. */
    public static TextView shownText(MainActivity activity, int page, String text) {
        return (TextView) topmost(page(activity, page).getView(), 0, text);
    }

    public static void tap(MainActivity activity, int page, int id) {
        shown(activity, page, id).performClick();
        idle(0);
    }

    public static void tapText(MainActivity activity, int page, String text) {
        shownText(activity, page, text).performClick();
        idle(0);
    }

    private static View topmost(View v, int id, String text) {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = topmost(g.getChildAt(i), id, text);
                if (found != null)
                    return found;
            }
        }
        boolean match = text == null ? v.getId() == id
                : v instanceof TextView && text.equals(((TextView) v).getText().toString());
        return match ? v : null;
    }
}
