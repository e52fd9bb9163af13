/*
 * Adds shared behaviour for the app's menu panels. It applies one light font to each newly created
 * view, picks the slide direction for show and hide from the device's orientation and type, and
 * handles removal once a hide finishes. Subclasses supply the layout id and init.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.R;

@SuppressLint("ClickableViewAccessibility")
public abstract class MenuPanel extends com.sydetro.photoeditor.ui.MenuPanel
{
	public MenuPanel(UIMenu tool_menu)
	{
		super(tool_menu);
	}

	public MenuPanel(UIMenu tool_menu, Bundle params)
	{
		super(tool_menu, params);
	}

	public View getView()
	{
		return m_view;
	}

	@Override
	protected boolean isInitInBackgroundEnabled()
	{
		return false;
	}

	/**
	 * Returns the show animation resource.
	 */
	private int defaultShowAnimation()
	{
		// Slides in from the right only on a phablet in landscape, otherwise it slides in from
		// the bottom.
		return ((Device.getOrientation(m_context) == Device.ORIENTATION_LANDSCAPE)
				&& (Device.getType(m_context) == Device.PHABLET)) ? R.anim.show_right : R.anim.show_bottom;
	}

	private int defaultHideAnimation()
	{
		// Mirrors defaultShowAnimation, so a panel leaves the same way it came in.
		return ((Device.getOrientation(m_context) == Device.ORIENTATION_LANDSCAPE)
				&& (Device.getType(m_context) == Device.PHABLET)) ? R.anim.hide_right : R.anim.hide_bottom;
	}

	public void show()
	{
		show(defaultShowAnimation());
	}

	@Override
	public void show(int anim)
	{
		showView(m_view, getAnimation(anim));
	}

	public void hide()
	{
		hide(null);
	}

	public void hide(AnimationEndListener listener)
	{
		hide(defaultHideAnimation(), listener);
	}

	@Override
	public void hide(int animation, final AnimationEndListener listener)
	{
		// onStartHiding runs before the hide animation starts; remove runs when it ends, and only
		// then is the caller's listener notified.
		onStartHiding();
		hideView(m_view, getAnimation(animation, new AnimationEndListener()
		{
			@Override
			public void complete()
			{
				MenuPanel.this.remove();
				if (listener != null)
				{
					listener.complete();
				}
			}
		}));
	}

	@Override
	protected View createView(int layout)
	{
		final View v = super.createView(layout);
		// Each created panel view tree gets this font before subclasses see it.
		Fonts.applyFontToViewHierarchy(v, Fonts.get(getContext(), "fonts/Roboto-Light.ttf"));
		return v;
	}

	public void quickHide()
	{
		// Same end state as hide, but immediate: the view is made invisible and removed with no
		// animation or listener.
		onStartHiding();
		m_view.setVisibility(View.INVISIBLE);
		remove();
	}

	@Override
	protected abstract int getLayoutId();

	@Override
	protected abstract void init(Bundle params);
}
