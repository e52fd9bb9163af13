/*
 * Defines a menu panel with an empty layout whose click, seek bar and init callbacks do nothing.
 * The nested Sample view draws a bitmap inside a circle through a BitmapShader whose local matrix
 * centres the bitmap in the circle and scales it about the circle's centre, both recomputed on
 * every draw from the current radius and scale.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.sydetro.touchretouch4.R;

public class LoupeSettingsPanel extends com.sydetro.touchretouch4.UIMenus.MenuPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar){}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	public LoupeSettingsPanel(UIMenu tool_menu)
	{
		super(tool_menu);
	}

	@Override
	public void onClick(View v) {}

	@Override
	protected final int getLayoutId()
	{
		return R.layout.empty_layout;
	}

	@Override
	protected void init(Bundle state) {}

	private static class Sample extends View
	{
		/**
		 * Padding taken off the radius before the circle and the bitmap offset are worked out.
		 */
		private static final int KOffset = 25;

		public Sample(Context context, Bitmap preview)
		{
			super(context);
			preview_h = preview.getHeight();
			preview_w = preview.getWidth();
			this.preview = preview;
			init();
		}

		protected void init()
		{
			rect = new RectF();
			// CLAMP repeats the edge pixels, so a bitmap smaller than the circle fills it with its
			// border colour.
			BitmapShader shader = new BitmapShader(preview, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Matrix m = new Matrix();
			shader.setLocalMatrix(m);
			matrix = m;
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(shader);
			// With radius 1 the drawn radius is 1 - 25 = -24, so the radius has to be set above
			// KOffset before anything sensible is drawn.
			setRadius(1.0f);
			setScale(1.0f);
		}

		public void setRadius(float radius)
		{
			this.radius = radius;
		}

		public void setScale(float scale)
		{
			this.scale = scale;
		}

		private void modifyMatrix()
		{
			float r = radius - KOffset; //radius of sample, don't include padding
			// Moves the bitmap centre onto the circle centre (r, r), e.g. r = 75 and width 200
			// give dx = 75 - 100 = -25; the halving is integer division.
			float dx = r - preview_w/2;
			float dy = r - preview_h/2;
			matrix.setTranslate(dx, dy);
			// After the translate the bitmap centre sits at (r, r), so scaling keeps the image
			// centred in the circle.
			matrix.postScale(scale, scale, preview_w/2 + dx, preview_h/2 + dy);
			paint.getShader().setLocalMatrix(matrix);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			modifyMatrix();
			// The circle is centred in the measured view; canvas.translate moves the 2r square
			// there.
			int cx = getMeasuredWidth()/2;
			int cy = getMeasuredHeight()/2;
			float r = radius - KOffset;

			rect.set(0, 0, 2*r, 2*r);
			canvas.translate(cx-r, cy-r);
			// A corner radius of r on a 2r square draws a full circle.
			canvas.drawRoundRect(rect, r, r, paint);
			// Asks for another draw after every draw, so the view redraws continuously while
			// shown.
			postInvalidate();
		}

		private float scale;
		private float radius;
		private Matrix matrix;
		private Paint paint;
		private RectF rect;
		private Bitmap preview;
		private int preview_w;
		private int preview_h;
	}
}
