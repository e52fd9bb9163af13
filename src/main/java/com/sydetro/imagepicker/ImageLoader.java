/*
 * Decodes gallery thumbnails on one background thread and hands them to image views on the UI
 * thread. push fills a pooled StackElement, queues it and starts the decoder if none is recorded.
 * The decoder loads each thumbnail from memory cache, a saved file or a fresh build. It then posts
 * a pooled UIRunnable that sets the drawable and returns both pooled objects. The view's index
 * tag, checked under a lock on the view before and after decoding, decides whether a result is
 * still wanted.
 */
package com.sydetro.imagepicker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.touchretouch4.R;

public class ImageLoader {

	private Activity m_activity;
	
	private final ObjectPool<UIRunnable> m_runnables_pool;
	
	private final ObjectPool<StackElement> m_items_pool;
	
	private CacheManager m_manager;
	
	/**
	 * Decode options shared by all file decodes on the decoder thread; on Honeycomb and later,
	 * inBitmap is refreshed before each decode.
	 */
	private final BitmapFactory.Options options = new BitmapFactory.Options();
	
	private Resources m_resources;

	public ImageLoader(final Activity activity, CacheManager manager) {
		m_activity = activity;
		m_resources = activity.getResources();
		m_manager = manager;
		m_task_stack = new ImageQueue<StackElement>(50);
		m_items_pool = new ObjectPool<StackElement>() {
			@Override
			protected StackElement create() {
				return new StackElement();
			}
		};
		m_runnables_pool = new ObjectPool<UIRunnable>() {
			@Override
			protected UIRunnable create() {
				return new UIRunnable();
			}
		};
	}

	/**
	 * One queued request: which album image to load, the thumbnail size and bounds, and how to
	 * present the result on its view.
	 */
	private static class StackElement {
		public GalleryAlbum album;
		public int item_index;
		public int thumb_max_width;
		public int thumb_max_height;
		public int thumb_size;
		public ImageView image_view;
		public Drawable no_image_drawable;
		public ImageView.ScaleType scale_type;
		public Animation animation;
	}

	private final ImageQueue<StackElement> m_task_stack;
	private BackgroundDecoder m_thread;

	private class BackgroundDecoder extends Thread {
		/**
		 * Volatile so that stopWork, called from another thread, ends the loop at its next check.
		 */
		private volatile boolean m_stop;

		/**
		 * An interrupt only cuts the sleep short and is logged; the loop keeps running.
		 */
		private void sleepms(long ms) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				e.printStackTrace();
				SystemOperations.e("BackgroundDecoder " + e);
			}
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void run() {
			// Polls the queue once a second while it is empty.
			while (!m_stop) {
				if (isEmpty()) {
					sleepms(1000);
				} else {
					StackElement item = pop();
					// Null when clear() emptied the queue after the isEmpty check
					if (item == null)
						continue;
					// If the view was rebound to another index before decoding starts, the request
					// is stale and skipped without decoding.
					synchronized (item.image_view) {
						final int element_index = (Integer) item.image_view.getTag(R.id.imageIndexTag);
						if (element_index != item.item_index)
							continue;
					}
					GalleryAlbum album = item.album;
					GalleryImage gallery_item = album.getImage(item.item_index);
					BitmapDrawable cache = gallery_item.getThumbCache(item.thumb_size);
					BitmapDrawable drawable = null;
					if (cache == null) {
						if (!gallery_item.isThumbExist(item.thumb_size)) {
							Bitmap bmp = gallery_item.buildAndGetThumbnail(m_activity, m_manager, item.thumb_max_width, item.thumb_max_height, item.thumb_size);
							drawable = gallery_item.setThumbCache(m_resources, bmp, item.thumb_size);

						} else {
							// On Honeycomb and later the decode reuses a bitmap from the cache
							// manager at full sample size.
							if (!CacheManager.isPreHoneycomb()) {
								options.inSampleSize = 1;
								options.inBitmap = m_manager.getReusableBitmap();
							}
							Bitmap bmp = m_manager.decodeFile(gallery_item.getThumbPath(item.thumb_size), options);
							drawable = gallery_item.setThumbCache(m_resources, bmp, item.thumb_size);
						}
					} else {
						drawable = cache;
					}
					
					// If stopped during decoding, the drawable is marked recently used instead of
					// shown, and the thread exits.
					if (m_stop) {
						m_manager.setRecentlyUsed(drawable);
						break;
					}

					// Rechecks the tag because the view may have been rebound during decoding. A
					// null drawable shows the placeholder, and a stale result only goes back to
					// the cache as recently used.
					synchronized (item.image_view) {

						final int element_index = (Integer) item.image_view.getTag(R.id.imageIndexTag);
						if (element_index == item.item_index) {
							if (drawable == null) {
								setImageBitmap(item, item.no_image_drawable);
							} else {
								setImageBitmap(item, drawable);
							}
						} else {
							m_manager.setRecentlyUsed(drawable);
						}
					}
				}
			}
		}

		/**
		 * Views may only be changed on the UI thread, so the result travels there in a pooled
		 * runnable.
		 */
		private void setImageBitmap(StackElement item, Drawable bmp) {
			UIRunnable runnable;
			synchronized (m_runnables_pool) {
				runnable = m_runnables_pool.get();	
			}
			runnable.setBitmap(item, bmp);
			m_activity.runOnUiThread(runnable);
		}

		/**
		 * A Thread can start only once, so each restart needs a new BackgroundDecoder, which
		 * runThread supplies.
		 */
		public synchronized void startWork() {
			m_stop = false;
			start();
		}

		public synchronized void stopWork() {
			m_stop = true;
		}
	} // BackgroundDecoder

	/**
	 * Sets a decoded drawable on its view on the UI thread, then returns its StackElement and
	 * itself to their pools. setBitmap first releases any element left bound from an earlier use.
	 */
	private class UIRunnable implements Runnable {
		private StackElement element;
		private Drawable bmp;
		private ImageView img;

		public UIRunnable() {
		}

		public void setBitmap(StackElement element, Drawable bmp) {
			unbindElement();
			this.element = element;
			this.img = element.image_view;
			this.bmp = bmp;
		}

		@Override
		public void run() {
			img.setScaleType(element.scale_type);

			m_manager.setImageDrawable(img, bmp);
			Animation animation = element.animation;
			if (animation != null) {
				img.setAnimation(animation);
			}

			unbindElement();
			synchronized (m_runnables_pool) {
				m_runnables_pool.add(this);
			}

		}

		private void unbindElement() {
			if (element != null) {
				synchronized (m_items_pool) {
					m_items_pool.add(element);
					element = null;
				}
			}
		}
	} // UIRunnable

	public synchronized void setVisibleItemsCount(int count) {
		m_task_stack.setVisibleItemsCount(count);
	}

	/**
	 * Locks the loader, like pop, isEmpty and clear, so one thread at a time uses the queue. The
	 * element pool has its own lock because UIRunnable returns elements from the UI thread.
	 */
	public synchronized void push(GalleryAlbum album,	ImageView image_view, Drawable no_image_drawable, ImageView.ScaleType scale_type, int max_width, int max_height, Animation animation, int index, int thumb_size) {
		StackElement item;
		synchronized (m_items_pool) {
			item = m_items_pool.get();
		}
		item.album = album;
		item.image_view = image_view;
		item.no_image_drawable = no_image_drawable;
		item.scale_type = scale_type;
		item.thumb_max_width = max_width;
		item.thumb_max_height = max_height;
		item.animation = animation;
		item.item_index = index;
		item.thumb_size = thumb_size;
		m_task_stack.push(item);
		runThread();
	}

	/**
	 * Returns null instead of popping when the queue is empty.
	 */
	private synchronized StackElement pop() {
		return m_task_stack.isEmpty() ? null : m_task_stack.pop();
	}

	public synchronized boolean isEmpty() {
		return m_task_stack.isEmpty();
	}

	public synchronized void clear() {
		m_task_stack.clear();
	}

	/**
	 * Starts a decoder only when no thread is recorded.
	 */
	public synchronized void runThread() {
		if (m_thread == null) {
			m_thread = new BackgroundDecoder();
			m_thread.startWork();
		}
	}

	/**
	 * Only flags the thread to stop and forgets it; the thread ends at its next loop check or
	 * after its current decode.
	 */
	public synchronized void stopThread() {
		if (m_thread != null) {
			m_thread.stopWork();
			m_thread = null;
		}
	}

}
