/*
 * Serves as the base for the app's menus on top of the library UIMenu. It installs a view-state
 * factory that picks a state class for each custom view type, applies a font to the views it
 * inflates or adds, and gathers view rects across all registered menus. getAllMenusRects locks
 * each menu, and addMenuView and getMenuViewRect are synchronized on that same menu, so a menu's
 * views do not change while its rects are read. Progress and zoom indicators are removed on the UI
 * thread through performUIAction, the zoom indicator once a background thread sees no recent
 * activity. The nested RectF maps a view's bounds through its running animation.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydetro.photoeditor.IViewStateFactory;
import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.ui.ViewState;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.CustomViews.CustomPanelSwitcher;
import com.sydetro.touchretouch4.CustomViews.HiddenButtonView;
import com.sydetro.touchretouch4.CustomViews.HideableHeaderView;
import com.sydetro.touchretouch4.CustomViews.NonSwipableViewPager;
import com.sydetro.touchretouch4.CustomViews.ProgressView;
import com.sydetro.touchretouch4.CustomViews.States.CustomPanelSwitcherState;
import com.sydetro.touchretouch4.CustomViews.States.HiddenButtonViewState;
import com.sydetro.touchretouch4.CustomViews.States.HideableHeaderViewState;
import com.sydetro.touchretouch4.CustomViews.States.NonSwipableViewPagerState;
import com.sydetro.touchretouch4.CustomViews.States.SeekBarState;
import com.sydetro.touchretouch4.CustomViews.States.TextViewState;
import com.sydetro.touchretouch4.CustomViews.States.ToggleGroupViewState;
import com.sydetro.touchretouch4.CustomViews.States.ToggleGroupViewState2;
import com.sydetro.touchretouch4.CustomViews.States.TwoWaySeekBarState;
import com.sydetro.touchretouch4.CustomViews.States.ViewPagerState;
import com.sydetro.touchretouch4.CustomViews.ToggleGroupView;
import com.sydetro.touchretouch4.CustomViews.ToggleGroupView2;
import com.sydetro.touchretouch4.CustomViews.TwoWaySeekBar;
import com.sydetro.touchretouch4.R;

import java.util.ArrayList;

public abstract class UIMenu extends com.sydetro.photoeditor.ui.UIMenu implements ViewTreeObserver.OnPreDrawListener {

    public static final String KLayoutIdKey = "layout_id";

    /**
     * Animation resource ids for showing and hiding panels from each side, passed to getAnimation
     * as SpotsHints does with the fade pair.
     */
    public static final int  KAnimFadeIn = R.anim.fade_in;
    public static final int  KAnimFadeOut = R.anim.fade_out;
    public static final int  KAnimShowTop = R.anim.show_top;
    public static final int  KAnimHideTop = R.anim.hide_top;
    public static final int  KAnimShowBottom = R.anim.show_bottom;
    public static final int  KAnimHideBottom = R.anim.hide_bottom;
    public static final int  KAnimShowLeft = R.anim.show_left;
    public static final int  KAnimHideLeft = R.anim.hide_left;
    public static final int  KAnimShowRight = R.anim.show_right;
    public static final int  KAnimHideRight = R.anim.hide_right;

    public static final int KAutoHideTimeMs = 900;

    protected static final float KMinProgressValue = 0.5F;

    /**
     * Indexes into getCompoundDrawables, which lists drawables as left, top, right, bottom.
     * setViewEnabled tints the one chosen here.
     */
    protected static final int DRAWABLE_LEFT = 0;
    protected static final int DRAWABLE_TOP = 1;
    protected static final int DRAWABLE_RIGHT = 2;
    protected static final int DRAWABLE_BOTTOM = 3;

    protected ProgressView m_progress_view;
    protected View m_progress_view_wrapper;
    protected View m_zoom_info;

    private final int[] m_location;

    public UIMenu(com.sydetro.photoeditor.ui.PhotoEditorActivity activity, ViewGroup root, Bundle parameters) {
        super(activity, root, parameters);
        // Tests run in order and the first match wins, so a view matching several branches gets
        // the earlier state class. A TwoWaySeekBar is tested before the SeekBar branch, and any
        // TextView goes to TextViewState before the custom views are checked; a view matching
        // nothing gets a plain ViewState.
        setViewStateFactory(new IViewStateFactory() {
            @Override
            public ViewState createViewState(View view) {
                ViewState vs;
                if (view instanceof TwoWaySeekBar) {
                    vs = new TwoWaySeekBarState((TwoWaySeekBar)view);
                }else if (view instanceof SeekBar) {
                    vs = new SeekBarState((SeekBar)view);
                } else if (view instanceof TextView) {
                    vs = new TextViewState((TextView)view);
                } else if (view instanceof ViewPager) {
                    vs = new ViewPagerState((ViewPager)view);
                } else {
                    if (view instanceof ToggleGroupView) {
                        vs = new ToggleGroupViewState((ToggleGroupView) view);
                    } else if (view instanceof ToggleGroupView2) {
                        vs = new ToggleGroupViewState2((ToggleGroupView2) view);
                    } else if (view instanceof HiddenButtonView) {
                        vs = new HiddenButtonViewState((HiddenButtonView) view);
                    } else if (view instanceof HideableHeaderView) {
                        vs = new HideableHeaderViewState((HideableHeaderView) view);
                    } else if (view instanceof CustomPanelSwitcher) {
                        vs = new CustomPanelSwitcherState((CustomPanelSwitcher) view);
                    } else if (view instanceof NonSwipableViewPager) {
                        vs = new NonSwipableViewPagerState((NonSwipableViewPager) view);
                    } else {
                        vs = new ViewState(view);
                    }
                }
                return vs;
            }
        });
        m_location = new int[2];
    }

    public UIMenu(com.sydetro.photoeditor.ui.PhotoEditorActivity activity, ViewGroup root, int layout) {
        super(activity, root, layout);
        // Same factory as in the Bundle constructor, so a view type added to one must also be
        // added to the other.
        setViewStateFactory(new IViewStateFactory() {
            @Override
            public ViewState createViewState(View view) {
                ViewState vs;
                if (view instanceof TwoWaySeekBar) {
                    vs = new TwoWaySeekBarState((TwoWaySeekBar)view);
                }else if (view instanceof SeekBar) {
                    vs = new SeekBarState((SeekBar)view);
                } else if (view instanceof TextView) {
                    vs = new TextViewState((TextView)view);
                } else if (view instanceof ViewPager) {
                    vs = new ViewPagerState((ViewPager)view);
                } else {
                    if (view instanceof ToggleGroupView) {
                        vs = new ToggleGroupViewState((ToggleGroupView) view);
                    } else if (view instanceof ToggleGroupView2) {
                        vs = new ToggleGroupViewState2((ToggleGroupView2) view);
                    } else if (view instanceof HiddenButtonView) {
                        vs = new HiddenButtonViewState((HiddenButtonView) view);
                    } else if (view instanceof HideableHeaderView) {
                        vs = new HideableHeaderViewState((HideableHeaderView) view);
                    } else if (view instanceof CustomPanelSwitcher) {
                        vs = new CustomPanelSwitcherState((CustomPanelSwitcher) view);
                    } else if (view instanceof NonSwipableViewPager) {
                        vs = new NonSwipableViewPagerState((NonSwipableViewPager) view);
                    } else {
                        vs = new ViewState(view);
                    }
                }
                return vs;
            }
        });
        m_location = new int[2];
    }

    @Override
    public PhotoEditorActivity getContext() {
        // Narrows the base context, and a menu built with any other activity type throws
        // ClassCastException here.
        return (PhotoEditorActivity)super.getContext();
    }

    @Override
    protected ArrayList<View> inflateMenu(Context c, LayoutInflater inflater, ViewGroup root, int layout) {
        // Each inflated top-level view has the font applied to its whole hierarchy before the list
        // is returned.
        final ArrayList<View> views = super.inflateMenu(c, inflater, root, layout);
        for (View v: views) {
            applyFontToViewHierarchy(v);
        }
        return views;
    }

    protected void measureMenuRects() {
    }

    public static final boolean drawBlurredBackground()
    {
        return false;
    }

    /**
     * drawBlurredBackground is static and returns false, so measureMenuRects is not reached from
     * here. Returning true lets the frame draw.
     */
    @Override
    public final boolean onPreDraw() {
        if (drawBlurredBackground()) {
            measureMenuRects();
        }
        return true;// continue with drawing
    }

    /**
     * The array is sized from a count taken before each menu is locked. Views that are hidden or
     * have no rect leave null entries at the end, so callers must skip nulls. If a menu gains
     * views between the two passes, the array grows to hold them.
     */
    public static UIMenu.RectF[] getAllMenusRects() {
        int total_views_count = 0;
        // This first pass only sizes the result and takes no locks.
        for (com.sydetro.photoeditor.ui.UIMenu menu : getUIMenus()) {
            total_views_count += menu.getMenuViewsCount();
        }

        final ArrayList<UIMenu.RectF> rects = new ArrayList<UIMenu.RectF>(total_views_count);
        for (com.sydetro.photoeditor.ui.UIMenu menu : getUIMenus()) {
            // Holding the menu's lock keeps its views stable while indexed. Every registered menu
            // is cast to this class, so a menu of another type throws.
            synchronized (menu) {
                final int views_count = menu.getMenuViewsCount();
                for (int i = 0; i < views_count; i++) {
                    final RectF rect = ((UIMenu)menu).getMenuViewRect(i);
                    if (rect != null) {
                        rects.add(rect);
                    }
                }
            }
        }
        // For example, two menus with 3 and 2 views give an array of 5. If one view is hidden, the
        // first 4 entries are rects and the last is null.
        return rects.toArray(new UIMenu.RectF[total_views_count]);
    }

    public final void applyFontToViewHierarchy(View v) {
        Fonts.applyFontToViewHierarchy(v, Fonts.get(getContext(), "fonts/Roboto-Light.ttf"));
    }

    /**
     * Shares the menu's lock with getAllMenusRects, so a view is not added while rects are read.
     * The font is applied before the view joins the menu.
     */
    @Override
    protected synchronized void addMenuView(View v)  {
        applyFontToViewHierarchy(v);
        super.addMenuView(v);
    }

    @Override
    protected boolean isStateSavingEnabled() {
        return false;
    }

    /**
     * A slot without a view gives null, which getAllMenusRects skips.
     */
    private synchronized UIMenu.RectF getMenuViewRect(int index) {
        final View v = getMenuView(index);
        return v == null ? null : getMenuViewRect(v);
    }

    protected synchronized UIMenu.RectF getMenuViewRect(View v) {// Do NOT synchronize by View!
        // A hidden view still counts while it has an animation, so a view fading out after being
        // hidden is included. The rect comes from the view's tag and is null if no tag was set.
        if (v.getVisibility() == View.VISIBLE || v.getAnimation() != null) {
            return (UIMenu.RectF)v.getTag(R.id.menuViewRectTag);
        } else {
            return null;
        }
    }

    @Override
    public void showToolProgress() {
    }

    @Override
    public void notifyToolProgress(float progress) {
        // The null check covers calls before a progress view is shown and after hideToolProgress
        // has removed it.
        if (m_progress_view != null) {
            m_progress_view.setProgress(progress);
        }
    }

    @Override
    public void hideToolProgress() {
        if (m_progress_view != null) {
            final Runnable remove = new Runnable() {
                @Override
                public void run() {
                    removeMenuView(m_progress_view_wrapper, UIMenu.this.getAnimation(R.anim.fade_out, 200L));
                    m_progress_view = null;
                }
            };

            // The listener is set before the bar is sped up, so the finish of that run triggers
            // the removal. The removal nulls m_progress_view, so later notify and hide calls do
            // nothing.
            m_progress_view.setOnProgressListener(new ProgressView.OnProgressListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                    performUIAction(remove);
                }
            });

            m_progress_view.accelerateToMaxProgressValue();
        }
    }

    @Override
    public void showZoomValue(int zoom_value) {
    }

    @Override
    protected void hideZoomValue() {
        hideZoomValue(null);
    }

    @Override
    protected synchronized void hideZoomValue(final AnimationEndListener remove_view_listener) {
        if (m_zoom_info != null) {

            // The view is copied to a local and the field is cleared at once. The fade's end
            // callback therefore removes the view that was shown, and a second call before the
            // fade ends takes the else branch instead of hiding the view twice.
            final View zoom = m_zoom_info;
            // Only the inner zoom view fades. The whole container is removed when the fade ends,
            // and then the caller's listener runs.
            hideView(m_zoom_info.findViewById(R.id.viewZoom), getAnimation(R.anim.fade_out, 200L, new AnimationEndListener() {
                @Override
                public void complete() {
                    postRemoveMenuView(zoom);
                    if (remove_view_listener != null) {
                        remove_view_listener.complete();
                    }
                }
            }));
            m_zoom_info = null;

        } else {
            // With nothing shown, the listener runs at once on the calling thread.
            if (remove_view_listener != null) {
                remove_view_listener.complete();
            }
        }
    }

    /**
     * Each stamp pushes back the hide scheduled by hideZoomValueAfterDelay, whose thread compares
     * this time with the current time.
     */
    protected synchronized void setZoomLastActionTime() {
        if (m_zoom_info != null) {
            final Long time = System.currentTimeMillis();
            m_zoom_info.setTag(R.id.lastModifiedTimeTag, time);
        }
    }

    private synchronized long getZoomLastActionTime() {
        // With no zoom view it returns 0, so a polling loop whose view another path hid ends. A
        // view whose time is not set yet counts as just shown.
        final Long time = m_zoom_info == null ? Long.valueOf(0) : (Long)m_zoom_info.getTag(R.id.lastModifiedTimeTag);
        return time == null ? System.currentTimeMillis() : time.longValue();
    }

    protected void hideZoomValueAfterDelay(final long delay_ms) {
        if (m_zoom_info != null) {
            // Each call starts its own polling thread, which sleeps a tenth of the delay per round
            // and stops once more than delay_ms has passed since the last stamp. For example, with
            // delay_ms 900 and a stamp at 0, the checks at 90 through 900 see dt of at most 900
            // and continue, and the check at about 990 ends the loop. A removed zoom view reads as
            // time 0, so its loop ends on the next check.
            new Thread() {
                @Override
                public void run() {
                    long dt;
                    do {
                        try {
                            Thread.sleep(delay_ms / 10);
                        } catch (InterruptedException e) {
                            // An interrupt is only logged, and the loop keeps polling.
                            e.printStackTrace();
                            SystemOperations.e("hideZoomValueAfterDelay " + e);
                        }
                        dt = System.currentTimeMillis() - getZoomLastActionTime();
                    } while (dt <= delay_ms);
                    // The hide runs on the UI thread. If the zoom view is already gone,
                    // hideZoomValue finds the field null and, with no listener, does nothing.
                    performUIAction(new Runnable() {
                        @Override
                        public void run() {
                            hideZoomValue();
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Reapplies the view's current enabled state so the icon tint matches it.
     */
    protected void updateViewEnabled(final View v) {
        setViewEnabled(v, v.isEnabled(), DRAWABLE_LEFT);
    }

    protected void updateViewEnabled(final View v, final int drawable_index) {
        setViewEnabled(v, v.isEnabled(), drawable_index);
    }

    protected void setViewEnabled(final View v, final boolean enabled) {
        setViewEnabled(v, enabled, DRAWABLE_LEFT);
    }

    /**
     * Runs on the UI thread through performUIAction. The view must be a ViewGroup whose first
     * child is a TextView holding a drawable at drawable_index. Disabling multiplies that drawable
     * by a fixed color filter, and enabling clears the filter with null.
     */
    protected void setViewEnabled(final View v, final boolean enabled, final int drawable_index) {
        performUIAction(new Runnable(){
            @Override
            public void run() {
                if (v == null) {
                    return;
                }
                v.setEnabled(enabled);
                final Drawable[] imgs = ((TextView) ((ViewGroup)v).getChildAt(0)).getCompoundDrawables();
                final PorterDuffColorFilter filter = enabled ? null : new PorterDuffColorFilter(0xFFB7B2B0, PorterDuff.Mode.MULTIPLY);
                imgs[drawable_index].setColorFilter(filter);
            }
        });
    }

    /**
     * Screen rect of a menu view that can follow the view's animation, with updateBounds
     * transforming it by the animation's matrix at a given drawing time.
     */
    public static class RectF extends android.graphics.RectF {
        private Transformation m_transforamtion;
        private Animation m_animation;
        private int m_view_visibility;

        {
            // Runs for every constructor, so updateBounds always has a Transformation to fill, and
            // that same one is reused on each call.
            m_transforamtion = new Transformation();
        }

        public void setAnimation(Animation animation, int view_visibility) {
            m_animation = animation;
            m_view_visibility = view_visibility;
        }

        public void updateBounds(final long drawing_time) {
            if (m_animation != null) {
                // A start time of START_ON_FIRST_FRAME means the animation has not drawn a frame
                // yet. In that case a view recorded as VISIBLE gets an empty rect at the origin,
                // and any other view keeps its bounds. Otherwise mapRect rewrites this rect in
                // place with the transformed bounds.
                if (m_animation.getStartTime() != Animation.START_ON_FIRST_FRAME) {
                    m_animation.getTransformation(drawing_time, m_transforamtion);
                    m_transforamtion.getMatrix().mapRect(this);
                } else {
                    if (m_view_visibility == View.VISIBLE) {
                        left = right = top = bottom = 0;
                    }
                }
            }
        }
    }
}
