/*
 * Lays out the same export grid for landscape, with the column count picked by device type and the
 * row count by screen height. The constructor reads the display once, fixes m_count and m_rows,
 * and sets the page capacity to their product. createPage hides rows no item can reach, centres
 * the page and fills the rows, while the overridden fillLayouts returns only m_rows rows, so the
 * inherited updatePage works over those rows alone.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sydetro.photoeditor.utils.ActivityResolver;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.touchretouch4.R;

/**
 * Landscape variant: 3 columns, or 5 on a tablet, with 1 to 3 rows chosen from the screen
 * height.
 */
public class ExportWithAdapterMWLand extends ExportWithAdapter implements View.OnClickListener
{

	/**
	 * The context has to be an Activity, since getRowsCount casts it to read the display.
	 */
	public ExportWithAdapterMWLand(Context c, ActivityResolver.ItemWithPriority<Intent>[] intents, OnClickPageItemListener listener)
	{
		super(c, intents, listener);
		
		m_count = 3;
		if(Device.getRealType(c) == Device.TABLET) // tablet
			m_count = 5;
		
		// Has to run after the super call, which sets m_context and first sets the capacity to 9,
		// replaced just below.
		m_rows = getRowsCount();

		// E.g. a tablet with two rows gives 5 * 2 = 10 slots per page.
		setPageCapacity(m_count*m_rows);
	}

	@Override
	protected View createPage(ViewGroup root, int start, int count)
	{
		Context context = root.getContext();
		LayoutInflater inflater =
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		PackageManager pkg_manager = context.getPackageManager();

		View new_page = inflater.inflate(R.layout.view_export_with_quick, root, false);

		// Lower rows that no item reaches are hidden: row 2 when all items fit in one row, row 3
		// when they fit in two.
		if (m_rows < 2 || ((m_intents.length + getDefButtonsCount()) <= m_count))
		{
			new_page.findViewById(R.id.items2).setVisibility(View.GONE);
		}
		if (m_rows < 3 || ((m_intents.length + getDefButtonsCount()) <= (m_rows-1)*m_count))
		{
			new_page.findViewById(R.id.items3).setVisibility(View.GONE);
		}

		((LinearLayout) new_page).setGravity(Gravity.CENTER);
		LinearLayout []items_layout = fillLayouts(new_page);
		int layout_index = 0;

		//arrange elements in tree rows
		for (int i = 0, end = Math.min(start + count, m_intents.length); i < count; ++i)
		{
			LinearLayout layout = items_layout[layout_index];
			// capacity / m_count is m_rows, so each row holds count / m_rows slots, e.g. 15 / 3 =
			// 5 on a tablet with three rows.
			if(layout.getChildCount() >= count/(getPageCapacity()/m_count))
			{
				layout_index++;
				layout = items_layout[layout_index];
			}
			View item = (start + i < end)?
					createPageItem(inflater, layout, pkg_manager, start + i):
						//create "fake" item
						inflatePageItem(inflater, layout);

			if ((start + i) >= end)
			{
				item.setVisibility(View.INVISIBLE);
			}

			layout.addView(item);
		}

		return new_page;
	}

	@Override
	protected LinearLayout[] fillLayouts(View page)
	{
		LinearLayout []items_layout = null;
		LinearLayout items_1 = page.findViewById(R.id.items1);
		LinearLayout items_2 = page.findViewById(R.id.items2);
		LinearLayout items_3 = page.findViewById(R.id.items3);
		// getRowsCount returns only 1, 2 or 3, so one of the cases always sets the array.
		switch (m_rows)
		{
		case 1:
			items_layout = new LinearLayout[]{items_1};
			break;
		case 2:
			items_layout = new LinearLayout[]{items_1, items_2};
			break;
		case 3:
			items_layout = new LinearLayout[]{items_1, items_2, items_3};
			break;
		}

		return items_layout;
	}
	
	private int getRowsCount()
	{
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)m_context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Using the smaller side makes the result the same whichever way the display is turned.
		int	min = Math.min(dm.widthPixels, dm.heightPixels); 
		// Space for the top menu panel, reserved as 2.5 times its height.
		int scale_menu_panel_height = (int) (m_context.getResources().
				getDimension(R.dimen.menu_top_panel_height_quick) * 2.5f);
		int item_height = (int) (m_context.getResources().getDimension(R.dimen.export_panel_quick_container_height));
		
		// Three rows are tried before two, so the most rows that fit are chosen.
		int vacant_height = min - scale_menu_panel_height - item_height*3;
		// E.g. min 1080, reserved 300 and items 250 high: 1080 - 300 - 750 = 30 is above zero, so
		// three rows.
		if (vacant_height > 0)
			return 3;
		
		vacant_height = min - scale_menu_panel_height - item_height*2;
		if (vacant_height > 0)
			return 2;
			
		// Returned even when a single row does not fit.
		return 1; //a least one row		
	}

	/**
	 * Fixed at construction; a later change of screen size does not update it.
	 */
	private int m_rows;
	private int m_count;
}
