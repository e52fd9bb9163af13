/*
 * Base activity for secondary screens, shown either full screen or as a centred panel over a 40%
 * black backdrop. Subclasses assign m_root and call setCustomContentView, which sizes the first
 * child from the screen's smallest side. It then plays a fade-in and slide-up entrance once, until
 * a finish completes. finish runs the reverse animations and calls the real finish only after the
 * fade-out ends. Full-screen mode is switched off in multi-window and on again outside it.
 */
package com.sydetro.touchretouch4;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Device;

public class TR4Activity extends Activity implements View.OnClickListener {

    /**
     * Static, so it is shared by all subclasses: the first entrance clears it, and the fade-out at
     * the end of finish sets it again.
     */
    private static boolean m_show_animation = true;
    protected ViewGroup m_root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            manageStatusBarVisibility(isInMultiWindowMode());
        }

        // Portrait is forced on every device whose real type is not a tablet.
        if (Device.getRealType(this) != Device.TABLET){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        manageStatusBarVisibility(isInMultiWindowMode);
    }

    @SuppressLint("NewApi")
    private void manageStatusBarVisibility(boolean isInMultiWindowMode) {
        // In multi-window the full-screen flag is cleared and the status bar is coloured; outside
        // it the flag is added back.
        if (isInMultiWindowMode) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Requires m_root to be set and its first child to use FrameLayout.LayoutParams, since that
     * child is resized and cast here.
     */
    protected void setCustomContentView(View view){
        setContentView(view);

        DisplayMetrics metrics = getDisplayMetrics();
        int p_width = metrics.widthPixels;
        int p_height = metrics.heightPixels;
        int navigation_bar_height = Device.getNavigationBarHeight(this);
        int smallest_side = (p_width < p_height ? p_width : p_height);
        float cx = 1.5f, cy = 1.2f;
        float swdp = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;

        // For example, 1200x1920 px at density 2.0 gives swdp 600, so cx 1.3 and cy 1.05; in
        // portrait with a 96 px navigation bar the side is 1104, giving a window of 849 by 1051
        // px.
        if (swdp >= 500 && swdp < 720){ // Tablet 7-inch
            cx = 1.3f;
            cy = 1.05f;
        }

        // The real screen size is used here; the two tablet ranges (at least 720 dp and 500 to 720
        // dp) cannot both match, so at most one resets the divisors and the side.
        if (isInMultiWindowMode()) {
            Point screen = Device.getRealScreenSize(this);
            float real_swdp = Math.min(screen.x, screen.y) / metrics.density;
            if (real_swdp >= 720 && swdp > 460) {// Tablet 10-inch
                if (Device.getOrientation(this) == Device.ORIENTATION_PORTRAIT) {
                    cx = 1.5f;
                    cy = 1.2f;
                } else {
                    cx = 1.6f;
                    cy = 1.28f;
                }
                smallest_side = Math.min(screen.x, screen.y);
            }

            if (real_swdp >= 500 && real_swdp < 720){ // Tablet 7-inch
                if (Device.getOrientation(this) == Device.ORIENTATION_PORTRAIT) {
                    cx = 1.3f;
                    cy = 1.05f;
                } else {
                    cx = 1.41f;
                    cy = 1.14f;
                }
                smallest_side = Math.min(screen.x, screen.y);
            }
        }

        // In portrait, the navigation bar height is taken off the base side.
        if (Device.getOrientation(this) == Device.ORIENTATION_PORTRAIT) {
            smallest_side -= navigation_bar_height;
        }

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (isShowInWindow()){
            width = (int) (smallest_side / cx);
            height = (int) (smallest_side / cy);

            // Only the height is capped to the window height in pixels; the width is not capped.
            if (height > p_height) {
                height = p_height;
            }
        }

        View child = m_root.getChildAt(0);
        child.getLayoutParams().width = width;
        child.getLayoutParams().height = height;
        ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity = Gravity.CENTER;
        m_root.setBackgroundColor(getResources().getColor(R.color.transparent_black_40pct));

        if (m_show_animation){
            m_root.setVisibility(View.INVISIBLE);
            child.setVisibility(View.INVISIBLE);

            showView(m_root, getAnimation(R.anim.fade_in, 200));
            showView(child, getAnimation(R.anim.show_bottom, 200));

            m_show_animation = false;
        }

    }

    public Animation getAnimation(int type){
        return AnimationUtils.loadAnimation(this, type);
    }

    public Animation getAnimation(int type, long duration){
        Animation animation = getAnimation(type);
        animation.setDuration(duration);

        return animation;
    }

    public Animation getAnimation(int type, long duration, AnimationEndListener listener){
        Animation animation = getAnimation(type, duration);
        animation.setAnimationListener(listener);

        return animation;
    }

    /**
     * setAnimation only attaches the animation, which then starts when the view is next drawn
     * visible.
     */
    public void showView(View v, Animation anim){
        if (v.getVisibility() != View.VISIBLE){
            if (anim != null){
                v.setAnimation(anim);
            }

            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides at once after starting the animation; the view still draws the animation until it
     * ends.
     */
    protected void hideView(View v, Animation anim){
        if (v.getVisibility() == View.VISIBLE){
            if (anim != null){
                v.startAnimation(anim);
            }

            v.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        if (m_root.findViewById(R.id.viewHeader).getVisibility() != View.VISIBLE){
            super.onBackPressed();
        } else{
            m_root.findViewById(R.id.viewHeader).performClick();
        }
    }

    @Override
    public void finish() {
        hideView(m_root.getChildAt(0), getAnimation(R.anim.hide_bottom, 200));
        // The real finish waits for the fade-out's end listener, so the activity stays alive for
        // the 200 ms of the exit animation.
        hideView(m_root, getAnimation(R.anim.fade_out, 200, new AnimationEndListener() {
            @Override
            public void complete() {
                m_show_animation = true;
                TR4Activity.super.finish();
            }
        }));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.viewHeader) {
            finish();
        }
    }

    /**
     * True on tablets outside multi-window, or when the real type is a tablet and the smallest
     * width is at least 500 dp.
     */
    public boolean isShowInWindow(){
        boolean multi_window = isInMultiWindowMode();

        DisplayMetrics metrics = getDisplayMetrics();
        float swdp = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;

        return (Device.getType(this) == Device.TABLET && !multi_window) ||
                (Device.getRealType(this) == Device.TABLET && swdp >= 500);
    }

    @Override
    public boolean isInMultiWindowMode() {
        // Below Android N this always reports false, so callers here can call it without a version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return super.isInMultiWindowMode();
        }

        return false;
    }

    /**
     * Fills a new DisplayMetrics from the default display on each call, so it reflects the current
     * size and orientation.
     */
    protected DisplayMetrics getDisplayMetrics(){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
