/*
 * Draws a horizontal progress bar as two rounded rectangles behind the layout's children: a
 * full-size background and a fill whose width is the measured width times the progress value.
 * Colors, corner radii and progress are plain setters, and the rectangles are recomputed only in
 * onMeasure.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sydetro.touchretouch4.R;

public class BackgroundProgressView extends FrameLayout {

    protected float rx;
    protected float ry;
    protected int m_color_bg;
    protected int m_color_progress;
    protected Paint m_bg;
    protected Paint m_progress;
    protected RectF m_rect;
    protected RectF m_progress_rect;
    protected float m_progress_value;

    public BackgroundProgressView(Context context) {
        super(context);
        init();
    }

    public BackgroundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BackgroundProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Giving the layout a background, even a transparent one, lets onDraw run for this
        // ViewGroup.
        setBackgroundColor(Color.TRANSPARENT);
        m_rect = new RectF();
        m_progress_rect = new RectF();
        ry = 5;
        rx = 5;
        m_color_bg = getResources().getColor(R.color.black);
        m_color_progress = getResources().getColor(R.color.oil);
        m_bg = new Paint();
        m_bg.setColor(m_color_bg);
        m_bg.setAntiAlias(true);
        m_progress = new Paint();
        m_progress.setColor(m_color_progress);
        m_progress.setAntiAlias(true);
        // Defaults to half filled; the value is a fraction of the width, so 0.3 on a 200 px wide
        // view gives a 60 px fill.
        m_progress_value = 0.5f;
    }

    public void setProgressColor(int background, int progress) {
        m_color_bg = background;
        m_color_progress = progress;
        m_bg = new Paint();
        m_bg.setColor(m_color_bg);
        m_bg.setAntiAlias(true);
        m_progress = new Paint();
        m_progress.setColor(m_color_progress);
        m_progress.setAntiAlias(true);
    }

    public void setRoundedCorners(float radius) {
        ry = radius;
        rx = radius;
    }

    public void setRoundedConrners(float radius_x, float radius_y) {
        rx = radius_x;
        ry = radius_y;
    }

    /**
     * Only stores the fraction; the fill rectangle picks it up at the next measure pass, as
     * nothing here requests a layout or a redraw.
     */
    public void setProgress(float progress) {
        m_progress_value = progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        m_rect.set(0, 0, w, h);
        m_progress_rect.set(0, 0, w * m_progress_value, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(m_rect, rx, ry, m_bg);
        // Drawn second so the fill covers the left part of the background with the same corner
        // radii.
        canvas.drawRoundRect(m_progress_rect, rx, ry, m_progress);
    }
}
