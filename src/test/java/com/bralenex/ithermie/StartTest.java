/*
 * Starts MainActivity through AppDriver and checks the tab screen that follows the splash. It
 * checks the titles, icons and single selection of the four tabs. It then checks how tab taps,
 * pager moves, Back and a repeat tap on a tab change pages and panes, and that an AppTabIndicator
 * built in code fills its strip from the same pager. A second test sends a Back key down and up
 * during the splash and expects the activity to finish.
 */
package com.bralenex.ithermie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralenex.ithermie.ui.AppTabIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashThenFourTabsThatChangePageAndGoBack() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The pager is not in the layout yet while the splash is showing; it exists only after
        // SPLASH_TIME has been idled away.
        assertNull(activity.findViewById(R.id.pager));
        AppDriver.idle(AppConfig.SPLASH_TIME);

        ViewPager pager = activity.findViewById(R.id.pager);
        ViewGroup tabs = AppDriver.tabs(activity);
        String[] titles = {"Home", "Record", "Reminder", "Setting"};
        for (int i = 0; i < 4; i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            assertEquals(titles[i], tab.getText().toString());
            assertNotNull(tab.getCompoundDrawables()[1]);
            // Only the first tab starts selected; every other tab must report false.
            assertEquals(i == 0, tab.isSelected());
        }
        assertNotNull(AppDriver.shown(activity, 0, R.id.forehead));

        // a tap changes page, a swipe moves the selection
        AppDriver.tapTab(activity, 3);
        assertEquals(3, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(3).isSelected());
        // Moving the pager directly stands in for a swipe; the idle lets posted page-change work
        // reach the tab strip before the selection is checked.
        pager.setCurrentItem(1);
        AppDriver.idle(0);
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(3).isSelected());

        // Back closes the topmost pane; at the first pane it is left to the activity
        AppDriver.tapTab(activity, 3);
        // Opens the About pane over the Setting tab's first pane; its "Back" text shows that a
        // second pane is on top.
        AppDriver.tap(activity, 3, R.id.about);
        assertNotNull(AppDriver.shownText(activity, 3, "Back"));
        // Back is consumed here because a pane above the first one is open, and the text
        // disappearing shows that this pane was the one closed.
        assertTrue(AppDriver.back(activity));
        assertNull(AppDriver.shownText(activity, 3, "Back"));

        // a tap on the selected tab takes it back to its first pane
        AppDriver.tapTab(activity, 0);
        // The ear pane replaces the first pane, so the forehead view is no longer shown until the
        // Home tab is tapped again.
        AppDriver.tap(activity, 0, R.id.ear);
        assertNull(AppDriver.shown(activity, 0, R.id.forehead));
        AppDriver.tapTab(activity, 0);
        assertNotNull(AppDriver.shown(activity, 0, R.id.forehead));

        // a strip made in code shows the same tabs
        AppTabIndicator strip = new AppTabIndicator(activity);
        strip.setViewPager(pager);
        // The strip's first child holds one tab view per pager page, so four pages give four
        // children.
        assertEquals(4, ((ViewGroup) strip.getChildAt(0)).getChildCount());
    }

    @Test
    public void backDuringSplashLeavesTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(down);
        activity.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
        // With no pager yet, Back is not consumed by a pane and reaches the activity, which
        // finishes.
        assertTrue(activity.isFinishing());
    }
}
