/*
 * Robolectric tests that drive MainActivity through AppDriver to check that leaving the editor
 * with Back writes a session folder, that a later start offers and restores it through the
 * Continue control or shortcut, and that Clear edits, the clear shortcut or a failed check deletes
 * it. Most tests first call editAndLeave, which opens the image, makes two object-removal strokes,
 * applies them with Go and backs out twice so the activity finishes. Each later start goes through
 * launch, which calls AppDriver.newProcess before starting MainActivity again, so what the test
 * then sees comes from files and settings. sessionDir finds the folder from the last active
 * session number that UndoDataManager reports.
 */
package com.sydetro.touchretouch4;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydetro.photoeditor.HistoryManager;
import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.UndoDataManager;
import com.sydetro.photoeditor.enums.PEAction;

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
    /**
     * The 400x300 solid-colour JPEG written by setUp; its path is what a saved session must record
     * and give back on restore.
     */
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
        // File.list returns names in no fixed order, so they are sorted before being compared; two
        // undo files match the two history items that openAndEdit waits for.
        assertEquals(Arrays.asList("active.xml", "main.xml", "thumbnail.png", "undodata0", "undodata1"), sorted(session.list()));
        assertEquals(image.getPath(), Settings.getSessionImageItem(AppDriver.app(), 0).getImagePath());

        // After the intro the clock is well past the 500 ms in which MainMenu drops clicks.
        MainActivity a = launch(AppDriver.launcherIntent()).get();
        // btnInfo turning visible is taken as the sign that the intro has finished and the first
        // screen can be used.
        AppDriver.until(a, () -> a.findViewById(R.id.btnInfo).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnFSCustom).getVisibility());
        // Child 1 of the Continue button is the ImageView showing the session thumbnail; 256x192
        // keeps the 4:3 shape of the 400x300 image, since 400/300 = 256/192.
        Bitmap thumb = ((BitmapDrawable) ((ImageView) ((ViewGroup) continueButton(a)).getChildAt(1)).getDrawable()).getBitmap();
        assertEquals(256, thumb.getWidth());
        assertEquals(192, thumb.getHeight());
        assertEquals(1, HistoryManager.getHistoryItemsCount()); // the new process's engine holds no history yet

        // performClick skips the touch path; the screen stays locked until the restored image has
        // loaded.
        continueButton(a).performClick();
        assertTrue(a.isScreenLocked());
        AppDriver.until(a, a::isImageLoaded);
        AppDriver.run(a, 500);
        assertFalse(a.isScreenLocked());
        assertEquals(View.GONE, a.findViewById(R.id.view_main_menu).getVisibility());
        assertEquals(image.getPath(), a.getCurrentImageInfo().getImagePath());
        // Two history items again, the same count openAndEdit reached before the session was
        // saved.
        assertEquals(2, HistoryManager.getHistoryItemsCount());
        // Undo on and redo off, as at the end of openAndEdit, so the saved undo steps came back
        // with the image.
        assertUndoRedo(a, true, false);

        View tools = a.findViewById(R.id.toolsMainMenuLayout);
        AppDriver.tap(a, tools.findViewById(R.id.btnExport));
        AppDriver.until(a, () -> a.findViewById(R.id.btnSaveToGallery) != null);
        AppDriver.tap(a, a.findViewById(R.id.btnSaveToGallery));
        File folder = new File(SystemOperations.getSaveFolderPath(a));
        // Waits for exactly one exported file; this assumes the save folder is empty when the test
        // starts.
        AppDriver.until(a, () -> folder.list().length == 1);
        AppDriver.run(a, 500);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // decodeFile fills outWidth and outHeight, so the export must be at the full 400x300
        // source size, not the 256x192 thumbnail size.
        assertNotNull(BitmapFactory.decodeFile(folder.listFiles()[0].getPath(), opt));
        assertEquals(400, opt.outWidth);
        assertEquals(300, opt.outHeight);
    }

    /** Issue 14: the first screen, hidden after Continue or after Back, takes no touches meant for the editor. */
    @Test
    public void theEditorTakesTouchesOnceTheFirstScreenHides() throws Exception {
        editAndLeave();
        ActivityController<MainActivity> c = launch(AppDriver.launcherIntent());
        MainActivity a = c.get();
        AppDriver.until(a, () -> a.findViewById(R.id.btnInfo).getVisibility() == View.VISIBLE);
        AppDriver.tap(a, continueButton(a));
        AppDriver.until(a, a::isImageLoaded);
        AppDriver.run(a, 500);
        // In object removal a stroke marks a selection, so KGetHasSelection reads 1 only if the
        // touch reached the editor rather than the hidden first screen.
        AppDriver.tap(a, a.findViewById(R.id.btnObjects));
        stroke(a.findViewById(R.id.glViewEditor), 100, 100, 150, 120);
        assertEquals(1, a.doAction(PEAction.KGetHasSelection).getInt());
        // Undo drops the selection made by the stroke, so the value falls back to 0.
        AppDriver.tap(a, a.findViewById(R.id.btnUndo));
        assertEquals(0, a.doAction(PEAction.KGetHasSelection).getInt());

        // Two Backs bring the first screen back, as the next assertion checks.
        AppDriver.back(a, 600);
        AppDriver.back(a, 600);
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_main_menu).getVisibility());
        File second = AppDriver.writeImage(new File(AppDriver.app().getFilesDir(), "dunes.png"), 300, 200, Color.YELLOW);
        // ACTION_SEND with EXTRA_STREAM is delivered to the running activity through onNewIntent,
        // as a share from another app would be while the first screen shows.
        c.newIntent(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(second)));
        // Waits until the shared file, not the earlier session image, is the current image.
        AppDriver.until(a, () -> a.isImageLoaded() && second.getPath().equals(a.getCurrentImageInfo().getImagePath()));
        AppDriver.run(a, 500);
        AppDriver.tap(a, a.findViewById(R.id.btnLines));
        // These values are the ones the Lines tap is expected to set; they show the tap reached
        // the editor's tools once the first screen hid.
        assertEquals(3, a.getActiveMenu());
        assertEquals(20, a.doAction(PEAction.KGetEditTool).getInt());
    }

    @Test
    public void continueShortcutRestoresTheSession() throws Exception {
        editAndLeave();
        // Cold start from the Continue shortcut; shortcut fails the test if no such dynamic
        // shortcut was published.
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
        // Waits for the Continue control, because its gear panel holds the Settings and Clear
        // edits buttons.
        AppDriver.until(a, () -> a.findViewById(R.id.btnFSCustom).getVisibility() == View.VISIBLE);
        View dropdown = a.findViewById(R.id.btnFSCustom);
        // btnSettings is searched inside the dropdown, so the button in the Continue control's own
        // panel is used.
        dropdown.findViewById(R.id.btnSettings).performClick();
        AppDriver.run(a, 500);
        dropdown.findViewById(R.id.btnClearCache).performClick();
        AppDriver.run(a, 500);
        assertFalse(session.exists());
        assertNotEquals(View.VISIBLE, dropdown.getVisibility());
        // After clearing, only the open shortcut is left; the continue and clear shortcuts are
        // removed along with the session.
        assertEquals(Arrays.asList(TR4ShortcutManager.OPEN_ID), shortcutIds());

        // The activity is torn down and the app started again, so the next check reads what was
        // stored, not what is in memory.
        c.pause().stop().destroy();
        MainActivity b = launch(AppDriver.launcherIntent()).get();
        AppDriver.until(b, () -> b.findViewById(R.id.btnInfo).getVisibility() == View.VISIBLE);
        // Continue stays hidden on the new start, so clearing the session lasted past the restart.
        assertNotEquals(View.VISIBLE, b.findViewById(R.id.btnFSCustom).getVisibility());
    }

    @Test
    public void clearCacheShortcutRemovesTheSession() throws Exception {
        editAndLeave();
        File session = sessionDir();
        MainActivity a = launch(shortcut(TR4ShortcutManager.CLEAR_ID)).get();
        // Waits for the shortcut's clearing to remove the folder, then runs 2000 ms more for the
        // intro before checking the first screen.
        AppDriver.until(a, () -> !session.exists());
        AppDriver.run(a, 2000);
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.btnFSCustom).getVisibility());
        assertEquals(Arrays.asList(TR4ShortcutManager.OPEN_ID), shortcutIds());
    }

    @Test
    public void sessionsThatFailTheChecksAreNotOffered() throws Exception {
        // Left while editing, without Back: the folder holds the thumbnail only.
        ActivityController<MainActivity> c = openAndEdit();
        // Tearing the activity down without Back leaves only the thumbnail behind.
        c.pause().stop().destroy();
        File session = sessionDir();
        c = launch(AppDriver.launcherIntent());
        MainActivity a = c.get();
        AppDriver.until(a, () -> a.findViewById(R.id.btnInfo).getVisibility() == View.VISIBLE);
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.btnFSCustom).getVisibility());
        // The start that finds the session incomplete also deletes its folder.
        assertFalse(session.exists());
        c.pause().stop().destroy();

        // Saved, then an undo file that main.xml and active.xml list went missing.
        editAndLeave();
        session = sessionDir();
        // The assertion on delete makes sure the file was really gone before the app checks the
        // session.
        assertTrue(new File(session, "undodata1").delete());
        MainActivity b = launch(AppDriver.launcherIntent()).get();
        AppDriver.until(b, () -> b.findViewById(R.id.btnInfo).getVisibility() == View.VISIBLE);
        assertNotEquals(View.VISIBLE, b.findViewById(R.id.btnFSCustom).getVisibility());
        assertFalse(session.exists());
    }

    @Test
    public void undoFilesOfTheOldLayoutAreRemovedBeforeSessionsExist() throws Exception {
        File cache = new File(SystemOperations.getCacheDirectoryPath(AppDriver.app()));
        // A file named TEMP_FILE_NAME followed by a number, put straight in the cache directory.
        File old = new File(cache, UndoDataManager.TEMP_FILE_NAME + "1");
        assertTrue(old.createNewFile());
        // An unrelated file in the same directory must survive the cleanup.
        File other = new File(cache, "copy.jpg");
        assertTrue(other.createNewFile());
        UndoDataManager.removeOldDataFiles(AppDriver.app());
        assertFalse(old.exists());
        assertTrue(other.exists());
    }

    /** Opens the image as another app would, makes two strokes in object removal and retouches them (Go). */
    private ActivityController<MainActivity> openAndEdit() {
        // Begins a new process before opening the image, as launch does for every later start.
        AppDriver.newProcess();
        ActivityController<MainActivity> c = AppDriver.openImage(image);
        MainActivity a = c.get();
        // 600 ms lets the opened image load before the tools are used.
        AppDriver.run(a, 600);
        View tools = a.findViewById(R.id.toolsMainMenuLayout);
        AppDriver.tap(a, tools.findViewById(R.id.btnObjects));
        View gl = a.findViewById(R.id.glViewEditor);
        stroke(gl, 100, 100, 150, 120);
        stroke(gl, 120, 200, 180, 220);
        AppDriver.run(a, 600);
        AppDriver.tap(a, tools.findViewById(R.id.btnGo));
        // Go applies both strokes; the wait ends once the history holds two items.
        AppDriver.until(a, () -> HistoryManager.getHistoryItemsCount() == 2);
        AppDriver.run(a, 300);
        assertUndoRedo(a, true, false);
        return c;
    }

    /** Edits, goes Back to the first screen, and Back again, which saves the session and leaves. */
    private void editAndLeave() {
        ActivityController<MainActivity> c = openAndEdit();
        MainActivity a = c.get();
        // The first Back goes from the editor to the first screen, which shows the Continue
        // control once it is up.
        a.onBackPressed();
        AppDriver.until(a, () -> a.findViewById(R.id.btnFSCustom).getVisibility() == View.VISIBLE);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Running pause, stop and destroy completes the finished activity's teardown before the
        // next launch.
        c.pause().stop().destroy();
    }

    /** Starts the app again: MainActivity.onDestroy ends the process, so a new one begins. */
    private static ActivityController<MainActivity> launch(Intent intent) {
        AppDriver.newProcess();
        return AppDriver.launch(MainActivity.class, intent);
    }

    private static File sessionDir() {
        // The folder is named session plus the last active number, so a last active session of 3
        // gives session3 inside the sessions directory.
        return new File(UndoDataManager.getSessionsDirectory(AppDriver.app()), "session" + UndoDataManager.getLastActiveSession(AppDriver.app()));
    }

    /** The main button of the Continue control (its panel holds a second button with the same id). */
    private static View continueButton(MainActivity a) {
        ViewGroup dropdown = a.findViewById(R.id.btnFSCustom);
        // Only direct children of the dropdown are checked, so a same-id button nested in the
        // panel is never matched; if no child matches, getChildAt returns null past the end and
        // getId throws NullPointerException.
        for (int i = 0; ; i++) {
            if (dropdown.getChildAt(i).getId() == R.id.btnContinue) {
                return dropdown.getChildAt(i);
            }
        }
    }

    private static void assertUndoRedo(MainActivity a, boolean undo, boolean redo) {
        View tools = a.findViewById(R.id.toolsMainMenuLayout);
        // Both buttons are looked up inside the tools layout, whose enabled states reflect what
        // the history allows.
        assertEquals(undo, tools.findViewById(R.id.btnUndo).isEnabled());
        assertEquals(redo, tools.findViewById(R.id.btnRedo).isEnabled());
    }

    /** The intent the launcher starts for the app's shortcut. */
    private static Intent shortcut(String id) {
        Intent intent = AppDriver.shortcut(id);
        // null means no dynamic shortcut has this id; the message names the missing id.
        assertNotNull("no shortcut " + id, intent);
        return intent;
    }

    private static List<String> shortcutIds() {
        List<String> ids = new ArrayList<>();
        // Ids come back in the order the ShortcutManager lists its dynamic shortcuts.
        for (ShortcutInfo s : AppDriver.app().getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            ids.add(s.getId());
        }
        return ids;
    }

    private static List<String> sorted(String[] names) {
        // Sorts the given array in place and wraps it, so the list compares equal to an ordered
        // expected list.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    /** A finger drawn on the editor, from and to points in its own coordinates. */
    private static void stroke(View gl, float x0, float y0, float x1, float y1) {
        // The editor view's context is taken to be the MainActivity that AppDriver sends touches
        // to.
        MainActivity a = (MainActivity) gl.getContext();
        int[] at = new int[2];
        // The view's offset in the window turns its own coordinates into window coordinates for
        // the touch events.
        gl.getLocationInWindow(at);
        // One down time t is shared by the down, move and up events, so they form a single
        // gesture.
        long t = SystemClock.uptimeMillis();
        AppDriver.touch(a, MotionEvent.ACTION_DOWN, t, at[0] + x0, at[1] + y0);
        AppDriver.run(a, 20);
        // The move goes to the midpoint; for (100,100) to (150,120) that is (125,110) in the view.
        AppDriver.touch(a, MotionEvent.ACTION_MOVE, t, at[0] + (x0 + x1) / 2, at[1] + (y0 + y1) / 2);
        AppDriver.run(a, 20);
        AppDriver.touch(a, MotionEvent.ACTION_UP, t, at[0] + x1, at[1] + y1);
        // 200 ms after the up lets the editor finish handling the stroke before the next step.
        AppDriver.run(a, 200);
    }
}
