/*
 * Feeds MeasureCodec buffers from a ProbeStandIn that reads 37.0, checking warm-up, decoding and
 * the wave sign stored in AppPreference. mPosition carries the probe's sample position across
 * decode calls, so buffers continue the same wave. Setting it back to 0 restarts the probe's first
 * second, in which it sends only start pulses. measure passes one buffer, moves the system clock
 * past the warm-up, then decodes.
 */
package com.bralenex.ithermie.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bralenex.ithermie.AppPreference;
import com.bralenex.probe.ProbeStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * MeasureCodec's warm-up, decoding and wave-sign detection, with the calibration that AppPreference
 * hands it. The app's package is instrumented so that the warm-up clock is Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bralenex.ithermie")
public class MeasureCodecTest {
    private AppPreference mPref;
    private ProbeStandIn mProbe;
    /**
     * Shared by every decode call of a test, so consecutive buffers continue the wave; setting it
     * back to 0 makes the first excursion come from a start pulse again.
     */
    private long mPosition;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        mPref = new AppPreference(app);
        mPref.load();
        mProbe = new ProbeStandIn(app);
        mProbe.answer(37.0);
    }

    private MeasureCodec start() {
        MeasureCodec codec = new MeasureCodec();
        codec.init(44100, 44100, mPref);
        codec.decodeInit(true);
        return codec;
    }

    /** Hands buffers on as AudioDevice does; the settled temperature, or 0 if none. */
    private double decode(MeasureCodec codec, int buffers) {
        MeasureData data = new MeasureData();
        // 11025 samples are a quarter second at the 44100 Hz the codec is started with, so 8
        // buffers hold two seconds of signal.
        short[] buffer = new short[11025];
        for (int b = 0; b < buffers; b++) {
            for (int i = 0; i < buffer.length; i++)
                buffer[i] = mProbe.sample(mPosition++);
            // decodeSample returns true once the reading has settled; the settled temperature is
            // then taken from data.
            if (codec.decodeSample(buffer, buffer.length, data))
                return data.getTemperature();
        }
        return 0;
    }

    private double measure(MeasureCodec codec) {
        decode(codec, 1);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        return decode(codec, 8);
    }

    @Test
    public void decodesOnlyAfterWarmup() {
        MeasureCodec codec = start();
        // Twelve buffers, three seconds of samples, still give no reading, because the warm-up
        // follows the clock and not the number of samples passed in.
        assertEquals(0, decode(codec, 12), 0);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertEquals(37.0, decode(codec, 8), 0.01);
    }

    @Test
    public void autoCalibrationDetectsWaveSign() {
        assertEquals(37.0, measure(start()), 0.01);
        // An unflipped probe starts with a positive pulse, so automatic detection stores the
        // positive sign.
        assertEquals(AppPreference.WAVESIGN_POSITIVE, mPref.getWaveSign());

        mProbe.flip(true);
        MeasureCodec codec = start();
        // Clearing detection sets the stored sign back to unknown, so the flipped wave is detected
        // afresh.
        codec.reset_detection();
        assertEquals(AppPreference.WAVESIGN_UNKNOWN, mPref.getWaveSign());
        assertEquals(37.0, measure(codec), 0.01);
        assertEquals(AppPreference.WAVESIGN_NEGATIVE, mPref.getWaveSign());

        // a new start keeps the sign that was found
        mPosition = 0;
        assertEquals(37.0, measure(start()), 0.01);

        // a reset after a flipped sign detects the probe's own sign again
        mProbe.flip(false);
        mPosition = 0;
        codec = start();
        codec.reset_detection();
        assertEquals(37.0, measure(codec), 0.01);
        assertEquals(AppPreference.WAVESIGN_POSITIVE, mPref.getWaveSign());
    }

    @Test
    public void manualCalibrationForcesWaveSign() {
        // MODEB sets the stored sign to negative at once, which matches the flipped probe, so 37.0
        // is decoded.
        mProbe.flip(true);
        mPref.setCalibrate(AppPreference.CALIBRATE_MODEB);
        assertEquals(AppPreference.WAVESIGN_NEGATIVE, mPref.getWaveSign());
        assertEquals(37.0, measure(start()), 0.01);

        mPosition = 0;
        mPref.setCalibrate(AppPreference.CALIBRATE_MODEA);
        assertEquals(AppPreference.WAVESIGN_POSITIVE, mPref.getWaveSign());
        // Forcing the positive sign on a flipped wave decodes a reading more than one degree away
        // from 37.0.
        assertTrue(Math.abs(measure(start()) - 37.0) > 1);

        mPref.setWaveSign(AppPreference.WAVESIGN_NEGATIVE);
        // Switching back to automatic keeps the sign that is already stored.
        mPref.setCalibrate(AppPreference.CALIBRATE_AUTO);
        assertEquals(AppPreference.WAVESIGN_NEGATIVE, mPref.getWaveSign());
    }
}
