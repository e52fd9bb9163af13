/*
 * Positions help bubbles by filling in each Hint's bubble size, color, arrow direction, gravity
 * and margins, then handing the hint to the ToolHints base class to build the view. The branch is
 * chosen by which constant the hint matches. Within a branch, isTablet, isSmallTablet and
 * getOrientation move the same hint to different places. needToUpdateOnOrientationChange returns
 * true and hasPartialApply returns false.
 */
package com.sydetro.touchretouch4.help;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public class MoveMeHints extends ToolHints {

	/**
	 * Identifiers that createHintView passes to Hint.match to pick a layout branch.
	 */
	public final static int KBrushRadius = 0;
	public final static int KEraserRadius = 0;
	public final static int KFineTuneTheObject = 0;
	public final static int KMarkUnmarkObject = 0;
	public final static int KDuplicateMegreMove = 0;
	
	public final static int KUnmarkArea = 0;
	public final static int KShrinkArea = 0;
	public final static int KCopyOrMove = 0;

	public MoveMeHints(Context context, ViewGroup root, boolean show_disable_btn) {
		super(context, root, show_disable_btn);
	}

	public MoveMeHints(Context context, ViewGroup root, Animation show_animation,
	        Animation hide_animation, boolean show_disable_btn) {
		super(context, root, show_animation, hide_animation, show_disable_btn);
	}

	@Override
	protected View createHintView(Hint hint) {
		if (hint.match(KMarkUnmarkObject)) {
			hint.bubble_size = BubbleSize.Big;
			hint.bubble_color = BubbleColor.Red;
			hint.arrow_direction = ArrowDirection.LeftBottom;
			hint.gravity = Gravity.LEFT | Gravity.BOTTOM;
			// This branch is anchored to the left-menu point (KLeftMenuHintX, KLeftMenuHintY).
			// Tablets and portrait phones sit 10dp right of it and 20dp lower. A landscape phone
			// moves further, 30dp right and 60dp lower.
			if (isTablet() || getOrientation() == KOrientationPortrait) {
				hint.margin_left = KLeftMenuHintX + dpToPx(10);
				hint.margin_bottom = KLeftMenuHintY - dpToPx(20);
			} else {
				hint.margin_left = KLeftMenuHintX + dpToPx(30);
				hint.margin_bottom = KLeftMenuHintY - dpToPx(60);
			}
		} else if (hint.match(KFineTuneTheObject)) {
			hint.resetPosition();
			hint.bubble_size = BubbleSize.Medium;
			hint.bubble_color = BubbleColor.Blue;
			hint.arrow_direction = ArrowDirection.RightBottom;
			hint.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			hint.margin_right = dpToPx(90);
			hint.margin_bottom = dpToPx(190);
		} else if (hint.match(KBrushRadius)) {
			hint.resetPosition();
			hint.bubble_size = BubbleSize.Medium;
			hint.bubble_color = BubbleColor.Red;
			hint.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			// Tablets point the arrow up from a 190dp top margin. Phones point it down from a 40dp
			// bottom margin and sit nearer the right edge, at 60dp instead of 90dp.
			if (isTablet()) {
				hint.arrow_direction = ArrowDirection.RightTop;
				hint.margin_right = dpToPx(90);
				hint.margin_top = dpToPx(190);
			} else {
				hint.arrow_direction = ArrowDirection.RightBottom;
				hint.margin_right = dpToPx(60);
				hint.margin_bottom = dpToPx(40);
			}
		} else if (hint.match(KMarkUnmarkObject)) {
			hint.resetPosition();
			hint.bubble_size = BubbleSize.Big;
			hint.bubble_color = BubbleColor.Red;
			hint.arrow_direction = ArrowDirection.RightTop;
			hint.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			hint.margin_right = dpToPx(90);
			hint.margin_top = dpToPx(50);
		} else if (hint.match(KCopyOrMove)) {
			// Unlike the branches that call resetPosition, this one overwrites only the left and
			// bottom margins and keeps the other values the hint already holds.
			hint.bubble_size = BubbleSize.Big;
			hint.bubble_color = BubbleColor.Red;
			hint.arrow_direction = ArrowDirection.LeftBottom;
			if (isTablet()) {
				hint.margin_left = dpToPx(240);
				hint.margin_bottom = dpToPx(60);
			} else {
				hint.margin_left = dpToPx(130);
				hint.margin_bottom = dpToPx(45);
			}
			hint.gravity = Gravity.LEFT | Gravity.BOTTOM;
		} else if (hint.match(KShrinkArea) || hint.match(KUnmarkArea)) {
			hint.resetPosition();
			hint.bubble_size = BubbleSize.Medium;
			hint.bubble_color = BubbleColor.Red;
			hint.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			// Both constants share this layout. Only a small tablet in portrait flips the arrow to
			// RightBottom with a 200dp bottom margin. Every other case uses a 120dp top margin.
			if (isSmallTablet() && getOrientation() == KOrientationPortrait) {
				hint.arrow_direction = ArrowDirection.RightBottom;
				hint.margin_right = dpToPx(90);
				hint.margin_bottom = dpToPx(200);
			} else {
				hint.arrow_direction = ArrowDirection.RightTop;
				hint.margin_right = dpToPx(90);
				hint.margin_top = dpToPx(120);
			}
		} else if (hint.match(KMarkUnmarkObject)) {
			hint.bubble_size = BubbleSize.Medium;
			hint.bubble_color = BubbleColor.Red;
			hint.arrow_direction = ArrowDirection.LeftBottom;
			hint.margin_left = KLeftMenuHintX;
			hint.margin_bottom = KLeftMenuHintY;
			hint.gravity = Gravity.LEFT | Gravity.BOTTOM;
		} else if (hint.match(KEraserRadius)) {
			hint.resetPosition();
			hint.bubble_size = BubbleSize.Big;
			hint.bubble_color = BubbleColor.Red;
			// RightTop is the default and is overridden only for a small tablet in portrait.
			// isSmallTablet is tested before isTablet, so a device for which both are true gets
			// the small-tablet layout.
			hint.arrow_direction = ArrowDirection.RightTop;
			hint.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			if (isSmallTablet()) {
				hint.margin_right = dpToPx(90);
				if (getOrientation() == KOrientationPortrait) {
					hint.arrow_direction = ArrowDirection.RightBottom;
					hint.margin_bottom = dpToPx(230);
				} else {
					hint.margin_top = dpToPx(50);
				}
			} else if (isTablet()) {
				hint.margin_right = dpToPx(90);
				hint.margin_top = dpToPx(50);
			} else {
				hint.margin_right = dpToPx(60);
				hint.margin_top = dpToPx(20);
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
