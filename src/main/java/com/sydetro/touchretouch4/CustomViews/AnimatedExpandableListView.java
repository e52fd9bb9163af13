/*
 * Shows a list of groups from an ExpandableListAdapter, stacked from the bottom of a FrameLayout.
 * Tapping a group animates its children in and collapses the others. setAdapter builds, for each
 * group, a vertical wrapper that holds the group view and a hidden holder. expandGroup fills that
 * holder with child views and grows it with ResizeHeightAnimation, while collapseGroup shrinks it
 * and empties it afterwards. Arrays indexed by group position hold the views, the expanded flags
 * and the optional single-choice selection, so the adapter must be set before any expand, collapse
 * or selection call.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sydetro.photoeditor.ui.AnimationEndListener;

public class AnimatedExpandableListView extends FrameLayout {
    /**
     * Used as the child index at which a wrapper inserts the items holder: 0 puts it above the
     * group view and 1 below it.
     */
    public static final int EXPAND_DIRECTION_UP     = 0;
    public static final int EXPAND_DIRECTION_DOWN   = 1;

    protected ExpandableListAdapter      m_adapter;
    /**
     * These arrays are sized to the adapter's group count when addGroups allocates them; each row
     * of m_selected_items stays null until checkNeedInit fills it.
     */
    protected boolean[]                  m_group_expanded;
    protected ViewGroup[]                m_items_holders;
    protected boolean[][]                m_selected_items;
    protected int                        m_expand_direction;
    protected boolean                    m_select_by_default;
    protected OnListItemClickListener    m_click_listener;
    protected OnExpandCollapseGroupListener     m_expand_collapse_listener;

    protected View[]                     m_group_views;

    public int  defaultColor = Color.BLACK;
    /**
     * Read only while addGroups builds the groups, like defaultColor and the expand direction, so
     * changing any of them has effect only when done before setAdapter.
     */
    public boolean  m_group_clickable = true;

    private static final int GROUP_ITEMS_HOLDER_WIDTH_SPEC = MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.EXACTLY);
    private static final int GROUP_ITEMS_HOLDER_HEIGHT_SPEC = 0;

    public AnimatedExpandableListView(Context context) {
        super(context);
        init();
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        m_expand_direction  = EXPAND_DIRECTION_DOWN;
        m_select_by_default = false;
    }


    /**
     * Dropping the old groups' views and the view and state arrays makes addGroups rebuild every
     * group.
     */
    public void setAdapter(ExpandableListAdapter adapter) {
        removeAllViews();
        m_adapter = adapter;
        m_group_views    = null;
        m_group_expanded = null;
        addGroups();
    }

    public void setExpandDirection(int direction) {
        m_expand_direction = direction;
    }

    public ExpandableListAdapter getAdapter() {
        return m_adapter;
    }

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        m_click_listener = listener;
    }

    public void setOnExpandCollapseListener(OnExpandCollapseGroupListener listener) {
        m_expand_collapse_listener = listener;
    }

    protected LinearLayout createGroupItemsHolder() {
        int w = LinearLayout.LayoutParams.MATCH_PARENT;
        int h = LinearLayout.LayoutParams.WRAP_CONTENT;
        LinearLayout holder = new LinearLayout(getContext());
        holder.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        holder.setOrientation(LinearLayout.VERTICAL);
        holder.setBackgroundColor(defaultColor);
        // Starts GONE so a collapsed group's holder takes no space; expandGroup makes it visible.
        holder.setVisibility(View.GONE);
        return holder;
    }

    private void addGroups() {
        if (m_adapter != null) {
            int group_count  = m_adapter.getGroupCount();
            // Allocates only while m_group_views is null, as on first use or after setAdapter, so
            // groups whose view already exists are skipped in the loop below.
            if (m_group_views == null) {
                m_group_views    = new View[group_count];
                m_group_expanded = new boolean[group_count];
                m_items_holders  = new ViewGroup[group_count];
                m_selected_items = new boolean[group_count][];
            }
            GroupClickListener group_click_listener = new GroupClickListener();
            // Each wrapper's bottom margin is the sum of the heights of the group views built
            // before it, measured unconstrained.
            int next_margin = 0;
            for (int i = 0; i < group_count; i++) {
                if (m_group_views[i] == null) {
                    View group = m_adapter.getGroupView(i, false, null, this);
                    if (m_group_clickable) {
                        group.setOnClickListener(group_click_listener);
                    }
                    // For groups measuring 40, 60 and 50 px the margins come out 0, 40 and 100, so
                    // group 0 sits at the bottom and each later group rests on top of the earlier
                    // ones.
                    ViewGroup wrapper = createGroupWrapper(next_margin);
                    // Inserting at index 0 puts each new wrapper first in the FrameLayout's child
                    // order, so it is drawn beneath the wrappers added before it.
                    addView(wrapper, 0);
                    wrapper.addView(group);
                    // Measured before the holder is added, so the height used for the next margin
                    // covers only the group view.
                    wrapper.measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED);
                    next_margin += group.getMeasuredHeight();
                    ViewGroup holder = createGroupItemsHolder();
                    wrapper.addView(holder, m_expand_direction);
                    m_group_views[i]    = group;
                    m_items_holders[i]  = holder;
                }

            }
        }
    }

    private ViewGroup createGroupWrapper(int bottom_margin) {
        Context context = getContext();
        LinearLayout wrapper  = new LinearLayout(context);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        params.bottomMargin = bottom_margin;
        wrapper.setLayoutParams(params);

        return wrapper;
    }

    private int getGroupIndex(View v) {
        // Matches by reference over every group; -1 means the view is not one of this list's group
        // views.
        int count = m_adapter.getGroupCount();
        for (int i = 0; i < count; ++i) {
            if (m_group_views[i] == v) {
                return i;
            }
        }
        return -1;
    }

    private int getItemsHolderIndex(View v) {
        int count = m_adapter.getGroupCount();
        for (int i = 0; i < count; ++i) {
            if (m_items_holders[i] == v) {
                return i;
            }
        }
        return -1;
    }

    public final void expandGroup(final int group_index) {
        final ViewGroup holder = m_items_holders[group_index];
        if (holder != null) {
            // Old children are dropped and rebuilt from the adapter on every expand, with null as
            // convertView and the last child flagged as the last.
            holder.removeAllViews();
            GroupItemClickListener item_click_listener = new GroupItemClickListener(holder);
            int count = m_adapter.getChildrenCount(group_index);
            checkNeedInit(group_index);
            for (int i = 0; i < count; ++i) {
                View item = m_adapter.getChildView(group_index, i,
                        i == (count-1), null, holder);
                item.setOnClickListener(item_click_listener);
                // Stored selection is shown only after enableSelection; checkNeedInit above has
                // already made sure the group's flag row exists.
                if (m_select_by_default) {
                    item.setSelected(m_selected_items[group_index][i]);
                }
                holder.addView(item);
            }

            holder.measure(GROUP_ITEMS_HOLDER_WIDTH_SPEC, GROUP_ITEMS_HOLDER_HEIGHT_SPEC);
            // Runs from 0 to the full content height measured just above; onGroupExpanded fires
            // only when the animation ends.
            Animation animation = new ResizeHeightAnimation(holder, 0, holder.getMeasuredHeight());
            animation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void complete() {
                    if (m_expand_collapse_listener != null) {
                        m_expand_collapse_listener.onGroupExpanded(m_group_views[group_index], group_index);
                    }
                }
            });
            holder.startAnimation(animation);
            // Zeroing the layout height as the holder becomes visible makes it appear empty and
            // grow, rather than show at full size at once.
            holder.getLayoutParams().height = 0;
            holder.setVisibility(View.VISIBLE);
            m_group_views[group_index].setSelected(true);
            // The flag flips at once, not when the animation ends, so isGroupExpanded reports the
            // target state while the animation runs.
            m_group_expanded[group_index] = true;

            // collapse other groups
            for (int i = 0; i < m_adapter.getGroupCount(); i++) {
                if (i != group_index) {
                    collapseGroup(i);
                }
            }
        }
    }

    public final void collapseGroup(final int group_index) {
        final ViewGroup holder = m_items_holders[group_index];
        if (holder != null) {
            // The height spec, 0, is MeasureSpec UNSPECIFIED, giving the full content height as the animation start.
            holder.measure(GROUP_ITEMS_HOLDER_WIDTH_SPEC, GROUP_ITEMS_HOLDER_HEIGHT_SPEC);
            Animation collapse_anim = new ResizeHeightAnimation(holder, holder.getMeasuredHeight(), 0);
            collapse_anim.setAnimationListener(new AnimationEndListener() {
                @Override
                public void complete() {
                    // Children are removed and the holder hidden only after the shrink finishes,
                    // so they stay visible while it animates.
                    removeChildViews(holder);
                    holder.setVisibility(View.GONE);
                    if (m_expand_collapse_listener != null) {
                        m_expand_collapse_listener.onGroupCollapsed(m_group_views[group_index], group_index);
                    }
                }
            });
            holder.startAnimation(collapse_anim);
            m_group_views[group_index].setSelected(false);
            m_group_expanded[group_index] = false;
        }
    }

    public final boolean isGroupExpanded(int group_index) {
        return m_group_expanded[group_index];
    }

    private class GroupClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int i = getGroupIndex(v);
            if (i >= 0) {
                // Toggles by the stored flag and then reports the click, so the listener sees the
                // state already changed.
                boolean expanded = m_group_expanded[i];
                if (expanded) {
                    collapseGroup(i);
                }
                else {
                    expandGroup(i);
                }
                if (m_click_listener != null) {
                    m_click_listener.onGroupClick(AnimatedExpandableListView.this, m_group_views[i], i);
                }
            }
        }
    }

    private class GroupItemClickListener implements View.OnClickListener {
        private ViewGroup  holder;

        public GroupItemClickListener(ViewGroup items_holder) {
            holder = items_holder;
        }

        @Override
        public void onClick(View v) {
            // The holder is looked up on each click, and the tapped view is located by its
            // position among the holder's children; that position matches the adapter's child
            // index because expandGroup adds children in order.
            int group_index = getItemsHolderIndex(holder);
            if (group_index >= 0) {
                View group = AnimatedExpandableListView.this.m_group_views[group_index];
                View item  = null;
                int  item_index = -1;
                for (int i = 0, child_count = holder.getChildCount(); i < child_count; i++) {
                    if (v == holder.getChildAt(i)) {
                        item = v;
                        item_index = i;
                        // Updates the flags even without enableSelection; only the view's selected
                        // state depends on it.
                        setSelectedView(group_index, i);
                        if (m_select_by_default) {
                            item.setSelected(m_selected_items[group_index][i]);
                        }
                        break;
                    }
                }
                if (item_index >= 0 && m_click_listener != null) {
                    m_click_listener.onGroupItemClick(AnimatedExpandableListView.this, group, item, group_index, item_index);
                }
            }
        }
    }

    public interface OnExpandCollapseGroupListener {
        void onGroupExpanded(View group, int group_index);
        void onGroupCollapsed(View group, int group_index);
    }

    public interface OnListItemClickListener {
        void onGroupClick(AnimatedExpandableListView parent, View group, int group_index);
        void onGroupItemClick(AnimatedExpandableListView parent, View group, View item, int group_index, int child_index);
    }

    private void removeChildViews(final ViewGroup group) {
        // Posting defers the removal to a later message on the calling thread's looper, outside
        // the animation-end callback that calls this.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                group.removeAllViews();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Takes effect for child views built by later expandGroup calls, which apply their stored
     * selection.
     */
    public final void enableSelection() {
        m_select_by_default = true;
    }

    /**
     * Lazily allocates the group's flags with the first child, if any, selected.
     */
    private final void checkNeedInit(int group_index) {
        if (m_selected_items[group_index] == null) {
            // A group of 3 children starts as true, false, false; a group with no children gets an
            // empty row.
            m_selected_items[group_index] = new boolean[m_adapter.getChildrenCount(group_index)];
            if (m_selected_items[group_index].length > 0)
                m_selected_items[group_index][0] = true;
        }
    }

    /**
     * Keeps exactly one flag set per group; selected_index must be below the row length, which is
     * the child count at the time the row was created.
     */
    public final void setSelectedView(int group_index, int selected_index) {
        checkNeedInit(group_index);
        for (int i = 0; i < m_selected_items[group_index].length; i++) {
            m_selected_items[group_index][i] = false;
        }
        m_selected_items[group_index][selected_index] = true;
    }

    /**
     * Returns the field itself, not a copy, so changes made through it affect this view.
     */
    public final boolean[][] getSelectedViews() {
        return m_selected_items;
    }

    /**
     * Replaces every row; the other methods index it by group and child position, so it needs at
     * least as many rows as groups, and a null row is filled in lazily.
     */
    public final void initSelectedViews(boolean items[][]) {
        m_selected_items = items;
    }
}
