/*
 * Lays out help bubbles: createHintView sets each matching Hint's bubble size, color, arrow,
 * gravity and margins according to device class and orientation. Under a German locale it also
 * adds a text offset, and then ToolHints builds the view. The orientation-update flag returns true
 * and partial apply returns false.
 */
package com.sydetro.touchretouch4.help;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import java.util.Locale;

public class RetouchHints extends ToolHints {
	
	public final static int KTapToRemove = 0;
	public final static int KMarkUnwantedObject = 0;
	public final static int KUnmarkArea = 0;
	public final static int KSwipeToSetBrushRadius = 0;
	public final static int KSwipeToSetEraserRadius = 0;
	
	public RetouchHints(Context context, ViewGroup root, boolean show_disable_btn) {
		super(context, root, show_disable_btn);
	}

	public RetouchHints(Context context, ViewGroup root, Animation show_animation,
	        Animation hide_animation, boolean show_disable_btn) {
		super(context, root, show_animation, hide_animation, show_disable_btn);
	}

	@Override
	protected View createHintView(Hint hint) {
		if (hint.match(KTapToRemove)) {
			hint.bubble_size = BubbleSize.Medium;
			hint.bubble_color = BubbleColor.Red;
			hint.arrow_direction = ArrowDirection.LeftBottom;
			hint.gravity = Gravity.LEFT | Gravity.BOTTOM;
			hint.margin_left = KLeftMenuHintX;
			hint.margin_bottom = KLeftMenuHintY;
			// Phones shift the bubble 10dp right and 20dp lower than the shared left-menu anchor,
			// while tablets use the anchor unchanged.
			if (!isTablet()) {
				hint.margin_left += dpToPx(10);
				hint.margin_bottom -= dpToPx(20);
			}
			Context context = getRoot().getContext();
			Locale locale = context.getResources().getConfiguration().locale;
			// Only the language code is compared, case-insensitively, so any German-language
			// locale gets a text_vertical_offset of 7. Other languages keep the hint's existing
			// offset.
			if (locale.getLanguage().equalsIgnoreCase(Locale.GERMAN.getLanguage())) {
				hint.text_vertical_offset = 7;
			}
		} else if (hint.match(KMarkUnwantedObject)) {
			hint.bubble_size = BubbleSize.Medium;
			hint.bubble_color = BubbleColor.Red;
			hint.arrow_direction = ArrowDirection.LeftBottom;
			hint.gravity = Gravity.LEFT | Gravity.BOTTOM;
			if (isTablet()) {
				hint.margin_left = dpToPx(240);
				hint.margin_bottom = dpToPx(80);
			} else {
				hint.margin_left = dpToPx(130);
				hint.margin_bottom = dpToPx(45);
			}
			Context context = getRoot().getContext();
			Locale locale = context.getResources().getConfiguration().locale;
			// Same locale test as the branch above, but this bubble gets the larger offset of 10.
			if (locale.getLanguage().equalsIgnoreCase(Locale.GERMAN.getLanguage())) {
				hint.text_vertical_offset = 10;
			}
		} else if (hint.match(KUnmarkArea)) {
			hint.bubble_size = BubbleSize.Big;
			hint.bubble_color = BubbleColor.Blue;
			hint.arrow_direction = ArrowDirection.None;
			hint.gravity = Gravity.CENTER;
			// The chained assignment gives all four margins the same 10dp around the centered
			// bubble.
			hint.margin_bottom = hint.margin_top = hint.margin_right = hint.margin_left = dpToPx(10);
		} else if (hint.match(KSwipeToSetBrushRadius) || hint.match(KSwipeToSetEraserRadius)) {
			hint.resetPosition();
			hint.bubble_size = BubbleSize.Big;
			hint.bubble_color = BubbleColor.Red;
			hint.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			if (isSmallTablet() && getOrientation() == KOrientationPortrait) {
				hint.arrow_direction = ArrowDirection.RightBottom;
				hint.margin_right = dpToPx(90);
				hint.margin_bottom = dpToPx(170);
			} else {
				hint.arrow_direction = ArrowDirection.RightTop;
				hint.margin_right = dpToPx(90);
				hint.margin_top = dpToPx(100);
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
		return false;
	}

}
