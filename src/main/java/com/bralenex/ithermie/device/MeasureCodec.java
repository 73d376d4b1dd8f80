/*
 * Generates the probe tone and decodes the recorded reply into temperatures. encodeSample writes a
 * full-scale sine at OPERATE_TONE Hz. decodeSample sorts each recorded sample into a level band,
 * measures run lengths between band changes across buffer boundaries, and turns the spacing
 * between a start marker and an end marker into a temperature added to MeasureData. Polarity is
 * either fixed from preferences or detected once during warmup and then stored.
 */
package com.bralenex.ithermie.device;

import android.util.Log;

import com.bralenex.ithermie.AppPreference;

public class MeasureCodec
{
    private static final int OPERATE_TONE = 10000;
    private static final int WARMUP_DURATION = 5000;


    private int mPlaybackSampleRate;
    private int mDecodeSampleRate;
    private AppPreference mPref;

    //wave warmup (detect sign)
    private short decodeAmplitude;
    /**
     * detect_flipsign means the next preamble sets polarity; device_flipsign negates every sample
     * before it is sorted into a band.
     */
    private boolean detect_flipsign;
    private boolean device_flipsign;
    
    //wave preamble
    private boolean preamble;

    //wave decode
    private long decodeT0;
    private int decodeLastSign;
    private int decodeOutstanding;
    private int decodeTotal;
    private int decodePeriod;
    private int decodePeriodNew;
    private boolean decodeMeasuring;

    public boolean init(int PlaybackSampleRate, int DecodeSampleRate, AppPreference pref)
    {
        mPref = pref;
        mPlaybackSampleRate = PlaybackSampleRate;
        mDecodeSampleRate = DecodeSampleRate;

        preamble = true;
        decodePeriod = 4270;

        // A known wave sign sets the polarity, otherwise it is detected
        switch (mPref.getWaveSign())
        {
        	case AppPreference.WAVESIGN_POSITIVE:
        		device_flipsign = false;
        		detect_flipsign = false;
        		break;
        	case AppPreference.WAVESIGN_NEGATIVE:
        		device_flipsign = true;
        		detect_flipsign = false;
        		break;
        	default:
        		device_flipsign = false;
        		detect_flipsign = true;
        		break;
        }
        
        return true;
    }
    
    public void reset_detection()
    {
    	Log.v("iThermie", "reset wave detection");
    	
    	// The calibrate setting becomes the stored wave sign, and the next preamble detects
    	// polarity again from unflipped samples.
    	mPref.setWaveSign(mPref.getCalibrate());
    	mPref.commit();
    	
    	device_flipsign = false;
    	detect_flipsign = true;
    }

    public boolean encodeSample(short[] sample, int count)
    {
        // Phase step per sample: at 44100 Hz a 10000 Hz tone advances about 1.425 radians, roughly
        // 4.41 samples per cycle.
        double theta = 2.0 * OPERATE_TONE * Math.PI / mPlaybackSampleRate;
        
        for (int i=0; i<count; i++)
            sample[i] = (short)(Short.MAX_VALUE * Math.sin(i * theta));
        return true;
    }

    private int getSign(short sample)
    {
        if (device_flipsign) sample = (short)(0 - sample);

        short amp = (sample > 0 ? sample : (short)-sample);
        if (decodeAmplitude < amp) decodeAmplitude = amp;

        // Bands: at or beyond 70% of full scale (about 22937) gives 1 or -1, within 10% (about
        // 3276) gives 0, and anything between gives 999 or -999 by sign.
        return (sample >= (Short.MAX_VALUE * 0.70) ? 1 : (sample <= (Short.MAX_VALUE * -0.70) ? -1 :
               (sample >= (Short.MAX_VALUE * -0.10) && sample <= (Short.MAX_VALUE * 0.10) ? 0 :
                (sample > 0 ? 999 : -999))));
    }

    public boolean decodeInit(boolean resetPreamble)
    {
        decodeT0 = System.currentTimeMillis();

        if (resetPreamble) preamble = true;

        // Only the two manual calibrate modes force a polarity. Auto keeps the current
        // detection state.
        switch (mPref.getCalibrate())
        {
        	case AppPreference.CALIBRATE_MODEA:
        		device_flipsign = false;
        		detect_flipsign = false;
        		break;
        	case AppPreference.CALIBRATE_MODEB:
        		device_flipsign = true;
        		detect_flipsign = false;
        		break;
        }
        
        return true;
    }

    private boolean decodePreamble(short[] sample, int count)
    {
    	if (!preamble)
    		return true;
    	
    	// The first sample outside the quiet band ends the preamble; under auto detection its sign
    	// becomes the polarity, with a negative sample meaning flipped.
    	for (int cursor = 0; cursor < count; cursor++)
    	{
	    	int sign = getSign(sample[cursor]);
	    	if (sign == 0)
	    		continue;
	    	
    		if (detect_flipsign)
    		{
    			device_flipsign = (sign < 0);
    			detect_flipsign = false;

    			mPref.setWaveSign(device_flipsign ? AppPreference.WAVESIGN_NEGATIVE : AppPreference.WAVESIGN_POSITIVE);
                mPref.commit();

    			Log.v("iThermo", "Flip wave sign: " + (device_flipsign ? "true" : "false"));
    		}
    		
    		preamble = false;
            return true;
    	}
    	return false;
    }
    
    public boolean decodeSample(short[] sample, int count, MeasureData data)
    {
    	// For the first WARMUP_DURATION ms after decodeInit, buffers only feed preamble detection
    	// and never produce a reading.
    	if ((System.currentTimeMillis() - decodeT0) < WARMUP_DURATION)
    	{
    		decodePreamble(sample, count);
    		return false;
    	}
    	
        int startPos = 0;
    	for (int cursor = 0; cursor < count; cursor++)
    	{
    		int sign = getSign(sample[cursor]);
    		if (sign != decodeLastSign)
    		{
		        // dt is the length of the run that just ended, including samples carried over from
		        // earlier buffers in decodeOutstanding.
		        int dt = cursor - startPos + decodeOutstanding;
		        decodeOutstanding = 0;

		        decodeTotal += dt;
		        decodePeriodNew += dt;
		        
		        // Start marker: a quiet run longer than 400 samples at 44100 Hz followed by a rise
		        // into the positive middle band. It restarts decodeTotal and, if at least 3800
		        // samples have passed since the previous accepted start, takes that gap as the new
		        // period.
		        if (decodeLastSign == 0 && sign == 999)
		        {
		        	if (dt > (mDecodeSampleRate * 400 / 44100))
		        	{
		        		decodeMeasuring = true;
		        		decodeTotal = 0;
		
		        		if (decodePeriodNew >= 3800)
		        			decodePeriod = decodePeriodNew;
		
		        		decodePeriodNew = 0;
		        	}
		        }
		        else if (decodeLastSign == 0 && sign == -999)
		        {
		        	// End marker: leaving the quiet band into the negative middle band, more than
		        	// 1000 samples after the start marker, ends the measurement.
		        	if (decodeTotal > (mDecodeSampleRate * 1000 / 44100) && decodeMeasuring)
		        	{
		        		decodeMeasuring = false;
		
		        		if (decodePeriod > 0) 
		        		{
		        			double P = decodePeriod * 1000 / (double)mDecodeSampleRate; //in milliseconds
		        			double ms = (decodeTotal * 1000) / (double)mDecodeSampleRate; //in milliseconds
		        			
		        			// The marker spacing as a fraction of the period maps linearly to
		        			// temperature: with P about 96.8 ms (4270 samples) and ms about 36.3,
		        			// the fraction is 0.375 and T = (0.375 - 0.125) * 30 + 30 = 37.5.
		        			double T = (ms / P - 0.125) * 15 * 2 + 30;
		        			Log.v("iThermo", "T = " + T);
		
		        			if (T > 0)
		        			{
		        				data.add_temperature(T);
		        				if (data.isReady()) return true;
		        			}
		        		}
		        	}
		        }
		        startPos = cursor;
		        decodeLastSign = sign;
    		}
    	}
    	
        // Samples after the last band change roll into the first run of the next buffer.
        decodeOutstanding += (count - startPos);
        return false;
    }
}
