/*
 * Offers the first measuring choice, forehead or ear, as two buttons, and reports the choice to
 * its listener. The pane keeps no state of its own, starts hidden, and leaves showing and hiding
 * to the parent through Pane.
 */
package com.bralenex.ithermie.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bralenex.ithermie.R;
import com.bralenex.ithermie.ui.iface.Pane;

//-----------------------------------------------------------------------------
// PaneMeasure1
//-----------------------------------------------------------------------------
public class PaneMeasure1 extends Pane
{
    // interface to our parent
    public interface EventListener
    {
        void onUIMeasure1Forehead();
        void onUIMeasure1Ear();
    }
    private EventListener mListener;
    
    //-----------------------------------------------------------------------------
    // Constructor
    //-----------------------------------------------------------------------------
    PaneMeasure1 (Context context, LayoutInflater inflater, ViewGroup container)
    {
        mView = inflater .inflate (R.layout .pane_measure1, container, false);
        // The pane starts hidden until the parent shows it.
        mView.setVisibility (View.INVISIBLE);
        Button w_forehead = (Button) mView.findViewById (R.id.forehead);
        Button w_ear = (Button) mView.findViewById (R.id.ear);
        // Each button has its own listener field, so each choice maps to exactly one callback.
        w_forehead .setOnClickListener (doForehead);
        w_ear .setOnClickListener (doEar);
    }

    //-----------------------------------------------------------------------------
    // public interface
    //-----------------------------------------------------------------------------
    public void setListener (EventListener listener)
    {
        // The listener must be set before either button is pressed, since the click handlers call
        // it with no null check.
        mListener = listener;
    }

    //-----------------------------------------------------------------------------
    // event callback from android
    //-----------------------------------------------------------------------------
    private final View.OnClickListener doForehead = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            // Only the choice is reported; what happens next, and hiding this pane, are left to
            // the parent.
            mListener . onUIMeasure1Forehead();
        }
    };
        
    private final View.OnClickListener doEar = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            mListener . onUIMeasure1Ear();
        }
    };
}
