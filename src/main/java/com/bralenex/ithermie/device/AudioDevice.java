/*
 * Drives Android audio output and microphone input, each as one mono 16-bit stream. Playback asks
 * the listener once to fill a buffer, loads it into a static track and loops it without end, so
 * the output is whatever the listener wrote, repeated. Recording sets a position notification
 * every chunk, and each notification reads that chunk and hands it to the listener. A start method
 * refuses a second start until the matching stop has released the current object.
 */
package com.bralenex.ithermie.device;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AutomaticGainControl;
import android.os.Build;
import android.util.Log;

public class AudioDevice implements AudioManager.OnAudioFocusChangeListener, AudioRecord.OnRecordPositionUpdateListener 
{
    /**
     * Callbacks that supply playback samples and receive recorded ones; onPlaybackBuffer returning
     * false cancels playStart, while this class ignores the return value of onRecordBuffer.
     */
    public interface EventListener
    {
        boolean onPlaybackBuffer(short[] buffer, int count);
        boolean onRecordBuffer(short[] buffer, int count);
    }
    
    private static final int RECORD_BUFFERS = 4;
	
	private EventListener mListener = null;

    private AudioManager mAudioManager;

    private AudioTrack mPlayback;
    private AudioRecord mRecord;
    private AutomaticGainControl mAgc;

    /**
     * Samples per recorded chunk: half the minimum byte size, since each 16-bit sample takes two
     * bytes; it is also the notification period in frames.
     */
    private int mRecordBufferSampleCount;
    private short[] mRecordBuffer;

    public AudioDevice(Context appContext, EventListener listener)
    {
        mListener = listener;
    	mAudioManager = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean playStart(int sampleRate, double volume)
    {
        if (mPlayback != null)
            return false;

        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The minimum size is scaled by 256 so the looped static buffer holds a long run of tone;
        // bufsamps is that byte count halved into 16-bit samples.
        bufferSize *= 256;
        int bufsamps = bufferSize / 2;

        short[] sample = new short[bufsamps];
        if (!mListener.onPlaybackBuffer(sample, bufsamps))
            mPlayback = null;
        else
        {
            mPlayback = new AudioTrack(
                    AudioManager.STREAM_MUSIC, sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize, AudioTrack.MODE_STATIC);

            mPlayback.write(sample, 0, bufsamps);
            // A loop count of -1 repeats the whole written range, from sample 0 to bufsamps-1,
            // until stop.
            mPlayback.setLoopPoints(0, bufsamps - 1, -1);

            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            mAudioManager.setSpeakerphoneOn(false);

            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Volume is a fraction of the stream maximum and is truncated: with a maximum of 15,
            // volume 1.0 gives 15 and 0.5 gives 7.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(maxVolume * volume), 0);

            mPlayback.play();
            return true;
        }
        return false;
    }

    public boolean playStop()
    {
        if (mPlayback != null)
        {
            mPlayback.stop();
            mPlayback.release();
            mPlayback = null;

            mAudioManager.abandonAudioFocus(this);
        }
        return true;
    }

    public boolean recordStart(int sampleRate)
    {
        if (mRecord != null)
            return false;

        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize == AudioRecord.ERROR_BAD_VALUE)
            return false;

        Log.v("iThermo", "Record buffer size: " + bufferSize);

        mRecordBufferSampleCount = (bufferSize / 2);
        mRecordBuffer = new short[mRecordBufferSampleCount];

        // The recorder's internal buffer is RECORD_BUFFERS chunks deep, so up to four chunks can
        // queue between reads.
        mRecord = new AudioRecord(
                MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                bufferSize * RECORD_BUFFERS);

        Log.v("iThermo", "Rec sample rate: " + mRecord.getSampleRate());

        // Automatic gain control is switched off where the platform offers it, so recorded levels
        // reach the decoder's fixed amplitude thresholds unscaled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
        {
            AutomaticGainControl agc = AutomaticGainControl.create(mRecord.getAudioSessionId());
            if (agc != null)
            {
                Log.v("iThermie", "AGC before: " + (agc.getEnabled() ? "enabled" : "disabled"));
                if (agc.getEnabled()) agc.setEnabled(false);
                Log.v("iThermie", "AGC after: " + (agc.getEnabled() ? "enabled" : "disabled"));
                // Kept so that recordStop releases it with the recorder.
                mAgc = agc;
            }
        }

        mRecord.setRecordPositionUpdateListener(this);
        mRecord.setPositionNotificationPeriod(mRecordBufferSampleCount);
        mRecord.startRecording();
        // This first chunk is read into the buffer but not passed to the listener; later chunks
        // arrive through onPeriodicNotification.
        mRecord.read(mRecordBuffer, 0, mRecordBufferSampleCount);
        return true;
    }

    public boolean recordStop()
    {
        if (mRecord != null)
        {
            mRecord.stop();
            mRecord.release();
            mRecord = null;

            if (mAgc != null)
            {
                mAgc.release();
                mAgc = null;
            }

            mRecordBuffer = null;
            mRecordBufferSampleCount = 0;
        }
        return true;
    }

    @Override
    public void onAudioFocusChange(int i)
    {
    }
    
    @Override
    public void onMarkerReached(AudioRecord audioRecord)
    {
    }

    @Override
    public void onPeriodicNotification(AudioRecord audioRecord)
    {
        // The mRecord check makes a notification that arrives after recordStop do nothing, because
        // recordStop also drops the buffer.
        if (mRecord != null)
        {
            int len = mRecord.read(mRecordBuffer, 0, mRecordBufferSampleCount);
            if (len > 0)
                mListener.onRecordBuffer(mRecordBuffer, len);
            else
                Log.v("iThermo", "onPeriodicNotification len = " + len);
        }
    }
}
