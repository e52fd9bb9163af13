/*
 * Drives the editor's retouch tools on a 400 x 300 photo the way a finger would, through taps,
 * strokes, slider taps and pinches. Results are read back from the engine through doAction, from
 * the history index, from the default preferences and from the views themselves. Each test starts
 * in a fresh process with the photo open and the main tools menu showing. The helpers at the end
 * build the gestures: stroke, drag and pinch send MotionEvents through AppDriver, then run the
 * looper so the engine and the UI catch up. A few tests build menu widgets directly and check
 * their layout, visibility or listeners.
 */
package com.sydetro.touchretouch4.UIMenus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.sydetro.photoeditor.HistoryManager;
import com.sydetro.photoeditor.enums.PEAction;
import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.touchretouch4.AppDriver;
import com.sydetro.touchretouch4.MainActivity;
import com.sydetro.touchretouch4.R;
import com.sydetro.touchretouch4.CustomViews.AnimatedExpandableListView;
import com.sydetro.touchretouch4.CustomViews.MarkLineAnimationView;
import com.sydetro.touchretouch4.help.RetouchHints;
import com.sydetro.touchretouch4.help.ToolHints;
import com.sydetro.touchretouch4.UIMenus.Tablets.ExpandableAdapter;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Issue 8: the retouch tools run on an image opened through an ACTION_VIEW intent. */
@RunWith(RobolectricTestRunner.class)
public class RetouchToolsTest {
    private MainActivity a;

    @Before
    public void openImage() throws Exception {
        AppDriver.newProcess();
        AppDriver.grantPermissions();
        // A solid-colour 400 x 300 JPEG written to the app's files folder and opened as a view
        // intent.
        a = AppDriver.openImage(AppDriver.writeImage(new File(AppDriver.app().getFilesDir(), "photo.jpg"), 400, 300, Color.rgb(90, 140, 200))).get();
        // 1.5 s of looper time to load the photo; the main tools must then be on screen.
        run(1500);
        assertTrue(onScreen(R.id.btnObjects));
    }

    @Test
    public void objectRemoval() {
        click(R.id.btnObjects);
        assertEquals(3, a.getActiveMenu());
        assertEquals(64, engine(PEAction.KGetEditTool));
        assertEquals(0, engine(PEAction.KGetRetouchMode));
        // The eraser stays disabled until a stroke has made a selection, and Go stays hidden until
        // then as well.
        assertFalse(a.findViewById(R.id.btnEraser).isEnabled());
        assertFalse(onScreen(R.id.btnGo));

        stroke();
        assertEquals(1, engine(PEAction.KGetHasSelection));
        assertTrue(onScreen(R.id.btnGo));
        assertTrue(a.findViewById(R.id.btnEraser).isEnabled());
        click(R.id.btnLasso);
        assertEquals(32, engine(PEAction.KGetEditTool));
        // Settings are disabled while the lasso is the tool, and enabled again for the eraser.
        assertFalse(a.findViewById(R.id.btnSettings).isEnabled());
        click(R.id.btnEraser);
        assertEquals(65, engine(PEAction.KGetEditTool));
        assertTrue(a.findViewById(R.id.btnSettings).isEnabled());

        // The engine is held on its thread while Go runs, as a long retouch would be.
        CountDownLatch engine_busy = new CountDownLatch(1);
        // Blocks the GL thread until the latch is released, so any work Go queues there has to
        // wait behind this task.
        a.runOnGLThread(() -> {
            try {
                engine_busy.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        a.findViewById(R.id.btnGo).performClick();
        // Twenty steps of 20 ms of main-looper time, drawing each time while the engine is held,
        // so the UI's response to Go can be checked before the retouch finishes.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            AppDriver.draw(a);
        }
        assertTrue(a.isScreenLocked());
        assertTrue(onScreen(R.id.viewToolProgress));
        // Releases the engine; 2 s then lets the retouch finish and the UI unlock.
        engine_busy.countDown();
        run(2000);
        assertFalse(a.isScreenLocked());
        assertNull(a.findViewById(R.id.viewToolProgress));
        // After Go the selection is used up, one history step exists, the eraser is disabled again
        // and the tool returns to the value object removal opened with.
        assertEquals(0, engine(PEAction.KGetHasSelection));
        assertEquals(1, HistoryManager.getCurrentHistoryItemIndex());
        assertTrue(a.findViewById(R.id.btnUndo).isEnabled());
        assertFalse(onScreen(R.id.btnGo));
        assertFalse(a.findViewById(R.id.btnEraser).isEnabled());
        assertEquals(64, engine(PEAction.KGetEditTool));

        stroke();
        // Leaving with an unapplied stroke drops the selection, and the history stays at 1.
        click(R.id.btnBack);
        assertEquals(1, a.getActiveMenu());
        assertEquals(0, engine(PEAction.KGetHasSelection));
        assertEquals(1, HistoryManager.getCurrentHistoryItemIndex());
        assertTrue(onScreen(R.id.btnObjects));
        assertFalse(onScreen(R.id.btnBrush));
        assertFalse(onScreen(R.id.btnGo));
    }

    @Test
    public void quickRepair() throws Exception {
        click(R.id.btnQuickEraser);
        assertEquals(3, a.getActiveMenu());
        assertEquals(64, engine(PEAction.KGetEditTool));
        // Quick repair applies each stroke at once, giving one history step without Go.
        assertEquals(2, engine(PEAction.KGetRetouchMode));
        stroke();
        assertEquals(1, HistoryManager.getCurrentHistoryItemIndex());
        assertFalse(onScreen(R.id.btnGo));

        click(R.id.btnSettings);
        assertTrue(onScreen(R.id.skbBrushRadius));
        shot("quick_brush_settings");
        click(R.id.btnSpots);
        assertEquals(18, engine(PEAction.KGetEditTool));
        assertEquals(1, engine(PEAction.KGetRetouchMode));
        // Spots starts at the default tap size; a slider tap at half the track then sets the size
        // for 0.5.
        assertEquals(BrushParams.KDefaultBrushSize, engine(PEAction.KGetTapSize));
        assertTrue(onScreen(R.id.skbBrushRadius));
        drag(R.id.skbBrushRadius, 0.5f);
        assertEquals(BrushParams.getBrushSizePx(0.5f), engine(PEAction.KGetTapSize));
        shot("blemish_settings");
        click(R.id.btnSettings);
        assertFalse(onScreen(R.id.skbBrushRadius));
        // Closing the settings stores the spot size under SpotSize.
        assertEquals(BrushParams.getBrushSizePx(0.5f), prefs().getInt("SpotSize", 0));
        stroke();
        assertEquals(2, HistoryManager.getCurrentHistoryItemIndex());
    }

    @Test
    public void lineRemoval() throws Exception {
        click(R.id.btnLines);
        assertEquals(3, a.getActiveMenu());
        assertEquals(20, engine(PEAction.KGetEditTool));
        assertEquals(1, engine(PEAction.KGetWireThickness));
        click(R.id.btnMarkSegment);
        assertEquals(22, engine(PEAction.KGetEditTool));
        click(R.id.btnThickness);
        assertTrue(onScreen(R.id.btnThicknessThick));
        // Thin is selected at first; picking Thick closes the menu, sets the engine to 4 and
        // stores 4 under LineSize.
        assertTrue(a.findViewById(R.id.btnThicknessThin).isSelected());
        shot("line_thickness");
        click(R.id.btnThicknessThick);
        assertFalse(onScreen(R.id.btnThicknessThick));
        assertEquals(4, engine(PEAction.KGetWireThickness));
        assertEquals(4, prefs().getInt("LineSize", 0));
        click(R.id.btnThickness);
        // Reopening shows the stored thickness as selected.
        assertTrue(a.findViewById(R.id.btnThicknessThick).isSelected());
        click(R.id.btnThicknessMedium);
        assertEquals(2, engine(PEAction.KGetWireThickness));
        click(R.id.btnMarkLine);
        assertEquals(20, engine(PEAction.KGetEditTool));
        stroke();
        assertEquals(1, HistoryManager.getCurrentHistoryItemIndex());
    }

    @Test
    public void cloneStamp() throws Exception {
        click(R.id.btnCloneStamp);
        assertEquals(4, a.getActiveMenu());
        assertEquals(66, engine(PEAction.KGetEditTool));
        assertEquals(BrushParams.KDefaultCSBrushSize, engine(PEAction.KGetBrushSize));
        assertEquals(BrushParams.KDefaultFlow, a.doAction(PEAction.KGetBrushOpacity).getFloat(), 0.001);

        click(R.id.btnSettings);
        assertTrue(onScreen(R.id.skbBrushFlow));
        shot("clone_stamp_settings");
        drag(R.id.skbBrushRadius, 0.5f);
        drag(R.id.skbBrushFeather, 0.6f);
        drag(R.id.skbBrushFlow, 0.3f);
        assertEquals(BrushParams.getBrushSizePx(0.5f), engine(PEAction.KGetBrushSize));
        assertEquals(0.6f, a.doAction(PEAction.KGetBrushSmoothness).getFloat(), 0.001);
        assertEquals(0.3f, a.doAction(PEAction.KGetBrushOpacity).getFloat(), 0.001);
        // The flow value is also stored under CloneStampFlow.
        assertEquals(0.3f, prefs().getFloat("CloneStampFlow", 0), 0.001);

        click(R.id.btnCSMirroring);
        // The mirroring menu replaces the settings sliders.
        assertFalse(onScreen(R.id.skbBrushFlow));
        assertTrue(onScreen(R.id.btnDiagMirroring));
        assertTrue(a.findViewById(R.id.btnNoMirroring).isSelected());
        shot("mirroring");
        int[] buttons = {R.id.btnHorizMirroring, R.id.btnVertMirroring, R.id.btnDiagMirroring, R.id.btnNoMirroring};
        int[] icons = {R.drawable.button_stamp_horiz_mirror_quick, R.drawable.button_stamp_vert_mirror_quick,
                R.drawable.button_stamp_diag_mirror_quick, R.drawable.button_stamp_no_mirror_quick};
        // Paired by index with buttons and icons; for example, the vertical button must give mode
        // 2 and the vertical icon.
        int[] modes = {1, 2, 3, 0};
        for (int i = 0; i < 4; i++) {
            // Each pick closes the menu, as the next check shows, so it is reopened before every
            // pick after the first.
            if (i > 0) {
                click(R.id.btnCSMirroring);
            }
            click(buttons[i]);
            assertFalse(onScreen(R.id.btnDiagMirroring));
            assertEquals(modes[i], engine(PEAction.KGetCloneStampMirror));
            Bitmap icon = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.btnCSMirroring).findViewById(R.id.icon)).getDrawable()).getBitmap();
            // sameAs compares the pixels of the menu's icon with those of the expected drawable.
            assertTrue(icon.sameAs(((BitmapDrawable) a.getResources().getDrawable(icons[i])).getBitmap()));
        }

        click(R.id.btnCSEraser);
        assertEquals(65, engine(PEAction.KGetEditTool));
        stroke();
        click(R.id.btnStamp);
        assertEquals(66, engine(PEAction.KGetEditTool));
        stroke();
        // The eraser stroke and the stamp stroke each add one history step.
        assertEquals(2, HistoryManager.getCurrentHistoryItemIndex());
    }

    @Test
    public void brushSizePanels() throws Exception {
        click(R.id.btnObjects);
        // Captured before the settings open, to compare with how Back looks in the next tool.
        Bitmap back = looks(R.id.btnBack);
        click(R.id.btnSettings);
        assertTrue(onScreen(R.id.skbBrushRadius));
        shot("brush_settings");
        drag(R.id.skbBrushRadius, 0.75f);
        int size = BrushParams.getBrushSizePx(0.75f);
        assertEquals(size, engine(PEAction.KGetBrushSize));
        // The brush info view's private radius field mirrors the engine's size.
        assertEquals(size, (int) ReflectionHelpers.getField(a.findViewById(R.id.brushInfo), "m_brush_radius"));
        click(R.id.btnSettings);
        assertFalse(onScreen(R.id.skbBrushRadius));
        assertEquals(size, prefs().getInt("RetouchBrushSize", 0));

        // Another tool's size, then the kept one comes back when object removal opens again.
        click(R.id.btnBack);
        click(R.id.btnQuickEraser);
        // Quick repair keeps its own size under QRetouchBrushSize, so it starts at the default
        // rather than at object removal's size.
        assertEquals(BrushParams.KDefaultBrushSize, engine(PEAction.KGetBrushSize));
        click(R.id.btnSettings);
        drag(R.id.skbBrushRadius, 0.25f);
        click(R.id.btnSettings);
        assertEquals(BrushParams.getBrushSizePx(0.25f), prefs().getInt("QRetouchBrushSize", 0));
        click(R.id.btnBack);
        click(R.id.btnObjects);
        // Object removal gets back the size it stored.
        assertEquals(size, engine(PEAction.KGetBrushSize));
        // Back slid out when the first tool closed; it shows again in the next one.
        assertTrue(back.sameAs(looks(R.id.btnBack)));
    }

    /** A one-finger drag on the photo, then a clean two-finger tap: the tap is still seen. */
    @Test
    public void twoFingerTapAfterADrag() {
        View photo = a.findViewById(R.id.glViewEditor);
        // Wraps the activity's two-finger listener and counts each event it reports as handled;
        // returning true consumes every event.
        View.OnTouchListener two_fingers = ReflectionHelpers.getField(a, "m_two_fingers_single_touch_listener");
        int[] taps = {0};
        photo.setOnTouchListener((v, e) -> {
            if (two_fingers.onTouch(v, e)) taps[0]++;
            return true;
        });
        int[] at = new int[2];
        photo.getLocationInWindow(at);
        // A third of the way across and halfway down the photo view.
        float x = at[0] + photo.getWidth() / 3f, y = at[1] + photo.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        AppDriver.touch(a, MotionEvent.ACTION_DOWN, down, x, y);
        AppDriver.touch(a, MotionEvent.ACTION_MOVE, down, x + 30, y + 20);
        AppDriver.touch(a, MotionEvent.ACTION_UP, down, x + 30, y + 20);
        run(100);
        // Puts pointer index 1 into the action's index bits, so the pointer down and up belong to
        // the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        down = SystemClock.uptimeMillis();
        AppDriver.touch(a, MotionEvent.ACTION_DOWN, down, x, y);
        AppDriver.touch(a, MotionEvent.ACTION_POINTER_DOWN | second, down, x, y, x + 60, y);
        AppDriver.touch(a, MotionEvent.ACTION_POINTER_UP | second, down, x, y, x + 60, y);
        AppDriver.touch(a, MotionEvent.ACTION_UP, down, x, y);
        // Exactly one tap: the two-finger tap is seen after the earlier one-finger drag.
        assertEquals(1, taps[0]);
    }

    /** A tool hint shown again while it shows, then hidden: it goes, and so does the overlay that takes the touches. */
    @Test
    public void toolHintShownTwiceHidesOnce() {
        ViewGroup root = (ViewGroup) a.findViewById(android.R.id.content);
        // Child count before any hint, to compare after hiding.
        int views = root.getChildCount();
        // The subclass supplies a plain TextView as the hint's view.
        ToolHints hints = new RetouchHints(a, root, false) {
            @Override
            protected View createHintView(Hint hint) {
                return new TextView(a);
            }
        };
        ToolHints.Hint hint = new ToolHints.Hint(R.string.ios_ok_185aca5);
        hints.showHint(hint);
        // Shown a second time while it is still showing.
        hints.showHint(hint);
        run(100);
        hints.hideHint(hint);
        run(100);
        assertFalse(hints.areHintsVisible());
        // Back to the starting count: both the hint view and the overlay are gone.
        assertEquals(views, root.getChildCount());
    }

    @Test
    public void undoRedoCompareAndRevert() throws Exception {
        click(R.id.btnQuickEraser);
        stroke();
        stroke();
        assertTrue(a.findViewById(R.id.btnUndo).isEnabled());
        assertFalse(a.findViewById(R.id.btnRedo).isEnabled());
        click(R.id.btnUndo);
        assertEquals(1, HistoryManager.getCurrentHistoryItemIndex());
        assertTrue(a.findViewById(R.id.btnRedo).isEnabled());
        click(R.id.btnUndo);
        // At history 0, undo is disabled.
        assertFalse(a.findViewById(R.id.btnUndo).isEnabled());
        click(R.id.btnRedo);
        click(R.id.btnRedo);
        assertEquals(2, HistoryManager.getCurrentHistoryItemIndex());
        // Two redos return to history 2, with nothing left to redo.
        assertFalse(a.findViewById(R.id.btnRedo).isEnabled());

        View compare = a.findViewById(R.id.btnCompare);
        // press sends events straight to the view, not through the window.
        press(compare, MotionEvent.ACTION_DOWN);
        assertTrue(compare.isSelected());
        press(compare, MotionEvent.ACTION_UP);
        assertFalse(compare.isSelected());

        run(600);
        // A long click on Undo opens the revert confirmation; applying it sets history to 0 and
        // returns to the main menu, with redo enabled.
        assertTrue(a.findViewById(R.id.btnUndo).performLongClick());
        run(600);
        assertTrue(onScreen(R.id.btnApply));
        shot("revert_to_original");
        click(R.id.btnApply);
        assertFalse(onScreen(R.id.btnApply));
        assertEquals(0, HistoryManager.getCurrentHistoryItemIndex());
        assertEquals(1, a.getActiveMenu());
        assertTrue(onScreen(R.id.btnObjects));
        assertFalse(onScreen(R.id.btnBrush));
        assertFalse(a.findViewById(R.id.btnUndo).isEnabled());
        assertTrue(a.findViewById(R.id.btnRedo).isEnabled());
    }

    @Test
    public void zoomReadout() throws Exception {
        View gl = a.findViewById(R.id.glViewEditor);
        float cx = gl.getWidth() / 2f, cy = gl.getHeight() / 2f;
        // The fingers go from 20 to 60 px either side of centre, a 3x spread, read as 300% on the
        // readout.
        pinch(cx, cy, 20, 60);
        TextView percentage = (TextView) a.findViewById(R.id.txtPercentage);
        assertTrue(onScreen(R.id.viewZoom));
        assertEquals("300%", percentage.getText().toString());
        // The top bar's buttons stay hidden while the readout shows.
        assertFalse(a.findViewById(R.id.topPanelButtonsContainer).isShown());
        shot("zoom");
        // Real time passes here because the readout is hidden by a thread that waits on the clock,
        // as autoHideThreadsEndWhenHiddenEarly checks; the looper then runs what that thread
        // posts.
        Thread.sleep(1500);
        run(1000);
        assertNull(a.findViewById(R.id.viewZoom));
        assertTrue(a.findViewById(R.id.topPanelButtonsContainer).isShown());
    }

    /** A tool's name hides the zoom readout, and a zoom hides the name: the thread that waited to hide each one ends. */
    @Test
    public void autoHideThreadsEndWhenHiddenEarly() throws Exception {
        // Threads alive before the test are left out of the count.
        Set<Thread> earlier = new HashSet<>(Thread.getAllStackTraces().keySet());
        View gl = a.findViewById(R.id.glViewEditor);
        float cx = gl.getWidth() / 2f, cy = gl.getHeight() / 2f;
        // Those threads wait for the menu at their next look at the clock, as on a busy device.
        synchronized (a.getMainToolMenu()) {
            pinch(cx, cy, 20, 60);
            click(R.id.btnObjects);
            // Opening a tool hides the zoom readout before its delay has passed.
            assertNull(a.findViewById(R.id.viewZoom));
        }
        // Once the monitor is released, no thread from hideZoomValueAfterDelay may remain.
        assertEquals(0, watchers(earlier, "hideZoomValueAfterDelay"));

        synchronized (a.getMainToolMenu()) {
            click(R.id.btnLasso);
            // The lasso shows its name; the pinch then hides it early.
            assertTrue(onScreen(R.id.viewTooltip));
            pinch(cx, cy, 20, 60);
            assertNull(a.findViewById(R.id.viewTooltip));
        }
        assertEquals(0, watchers(earlier, "hideTooltipAfterDelay"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void tabletMenus() throws Exception {
        // The tablet layout uses the tablet tools menu.
        assertTrue(a.getMainToolMenu() instanceof com.sydetro.touchretouch4.UIMenus.Tablets.ToolsMenu);
        click(R.id.btnObjects);
        stroke();
        assertTrue(onScreen(R.id.btnGo));
        click(R.id.btnGo);
        run(1000);
        assertEquals(1, HistoryManager.getCurrentHistoryItemIndex());
        shot("tablet_objects");
        click(R.id.btnBack);
        click(R.id.btnQuickEraser);
        click(R.id.btnSpots);
        click(R.id.btnSettings);
        assertTrue(onScreen(R.id.skbBrushRadius));
        shot("tablet_blemish_settings");
        click(R.id.btnBack);
        click(R.id.btnLines);
        click(R.id.btnThickness);
        click(R.id.btnThicknessMedium);
        assertEquals(2, engine(PEAction.KGetWireThickness));
        click(R.id.btnBack);
        click(R.id.btnCloneStamp);
        click(R.id.btnSettings);
        assertTrue(onScreen(R.id.skbBrushFlow));
        shot("tablet_clone_stamp_settings");
        click(R.id.btnCSMirroring);
        click(R.id.btnVertMirroring);
        assertEquals(2, engine(PEAction.KGetCloneStampMirror));
        stroke();
        assertEquals(2, HistoryManager.getCurrentHistoryItemIndex());
    }

    /** A tablet menu list hides only the group header without a drawable, also in a header view it reuses. */
    @Test
    public void tabletMenuListHeaderFollowsItsOwnGroup() {
        // No group has items; only the second has a drawable.
        ExpandableAdapter adapter = new ExpandableAdapter(new ExpandableAdapter.Group[] {
                new ExpandableAdapter.Group("Hidden", 0, new ExpandableAdapter.Item_img[0]),
                new ExpandableAdapter.Group("Shown", R.drawable.button_expandable2, new ExpandableAdapter.Item_img[0])});
        ExpandableListView list = new ExpandableListView(a);
        View header = adapter.getGroupView(0, false, null, list);
        assertEquals(View.INVISIBLE, header.getVisibility());
        // The first header view, reused for group 1, becomes visible, and reused again for group 0
        // it turns invisible, so visibility is set on every call.
        assertEquals(View.VISIBLE, adapter.getGroupView(1, false, header, list).getVisibility());
        assertEquals(View.INVISIBLE, adapter.getGroupView(0, false, header, list).getVisibility());
    }

    /** The system takes the gesture while Compare is held (a cancel): the edited image comes back. */
    @Test
    public void compareCancelled() {
        View compare = a.findViewById(R.id.btnCompare);
        Rect c = new Rect();
        compare.getGlobalVisibleRect(c);
        // The touch goes through the window, at the centre of Compare's rect on screen.
        touch(MotionEvent.ACTION_DOWN, c.centerX(), c.centerY());
        run(100);
        assertTrue(compare.isSelected());
        // A cancel rather than an up must still deselect Compare.
        touch(MotionEvent.ACTION_CANCEL, c.centerX(), c.centerY());
        run(100);
        assertFalse(compare.isSelected());
    }

    /** The tools menu's accordion list over the editor: three groups, the first without items. */
    private AnimatedExpandableListView accordion() {
        List<Map<String, String>> groups = new ArrayList<>();
        List<List<Map<String, String>>> items = new ArrayList<>();
        for (String name : new String[] {"Objects", "Lines", "Stamp"}) {
            groups.add(Collections.singletonMap("name", name));
            items.add(name.equals("Objects") ? new ArrayList<>() : Collections.singletonList(Collections.singletonMap("name", name + " brush")));
        }
        AnimatedExpandableListView list = new AnimatedExpandableListView(a);
        // Stock Android list layouts, each showing the name key in text1.
        list.setAdapter(new SimpleExpandableListAdapter(a, groups, android.R.layout.simple_expandable_list_item_1, new String[] {"name"}, new int[] {android.R.id.text1},
                items, android.R.layout.simple_list_item_1, new String[] {"name"}, new int[] {android.R.id.text1}));
        ((ViewGroup) a.findViewById(android.R.id.content)).addView(list);
        // 100 ms lets the list lay out before positions are read.
        run(100);
        return list;
    }

    @Test
    public void accordionGroupsStackWithoutOverlapping() {
        View[] group = ReflectionHelpers.getField(accordion(), "m_group_views");
        for (int i = 1; i < 3; i++) {
            int[] below = new int[2], above = new int[2];
            group[i - 1].getLocationInWindow(below);
            group[i].getLocationInWindow(above);
            // The bottom of group i is at or above the top of group i - 1, so later groups stack
            // upwards without overlapping.
            assertTrue(above[1] + group[i].getHeight() <= below[1]);
        }
    }

    @Test
    public void accordionGroupWithoutItemsOpensOnATap() {
        AnimatedExpandableListView list = accordion();
        // A tap on the group with no items still expands it.
        AppDriver.tap(a, ReflectionHelpers.<View[]>getField(list, "m_group_views")[0]);
        assertTrue(list.isGroupExpanded(0));
    }

    @Test
    public void markLineHintReportsTheEndOfItsAnimationOnce() {
        MarkLineAnimationView line = new MarkLineAnimationView(a);
        ((ViewGroup) a.findViewById(android.R.id.content)).addView(line, 300, 300);
        run(100);
        line.playAnimation(500);
        // 600 ms passes the end of the 500 ms animation before it is continued.
        run(600);
        int[] ends = new int[1];
        line.continueAnimation(new AnimationEndListener() {
            @Override
            public void complete() {
                ends[0]++;
            }
        });
        run(1500);
        // The end listener runs exactly once within 1.5 s.
        assertEquals(1, ends[0]);
    }

    private void run(long ms) {
        AppDriver.run(a, ms);
    }

    private void click(int id) {
        AppDriver.tap(a, a.findViewById(id));
    }

    private int engine(PEAction action) {
        return a.doAction(action).getInt();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(a);
    }

    private boolean onScreen(int id) {
        View v = a.findViewById(id);
        // getGlobalVisibleRect returns false when none of the view is visible.
        return v != null && v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    /** The part of the screen the view covers, as drawn. */
    private Bitmap looks(int id) {
        Rect r = new Rect();
        a.findViewById(id).getGlobalVisibleRect(r);
        // Crops the drawn window to the view's visible rect.
        return Bitmap.createBitmap(AppDriver.draw(a), r.left, r.top, r.width(), r.height());
    }

    private void shot(String name) throws Exception {
        System.out.println("Screenshot: " + AppDriver.screenshot(a, "retouch_" + name));
    }

    private void touch(int action, float x, float y) {
        // Uses the current time as the down time of each event.
        AppDriver.touch(a, action, SystemClock.uptimeMillis(), x, y);
    }

    /** Live threads, not among the earlier ones, that run a thread class declared in the given method, after up to 5 s for them to end. */
    private static int watchers(Set<Thread> earlier, String method) throws Exception {
        // Checks every 100 ms for up to 5 s and returns 0 as soon as no watcher is left.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            if (liveWatchers(earlier, method) == 0) return 0;
        }
        // After the deadline, reports how many are still running.
        return liveWatchers(earlier, method);
    }

    private static int liveWatchers(Set<Thread> earlier, String method) throws Exception {
        int n = 0;
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement f : t.getValue()) {
                // Only threads that started during the test, and only frames of classes in the
                // UIMenus package.
                if (!earlier.contains(t.getKey()) && f.getClassName().startsWith("com.sydetro.touchretouch4.UIMenus.")) {
                    // The class is loaded without being initialised; getEnclosingMethod returns
                    // the method that declares it, and is non-null only for local or anonymous
                    // classes.
                    Method m = Class.forName(f.getClassName(), false, RetouchToolsTest.class.getClassLoader()).getEnclosingMethod();
                    // Counts frames that are in run of such a class, so one thread can count more
                    // than once.
                    if (m != null && m.getName().equals(method) && f.getMethodName().equals("run")) {
                        n++;
                    }
                }
            }
        }
        return n;
    }

    private void press(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // The coordinates are the view's own centre, and the event goes straight to the view,
        // skipping the window's hit testing.
        MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        run(100);
    }

    /** A finger drawn across the middle of the editor. */
    private void stroke() {
        View gl = a.findViewById(R.id.glViewEditor);
        float cx = gl.getWidth() / 2f, cy = gl.getHeight() / 2f;
        // Moves 30 px right and 20 px down in two steps, with 40 ms between events.
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        run(40);
        touch(MotionEvent.ACTION_MOVE, cx + 20, cy + 10);
        run(40);
        touch(MotionEvent.ACTION_UP, cx + 30, cy + 20);
        // 500 ms for the engine to take the stroke and the UI to update.
        run(500);
    }

    /** A tap on a slider at the given share of its track. */
    private void drag(int id, float fraction) {
        View v = a.findViewById(id);
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        // For example, with width 300, padding 10 on each side and fraction 0.5, x is 10 + 280 *
        // 0.5 = 150 px from the view's left edge.
        float x = loc[0] + v.getPaddingLeft() + (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()) * fraction;
        float y = loc[1] + v.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The move at the same point lets the slider treat the tap as a drag.
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        run(300);
    }

    /** Two fingers spread apart from gap to gap * 3 around the point. */
    private void pinch(float x, float y, float from, float to) {
        long t = SystemClock.uptimeMillis();
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The fingers start from-pixels either side of x and end to-pixels either side; with 20
        // and 60 the distance between them goes from 40 to 120, three times larger.
        AppDriver.touch(a, MotionEvent.ACTION_DOWN, t, x - from, y);
        AppDriver.touch(a, MotionEvent.ACTION_POINTER_DOWN | second, t, x - from, y, x + from, y);
        run(40);
        AppDriver.touch(a, MotionEvent.ACTION_MOVE, t, x - to, y, x + to, y);
        run(40);
        AppDriver.touch(a, MotionEvent.ACTION_POINTER_UP | second, t, x - to, y, x + to, y);
        AppDriver.touch(a, MotionEvent.ACTION_UP, t, x - to, y);
        run(200);
    }
}
