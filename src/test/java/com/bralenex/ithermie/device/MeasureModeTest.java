/*
 * Checks MeasureMode.translate on fixed inputs for the forehead range and the ear scale.
 */
package com.bralenex.ithermie.device;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MeasureModeTest {
    @Test
    public void foreheadRangeAndEarScale() {
        MeasureMode mode = new MeasureMode(null);
        mode.setMode(MeasureMode.MODE_FOREHEAD);
        // Forehead readings below 30.0, or of 45.0, translate to 0, which marks them as out of
        // range.
        assertEquals(0, mode.translate(29.99), 0);
        assertEquals(0, mode.translate(45.0), 0);
        assertEquals(27.97, mode.translate(30.0), 0.01);
        assertEquals(36.77, mode.translate(35.0), 0.01);

        mode.setMode(MeasureMode.MODE_EAR);
        // The ear mode maps 38.0 to 36.86 and 50.0 to 48.5.
        assertEquals(36.86, mode.translate(38.0), 0.001);
        assertEquals(48.5, mode.translate(50.0), 0.001);
    }
}
