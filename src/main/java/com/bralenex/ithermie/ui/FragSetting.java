/*
 * Runs the settings page: PaneSetting is the base pane, and the About and FAQ panes open over it
 * from its buttons. Back and backToHome close only these two overlays and leave the settings pane
 * showing. No state is saved, and selecting the page or receiving an activity result does nothing.
 */
package com.bralenex.ithermie.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralenex.ithermie.MainActivity;
import com.bralenex.ithermie.R;
import com.bralenex.ithermie.ui.iface.Frag;

public class FragSetting extends Fragment
                         implements
                         Frag,
                         PaneSetting.EventListener,
                         PaneAbout.EventListener,
                         PaneFAQ.EventListener
{
    private RelativeLayout   mLayout;
    private PaneSetting      mSetting;
    private PaneAbout        mAbout;
    private PaneFAQ          mFAQ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // get references
        MainActivity activity = (MainActivity) getActivity();
        Context context = getActivity().getApplicationContext();

        // inflate our views and our sub-panes
        mLayout = (RelativeLayout) inflater.inflate
            (R.layout.frag_setting, container, false);
        // Only the settings pane gets the preferences; the About and FAQ panes load their own
        // fixed text.
        mSetting = new PaneSetting (context, inflater, container, activity.getPreference());
        mAbout   = new PaneAbout   (context, inflater, container);
        mFAQ     = new PaneFAQ     (context, inflater, container);

        mSetting . setListener (this);
        mAbout   . setListener (this);
        mFAQ     . setListener (this);

        // The add order draws About and FAQ above the settings pane, so either one covers it when
        // shown.
        mLayout.addView (mSetting.getView());
        mLayout.addView (mAbout.getView());
        mLayout.addView (mFAQ.getView());

        mSetting . show();

        return mLayout;
    }

    //-----------------------------------------------------------------------------
    // interface Frag
    //-----------------------------------------------------------------------------
    @Override
    public boolean onBackButton()
    {
        // About is checked before FAQ. When neither is open, false lets the caller handle back.
        if      (mAbout.isVisible()) mAbout.hide();
        else if (mFAQ.isVisible())   mFAQ.hide();
        else return false;

        return true;
    }

    @Override
    public void onPageSelected()
    {
    }

    @Override
    public void backToHome()
    {
        // The settings pane is not touched because it stays the base of this page.
        mAbout.hide();
        mFAQ.hide();
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data)
    {
    }

    //-----------------------------------------------------------------------------
    // event from PaneSetting
    //-----------------------------------------------------------------------------
    @Override
    public void onUISettingAbout()
    {
        mAbout.show();
    }

    @Override
    public void onUISettingFAQ()
    {
        mFAQ.show();
    }

    //-----------------------------------------------------------------------------
    // event from PaneAbout
    //-----------------------------------------------------------------------------
    @Override
    public void onUIAboutBack()
    {
        mAbout.hide();
    }

    //-----------------------------------------------------------------------------
    // event from PaneFAQ
    //-----------------------------------------------------------------------------
    @Override
    public void onUIFAQBack()
    {
        mFAQ.hide();
    }
}
