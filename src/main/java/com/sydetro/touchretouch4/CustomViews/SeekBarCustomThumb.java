/*
 * A SeekBar whose stock thumb is hidden by a transparent drawable and replaced by two concentric
 * circles: a white outer circle and a smaller coloured one. The circles are placed in proportion
 * to the current progress. onMeasure works out the content size and the pixels per progress unit,
 * and drawThumb uses these. In right-to-left mode the canvas is mirrored around its centre before
 * drawing, and touch x coordinates are mirrored the same way, so the base class's tracking still
 * matches what is shown.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.sydetro.photoeditor.utils.Device;
import com.sydetro.touchretouch4.R;

public class SeekBarCustomThumb extends SeekBar
{
	/**
	 * Sizes in dp, converted to pixels with the display metrics wherever they are used.
	 */
	private int THUMB_SIZE = 9;
	private int THUMB_ICON_SIZE = 7;
	/**
	 * Replaced in init by 3 dp converted to pixels.
	 */
	private int PROGRESS_STROKE_WIDTH = 5;
	
	private float mDivision;
	private Paint mProgressPaint;
	private Paint mThumbPaint;
	private Paint mSmallerThumbPaint;

	private int mWidth, mHeight;
	private int mCX, mCY;
	private float mThumbRadius;
	private float mProgressOffset;
	private float mSmallerThumbRadius;

	public SeekBarCustomThumb( Context context )
	{
		super( context );
		init( context );
	}

	public SeekBarCustomThumb( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		init( context );
	}

	public SeekBarCustomThumb( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		init( context );
	}

	private void init(Context c)
	{
		PROGRESS_STROKE_WIDTH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		mThumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THUMB_SIZE, c.getResources().getDisplayMetrics());
		mSmallerThumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THUMB_ICON_SIZE, c.getResources().getDisplayMetrics());
		// A fully transparent thumb drawable, so only the circles drawn in drawThumb are visible.
		setThumb( new ColorDrawable( 0 ) );
		initProgressPaint( c );
		initThumbPaint( c );
	}

	@Override
	public boolean isInEditMode() {
		return true;
	}

	private void initProgressPaint(Context c)
	{		
		Paint paint = new Paint();
		paint.setStrokeWidth( PROGRESS_STROKE_WIDTH );
		paint.setColor( Color.BLACK );
		mProgressPaint = paint;
		
		paint = new Paint();
		paint.setStrokeWidth( PROGRESS_STROKE_WIDTH );
	}

	private void initThumbPaint(Context c)
	{
		Paint paint = new Paint();
		paint.setColor(c.getResources().getColor(R.color.white));
		paint.setAntiAlias( true );
		mThumbPaint = paint;
		
		paint = new Paint();
		paint.setColor(c.getResources().getColor(R.color.caribbean_green));
		paint.setAntiAlias( true );
		mSmallerThumbPaint = paint;
		
	}

	@Override
	protected synchronized void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
		mWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		mHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		mCX = getPaddingLeft() + mWidth / 2;
		mCY = getPaddingTop() + mHeight / 2;
		// Pixels per progress unit: 300 px of content with max 100 gives 3, so progress 40 puts
		// the thumb centre at 120 px plus the left padding.
		mDivision = mWidth / (float)getMax();
	}

	private float getProgressLineLength()
	{
		return getProgress() * mDivision;
	}

	@Override
	protected synchronized void onDraw( Canvas canvas )
	{
		if ( Device.isInRightToLeftMode( getContext() ) )
		{
			float px = getWidth() / 2.0f;
			float py = getHeight() / 2.0f;
			// Mirrors horizontally around the centre, so both the base drawing and the custom
			// thumb appear flipped.
			canvas.scale(-1, 1, px, py);
		}
		super.onDraw( canvas );
		drawThumb(canvas);
	}
	
	protected void drawProgressLine(Canvas canvas)
	{
		canvas.drawLine( mCX, mCY + mProgressOffset + getPaddingTop(), getProgress() + getPaddingLeft(), mCY + mProgressOffset + getPaddingTop(), mProgressPaint );
	}

	protected void drawThumb( Canvas canvas )
	{
		canvas.drawCircle( getProgressLineLength() + getPaddingLeft(), mCY + mProgressOffset, mThumbRadius, mThumbPaint );
		canvas.drawCircle( getProgressLineLength() + getPaddingLeft(), mCY + mProgressOffset, mSmallerThumbRadius, mSmallerThumbPaint );
	}
	
	public void increaseThumbSize()
	{
		// Both radii grow by 2 dp. This does not invalidate the view, so the change appears on the
		// next redraw.
		mThumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THUMB_SIZE + 2, getContext().getResources().getDisplayMetrics());
		mSmallerThumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THUMB_ICON_SIZE + 2, getContext().getResources().getDisplayMetrics());

	}
	
	public void decreaseThumbSize()
	{
		mThumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THUMB_SIZE, getContext().getResources().getDisplayMetrics());
		mSmallerThumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THUMB_ICON_SIZE, getContext().getResources().getDisplayMetrics());
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event)
    {		
		 // Mirror touch coordinates to match the mirrored drawing in RTL mode
		 if (Device.isInRightToLeftMode( getContext() ) )
		 {
			 // Mirrors x across the full width: on a 400 px view a touch at 100 is reported as
			 // 300.
			 event.setLocation(getWidth()-event.getX(), event.getY());
		 }
		 return super.onTouchEvent(event);
    }
}
