package com.sydetro.touchretouch4.Utils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/* Detects a two-finger tap: onTouch returns true when one of two pointers is
   lifted without any movement in between. */

@SuppressLint("ClickableViewAccessibility")
public class TwoFingersSingleTouchListener implements View.OnTouchListener {

	/**
	 * Holds the highest pointer count seen since the last reset. It is reset whenever a
	 * two-pointer lift happens.
	 */
	int max_pointers = 0;
    boolean is_move = false;    
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
        	is_move = false;
        	break;
        case MotionEvent.ACTION_MOVE:
        	is_move = true;
        	break;
        case MotionEvent.ACTION_POINTER_UP:
            if(max_pointers < event.getPointerCount()) {
                max_pointers = event.getPointerCount();
            }
            // Only a clean tap counts: exactly two fingers ever down and no ACTION_MOVE since the
            // last pointer lift. Any move cancels the tap.
            if(!is_move && event.getPointerCount() == 2 && max_pointers == 2) {
                max_pointers = 0;
                return true;
            } else if(event.getPointerCount() == 2) {
                max_pointers = 0;
            }
                
            // The move flag resets on every pointer lift and when a gesture starts, so moves before
            // an earlier lift or in an earlier one-finger gesture do not carry over.
            is_move = false;                
            break;
        }
		
		return false;
	}

}
