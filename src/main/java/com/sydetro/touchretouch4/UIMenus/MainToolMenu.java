/*
 * Serves as the base for a main menu, keeping a panels-visible flag that showMenu and hideMenu set
 * and declaring panel show and hide hooks, with no-argument forms that pass null. It reorders the
 * children of the root view by their content description against m_content_descr. A clicked button
 * is handed over across a menu switch through one synchronized slot: deliverClickEvent either
 * forwards the click to a current tool menu of the same kind or stores the view and switches
 * menus, and getClickedView takes the stored view and clears the slot.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.sydetro.photoeditor.ui.AnimationEndListener;

public abstract class MainToolMenu extends UIMenu
{
	public MainToolMenu(com.sydetro.photoeditor.ui.PhotoEditorActivity ctx, ViewGroup root, int layout_id)
	{
		super(ctx, root, layout_id);
		m_root = root;
		// Panels count as shown from the start, before any showMenu call.
		m_panels_shown = true;
	}
	
	public abstract void onToolMenuAttached(com.sydetro.photoeditor.ui.UIMenu tool_menu);

	/**
	 * Empty defaults that subclasses may override; onBackPressedProcessed returning false means
	 * the back press is not handled here.
	 */
	public void onImagePicked() {};

	public void onImageLoaded() {};

	public boolean onBackPressedProcessed() {return false;}

	public abstract void showTopPanel(Animation menu_anim);
	public abstract void showBottomPanel(AnimationEndListener listener);
	public abstract void hideTopPanel(Animation menu_anim);
	public abstract void hideBottomPanel(AnimationEndListener listener);

	/**
	 * Each form passes null for the animation or the end listener.
	 */
	public void showTopPanel() {showTopPanel(null);}
	public void showBottomPanel() {showBottomPanel(null);}
	public void hideTopPanel() {hideTopPanel(null);}
	public void hideBottomPanel() {hideBottomPanel(null);}

	public boolean isPanelsVisible()
	{
		return m_panels_shown;
	}

	@Override
	public void showMenu()
	{
		m_panels_shown = true;
	}

	@Override
	public void hideMenu()
	{
		m_panels_shown = false;
	}

	public void sendToBackground()
	{
		// Walks the children from last to first and passes each one whose content description
		// equals m_content_descr to sendToBackground(View); children without a description are
		// skipped.
		int count = m_root.getChildCount();
		for (int i = count-1; i > -1; --i)
		{
			View v = m_root.getChildAt(i);
			CharSequence descr = v.getContentDescription();
			if (descr != null)
			{
				if (descr.equals(m_content_descr))
				sendToBackground(v);
			}
		}
	}

	public void bringToFront()
	{
		// The opposite of sendToBackground(): every child with no description or a different one
		// is passed to sendToBackground(View), and matching children are left alone.
		int count = m_root.getChildCount();
		for (int i = count-1; i > -1; --i)
		{
			View v = m_root.getChildAt(i);
			CharSequence descr = v.getContentDescription();

			if (descr == null)
			{
				sendToBackground(v);
				continue;
			}
			if (!descr.equals(m_content_descr))
			{
				sendToBackground(v);
				continue;
			}
		}
	}

	protected View getClickedView()
	{
		// Reading and clearing happen under one lock, so a stored view is returned only once and
		// later calls get null.
		synchronized (m_sync_action)
		{
			View temp_btn = m_clicked_menu_btn;
			m_clicked_menu_btn = null;
			return temp_btn;
		}
	}

	private boolean setClickedView(View clicked)
	{	
		synchronized (m_sync_action)
		{
			// Only the first click is kept; later ones return false and are dropped until
			// getClickedView takes the stored view.
			if (m_clicked_menu_btn == null)
			{
				m_clicked_menu_btn = clicked;
				return true;
			}

			return false;			
		}
	}

	public Runnable deliverClickEvent(final int menu, final View root)
	{
		return new Runnable()
		{
			@Override
			public void run()
			{
				com.sydetro.photoeditor.ui.UIMenu tool_menu = getContext().getCurrentToolMenu();
				// If a tool menu of the requested kind is already current, the click goes straight
				// to it and no switch happens.
				if ((tool_menu != null) && (tool_menu.getMenuEnum() == menu))
				{
					tool_menu.onClick(root);
				}	
				else
				{
					// The result is ignored, so when a click is already pending this view is
					// dropped but the menu still switches.
					setClickedView(root);
					switchMenu(menu, true);
				}
			}
		};
	}

	private final ViewGroup m_root;
	private boolean m_panels_shown;
	/**
	 * Guarded by m_sync_action, since the runnable and getClickedView can reach it from different
	 * calls.
	 */
	private View m_clicked_menu_btn;
	private final Object m_sync_action = new Object();
}
