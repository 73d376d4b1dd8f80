/*
 * Shows the chosen measuring mode's name, description and image, with a back button and a start
 * button. setMode fills the mode views, and setEnable switches between ready, where start is
 * enabled and the spinner hidden, and busy, where start is disabled and the spinner shows. Every
 * call to onShow puts the pane back to ready, and both button presses are only reported to the
 * listener.
 */
package com.bralenex.ithermie.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralenex.ithermie.R;
import com.bralenex.ithermie.device.MeasureMode;
import com.bralenex.ithermie.ui.iface.Pane;

//-----------------------------------------------------------------------------
// PaneMeasure2
//-----------------------------------------------------------------------------
public class PaneMeasure2 extends Pane
{
    // interface to our parent
    public interface EventListener
    {
        void onUIMeasure2Back();
        void onUIMeasure2Start();
    }
    private EventListener mListener;
    
    //-----------------------------------------------------------------------------
    // Constructor
    //-----------------------------------------------------------------------------
    PaneMeasure2 (Context context, LayoutInflater inflater, ViewGroup container)
    {
        mView = inflater .inflate (R.layout .pane_measure2, container, false);
        // The pane starts hidden until the parent shows it.
        mView.setVisibility (View.INVISIBLE);
        Button w_back = (Button) mView.findViewById (R.id.back);
        Button w_start = (Button) mView.findViewById (R.id.start);
        w_back  .setOnClickListener (doBack);
        w_start .setOnClickListener (doStart);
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

    /**
     * Views are looked up on each call rather than kept in fields. Passing false disables start
     * and shows the busy spinner, and passing true does the reverse.
     */
    public void setEnable (boolean enable)
    {
        Button w_start = (Button) mView.findViewById (R.id.start);
        w_start.setEnabled (enable);

        ProgressBar  w_busy = (ProgressBar) mView.findViewById (R.id.busy);
        // INVISIBLE rather than GONE keeps the spinner's space in the layout, so nothing shifts
        // when it appears.
        w_busy.setVisibility (enable ? View.INVISIBLE : View.VISIBLE);
    }

    public void setMode (MeasureMode mode)
    {
        // The pane holds no reference to the mode; it copies the mode's name, description and
        // image resource into the views at the time of the call.
        TextView w_mode = (TextView)  mView.findViewById(R.id.mode);
        TextView w_desc = (TextView)  mView.findViewById(R.id.mode_desc);
        ImageView w_image = (ImageView)  mView.findViewById(R.id.mode_image);

        w_mode.setText (mode.getModeName());
        w_desc.setText (mode.getModeDesc());
        w_image.setImageResource (mode.getModeImage());
    }

    @Override
    protected void onShow()
    {
        // Each time the pane is shown it resets to ready, so a busy state left from an earlier
        // visit does not carry over.
        setEnable (true); // yes, we are ready
    }

    //-----------------------------------------------------------------------------
    // event callback from android
    //-----------------------------------------------------------------------------
    private final View.OnClickListener doBack = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            mListener . onUIMeasure2Back();
        }
    };
        
    private final View.OnClickListener doStart = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            // Only the press is reported; the parent decides whether to call setEnable(false)
            // while it works.
            mListener . onUIMeasure2Start();
        }
    };
}
