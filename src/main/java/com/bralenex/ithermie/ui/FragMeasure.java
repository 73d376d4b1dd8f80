/*
 * Runs the measuring flow as a set of panes stacked in one RelativeLayout, shown and hidden from
 * the panes' listener callbacks. Measure1 picks forehead or ear mode, Measure2 starts the device
 * probe, and the device then reports either a temperature or a timeout. Measure3 shows the result
 * and can open the symptom pane, then the user list and a confirm step store the record in the
 * database. The user list can also add or edit users, with a photo taken from the camera or the
 * library and returned through onActivityResult. mCurrentUser, mRecord, mCameraFile and the
 * visibility of several panes are written to the saved-state Bundle and restored in onCreateView.
 * The headphone receiver is registered from onResume to onPause and shows the plug prompt while no
 * headphone plug is reported.
 */
package com.bralenex.ithermie.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bralenex.ithermie.AppConfig;
import com.bralenex.ithermie.AppPreference;
import com.bralenex.ithermie.MainActivity;
import com.bralenex.ithermie.R;
import com.bralenex.ithermie.data.Record;
import com.bralenex.ithermie.data.RecordDB;
import com.bralenex.ithermie.data.User;
import com.bralenex.ithermie.device.MeasureDevice;
import com.bralenex.ithermie.device.MeasureMode;
import com.bralenex.ithermie.receiver.HeadphoneEventReceiver;
import com.bralenex.ithermie.ui.iface.Frag;
import com.bralenex.ithermie.util.PhotoIntentHelper;

public class FragMeasure extends Fragment 
implements Frag, 
MeasureDevice.EventListener, 
PanePlugDevice.EventListener, 
PaneMeasure1.EventListener, 
PaneMeasure2.EventListener, 
PaneMeasure3.EventListener, 
PaneSymptom.EventListener, 
PaneUserList.EventListener, 
PaneUserEdit.EventListener,
PaneUserConfirm.EventListener,
PanePhotoSource.EventListener,
HeadphoneEventReceiver.EventListener {

	/**
	 * Keys for the saved-state Bundle written in onSaveInstanceState and read back in
	 * onCreateView.
	 */
	private static final String KEY_CURRENTUSER = "CurrentUser";
	private static final String KEY_CURRENTRECORD = "CurrentRecord";
	private static final String KEY_SHOW_MEASURE2 = "ShowMeasure2";
	private static final String KEY_SHOW_MEASURE3 = "ShowMeasure3";
	private static final String KEY_SHOW_USERLIST = "ShowUserList";
	private static final String KEY_SHOW_USEREDIT = "ShowUserEdit";
	private static final String KEY_CAMERAFILE = "CameraFile";
	
	private AppPreference mPref;
	private User mCurrentUser;
	/**
	 * Holds the latest reading, may be replaced by the symptom pane, and is stored when the user
	 * confirms.
	 */
	private Record mRecord; 

	private RelativeLayout mLayout;
	/**
	 * Stays false until the first headset broadcast arrives.
	 */
	private boolean mHeadphonePlugged;
	private PaneMeasure1 mMeasure1;
	private PaneMeasure2 mMeasure2;
	private PaneMeasure3 mMeasure3;
	private PaneSymptom mSymptom;
	private PaneUserList mUserList;
	private PaneUserEdit mUserEdit;
	private PaneUserConfirm mUserConfirm;
	private PanePhotoSource mPhotoSource;
	private PanePlugDevice mPlugDevice;
	private Vibrator mVibrator;
	/**
	 * True while only Measure1 shows; showHome and onBackButton use it to decide whether there is
	 * a flow to close.
	 */
	private boolean mAtHome = true;

	
	private RecordDB mDatabase;
	private MeasureDevice mDevice;
	private MeasureMode mMeasureMode;
	private HeadphoneEventReceiver mHeadphoneReceiver;
	
	/**
	 * Path of the photo waiting to be cropped, set before the camera starts or by the library
	 * lookup, and used once in the crop case.
	 */
	private String mCameraFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity activity = (MainActivity) getActivity();
		Context context = getActivity().getApplicationContext();
		// The device and mode are created in onCreate, so they outlive the view being recreated;
		// this fragment receives the device's events.
		mDevice = new MeasureDevice(context, activity.getPreference(), this);
		mMeasureMode = new MeasureMode(context);
		mHeadphoneReceiver = new HeadphoneEventReceiver();
		mHeadphoneReceiver.setListener(this);
	}
	
	@Override
	public void onDestroy() {
		// Stops any running probe and releases the device; mDevice is null from here on.
		if (mDevice != null) {
			mDevice.probeStop();
			mDevice = null;
		}
		mMeasureMode = null;
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		// Pairs with the registration in onResume.
		getActivity().unregisterReceiver(mHeadphoneReceiver);
		// Leaving the screen always stops the probe.
		mDevice.probeStop();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// listen headphone plugged & unplugged
		IntentFilter filter  = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		// ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current plug
		// state right away.
		getActivity().registerReceiver(mHeadphoneReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		MainActivity activity = (MainActivity) getActivity();
		Context context = getActivity().getApplicationContext();
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		mDatabase = activity.getDatabase();
		mPref = activity.getPreference();

		// Panes are added in this order, and RelativeLayout draws later children on top, so
		// PlugDevice covers all the others.
		mLayout = (RelativeLayout) inflater.inflate(R.layout.frag_measure, container, false);
		mMeasure1 = new PaneMeasure1(context, inflater, container);
		mMeasure2 = new PaneMeasure2(context, inflater, container);
		mMeasure3 = new PaneMeasure3(context, inflater, container, mPref);
		mSymptom = new PaneSymptom(context, inflater, container);
		mUserList = new PaneUserList(context, inflater, container, mDatabase);
		mUserEdit = new PaneUserEdit(context, inflater, container, activity);
		mUserConfirm = new PaneUserConfirm(context, inflater, container);
		mPhotoSource = new PanePhotoSource(context, inflater, container);
		mPlugDevice = new PanePlugDevice(context, inflater, container);
		
		mPlugDevice.setListener(this);
		mMeasure1.setListener(this);
		mMeasure2.setListener(this);
		mMeasure3.setListener(this);
		mSymptom.setListener(this);
		mUserList.setListener(this);
		mUserEdit.setListener(this);
		mUserConfirm.setListener(this);
		mPhotoSource.setListener(this);

		mLayout.addView(mMeasure1.getView());
		mLayout.addView(mMeasure2.getView());
		mLayout.addView(mMeasure3.getView());
		mLayout.addView(mSymptom.getView());
		mLayout.addView(mUserList.getView());
		mLayout.addView(mUserEdit.getView());
		mLayout.addView(mUserConfirm.getView());
		mLayout.addView(mPhotoSource.getView());
		mLayout.addView(mPlugDevice.getView());
		
		// Measure1 is the home pane; every other pane starts out hidden.
		mMeasure1.show();
		mUserList.setTitle(getString(R.string.title_measure));
		mUserEdit.setTitle(getString(R.string.title_measure));
		mUserConfirm.setTitle(getString(R.string.title_measure));

		// restore last state
		if (savedInstanceState != null) {
			mCurrentUser = (User) savedInstanceState.getParcelable(KEY_CURRENTUSER);
			mRecord = (Record) savedInstanceState.getParcelable(KEY_CURRENTRECORD);
			mCameraFile = savedInstanceState.getString(KEY_CAMERAFILE);
			if (mCurrentUser != null) {
				mUserEdit.setUser(mCurrentUser);
			}
			if (savedInstanceState.getBoolean(KEY_SHOW_MEASURE2)) {
				mMeasure2.show();
			}
			if (savedInstanceState.getBoolean(KEY_SHOW_MEASURE3)) {
				MeasureMode mode = new MeasureMode(context);
				// Measure3 is only shown after mRecord has been set, so a saved Measure3 flag
				// comes with a saved record.
				mode.setMode(mRecord.Mode);
				mMeasure3.setTemperature(mode, mRecord.Temperature);
				mMeasure3.show();
			}
			if (savedInstanceState.getBoolean(KEY_SHOW_USERLIST)) {
				mUserList.show();
			}
			if (savedInstanceState.getBoolean(KEY_SHOW_USEREDIT)) {
				mUserEdit.show();
			}
			// A restored pane means the flow is away from home, as it was before.
			if (mMeasure2.isVisible() || mMeasure3.isVisible() || mUserList.isVisible() || mUserEdit.isVisible()) {
				mMeasure1.hide();
				mAtHome = false;
			}
		}

		return mLayout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only four pane flags are saved; the symptom, confirm, photo source and plug panes are
		// not restored.
		outState.putString(KEY_CAMERAFILE, mCameraFile);
		outState.putParcelable(KEY_CURRENTUSER, mCurrentUser);
		outState.putParcelable(KEY_CURRENTRECORD, mRecord);
		outState.putBoolean(KEY_SHOW_MEASURE2, mMeasure2.isVisible());
		outState.putBoolean(KEY_SHOW_MEASURE3, mMeasure3.isVisible());
		outState.putBoolean(KEY_SHOW_USERLIST, mUserList.isVisible());
		outState.putBoolean(KEY_SHOW_USEREDIT, mUserEdit.isVisible());
	}

	private void vibrate() {
		// Vibration follows the user's preference.
		if (mPref.getVibrate()) {
			mVibrator.vibrate(AppConfig.VIBRATE_TIME);
		}
	}

	@Override
	public void backToHome() {
		showHome();
	}
		
	/**
	 * mCurrentUser is cleared even when already at home. Leaving the flow stops a running probe.
	 */
	private void showHome() {
		// Panes are reset and the probe is stopped only when a flow is open.
		if (!mAtHome) {
			mDevice.probeStop();
			mMeasure1.show();
			mMeasure2.hide();
			mMeasure3.hide();
			mSymptom.hide();
			mUserList.hide();
			mUserEdit.hide();
			mUserConfirm.hide();
			mPhotoSource.hide();
			mPlugDevice.hide();
			mAtHome = true;
		}
		mCurrentUser = null;
	}
	
	@Override
	public void	onActivityResult (int requestCode, int resultCode, Intent data) {
		// The camera and library cases both feed the crop case, which finally applies the photo to
		// mCurrentUser.
		switch (requestCode) {
		case MainActivity.REQUEST_TAKE_PHOTO_CAMERA :
			if (resultCode == Activity.RESULT_OK  && mCurrentUser != null) {
				// If cropping cannot start, the uncropped file is applied directly through the crop
				// case.
				if (!PhotoIntentHelper.startPhotoCrop(getActivity(), mCameraFile)) {
					onActivityResult(MainActivity.REQUEST_CROP_PHOTO, Activity.RESULT_OK, null);
				}
			}
			break;
		case MainActivity.REQUEST_TAKE_PHOTO_LIBRARY :
			if (resultCode == Activity.RESULT_OK && mCurrentUser != null) {
				// Looks up the picked image's file path so that the crop step handles a library
				// photo the same way as a camera file.
				Uri selectedImage = data.getData();
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				// A provider with no such path leaves the photo as it was.
				Cursor cursor = getActivity().getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				// Cleared before the lookup, so a failed lookup skips cropping.
				mCameraFile = null;
				if (cursor != null) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (cursor.moveToFirst() && columnIndex >= 0) {
						mCameraFile = cursor.getString(columnIndex);
					}
					cursor.close();
				}
				if (mCameraFile != null && !PhotoIntentHelper.startPhotoCrop(getActivity(), mCameraFile)) {
					onActivityResult(MainActivity.REQUEST_CROP_PHOTO, Activity.RESULT_OK, null);
				}
			}
			break;
		case MainActivity.REQUEST_CROP_PHOTO :
			// Runs for a finished crop and the direct calls above; a cancelled crop leaves the
			// photo as it was. mCameraFile is used once here and then cleared.
			if (resultCode != Activity.RESULT_OK) {
				mCameraFile = null;
				break;
			}
			mCurrentUser.PhotoFile = mCameraFile;
			mCameraFile = null;
			// The photo is loaded into the user, then the edit pane is redrawn with it.
			mCurrentUser.loadPhoto();
			mUserEdit.resumeUI(mCurrentUser);
			break;
		}
	}

	@Override
	public boolean onBackButton() {
		// Back closes the topmost open layer first: the photo source, then the user panes together
		// with confirm, then the symptom pane, and otherwise the whole flow. At home it returns
		// false so the caller handles back itself.
		boolean handle = false;
		if (!mAtHome) {
			if (mPhotoSource.isVisible()) {
				mPhotoSource.hide();
			} else if (mUserList.isVisible() || mUserEdit.isVisible()) {
				mUserList.hide();
				mUserEdit.hide();
				mUserConfirm.hide();
			} else if (mSymptom.isVisible()) {
				mSymptom.hide();
			} else {
				showHome();
			}
			handle = true;
		}
		return handle;
	}

	@Override
	public void onPageSelected() {
		// When this page becomes current, panes that show stored data or preferences reload.
		if (mUserList.isVisible()) {
			mUserList.refresh();
		}
		if (mMeasure3.isVisible()) {
			mMeasure3.refresh();
		}
	}

	// @uithread
	// called when timeout
	@Override
	public void onMeasureTimeout() {
		vibrate();
		// The start button is enabled again so the user can retry.
		mMeasure2.setEnable(true);
		// show dialog
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle(getString(R.string.error))
		.setMessage(getString(R.string.error_measure_again))
		.setCancelable(true)
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog diag = b.create();
		diag.show();
	}
	
	// @uithread
	// called when measure compeleted
	@Override
	public void onMeasureTemperature(double T) {
		vibrate();
		// A new record is built for each reading, even one that turns out to be out of range.
		mRecord = new Record();
		mRecord.Temperature = T;
		mRecord.Mode = mMeasureMode.getMode();
		// A translated value of 0 is treated as out of range; Measure2 stays visible with its
		// button enabled for another try.
		if (mMeasureMode.translate(T) == 0) {
			mMeasure2.setEnable(true);
			// show dialog
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			b.setTitle(getString(R.string.notice))
			.setMessage(getString(R.string.error_outofrange))
			.setCancelable(true)
			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog diag = b.create();
			diag.show();
		} else {
			// go measure3
			mMeasure2.hide();
			mMeasure3.show();
			mMeasure3.setTemperature(mMeasureMode, T);
		}
	}

	// @uithread
	@Override
	public void onUIPlugDeviceBack() {
		showHome();
	}
		
	// @uithread
	// go measure2 (forehead measure)
	@Override
	public void onUIMeasure1Forehead() {
		// Clearing mAtHome lets a later showHome reset every pane.
		mAtHome = false;
		// Without a headphone plug, the plug prompt covers Measure2.
		mMeasureMode.setMode(MeasureMode.MODE_FOREHEAD);
		mMeasure2.setMode(mMeasureMode);
		mMeasure1.hide();
		mMeasure2.show();
		// Without a headphone plug, the plug prompt covers Measure2.
		if (!mHeadphonePlugged) {
			mPlugDevice.show();
		}
	}

	// @uithread
	// go measure2 (ear measure)
	@Override
	public void onUIMeasure1Ear() {
		mAtHome = false;
		mMeasureMode.setMode(MeasureMode.MODE_EAR);
		mMeasure2.setMode(mMeasureMode);
		mMeasure1.hide();
		mMeasure2.show();
		if (!mHeadphonePlugged) {
			mPlugDevice.show();
		}
	}

	// @uithread
	// triggered by Measure2
	@Override
	public void onUIMeasure2Start() {
		// The button stays disabled until a timeout, an out-of-range reading or a headphone event
		// enables it again; a good reading hides Measure2 instead.
		mMeasure2.setEnable(false);

		mDevice.probeStart();
	}

	// @uithread
	@Override
	public void onUIMeasure2Back() {
		showHome();
	}
	
	// @uithread
	@Override
	public void onUIMeasure3Done() {
		mSymptom.hide();
		showHome();
	}

	// @uithread
	@Override
	public void onUIMeasure3Save() {
		mSymptom.hide();
		// Saving goes to the user list; the record is stored only after a user is picked and
		// confirmed.
		mUserList.show();
	}

	// @uithread
	@Override
	public void onUIMeasure3OpenSymptom() {
		mSymptom.setRecord(mRecord);
		mSymptom.show();
	}


	// @uithread
	@Override
	public void onUISymptomChanged(Record record) {
		// The symptom pane returns the edited record, which replaces the current one.
		mRecord = record;
		mSymptom.hide();
	}


	// @uithread
	@Override
	public void onUIUserListSelected(User user) {
		mUserConfirm.setUser(user);
		mUserConfirm.show();
	}

	// @uithread
	@Override
	public void onUIUserListAddUser() {
		User user = new User();
		mCurrentUser = user;
		mCurrentUser.FirstName = "New User";
		// onUIUserEditSave treats ID 0 as a user not yet in the database.
		mUserEdit.setUser(user);
		mUserList.hide();
		mUserEdit.show();
	}

	// @uithread
	@Override
	public void onUIUserEditSave(User user) {
		// ID 0 means insert; any other ID updates the existing row.
		if (user.ID == 0) {
			mDatabase.addUser(user);
		} else {
			mDatabase.updateUser(user);
		}
		mUserList.refresh();
		mUserEdit.hide();
		mUserList.show();
		// Clearing the current user ends photo handling for this edit.
		mCurrentUser = null;
	}

	// @uithread
	@Override
	public void onUIUserEditCancel() {
		mUserEdit.hide();
		mUserList.show();
		mCurrentUser = null;
	}

	// @uithread
	@Override
	public void onUIUserEditSetPhoto() {
		mPhotoSource.show();
	}

	// @uithread
	@Override
	public void onUIUserEditPrepareCameraFile(String filename) {
		// Kept in a field so the path survives the activity round trip and state saving.
		mCameraFile = filename;
	}

	// @uithread
	@Override
	public void onUIPhotoSourceCamera() {
		mPhotoSource.hide();
		mUserEdit.requestChangeUserPhoto(PaneUserEdit.SOURCE_CAMERA);
	}

	// @uithread
	@Override
	public void onUIPhotoSourceLibrary() {
		mPhotoSource.hide();
		mUserEdit.requestChangeUserPhoto(PaneUserEdit.SOURCE_LIBRARY);
	}

	// @uithread
	@Override
	public void onUIPhotoSourceCancel() {
		mPhotoSource.hide();
	}

	// @uithread
	@Override
	public void onUIUserConfirmNo() {
		mUserConfirm.hide();
	}

	// @uithread
	@Override
	public void onUIUserConfirmYes(User user) {
		mUserConfirm.hide();
		// store into database
		mDatabase.addRecord(user, mRecord);

		// showHome closes the flow and clears mCurrentUser.
		showHome();

		Toast.makeText(getActivity(), getString(R.string.toast_recordsaved), Toast.LENGTH_SHORT).show();
	}

	// receive @uithread
	// (monitor headphone events)
	@Override
	public void onHeadphonePlug(boolean plugged) {
		Log.v("iThermie", "Headphone state: " + (plugged ? "plugged" : "not plugged"));
		mHeadphonePlugged = plugged;
		if (plugged) {			
			// Plugging in only changes panes while Measure2 is visible.
			if (mMeasure2.isVisible()) {
				// enable button
				mMeasure2.setEnable(true);
				// hide dialog
				mPlugDevice.hide();
			}
		} else {
			// Unplugging resets detection and stops the probe even when Measure2 is not showing.
			mDevice.reset_detection();
			mDevice.probeStop();
			if (mMeasure2.isVisible()) {
				// show dialog
				mPlugDevice.show();
				// The button is enabled so a new start is possible once the plug is back.
				mMeasure2.setEnable(true);
			}
		}
	}
}
