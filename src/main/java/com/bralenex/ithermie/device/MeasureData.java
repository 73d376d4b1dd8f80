/*
 * Keeps the last ten temperature readings in a ring buffer and reports a result once all ten lie
 * within 0.1 of the newest.
 */
package com.bralenex.ithermie.device;

public class MeasureData
{
    private static final int MAX_TEMPERATURE_RECORD = 10;

    private final double[] mTemperature = new double[MAX_TEMPERATURE_RECORD];
    private int mTemperatureCount;
    private int mTemperatureCursor;
    private double mResult;
    private boolean mReady;

    public MeasureData()
    {
        clear();
    }

    
    public double getTemperature()
    {
    	return this.mResult;
    }
    
    public void clear()
    {
        mTemperatureCount = 0;
        mTemperatureCursor = 0;
        mResult = 0.0;
        mReady = false;
    }

    public boolean add_temperature(double T)
    {
        // The cursor advances before each write, so it always points at the newest reading; the
        // first write after clear goes to slot 1.
        mTemperatureCursor++;
        if (mTemperatureCursor >= MAX_TEMPERATURE_RECORD)
            mTemperatureCursor = 0;

        mTemperature[mTemperatureCursor] = T;

        if (mTemperatureCount < MAX_TEMPERATURE_RECORD)
            mTemperatureCount++;

        return true;
    }

    public boolean isReady()
    {
        if (mReady)
            return true;

        if (mTemperatureCount < MAX_TEMPERATURE_RECORD)
            return false;

        // Readings count as stable when each one's difference from the newest is at least -0.1 and
        // below 0.1; once stable, the result stays latched until clear.
        mResult = mTemperature[mTemperatureCursor];
        for (int i=0; i<mTemperatureCount; i++)
        {
            double dT = mResult - mTemperature[i];
            if (dT < -0.1 || dT >= 0.1)
                return false;
        }

        mReady = true;
        return true;
    }
}
