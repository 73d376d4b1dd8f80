/*
 * Offers a choice between the camera and the photo library and turns each choice into one
 * EventListener callback. Tapping the pane outside the two buttons counts as cancel. The listener
 * must be set before any tap, because every handler calls it directly.
 */
package com.bralenex.ithermie.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.bralenex.ithermie.R;
import com.bralenex.ithermie.data.User;
import com.bralenex.ithermie.ui.iface.Pane;

public class PanePhotoSource extends Pane {

    PanePhotoSource(Context context, LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.pane_photosource, container, false);
        mView.setVisibility(View.INVISIBLE);

        Button w_camera = (Button) mView.findViewById(R.id.camera);
        Button w_library = (Button) mView.findViewById(R.id.library);

        // The background listener fires only for taps that no button consumes, so a press on
        // camera or library never also reports cancel.
        mView.setOnClickListener(doCancel);
        w_camera.setOnClickListener(doCamera);
        w_library.setOnClickListener(doLibrary);
    }

    public void setListener(EventListener listener) {
        mListener = listener;
    }

    private final OnClickListener doCamera = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.onUIPhotoSourceCamera();
        }
    };

    private final OnClickListener doLibrary = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.onUIPhotoSourceLibrary();
        }
    };
    
    private final OnClickListener doCancel = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.onUIPhotoSourceCancel();
        }
    };

    private User mUser;
    private EventListener mListener;

    public interface EventListener {
        public void onUIPhotoSourceCamera();
        public void onUIPhotoSourceLibrary();
        public void onUIPhotoSourceCancel();
    }
}
