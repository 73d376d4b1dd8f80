/*
 * Launches MainActivity under Robolectric and drives the main looper past the splash delay, so the
 * window holds the post-splash screen. It then prints that screen's texts through print and draws
 * the decor view into a PNG. Native graphics mode renders the views to real pixels for the saved
 * image.
 */
package com.bralenex.ithermie;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command, not a test: launches MainActivity as the launcher does, waits out the splash,
 * prints the texts on screen and writes the screen to target/screen.png.
 * Run: mvn -B test -Dtest=ShowApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowApp {
    @Test
    public void show() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs every task posted on the main looper within SPLASH_TIME milliseconds, so the
        // delayed switch away from the splash has happened before the view tree is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.SPLASH_TIME));
        View root = activity.getWindow().getDecorView();
        print(root);

        // The bitmap takes the decor view's laid-out size; createBitmap throws if either size is
        // zero, so this relies on setup() having laid the window out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/screen.png");
    }

    private static void print(View v) {
        // A view that is not VISIBLE, or that has no part on screen, is skipped along with its
        // whole subtree, so texts of hidden panes and pages are not printed.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new android.graphics.Rect()))
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("[" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i));
    }
}
