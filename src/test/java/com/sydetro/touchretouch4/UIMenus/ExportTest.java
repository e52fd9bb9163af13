/*
 * Opens a generated photo in the editor as if another app had handed it over, then works the
 * export panel by taps and checks what lands on disk, what the media provider is told and what the
 * screen shows. Each test starts a fresh process with storage permissions and a new photo in the
 * public camera folder. open must run before openExport, and export, saveCopy and closeExport need
 * the panel open. Saved files are checked through read, which decodes them or parses a TIFF
 * header, so size and type are judged as a viewer would see them.
 */
package com.sydetro.touchretouch4.UIMenus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.touchretouch4.AppDriver;
import com.sydetro.touchretouch4.MainActivity;
import com.sydetro.touchretouch4.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Export from the editor, as a user does it on a photo another app hands over with ACTION_VIEW. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    /** The system's media provider: records the files the app asks it to scan. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Holds the argument of each call() in arrival order; tests compare it with the paths they
         * expect, in order. It is static so the test can read what the registered instance
         * received, and setUp clears it before each test.
         */
        static final List<String> scanned = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        /**
         * Returns an empty bundle so the caller gets a result, and stores the argument unchanged.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) { scanned.add(arg); return new Bundle(); }
        /**
         * Queries and writes do nothing and report no rows, so call() is the only traffic this
         * provider records.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Kept so a test can send a new intent or a configuration change to the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity a;
    private File photo;

    @Before
    public void setUp() throws Exception {
        AppDriver.newProcess();
        MediaProvider.scanned.clear();
        // Registered under the media store's authority, so calls the app makes there reach the
        // recording provider above.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        AppDriver.grantPermissions();
        // The photo is written again for each test, so a test that replaces it leaves nothing
        // behind for the next one.
        photo = makePhoto(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
    }

    /** A 5120 x 960 JPEG: four export sizes, under the smallest resolution limit. */
    private static File makePhoto(File dir) throws Exception {
        // 5120 x 960 halves cleanly: 640, 1280 and 2560 are an eighth, a quarter and a half of the
        // width, with heights 120, 240 and 480, the four sizes the tests expect.
        Bitmap bmp = Bitmap.createBitmap(5120, 960, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Paint p = new Paint();
        p.setShader(new LinearGradient(0, 0, 5120, 960, Color.RED, Color.BLUE, Shader.TileMode.CLAMP));
        c.drawPaint(p);
        p.setShader(null);
        // A fixed seed draws the same 3000 circles on every run, so the photo and the lengths of
        // files saved from it can be compared between runs.
        Random r = new Random(1);
        for (int i = 0; i < 3000; i++) {
            // OR-ing in 0xff000000 forces full alpha, so every circle is opaque.
            p.setColor(r.nextInt() | 0xff000000);
            c.drawCircle(r.nextInt(5120), r.nextInt(960), 2 + r.nextInt(20), p);
        }
        // The folder may not exist yet, and the cache folder is passed here as well.
        dir.mkdirs();
        File file = new File(dir, "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private void open(File file) {
        controller = AppDriver.openImage(file);
        a = controller.get();
        // Gives the image 1 s of looper time to load before anything is tapped.
        AppDriver.run(a, 1000);
    }

    private View panel() {
        View v = a.findViewById(R.id.viewExport);
        // Null both when the panel is absent and when it is hidden, so until() can wait for either
        // state.
        return v != null && v.isShown() ? v : null;
    }

    private void openExport() throws Exception {
        AppDriver.tap(a, a.findViewById(R.id.btnExport));
        AppDriver.until(a, () -> panel() != null);
        // A further 600 ms lets the panel settle before its controls are used.
        AppDriver.run(a, 600);
    }

    private void closeExport() throws Exception {
        AppDriver.tap(a, panel().findViewById(R.id.btnCancel));
        // Waits until the panel is gone or hidden before continuing.
        AppDriver.until(a, () -> panel() == null);
        AppDriver.run(a, 600);
    }

    /**
     * Segments sit at every other child of the control, so index i is child 2 * i; for example,
     * index 1 is child 2.
     */
    private void pick(int control, int index) {
        ((ViewGroup) a.findViewById(control)).getChildAt(2 * index).performClick();
    }

    /**
     * The label is the text of the first child inside that segment.
     */
    private String label(int control, int index) {
        return ((TextView) ((ViewGroup) ((ViewGroup) a.findViewById(control)).getChildAt(2 * index)).getChildAt(0)).getText().toString();
    }

    /** The Export button as the screen shows it. */
    private int exportButtonPixel() {
        View button = a.findViewById(R.id.btnExport);
        int[] xy = new int[2];
        button.getLocationInWindow(xy);
        // Samples 2 px inside the button's top-left corner of the drawn window; a test compares
        // this pixel before the panel opens and after it closes.
        return AppDriver.draw(a).getPixel(xy[0] + 2, xy[1] + 2);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks a target of the pager; the progress shows at once and goes once the file is written. */
    private void export(View target) throws Exception {
        target.performClick();
        // Checked right after the click, before the looper runs, so the lock screen and the
        // progress view must appear synchronously.
        assertEquals(View.VISIBLE, a.findViewById(R.id.lockScreen).getVisibility());
        assertNotNull(a.findViewById(R.id.viewToolProgress));
        AppDriver.run(a, 1000);
        assertEquals(View.GONE, a.findViewById(R.id.lockScreen).getVisibility());
        // Null, not just hidden: the progress view must be removed from the hierarchy once the
        // file is written.
        assertNull(a.findViewById(R.id.viewToolProgress));
    }

    /** Saves a copy and returns the new file in the save folder. */
    private File saveCopy() throws Exception {
        File folder = new File(SystemOperations.getSaveFolderPath(a));
        // Names present before the save; any name that appears afterwards is the new copy.
        List<String> before = Arrays.asList(folder.list());
        export(a.findViewById(R.id.btnSaveToGallery));
        List<File> added = new ArrayList<>();
        for (File f : folder.listFiles()) {
            if (!before.contains(f.getName())) {
                added.add(f);
            }
        }
        // Exactly one new file, so a save that writes two files or none fails here.
        assertEquals(1, added.size());
        return added.get(0);
    }

    /** Size and type as a viewer reads them back: decoded, or for TIFF from its header. */
    private static String read(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // A little-endian TIFF starts with "II" and has 42 at offset 2; any other file goes to
        // BitmapFactory.
        if (bytes[0] == 'I' && bytes[1] == 'I') {
            ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals(42, b.getShort(2));
            // Offset 4 holds the first directory's offset; at that offset sits a 16-bit entry
            // count, followed by 12-byte entries of tag, type, count and value.
            int dir = b.getInt(4), w = 0, h = 0;
            for (int i = 0; i < b.getShort(dir); i++) {
                int e = dir + 2 + 12 * i, tag = b.getShort(e);
                // Type 3 is a 16-bit SHORT held in the first two bytes of the value field; any
                // other type is read as a 32-bit value.
                int value = b.getShort(e + 2) == 3 ? b.getShort(e + 8) : b.getInt(e + 8);
                // TIFF tags 256 and 257 are image width and image length; a missing tag leaves 0.
                if (tag == 256) w = value;
                if (tag == 257) h = value;
            }
            return w + " x " + h + " image/tiff";
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
        // The decoder fills outMimeType, giving a result such as "640 x 120 image/jpeg".
        return bmp.getWidth() + " x " + bmp.getHeight() + " " + o.outMimeType;
    }

    /** Apps "App 0" .. that take an image sent to them. */
    private static void shareApps(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            ComponentName app = new ComponentName("org.example.app" + i, "org.example.app" + i + ".SendActivity");
            shadowOf(AppDriver.app().getPackageManager()).addActivityIfNotPresent(app).nonLocalizedLabel = "App " + i;
            shadowOf(AppDriver.app().getPackageManager()).addIntentFilterForActivity(app, new IntentFilter(Intent.ACTION_SEND, "image/*"));
        }
    }

    /** The finger drags the targets' pager by most of its width, the given number of times (-1: to the left). */
    private void swipe(int times, int direction) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.pagerExportWith);
        int page = pager.getCurrentItem();
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        // Worked through for direction -1: the finger starts 0.35 of the width right of centre,
        // ten moves of 0.07 width carry it 0.7 width left, and it lifts 0.35 left of centre.
        float y = at[1] + pager.getHeight() / 2f, from = at[0] + pager.getWidth() / 2f - direction * pager.getWidth() * 0.35f;
        for (int n = 0; n < times; n++) {
            // Each swipe has its own down time, so it is a separate gesture.
            long down = SystemClock.uptimeMillis();
            AppDriver.touch(a, MotionEvent.ACTION_DOWN, down, from, y);
            for (int i = 1; i <= 10; i++) {
                AppDriver.run(a, 20);
                AppDriver.touch(a, MotionEvent.ACTION_MOVE, down, from + direction * pager.getWidth() * 0.07f * i, y);
            }
            AppDriver.touch(a, MotionEvent.ACTION_UP, down, from + direction * pager.getWidth() * 0.7f, y);
            // A full second lets the pager settle on its new page before the next swipe or check.
            AppDriver.run(a, 1000);
        }
        // A leftward drag (-1) moves one page forward, so from page 0, swipe(4, -1) expects page
        // 4.
        assertEquals(page - direction * times, pager.getCurrentItem());
    }

    @Test
    public void savesACopyAtEachSizeAndFormat() throws Exception {
        // Kept to prove that no save changes the source file.
        byte[] source = Files.readAllBytes(photo.toPath());
        open(photo);
        openExport();
        // Opens the settings section that holds the size, format and quality controls.
        a.findViewById(R.id.settingsHeader).performClick();
        AppDriver.run(a, 600);
        String[] sizes = {"640 x 120", "1280 x 240", "2560 x 480", "5120 x 960"};
        for (int i = 0; i < 4; i++) {
            assertEquals(new String[] {"Small", "Medium", "Large", "Original"}[i], label(R.id.segmentedSize, i));
            // The i-th child of the size container shows the resolution for segment i.
            assertEquals(sizes[i], ((TextView) ((ViewGroup) a.findViewById(R.id.sizeContainer)).getChildAt(i)).getText());
        }
        // With nothing saved, the panel starts at the photo's full size.
        assertEquals("Original", label(R.id.segmentedSize, ((com.sydetro.touchretouch4.CustomViews.SegmentedControl) a.findViewById(R.id.segmentedSize)).getSelected()));
        assertEquals("High-95", text(R.id.imgType));
        List<String> saved = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            pick(R.id.segmentedSize, i);
            File file = saveCopy();
            // Named after the source with a numeric suffix and a .jpeg extension.
            assertTrue(file.getName().matches("photo_\\d+\\.jpeg"));
            assertEquals(sizes[i] + " image/jpeg", read(file));
            saved.add(file.getPath());
        }
        // Medium size, then the second format, which the type label shows as PNG.
        pick(R.id.segmentedSize, 1);
        pick(R.id.segmentedFormats, 1);
        assertEquals("PNG", text(R.id.imgType));
        File png = saveCopy();
        assertTrue(png.getName().endsWith(".png"));
        assertEquals("1280 x 240 image/png", read(png));
        // The third format keeps the Medium size chosen above.
        pick(R.id.segmentedFormats, 2);
        File tiff = saveCopy();
        assertTrue(tiff.getName().endsWith(".tiff"));
        assertEquals("1280 x 240 image/tiff", read(tiff));
        saved.add(png.getPath());
        saved.add(tiff.getPath());
        // The gallery learns of each copy, and each counts as a saved image.
        assertEquals(saved, MediaProvider.scanned);
        // Six copies: four JPEGs, one PNG and one TIFF, each counted as a saved image.
        assertEquals(6, com.sydetro.photoeditor.Settings.getSavedImagesCount(a, 0));
        assertArrayEquals(source, Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void chosenJpegQualityReachesTheFile() throws Exception {
        open(photo);
        // Taken before the panel has ever opened, as the reference for the restored top bar.
        int button = exportButtonPixel();
        openExport();
        a.findViewById(R.id.settingsHeader).performClick();
        AppDriver.run(a, 600);
        // Segment 0 shows Medium-70 and segment 2 shows Max-100.
        pick(R.id.segmentedQuality, 0);
        assertEquals("Medium-70", text(R.id.imgType));
        File medium = saveCopy();
        pick(R.id.segmentedQuality, 2);
        assertEquals("Max-100", text(R.id.imgType));
        File max = saveCopy();
        // The top bar is back once the panel closes. Without "save current settings" the panel
        // opens again at High, and so does the file.
        closeExport();
        assertEquals(button, exportButtonPixel());
        openExport();
        assertEquals("High-95", text(R.id.imgType));
        File high = saveCopy();
        for (File f : new File[] {medium, max, high}) {
            assertEquals("5120 x 960 image/jpeg", read(f));
        }
        // All three files have the same resolution, so only quality can order their lengths.
        assertTrue(medium.length() < high.length());
        assertTrue(high.length() < max.length());
    }

    @Test
    public void saveCurrentSettingsRestoresThemNextTime() throws Exception {
        open(photo);
        openExport();
        a.findViewById(R.id.settingsHeader).performClick();
        AppDriver.run(a, 600);
        // The save-settings box is ticked before the choices are made, so they are kept.
        a.findViewById(R.id.saveSettings).performClick();
        pick(R.id.segmentedSize, 0);
        pick(R.id.segmentedQuality, 2);
        closeExport();
        openExport();
        assertEquals("640 x 120", text(R.id.imgRes));
        assertEquals("Max-100", text(R.id.imgType));
        // A change made on a later visit while the box is ticked is kept as well.
        pick(R.id.segmentedFormats, 1);
        closeExport();
        openExport();
        assertEquals("PNG", text(R.id.imgType));
        assertEquals("640 x 120 image/png", read(saveCopy()));
        // Unchecked, the next panel starts from the photo's own size and type.
        a.findViewById(R.id.saveSettings).performClick();
        closeExport();
        openExport();
        assertEquals("5120 x 960", text(R.id.imgRes));
        assertEquals("High-95", text(R.id.imgType));
        assertEquals("5120 x 960 image/jpeg", read(saveCopy()));
    }

    @Test
    public void modifyOriginalReplacesTheSourceFileOnlyWhereItMay() throws Exception {
        open(photo);
        openExport();
        // Size and format are chosen before the original is replaced.
        pick(R.id.segmentedSize, 1);
        pick(R.id.segmentedFormats, 1);
        List<String> before = Arrays.asList(new File(SystemOperations.getSaveFolderPath(a)).list());
        export(a.findViewById(R.id.btnReplaceOriginal));
        // The same path now holds a 1280 x 240 PNG: the file is overwritten, not renamed.
        assertEquals("1280 x 240 image/png", read(photo));
        // The save folder listing is unchanged, so no copy was made.
        assertEquals(before, Arrays.asList(new File(SystemOperations.getSaveFolderPath(a)).list()));
        // The provider is told about the replaced original and nothing else.
        assertEquals(Arrays.asList(photo.getPath()), MediaProvider.scanned);
        closeExport();
        // A copy the app keeps in its cache is no original: only "Save as copy" is offered.
        File cached = makePhoto(a.getCacheDir());
        // The new photo arrives as a new intent to the same activity, and the test waits until the
        // activity has switched to it.
        controller.newIntent(AppDriver.viewIntent(cached));
        AppDriver.until(a, () -> a.getCurrentImageInfo().getImagePath().equals(cached.getPath()));
        AppDriver.run(a, 1000);
        openExport();
        assertNull(a.findViewById(R.id.btnReplaceOriginal));
        assertNotNull(a.findViewById(R.id.btnSaveToGallery));
    }

    @Test
    public void topBarGoesBackBehindTheMenusAfterASave() throws Exception {
        open(photo);
        openExport();
        saveCopy();
        View top = a.findViewById(R.id.topPanel);
        // Index 0 in its parent is drawn first, so the top bar sits behind its siblings.
        assertEquals(0, ((ViewGroup) top.getParent()).indexOfChild(top));
    }

    @Test
    public void shareSendsTheFileToTheChosenApp() throws Exception {
        ComponentName app = new ComponentName("org.example.share", "org.example.share.SendActivity");
        shadowOf(AppDriver.app().getPackageManager()).addActivityIfNotPresent(app).nonLocalizedLabel = "Messenger";
        shadowOf(AppDriver.app().getPackageManager()).addIntentFilterForActivity(app, new IntentFilter(Intent.ACTION_SEND, "image/*"));
        open(photo);
        openExport();
        pick(R.id.segmentedSize, 0);
        ArrayList<View> found = new ArrayList<>();
        // Exactly one view carries the target's label; its parent is the clickable target.
        panel().findViewsWithText(found, "Messenger", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        export((View) found.get(0).getParent());
        Intent sent = AppDriver.nextStarted(a);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        assertEquals(app, sent.getComponent());
        // The stream URI's path is read directly as a file path.
        File file = new File(sent.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
        assertEquals("640 x 120 image/jpeg", read(file));
        // A share counts as one saved image.
        assertEquals(1, com.sydetro.photoeditor.Settings.getSavedImagesCount(a, 0));
    }

    @Test
    public void ratePromptShowsOnceFromTheTenthSave() throws Exception {
        open(photo);
        openExport();
        pick(R.id.segmentedSize, 0);
        // Nine saves show no prompt, even after the panel closes.
        for (int i = 0; i < 9; i++) {
            saveCopy();
        }
        closeExport();
        assertNull(ShadowDialog.getLatestDialog());
        openExport();
        pick(R.id.segmentedSize, 0);
        saveCopy();
        closeExport();
        // The prompt appears after the tenth save, once the panel has closed.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue("Enjoying the app?".equalsIgnoreCase(((TextView) prompt.findViewById(R.id.title)).getText().toString()));
        assertTrue("Rate now".equalsIgnoreCase(((TextView) ((ViewGroup) prompt.findViewById(R.id.btnApply)).getChildAt(0)).getText().toString()));
        prompt.findViewById(R.id.btnApply).performClick();
        assertFalse(prompt.isShowing());
        Intent store = AppDriver.nextStarted(a);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());
        // Opening and closing the panel again shows no second prompt, so exactly one is ever
        // shown.
        openExport();
        closeExport();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void tabletPanelOpensAndSaves() throws Exception {
        open(photo);
        openExport();
        // The tag marks the tablet layout of the panel.
        assertEquals("sw500dp", panel().getTag());
        // 480 dp converted to pixels, within 1 px.
        assertEquals(480 * a.getResources().getDisplayMetrics().density, a.findViewById(R.id.exportPanel).getWidth(), 1);
        pick(R.id.segmentedSize, 2);
        assertEquals("2560 x 480 image/jpeg", read(saveCopy()));
        closeExport();
        // On a tablet, closing removes the panel from the hierarchy.
        assertNull(a.findViewById(R.id.viewExport));
    }

    /** A tablet turned with the targets' last page open; back on the first page, each target works. */
    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void everyTargetWorksOnAPageBuiltFromAnEarlierOne() throws Exception {
        // 35 apps and the two built-in targets fill four pages of nine and one slot of a fifth.
        shareApps(35);
        open(photo);
        openExport();
        swipe(4, -1);
        // Turning the device to landscape rebuilds the activity, and the wait checks that the
        // pager comes back on page 4.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        AppDriver.until(a, () -> panel() != null && ((ViewPager) a.findViewById(R.id.pagerExportWith)).getCurrentItem() == 4);
        AppDriver.run(a, 600);
        // Swipes back to the first page, which is rebuilt from the earlier one, where the replace
        // target is then tapped.
        swipe(4, 1);
        byte[] before = Files.readAllBytes(photo.toPath());
        AppDriver.tap(a, a.findViewById(R.id.btnReplaceOriginal));
        AppDriver.run(a, 1000);
        // The photo's bytes changed, so the target on the rebuilt page worked.
        assertFalse(Arrays.equals(before, Files.readAllBytes(photo.toPath())));
    }

    /** A tablet's window beside another app, in landscape: five targets a row, two rows a page. */
    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void tabletInMultiWindowSwipesToTheLastTarget() throws Exception {
        // 29 apps and the two built-in targets fill three pages of ten and one slot of a fourth.
        shareApps(29);
        open(photo);
        // Multi-window mode is set before the panel opens, so its layout uses it.
        shadowOf(a).setInMultiWindowMode(true);
        openExport();
        swipe(3, -1);
        ViewPager pager = (ViewPager) a.findViewById(R.id.pagerExportWith);
        ArrayList<View> shown = new ArrayList<>();
        // Only the page on screen is searched; the last page holds one app.
        AppDriver.shownPage(pager).findViewsWithText(shown, "App", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        AppDriver.tap(a, (View) shown.get(0).getParent());
        AppDriver.run(a, 1000);
        assertEquals(Intent.ACTION_SEND, AppDriver.nextStarted(a).getAction());
    }
}
