package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.ImageView;

/**
 * An ImageView whose content is clipped to the largest circle that fits the view.
 */
public class RoundedImageView extends ImageView
{
	private final Path m_clip = new Path();

	public RoundedImageView( Context context )
	{
		super( context );
	}

	@Override
	protected void onDraw( Canvas canvas )
	{
		float w = getWidth();
		float h = getHeight();
		// Rebuilt on every draw, so a resized view clips to its new circle.
		m_clip.reset();
		// A 200 by 100 view gets a circle of radius 50 centred at (100, 50).
		m_clip.addCircle( w / 2, h / 2, Math.min( w, h ) / 2, Path.Direction.CW );
		canvas.save();
		canvas.clipPath( m_clip );
		super.onDraw( canvas );
		canvas.restore();
	}
}
