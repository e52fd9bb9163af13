/*
 * Provides the base for photo editor menus: it inflates a layout resource into detached top-level
 * views, then on the UI thread adds them to a FrameLayout root, lets the subclass wire them up in
 * init, attaches the menu to the activity, records it in a static list and shows it. Views fetched
 * by id are cached, and that cache is the set of views that locking, unlocking and state
 * save/restore act on through a lazily made UIMenuState. GL work is posted to the activity's GL
 * thread as an action id with two PEAValue parameters. destroy undoes construction on the UI
 * thread.
 */
package com.sydetro.photoeditor.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.sydetro.photoeditor.IViewStateFactory;
import com.sydetro.photoeditor.PEAValue;
import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.enums.PEAction;

import java.util.ArrayList;

public abstract class UIMenu extends PhotoEditorToolMenuInterface implements ViewTreeObserver.OnPreDrawListener,
	MenuPanel.PanelEventListener {

	/**
	 * Bundle key read by the Bundle constructor for the layout resource id.
	 */
	public static final String KLayoutIdKey = "layout_id";

	/**
	 * A float rectangle that can follow an Animation: updateBounds maps its own coordinates
	 * through the animation's matrix at a given drawing time.
	 */
	public static class RectF extends android.graphics.RectF {

		private Animation m_animation;
		private int m_view_visibility;
		private Transformation m_transforamtion = new Transformation();

		public void setAnimation(Animation a, final int view_visibility) {
			m_animation = a;
			m_view_visibility = view_visibility;
		}

		/**
		 * With no animation the rectangle is left as is. Once the animation has a real start time,
		 * the transformation for drawing_time is computed into the reused Transformation and its
		 * matrix maps this rectangle in place, replacing its bounds. While the start time is still
		 * START_ON_FIRST_FRAME, a rectangle whose recorded visibility is VISIBLE is collapsed to
		 * zero; any other visibility leaves it unchanged.
		 */
		public void updateBounds(final long drawing_time) {

			if (m_animation == null) {
				return;
			}

			if (m_animation.getStartTime() != Animation.START_ON_FIRST_FRAME) {
				m_animation.getTransformation(drawing_time, m_transforamtion);
				m_transforamtion.getMatrix().mapRect(this);
				return;
			}

			final boolean visible = m_view_visibility == View.VISIBLE;
			if (visible) {
				left = top = right = bottom = 0;
			}
		}//updateBounds(long)
	}//class RectF

	/** All menus created and not yet destroyed. */
	private static final ArrayList<UIMenu> m_ui_menus = new ArrayList<UIMenu>(4);

	/** Parameters used to initialize this menu instance. */
	private final Bundle m_params_bundle;

	/** Layout identifier resource used by this menu. */
	private final int m_layout_id;

	/** The content description of this menu */
	protected final String m_content_descr;

	/** Layout container that holds all inflated menu layouts. */
	private final ViewGroup m_root;

	/** All the views (layouts) that this menu consists of.*/
	private ArrayList<View> m_menu_views;

	/** Cache views by their ID. */
	private SparseArray<View> m_menu_id_view_map;

	/** Panels attached to this menu. */
	private final ArrayList<MenuPanel> m_menu_panels;

	/** Photo editor activity. */
	private final PhotoEditorActivity m_context;

	/** Whether this menu is attached to the photo editor. */
	private boolean m_attached;

	/**
	 * Created lazily by ensureMenuState; saveAllViewsStates replaces it with a fresh one, dropping
	 * earlier snapshots.
	 */
	private UIMenuState m_state;

	/**
	 * Handed to each UIMenuState made; when null, UIMenuState falls back to plain ViewState
	 * objects.
	 */
	private IViewStateFactory m_view_state_factory;

	/**
	 * Inflation happens on the calling thread, while everything that touches m_root or the
	 * activity is posted with runOnUiThread, which runs at once when already on the UI thread. The
	 * order matters: registerViews creates the id cache that lookups in init rely on, so init must
	 * follow it, and showMenu comes last, once the menu is attached and listed. m_params_bundle
	 * stays null for this form.
	 */
	public UIMenu(final PhotoEditorActivity context, final ViewGroup root, final int layout_id) {

		m_context = context;
		m_root = root;
		m_layout_id = layout_id;
		m_content_descr = context.getResources().getResourceEntryName(layout_id);
		m_params_bundle = null;
		m_menu_panels = new ArrayList<MenuPanel>(4);

		LayoutInflater inflater = getLayoutInflater(context);
		final ArrayList<View> views = inflateMenu(context, inflater, root, layout_id);

		context.runOnUiThread(new Runnable() {
			public void run() {
				SystemOperations.d("UIMenu 1");
				registerViews(views);
				SystemOperations.d("UIMenu 2");
				init(context, root);
				SystemOperations.d("UIMenu 3");
				attachToPhotoEditor(context);
				SystemOperations.d("UIMenu 4");
				m_ui_menus.add(UIMenu.this);
				SystemOperations.d("UIMenu 5");
				showMenu();
				SystemOperations.d("UIMenu 6");
			}//run()
		});
	}//Ctor(PhotoEditorActivity, ViewGroup, int)

	/**
	 * Same sequence as the other constructor, but the layout id comes from params under
	 * KLayoutIdKey; an absent key defaults to -1, and any negative id throws before inflation.
	 */
	public UIMenu(final PhotoEditorActivity context, final ViewGroup root, final Bundle params) {

		final int layout_id = params.getInt(KLayoutIdKey, -1);

		if (layout_id < 0 ) {
			throw new RuntimeException("Layout id parameter is required. Can not inflate menu without layout file been set.");
		}

		m_context = context;
		m_root = root;
		m_layout_id = layout_id;
		m_content_descr = context.getResources().getResourceEntryName(layout_id);
		m_params_bundle = params;
		m_menu_panels = new ArrayList<MenuPanel>(4);

		LayoutInflater inflater = getLayoutInflater(context);
		final ArrayList<View> views = inflateMenu(context, inflater, root, layout_id);

		context.runOnUiThread(new Runnable() {
			public void run() {
				SystemOperations.d("UIMenu 1");
				registerViews(views);
				SystemOperations.d("UIMenu 2");
				init(context, root);
				SystemOperations.d("UIMenu 3");
				attachToPhotoEditor(context);
				SystemOperations.d("UIMenu 4");
				m_ui_menus.add(UIMenu.this);
				SystemOperations.d("UIMenu 5");
				showMenu();
				SystemOperations.d("UIMenu 6");
			}//run()
		});
	}//Ctor(PhotoEditorActivity, ViewGroup, Bundle)

	protected void setViewStateFactory(IViewStateFactory view_state_factory) {
		m_view_state_factory = view_state_factory;
	}

	private void attachToPhotoEditor(PhotoEditorActivity context) {
		context.attachMenu(this);
		m_attached = true;
	}

	protected final boolean isAttached() {
		return m_attached;
	}

	protected Bundle getParamsBundle() {
		return m_params_bundle;
	}

	/**
	 * Returns the live shared list, not a copy; constructors add to it and destroy removes from
	 * it, both on the UI thread.
	 */
	protected static ArrayList<UIMenu> getUIMenus() {
		return m_ui_menus;
	}

	/**
	 * Compares by identity, not equals; a null array yields false.
	 */
	protected final boolean isIn(final View view, final View[] array) {

		if (array == null) {
			return false;
		}

		for (View el : array) {
			if (view == el) {
				return true;
			}
		}

		return false;
	}//isIn(View, View[])

	/**
	 * Adapts a plain Runnable to the listener form of the abstract overload; a null post_action
	 * makes completion do nothing.
	 */
	protected final void hideExtraPanels(final Runnable post_action, final View... skip) {
		hideExtraPanels(new AnimationEndListener() {
			public void complete() {
				if (post_action != null) {
					post_action.run();
				}
			}
		}, skip);
	}//hideExtraPanels(Runnable, View...)

	protected final LayoutInflater getLayoutInflater(Context context) {
		return (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}//getLayoutInflater()

	/**
	 * Inflates into a throwaway FrameLayout that carries the root's layout params, so the
	 * top-level views get FrameLayout layout params, then detaches them so they can later be added
	 * to m_root, since a view can have only one parent. With a merge root, each child becomes its
	 * own menu view (three children give three entries); an ordinary root gives one. Each view is
	 * tagged with the layout's resource entry name as its content description.
	 */
	protected ArrayList<View> inflateMenu(Context context, LayoutInflater inflater, ViewGroup root, int layout_id) {

		if (! (root instanceof FrameLayout)) {
			throw new RuntimeException("Root view is not an instance of FrameLayout!");
		}

		ViewGroup temporary = new FrameLayout(context);
		temporary.setLayoutParams(root.getLayoutParams());

		// A fresh FrameLayout has no children, so initial_count is 0 and every child counted after
		// inflate came from the layout.
		int initial_count = temporary.getChildCount();
		inflater.inflate(layout_id, temporary, true);

		int total_count = temporary.getChildCount();
		int inflated_count = total_count - initial_count;
		ArrayList<View> menu_views = new ArrayList<View>(inflated_count);

		for (int i = initial_count; i < total_count; ++i) {
			View v = temporary.getChildAt(i);
			v.setContentDescription(m_content_descr);
			menu_views.add(v);
		}

		// Detaching here is what lets registerViews add the same views to m_root without a parent
		// conflict.
		temporary.removeAllViews();

		return menu_views;
	}//inflateMenu(Context, LayoutInflater, ViewGroup, int)

	/**
	 * Passing m_root with attach false only supplies layout params; the returned view is not added
	 * anywhere and is not registered as a menu view.
	 */
	public View createView(int layout_id) {

		LayoutInflater inflater = getLayoutInflater(m_context);

		// Inflate it to get selected layout with all children.
		View root = inflater.inflate(layout_id, m_root, false);

		return root;
	}

	/**
	 * With attach true the inflater adds the result to root and returns root itself, not the
	 * inflated view.
	 */
	protected View inflateView(int layout_id, ViewGroup root) {

		View view = getLayoutInflater(m_context).inflate(layout_id, root, true);

		return view;
	}//inflateView(int, ViewGroup)

	/**
	 * Adds the views to m_root in order and starts an empty id cache, so after a re-inflate no
	 * lookup can return a view from the old hierarchy.
	 */
	private final void registerViews(final ArrayList<View> views) {

		for (View view : views) {
			m_root.addView(view);
		}//forEach view

		m_menu_views = views;
		m_menu_id_view_map = new SparseArray<View>();
	}//registerViews(ArrayList<View>)

	/**
	 * Holds only views already fetched through findMenuViewById; a view never looked up is absent,
	 * so state saving, locking and unlocking skip it.
	 */
	private final View[] getCachedViews() {

		View[] views = new View[m_menu_id_view_map.size()];

		for (int i = 0; i < views.length; ++i) {
			views[i] = m_menu_id_view_map.valueAt(i);
		}

		return views;
	}//getCachedViews()

	/**
	 * Snapshots each cached view before disabling it, so unlocking can put back the enabled state
	 * and any other saved state rather than enabling everything.
	 */
	protected void lockCachedViews() {

		saveAllViewsStates();

		View[] views = getCachedViews();

		for (int i = 0; i < views.length; ++i) {
			views[i].setEnabled(false);
		}
	}

	protected void unlockCachedViews() {
		unlockCachedViews(null);
	}

	/**
	 * With a null list every cached view gets its snapshot back; otherwise views in do_not_restore
	 * are only enabled, and the rest are restored from the snapshot.
	 */
	protected void unlockCachedViews(View[] do_not_restore) {
		if (do_not_restore == null) {
			restoreAllViewsStates();
		} else {
			for (View view : getCachedViews()) {
				if(!existInList(view, do_not_restore))
					restoreViewState(view);
				else
					view.setEnabled(true);
			}
		}
	}

	/**
	 * Same identity test as isIn, but views must be non-null because the loop reads it;
	 * unlockCachedViews passes it only after its own null check.
	 */
	protected boolean existInList(View view, View[] views) {

		boolean found = false;
		for (View v : views) {
			if (v == view) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Checks direct children only, by identity; -1 means the view is not a child.
	 */
	protected final int getIndexOf(final ViewGroup view_group, final View view) {

		final int count = view_group.getChildCount();

		for (int i = 0; i < count; ++i) {
			final View v = view_group.getChildAt(i);
			if (v == view) {
				return i;
			}
		}//for each child view

		return -1;
	}//getIndexOf(ViewGroup, View)

	/**
	 * View.bringToFront moves the child to the end of the child list, so it is drawn last; a view
	 * that is not a direct child is left alone.
	 */
	protected final void bringToFront(final ViewGroup view_group, final View view) {

		final int i = getIndexOf(view_group, view);

		if (i < 0) {
			return;
		}

		view.bringToFront();
		view_group.requestLayout();
		view_group.invalidate();
	}//bringToFront(ViewGroup, View)

	/**
	 * Index 0 means the view is already at the back and -1 means it is not a child; both return
	 * early.
	 */
	protected final void sendToBackground(final ViewGroup view_group, final View view) {

		final int index = getIndexOf(view_group, view);

		if (index <= 0) {
			return;
		}

		// Brings every other child forward in its original order, leaving the view first. Example
		// with children A,B,V,C and V at 2: i=0 moves A, giving B,V,C,A; i=1 moves B, giving
		// V,C,A,B; i=2 is skipped; i=3 takes child 1, which is C, giving V,A,B,C.
		for (int i = 0; i < view_group.getChildCount(); ++i) {
			if (index == i) {
				continue;
			}
			// Each child brought forward leaves the front of the list, so the next one in turn sits
			// at 0 before the view and at 1 (behind the view, now first) after it.
			final View v = view_group.getChildAt(i < index ? 0 : 1);
			v.bringToFront();
			view_group.requestLayout();
			view_group.invalidate();
		}//for each child view
	}//sendToBackground(ViewGroup, View)

	protected final void bringToFront(final View view) {
		bringToFront(m_root, view);
	}//bringToFront(View)

	protected final void sendToBackground(final View view) {
		sendToBackground(m_root, view);
	}//sendToBackground(View)

	public void onActiveMenuChanging(int current_menu_enum, int new_menu_enum) {
		// Empty
	}

	/**
	 * Only the menu whose enum matches the new one reacts, showing itself through a post to the UI
	 * thread.
	 */
	public void onActiveMenuChanged(int new_menu_enum) {

		if (new_menu_enum == getMenuEnum()) {
			performUIAction(new Runnable() {
				public void run() {
					showMenu();
				}
			});
		}
	}//onActiveMenuChanged(int)

	/**
	 * Defaults to off, which makes both configuration callbacks do nothing; subclasses turn it on
	 * by overriding.
	 */
	protected boolean isStateSavingEnabled() {
		return false;
	}

	/**
	 * Every state accessor calls this first, so m_state is never null when used.
	 */
	protected final void ensureMenuState() {

		if (m_state == null) {
			m_state = new UIMenuState(this, m_view_state_factory);
		}
	}//ensureMenuState()

	/**
	 * For example, enum 3 gives "Menu3"; UIMenuState uses it as the prefix of each preferences
	 * file name, so menus with different enums keep separate stored states.
	 */
	protected final String getMenuPrefName() {
		return "Menu" + getMenuEnum();
	}

	/**
	 * Reads stored states for the cached views from preferences and applies them; returns true if
	 * any view's state loaded.
	 */
	public boolean restoreMenuState() {
		ensureMenuState();
		return m_state.load(getCachedViews());
	}

	/**
	 * Writes only the states already held in m_state to preferences; views never captured are not
	 * written.
	 */
	protected void saveMenuState() {
		ensureMenuState();
		m_state.save();
	}

	/**
	 * store true also commits that view's state to preferences at once; false keeps it in memory
	 * only.
	 */
	public void saveViewState(int view_id, boolean store) {
		saveViewState(findMenuViewById(view_id), store);
	}

	private void saveViewState(View view, boolean store) {

		ensureMenuState();
		m_state.saveViewState(view, store);
	}//saveViewState(View, boolean)

	private void restoreViewState(View view) {

		ensureMenuState();
		m_state.applyViewState(view);
	}//restoreViewState(View)

	/**
	 * Starts from a fresh UIMenuState, dropping earlier snapshots, and captures each cached view
	 * in memory only.
	 */
	protected void saveAllViewsStates()  {

		m_state = new UIMenuState(this, m_view_state_factory);

		for (View view : getCachedViews()) {
			saveViewState(view, false);
		}
	}

	protected void restoreAllViewsStates() {
		for (View view : getCachedViews()) {
			restoreViewState(view);
		}
	}

	/**
	 * For a menu with saving on: snapshot the views, let attached panels react, then detach all
	 * menu views from the root so they can be inflated again for the new configuration.
	 */
	public synchronized void onConfigurationGoingToChange(Configuration new_config) {

		if (isStateSavingEnabled()) {

			saveAllViewsStates();

			synchronized(m_menu_panels) {
				for (MenuPanel panel : m_menu_panels) {
					panel.onConfigurationGoingToChange(new_config);
				}//for each panel
			}//synchronized

			for (View view : m_menu_views) {
				m_root.removeView(view);
			}//for each menu view
		}//isStateSavingEnabled
	}//onConfigurationGoingToChange(Configuration)

	/**
	 * Rebuilds the menu: re-inflate, register (which empties the id cache), rerun init, notify
	 * panels, then restore. Restoring matches states by view id and covers only views that init
	 * looked up again, since only those are cached.
	 */
	public synchronized void onConfigurationChanged(Configuration new_config) {

		if (isStateSavingEnabled()) {

			// Inflate menu again.
			ArrayList<View> views = inflateMenu(m_context, getLayoutInflater(m_context), m_root, m_layout_id);
			registerViews(views);

			init(m_context, m_root);

			synchronized(m_menu_panels) {
				for (MenuPanel panel : m_menu_panels) {
					panel.onConfigurationChanged(new_config);
				}//for each panel
			}//synchronized

			restoreAllViewsStates();
		}
	}//onConfigurationChanged()

	protected void switchMenu(int menu_enum, boolean apply_changes) {
		m_context.switchMenu(menu_enum, apply_changes);
	}//switchMenu(int, boolean)

	protected void switchMenu(int menu_enum, boolean apply_changes, Bundle params) {
		m_context.switchMenu(menu_enum, apply_changes, params);
	}//switchMenu(int, boolean, Bundle)

	public final void performUIAction(Runnable command) {
		m_context.runOnUiThread(command);
	}//performUIAction(Runnable)

	public final void performGLAction(Runnable command) {
		m_context.runOnGLThread(command);
	}//performGLAction(Runnable)

	/**
	 * Omitted parameters are filled with new empty PEAValue objects and a PEAction is reduced to
	 * its id, so every overload ends in the three-argument int form.
	 */
	public final void performGLAction(PEAction action) {
		performGLAction(action.getId(), new PEAValue(), new PEAValue());
	}//performGLAction(PEAction)

	public final void performGLAction(PEAction action, PEAValue param1) {
		performGLAction(action.getId(),param1, new PEAValue());
	}//performGLAction(PEAction, PEAValue)
	public final void performGLAction(PEAction action, PEAValue param1, PEAValue param2){
		performGLAction(action.getId(), param1, param2);
	}//performGLAction(PEAction,PEAValue,PEAValue)
	public final void performGLAction(int action) {
		performGLAction(action, new PEAValue(), new PEAValue());
	}//performGLAction(int)
	public final void performGLAction(int action, PEAValue param1) {
		performGLAction(action, param1, new PEAValue());
	}//performGLAction(int, PEAValue)
	/**
	 * The activity's doAction runs later on the GL thread, not the caller's, using the same
	 * PEAValue objects passed here.
	 */
	public final void performGLAction(final int action, final PEAValue param1, final PEAValue param2) {
		m_context.runOnGLThread(new Runnable() {
			public void run() {
				getContext().doAction(action, param1, param2);
			}
		});
	}//performGLAction()

	public PhotoEditorActivity getContext() {
		return m_context;
	}//getContext()

	protected abstract void init(Context context, ViewGroup root);

	/**
	 * @return layout identifier used by the menu to be created
	 */
	protected final int getLayoutId() {
		return m_layout_id;
	}//getLayoutId()

	/**
	 * Indexes out of range, negatives included, return null instead of throwing.
	 */
	protected final synchronized View getMenuView(int index) {
		return (index >= 0 && index <= m_menu_views.size() - 1) ? m_menu_views.get(index) : null;
	}//getMenuView(int)

	/**
	 * Returns the live list, so changes made through it bypass m_root and the id cache.
	 */
	public final ArrayList<View> getMenuViews() {
		return m_menu_views;
	}//getMenuViews()

	public synchronized final int getMenuViewsCount() {
		return m_menu_views.size();
	}//getMenuViewsCount()

	/**
	 * Removing an existing entry first keeps the list free of duplicates and takes the view out of
	 * m_root, so the following addView does not meet a view that already has a parent.
	 */
	protected synchronized void addMenuView(View view) {

		for (int i = 0; i < m_menu_views.size(); ++i) {
			View index_view = m_menu_views.get(i);
			if (index_view == view) {
				removeMenuView(m_menu_views.get(i));
			}
		}

		view.setContentDescription(m_content_descr);
		m_menu_views.add(view);
		m_root.addView(view);
	}//addMenuView(View)

	public synchronized final void removeMenuView(View view) {
		removeMenuView(view, false);
	}//removeMenuView(View)

	/**
	 * The id cache entry is cleared only when it points at this exact view, so another view
	 * sharing the id keeps its entry. With remove_children the call recurses through the subtree,
	 * so cached descendants leave the cache too.
	 */
	public synchronized final void removeMenuView(View view, boolean remove_children) {

		int id = view.getId();
		View index_view = m_menu_id_view_map.get(id);
		if (index_view == view) {
			m_menu_id_view_map.remove(id);
		}
		m_menu_views.remove(view);
		m_root.removeView(view);

		if (remove_children && view instanceof ViewGroup) {

			ViewGroup group = (ViewGroup)view;
			final int count = group.getChildCount();

			for (int i = 0; i < count; ++i) {
				View child = group.getChildAt(i);
				removeMenuView(child, remove_children);
			}//for each child
		}
	}//removeMenuView(View, boolean)

	boolean isAttached(MenuPanel panel) {
		synchronized(m_menu_panels) {
			return m_menu_panels.contains(panel);
		}
	}//isAttached(MenuPanel)

	void attachMenuPanel(MenuPanel panel) {
		synchronized(m_menu_panels) {
			m_menu_panels.add(panel);
		}
	}//attachMenuPanel(MenuPanel panel)

	void detachMenuPanel(MenuPanel panel) {
		synchronized(m_menu_panels) {
			m_menu_panels.remove(panel);
		}
	}//detachMenuPanel(MenuPanel panel)

	/**
	 * Defers removal to a later message on the calling thread's looper, so it runs after the
	 * current callback, such as an animation end, has returned.
	 */
	protected final void postRemoveMenuView(final View v) {

		(new Handler()).post(new Runnable() {
			public void run() {
				removeMenuView(v);
			}
		});
	}//postRemoveMenuView(View)

	protected final void removeMenuView(final View v, final Animation animation) {
		removeMenuView(v, animation, null);
	}//removeMenuView(View, Animation)

	/**
	 * A view that is not visible is removed at once and the listener is called synchronously. A
	 * visible view needs a non-null animation: its listener is replaced, the view is hidden with
	 * it, and on end the removal is posted, so the caller's listener runs before the view actually
	 * leaves.
	 */
	protected final void removeMenuView(final View v, final Animation animation, final AnimationEndListener remove_view_listener) {

		if (v.getVisibility() != View.VISIBLE) {
			removeMenuView(v);
			if (remove_view_listener != null) {
				remove_view_listener.complete();
			}
		} else {
			animation.setAnimationListener(new AnimationEndListener() {
				public void complete() {
					postRemoveMenuView(v);
					if (remove_view_listener != null) {
						remove_view_listener.complete();
					}
				}
			});
			hideView(v, animation);
		}
	}//removeMenuView(View, Animation, AnimationEndListener)

	/**
	 * Checks the cache, then searches each top-level menu view's subtree in list order and caches
	 * the first match. A miss is not cached, so an unknown id is searched again on each call and
	 * yields null.
	 */
	public synchronized final View findMenuViewById(int id) {

		View found = m_menu_id_view_map.get(id);

		if (found == null) {

			for (View view : m_menu_views) {
				found = view.findViewById(id);
				if (found != null) {
					m_menu_id_view_map.put(id, found);
					break;
				}
			}
		}

		return found;
	}//findMenuViewById(int)

	/**
	 * The id must resolve to a view, because the lookup result is used without a null check.
	 */
	protected View setOnClickListener(int id, View.OnClickListener listener) {
		View view = findMenuViewById(id);
		view.setOnClickListener(listener);
		return view;
	}

	/**
	 * Makes every top-level menu view visible, without animation and without the showView hooks.
	 */
	public void showMenu() {

		for (View view : m_menu_views) {
			view.setVisibility(View.VISIBLE);
		}
	}//showMenu()

	/**
	 * GONE takes the views out of layout, unlike hideView's INVISIBLE, which keeps their space.
	 */
	public void hideMenu() {
		for (View view : m_menu_views) {
			view.setVisibility(View.GONE);
		}
	}//hideMenu()

	public abstract int getMenuEnum();

	public abstract void onClick(View v);

	protected abstract void hideExtraPanels(AnimationEndListener after_action, View ... skip);

	/**
	 * Runs on the UI thread in this order: hide, detach from the root, drop from the static list,
	 * detach from the activity, clear the view list and cache, then mark detached. The collections
	 * are cleared, not nulled, so later lookups find nothing.
	 */
	protected void destroy() {

		m_context.runOnUiThread(new Runnable() {
			public void run() {

				hideMenu();

				for (View view : m_menu_views) {
					m_root.removeView(view);
				}

				m_ui_menus.remove(UIMenu.this);
				m_context.detachMenu(UIMenu.this);
				m_menu_views.clear();
				m_menu_id_view_map.clear();

				m_attached = false;
			}
		});
	}//destroy()

	/**
	 * Each call loads a new Animation from the resource, so setting duration or a listener here
	 * does not affect other callers.
	 */
	public Animation getAnimation(int id, long duration) {
		Animation animation = getAnimation(id);
		animation.setDuration(duration);
		return animation;
	}//getAnimation(int, long)

	public Animation getAnimation(int id, AnimationEndListener listener) {
		Animation animation = getAnimation(id);
		animation.setAnimationListener(listener);
		return animation;
	}//getAnimation(int, AnimationEndListener)

	public Animation getAnimation(int id, long duration, AnimationEndListener listener) {
		Animation animation = getAnimation(id, duration);
		animation.setAnimationListener(listener);
		return animation;
	}//getAnimation(int, long, AnimationEndListener)

	public Animation getAnimation(int id, long duration, boolean pause_glthread) {
		Animation animation = getAnimation(id, pause_glthread);
		animation.setDuration(duration);
		return animation;
	}//getAnimation(int, long, boolean)

	public Animation getAnimation(int id, AnimationEndListener listener, boolean pause_glthread) {
		Animation animation = getAnimation(id, pause_glthread);
		animation.setAnimationListener(listener);
		return animation;
	}//getAnimation(int, AnimationEndListener, boolean)

	public Animation getAnimation(int id, long duration, AnimationEndListener listener, boolean pause_glthread) {
		Animation animation = getAnimation(id, duration, pause_glthread);
		animation.setAnimationListener(listener);
		return animation;
	}//getAnimation(int, long, AnimationEndListener, boolean)

	public Animation getAnimation(int id) {
		return getAnimation(id, false);
	}//getAnimation(int)

	public Animation getAnimation(int id, boolean pause_glthread) {
		return AnimationUtils.loadAnimation(m_context, id);
	}//getAnimation(int, boolean)

	public void showView(View view) {
		showView(view, (Animation)null);
	}//showView(View)

	/**
	 * setAnimation only schedules the animation, which starts when the view is next drawn; a view
	 * already visible is left untouched and the hook is not called.
	 */
	public void showView(View view, Animation animation) {
		// Show hidden view only if it was hidden.
		if (view.getVisibility() != View.VISIBLE) {
			onStartShowingView(this, view);
			if (animation != null) {
				view.setAnimation(animation);
			}
			view.setVisibility(View.VISIBLE);
		}
	}//showView(View, Animation)

	public void hideView(View view) {
		hideView(view, null);
	}//hideView(View)

	/**
	 * Calls this menu's hook and then the activity's before starting the animation; a view that is
	 * not visible is ignored.
	 */
	protected void hideView(View view, Animation animation) {
		// Hide view only if it was shown.
		if (view.getVisibility() == View.VISIBLE) {
			onStartHidingView(this, view);
			getContext().onStartHidingView(this, view);
			if (animation != null) {
				view.startAnimation(animation);
			}
			view.setVisibility(View.INVISIBLE);
		}
	}//hideView(View, Animation)

	/**
	 * These default hooks do nothing; subclasses override the ones they need.
	 */
	public void onStartShowingView(UIMenu owner, View view) {
		// Empty.
	}//onStartShowingView(UIMenu, View)

	public void onStartHidingView(UIMenu owner, View view) {
		// Empty.
	}//onStartHidingView(UIMenu, View)

	public void onStartHiding(MenuPanel panel) {
		// Empty.
	}//onStartHiding(MenuPanel)

	public void onRemoved(MenuPanel panel) {
		// Empty.
	}//onRemoved(MenuPanel)

	public void showToolProgress() {
		// Empty.
	}//showToolProgress()

	public void notifyToolProgress(float progress) {
		// Empty.
	}//notifyToolProgress(float)

	public void hideToolProgress() {
		// Empty.
	}//hideToolProgress()

	public void showZoomValue(int zoom_value) {
		//empty
	}//showZoomValue(int)

	protected void hideZoomValue() {
		hideZoomValue(null);
	}//hideZoomValue()

	protected synchronized void hideZoomValue(final AnimationEndListener remove_view_listener) {
		//empty
	}//hideZoomValue(AnimationEndListener remove_view_listener)

	/**
	 * By default every action yields an empty PEAValue.
	 */
	public PEAValue doAction(int action, PEAValue param1, PEAValue param2) {
		return new PEAValue();
	}

	public PEAValue onAction(int action, PEAValue param1, PEAValue param2) {
		return new PEAValue();
	}

	public void setUndoRedoEnabled(boolean undo, boolean redo) {
		// Empty.
	}//setUndoRedoEnabled(boolean, boolean)

	public void onStartDrawing() {

	}
	public void onFinishDrawing() {

	}

	protected void refreshButtonsValue() {
	}
}//class UIMenu
