/*
 * Draws a hint image and animates a tilted translucent bar over it in timed phases, then notifies
 * a listener. playAnimation sets the bar geometry and starts the first phase, in which the bar
 * grows and then stays drawn. continueAnimation starts the hand-off: the bar fades out while a
 * second image fades in, and then both images fade out before complete runs. Each phase is a
 * boolean flag checked in onDraw, which measures uptime against m_start_time plus m_offset_time
 * and calls invalidate to get the next frame, so phases advance only while frames are drawn.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.touchretouch4.R;

public class MarkLineAnimationView extends View {

    private Paint m_paint;
    private Paint m_bitmap_paint;

    private Paint m_bitmap_paint_main;

    private Bitmap m_background1;
    private Bitmap m_background2;
    /**
     * Reused by drawRoundRect so no rectangle is allocated per frame.
     */
    private RectF m_rect;
    private long m_start_time;
    private long m_curr_time;
    /**
     * Delay added to m_start_time before a phase's progress counts; until it passes, progress
     * clamps to 0.
     */
    private long m_offset_time;

    private float m_interpolate;

    private boolean m_show_selection_animation;
    private boolean m_hide_selection_animation;
    private boolean m_hide_bitmap_animation;
    private boolean m_hide_bitmap1 = false;

    private float from_x;
    private float from_y;
    private float to_x;
    private float to_y;

    /**
     * Static, so every instance of this class shares one duration: playAnimation sets it to the
     * caller's value and continueAnimation overwrites it with 200 ms.
     */
    private static int ANIM_DURATION = 5000;
    /**
     * Full bar alpha, 114 of 255, about 45%.
     */
    private static int COLOR_ALPHA_45_PCT = 114;

    private AnimationEndListener m_listener;

    public MarkLineAnimationView(Context context) {
        super(context);
        init();
    }

    public MarkLineAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarkLineAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        m_paint = new Paint();
        m_paint.setAntiAlias(true);
        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f,
                getResources().getDisplayMetrics()));
        m_paint.setColor(getResources().getColor(R.color.caribbean_green_45pct));

        m_bitmap_paint = new Paint();

        m_bitmap_paint_main = new Paint();

        m_background1 = BitmapFactory.decodeResource(getResources(), R.drawable.line_hint);
        m_background2 = BitmapFactory.decodeResource(getResources(), R.drawable.line_hint_selected);

        m_rect = new RectF();
        m_offset_time = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Once the last phase sets m_hide_bitmap1, the base image is drawn only there, with the
        // fading m_bitmap_paint_main.
        if( !m_hide_bitmap1 )
            canvas.drawBitmap(m_background1, 0, 0, m_bitmap_paint_main);
        m_curr_time = SystemClock.uptimeMillis();
        if (m_show_selection_animation) {     // start animation

            // After ANIM_DURATION the else branch keeps drawing the full bar and requesting frames
            // until continueAnimation switches phase.
            if ( m_curr_time - (m_start_time + m_offset_time) < ANIM_DURATION) {
                m_interpolate = (float)(m_curr_time - (m_start_time + m_offset_time))/ANIM_DURATION;
                m_interpolate = Math.max(Math.min(m_interpolate, 1.0f), 0.0f);
                m_interpolate = accelerateInterpolator(m_interpolate);
                // Only the right edge moves, from from_x toward to_x, so the bar reaches its full
                // width only when the interpolated value is 1.
                drawRoundRect(from_x, from_y, from_x + m_interpolate*(to_x - from_x), to_y, canvas);
                invalidate();
            } else {
                drawRoundRect(from_x, from_y, to_x, to_y, canvas);
                invalidate();
            }
        }

        // For continueAnimation at t = 0, the 100 ms offset and 200 ms duration give progress 0
        // until about 100 ms and 1 at about 300 ms, while bar alpha falls from 114 to 0 and
        // line_hint_selected rises from 0 to 255.
        if (m_hide_selection_animation) {       // stop animation

            m_show_selection_animation = false;
            m_offset_time = 100;
            if ( m_curr_time - (m_start_time + m_offset_time) < ANIM_DURATION) {
                m_interpolate = (float)(m_curr_time - (m_start_time + m_offset_time)) / ANIM_DURATION;
                m_interpolate = Math.max(Math.min(m_interpolate, 1.0f), 0.0f);
                m_interpolate = accelerateInterpolator(m_interpolate);

                m_paint.setAlpha((int) (COLOR_ALPHA_45_PCT * (1.0f - m_interpolate)));
                drawRoundRect(from_x, from_y, to_x, to_y, canvas);

                m_bitmap_paint.setAlpha((int) (255f * m_interpolate));
                canvas.drawBitmap(m_background2, 0, 0, m_bitmap_paint);
                invalidate();
            } else {
                canvas.drawBitmap(m_background2, 0, 0, m_bitmap_paint);
                // The clock restarts at about 300 ms with a 300 ms offset, so the final fade runs
                // from about 600 to 800 ms.
                m_start_time = SystemClock.uptimeMillis();
                m_hide_bitmap_animation = true;
                m_offset_time = 300;
                invalidate();
            }
        }

        if (m_hide_bitmap_animation) {      // stop pre-animation

            // The previous flag is cleared here, in the same frame its else branch set this one,
            // so that branch runs only once.
            m_hide_selection_animation = false;
            if ( m_curr_time - (m_start_time + m_offset_time) < ANIM_DURATION) {

                m_interpolate = (float)(m_curr_time - (m_start_time + m_offset_time)) / ANIM_DURATION;
                // Inverted so the value falls from 1 to 0; until the offset has passed it stays 1
                // and both images are opaque.
                m_interpolate = 1.0f - Math.max(Math.min(m_interpolate, 1.0f), 0.0f);
                m_interpolate = accelerateInterpolator(m_interpolate);

                m_bitmap_paint.setAlpha((int) (255f * m_interpolate));
                m_bitmap_paint_main.setAlpha((int) (255f * m_interpolate));

                // On the first frame the top of onDraw has already drawn the base image, so only
                // the flag is set; later frames draw it here with the fading paint.
                if(m_hide_bitmap1 == false) {
                    m_hide_bitmap1 = true;
                } else {
                    canvas.drawBitmap(m_background1, 0, 0, m_bitmap_paint_main);
                }

                canvas.drawBitmap(m_background2, 0, 0, m_bitmap_paint);
                invalidate();
            } else {
                // Called once, on the first frame after the fade ends: clearing the flag keeps
                // later redraws from calling it again. This requires continueAnimation to have
                // set a listener.
                m_hide_bitmap_animation = false;
                m_listener.complete();
            }
        }

        super.onDraw(canvas);
    }

    /**
     * Adds a small sine wave to progress: 0.25 becomes 0.3, 0.75 becomes 0.7, and 0, 0.5 and 1 are
     * unchanged. The slope 1 + 0.1π·cos(2πp) stays above about 0.69, so for inputs 0 to 1 the
     * output rises steadily within 0 to 1.
     */
    public float accelerateInterpolator(float pInput)
    {
        return pInput + 0.05f*(float)Math.sin(2 * Math.PI * pInput);
    }

    /**
     * Maps 0, 0.5 and 1 to themselves along a cubic steepest at the ends and flat in the middle;
     * for 0.25 it gives (1 - 0.125) / 2 = 0.4375.
     */
    public float decelerateInterpolator(float pInput) {
        return  (float)(1.0d - Math.pow(1.0f - 2.0f * (pInput), 3)) / 2.0f;
    }

    private void drawRoundRect(float left, float top, float right, float bottom, Canvas canvas) {

        // Rotating -49 degrees about the bar's own top-left corner tilts it while keeping that
        // corner fixed; save and restore keep the rotation off later draws. The 12 corner radii
        // are pixels, not dp.
        canvas.save();
        canvas.rotate(-49f, left, top);
        m_rect.left = left;
        m_rect.top = top;
        m_rect.right = right;
        m_rect.bottom = bottom;

        canvas.drawRoundRect(m_rect, 12f, 12f, m_paint);
        canvas.restore();
    }

    public void playAnimation(int duration )
    {
        // The bar spans 11 to 70 dp horizontally and 13 to 2 dp above the bottom edge, so it is 59
        // dp long and 11 dp thick before rotation. It reads getHeight, so it needs the view to be
        // laid out.
        from_x = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f,
                getResources().getDisplayMetrics());
        from_y = getHeight() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13f,
                getResources().getDisplayMetrics());

        to_x = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f,
                getResources().getDisplayMetrics());
        to_y = getHeight() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f,
                getResources().getDisplayMetrics());


        m_show_selection_animation = true;
        m_hide_selection_animation = false;
        m_hide_bitmap_animation = false;

        // Restores the alpha that the fade-out phase lowers to 0.
        m_paint.setAlpha(COLOR_ALPHA_45_PCT);


        ANIM_DURATION = duration;
        m_offset_time = 0;
        m_start_time = SystemClock.uptimeMillis();

        invalidate();
    }

    public void continueAnimation(AnimationEndListener listener )
    {
        m_listener = listener;
        m_start_time = SystemClock.uptimeMillis();
        m_hide_selection_animation = true;
        ANIM_DURATION = 200;
        invalidate();
    }

}
