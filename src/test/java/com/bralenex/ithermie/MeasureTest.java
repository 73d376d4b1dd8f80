/*
 * Drives measurements end to end on the Measure tab (page 0). A site is tapped, mProbe is plugged
 * and given a raw value, Start is tapped, and the looper is advanced until the reading ends. The
 * tests then check the shown value and unit, the fever notice, the ring spot, vibration, saving
 * with symptoms to a user, and state kept across recreation. They also check what back,
 * unplugging, a silent probe and an out-of-range reading do. Each test gets a freshly launched
 * activity and a new mProbe from launch.
 */
package com.bralenex.ithermie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralenex.ithermie.data.Record;
import com.bralenex.ithermie.data.User;
import com.bralenex.ithermie.device.MeasureMode;

import com.bralenex.probe.ProbeStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Measuring from MainActivity, with the probe's stand-in in the headphone jack. The app's
 * package is instrumented so that MeasureCodec's warm-up clock moves with the looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bralenex.ithermie")
public class MeasureTest {
    /**
     * Prompt shown on page 0 while no probe is plugged; tests look it up by its text to tell the
     * plugged state from the unplugged one.
     */
    private static final String PLUG = "Plug the probe into the headphone jack.";

    private ProbeStandIn mProbe;
    /**
     * Kept so that tests can recreate the activity; mActivity must be read again from it after
     * each recreate.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void launch() {
        mProbe = new ProbeStandIn(RuntimeEnvironment.getApplication());
        mController = AppDriver.launch();
        mActivity = mController.get();
    }

    /**
     * Common start of a measurement: pick the site, plug, idle once so the plug is handled, queue
     * the raw answer, then press Start. The caller still has to idle several seconds for the
     * reading to finish.
     */
    private void start(int site, double raw) {
        AppDriver.tap(mActivity, 0, site);
        mProbe.plug();
        AppDriver.idle(0);
        mProbe.answer(raw);
        AppDriver.tap(mActivity, 0, R.id.start);
    }

    /**
     * Text of the topmost visible view with this id on page 0, or null when none is shown, so
     * tests can also assert that a view is absent.
     */
    private String shown(int id) {
        View v = AppDriver.shown(mActivity, 0, id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /**
     * Distance from the spot's centre to the ring's centre as a fraction of the ring radius,
     * counting translation so that a spot moved that way is measured where it is drawn. Example:
     * in a 200 px wide ring, a spot centred 76 px right of the centre gives 76 / 100 = 0.76.
     */
    private double spotFromRingCentreByRadius() {
        View ring = AppDriver.shown(mActivity, 0, R.id.ringbg);
        View spot = AppDriver.shown(mActivity, 0, R.id.ringspot);
        double r = ring.getWidth() / 2.0;
        double dx = spot.getLeft() + spot.getTranslationX() + spot.getWidth() / 2.0 - ring.getLeft() - r;
        double dy = spot.getTop() + spot.getTranslationY() + spot.getHeight() / 2.0 - ring.getTop() - r;
        return Math.hypot(dx, dy) / r;
    }

    /**
     * Milliseconds of the last vibration recorded by the shadow Vibrator; 0 when there was none.
     */
    private long vibrated() {
        Vibrator vibrator = (Vibrator) mActivity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        return shadowOf(vibrator).getMilliseconds();
    }

    @Test
    public void foreheadReadingShowsInChosenUnit() {
        AppDriver.tap(mActivity, 0, R.id.forehead);
        // The prompt shows before plugging and is gone after the plug event has been handled.
        assertNotNull(AppDriver.shownText(mActivity, 0, PLUG));
        mProbe.plug();
        AppDriver.idle(0);
        assertNull(AppDriver.shownText(mActivity, 0, PLUG));

        // While measuring, Start is disabled and the busy view shows; 8000 ms lets the reading
        // finish.
        mProbe.answer(35.0);
        AppDriver.tap(mActivity, 0, R.id.start);
        assertFalse(AppDriver.shown(mActivity, 0, R.id.start).isEnabled());
        assertNotNull(AppDriver.shown(mActivity, 0, R.id.busy));
        AppDriver.idle(8000);

        // Raw 35.0 on the forehead shows 98.2 °F, gives no fever notice, puts the spot at 0.76 of
        // the radius and vibrates once for VIBRATE_TIME.
        assertEquals("98.2", shown(R.id.temperature));
        assertEquals("°F", shown(R.id.unit));
        assertNull(AppDriver.shown(mActivity, 0, R.id.notice_text));
        assertEquals(0.76, spotFromRingCentreByRadius(), 0.01);
        assertEquals(AppConfig.VIBRATE_TIME, vibrated());

        // Switching to Celsius on the Setting tab (page 3) and returning redraws the same kept
        // reading as 36.8 °C.
        AppDriver.tapTab(mActivity, 3);
        AppDriver.tap(mActivity, 3, R.id.unit_c);
        AppDriver.tapTab(mActivity, 0);
        assertEquals("36.8", shown(R.id.temperature));
        assertEquals("°C", shown(R.id.unit));
    }

    @Test
    public void feverOnForeheadAndNormalInEarWithoutVibration() {
        // Vibrate starts on, so this one tap turns it off and the fever reading below vibrates 0
        // ms.
        AppDriver.tapTab(mActivity, 3);
        AppDriver.tap(mActivity, 3, R.id.vibrate);
        AppDriver.tapTab(mActivity, 0);

        // The shown value depends on the site: forehead raw 37.0 gives 101.3 °F with the fever
        // notice, while ear raw 38.0 gives only 98.3 °F and no notice.
        start(R.id.forehead, 37.0);
        AppDriver.idle(8000);
        assertEquals("101.3", shown(R.id.temperature));
        assertEquals("Fever: consider seeing a doctor.", shown(R.id.notice_text));
        assertEquals(0, vibrated());

        // Tapping the current tab again closes the result pane, which brings back the site buttons
        // for the next start.
        AppDriver.tapTab(mActivity, 0);
        start(R.id.ear, 38.0);
        AppDriver.idle(8000);
        assertEquals("98.3", shown(R.id.temperature));
        assertNull(AppDriver.shown(mActivity, 0, R.id.notice_text));
    }

    @Test
    public void saveMeasurementWithSymptomsToNewUser() {
        start(R.id.forehead, 35.0);
        AppDriver.idle(8000);
        // symptom1 and symptom3 set flags 0 and 2, which match the stored array checked below.
        AppDriver.tap(mActivity, 0, R.id.symptom);
        AppDriver.tap(mActivity, 0, R.id.symptom1);
        AppDriver.tap(mActivity, 0, R.id.symptom3);
        ((EditText) AppDriver.shown(mActivity, 0, R.id.note)).setText("after lunch");
        // Back closes the symptom pane and save opens the user picker, where adduser opens the
        // editor that adds Ann Lee as a row.
        AppDriver.tap(mActivity, 0, R.id.back);
        AppDriver.tap(mActivity, 0, R.id.save);

        AppDriver.tap(mActivity, 0, R.id.adduser);
        ((EditText) AppDriver.shown(mActivity, 0, R.id.first_name)).setText("Ann");
        ((EditText) AppDriver.shown(mActivity, 0, R.id.last_name)).setText("Lee");
        AppDriver.tap(mActivity, 0, R.id.save);
        // The first pick is answered no, which closes the confirmation without saving; the second
        // pick shows the name and yes saves.
        AppDriver.tapRow(mActivity, 0, "Ann Lee");
        AppDriver.tap(mActivity, 0, R.id.no);
        assertNull(AppDriver.shown(mActivity, 0, R.id.yes));
        AppDriver.tapRow(mActivity, 0, "Ann Lee");
        assertEquals("Ann Lee", ((TextView) AppDriver.shown(mActivity, 0, R.id.name)).getText().toString());
        AppDriver.tap(mActivity, 0, R.id.yes);

        // After saving, a toast confirms it and page 0 is back at the site choice.
        assertEquals("Record saved", ShadowToast.getTextOfLatestToast());
        assertNotNull(AppDriver.shown(mActivity, 0, R.id.forehead));
        // The raw 35.0 is stored rather than the shown 98.2 °F, and the time is within a minute of
        // now.
        User user = mActivity.getDatabase().getUsers().get(0);
        List<Record> records = mActivity.getDatabase().getRecords(user);
        assertEquals(1, records.size());
        Record record = records.get(0);
        assertEquals(MeasureMode.MODE_FOREHEAD, record.Mode);
        assertEquals(35.0, record.Temperature, 0.01);
        assertEquals("after lunch", record.Note);
        assertArrayEquals(new boolean[] {true, false, true, false, false, false, false, false}, record.Symptom);
        assertTrue(Math.abs(System.currentTimeMillis() - record.Time.getTimeInMillis()) < 60000);

        // a second measurement, its symptoms looked at but left as they are
        start(R.id.forehead, 36.0);
        AppDriver.idle(8000);
        AppDriver.tap(mActivity, 0, R.id.symptom);
        AppDriver.tap(mActivity, 0, R.id.back);
        AppDriver.tap(mActivity, 0, R.id.save);
        AppDriver.tapRow(mActivity, 0, "Ann Lee");
        AppDriver.tap(mActivity, 0, R.id.yes);
        records = mActivity.getDatabase().getRecords(user);
        assertEquals(2, records.size());
        // The order getRecords returns is not relied on: the record above 35.5 is the one measured
        // at 36.0.
        record = records.get(records.get(0).Temperature > 35.5 ? 0 : 1);
        // Its note and flags are empty, so nothing set in the first save's symptom pane carries
        // over.
        assertEquals("", record.Note);
        assertArrayEquals(new boolean[8], record.Symptom);
    }

    @Test
    public void resultAndEditedUserSurviveRecreation() {
        start(R.id.forehead, 35.0);
        AppDriver.idle(8000);
        // Recreate replaces the activity, so mActivity is fetched again and the looper idled
        // before any view is read.
        mController.recreate();
        mActivity = mController.get();
        AppDriver.idle(0);
        assertEquals("98.2", shown(R.id.temperature));

        AppDriver.tap(mActivity, 0, R.id.save);
        AppDriver.tap(mActivity, 0, R.id.adduser);
        mController.recreate();
        mActivity = mController.get();
        AppDriver.idle(0);
        // The user editor open before recreate comes back with its default first name.
        assertEquals("New User", shown(R.id.first_name));

        // back closes the restored panes one by one, then reaches home
        assertTrue(AppDriver.back(mActivity));
        assertEquals("98.2", shown(R.id.temperature));
        assertTrue(AppDriver.back(mActivity));
        assertNull(AppDriver.shown(mActivity, 0, R.id.temperature));
        assertNotNull(AppDriver.shown(mActivity, 0, R.id.forehead));
    }

    @Test
    public void backBeforeTheReadingStopsTheProbe() {
        start(R.id.forehead, 35.0);
        // Only 2000 ms pass, so the reading is still running when back is tapped; the later 8000
        // ms idle shows that no result appears afterwards.
        AppDriver.idle(2000);
        AppDriver.tap(mActivity, 0, R.id.back);
        AppDriver.idle(8000);
        assertNull(AppDriver.shown(mActivity, 0, R.id.temperature));
        assertNotNull(AppDriver.shown(mActivity, 0, R.id.forehead));
    }

    @Test
    public void libraryPickWithoutFilePathKeepsEditing() {
        start(R.id.forehead, 35.0);
        AppDriver.idle(8000);
        AppDriver.tap(mActivity, 0, R.id.save);
        AppDriver.tap(mActivity, 0, R.id.adduser);
        // The library returns a content URI; saving still works and the user is stored with no
        // PhotoFile.
        AppDriver.pickFromLibrary(mActivity, 0, Uri.parse("content://media/external/images/media/1"));
        AppDriver.tap(mActivity, 0, R.id.save);
        assertNull(mActivity.getDatabase().getUsers().get(0).PhotoFile);
    }

    @Test
    public void silentProbeEndsInTimeoutDialog() {
        AppDriver.tap(mActivity, 0, R.id.forehead);
        mProbe.plug();
        // No answer is queued, so the probe stays silent; the dialog is absent at 19000 ms and
        // present by 20000 ms, so the timeout falls between the two.
        AppDriver.tap(mActivity, 0, R.id.start);
        AppDriver.idle(19000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AppDriver.idle(1000);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No reading from the probe. Please measure again.", shadowOf(dialog).getMessage().toString());
        // Start is enabled again so that the user can retry.
        assertTrue(AppDriver.shown(mActivity, 0, R.id.start).isEnabled());
    }

    @Test
    public void readingOutOfRangeGivesNotice() {
        // Raw 46.0 gives the out-of-range dialog instead of a result and enables Start again.
        start(R.id.forehead, 46.0);
        AppDriver.idle(8000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The reading is out of range. Please measure again.", shadowOf(dialog).getMessage().toString());
        assertNull(AppDriver.shown(mActivity, 0, R.id.temperature));
        assertTrue(AppDriver.shown(mActivity, 0, R.id.start).isEnabled());
    }

    @Test
    public void unplugStopsProbeAndResetsWaveSign() {
        start(R.id.forehead, 35.0);
        AppDriver.idle(2000);
        // After 2000 ms of measuring, the stored wave sign is POSITIVE; unplugging shows the
        // prompt and resets it to UNKNOWN.
        assertEquals(AppPreference.WAVESIGN_POSITIVE, mActivity.getPreference().getWaveSign());

        mProbe.unplug();
        AppDriver.idle(0);
        assertNotNull(AppDriver.shownText(mActivity, 0, PLUG));
        assertEquals(AppPreference.WAVESIGN_UNKNOWN, mActivity.getPreference().getWaveSign());
        // Plugging in again and waiting 8000 ms brings no result, busy view or dialog, so the
        // unplug ended the measurement rather than pausing it.
        mProbe.plug();
        AppDriver.idle(8000);
        assertTrue(AppDriver.shown(mActivity, 0, R.id.start).isEnabled());
        assertNull(AppDriver.shown(mActivity, 0, R.id.busy));
        assertNull(AppDriver.shown(mActivity, 0, R.id.temperature));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
