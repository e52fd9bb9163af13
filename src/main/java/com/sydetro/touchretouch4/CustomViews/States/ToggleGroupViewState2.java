/*
 * Remembers the id of the selected child of a second toggle-group type and, when applied, finds
 * that id inside the group and toggles it.
 */
package com.sydetro.touchretouch4.CustomViews.States;

import android.view.View;

import com.sydetro.photoeditor.ui.ViewState;
import com.sydetro.touchretouch4.CustomViews.ToggleGroupView2;

public class ToggleGroupViewState2 extends ViewState {

	/**
	 * A value of -1 means no view was selected when the state was built, so applyState skips the
	 * toggle.
	 */
	protected int selected_button_id = -1;

	public ToggleGroupViewState2(ToggleGroupView2 v) {
		super(v);
		if(v.getSelectedView() != null) {
			this.selected_button_id = v.getSelectedView().getId();
		}
	}

	@Override
	public void applyState(View v) {
		super.applyState(v);
		if(this.selected_button_id != -1) {
			((ToggleGroupView2)v).toggleView(v.findViewById(this.selected_button_id));
		}
	}
}
