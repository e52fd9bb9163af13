/*
 * Base for settings panels that hide themselves after a time. A subclass stores a last-action time
 * in a view's tag and starts hideViewAfterDelay, whose background thread polls that time and then
 * calls hide on the UI thread once the view has been idle long enough. setViewLastActionTime must
 * run before hideViewAfterDelay, because the poller unboxes the tag as a long. It also sizes a
 * panel from the shorter screen side and plays a short pop animation on icons.
 */
package com.sydetro.touchretouch4.UIMenus.Tablets;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.touchretouch4.R;
import com.sydetro.touchretouch4.UIMenus.MenuPanel;
import com.sydetro.touchretouch4.UIMenus.UIMenu;

public abstract class SettingsPanel extends MenuPanel {
    /**
     * Animation length in ms that subclasses use.
     */
    public static final int DURATION = 300;
    /**
     * Idle time in ms before a panel hides itself, when passed to hideViewAfterDelay.
     */
    public static final int KAutoHidePanelTimeMs = 3000;

    public SettingsPanel(UIMenu tool_menu) {
        super(tool_menu);
    }

    public SettingsPanel(UIMenu tool_menu, Bundle params) {
        super(tool_menu, params);
    }

    /**
     * Width is the shorter screen side, and 70% of it for a tablet; e.g. 1080x1920 gives
     * 1080, or 756.
     */
    protected void setPanelWidth(final View panel) {
        int screenWidth = 0;

        // A device that is not a tablet, in multi-window on API 24 or later, keeps the width from
        // its layout.
        if (Device.getType(m_context) != Device.TABLET && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && m_context.isInMultiWindowMode())
            return;
        DisplayMetrics metrics = new DisplayMetrics();
        m_context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (metrics.widthPixels < metrics.heightPixels) {
            screenWidth = metrics.widthPixels;
        } else {
            screenWidth = metrics.heightPixels;
        }

        if (Device.getType(getContext()) == Device.TABLET) {
            // The compound assignment truncates the product back to int; for example, 1081 becomes
            // 756.
            screenWidth *= 0.7;
        }

        panel.getLayoutParams().width = screenWidth;
    }

    /**
     * Synchronized together with getViewLastActionTime, so the poller thread sees a time written
     * on the UI thread.
     */
    protected synchronized void setViewLastActionTime(View view) {
        Long time = System.currentTimeMillis();
        view.setTag(R.id.lastModifiedTimeTag, time);
    }

    // Polls until the view has been idle for longer than delay_ms, then hides the panel if it still shows that view.
    protected void hideViewAfterDelay(final long delay_ms, final View view) {
        new Thread(){
            @Override
            public void run() {
                while(true) {
                    try {
                        // Polls ten times per delay, for example every 300 ms for a delay of 3000
                        // ms, so hiding can come up to one poll late; an interrupt is logged and
                        // polling goes on.
                        sleep(delay_ms / 10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        SystemOperations.e("hideViewAfterDelay " + e);
                    }
                    // A newer action time starts the wait again, because the difference is always
                    // taken from the latest tag.
                    final long delta_time = System.currentTimeMillis() - getViewLastActionTime(view);
                    if (delta_time > delay_ms) {
                        m_context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Skipped if the panel now shows another view; the thread stops
                                // either way.
                                if (view == m_view)
                                    hide();
                            }
                        });
                        break;
                    }
                }
            }
        }.start();
    }

    private synchronized long getViewLastActionTime(View view){
        // Unboxing throws if the tag was never set.
        return (long)view.getTag(R.id.lastModifiedTimeTag);
    }

    /**
     * Scales the view up 15% around its centre in 100 ms, then back down in 100 ms; listener is
     * called at the end of the second step.
     */
    protected void iconAnimation(final View view, final AnimationEndListener listener){
        final int duration = 100;
        final Animation anim1 = new ScaleAnimation(1.15f, 1f, 1.15f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim1.setDuration(duration);
        anim1.setAnimationListener(listener);
        final Animation anim2 = new ScaleAnimation(1f, 1.15f, 1f, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim2.setDuration(duration);
        anim2.setAnimationListener(new AnimationEndListener() {
            @Override
            public void complete() {
                view.startAnimation(anim1);
            }
        });
        view.startAnimation(anim2);
    }

    @Override
    protected abstract int getLayoutId();
}
