/*
 * Gives the single hint a big blue centered bubble with no arrow, then passes it to ToolHints to
 * build the view. needToUpdateOnOrientationChange and hasPartialApply both return true.
 */
package com.sydetro.touchretouch4.help;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public class TexturesHints extends ToolHints {

	public final static int KMoveAndScaleTexture = 0;
	
	public TexturesHints(Context context, ViewGroup root, boolean show_disable_btn) {
		super(context, root, show_disable_btn);
	}

	public TexturesHints(Context context, ViewGroup root, Animation show_animation,
	        Animation hide_animation, boolean show_disable_btn) {
		super(context, root, show_animation, hide_animation, show_disable_btn);
	}

	@Override
	protected View createHintView(Hint hint) {
		// No margins are set here, so the centered bubble keeps whatever margins the hint already
		// carries.
		if (hint.match(KMoveAndScaleTexture)) {
			hint.bubble_size = BubbleSize.Big;
			hint.bubble_color = BubbleColor.Blue;
			hint.arrow_direction = ArrowDirection.None;
			hint.gravity = Gravity.CENTER;
		}
		return super.createHintView(hint);
	}

	@Override
	public boolean needToUpdateOnOrientationChange() {
		return true;
	}

	@Override
	public boolean hasPartialApply() {
		return true;
	}

}
