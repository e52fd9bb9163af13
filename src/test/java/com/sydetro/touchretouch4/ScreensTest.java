/*
 * Robolectric tests drive the welcome pages, the tutorials and the Info screen through AppDriver
 * the way a user and the system would, then check views, stored preferences, started intents and
 * screenshots. Each test begins from the state a new process would have, with storage and camera
 * permissions granted. Robolectric does not run an activity that another one starts, so open and
 * launch read the intent the caller handed over and build the activity it names, giving it that
 * exact intent and its extras. Tests that need a tablet, a wide window or a rotation set
 * qualifiers with @Config, or append "+land" and call configurationChange.
 */
package com.sydetro.touchretouch4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetro.touchretouch4.CustomViews.ViewPagerWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Issue 11: the welcome pages, the tutorials and the Info screen, opened from the first screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Set by startApp; open and the tests that read nextStarted need it, so startApp must run
     * before them.
     */
    private MainActivity main;

    /**
     * Runs before each test: newProcess puts back the statics and engine history a fresh process
     * would have, so no state from an earlier test reaches this one.
     */
    @Before
    public void freshInstall() {
        AppDriver.newProcess();
        AppDriver.grantPermissions();
    }

    /** Starts the app and lets its intro play, as on a first start. */
    private void startApp() {
        main = AppDriver.start(MainActivity.class, AppDriver.launcherIntent());
        // Two seconds of driven time let the intro play out; after it the first-start Welcome
        // intent is waiting in nextStarted.
        AppDriver.run(main, 2000);
    }

    /** Clicks a first-screen button and builds the activity it started, as the system would. */
    private <T extends Activity> ActivityController<T> open(int button, Class<T> expected) throws Exception {
        // The loop has no body: each nextStarted call removes one queued intent, so this drains
        // the queue and the intent read after the click is the one that click started.
        while (AppDriver.nextStarted(main) != null) { }
        main.findViewById(button).performClick();
        AppDriver.run(main, 600);
        return launch(AppDriver.nextStarted(main), expected);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> launch(Intent intent, Class<T> expected) throws Exception {
        // A wrong target fails here, with both class names, rather than later when get() is cast
        // to T.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The class comes from the intent itself so the activity receives that very intent; setup
        // takes it through create, start and resume before 500 ms of driven time.
        ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        AppDriver.run(c.get(), 500);
        return c;
    }

    /**
     * Seven events over 120 ms: x starts at 90% of the view's width and drops 12% per step, so i =
     * 6 lifts the finger at 18%, a leftward drag of 72% of the width.
     */
    private static void swipeLeft(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = at[0] + v.getWidth() * (0.9f - 0.12f * i);
            // Event times step by 20 ms from the down time, so the pager sees a steady drag speed;
            // the 800 ms after the loop let the page settle.
            MotionEvent e = MotionEvent.obtain(t, t + 20 * i, action, x, y, 0);
            a.getWindow().getDecorView().dispatchTouchEvent(e);
            e.recycle();
        }
        AppDriver.run(a, 800);
    }

    private static boolean welcomeWillShow() {
        // Defaults to true, as on a fresh install, so false means a screen has stored that the
        // welcome pages were seen.
        return AppDriver.app().getSharedPreferences("InAppPrefs", 0).getBoolean("need_show_welcome", true);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** MediaPlayer.create plays a raw video through its file descriptor: the resource must be stored uncompressed, as an MP4. */
    private static void assertPlayableVideo(Activity a, Uri video) throws Exception {
        try (android.content.res.AssetFileDescriptor fd = a.getContentResolver().openAssetFileDescriptor(video, "r");
                java.io.InputStream in = fd.createInputStream()) {
            // ISO base media files start with a 4-byte box size and then the box type "ftyp", so
            // bytes 4 to 7 show the resource is an MP4.
            byte[] head = new byte[8];
            assertEquals(8, in.read(head));
            assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
        }
    }

    private static Intent intentFor(Class<?> cls) {
        return new Intent(AppDriver.app(), cls);
    }

    private static InformationWindowAdapter outer(Activity a) {
        // Welcome, Tutorials and Info all keep their pages in a pager with this id whose adapter
        // is an InformationWindowAdapter; the tests read its m_layouts and pages.
        return (InformationWindowAdapter) ((ViewPager) a.findViewById(R.id.infoViewPager)).getAdapter();
    }

    @Test
    public void welcomeOpensAfterTheIntroAndGetStartedClosesItForGood() throws Exception {
        startApp();
        Intent started = AppDriver.nextStarted(main);
        // The default passed is true, so a missing extra fails the check as well as a true one.
        assertFalse(started.getBooleanExtra(WelcomeActivity.SHOW_TOP_PANEL, true));
        WelcomeActivity w = launch(started, WelcomeActivity.class).get();

        assertEquals(View.GONE, w.findViewById(R.id.viewTop).getVisibility());
        assertTrue(text(w.findViewById(R.id.mainContainer), R.id.title).contains("retouch"));
        ViewPager inner = (ViewPager) w.findViewById(R.id.pagerWelcomeInner);
        ViewGroup dots = (ViewGroup) w.findViewById(R.id.pageController);
        // Three inner pages with one page dot each.
        assertEquals(3, inner.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        String[] titles = {"quick repair", "line removal", "one-touch editing"};
        // For each page the pager must already be on it with its dot selected; swipes happen only
        // after pages 0 and 1, so the loop ends on the last page.
        for (int page = 0; page < 3; page++) {
            View p = ((WelcomeAdapter.WelcomeInnerAdapter) inner.getAdapter()).getPage(page);
            assertEquals(page, inner.getCurrentItem());
            assertTrue(dots.getChildAt(page).isSelected());
            assertEquals(titles[page], text(p, R.id.msg1).toLowerCase());
            assertFalse(text(p, R.id.msg2).isEmpty());
            assertNotNull(((ImageView) p.findViewById(R.id.thumbnailView)).getDrawable());
            // The video view's tag holds the video's URI as a string.
            assertPlayableVideo(w, Uri.parse((String) p.findViewById(R.id.videoView).getTag()));
            AppDriver.screenshot(w, "welcome-page" + (page + 1));
            if (page < 2) swipeLeft(w, inner);
        }

        w.findViewById(R.id.btnGetStarted).performClick();
        AppDriver.run(w, 400);
        assertTrue(w.isFinishing());
        // Get Started both finishes the screen and stores that the welcome pages need not show
        // again.
        assertFalse(welcomeWillShow());
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void welcomeKeepsTheCallersTopPanelChoiceAndBackClosesItForGood() throws Exception {
        // Without the extra the window has its header and no Get Started; the header closes it.
        WelcomeActivity plain = launch(intentFor(WelcomeActivity.class), WelcomeActivity.class).get();
        // With no SHOW_TOP_PANEL extra the header is shown and Get Started is hidden.
        assertEquals(View.VISIBLE, plain.findViewById(R.id.viewTop).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.btnGetStarted).getVisibility());
        AppDriver.screenshot(plain, "welcome-with-header");
        plain.findViewById(R.id.viewHeader).performClick();
        AppDriver.run(plain, 400);
        assertTrue(plain.isFinishing());
        // Closing through the header also clears need_show_welcome.
        assertFalse(welcomeWillShow());

        // The first start's choice (no header, Get Started) outlives a rotation; Back closes it.
        AppDriver.app().getSharedPreferences("InAppPrefs", 0).edit().clear().commit();
        // Preferences were cleared just before, so need_show_welcome is back to its default true
        // and the last check of this test proves Back cleared it again.
        ActivityController<WelcomeActivity> c = launch(intentFor(WelcomeActivity.class).putExtra(WelcomeActivity.SHOW_TOP_PANEL, false), WelcomeActivity.class);
        // Appends landscape to the current tablet qualifiers; configurationChange then applies it,
        // and the activity is read from the controller again afterwards rather than kept from
        // before.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        // Runs the work the change posted before the 500 ms of driven time.
        shadowOf(Looper.getMainLooper()).idle();
        AppDriver.run(c.get(), 500);
        WelcomeActivity rotated = c.get();
        assertEquals(View.GONE, rotated.findViewById(R.id.viewTop).getVisibility());
        assertEquals(View.VISIBLE, rotated.findViewById(R.id.btnGetStarted).getVisibility());
        AppDriver.screenshot(rotated, "welcome-rotated");
        AppDriver.back(rotated, 400);
        assertTrue(rotated.isFinishing());
        assertFalse(welcomeWillShow());
    }

    @Test
    @Config(qualifiers = "w640dp-h320dp")
    public void wideMultiWindowUsesTheMwLayouts() throws Exception {
        // Built without setup so multi-window mode can be set on the shadow before create runs and
        // chooses layouts.
        ActivityController<WelcomeActivity> w = Robolectric.buildActivity(WelcomeActivity.class,
                intentFor(WelcomeActivity.class).putExtra(WelcomeActivity.SHOW_TOP_PANEL, false));
        shadowOf(w.get()).setInMultiWindowMode(true);
        w.setup();
        AppDriver.run(w.get(), 500);
        // Index 0 is the first page, the one the screen opens with.
        assertEquals(R.layout.activity_welcome_quick_mw, (int) outer(w.get()).m_layouts.get(0));
        ViewPager inner = (ViewPager) w.get().findViewById(R.id.pagerWelcomeInner);
        assertEquals(R.layout.view_welcome_page_mw, (int) ((InformationWindowAdapter) inner.getAdapter()).m_layouts.get(0));
        AppDriver.screenshot(w.get(), "welcome-wide");

        ActivityController<TutorialsActivity> t = Robolectric.buildActivity(TutorialsActivity.class, intentFor(TutorialsActivity.class));
        shadowOf(t.get()).setInMultiWindowMode(true);
        t.setup();
        AppDriver.run(t.get(), 500);
        assertEquals(R.layout.view_tutorials_main_quick_mw, (int) outer(t.get()).m_layouts.get(0));
        AppDriver.screenshot(t.get(), "tutorials-wide");
    }

    @Test
    public void tutorialsShowEachTutorialWithItsVideoAndSteps() throws Exception {
        startApp();
        TutorialsActivity t = open(R.id.btnTutorials, TutorialsActivity.class).get();
        AppDriver.screenshot(t, "tutorials-list");
        // buttons and videos are paired by index: entry i should play video i.
        int[] buttons = {R.id.btnRemoveObjects, R.id.btnRemoveLines, R.id.btnRemoveObjectsQuick, R.id.btnRemoveBlemishes, R.id.btnClone};
        String[] videos = {"remove_objects", "remove_lines", "remove_objects_quick", "remove_blemishes", "using_clone_stamp"};
        ViewPager pager = (ViewPager) t.findViewById(R.id.infoViewPager);
        // Each round opens a tutorial as page 1, checks it, opens Read More, then goes back
        // through the header to page 0.
        for (int i = 0; i < 5; i++) {
            View entry = t.findViewById(buttons[i]);
            assertEquals("tutorial " + (i + 1), text(entry, R.id.tutorial).toLowerCase());
            entry.performClick();
            AppDriver.run(t, 800);
            assertEquals(1, pager.getCurrentItem());
            View page = outer(t).getPage(1);
            assertEquals("tutorials", text(t.getWindow().getDecorView(), R.id.viewHeader).toLowerCase());
            assertNotNull(((ImageView) page.findViewById(R.id.thumbnailView)).getDrawable());
            Uri video = Uri.parse((String) page.findViewById(R.id.videoView).getTag());
            // The URI's last segment is the raw resource id; turning it into "raw/name" checks
            // which video it is without depending on the number itself.
            int raw = Integer.parseInt(video.getLastPathSegment());
            assertEquals("raw/" + videos[i], t.getResources().getResourceTypeName(raw) + "/" + t.getResources().getResourceEntryName(raw));
            assertPlayableVideo(t, video);
            assertEquals("step 1", text(page, R.id.step).toLowerCase());

            AppDriver.screenshot(t, "tutorial" + (i + 1));

            View readMore = page.findViewById(R.id.btnReadMore);
            readMore.performClick();
            AppDriver.run(t, 500);
            assertTrue(readMore.isSelected());
            assertEquals("back to video", text(readMore, R.id.title).toLowerCase());
            // A height above zero after 500 ms means the extra panel was laid out open.
            assertTrue(page.findViewById(R.id.panelMore).getHeight() > 0);
            AppDriver.screenshot(t, "tutorial" + (i + 1) + "-read-more");

            t.findViewById(R.id.viewHeader).performClick();
            AppDriver.run(t, 800);
            assertEquals(0, pager.getCurrentItem());
            // A count of 1 shows the tutorial page was removed, not just scrolled past.
            assertEquals(1, outer(t).getCount());
        }
        AppDriver.back(t, 400);
        assertTrue(t.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void rotationKeepsTheOpenTutorialAndItsReadMore() throws Exception {
        // Launched straight by intent on a tablet-sized screen, without the first screen.
        ActivityController<TutorialsActivity> c = launch(intentFor(TutorialsActivity.class), TutorialsActivity.class);
        c.get().findViewById(R.id.btnRemoveBlemishes).performClick();
        AppDriver.run(c.get(), 800);
        outer(c.get()).getPage(1).findViewById(R.id.btnReadMore).performClick();
        AppDriver.run(c.get(), 500);

        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
        AppDriver.run(c.get(), 800);
        TutorialsActivity t = c.get();
        assertEquals(1, ((ViewPager) t.findViewById(R.id.infoViewPager)).getCurrentItem());
        // After rotation page 1 is rebuilt with the same tutorial's layout, and its Read More
        // stays selected.
        assertEquals(R.layout.view_tutorials_remove_blemishes, (int) outer(t).m_layouts.get(1));
        assertTrue(outer(t).getPage(1).findViewById(R.id.btnReadMore).isSelected());
        AppDriver.screenshot(t, "tutorial-rotated");

        // Back on an open tutorial returns to the list at page 0 instead of finishing.
        AppDriver.back(t, 400);
        assertEquals(0, ((ViewPager) t.findViewById(R.id.infoViewPager)).getCurrentItem());
        assertFalse(t.isFinishing());
    }

    /** Pages pushed and dropped as the information windows do: each index keeps its own page, cached or not. */
    @Test
    public void informationPagesKeepTheirPlacesAsPagesComeAndGo() throws Exception {
        // A bare activity hosts a lone pager, so only the adapter's own page handling is tested.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(a);
        a.setContentView(pager);
        // The adapter starts with one page, so after the three addPage calls there are four, at
        // indices 0 to 3, and the last added is shown.
        InformationWindowAdapter pages = new InformationWindowAdapter(a, pager, R.layout.view_about_us);
        pager.setAdapter(pages);
        for (int layout : new int[] {R.layout.view_custom_dialog, R.layout.view_tool_progress_quick, R.layout.view_welcome_page}) {
            pages.addPage(layout);
            AppDriver.run(a, 800);
        }
        assertEquals(3, pager.getCurrentItem());
        // view_welcome_page is the one of these layouts with a videoView, so this proves the shown
        // page is the last added.
        assertNotNull(AppDriver.shownPage(pager).findViewById(R.id.videoView));

        // Pages are [about, dialog, progress, welcome]; deleting 3 leaves three, then deleting the
        // shown page 1 leaves [about, progress], with progress now at index 1.
        pager.setCurrentItem(1, false);
        AppDriver.run(a, 100);
        pages.deletePage(3);
        assertEquals(3, pages.getCount());
        pages.deletePage(1);
        AppDriver.run(a, 100);
        assertEquals(2, pages.getCount());
        // The pager stays on index 1, which now holds the page that was at index 2.
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(pages.getPage(1).findViewById(R.id.viewToolProgress));
        assertEquals(pages.getPage(1), AppDriver.shownPage(pager));
    }

    /** Clicks an Info entry and returns the intent it started. */
    private static Intent click(Activity info, int entry) {
        info.findViewById(entry).performClick();
        // 100 ms let the click's work run; the return value is the one intent it queued, or null.
        AppDriver.run(info, 100);
        return AppDriver.nextStarted(info);
    }

    private static void assertView(String url, Intent started) {
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }

    private static void assertMail(String subject, Intent started) {
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals("mailto:", started.getDataString());
        // Only the first address in EXTRA_EMAIL is checked.
        assertEquals("support@appmaker.example", started.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(started.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(subject));
    }

    @Test
    public void tutorialsPagerAnimatedScrollGlidesToItsTarget() throws Exception {
        TutorialsActivity t = launch(intentFor(TutorialsActivity.class), TutorialsActivity.class).get();
        ViewPagerWrapper pager = (ViewPagerWrapper) t.findViewById(R.id.infoViewPager);
        // The call starts a glide rather than a jump: scrollX is still 0 right after it and
        // reaches one page width only once time has run.
        pager.animatedScrollTo(pager.getWidth(), 0);
        assertEquals(0, pager.getScrollX());
        AppDriver.run(t, 1000);
        assertEquals(pager.getWidth(), pager.getScrollX());
    }

    @Test
    public void infoEntriesStartWhatTheirActionsStart() throws Exception {
        startApp();
        // A mail activity registered for SENDTO with a mailto scheme gives the two mail entries an
        // app to start; the next test has none and gets a dialog instead.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(AppDriver.app().getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(AppDriver.app().getPackageManager()).addIntentFilterForActivity(mail, mailto);
        AboutUsActivity info = open(R.id.btnInfo, AboutUsActivity.class).get();
        AppDriver.screenshot(info, "info");
        assertEquals("info", text(info.findViewById(R.id.viewTop), R.id.title).toLowerCase());

        String pkg = info.getPackageName();
        // The store links are built from the package name, so they are checked against it.
        assertView("market://details?id=" + pkg, click(info, R.id.btnRateUs));
        Intent report = click(info, R.id.btnReportProblem);
        assertMail("Photo Eraser Android support", report);
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains("Device platform: Android"));
        assertMail("Suggest a feature", click(info, R.id.btnSuggestFeature));
        Intent tell = click(info, R.id.btnTellAFriend);
        assertEquals(Intent.ACTION_SEND, tell.getAction());
        assertEquals("text/plain", tell.getType());
        assertTrue(tell.getStringExtra(Intent.EXTRA_TEXT).startsWith("I retouch my photos with this app for Android. Check it out: https://play.google.com/store/apps/details?id=" + pkg + " http"));
        assertView("https://fb.me/samplepage", click(info, R.id.btnFacebook));
        assertView("https://twitter.com/sampleapp", click(info, R.id.btnTwitter));
        assertView("https://www.instagram.com/sampleapp", click(info, R.id.btnInstagram));
        assertView("http://www.appmaker.example", click(info, R.id.btnWebsite));
        assertView("market://search?q=pub:AppMaker", click(info, R.id.btnMoreApps));
        // Null here means each click above started exactly one activity, with nothing left over.
        assertNull(AppDriver.nextStarted(info));

        AppDriver.back(info, 400);
        assertTrue(info.isFinishing());
    }

    @Test
    public void infoWithoutAMailAppSaysSoInADialog() throws Exception {
        startApp();
        AboutUsActivity info = open(R.id.btnInfo, AboutUsActivity.class).get();
        // No mail activity is registered in this test, so neither mail entry starts anything.
        for (int entry : new int[] {R.id.btnReportProblem, R.id.btnSuggestFeature}) {
            info.findViewById(entry).performClick();
            AppDriver.run(info, 300);
            assertNull(AppDriver.nextStarted(info));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("No email program installed. You can reach us at support@appmaker.example.", text(dialog.getWindow().getDecorView(), R.id.message));
            assertEquals("OK", text(dialog.getWindow().getDecorView(), R.id.txtApply));
            // This overload draws the dialog's own window, dimmed behind if its flags say so, over
            // the Info screen.
            AppDriver.screenshot(info, dialog, "info-no-mail");
            // OK must close the dialog before the next entry, so that entry's dialog is the only
            // one showing.
            dialog.findViewById(R.id.btnApply).performClick();
            AppDriver.run(info, 300);
            assertFalse(dialog.isShowing());
        }
    }
}
