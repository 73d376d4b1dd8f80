/*
 * Checks the defaults and changes on the Setting tab (page 3): the unit radio buttons, the vibrate
 * switch and the calibrate button that cycles its label. It then destroys the activity and
 * launches a new one to see that the preferences, users and records persist. It also opens About
 * and FAQ, closing one with back and the other by tapping the tab again.
 */
package com.bralenex.ithermie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.method.ScrollingMovementMethod;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bralenex.ithermie.data.Record;
import com.bralenex.ithermie.data.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The Setting tab, About and FAQ, and what a restart of the app keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MainActivity mActivity;

    private boolean checked(int id) {
        return ((CompoundButton) AppDriver.shown(mActivity, 3, id)).isChecked();
    }

    private String text(int page, int id) {
        return ((TextView) AppDriver.shown(mActivity, page, id)).getText().toString();
    }

    @Test
    public void settingsUsersAndRecordsKeptAcrossRestart() {
        ActivityController<MainActivity> controller = AppDriver.launch();
        mActivity = controller.get();
        User u = new User();
        u.FirstName = "Kim";
        // Kim's record is added before any setting changes; raw 38.0 with Mode 1 shows as 36.9 °C
        // after the restart.
        u.ID = mActivity.getDatabase().addUser(u);
        Record r = new Record();
        r.Temperature = 38.0;
        r.Mode = 1;
        mActivity.getDatabase().addRecord(u, r);

        AppDriver.tapTab(mActivity, 3);
        assertTrue(checked(R.id.unit_f));
        assertTrue(checked(R.id.vibrate));
        assertEquals("Auto", text(3, R.id.calibrate));
        AppDriver.tap(mActivity, 3, R.id.unit_c);
        // A second tap on unit_c leaves Celsius selected rather than switching it off.
        AppDriver.tap(mActivity, 3, R.id.unit_c);
        assertTrue(checked(R.id.unit_c));
        assertFalse(checked(R.id.unit_f));
        AppDriver.tap(mActivity, 3, R.id.vibrate);
        String cycle = "";
        // Four taps show the cycle Mode 1, Mode 2, Auto and back to Mode 1.
        for (int i = 0; i < 4; i++) {
            AppDriver.tap(mActivity, 3, R.id.calibrate);
            cycle += text(3, R.id.calibrate) + "|";
        }
        assertEquals("Mode 1|Mode 2|Auto|Mode 1|", cycle);

        // The old activity is fully torn down, so the second launch has only the stored values to
        // read.
        controller.pause().stop().destroy();
        mActivity = AppDriver.launch().get();
        assertEquals(AppPreference.UNIT_C, mActivity.getPreference().getUnit());
        assertFalse(mActivity.getPreference().getVibrate());
        // The label Mode 1 corresponds to CALIBRATE_MODEA.
        assertEquals(AppPreference.CALIBRATE_MODEA, mActivity.getPreference().getCalibrate());
        AppDriver.tapTab(mActivity, 3);
        assertTrue(checked(R.id.unit_c));
        assertFalse(checked(R.id.unit_f));
        assertFalse(checked(R.id.vibrate));
        assertEquals("Mode 1", text(3, R.id.calibrate));

        AppDriver.tapTab(mActivity, 1);
        AppDriver.tapRow(mActivity, 1, "Kim ");
        assertEquals("36.9", text(1, R.id.temperature));
        assertEquals("°C", text(1, R.id.unit));
    }

    @Test
    public void aboutAndFaqOpenWithTheirTextAndClose() {
        mActivity = AppDriver.launch().get();
        AppDriver.tapTab(mActivity, 3);
        AppDriver.tap(mActivity, 3, R.id.about);
        TextView body = (TextView) AppDriver.shown(mActivity, 3, R.id.body);
        assertTrue(body.getText().toString().contains("plugs into the phone's headphone jack"));
        // The About body scrolls through its movement method; back closes it.
        assertTrue(body.getMovementMethod() instanceof ScrollingMovementMethod);
        AppDriver.tap(mActivity, 3, R.id.back);
        assertNull(AppDriver.shown(mActivity, 3, R.id.body));

        AppDriver.tap(mActivity, 3, R.id.faq);
        assertTrue(text(3, R.id.body).startsWith("Frequently asked questions"));
        // Tapping the current tab again also closes an open FAQ.
        AppDriver.tapTab(mActivity, 3);
        assertNull(AppDriver.shown(mActivity, 3, R.id.body));
    }
}
