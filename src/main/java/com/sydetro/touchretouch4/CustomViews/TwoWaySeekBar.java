/*
 * Draws a seek bar centered on zero: progress maps to the signed value progress − max/2. onMeasure
 * derives the content size, the center point and the pixels per progress unit. onLayout caches the
 * bar's screen position and builds the gradient for the background line. onDraw draws the
 * background, an optional tick scale, an optional line from the center to the thumb and the thumb,
 * then calls refreshCloudView, which moves an optional "cloud" view over the thumb and updates its
 * text. Visibility and animations set on the bar are passed on to the cloud.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydetro.photoeditor.utils.Device;
import com.sydetro.touchretouch4.R;

public class TwoWaySeekBar extends SeekBar {

	/**
	 * Raw pixel width, not scaled by density.
	 */
	private final int PROGRESS_STROKE_WIDTH = 4;

	private Paint m_scale_paint;
	private Paint m_progress_paint;
	private Paint m_thumb_paint;
	private Paint m_progress_bg_paint;
	
	private ViewGroup m_cloud;
	private TextView  m_text;

	/**
	 * Pixels per progress unit, set in onMeasure.
	 */
	private float m_division;
	/**
	 * Base tick length in pixels; longer ticks are multiples of it.
	 */
	private float m_division_size;

	private int m_width, m_height;
	private int m_cx, m_cy;

	private float m_thumb_radius;

	private float m_screen_density;
	private float m_scale_stroke_width = 1;

	private boolean m_draw_scale;
	private boolean m_draw_progress;

	private int [] m_progress_bg_colors;
	/**
	 * Null lets LinearGradient spread the colors evenly.
	 */
	private float[] m_progress_bg_colors_pos;
	
	/**
	 * Vertical pixel shift of the progress line and thumb from the center line.
	 */
	private float m_progress_offset;
	private float m_scale_offset;

	/**
	 * Screen x and y of this view, refreshed in onLayout and used to place the cloud.
	 */
	private int[] m_view_location;

	public TwoWaySeekBar(Context context) {
		super(context);
		init(context);
	}

	public TwoWaySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TwoWaySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Replaces the cloud's children with a single white 12sp label that is centered when the cloud
	 * is a FrameLayout, and hides the cloud. Passing null detaches the cloud and drops the label.
	 */
	public void setCloudView(ViewGroup cloud)
	{
		m_cloud = cloud;
		
		if(m_cloud == null) {
			m_text = null;
		} else {
			m_cloud.removeAllViews();
				
			m_text = new TextView(getContext());
			m_text.setTextColor(Color.WHITE);
			m_text.setTextSize(12);
			
			if(cloud instanceof FrameLayout) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				m_text.setLayoutParams(params);
			}
				
			m_cloud.addView(m_text);
			m_cloud.setVisibility(GONE);
		}
	}
	
	
	public ViewGroup getCloudView()
	{
		return m_cloud;
	}
	
	public void setDrawScale(boolean draw) {
		m_draw_scale = draw;
	}

	public boolean getDrawScale() {
		return m_draw_scale;
	}

	public void setDrawProgressLine(boolean draw) {
		m_draw_progress = draw;
	}

	public boolean getDrawProgress() {
		return m_draw_progress;
	}

	/**
	 * LinearGradient needs at least two colors. One color is doubled into a flat gradient, and
	 * none gives two zero colors. New colors take effect only when onLayout next rebuilds the
	 * shader.
	 */
	public void setProgressBackgroundColors(int... colors) {
		if (colors == null || colors.length == 0)
			m_progress_bg_colors = new int[2];
		else if (1 == colors.length)
			m_progress_bg_colors = new int[] { colors[0], colors[0] };
		else
			m_progress_bg_colors = colors;
	}

	/**
	 * If not null, this must match the color count, or building the gradient in onLayout fails.
	 */
	public void setProgressBackgroundColorsPositions(float... pos) {
		m_progress_bg_colors_pos = pos; 
	}
	
	public int[] getProgressBgColors() {
		return m_progress_bg_colors;
	}
	
	public float[] getProgressBgColorsPositions() {
		return m_progress_bg_colors_pos;
	}

	public void setProgressOffset(float offset) {
		m_progress_offset = offset;
	}

	public float getProgressOffset() {
		return m_progress_offset;
	}

	private boolean getDrawScaleDefault() {
		return true;
	}

	private boolean getDrawProgressDefault() {
		return true;
	}

	/**
	 * 2dp in pixels, for example 4 px at density 2.
	 */
	private float getProgressOffsetDefault() {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
	}

	private int[] getProgressBgColorsDefault() {
		int color_start = getResources().getColor(R.color.twowayseekbar_progress_bg_color_start);
		int color_end   = getResources().getColor(R.color.twowayseekbar_progress_bg_color_end);
		
		return new int[] { color_start, color_end };
	}

	/**
	 * Changes only fields. The gradient shader keeps its old colors until a layout with changed
	 * bounds.
	 */
	public void resetToDefaults() {
		m_draw_scale = getDrawScaleDefault();
		m_draw_progress = getDrawProgressDefault();
		m_progress_bg_colors = getProgressBgColorsDefault();
		m_progress_offset = getProgressOffsetDefault();
		m_progress_bg_colors_pos = null; // TODO: provide default positions here;
		m_scale_offset = 0;
	}

	/**
	 * Phones get 5dp ticks and an 8dp thumb radius, tablets 7dp and 10dp. The scale stroke width
	 * must be read before initScalePaint uses it.
	 */
	private void init(Context c) {
		resetToDefaults();

		m_division_size = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
						.getDisplayMetrics());

		m_thumb_radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, c.getResources().getDisplayMetrics());

		
		if(Device.getType(getContext()) == Device.TABLET){
			m_division_size = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 7, getResources()
							.getDisplayMetrics());			

			m_thumb_radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, c.getResources().getDisplayMetrics());
		}
			
		m_scale_stroke_width = getResources().getDimension(R.dimen.exposure_scale_stroke_width);
				
		m_view_location = new int[2];

		m_screen_density = c.getResources().getDisplayMetrics().density;

		initDrawables(c);
		initProgressPaint(c);
		initScalePaint(c);
		initThumbPaint(c);
	}

	
	@Override
	public boolean isInEditMode() {
		return true;
	}

	private void initDrawables(Context c) {
		setProgressDrawable(c.getResources().getDrawable(
				R.drawable.two_way_seekbar_progress));
	}

	private void initProgressPaint(Context c) {
		Paint paint = new Paint();
		paint.setStrokeWidth(PROGRESS_STROKE_WIDTH);
		paint.setColor(c.getResources().getColor(R.color.brilliant_cyan));
		m_progress_paint = paint;

		paint = new Paint();
		paint.setStrokeWidth(PROGRESS_STROKE_WIDTH);
		m_progress_bg_paint = paint;
	}

	private void initScalePaint(Context c) {
		Paint paint = new Paint();
		paint.setStrokeWidth(m_scale_stroke_width);
		paint.setColor(c.getResources().getColor(R.color.storm_grey));
		paint.setAntiAlias(true);
		m_scale_paint = paint;
	}

	private void initThumbPaint(Context c) {
		Paint paint = new Paint();
		paint.setColor(c.getResources().getColor(R.color.white));
		paint.setAntiAlias(true);
		m_thumb_paint = paint;
	}
	
	/**
	 * Keeps the cloud shown or hidden together with the bar.
	 */
	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
		
		if(m_cloud != null)
			m_cloud.setVisibility(visibility);
	}
	
	@Override
	public void setAnimation(Animation animation)
	{
		super.setAnimation(animation);
		
		if(m_cloud != null)
			m_cloud.setAnimation(animation);
	}
	
	@Override
	public void startAnimation(Animation animation)
	{
		super.startAnimation(animation);
		
		if(m_cloud != null)
			m_cloud.startAnimation(animation);
	}
	
	/**
	 * Example: measured width 420 with 10 px side padding gives m_width 400 and m_cx 210; with max
	 * 100, m_division is 4.0.
	 */
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		m_width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		m_height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

		m_cx = getPaddingLeft() + m_width / 2;
		m_cy = getPaddingTop() + m_height / 2;

		m_division = (float) m_width / getMax();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Refreshed on every layout, because the view can move without changing size.
		getLocationOnScreen(m_view_location);

		// The shader is rebuilt only when the bounds change.
		if (changed) {
			LinearGradient gradient = new LinearGradient(0, m_cy, m_width, m_cy,
					m_progress_bg_colors, m_progress_bg_colors_pos,
					Shader.TileMode.CLAMP);

			m_progress_bg_paint.setShader(gradient);
		}
	}

	/**
	 * Example: progress 75 × 4.0 = 300 px from the content's left edge.
	 */
	private float getProgressLineLength() {
		return getProgress() * m_division;
	}

	/**
	 * Sets the cloud's margins so that it sits horizontally centered over the thumb. With zero
	 * vertical padding, its bottom sits one thumb radius above the center line. Example: screen x
	 * 0, line length 300, padding 10 and cloud width 60 give leftMargin 280. This only works when
	 * the cloud's layout params are FrameLayout params.
	 */
	public final void refreshCloudView() {
		if (m_cloud != null) {
			ViewGroup.LayoutParams params = m_cloud.getLayoutParams();

			if (params instanceof FrameLayout.LayoutParams) {
				FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) params;

				p.gravity = Gravity.LEFT | Gravity.TOP;
				p.leftMargin = (int) (m_view_location[0] + getProgressLineLength()) - m_cloud.getMeasuredWidth() / 2 + getPaddingLeft();
				p.topMargin = m_view_location[1] + getMeasuredHeight() - m_cy - m_cloud.getMeasuredHeight() - (int)m_thumb_radius;

				m_cloud.requestLayout();
			}
			
			// Example with max 100: progress 75 shows "+25", 50 shows "0" and 20 shows "-30",
			// because %d supplies the minus sign.
			int value = getProgress() - getMax() / 2;
			String s = value>0 ? "+":"";
			
			m_text.setText(String.format("%s%d", s, value));
		}
	}

	/**
	 * Order matters: the thumb is drawn over the scale and progress line, and the cloud is
	 * repositioned on every frame.
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.drawLine(getPaddingLeft(), m_cy + getPaddingTop(), m_width
				+ getPaddingLeft(), m_cy + getPaddingTop(), m_progress_bg_paint);

		if (m_draw_scale)
			drawScale(canvas);

		if (m_draw_progress)
			drawProgressLine(canvas);

		drawThumb(canvas);
		refreshCloudView();
	}

	protected void drawScale(Canvas canvas) {
		// Shifts the canvas so that ticks start just below the background stroke; the shift is
		// undone at the end.
		float bg_height = m_progress_bg_paint.getStrokeWidth() - 1.0f;
		canvas.translate(0, bg_height); 

		// The scale always has 100 steps, whatever getMax returns.
		float division = (m_width / 100.0f);

		// Sparse mode applies when the tick spacing in dp is below twice the stroke width.
		// Example: 400 px at density 2 gives 2dp spacing, and with a 1.5 stroke, 2 < 3, so odd
		// ticks are skipped and only every tenth tick is doubled.
		boolean rare_scale = (division / m_screen_density) < 2.0f * m_scale_paint.getStrokeWidth();

		for (int i = 0; i < 100; ++i) {
			float len = m_division_size;

			// Tick 50 marks zero and is drawn 3.5 times the base length.
			if (i == 50)
				len *= 3.5;
			else if ((i % 10) == 0 || (!rare_scale && ((i % 5) == 0)))
				len *= 2;
			else if (rare_scale && ((i % 2) == 1))
				continue;

			float ex = i * division;
			float sx = ex;
			float sy = ((float) m_cy) + m_scale_offset;
			float ey = sy + len;
			canvas.drawLine(sx + getPaddingLeft(), sy + getPaddingTop(), ex + getPaddingLeft(),
					ey + getPaddingTop(), m_scale_paint);
		}

		// draw last
		float len = 2 * m_division_size;
		float ex = m_width - m_scale_paint.getStrokeWidth();
		float sx = ex;
		float sy = ((float) m_cy) + m_scale_offset;
		float ey = sy + len;
		
		canvas.drawLine(sx + getPaddingLeft(), sy + getPaddingTop(), ex + getPaddingLeft(),
				ey + getPaddingTop(), m_scale_paint);

		canvas.translate(0, -bg_height); 
	}

	/**
	 * Runs from the center to the thumb, so it extends left when progress is below half.
	 */
	protected void drawProgressLine(Canvas canvas) {
		float start_x = m_cx;
		float start_y = m_cy + m_progress_offset + getPaddingTop();
		float stop_x = getProgressLineLength() + getPaddingLeft();
		float stop_y = m_cy + m_progress_offset + getPaddingTop();

		canvas.drawLine(start_x, start_y, stop_x, stop_y, m_progress_paint);
	}

	protected void drawThumb(Canvas canvas) {
		canvas.drawCircle(getProgressLineLength() + getPaddingLeft(), m_cy + m_progress_offset + getPaddingTop(), m_thumb_radius, m_thumb_paint);
	}
}
