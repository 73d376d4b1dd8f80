/*
 * Checks RecordDB on a database opened over the Robolectric application before each test. It
 * checks that users are written and read back field by field, that an update stores a cleared
 * reminder, and that deleting a user removes only that user's records. It also checks that records
 * come back for one user only, newest first, with their symptom flags, note and temperature. The
 * record helper both builds a record and stores it, so each call adds one row.
 */
package com.bralenex.ithermie.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordDBTest {
    /**
     * A fresh database opened before each test; tests rely on it starting with no users.
     */
    private RecordDB mDatabase;

    @Before
    public void open() {
        mDatabase = new RecordDB(RuntimeEnvironment.getApplication());
        mDatabase.open();
    }

    /**
     * Stores a record at the given time with temperature 36.5, note "n" plus the time, and a true
     * flag at each given symptom index; for example, record(u, 2000, 0, 5) stores note "n2000"
     * with Symptom[0] and Symptom[5] set.
     */
    private Record record(User u, long time, int... symptoms) {
        Record r = new Record();
        r.Time.setTimeInMillis(time);
        r.Temperature = 36.5;
        r.Note = "n" + time;
        for (int s : symptoms)
            r.Symptom[s] = true;
        mDatabase.addRecord(u, r);
        return r;
    }

    @Test
    public void usersRoundTripAndDeleteTakesTheirRecords() {
        User a = new User();
        a.FirstName = "Ann";
        // A null birth date is read back as a time close to now, which the 60-second check below
        // accepts.
        a.DOB = null;
        User b = new User();
        b.LastName = "Bo";
        b.Gender = User.GENDER_FEMALE;
        // GregorianCalendar months are zero-based, so month 1 is February.
        b.DOB = new GregorianCalendar(2020, 1, 3);
        b.Reminder = new GregorianCalendar(2030, 4, 5, 6, 7);
        b.ReminderHint = 90;
        b.PhotoFile = "/none.jpg";
        // addUser returns the new row's ID, which must be put on the user before records can be
        // added for them.
        a.ID = mDatabase.addUser(a);
        b.ID = mDatabase.addUser(b);

        List<User> users = mDatabase.getUsers();
        assertEquals(2, users.size());
        User ra = users.get(0);
        assertEquals("Ann", ra.FirstName);
        assertTrue(System.currentTimeMillis() - ra.DOB.getTimeInMillis() < 60000);
        assertNull(ra.Reminder);
        assertEquals(0, ra.ReminderHint);
        User rb = users.get(1);
        // b has no first name, so the full name starts with the joining space.
        assertEquals(" Bo", rb.getFullname());
        assertEquals(User.GENDER_FEMALE, rb.Gender);
        assertEquals(b.DOB.getTimeInMillis(), rb.DOB.getTimeInMillis());
        assertEquals(b.Reminder.getTimeInMillis(), rb.Reminder.getTimeInMillis());
        assertEquals(90, rb.ReminderHint);
        assertEquals("/none.jpg", rb.PhotoFile);
        // Only the photo path is stored; the decoded Photo comes back as null.
        assertNull(rb.Photo);

        // Clearing the reminder and updating must store the absence, not leave the old reminder in
        // place.
        rb.Reminder = null;
        mDatabase.updateUser(rb);
        assertNull(mDatabase.getUsers().get(1).Reminder);

        record(ra, 1000);
        record(rb, 2000);
        mDatabase.deleteUser(ra);
        assertEquals(1, mDatabase.getUsers().size());
        assertEquals(0, mDatabase.getRecords(ra).size());
        assertEquals(1, mDatabase.getRecords(rb).size());
    }

    @Test
    public void recordsComeNewestFirstWithTheirSymptoms() {
        User u = new User();
        u.ID = mDatabase.addUser(u);
        User other = new User();
        other.ID = mDatabase.addUser(other);
        // Records go in out of time order, and another user's record is added, so the query has to
        // both filter by user and sort.
        record(u, 2000, 0, 5);
        record(u, 3000, 7);
        record(u, 1000);
        record(other, 4000);

        List<Record> records = mDatabase.getRecords(u);
        assertEquals(3, records.size());
        assertEquals(3000, records.get(0).Time.getTimeInMillis());
        assertEquals(2000, records.get(1).Time.getTimeInMillis());
        assertEquals(1000, records.get(2).Time.getTimeInMillis());
        // Symptom holds eight flags; the 2000 record sets indexes 0 and 5 and the 3000 record sets
        // index 7.
        assertArrayEquals(new boolean[] {true, false, false, false, false, true, false, false}, records.get(1).Symptom);
        assertArrayEquals(new boolean[] {false, false, false, false, false, false, false, true}, records.get(0).Symptom);
        assertEquals("n2000", records.get(1).Note);
        assertEquals(36.5, records.get(1).Temperature, 0);
    }
}
