/*
 * Holds one album's path, name, modification time and images. The images are sorted newest first,
 * so index 0 is the album's cover. buildThumbnail makes the cover thumbnail at size 0 only when
 * that cache is empty. It is synchronized on the album, so two threads cannot build the thumbnail
 * at the same time.
 */
package com.sydetro.imagepicker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class GalleryAlbum
{
	private final static int MAIN_IMAGE = 0;

	private final String canonical_path;
	private final long modified_date;
	private final int images_count;
	private final String name;
	private final GalleryImage[] m_images;
	
	public GalleryAlbum(String canonical_album_path, File[] images, long modified_date)
	{
		// Takes the text after the last slash; a path with no slash is used whole, because
		// lastIndexOf gives -1.
		this.name = canonical_album_path.substring(canonical_album_path.lastIndexOf('/') + 1);
		this.canonical_path = canonical_album_path;
		this.modified_date = modified_date;
		this.images_count = images.length;
		m_images = new GalleryImage[images_count];
		for(int i = 0; i < images_count; i++)
			m_images[i] = new GalleryImage(canonical_album_path, images[i]);
		
		// Newest images first
		Arrays.sort(m_images, new Comparator<GalleryImage>()
		{
			@Override
			public int compare(GalleryImage lhs, GalleryImage rhs)
			{
				long lhs_modified = lhs.lastModified();
				long rhs_modified = rhs.lastModified();
				// Returns 1 when lhs is older, so later modification times sort first; equal times
				// keep their input order, as the object sort is stable.
				return (lhs_modified == rhs_modified ? 0 : (lhs_modified < rhs_modified ? 1 : -1));
			}
		});
	}
	
	public String getPath()
	{
		return canonical_path;
	}
	
	public String getName()
	{
		return name;
	}
	
	public int getImagesCount()
	{
		return images_count;
	}

	public long getModifiedDate()
	{
		return modified_date;
	}
	
	public GalleryImage getImage(int index)
	{
		return m_images[index];
	}
	
	public File getImageFile(int index)
	{
		return new File(getImage(index).getFullPath());
	}
	
	public synchronized void buildThumbnail(Activity activity, CacheManager cache_manager, final int max_width, final int max_height)
	{
		// Expects at least one image; after the sort, index 0 is the newest.
		GalleryImage main = m_images[MAIN_IMAGE];
		
		//try get thumb
		BitmapDrawable cache = main.getThumbCache(0);
		if(cache == null)
		{
			//build thumb
			Bitmap thumb = main.buildAndGetThumbnail(activity, cache_manager, max_width, max_height, 0);
			main.setThumbCache(activity.getResources(), thumb, 0);
		}
	}
}
