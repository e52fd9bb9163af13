/*
 * Lays out adapter-supplied item views in rows that wrap across the view's width, and scrolls them
 * vertically by finger drag. Touch moves on this view or on any item shift m_list_top and request
 * a new measure pass. onMeasure then builds rows above or below the visible range through
 * createRow, which fetches, measures, positions and registers views in m_items keyed by adapter
 * position. It parks rows that scrolled off through removeInvisibleRows. onDraw paints each
 * registered view at its stored ItemInfo box offset by the list top, and setAdapter must run
 * before the first measure pass.
 */
package com.sydetro.imagepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.FrameLayout;

@SuppressLint("NewApi") 
public class GalleryView extends FrameLayout implements View.OnTouchListener {

	/**
	 * Raw screen position of the previous move event; set to -1 on touch down so that the first
	 * move only records a position.
	 */
	protected float m_touch_x, 
					m_touch_y;

	/**
	 * Vertical offset of the content from the top of the view, positive when content is dragged
	 * down and a gap opens at the top; placement and drawing read the UI-thread copy.
	 */
	protected int m_list_top, 
				  m_list_top_UI_thread;

	/**
	 * Adapter positions bounding the visible rows; the last index is exclusive, one past the final
	 * item built.
	 */
	protected int m_first_visible_view_index, 
				  m_last_visible_view_index;

	protected int m_visible_items_count;

	protected int m_item_width, 
				  m_item_height;

	private int m_width, 
				m_height;

	/**
	 * Specs saved by the last onMeasure and reused to measure item views fetched from the adapter.
	 */
	protected int m_width_measure_spec, 
				  m_height_measure_spec;

	protected Adapter m_adapter;

	private long m_time;
	
	/**
	 * Top of the removed_views stack: removeInvisibleRows pushes parked views and createRow pops
	 * them for reuse.
	 */
	private int removed_views_pos = 0;

	/**
	 * Views currently placed, keyed by adapter position.
	 */
	private SparseArray<View> m_items = new SparseArray<View>();

	private View[] removed_views = new View[100];

	/**
	 * Parked views are hidden but stay attached, so a recycled view handed back by the adapter
	 * must not be added a second time.
	 */
	public void addView(View view) {
		if (view.getParent() != this) super.addView(view);
	}

	public void removeView(View view) {
		super.removeView(view);
	}

	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.GREEN);
		setOnTouchListener(this);
		m_list_top = 0;
		m_list_top_UI_thread = 0;
	}

	public void setAdapter(Adapter adapter) {
		m_adapter = adapter;
	}

	/**
	 * Builds one row from position, stepping by anchor (1 forward, -1 backward), until the
	 * accumulated width reaches max_row_width or the index leaves the list. Placed items are only
	 * repositioned; the others come from the adapter, reusing a parked view when there is one.
	 * Each item takes a 10px margin per side, so with a width of 480 and items 100 wide the widths
	 * run 120, 240, 360, 480 and the loop stops after four. The row returned holds the tallest
	 * item's height with margins and the number of items placed.
	 */
	private GalleryRow createRow(int position, int total_items_count, int max_row_width, int anchor, int x, int y) {
		int actual_row_width = x;

		int max_item_height = 0;
		int row_height = 0;
		int items_count = 0;

		GalleryRow row = null;

		while (actual_row_width < max_row_width 
			   && position > -1 
			   && position < total_items_count) {
			
			View item = m_items.get(position);
			
			if (item != null) {		
				position += anchor;
				items_count++;
				
				int w = item.getMeasuredWidth();
				int h = item.getMeasuredHeight();
			
				// A placed item brings its own row object, so rebuilding updates that row instead
				// of creating a new one.
				row = ((ItemInfo) item.getTag()).row;		
				setItemPosition(item, anchor, actual_row_width, y, w, h, row);
				
	           	FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) item.getLayoutParams();
	           	actual_row_width += p.leftMargin + w + p.rightMargin;
	           	if (p.topMargin + h + p.bottomMargin > max_item_height) {
	           		row_height = p.topMargin + h + p.bottomMargin;
	           		max_item_height = row_height;
	           	}
				
			} else {
				if (row == null) {
					row = new GalleryRow();
				}
				
				
				if(removed_views_pos > 0){
					
					item = removed_views[--removed_views_pos];
				}

				Log.d("", "!#1");
				item = m_adapter.getView(position, item, this);
				Log.d("", "!#2");
				
				// A null view advances the position but is not counted in the row's items.
				if (item == null) {
					position += anchor;
					continue;
				}
					
				measureChild(item, m_width_measure_spec, m_height_measure_spec);
	
	
				int w = item.getMeasuredWidth();
				int h = item.getMeasuredHeight();
	
				setItemPosition(item, anchor, actual_row_width, y, w, h, row);
	
				FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) item.getLayoutParams();
				actual_row_width += p.leftMargin + w + p.rightMargin;
				if (p.topMargin + h + p.bottomMargin > max_item_height) {
	        		row_height = p.topMargin + h + p.bottomMargin;
	        		max_item_height = row_height;
	        	}		
				addView(item);
				m_items.put(position, item);
				item.setOnTouchListener(this);
				
				position += anchor;
				items_count++;
			}
		}
		
		if (row == null) {
			row = new GalleryRow();
		}
		row.height = row_height;
		row.items_count = items_count;
		
		Log.d("", "###Removed_views count = "+ removed_views_pos);
		return row;
	}

	/**
	 * Sets 10px margins, then stores the item's box in its ItemInfo tag. With anchor 1, y is the
	 * row's top edge and the box hangs below it; otherwise y is the row's bottom edge and the box
	 * sits above it. The view is laid out at that box shifted by m_list_top_UI_thread.
	 */
	private void setItemPosition(View item, int anchor, int x, int y, int w,
								 int h, GalleryRow row) {

		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) item.getLayoutParams();
		p.bottomMargin = 10;
		p.topMargin = 10;
		p.rightMargin = 10;
		p.leftMargin = 10;

		

		ItemInfo rect = (ItemInfo) item.getTag();
		if (rect == null) {
			rect = new ItemInfo();
		}
		
		rect.left = p.leftMargin + x;
		rect.right = rect.left + w;

		if (anchor == 1) {
			rect.top = p.topMargin + y;
			rect.bottom = rect.top + h;

		} else {
			rect.bottom = y - p.bottomMargin;
			rect.top = rect.bottom - h;
		}

		rect.row = row;
		item.setTag(rect);
		item.setVisibility(View.VISIBLE);
		item.layout(rect.left, m_list_top_UI_thread + rect.top, rect.right,	m_list_top_UI_thread + rect.bottom);		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		m_width_measure_spec = widthMeasureSpec;
		m_height_measure_spec = heightMeasureSpec;
		
		m_width = getMeasuredWidth();
		m_height = getMeasuredHeight();
		
		int list_top = m_list_top;
		int items_count = m_adapter.getCount();
		int scroll_bar_width = getVerticalScrollbarWidth();
		
		int position = m_first_visible_view_index;
		
		int rows_height = 0;
		
		//fill the gap above the first visible item, then fill rows downwards
		GalleryRow row;
		// A positive list_top means content was dragged down and a gap opened at the top; rows are
		// built backwards from the item just before the first visible one until the gap is
		// covered or the first item is reached, then list_top is pulled back by their total
		// height and all rows are laid out downwards from the new first visible item.
		if (list_top > 0 && position > 0) {
			int p = position - 1;
			while ((list_top - rows_height) > 0 && p > -1) {
				// Stepping back by the row's item count moves p to the item before the row just
				// built.
				row = createRow(p, items_count, m_width - scroll_bar_width, -1, 0, rows_height);	
				p -= row.items_count;				
				rows_height += row.height;
			} 
			
			list_top -= rows_height;		
			m_first_visible_view_index = p + 1;
			position = m_first_visible_view_index;
			rows_height = 0;
		}
		
		// Adds rows downwards until they cover the view height. A row ending at or above the top
		// edge is folded into list_top and its views parked: with list_top -130 and a first row
		// 120 tall, list_top becomes -10, that row is removed, and building resumes at the next
		// position.
		while ((list_top + rows_height) < m_height && position < items_count) {	
			row = createRow(position, items_count, m_width - scroll_bar_width, 1, 0, rows_height);
			position += row.items_count;			
			rows_height += row.height;
			if ((list_top + rows_height) <= 0) {
				list_top += rows_height;
				rows_height = 0;
				removeInvisibleRows(KRemoveRowAtStart);
				m_first_visible_view_index = position;
			}
		}
				
		m_list_top_UI_thread = list_top;
		m_list_top = list_top;
			
		// If the previous pass reached further than this one, only the last row is parked in this
		// pass; otherwise the end index moves to where building stopped.
		if (m_last_visible_view_index - 1 > position) {
			Log.d("", "m_last_visible_view_index = " + m_last_visible_view_index + " position = " + position);
			removeInvisibleRows(KRemoveRowAtEnd);
		} else {
			m_last_visible_view_index = position;
		}	
	}
	
	/**
	 * Items are already laid out in setItemPosition during measuring, so this pass has nothing to
	 * place.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {	
	}

	/**
	 * Translates the canvas to each view's stored box plus the list top, draws the view, then
	 * undoes the translation so the next view starts from the origin.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		 
		startTimer();

		int items_count = m_items.size();
		for(int i=0; i<items_count; i++) {
			View v = m_items.get(m_items.keyAt(i));
			if (v != null) {
				ItemInfo r = (ItemInfo)v.getTag();
				canvas.translate(r.left, m_list_top_UI_thread + r.top);
				v.draw(canvas);
				canvas.translate(-r.left, -(m_list_top_UI_thread + r.top));
			}		
		}
		
		stopTimer();
	}

	/**
	 * Left empty so the framework does not draw the children; onDraw paints them instead.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		return false;
	}

	/**
	 * KAlignRow values match the anchor steps createRow takes, and the KRemoveRow values pick
	 * which end removeInvisibleRows trims.
	 */
	protected static final int KAlignRowAbove = -1;
	protected static final int KAlignRowBelow = 1;
	protected static final int KRemoveRowAtStart = 0;
	protected static final int KRemoveRowAtEnd = 1;

	/**
	 * Parks the whole row holding the first visible item, or the item just before the last index,
	 * taking the count from that item's row. Views are hidden and pushed onto removed_views, not
	 * detached. Only the end case moves its index, and the result is false when the boundary item
	 * is not placed.
	 */
	private boolean removeInvisibleRows(int remove_at) {
		boolean removed = false;

		if (remove_at == KRemoveRowAtStart) {

			View first = m_items.get(m_first_visible_view_index);
			if(first == null){
				Log.e("", "#Wrong first index = "+m_first_visible_view_index);
				return removed;
			}
			
			ItemInfo first_item_info = (ItemInfo) first.getTag();
			// Treats the first visible item as the start of its row, so the row covers that many
			// consecutive positions.
			for (int i = m_first_visible_view_index; i < m_first_visible_view_index + first_item_info.row.items_count; ++i) {
				View v = m_items.get(i);								
				m_items.remove(i);
				removed_views[removed_views_pos++] = v;
				v.setVisibility(View.GONE);
				removed = true;
			}

			
		} else {

			View last = m_items.get(m_last_visible_view_index - 1);
			if(last == null){
				Log.e("", "#Wrong last index = "+ (m_last_visible_view_index - 1));
				return removed;
			}
			ItemInfo last_item_info = (ItemInfo) last.getTag();
			for (int i = m_last_visible_view_index - 1; i > m_last_visible_view_index - 1 - last_item_info.row.items_count; --i) {
				View v = m_items.get(i);
				m_items.remove(i);
				removed_views[removed_views_pos++] = v;
				v.setVisibility(View.GONE);			
				removed = true;
			}
			
			m_last_visible_view_index -= last_item_info.row.items_count;
		}
		

		return removed;
	}

	/**
	 * Installed on this view and on every item, so a drag anywhere scrolls. Raw screen coordinates
	 * give the same distance whichever view sent the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = true; 
		float dy;

	    float x = event.getRawX();
	    float y = event.getRawY();
	    
	    switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN: {
	        	m_touch_x = m_touch_y = -1;
	            break;
	        }
	        case MotionEvent.ACTION_UP: {
	            break;
	        }
	        case MotionEvent.ACTION_MOVE: {
	        	dy = y - m_touch_y;
	        	if (m_touch_y >= 0) {
	        		// The sum is truncated to int, so sub-pixel parts of a move are dropped.
	        		m_list_top += dy;
	        	}
	        	Log.d("", "#list top = "+m_list_top+" m_touch_y = "+ m_touch_y);
	        	m_touch_x = x;
	        	m_touch_y = y;
	        	requestLayout();
	        	postInvalidate();
	            break;
	        }
	        default:
	        	consumed = false;
	    }
	    return consumed;
	}

	/**
	 * A translation with zero travel, used only for its timing: each frame sets m_list_top to a
	 * fraction of one third of the distance and requests layout. The duration equals the
	 * constructor argument in milliseconds, so 300 runs for 300 ms and ends with m_list_top at
	 * 100.
	 */
	private class TAnimation extends TranslateAnimation {
		private int distance;

		public TAnimation(int distance) {
			super(0.0f, 0.0f, 0.0f, 0.0f);
			this.distance = distance/3;
			setDuration(Math.abs(distance));
		}

		public void applyTransformation(float interpolatedTime, Transformation t) {
				m_list_top = (int)(distance * interpolatedTime); 
  				requestLayout();
		}
	}

	private static class GalleryRow {
		public int height;
		public int items_count;
	}

	/**
	 * Item box in content coordinates before the list-top offset, plus the row the item belongs
	 * to.
	 */
	private static class ItemInfo {
		public int left;
		public int right;
		public int bottom;
		public int top;
		public GalleryRow row;
	}
	
	
	private void startTimer(){
		m_time = System.currentTimeMillis();
	}
	
	/**
	 * Turns m_time into elapsed milliseconds and logs it with a method name taken from a fixed
	 * depth of the current stack trace.
	 */
	private void stopTimer(){
		m_time = System.currentTimeMillis() - m_time;
		Log.d("Execution time", "#GC_ "+ Thread.currentThread().getStackTrace()[3].getMethodName() + " time = " + m_time);
	}
	
}
