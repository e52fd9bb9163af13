/*
 * Feeds an ExpandableListView from an array of groups, where each group has a header name, an
 * optional header drawable and an array of icon-and-caption child items. For a given index the
 * adapter inflates a new view when the list passes none, and otherwise rebinds the view it was
 * given through initItemView or initGroupView. The header layout and background come from two
 * static fields that every group of every adapter shares, and getAdjustmentsAdapter resets both
 * before it builds its one-group adapter. Child ids are only the index within their group, and the
 * adapter reports that its ids are not stable.
 */
package com.sydetro.touchretouch4.UIMenus.Tablets;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.R;

public class ExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Caption size in sp, which initItemView applies to every child row.
     */
    protected static final int TEXT_SIZE = 10;
    /**
     * These are static, so every adapter and group reads the same two values;
     * getAdjustmentsAdapter writes both back to these defaults.
     */
    protected static int m_group_view_res_id = R.drawable.button_expandable2;
    protected static int m_view_res_id = R.layout.view_group_expandable_quick;


    /**
     * One child row, made of a caption, an icon resource and the id that is set on its row view.
     */
    public static class Item_img {
        public final int img_res;
        public final int  view_ID;
        public final String m_text;

        public Item_img(String text, int image, int id){
            m_text = text;
            img_res = image;
            view_ID = id;
        }

        /**
         * Inflates the row without attaching it to parent, applies the font to the whole row, then
         * binds the data through initItemView.
         */
        public View getView(ViewGroup parent){
            Context context = parent.getContext();
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = li.inflate(R.layout.view_item_with_icon_quick, parent, false);

            // Text that is not Cyrillic gets one font in lower case, and Cyrillic text gets
            // another font in upper case.
            if (!Fonts.isCyrillic())
                Fonts.applyFontToViewHierarchy(view, Fonts.get(context, "fonts/Baron-Neue.otf"), Fonts.TO_LOWERCASE);
            else
                Fonts.applyFontToViewHierarchy(view, Fonts.get(context, "fonts/Roboto-Regular.ttf"), Fonts.TO_UPPERCASE);

            return initItemView(view);
        }

        /**
         * Only binds data, so it also serves recycled rows; the view must contain txtCaption and
         * item_icon, or findViewById returns null and the next call throws.
         */
        public View initItemView(View view){
            TextView txtCaption = view.findViewById(R.id.txtCaption);
            txtCaption.setText(m_text);
            txtCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);

            ImageView image = view.findViewById(R.id.item_icon);
            image.setImageResource(img_res);

            // The row's view id becomes the item's id, so a caller can tell rows apart with getId.
            view.setId(view_ID);
            return view;
        }

        /**
         * Builds one item per caption in order; img and ids must be at least as long as text or
         * indexing throws, and any extra entries are ignored.
         */
        public static Item_img[] createItems(String[] text, int[] img, int[] ids){
            Item_img[] result = new Item_img[text.length];
            for (int i = 0; i < text.length; i++){
                result[i] = new Item_img(text[i], img[i], ids[i]);
            }
            return result;
        }
    }

    /**
     * A header with its children; the shorter constructor sets m_selected to 0.
     */
    public static class Group {
        public String m_name;
        public Item_img[] m_items;
        public int drawable_id;
        public int m_selected;

        public Group(String name, int drawable, Item_img[] items){
            this(name, drawable, items, 0);
        }

        public Group(String name, int drawable, Item_img[] items, int selected){
            m_name = name;
            m_items = items;
            m_selected = selected;
            drawable_id = drawable;
        }

        /**
         * The header uses the shared m_view_res_id layout; with drawable 0 it is INVISIBLE, so it
         * still takes up its space in the list.
         */
        public View getView(ViewGroup parent) {
            LayoutInflater li = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = li.inflate(m_view_res_id, parent, false);

            if (drawable_id == 0) {
                view.setVisibility(View.INVISIBLE);
            }
            return initGroupView(view);
        }

        public View initGroupView(View view){
            TextView txtGroupName = view.findViewById(R.id.txtGroupName);
            ImageView imgExpandCollapse = view.findViewById(R.id.imgExpandCollapse);
            txtGroupName.setText(m_name);
            // A recycled header may come from a group with another drawable.
            view.setVisibility(drawable_id == 0 ? View.INVISIBLE : View.VISIBLE);
            // Only a positive id is set, so with 0 a recycled header keeps its old icon, though
            // the header itself is invisible.
            if (drawable_id > 0)
                imgExpandCollapse.setImageDrawable(view.getResources().getDrawable(drawable_id));
            view.setBackgroundResource(m_group_view_res_id);
            // getDimension gives pixels and the cast truncates; for example, a 48dp dimension at
            // density 2.0 gives a 96 px header.
            int h = (int) view.getResources().getDimension(R.dimen.menu_top_panel_height_quick);

            // The params are non-null here because inflate with a parent but without attaching
            // still gives the root view layout params from that parent.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = h;
            view.setLayoutParams(layoutParams);

            // Unlike child rows, only the group name text gets the font here, not the whole
            // header.
            if (!Fonts.isCyrillic())
                Fonts.applyFontToViewHierarchy(txtGroupName, Fonts.get(txtGroupName.getContext(), "fonts/Baron-Neue.otf"), Fonts.TO_LOWERCASE);
            else
                Fonts.applyFontToViewHierarchy(txtGroupName, Fonts.get(txtGroupName.getContext(), "fonts/Roboto-Regular.ttf"), Fonts.TO_UPPERCASE);
            return view;
        }

        @Override
        public String toString() {
            return m_name;
        }
    }

    /**
     * The array is kept as passed in, not copied.
     */
    private final Group[] m_groups;
    ExpandableListView.OnChildClickListener m_listener;

    public ExpandableAdapter(Group[] groups) {
        m_groups = groups;
    }

    @Override
    public Object getChild(int groupIndex, int childIndex) {
        return m_groups[groupIndex].m_items[childIndex];
    }

    @Override
    public long getChildId(int groupIndex, int childIndex) {
        // The index repeats across groups, which fits hasStableIds returning false.
        return childIndex;
    }

    @Override
    public View getChildView(int groupIndex, int childIndex, boolean isLast, View view, ViewGroup parent) {
        View result_view;
        Item_img item = (Item_img) getChild(groupIndex, childIndex);
        if (view == null) {
            result_view= item.getView(parent);
            // The first child of a freshly inflated view gets double top margin, e.g. 4dp becomes
            // 8dp. A recycled view keeps the margin it already had, which getChildType makes that
            // of its kind.
            if (childIndex == 0) {
                ViewGroup.LayoutParams layoutParams = result_view.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
                    marginParams.topMargin *= 2;
                }
            }
        } else {
            result_view = item.initItemView(view);
        }
        return result_view;
    }

    @Override
    public int getChildTypeCount() {
        // This must be greater than any value getChildType returns, and its largest value is 1.
        return 2;
    }

    @Override
    public int getChildType(int groupIndex, int childIndex) {
        return childIndex == 0 ? 0 : 1;
    }

    @Override
    public int getChildrenCount(int groupIndex) {
        return m_groups[groupIndex].m_items.length;
    }

    @Override
    public Object getGroup(int groupIndex) {
        return m_groups[groupIndex];
    }

    @Override
    public int getGroupCount() {
        return m_groups.length;
    }

    @Override
    public long getGroupId(int groupIndex) {
        // Group ids are their index, so they change if the groups are reordered.
        return groupIndex;
    }


    @Override
    public View getGroupView(int groupIndex, boolean isExpanded, View view, ViewGroup parent) {
        View result_view;
        Group item = (Group) getGroup(groupIndex);
        if (view == null) {
            result_view = item.getView(parent);
        } else {
            result_view = item.initGroupView(view);
        }

        return result_view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupIndex, int childIndex) {
        return false;
    }    


    /**
     * Resets both shared header fields to their defaults, then wraps the names, icons and ids in
     * one group titled text with the given header drawable; a drawable of 0 gives an invisible
     * header.
     */
    public static ExpandableAdapter getAdjustmentsAdapter(String text, int drawable, String[] names, int[] image_id, int[] id) {
        m_group_view_res_id = R.drawable.button_expandable2;
        m_view_res_id = R.layout.view_group_expandable_quick;

        Group group_pen = new Group(text, drawable, Item_img.createItems(names, image_id, id));
        ExpandableAdapter adapter = new ExpandableAdapter(new Group[] {group_pen});
        return adapter;
    }
}
