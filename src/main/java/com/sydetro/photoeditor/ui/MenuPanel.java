/*
 * Base for a tool-menu panel whose lifecycle runs through its UIMenu. The constructor inflates the
 * layout through the menu and runs the subclass init(params), inline or on a new thread. It then
 * uses the menu's performUIAction to add the view hidden and attach the panel. On a configuration
 * change the view is re-created and init rerun. Because the panel is then already attached,
 * onInitComplete receives true and shows the view at once. Hiding tells the listener, plays an
 * animation whose end removes the panel, and then calls the caller's listener.
 */
package com.sydetro.photoeditor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

@SuppressLint("ClickableViewAccessibility")
public abstract class MenuPanel {
	protected final com.sydetro.photoeditor.PhotoEditorActivity m_context;
	protected final UIMenu m_tool_menu;
	protected final PanelEventListener m_listener;
	protected View m_view;
	protected final Bundle m_params;


	public MenuPanel(final UIMenu tool_menu) {
        this(tool_menu, null);
	}
	
	public MenuPanel(final UIMenu tool_menu, final Bundle params) {
		m_context = tool_menu.getContext();
		m_tool_menu = tool_menu;
		// The menu itself is the event listener, so UIMenu must implement PanelEventListener.
		m_listener = tool_menu;
		m_params = params;
		// The view exists before init(params) runs, so subclass init code can look up child views
		// in it.
		m_view = createView(getLayoutId());
		init();
	}
	
	private void init() {
		// If a subclass returns true, init(params) and the scheduling of addMenuView both run on a
		// fresh thread. The default is false, which runs both on the calling thread.
		if (isInitInBackgroundEnabled()) {
			new Thread() {
				@Override
				public void run() {
					MenuPanel.this.init(m_params);
					addMenuView();
				}
			}.start();
		} else {
			this.init(m_params);
			addMenuView();
		}
	}

	protected abstract int getLayoutId();
	
	protected abstract void init(final Bundle params);

	protected Context getContext() {
		return m_context;
	}
	
	private void addMenuView() {
		m_tool_menu.performUIAction(new Runnable() {
			@Override
			public void run() {
				// Added as GONE, so a first-time panel stays invisible until show() animates it
				// in.
				m_view.setVisibility(View.GONE);
				m_tool_menu.addMenuView(m_view);
				// True only when this panel is already attached, as after onConfigurationChanged.
				// That avoids attaching it twice and tells onInitComplete to make the view
				// visible.
				boolean config_changed = isAttached();
				if (!config_changed) {
					m_tool_menu.attachMenuPanel(MenuPanel.this);
				}
				onInitComplete(config_changed);
			}
		});
	}
	
	public final void remove() {
		m_tool_menu.performUIAction(new Runnable() {
			@Override
			public void run() {
				removeOnUIThread();
			}
		});
	}
	
	/**
	 * Order matters: the view leaves the menu and the panel is detached before the listener hears
	 * onRemoved.
	 */
	public final void removeOnUIThread() {
		m_tool_menu.removeMenuView(m_view);
		m_tool_menu.detachMenuPanel(this);
		onRemoved();
	}
	
	protected boolean isAttached() {
		return m_tool_menu.isAttached(this);
	}
	
	protected boolean isInitInBackgroundEnabled() {
		return false;
	}
	
	protected void onInitComplete(boolean config_changed) {
		if (config_changed) {
			m_view.setVisibility(View.VISIBLE);
		}
	}

    public void onConfigurationGoingToChange(Configuration new_config) {
    }

    public void onConfigurationChanged(Configuration new_config) {
        // The old view is removed before a new one is inflated. init() then re-adds the new view
        // through the same attached-check path.
        m_tool_menu.removeMenuView(m_view);
        m_view = createView(getLayoutId());
        init();
    }

	public void show(final int animation) {
		this.showView(m_view, getAnimation(animation));
	}

	public void hide(final int animation) {
        hide(animation, null);
	}

    /**
     * The listener hears onStartHiding before the animation starts. When the animation ends,
     * remove() runs first and the caller's complete() runs after it.
     */
    public void hide(final int animation, final AnimationEndListener listener) {

        this.onStartHiding();

        this.hideView(m_view, getAnimation(animation, new AnimationEndListener() {
            @Override
            public void complete() {
                MenuPanel.this.remove();
                if (listener != null) {
                    listener.complete();
                }
            }
        }));
    }

	public boolean isVisible() {
		return m_view.getVisibility() == View.VISIBLE;
	}

	protected final void onStartHiding() {
		if (m_listener != null) {
			m_listener.onStartHiding(this);
		}
	}
	
	private final void onRemoved() {
		if (m_listener != null) {
			m_listener.onRemoved(this);
		}
	}

	/**
	 * Throws NullPointerException if the id is not in this panel's view, since findViewById then
	 * returns null.
	 */
	protected View setOnClickListener(final int id, final View.OnClickListener listener) {
		View v = m_view.findViewById(id);
		v.setOnClickListener(listener);
		return v;
	}

	public View findViewById(final int id) {
		return m_view.findViewById(id);
	}

	protected View createView(int layout) {
		return m_tool_menu.createView(layout);
	}

	protected final void showView(final View v, final Animation anim) {
		m_tool_menu.showView(v, anim);
	}
	
	protected final void hideView(final View v, final Animation anim) {
		m_tool_menu.hideView(v, anim);
	}
	
	protected final Animation getAnimation(final int type) {
		return m_tool_menu.getAnimation(type);
	}

	protected final Animation getAnimation(final int type, long duration) {
		return m_tool_menu.getAnimation(type, duration);
	}

	protected final Animation getAnimation(final int type, final AnimationEndListener listener) {
		return m_tool_menu.getAnimation(type, listener);
	}

    protected final Animation getAnimation(final int type, final long duration, final AnimationEndListener listener) {
        return m_tool_menu.getAnimation(type, duration, listener);
    }

	/**
	 * The menu implements this to learn when a panel begins hiding and when it has been fully
	 * removed.
	 */
	public static interface PanelEventListener {
		void onStartHiding(MenuPanel panel);
		void onRemoved(MenuPanel panel);
	}
	
}
