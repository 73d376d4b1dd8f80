/*
 * Seeds the database with users Eve Moss and Tom plus two records for Eve, then checks the Record
 * tab (page 1). It covers rows ordered newest first, the note pop-up, redrawing in another unit, a
 * user with no records, and the e-mail chooser built when a record is shared. The ear record is
 * the later one, with flags 1 and 4 and a note. The forehead record leaves Mode at 0, which rows
 * show as Forehead, and sets no flags.
 */
package com.bralenex.ithermie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralenex.ithermie.data.Record;
import com.bralenex.ithermie.data.RecordDB;
import com.bralenex.ithermie.data.User;
import com.bralenex.ithermie.device.MeasureMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

/**
 * The Record tab: a user's records, their notes, and sharing one by e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private MainActivity mActivity;

    @Before
    public void launch() {
        mActivity = AppDriver.launch().get();
        RecordDB db = mActivity.getDatabase();
        User eve = new User();
        eve.FirstName = "Eve";
        eve.LastName = "Moss";
        eve.Gender = User.GENDER_FEMALE;
        eve.DOB = new GregorianCalendar(2000, 0, 1);
        // Only Eve's ID is taken from addUser, because records are added to her alone.
        eve.ID = db.addUser(eve);
        User tom = new User();
        tom.FirstName = "Tom";
        db.addUser(tom);

        Record ear = new Record();
        // Months are zero-based, so 11 is December and the row shows 2026-12-01 08:05.
        ear.Time = new GregorianCalendar(2026, 11, 1, 8, 5);
        ear.Mode = MeasureMode.MODE_EAR;
        ear.Temperature = 40.0;
        ear.Symptom[1] = true;
        ear.Symptom[4] = true;
        ear.Note = "woke up hot";
        db.addRecord(eve, ear);
        Record forehead = new Record();
        forehead.Time = new GregorianCalendar(2026, 10, 30, 21, 40);
        forehead.Temperature = 35.0;
        db.addRecord(eve, forehead);
        AppDriver.tapTab(mActivity, 1);
    }

    /**
     * Flattens one visible row to "date|mode|temperature|unit|" followed by one character per icon
     * symptom1 to symptom6. The character is x when the icon's drawable resource id is at least
     * img_46, else -. Example: the ear record's flags 1 and 4 give -x--x-.
     */
    private String row(int position) {
        ListView list = (ListView) AppDriver.shown(mActivity, 1, R.id.records);
        View row = list.getChildAt(position);
        String s = "";
        for (int id : new int[] {R.id.date, R.id.mode, R.id.temperature, R.id.unit})
            s += ((TextView) row.findViewById(id)).getText() + "|";
        for (int id : new int[] {R.id.symptom1, R.id.symptom2, R.id.symptom3, R.id.symptom4, R.id.symptom5, R.id.symptom6})
            s += shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId() >= R.drawable.img_46 ? "x" : "-";
        return s;
    }

    @Test
    public void userRecordsNewestFirstWithNotes() {
        AppDriver.tapRow(mActivity, 1, "Eve Moss");
        assertEquals("Eve Moss", ((TextView) AppDriver.shown(mActivity, 1, R.id.name)).getText().toString());
        // The expected age comes from getAgeText for the same birth date, so the assertion does
        // not depend on today's date.
        assertEquals("Age: " + new User() {{ DOB = new GregorianCalendar(2000, 0, 1); }}.getAgeText(),
                ((TextView) AppDriver.shown(mActivity, 1, R.id.age)).getText().toString());
        assertEquals(R.drawable.img_78, shadowOf(((ImageView) AppDriver.shown(mActivity, 1, R.id.gender)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.img_90, shadowOf(((ImageView) AppDriver.shown(mActivity, 1, R.id.icon)).getDrawable()).getCreatedFromResId());
        assertNull(AppDriver.shown(mActivity, 1, R.id.no_record));
        // The ear record at raw 40.0 shows 101.8 °F and the forehead one at 35.0 shows 98.2 °F,
        // newest first.
        assertEquals("2026-12-01 08:05|Ear|101.8|°F|-x--x-", row(0));
        assertEquals("2026-11-30 21:40|Forehead|98.2|°F|------", row(1));

        ((ListView) AppDriver.shown(mActivity, 1, R.id.records)).getChildAt(0).findViewById(R.id.note).performClick();
        AppDriver.idle(0);
        // Tapping the note icon opens a pop-up with the note; tapping the pop-up's parent closes
        // it again.
        assertEquals("woke up hot", ((TextView) AppDriver.shown(mActivity, 1, R.id.note)).getText().toString());
        ((View) AppDriver.shownText(mActivity, 1, "woke up hot").getParent()).performClick();
        AppDriver.idle(0);
        assertNull(AppDriver.shownText(mActivity, 1, "woke up hot"));

        // in Celsius
        mActivity.getPreference().setUnit(AppPreference.UNIT_C);
        // Leaving and re-entering the tab redraws the rows in the new unit: the ear record becomes
        // 38.8 °C.
        AppDriver.tapTab(mActivity, 0);
        AppDriver.tapTab(mActivity, 1);
        assertEquals("2026-12-01 08:05|Ear|38.8|°C|-x--x-", row(0));

        // Back returns to the user list. Tom has no last name, so his row reads "Tom " with a
        // trailing space, and he has no records.
        AppDriver.tap(mActivity, 1, R.id.back);
        AppDriver.tapRow(mActivity, 1, "Tom ");
        assertNotNull(AppDriver.shown(mActivity, 1, R.id.no_record));
    }

    @Test
    public void shareBuildsEmailChooser() {
        AppDriver.tapRow(mActivity, 1, "Eve Moss");
        ListView list = (ListView) AppDriver.shown(mActivity, 1, R.id.records);
        list.getChildAt(0).findViewById(R.id.share).performClick();
        // The share button starts a chooser titled "Share record" that wraps an ACTION_SEND mail
        // intent.
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share record", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("iThermie temperature record", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String age = new User() {{ DOB = new GregorianCalendar(2000, 0, 1); }}.getAgeText();
        // The body gives two decimals (101.84 °F) where the row shows one (101.8), and names each
        // set symptom flag.
        assertEquals("Date: 2026-12-01 08:05\nName: Eve Moss\nAge: " + age + "\nTemperature: 101.84 °F\nMode: Ear\n"
                + "Symptoms: Runny nose Vomiting\n\nNote: woke up hot", mail.getStringExtra(Intent.EXTRA_TEXT));

        // The unit change takes effect on the next share without redrawing the list. The second
        // row shares 36.77 °C, and a record with no flags lists None.
        mActivity.getPreference().setUnit(AppPreference.UNIT_C);
        list.getChildAt(1).findViewById(R.id.share).performClick();
        mail = shadowOf(mActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Date: 2026-11-30 21:40\nName: Eve Moss\nAge: " + age + "\nTemperature: 36.77 °C\nMode: Forehead\n"
                + "Symptoms: None\n\nNote: ", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
