package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.util.AttributeSet;

// A ViewPager whose pages change only through code, never by swiping: ViewPagerWrapper does that
public class NonSwipableViewPager extends ViewPagerWrapper {

	/**
	 * Only the inflation constructor exists, so code cannot build one from a Context alone.
	 */
	public NonSwipableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
