/*
 * Stand-in for the device's GL surface (Robolectric gives a GLSurfaceView none). A Robolectric
 * shadow of GLSurfaceView, registered for every run in robolectric.properties: it keeps the
 * renderer that setRenderer hands it, and one thread of its own runs the queueEvent runnables and
 * the renderer's onSurfaceCreated / onSurfaceChanged(width, height) / onDrawFrame, as a device's
 * GL thread does. There is no real GL context: the renderer gets null for GL10 and EGLConfig.
 */
package com.sydetro.host;

import android.opengl.GLSurfaceView;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GLThread stand-in");
        t.setDaemon(true);
        return t;
    });

    @RealObject private GLSurfaceView realView;
    private GLSurfaceView.Renderer renderer;
    private boolean created;
    private int width, height;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer r) {
        if (renderer != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        renderer = r;
        realView.addOnLayoutChangeListener((View v, int l, int t, int rt, int b, int ol, int ot, int orr, int ob) -> surfaceSize(rt - l, b - t));
        surfaceSize(realView.getWidth(), realView.getHeight());
    }

    private void surfaceSize(int w, int h) {
        if (w <= 0 || h <= 0 || (w == width && h == height)) {
            return;
        }
        width = w;
        height = h;
        GL_THREAD.execute(() -> {
            if (!created) {
                created = true;
                renderer.onSurfaceCreated(null, null);
            }
            renderer.onSurfaceChanged(null, w, h);
            renderer.onDrawFrame(null);
        });
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        GL_THREAD.execute(r);
    }

    @Implementation
    protected void requestRender() {
        GL_THREAD.execute(() -> {
            if (created) {
                renderer.onDrawFrame(null);
            }
        });
    }

    @Implementation
    protected void setEGLContextClientVersion(int version) {
    }

    /**
     * The mode is ignored: frames come only from a size change or requestRender, never
     * continuously as on a device.
     */
    @Implementation
    protected void setRenderMode(int mode) {
    }

    @Implementation
    protected void setPreserveEGLContextOnPause(boolean preserve) {
    }

    /**
     * Rendering never pauses here; a device pauses its GL thread.
     */
    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }

    /** Waits until every runnable queued on the GL thread so far has run. */
    public static void idle() {
        try {
            GL_THREAD.submit(() -> { }).get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
