/*
 * Records whether a hideable header's parent is hidden, restores it by calling hideParent or
 * showParent with 0, and saves or loads that single flag through shared preferences on top of the
 * base ViewState data.
 */
package com.sydetro.touchretouch4.CustomViews.States;

import android.content.SharedPreferences;
import android.view.View;

import com.sydetro.photoeditor.ui.ViewState;
import com.sydetro.touchretouch4.CustomViews.HideableHeaderView;

public class HideableHeaderViewState extends ViewState {

	public HideableHeaderViewState(HideableHeaderView v) {
		super(v);
		//Store current state:
		parent_hidden = v.isParentHidden();
	}

    /**
     * save and load both read and write the flag under this key, so they must use the same string.
     */
    private static final String KEY_PARENT_HIDDEN = "parent_hidden";

    private boolean parent_hidden;

	@Override
	public void applyState(View v) {
		super.applyState(v);
		HideableHeaderView hv = (HideableHeaderView)v;
		if(parent_hidden) {
			hv.hideParent(0);
		} else {
			hv.showParent(0);
		}
	}

	@Override
	public void save(SharedPreferences.Editor editor) {
		super.save(editor);
        editor.putBoolean(KEY_PARENT_HIDDEN, parent_hidden);
	}

	@Override
	public boolean load(SharedPreferences prefs) {
        // Passing the captured value as the default means a preferences file without this key
        // leaves the flag as it was when the state was built.
        parent_hidden = prefs.getBoolean(KEY_PARENT_HIDDEN, parent_hidden);
		return super.load(prefs);
	}
}
