/*
 * Lays out its children in a horizontal row and draws a small upward-pointing triangle above the
 * selected child, which slides in, out or sideways when the selection changes. init renders the
 * triangle once into a bitmap and reserves its height as top padding, so the children sit below
 * it. toggleView marks one child selected and hands it to setSelectedView, which builds a 300 ms
 * TranslateAnimation from the old and new child centres. onDraw then calls drawArrow, which plays
 * the animation frame by frame by invalidating again until it ends, and afterwards draws the arrow
 * centred over the selected child.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.sydetro.touchretouch4.R;

public class ToggleGroupView extends LinearLayout
{
	protected Bitmap 		m_arrow;
	protected RectF			m_arrow_rect;
	protected Matrix 		m_matrix;
	protected View			m_selected_view;
	/**
	 * Non-null while an arrow transition plays; drawArrow clears it once it has ended.
	 */
	protected Animation		m_arrow_animation;
	
	public ToggleGroupView (Context context)
    {
        super (context);
        init();
    }

    public ToggleGroupView (Context context, AttributeSet attrs)
    {
        super (context, attrs);
        init();
    }

    @TargetApi(11)
    public ToggleGroupView (Context context, AttributeSet attrs, int defStyle)
    {
        super (context, attrs, defStyle);
        init();
    }
    
    /**
     * Always returns false, so the edit-mode branch in onDraw never runs.
     */
    @Override
    public boolean isInEditMode()
    {
    	return false;
    }

    protected void init()
    {
    	final Resources res = getContext().getResources();
        final int arrow_width = Math.round(res.getDimension(R.dimen.tools_menu_arrow_width));
        final int arrow_height = Math.round(res.getDimension(R.dimen.tools_menu_arrow_height));

        m_arrow_rect = new RectF(0, 0, arrow_width, arrow_height);

        m_matrix = new Matrix();

        // Apex at the top centre and base along the bottom edge, giving an arrow that points up.
        final Path triangle = new Path();
        triangle.moveTo (0, arrow_height);
        triangle.lineTo (arrow_width / 2, 0);
        triangle.lineTo (arrow_width, arrow_height);
        triangle.lineTo (0, arrow_height);
        triangle.setFillType (Path.FillType.WINDING);

        final Paint paint = new Paint();
        paint.setAntiAlias (true);
        paint.setColor (res.getColor (R.color.dirty_white2));
        m_arrow = Bitmap.createBitmap(arrow_width, arrow_height, Bitmap.Config.ARGB_8888);
        
        final Canvas canvas = new Canvas(m_arrow);
        canvas.drawPath (triangle, paint);

        // Top padding equals the arrow height, so the children are laid out under the band where
        // the arrow is drawn.
        final int top_padding = arrow_height;
        setPadding (getPaddingLeft(), top_padding, getPaddingRight(), getPaddingBottom());
    }

    /**
     * Measured height minus the arrow band; for example, 120 measured with a 12 px arrow gives
     * 108.
     */
    public int getRealHeight()
    {
    	return (int)(getMeasuredHeight() - m_arrow_rect.height());
    }

    public int getArrowHeight()
    {
    	return (int)m_arrow_rect.height();
    }

    /**
     * Any requested orientation is replaced by horizontal, and final keeps subclasses from
     * changing that.
     */
    @Override
    final public void setOrientation (int orientation)
    {
        super.setOrientation (LinearLayout.HORIZONTAL);
    }
    
    // v == null -> убрать стрелку
    protected void setSelectedView(View v)
    {
    	// Three transitions: hide drops the arrow by its height under the old child, show raises
    	// it from that height to 0 under the new child, and move slides it sideways between the
    	// two centres. x is the child centre minus half the arrow width; a child spanning 100 to
    	// 200 with a 20 px arrow gives 140. When both views are null, no new animation is built.
    	if (v == null && m_selected_view != null) // скрыть
    	{
    		final float to_x = (m_selected_view.getLeft() + m_selected_view.getRight() - m_arrow_rect.width())/2.0f;
    		final TranslateAnimation hide = new TranslateAnimation(to_x, to_x, 0, m_arrow_rect.height());
    		m_arrow_animation = hide;
    	}
    	else if (v != null && m_selected_view == null) // показать
    	{
    		final float to_x = (v.getLeft() + v.getRight() - m_arrow_rect.width())/2.0f;
    		final TranslateAnimation show = new TranslateAnimation(to_x, to_x, m_arrow_rect.height(), 0);
    		m_arrow_animation = show;
    	}
    	else if (v != null && m_selected_view != null) // передвинуть
    	{
    		final float from_x = (m_selected_view.getLeft() + m_selected_view.getRight() - m_arrow_rect.width())/2.0f,
    					to_x = (v.getLeft() + v.getRight() - m_arrow_rect.width())/2.0f;
    		final TranslateAnimation move = new TranslateAnimation(from_x, to_x, 0, 0); // TODO а вообще переводить без анимации???
    		m_arrow_animation = move;
    	}
    	
    	if (m_arrow_animation != null)
    	{
    		m_arrow_animation.setDuration(300);
    		// The animation receives the arrow and container sizes before start, and its clock
    		// begins at the first getTransformation call in drawArrow.
    		m_arrow_animation.initialize((int)m_arrow_rect.width(), (int)m_arrow_rect.height(), getMeasuredWidth(), getMeasuredHeight());
    		m_arrow_animation.start();
    	}
    	
    	m_selected_view = v;
    	invalidate();
    }
    
    public View getSelectedView()
    {
    	return m_selected_view;
    }
    
    /**
     * Selects child and deselects every other child; if child is not among them, all are
     * deselected and the arrow is left as it is.
     */
    public void toggleView(View child)
    {
    	for (int i=0, count=getChildCount(); i<count; i++)
    	{
    		final View v = getChildAt(i);
    		
    		v.setSelected(v == child);
    		
    		if (v == child)
    			setSelectedView(child);
    	}
    	
    	invalidate();
    }
    
    /**
     * Marks every child selected and hides the arrow, since it has no single child to point at.
     */
    public void selectAll()
    {
    	for (int i=0, count=getChildCount(); i<count; i++)
    	{
    		final View v = getChildAt(i);
    		v.setSelected(true);
    	}
    	
    	setSelectedView(null);
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
    	if (isInEditMode())
    		m_selected_view = getChildAt(0);
    	
		// The animation check keeps a hide transition drawing even though m_selected_view is
		// already null.
		if (m_selected_view != null || m_arrow_animation != null)
    		drawArrow(canvas);
    		
    	super.onDraw(canvas);
    }
    
    protected void drawArrow(Canvas canvas)
    {
    	if (m_arrow_animation != null)
		{
			final Transformation transformation = new Transformation();	
			// The transformation holds only a translation, so the bitmap's top-left lands at the
			// animated x and y.
			m_arrow_animation.getTransformation(SystemClock.uptimeMillis(), transformation);
			final Matrix transform = transformation.getMatrix();
			m_matrix.set(transform);
			canvas.drawBitmap(m_arrow, m_matrix, null);
			
			// Invalidating on every frame keeps onDraw running until the animation finishes.
			invalidate();
			
			if (m_arrow_animation.hasEnded()) // установка в нужное состояние не нужна, раз анимация закончилась
			{
				m_arrow_animation = null;
				m_matrix.reset();
			}
		}
		else if (m_selected_view != null)
		{    			
			// At rest the arrow is centred on the child's layout bounds and shifted only
			// horizontally; m_matrix is the identity here, either new or reset after the last
			// animation.
			final int left = m_selected_view.getLeft(),
					  right = m_selected_view.getRight(),
					  arrow_left = (int)((left + right)/2 - m_arrow_rect.width()/2.0f);
			
			canvas.translate(arrow_left, 0);
			canvas.drawBitmap(m_arrow, m_matrix, null);
			canvas.translate(-arrow_left, 0);
		}
    }
}
