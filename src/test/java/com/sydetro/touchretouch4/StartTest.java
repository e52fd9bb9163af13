/*
 * Robolectric tests of MainActivity's start: the first screen and its intro timing, the storage
 * permission request and its outcomes, the welcome screen on a first start, the first-screen
 * buttons and their 500 ms debounce, sending logs, and the open, continue and clear launcher
 * shortcuts at a cold start and through newIntent. setUp calls AppDriver.newProcess before each
 * test. started grants storage, launches and runs 2000 ms so the intro is over; returningUser
 * stores need_show_welcome as false so WelcomeActivity is not opened. savedSession opens a photo
 * and backs out twice to leave a saved session, then begins a new process for the test's own
 * start.
 */
package com.sydetro.touchretouch4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.commerce.Market;
import com.sydetro.photoeditor.enums.EBuildType;
import com.sydetro.touchretouch4.CustomViews.CircleContainer2;
import com.sydetro.touchretouch4.CustomViews.FirstScreenView;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Issue 6: starting the app, its first screen, the storage permission and the launcher shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        // Each test starts from a new process, so settings and sessions left by an earlier test's
        // start are read afresh.
        AppDriver.newProcess();
    }

    private static ActivityController<MainActivity> launch(Intent intent) {
        return AppDriver.launch(MainActivity.class, intent);
    }

    /** Started with storage granted and run past the intro. */
    private static MainActivity started(Intent intent) {
        AppDriver.grantPermissions();
        MainActivity a = launch(intent).get();
        // 2000 ms is past the intro: the intro test below finds every first-screen button visible
        // after that time.
        AppDriver.run(a, 2000);
        return a;
    }

    private static void returningUser() {
        Settings.setBooleanPreference(AppDriver.app(), "need_show_welcome", false);
        // commit stores the preference, so the next start reads the returning-user setting.
        Settings.commit();
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static Intent viewPhoto() throws Exception {
        // A 320x240 PNG in the app's files directory, handed over as another app would view it.
        return AppDriver.viewIntent(AppDriver.writeImage(new File(AppDriver.app().getFilesDir(), "photo.png"), 320, 240, Color.rgb(40, 120, 200)));
    }

    /** A photo opened from another app, then Back twice: the app ends with the session saved. */
    private static void savedSession() throws Exception {
        // The photo opens in the editor; the first Back goes to the first screen and the second
        // leaves the app.
        MainActivity a = started(viewPhoto());
        AppDriver.back(a, 600);
        AppDriver.back(a, 600);
        assertTrue(a.isFinishing());
        // A new process is begun so the caller's start sees only the session saved on disk.
        AppDriver.newProcess();
    }

    private static Intent assertGalleryPick(Activity a) {
        // Takes the next activity started for a result, which must be the gallery pick with
        // request code 301.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(301, pick.requestCode);
        return pick.intent;
    }

    @Test
    public void launcherStartSetsUpTheFirstScreenAndTheOpenShortcut() {
        AppDriver.grantPermissions();
        MainActivity a = launch(AppDriver.launcherIntent()).get();
        // Market.getTarget being set shows the launch started the commerce setup.
        assertNotNull(Market.getTarget());
        assertEquals(View.VISIBLE, visibility(a, R.id.view_main_menu));
        assertTrue(a.findViewById(R.id.circleContainer) instanceof FirstScreenView);
        // With storage already granted the app asks for no permission.
        assertNull(shadowOf(a).getLastRequestedPermission());
        // OPEN_GALLERY defaults to false here, so a missing extra fails the check.
        assertTrue(AppDriver.shortcut(TR4ShortcutManager.OPEN_ID).getBooleanExtra(TR4ShortcutManager.OPEN_GALLERY, false));
    }

    @Test
    public void withoutStorageItAsksThenGoesOnWhenGrantedAndFinishesWhenDenied() throws Exception {
        // No grantPermissions here, so the view intent triggers the storage request.
        MainActivity a = launch(viewPhoto()).get();
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        // The image waits for the permission answer before loading.
        assertFalse(a.isImageLoaded());
        // an interrupted request asks again
        AppDriver.permissionResult(a, ask.requestCode, null, null);
        assertNotSame(ask, shadowOf(a).getLastRequestedPermission());
        AppDriver.grantPermissions();
        // Granted: the image that waited for the permission now loads and the activity stays open.
        AppDriver.permissionResult(a, ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        AppDriver.until(a, a::isImageLoaded);
        AppDriver.run(a, 1000);
        assertTrue(a.isImageLoaded());
        assertFalse(a.isFinishing());

        // Storage is denied on the application shadow so the next launch asks and receives a
        // denial.
        shadowOf(AppDriver.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity denied = launch(AppDriver.launcherIntent()).get();
        ask = shadowOf(denied).getLastRequestedPermission();
        AppDriver.permissionResult(denied, ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // A denied request finishes the activity.
        assertTrue(denied.isFinishing());
    }

    @Test
    public void introShowsTheButtonsAndLogoOnceTheSurfaceHasItsSize() {
        AppDriver.grantPermissions();
        MainActivity a = launch(AppDriver.launcherIntent()).get();
        // Before any time passes the buttons are hidden, since the intro shows them.
        assertEquals(View.GONE, visibility(a, R.id.btnImport));
        AppDriver.run(a, 2000);
        for (int id : new int[] {R.id.btnImport, R.id.btnTutorials, R.id.btnInfo, R.id.productLogo}) {
            assertEquals(View.VISIBLE, visibility(a, id));
        }
        // no image and no last session: no Continue
        assertEquals(View.INVISIBLE, visibility(a, R.id.btnFSCustom));
    }

    @Test
    public void introStepsDueWhileNoFrameIsDrawnStillShowTheButtonsAndWelcome() {
        AppDriver.grantPermissions();
        MainActivity a = launch(AppDriver.launcherIntent()).get();
        // startup jank: the clock passes the intro's steps before the next frame is drawn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        AppDriver.run(a, 100);
        assertEquals(View.VISIBLE, visibility(a, R.id.btnImport));
        assertEquals(View.VISIBLE, visibility(a, R.id.btnTutorials));
        // The welcome screen still opens, since this test never marked the user as returning.
        assertEquals(WelcomeActivity.class.getName(), AppDriver.nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void circleContainer2PlaysItsIntroWhenItsWindowFirstGetsFocus() {
        // A plain Activity hosts CircleContainer2 on its own, apart from MainActivity.
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        CircleContainer2 circles = new CircleContainer2(c.get());
        c.get().setContentView(circles);
        View albums = circles.findViewById(R.id.btnImport);
        // the buttons wait for the intro, which draws them first
        assertEquals(View.GONE, albums.getVisibility());
        // Window focus is what starts the intro; 3000 ms then lets it finish.
        c.windowFocusChanged(true);
        AppDriver.run(c.get(), 3000);
        assertEquals(View.VISIBLE, albums.getVisibility());
    }

    @Test
    public void firstStartOpensWelcomeAtTheEndOfTheIntro() {
        AppDriver.grantPermissions();
        MainActivity a = launch(AppDriver.launcherIntent()).get();
        // Nothing opens before the intro ends.
        assertNull(AppDriver.nextStarted(a));
        AppDriver.run(a, 2000);
        Intent welcome = AppDriver.nextStarted(a);
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // ShowTopPanel defaults to true here, so the check passes only if the extra is present and
        // false.
        assertFalse(welcome.getBooleanExtra("ShowTopPanel", true));

        AppDriver.newProcess();
        returningUser();
        // A returning user gets no welcome screen.
        assertNull(AppDriver.nextStarted(started(AppDriver.launcherIntent())));
    }

    @Test
    public void buttonsOpenTheGalleryPickTutorialsAndInfo() {
        returningUser();
        MainActivity a = started(AppDriver.launcherIntent());
        AppDriver.tap(a, a.findViewById(R.id.btnImport));
        Intent pick = assertGalleryPick(a);
        // The screen locks while the gallery pick is open.
        assertTrue(a.isScreenLocked());
        // the pick cancelled: the screen is unlocked again
        shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
        AppDriver.run(a, 100);
        assertFalse(a.isScreenLocked());

        AppDriver.tap(a, a.findViewById(R.id.btnTutorials));
        assertEquals(TutorialsActivity.class.getName(), AppDriver.nextStarted(a).getComponent().getClassName());
        AppDriver.tap(a, a.findViewById(R.id.btnInfo));
        assertEquals(AboutUsActivity.class.getName(), AppDriver.nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void sendLogsHandsTheLogFileToTheMailAppAsContentItCanRead() throws Exception {
        returningUser();
        // Loading the class first means the SEND_LOGS build type set next is not replaced by that
        // static start.
        Class.forName(MainActivity.class.getName()); // its static start sets the build type first
        // The stored app name is read so it can be passed back unchanged when switching build
        // types.
        String app_name = ReflectionHelpers.getStaticField(SystemOperations.class, "m_app_name");
        SystemOperations.setApplication(app_name, EBuildType.SEND_LOGS);
        try {
            SystemOperations.e("a line for the developers");
            MainActivity a = started(AppDriver.launcherIntent());
            AppDriver.tap(a, a.findViewById(R.id.btnSendLogs));
            // The started intent wraps the send intent in EXTRA_INTENT; the log file travels as
            // its EXTRA_STREAM.
            Intent send = AppDriver.nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
            Uri log = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // A content Uri is what lets the mail app read a file in the app's private storage.
            assertEquals("content", log.getScheme());
            // Reading it back through the app's ContentResolver proves the Uri resolves to the log
            // holding the line written above.
            try (InputStream in = AppDriver.app().getContentResolver().openInputStream(log)) {
                assertTrue(new String(in.readAllBytes(), "UTF-8").contains("a line for the developers"));
            }
        } finally {
            // SHOW_LOGS is set back even when an assertion fails.
            SystemOperations.setApplication(app_name, EBuildType.SHOW_LOGS);
        }
    }

    @Test
    public void aSecondTapWithin500msIsDropped() {
        returningUser();
        MainActivity a = started(AppDriver.launcherIntent());
        View tutorials = a.findViewById(R.id.btnTutorials);
        // 600 ms more moves the clock past the 500 ms window, so the first click counts.
        AppDriver.run(a, 600);
        tutorials.performClick();
        // The second click happens at the same clock time as the first and is dropped, so only one
        // activity starts.
        tutorials.performClick();
        assertNotNull(AppDriver.nextStarted(a));
        assertNull(AppDriver.nextStarted(a));
    }

    @Test
    public void backLeavesTheAppAfterSavingTheLoadedImagesSession() throws Exception {
        returningUser();
        MainActivity a = started(viewPhoto());
        assertTrue(a.isImageLoaded());
        // Back from the editor shows the first screen while the image stays loaded.
        AppDriver.back(a, 600);
        assertEquals(View.VISIBLE, visibility(a, R.id.view_main_menu));
        // Continue, with the image loaded, goes back to the editor
        AppDriver.tap(a, ReflectionHelpers.getField(a.findViewById(R.id.btnFSCustom), "m_btn_main"));
        assertEquals(View.GONE, visibility(a, R.id.view_main_menu));
        AppDriver.back(a, 600);
        AppDriver.back(a, 600);
        assertTrue(a.isFinishing());

        AppDriver.newProcess();
        // In a new process, Continue is offered because the session was saved when the app was
        // left.
        assertEquals(View.VISIBLE, visibility(started(AppDriver.launcherIntent()), R.id.btnFSCustom));
    }

    @Test
    public void continueInTheGearPanelRestoresTheLastSession() throws Exception {
        savedSession();
        returningUser();
        MainActivity a = started(AppDriver.launcherIntent());
        AppDriver.tap(a, a.findViewById(R.id.btnSettings));
        // The gear opens the panel, shown by btnCustomExp turning visible.
        assertEquals(View.VISIBLE, visibility(a, R.id.btnCustomExp));
        AppDriver.tap(a, a.findViewById(R.id.btnContinue));
        AppDriver.run(a, 1000);
        assertTrue(a.isImageLoaded());
        assertFalse(a.isScreenLocked());
        assertEquals(View.GONE, visibility(a, R.id.view_main_menu));
    }

    @Test
    public void clearEditsInTheGearPanelDropsTheSession() throws Exception {
        savedSession();
        returningUser();
        MainActivity a = started(AppDriver.launcherIntent());
        AppDriver.tap(a, a.findViewById(R.id.btnSettings));
        AppDriver.tap(a, a.findViewById(R.id.btnClearCache));
        // Clear edits hides Continue and removes the continue shortcut at once.
        assertEquals(View.INVISIBLE, visibility(a, R.id.btnFSCustom));
        assertNull(AppDriver.shortcut(TR4ShortcutManager.CONTINUE_ID));
        AppDriver.newProcess();
        // Still hidden after a restart, so the session was removed from disk too.
        assertEquals(View.INVISIBLE, visibility(started(AppDriver.launcherIntent()), R.id.btnFSCustom));
    }

    @Test
    public void openShortcutOpensTheGalleryPickAtAColdStartAndWhileRunning() {
        returningUser();
        Intent open = AppDriver.shortcut(TR4ShortcutManager.OPEN_ID);
        // No open shortcut exists before the app has started once.
        assertNull(open);
        MainActivity first = started(AppDriver.launcherIntent());
        // The first start publishes the open shortcut, which is then used for a cold start.
        open = AppDriver.shortcut(TR4ShortcutManager.OPEN_ID);
        AppDriver.back(first, 600);
        AppDriver.newProcess();
        assertGalleryPick(started(open));

        ActivityController<MainActivity> running = launch(AppDriver.launcherIntent());
        AppDriver.run(running.get(), 2000);
        // The same shortcut sent to an already running activity also opens the gallery pick.
        running.newIntent(open);
        AppDriver.run(running.get(), 100);
        assertGalleryPick(running.get());
    }

    @Test
    public void continueAndClearShortcutsWhileAnImageIsLoaded() throws Exception {
        returningUser();
        AppDriver.grantPermissions();
        ActivityController<MainActivity> c = launch(viewPhoto());
        MainActivity a = c.get();
        AppDriver.run(a, 2000);
        // With an image loaded, both the continue and the clear shortcuts exist.
        Intent cont = AppDriver.shortcut(TR4ShortcutManager.CONTINUE_ID);
        Intent clear = AppDriver.shortcut(TR4ShortcutManager.CLEAR_ID);
        AppDriver.back(a, 600);
        // From the first screen, the continue shortcut returns to the editor.
        c.newIntent(cont);
        AppDriver.run(a, 600);
        assertEquals(View.GONE, visibility(a, R.id.view_main_menu));
        c.newIntent(clear);
        // The clear shortcut unloads the image; the wait ends once it is gone.
        AppDriver.until(a, () -> !a.isImageLoaded());
        AppDriver.run(a, 600);
        assertEquals(View.VISIBLE, visibility(a, R.id.view_main_menu));
        assertEquals(View.INVISIBLE, visibility(a, R.id.btnFSCustom));
        assertFalse(a.isImageLoaded());
        assertNull(AppDriver.shortcut(TR4ShortcutManager.CONTINUE_ID));
        // Both session shortcuts are removed along with the session.
        assertNull(AppDriver.shortcut(TR4ShortcutManager.CLEAR_ID));
    }

    @Test
    public void continueShortcutWhileRunningRestoresTheLastSession() throws Exception {
        savedSession();
        returningUser();
        ActivityController<MainActivity> c = launch(AppDriver.launcherIntent());
        AppDriver.run(c.get(), 2000);
        // The continue shortcut reaches the running activity through newIntent and restores the
        // session saved by savedSession.
        c.newIntent(AppDriver.shortcut(TR4ShortcutManager.CONTINUE_ID));
        AppDriver.until(c.get(), c.get()::isImageLoaded);
        AppDriver.run(c.get(), 1000);
        assertTrue(c.get().isImageLoaded());
        assertEquals(View.GONE, visibility(c.get(), R.id.view_main_menu));
    }

    @Test
    public void continueShortcutAtAColdStartRestoresTheLastSession() throws Exception {
        savedSession();
        // A cold start from the continue shortcut goes straight to the editor, with the first
        // screen hidden.
        MainActivity a = started(AppDriver.shortcut(TR4ShortcutManager.CONTINUE_ID));
        AppDriver.until(a, a::isImageLoaded);
        AppDriver.run(a, 1000);
        assertTrue(a.isImageLoaded());
        assertEquals(View.GONE, visibility(a, R.id.view_main_menu));
    }

    @Test
    public void clearShortcutAtAColdStartDropsTheLastSession() throws Exception {
        savedSession();
        MainActivity a = started(AppDriver.shortcut(TR4ShortcutManager.CLEAR_ID));
        // Waits until the continue shortcut is gone, the sign that the session has been dropped,
        // then runs the intro out.
        AppDriver.until(a, () -> AppDriver.shortcut(TR4ShortcutManager.CONTINUE_ID) == null);
        AppDriver.run(a, 2000);
        assertEquals(View.VISIBLE, visibility(a, R.id.btnImport));
        // The first screen comes up with Continue INVISIBLE, as no session is left.
        assertEquals(View.INVISIBLE, visibility(a, R.id.btnFSCustom));
        assertNull(AppDriver.shortcut(TR4ShortcutManager.CONTINUE_ID));
    }
}
