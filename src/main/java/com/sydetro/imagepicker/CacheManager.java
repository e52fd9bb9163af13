/*
 * Tracks decoded bitmaps and the ImageViews that show them, so memory can be reclaimed from
 * bitmaps that no view still displays. Views and drawables are linked through two maps that point
 * at the same pooled MutablePair, which lists every view sharing a drawable. setImageDrawable
 * keeps both maps in step and pushes each bound bitmap drawable onto a usage list. Each
 * bitmap-creating method first calls freeMemoryIfNeeded, which pops entries from that list and
 * releases those no longer bound, and turns an OutOfMemoryError into a RuntimeException. Memory
 * use is measured against the app's memory class.
 */
package com.sydetro.imagepicker;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.sydetro.photoeditor.SystemOperations;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

public class CacheManager 
{
	/**
	 * Guards both binding maps and m_recently_used. The synchronized methods lock the instance
	 * instead, so these are two separate locks.
	 */
	private final Object sync_obj = new Object();
	private UsageAwareList<BitmapDrawable> m_recently_used;
	/**
	 * Both maps share MutablePair objects: a view maps to the pair of the drawable it shows, the
	 * drawable maps to that same pair, and the pair's views list holds each view showing it.
	 */
	private HashMap<View, MutablePair> m_view_drawable_binding;
	private HashMap<Drawable, MutablePair> m_drawable_view_binding;
	
	private Set<SoftReference<Bitmap>> m_reusable_bitmaps;
	
	private int m_mem_class;
	
	CacheManager(Context context)
	{
		m_recently_used = new UsageAwareList<BitmapDrawable>(100);
		m_view_drawable_binding = new HashMap<View, MutablePair>();
		m_drawable_view_binding = new HashMap<Drawable, MutablePair>();
		
		if(isPreHoneycomb() == false)
			m_reusable_bitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
		
		ActivityManager activity_manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// The per-app heap budget in megabytes, used below as the memory limit.
		m_mem_class = activity_manager.getMemoryClass();
	}

	
	public static final boolean isPreHoneycomb()
	{
		return true;
	}
	
	private double getAvailableMemory() 
	{
		// The byte counts are divided as longs, so both values are whole megabytes before they
		// become doubles.
		double allocated = Runtime.getRuntime().totalMemory() / (1024 * 1024);
		double free = Runtime.getRuntime().freeMemory() / (1024 * 1024);
		double used = allocated - free;
		double max = m_mem_class;
		return max - used;
	}

	private double getMaxMemory()
	{
		return m_mem_class;
	}

	/**
	 * Gives the fraction of the memory class in use. With a 64 MB class and 40 MB used, available
	 * is 24 and the result is 1 - 24/64 = 0.625. It goes above 1 once used memory passes the
	 * memory class.
	 */
	public synchronized float getMemoryUsagePercent() 
	{
		double available = getAvailableMemory();
		double max = getMaxMemory();
		return (float)(1d - available / max);
	}
	
	public void clearCache()
	{
		synchronized(sync_obj)
		{
			// Recycles every listed bitmap, then every bitmap still bound to a view, and then
			// drops all bindings.
			for(BitmapDrawable cache : m_recently_used)
			{
				removeDrawable(cache);
				recycleBitmap(cache.getBitmap());
			}
			m_recently_used.clear();
			
			if(m_drawable_view_binding.isEmpty() == false)
			{
				for(Drawable d : m_drawable_view_binding.keySet())
				{
					if(d instanceof BitmapDrawable)
					{
						final Bitmap b = ((BitmapDrawable)d).getBitmap();
						if(b != null)
						{
							synchronized(b)
							{
								b.recycle();
							}
						}
					}
				}
			}
			m_view_drawable_binding.clear();
			m_drawable_view_binding.clear();
		}
	}

	public synchronized Bitmap decodeFile(String full_path)
	{
		return decodeFile(full_path, null);
	}
	
	public synchronized Bitmap decodeFile(String full_path, BitmapFactory.Options opts)
	{
		freeMemoryIfNeeded();

		// Makes room before decoding. On an OutOfMemoryError it frees memory again and rethrows a
		// RuntimeException, so callers get an unchecked exception instead of an Error.
		try
		{
			return BitmapFactory.decodeFile(full_path, opts);
		}
		catch(OutOfMemoryError e)
		{
			e.printStackTrace();
			SystemOperations.e("decodeFile " + e);
			freeMemoryIfNeeded();
			throw new RuntimeException("OutOfMemoryError");
		}
	}

	/**
	 * Same pattern as decodeFile: reclaim memory, create the bitmap, and convert an
	 * OutOfMemoryError.
	 */
	public synchronized Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight)
	{
		freeMemoryIfNeeded();

		try
		{
			return Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
		}
		catch(OutOfMemoryError e)
		{
			e.printStackTrace();
			SystemOperations.e("createScaledBitmap " + e);
			freeMemoryIfNeeded();
			throw new RuntimeException("OutOfMemoryError");
		}
	}

	public synchronized Bitmap createCroppedBitmap(Bitmap source, int x, int y, int width, int height)
	{
		freeMemoryIfNeeded();

		try
		{
			return Bitmap.createBitmap(source, x, y, width, height);
		}
		catch(OutOfMemoryError e)
		{
			e.printStackTrace();
			SystemOperations.e("createCroppedBitmap " + e);
			freeMemoryIfNeeded();
			throw new RuntimeException("OutOfMemoryError");
		}
	}

	public synchronized Bitmap createBitmap(int[] colors, int width, int height)
	{
		freeMemoryIfNeeded();

		try
		{
			return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
		}
		catch(OutOfMemoryError e)
		{
			e.printStackTrace();
			SystemOperations.e("createBitmap " + e);
			freeMemoryIfNeeded();
			throw new RuntimeException("OutOfMemoryError");
		}
	}

	/**
	 * Null is ignored; a non-null drawable is pushed onto the usage list without being bound to
	 * any view.
	 */
	public void setRecentlyUsed(BitmapDrawable cache)
	{
		if(cache != null)
		{
			synchronized(sync_obj)
			{
				m_recently_used.push(cache);
			}
		}
	}
	
	/**
	 * Evicts least recently used drawables while usage is above 50%. Below 70% one bitmap is freed
	 * and the loop stops; at 70% or above bitmaps keep being recycled until usage drops or the
	 * list holds only drawables still in use.
	 */
	protected void freeMemoryIfNeeded()
	{
		final float memory_limit = 0.5f;
		final float critical_limit = 0.7f;

		double mem_used = getMemoryUsagePercent();
		int used_count = 0;
		while(mem_used > memory_limit)
		{
			BitmapDrawable cache;
			synchronized(sync_obj)
			{
				if(m_recently_used.isEmpty())
					return;

				cache = m_recently_used.pop();
				// A drawable still bound to a view is pushed back and skipped; once every entry
				// left has been skipped, nothing more can be freed.
				if(isDrawableUsed(cache))
				{
					// Still shown somewhere, keep it
					m_recently_used.push(cache);
					if(++used_count >= m_recently_used.size())
						return;
					mem_used = getMemoryUsagePercent();
					continue;
				}
				removeDrawable(cache);
			}
			
			// Between the two limits, for example at 0.62, one unbound bitmap goes through
			// freeBitmap and the loop ends. At 0.7 or above, for example 0.8, the bitmap is
			// recycled and usage is measured again.
			if(mem_used < critical_limit)
			{
				freeBitmap(cache.getBitmap());
				break;
			}

			recycleBitmap(cache.getBitmap());
			
			mem_used = getMemoryUsagePercent();
		}
	}
	
	
	public void setImageDrawable(ImageView v, Drawable d)
	{
		if(v == null)
			throw new RuntimeException("NullPointerException");

		// Null or a non-bitmap drawable only unbinds the view. If the view was bound, it leaves
		// its pair, the pair is freed when this was its last view, and the view is cleared to no
		// drawable; d itself is not applied.
		if(d == null || (d instanceof BitmapDrawable) == false)
		{
			synchronized(sync_obj)
			{
				MutablePair pair = m_view_drawable_binding.get(v);
				if(pair != null)
				{
					if(pair.views.size() > 1)
					{
						pair.views.remove(v);
						m_view_drawable_binding.remove(v);
					}
					else
					{
						m_view_drawable_binding.remove(v);
						m_drawable_view_binding.remove(pair.drawable);
						MutablePair.free(pair);
					}
					v.setImageDrawable(null);
				}
			}
			return;
		}

		synchronized(sync_obj)
		{
			MutablePair pair = m_view_drawable_binding.get(v);
			// An unbound view joins the pair of a drawable that other views already show, or gets
			// a fresh pair.
			if(pair == null)
			{
				pair = m_drawable_view_binding.get(d);
				if(pair == null)
				{
					pair = MutablePair.get(v, d);
				}
				else
				{
					if(pair.drawable != d)
						throw new RuntimeException("Pair.d != d");
					pair.views.add(v);
					m_view_drawable_binding.put(v, pair);
				}
			}
			else
			{
				// The view shared its old drawable with other views, so it leaves that pair and
				// joins or creates the pair for d.
				if(pair.views.size() > 1)
				{
					pair.views.remove(v);
					pair = m_drawable_view_binding.get(d);
					if(pair == null)
					{
						pair = MutablePair.get(v, d);
					}
					else
					{
						if(pair.drawable != d)
							throw new RuntimeException("Pair.d != d");
						pair.views.add(v);
						m_view_drawable_binding.put(v, pair);
					}
				}
				else
				{
					// The view was the only user, so the old drawable's entry is dropped and its pair
					// is reused for the new drawable, or freed when other views show it already.
					Drawable old = pair.drawable;
					m_drawable_view_binding.remove(old);
					MutablePair shown = m_drawable_view_binding.get(d);
					if(shown == null)
					{
						pair.drawable = d;
					}
					else
					{
						MutablePair.free(pair);
						pair = shown;
						pair.views.add(v);
					}
				}
			}
			
			// Every branch above must end with pair describing d; both maps are then pointed at
			// it.
			if(d != pair.drawable)
				throw new RuntimeException("Pair.d != d");
	
			m_view_drawable_binding.put(v, pair);
			m_drawable_view_binding.put(d, pair);
			
			// Each bind pushes d onto the usage list again.
			if(pair.drawable instanceof BitmapDrawable)
				m_recently_used.push((BitmapDrawable)d);
	
			v.setImageDrawable(d);
		}
	}

	public boolean isDrawableUsed(Drawable d)
	{
		synchronized(sync_obj)
		{
			return (m_drawable_view_binding.get(d) != null);
		}
	}
	
	/**
	 * Unbinds every view showing the drawable, removes it from the usage list and returns its pair
	 * to the pool; a null or unknown drawable is ignored.
	 */
	private void removeDrawable(Drawable drawable)
	{
		if(drawable != null)
		{
			synchronized(sync_obj)
			{
				MutablePair pair = m_drawable_view_binding.get(drawable);
				if(pair != null)
				{
					int count = pair.views.size();
					for(int i = 0; i < count; i++)
						m_view_drawable_binding.remove(pair.views.get(i));
					m_drawable_view_binding.remove(pair.drawable);
					
					if(pair.drawable instanceof BitmapDrawable)
						m_recently_used.remove((BitmapDrawable)pair.drawable);

					MutablePair.free(pair);
				}
			}
		}
	}
	
	/**
	 * Recycles while holding the bitmap's own lock, so any code that also synchronizes on that
	 * bitmap is held off.
	 */
	private void recycleBitmap(Bitmap b)
	{
		SystemOperations.d("Recycle");
		if(b != null)
		{
			synchronized(b)
			{
				b.recycle();
			}
		}
	}
	
	private void freeBitmap(Bitmap b)
	{
		if(isPreHoneycomb())
		{
			recycleBitmap(b);
		}
		else if(b != null)
		{
			m_reusable_bitmaps.add(new SoftReference<Bitmap>(b));
			SystemOperations.d("NOT Recycle");
		}
	}

	public Bitmap getReusableBitmap()
	{
		if(isPreHoneycomb() == false && m_reusable_bitmaps.isEmpty() == false)
		{
			Iterator<SoftReference<Bitmap>> iter = m_reusable_bitmaps.iterator();
			if(iter.hasNext())
			{
				Bitmap result = iter.next().get();
				iter.remove();
				return result;
			}
		}
		return null;
	}
	
	
	/**
	 * Pooled record of one drawable and every view showing it. The pool is static, so a pair freed
	 * by one CacheManager can be reused by another. free clears a pair before pooling it, and get
	 * fills a pooled pair with the new view and drawable.
	 */
	private static class MutablePair
	{
		private static final Stack<MutablePair> pool = new Stack<MutablePair>();
		
		public ArrayList<View> views;
		public Drawable drawable;
		
		private MutablePair(View view, Drawable drawable)
		{
			views = new ArrayList<View>(3);
			views.add(view);
			this.drawable = drawable;
		}
		
		public static MutablePair get(View view, Drawable drawable)
		{
			MutablePair pair;
			if(pool.isEmpty())
			{
				pair = new MutablePair(view, drawable);
			}
			else
			{
				pair = pool.pop();
				pair.views.add(view);
				pair.drawable = drawable;
			}
			
			return pair;
		}

		public static void free(MutablePair pair)
		{
			pair.views.clear();
			pair.drawable = null;
			pool.push(pair);
		}
		
		public static void clearPool()
		{
			pool.clear();
		}
	}
}
