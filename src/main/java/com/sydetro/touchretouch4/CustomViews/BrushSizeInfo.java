/*
 * Draws a circular brush preview: a dark disc, a radial-gradient circle whose radius, feather and
 * opacity follow the brush settings, and optional border rings. The radius is clamped between a
 * minimum and a maximum, and the view forces itself to a square sized for the maximum radius plus
 * padding that grows with the screen's smallest width. Each draw rebuilds the gradient from the
 * feather colors scaled by opacity, so setter changes show on the next redraw.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.sydetro.photoeditor.utils.Device;
import com.sydetro.touchretouch4.UIMenus.BrushParams;

public class BrushSizeInfo extends View {

    public static final int KDefaulSize = BrushParams.KDefaultBrushSize;
    public static final int KDefaulMinRadius = 4;
    public static final int KDefaulMaxRadius = BrushParams.KMaxBrushSize;
    public static final float KDefaultFeather = 1;
    public static final float KDefaultOpacity = 1;

    protected Paint m_bg;
    protected Paint m_brush;
    protected RadialGradient m_feather_shader;
    protected Paint m_outside_line;
    protected Paint m_inner_line;

    protected int m_cx;
    protected int m_cy;
    protected int m_brush_radius;
    protected int m_brush_color;
    protected float m_feather;
    protected float m_opacity;

    protected int m_min_radius;
    protected int m_max_radius;
    protected float[] m_feather_stops;
    protected int[] m_feather_colors;

    private int[] m_blended_colors;
    private int m_bg_color;
    private int m_circle_border_color;
    public int KPadding = KDefaulMaxRadius;

    protected float m_outside_line_width;
    protected float m_inner_line_width;
    private boolean m_show_borders;
    private boolean m_hide_bg;
    protected final int CENTER_COLOR_POS = 0;
    protected final int EDGE_COLOR_POS   = 1;

    public BrushSizeInfo(Context context) {
        super(context);
        init(context);
    }

    public BrushSizeInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        m_min_radius       = KDefaulMinRadius;
        m_max_radius       = KDefaulMaxRadius;
        m_brush_color      = Color.WHITE;
        m_feather_colors   = new int[2];
        m_feather_colors[CENTER_COLOR_POS] = m_brush_color;
        m_feather_stops    = new float[2];
        // The gradient keeps the center color from the middle out to min/max of the current
        // radius, then blends to the edge color at the rim.
        m_feather_stops[0] = ((float) m_min_radius) / m_max_radius;
        m_feather_stops[1] = 1;
        m_blended_colors   = new int[2];
        setBackgroundColor(Color.TRANSPARENT);
        // The center color is set above before setFeather runs, because the edge color copies its
        // RGB.
        setBrushRadius(KDefaulSize);
        setFeather(KDefaultFeather);
        setOpacity(KDefaultOpacity);
        setColors(0xAA000000, 0xA5FFFFFF);
        if (!isInEditMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // in multi-window mode the background is hidden unless the device is type 2
            m_hide_bg = ((Activity)getContext()).isInMultiWindowMode() && Device.getRealType(getContext()) != Device.TABLET;
        }
    }

    public void setColors(int bg_color, int circle_border_color) {
        m_bg_color = bg_color;
        m_circle_border_color = circle_border_color;
        initPaint();
    }

    public void setBorders(boolean show_borders) {
        m_show_borders = show_borders;
    }

    private void initPaint() {
        m_bg = new Paint();
        m_bg.setColor(m_bg_color);
        m_bg.setAntiAlias(true);
        m_brush = new Paint();
        m_brush.setAntiAlias(true);
        m_outside_line = new Paint();
        m_outside_line.setAntiAlias(true);
        m_outside_line.setStyle(Paint.Style.STROKE);
        m_outside_line.setColor(m_circle_border_color);
        m_inner_line = new Paint();
        m_inner_line.setAntiAlias(true);
        m_inner_line.setStyle(Paint.Style.STROKE);
        m_inner_line.setColor(m_circle_border_color);
    }

    public void setBrushRadius(int size) {
        // Clamps to the range from m_min_radius to m_max_radius and redraws; setFeather and
        // setOpacity do not request a redraw themselves.
        float new_size = Math.max(m_min_radius, Math.min(m_max_radius, size));
        m_brush_radius = (int) new_size;
        invalidate();
    }

    public void setFeather(float feather) {
        m_feather = Math.max(0, Math.min(1, feather));
        // The edge keeps the center's RGB with alpha feather*255: 1 gives an opaque edge and no
        // fade, 0 a fully transparent rim, and 0.5 an alpha of 127.
        m_feather_colors[EDGE_COLOR_POS] =
                ((int) (m_feather * 255) << 24
                | (m_feather_colors[CENTER_COLOR_POS] & 0x00FFFFFF));
    }

    public void setOpacity(float opacity) {
        m_opacity = opacity;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Any width and height in the given params are overwritten with a square whose side is
        // twice the maximum radius plus padding.
        changeKPadding();
        int d = 2 * (m_max_radius + KPadding);
        params.width  = d;
        params.height = d;
        super.setLayoutParams(params);
    }

    private void changeKPadding() {
        DisplayMetrics m = getContext().getResources().getDisplayMetrics();
        // Smallest screen width in dp: a 1080x1920 screen at density 3 gives 360, which selects
        // the 0.8 factor.
        float swdp = Math.min(m.widthPixels, m.heightPixels) / m.density;
        if (swdp < 360) {
            KPadding = (int) (KDefaulMaxRadius * 0.65);
        }
        else  if (swdp >= 360 && swdp < 500) {
            KPadding = (int) (KDefaulMaxRadius * 0.8);
        }
        else if (swdp >= 500) {
            KPadding = (int) (KDefaulMaxRadius * 0.9);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        m_cx = getMeasuredWidth() / 2;
        m_cy = getMeasuredHeight() / 2;
        // Integer division: a 320 px view gives a 4 px outer ring and a 2 px inner one, while a
        // 100 px view truncates to 1 and 0.5.
        m_outside_line_width = getMeasuredWidth() / 80;
        m_inner_line_width = m_outside_line_width / 2;
    }

    private int[] blend() {
        int center_color = m_feather_colors[CENTER_COLOR_POS];
        int edge_color   = m_feather_colors[EDGE_COLOR_POS];
        // Scales only the alpha of each color by the opacity and keeps its RGB, so opacity 0.5
        // turns alpha 255 into 127.
        m_blended_colors[CENTER_COLOR_POS] = ((int)(m_opacity * Color.alpha(center_color)) << 24) | (center_color & 0x00FFFFFF);
        m_blended_colors[EDGE_COLOR_POS]   = ((int)(m_opacity * Color.alpha(edge_color))   << 24) | (edge_color & 0x00FFFFFF);
        return m_blended_colors;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        m_feather_shader = new RadialGradient(m_cx, m_cy, m_brush_radius, blend(),
                m_feather_stops, Shader.TileMode.CLAMP);
        m_brush.setShader(m_feather_shader);
        m_outside_line.setStrokeWidth(m_outside_line_width);
        m_inner_line.setStrokeWidth(m_inner_line_width);
        if (!m_hide_bg) {
            // With borders the disc shrinks by 1.5 ring widths, which is where the inside of the
            // outer ring's stroke begins, since that stroke is centered one width in from the
            // edge.
            canvas.drawCircle(m_cx, m_cy, (m_show_borders ? m_max_radius + KPadding - 1.5f * m_outside_line_width : m_max_radius + KPadding), m_bg);
        }
        canvas.drawCircle(m_cx, m_cy, m_brush_radius, m_brush);
        if (m_show_borders) {
            // Inset by one inner line width so the centered stroke lies inside the brush circle's
            // edge.
            canvas.drawCircle(m_cx, m_cy, m_brush_radius - m_inner_line_width, m_inner_line);
            if (!m_hide_bg) {
                canvas.drawCircle(m_cx, m_cy, m_max_radius + KPadding - m_outside_line_width, m_outside_line);
            }
        }
    }
}
