/*
 * Checks that MeasureData is ready only once ten readings lie within a tenth of a degree of the
 * newest, that the newest is then the temperature, and that clear resets both.
 */
package com.bralenex.ithermie.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MeasureDataTest {
    @Test
    public void settlesOnTenReadingsWithinATenthOfTheNewest() {
        MeasureData data = new MeasureData();
        data.add_temperature(36.9);
        for (int i = 0; i < 8; i++)
            data.add_temperature(37.0);
        assertFalse(data.isReady());
        data.add_temperature(37.0);
        // Ten readings are stored, but 36.9 is 0.1 from the newest 37.0, which does not count as
        // within a tenth, so nothing is ready.
        assertFalse(data.isReady());

        data.add_temperature(37.09);
        // Leaving out 36.9 gives nine readings of 37.0 and one of 37.09, each within 0.09 of the
        // newest, so the data settles on 37.09.
        assertTrue(data.isReady());
        assertEquals(37.09, data.getTemperature(), 0);

        data.clear();
        assertFalse(data.isReady());
        assertEquals(0, data.getTemperature(), 0);
    }
}
