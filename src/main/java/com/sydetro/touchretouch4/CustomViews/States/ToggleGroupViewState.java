/*
 * Remembers the id of the selected child of a toggle group and, when applied, looks that id up
 * inside the group and toggles the matching view.
 */
package com.sydetro.touchretouch4.CustomViews.States;

import android.view.View;

import com.sydetro.photoeditor.ui.ViewState;
import com.sydetro.touchretouch4.CustomViews.ToggleGroupView;

public class ToggleGroupViewState extends ViewState {
	
	/**
	 * A value of -1 means nothing was selected at capture time, and applyState then leaves the
	 * group's selection untouched.
	 */
	protected int          selected_button_id = -1;
	
	public ToggleGroupViewState(ToggleGroupView v) {
		super(v);
		if(v.getSelectedView() != null) {
			this.selected_button_id = v.getSelectedView().getId();
		}
	}

	@Override
	public void applyState(View v) {
		super.applyState(v);
		if(this.selected_button_id != -1) {
			((ToggleGroupView)v).toggleView(v.findViewById(this.selected_button_id));
		}
	}
}
