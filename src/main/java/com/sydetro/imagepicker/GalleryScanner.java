package com.sydetro.imagepicker;

import android.app.Activity;
import android.os.Environment;

import com.sydetro.photoeditor.FilePathUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds albums (folders holding images that pass the content filter) on external storage, on a
 * thread of its own. Albums go into one live list, newest first, changed in place under the
 * list's own lock; the listener hears of every change from the scanner's thread.
 */
public class GalleryScanner implements Runnable
{
	public interface OnChangeListener
	{
		void galleryUpdated();
	}

	private final Activity m_activity;
	private final CacheManager m_cache_manager;
	private final String m_thumbnails_folder;
	private final int m_thumb_max_width;
	private final int m_thumb_max_height;
	/**
	 * Shared with callers of scan(). Every reader must lock on the list, as the scanner thread
	 * inserts into it.
	 */
	private final List<GalleryAlbum> m_albums = new ArrayList<GalleryAlbum>();
	private FileFilter m_filter;
	private OnChangeListener m_listener;
	private Thread m_thread;
	/**
	 * m_suspended, m_released and m_thread are guarded by this object's lock.
	 */
	private boolean m_suspended;
	private boolean m_released;

	public GalleryScanner(Activity activity, CacheManager cache_manager, String thumbnails_folder, int thumb_max_width, int thumb_max_height)
	{
		m_activity = activity;
		m_cache_manager = cache_manager;
		m_thumbnails_folder = thumbnails_folder;
		m_thumb_max_width = thumb_max_width;
		m_thumb_max_height = thumb_max_height;
	}

	public void setContentFilter(FileFilter filter)
	{
		m_filter = filter;
	}

	public void setOnChangeListener(OnChangeListener listener)
	{
		m_listener = listener;
	}

	/**
	 * Starts the scan if it is not running and returns the live album list.
	 */
	public List<GalleryAlbum> scan()
	{
		resumeThread();
		// The same list instance on every call. It keeps its albums across suspend and resume.
		return m_albums;
	}

	public synchronized void resumeThread()
	{
		// Once released the scanner never starts again. The thread is started at most once.
		if(m_released)
			return;
		m_suspended = false;
		if(m_thread == null)
		{
			m_thread = new Thread(this, "GalleryScanner");
			m_thread.start();
		}
		// Wakes the scanner thread out of waitWhileSuspended.
		notifyAll();
	}

	public synchronized void suspendThread()
	{
		m_suspended = true;
	}

	public synchronized void releaseResources()
	{
		m_released = true;
		notifyAll();
	}

	/**
	 * Waits while suspended; false once released.
	 */
	private synchronized boolean waitWhileSuspended()
	{
		while(m_suspended && !m_released)
		{
			try
			{
				wait();
			}
			catch(InterruptedException e)
			{
				// An interrupt ends the scan as if released.
				return false;
			}
		}
		return !m_released;
	}

	@Override
	public void run()
	{
		ArrayDeque<File> folders = new ArrayDeque<File>();
		folders.add(Environment.getExternalStorageDirectory());
		String removable = FilePathUtil.getExternalStoragePath(m_activity, true);
		if(removable != null)
			folders.add(new File(removable));
		// Canonical paths stop a folder reached twice, through links or nested mounts, from being
		// scanned twice.
		Set<String> visited = new HashSet<String>();
		String thumbnails_folder = getCanonicalPath(new File(m_thumbnails_folder));

		while(!folders.isEmpty() && waitWhileSuspended())
		{
			File dir = folders.poll();
			String path = getCanonicalPath(dir);
			// Folders marked ".nomedia", hidden ones and the thumbnails folder hold no albums
			if(path == null || !visited.add(path) || new File(dir, ".nomedia").exists() || path.equals(thumbnails_folder))
				continue;

			// Subfolders are queued only after the checks above, so a skipped folder's whole
			// subtree is skipped. Null for an unreadable folder.
			File[] sub_dirs = dir.listFiles();
			if(sub_dirs != null)
				for(File sub_dir : sub_dirs)
					if(sub_dir.isDirectory() && !sub_dir.getName().startsWith("."))
						folders.add(sub_dir);

			// Built and thumbnailed outside the lock, so readers are not blocked during decoding.
			GalleryAlbum album = createAlbum(path, m_filter);
			if(album != null)
			{
				album.buildThumbnail(m_activity, m_cache_manager, m_thumb_max_width, m_thumb_max_height);
				synchronized(m_albums)
				{
					int i = 0;
					// Inserted after all albums of equal or newer date. The list stays newest
					// first, and ties keep scan order.
					while(i < m_albums.size() && m_albums.get(i).getModifiedDate() >= album.getModifiedDate())
						i++;
					m_albums.add(i, album);
				}
				// No callback goes out while suspended, and none after release.
				if(m_listener != null && waitWhileSuspended())
					m_listener.galleryUpdated();
			}
		}
	}

	private static String getCanonicalPath(File f)
	{
		try
		{
			return f.getCanonicalPath();
		}
		catch(IOException e)
		{
			return null;
		}
	}

	/**
	 * The album of one folder, dated by its newest image; null when no file passes the filter.
	 */
	public static GalleryAlbum createAlbum(String path, FileFilter filter)
	{
		File[] images = new File(path).listFiles(filter);
		if(images == null || images.length == 0)
			return null;
		// Starts at 0, which lastModified also returns for an unreadable file.
		long newest = 0;
		for(File image : images)
			newest = Math.max(newest, image.lastModified());
		return new GalleryAlbum(path, images, newest);
	}
}
