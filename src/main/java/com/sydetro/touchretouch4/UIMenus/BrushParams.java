/*
 * Shared base for brush-setting panels. Static helpers map a slider fraction from 0 to 1 onto a
 * pixel brush size between KMinBrushSize and KMaxBrushSize, and map a pixel size back;
 * initBrushValues first scales the maximum and the defaults by screen density. While a
 * custom-thumb slider is dragged, its thumb is enlarged, then shrunk again on release. Auto-hide
 * stamps a view with the current time in a view tag and starts a background thread. That thread
 * polls until the view has been idle longer than the delay, then hides either the whole panel or
 * just that view on the UI thread.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.SeekBar;

import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.touchretouch4.CustomViews.SeekBarCustomThumb;
import com.sydetro.touchretouch4.R;

public abstract class BrushParams extends MenuPanel implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnTouchListener {

    @Override
    protected abstract int getLayoutId();

    protected abstract void applyBrushParams();

    static public final int KMinBrushSize = 4;

    static public int KMaxBrushSize = 50;

    static public final int KAnimDurMs = 200;

    static public final int KAutoHideCircleTimeMs = 1000;
    static public final int KAutoHidePanelTimeMs = 3000;

    static public int KDefaultBrushSize = 18;
    static public int KDefaultCSBrushSize = 30;
    static public float KDefaultFeather = 0.2f;
    static public float KDefaultFlow = 0.8f;

    /**
     * The statics are multiplied in place, so they are density-correct only after exactly one
     * call. For example, at density 1.5 the values become 75, 27 and 45; the compound assignment
     * truncates each result back to int. The context must be an Activity because of the cast.
     */
    static public void initBrushValues(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        KMaxBrushSize *= metrics.density;
        KDefaultBrushSize *= metrics.density;
        KDefaultCSBrushSize *= metrics.density;
    }


    /**
     * Linear map with rounding: with the maximum at 50, a fraction of 0.5 gives 4 + 46 * 0.5 = 27
     * px.
     */
    static public int getBrushSizePx(float a_fNormedValue) {
        return Math.round(KMinBrushSize + (KMaxBrushSize - KMinBrushSize) * a_fNormedValue);
    }

    /**
     * Inverse of getBrushSizePx, clamped to [0, 1]: 27 px gives (27 - 4) / 46 = 0.5, and anything
     * below 4 px gives 0.
     */
    static public float getNormalizedBrushSize(float a_fPxValue) {
        return Math.max(0, Math.min(1, (a_fPxValue - KMinBrushSize) / (KMaxBrushSize - KMinBrushSize)));
    }

    public BrushParams(UIMenu a_tool_menu, Bundle a_params) {
        super(a_tool_menu, a_params);
    }

    @Override
    public abstract void show();

    @Override
    public abstract void hide();

    //OnSeekBarChangeListener
    @Override
    public abstract void onProgressChanged(SeekBar a_seek_bar, int a_progress, boolean a_from_user);

    /**
     * Final, so every panel enlarges a custom thumb while dragging; other SeekBar types are left
     * untouched.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar a_seek_bar) {
        if (a_seek_bar instanceof SeekBarCustomThumb) {
            SeekBarCustomThumb seek = (SeekBarCustomThumb) a_seek_bar;
            seek.increaseThumbSize();
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar a_seek_bar) {
        if (a_seek_bar instanceof SeekBarCustomThumb) {
            SeekBarCustomThumb seek = (SeekBarCustomThumb) a_seek_bar;
            seek.decreaseThumbSize();
        }
    }

    //View.onClickListener
    @Override
    public void onClick(View a_view) {
        int id = a_view.getId();
        if (id == R.id.btnBack || id == R.id.btnCancel) {
            hide();
        }
    }

    /**
     * Returning true keeps touches on the panel from reaching the views beneath it.
     */
    @Override
    public boolean onTouch(View a_view, MotionEvent a_event) {
        // consume every touch on the panel
        return true;
    }

    /**
     * Scales the view up to 115% around its center over 100 ms, then back to 100% over another 100
     * ms. The caller's listener is attached only to the second step, so it fires once, after about
     * 200 ms.
     */
    protected void iconAnimation(final View view, AnimationEndListener a_anim_listener) {

        Animation zoom_out = new ScaleAnimation(1.15f, 1.0f, 1.15f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        zoom_out.setDuration(100);
        zoom_out.setAnimationListener(a_anim_listener);

        final Animation zoom_in = new ScaleAnimation(1.0f, 1.15f, 1.0f, 1.15f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        zoom_in.setDuration(100);
        zoom_in.setAnimationListener(new AnimationEndListener() {
            @Override
            public void complete() {
                view.startAnimation(zoom_out);
            }
        });

        view.startAnimation(zoom_in);
    }

    /**
     * Fades the view in, stamps it, and starts a watcher that hides it after 1000 ms without a new
     * stamp.
     */
    protected void showBrushInfo(View brush_info) {

        showView(brush_info, getAnimation(R.anim.fade_in, KAnimDurMs));
        setViewLastActionTime(brush_info);
        hideViewAfterDelay(KAutoHideCircleTimeMs, brush_info);
    }

    /**
     * Each call refreshes the stamp and starts a further watcher. Every watcher reads the latest
     * stamp, so repeated calls push the 3000 ms deadline back.
     */
    protected void updatePanel(final View a_view) {
        setViewLastActionTime(a_view);
        hideViewAfterDelay(KAutoHidePanelTimeMs, a_view);
    }

    /**
     * Synchronized together with getViewLastActionTime, so the UI thread and the watcher threads
     * use the same lock on the tag.
     */
    protected synchronized void setViewLastActionTime(final View a_view) {
        Long currentTime = System.currentTimeMillis();
        a_view.setTag(R.id.lastModifiedTimeTag, currentTime);
    }


    /**
     * Polls every a_delay_ms / 10. For 3000 ms it checks every 300 ms and exits once more than
     * 3000 ms have passed since the last stamp, so the hide lands roughly 3000 to 3300 ms after
     * the last action. The view must already carry a Long in lastModifiedTimeTag, because unboxing
     * a missing tag fails. An interrupt is only logged, and polling goes on.
     */
    protected void hideViewAfterDelay(final long a_delay_ms, final View a_view) {

        Thread t = new Thread() {
            @Override
            public void run() {
                long diffTime = 0;

                do {
                    try {
                        sleep(a_delay_ms / 10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        SystemOperations.e("hideViewAfterDelay " + e);
                    }
                    diffTime = System.currentTimeMillis() - getViewLastActionTime(a_view);

                } while (diffTime <= a_delay_ms);

                m_context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The panel's own root view hides the whole panel; any other view, such as
                        // the size preview, only fades out.
                        if (a_view == m_view) {
                            hide();
                        }else{
                            hideBrushInfo(a_view);
                        }
                    }
                });
            }
        };
        t.start();
    }

    private synchronized long getViewLastActionTime(View a_view) {
        return (Long) a_view.getTag(R.id.lastModifiedTimeTag);
    }

    protected synchronized void hideBrushInfo(final View a_view) {
        Animation fadeOut = getAnimation(R.anim.fade_out, KAnimDurMs);
        hideView(a_view, fadeOut);
    }
}
