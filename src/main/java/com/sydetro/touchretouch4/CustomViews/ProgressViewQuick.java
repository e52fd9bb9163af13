/*
 * Same progress view and layout as its parent, but with a different background line colour. The
 * base constructor calls initProgressPaint, so this override runs during construction. The line
 * height it uses is already set by then. The foreground paint matches the parent's; only the
 * background colour resource differs.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sydetro.touchretouch4.R;

public class ProgressViewQuick extends ProgressView {

	public ProgressViewQuick(Context context) {
		super( context );
	}

	public ProgressViewQuick(Context context, AttributeSet attrs) {
		super( context, attrs );
	}

	@Override
	public View getLayout(Context c) {
		return inflate( c, R.layout.view_progress_bar_quick, this );
	}

	@Override
	public void initProgressPaint(Resources res) {
		m_progress_fg_paint = new Paint();
		m_progress_fg_paint.setAntiAlias(true);
		m_progress_fg_paint.setColor(res.getColor(R.color.white));
		m_progress_fg_paint.setStyle(Paint.Style.STROKE);
		m_progress_fg_paint.setStrokeWidth(m_progress_line_height);

		m_progress_bg_paint = new Paint();
		m_progress_bg_paint.setAntiAlias(true);
		m_progress_bg_paint.setColor(res.getColor( R.color.dark_jungle_green_58pct ));
		m_progress_bg_paint.setStyle(Paint.Style.STROKE);
		m_progress_bg_paint.setStrokeWidth(m_progress_line_height);
	}

}
