package com.sydetro.photoeditor.ui;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * Helper {@link AnimationListener} which notifies pertinent callback when {@link #onAnimationEnd(Animation)} event is
 * being invoked
 *
 */
public abstract class AnimationEndListener implements AnimationListener {

    private final AnimationListener m_next;

    /**
     * Constructs listener that notifies only one callback when animation ends
     */
    public AnimationEndListener() {
        m_next = null;
    }

    /**
     * Constructs listener that notifies two callbacks when animation ends:
     * 1) {@link #complete()}, 2) {@link AnimationListener#onAnimationEnd(Animation) onAnimationEnd(animation)} of
     * <b>next</b> listener
     * @param next the listener to notify {@link AnimationListener#onAnimationEnd(Animation) onAnimationEnd(animation)}
     *             callback of when animation ends
     */
    public AnimationEndListener(final AnimationListener next) {
        m_next = next;
    }

    /**
     * This callback will be called when animation ends
     */
    public abstract void complete();

    @Override
    public void onAnimationEnd(final Animation animation) {
        // complete() always runs before the chained listener, so the next listener sees this
        // listener's effects already applied.
        complete();
        if (m_next != null) {
            m_next.onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
        if (m_next != null) {
            m_next.onAnimationRepeat(animation);
        }
    }

    @Override
    public void onAnimationStart(final Animation animation) {
        if (m_next != null) {
            m_next.onAnimationStart(animation);
        }
    }

}
