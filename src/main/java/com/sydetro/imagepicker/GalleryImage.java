package com.sydetro.imagepicker;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import com.sydetro.photoeditor.ImageOptions;
import com.sydetro.photoeditor.ImagePicker;
import com.sydetro.photoeditor.SystemOperations;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * One image file of an album, with its thumbnails for the thumb sizes 0 to 2: kept in memory per
 * size and written as JPEG files to the thumbnails folder.
 */
public class GalleryImage
{
	private static String s_thumbs_folder;

	private final File m_file;
	private final long m_last_modified;
	private final String m_thumb_name;
	/**
	 * One slot per thumb size 0 to 2. Reads and writes lock on the array itself, not on the image.
	 */
	private final BitmapDrawable[] m_thumbs = new BitmapDrawable[3];
	/**
	 * Filled lazily by getOriginalSize. Two threads may both compute it; they get the same values,
	 * so the race only costs a second header read.
	 */
	private volatile int[] m_original_size;

	public static void setThumbsFolderPath(String path)
	{
		s_thumbs_folder = path;
	}

	public GalleryImage(String canonical_album_path, File image)
	{
		m_file = image;
		m_last_modified = image.lastModified();
		// The album path's hash keeps same-named files of different albums apart
		m_thumb_name = Integer.toHexString(canonical_album_path.hashCode()) + "_" + image.getName();
	}

	public long lastModified()
	{
		return m_last_modified;
	}

	public String getFullPath()
	{
		return m_file.getAbsolutePath();
	}

	public String getThumbPath(int thumb_size)
	{
		// For example "thumb1_1a2b3c_IMG.jpg" under the thumbnails folder: one file per size,
		// album and file name.
		return s_thumbs_folder + "/thumb" + thumb_size + "_" + m_thumb_name + ".jpg";
	}

	/**
	 * A thumbnail file that is not older than the image.
	 */
	public boolean isThumbExist(int thumb_size)
	{
		File thumb = new File(getThumbPath(thumb_size));
		// ">=" counts a thumbnail written in the same clock tick as the image as current. Touching
		// the image makes every size stale.
		return thumb.exists() && thumb.lastModified() >= m_last_modified;
	}

	/**
	 * Null when there is none or the cache manager has recycled its bitmap.
	 */
	public BitmapDrawable getThumbCache(int thumb_size)
	{
		synchronized(m_thumbs)
		{
			BitmapDrawable thumb = m_thumbs[thumb_size];
			// A recycled bitmap cannot be drawn. Clearing the slot makes callers build the
			// thumbnail again.
			if(thumb != null && thumb.getBitmap().isRecycled())
			{
				thumb = m_thumbs[thumb_size] = null;
			}
			return thumb;
		}
	}

	public BitmapDrawable setThumbCache(Resources res, Bitmap bmp, int thumb_size)
	{
		// A null bitmap clears the slot.
		BitmapDrawable thumb = (bmp == null) ? null : new BitmapDrawable(res, bmp);
		synchronized(m_thumbs)
		{
			m_thumbs[thumb_size] = thumb;
		}
		return thumb;
	}

	/**
	 * Decodes the image, turned upright by its EXIF rotation and scaled to fit max_width x
	 * max_height, and writes it to the thumbnail file. Null when the image cannot be decoded.
	 */
	public synchronized Bitmap buildAndGetThumbnail(Activity activity, CacheManager cache_manager, int max_width, int max_height, int thumb_size)
	{
		try
		{
			ImageOptions opt = ImagePicker.getImageOptions(activity, getFullPath());
			// For 90 and 270 the stored pixels lie on their side. The fit box is swapped so the
			// result fits max_width x max_height after turning.
			boolean turned = (opt.rotation == 90 || opt.rotation == 270);
			int fit_width = turned ? max_height : max_width;
			int fit_height = turned ? max_width : max_height;
			float scale = Math.min((float)fit_width / opt.outWidth, (float)fit_height / opt.outHeight);

			BitmapFactory.Options decode = new BitmapFactory.Options();
			decode.inSampleSize = 1;
			// Doubles while the next halving still stays at or above the target, so the decoded
			// bitmap is never smaller than needed. Example: 4000x3000 into 500x500 gives scale
			// 0.125 and a target of 500x375; sizes 8 (500x375) pass, 16 (250) fails, so
			// inSampleSize is 8.
			while(opt.outWidth / (decode.inSampleSize * 2) >= opt.outWidth * scale && opt.outHeight / (decode.inSampleSize * 2) >= opt.outHeight * scale)
				decode.inSampleSize *= 2;
			Bitmap bmp = cache_manager.decodeFile(getFullPath(), decode);
			if(bmp == null)
				return null;

			// Recomputed from the decoded size, which need not be exactly the original size
			// divided by inSampleSize.
			scale = Math.min((float)fit_width / bmp.getWidth(), (float)fit_height / bmp.getHeight());
			// Only shrinks, never enlarges. Each side stays at least 1 pixel.
			if(scale < 1)
				bmp = replace(bmp, cache_manager.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)), Math.max(1, Math.round(bmp.getHeight() * scale))));
			if(opt.rotation != 0)
			{
				Matrix matrix = new Matrix();
				matrix.postRotate(opt.rotation);
				bmp = replace(bmp, Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true));
			}

			// Written aside and renamed, so a reader never decodes a half-written file
			File thumb = new File(getThumbPath(thumb_size));
			File part = new File(thumb.getPath() + ".part");
			try(OutputStream os = new FileOutputStream(part))
			{
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
			}
			if(!part.renameTo(thumb))
				SystemOperations.e("Cannot write thumbnail " + thumb);
			return bmp;
		}
		catch(Exception e)
		{
			// CacheManager turns an OutOfMemoryError into a RuntimeException
			SystemOperations.e("buildAndGetThumbnail " + e);
			return null;
		}
	}

	/**
	 * Bitmap factory calls may return their source unchanged. Recycling it then would destroy the
	 * result.
	 */
	private static Bitmap replace(Bitmap old_bmp, Bitmap new_bmp)
	{
		if(new_bmp != old_bmp)
			old_bmp.recycle();
		return new_bmp;
	}

	public int getOriginalWidth(Activity activity)
	{
		return getOriginalSize(activity)[0];
	}

	public int getOriginalHeight(Activity activity)
	{
		return getOriginalSize(activity)[1];
	}

	/**
	 * Width and height as shown, i.e. after the EXIF rotation; at least 1 each.
	 */
	private int[] getOriginalSize(Activity activity)
	{
		int[] size = m_original_size;
		if(size == null)
		{
			ImageOptions opt = ImagePicker.getImageOptions(activity, getFullPath());
			boolean turned = (opt.rotation == 90 || opt.rotation == 270);
			// Swapped for 90 and 270. The minimum of 1 keeps the values usable as divisors when
			// the header read gave 0 or less.
			size = new int[] { Math.max(1, turned ? opt.outHeight : opt.outWidth), Math.max(1, turned ? opt.outWidth : opt.outHeight) };
			m_original_size = size;
		}
		return size;
	}
}
