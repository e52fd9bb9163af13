/*
 * Supplies the grid or list views for the images of one album. Each view is an ImageView whose
 * thumbnail comes from the image's own cache when present; otherwise a placeholder is shown and a
 * load request is queued on the inherited loader. All created views share one touch listener. It
 * passes events to a gesture detector and turns taps, double taps and long presses into hook
 * calls, using the image index stored as a view tag. The hooks do nothing by default and are meant
 * to be overridden. getItem, getCount and getView are synchronized on the adapter, and setAlbum
 * restarts the loader around the album swap.
 */
package com.sydetro.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.sydetro.photoeditor.utils.Timer;
import com.sydetro.touchretouch4.R;

public class ImagesAdapter extends CommonAdapter
{
    /**
     * Background colour behind each thumbnail, read once from resources at construction.
     */
    private final int DARK_GREY;

    private GalleryAlbum            m_album;
    /**
     * Built lazily on first use and then shared by every image view this adapter creates.
     */
    private View.OnTouchListener    m_touch_listener;

    public ImagesAdapter(Activity source, CacheManager cacheManager, GalleryAlbum album)
    {
        super(source, cacheManager);

        m_album = album;
        // Selects thumb size 0; PreviewWrapperAdapter sets 1 on the adapter it wraps.
        setThumbSize(0);
        DARK_GREY = m_context.getResources().getColor(R.color.dark_grey);
    }

    public void setAlbum(GalleryAlbum album)
    {
        // The loader is stopped and cleared before the album changes and restarted after, so it
        // never runs while the field is swapped.
        m_loader.stopThread();
        m_loader.clear();
        m_album = album;
        m_loader.runThread();
    }

    public GalleryAlbum getAlbum()
    {
        return m_album;
    }

    @Override
    public synchronized Object getItem(int position)
    {
        // There is no null check here, unlike getCount; with no album the count is 0, so a list
        // never asks for a position.
        return m_album.getImage(position);
    }

    @Override
    public synchronized int getCount()
    {
        return (m_album == null) ? 0 : m_album.getImagesCount();
    }

    @Override
    public synchronized View getView(int position, View convertView, ViewGroup parent)
    {
        View v;

        // A new view gets its size, colour, touch listener and bitmap. A recycled one keeps all of
        // these and only has its bitmap and index tag replaced.
        if (convertView == null) {
            v = createGalleryImage(position);
            registerCreatedView(v);
        } else {
            loadBitmap(m_album, position, (ImageView)convertView);
            v = convertView;
        }

        return v;
    }

    /**
     * One listener instance serves all views. It remembers the last touched view so that the
     * gesture callbacks, which receive only MotionEvents, know which image was hit.
     */
    private View.OnTouchListener getTouchListener()
    {
        if (m_touch_listener == null) {
            m_touch_listener = new View.OnTouchListener() {

                private GestureDetectorCompat detector;
                private View touched_view;

                private View getTouchedView() { return touched_view; }

                // The detector is created on the first touch because it needs a Context, which is
                // taken from the touched view.
                private GestureDetectorCompat getDetector(Context c)
                {
                    if (detector == null) {
                        detector = new GestureDetectorCompat(c, new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onDown(MotionEvent e) { return ImagesAdapter.this.onDown(e); }

                            @Override
                            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                                return ImagesAdapter.this.onScroll(e1, e2, distanceX, distanceY);
                            }

                            @Override
                            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                                return ImagesAdapter.this.onFling(e1, e2, velocityX, velocityY);
                            }

                            @Override
                            public boolean onDoubleTap(MotionEvent e) {
                                View v = getTouchedView();
                                // The index is stored by loadBitmap; -1 is passed on when the tag
                                // is missing.
                                Integer position = (Integer) v.getTag(R.id.imageIndexTag);
                                if (position == null)
                                    position = -1;

                                Context context = v.getContext();
                                response(context, "onDoubleTap");
                                return ImagesAdapter.this.onDoubleTap(v, position, e);
                            }

                            @Override
                            public boolean onSingleTapConfirmed(MotionEvent e) {
                                View v = getTouchedView();
                                Integer position = (Integer) v.getTag(R.id.imageIndexTag);
                                if (position == null)
                                    position = -1;

                                Context context = getTouchedView().getContext();
                                response(context, "onSingleTapConfirmed");
                                return ImagesAdapter.this.onSingleTap(v, position, e);
                            }

                            @Override
                            public void onLongPress(MotionEvent e)
                            {
                                View v = getTouchedView();
                                Integer position = (Integer) v.getTag(R.id.imageIndexTag);
                                if (position == null)
                                    position = -1;

                                Context context = getTouchedView().getContext();
                                response(context, "onLongPress");
                                ImagesAdapter.this.onLongPress(v, position, e);
                            }
                        });
                    }
                    return detector;
                }

                // Empty hook, called with the gesture name before each tap or press is forwarded.
                public void response(Context c, String name) { }

                @Override
                public boolean onTouch(View v, MotionEvent e)
                {
                    touched_view = v;
                    // Every event goes to the detector first, and move events are also reported
                    // raw through onMove. Returning true consumes all events, so the detector sees
                    // each gesture from down to up.
                    getDetector(v.getContext()).onTouchEvent(e);
                    if (e.getActionMasked() == MotionEvent.ACTION_MOVE)
                        onMove(e);
                    return true;
                }
            };
        }
        return m_touch_listener;
    }

    /**
     * The default hooks accept the event and do nothing; subclasses override the ones they need.
     */
    public boolean onDown(MotionEvent e) { return true; }

    public boolean onMove(MotionEvent e) { return true; }

    public boolean onSingleTap(View v, int position, MotionEvent e) { return true; }

    public boolean onDoubleTap(View v, int position, MotionEvent e) { return true; }

    public void onLongPress(View v, int position, MotionEvent e) { };

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return true; }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return true; }

    private View createGalleryImage(int image_index)
    {
        ImageView v = new ImageView(m_context);
        // The size comes from the superclass thumb bounds; AbsListView params are used because the
        // parent is a list or grid.
        int thumb_w = m_thumb_max_width;
        int thumb_h = m_thumb_max_height;
        v.setBackgroundColor(DARK_GREY);
        v.setLayoutParams(new AbsListView.LayoutParams(thumb_w, thumb_h));
        v.setOnTouchListener(getTouchListener());

        loadBitmap(m_album, image_index, v);
        return v;
    }

    private void loadBitmap(GalleryAlbum album, int image_index, ImageView thumb)
    {
        Timer.startTrackingTime();
        GalleryImage image = album.getImage(image_index);

        // The tag is set on every load, including recycled views, so taps report the image now
        // shown rather than the view's first one.
        thumb.setTag(R.id.imageIndexTag, image_index);

        // A cached thumbnail for the current thumb size is shown at once. Otherwise the
        // placeholder goes in and a request with the same bounds, index and size is queued.
        BitmapDrawable bg = image.getThumbCache(getThumbSize());
        if (bg != null) {
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            m_cache_manager.setImageDrawable(thumb, bg);
            Timer.timeLapsed("loadBitmap");
        } else {
            m_cache_manager.setImageDrawable(thumb, NO_IMAGE);
            m_loader.push(album, thumb, NO_IMAGE, ImageView.ScaleType.CENTER_CROP, m_thumb_max_width, m_thumb_max_height, null, image_index, m_thumb_size);
            Timer.timeLapsed("loadBitmap");
        }
    }
}
