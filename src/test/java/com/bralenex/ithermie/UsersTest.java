package com.bralenex.ithermie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralenex.ithermie.data.Record;
import com.bralenex.ithermie.data.RecordDB;
import com.bralenex.ithermie.data.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * Users in the Record tab: add, edit, delete, and a photo from the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {
    /**
     * The activity launched before each test; every helper reads views from its page 1, the Record
     * tab.
     */
    private MainActivity mActivity;

    @Before
    public void launch() {
        // Launches a fresh activity for each test, already past the splash, and selects the Record
        // tab so all later taps land on page 1.
        mActivity = AppDriver.launch().get();
        AppDriver.tapTab(mActivity, 1);
    }

    /**
     * Looks the id up on the Record page only, so a view with the same id on another page is not
     * found.
     */
    private View shown(int id) {
        return AppDriver.shown(mActivity, 1, id);
    }

    private void type(int id, String text) {
        ((EditText) shown(id)).setText(text);
    }

    /**
     * Adds one user through the form. gender is the id of the radio view to tap. The birth date is
     * set so that the form must show an age of exactly yearsOld.
     */
    private void addUser(String first, String last, int gender, int yearsOld) {
        AppDriver.tap(mActivity, 1, R.id.adduser);
        type(R.id.first_name, first);
        type(R.id.last_name, last);
        AppDriver.tap(mActivity, 1, gender);
        Calendar dob = Calendar.getInstance();
        dob.add(Calendar.YEAR, -yearsOld);
        // Going one extra day back puts the birthday just past. For example, yearsOld 30 gives a
        // date thirty years and one day ago, so the age reads "Age: 30 y", not 29.
        dob.add(Calendar.DATE, -1);
        ((DatePicker) shown(R.id.dob)).updateDate(dob.get(Calendar.YEAR), dob.get(Calendar.MONTH), dob.get(Calendar.DATE));
        assertEquals("Age: " + yearsOld + " y", ((TextView) shown(R.id.age)).getText().toString());
        AppDriver.tap(mActivity, 1, R.id.save);
    }

    @Test
    public void addEditAndDeleteUsers() {
        addUser("Bob", "Ray", R.id.male, 2);
        addUser("Cat", "Day", R.id.female, 30);
        // A form that is cancelled must not be stored, so only the two saved users are counted
        // below.
        AppDriver.tap(mActivity, 1, R.id.adduser);
        type(R.id.first_name, "Nobody");
        AppDriver.tap(mActivity, 1, R.id.cancel);

        RecordDB db = mActivity.getDatabase();
        assertEquals(2, db.getUsers().size());
        // The test relies on getUsers returning users in the order they were added, so index 0 is
        // Bob.
        User bob = db.getUsers().get(0);
        assertEquals(User.GENDER_MALE, bob.Gender);
        assertEquals(User.GENDER_FEMALE, db.getUsers().get(1).Gender);
        assertNotNull(AppDriver.shownText(mActivity, 1, "Bob Ray"));
        assertNotNull(AppDriver.shownText(mActivity, 1, "Cat Day"));

        // edit from the record pane's header
        AppDriver.tapRow(mActivity, 1, "Bob Ray");
        AppDriver.tap(mActivity, 1, R.id.edit);
        type(R.id.first_name, "Rob");
        AppDriver.tap(mActivity, 1, R.id.save);
        // After saving, the record pane's header shows the edited name before going back to the
        // list.
        assertEquals("Rob Ray", ((TextView) shown(R.id.name)).getText().toString());
        AppDriver.tap(mActivity, 1, R.id.back);
        assertEquals("Rob", db.getUsers().get(0).FirstName);
        assertNotNull(AppDriver.shownText(mActivity, 1, "Rob Ray"));

        // delete Cat and her records
        User cat = db.getUsers().get(1);
        // Cat gets one record directly in the database, so the delete must remove that record too,
        // which the final check shows.
        db.addRecord(cat, new Record());
        // The name text sits two levels below the row that holds the row's delete button.
        View catRow = (View) AppDriver.shownText(mActivity, 1, "Cat Day").getParent().getParent();
        assertEquals(View.INVISIBLE, catRow.findViewById(R.id.delete).getVisibility());
        // Tapping the delete-user control turns on delete mode, which shows each row's delete
        // button; the row is looked up again after the tap.
        AppDriver.tap(mActivity, 1, R.id.deluser);
        catRow = (View) AppDriver.shownText(mActivity, 1, "Cat Day").getParent().getParent();
        assertEquals(View.VISIBLE, catRow.findViewById(R.id.delete).getVisibility());
        catRow.findViewById(R.id.delete).performClick();
        // Runs the work posted by the click before checking that the row and the data are gone.
        AppDriver.idle(0);
        assertNull(AppDriver.shownText(mActivity, 1, "Cat Day"));
        assertEquals(1, db.getUsers().size());
        // Cat's object still carries her ID after the delete, so this asks for records under that
        // ID and expects none.
        assertEquals(0, db.getRecords(cat).size());
    }

    /**
     * A library pick that returns only a content URI, with no file path behind it, leaves editing
     * open, and the user is saved without a photo file.
     */
    @Test
    public void libraryPickWithoutFilePathKeepsEditing() {
        AppDriver.tap(mActivity, 1, R.id.adduser);
        type(R.id.first_name, "Eve");
        AppDriver.pickFromLibrary(mActivity, 1, Uri.parse("content://media/external/images/media/1"));
        AppDriver.tap(mActivity, 1, R.id.save);
        assertNull(mActivity.getDatabase().getUsers().get(0).PhotoFile);
    }

    /**
     * A ContentProvider registered under MediaStore.AUTHORITY in the camera test. Every call
     * answers with the same content URI under Intent.EXTRA_STREAM, and the test expects the camera
     * intent's EXTRA_OUTPUT to be that URI. The other operations return null or 0.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, so it can be called.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoFromCameraWithoutCropActivity() throws Exception {
        // A ResolveInfo tied to ACTION_IMAGE_CAPTURE lets the package manager find a camera
        // activity for the capture intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Android has the media scanner turn a file:// output into a content:// one for the camera
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);

        AppDriver.tap(mActivity, 1, R.id.adduser);
        type(R.id.first_name, "Dee");
        AppDriver.tap(mActivity, 1, R.id.icon);
        AppDriver.tap(mActivity, 1, R.id.camera);

        // The capture intent is recorded by the shadow and not run, so the test takes the part of
        // the camera app.
        Intent started = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        assertEquals("content://media/external/images/media/1", started.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        // The storage path holds exactly one file, the one the app created for the camera output;
        // the test writes a 6 by 10 JPEG into it as the camera would.
        File[] files = new File(mActivity.getDatabase().getStoragePath()).listFiles();
        assertEquals(1, files.length);
        String file = files[0].getPath();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(6, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the app has to load the photo from the file it
        // prepared.
        shadowOf(mActivity).receiveResult(started, Activity.RESULT_OK, null);
        AppDriver.idle(0);
        assertTrue(((ImageView) shown(R.id.icon)).getDrawable() instanceof BitmapDrawable);

        AppDriver.tap(mActivity, 1, R.id.save);
        User user = mActivity.getDatabase().getUsers().get(0);
        assertEquals(file, user.PhotoFile);
        // The 6 by 10 size matches the JPEG written above, which shows that the stored photo was
        // decoded from that file.
        assertEquals(6, user.Photo.getWidth());
        assertEquals(10, user.Photo.getHeight());
        // The user has no last name, so the full name is the first name followed by a space.
        View row = (View) AppDriver.shownText(mActivity, 1, "Dee ").getParent().getParent();
        assertTrue(((ImageView) row.findViewById(R.id.icon)).getDrawable() instanceof BitmapDrawable);
    }
}
