/*
 * Places the main-button hint as a big blue bubble in the top-right corner with a right-top arrow,
 * using larger offsets on tablets. It ignores orientation and so needs no orientation update.
 */
package com.sydetro.touchretouch4.help;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public class MainMenuHints extends ToolHints {
	
	public static final int KTapMainButton = 0;
	
	public MainMenuHints(Context c, ViewGroup root, boolean show_disable_btn) {
		super(c, root, show_disable_btn);
	}
	
	public MainMenuHints(Context c, ViewGroup root, Animation in, Animation out, boolean show_disable_btn) {
		super(c, root, in, out, show_disable_btn);
	}
	
	@Override
	public boolean hasPartialApply() {
		return false;
	}
		
	@Override
	public boolean needToUpdateOnOrientationChange() {
		return false;
	}
	
	@Override
	protected View createHintView(Hint hint) {
	    boolean tablet = isTablet();
		if(hint.match(KTapMainButton)) {	   
	     	hint.bubble_size = BubbleSize.Big;
	        hint.bubble_color = BubbleColor.Blue;
	        hint.arrow_direction = ArrowDirection.RightTop;
	        // Tablets get 80 dp right and 40 dp top; phones get 55 dp and 25 dp, both converted to
	        // pixels by dpToPx.
	        hint.margin_right = dpToPx(tablet ? 80 : 55);
	        hint.margin_top = dpToPx(tablet ? 40 : 25);    
	        hint.gravity = Gravity.RIGHT | Gravity.TOP;
	    }
		return super.createHintView(hint);
	}
}
