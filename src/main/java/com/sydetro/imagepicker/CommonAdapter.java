/*
 * Shared base for grid adapters. It holds the cache manager, an ImageLoader built on it, and the
 * thumbnail and column sizes that measureThumbSize derives from the screen width. Subclasses call
 * setThumbSize to pick one of three sizes, which remeasures and tells the loader how many items
 * fit on screen. They record each inflated view through registerCreatedView.
 */
package com.sydetro.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.BaseAdapter;

import com.sydetro.touchretouch4.R;

import java.util.ArrayList;

public abstract class CommonAdapter extends BaseAdapter
{
	/**
	 * Loaded once from the first adapter's activity, then shared by every adapter.
	 */
	public static Drawable NO_IMAGE;

	protected final ArrayList<View> m_created_views;
	protected final CacheManager m_cache_manager;
	protected final ImageLoader m_loader;
	protected final Context m_context;

	protected int m_columns_count;
	protected int m_thumb_max_width;
	protected int m_thumb_max_height;
	protected int m_thumb_size;

	public CommonAdapter(Activity activity, CacheManager cache_manager)
	{
		m_context = activity;
		m_cache_manager = cache_manager;
		m_created_views = new ArrayList<View>();

		m_loader = new ImageLoader(activity, cache_manager);
		//try load default image
		if(NO_IMAGE == null)
			NO_IMAGE  = activity.getResources().getDrawable(R.drawable.image_picker_no_thumb);
	}
	
	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public final long getItemId(int position)
	{
		return 0;
	}
	
	public void setThumbSize(int size)
	{
		// Any size other than 0, 1 or 2 becomes 0.
		switch(size)
		{
			case 0:
			case 1:
			case 2:
				m_thumb_size = size;
				break;
			default:
				m_thumb_size = 0;
				break;
		}
		measureThumbSize();
	}
	
	public int getThumbSize()
	{
		return m_thumb_size;
	}
	
	public int getThumbMaxWidth()
	{
		return m_thumb_max_width;
	}

	public int getThumbMaxHeight()
	{
		return m_thumb_max_height;
	}
	
	public int getColumnsCount()
	{
		return m_columns_count;
	}
	
	public void measureThumbSize()
	{
		int min_num_columns = ColumnsCount.get(m_context, m_thumb_size);
		Resources res = m_context.getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		float h_spacing = res.getDimension(R.dimen.albums_horizontal_spacing);
		// Example with a 1080 x 1920 screen, 8 px spacing and 3 minimum columns: spacing is 32 and
		// width is floor(1048 / 3) = 349. Columns are 1080 / 349 = 3 in integer division. Free
		// space is 1080 - 3 * 357 - 8 = 1, which adds floor(1 / 3) = 0, so cells are 349 square
		// and items_count is (int)(3 * 1920 / 349.0) = 16.
		float spacing = h_spacing * (min_num_columns + 1);
		m_thumb_max_width = (int)Math.floor((metrics.widthPixels - spacing) / min_num_columns);
		m_columns_count = (int)Math.floor((metrics.widthPixels / m_thumb_max_width));
		
		float free_space = metrics.widthPixels - (m_columns_count * (m_thumb_max_width + h_spacing)) - h_spacing;
		m_thumb_max_width += (int)Math.floor(free_space / m_columns_count);
		m_thumb_max_height = m_thumb_max_width;

		int items_count = (int)(m_columns_count * ((float)metrics.heightPixels / m_thumb_max_height));
		m_loader.setVisibleItemsCount(items_count);
	}

	protected void registerCreatedView(View v)
	{
		m_created_views.add(v);
	}
	
	public ArrayList<View> getCreatedViews()
	{
		return m_created_views;
	}
	
	public final void runThread()
	{
		m_loader.runThread();
	}
	
	public final void stopThread()
	{
		m_loader.stopThread();
	}
	
	public final void clear()
	{
		m_loader.clear();
	}
	
	public void releaseResources()
	{
		// Stops the loader thread before its queue is cleared.
		stopThread();
		clear();
	}
}
