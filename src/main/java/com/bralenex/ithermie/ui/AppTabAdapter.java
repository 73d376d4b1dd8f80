/*
 * Supplies the four main tabs to a ViewPager: a title, a new fragment and a selector icon for each
 * position from 0 to 3. AppTabIndicator reads the titles and icons through getPageTitle and the
 * IconPagerAdapter interface.
 */
package com.bralenex.ithermie.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bralenex.ithermie.R;

public class AppTabAdapter extends FragmentPagerAdapter implements AppTabIndicator.IconPagerAdapter {

	private Context mContext;

	public AppTabAdapter(FragmentManager fm, Context context) {
		super(fm);
		mContext = context;
	}

	@Override
	public int getCount() {
		// This count must match the cases in all three switches below, or some pages will have no
		// title, fragment or icon.
		return 4;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String retval;
		switch (position) {
		case 0:
			retval = mContext.getString(R.string.title_home);
			break;
		case 1:
			retval = mContext.getString(R.string.title_record);
			break;
		case 2:
			retval = mContext.getString(R.string.title_reminder);
			break;
		case 3:
			retval = mContext.getString(R.string.title_setting);
			break;
		default:
			// An out-of-range position gives a null title.
			retval = null;
		}
		return retval;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment retval;
		switch (position) {
		case 0:
			// FragmentPagerAdapter calls getItem only when it has no fragment cached for the
			// position, so each page is usually created once.
			retval = new FragMeasure();
			break;
		case 1:
			retval = new FragRecord();
			break;
		case 2:
			retval = new FragReminder();
			break;
		case 3:
			retval = new FragSetting();
			break;
		default:
			retval = null;
		}
		return retval;
	}

	
	@Override	
	public int getIconResId(int index) {
		int retval;
		switch (index) {
		case 0:
			retval = R.drawable.sel_tabicon1;
			break;
		case 1:
			retval = R.drawable.sel_tabicon2;
			break;
		case 2:
			retval = R.drawable.sel_tabicon3;
			break;
		case 3:
			retval = R.drawable.sel_tabicon4;
			break;
			default:
				// A return of 0 makes AppTabIndicator add the tab without an icon.
				retval = 0;
			}
			return retval;
	}
}
