/*
 * Hides and shows its parent container by sliding the parent down until only the header's height
 * remains on screen, then shrinks the parent to that height; showing reverses both. A downward
 * fling hides, and while hidden, lifting a finger shows again. An arrow bitmap sits centred in the
 * top padding and is drawn only while the parent is hidden. The real background is kept in a field
 * and drawn below that padding. m_parent_hidden is shared by touch handling, toggle and onDraw.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.touchretouch4.R;

@SuppressLint("ClickableViewAccessibility")
public class HideableHeaderView extends FrameLayout implements View.OnTouchListener
{

	public HideableHeaderView(Context context) {
		super(context);
		init();
		// Set after init, since a final field can only be assigned in the constructor.
		KDefaultAnimationDuration = getResources().getInteger(R.integer.animation_duration);
	}

	public HideableHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		KDefaultAnimationDuration = getResources().getInteger(R.integer.animation_duration);
	}

	public HideableHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		KDefaultAnimationDuration = getResources().getInteger(R.integer.animation_duration);
	}

	private GestureDetector m_detector;

	/**
	 * A single transparent drawable shared by every instance; setBackgroundDrawable recognises it
	 * by identity.
	 */
	private static final Drawable m_transparent_bg = new ColorDrawable(Color.TRANSPARENT);
	private Drawable m_backgroud;

	private Bitmap m_arrow;

	private final int KDefaultAnimationDuration;

	private Matrix m_arrow_matrix;

	private void init()
	{
		if (Looper.myLooper() == null)
		{
			Looper.prepare();
		}

		m_detector = new GestureDetector(getContext(), new GestureListener());

		setOnTouchListener(this);

		initArrow();
	}

	private void initArrow()
	{
		Resources res = getContext().getResources();
		m_arrow_rect = new RectF(0, 0, m_arrow.getWidth(), m_arrow.getHeight());
		m_arrow_matrix = new Matrix();

		// Top padding equal to the arrow's height reserves the strip where the arrow is drawn, so
		// content and background start below it.
		int top_padding = (int) m_arrow_rect.height();
		setPadding(getPaddingLeft(), top_padding, getPaddingRight(),
				getPaddingBottom());
	}

	// The real background is kept aside and drawn below the arrow; the view itself stays transparent
	@Override
	public void setBackgroundDrawable(Drawable d)
	{
		// Identity with the shared transparent drawable ends the recursion below. Any other
		// drawable is stored, and setting the same one again does nothing.
		if (m_transparent_bg == d)
			super.setBackgroundDrawable(d);
		else if (m_backgroud != d)
		{
			m_backgroud = d;

			setBackgroundDrawable(m_transparent_bg);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// While hidden, the up event shows the parent and is not given to the detector; every
		// other event goes to the detector. All events are consumed.
		if (event.getActionMasked() == MotionEvent.ACTION_UP && m_parent_hidden)
		{
			showParent();
		}
		else
			m_detector.onTouchEvent(event);

		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Same handling as onTouchEvent, for events delivered to the listener set in init.
		if (event.getActionMasked() == MotionEvent.ACTION_UP && m_parent_hidden)
		{
			showParent();
		}
		else
			m_detector.onTouchEvent(event);
		return true;
	}

	private boolean m_parent_hidden;
	private ViewGroup.LayoutParams m_parent_orig_layout_params;

	public final void showParent()
	{
		showParent(KDefaultAnimationDuration);
	}

	public final void hideParent()
	{
		hideParent(KDefaultAnimationDuration);
	}

	public final void showParent(long duration)
	{
		if (m_parent_hidden)
		{
			toggle(true, duration);
			m_parent_hidden = false;
		}
	}

	public final void hideParent(long duration)
	{
		if (!m_parent_hidden)
		{
			toggle(false, duration);
			m_parent_hidden = true;
		}
	}

	public final boolean isParentHidden()
	{
		return m_parent_hidden;
	}

	private void toggle(final boolean show, long duration)
	{
		// The view must sit in a ViewGroup parent; that parent's current layout params are changed
		// in place.
		final ViewGroup parent = (ViewGroup) getParent();

		ViewGroup.LayoutParams parent_params = parent.getLayoutParams();
		// The first call keeps a copy of the original params, so later calls can restore the full
		// height even after a collapse.
		if (m_parent_orig_layout_params == null)
			m_parent_orig_layout_params = new ViewGroup.LayoutParams(parent_params);

		parent_params.height = m_parent_orig_layout_params.height;
		// Measuring with unspecified specs after restoring the height gives the parent's full
		// natural height.
		parent.measure(0, 0);
		parent.requestLayout();

		final int height = getHeaderHeight();
		final int parent_height = parent.getMeasuredHeight();

		final ViewGroup.LayoutParams parent_params_copy = parent_params;

		// Offsets are fractions of the parent's own height. Example: header 100 and parent 400
		// give dy 0.25; hiding slides from 0 to 0.75 (300 px), leaving the parent's top 100 px in
		// view, and showing slides back from 0.75 to 0.
		float dy = (float) height/parent_height;
		float from = show ? 1f - dy : 0;
		float to = show ? 0 : 1 - dy;

		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,	0f,
				Animation.RELATIVE_TO_SELF,	0f,
				Animation.RELATIVE_TO_SELF,	from,
				Animation.RELATIVE_TO_SELF,	to
				);
		ta.setDuration(duration);

		ta.setAnimationListener(new AnimationEndListener() {

			@Override
			public void complete() {
				// At the end the height becomes the full or the header height, measured exactly so
				// the size holds; the layout request is posted to the parent's queue rather than
				// made inside the callback.
				final int new_height = show ? parent_height : height;

				parent_params_copy.height = new_height;
				parent.measure(0, MeasureSpec.makeMeasureSpec(new_height, MeasureSpec.EXACTLY));

				parent.post(new Runnable() {

					@Override
					public void run() {
						parent.requestLayout();
					}
				});
			}
		});

		parent.startAnimation(ta);

		// The caller flips m_parent_hidden right after this returns, so the redraw shows the arrow
		// for the new state.
		postInvalidate();
	}

	private int m_cx;
	private int m_cy;

	private int m_width;
	private int m_height;

	private RectF m_arrow_rect;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Content size excludes padding. The height comes from getHeaderHeight so subclasses can
		// change it, and it also sets the background bounds.
		m_width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		m_height = getHeaderHeight() - getPaddingTop() - getPaddingBottom();

		m_cx = getPaddingLeft() + (m_width)/2;
		m_cy = getPaddingTop() + (m_height)/2;

		// Centres the arrow horizontally at the top, inside the top padding.
		m_arrow_rect.offsetTo(m_cx - m_arrow_rect.width()/2, 0);

		if (m_backgroud != null)
		{
			m_backgroud.setBounds(0, 0, m_width, m_height);
		}
	}

	protected int getHeaderHeight()
	{
		return getMeasuredHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// background
		if (m_backgroud != null)
		{
			m_arrow_matrix.reset();

			// Scaling y to 0 about the arrow's bottom flattens it away, so the arrow shows only
			// while the parent is hidden.
			if (!m_parent_hidden)
				m_arrow_matrix.postScale(1, 0, m_arrow_rect.centerX(), m_arrow_rect.height());

			// Drawing the background below the top padding leaves the arrow strip transparent.
			canvas.translate(0, getPaddingTop());
			m_backgroud.draw(canvas);
			canvas.translate(0, -getPaddingTop());
		}

		super.onDraw(canvas);

		canvas.translate(m_arrow_rect.left, m_arrow_rect.top);
		canvas.drawBitmap(m_arrow, m_arrow_matrix, null);
		canvas.translate(-m_arrow_rect.left, -m_arrow_rect.top);
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			// don't return false here or else none of the other
			// gestureListener callbacks will be called
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (m_parent_hidden)
			{
				showParent();
			}
			else if (velocityY > 0 && velocityY > Math.abs(velocityX))
			{
				hideParent();
			}

			return true;
		}

	}
}
