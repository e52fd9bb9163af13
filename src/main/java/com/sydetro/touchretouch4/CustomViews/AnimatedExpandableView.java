/*
 * Vertical LinearLayout that animates its own height to a target with ResizeHeightAnimation over a
 * given duration, and reports the end to an optional listener.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.sydetro.photoeditor.ui.AnimationEndListener;

public class AnimatedExpandableView extends LinearLayout {

    public AnimatedExpandableView(Context context) {
        super(context);
        init(context);
    }

    public AnimatedExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context) {
        setOrientation(VERTICAL);
    }

    public void resizeTo(int height, int duration) {
        resizeTo(height, duration, null);
    }


    public void resizeTo(int height, int duration, AnimationEndListener listener) {
        // Starts from the last measured height, so the view must have been measured; a null
        // listener leaves the animation without one.
        Animation animation = new ResizeHeightAnimation(this, getMeasuredHeight(), height);
        animation.setDuration(duration);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        startAnimation(animation);
    }
}
