/*
 * Arrow x is the child's screen x minus this view's screen x, plus half the difference between the
 * child width and the arrow width. This stays correct when the child sits inside nested
 * containers, where getLeft is relative to another parent. Selection is applied across both
 * panels, and the 300 ms show, hide and move transitions and the per-frame redraw work as in
 * ToggleGroupView. deselectView hides the arrow through the hide transition.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
* ToggleGroupView, but using child's on-screen location for the arrow position and animation.
* The toggled views live in the panels of a CustomPanelSwitcher that is the first child.
*/
public class ToggleGroupView2 extends ToggleGroupView
{
    public ToggleGroupView2(Context context)
    {
        super (context);
        init();
    }

    public ToggleGroupView2(Context context, AttributeSet attrs)
    {
        super (context, attrs);
        init();
    }

    @TargetApi(11)
    public ToggleGroupView2(Context context, AttributeSet attrs, int defStyle)
    {
        super (context, attrs, defStyle);
        init();
    }

    @Override
    protected void setSelectedView(View v)
    {
    	// For example, with this view at screen x 10, a 100 px wide child at screen x 110 and a 20
    	// px arrow, x = 100 + 40 = 140.
    	if (v == null && m_selected_view != null) // скрыть
    	{
    		final int[] button_pos = new int[2];
    		final int[] container_pos = new int[2];
    		
    		m_selected_view.getLocationOnScreen(button_pos);
    		getLocationOnScreen(container_pos);
    		
    		final float to_x = button_pos[0] - container_pos[0] + (m_selected_view.getWidth() - m_arrow_rect.width()) / 2.0f;
    		final TranslateAnimation hide = new TranslateAnimation(to_x, to_x, 0, m_arrow_rect.height());
    		m_arrow_animation = hide;
    	}
    	else if (v != null && m_selected_view == null) // показать
    	{
    		final int[] button_pos = new int[2];
    		final int[] container_pos = new int[2];
    		
    		v.getLocationOnScreen(button_pos);
    		getLocationOnScreen(container_pos);
    		
    		final float to_x = button_pos[0] - container_pos[0] + (v.getWidth() - m_arrow_rect.width()) / 2.0f;
    		final TranslateAnimation show = new TranslateAnimation(to_x, to_x, m_arrow_rect.height(), 0);
    		m_arrow_animation = show;
    	}
    	else if (v != null && m_selected_view != null) // передвинуть
    	{
    		final int[] button_pos = new int[2];
    		final int[] container_pos = new int[2];
    		final int[] new_button_pos = new int[2];
    		
    		m_selected_view.getLocationOnScreen(button_pos);
    		getLocationOnScreen(container_pos);
    		v.getLocationOnScreen(new_button_pos);
    		
    		final float from_x = button_pos[0] - container_pos[0] + (m_selected_view.getWidth() - m_arrow_rect.width()) / 2.0f,
    					to_x = new_button_pos[0] - container_pos[0] + (v.getWidth() - m_arrow_rect.width()) / 2.0f;
    		final TranslateAnimation move = new TranslateAnimation(from_x, to_x, 0, 0); // TODO а вообще переводить без анимации???
    		m_arrow_animation = move;
    	}
    	
    	if (m_arrow_animation != null)
    	{
    		m_arrow_animation.setDuration(300);
    		// The same sizing and start as in the parent class, so the arrow appears on the next
    		// draw.
    		m_arrow_animation.initialize((int)m_arrow_rect.width(), (int)m_arrow_rect.height(), getMeasuredWidth(), getMeasuredHeight());
    		m_arrow_animation.start();
    	}
    	
    	m_selected_view = v;
    	invalidate();
    }
    
    @Override
    public void toggleView(View child)
    {
    	// If there are no children, or the first child is some other view, no selection changes
    	// and only a redraw happens.
    	if (getChildCount() > 0)
    	{
    		final View parent = getChildAt(0);
    		
    		if (parent instanceof CustomPanelSwitcher)
    		{
    			final ViewGroup left_panel = (ViewGroup) ((CustomPanelSwitcher)parent).getLeftPanel(),
    					        right_panel = (ViewGroup) ((CustomPanelSwitcher)parent).getRightPanel();
    			
    			// Both panels are scanned, so the child is selected in whichever panel holds it
    			// and every other child in both panels is deselected.
    			setSelected(left_panel, child);
    			setSelected(right_panel, child);
    		}
    	}
    	
    	invalidate();
    }
    
    /**
     * Deselects every direct child of parent except child, and starts the arrow transition when
     * child is found.
     */
    private void setSelected(ViewGroup parent, View child)
    {
    	for (int i=0, count=parent.getChildCount(); i<count; i++)
    	{
    		final View v = parent.getChildAt(i);
    		
    		v.setSelected(v == child);
    		
    		if (v == child)
    			setSelectedView(child);
    	}
    }
    
    protected void drawArrow(Canvas canvas)
    {
    	if (m_arrow_animation != null)
		{
			final Transformation transformation = new Transformation();	
			m_arrow_animation.getTransformation(SystemClock.uptimeMillis(), transformation);
			final Matrix transform = transformation.getMatrix();
			m_matrix.set(transform);
			canvas.drawBitmap(m_arrow, m_matrix, null);
			
			invalidate();
			
			if (m_arrow_animation.hasEnded()) // установка в нужное состояние не нужна, раз анимация закончилась
			{
				m_arrow_animation = null;
				m_matrix.reset();
			}
		}
    	else if (m_selected_view != null)
    	{
            // Positions are read again on each draw, so the arrow reflects where the child is on
            // screen at that draw.
            final int[] button_pos = new int[2];
            final int[] container_pos = new int[2];

            m_selected_view.getLocationOnScreen(button_pos);
            getLocationOnScreen(container_pos);

            final int left = button_pos[0] - container_pos[0],
                      right = button_pos[0] - container_pos[0] + m_selected_view.getWidth(),
                      arrow_left = (int)((left + right)/2 - m_arrow_rect.width()/2.0f);
               
            canvas.translate(arrow_left, 0);
            canvas.drawBitmap(m_arrow, m_matrix, null);
            canvas.translate(-arrow_left, 0);
        }
    }
    
    /**
     * Hides the arrow with the hide transition but leaves the children's selected flags unchanged.
     */
    public void deselectView() {
    	setSelectedView(null);
    }
}
