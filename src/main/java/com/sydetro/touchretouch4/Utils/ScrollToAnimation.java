/*
 * Scrolls a view's content from the origin toward a target offset, or back from that offset to the
 * origin when hide is set.
 */
package com.sydetro.touchretouch4.Utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ScrollToAnimation extends Animation {

	private View m_view;
	private int m_to_x;
	private int m_to_y;	
	private boolean m_hide;
	
	public ScrollToAnimation(View v, int to_x, int to_y, boolean hide) {
		super();
		m_view = v;
		m_to_x = to_x;
		m_to_y = to_y;
		m_hide = hide;
	}
	
	@Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Target 200 at time 0.25 scrolls to 50 when showing and to 150 when hiding.
		int to_x = (int)(m_to_x * (m_hide ? 1 - interpolatedTime : interpolatedTime));
		int to_y = (int)(m_to_y * (m_hide ? 1 - interpolatedTime : interpolatedTime));
		m_view.scrollTo(to_x, to_y);
	}	
}
