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

public class MarkSegmentAnimationView extends View {

    private Paint m_paint;
    private Paint m_bitmap_paint;
    private Paint m_shadow_paint;

    /**
     * A separate paint lets the last phase fade line_hint_partial, which the phase before draws
     * opaque with no paint.
     */
    private Paint m_partial_bitmap_paint;

    private Bitmap m_background1;
    private Bitmap m_background2;
    private Bitmap m_background3;
    private Bitmap m_line_shadow;
    private RectF m_rect;
    private long m_start_time;
    private long m_curr_time;
    private long m_offset_time;

    private float m_interpolate;

    private boolean m_show_selection_animation;
    private boolean m_hide_selection_animation;
    private boolean m_hide_selection_bitmap_animation;
    private boolean m_hide_bitmap_animation;

    private boolean m_hide_bitmap1 = false;
    /**
     * Keeps complete from being called more than once per run; playAnimation clears it.
     */
    private boolean m_lock_listener;

    private float from_x;
    private float from_y;
    private float to_x;
    private float to_y;

    /**
     * Static and shared by every instance of this class; playAnimation sets it and
     * continueAnimation overwrites it with 200 ms.
     */
    private static int ANIM_DURATION = 5000;
    private static int COLOR_ALPHA_45_PCT = 114;

    private AnimationEndListener m_listener;



    public MarkSegmentAnimationView(Context context) {
        super(context);
        init();
    }

    public MarkSegmentAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarkSegmentAnimationView(Context context, AttributeSet attrs, int defStyle) {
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
        m_shadow_paint = new Paint();
        m_partial_bitmap_paint = new Paint();

        m_background1 = BitmapFactory.decodeResource(getResources(), R.drawable.line_hint);
        m_background2 = BitmapFactory.decodeResource(getResources(), R.drawable.line_segment);
        m_background3 = BitmapFactory.decodeResource(getResources(), R.drawable.line_hint_partial);
        m_line_shadow = BitmapFactory.decodeResource(getResources(), R.drawable.line_segment_shadow);


        m_rect = new RectF();
        m_offset_time = 0;
        m_lock_listener = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Drawn with no paint, so fully opaque, until the third phase sets m_hide_bitmap1.
        if( !m_hide_bitmap1 )
            canvas.drawBitmap(m_background1, 0, 0, null);
        m_curr_time = SystemClock.uptimeMillis();
        if (m_show_selection_animation) {     // start animation

            // After ANIM_DURATION the else branch keeps drawing the full bar and requesting frames
            // until continueAnimation.
            if ( m_curr_time - (m_start_time + m_offset_time) < ANIM_DURATION) {
                m_interpolate = (float)(m_curr_time - (m_start_time + m_offset_time))/ANIM_DURATION;
                m_interpolate = Math.max(Math.min(m_interpolate, 1.0f), 0.0f);
                // Like the line view, this grows from from_x toward to_x, but with no easing. The
                // width is 0 at the start and to_x - from_x at the end.
                drawRoundRect(from_x, from_y, from_x + m_interpolate*(to_x - from_x), to_y, canvas);
                invalidate();
            } else {
                drawRoundRect(from_x, from_y, to_x, to_y, canvas);
                invalidate();
            }
        }

        if (m_hide_selection_animation) {       // stop animation

            // For continueAnimation at t = 0, with each phase 200 ms long, the bar fades into
            // line_segment from about 100 to 300 ms, line_segment fades out from about 500 to 700
            // ms, and line_hint_partial fades from about 1100 to 1300 ms.
            m_offset_time = 100;
            m_show_selection_animation = false;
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
                m_start_time = SystemClock.uptimeMillis();
                m_hide_selection_bitmap_animation = true;
                // Until this 200 ms delay passes, the next phase computes 1 and draws line_segment
                // fully opaque.
                m_offset_time = 200;
                invalidate();
            }
        }

        if (m_hide_selection_bitmap_animation) {      // stop pre-animation

            m_hide_selection_animation = false;
            if ( m_curr_time - (m_start_time + m_offset_time) < ANIM_DURATION) {

                m_interpolate = (float)(m_curr_time - (m_start_time + m_offset_time)) / ANIM_DURATION;
                m_interpolate = 1.0f - Math.max(Math.min(m_interpolate, 1.0f), 0.0f);
                m_interpolate = accelerateInterpolator(m_interpolate);

                m_bitmap_paint.setAlpha((int) (255f * m_interpolate));
                m_shadow_paint.setAlpha((int) (255f * m_interpolate));

                // As in the line view, the first frame only sets the flag because the base image
                // is already drawn. Later frames draw line_hint_partial opaque, with the fading
                // shadow below and line_segment on top.
                if(m_hide_bitmap1 == false) {
                    m_hide_bitmap1 = true;
                } else {
                    canvas.drawBitmap(m_line_shadow, 0, 0, m_shadow_paint);
                    canvas.drawBitmap(m_background3, 0, 0,  null);
                }

                canvas.drawBitmap(m_background2, 0, 0, m_bitmap_paint);
                invalidate();
            }
            else {
                // Nothing is drawn here, but the next block runs in the same frame and draws
                // line_hint_partial at full alpha through its 400 ms delay.
                m_start_time = SystemClock.uptimeMillis();
                m_hide_bitmap_animation = true;
                m_offset_time = 400;
                invalidate();
            }
        }

        if (m_hide_bitmap_animation) {      // stop pre-animation

            m_hide_selection_bitmap_animation = false;
            // When this window ends the block neither draws nor requests a frame, and its flag
            // stays set. With m_hide_bitmap1 true the base image is not drawn either, so frames
            // stay empty until playAnimation.
            if ( m_curr_time - (m_start_time + m_offset_time) < ANIM_DURATION) {

                // Fires when the delay ends, at the start of the fade rather than its end, so the
                // caller is notified while line_hint_partial is still fully visible. It needs
                // continueAnimation to have set a listener.
                if( (m_lock_listener == false) && (m_curr_time >= (m_start_time + m_offset_time)) ) {
                    m_listener.complete();
                    m_lock_listener = true;
                }

                m_interpolate = (float)(m_curr_time - (m_start_time + m_offset_time)) / ANIM_DURATION;
                m_interpolate = 1.0f - Math.max(Math.min(m_interpolate, 1.0f), 0.0f);
                m_interpolate = accelerateInterpolator(m_interpolate);

                m_partial_bitmap_paint.setAlpha((int) (255f * m_interpolate));
                canvas.drawBitmap(m_background3, 0, 0, m_partial_bitmap_paint);
                invalidate();
            }
        }

        super.onDraw(canvas);
    }

    /**
     * Same easing as the line view: 0.25 becomes 0.3 and 0.75 becomes 0.7, with 0, 0.5 and 1
     * unchanged.
     */
    public float accelerateInterpolator( float pInput )
    {
        return pInput + 0.05f*(float)Math.sin(2*Math.PI*pInput);
    }

    private void drawRoundRect(float left, float top, float right, float bottom, Canvas canvas) {

        canvas.save();
        // Unlike the line view, the pivot is fixed at (-26.5 dp, 13 dp) instead of the bar's
        // corner, so the whole bar, growing end included, is turned about that point. The 12
        // corner radii are pixels.
        canvas.rotate(-49f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -26.5f,
                        getResources().getDisplayMetrics()),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13f,
                        getResources().getDisplayMetrics()));
        m_rect.left = left;
        m_rect.top = top;
        m_rect.right = right;
        m_rect.bottom = bottom;

        canvas.drawRoundRect(m_rect, 12f, 12f, m_paint);
        canvas.restore();
    }

    public void playAnimation(int duration )
    {
        // The bar starts 37 dp left of the view's edge and ends 26 dp in, so it is 63 dp long and
        // 11 dp thick before rotation. It reads getHeight, so it needs the view to be laid out.
        from_x = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -37f,
                getResources().getDisplayMetrics());
        from_y = getHeight() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13f,
                getResources().getDisplayMetrics());

        to_x = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26f,
                getResources().getDisplayMetrics());
        to_y = getHeight() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f,
                getResources().getDisplayMetrics());

        m_show_selection_animation = true;
        m_hide_selection_animation = false;
        m_hide_selection_bitmap_animation = false;
        m_hide_bitmap_animation = false;

        // Resetting this and m_lock_listener lets the whole sequence replay, with the base image
        // drawn again and the listener able to fire once more.
        m_hide_bitmap1 = false;

        m_paint.setAlpha(COLOR_ALPHA_45_PCT);


        ANIM_DURATION = duration;
        m_offset_time = 0;
        m_lock_listener = false;
        m_start_time = SystemClock.uptimeMillis();

        invalidate();
    }

    public void continueAnimation(AnimationEndListener listener )
    {
        // Restarts the clock for the fade phase; onDraw sets that phase's 100 ms offset.
        m_listener = listener;
        m_start_time = SystemClock.uptimeMillis();
        m_hide_selection_animation = true;
        ANIM_DURATION = 200;
        invalidate();
    }

}
