/*
 * Shows readings on a PaneMeasure3 in Celsius and reads back what the pane displays, checking
 * where each band starts and ends.
 */
package com.bralenex.ithermie.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralenex.ithermie.AppPreference;
import com.bralenex.ithermie.R;
import com.bralenex.ithermie.device.MeasureMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaneMeasure3Test {
    private PaneMeasure3 mPane;

    /**
     * Builds the text, the unit marker, the ring band and the visible notice into one string
     * joined with '|'; for example, 37.5 gives "37.5|unit|monitor|" followed by the notice.
     */
    private String show(double T) {
        // a mode other than forehead and ear leaves the reading as it is
        MeasureMode mode = new MeasureMode(RuntimeEnvironment.getApplication());
        mode.setMode(-1);
        mPane.setTemperature(mode, T);
        View v = mPane.getView();
        // The ring's band is known only from the drawable resource it was made from; any resource
        // other than the three band images counts as out.
        int ring = shadowOf(((ImageView) v.findViewById(R.id.ringbg)).getDrawable()).getCreatedFromResId();
        TextView notice = v.findViewById(R.id.notice_text);
        return ((TextView) v.findViewById(R.id.temperature)).getText()
                + (v.findViewById(R.id.unit).getVisibility() == View.VISIBLE ? "|unit" : "|")
                + (ring == R.drawable.img_31 ? "|normal" : ring == R.drawable.img_32 ? "|monitor"
                        : ring == R.drawable.img_33 ? "|fever" : "|out")
                + (notice.getVisibility() == View.VISIBLE ? "|" + notice.getText() : "|");
    }

    @Test
    public void bandsAndLimits() {
        Application app = RuntimeEnvironment.getApplication();
        AppPreference pref = new AppPreference(app);
        pref.load();
        pref.setUnit(AppPreference.UNIT_C);
        mPane = new PaneMeasure3(app, LayoutInflater.from(app), null, pref);

        // 32.9 is below the lowest reading shown, so the text is LO, and both the unit and the
        // notice are hidden.
        assertEquals("LO ||out|", show(32.9));
        assertEquals("33.0|unit|normal|", show(33.0));
        assertEquals("37.4|unit|normal|", show(37.4));
        // 37.5 is the lowest monitor reading and the first that shows a notice; 37.4 is still
        // normal.
        assertEquals("37.5|unit|monitor|Slightly raised: keep monitoring.", show(37.5));
        assertEquals("38.3|unit|fever|Fever: consider seeing a doctor.", show(38.3));
        assertEquals("43.0|unit|fever|Fever: consider seeing a doctor.", show(43.0));
        // Above 43.0 the pane shows HI followed by two spaces, with no unit or notice.
        assertEquals("HI  ||out|", show(43.1));
    }
}
