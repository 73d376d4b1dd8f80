/*
 * Draws a horizontal strip of tabs that mirrors the pages of a ViewPager, one weighted TextView
 * per page. setViewPager builds the tabs, so the pager's adapter must already be set and must
 * implement IconPagerAdapter. The selected index lives in mSelected and drives each tab's selected
 * state. Clicking another tab selects it and moves the pager to that page. Clicking the current
 * tab looks up that page's fragment through mFragmentManager and calls backToHome on it, so
 * setFragmentManager must be called before the user can click. Page changes from the pager update
 * the selection and are passed on to an optional outside listener.
 */
package com.bralenex.ithermie.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralenex.ithermie.R;
import com.bralenex.ithermie.ui.iface.Frag;

public class AppTabIndicator extends HorizontalScrollView {

	public interface IconPagerAdapter {
		int getIconResId(int index);
	}

	private Context mContext;
	private ViewPager mPager;
	private LinearLayout mView;
	private ViewPager.SimpleOnPageChangeListener mListener;
	/**
	 * Index of the highlighted tab; it starts at 0 until a click or a page change sets it.
	 */
	private int mSelected;
	private FragmentManager mFragmentManager;

	public AppTabIndicator(Context context) {
		this(context, null);
	}

	public AppTabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		setHorizontalScrollBarEnabled(false);
		// Filling the viewport lets the weighted tabs stretch across the full width instead of
		// shrinking to their content.
		setFillViewport(true);

		mContext = context;

		mView = new LinearLayout(context);
		mView.setOrientation(LinearLayout.HORIZONTAL);

		// HorizontalScrollView takes a single child, so every tab goes into this one LinearLayout.
		addView(mView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	public void setFragmentManager(FragmentManager fm) {
		mFragmentManager = fm;
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// This replaces any listener already on the pager, so outside code must register through
		// setOnPageChangeListener to still hear page events.
		mPager.setOnPageChangeListener(onPageChanged);
		notifyDataChange();
	}

	public void setOnPageChangeListener(ViewPager.SimpleOnPageChangeListener listener) {
		mListener = listener;
	}

	public void setSelected(int page) {
		mSelected = page;
		updateSelected();
	}

	public void notifyDataChange() {
		// Tabs are rebuilt from scratch, so each tab's tag always equals its page index.
		mView.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			// The cast throws ClassCastException if the adapter does not implement
			// IconPagerAdapter.
			int icon = ((IconPagerAdapter) adapter).getIconResId(i);
			addTab(i, title, icon);
		}
		updateSelected();
		requestLayout();
	}

	private void updateSelected() {
		// modify selected index
		// automatically handle it regarding to the 'selected' property 
		int tabCount = mView.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			View child = mView.getChildAt(i);
			// The selected state selects the matching color in each tab's ColorStateList.
			child.setSelected(i == mSelected);
		}
	}

	public void addTab(int index, CharSequence text, int icon) {
		// ColorStateList takes the first matching state set, so the selected entry must come
		// before the empty set, which matches every state.
		ColorStateList colorlist = new ColorStateList (
				new int[][] { new int[] { android.R.attr.state_selected }, new int[] {}, },
				new int[] { Color.rgb (110, 205, 227), Color.rgb (131, 139, 144) }
				);

		TextView w_tab = new TextView(mContext);
		// The index is read back from this tag in doTabClicked.
		w_tab.setTag(index);
		w_tab.setFocusable(true);
		w_tab.setGravity(Gravity.CENTER_HORIZONTAL);
		w_tab.setTextColor(colorlist);
		w_tab.setTextSize(12);
		w_tab.setText(text);
		w_tab.setOnClickListener(doTabClicked);
		if (icon != 0) {
			w_tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
		}
		// A width of 0 with weight 1 splits the strip's width evenly among the tabs.
		mView.addView(w_tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	private final View.OnClickListener doTabClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// if from other tab click
			if (position != mSelected) {
				setSelected(position);
				// setCurrentItem also fires onPageSelected, which calls setSelected again with the
				// same index.
				mPager.setCurrentItem(position, true);	
			}
			// back the first hierarchy
			else {
				// call back the end of the back stack, fragment must implement Frag interface.
				Frag f = (Frag) mFragmentManager.findFragmentByTag("android:switcher:" + R.id.pager + ":"+ position);
				f.backToHome();
			}
		}
	};


	private ViewPager.SimpleOnPageChangeListener onPageChanged = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// This keeps the strip in step when the user swipes between pages.
			setSelected(position);
			if (mListener != null) {
				mListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mListener != null) {
				mListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			if (mListener != null) {
				mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}
	};
	
}
