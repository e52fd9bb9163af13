/*
 * Sets the bubble layout of two hints according to device class and orientation before ToolHints
 * builds the view. Both overridden flags return true.
 */
package com.sydetro.touchretouch4.help;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public class ToneAndColorHints extends ToolHints {

	public final static int KAdjustYourPhoto = 0;
	public final static int KSwipeToSetParam = 0;
	
	public ToneAndColorHints(Context context, ViewGroup root, boolean show_disable_btn) {
		super(context, root, show_disable_btn);
	}

	public ToneAndColorHints(Context context, ViewGroup root, Animation show_animation,
	        Animation hide_animation, boolean show_disable_btn) {
		super(context, root, show_animation, hide_animation, show_disable_btn);
	}

	@Override
	protected View createHintView(Hint hint) {
		// Read once up front but used only by the first branch.
		boolean is_tablet = isTablet();
		if (hint.match(KAdjustYourPhoto)) {
			hint.bubble_size = BubbleSize.Big;
			hint.bubble_color = BubbleColor.Red;
			hint.arrow_direction = ArrowDirection.LeftBottom;
			hint.gravity = Gravity.LEFT | Gravity.BOTTOM;
			// Tablets reuse the left-menu anchor. Phones get fixed offsets: 130dp left by 55dp
			// bottom in portrait, and 150dp by 35dp in landscape.
			if (is_tablet) {
				hint.margin_left = KLeftMenuHintX;
				hint.margin_bottom = KLeftMenuHintY;
			} else if (getOrientation() == KOrientationPortrait) {
				hint.margin_left = dpToPx(130);
				hint.margin_bottom = dpToPx(55);
			} else {
				hint.margin_left = dpToPx(150);
				hint.margin_bottom = dpToPx(35);
			}
		} else if (hint.match(KSwipeToSetParam)) {
			hint.resetPosition();
			hint.bubble_size = BubbleSize.Big;
			hint.bubble_color = BubbleColor.Blue;
			hint.arrow_direction = ArrowDirection.None;
			hint.gravity = Gravity.CENTER;
			hint.margin_bottom = hint.margin_left = dpToPx(110);
			// This is added on top of the shared 110dp, so a small tablet in portrait ends with a
			// 190dp bottom margin while the left margin stays at 110dp.
			if (isSmallTablet() && getOrientation() == KOrientationPortrait) {
				hint.margin_bottom += dpToPx(80);
			}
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
