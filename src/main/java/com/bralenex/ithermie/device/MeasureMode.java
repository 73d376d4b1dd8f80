/*
 * Holds the chosen measuring site and supplies its display name, description and image, and the
 * correction applied to a raw temperature; mMode starts at MODE_FOREHEAD because an int field
 * defaults to 0.
 */
package com.bralenex.ithermie.device;

import android.content.Context;

import com.bralenex.ithermie.R;

public class MeasureMode
{
    public static final int MODE_FOREHEAD	= 0x00;
    public static final int MODE_EAR 		= 0x01;
	
	private Context mContext;
	private int mMode;
	
	public MeasureMode(Context context)
	{
		mContext = context;
	}
	
	public void setMode(int mode)
	{
		this.mMode = mode;
	}
	
	public int getMode()
	{
		return this.mMode;
	}
	
	
	public String getModeName()
	{
		String r = "";
		
		// An unknown mode yields an empty string here and in getModeDesc.
		switch (this.mMode)
		{
			case MODE_FOREHEAD: 	r = mContext.getString(R.string.forehead); break;
			case MODE_EAR: 			r = mContext.getString(R.string.ear); break;
		}
		return r;
	}
	
	public String getModeDesc()
	{
		String r = "";
		
		switch (this.mMode)
		{
			case MODE_FOREHEAD: 	r = mContext.getString(R.string.desc_forehead); break;
			case MODE_EAR: 			r = mContext.getString(R.string.desc_ear); break;
		}
		return r;
	}
	
	public int getModeImage()
	{
		int r = R.drawable.img_19;
		
		switch (this.mMode)
		{
			case MODE_FOREHEAD: 	r = R.drawable.img_19; break;
			case MODE_EAR: 			r = R.drawable.img_20; break;
		}
		return r;
	}
	

	public double translate(double T)
	{
		switch (this.mMode)
		{
			case MODE_FOREHEAD:
			{
				// Forehead readings outside the range from 30 up to 45 give 0; inside it, the
				// value is scaled by 0.998 and a sixth-degree polynomial in the scaled value is
				// added to it.
				if (T < 30 || T >= 45)
				{
					T = 0;
					break;
				}
				
				T *= 0.998;
				double T2 = T*T;
				double T3 = T2*T;
				double T4 = T3*T;
				double T5 = T4*T;
				double T6 = T5*T;
				
				T = T 
						- 348548.755 
						+ 56155.4892*T 
						- 3758.41829*T2 
						+ 133.762569*T3 
						- 2.67004808*T4 
						+ 0.0283429488*T5 
						- 0.000125*T6;
			}
			break;		
			
			// Ear readings are scaled by 0.970, so 37.0 becomes 35.89; any other mode returns T
			// unchanged.
			case MODE_EAR: 	T *= 0.970; break;
		}
		return T;
	}
}
