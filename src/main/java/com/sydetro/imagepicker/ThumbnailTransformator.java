/*
 * Lets a view be pinched and dragged with two fingers. A scale about the finger midpoint and a
 * translation are added up in one Transformation matrix. Each two-finger move compares the finger
 * distance and midpoint with those of the previous move; the first move of a pair only records
 * them, giving a scale of 1. The matrix reaches the screen through an Animation attached once per
 * view. Its applyTransformation copies the current matrix, and fill-after keeps it applied.
 */
package com.sydetro.imagepicker;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ThumbnailTransformator implements View.OnTouchListener
{
    private Transformation  m_transform;
    private PointF[]        m_points;
    /**
     * -1 means no previous pair; resetting it on any lift makes the next move start a fresh pinch.
     */
    private float           m_prev_distance;
    private PointF          m_prev_center;

    public ThumbnailTransformator()
    {
        m_transform = new Transformation();
        m_points = new PointF[2];
        m_prev_distance = -1.f;
        m_prev_center = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e)
    {
        int action = e.getActionMasked();
        int index = e.getActionIndex();
        int count = e.getPointerCount();

        boolean handled;

        if (action == MotionEvent.ACTION_DOWN) {
            handled = true;
        } else if (action == MotionEvent.ACTION_UP) {
            m_points[index] = null;
            m_prev_distance = -1.f;
            m_prev_center = null;

            handled = true;
        } else {
            // The two fingers left after a lift form a new pair, measured afresh
            if (action == MotionEvent.ACTION_POINTER_UP) {
                m_prev_distance = -1.f;
                m_prev_center = null;
            }
            if (action == MotionEvent.ACTION_MOVE) {
                // Moves with one finger, or with three or more, are not consumed and leave the
                // matrix unchanged.
                if (e.getPointerCount() != 2)
                    return false;

                // Slots follow pointer indices, 0 and 1 with two pointers, as ids can be higher
                for (int i = 0; i < count; i++) {
                    if (m_points[i] == null)
                        m_points[i] = new PointF();
                    m_points[i].x = e.getX(i);
                    m_points[i].y = e.getY(i);
                }

                float distance = (float)Math.hypot(m_points[0].x - m_points[1].x, m_points[0].y - m_points[1].y);
                PointF center = new PointF((m_points[0].x + m_points[1].x) / 2, (m_points[0].y + m_points[1].y) / 2);

                if (m_prev_distance < 0.f)
                    m_prev_distance = distance;
                if (m_prev_center == null)
                    m_prev_center = center;

                Matrix matrix = m_transform.getMatrix();

                // Example: fingers 100 px apart on the last move and 150 px now give sx = 1.5
                // about the current midpoint. A midpoint moving from (200,300) to (210,300) then
                // adds dx = 10.
                float sx = distance / m_prev_distance;
                float sy = sx;

                // Each move adds its step to the matrix, so a new pinch goes on from the last one
                matrix.postTranslate(-center.x, -center.y);
                matrix.postScale(sx, sy);
                matrix.postTranslate(center.x, center.y);

                float dx = center.x - m_prev_center.x;
                float dy = center.y - m_prev_center.y;

                m_transform.getMatrix().postTranslate(dx, dy);
                m_prev_distance = distance;
                m_prev_center = center;

                // The layout request and invalidate make the view redraw, so the animation applies
                // the updated matrix.
                v.requestLayout();
                v.invalidate();
            }

            // The animation is made only once per view and reads m_transform on each frame, so
            // later matrix edits need no new animation.
            if (v.getAnimation() == null) {
                Animation animation = new Animation() {
                    {
                        setFillEnabled(true);
                        setFillAfter(true);
                    }

                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                        transformation.getMatrix().set(m_transform.getMatrix());
                    }
                };

                v.setAnimation(animation);
            }

            handled = true;
        }

        return handled;
    }
}
