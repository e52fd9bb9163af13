package com.sydetro.touchretouch4;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over a list of layout ids. Page views are cached by index, and pages after the
 * first can be dropped as the user moves on.
 */
public class InformationWindowAdapter extends PagerAdapter implements View.OnClickListener {
	protected ViewPager          m_pager;
	protected SparseArray<View>  m_pages;

    public interface OnBeforePageAddingListener {
        public void onBeforePageAdded();
    };

	protected Context   m_context;
	protected ArrayList<Integer> m_layouts;

    protected OnBeforePageAddingListener m_listener;

	public InformationWindowAdapter(Context c, ViewPager pager, int layout_id) {
		m_context = c;
		m_pages = new SparseArray<>();
		m_layouts = new ArrayList<>();
		m_layouts.add(layout_id);
		m_pager = pager;
	}

	@Override
	public final int getCount() {
		return m_layouts !=null ? m_layouts.size() : 0;
	}

	@Override
    public final Object instantiateItem(ViewGroup container, int page_index) {
        View item;

        //  Учитываем удаленные страницы:
        //  Возвращаем ранее созданную вьюху вместо новой вызовом updatePage()
        if (m_pages!=null && m_pages.get(page_index) !=null) {
          item = m_pages.get(page_index);
          updatePage(item, page_index);
        } else {
          item = createPage(container, page_index);
          m_pages.put(page_index, item);
        }

        container.addView(item);
        return item;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // The non-short-circuit & still works here, because instanceof is already false for null.
        if ((object != null) & (object instanceof View)) {
            View page = (View) object;
            container.removeView(page);
            // Removing the cached view means a page scrolled far enough away is inflated again
            // later. A deleted page's slot may already hold the next page's view.
            if (m_pages.get(position) == page)
                m_pages.remove(position);
        }
    }

    @Override
    public final boolean isViewFromObject(View v, Object obj) {
    	// подробнее см. PagerAdapter#isViewFromObject в Android API Ref
        return v == obj;
    }
    
    protected View createPage(ViewGroup container, int page_index) {
        LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View page = inflater.inflate(m_layouts.get(page_index), container , false);
        initPage(page, page_index);
        return page;
    }
    
    protected void updatePage(View page, int page_index) {
        initPage(page, page_index);
    }
    
    protected void initPage(View page, int page_index) {
        // do nothing. need to override in child-classes
    }

    public View getPage(int page) {
        return m_pages.get(page);
    }

    /**
     * The listener runs first, so Back is disabled before the pager starts animating to the new
     * page.
     */
    protected void addPage(int layout_id) {
        if (m_listener != null) {
            m_listener.onBeforePageAdded();
        }

        m_layouts.add(layout_id);
        notifyDataSetChanged();
        m_pager.setCurrentItem(m_pager.getCurrentItem() + 1, true);
    }

    public void deletePage(int index) {
        // Any page but index 0 can be removed, cached or not. The views cached for later pages
        // move down one index with their layouts.
        if (index > 0 && index < m_layouts.size()) {
            m_pages.remove(index);
            for (int i = index + 1; i < m_layouts.size(); i++) {
                View page = m_pages.get(i);
                m_pages.remove(i);
                if (page != null)
                    m_pages.put(i - 1, page);
            }
            m_layouts.remove(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // The key in the sparse array, the page index, counts as the position. A view no longer
        // cached gets POSITION_NONE and is rebuilt after notifyDataSetChanged.
        int position = m_pages.indexOfValue((View) object);
        if (position == -1) {
            return POSITION_NONE;
        } else {
            return m_pages.keyAt(position);
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void setOnPageAddedListener(OnBeforePageAddingListener listener) {
        m_listener = listener;
    }
}
