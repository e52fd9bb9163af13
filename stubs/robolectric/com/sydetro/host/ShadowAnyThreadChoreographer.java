/*
 * Host gap in Robolectric: its View shadow runs a view animation through the calling thread's
 * Choreographer, which a thread without a looper lacks, so View.startAnimation throws there. A
 * device only records the animation (ExportPanel sizes its blocks while it initialises off the UI
 * thread). Such a thread gets the main thread's Choreographer, where the animation then runs.
 */
package com.sydetro.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Looper;
import android.view.Choreographer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedChoreographer;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

@Implements(Choreographer.class)
public class ShadowAnyThreadChoreographer extends ShadowPausedChoreographer {
    @Implementation
    protected static Choreographer getInstance() {
        // A device throws IllegalStateException on a thread without a looper; this returns the
        // main one.
        return Looper.myLooper() == null ? Choreographer.getMainThreadInstance() : reflector(Real.class).getInstance();
    }

    @ForType(Choreographer.class)
    interface Real {
        @Static
        @Direct
        Choreographer getInstance();
    }
}
