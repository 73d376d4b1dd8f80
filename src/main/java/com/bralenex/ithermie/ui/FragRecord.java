/*
 * Runs the record page as five panes stacked in one layout: a user list, a record view, a note
 * viewer, a user editor and a photo-source chooser, which this fragment shows and hides as the
 * listener of every one. Picking a user opens the record pane, which can open the editor or the
 * note, and the editor can open the chooser. A camera or library result comes back through
 * onActivityResult and passes a crop step before it becomes the user's photo. mCurrentUser and
 * mCameraFile carry state between these steps, and both are saved across recreation along with
 * which of three panes were showing.
 */
package com.bralenex.ithermie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralenex.ithermie.AppPreference;
import com.bralenex.ithermie.MainActivity;
import com.bralenex.ithermie.R;
import com.bralenex.ithermie.data.Record;
import com.bralenex.ithermie.data.RecordDB;
import com.bralenex.ithermie.data.User;
import com.bralenex.ithermie.device.MeasureMode;
import com.bralenex.ithermie.ui.iface.Frag;
import com.bralenex.ithermie.util.PhotoIntentHelper;
import com.bralenex.ithermie.util.ShareIntentHelper;
import com.bralenex.ithermie.util.UnitConvertor;

import java.text.SimpleDateFormat;

public class FragRecord extends Fragment
                        implements Frag,
                                   PaneRecord.EventListener,
                                   PaneNote.EventListener,
                                   PaneUserList.EventListener,
                                   PaneUserEdit.EventListener,
                                   PanePhotoSource.EventListener
{
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreateView, so both places
     * must use the same constant.
     */
    private static final String KEY_CURRENTUSER = "CurrentUser";
    private static final String KEY_CAMERAFILE  = "CameraFile";
    private static final String KEY_SHOW_RECORD = "ShowRecord";
    private static final String KEY_SHOW_NOTE   = "ShowNote";
    private static final String KEY_SHOW_USEREDIT = "ShowUserEdit";

    private RelativeLayout  mLayout;
    private RecordDB        mDatabase;
    private AppPreference   mPref;
    /**
     * The user whose records and editor are on screen, and the only user a photo result is applied
     * to; while it is null, camera and library results are ignored.
     */
    private User            mCurrentUser;
    /**
     * Path of the image on its way to becoming the user's photo. It is set by the editor before
     * the camera starts or by a library pick, and the crop step clears it on both success and
     * cancel.
     */
    private String          mCameraFile;

    // panes
    private PaneUserList   mUserList;
    private PaneRecord     mRecord;
    private PaneNote       mNote;
    private PaneUserEdit   mUserEdit;
    private PanePhotoSource mPhotoSource;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // get references
        MainActivity activity = (MainActivity) getActivity();
        // The panes get the application context, while the activity itself goes only to the editor
        // and supplies the database and preferences.
        Context context = getActivity().getApplicationContext();
        mDatabase = activity.getDatabase();
        mPref = activity.getPreference();

        // inflate our views and our sub-panes
        mLayout = (RelativeLayout) inflater.inflate
            (R.layout.frag_record, container, false);
        // Each pane inflates its own view against container but does not attach it; the addView
        // calls below do that.
        mUserList = new PaneUserList (context, inflater, container, mDatabase);
        mUserEdit = new PaneUserEdit (context, inflater, container, activity);
        mRecord   = new PaneRecord   (context, inflater, container, activity.getPreference(), mDatabase);
        mNote     = new PaneNote     (context, inflater, container);
        mPhotoSource = new PanePhotoSource (context, inflater, container);

        mUserList    .setListener (this);
        mUserEdit    .setListener (this);
        mRecord      .setListener (this);
        mNote        .setListener (this);
        mPhotoSource .setListener (this);

        // RelativeLayout draws later children above earlier ones, so this order layers the chooser
        // over the editor, the note, the record pane and the list, top to bottom.
        mLayout.addView (mUserList.getView());
        mLayout.addView (mRecord  .getView());
        mLayout.addView (mNote    .getView());
        mLayout.addView (mUserEdit.getView());
        mLayout.addView (mPhotoSource.getView());

        // The user list is the starting pane; the saved state below can show more panes on top of
        // it.
        mUserList . show();

        mUserList . setTitle (getString(R.string.title_record));
        mUserEdit . setTitle (getString(R.string.title_record));

        // check saved state
        if (null != savedInstanceState)
        {
            // The user and the camera path are restored before any pane is reshown, so the
            // restored panes already hold their user.
            mCurrentUser = (User) savedInstanceState .getParcelable (KEY_CURRENTUSER);
            mCameraFile  = savedInstanceState .getString (KEY_CAMERAFILE);

            // Null when the state was saved before any user was selected or added, in which case
            // the panes keep no user.
            if (null != mCurrentUser) {
                mRecord.setUser (mCurrentUser);
                mUserEdit.setUser (mCurrentUser);
            }

            // getBoolean yields false for a missing key, so a pane is reshown only if it was
            // visible when the state was saved.
            if (savedInstanceState.getBoolean (KEY_SHOW_RECORD)) mRecord.show();
            if (savedInstanceState.getBoolean (KEY_SHOW_NOTE))   mNote.show();
            if (savedInstanceState.getBoolean (KEY_SHOW_USEREDIT)) mUserEdit.show();
        }

        return mLayout;
    }

    //-----------------------------------------------------------------------------
    // interface Frag
    //-----------------------------------------------------------------------------
    @Override
    public void onSaveInstanceState (Bundle outState)
    {
        // Saving the pending path lets a camera or crop result that arrives after the fragment is
        // recreated still find its file.
        outState .putString (KEY_CAMERAFILE, mCameraFile);
        outState .putParcelable (KEY_CURRENTUSER, mCurrentUser);
        outState .putBoolean (KEY_SHOW_RECORD, mRecord.isVisible());
        outState .putBoolean (KEY_SHOW_NOTE, mNote.isVisible());
        outState .putBoolean (KEY_SHOW_USEREDIT, mUserEdit.isVisible());
    }

    @Override
    public boolean onBackButton()
    {
        // Only the topmost open pane closes, tested from the highest layer down. Closing the
        // record pane also brings the list back, and false is returned when only the list is open
        // so the caller can handle back itself.
        if      (mPhotoSource.isVisible()) mPhotoSource .hide();
        else if (mUserEdit.isVisible())    mUserEdit .hide();
        else if (mNote.isVisible())        mNote .hide();
        else if (mRecord.isVisible()) {
            mRecord   . hide();
            mUserList . show();
        }
        else return false;

        return true;
    }

    @Override
    public void onPageSelected()
    {
        // When the page comes into view, only the panes currently visible reload their data.
        if (mUserList . isVisible())    mUserList . refresh();
        if (mRecord   . isVisible())    mRecord   . refresh();
    }

    @Override
    public void backToHome()
    {
        // Every overlay is hidden and the list is shown, while mCurrentUser and mCameraFile are
        // kept as they were.
        mPhotoSource . hide();
        mNote     . hide();
        mRecord   . hide();
        mUserEdit . hide();
        mUserList . show();
    }

    //-----------------------------------------------------------------------------
    // event callback from android
    //-----------------------------------------------------------------------------
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        // The crop code comes from the crop step, or from a direct call here when no crop activity
        // exists.
        switch (requestCode)
        {
        // The camera has written its image to mCameraFile, which onUIUserEditPrepareCameraFile
        // set. If no crop activity can start, this method calls itself with the crop code so the
        // uncropped file becomes the photo.
        case MainActivity.REQUEST_TAKE_PHOTO_CAMERA:
            if ((resultCode == Activity.RESULT_OK) && (mCurrentUser != null))
            {
                // Start Activity to crop photo
                if (!PhotoIntentHelper.startPhotoCrop (getActivity(), mCameraFile))
                {
                    // if crop activity does not exist, fake the code to continue
                    onActivityResult (MainActivity.REQUEST_CROP_PHOTO, Activity.RESULT_OK, null);
                }
            }
            break;

        case MainActivity.REQUEST_TAKE_PHOTO_LIBRARY:
            if ((resultCode == Activity.RESULT_OK) && (mCurrentUser != null))
            {
                // With RESULT_OK the library result carries the chosen image's Uri in data.
                Uri selectedImage = data. getData();
                String[] filePathColumn = { MediaStore. Images. Media. DATA };

                Cursor cursor = getActivity().getContentResolver()
                    . query(selectedImage,filePathColumn, null, null, null);

                // The library pick is turned into a file path through the MediaStore DATA column
                // and stored where the camera path goes, so both sources share the crop step. A
                // provider with no such path leaves the photo as it was.
                mCameraFile = null;
                // query can return null; in that case mCameraFile stays null and the crop step is
                // skipped.
                if (cursor != null)
                {
                    int columnIndex = cursor. getColumnIndex (filePathColumn[0]);
                    // moveToFirst is false for an empty result and getColumnIndex is -1 when the
                    // DATA column is absent; either way no path is taken.
                    if (cursor . moveToFirst() && columnIndex >= 0)
                        mCameraFile = cursor. getString (columnIndex);
                    cursor . close();
                }

                // Start Activity to crop photo
                if (mCameraFile != null && !PhotoIntentHelper.startPhotoCrop (getActivity(), mCameraFile))
                {
                    // if crop activity does not exist, fake the code to continue
                    onActivityResult (MainActivity.REQUEST_CROP_PHOTO, Activity.RESULT_OK, null);
                }
            }
            break;

        case MainActivity.REQUEST_CROP_PHOTO:
            // The cropped file becomes the user's photo; a cancelled crop leaves the photo as it
            // was. mCameraFile is cleared so a later result cannot reuse it. The editor and record
            // pane are then refreshed with the new photo.
            if (resultCode != Activity.RESULT_OK)
            {
                mCameraFile = null;
                break;
            }
            // Only the in-memory user changes here; this fragment writes users to the database
            // only in onUIUserEditSave.
            mCurrentUser.PhotoFile = mCameraFile;
            mCameraFile = null;
            mCurrentUser.loadPhoto();
            mUserEdit.resumeUI (mCurrentUser);
            mRecord.setUser (mCurrentUser);
            break;
        }
    }

    //-----------------------------------------------------------------------------
    // event from PaneRecord
    //-----------------------------------------------------------------------------
    @Override
    public void onUIRecordBack()
    {
        // The list is refreshed before it is shown again, so changes made while the record pane
        // was open appear.
        mUserList . refresh();
        mRecord   . hide();
        mUserList . show();
    }

    @Override
    public void onUIRecordEditUser (User user)
    {
        // mCurrentUser is left unchanged; the editor works on the user the record pane passes in.
        mUserEdit . setUser (user);
        mUserEdit . show ();
    }

    @Override
    public void onUIRecordShowNote (User user, Record rec)
    {
        // The note pane opens over the record pane and is closed by onUINoteClose or by back.
        mNote.setNote (rec.Note);
        mNote.show();
    }

    @Override
    public void onUIRecordShare (User user, Record rec)
    {
        // The activity is used as the context both for the strings and for the share intent.
        Context context = getActivity();
        MeasureMode mode = new MeasureMode (context);
        // The record's own mode decides how its stored Temperature is translated. The result is
        // treated as Celsius, which is why only the non-Celsius branch converts it.
        mode.setMode (rec.Mode);
        double temp = mode.translate (rec.Temperature);
        String unit;
        
        // Celsius keeps the mode-translated temperature. Any other unit converts it to
        // Fahrenheit.
        if (mPref.getUnit() == AppPreference.UNIT_C) {
            unit = getString (R.string.unit_c);
        }
        else {
            unit = getString (R.string.unit_f);
            temp = UnitConvertor.toFahrenheit (temp);
        }

        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
        // The email_body format takes six arguments in this order: time, full name, age text,
        // temperature, unit and mode name.
        String body = String.format (getString(R.string.email_body),
                                     sdf .format (rec.Time.getTime()),
                                     user.getFullname(),
                                     user.getAgeText(),
                                     String.format("%.2f", temp),
                                     unit, mode.getModeName());

        // Each set flag among the first six entries of Symptom adds its label after a space, so
        // Symptom must hold at least six entries. When none is set, the no-symptoms text is added
        // instead.
        boolean hassymp = false;
        if (rec.Symptom[0])
        {
            body += (" " + getString(R.string.symptom1));
            hassymp = true;
        }
        if (rec.Symptom[1])
        {
            body += (" " + getString(R.string.symptom2));
            hassymp = true;
        }
        if (rec.Symptom[2])
        {
            body += (" " + getString(R.string.symptom3));
            hassymp = true;
        }
        if (rec.Symptom[3])
        {
            body += (" " + getString(R.string.symptom4));
            hassymp = true;
        }
        if (rec.Symptom[4])
        {
            body += (" " + getString(R.string.symptom5));
            hassymp = true;
        }
        if (rec.Symptom[5])
        {
            body += (" " + getString(R.string.symptom6));
            hassymp = true;
        }

        if (hassymp) { /* done */ }
        else body += (" " + getString(R.string.email_nosymptoms));

        // The note follows the symptoms after a blank line, behind the localized "note" label.
        body += ("\n\n" + getString(R.string.note) + ": " + rec.Note);

        ShareIntentHelper.shareEmail (context, getString(R.string.share_title),
                                      getString(R.string.share_subject), body);
    }

    //-----------------------------------------------------------------------------
    // event from PaneNote
    //-----------------------------------------------------------------------------
    @Override
    public void onUINoteClose()
    {
        mNote.hide();
    }

    //-----------------------------------------------------------------------------
    // event from PaneUserList
    //-----------------------------------------------------------------------------
    @Override
    public void onUIUserListAddUser()
    {
        // The new user becomes mCurrentUser so that a photo taken in the editor attaches to it. It
        // reaches the database only through onUIUserEditSave.
        mCurrentUser = new User();
        mCurrentUser.FirstName = "New User";
        mUserEdit.setUser (mCurrentUser);
        mUserEdit.show();
    }

    @Override
    public void onUIUserListSelected (User user)
    {
        // From here on, the editor and any photo result act on this user.
        mCurrentUser = user;
        mRecord . setUser (mCurrentUser);
        mUserList . hide();
        mRecord   . show();
    }

    //-----------------------------------------------------------------------------
    // event from PaneUserEdit
    //-----------------------------------------------------------------------------
    @Override
    public void onUIUserEditSave (User user)
    {
        // An ID of 0 marks a user that was never stored, so it is added; any other ID updates the
        // existing row.
        if (user.ID == 0) mDatabase . addUser (user);
        else              mDatabase . updateUser (user);
        mUserEdit . hide();
        mUserList . refresh();
        // The record pane is given the saved user so that its view reflects the edits.
        mRecord   . setUser (user);
    }

    @Override
    public void onUIUserEditCancel()
    {
        mUserEdit.hide();
    }

    @Override
    public void onUIUserEditSetPhoto()
    {
        // The chooser is drawn above the editor. Each of its callbacks hides it again and either
        // cancels or hands the chosen source back to the editor.
        mPhotoSource.show();
    }

    @Override
    public void onUIUserEditPrepareCameraFile (String file)
    {
        // The editor reports the camera's output file before the camera starts, so the camera
        // result can find it.
        mCameraFile = file;
    }

    //-----------------------------------------------------------------------------
    // event from PanePhotoSource
    //-----------------------------------------------------------------------------
    @Override
    public void onUIPhotoSourceCamera()
    {
        mPhotoSource.hide();
        // The editor carries out the request, and the outcome comes back through onActivityResult
        // with the camera or library request code.
        mUserEdit.requestChangeUserPhoto (PaneUserEdit.SOURCE_CAMERA);
    }

    @Override
    public void onUIPhotoSourceLibrary()
    {
        mPhotoSource.hide();
        mUserEdit.requestChangeUserPhoto (PaneUserEdit.SOURCE_LIBRARY);
    }

    @Override
    public void onUIPhotoSourceCancel()
    {
        mPhotoSource.hide();
    }
}
