/*
 * Places the single frames hint, about moving the photo within the frame, as a big blue arrowless
 * bubble in the centre; any other hint goes to the base class unchanged.
 */
package com.sydetro.touchretouch4.help;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public class FramesHints extends ToolHints {
	public static final int KMovePhotoWithinTheFrame = 0;
	
	public FramesHints(Context c, ViewGroup root, boolean show_disable_btn) {
		super(c, root, show_disable_btn);
	}
	
	public FramesHints(Context c, ViewGroup root, Animation in, Animation out, boolean show_disable_btn) {
		super(c, root, in, out, show_disable_btn);
	}
	
	@Override
	public boolean hasPartialApply() {
		return false;
	}
	
	@Override
	public boolean needToUpdateOnOrientationChange() {
		return true;
	}
	
	@Override
	protected View createHintView(Hint hint) {
	    // No margins are set here, so the position comes from gravity plus whatever margins the
	    // hint already carries.
	    if(hint.match(KMovePhotoWithinTheFrame)) {
            hint.bubble_size = BubbleSize.Big;
            hint.bubble_color = BubbleColor.Blue;
            hint.arrow_direction = ArrowDirection.None;
            hint.gravity = Gravity.CENTER;
        }
		return super.createHintView(hint);
	}
}
