/*
 * Builds the settings pane and keeps its widgets in step with AppPreference. The constructor reads
 * the stored unit, vibrate flag and calibration mode into the controls, and each change listener
 * writes the new value back through a setter followed by commit. Temperature unit is shown as two
 * ToggleButtons that act as a pair, vibrate as a Switch, and calibration as one button whose label
 * names the current mode. The About and FAQ entries hold no state; they only forward taps to the
 * EventListener, which must be set with setListener before either is tapped.
 */
package com.bralenex.ithermie.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bralenex.ithermie.AppPreference;
import com.bralenex.ithermie.R;
import com.bralenex.ithermie.ui.iface.Pane;

public class PaneSetting extends Pane
{
	/**
	 * Callbacks for the two entries that lead away from this pane; the owner decides what to show.
	 */
	public interface EventListener
	{
		public void onUISettingAbout();
		public void onUISettingFAQ();
	}
	
	private Context 	mContext;
	private AppPreference	mPref;
	
	PaneSetting( Context context, LayoutInflater inflater, ViewGroup container, AppPreference pref )
	{
		mContext = context;
		mPref = pref;
		
		/* create inflate view */
		mView = inflater.inflate(R.layout.pane_setting, container, false);
		mView.setVisibility( View.INVISIBLE );
		
		/* Get view objects */
		ToggleButton w_unitc = (ToggleButton) mView.findViewById(R.id.unit_c);
		ToggleButton w_unitf = (ToggleButton) mView.findViewById(R.id.unit_f);
		Switch w_vibrate = (Switch) mView.findViewById(R.id.vibrate);
		
		// Both unit toggles share one handler, which tells them apart by view id.
		w_unitc.setOnClickListener( doToggleUnit );
		w_unitf.setOnClickListener( doToggleUnit );
		w_vibrate.setOnCheckedChangeListener( doToggleVibrate );
				
		/* init non-user view */	
		if( mPref.getUnit() == AppPreference.UNIT_C )
		{
			w_unitc.setChecked(true);
			w_unitf.setChecked(false);
		}
		else
		{
			// Any stored unit other than UNIT_C is shown as Fahrenheit.
			w_unitc.setChecked(false);
			w_unitf.setChecked(true);
		}
			
		// The vibrate listener was attached above, so if the stored value differs from the
		// layout's default, this setChecked fires it and the same value is written back and
		// committed.
		w_vibrate.setChecked( mPref.getVibrate() );
			
		TextView w_about = (TextView) mView.findViewById(R.id.about);
		TextView w_faq = (TextView) mView.findViewById(R.id.faq);
		
		w_about.setOnClickListener( doAbout );
		w_faq.setOnClickListener( doFAQ );
		
		Button w_calibrate = (Button) mView.findViewById(R.id.calibrate);
		
		w_calibrate.setOnClickListener( doToggleCalibrate );
		
		// A stored mode other than the three matches no case and leaves the layout's own text on
		// the button.
		switch( mPref.getCalibrate() )
		{
		case AppPreference.CALIBRATE_AUTO:
			w_calibrate.setText( mContext.getText(R.string.auto));
			break;
		case AppPreference.CALIBRATE_MODEA:
			w_calibrate.setText( mContext.getText( R.string.mode1 ));
			break;
		case AppPreference.CALIBRATE_MODEB:
			w_calibrate.setText( mContext.getText( R.string.mode2 ));
			break;
		}
	}
	
	public void setListener( EventListener listener )
	{
		mListener = listener;
	}
	
	private EventListener mListener;
	
	
	/**
	 * A ToggleButton flips its own state before onClick runs, so this handler forces the pair: the
	 * tapped button ends checked and the other unchecked, even when the tapped one was already on.
	 * Any id other than unit_c is taken as Fahrenheit, and each tap commits, so the choice is
	 * stored at once.
	 */
	private final OnClickListener doToggleUnit = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ToggleButton w_unitc = (ToggleButton) mView.findViewById(R.id.unit_c);
			ToggleButton w_unitf = (ToggleButton) mView.findViewById(R.id.unit_f);
			
			if( v.getId() == R.id.unit_c )
			{
				w_unitc.setChecked(true);
				w_unitf.setChecked(false);
				mPref.setUnit( AppPreference.UNIT_C );
				mPref.commit();
			}
			else
			{
				w_unitc.setChecked(false);
				w_unitf.setChecked(true);
				mPref.setUnit( AppPreference.UNIT_F );
				mPref.commit();
			}
		}
	};
	
	private final OnCheckedChangeListener doToggleVibrate = new OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Every switch change, whether from a tap or from setChecked, is stored immediately.
			mPref.setVibrate( isChecked );
			mPref.commit();
		}
	};

	private final OnClickListener doAbout = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mListener.onUISettingAbout();
		}
	};
	
	private final OnClickListener doFAQ = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mListener.onUISettingFAQ();
		}
	};
	
	/**
	 * Cycles the mode auto -> A -> B -> auto, committing before relabelling. A stored value other
	 * than the three makes the tap do nothing.
	 */
	private final OnClickListener doToggleCalibrate = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{	
			switch( mPref.getCalibrate() )
			{
			case AppPreference.CALIBRATE_AUTO:
				mPref.setCalibrate( AppPreference.CALIBRATE_MODEA );
				mPref.commit();
				((Button)v).setText( mContext.getText( R.string.mode1 ));
				break;
				
			case AppPreference.CALIBRATE_MODEA:
				mPref.setCalibrate( AppPreference.CALIBRATE_MODEB );
				mPref.commit();
				((Button)v).setText( mContext.getText( R.string.mode2 ));
				break;
				
			case AppPreference.CALIBRATE_MODEB:
				mPref.setCalibrate( AppPreference.CALIBRATE_AUTO );
				mPref.commit();
				((Button)v).setText( mContext.getText( R.string.auto ));
				break;
			}	
		}
	};
}
