/*
 * Shows a prompt page whose only control is a back button, forwarded as onUIPlugDeviceBack to the
 * listener given to setListener.
 */
package com.bralenex.ithermie.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.bralenex.ithermie.R;
import com.bralenex.ithermie.ui.iface.Pane;

public class PanePlugDevice extends Pane {
    PanePlugDevice(Context context, LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.pane_plugdevice, container, false);
        mView.setVisibility(View.INVISIBLE);

        // Only the back button is wired, so taps on the background do nothing. setListener must
        // have run before the first press.
        Button w_back = (Button) mView.findViewById(R.id.back);
        w_back.setOnClickListener(doBack);
    }

    public void setListener(EventListener listener) {
        mListener = listener;
    }

    private final OnClickListener doBack = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.onUIPlugDeviceBack();
        }
    };

    private EventListener mListener;

    public interface EventListener {
        public void onUIPlugDeviceBack();
    }
}
