package com.sydetro.touchretouch4.Utils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/* Detects a two-finger double tap: onTouch returns true when a second pointer
   goes down within 500 ms of the previous two-finger touch. */

@SuppressLint("ClickableViewAccessibility")
public class TwoFingersDoubleTouchListener implements View.OnTouchListener {

    /**
     * A zero start means the very first two-finger touch only records its time.
     */
    long lastTapTimeMs = 0;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_POINTER_DOWN:
            if(event.getPointerCount()==2){                    
                // The second two-finger touch within 500 ms counts as the double tap. The
                // timestamp is not updated on a hit, so a third touch soon after also matches.
                if(System.currentTimeMillis() - lastTapTimeMs < 500) {                        
                    return true;
                }                   
                lastTapTimeMs = System.currentTimeMillis();
            }
        }
		return false;
	}

}
