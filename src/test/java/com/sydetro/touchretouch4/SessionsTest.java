package com.sydetro.touchretouch4;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydetro.photoeditor.HistoryManager;
import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.UndoDataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 10: Back saves the session, Continue restores it, Clear edits removes it. */
@RunWith(RobolectricTestRunner.class)
public class SessionsTest {
    private File image;

    @Before
    public void setUp() throws Exception {
        AppDriver.grantPermissions();
        image = AppDriver.writeImage(new File(AppDriver.app().getFilesDir(), "beach.jpg"), 400, 300, Color.rgb(40, 120, 200));
    }

    @Test
    public void backSavesTheSessionAndContinueRestoresIt() throws Exception {
        editAndLeave();
        File session = sessionDir();
        assertEquals(Arrays.asList("active.xml", "main.xml", "thumbnail.png", "undodata0", "undodata1"), sorted(session.list()));
        assertEquals(image.getPath(), Settings.getSessionImageItem(AppDriver.app(), 0).getImagePath());

        // After the intro the clock is well past the 500 ms in which MainMenu drops clicks.
        MainActivity a = launch(AppDriver.launcherIntent()).get();
        AppDriver.until(a, () -> a.findViewById(R.id.btnInfo).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnFSCustom).getVisibility());
        Bitmap thumb = ((BitmapDrawable) ((ImageView) ((ViewGroup) continueButton(a)).getChildAt(1)).getDrawable()).getBitmap();
        assertEquals(256, thumb.getWidth());
        assertEquals(192, thumb.getHeight());
        assertEquals(1, HistoryManager.getHistoryItemsCount()); // the new process's engine holds no history yet

        continueButton(a).performClick();
        assertTrue(a.isScreenLocked());
        AppDriver.until(a, a::isImageLoaded);
        AppDriver.run(a, 500);
        assertFalse(a.isScreenLocked());
        assertEquals(View.GONE, a.findViewById(R.id.view_main_menu).getVisibility());
        assertEquals(image.getPath(), a.getCurrentImageInfo().getImagePath());
        assertEquals(2, HistoryManager.getHistoryItemsCount());
        assertUndoRedo(a, true, false);

        View tools = a.findViewById(R.id.toolsMainMenuLayout);
        tools.findViewById(R.id.btnExport).performClick();
        AppDriver.until(a, () -> a.findViewById(R.id.btnSaveToGallery) != null);
        a.findViewById(R.id.btnSaveToGallery).performClick();
        File folder = new File(SystemOperations.getSaveFolderPath(a));
        AppDriver.until(a, () -> folder.list().length == 1);
        AppDriver.run(a, 500);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        assertNotNull(BitmapFactory.decodeFile(folder.listFiles()[0].getPath(), opt));
        assertEquals(400, opt.outWidth);
        assertEquals(300, opt.outHeight);
    }

    @Test
    public void continueShortcutRestoresTheSession() throws Exception {
        editAndLeave();
        MainActivity a = launch(shortcut(TR4ShortcutManager.CONTINUE_ID)).get();
        AppDriver.until(a, a::isImageLoaded);
        AppDriver.run(a, 500);
        assertFalse(a.isScreenLocked());
        assertEquals(image.getPath(), a.getCurrentImageInfo().getImagePath());
        assertUndoRedo(a, true, false);
    }

    @Test
    public void clearEditsRemovesTheSession() throws Exception {
        editAndLeave();
        File session = sessionDir();
        ActivityController<MainActivity> c = launch(AppDriver.launcherIntent());
        MainActivity a = c.get();
        AppDriver.until(a, () -> a.findViewById(R.id.btnFSCustom).getVisibility() == View.VISIBLE);
        View dropdown = a.findViewById(R.id.btnFSCustom);
        dropdown.findViewById(R.id.btnSettings).performClick();
        AppDriver.run(a, 500);
        dropdown.findViewById(R.id.btnClearCache).performClick();
        AppDriver.run(a, 500);
        assertFalse(session.exists());
        assertNotEquals(View.VISIBLE, dropdown.getVisibility());
        assertEquals(Arrays.asList(TR4ShortcutManager.OPEN_ID), shortcutIds());

        c.pause().stop().destroy();
        MainActivity b = launch(AppDriver.launcherIntent()).get();
        AppDriver.until(b, () -> b.findViewById(R.id.btnInfo).getVisibility() == View.VISIBLE);
        assertNotEquals(View.VISIBLE, b.findViewById(R.id.btnFSCustom).getVisibility());
    }

    @Test
    public void clearCacheShortcutRemovesTheSession() throws Exception {
        editAndLeave();
        File session = sessionDir();
        MainActivity a = launch(shortcut(TR4ShortcutManager.CLEAR_ID)).get();
        AppDriver.until(a, () -> !session.exists());
        AppDriver.run(a, 2000);
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.btnFSCustom).getVisibility());
        assertEquals(Arrays.asList(TR4ShortcutManager.OPEN_ID), shortcutIds());
    }

    @Test
    public void sessionsThatFailTheChecksAreNotOffered() throws Exception {
        // Left while editing, without Back: the folder holds the thumbnail only.
        ActivityController<MainActivity> c = openAndEdit();
        c.pause().stop().destroy();
        File session = sessionDir();
        c = launch(AppDriver.launcherIntent());
        MainActivity a = c.get();
        AppDriver.until(a, () -> a.findViewById(R.id.btnInfo).getVisibility() == View.VISIBLE);
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.btnFSCustom).getVisibility());
        assertFalse(session.exists());
        c.pause().stop().destroy();

        // Saved, then an undo file that main.xml and active.xml list went missing.
        editAndLeave();
        session = sessionDir();
        assertTrue(new File(session, "undodata1").delete());
        MainActivity b = launch(AppDriver.launcherIntent()).get();
        AppDriver.until(b, () -> b.findViewById(R.id.btnInfo).getVisibility() == View.VISIBLE);
        assertNotEquals(View.VISIBLE, b.findViewById(R.id.btnFSCustom).getVisibility());
        assertFalse(session.exists());
    }

    /** Opens the image as another app would, makes two strokes in object removal and retouches them (Go). */
    private ActivityController<MainActivity> openAndEdit() {
        AppDriver.newProcess();
        ActivityController<MainActivity> c = AppDriver.openImage(image);
        MainActivity a = c.get();
        AppDriver.run(a, 600);
        View tools = a.findViewById(R.id.toolsMainMenuLayout);
        tools.findViewById(R.id.btnObjects).performClick();
        AppDriver.run(a, 600);
        View gl = a.findViewById(R.id.glViewEditor);
        stroke(gl, 100, 100, 150, 120);
        stroke(gl, 120, 200, 180, 220);
        AppDriver.run(a, 600);
        tools.findViewById(R.id.btnGo).performClick();
        AppDriver.until(a, () -> HistoryManager.getHistoryItemsCount() == 2);
        AppDriver.run(a, 300);
        assertUndoRedo(a, true, false);
        return c;
    }

    /** Edits, goes Back to the first screen, and Back again, which saves the session and leaves. */
    private void editAndLeave() {
        ActivityController<MainActivity> c = openAndEdit();
        MainActivity a = c.get();
        a.onBackPressed();
        AppDriver.until(a, () -> a.findViewById(R.id.btnFSCustom).getVisibility() == View.VISIBLE);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
    }

    /** Starts the app again: MainActivity.onDestroy ends the process, so a new one begins. */
    private static ActivityController<MainActivity> launch(Intent intent) {
        AppDriver.newProcess();
        return AppDriver.launch(MainActivity.class, intent);
    }

    private static File sessionDir() {
        return new File(UndoDataManager.getSessionsDirectory(AppDriver.app()), "session" + UndoDataManager.getLastActiveSession(AppDriver.app()));
    }

    /** The main button of the Continue control (its panel holds a second button with the same id). */
    private static View continueButton(MainActivity a) {
        ViewGroup dropdown = a.findViewById(R.id.btnFSCustom);
        for (int i = 0; ; i++) {
            if (dropdown.getChildAt(i).getId() == R.id.btnContinue) {
                return dropdown.getChildAt(i);
            }
        }
    }

    private static void assertUndoRedo(MainActivity a, boolean undo, boolean redo) {
        View tools = a.findViewById(R.id.toolsMainMenuLayout);
        assertEquals(undo, tools.findViewById(R.id.btnUndo).isEnabled());
        assertEquals(redo, tools.findViewById(R.id.btnRedo).isEnabled());
    }

    /** The intent the launcher starts for the app's shortcut. */
    private static Intent shortcut(String id) {
        Intent intent = AppDriver.shortcut(id);
        assertNotNull("no shortcut " + id, intent);
        return intent;
    }

    private static List<String> shortcutIds() {
        List<String> ids = new ArrayList<>();
        for (ShortcutInfo s : AppDriver.app().getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            ids.add(s.getId());
        }
        return ids;
    }

    private static List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    private static void stroke(View gl, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y1, 0));
        AppDriver.run((MainActivity) gl.getContext(), 200);
    }
}
