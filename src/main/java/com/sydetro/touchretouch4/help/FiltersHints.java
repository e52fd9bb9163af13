/*
 * Filters-tool hints add no layout of their own: createHintView passes every hint straight to the
 * base class, and this tool reports partial apply as supported.
 */
package com.sydetro.touchretouch4.help;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public class FiltersHints extends ToolHints {
	public FiltersHints(Context c, ViewGroup root, boolean show_disable_btn) {
		super(c, root, show_disable_btn);
	}
	
	public FiltersHints(Context c, ViewGroup root, Animation in, Animation out, boolean show_disable_btn) {
		super(c, root, in, out, show_disable_btn);
	}
	
	@Override
	public boolean hasPartialApply() {
		return true;
	}
	
	@Override
	public boolean needToUpdateOnOrientationChange() {
		return true;
	}
	
	@Override
	protected View createHintView(Hint hint) {
		return super.createHintView(hint);
	}
}
