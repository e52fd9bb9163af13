/*
 * Shows two full-size panels side by side inside a horizontal scroller and moves between them in
 * code with switchPanels. init builds a container holding the left and right panels. onSizeChanged
 * sizes each panel to this view and the container to twice its width, so the right panel starts
 * exactly one view width in. m_active_left_panel records which panel is showing; switchPanels and
 * onSizeChanged both read it.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class TwoPanelSwitcher extends HorizontalScrollView {
	
	/**
	 * Sole child of the scroll view; it holds both panels in order, left first.
	 */
	private LinearLayout m_container;
	
	private LinearLayout   m_left_panel;
	private LinearLayout   m_right_panel;
	
	/**
	 * True while the left panel is showing. Only switchPanels flips it, and setActivePanel
	 * overwrites it.
	 */
	private boolean m_active_left_panel = true;
	
	private OnClickListener m_listener;
	
	
	@Override
	public void setOnClickListener(OnClickListener listener){
		m_listener = listener;
	}
	
	public TwoPanelSwitcher(Context context){
		super(context);
		init();
	}
	public TwoPanelSwitcher(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	public TwoPanelSwitcher(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}
	
	void init(){
		if (Looper.myLooper() == null)
		    Looper.prepare();		
		
		this.setHorizontalScrollBarEnabled(false);
		
		m_container = new LinearLayout(getContext());
		m_container.setOrientation(LinearLayout.HORIZONTAL);
		m_container.setVisibility(View.VISIBLE);
		this.addView(m_container);
	    
		m_left_panel = new LinearLayout(getContext());
		m_left_panel.setBackgroundColor(Color.WHITE);
		m_left_panel.setOrientation(LinearLayout.HORIZONTAL);
		m_container.addView(m_left_panel);
		
		
		m_right_panel = new LinearLayout(getContext());
		m_right_panel.setBackgroundColor(Color.WHITE);
		m_right_panel.setOrientation(LinearLayout.HORIZONTAL);
		m_container.addView(m_right_panel);
	}
	
	/**
	 * Returning false means this view never takes a touch stream away from the panels' children,
	 * so a gesture a child consumes does not scroll.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
	
	/**
	 * After layout, the right panel's left edge equals the view width: at w = 720 it scrolls to x
	 * 720, and back to 0 on the next call.
	 */
	public void switchPanels(){
		if(m_active_left_panel) {
			smoothScrollTo(m_right_panel.getLeft(), 0);
			m_active_left_panel = false;
		}
		else {
			smoothScrollTo(0, 0);
			m_active_left_panel = true;
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Each panel gets exactly the view's size, so one panel fills the viewport.
		LinearLayout.LayoutParams left_panel_l_p = new LinearLayout.LayoutParams(w, h);
		m_left_panel.setLayoutParams(left_panel_l_p);
		
		LinearLayout.LayoutParams right_panel_l_p = new LinearLayout.LayoutParams(w, h);
		m_right_panel.setLayoutParams(right_panel_l_p);
		
		// Twice the width holds both panels: w = 720 gives a 1440 px container.
		FrameLayout.LayoutParams container_l_p = new FrameLayout.LayoutParams(w * 2, h);
		m_container.setLayoutParams(container_l_p);
		
		this.measureChildren(0, 0);
		
		// Posted so that it runs after the new layout, when getLeft reflects the new width; it
		// jumps without animation to keep the right panel in view after resizing.
		if ( !m_active_left_panel )
		post(new Runnable() {
			public void run() {
				scrollTo(m_right_panel.getLeft(), 0);
			}
		});
	}
	
	public View getLeftPanel()
	{
		return m_left_panel;
	}
	
	public View getRightPanel()
	{
		return m_right_panel;
	}
	
	/**
	 * True means the left panel is active.
	 */
	public boolean getActivePanel(){
		return m_active_left_panel;
	}
	
	/**
	 * Changes only the flag and does not scroll; the next switchPanels or size change acts on it.
	 */
	public void setActivePanel(boolean active_left){
		m_active_left_panel = active_left;
	}
	
	
	
}
