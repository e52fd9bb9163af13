/*
 * Records whether a hidden-button view's button is hidden, restores that flag when applied, and
 * persists it to shared preferences under one key alongside the base ViewState data.
 */
package com.sydetro.touchretouch4.CustomViews.States;

import android.content.SharedPreferences;
import android.view.View;

import com.sydetro.photoeditor.ui.ViewState;
import com.sydetro.touchretouch4.CustomViews.HiddenButtonView;

public class HiddenButtonViewState extends ViewState {

	private String KEY_BUTTON_HIDDEN = "button_hidden";

	private boolean button_hidden;
	
	public HiddenButtonViewState(HiddenButtonView v) {
		super(v);
		button_hidden = v.isButtonHidden();
	}

	/**
	 * Applying the state always calls either hideButton or showButton, so the view ends up
	 * matching the stored flag whichever state it was in before.
	 */
	@Override
	public void applyState(View v) {
		super.applyState(v);
		HiddenButtonView hb = (HiddenButtonView)v;
		if(this.button_hidden) {
			hb.hideButton(0);
		} else {
			hb.showButton(0);
		}
	}

	@Override
	public void save(SharedPreferences.Editor editor) {
		super.save(editor);
		editor.putBoolean(KEY_BUTTON_HIDDEN, button_hidden);
	}

	@Override
	public boolean load(SharedPreferences prefs) {
		// The current in-memory flag serves as the default, so a missing key keeps the captured
		// value; the base class's load result is what gets returned.
		button_hidden = prefs.getBoolean(KEY_BUTTON_HIDDEN, button_hidden);
		return super.load(prefs);
	}
}
