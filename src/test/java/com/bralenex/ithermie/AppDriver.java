package com.bralenex.ithermie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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

    /** Lets this much time pass, and at least one frame so that lists lay out their rows. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(millis, 20)));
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

    /** The topmost shown view with this id on a page that is in the pager, or null. */
    public static View shown(MainActivity activity, int page, int id) {
        return topmost(inPager(activity, page), id, null);
    }

    /** The topmost shown TextView with this text on a page that is in the pager, or null. */
    public static TextView shownText(MainActivity activity, int page, String text) {
        return (TextView) topmost(inPager(activity, page), 0, text);
    }

    /** Taps the list row that shows this text. */
    public static void tapRow(MainActivity activity, int page, String text) {
        View row = shownText(activity, page, text);
        while (!(row.getParent() instanceof ListView))
            row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle(0);
    }

    /** In the user editor, picks this picture from a library app. */
    public static void pickFromLibrary(MainActivity activity, int page, Uri picture) {
        ResolveInfo library = new ResolveInfo();
        library.activityInfo = new ActivityInfo();
        library.activityInfo.packageName = "library.app";
        library.activityInfo.name = "Library";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), library);
        tap(activity, page, R.id.icon);
        tap(activity, page, R.id.library);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(picture));
        idle(0);
    }

    private static View inPager(MainActivity activity, int page) {
        View root = page(activity, page).getView();
        return root.getParent() == activity.findViewById(R.id.pager) ? root : null;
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
        if (v == null || v.getVisibility() != View.VISIBLE)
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
