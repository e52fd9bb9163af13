/*
 * Plays a hint animation in a menu panel in which a hand image taps three grey spots in turn, and
 * each tap grows a green spot over its grey one before both fade. show fades the panel in and
 * queues runAnimation. runAnimation chains each step through an animation end callback, so a step
 * starts only when the one before it ends, and the last step calls hide. Layout margins place the
 * hand at each spot, and a translate animation moves it between spots, with fill-after keeping its
 * final transform. Tapping the run button replays the sequence, and tapping the root dismisses the
 * panel.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.R;

public class SpotsHints extends MenuPanel implements View.OnClickListener {

    /**
     * Durations in milliseconds. DURATION_SHORT is used for the hand's moves and each half of its
     * press, DURATION_NORMAL for a spot's growth and the hand's final fade, and DURATION for the
     * panel fading in and out.
     */
    public static final int DURATION_SHORT = 150;
    public static final int DURATION_NORMAL = 200;
    public static final int DURATION = 300;
    private View m_root, m_spots_grey_1, m_spots_grey_2, m_spots_grey_3, m_spots_green_1, m_spots_green_2, m_spots_green_3;
    /**
     * Hand image. Its FrameLayout margins set where it rests, and each step of runAnimation
     * animates it.
     */
    private View m_hand;

    public SpotsHints(UIMenu tool_menu) {
        super(tool_menu);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_spots_hints;
    }

    @Override
    protected void init(Bundle params) {
        // A click on the root dismisses the panel through onClick, and the run button found below
        // replays the hint.
        m_root = findViewById(R.id.groupParamsRoot);
        m_root.setOnClickListener(this);
        m_spots_grey_1 = findViewById(R.id.spotsGrey1);
        m_spots_grey_2 = findViewById(R.id.spotsGrey2);
        m_spots_grey_3 = findViewById(R.id.spotsGrey3);
        m_spots_green_1 = findViewById(R.id.spotsGreen1);
        m_spots_green_2 = findViewById(R.id.spotsGreen2);
        m_spots_green_3 = findViewById(R.id.spotsGreen3);
        m_hand = findViewById(R.id.hand);
        View run = findViewById(R.id.run);
        run.setOnClickListener(this);
    }

    @Override
    protected void onInitComplete(boolean config_changed) {
        super.onInitComplete(config_changed);

        // Non-Cyrillic text gets the display font forced to lowercase, and Cyrillic text gets the
        // regular font in uppercase, both applied over the whole root hierarchy.
        if (!Fonts.isCyrillic()) {
            Fonts.applyFontToViewHierarchy(
                    findViewById(R.id.groupParamsRoot),
                    Fonts.get(getContext(), "fonts/Baron-Neue.otf"),
                    Fonts.TO_LOWERCASE);
        } else {
            Fonts.applyFontToViewHierarchy(
                    findViewById(R.id.groupParamsRoot),
                    Fonts.get(getContext(), "fonts/Roboto-Regular.ttf"),
                    Fonts.TO_UPPERCASE);
        }
    }

    @Override
    public void show() {
        showView(m_view, getAnimation(UIMenu.KAnimFadeIn, DURATION));
        // runAnimation reads the spots' screen positions and sizes, so it is posted to a view's
        // message queue instead of running inside show.
        m_spots_green_1.post(new Runnable() {
            @Override
            public void run() {
                runAnimation();
            }
        });
    }

    @Override
    public void hide() {
        // The panel runs onStartHiding and removes itself only after the fade-out ends.
        hideView(m_view, getAnimation(UIMenu.KAnimFadeOut, DURATION, new AnimationEndListener() {
            @Override
            public void complete() {
                onStartHiding();
                remove();
            }
        }));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.run) {
            // Reset before a replay: clearing the grey spots' animations drops their filled-after
            // fade-out, and the green spots are hidden until showSpot animates them again.
            m_spots_grey_1.clearAnimation();
            m_spots_grey_2.clearAnimation();
            m_spots_grey_3.clearAnimation();
            m_spots_green_1.setVisibility(View.INVISIBLE);
            m_spots_green_2.setVisibility(View.INVISIBLE);
            m_spots_green_3.setVisibility(View.INVISIBLE);
            runAnimation();
        } else if (id == R.id.groupParamsRoot) {
            hide();
        }
    }

    /**
     * The order is fixed: fade the hand in, press, grow green spot 1, slide to spot 2, press, grow
     * spot 2, slide to spot 3, press, grow spot 3, fade the hand out, then hide the panel. With
     * the requested durations, the hand's steps add up to 100 + 3 × (300 + 200) + 2 × 150 + (200 +
     * 200) = 2300 ms before hide starts.
     */
    private void runAnimation() {
        initHand(m_spots_grey_1);
        m_hand.startAnimation(alphaAnim(true, 0, 100, new AnimationEndListener() {
            @Override
            public void complete() {
                m_hand.startAnimation(scaleAnim(0, DURATION_SHORT, new AnimationEndListener() {
                    @Override
                    public void complete() {
                        showSpot(m_spots_green_1, m_spots_grey_1, DURATION_NORMAL, new AnimationEndListener() {
                            @Override
                            public void complete() {
                                // The hand moves by the difference between the two spots' points
                                // from getViewCenterX and getViewCenterY, and fill-after holds it
                                // over spot 2.
                                m_hand.startAnimation(moveTo(
                                        0, getViewCenterX(m_spots_grey_2) - getViewCenterX(m_spots_grey_1),
                                        0, getViewCenterY(m_spots_grey_2) - getViewCenterY(m_spots_grey_1),
                                        0, DURATION_SHORT, new AnimationEndListener() {
                                            @Override
                                            public void complete() {
                                                // Setting the margins to spot 2 matches where the
                                                // translate left the hand. The scale animation
                                                // started next replaces the filled-after translate,
                                                // so the hand does not shift by the offset twice.
                                                initHand(m_spots_grey_2);
                                                m_hand.startAnimation(scaleAnim(0, DURATION_SHORT, new AnimationEndListener() {
                                                    @Override
                                                    public void complete() {
                                                        showSpot(m_spots_green_2, m_spots_grey_2, DURATION_NORMAL, new AnimationEndListener() {
                                                            @Override
                                                            public void complete() {
                                                                m_hand.startAnimation(moveTo(
                                                                        0, getViewCenterX(m_spots_grey_3) - getViewCenterX(m_spots_grey_2),
                                                                        0, getViewCenterY(m_spots_grey_3) - getViewCenterY(m_spots_grey_2),
                                                                        0, DURATION_SHORT, new AnimationEndListener() {
                                                                            @Override
                                                                            public void complete() {
                                                                                initHand(m_spots_grey_3);
                                                                                m_hand.startAnimation(scaleAnim(0, DURATION_SHORT, new AnimationEndListener() {
                                                                                    @Override
                                                                                    public void complete() {
                                                                                        showSpot(m_spots_green_3, m_spots_grey_3, DURATION_NORMAL, new AnimationEndListener() {
                                                                                            @Override
                                                                                            public void complete() {
                                                                                                // Offset and duration are both DURATION_NORMAL, so
                                                                                                // the hand waits 200 ms while the third spot fades,
                                                                                                // then fades out over 200 ms. Fill-after keeps it
                                                                                                // hidden.
                                                                                                m_hand.startAnimation(alphaAnim(false, DURATION_NORMAL, DURATION_NORMAL, new AnimationEndListener() {
                                                                                                    @Override
                                                                                                    public void complete() {
                                                                                                        hide();
                                                                                                    }
                                                                                                }));
                                                                                            }
                                                                                        });
                                                                                    }
                                                                                }));
                                                                            }
                                                                        }));
                                                            }
                                                        });
                                                    }
                                                }));
                                            }
                                        }));
                            }
                        });
                    }
                }));
            }
        }));
    }

    /**
     * Sets the hand's top-left to the spot's screen position plus its size divided by 2.1, which
     * is just short of the centre. For a spot at x 300 that is 210 wide, leftMargin is 300 + 100 =
     * 400, not 405. The cast requires the hand to sit in a FrameLayout.
     */
    private void initHand(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_hand.getLayoutParams();
        params.leftMargin = (int) (location[0] + v.getWidth() / 2.1f);
        params.topMargin = (int) (location[1] + v.getHeight() / 2.1f);
        m_hand.setLayoutParams(params);
    }

    /**
     * Uses the same formula as initHand, so the difference between two results equals the change
     * in margins that initHand makes between those spots.
     */
    private float getViewCenterX(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location[0] + v.getWidth() / 2.1f;
    }

    private float getViewCenterY(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location[1] + v.getHeight() / 2.1f;
    }

    /**
     * The four-value TranslateAnimation moves by absolute pixel deltas from the hand's laid-out
     * position. Fill-after keeps the final offset until another animation replaces it.
     */
    private Animation moveTo(float from_x, float to_x, float from_y, float to_y, int offset, int duration, final AnimationEndListener listener) {
        TranslateAnimation anim = new TranslateAnimation(from_x, to_x, from_y, to_y);
        anim.setDuration(duration);
        anim.setStartOffset(offset);
        anim.setFillAfter(true);
        anim.setAnimationListener(new AnimationEndListener() {
            @Override
            public void complete() {
                if (listener != null) {
                    listener.complete();
                }
            }
        });
        return anim;
    }

    /**
     * The press runs in two halves. The hand shrinks to 0.7, and when that ends a second animation
     * started on m_hand grows it back to 1; the caller's listener runs only after that second
     * half. With no pivot given, the scale is about the hand's top-left corner, which is its
     * placed point, so at 150 ms per half a press takes 300 ms.
     */
    private Animation scaleAnim(final int offset, final int duration, final AnimationEndListener listener) {
        ScaleAnimation anim = new ScaleAnimation(1, 0.7f, 1, 0.7f);
        anim.setDuration(duration);
        anim.setStartOffset(offset);
        anim.setAnimationListener(new AnimationEndListener() {
            @Override
            public void complete() {
                ScaleAnimation anim = new ScaleAnimation(0.7f, 1, 0.7f, 1);
                anim.setDuration(duration);
                anim.setStartOffset(offset);
                anim.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void complete() {
                        if (listener != null) {
                            listener.complete();
                        }
                    }
                });
                m_hand.startAnimation(anim);
            }
        });
        return anim;
    }

    /**
     * Loads the chosen fade resource at the given duration and keeps its end alpha through
     * fill-after, so a hand that faded out stays hidden.
     */
    private Animation alphaAnim(boolean fade_in, int offset, int duration, final AnimationEndListener listener) {
        Animation animation;
        if (fade_in) {
            animation = getAnimation(R.anim.fade_in, duration);
        } else {
            animation = getAnimation(R.anim.fade_out, duration);
        }
        animation.setStartOffset(offset);
        animation.setFillAfter(true);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void complete() {
                if (listener != null) {
                    listener.complete();
                }
            }
        });
        return animation;
    }

    /**
     * Grows the green spot from zero about its own centre while fading it in, with both animations
     * sharing one interpolator. When the zoom ends, one fade-out instance is started on both the
     * green and grey views and the listener runs at once, so the next hand step overlaps that
     * fade.
     */
    public void showSpot(final View green, final View grey, final int duration, final AnimationEndListener listener) {
        AnimationSet anim_set = new AnimationSet(true);
        Animation fade_in = getAnimation(R.anim.fade_in, duration);
        Animation zoom_in = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        zoom_in.setDuration(duration);
        zoom_in.setAnimationListener(new AnimationEndListener() {
            @Override
            public void complete() {
                Animation fade_out = getAnimation(R.anim.fade_out, duration);
                fade_out.setDuration(duration);
                fade_out.setFillAfter(true);
                green.startAnimation(fade_out);
                grey.startAnimation(fade_out);
                if (listener != null) {
                    listener.complete();
                }
            }
        });
        anim_set.addAnimation(fade_in);
        anim_set.addAnimation(zoom_in);
        green.startAnimation(anim_set);
    }
}
