package com.sydetro.photoeditor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout that feeds every touch, including those going to its children, to a
 * GestureDetector. A gesture the listener takes after its down event is cancelled for the children.
 */
public class GestureView extends FrameLayout
{
	private GestureDetector m_detector;

	public GestureView(Context context)
	{
		super(context);
		init();
	}

	public GestureView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public GestureView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	protected void init()
	{
		setOnGestureListener(new GestureDetector.SimpleOnGestureListener());
	}

	public void setOnGestureListener(GestureDetector.OnGestureListener listener)
	{
		m_detector = new GestureDetector(getContext(), listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean handled = m_detector.onTouchEvent(ev);
		// A taken down still reaches the children, so they hold the touch they are later told to
		// cancel.
		if (handled && ev.getActionMasked() != MotionEvent.ACTION_DOWN)
		{
			// A copy, so the event the caller owns keeps its action.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		// Consumed if either the children or the detector took it.
		return super.dispatchTouchEvent(ev) || handled;
	}
}
