package com.sydetro.photoeditor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout that can stop all touch events from reaching its children while still receiving them
 * itself.
 */
public class ChildClicksBlocker extends FrameLayout
{
	private boolean m_block_child_clicks;


	public ChildClicksBlocker(Context context)
	{
		super(context);
	}

	public ChildClicksBlocker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ChildClicksBlocker(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Returning true sends the gesture to this view's own onTouchEvent and sends ACTION_CANCEL to
	 * any child already holding it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Block every event from child while blocking is on
		return m_block_child_clicks;
	}

	/**
	 * Blocks on {@link #onInterceptTouchEvent(MotionEvent)} until {@link #unblockAllChildClicks()} is called.
	 */
	public void blockAllChildClicks()
	{
		m_block_child_clicks = true;
	}

	/**
	 * Allows clicks on {@link #onInterceptTouchEvent(MotionEvent)}.
	 */
	public void unblockAllChildClicks()
	{
		m_block_child_clicks = false;
	}
}
