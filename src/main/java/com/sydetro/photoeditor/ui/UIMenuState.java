/*
 * Keeps per-view state snapshots for one menu in a SparseArray keyed by view id, made by the
 * menu's IViewStateFactory or, when that is null, as plain ViewState objects. Snapshots live in
 * memory until committed, and each one commits to its own private SharedPreferences file named
 * from the menu's pref name, the state's class name and the id. load rebuilds states from those
 * files and applies them to the given views.
 */
package com.sydetro.photoeditor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;
import android.view.View;

import com.sydetro.photoeditor.IViewStateFactory;
import com.sydetro.photoeditor.SystemOperations;

public class UIMenuState {
	
	private UIMenu m_ui_menu;
	private Context m_context;
	private SparseArray<ViewState> m_views_states;
	private IViewStateFactory m_state_factory;
	
	public UIMenuState(final UIMenu menu, final IViewStateFactory state_factory) {
		m_ui_menu = menu;
		m_context = m_ui_menu.getContext();
		m_views_states = new SparseArray<ViewState>();
		m_state_factory = state_factory != null ? state_factory : new IViewStateFactory() {
			@Override
			public ViewState createViewState(View v) {
				return new ViewState(v);
			}
		};
	}//Ctor(UIMenu, IViewStateFactory)
	
	///////////////////
	// Save/apply
	///////////////////
	
	public void saveViewState(final View v,final  boolean commit) {
		
		// The key comes from the state's getId, while applyViewState looks up by v.getId(), so the
		// two must agree for a saved state to be found again; a repeated id replaces the earlier
		// state.
		ViewState state = createViewState(v);
		final int id = state.getId();
		
		ViewState existing = m_views_states.get(id);
		if (existing != null) {
			SystemOperations.d("Override view state with id " + id);
		}
		
		m_views_states.put(id, state);
		
		if (commit) {
			commitViewState(state);
		}
	}//saveViewState(View, boolean)
	
	public void applyViewState(final View v) {
		
		final int id = v.getId();
		
		ViewState view_state = m_views_states.get(id);
		
		if (view_state == null) {
			SystemOperations.d("No state was saved for view with id " + id);
		} else {
			view_state.applyState(v);
		}
	}//applyViewState(View)
	
	///////////////////
	// Commit
	///////////////////
	
	@SuppressLint("DefaultLocale")
	private String getViewStatePrefName(ViewState view_state) {
		// For example, menu enum 3 and id 42 give "Menu3;<state class name>;42", so states from a
		// different factory class read and write different files.
		return String.format("%s;%s;%d", m_ui_menu.getMenuPrefName(), view_state.getClass().getName(), view_state.getId());
	}//getViewStatePrefName(ViewState)
	
	/**
	 * A state already committed is skipped; a failed commit leaves committed false, so the next
	 * save writes it again.
	 */
	private boolean commitViewState(ViewState view_state) {
		final String pref_name = getViewStatePrefName(view_state);
		boolean result;
		if (view_state.committed) {
			result = true;
		} else {
			SharedPreferences p = m_context.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = p.edit();
			view_state.save(editor);
			view_state.committed = editor.commit();
			result = view_state.committed;
		}
		return result;
	}//commitViewState(ViewState)
	
	/**
	 * Returns true if any held state is committed, counting earlier commits too; with no states it
	 * returns false.
	 */
	public boolean save() {
		
		SystemOperations.d("Save menu state " + m_ui_menu.getMenuEnum());
		
		final int count = m_views_states.size();
		boolean committed = false;
		for (int i = 0; i < count; ++i) {
			ViewState state = m_views_states.valueAt(i);
			committed |= commitViewState(state);
		}//for each view saved state
		
		return committed;
	}//save()
	
	///////////////////
	// Load
	///////////////////
	
	public boolean load(View[] views) {
		
		SystemOperations.d("Load menu state " + m_ui_menu.getMenuEnum());
		
		int count = views.length;
		
		boolean loaded = false;
		for (int i = 0; i < count; ++i) {
			
			final View v = views[i];
			
			// Every view gets a fresh state that replaces any held one and is applied whether or
			// not stored data was found; the return value only reports whether any load succeeded.
			ViewState view_state = createViewState(v);
			SharedPreferences prefs = m_context.getSharedPreferences(getViewStatePrefName(view_state), Context.MODE_PRIVATE);
			loaded |= view_state.load(prefs);
			
			m_views_states.put(view_state.getId(), view_state);
			view_state.applyState(v);
		}
		
		return loaded;
	}//load(View[])
	
	///////////////////
	// Others
	///////////////////
	
	protected final ViewState createViewState(View v) {
		return m_state_factory.createViewState(v);
	}
}//class UIMenuState
