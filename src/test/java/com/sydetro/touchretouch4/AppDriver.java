package com.sydetro.touchretouch4;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;


import com.sydetro.host.ShadowGLSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app as a user and the system would: starts activities, lets the clock and the GL thread run, draws frames. */
public class AppDriver {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), MainActivity.class);
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        run(controller.get(), 100);
        return controller.get();
    }

    /** Lets the main looper's clock, the GL thread and drawing run for the given time. */
    public static void run(Activity activity, long millis) {
        for (long t = 0; t < millis; t += 20) {
            ShadowGLSurfaceView.idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            draw(activity);
        }
        ShadowGLSurfaceView.idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the activity's window as the screen would, and returns the picture. */
    public static Bitmap draw(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            return null;
        }
        // A screen sets the frame's drawing time that view animations step by.
        ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static File screenshot(Activity activity, String name) throws Exception {
        File file = new File(System.getProperty("build.dir", "target"), name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Like screenshot(activity, name), with a dialog's own window drawn centred over the activity's. */
    public static File screenshot(Activity activity, android.app.Dialog dialog, String name) throws Exception {
        Bitmap screen = draw(activity);
        View decor = dialog.getWindow().getDecorView();
        Canvas canvas = new Canvas(screen);
        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        if ((lp.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
            canvas.drawColor(android.graphics.Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
        }
        canvas.translate((screen.getWidth() - decor.getWidth()) / 2f, (screen.getHeight() - decor.getHeight()) / 2f);
        decor.draw(canvas);
        File file = new File(System.getProperty("build.dir", "target"), name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The next activity the given one started, as the system hands it over. */
    public static Intent nextStarted(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        return shadow.getNextStartedActivity();
    }

    /** Plays the system's part for startActivityForResult: hands the started activity's result back. */
    public static void handBack(Activity from, Activity started) {
        ShadowActivity s = shadowOf(started);
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, s.getResultCode(), s.getResultIntent());
    }

    /** Plays the system's part for requestPermissions: hands the answer back (null: the request was interrupted). */
    public static void permissionResult(Activity activity, int requestCode, String[] permissions, int[] results) {
        Intent data = permissions == null ? null : new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, requestCode), ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }
}
