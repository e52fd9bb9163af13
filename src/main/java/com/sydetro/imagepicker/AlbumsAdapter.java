/*
 * Lists gallery albums in a grid, with one cell per album showing its name and the thumbnail of
 * its cover image. The constructor sizes the thumbnails, builds a GalleryScanner with those sizes
 * and takes its current album list. The scanner reports changes through a listener that posts
 * notifyDataSetChanged to the UI thread. Each getCount call resumes the scanner thread, and
 * releaseResources either suspends the scanner or releases it. Thumbnails come from the image's
 * cache when present; otherwise the cell shows NO_IMAGE and the loader is asked to build one.
 */
package com.sydetro.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.R;

import java.io.FileFilter;
import java.util.List;

public class AlbumsAdapter extends CommonAdapter
{
	private LayoutInflater m_inflater;
	private ViewGroup m_owner;
	private GalleryScanner m_scanner;
	private List<GalleryAlbum> m_albums;

	public AlbumsAdapter(Activity activity, CacheManager cache_manager, ViewGroup owner, String thumbnails_folder, FileFilter filter)
	{
		super(activity, cache_manager);
		// Must run before the scanner is built: it measures m_thumb_max_width and
		// m_thumb_max_height, which the scanner receives below.
		setThumbSize(0);

		// Create scanner for images in gallery
		m_scanner = new GalleryScanner(activity, cache_manager, thumbnails_folder, m_thumb_max_width, m_thumb_max_height);
		m_scanner.setContentFilter(filter);
		m_scanner.setOnChangeListener(new ScanGalleryListener(activity, this));
		m_inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_owner = owner;

		// Get last check result (if any)
		m_albums = m_scanner.scan();
	}
	
	@Override
	public int getCount()
	{
		// Runs on every count query, so a scanner thread suspended by releaseResources(false)
		// starts again as soon as the list asks for data.
		m_scanner.resumeThread();
		
		int num_albums = 0;
		if(m_albums != null)
		{
			// Locks the list object itself, as getAlbum and getView do, so other code that locks
			// the same list is kept out while it is read.
			synchronized(m_albums)
			{
				num_albums = m_albums.size();
			}
		}
		
		return num_albums;
	}
	
	public GalleryAlbum getAlbum(int position)
	{
		synchronized(m_albums)
		{
			return m_albums.get(position);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v;
		// A new cell is inflated and recorded through registerCreatedView; a recycled cell keeps
		// its AlbumInfo tag and only has its name and thumbnail rebound.
		if (convertView == null)
		{
			synchronized(m_albums)
			{
				v = createGalleryAlbum(m_albums.get(position));
				registerCreatedView(v);
			}
		}
		else
		{
			v = convertView;
			synchronized(m_albums)
			{
				setItemAttributes(v, m_albums.get(position));
			}
		}

		return v;
	}
	
	public View createGalleryAlbum(GalleryAlbum album)
	{
		ViewGroup v = (ViewGroup)m_inflater.inflate(R.layout.view_album_layout, m_owner, false);
		// The cell takes the measured thumbnail size, which measureThumbSize makes square, in
		// place of the layout's own size.
		v.getLayoutParams().width = getThumbMaxWidth();
		v.getLayoutParams().height = getThumbMaxHeight();
		
		TextView name = v.findViewById(R.id.albumName);
		ImageView image = v.findViewById(R.id.albumFirstImage);
		AlbumInfo info = new AlbumInfo(name, image);
		// The tag keeps the child views so setItemAttributes can rebind a recycled cell without
		// looking them up again.
		v.setTag(info);
		
		setItemAttributes(v, album);
		
		//Try set font
		Fonts.applyFontToViewHierarchy(v, Fonts.get(v.getContext(), "fonts/Roboto-Light.ttf"));

		return v;
	}
	
	public void setItemAttributes(View v, GalleryAlbum album)
	{
		AlbumInfo album_info = (AlbumInfo)v.getTag();
		// Set the name of the album for this entry
		album_info.name.setText(album.getName());
		// An album is always shown by its image at index 0, at thumbnail size 0.
		loadBitmap(album, album_info.image, 0 , 0);
	}
	
	private void loadBitmap(GalleryAlbum album, ImageView thumb, int image_index, int thumb_size)
	{
		GalleryImage image = album.getImage(image_index);
		// Records on the view which image of the album it now shows, next to the loader request
		// made below.
		thumb.setTag(R.id.imageIndexTag, Integer.valueOf(image_index));

		// Try to load thumbnail from cache
		BitmapDrawable bg = image.getThumbCache(thumb_size);
		if(bg != null)
		{
			m_cache_manager.setImageDrawable(thumb, bg);
		}
		else
		{
			// Need to build thumbnail
			// Show default thumbnail
			m_cache_manager.setImageDrawable(thumb, NO_IMAGE);
			// The placeholder is shown at once, and the request carries the album, target view,
			// index and size so the loader can build the thumbnail later.
			m_loader.push(album, thumb, NO_IMAGE, ImageView.ScaleType.CENTER_CROP, m_thumb_max_width, m_thumb_max_height, null, image_index, thumb_size);
		}
	}

	private static class AlbumInfo
	{
		public final TextView name;
		public final ImageView image;

		public AlbumInfo(TextView name, ImageView image)
		{
			this.name = name;
			this.image = image;
		}
	}
	
	/**
	 * With false, the scanner thread is only suspended, and the next getCount resumes it; with
	 * true, the scanner is released outright. In both cases the loader thread is stopped and its
	 * queue cleared first.
	 */
	public void releaseResources(boolean stop_scan)
	{
		super.releaseResources();
		if(stop_scan)
			m_scanner.releaseResources();
		else
			m_scanner.suspendThread();
	}
	
	/**
	 * Scanner callbacks may arrive on another thread, so galleryUpdated posts this runnable to the
	 * activity's UI thread, where run notifies the adapter.
	 */
	private static class ScanGalleryListener implements Runnable, GalleryScanner.OnChangeListener
	{
		private Activity activity;
		private BaseAdapter adapter;
		
		public ScanGalleryListener(Activity activity, BaseAdapter adapter)
		{
			this.activity = activity;
			this.adapter = adapter;
		}
		
		@Override
		public void run()
		{
			adapter.notifyDataSetChanged();
		}

		@Override
		public void galleryUpdated()
		{
			activity.runOnUiThread(this);
		}
	}
}
