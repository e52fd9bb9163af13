/*
 * Shows a title, a percentage label and a horizontal progress line along the view's bottom edge,
 * animating the shown value towards the value callers report. setProgress stores a clamped target
 * and derives a speed from the time since the last start. Each measure and draw pass calls
 * getProgress, which moves the shown value forward by speed times elapsed time and asks for
 * another layout and redraw. This keeps the view animating until the shown value reaches the
 * maximum. setProgress reaches the UI thread through post(), and the shared animation state is
 * guarded by the view's monitor.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydetro.photoeditor.utils.Device;
import com.sydetro.touchretouch4.R;

public class ProgressView extends FrameLayout {

	private TextView m_title, m_percentage;
	/**
	 * Both paints are built by initProgressPaint, which subclasses override to change colours;
	 * they are protected for that reason.
	 */
	protected Paint m_progress_fg_paint, m_progress_bg_paint;
	protected float m_progress_line_height;
	private int m_width, m_height;
	/**
	 * Last value read during onMeasure, used only for the percentage text.
	 */
	private float m_draw_progress;
	/**
	 * Target reported through setProgress, always clamped to the min..max range.
	 */
	private float m_real_progress;
	/**
	 * Animated value that chases the target; it is not clamped itself, only the value returned by
	 * getProgress is.
	 */
	private float m_current_progress;
	private float m_progress_min_value, m_progress_max_value;
	private OnProgressListener m_progress_listener;
	private boolean m_progress_animation_finished;
	private float m_progress_shift_y;
	private boolean m_accelerate_to_max_progress;
	/**
	 * Progress units per second; getProgress scales it up or down every frame.
	 */
	private float m_animation_speed;
	/**
	 * Both in milliseconds: m_anim_start marks the last start from the minimum, and m_last_call
	 * marks the previous animation step.
	 */
	private long m_anim_start, m_last_call;
	private float min_acceleration_coefficient = 1.001f;
	private float max_acceleration_coefficient = 1.01f;
	private float min_deceleration_coefficient = 1.001f;
	private float max_deceleration_coefficient = 1.5f;

	public interface OnProgressListener {
		/**
		 * Method call for "real" start progress (from min value).
		 */
		void onStart();

		/**
		 * Method call when progress reach max value.
		 */
		void onFinish();
	}

	public ProgressView(Context context) {
		super(context);
		init(context);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context c) {
		setBackgroundColor(Color.TRANSPARENT);
		View v = getLayout(c);
		m_title = v.findViewById(R.id.txtTitle);
		m_percentage = v.findViewById(R.id.txtPercentage);
		Resources res = c.getResources();
		// Set before initProgressPaint runs, because both paints use it as their stroke width.
		m_progress_line_height = Math.round(res.getDimension(R.dimen.progress_line_height));
		initProgressPaint(res);
		m_real_progress = 0;
		m_current_progress = 0;
		m_progress_min_value = 0f;
		m_progress_max_value = 100f;
		m_progress_listener = null;
		m_progress_animation_finished = false;
		m_accelerate_to_max_progress = false;
	}

	public View getLayout(Context c) {
		return inflate(c, R.layout.view_progress_bar_quick, this);
	}

	public void initProgressPaint(Resources res) {
		m_progress_fg_paint = new Paint();
		m_progress_fg_paint.setAntiAlias(true);
		m_progress_fg_paint.setColor(res.getColor(R.color.white));
		m_progress_fg_paint.setStyle(Paint.Style.STROKE);
		m_progress_fg_paint.setStrokeWidth(m_progress_line_height);


		m_progress_bg_paint = new Paint();
		m_progress_bg_paint.setAntiAlias(true);
		m_progress_bg_paint.setColor(res.getColor(R.color.grey));
		m_progress_bg_paint.setStyle(Paint.Style.STROKE);
		m_progress_bg_paint.setStrokeWidth(m_progress_line_height);
	}

	public synchronized void setOnProgressListener(OnProgressListener listener) {
		m_progress_listener = listener;
	}

	public synchronized OnProgressListener getOnProgressListener() {
		return m_progress_listener;
	}

	private void onProgressAnimationStart() {
		m_progress_animation_finished = false;
		m_accelerate_to_max_progress = false;
		if (m_progress_listener != null) {
			m_progress_listener.onStart();
		}
	}

	/**
	 * Fires onFinish only once per run; the flag is cleared again only by
	 * onProgressAnimationStart. It is set only while a listener is attached.
	 */
	private void onProgressAnimationFinish() {
		if (m_progress_listener != null) {
			if (!m_progress_animation_finished) {
				m_progress_listener.onFinish();
			}
			m_progress_animation_finished = true;
		}
	}

	/**
	 * Besides answering, this fires the finish callback as a side effect, so every measure or draw
	 * pass that checks it can deliver onFinish.
	 */
	public synchronized boolean isProgressAnimationFinished() {
		boolean finished = m_current_progress >= m_progress_max_value;
		if (finished) {
			onProgressAnimationFinish();
		}
		return finished;
	}

	private synchronized float getLineWidth(float progress) {
		// Treats progress as a percentage of the width: progress 50 on a 400 px view gives a 200
		// px line.
		return (progress / 100f) * m_width;
	}

	public synchronized void reset() {
		// Current progress is dropped to the minimum first, so the animation restarts from the
		// start rather than running back; setProgress(min) then resets the timers and calls
		// onStart.
		m_current_progress = m_progress_min_value;
		setProgress(m_progress_min_value);
	}

	public synchronized void setProgress(float progress) {
		long curr_time = System.currentTimeMillis();
		m_real_progress = Math.max(Math.min(progress, m_progress_max_value), m_progress_min_value);
		if (progress == m_progress_min_value) {
			m_anim_start = curr_time;
			m_last_call = curr_time;
			onProgressAnimationStart();
		} else if (progress == m_progress_max_value) {
			m_animation_speed = 0.0f;
		}
		float dt = (curr_time - m_anim_start) / 1000f;
		// Average rate since the start: a target of 40 reached 2 s after start gives 20 units/s.
		// In the first 10 ms, speed is set to 0.01.
		m_animation_speed = (dt > 0.01f) ? m_real_progress / dt : 0.01f;
		post(new Runnable() {
			@Override
			public void run() {
				invalidate();
				requestLayout();
			}
		});
	}

	public synchronized void accelerateToMaxProgressValue() {
		m_accelerate_to_max_progress = true;
		// Guarantees at least 1 unit/s, which getProgress then doubles on every step while the
		// flag is set.
		m_animation_speed = Math.max(m_animation_speed, 1.0f);
		m_real_progress = m_progress_max_value;
		requestLayout();
	}

	public float getProgress() {
		long curr_time = System.currentTimeMillis();
		return getProgress(curr_time);
	}

	private synchronized float getProgress(long current_time) {
		if (isProgressAnimationFinished()) {
			return m_progress_max_value;
		}
		// Elapsed seconds since the previous step, never below 1 ms, so a step always moves at
		// least a little.
		float dt = Math.max((current_time - m_last_call) / 1000f, 0.001f);
		m_last_call = current_time;

		requestLayout();
		postInvalidate();
		// Slows down when this step would land a full unit or more past the target, speeds up
		// while it would still fall short, and leaves the speed as it is in between.
		if (m_current_progress + m_animation_speed * dt >= m_real_progress + 1.0f) {
			m_animation_speed /= getDecelerationCoefficient(m_current_progress, m_real_progress);
		} else if (m_current_progress + m_animation_speed * dt < m_real_progress) {
			m_animation_speed *= getAccelerationCoefficient(m_current_progress, m_real_progress);
		}
		if (m_accelerate_to_max_progress) {
			m_animation_speed *= 2.0f;
		}
		m_current_progress += m_animation_speed * dt;
		return Math.max(Math.min(m_current_progress, m_progress_max_value), m_progress_min_value);
	}

	private float getAccelerationCoefficient(float current_value, float real_value) {
		// Grows as the gap widens: with target 50 and current 0 it gives 1.001 + 0.009/50 × 50 =
		// 1.01; at current 45 it gives about 1.0019.
		return min_acceleration_coefficient + (max_acceleration_coefficient - min_acceleration_coefficient) / real_value * (real_value - current_value);
	}

	private float getDecelerationCoefficient(float current_value, float real_value) {
		// Overshoot past the target is scaled by the room left above it: target 50 and current 55
		// give 1.001 + 0.499/50 × 5 ≈ 1.051. When the target is the maximum, that room is zero, so
		// the minimum coefficient is used instead of dividing by zero.
		return (real_value == m_progress_max_value) ? min_deceleration_coefficient : min_deceleration_coefficient + ((max_deceleration_coefficient - min_deceleration_coefficient) / (m_progress_max_value - real_value)) * (current_value - real_value);
	}

	public void setTitle(int res_id) {
		m_title.setText(res_id);
	}

	public void setTitle(String title) {
		m_title.setText(title);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean finished = isProgressAnimationFinished();
		if (!finished) {
			m_draw_progress = getProgress();
			m_percentage.setText(String.format("%d%%", (int) m_draw_progress));
		} else {
			m_percentage.setText(String.format("%d%%", (int) m_progress_max_value));
		}
		// Requesting layout from inside onMeasure schedules the next measure pass, which is what
		// advances the animation frame by frame.
		requestLayout();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		m_width = getMeasuredWidth();
		m_height = getMeasuredHeight();
		m_progress_shift_y = (float) m_height - (m_progress_line_height / 2f);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		boolean finished = isProgressAnimationFinished();
		if (finished) {
			canvas.translate(0, m_progress_shift_y);
			canvas.drawLine(0, 0, m_width, 0, m_progress_fg_paint);
			canvas.translate(0, -m_progress_shift_y);
		} else {
			canvas.translate(0, m_progress_shift_y);
			canvas.drawLine(0, 0, m_width, 0, m_progress_bg_paint);
			if (!Device.isInRightToLeftMode(getContext())) {
				canvas.drawLine(0, 0, getLineWidth(getProgress()), 0, m_progress_fg_paint);
			} else {
				// In right-to-left mode the line grows from the right edge towards the left.
				canvas.drawLine(m_width, 0, m_width - getLineWidth(getProgress()), 0, m_progress_fg_paint);
			}
			canvas.translate(0, -m_progress_shift_y);
		}
	}
}
