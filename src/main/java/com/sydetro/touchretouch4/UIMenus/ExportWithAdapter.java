/*
 * Pages a grid of export targets for a ViewPager: one or two fixed buttons (Save As copy, plus
 * Modify Original when the activity enables it), then the given intents, cut into pages of
 * m_page_capacity slots spread over three rows. A slot's global index is shifted by the number of
 * fixed buttons, so -2 and -1 stand for the fixed buttons and 0 upward for m_intents entries.
 * Pages removed by destroyItem go into a pool and are popped by instantiateItem, which then
 * rewrites their slots through updatePage instead of inflating again. Clicking an intent slot
 * raises its priority and hands its intent to the listener; a fixed button hands over a null
 * intent and is told apart by its view id.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.utils.ActivityResolver;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.R;

import java.util.Stack;

/**
 * Every page is a view built from view_export_with_quick with rows items1 to items3; slots past
 * the last target stay in the layout but invisible, so every page keeps the same grid shape.
 */
public class ExportWithAdapter extends PagerAdapter implements View.OnClickListener
{
	public static final boolean ENABLE_GRAYSCALE_FILTER = false;
	
	public interface OnClickPageItemListener
	{
		/**
		 * Callback method to be invoked when page item has been clicked
		 * @param v The item view
		 * @param item Associated with this view items
		 */
		public void onClickPageItem(View v, Intent item);
	}

	/**
	 * The context must be a com.sydetro.photoeditor.PhotoEditorActivity, because
	 * isModifyOriginalEnabled casts it.
	 */
	public ExportWithAdapter(Context c, ActivityResolver.ItemWithPriority<Intent>[] intents, OnClickPageItemListener listener)
	{
		m_context = c;
		m_intents = intents;
		m_listener = listener;
		m_pages_pool = new Stack<View>();

		// Nine slots by default, three per row.
		setPageCapacity(9);
	}

	public final void setPageCapacity(int items_count)
	{
		m_page_capacity = items_count;
	}

	public final int getPageCapacity()
	{
		return m_page_capacity;
	}

	/**
	 * The division is done in float so ceil rounds up, e.g. 10 intents plus 2 fixed buttons in
	 * pages of 9 gives ceil(12 / 9) = 2 pages; no intents with 1 button still gives 1.
	 */
	@Override
	public final int getCount()
	{		
		//count quick items
		float items_count = m_intents.length + getDefButtonsCount(); //all items

		//return items a pages count, but minimum 1
		return Math.max(1, (int) Math.ceil(items_count / getPageCapacity()));
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int page_index)
	{
		View res;
		// Global index of the page's first slot, e.g. with two fixed buttons page 0 starts at -2
		// and page 1 at 9 - 2 = 7.
		int start = getPageCapacity() * page_index - getDefButtonsCount();

		// Only a freshly inflated page needs the font; pooled pages already have it.
		if (m_pages_pool.isEmpty())
		{
			res = createPage(container, start, getPageCapacity());
			Fonts.applyFontToViewHierarchy(res,
					Fonts.get(container.getContext(), "fonts/Roboto-Light.ttf"));
		}
		else
		{
			// A pooled page may have shown a different position, so all its slots are rewritten
			// for this start.
			res = m_pages_pool.pop();
			updatePage(res, start, getPageCapacity());
		}

		// The page view itself is the key object, which isViewFromObject compares by identity.
		container.addView(res);
		return res;
	}
	@Override
	public final void destroyItem(ViewGroup container, int position, Object object)
	{
		// Only views are removed and pooled.
		if (object != null & object instanceof View)
		{
			View page = (View) object;
			container.removeView(page);
			// The pooled page keeps all its slot views, which updatePage depends on.
			m_pages_pool.push(page);
		}
	}
	@Override
	public final boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	protected View createPage(ViewGroup root, int start, int count)
	{
		Context context = root.getContext();
		LayoutInflater inflater =
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		PackageManager pkg_manager = context.getPackageManager();

		View new_page = inflater.inflate(R.layout.view_export_with_quick, root, false);
		// All three rows are used, and createPage fills them in order.
		LinearLayout []items_layout = fillLayouts(new_page);
		int layout_index = 0;

		//arrange elements in tree rows
		for (int i = 0, end = Math.min(start + count, m_intents.length); i < count; ++i)
		{
			LinearLayout layout = items_layout[layout_index];
			// Each row holds count / (capacity / 3) slots, e.g. 9 / (9 / 3) = 3, so the next row
			// is taken once the current one has three children.
			if(layout.getChildCount() >= count/(getPageCapacity()/3))
			{
				layout_index++;
				layout = items_layout[layout_index];
			}
			// Slots past the last intent get an item without data or a click listener, only to
			// hold grid space.
			View item = (start + i < end)?
					createPageItem(inflater, layout, pkg_manager, start + i):
						//create "fake" item
						inflatePageItem(inflater, layout);

			if ((start + i) >= end)
			{
				// INVISIBLE, not GONE, so the empty slot still takes its share of the row.
				item.setVisibility(View.INVISIBLE);
			}

			layout.addView(item);
		}

		return new_page;
	}

	protected View inflatePageItem(LayoutInflater inflater, ViewGroup root)
	{
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Equal weights make every slot in a row take the same width.
        lp.weight = 1.0f;

		View res = inflater.inflate(R.layout.view_export_with_item, root, false);

        // The inflated params are replaced, so any size set in the item layout's root does not
        // apply.
        res.setLayoutParams(lp);

		return res;
	}

	protected View createPageItem(LayoutInflater inflator, ViewGroup container, PackageManager packageManager, int index)
	{
		View res = inflatePageItem(inflator, container);

		updatePageItem(packageManager, res, index);
		// This adapter handles the item's clicks and reads the item's id and tag in onClick.
		res.setOnClickListener(this);

		return res;
	}

	protected void updatePage(View page, int start, int count)
	{
		Context context = page.getContext();
		PackageManager packageManager = context.getPackageManager();
		LinearLayout []items_layout = fillLayouts(page);
		// One index runs across all rows, so slots are numbered row by row from start.
		int index = start;
		//arrange elements in tree rows
		for (int i = 0, end = Math.min(start + count, m_intents.length); i < items_layout.length; ++i)
		{
			// This relies on each row already holding count/rows children, as createPage builds
			// them.
			for (int k = 0; k < count/items_layout.length; ++k)
			{
				// Assumes the row already holds that many children; a missing child would give
				// null here.
				View item = items_layout[i].getChildAt(k);

				if (index < end)
				{
					item.setVisibility(View.VISIBLE);
					updatePageItem(packageManager, item, index);
					// A slot that was filler on its first page has no listener yet.
					item.setOnClickListener(this);
					index++;
				}
				else
				{
					// Slots past the end keep their old id, tag and listener, only hidden.
					item.setVisibility(View.INVISIBLE);
				}	
			}
		}
	}

	protected LinearLayout[] fillLayouts(View page)
	{
		// Exactly three rows, found by id in the page layout.
		LinearLayout []items_layout = new LinearLayout[3];
		items_layout[0] = page.findViewById(R.id.items1);
		items_layout[1] = page.findViewById(R.id.items2);
		items_layout[2] = page.findViewById(R.id.items3);

		return items_layout;
	}
	protected void updatePageItem(final PackageManager packageManager, final View item,
			final int index)
	{
		ImageView icon = item.findViewById(R.id.imgItemIcon);
		TextView text = item.findViewById(R.id.txtItemName);

		// The index decides the role: with Modify Original enabled, -2 is Save As and -1 is Modify
		// Original; without it, -1 is Save As. Each fixed button gets its own id for onClick and a
		// null tag.
		if (index == -2 && isModifyOriginalEnabled())//- 2 for "SaveAs" (if modify is enabled)
		{
			item.setId(R.id.btnSaveToGallery);
			icon.setImageResource(R.drawable.gallery_icon);
			text.setText(item.getResources().getString(R.string.ios_save_as_copy_917f3bd));
			item.setTag(null);
		}
		else if (index == -1 && isModifyOriginalEnabled())//- 1 for "Modify Original" (if modify original is enabled)
		{
			item.setId(R.id.btnReplaceOriginal);
			icon.setImageResource(R.drawable.gallery_icon);
			text.setText(item.getResources().getString(R.string.ios_modify_original_0fb82bb));
			item.setTag(null);
		}
		else if (index == -1 && !isModifyOriginalEnabled())//- 1 for "SaveAs" (if modify isn't enabled, push Save-As in right place)
		{
			item.setId(R.id.btnSaveToGallery);
			icon.setImageResource(R.drawable.gallery_icon);
			text.setText(item.getResources().getString(R.string.ios_save_as_copy_917f3bd));
			item.setTag(null);
		} 	
		else
		{
			Drawable icon_d = null;
			String text_s = null;

			// Reached only for index 0 or above, which must be below m_intents.length; a cached
			// intent supplies icon and label first.
			Intent intent = m_intents[index].item;

			//try to read from cache
			if (intent instanceof ActivityResolver.IntentWithCache)
			{
				ActivityResolver.IntentWithCache intentcache = 
						(ActivityResolver.IntentWithCache) intent;

				icon_d = intentcache.getIcon();
				text_s = intentcache.getLabel();
			} 
			//if cannot to read...
			if (icon_d == null || text_s == null)
			{
				// If either value is missing, both are read again from the package manager for the
				// intent's component.
				try
				{
					ActivityInfo activity_info = packageManager.getActivityInfo(
							intent.getComponent(),	PackageManager.GET_META_DATA);

					icon_d = packageManager.getActivityIcon(intent);
					text_s = activity_info.loadLabel(packageManager).toString();
				}
				catch (PackageManager.NameNotFoundException e)
				{
					// On failure whatever was read before stays and the rest is null, so the slot
					// can show no icon or no text.
					SystemOperations.e("updatePageItem " + e);
					e.printStackTrace();
				}
			}

			// Clears a fixed-button id left on a reused slot, so onClick does not treat the slot
			// as that button.
			item.setId(0);
			icon.setImageDrawable(icon_d);
			text.setText(text_s);
			// The tag holds the whole priority wrapper, which onClick casts back and updates.
			item.setTag(m_intents[index]);
		}
	}

	@Override
	public void onClick(View v)
	{
		//on default buttons
		int id = v.getId();
		Intent intent = null;

		// Any view whose id is not a fixed button id is taken to carry an ItemWithPriority tag.
		if (id != R.id.btnSaveToGallery && id != R.id.btnReplaceOriginal)
		{
			@SuppressWarnings("unchecked")
			ActivityResolver.ItemWithPriority<Intent> res =
					(ActivityResolver.ItemWithPriority<Intent>) v.getTag();

			// Priority rises on each click, before the listener is called.
			res.increasePriority(v.getContext());
			intent = res.item;
		}

		// Fixed buttons reach the listener with a null intent, so it has to tell them apart by the
		// view's id.
		if (m_listener != null)
		{
			m_listener.onClickPageItem(v, intent);
		}
	}

	protected boolean isModifyOriginalEnabled()
	{
		return ((com.sydetro.photoeditor.PhotoEditorActivity) m_context).isModifyOriginalEnabled();
	}

	protected int getDefButtonsCount()
	{
		//-2 for "SaveAs" (if modify is enabled)		-1 for "Modify Original" (if modify original is enabled)
		//-1 for "SaveAs" (if modify isn't enabled, push Save-As in right place)	
		return isModifyOriginalEnabled()? 2: 1;
	}

	protected final ActivityResolver.ItemWithPriority<Intent>[] m_intents;
	protected Context m_context;
	private int m_page_capacity;
	/**
	 * Holds page views removed from the pager until instantiateItem pops them; it grows with every
	 * removed page that has not been reused.
	 */
	private Stack<View> m_pages_pool;
	private OnClickPageItemListener m_listener;

}
