/*
 * Shows the about text, read from a raw resource and rendered as HTML, in a scrollable text view
 * with a back button. The view starts hidden, and the parent shows or hides it through Pane. A
 * press on back is only reported to the listener, which decides what to do.
 */
package com.bralenex.ithermie.ui;

import android.content.Context;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bralenex.ithermie.R;
import com.bralenex.ithermie.ui.iface.Pane;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PaneAbout extends Pane
{
    // interface to our parent
    public interface EventListener
    {
        void onUIAboutBack();
    }
    private EventListener mListener;
    
    //-----------------------------------------------------------------------------
    // Constructor
    //-----------------------------------------------------------------------------
    PaneAbout (Context context, LayoutInflater inflater, ViewGroup container)
    {
        mView = inflater .inflate (R.layout .pane_about, container, false);
        // The pane starts hidden and the parent shows it on request.
        mView.setVisibility (View.INVISIBLE);
        Button  w_back = (Button) mView.findViewById (R.id.back);
        w_back . setOnClickListener (doBack);

        TextView w_body = (TextView) mView.findViewById(R.id.body);
        // ScrollingMovementMethod lets the body scroll inside its own bounds when the text is
        // longer than the view.
        w_body . setMovementMethod (new ScrollingMovementMethod());
        // The text is read and parsed once, when the pane is built.
        w_body . setText (Html.fromHtml(readTxt(context)));
    }

    //-----------------------------------------------------------------------------
    // public interface
    //-----------------------------------------------------------------------------
    public void setListener (EventListener listener)
    {
        // The listener must be set before back is pressed, since doBack calls it with no null
        // check.
        mListener = listener;
    }

    //-----------------------------------------------------------------------------
    // private implementation
    //-----------------------------------------------------------------------------
    private String readTxt (Context context)
    {
        // The resource is copied one byte at a time until read returns -1 at end of stream.
        InputStream inputStream = context.getResources().openRawResource(R.raw.about);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            for (int i = inputStream.read(); i != -1; i = inputStream.read()) {
                byteArrayOutputStream.write(i);
            }
            // If an IOException occurs, the bytes read so far are still returned.
            inputStream.close();
        } catch (IOException e) {
        }
        // toString decodes the bytes with the platform default charset.
        return byteArrayOutputStream.toString();
    }

    //-----------------------------------------------------------------------------
    // event callback from android
    //-----------------------------------------------------------------------------
    private final View.OnClickListener doBack = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            // Hiding is left to the listener; the pane itself does not change its visibility.
            mListener.onUIAboutBack();
        }
    };
}
