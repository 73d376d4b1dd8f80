/*
 * Shows and edits the six symptom flags and the free-text note of one Record. setRecord copies the
 * record's values into the toggles and the note field, and updateChanges copies them back into
 * that same Record object, so edits land in the caller's instance rather than in a copy. Edits are
 * captured both when Back is tapped, which then hands the record to the EventListener, and when
 * the pane is hidden through onHide.
 */
package com.bralenex.ithermie.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.bralenex.ithermie.R;
import com.bralenex.ithermie.data.Record;
import com.bralenex.ithermie.ui.iface.Pane;

public class PaneSymptom extends Pane
{
	public interface EventListener
	{
		void onUISymptomChanged( Record record );
	}	
	
	PaneSymptom( Context context, LayoutInflater inflater, ViewGroup container )
	{
		/* create inflate view */
		mView = inflater.inflate(R.layout.pane_symptom, container, false);
		mView.setVisibility( View.INVISIBLE );
		
		/* Get view objects */
		Button w_back = (Button) mView.findViewById(R.id.back);
		
		
		/* add listener */
		w_back.setOnClickListener( doBack );
	}
	
	public void setListener( EventListener listener )
	{
		mListener = listener;
	}
	
	private EventListener	mListener;
	private Record			mRecord;
	
	/**
	 * Keeps a reference for later write-back. Symptom indices 0 to 5 are read, so the array needs
	 * at least six entries; symptom1 maps to index 0, symptom6 to index 5.
	 */
	public void setRecord( Record record )
	{
		mRecord = record;
		
		ToggleButton w_symptom1 = (ToggleButton) mView.findViewById(R.id.symptom1);
		ToggleButton w_symptom2 = (ToggleButton) mView.findViewById(R.id.symptom2);
		ToggleButton w_symptom3 = (ToggleButton) mView.findViewById(R.id.symptom3);
		ToggleButton w_symptom4 = (ToggleButton) mView.findViewById(R.id.symptom4);
		ToggleButton w_symptom5 = (ToggleButton) mView.findViewById(R.id.symptom5);
		ToggleButton w_symptom6 = (ToggleButton) mView.findViewById(R.id.symptom6);
		
		w_symptom1.setChecked( mRecord.Symptom[0] );
		w_symptom2.setChecked( mRecord.Symptom[1] );
		w_symptom3.setChecked( mRecord.Symptom[2] );
		w_symptom4.setChecked( mRecord.Symptom[3] );
		w_symptom5.setChecked( mRecord.Symptom[4] );
		w_symptom6.setChecked( mRecord.Symptom[5] );
		
		EditText w_note = (EditText) mView.findViewById(R.id.note);
		w_note.setText( mRecord.Note );
	}
	
	public void updateChanges()
	{
		// Before any setRecord there is nothing to write into, so the widgets' state is ignored.
		if( mRecord != null )
		{	
			ToggleButton w_symptom1 = (ToggleButton) mView.findViewById(R.id.symptom1);
			ToggleButton w_symptom2 = (ToggleButton) mView.findViewById(R.id.symptom2);
			ToggleButton w_symptom3 = (ToggleButton) mView.findViewById(R.id.symptom3);
			ToggleButton w_symptom4 = (ToggleButton) mView.findViewById(R.id.symptom4);
			ToggleButton w_symptom5 = (ToggleButton) mView.findViewById(R.id.symptom5);
			ToggleButton w_symptom6 = (ToggleButton) mView.findViewById(R.id.symptom6);
			
			EditText w_note = (EditText) mView.findViewById(R.id.note);

			mRecord.Symptom[0] = w_symptom1.isChecked();
			mRecord.Symptom[1] = w_symptom2.isChecked();
			mRecord.Symptom[2] = w_symptom3.isChecked();
			mRecord.Symptom[3] = w_symptom4.isChecked();
			mRecord.Symptom[4] = w_symptom5.isChecked();
			mRecord.Symptom[5] = w_symptom6.isChecked();
			
			mRecord.Note = w_note.getText().toString();
		}
	}
	
	private final OnClickListener doBack = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Writes back first so the listener gets the record with the latest edits; if no
			// record was ever set, the listener receives null.
			updateChanges();
			mListener.onUISymptomChanged(mRecord);
		}
	};
		
	/**
	 * Hiding the pane without Back still saves the edits into the record, though no listener is
	 * told.
	 */
	@Override
	protected void onHide()
	{
		updateChanges();
	}
}
