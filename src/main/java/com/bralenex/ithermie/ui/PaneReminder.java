/*
 * Lists every user with a reminder toggle, plus one shared time picker that sets the reminder
 * delay. The inner adapter reads all users from the database. Each row shows the set delay and the
 * due time, or an expired or not-set note. Pressing the toggle either clears the user's reminder
 * or sets one for now plus the picker's delay, then saves the user, tells the EventListener and
 * reloads the list. The picker is read only at the moment a reminder is set.
 */
package com.bralenex.ithermie.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bralenex.ithermie.R;
import com.bralenex.ithermie.data.RecordDB;
import com.bralenex.ithermie.data.User;
import com.bralenex.ithermie.ui.iface.Pane;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class PaneReminder extends Pane {
    PaneReminder(Context context, LayoutInflater inflater, ViewGroup container, RecordDB database) {
        mContext = context;
        mDatabase = database;

        mAdapter = new ReminderAdapter(context, database);
        // Users are loaded before the list view exists, so the adapter already has data when it is
        // attached below.
        mAdapter.refresh();

        mView = inflater.inflate(R.layout.pane_reminder, container, false);
        mView.setVisibility(View.INVISIBLE);
        
        TimePicker w_timer = (TimePicker) mView.findViewById(R.id.timer);
        // The picker holds a delay in hours and minutes, not a clock time. It starts at 2:00, so
        // the default reminder is 120 minutes ahead.
        w_timer.setIs24HourView(true);
        w_timer.setCurrentHour(2);
        w_timer.setCurrentMinute(0);
        
        ListView w_list = (ListView) mView.findViewById(R.id.list);
        w_list.setAdapter(mAdapter);
    }

    public void setListener(EventListener listener) {
        mListener = listener;
    }

    /**
     * Re-reads all users from the database and redraws the rows.
     */
    public void refresh() {
        mAdapter.refresh();
    }

    private class ReminderAdapter extends BaseAdapter {
        ReminderAdapter(Context context, RecordDB database) {
            mContext = context;
            mDatabase = database;
        }

        public void refresh() {
            mUsers = mDatabase.getUsers();
            notifyDataSetChanged();
        }
        
        public int getCount() {
            return mUsers == null ? 0 : mUsers.size();
        }

        public Object getItem(int position) {
            return mUsers.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final User user = mUsers.get(position);
            
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.list_reminder, parent, false);

            ImageView w_icon = (ImageView) convertView.findViewById(R.id.icon);
            TextView w_name = (TextView) convertView.findViewById(R.id.name);
            TextView w_detail = (TextView) convertView.findViewById(R.id.reminder_detail);
            Button w_toggle = (Button) convertView.findViewById(R.id.toggle_reminder);

            w_name.setText(user.getFullname());

            if (user.Photo == null)
            	w_icon.setImageResource(R.drawable.img_90);
            else
            	w_icon.setImageBitmap(user.Photo);

            // A set reminder shows its delay as hh:mm from ReminderHint minutes, so 90 gives
            // 01:30. The due time follows while it lies in the future, and the expired text
            // appears once it has passed. The button then reads reset.
            if (user.Reminder != null) {
            	w_toggle.setText(mContext.getString(R.string.reset));
            	if (Calendar.getInstance().before(user.Reminder))
            		w_detail.setText(String.format("%02d:%02d " + mContext.getString(R.string.reminder_at) + " %02d:%02d",
            				user.ReminderHint / 60, user.ReminderHint % 60,
            				user.Reminder.get(Calendar.HOUR_OF_DAY), user.Reminder.get(Calendar.MINUTE)));
            	else
            		w_detail.setText(String.format("%02d:%02d | " + mContext.getString(R.string.reminder_expired),
            				user.ReminderHint / 60, user.ReminderHint % 60));
            } else {
            	w_toggle.setText(mContext.getString(R.string.start));
            	w_detail.setText(mContext.getString(R.string.reminder_notset));
            }
            // The row position is kept in the tag so the one shared click handler can find the
            // user.
            w_toggle.setTag(position);
            w_toggle.setOnClickListener(doToggleReminder);

            return convertView;
        }

        private final OnClickListener doToggleReminder = new OnClickListener() {
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                User user = mUsers.get(position);
                if (user != null) {
                	// An existing reminder is cleared whether or not it has expired, and
                	// ReminderHint goes back to 0. The change is saved before the listener hears
                	// of it.
                	if (user.Reminder != null) {
                		user.Reminder = null;
                		user.ReminderHint = 0;
                		mDatabase.updateUser(user);
                		mListener.onUIReminderClear(user);
                		refresh();
                	} else {
                        // mView here is the outer pane's view, because the adapter has no view
                        // field of its own.
                        TimePicker w_timer = (TimePicker) mView.findViewById(R.id.timer);
                        // Converts the picker to minutes, so 1:30 becomes 90 and the maximum is
                        // 1439. A delay of 0:00 sets no reminder, saves nothing and fires no
                        // callback.
                        user.ReminderHint = (w_timer.getCurrentHour() * 60) + w_timer.getCurrentMinute();
                        if (user.ReminderHint != 0) {
                        	user.Reminder = new GregorianCalendar();
                        	// The due time is now plus the delay in milliseconds, at most 1439 ×
                        	// 60 × 1000 = 86,340,000, which fits in an int. The seconds field is
                        	// then zeroed, so a reminder set at 14:20:45 for 90 minutes falls due
                        	// at 15:50 with seconds at zero.
                        	user.Reminder.setTimeInMillis(
                        			Calendar.getInstance().getTimeInMillis() + (user.ReminderHint*60*1000));
                        	user.Reminder.set(Calendar.SECOND, 0);
                    		mDatabase.updateUser(user);
                			mListener.onUIReminderSet(user);
                    		refresh();
                        }
                	}
                }
           }
        };

        /**
         * These shadow the outer pane's fields of the same names. mUsers is null until the first
         * refresh.
         */
        private Context mContext;
        private RecordDB mDatabase;
        private List<User> mUsers;
    }
    
    private Context mContext;
    private RecordDB mDatabase;
    private EventListener mListener;
    private ReminderAdapter mAdapter;

    /**
     * Both callbacks run after the changed user has been written to the database.
     */
    public interface EventListener {
        public void onUIReminderSet(User user);
        public void onUIReminderClear(User user);
    }
}
