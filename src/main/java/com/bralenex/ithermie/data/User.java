/*
 * Holds one user's profile, with the photo decoded into a Bitmap from the stored file path, and
 * lets it travel between components as a Parcelable. The parcel carries the ID, both names, the
 * gender, the date of birth as milliseconds and the photo path. The Parcel constructor reads these
 * back in that same fixed order. The Bitmap is not parceled; loadPhoto rebuilds it from the path.
 */
package com.bralenex.ithermie.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 用户的实体类
 */
public class User implements Parcelable {
    public static final int GENDER_UNSPECIFIED = 0;
    public static final int GENDER_MALE        = 1;
    public static final int GENDER_FEMALE      = 2;

    public long ID;
    public String FirstName = "";
    public String LastName  = "";
    public int    Gender    = GENDER_UNSPECIFIED;
    /**
     * Defaults to the moment of construction.
     */
    public Calendar DOB     = new GregorianCalendar();
    public String PhotoFile;
    public Bitmap Photo;
    /**
     * Null means no reminder.
     */
    public Calendar Reminder;
    public int ReminderHint;

    public User(){
    }

    public User(Parcel in) {
        ID = in.readLong();
        FirstName = in.readString();
        LastName = in.readString();
        Gender = in.readInt();
        DOB = new GregorianCalendar();
        DOB.setTimeInMillis(in.readLong());
        PhotoFile = in.readString();

        loadPhoto();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(ID);
        dest.writeString(FirstName);
        dest.writeString(LastName);
        dest.writeInt(Gender);
        dest.writeLong(DOB.getTimeInMillis());
        dest.writeString(PhotoFile);
    }

    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {
                public User createFromParcel(Parcel in) {
                    return new User(in);
                }

                public User[] newArray(int size) {
                    return new User[size];
                }
            };

    /**
     * Clears Photo first, so a missing file or a null path leaves it null. decodeFile also returns
     * null for a file it cannot decode, and the default options decode the image at full size.
     */
    public void loadPhoto(){
        Photo = null;

        if(PhotoFile != null){
            File f = new File(PhotoFile);
            if(f.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Photo = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
            }
        }
    }

    public String getFullname(){
        return FirstName + " " + LastName;
    }

    public String getAgeText(){
        Calendar now = Calendar.getInstance();
        // Whole days since birth, then months of 30 days or years of 365. For example, 20 days
        // gives "20 d", 100 days gives "3 m" and 800 days gives "2 y".
        long d = (now.getTimeInMillis() - DOB.getTimeInMillis())/(86400000);
        if(d < 30){
            return String.format("%d d", d);
        }
        else if(d < 365) {
            return String.format("%d m", d/30);
        }
        else {
            return String.format("%d y", d/365);
        }
    }
}
