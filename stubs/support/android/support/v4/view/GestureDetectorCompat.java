/*
 * Stand-in for the support library's GestureDetectorCompat, which no registry serves
 * (com.google.android:support-v4:r7 predates it). It hands every call on to the platform's
 * GestureDetector, which does the work.
 */
package android.support.v4.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Only onTouchEvent, unlike the real class.
 */
public final class GestureDetectorCompat {
    private final GestureDetector mDetector;

    public GestureDetectorCompat(Context context, GestureDetector.OnGestureListener listener) {
        mDetector = new GestureDetector(context, listener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }
}
