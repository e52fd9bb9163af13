/*
 * Reports the header height as the measured height plus 50 dp, so a collapsed parent keeps that
 * extra strip in view and the background grows by the same amount.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class HideableHeaderView2 extends HideableHeaderView {
	public HideableHeaderView2(Context context) {
		super(context);
	}

	public HideableHeaderView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HideableHeaderView2(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected int getHeaderHeight()
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		// At a density of 2, the 50 dp is 100 px, so a 120 px header reports 220.
		return (int) (super.getHeaderHeight() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics));
	}
}
