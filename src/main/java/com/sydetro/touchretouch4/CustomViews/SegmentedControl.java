/*
 * Draws a horizontal row of equal-width text buttons inside one rounded frame, where a tap selects
 * one segment and a press shades it. Each button is a SegmentedButton child, and buttons are
 * separated by thin vertical separator views, so child index i maps to button i/2. onSizeChanged
 * stores the size and builds the frame rect, and the selection and press shapes are computed from
 * that size and the button count. dispatchDraw paints the frame, the selection and the press
 * shading before the children, so the text stays on top. A click updates the selected index,
 * rebuilds its shape and notifies the optional listener.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydetro.touchretouch4.R;

public class SegmentedControl extends LinearLayout implements View.OnClickListener
{
    // listeners
    private OnSegmentedButtonClickListener m_listener;
    
    // sizes
	private int    m_border_width,
			       m_border_padding;
    /**
     * Corner radius in pixels (4 dp), also used to shorten the square filler rects of the end
     * segments so their outer corners stay rounded.
     */
    private float  m_rounded_coef, // коэф скругления
    			   m_width,
    			   m_height;
	
	/**
	 * m_buttons_count counts buttons only, not separators, and divides m_width into equal
	 * segments.
	 */
	private int    m_buttons_count,
	               m_selected_button_index;
	
	// парамеры рисования
	private Paint  m_paint,
	               m_border_paint,
	               m_selected_paint,
	               m_highlighted_paint;
    /**
     * m_rect is the whole frame. Each of the selection and press states is drawn as a rounded rect
     * plus an optional square rect (the *2 fields) that squares off the corners facing
     * neighbouring segments. A null *2 field means no filler, and a null m_highlighted_rect means
     * nothing is pressed.
     */
    private RectF  m_rect, m_selected_rect, m_selected_rect2, m_highlighted_rect, m_highlighted_rect2;
    
    public SegmentedControl(Context context)
    {
        super(context);
		
        init(context);
    }
    
    public SegmentedControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
		
        init(context);
    }
    
    private void init(Context c)
    {
    	setOrientation(LinearLayout.HORIZONTAL); // принудительно (по идее это всегда будет горизонтальная)
    	
    	m_buttons_count = 0;
    	m_selected_button_index = 0;

    	// Border width and inset are 1 dp each, truncated to whole pixels; on a screen with
    	// density 2.0 both become 2 px.
    	m_border_width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
    	m_border_padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
    	m_rounded_coef = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    	
    	m_paint = new Paint();
    	m_paint.setAntiAlias(true);
    	m_paint.setStyle(Paint.Style.FILL);
    	m_paint.setColor(getResources().getColor(R.color.dark_jungle_green_exp));
    	
    	m_border_paint = new Paint();
    	m_border_paint.setAntiAlias(true);
    	m_border_paint.setStyle(Paint.Style.STROKE);
    	m_border_paint.setStrokeWidth(m_border_width);
    	m_border_paint.setColor(getResources().getColor(R.color.blue_zodiac));
    	
    	m_selected_paint = new Paint();
    	m_selected_paint.setAntiAlias(true);
    	m_selected_paint.setStyle(Paint.Style.FILL);
    	m_selected_paint.setColor(getResources().getColor(R.color.blue_zodiac));
    	
    	m_highlighted_paint = new Paint();
    	m_highlighted_paint.setAntiAlias(true);
    	m_highlighted_paint.setStyle(Paint.Style.FILL);
    	m_highlighted_paint.setColor(getResources().getColor(R.color.black_pearl));
    	
    	// These two placeholder buttons stay until initButtons replaces them.
    	addButton(c, "test");
    	addButton(c, "only");
    }
    
    private void addButton(Context c, String text)
    {
    	// A separator goes before every button but the first, so the children alternate button,
    	// separator, button; getPressedButtonIndex relies on this.
    	if (m_buttons_count > 0)
    		addSeparator(c);
    	
    	SegmentedButton v = new SegmentedButton(c);    	
    	// Zero width with weight 1 gives every button an equal share of the width, which matches
    	// the segment_width used for the drawn rects.
    	LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, (float)1);
    	
    	v.setLayoutParams(lp);
    	v.setOnClickListener(this);
    	v.addView(addTextView(c, text));    					
		// Press state drives the shaded rect: pressing computes it for this button's index
		// (initHighlightedRect redraws), and releasing clears both rects and redraws.
		v.setOnDrawableStateChangedListener(new SegmentedButton.OnDrawableStateChangedListener()
		{
			@Override
			public void OnDrawableStateChanged(View view, boolean is_pressed)
			{
				if (is_pressed)
					initHighlightedRect(getPressedButtonIndex(view));
				else
				{
					m_highlighted_rect = null;
					m_highlighted_rect2 = null;
					invalidate();
				}
			}
		});
		
    	addView(v);
    	
    	m_buttons_count++;
    }
    
    private TextView addTextView(Context c, String text)
    {
    	TextView txt = new TextView(c);
		
		txt.setTextSize(12); // TODO БРАТЬ ИЗ СТИЛЯ!!!
		txt.setTextColor(getResources().getColorStateList(R.color.button_segm_text_color));
		txt.setText(text);
		txt.setGravity(Gravity.CENTER);
		
		return txt;
    }
    
    private void addSeparator(Context c)
    {
    	View v = new View(c);
    	// The separator is as wide as the border line and is kept off the frame by the border
    	// padding at its top and bottom.
    	LayoutParams lp = new LayoutParams(m_border_width, LayoutParams.MATCH_PARENT);
    	    	
    	lp.gravity = Gravity.CENTER_VERTICAL;
    	lp.setMargins(0, m_border_padding, 0, m_border_padding);
    	
    	v.setLayoutParams(lp);
    	v.setBackgroundColor(getResources().getColor(R.color.blue_zodiac)); // TODO БРАТЬ ЕЕ ИЗ СТИЛЕЙ?
    	
    	addView(v);
    }
    
    public void initButtons(String[] buttons_text)
    {
    	// Removes buttons and separators and resets both counters, so index 0 is selected again;
    	// the selection rect is not rebuilt here, only in onSizeChanged, onClick or setSelected.
    	removeAllViews();
    	
    	m_buttons_count = 0;
    	m_selected_button_index = 0;
    	
    	for (int i=0; i<buttons_text.length; i++)
    		addButton(getContext(), buttons_text[i]);
    }
        
    /**
     * Builds the selection shape for a segment: a rounded rect inset by the border padding and,
     * when there is more than one button, a square rect over the inner corners. Middle segments
     * get a full-width filler. The last segment's filler stops the rounding radius short of its
     * right edge, and the first segment's filler starts the rounding radius in from its left edge.
     * A single button uses only the rounded rect.
     */
    private void initSelectedRect(int index)
    {
    	// For example, with a width of 300, 3 buttons and a padding of 1, segment_width is 100,
    	// and index 1 gives a rounded rect from 101 to 199 plus a square rect from 100 to 200, so
    	// the middle segment has square ends.
    	float segment_width = m_width / m_buttons_count;
    	// Cleared first so that a filler left from an earlier index never survives when none of
    	// the cases below applies.
    	m_selected_rect2 = null;
    	
    	// выделенная закругленная
    	m_selected_rect = new RectF(0 + m_border_padding + index*segment_width,
                                    0 + m_border_padding, 
                                    index*segment_width + segment_width - m_border_padding,
                                    m_height-m_border_padding);
    	 	    
    	// выделенная простая, между скругленными
    	if (index > 0 && index < (m_buttons_count-1))
    		m_selected_rect2 = new RectF(0 + index*segment_width,
					                     0 + m_border_padding, 
					                     index*segment_width + segment_width,
					                     m_height-m_border_padding);
    	
    	// выделенная простая левая, самая последняя
    	if (index == (m_buttons_count-1) && m_buttons_count > 1)
    		m_selected_rect2 = new RectF(0 + index*segment_width,
	                                     0 + m_border_padding, 
	                                     index*segment_width + segment_width - m_border_padding - m_rounded_coef,
	                                     m_height-m_border_padding);
    	
    	// выделенная простая правая, самая первая
    	if (index == 0 && m_buttons_count > 1)
    		m_selected_rect2 = new RectF(0 + m_border_padding + index*segment_width + m_rounded_coef,
    				                     0 + m_border_padding, 
    				                     index*segment_width + segment_width,
    				                     m_height-m_border_padding);
    }
    
    /**
     * Uses the same geometry as initSelectedRect for the pressed segment, stored in the
     * highlighted rects, and redraws by itself because it is called from the press callback.
     */
    private void initHighlightedRect(int index)
    {
    	float segment_width = m_width / m_buttons_count;
    	m_highlighted_rect2 = null;
    	
    	// выделяемая закругленная
    	m_highlighted_rect = new RectF(0 + m_border_padding + index*segment_width,
                                        0 + m_border_padding, 
                                        index*segment_width + segment_width - m_border_padding,
                                        m_height-m_border_padding);
    	 	    
    	// выделяемая простая, между скругленными
    	if (index > 0 && index < (m_buttons_count-1))
    		m_highlighted_rect2 = new RectF(0 + index*segment_width,
    					                    0 + m_border_padding, 
    					                    index*segment_width + segment_width,
    					                    m_height-m_border_padding);
    	
    	// выделяемая простая левая, самая последняя
    	if (index == (m_buttons_count-1) && m_buttons_count > 1)
    		m_highlighted_rect2 = new RectF(0 + index*segment_width,
    			                            0 + m_border_padding, 
    			                            index*segment_width + segment_width - m_border_padding - m_rounded_coef,
    			                            m_height-m_border_padding);
    	
    	// выделяемая простая правая, самая первая
    	if (index == 0 && m_buttons_count > 1)
    		m_highlighted_rect2 = new RectF(0 + m_border_padding + index*segment_width + m_rounded_coef,
    				                        0 + m_border_padding, 
    				                        index*segment_width + segment_width,
    				                        m_height-m_border_padding);
    	
    	invalidate();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
    	super.onSizeChanged(w, h, oldw, oldh);
    	
    	m_width = w;
    	m_height = h;
    	
    	// The frame is inset by the border padding, which equals the stroke width, so the stroke
    	// (centred on the rect edge) stays inside the view bounds.
    	m_rect = new RectF(0 + m_border_padding, 
    	                   0 + m_border_padding, 
    	                   w - m_border_padding,
    	                   h - m_border_padding);
    	
    	// The selection geometry depends on the size, so it is rebuilt here; before the first size
    	// change m_width is 0.
    	initSelectedRect(m_selected_button_index);
    }
    
    /**
     * Order matters: the background fill, the border, the selection, the press shading and then
     * the children, so each layer paints over the one before and the button text ends up on top.
     */
    protected void dispatchDraw(Canvas canvas)
    {
    	canvas.drawRoundRect(m_rect, m_rounded_coef, m_rounded_coef, m_paint);
    	canvas.drawRoundRect(m_rect, m_rounded_coef, m_rounded_coef, m_border_paint);
    	
    	canvas.drawRoundRect(m_selected_rect, m_rounded_coef, m_rounded_coef, m_selected_paint);
    	if (m_selected_rect2 != null)
    		canvas.drawRect(m_selected_rect2, m_selected_paint);
    	
    	if (m_highlighted_rect != null)
    		canvas.drawRoundRect(m_highlighted_rect, m_rounded_coef, m_rounded_coef, m_highlighted_paint);
    	if (m_highlighted_rect2 != null)
    		canvas.drawRect(m_highlighted_rect2, m_highlighted_paint);
    	    	
    	super.dispatchDraw(canvas); // рисуем кнопки ихние итп
    }

	@Override
	public void onClick(View v)
	{
		m_selected_button_index = getPressedButtonIndex(v);        
        initSelectedRect(m_selected_button_index);
        
        // The listener gets the button index, not the child index.
        if (m_listener != null)
			m_listener.onSegmentedButtonClickListener(v, getPressedButtonIndex(v));
        
        invalidate();
	}
	
	// вычисление нажатой кнопки
	private int getPressedButtonIndex(View v)
	{
		// Returns the matching child position halved: with children button0, sep, button1, sep,
		// button2, the view at child 4 gives 2. A view that is not a child yields 0.
		int index = 0;
		for (int i=0; i<getChildCount(); i++)
		{
			if (getChildAt(i) == v)
				index = i/2; // кнопки чередуются с разделителями
		}
		
		return index;
	}

	public interface OnSegmentedButtonClickListener
	{        
		abstract void onSegmentedButtonClickListener(View v, int index);
	}
	
	public void setOnSegmentedButtonClickListener(OnSegmentedButtonClickListener listener)
	{
		m_listener = listener;
	}
	
	/**
	 * Takes a button index and moves the selection without notifying the listener, unlike onClick.
	 */
	public void setSelected(int index)
	{
		m_selected_button_index = index;        
        initSelectedRect(m_selected_button_index);
        invalidate();
	}
	
	public int getSelected()
	{
		return m_selected_button_index;
	}
	
// --------------------------------------------------------------------------------------------------------------
// --------------------------------------------------------------------------------------------------------------
// --------------------------------------------------------------------------------------------------------------
    static final class SegmentedButton extends FrameLayout
    {
    	/**
    	 * Notified on every drawable state change with the current pressed flag; SegmentedControl
    	 * uses it to show press shading.
    	 */
    	private OnDrawableStateChangedListener m_listener;
    	
    	public SegmentedButton(Context context)
        {
    		super(context);
        }
    	
    	 public SegmentedButton(Context context, AttributeSet attrs)
         {
    		super(context, attrs);
         }
    	 
    	 public SegmentedButton(Context context, AttributeSet attrs, int defStyle)
         {
    		super(context, attrs, defStyle);
         }
    	
    	/**
    	 * Runs on any drawable state change, such as pressed or focused, so the listener can be
    	 * called several times with the same flag.
    	 */
    	@Override
    	protected void drawableStateChanged()
    	{
    		super.drawableStateChanged();
    		
    		if (m_listener != null)
    			m_listener.OnDrawableStateChanged(this, isPressed());
    	}
    	
    	public void setOnDrawableStateChangedListener(OnDrawableStateChangedListener listener)
    	{
    		m_listener = listener;
    	}
    	
    	public static interface OnDrawableStateChangedListener
    	{
    		public void OnDrawableStateChanged(View view, boolean is_pressed);
    	}
    }
}
