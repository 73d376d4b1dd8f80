/*
 * Shows one finished temperature reading as a coloured ring with a marker spot, a number with its
 * unit and, for raised readings, a notice, and offers back, save and symptom buttons.
 * setTemperature stores the reading through the measure mode and calls refresh. refresh picks
 * images by band, formats the value in the preferred unit and places the spot on an arc. Button
 * presses go only to the EventListener, so setListener must be called before the pane is used, and
 * onShow re-enables the buttons.
 */
package com.bralenex.ithermie.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralenex.ithermie.AppPreference;
import com.bralenex.ithermie.R;
import com.bralenex.ithermie.device.MeasureMode;
import com.bralenex.ithermie.ui.iface.Pane;
import com.bralenex.ithermie.util.UnitConvertor;

public class PaneMeasure3 extends Pane {
    PaneMeasure3(Context context, LayoutInflater inflater, ViewGroup container, AppPreference pref) {
        mContext = context;
        mPref = pref;

        // Inflated unattached to the container and set invisible, so it draws nothing until
        // something makes it visible.
        mView = inflater.inflate(R.layout.pane_measure3, container, false);
        mView.setVisibility(View.INVISIBLE);

        Button w_back = (Button) mView.findViewById(R.id.back);
        Button w_save = (Button) mView.findViewById(R.id.save);
        Button w_symptom = (Button) mView.findViewById(R.id.symptom);

        w_back.setOnClickListener(doBack);
        w_save.setOnClickListener(doSave);
        w_symptom.setOnClickListener(doSymptom);
    }

    public void setListener(EventListener listener) {
        mListener = listener;
    }

    /**
     * Looks the three buttons up again on each call instead of keeping fields. Passing false stops
     * all of them from reaching the listener until onShow or another call turns them back on.
     */
    public void setEnable(boolean enable) {
        Button w_back = (Button) mView.findViewById(R.id.back);
        Button w_save = (Button) mView.findViewById(R.id.save);
        Button w_symptom = (Button) mView.findViewById(R.id.symptom);
        
        w_back.setEnabled(enable);
        w_save.setEnabled(enable);
        w_symptom.setEnabled(enable);
    }

    public void setTemperature(MeasureMode mode, double T) {
        // The raw reading goes through the mode's translate before it is stored. refresh compares
        // that result straight against its thresholds, so every later band and number comes from
        // the translated value.
        mTemperature = mode.translate(T);
        refresh();
    }

    public void refresh() {
        ImageView w_ringbg = (ImageView) mView.findViewById(R.id.ringbg);
        ImageView w_spot = (ImageView) mView.findViewById(R.id.ringspot);
        TextView w_temp = (TextView) mView.findViewById(R.id.temperature);
        TextView w_unit = (TextView) mView.findViewById(R.id.unit);
        ImageView w_notice_icon = (ImageView) mView.findViewById(R.id.notice_icon);
        TextView w_notice_text = (TextView) mView.findViewById(R.id.notice_text);

		// Readings below 33.0 or above 43.0 show LO or HI with the neutral ring and no notice, and
		// further down they also hide the unit and the spot.
		final double loR = 33.0;
		final double hiR = 43.0;
        boolean showTemperature = false;
        if (mTemperature < loR) {
            w_ringbg.setImageResource(R.drawable.img_37);
			w_temp.setText("LO ");
            w_notice_icon.setVisibility(View.INVISIBLE);
            w_notice_text.setVisibility(View.INVISIBLE);
        } else if (mTemperature > hiR) {
            w_ringbg.setImageResource(R.drawable.img_37);
			w_temp.setText("HI  ");
            w_notice_icon.setVisibility(View.INVISIBLE);
            w_notice_text.setVisibility(View.INVISIBLE);
        } else {
            showTemperature = true;

            // Inside the range the bands are: below 37.5 is normal with no notice, 37.5 up to
            // below 38.3 shows the monitor notice, and 38.3 and above shows the fever notice. For
            // example, 38.3 itself fails both tests and lands in the fever band.
            if (mTemperature < 37.5) {
                w_ringbg.setImageResource(R.drawable.img_31);
                w_spot.setImageResource(R.drawable.img_34);
                w_unit.setVisibility(View.VISIBLE);
                w_notice_icon.setVisibility(View.INVISIBLE);
                w_notice_text.setVisibility(View.INVISIBLE);
            } else if (mTemperature < 38.3) {
                w_ringbg.setImageResource(R.drawable.img_32);
                w_spot.setImageResource(R.drawable.img_35);
                w_unit.setVisibility(View.VISIBLE);
                w_notice_icon.setImageResource(R.drawable.img_28);
                w_notice_text.setText(mContext.getString(R.string.notice_monitor));
                w_notice_icon.setVisibility(View.VISIBLE);
                w_notice_text.setVisibility(View.VISIBLE);
            } else {
                w_ringbg.setImageResource(R.drawable.img_33);
                w_spot.setImageResource(R.drawable.img_36);
                w_unit.setVisibility(View.VISIBLE);
                w_notice_icon.setImageResource(R.drawable.img_29);
                w_notice_text.setText(mContext.getString(R.string.notice_fever));
                w_notice_icon.setVisibility(View.VISIBLE);
                w_notice_text.setVisibility(View.VISIBLE);
            }
        }

        if (showTemperature) {
            // The distance from ringbg and hot spot
            final double Distance = 0.76;
            // Celsius shows the value as it is. Any other unit converts it to Fahrenheit for
            // display only.
            if (mPref.getUnit() == AppPreference.UNIT_C) {
                w_temp.setText(String.format("%.1f", mTemperature));
                w_unit.setText(mContext.getString(R.string.unit_c));
            } else {
                w_temp.setText(String.format("%.1f", UnitConvertor.toFahrenheit(mTemperature)));
                w_unit.setText(mContext.getString(R.string.unit_f));
            }
            w_unit.setVisibility(View.VISIBLE);

            // The sizes come from the images, since the views have none before their first layout.
            double bg_r = w_ringbg.getDrawable().getIntrinsicWidth()/2.0;
            double spot_r = w_spot.getDrawable().getIntrinsicWidth()/2.0;
            // The marker scale runs from 30 to 45, wider than the shown band of 33 to 43. A
            // reading of 33 maps to 1.3π and 43 to 2.3π, so shown readings stop short of the arc
            // ends.
            double loT = 30.0;
            double hiT = 45.0;
            // Map the temperature range onto a three-quarter arc of the ring
            double angle = 0.0;
            // The branches clamp the angle: below 30 it is π, from 30 to 45 it grows linearly by
            // 1.5π over 15 degrees, and from 45 on it is 0.5π, which is the same point as the 2.5π
            // the linear branch reaches at 45. For example, 37.5 gives 7.5/15 × 1.5 = 0.75, so the
            // angle is 1.75π.
            if (mTemperature < loT) {
                angle = 0.0*Math.PI + Math.PI;
            } else if (mTemperature < hiT) {
                angle = Math.PI * ((mTemperature-loT) / (hiT-loT) * 3.0/2.0) + Math.PI;
            } else {
                angle = 0.5*Math.PI;
            }
            // With sin for x and minus cos for y, π puts the point below the centre, 1.5π left, 2π
            // top and 2.5π right, so the spot sweeps clockwise from the bottom round to the right
            // at 0.76 of the ring radius. Subtracting spot_r shifts the spot's top-left corner so
            // its centre lands on the point. At 1.75π, x and y both come to about 0.46·bg_r −
            // spot_r, which is upper left.
            double x = Math.sin(angle) * bg_r * Distance + bg_r - spot_r;
            double y = bg_r - Math.cos(angle) * bg_r * Distance - spot_r;
            w_spot.setTranslationX((float) x);
            w_spot.setTranslationY((float) y);
            w_spot.setVisibility(View.VISIBLE);
        } else {
            w_unit.setVisibility(View.INVISIBLE);
            w_spot.setVisibility(View.INVISIBLE);
        }
    }

    protected void onShow() {
        setEnable(true);
    }

    private final OnClickListener doBack = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each button forwards straight to the listener with no state of its own, so
            // setListener must have run before the first press.
            mListener.onUIMeasure3Done();
        }
    };

    private final OnClickListener doSave = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.onUIMeasure3Save();
        }
    };

    private final OnClickListener doSymptom = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.onUIMeasure3OpenSymptom();
        }
    };

    private Context mContext;
    private AppPreference mPref;
    private EventListener mListener;
    /**
     * Holds the translated reading. It stays 0.0 until setTemperature runs, and refresh would show
     * that as LO.
     */
    private double mTemperature;

    /**
     * Callbacks for the back, symptom and save buttons. None of them carries the reading.
     */
    public interface EventListener {
        public void onUIMeasure3Done();
        public void onUIMeasure3OpenSymptom();
        public void onUIMeasure3Save();
    }
}
