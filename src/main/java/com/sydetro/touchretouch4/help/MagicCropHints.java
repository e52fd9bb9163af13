/*
 * Lays out the three magic-crop hints by hint key and device class only; orientation is never
 * read, which matches needToUpdateOnOrientationChange returning false.
 */
package com.sydetro.touchretouch4.help;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public class MagicCropHints extends ToolHints {
	
	public static final int KChangeOrientation = 0;
	public static final int KDragToCrop       = 0;
	public static final int KSwipeToStraighten = 0;
	
	public MagicCropHints(Context c, ViewGroup root, boolean show_disable_btn) {
		super(c, root, show_disable_btn);
	}
	
	public MagicCropHints(Context c, ViewGroup root, Animation in, Animation out, boolean show_disable_btn) {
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
	    // Queried once up front and reused by the straighten branch.
	    boolean is_tablet = isTablet();
	    if(hint.match(KChangeOrientation)) {
	        hint.bubble_size = BubbleSize.Medium;
	        hint.bubble_color = BubbleColor.Red;
	        hint.arrow_direction = ArrowDirection.LeftBottom;
	        // The orientation hint uses the shared left-menu anchor with no offset, bottom-left
	        // gravity and a left-bottom arrow.
	        hint.margin_left = KLeftMenuHintX;
	        hint.margin_bottom = KLeftMenuHintY;
	        hint.gravity = Gravity.LEFT | Gravity.BOTTOM;
	    } else if(hint.match(KDragToCrop)) {
	        hint.bubble_size = BubbleSize.Big;
	        hint.bubble_color = BubbleColor.Blue;
	        hint.arrow_direction = ArrowDirection.None;	   	     	        
	        // The crop hint keeps centre gravity, with left and bottom margins of 100 dp and 160
	        // dp set alongside it.
	        hint.margin_left = dpToPx(100);
	        hint.margin_bottom = dpToPx(160);	        
	        hint.gravity = Gravity.CENTER;
	    } else if(hint.match(KSwipeToStraighten)) {
            hint.bubble_size = BubbleSize.Big;
            hint.bubble_color = BubbleColor.Blue;
            hint.arrow_direction = ArrowDirection.None;             
            // Tablets pin the straighten hint to the bottom centre with an 80 dp bottom margin;
            // phones centre it with a 20 dp top margin.
            if(is_tablet) {
                hint.margin_left = dpToPx(120);
                hint.margin_bottom = dpToPx(80);    
                hint.gravity = Gravity.CENTER | Gravity.BOTTOM;
            } else {
                hint.margin_top = dpToPx(20);           
                hint.gravity = Gravity.CENTER;
            }            
        }        
	    return super.createHintView(hint);
	}
}
