/*
 * A scroll view that keeps the scroll position from going above a minimum y set by setMinYScroll.
 * A touch that starts in the content above that limit does not scroll and instead smooth-scrolls
 * back to the limit, and any scroll change that lands above the limit is snapped back. With the
 * default of -1, neither check triggers for non-negative positions.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class TutorialsScrollView extends ScrollView
{
	private int m_min_y = -1;
	
	public TutorialsScrollView (Context context)
    {
        super(context);
        init();
    }

    public TutorialsScrollView (Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public TutorialsScrollView (Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init()
    {
    	
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean res = false;
		
		switch(ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Compares the touch point in content coordinates with the limit; with a limit of 200,
			// scrolled to 50, a touch at y 100 gives 150, so it returns to 200 and returns false.
			if (getScrollY() + ev.getY() > m_min_y)
				res = super.onTouchEvent(ev);
			else
				smoothScrollTo(0, m_min_y);
			break;
		default:
			res = super.onTouchEvent(ev);
			break;
		}
		
		return res;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		if (t < m_min_y)
			scrollTo(0, m_min_y);
	}
	
	public void setMinYScroll(int min_y)
	{
		m_min_y = min_y;
	}
}
