/*
 * Runs the reminder page as a single PaneReminder over the shared database. Whenever the pane
 * reports a reminder being set or cleared, ReminderManager rebuilds the reminders from the whole
 * database rather than from the one user passed. With no overlays, back is never consumed, and
 * both backToHome and onActivityResult do nothing.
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
import com.bralenex.ithermie.ReminderManager;
import com.bralenex.ithermie.data.RecordDB;
import com.bralenex.ithermie.data.User;
import com.bralenex.ithermie.ui.iface.Frag;

public class FragReminder extends Fragment
                          implements
                          Frag,
                          PaneReminder.EventListener
{
    private RelativeLayout  mLayout;
    private PaneReminder    mReminder;
    private RecordDB        mDatabase;
    private ReminderManager mReminderManager;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState)
    {
        // get references
        MainActivity activity = (MainActivity) getActivity();
        Context context = getActivity().getApplicationContext();
        mDatabase = activity.getDatabase();
        // The manager gets the application context and is created anew each time the view is
        // created.
        mReminderManager = new ReminderManager (context);

        // inflate our views
        mLayout = (RelativeLayout) inflater.inflate
            (R.layout.frag_setting, container, false);
        mReminder = new PaneReminder (context, inflater, container, mDatabase);

        mReminder.setListener (this);
        mLayout.addView (mReminder.getView());
        mReminder.show();

        return mLayout;
    }

    //-----------------------------------------------------------------------------
    // interface Frag
    //-----------------------------------------------------------------------------
    @Override
    public boolean onBackButton() { return false; }

    /**
     * Refreshing each time the page is selected picks up users or reminders changed on other
     * pages.
     */
    @Override
    public void onPageSelected() { mReminder.refresh(); }

    @Override
    public void backToHome() {}

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {}

    //-----------------------------------------------------------------------------
    // event from PaneReminder
    //-----------------------------------------------------------------------------
    @Override
    public void onUIReminderSet (User user)
    {
        // The user argument is not used; every reminder is recomputed from the database.
        mReminderManager.updateReminders (mDatabase);
    }

    @Override
    public void onUIReminderClear (User user)
    {
        // Clearing follows the same path as setting, since both rebuild from the database's
        // current contents.
        mReminderManager.updateReminders (mDatabase);
    }
}
