/*
 * Edits one User's photo, names, gender and date of birth. setUser loads the user into the form
 * and keeps a reference. doSave writes the form back into that same object and hands it to the
 * listener, while Cancel and Back leave the user untouched. A photo change is a round trip: a tap
 * on the icon asks the listener, which answers by calling requestChangeUserPhoto with a source.
 * The camera path makes an empty JPEG file, reports its path and starts the capture through
 * PhotoIntentHelper, and resumeUI later redraws the photo. The date picker and the gender toggles
 * update the age line and each other live, without touching the user until save.
 */
package com.bralenex.ithermie.ui;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bralenex.ithermie.MainActivity;
import com.bralenex.ithermie.R;
import com.bralenex.ithermie.data.User;
import com.bralenex.ithermie.ui.iface.Pane;
import com.bralenex.ithermie.util.PhotoIntentHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

// =====================================================================
public class PaneUserEdit extends Pane
// =====================================================================
{
	/**
	 * Values accepted by requestChangeUserPhoto; any other value does nothing.
	 */
	public final static int SOURCE_CAMERA 	= 1;
	public final static int SOURCE_LIBRARY	= 2;
	
	public interface EventListener
	{
		void onUIUserEditSave( User user );
		void onUIUserEditCancel();
		void onUIUserEditSetPhoto();
		/**
		 * Receives the absolute path of the empty file the camera capture is aimed at.
		 */
		void onUIUserEditPrepareCameraFile( String filename );
	}

	// ----------------------------------------------------------------
	PaneUserEdit( Context context, LayoutInflater inflater, ViewGroup container, MainActivity activity)
	// ----------------------------------------------------------------
	{
		mContext = context;
		mActivity = activity;
		
		/* create inflate view */
		mView = inflater.inflate(R.layout.pane_useredit, container, false);
		mView.setVisibility( View.INVISIBLE );
		
		/* Get view objects */
		ImageButton w_icon = (ImageButton) mView.findViewById(R.id.icon);
		Button w_back = (Button) mView.findViewById(R.id.back);
		Button w_save = (Button) mView.findViewById(R.id.save);
		Button w_cancel = (Button) mView.findViewById(R.id.cancel);
		ToggleButton w_male = (ToggleButton) mView.findViewById(R.id.male);
		ToggleButton w_female = (ToggleButton) mView.findViewById(R.id.female);
		
		/* link */
		w_icon.setOnClickListener( doSetPhoto );
		// Back and Cancel share one handler.
		w_back.setOnClickListener( doCancel );
		w_save.setOnClickListener( doSave );
		w_cancel.setOnClickListener( doCancel );
		
		// Both gender toggles share one handler that keeps at most one of them checked.
		w_male.setOnCheckedChangeListener( doToggleGender );
		w_female.setOnCheckedChangeListener( doToggleGender );
	}

	// ============================================================
	public void setListener( EventListener listener )
	// ------------------------------------------------------------
	{
		mListener = listener;
	}

	/** member */
	private EventListener	mListener;
	private User			mUser;
	private Context			mContext;
	private MainActivity	mActivity;
	
	
	@Override
	public void setTitle( String title )
	{
		TextView w_title = (TextView) mView.findViewById(R.id.title);
		w_title.setText( title );
	}
	
	// ============================================================	
	public void setUser( User user )
	// ============================================================	
	{
		mUser = user;
		
		ImageButton w_icon = (ImageButton) mView.findViewById(R.id.icon);
		EditText w_fname = (EditText) mView.findViewById(R.id.first_name);
		EditText w_lname = (EditText) mView.findViewById(R.id.last_name);
		ToggleButton w_male = (ToggleButton) mView.findViewById(R.id.male);
		ToggleButton w_female = (ToggleButton) mView.findViewById(R.id.female);
		TextView w_age = (TextView) mView.findViewById(R.id.age);
		DatePicker w_date = (DatePicker) mView.findViewById(R.id.dob);
		
		/* set user photo */
		if( user.Photo == null )
		{
			w_icon.setImageResource(R.drawable.img_90);
		}
		else
		{
			w_icon.setImageBitmap( user.Photo );
		}
		
		w_fname.setText( mUser.FirstName );
		w_lname.setText( mUser.LastName );
		// An unspecified gender leaves both unchecked.
		w_male.setChecked( mUser.Gender == User.GENDER_MALE );
		w_female.setChecked( mUser.Gender == User.GENDER_FEMALE );
		// The age line is the age label string followed by the user's own age text.
		w_age.setText( mContext.getString(R.string.age)+mUser.getAgeText());
		// Calendar.MONTH is zero-based, as DatePicker expects, so no offset is needed;
		// doDateChanged is attached here so later picks refresh the age line.
		w_date.init( mUser.DOB.get(Calendar.YEAR),
					 mUser.DOB.get(Calendar.MONTH),
					 mUser.DOB.get(Calendar.DATE),
					 doDateChanged );
		
		// setMaxDate exists only from Honeycomb on, where it stops a birth date later than now;
		// older devices accept any date.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
			w_date.setMaxDate( Calendar.getInstance().getTimeInMillis() );
	}

	// ============================================================
	public void resumeUI( User user )
	// ============================================================	
	{
		// Unlike setUser, this accepts null and redraws only the photo, leaving the names, gender
		// and date as they stand in the form.
		mUser = user;
		
		ImageButton w_icon = (ImageButton) mView.findViewById(R.id.icon);
		
		/* set user photo */
		if(( mUser == null )||
		   ( mUser.Photo == null ))
		{
			w_icon.setImageResource(R.drawable.img_90);
		}
		else
		{
			w_icon.setImageBitmap( mUser.Photo );
		}
	}
	
	
	// ============================================================
	private final OnClickListener doSave = new OnClickListener()
	// ------------------------------------------------------------
	{
		@Override
		public void onClick(View v)
		{
			EditText w_fname = (EditText) mView.findViewById(R.id.first_name);
			EditText w_lname = (EditText) mView.findViewById(R.id.last_name);
			ToggleButton w_male = (ToggleButton) mView.findViewById(R.id.male);
			ToggleButton w_female = (ToggleButton) mView.findViewById(R.id.female);
			DatePicker w_date = (DatePicker) mView.findViewById(R.id.dob);
			
			// The form overwrites the fields of the object passed to setUser, so the caller's
			// instance changes before the listener acts; setUser must have run first.
			mUser.FirstName = w_fname.getText().toString();
			mUser.LastName = w_lname.getText().toString();
			
			// Neither toggle checked saves an unspecified gender.
			if( w_male.isChecked() )
				mUser.Gender = User.GENDER_MALE;
			else if( w_female.isChecked() )
				mUser.Gender = User.GENDER_FEMALE;
			else
				mUser.Gender = User.GENDER_UNSPECIFIED;
			
			// Picker and GregorianCalendar months are both zero-based: year 2000, month 0, day 15
			// becomes 15 January 2000 at midnight.
			mUser.DOB = new GregorianCalendar( w_date.getYear(), w_date.getMonth(), w_date.getDayOfMonth() );
			
			mListener.onUIUserEditSave( mUser );
		}
	};
	
	// ============================================================
	private final OnClickListener doCancel = new OnClickListener()
	// ------------------------------------------------------------
	{
		@Override
		public void onClick(View v)
		{
			mListener.onUIUserEditCancel();
		}
	};
	
	// ============================================================
	private final OnClickListener doSetPhoto = new OnClickListener()
	// ------------------------------------------------------------
	{
		@Override
		public void onClick(View v)
		{
			mListener.onUIUserEditSetPhoto();
		}
	};
	
	// ============================================================
	private final OnCheckedChangeListener doToggleGender = new OnCheckedChangeListener()
	// ------------------------------------------------------------
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			ToggleButton w_male = (ToggleButton) mView.findViewById(R.id.male);
			ToggleButton w_female = (ToggleButton) mView.findViewById(R.id.female);
			
			// Unchecking the other toggle through setChecked(false) fires this handler again with
			// isChecked false, which does nothing, so there is no loop. Tapping the checked toggle
			// off leaves both unchecked.
			if( buttonView.getId() == R.id.male )
			{
				if( isChecked )
					w_female.setChecked( false );
			}
			else
			{	
				if( isChecked )
					w_male.setChecked( false );
			}			
		}
	};
	
	// ============================================================
	private final OnDateChangedListener doDateChanged = new OnDateChangedListener()
	// ------------------------------------------------------------
	{
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			TextView w_age = (TextView) mView.findViewById(R.id.age);
			// A scratch User exists only to reuse getAgeText for the picked date; the edited
			// user's DOB stays unchanged until save.
			User temp = new User();
			temp.DOB = new GregorianCalendar( view.getYear(), view.getMonth(), view.getDayOfMonth() );
			
			w_age.setText( mContext.getString(R.string.age)+temp.getAgeText() );			
		}
	};
	
	// ----------------------------------------------------------------
	private File createImageFile() throws IOException
	// ----------------------------------------------------------------
	{
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// The timestamp has one-second resolution; createTempFile adds its own unique characters
		// between this prefix and ".jpg", so two calls in the same second still get different
		// files.
		String imageFileName = "iThermie_" + timeStamp + "_";
		// The file goes to the shared public Pictures directory, not to app-private storage.
		File storageDir = Environment.getExternalStoragePublicDirectory(
			        Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(
		        imageFileName,  /* prefix */
		        ".jpg",         /* suffix */
		        storageDir      /* directory */
		    );
		
		// setWritable(true, false) makes the file writable by every user, not just its owner; this
		// runs only on versions above Froyo.
		if( Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO )
		{
			image.setWritable( true, false );
		}
		return image;
	}
	
	// ----------------------------------------------------------------	
	public void requestChangeUserPhoto( int source )
	// ----------------------------------------------------------------		
	{
		switch( source )
		{
		case SOURCE_CAMERA:
			
			File file = null;
			
			// On failure the error is only logged and file stays null, so the camera is not
			// started and the listener hears nothing.
			try
			{
				file = createImageFile();
			}
			catch (IOException e)
			{
				Log.v("iThermie","PaneUserEdit.requestChangeUserPhoto: error create file");
			}

			if( file != null )
			{
				String filename = file.getAbsolutePath();
				// The listener learns the path before the camera starts, so it holds the path when
				// the capture comes back.
				mListener.onUIUserEditPrepareCameraFile( filename );
			
				if( !PhotoIntentHelper.startPhotoTakeFromCamera( mActivity, filename ))
				{
					//TODO: handle error here
				}
			}
			break;
			
		case SOURCE_LIBRARY:
			
			// No file is prepared for the library path.
			PhotoIntentHelper.startPhotoChooseFromLibrary( mActivity );

			break;
			
		default:
			break;
		}		
	}
}
