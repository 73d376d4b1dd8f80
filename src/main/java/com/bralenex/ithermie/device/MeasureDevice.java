/*
 * Runs one temperature probe: probeStart clears earlier readings, resets the decoder and starts
 * tone playback and recording. A timer ends the probe after PROBE_TIMEOUT ms unless a stable
 * reading arrives first. Recorded buffers pass through the codec into MeasureData, and the first
 * stable result stops the audio and goes to the listener.
 */
package com.bralenex.ithermie.device;

import android.content.Context;
import android.os.Handler;

import com.bralenex.ithermie.AppPreference;

public class MeasureDevice implements AudioDevice.EventListener
{
    public interface EventListener
    {
    	void onMeasureTimeout();
        void onMeasureTemperature(double temperature);
    }
    
    private static final int PLAYBACK_SAMPLERATE = 44100;
    private static final int RECORD_SAMPLERATE = 44100;
    private static final double VOLUME_LEVEL = 1.0;
        	
    private static final int PROBE_TIMEOUT = 20000;

    private EventListener mListener;

    private AudioDevice mAudio;
    private MeasureCodec mCodec;
    private MeasureData mData;
    private boolean resetPreamble;
    
    /**
     * Built without a Looper argument, so the timeout runs on the thread that constructed this
     * object.
     */
    private Handler myHandler = new Handler();
    private final Runnable mMeasureTimeout = new Runnable()
    {
    	@Override
    	public void run()
    	{
	    	probeStop();
    		mListener.onMeasureTimeout();
    	}
    };
    
    public MeasureDevice(Context context, AppPreference pref, EventListener listener)
    {
        resetPreamble = true;
    	
        mListener = listener;

        mAudio = new AudioDevice(context, this);
        
        mCodec = new MeasureCodec();
        mData = new MeasureData();
        
        mCodec.init(PLAYBACK_SAMPLERATE, RECORD_SAMPLERATE, pref);
    }
    
    public void reset_detection()
    {
    	this.resetPreamble = true;
    	this.mCodec.reset_detection();
    }

    public boolean probeStart()
    {
        mData.clear();
        mCodec.decodeInit(true);

        if (mAudio.playStart(PLAYBACK_SAMPLERATE, VOLUME_LEVEL))
        {
            // If recording cannot start, playback is stopped so no tone is left playing.
            if (!mAudio.recordStart(RECORD_SAMPLERATE))
                mAudio.playStop();
            else
            {
            	// Removing before posting leaves only one pending timeout when probeStart is
            	// called again.
            	myHandler.removeCallbacks(mMeasureTimeout);
            	myHandler.postDelayed(mMeasureTimeout, PROBE_TIMEOUT);
            	
            	return true;
            }
        }
        return false;
    }

    public boolean probeStop()
    {
    	myHandler.removeCallbacks(mMeasureTimeout);
    	
        mAudio.recordStop();
        return mAudio.playStop();
    }
    
    @Override
    public boolean onPlaybackBuffer(short[] sample, int count)
    {
        if (!mCodec.encodeSample(sample, count))
            return false;
        return true;
    }

    @Override
    public boolean onRecordBuffer(short[] sample, int count)
    {
        if (mCodec.decodeSample(sample, count, mData))
        {
            // Stopping first cancels the pending timeout before the temperature is delivered.
            probeStop();
            mListener.onMeasureTemperature(mData.getTemperature());
        }
        return true;
    }
}
