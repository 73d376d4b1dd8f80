/*
 * Displays a note text and reports one close event when the back button or any other part of the
 * pane is tapped. setNote replaces the text, and setListener must be called before the first tap.
 */
package com.bralenex.ithermie.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bralenex.ithermie.R;
import com.bralenex.ithermie.ui.iface.Pane;

public class PaneNote extends Pane {
    PaneNote(Context context, LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.pane_note, container, false);
        mView.setVisibility(View.INVISIBLE);

        Button w_ok = (Button) mView.findViewById(R.id.back);
        w_ok.setOnClickListener(doBack);

        // Taps on the pane background also close it, because both listeners share doBack.
        mView.setOnClickListener(doBack);
    }

    public void setListener(EventListener listener) {
        mListener = listener;
    }

    public void setNote(String note) {
        TextView w_note = (TextView) mView.findViewById(R.id.note);
        w_note.setText(note);
    }

    private final OnClickListener doBack = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.onUINoteClose();
        }
    };

    private EventListener mListener;

    public interface EventListener {
        public void onUINoteClose();
    }
}
