/*
 * Keeps the app's user settings (temperature unit, vibration, wave sign and calibration mode) in
 * memory and mirrors them to a private SharedPreferences file. Callers run load once to fill the
 * fields, then use the getters and setters. Each setter marks the object dirty only when the value
 * really changes. commit writes all four values back only if something is dirty, so calling it on
 * an unchanged object does nothing.
 */
package com.bralenex.ithermie;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App配置偏好设置
 *
 */

public class AppPreference {
    private static final String KEY_UNIT = "unit";
    private static final String KEY_VIBRATE = "vibrate";
    private static final String KEY_WAVESIGN = "wavesign";
    private static final String KEY_CALIBRATE = "calibrate";

    public static final int UNIT_F = 0;
    public static final int UNIT_C = 1;
    public static final int WAVESIGN_UNKNOWN = 0;
    public static final int WAVESIGN_POSITIVE = 1;
    public static final int WAVESIGN_NEGATIVE = 2;

    public static final int CALIBRATE_AUTO = 0;
    public static final int CALIBRATE_MODEA = 1;
    public static final int CALIBRATE_MODEB = 2;

    private boolean  mChanged;
    private Context mContext;

    private int   mUnit;
    private boolean mVibrate;
    private int mWaveSign;
    private int   mCalibrate;

    public AppPreference(Context ctx) {
        mContext = ctx;
    }

    /**
     * Defaults when a key is absent: Fahrenheit, vibration on, unknown wave sign and automatic
     * calibration. Always returns true.
     */
    public boolean load(){
        SharedPreferences pref = mContext.getSharedPreferences("*pref*", Context.MODE_PRIVATE);
        mUnit = pref.getInt(KEY_UNIT, UNIT_F);
        mVibrate = pref.getBoolean(KEY_VIBRATE, true);
        mWaveSign = pref.getInt(KEY_WAVESIGN, WAVESIGN_UNKNOWN);
        mCalibrate = pref.getInt(KEY_CALIBRATE, CALIBRATE_AUTO);
        return true;
    }

    /**
     * apply writes asynchronously. The dirty flag is cleared before the write, so a later commit
     * with no new changes skips it.
     */
    public boolean commit(){
        if(mChanged) {
            mChanged = false;
            SharedPreferences pref = mContext.getSharedPreferences("*pref*", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(KEY_UNIT, mUnit);
            editor.putBoolean(KEY_VIBRATE, mVibrate);
            editor.putInt(KEY_WAVESIGN, mWaveSign);
            editor.putInt(KEY_CALIBRATE, mCalibrate);
            editor.apply();
        }
        return true;
    }

    public int getUnit(){
        return mUnit;
    }

    public String getUnitString(){
        return mUnit==UNIT_C?mContext.getString(R.string.unit_c):mContext.getString(R.string.unit_f);
    }

    public void setUnit(int unit) {
        if(mUnit != unit) {
            mUnit = unit;
            mChanged = true;
        }
    }

    public boolean getVibrate(){
        return mVibrate;
    }

    public void setVibrate(boolean v){
        if(mVibrate != v) {
            mVibrate = v;
            mChanged = true;
        }
    }

    /**
     * In automatic mode the stored sign is returned; otherwise the calibration value itself stands
     * in as the sign, so MODEA (1) reads as WAVESIGN_POSITIVE (1) and MODEB (2) as
     * WAVESIGN_NEGATIVE (2).
     */
    public int getWaveSign(){
        return mCalibrate == CALIBRATE_AUTO ? mWaveSign : mCalibrate;
    }

    public void setWaveSign(int sign){
        if(mWaveSign != sign) {
            mWaveSign = sign;
            mChanged = true;
        }
    }

    public int getCalibrate(){
        return mCalibrate;
    }

    public void setCalibrate(int c){
        if(mCalibrate != c) {
            mCalibrate = c;
            mChanged = true;
        }
    }
}
