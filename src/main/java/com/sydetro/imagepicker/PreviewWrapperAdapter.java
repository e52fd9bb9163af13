/*
 * Pages full-screen previews of an album as a PagerAdapter, borrowing view creation and bitmap
 * loading from an ImagesAdapter. Each page is a full-size FrameLayout holding one centred
 * ImageView, sized to fit the screen while keeping the image's aspect ratio. Pages removed by
 * destroyItem go onto a stack, and instantiateItem reuses them before building new ones. Each
 * image gets a fresh ThumbnailTransformator as its touch listener. This replaces the wrapped
 * adapter's gesture listener, so the image can be pinched and dragged.
 */
package com.sydetro.imagepicker;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Stack;

public class PreviewWrapperAdapter extends PagerAdapter
{
    private Activity        m_activity;
    private Resources       m_res;
    private ImagesAdapter   m_adapter;
    private Stack<ViewGroup> m_pool;

    public PreviewWrapperAdapter(Activity activity, ImagesAdapter adapter)
    {
        m_activity = activity;
        m_res = activity.getResources();
        // Changes the thumb size on the shared adapter, so it affects every view that adapter
        // loads from now on.
        adapter.setThumbSize(1);
        m_adapter = adapter;
        m_pool = new Stack<ViewGroup>();
    }

    public int getCount() { return m_adapter.getCount(); }

    /**
     * Pages are their own keys, since instantiateItem returns the page view itself.
     */
    public boolean isViewFromObject(View v, Object obj) { return v == obj; }

    private ViewGroup wrapItem(View item, int width, int height)
    {
        int w = ViewGroup.LayoutParams.MATCH_PARENT;
        int h = ViewGroup.LayoutParams.MATCH_PARENT;

        FrameLayout v = new FrameLayout(item.getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(w, h));

        // Copies the ImageView's existing params, then centres it inside the full-size frame at
        // the fitted size.
        FrameLayout.LayoutParams item_params = new FrameLayout.LayoutParams(item.getLayoutParams());
        item_params.width = width;
        item_params.height = height;
        item_params.gravity = Gravity.CENTER;
        item.setLayoutParams(item_params);

        v.addView(item);

        return v;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        ViewGroup item = null;

        GalleryImage image = ((GalleryImage)m_adapter.getItem(position));
        int w = image.getOriginalWidth(m_activity);
        int h = image.getOriginalHeight(m_activity);

        DisplayMetrics metrics = m_res.getDisplayMetrics();
        float margins =  1;
        float screen_w = metrics.widthPixels - margins;
        float screen_h = metrics.heightPixels - margins
                       - 96 * metrics.density;
        // The image is fitted inside the screen, less one pixel and 96 dp of height, and may be
        // scaled up. Example: a 1080x1920 screen at density 3 leaves 1079 by 1631; a 4000x3000
        // image gets min(0.2698, 0.5437) and becomes about 1079x809.
        float scale = Math.min(screen_w / w, screen_h / h);

        w *= scale;
        h *= scale;

        // With no pooled page, item is still null here, so getView builds a new view. For a pooled
        // page, its ImageView is passed as convertView, so only its bitmap, tag and size change.
        if (m_pool.isEmpty()) {
            ImageView iv = (ImageView)m_adapter.getView(position, item, container);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            item = wrapItem(iv, w, h);
        } else {
            item = m_pool.pop();
            ImageView iv = (ImageView)m_adapter.getView(position, item.getChildAt(0), container);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.getLayoutParams().width = w;
            iv.getLayoutParams().height = h;
        }

        // The wrapped image handles its own touches so it can be moved and scaled
        View child = item.getChildAt(0);
        child.setOnTouchListener(new ThumbnailTransformator());

        container.addView(item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Only View objects are handled: each is removed from the container and then pushed for
        // reuse.
        if ((null != object) & (object instanceof View)) {
            ViewGroup page = (ViewGroup)object;
            container.removeView(page);
            m_pool.push(page);
        }
    }
}
