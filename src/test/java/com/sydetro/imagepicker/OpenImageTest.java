/*
 * Drives MainActivity and ImagePickerActivity under Robolectric as a user and the system would.
 * setUp writes three real images into two external-storage folders, each with a set modification
 * time. Tests start activities through intents, tap and pinch by injecting touch events into the
 * window, and run the main looper until the app's own threads finish. Helpers at the bottom play
 * the outside parts: startPicker resolves the gallery intent as the system would, and takePhoto
 * writes the file the capture intent asks for. Thumbnail colours are compared after rounding each
 * channel to 0 or 255.
 */
package com.sydetro.imagepicker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetro.photoeditor.ImagePicker;
import com.sydetro.touchretouch4.AppDriver;
import com.sydetro.touchretouch4.MainActivity;
import com.sydetro.touchretouch4.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 7: opening an image by share/view, the gallery pick through the image picker, the camera,
 * the picker's screens, and the errors on the way. Images are real JPEG/PNG files in folders of
 * external storage, where the picker looks.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenImageTest {
    /**
     * Camera holds beach and tall; Trips holds city. The tests expect the Camera album before
     * Trips, and tall (the newer file) before beach in Camera's grid.
     */
    private File beach, tall, city;

    @Before
    public void setUp() throws Exception {
        // Each test starts from AppDriver.newProcess with permissions granted. The camera test
        // revokes CAMERA itself afterwards.
        AppDriver.newProcess();
        AppDriver.grantPermissions();
        // Times are epoch milliseconds: tall is 100 000 ms (100 s) newer than beach, and city is
        // older than both.
        beach = image(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg"), 640, 480, Color.BLUE, 1_700_000_000_000L);
        tall = image(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/tall.png"), 200, 300, Color.RED, 1_700_000_100_000L);
        city = image(new File(Environment.getExternalStorageDirectory(), "Pictures/Trips/city.jpg"), 800, 600, Color.GREEN, 1_600_000_000_000L);
    }

    @Test
    public void sharedAndViewedImagesOpenAtStartAndWhileRunning() {
        // The share path: SEND with EXTRA_STREAM at start. The second step delivers ACTION_VIEW
        // through newIntent to the activity that is already running.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(beach));
        ActivityController<MainActivity> c = startMain(send);
        assertEditorShows(c.get(), beach, 640, 480);

        c.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(tall), "image/png"));
        assertEditorShows(c.get(), tall, 200, 300);
    }

    @Test
    public void intentWithoutImageShowsErrorAndCancels() {
        ActivityController<MainActivity> c = startMain(AppDriver.launcherIntent());
        // A SEND with a type but no EXTRA_STREAM must toast the error, set RESULT_CANCELED and
        // finish the activity.
        c.newIntent(new Intent(Intent.ACTION_SEND).setType("image/*"));
        assertEquals(c.get().getString(R.string.ios_error_637c840), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c.get()).getResultCode());
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void albumsPickOpensEditorAndCancelEndsTheWait() throws Exception {
        MainActivity main = startMain(AppDriver.launcherIntent()).get();
        // The import tap locks the screen until the picker answers. Backing out of the picker must
        // clear that lock.
        tap(main, main.findViewById(R.id.btnImport));
        assertTrue(main.isScreenLocked());
        ImagePickerActivity picker = startPicker(main);
        tap(picker, picker.findViewById(R.id.btnBack));
        assertTrue(picker.isFinishing());
        AppDriver.handBack(main, picker);
        AppDriver.run(main, 100);
        assertFalse(main.isScreenLocked());

        AppDriver.run(main, 600);
        tap(main, main.findViewById(R.id.btnImport));
        picker = startPicker(main);
        // Album 0 is Camera; image 1 in it is beach, because tall is newer and listed first.
        tap(picker, cell(picker, R.id.gridviewAlbums, 0));
        AppDriver.run(picker, 1000);
        tap(picker, cell(picker, R.id.gridviewImages, 1));
        waitFinished(picker);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Uri.fromFile(beach), shadowOf(picker).getResultIntent().getData());

        AppDriver.handBack(main, picker);
        assertEditorShows(main, beach, 640, 480);
        // 256 x 192 is beach's 640 x 480 scaled by 0.4, so the 4:3 ratio is kept in the thumbnail
        // somewhere under btnFSCustom.
        assertTrue(showsBitmap(main.findViewById(R.id.btnFSCustom), 256, 192));
        List<String> ids = new ArrayList<>();
        // Only enabled dynamic shortcuts count; after an image opens, both ids must be among them.
        for (ShortcutInfo s : main.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (s.isEnabled()) {
                ids.add(s.getId());
            }
        }
        assertTrue(ids.toString(), ids.containsAll(Arrays.asList("continue_work", "clear_cache")));
    }

    @Test
    public void cameraPhotoOpensFromMainAfterPermissionAndFromPicker() throws Exception {
        // CAMERA is denied first, so openPictureFromCamera has to ask for it. The test then grants
        // it and delivers the result callback itself.
        shadowOf(AppDriver.app()).denyPermissions(Manifest.permission.CAMERA);
        MainActivity main = startMain(AppDriver.launcherIntent()).get();
        main.openPictureFromCamera();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent capture = takePhoto(main, 480, 360);
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        // The editor must open the file at the path the capture intent named as EXTRA_OUTPUT.
        assertEditorShows(main, new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 480, 360);

        // The picker is started as another app would start it, and uses its own camera button. Its
        // result data must be the capture Uri.
        ImagePickerActivity picker = startPicker(null);
        tap(picker, picker.findViewById(R.id.btnCamera));
        capture = takePhoto(picker, 300, 400);
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
        waitFinished(picker);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(picker).getResultIntent().getData());
    }

    @Test
    public void cameraPhotoReachesThePickerCreatedAnewWhileTheCameraRan() throws Exception {
        ImagePickerActivity picker = startPicker(null);
        tap(picker, picker.findViewById(R.id.btnCamera));
        Intent capture = takePhoto(picker, 300, 400);
        // The system dropped the picker behind the camera and creates it anew for the result.
        ImagePickerActivity again = startPicker(null);
        // The new instance receives the result of the capture intent the old one sent, and must
        // still finish with that Uri.
        shadowOf(again).receiveResult(capture, Activity.RESULT_OK, null);
        waitFinished(again);
        assertEquals(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(again).getResultIntent().getData());
    }

    @Test
    public void cameraReturningNoPhotoShowsTheError() throws Exception {
        MainActivity main = startMain(AppDriver.launcherIntent()).get();
        main.openPictureFromCamera();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        // The camera app leaves no photo where it was asked to write one, and returns an empty intent.
        new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
        // Taking the toast count before the result lets the wait below end on the first new toast,
        // not on an older one.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent());
        AppDriver.until(main, () -> ShadowToast.shownToastCount() != toasts);
        assertEquals("Capturing photo exception", ShadowToast.getTextOfLatestToast());
        // After the error toast, no image may count as loaded.
        assertFalse(main.isImageLoaded());
    }

    @Test
    public void downloadsDocumentOpensFromItsPath() throws Exception {
        // Registers a downloads documents provider with the package manager so the document Uri
        // below resolves. Its document id is raw: followed by the file's path, and the app must
        // open that path.
        String authority = "com.android.providers.downloads.documents";
        ComponentName downloads = new ComponentName("com.android.providers.downloads", "com.android.providers.downloads.DownloadStorageProvider");
        shadowOf(AppDriver.app().getPackageManager()).addProviderIfNotPresent(downloads).authority = authority;
        shadowOf(AppDriver.app().getPackageManager()).addIntentFilterForProvider(downloads, new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        File file = image(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "walk.jpg"), 320, 240, Color.GREEN, 1_700_000_000_000L);
        Uri uri = DocumentsContract.buildDocumentUri(authority, "raw:" + file.getPath());
        ActivityController<MainActivity> c = startMain(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/jpeg"));
        assertEditorShows(c.get(), file, 320, 240);
    }

    @Test
    public void rawFilesAreNotTakenForTiff() throws Exception {
        MainActivity main = startMain(AppDriver.launcherIntent()).get();
        File dir = beach.getParentFile();
        byte[] cr2 = {0x49, 0x49, 0x2A, 0x00, 0x10, 0x00, 0x00, 0x00, 0x43, 0x52, 0x02, 0x00};
        byte[] nef = {0x4D, 0x4D, 0x00, 0x2A, 0x00, 0x00, 0x00, 0x08, 0x00, 0x1B, 0x00, 0x00};
        byte[] tiff = {0x49, 0x49, 0x2A, 0x00, 0x08, 0x00, 0x00, 0x00, 0x0E, 0x00, 0x00, 0x01};
        byte[][] headers = {cr2, nef, tiff};
        // types holds the getImageType value expected for the header at the same index.
        int[] types = {404, 404, 403};
        for (int i = 0; i < headers.length; i++) {
            // Files without a name extension, as a provider may hand them over.
            File file = new File(dir, "shot" + i);
            // Arrays.copyOf pads the header with zero bytes up to 4096.
            Files.write(file.toPath(), Arrays.copyOf(headers[i], 4096));
            // The file name is the assertion message, so a failure shows which header was misread.
            assertEquals(file.getName(), types[i], ImagePicker.getImageOptions(main, file.getPath()).getImageType());
        }
    }

    @Test
    public void pickerShowsAlbumsSizesPreviewAndMenu() throws Exception {
        ImagePickerActivity picker = startPicker(null);
        GridView albums = picker.findViewById(R.id.gridviewAlbums);
        // The albums grid has three columns. The images grid starts at two and switches to three
        // with small thumbs.
        assertEquals(3, albums.getNumColumns());
        assertEquals("Camera", ((TextView) cell(picker, R.id.gridviewAlbums, 0).findViewById(R.id.albumName)).getText().toString());
        assertEquals("Trips", ((TextView) cell(picker, R.id.gridviewAlbums, 1).findViewById(R.id.albumName)).getText().toString());
        // Camera's albumFirstImage is red, the newer tall.png, not beach.
        assertEquals(Color.RED, centerColor(picker, cell(picker, R.id.gridviewAlbums, 0).findViewById(R.id.albumFirstImage)));
        assertEquals(Color.GREEN, centerColor(picker, cell(picker, R.id.gridviewAlbums, 1).findViewById(R.id.albumFirstImage)));
        AppDriver.screenshot(picker, "picker_albums");

        tap(picker, cell(picker, R.id.gridviewAlbums, 0));
        AppDriver.run(picker, 1000);
        assertEquals("Camera", ((TextView) picker.findViewById(R.id.txtHeader)).getText().toString());
        GridView images = picker.findViewById(R.id.gridviewImages);
        assertEquals(2, images.getNumColumns());
        assertEquals(Color.RED, centerColor(picker, cell(picker, R.id.gridviewImages, 0)));
        assertEquals(Color.BLUE, centerColor(picker, cell(picker, R.id.gridviewImages, 1)));
        AppDriver.screenshot(picker, "picker_images");
        tap(picker, picker.findViewById(R.id.btnSmallThumbs));
        AppDriver.run(picker, 1000);
        assertEquals(3, images.getNumColumns());
        AppDriver.screenshot(picker, "picker_small");

        tap(picker, picker.findViewById(R.id.btnBigThumbs));
        AppDriver.run(picker, 1000);
        ViewPager pager = picker.findViewById(R.id.pagerThumbsPreview);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The first pager page's first child shows image 0, tall.
        assertEquals(Color.RED, centerColor(picker, ((ViewGroup) pager.getChildAt(0)).getChildAt(0)));
        // Red pixels in a full-window drawing measure the zoom. Spreading the fingers from 40 to
        // 80 px off the centre must grow that count by more than 20%.
        int before = countRed(AppDriver.draw(picker));
        AppDriver.screenshot(picker, "picker_large");
        pinch(picker, pager, 40, 80);
        AppDriver.run(picker, 200);
        int after = countRed(AppDriver.draw(picker));
        assertTrue(before + " -> " + after, after > before * 1.2);
        AppDriver.screenshot(picker, "picker_zoomed");

        tap(picker, picker.findViewById(R.id.btnMediumThumbs));
        AppDriver.run(picker, 1000);
        assertEquals(View.GONE, pager.getVisibility());
        // A 1000 ms press opens the context menu. The next down anywhere must close it at once,
        // before its up arrives.
        press(picker, cell(picker, R.id.gridviewImages, 0), 1000);
        assertNotNull(picker.findViewById(R.id.viewContextMenu));
        AppDriver.screenshot(picker, "picker_menu");
        float[] at = center(cell(picker, R.id.gridviewImages, 1));
        long down = SystemClock.uptimeMillis();
        AppDriver.touch(picker, MotionEvent.ACTION_DOWN, down, at);
        assertNull(picker.findViewById(R.id.viewContextMenu));
        AppDriver.touch(picker, MotionEvent.ACTION_UP, down, at);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After the menu closes, an ordinary tap must still pick image 1, beach.
        tap(picker, cell(picker, R.id.gridviewImages, 1));
        waitFinished(picker);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Uri.fromFile(beach), shadowOf(picker).getResultIntent().getData());
    }

    @Test
    public void previewZoomGoesOnFromEachPinchWithAnyTwoFingers() throws Exception {
        ImagePickerActivity picker = startPicker(null);
        ViewPager pager = preview(picker, 0);
        assertEquals(Color.RED, centerColor(picker, ((ViewGroup) pager.getChildAt(0)).getChildAt(0)));
        // 80 to 40 moves the fingers together. Two such pinches must zoom out cumulatively,
        // leaving under half the red count of one pinch.
        pinch(picker, pager, 80, 40);
        int once = countRed(AppDriver.draw(picker));
        pinch(picker, pager, 80, 40);
        int twice = countRed(AppDriver.draw(picker));
        assertTrue(once + " -> " + twice, twice < once / 2);

        // Three fingers down, the first lifted, the other two moved apart
        float[] c = center(pager);
        long down = SystemClock.uptimeMillis();
        AppDriver.touch(picker, MotionEvent.ACTION_DOWN, down, new int[] {0}, c[0] - 60, c[1]);
        // The pointer index sits in the bits from ACTION_POINTER_INDEX_SHIFT; here index 1 goes
        // down.
        AppDriver.touch(picker, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, new int[] {0, 1}, c[0] - 60, c[1], c[0], c[1] - 20);
        AppDriver.touch(picker, MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, new int[] {0, 1, 2}, c[0] - 60, c[1], c[0], c[1] - 20, c[0], c[1] + 20);
        // No index bits means index 0: the first finger lifts and leaves the other two for the
        // pinch.
        AppDriver.touch(picker, MotionEvent.ACTION_POINTER_UP, down, new int[] {0, 1, 2}, c[0] - 60, c[1], c[0], c[1] - 20, c[0], c[1] + 20);
        // d runs 20, 25, 30, 35, 40, so the remaining fingers spread from 40 to 80 px apart. The
        // red count must more than double.
        for (int d = 20; d <= 40; d += 5) {
            AppDriver.run(picker, 20);
            AppDriver.touch(picker, MotionEvent.ACTION_MOVE, down, new int[] {1, 2}, c[0], c[1] - d, c[0], c[1] + d);
        }
        AppDriver.touch(picker, MotionEvent.ACTION_POINTER_UP, down, new int[] {1, 2}, c[0], c[1] - 40, c[0], c[1] + 40);
        AppDriver.touch(picker, MotionEvent.ACTION_UP, down, new int[] {2}, c[0], c[1] + 40);
        AppDriver.run(picker, 200);
        int spread = countRed(AppDriver.draw(picker));
        assertTrue(twice + " -> " + spread, spread > twice * 2);
    }

    /** A device whose heap is mostly in use: thumbnails no view shows are freed, the others still load. */
    @Test
    public void pickerShowsThumbnailsWhenMemoryIsShort() throws Exception {
        // A 16 MB heap class instead of startPicker's default, so the cache frees unshown
        // thumbnails as new ones load. Shown thumbnails must still appear.
        ImagePickerActivity picker = startPicker(null, 16);
        assertEquals(Color.RED, centerColor(picker, cell(picker, R.id.gridviewAlbums, 0).findViewById(R.id.albumFirstImage)));
        assertEquals(Color.GREEN, centerColor(picker, cell(picker, R.id.gridviewAlbums, 1).findViewById(R.id.albumFirstImage)));
        tap(picker, cell(picker, R.id.gridviewAlbums, 0));
        AppDriver.run(picker, 1000);
        assertEquals(Color.RED, centerColor(picker, cell(picker, R.id.gridviewImages, 0)));
        assertEquals(Color.BLUE, centerColor(picker, cell(picker, R.id.gridviewImages, 1)));
    }

    @Test
    public void pickerRemembersLastAlbumAndBackLeaves() throws Exception {
        ImagePickerActivity picker = pickFirstOfTrips();
        assertEquals(Uri.fromFile(city), shadowOf(picker).getResultIntent().getData());

        // A new picker opens on the album picked last time, Trips, with city first.
        picker = startPicker(null);
        assertEquals("Trips", ((TextView) picker.findViewById(R.id.txtHeader)).getText().toString());
        assertEquals(Color.GREEN, centerColor(picker, cell(picker, R.id.gridviewImages, 0)));
        // Back from an album returns to the albums list rather than leaving the activity.
        picker.onBackPressed();
        AppDriver.run(picker, 1000);
        assertEquals("Albums", ((TextView) picker.findViewById(R.id.txtHeader)).getText().toString());
        tap(picker, cell(picker, R.id.gridviewAlbums, 1));
        AppDriver.run(picker, 1000);
        assertEquals("Trips", ((TextView) picker.findViewById(R.id.txtHeader)).getText().toString());
        // Cancel, unlike back, ends the picker with RESULT_CANCELED.
        tap(picker, picker.findViewById(R.id.btnCancel));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void rememberedAlbumWithoutImagesLeftShowsAlbums() throws Exception {
        ImagePickerActivity picker = pickFirstOfTrips();
        // Deleting city leaves Trips with no images, so the remembered album cannot be shown and
        // the picker must open on the albums list.
        assertTrue(city.delete());

        picker = startPicker(null);
        assertEquals("Albums", ((TextView) picker.findViewById(R.id.txtHeader)).getText().toString());
        assertEquals("Camera", ((TextView) cell(picker, R.id.gridviewAlbums, 0).findViewById(R.id.albumName)).getText().toString());
    }

    @Test
    public void brokenFilesShowTheirErrors() throws Exception {
        ActivityController<MainActivity> c = startMain(AppDriver.launcherIntent());
        File dir = beach.getParentFile();
        File missing = new File(dir, "missing.jpg");
        File garbage = new File(dir, "garbage.jpg");
        Files.write(garbage.toPath(), "not an image at all".getBytes());
        File truncated = new File(dir, "truncated.png");
        // The first 60 bytes of a valid PNG: the expected message differs from garbage's missing
        // mime type, and ends in a decode error.
        Files.write(truncated.toPath(), Arrays.copyOf(Files.readAllBytes(tall.toPath()), 60));

        view(c, missing);
        // Each message is the app's exact toast text for that failure.
        assertEquals("InvalidImagePathException: path = null", ShadowToast.getTextOfLatestToast());
        view(c, garbage);
        assertEquals("Image mime type is NULL", ShadowToast.getTextOfLatestToast());
        view(c, truncated);
        assertEquals("Decode bitmap exception", ShadowToast.getTextOfLatestToast());
        assertFalse(c.get().isImageLoaded());
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------

    private static File image(File file, int width, int height, int color, long time) throws Exception {
        // writeImage returns the file, and its modification time is then set; that time decides
        // order in the picker's grids.
        AppDriver.writeImage(file, width, height, color).setLastModified(time);
        return file;
    }

    private static ActivityController<MainActivity> startMain(Intent intent) {
        // setClass keeps the action, data and extras but routes the intent to MainActivity. setup
        // runs the activity through create, start and resume.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent.setClass(AppDriver.app(), MainActivity.class)).setup();
        AppDriver.run(c.get(), 1000);
        return c;
    }

    private static void view(ActivityController<MainActivity> c, File file) {
        int toasts = ShadowToast.shownToastCount();
        // The wait below ends on the first toast after this call, since each broken file ends in
        // one.
        c.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "image/*"));
        AppDriver.until(c.get(), () -> ShadowToast.shownToastCount() != toasts);
    }

    /** Lets the image load (a worker decodes it, the GL thread takes its tiles), then checks the editor. */
    private static void assertEditorShows(MainActivity a, File file, int width, int height) {
        // Waiting on the path as well as isImageLoaded stops an image loaded earlier from ending
        // the wait too soon.
        AppDriver.until(a, () -> a.isImageLoaded() && a.getCurrentImageInfo().getImagePath().equals(file.getPath()));
        AppDriver.run(a, 500);
        assertEquals(file.getPath(), a.getCurrentImageInfo().getImagePath());
        assertTrue(a.isImageLoaded());
        assertEquals(width, a.getImageWidth());
        assertEquals(height, a.getImageHeight());
        assertEquals(1, a.getActiveMenu());
        assertNotNull(a.getMainToolMenu());
        assertEquals(View.VISIBLE, ((View) a.findViewById(R.id.glViewEditor).getParent()).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.view_main_menu).getVisibility());
    }

    /**
     * Plays the system's part for the picker: resolves the gallery intent the app sent (or, with no
     * sender, a gallery intent as another app would send) and starts the activity that answers it.
     */
    private static ImagePickerActivity startPicker(Activity from) {
        // Robolectric reports a 16 MB heap class, far below what the test JVM uses; the cache
        // manager would then free every thumbnail that no view shows at each new one.
        return startPicker(from, 1 << 16);
    }

    /** As startPicker(from), on a device whose heap class is that many MB. */
    private static ImagePickerActivity startPicker(Activity from, int memoryClass) {
        Intent intent = from == null ? new Intent(Intent.ACTION_GET_CONTENT).setType("image/*") : shadowOf(from).peekNextStartedActivityForResult().intent;
        if (from != null) {
            assertEquals(301, shadowOf(from).peekNextStartedActivityForResult().requestCode);
        }
        // resolveActivity must choose ImagePickerActivity, which checks that its manifest filter
        // answers the intent.
        ResolveInfo info = AppDriver.app().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(ImagePickerActivity.class.getName(), info.activityInfo.name);
        ActivityController<ImagePickerActivity> c = Robolectric.buildActivity(ImagePickerActivity.class,
                new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name));
        // The memory class is set before setup so onCreate already sees it. The default 1 << 16 is
        // 65536 MB.
        shadowOf((ActivityManager) c.get().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(memoryClass);
        c.setup();
        AppDriver.run(c.get(), 1500);
        return c.get();
    }

    /** The camera: writes a JPEG where the capture intent asks for it, returns that intent. */
    private static Intent takePhoto(Activity from, int width, int height) throws Exception {
        // Takes the capture intent off the started list and requires request code 302 and the
        // capture action.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(302, started.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is yellow, is stamped with the current time, and lands at the EXTRA_OUTPUT
        // path the app chose.
        image(new File(out.getPath()), width, height, Color.YELLOW, System.currentTimeMillis());
        return started.intent;
    }


    /** The picker returns from a thread of its own, and recycles its thumbnails: it is not drawn again. */
    /** A new picker, whose first image of the second album (Trips) is tapped. */
    private static ImagePickerActivity pickFirstOfTrips() throws InterruptedException {
        // Album 1 is Trips; its only image, city, is cell 0.
        ImagePickerActivity picker = startPicker(null);
        tap(picker, cell(picker, R.id.gridviewAlbums, 1));
        AppDriver.run(picker, 1000);
        tap(picker, cell(picker, R.id.gridviewImages, 0));
        waitFinished(picker);
        return picker;
    }

    private static void waitFinished(Activity a) throws InterruptedException {
        // At most 500 rounds of a 10 ms real sleep plus 20 ms of looper time: about 5 s of wall
        // time. The picker finishes from its own thread, so real time has to pass too.
        for (int i = 0; i < 500 && !a.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(a.isFinishing());
    }

    /** Opens the album and shows its images big, one a page. */
    private static ViewPager preview(ImagePickerActivity picker, int album) {
        tap(picker, cell(picker, R.id.gridviewAlbums, album));
        AppDriver.run(picker, 1000);
        tap(picker, picker.findViewById(R.id.btnBigThumbs));
        AppDriver.run(picker, 1000);
        return picker.findViewById(R.id.pagerThumbsPreview);
    }

    /** Waits for the grid's cell: the picker finds albums on a thread of its own. */
    private static View cell(Activity a, int grid, int index) {
        GridView view = a.findViewById(grid);
        // Polls until the grid has laid out that child; before then getChildAt returns null.
        AppDriver.until(a, () -> view.getChildAt(index) != null);
        return view.getChildAt(index);
    }

    /** Waits for the thumbnail, which a thread of the picker decodes. */
    private static int centerColor(Activity a, View v) {
        // Any drawable that is not yet a BitmapDrawable means the thumbnail is still loading.
        AppDriver.until(a, () -> ((ImageView) v).getDrawable() instanceof BitmapDrawable);
        Bitmap bmp = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
        return pure(bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2));
    }

    /** The pure colour nearest to p, as JPEG shifts colours slightly. */
    private static int pure(int p) {
        // Example: a JPEG pixel of (250, 8, 3) rounds to (255, 0, 0), pure red. A channel at 127
        // rounds to 0, one at 128 to 255.
        return Color.rgb(Math.round(Color.red(p) / 255f) * 255, Math.round(Color.green(p) / 255f) * 255, Math.round(Color.blue(p) / 255f) * 255);
    }

    /** Some image in the view shows a bitmap of that size. */
    private static boolean showsBitmap(View v, int width, int height) {
        // Depth first: an ImageView answers for itself, and a ViewGroup answers if any child does.
        if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
            return bmp.getWidth() == width && bmp.getHeight() == height;
        }
        // The instanceof test in the loop condition keeps the cast from running on a plain View.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (showsBitmap(((ViewGroup) v).getChildAt(i), width, height)) {
                return true;
            }
        }
        return false;
    }

    private static int countRed(Bitmap bmp) {
        int n = 0;
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                // Counts pixels whose rounded colour is pure red, so JPEG noise near red still
                // counts.
                n += pure(bmp.getPixel(x, y)) == Color.RED ? 1 : 0;
            }
        }
        return n;
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    // A finger on the screen: events go into the window, as the touch screen sends them (AppDriver.touch).

    private static float[] center(View v) {
        int[] at = new int[2];
        // Window coordinates, because AppDriver.touch sends events into the window rather than to
        // the view.
        v.getLocationInWindow(at);
        return new float[] {at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    private static void press(Activity a, View v, long millis) {
        float[] at = center(v);
        long down = SystemClock.uptimeMillis();
        AppDriver.touch(a, MotionEvent.ACTION_DOWN, down, at);
        // Looper time between down and up sets the press length: tap uses 40 ms, and the
        // context-menu test uses 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppDriver.touch(a, MotionEvent.ACTION_UP, down, at);
    }

    /** Not drawn after: a tap may end the picker, which recycles the thumbnails it shows. */
    private static void tap(Activity a, View v) {
        press(a, v, 40);
        // Idles 400 ms after the up so work posted by the click runs before the caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Two fingers moving vertically, from the given distance above and below the centre to the other. */
    private static void pinch(Activity a, View v, int from, int to) {
        float[] c = center(v);
        long down = SystemClock.uptimeMillis();
        // The first finger goes down above the centre, and the second below it.
        AppDriver.touch(a, MotionEvent.ACTION_DOWN, down, c[0], c[1] - from);
        AppDriver.touch(a, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, c[0], c[1] - from, c[0], c[1] + from);
        for (int i = 0; i <= 4; i++) {
            // Integer steps: from 40 to 80 give 40, 50, 60, 70, 80, so the last move lands exactly
            // on to.
            int d = from + (to - from) * i / 4;
            AppDriver.run(a, 20);
            AppDriver.touch(a, MotionEvent.ACTION_MOVE, down, c[0], c[1] - d, c[0], c[1] + d);
        }
        // The second finger (index 1) lifts first, then the first finger ends the gesture.
        AppDriver.touch(a, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, c[0], c[1] - to, c[0], c[1] + to);
        AppDriver.touch(a, MotionEvent.ACTION_UP, down, c[0], c[1] - to);
        AppDriver.run(a, 200);
    }
}
