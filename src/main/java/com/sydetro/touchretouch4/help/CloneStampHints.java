/*
 * Sets bubble size, colour, arrow, gravity and margins on a clone-stamp hint according to the hint
 * key, the device class and the orientation. It then hands the hint to the base class to build its
 * view. Placement reads getOrientation(), which matches orientation changes being reported as
 * needing an update.
 */
package com.sydetro.touchretouch4.help;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public class CloneStampHints extends ToolHints {
	public static final int KCloneMenu                   = 0;
	public static final int KStampRadiusAndSmoothness    = 0;
	public static final int KEraserRadiusAndSmoothness   = 0;
	public static final int KDragThePointer              = 0;
	
	public CloneStampHints(Context c, ViewGroup root, boolean show_disable_btn) {
		super(c, root, show_disable_btn);
	}
	
	public CloneStampHints(Context c, ViewGroup root, Animation in, Animation out, boolean show_disable_btn) {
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
	    // The clone menu hint anchors to the shared left-menu point, adding 15 dp to its left
	    // margin and subtracting 20 dp from its bottom margin.
	    if(hint.match(KCloneMenu)) {
            hint.bubble_size = BubbleSize.Medium;
            hint.bubble_color = BubbleColor.Red;
            hint.arrow_direction = ArrowDirection.LeftBottom;
            hint.margin_left = KLeftMenuHintX + dpToPx(15);
            hint.margin_bottom = KLeftMenuHintY - dpToPx(20);
            hint.gravity = Gravity.LEFT | Gravity.BOTTOM;
	    } else if(hint.match(KDragThePointer)) {
	        // The drag hint is always a centred blue bubble without an arrow; only its size and
	        // margins vary with device and orientation.
	        hint.resetPosition();      
	        hint.bubble_color = BubbleColor.Blue;
	        hint.arrow_direction = ArrowDirection.None;
	        hint.gravity = Gravity.CENTER;
	        // Tablets get the medium bubble; small tablets move it by orientation, while larger
	        // tablets only set a bottom margin in either orientation.
	        if(isTablet()) {
	            hint.bubble_size = BubbleSize.Medium;
	            if(isSmallTablet()) {
	                // Portrait takes the first layout. Small tablets and phones use different
	                // offsets for it.
	                if(getOrientation() == KOrientationPortrait) {
	                    hint.margin_right = dpToPx(80);
	                    hint.margin_bottom = dpToPx(80);
	                } else {
	                    hint.margin_top = dpToPx(50);
	                }
	            } else {
	                hint.margin_bottom = dpToPx(100);	                
	            }
	        } else {
	            // Phones use the big bubble and set all four margins explicitly in each
	            // orientation, zeroing the two that are not used.
	            hint.bubble_size = BubbleSize.Big;
	            if(getOrientation() == KOrientationPortrait) {
	                hint.margin_left = 0;
	                hint.margin_top = 0;
	                hint.margin_bottom = dpToPx(110);
	                hint.margin_right = dpToPx(70);
	            } else {
	                hint.margin_bottom = 0;
	                hint.margin_right = 0;
                    hint.margin_left = dpToPx(80);
                    hint.margin_top = dpToPx(50);
	            }
	        }
	    } else if(hint.match(KStampRadiusAndSmoothness) || hint.match(KEraserRadiusAndSmoothness)) {          
            // The stamp and eraser hints share one placement beside the right-hand controls. On a
            // small tablet in portrait the bubble points down instead of up.
            hint.resetPosition();            
            hint.bubble_size = BubbleSize.Big;
            hint.bubble_color = BubbleColor.Red;
            hint.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            if(isSmallTablet() && getOrientation() == KOrientationPortrait) {
                hint.arrow_direction = ArrowDirection.RightBottom;
                hint.margin_right = dpToPx(90);
                hint.margin_bottom = dpToPx(200);
            } else {
                hint.arrow_direction = ArrowDirection.RightTop;
                hint.margin_right = dpToPx(90);
                hint.margin_top = dpToPx(80);
            }  
	    }
	    // Each branch only edits fields of the hint; the view itself is built by the base
	    // implementation, including for keys that match no branch.
	    return super.createHintView(hint);
	}
}
