/*
 * Wraps the app's SQLite database of users and their temperature records. open creates the helper
 * and a writable connection, the query and write methods turn rows into User and Record objects
 * and back, and close releases both. Users are cached in a list after the first getUsers call, and
 * addUser, updateUser and deleteUser clear that cache so the next read queries again. Records are
 * read fresh on each call. Calendar fields are stored as epoch milliseconds, with 0 marking an
 * unset date of birth or reminder.
 */
package com.bralenex.ithermie.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 本地数据库管理
 */
public class RecordDB {
    private static final String FILE_PREFIX_USERPHOTO = "ithermie_u";
    private static final String FILE_PREFIX_RECPHOTO = "ithermie_r";

    private Context mContext;
    private RecordDBHelper mHelper;
    private SQLiteDatabase mDatabase;
    /**
     * Absolute path of the public Pictures directory on external storage, fixed at construction.
     */
    private String mStoragePath;
    private List<User> mUsers;

    public RecordDB(Context ctx){
        mContext = ctx;
        mStoragePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    /**
     * Calling open again while a connection exists does nothing. Every other query or write method
     * needs open to have run, since it uses mDatabase directly.
     */
    public boolean open(){
        if(mDatabase == null){
            mHelper = new RecordDBHelper(mContext);
            mDatabase = mHelper.getWritableDatabase();
        }

        return true;
    }

    /**
     * Nulls both references so that a later open builds a fresh helper and connection.
     */
    public void close(){
        if(mDatabase != null){
            mDatabase.close();
            mDatabase = null;
        }

        if(mHelper != null){
            mHelper.close();
            mHelper = null;
        }
    }

    public String getStoragePath(){
        return mStoragePath;
    }

    /**
     * For example, ID 7 gives "ithermie_u7.jpg". Only the file name is built, not a path.
     */
    public String getUserPhotoFilename(long ID){
        return FILE_PREFIX_USERPHOTO+""+ID+".jpg";
    }

    public List<User> getUsers(){
        // The cached list itself is returned, so callers share one instance, and can change it,
        // until a user write clears it.
        if(mUsers != null)
            return mUsers;

        String[] columns = { RecordDBHelper.UserTable.ID, RecordDBHelper.UserTable.FIRST_NAME, RecordDBHelper.UserTable.LAST_NAME,
                RecordDBHelper.UserTable.GENDER, RecordDBHelper.UserTable.DOB, RecordDBHelper.UserTable.PHOTO, RecordDBHelper.UserTable.REMINDER,
                RecordDBHelper.UserTable.REMINDER_HINT};

        Cursor cursor = mDatabase.query(RecordDBHelper.UserTable.TABLE_NAME, columns,
                 null, null, null, null, RecordDBHelper.UserTable.ID + " ASC");
        List<User> l = new ArrayList<>();
        // Rows come in ascending ID order. An empty table leaves moveToFirst false and yields an
        // empty list.
        if (cursor.moveToFirst()) {
            do {
                User user = new User();
                user.ID = cursor.getLong(0);
                user.FirstName = cursor.getString(1);
                user.LastName = cursor.getString(2);
                user.Gender = cursor.getInt(3);

                long dob = cursor.getLong(4);
                // A stored 0, which is written for a null date of birth, becomes the current time
                // rather than null.
                if(dob == 0) {
                    user.DOB = Calendar.getInstance();
                }
                else {
                    user.DOB = new GregorianCalendar();
                    user.DOB.setTimeInMillis(dob);
                }

                user.PhotoFile = cursor.getString(5);

                long reminder = cursor.getLong(6);
                // Zero means no reminder, so Reminder stays null, which ReminderManager treats as
                // no alarm.
                if(reminder != 0){
                    user.Reminder = new GregorianCalendar();
                    user.Reminder.setTimeInMillis(reminder);
                }

                user.ReminderHint = cursor.getInt(7);

                // Decodes the photo file for each user while loading, so the first getUsers call
                // reads every user's image.
                user.loadPhoto();
                l.add(user);
            } while (cursor.moveToNext());
        }

        cursor.close();

        mUsers = l;
        return mUsers;
    }

    public long addUser(User u){
        mUsers = null; // flush cache
        ContentValues values = new ContentValues();
        values.put(RecordDBHelper.UserTable.FIRST_NAME, u.FirstName);
        values.put(RecordDBHelper.UserTable.LAST_NAME, u.LastName);
        values.put(RecordDBHelper.UserTable.GENDER, u.Gender);
        values.put(RecordDBHelper.UserTable.PHOTO, u.PhotoFile);

        if(u.DOB != null)
            values.put(RecordDBHelper.UserTable.DOB, u.DOB.getTimeInMillis());
        else
            values.put(RecordDBHelper.UserTable.DOB, 0);

        if(u.Reminder != null)
            values.put(RecordDBHelper.UserTable.REMINDER, u.Reminder.getTimeInMillis());
        else
            values.put(RecordDBHelper.UserTable.REMINDER, 0);

        values.put(RecordDBHelper.UserTable.REMINDER_HINT, u.ReminderHint);

        // Returns the new row ID, or -1 when the insert fails. That row ID is the user's ID,
        // because the ID column is the INTEGER PRIMARY KEY.
        return mDatabase.insert(RecordDBHelper.UserTable.TABLE_NAME, null, values);
    }

    public long updateUser(User u){
        mUsers = null; // flush cache
        ContentValues values = new ContentValues();
        values.put(RecordDBHelper.UserTable.FIRST_NAME, u.FirstName);
        values.put(RecordDBHelper.UserTable.LAST_NAME, u.LastName);
        values.put(RecordDBHelper.UserTable.GENDER, u.Gender);
        values.put(RecordDBHelper.UserTable.PHOTO, u.PhotoFile);

        if(u.DOB != null)
            values.put(RecordDBHelper.UserTable.DOB, u.DOB.getTimeInMillis());
        else
            values.put(RecordDBHelper.UserTable.DOB, 0);

        if(u.Reminder != null)
            values.put(RecordDBHelper.UserTable.REMINDER, u.Reminder.getTimeInMillis());
        else
            values.put(RecordDBHelper.UserTable.REMINDER, 0);

        values.put(RecordDBHelper.UserTable.REMINDER_HINT, u.ReminderHint);

        // Matches on the user's ID and returns the number of rows changed: 1 when the user exists,
        // 0 otherwise.
        return mDatabase.update(RecordDBHelper.UserTable.TABLE_NAME, values, RecordDBHelper.UserTable.ID+"="+u.ID, null);
    }

    /**
     * Removes the user row, then all records with that user ID. No foreign key links the two
     * tables, so the second delete is what removes the records.
     */
    public void deleteUser(User u){
        mUsers = null; // flush cache

        // delete user record
        mDatabase.delete(RecordDBHelper.UserTable.TABLE_NAME, RecordDBHelper.UserTable.ID +"="+u.ID, null);

        // delete user records
        mDatabase.delete(RecordDBHelper.RecordTable.TABLE_NAME, RecordDBHelper.RecordTable.USERID+"="+u.ID, null);
    }

    public List<Record> getRecords(User u){
        String[] columns = { RecordDBHelper.RecordTable.ID, RecordDBHelper.RecordTable.TIME, RecordDBHelper.RecordTable.MODE,
                RecordDBHelper.RecordTable.TEMPERATURE, RecordDBHelper.RecordTable.NOTE, RecordDBHelper.RecordTable.SYMPTOM1,
                RecordDBHelper.RecordTable.SYMPTOM2, RecordDBHelper.RecordTable.SYMPTOM3, RecordDBHelper.RecordTable.SYMPTOM4,
                RecordDBHelper.RecordTable.SYMPTOM5, RecordDBHelper.RecordTable.SYMPTOM6, RecordDBHelper.RecordTable.SYMPTOM7,
                RecordDBHelper.RecordTable.SYMPTOM8 };

        // Only this user's records, newest measurement first.
        Cursor cursor = mDatabase.query(RecordDBHelper.RecordTable.TABLE_NAME, columns,
                                        RecordDBHelper.RecordTable.USERID + "=" +u.ID, null, null, null, RecordDBHelper.RecordTable.TIME + " DESC");

        List<Record> l = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                Record r = new Record();
                r.ID = cursor.getLong(0);
                r.Time = new GregorianCalendar();
                r.Time.setTimeInMillis(cursor.getLong(1));
                r.Mode = cursor.getInt(2);
                r.Temperature = cursor.getDouble(3);
                r.Note = cursor.getString(4);
                for(int i = 0; i< 8; ++i) {
                    // Cursor columns 5 to 12 hold symptoms 1 to 8, and any nonzero value reads as
                    // true.
                    r.Symptom[i] = (cursor.getInt(i+5) != 0);
                }
                l.add(r);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return l;
    }

    public long addRecord(User u, Record r){
        ContentValues values = new ContentValues();
        values.put(RecordDBHelper.RecordTable.USERID, u.ID);
        values.put(RecordDBHelper.RecordTable.TIME, r.Time.getTimeInMillis());
        values.put(RecordDBHelper.RecordTable.MODE, r.Mode);
        values.put(RecordDBHelper.RecordTable.TEMPERATURE, r.Temperature);
        values.put(RecordDBHelper.RecordTable.NOTE, r.Note);
        // Booleans are stored as 1 or 0, which getRecords turns back into flags with its nonzero
        // test.
        values.put(RecordDBHelper.RecordTable.SYMPTOM1, r.Symptom[0]);
        values.put(RecordDBHelper.RecordTable.SYMPTOM2, r.Symptom[1]);
        values.put(RecordDBHelper.RecordTable.SYMPTOM3, r.Symptom[2]);
        values.put(RecordDBHelper.RecordTable.SYMPTOM4, r.Symptom[3]);
        values.put(RecordDBHelper.RecordTable.SYMPTOM5, r.Symptom[4]);
        values.put(RecordDBHelper.RecordTable.SYMPTOM6, r.Symptom[5]);
        values.put(RecordDBHelper.RecordTable.SYMPTOM7, r.Symptom[6]);
        values.put(RecordDBHelper.RecordTable.SYMPTOM8, r.Symptom[7]);

        return mDatabase.insert(RecordDBHelper.RecordTable.TABLE_NAME, null, values);
    }

    public void deleteRecord(Record r){
        // Deletes by record ID alone. The cached user list is untouched, since records are not
        // cached.
        mDatabase.delete(RecordDBHelper.RecordTable.TABLE_NAME, RecordDBHelper.RecordTable.ID+"="+r.ID, null);
    }
}
