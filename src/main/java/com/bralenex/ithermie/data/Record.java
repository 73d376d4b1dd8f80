/*
 * Holds one temperature measurement (ID, time, mode, temperature, note and eight symptom flags)
 * and carries it across a Parcel. writeToParcel and the Parcel constructor handle the fields in
 * one fixed order, with the time sent as epoch milliseconds. CREATOR rebuilds each Record through
 * that constructor.
 */
package com.bralenex.ithermie.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 测量记录的实体类
 */
public class Record implements Parcelable {
    /**
     * A new Record is stamped with the current time. Symptom holds the eight flags RecordDB maps
     * onto its eight symptom columns.
     */
    public long ID;
    public Calendar Time = new GregorianCalendar();
    public int Mode;
    public double Temperature;
    public String Note = "";
    public boolean[] Symptom = new boolean[8];

    public Record(){
    }

    /**
     * Reads must follow the order of writeToParcel exactly.
     */
    public Record(Parcel in) {
        ID = in.readLong();
        // Only the millisecond count crosses the Parcel, so the rebuilt calendar takes the default
        // time zone rather than the writer's.
        Time = new GregorianCalendar();
        Time.setTimeInMillis(in.readLong());
        Mode = in.readInt();
        Temperature = in.readDouble();
        Note = in.readString();
        // This fills the existing eight-element Symptom array in place, so the written array must
        // have the same length.
        in.readBooleanArray(Symptom);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(ID);
        dest.writeLong(Time.getTimeInMillis());
        dest.writeInt(Mode);
        dest.writeDouble(Temperature);
        dest.writeString(Note);
        dest.writeBooleanArray(Symptom);
    }

    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {
                public Record createFromParcel(Parcel in) {
                    return new Record(in);
                }

                public Record[] newArray(int size) {
                    return new Record[size];
                }
            };
}
