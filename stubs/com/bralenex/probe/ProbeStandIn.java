package com.bralenex.probe;

import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowAudioRecord;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * STAND-IN for the iThermie probe, a device that is not rebuilt here. It plugs into the headphone
 * jack the way Android reports it (the sticky ACTION_HEADSET_PLUG broadcast), and while the app
 * records it answers on the microphone as the probe does: each period a quiet run, a positive pulse
 * that starts a reading and, a share of the period later that grows with the temperature, a negative
 * pulse that ends it. Like the audio hardware, it delivers AudioRecord's periodic notifications.
 * For its first second it sends the start pulses only, so the first excursion is positive unless it
 * is told to flip the wave. Silent until it is given a temperature.
 */
public class ProbeStandIn implements ShadowAudioRecord.AudioRecordSourceProvider {
    public static final int PERIOD = 4270;
    private static final int PULSE = 60;
    private static final int WARMUP_SAMPLES = 44100;
    private static final short LEVEL = (short) (Short.MAX_VALUE * 0.4);

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private double mTemperature;
    private boolean mAnswering;
    private boolean mFlipped;
    private AudioRecord mRecord;
    private ShadowAudioRecord.AudioRecordSource mSource;

    public ProbeStandIn(Context context) {
        mContext = context;
        ShadowAudioRecord.setSourceProvider(this);
    }

    public void plug() {
        sendPlug(1);
    }

    public void unplug() {
        sendPlug(0);
    }

    /** From now on the probe reads this body temperature, in °C as MeasureCodec decodes it. */
    public void answer(double temperature) {
        mTemperature = temperature;
        mAnswering = true;
    }

    /** The probe stays plugged but answers nothing. */
    public void silence() {
        mAnswering = false;
    }

    /** Inverts the wave, as a jack wired the other way round does. */
    public void flip(boolean flipped) {
        mFlipped = flipped;
    }

    /** The sample the probe sends at this position since recording started. */
    public short sample(long position) {
        int phase = (int) (position % PERIOD);
        int drop = (int) Math.round(((mTemperature - 30) / 30 + 0.125) * PERIOD);
        short s = 0;
        if (mAnswering && phase < PULSE)
            s = LEVEL;
        else if (mAnswering && position >= WARMUP_SAMPLES && phase >= drop && phase < drop + PULSE)
            s = (short) -LEVEL;
        return mFlipped ? (short) -s : s;
    }

    private void sendPlug(int state) {
        Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG);
        intent.putExtra("state", state);
        mContext.sendStickyBroadcast(intent);
    }

    /** Robolectric asks on every read: the same recorder keeps its source and its position. */
    @Override
    public ShadowAudioRecord.AudioRecordSource get(final AudioRecord record) {
        if (record == mRecord)
            return mSource;
        mRecord = record;
        mSource = new ShadowAudioRecord.AudioRecordSource() {
            private long mPosition;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                if (mPosition == 0)
                    notifyEachPeriod(record, size);
                for (int i = 0; i < size; i++)
                    buffer[offset + i] = sample(mPosition++);
                return size;
            }
        };
        return mSource;
    }

    /**
     * Posts AudioRecord's NATIVE_EVENT_NEW_POS each time another period of samples has arrived, while
     * it records. Robolectric keeps no notification period, so the period is the app's first read.
     */
    private void notifyEachPeriod(final AudioRecord record, int period) {
        final long delay = Math.max(1, period * 1000L / record.getSampleRate());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
                    return;
                try {
                    Method post = AudioRecord.class.getDeclaredMethod("postEventFromNative",
                            Object.class, int.class, int.class, int.class, Object.class);
                    post.setAccessible(true);
                    post.invoke(null, new WeakReference<>(record), 3, 0, 0, null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                mHandler.postDelayed(this, delay);
            }
        }, delay);
    }
}
