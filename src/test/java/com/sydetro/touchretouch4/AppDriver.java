package com.sydetro.touchretouch4;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;


import com.sydetro.host.ShadowGLSurfaceView;
import com.sydetro.photoeditor.HistoryManager;
import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.touchretouch4.CustomViews.FirstScreenView;
import com.sydetro.touchretouch4.UIMenus.BrushParams;
import com.sydetro.touchretouch4.UIMenus.ToolsMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app as a user and the system would: starts activities, lets the clock and the GL thread run, draws frames. */
public class AppDriver {
    /**
     * Every helper reaches the app through this one Robolectric application, so shadows set on it
     * apply to all the activities a test starts.
     */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Both permissions are granted on the shadow application before any activity starts, so
     * permission checks in onCreate already see them granted.
     */
    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), MainActivity.class);
    }

    /** What a new process resets (MainActivity.onDestroy ends it on a device): the app's statics and the engine's history. Files and preferences stay. */
    public static void newProcess() {
        // These statics hold state from one activity to the next. Each is set back to the value a
        // fresh start has, so one test's menus, settings or tutorial layout never reach the next.
        ReflectionHelpers.setStaticField(FirstScreenView.class, "SHOULD_PLAY_START_ANIMATION", true);
        ReflectionHelpers.setStaticField(ToolsMenu.class, "m_main_menu", null);
        ReflectionHelpers.setStaticField(com.sydetro.touchretouch4.UIMenus.Tablets.ToolsMenu.class, "m_main_menu", null);
        ReflectionHelpers.setStaticField(com.sydetro.touchretouch4.UIMenus.Phablets.ToolsMenu.class, "m_main_menu", null);
        // Emptied in place: the field keeps the same list object.
        ReflectionHelpers.<List<?>>getStaticField(com.sydetro.photoeditor.ui.UIMenu.class, "m_ui_menus").clear();
        ReflectionHelpers.setStaticField(com.sydetro.photoeditor.Settings.class, "mSettings", null);
        ReflectionHelpers.setStaticField(com.sydetro.photoeditor.Settings.class, "mEditor", null);
        ReflectionHelpers.setStaticField(com.sydetro.photoeditor.Settings.class, "mIsEditing", false);
        ReflectionHelpers.setStaticField(TR4Activity.class, "m_show_animation", true);
        ReflectionHelpers.setStaticField(TutorialsActivity.class, "m_layout", 0);
        TutorialsActivity.m_expanded = false;
        // Assignable statics the app can change while it runs; these are their start values.
        BrushParams.KMaxBrushSize = 50;
        BrushParams.KDefaultBrushSize = 18;
        BrushParams.KDefaultCSBrushSize = 30;
        SystemOperations.loadLibrary(); // as MainActivity's class does, for a test class run on its own
        HistoryManager.cleanHistory();
    }

    public static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; the 100 ms after
        // it lets the first frames and posted work run.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        run(controller.get(), 100);
        return controller;
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return launch(cls, intent).get();
    }

    /** The intent another app sends to open the file in this one. */
    public static Intent viewIntent(File file) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "image/*").setClass(app(), MainActivity.class);
    }

    /** Opens the file through viewIntent and lets the app run until the editor holds it. */
    public static ActivityController<MainActivity> openImage(File file) {
        ActivityController<MainActivity> c = launch(MainActivity.class, viewIntent(file));
        // Loading runs on worker threads, so this polls until both the image and the tool menu are
        // there.
        until(c.get(), () -> c.get().isImageLoaded() && c.get().getMainToolMenu() != null);
        return c;
    }

    /** Writes an image of one colour, PNG or JPEG by the file's name. */
    public static File writeImage(File file, int width, int height, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The extension check is case-sensitive, so ".PNG" gives JPEG. The quality of 95 only
            // matters for JPEG.
            bmp.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Lets the app run until the condition holds, for up to 20 s: its worker threads take real time. */
    public static void until(Activity activity, BooleanSupplier done) {
        // Times out on the wall clock, not the looper clock, because the worker threads run in
        // real time. Each pass parks 10 ms and then moves the app on 20 ms.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            LockSupport.parkNanos(10_000_000);
            run(activity, 20);
        }
        // The condition is checked once more here, so one that turns true on the last pass still
        // passes.
        assertTrue(done.getAsBoolean());
    }

    /** A finger tap on the middle of the view, into the window, more than 500 ms after the last one (the menus drop quicker ones). */
    public static void tap(Activity activity, View v) {
        // The 600 ms is on the looper clock and keeps this tap over 500 ms from any earlier one.
        run(activity, 600);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // DOWN and UP share one down time, so they form a single gesture with 40 ms of press
        // between them.
        long down = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, down, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
        run(activity, 40);
        touch(activity, MotionEvent.ACTION_UP, down, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
        run(activity, 600);
    }

    /** The Back key, pressed and let go, then the app runs for the given time. */
    public static void back(Activity activity, long millis) {
        // This constructor leaves both event times at 0; only the action and key code are set.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(activity, millis);
    }

    /** The page the pager shows: the one at its scroll position. */
    public static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side, so the shown one starts exactly at scrollX. In the middle of
            // a scroll no child matches and the result is null.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        return null;
    }

    /** Fingers on the touch screen at the given x, y pairs: the event goes into the window. */
    public static void touch(Activity activity, int action, long down, float... xy) {
        // Ids run 0..n-1 in order. An odd number of values drops the last one.
        int[] ids = new int[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i;
        }
        touch(activity, action, down, ids, xy);
    }

    /** Fingers with the given ids at the x, y pairs: after a lift the ids left need not start at 0. */
    public static void touch(Activity activity, int action, long down, int[] ids, float... xy) {
        // xy needs two values per id, or it is indexed past its end. For a second finger, the
        // caller puts the pointer index into the action bits.
        int n = ids.length;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = ids[i];
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The arguments after coords are metaState 0, buttonState 0, x and y precision 1, device
        // 0, edge flags 0, the touchscreen source and flags 0.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(e);
        // The event goes back to the pool after dispatch, so views must not keep it.
        e.recycle();
    }

    /** The intent the launcher starts for the app's shortcut, or null. */
    public static Intent shortcut(String id) {
        // Only dynamic shortcuts are searched.
        for (ShortcutInfo s : app().getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (s.getId().equals(id)) {
                return s.getIntent();
            }
        }
        return null;
    }

    /** Lets the main looper's clock, the GL thread and drawing run for the given time. */
    public static void run(Activity activity, long millis) {
        // Runs in 20 ms steps, about a 50 fps screen. Times round up: 50 ms gives 3 steps, 60 ms;
        // 0 gives no step, only the final idle.
        for (long t = 0; t < millis; t += 20) {
            ShadowGLSurfaceView.idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            draw(activity);
        }
        // Runs whatever is already due without moving the clock.
        ShadowGLSurfaceView.idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the activity's window as the screen would, and returns the picture. */
    public static Bitmap draw(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Before the window is laid out it has no size; there is no frame, and the result is null.
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            return null;
        }
        // A screen sets the frame's drawing time that view animations step by.
        ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        // Done before drawing, so a view whose animation has ended is not in this frame.
        letGoEndedDisappearingViews(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A view removed while its animation runs is drawn on until the animation ends, and a screen
     * lets it go as it draws that end. Robolectric ends view animations apart from drawing and
     * clears them, so such a view would stay drawn: the screen lets it go once its animation is gone.
     */
    private static void letGoEndedDisappearingViews(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<View> disappearing = ReflectionHelpers.getField(group, "mDisappearingChildren");
            if (disappearing != null) {
                // A copy, because finishAnimatingView takes the child out of the list being
                // walked.
                for (View child : new ArrayList<>(disappearing)) {
                    // A child whose animation still runs stays drawn.
                    if (child.getAnimation() == null) {
                        ReflectionHelpers.callInstanceMethod(ViewGroup.class, group, "finishAnimatingView",
                                ReflectionHelpers.ClassParameter.from(View.class, child), ReflectionHelpers.ClassParameter.from(Animation.class, null));
                    }
                }
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                letGoEndedDisappearingViews(group.getChildAt(i));
            }
        }
    }

    public static File screenshot(Activity activity, String name) throws Exception {
        // The build.dir property picks the folder, else "target" in the working directory. The
        // same name overwrites the earlier picture.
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
            // dimAmount runs 0..1 and becomes alpha: 0.6 gives 153.
            canvas.drawColor(android.graphics.Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
        }
        // Centres the dialog: a 1080 px screen and an 800 px dialog give an offset of 140.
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
        // Each call takes one intent off the queue; null once the queue is empty.
        return shadow.getNextStartedActivity();
    }

    /** Plays the system's part for startActivityForResult: hands the started activity's result back. */
    public static void handBack(Activity from, Activity started) {
        ShadowActivity s = shadowOf(started);
        // Takes the activity's oldest pending startActivityForResult, so its request code goes
        // back with the result.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, s.getResultCode(), s.getResultIntent());
    }

    /** Plays the system's part for requestPermissions: hands the answer back (null: the request was interrupted). */
    public static void permissionResult(Activity activity, int requestCode, String[] permissions, int[] results) {
        // Null data is how the framework reports an interrupted request. The dispatch method is
        // not public, so it is reached by reflection.
        Intent data = permissions == null ? null : new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, requestCode), ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }
}
