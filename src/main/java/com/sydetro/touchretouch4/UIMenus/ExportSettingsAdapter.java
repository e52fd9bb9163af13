/*
 * Builds an expandable list of export settings in which each group row shows the group's name
 * beside the text of its selected item, and each child row shows one item's text. The adapter only
 * indexes into the Group array it is given. Group and Item each inflate their own layout when no
 * recycled view exists and fill text through initGroupView or initItemView, which also refill
 * recycled views. Child views come in two types, first child and the rest, so a first-child view
 * with its enlarged margin is only reused for another first child.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.R;

/**
 * Holds no copy of the data: group and child counts, texts and selections are read from the shared
 * Group objects each time a row is bound.
 */
public class ExportSettingsAdapter extends BaseExpandableListAdapter
{
	public ExportSettingsAdapter(Group[] groups)
	{
		m_groups = groups;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// Positions index the arrays directly, so a position outside a group's items throws
		// ArrayIndexOutOfBoundsException.
		return m_groups[groupPosition].m_items[childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are positions within a group only, so children of different groups share ids;
		// hasStableIds reports false to match.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		// getChild always returns an Item here, so the cast holds.
		final Item item = (Item) getChild(groupPosition, childPosition);
		View res;

		if (convertView == null)
		{
			res = item.getView(parent);

			// Only a freshly inflated first child gets its top margin doubled; a recycled view
			// keeps the margins it already had, which getChildType makes those of its kind.
			if (childPosition == 0)
			{
				ViewGroup.LayoutParams params = res.getLayoutParams();

				if (params instanceof ViewGroup.MarginLayoutParams) {
					ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
					// The parent's margin params are changed in place, e.g. a top margin of 8
					// becomes 16; other layout param types are left untouched.
					margins.topMargin *= 2;
				}
			}
		}
		else
		{
			res = item.initItemView(convertView);
		}

		return res;
	}

	@Override
	public int getChildTypeCount()
	{
		// Must stay in step with getChildType, whose values have to lie in the range 0 to this
		// count minus one.
		return 2;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition)
	{
		// Type 0 is the first child of any group, type 1 every later child, so a view inflated for
		// either case is only recycled into the same case.
		return childPosition == 0 ? 0 : 1;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return m_groups[groupPosition].m_items.length;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return m_groups[groupPosition];
	}

	@Override
	public int getGroupCount()
	{
		return m_groups.length;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		final Group item = (Group) getGroup(groupPosition);
		View res;

		if (convertView == null)
		{
			res = item.getView(parent);
		}
		else
		{
			res = item.initGroupView(convertView);
		}

		return res;
	}

	@Override
	public boolean hasStableIds()
	{
		// Ids are plain positions, so they are not stable across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// The list treats child rows as disabled, since no child is selectable.
		return false;
	}

	/**
	 * Shared with the caller by reference, so a changed m_selected shows up the next time the
	 * group row is bound.
	 */
	private final Group[] m_groups;

	/**
	 * One selectable choice, shown as a single caption.
	 */
	public static class Item
    {
		public Item(String text)
		{
			m_text = text;
		}

		public View getView(ViewGroup root)
		{
			final Context context = root.getContext();
			final LayoutInflater inflater = (LayoutInflater)
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The parent is passed with attachToRoot false, so the view gets layout params from
			// the parent type without being attached; getChildView relies on those params for its
			// margin change.
			View res = inflater.inflate(R.layout.view_item, root, false);
            // The font is set only on inflation; recycled views keep it, so the init methods only
            // set text.
            Fonts.applyFontToViewHierarchy(res, Fonts.get(context, "fonts/Roboto-Light.ttf"));

			return initItemView(res);
		}

		public View initItemView(View view)
		{
			TextView caption = view.findViewById(R.id.txtCaption);
			caption.setText(m_text);
			return view;
		}

		public final String m_text;

		/**
		 * Builds one Item per text in argument order; no arguments give an empty array.
		 */
		public static Item[] createItems(String... texts)
		{
			Item[] items = new Item[texts.length];
			int i = 0;

			for (String text : texts)
			{
				items[i++] = new Item(text);
			}

			return items;
		}
	}

	/**
	 * A setting with its choices and the index of the choice currently shown.
	 */
	public static class Group
    {
		public Group(String name, Item[] items)
		{
			// Starts with the first item selected.
			this(name, items, 0);
		}

		public Group(String name, Item[] items, int cur_item)
		{
			m_name = name;
			m_items = items;
			// cur_item must be a valid index into items, because initGroupView reads
			// m_items[m_selected] without a check.
			m_selected = cur_item;
		}

		public View getView(ViewGroup root)
		{
			final Context context = root.getContext();
			final LayoutInflater inflater = (LayoutInflater)
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View res = inflater.inflate(R.layout.view_group, root, false);
            Fonts.applyFontToViewHierarchy(res, Fonts.get(context, "fonts/Roboto-Light.ttf"));

			return initGroupView(res);
		}

		public View initGroupView(View view)
		{
			TextView name = view.findViewById(R.id.txtGroupName);
			TextView value = view.findViewById(R.id.txtSelectedItem);

			name.setText(m_name);
			// With an empty items array or an out-of-range selection this throws.
			value.setText(m_items[m_selected].m_text);
			return view;
		}

		@Override
		public String toString()
		{
			return m_name;
		}

		public Item[] m_items;
		public String m_name;
		/**
		 * Public and mutable; the adapter shows whatever index it holds at bind time.
		 */
		public int m_selected;
	}
}
