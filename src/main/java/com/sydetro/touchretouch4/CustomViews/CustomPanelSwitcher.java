/*
 * Lays out a left panel, a narrow switch strip and a right panel in one row inside a scroll view,
 * and moves between the two panels by scrolling from code rather than by dragging. A tap on the
 * switcher button or a horizontal fling over m_gesture_view runs switchPanels and then passes the
 * switcher view to the listener from setOnClickListener. onSizeChanged gives each panel 90% of the
 * width and the strip 10%, so one panel plus the strip fills the view. m_active_left_panel is
 * shared by switchPanels, onSizeChanged and the accessors.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.sydetro.photoeditor.views.GestureView;
import com.sydetro.touchretouch4.R;

public class CustomPanelSwitcher extends HorizontalScrollView
{

	public CustomPanelSwitcher(Context context) {
		super(context);
		init();
	}

	public CustomPanelSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomPanelSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Called after every switch, whether from a tap or a fling; in both cases the view passed is
	 * the switcher FrameLayout. When null, no one is notified.
	 */
	private OnClickListener m_listener;
	
	/**
	 * Does not call super, so the scroll view itself gets no click listener; this listener only
	 * hears panel switches.
	 */
	public void setOnClickListener(OnClickListener listener)
	{
		m_listener = listener;
	}
	
	private LinearLayout m_container;
	
	private LinearLayout m_left_panel;
	private LinearLayout m_right_panel;
	
	private GestureView m_gesture_view;
	private FrameLayout m_btn_switcher;
	
	void init()
	{
		// Prepares a Looper for the calling thread when it has none, before the gesture listener
		// is created.
		if (Looper.myLooper() == null)
		{
			Looper.prepare();
		}

		setHorizontalScrollBarEnabled(false);
		
		// Sole child of the scroll view; the panels and strip are added to it in left, strip,
		// right order, and the scroll offsets rely on that order.
		m_container = new LinearLayout(getContext());
		m_container.setOrientation(LinearLayout.HORIZONTAL);
		m_container.setVisibility(VISIBLE);
		addView(m_container);
		
		m_left_panel = new LinearLayout(getContext());
		m_left_panel.setBackgroundColor(Color.WHITE);
		m_left_panel.setOrientation(LinearLayout.HORIZONTAL);
		m_container.addView(m_left_panel);
		
		m_gesture_view = new GestureView(getContext());
		m_gesture_view.setOnGestureListener(new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			public boolean onFling(android.view.MotionEvent e1, android.view.MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null)
					return false;

			    float diffX = e2.getX() - e1.getX();
			    float diffY = e2.getY() - e1.getY();


			    // A fling switches only when the move is mostly horizontal, longer than 20 px and
			    // faster than 100 px/s. Direction is ignored, so a fling either way toggles: dx
			    // -60, dy 10, vX -400 switches.
			    if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > 20
			            && Math.abs(velocityX) > 100) {
					switchPanels();
					if (m_listener != null)
						m_listener.onClick(m_btn_switcher);

					return true;
			    }
			    return false;
			};
		});
		m_container.addView(m_gesture_view);
		
		m_btn_switcher = new FrameLayout(getContext());
		m_btn_switcher.setBackgroundColor(getResources().getColor(R.color.very_light_grey));
		m_btn_switcher.setVisibility(VISIBLE);
		m_btn_switcher.setId(R.id.btnSwitcher);
		
		m_btn_switcher.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchPanels();
				if (m_listener != null)
					m_listener.onClick(v);
			}
		});
		m_gesture_view.addView(m_btn_switcher);
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(0, m_gesture_view, false);
		m_btn_switcher.addView(view);
		
		m_right_panel = new LinearLayout(getContext());
		m_right_panel.setBackgroundColor(Color.WHITE);
		m_right_panel.setOrientation(LinearLayout.HORIZONTAL);
		m_container.addView(m_right_panel);

		// One separator goes on each inner edge of the strip.
		addSeparator(m_gesture_view, Gravity.LEFT);
		addSeparator(m_gesture_view, Gravity.RIGHT);
	}
	
	@Override
	public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
		
		// Never intercepts, so touches reach the strip and panels instead of being taken as a
		// scroll drag.
		return false;
	};
	
	private void addSeparator(ViewGroup container, int gravity)
	{
		LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_bottom_panel_separator, container, false);
		
		// The cast works because inflating with the container as root gives the view layout params
		// from that container, which must be FrameLayout-based.
		FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) view.getLayoutParams();
		layout.gravity = gravity;
		
		view.setLayoutParams(layout);
		
		container.addView(view);
	}

	private boolean m_active_left_panel = true;
	
	/**
	 * Scrolling to the strip's left edge puts the strip at the view's left with the right panel
	 * after it; scrolling to 0 shows the left panel with the strip at the right.
	 */
	private void switchPanels()
	{
		if (m_active_left_panel)
		{
			this.smoothScrollTo(m_gesture_view.getLeft(), 0);
			
			m_active_left_panel = false;
		}
		else
		{
			this.smoothScrollTo(0, 0);
			
			m_active_left_panel = true;
		}
	}

	@Override
	protected void onSizeChanged(int width, int height, int old_width, int old_height) 
	{
		super.onSizeChanged(width, height, old_width, old_height);
		
		// Example: a width of 1000 gives panels of 900, a strip of 100 and a container of 1900, so
		// the scroll range of 900 equals the strip's left edge.
		LinearLayout.LayoutParams left_panel_l_p = new LinearLayout.LayoutParams((int) (width*0.9),
				(int)getResources().getDimension(R.dimen.menu_bottom_panel_height));
		m_left_panel.setLayoutParams(left_panel_l_p);
		
		LinearLayout.LayoutParams right_panel_l_p = new LinearLayout.LayoutParams((int) (width*0.9),
				(int)getResources().getDimension(R.dimen.menu_bottom_panel_height));
		m_right_panel.setLayoutParams(right_panel_l_p);
		
		LinearLayout.LayoutParams switch_button_l_p = new LinearLayout.LayoutParams((int) (width*0.1),
				(int)getResources().getDimension(R.dimen.menu_bottom_panel_height));
		m_gesture_view.setLayoutParams(switch_button_l_p);
		
		FrameLayout.LayoutParams container_l_p = new FrameLayout.LayoutParams((int) (width*0.9*2 + width*0.1),
				(int)getResources().getDimension(R.dimen.menu_bottom_panel_height));
		m_container.setLayoutParams(container_l_p);
		
		measureChildren(0, 0);
		
		// The scroll is posted so that it runs after layout with the new widths, when the strip's
		// left edge already reflects them.
		if (!m_active_left_panel)
		{
			post(new Runnable()
			{
				@Override
				public void run() {
					scrollTo(m_gesture_view.getLeft(), 0);
				}
	
			});
		}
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
	 * True while the left panel is the one shown.
	 */
	public boolean getActivePanel()
	{
		return m_active_left_panel;
	}
	
	/**
	 * Only sets the flag and does not scroll; the position is applied on the next size change, and
	 * the next tap or fling moves away from the panel given here.
	 */
	public void setActivePanel(boolean active_left_panel)
	{
		m_active_left_panel = active_left_panel;
	}
}
