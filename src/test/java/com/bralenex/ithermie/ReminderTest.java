/*
 * Adds Ann Fox and Bob Fox and opens the Reminder tab (page 2). Each user's reminder is set or
 * cleared through the shared time picker and that user's toggle button. The shadow AlarmManager is
 * then inspected and every alarm fired, and the notifications are read back by text, each checked
 * to open MainActivity.
 */
package com.bralenex.ithermie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bralenex.ithermie.data.RecordDB;
import com.bralenex.ithermie.data.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The Reminder tab: per-user reminders, their alarms and the notification when one fires.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private MainActivity mActivity;
    /**
     * Shadow of the system AlarmManager, read for the scheduled alarms and used to fire them.
     */
    private ShadowAlarmManager mAlarms;

    @Before
    public void launch() {
        mActivity = AppDriver.launch().get();
        RecordDB db = mActivity.getDatabase();
        for (String name : new String[] {"Ann", "Bob"}) {
            User u = new User();
            u.FirstName = name;
            u.LastName = "Fox";
            db.addUser(u);
        }
        mAlarms = shadowOf((AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE));
        AppDriver.tapTab(mActivity, 2);
    }

    /**
     * Climbs two parents from the name's TextView to the row that holds the detail text and the
     * toggle button.
     */
    private View row(String name) {
        return (View) AppDriver.shownText(mActivity, 2, name + " Fox").getParent().getParent();
    }

    private String detail(String name) {
        return ((TextView) row(name).findViewById(R.id.reminder_detail)).getText().toString();
    }

    /**
     * The picker gives a duration in hours and minutes; the toggle sets a reminder that far from
     * now, or clears one that is already set.
     */
    private void toggle(String name, int hours, int minutes) {
        TimePicker timer = (TimePicker) AppDriver.shown(mActivity, 2, R.id.timer);
        timer.setCurrentHour(hours);
        timer.setCurrentMinute(minutes);
        row(name).findViewById(R.id.toggle_reminder).performClick();
        AppDriver.idle(0);
    }

    /**
     * Fires every scheduled alarm and idles once so that the notifications get posted. It then
     * returns the text of all posted notifications, not only new ones.
     */
    private List<String> fireAll() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : mAlarms.getScheduledAlarms())
            mAlarms.fireAlarm(alarm);
        AppDriver.idle(0);
        NotificationManager nm = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            texts.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        return texts;
    }

    @Test
    public void setFireAndNotifyPerUser() {
        assertEquals("Not set", detail("Ann"));
        // Ann at 1:30 shows the duration and the clock time 90 minutes from now, and her button
        // turns to Reset.
        toggle("Ann", 1, 30);
        Calendar due = Calendar.getInstance();
        due.add(Calendar.MINUTE, 90);
        assertEquals(String.format("01:30 at %02d:%02d", due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE)), detail("Ann"));
        assertEquals("Reset", ((Button) row("Ann").findViewById(R.id.toggle_reminder)).getText().toString());
        toggle("Bob", 2, 0);

        // The two users get two separate alarms and two notifications.
        assertEquals(2, mAlarms.getScheduledAlarms().size());
        List<String> texts = fireAll();
        assertEquals(2, texts.size());
        assertTrue(texts.contains("Time to take measure for Ann Fox"));
        assertTrue(texts.contains("Time to take measure for Bob Fox"));
    }

    @Test
    public void resetCancelsOnlyThatUsersAlarm() {
        toggle("Ann", 1, 0);
        toggle("Bob", 1, 0);
        // A second toggle clears Ann's reminder and cancels only her alarm, so Bob's alarm fires
        // alone.
        toggle("Ann", 1, 0);
        assertEquals("Not set", detail("Ann"));
        assertEquals(1, mAlarms.getScheduledAlarms().size());
        assertEquals(List.of("Time to take measure for Bob Fox"), fireAll());
    }

    @Test
    public void expiredReminderAndZeroDuration() {
        // A reminder 5 minutes in the past with ReminderHint 75 shows as 01:15 | Expired; the tab
        // is left and reopened so the users are reloaded.
        User ann = mActivity.getDatabase().getUsers().get(0);
        ann.Reminder = new GregorianCalendar();
        ann.Reminder.add(Calendar.MINUTE, -5);
        ann.ReminderHint = 75;
        mActivity.getDatabase().updateUser(ann);
        AppDriver.tapTab(mActivity, 0);
        AppDriver.tapTab(mActivity, 2);
        assertEquals("01:15 | Expired", detail("Ann"));

        // A zero duration sets nothing: Bob stays Not set and no alarm is scheduled.
        toggle("Bob", 0, 0);
        assertEquals("Not set", detail("Bob"));
        assertEquals(0, mAlarms.getScheduledAlarms().size());
    }
}
