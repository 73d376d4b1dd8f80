/*
 * Lists one user's stored measurements under a header with name, age, gender icon and photo.
 * setUser loads the records through the inner adapter and fills the header, and refresh re-reads
 * the database for the same user. Each row shows the date, mode, temperature in the preferred unit
 * and six symptom icons, plus note and share buttons. Taps on those buttons report the row's user
 * and record to the EventListener. The back and edit-user buttons report straight to the same
 * listener, which must be set first.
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

import com.bralenex.ithermie.AppPreference;
import com.bralenex.ithermie.R;
import com.bralenex.ithermie.data.Record;
import com.bralenex.ithermie.data.RecordDB;
import com.bralenex.ithermie.data.User;
import com.bralenex.ithermie.device.MeasureMode;
import com.bralenex.ithermie.ui.iface.Pane;
import com.bralenex.ithermie.util.UnitConvertor;

import java.util.Calendar;
import java.util.List;

public class PaneRecord extends Pane {
    PaneRecord(Context context, LayoutInflater inflater, ViewGroup container,
                    AppPreference pref, RecordDB db) {
        mContext = context;
        mPref = pref;
        // One MeasureMode is shared by every row. getView switches its mode for each record before
        // using it.
        mMeasureMode = new MeasureMode(mContext);

        // The adapter starts with no user and no records, so the list is empty until setUser runs.
        mAdapter = new RecordAdapter(context, db);

        mView = inflater.inflate(R.layout.pane_record, container, false);
        mView.setVisibility(View.INVISIBLE);

        Button w_back = (Button) mView.findViewById(R.id.back);
        Button w_edit = (Button) mView.findViewById(R.id.edit);
        ListView w_list = (ListView) mView.findViewById(R.id.records);

        w_back.setOnClickListener(doBack);
        w_edit.setOnClickListener(doEditUser);
        w_list.setAdapter(mAdapter);
    }

    public void setListener(EventListener listener) {
        mListener = listener;
    }

    /**
     * The adapter reloads first, so getCount below already reflects this user. Female picks one
     * icon and any other gender picks the other. A null photo shows the placeholder.
     */
    public void setUser(User user) {
        mUser = user;
        mAdapter.setUser(user);

        TextView w_norec = (TextView) mView.findViewById(R.id.no_record);
        w_norec.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);

        TextView w_name = (TextView) mView.findViewById(R.id.name);
        TextView w_age = (TextView) mView.findViewById(R.id.age);
        ImageView w_gender = (ImageView) mView.findViewById(R.id.gender);
        ImageView w_icon = (ImageView) mView.findViewById(R.id.icon);

        w_name.setText(user.getFullname());
        w_age.setText(mContext.getString(R.string.age) + mUser.getAgeText());
        if (mUser.Gender == User.GENDER_FEMALE)
            w_gender.setImageResource(R.drawable.img_78);
        else
            w_gender.setImageResource(R.drawable.img_77);
        if (user.Photo == null)
            w_icon.setImageResource(R.drawable.img_90);
        else
            w_icon.setImageBitmap(user.Photo);
    }

    /**
     * Reloads the current user's records and updates the empty-list notice. With no user set, the
     * adapter keeps its null list, getCount returns 0 and the notice shows.
     */
    public void refresh() {
        mAdapter.refresh();

        TextView w_norec = (TextView) mView.findViewById(R.id.no_record);
        w_norec.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private class RecordAdapter extends BaseAdapter {
        RecordAdapter(Context context, RecordDB db) {
            mContext = context;
            mDatabase = db;
        }

        /**
         * Queries the database on every call, even for the same user, and tells the ListView to
         * redraw.
         */
        public void setUser(User user) {
            mUser = user;
            mRecords = mDatabase.getRecords(mUser);
            notifyDataSetChanged();
        }

        public void refresh() {
            // Skips the query while no user has been chosen, leaving mRecords as it was.
            if (mUser != null) {
                mRecords = mDatabase.getRecords(mUser);
                notifyDataSetChanged();
            }
        }

        public int getCount() {
            // A null list counts as empty, which covers the time before the first setUser.
            return mRecords == null ? 0 : mRecords.size();
        }

        public Object getItem(int position) {
            return mRecords.get(position);
        }

        public long getItemId(int position) {
            // Row ids are positions, so they change whenever the list is reloaded.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Record rec = mRecords.get(position);
            // The shared mode must be set to this record's mode before getModeName and translate
            // below, because the previous row may have left it set to another mode.
            mMeasureMode.setMode(rec.Mode);
            
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // A new row is inflated each time, replacing the passed convertView, so the tags and
            // listeners below are always set fresh.
            convertView = inflater.inflate(R.layout.list_record, parent, false);

            TextView w_date = (TextView) convertView.findViewById(R.id.date);
            TextView w_mode = (TextView) convertView.findViewById(R.id.mode);
            TextView w_temp = (TextView) convertView.findViewById(R.id.temperature);
            TextView w_unit = (TextView) convertView.findViewById(R.id.unit);
            ImageView w_symptom1 = (ImageView) convertView.findViewById(R.id.symptom1);
            ImageView w_symptom2 = (ImageView) convertView.findViewById(R.id.symptom2);
            ImageView w_symptom3 = (ImageView) convertView.findViewById(R.id.symptom3);
            ImageView w_symptom4 = (ImageView) convertView.findViewById(R.id.symptom4);
            ImageView w_symptom5 = (ImageView) convertView.findViewById(R.id.symptom5);
            ImageView w_symptom6 = (ImageView) convertView.findViewById(R.id.symptom6);

            // Calendar months are zero-based, hence the +1: a January record gives MONTH 0 and
            // prints as 01. Hours use the 24-hour field.
            w_date.setText(String.format("%04d-%02d-%02d %02d:%02d",
                    rec.Time.get(Calendar.YEAR),
                    rec.Time.get(Calendar.MONTH) + 1,
                    rec.Time.get(Calendar.DAY_OF_MONTH),
                    rec.Time.get(Calendar.HOUR_OF_DAY),
                    rec.Time.get(Calendar.MINUTE)));
            w_mode.setText(mMeasureMode.getModeName());
			w_unit.setText(mContext.getString(R.string.unit_c));

            // Symptom needs at least six flags. Each flag picks a set or unset icon for its own
            // slot.
            w_symptom1.setImageResource(rec.Symptom[0] ? R.drawable.img_46 : R.drawable.img_40);
            w_symptom2.setImageResource(rec.Symptom[1] ? R.drawable.img_47 : R.drawable.img_41);
            w_symptom3.setImageResource(rec.Symptom[2] ? R.drawable.img_48 : R.drawable.img_42);
            w_symptom4.setImageResource(rec.Symptom[3] ? R.drawable.img_51 : R.drawable.img_43);
            w_symptom5.setImageResource(rec.Symptom[4] ? R.drawable.img_50 : R.drawable.img_44);
            w_symptom6.setImageResource(rec.Symptom[5] ? R.drawable.img_49 : R.drawable.img_45);
            
            // The record's raw temperature goes through the record's own mode first, as in the
            // measure pane. It is converted to Fahrenheit only for display.
            double T = mMeasureMode.translate(rec.Temperature);
            if (mPref.getUnit() == AppPreference.UNIT_C) {
                w_temp.setText(String.format("%.1f", T));
                w_unit.setText(mContext.getString(R.string.unit_c));
            } else {
                w_temp.setText(String.format("%.1f", UnitConvertor.toFahrenheit(T)));
                w_unit.setText(mContext.getString(R.string.unit_f));
            }

            Button w_note = (Button) convertView.findViewById(R.id.note);
            Button w_share = (Button) convertView.findViewById(R.id.share);
            // The row position is stored in each button's tag so the shared handlers below can
            // find the record. For example, a tap on row 3's note button reads tag 3 and fetches
            // mRecords.get(3).
            w_note.setTag(position);
            w_share.setTag(position);
            w_note.setOnClickListener(doNote);
            w_share.setOnClickListener(doShare);

            return convertView;
        }

        private final OnClickListener doNote = new OnClickListener() {
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                Record rec = mRecords.get(position);
                // The null check covers only a null entry in the list. The user passed on is the
                // adapter's current one.
                if (rec != null)
                    mListener.onUIRecordShowNote(mUser, rec);
            }
        };

        private final OnClickListener doShare = new OnClickListener() {
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                Record rec = mRecords.get(position);
                if (rec != null)
                    mListener.onUIRecordShare(mUser, rec);
            }
        };
        
        /**
         * These shadow the outer fields of the same names. mUser here is the adapter's own
         * reference, set only through setUser.
         */
        private Context mContext;
        private User mUser;
        private RecordDB mDatabase;
        private List<Record> mRecords;
    }

    private final OnClickListener doBack = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.onUIRecordBack();
        }
    };

    private final OnClickListener doEditUser = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the user shown in the header, which is null until setUser has run.
            mListener.onUIRecordEditUser(mUser);
        }
    };

    private Context mContext;
    private AppPreference mPref;
    private EventListener mListener;
    private MeasureMode mMeasureMode;
    private User mUser;
    private RecordAdapter mAdapter;

    /**
     * Callbacks for the pane's buttons. The row callbacks carry both the user and the tapped
     * record.
     */
    public interface EventListener {
        public void onUIRecordBack();
        public void onUIRecordEditUser(User user);
        public void onUIRecordShowNote(User user, Record rec);
        public void onUIRecordShare(User user, Record rec);
    }
}
