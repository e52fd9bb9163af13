/*
 * Draws a green rounded rectangle with a downward triangle centered under it, and lays children
 * out inside the rectangle. onMeasure recomputes the shapes from the measured size and sets the
 * bottom padding to the arrow height. onDraw paints the rectangle, then moves the canvas to draw
 * the arrow path, which is built at the origin.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.sydetro.touchretouch4.R;

public class ViewCloud extends FrameLayout {

	private Paint m_paint;

	private int m_width;
	private int m_height;

	private int m_cx;
	private int m_cy;

	private RectF m_cloud_rect;
	private RectF m_arrow_rect;

	private Path m_arrow;

	private DisplayMetrics m_metrics;

	public ViewCloud(Context context) {
		super(context);
		init();
	}

	public ViewCloud(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public ViewCloud(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		m_metrics = getResources().getDisplayMetrics();

		// A non-null background also lets this ViewGroup's onDraw run, which ViewGroups otherwise
		// skip.
		setBackgroundColor(Color.TRANSPARENT);

		Paint paint = new Paint();
		paint.setColor(getContext().getResources().getColor(
				R.color.strong_green));
		paint.setAntiAlias(true);
		paint.setDither(true);
		m_paint = paint;

		m_cloud_rect = new RectF();
		m_arrow_rect = new RectF();

		m_arrow = new Path();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		m_width = getMeasuredWidth();
		m_height = getMeasuredHeight();

		m_cx = m_width / 2;
		m_cy = m_height / 2;

		// COMPLEX_UNIT_PX returns the value unchanged. The arrow is a quarter of the width and a
		// sixth of the height in pixels, using integer division. Example: 80×60 gives a 20×10
		// arrow.
		float arrow_w = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
				(m_width / 4), m_metrics);

		float arrow_h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
				(m_height / 6), m_metrics);

		// The arrow rectangle still holds the previous size here, so the path is rebuilt only when
		// the arrow size changes.
		if (arrow_w != m_arrow_rect.width()
				|| arrow_h != m_arrow_rect.height()) {
			m_arrow.reset();
			m_arrow.moveTo(0, 0);
			m_arrow.lineTo(arrow_w, 0);
			m_arrow.lineTo(arrow_w / 2, arrow_h);
			m_arrow.lineTo(0, 0);
		}

		// Example 80×60: the rectangle spans y 0 to 50 and the arrow spans x 30 to 50, y 50 to 60.
		m_cloud_rect.left = 0;
		m_cloud_rect.right = m_width;
		m_cloud_rect.top = 0;
		m_cloud_rect.bottom = m_height - arrow_h;

		m_arrow_rect.left = m_cx - arrow_w / 2;
		m_arrow_rect.right = m_cx + arrow_w / 2;
		m_arrow_rect.top = m_cloud_rect.bottom;
		m_arrow_rect.bottom = m_arrow_rect.top + arrow_h;

		// The bottom padding equals the arrow height, which keeps children above the arrow.
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
				Math.round(arrow_h));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Corner radius of 7 pixels, not scaled by density.
		canvas.drawRoundRect(m_cloud_rect, 7, 7, m_paint);

		canvas.translate(m_arrow_rect.left, m_arrow_rect.top);
		canvas.drawPath(m_arrow, m_paint);
		canvas.translate(-m_arrow_rect.left, -m_arrow_rect.top);
	}
}
