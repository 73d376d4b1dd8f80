/*
 * Defines the SQLite schema for the user and record tables and creates it through
 * SQLiteOpenHelper. The helper calls onCreate on the first open of database.db, and onUpgrade or
 * onDowngrade when DATABASE_VERSION differs from the stored version. Both kinds of version change
 * drop the two tables and rebuild them empty, so every user and record is lost. The nested table
 * classes hold the table and column names that RecordDB uses in its queries.
 */
package com.bralenex.ithermie.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

//数据库定义
public class RecordDBHelper extends SQLiteOpenHelper {

    // 如果更改数据库模式，必须增加数据增加版本。
    public static final int    DATABASE_VERSION = 2;
    public static final String DATABASE_NAME    = "database.db";

    public RecordDBHelper(Context context)
    {
        // No cursor factory is passed, so the default cursors are used.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Each ID column is INTEGER PRIMARY KEY, so SQLite uses it as the row ID and fills it on
        // insert when no value is given. That is how RecordDB.addUser gets the new ID.
        String User =
                "CREATE TABLE " + UserTable.TABLE_NAME + " (" +
                        UserTable.ID           + " INTEGER PRIMARY KEY," + //创建表id列
                        UserTable.FIRST_NAME   + " TEXT," +//名
                        UserTable.LAST_NAME    + " TEXT," +
                        UserTable.GENDER       + " INTEGER," +
                        UserTable.DOB          + " NUMERIC," +//出生日期
                        UserTable.PHOTO        + " TEXT," + //照片
                        UserTable.REMINDER     + " NUMERIC," + //提醒
                        UserTable.REMINDER_HINT + " INTEGER" +
                        ");";

        // The userid column holds the owning user's ID with no foreign-key constraint, so deleting
        // a user does not remove that user's records by itself.
        String Record =
                "CREATE TABLE " + RecordTable.TABLE_NAME + " (" +
                        RecordTable.ID           + " INTEGER PRIMARY KEY," +//id
                        RecordTable.USERID       + " INTEGER," +//用户ID
                        RecordTable.TIME         + " NUMERIC," +//时间
                        RecordTable.MODE         + " INTEGER," + //模式
                        RecordTable.TEMPERATURE  + " REAL," +//温度
                        RecordTable.NOTE         + " TEXT," + //说明
                        RecordTable.PHOTO        + " TEXT," + //照片
                        RecordTable.SYMPTOM1     + " INTEGER," +//设置症状
                        RecordTable.SYMPTOM2     + " INTEGER," +
                        RecordTable.SYMPTOM3     + " INTEGER," +
                        RecordTable.SYMPTOM4     + " INTEGER," +
                        RecordTable.SYMPTOM5     + " INTEGER," +
                        RecordTable.SYMPTOM6     + " INTEGER," +
                        RecordTable.SYMPTOM7     + " INTEGER," +
                        RecordTable.SYMPTOM8     + " INTEGER" +
                        ");";

        db.execSQL(User);
        db.execSQL(Record);
    }

    //当数据库模式改变时，丢弃旧的和重新创建
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // DROP TABLE IF EXISTS lets this run even when a table is missing.
        db.execSQL("DROP TABLE IF EXISTS " + UserTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + RecordTable.TABLE_NAME);
        onCreate(db);
    }
    //当数据库模式已经改变，丢弃旧的和重新创建
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Going back to an older version rebuilds the same empty tables. Without this override,
        // SQLiteOpenHelper throws on a downgrade.
        onUpgrade(db, oldVersion, newVersion);
    }

    // 用户表定义
    public static abstract class UserTable implements BaseColumns {
        public static final String TABLE_NAME  = "user";
        /**
         * The column is named ID rather than BaseColumns._ID ("_id").
         */
        public static final String ID          = "ID";
        public static final String FIRST_NAME  = "fname";
        public static final String LAST_NAME   = "lname";
        public static final String GENDER      = "gender";
        public static final String DOB         = "dob";
        public static final String PHOTO       = "photo";
        public static final String REMINDER    = "reminder";
        public static final String REMINDER_HINT       = "reminderhint";
    }

    // 记录表定义
    public static abstract class RecordTable implements BaseColumns {
        public static final String TABLE_NAME  = "record";
        public static final String ID          = "ID";
        public static final String USERID      = "userid";
        /**
         * Measurement time as epoch milliseconds, which getRecords sorts on.
         */
        public static final String TIME        = "measuretime";
        public static final String MODE        = "mode";
        public static final String TEMPERATURE = "temperature";
        public static final String NOTE        = "note";
        public static final String PHOTO       = "photo";
        public static final String SYMPTOM1    = "symptom1";
        public static final String SYMPTOM2    = "symptom2";
        public static final String SYMPTOM3    = "symptom3";
        public static final String SYMPTOM4    = "symptom4";
        public static final String SYMPTOM5    = "symptom5";
        public static final String SYMPTOM6    = "symptom6";
        public static final String SYMPTOM7    = "symptom7";
        public static final String SYMPTOM8    = "symptom8";
    }
}
