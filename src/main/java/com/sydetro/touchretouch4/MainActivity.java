/*
 * Runs the photo editor's main screen, which holds a start menu, an OpenGL editor surface, tool
 * menus and a lock overlay that blocks touches. A static block configures SystemOperations and the
 * market once, before any instance exists. onCreate builds the views. Once storage write
 * permission is granted, either at once or later through onRequestPermissionsResult,
 * performPermissionDependentInitActions handles launcher shortcut extras or an image shared in the
 * launch intent. Two shortcut flows poll on worker threads until the GL surface exists and then
 * return to the UI thread. The renderer callbacks load shader binaries, set margins, build the
 * tool menu and draw blurred panels behind menus on each frame, while picked or restored images go
 * through onImageLoaded, which hides the start menu and adds extra shortcuts.
 */
package com.sydetro.touchretouch4;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.sydetro.photoeditor.ImageFileInfo;
import com.sydetro.photoeditor.ImageOptions;
import com.sydetro.photoeditor.ImagePicker;
import com.sydetro.photoeditor.OnPickImageListener;
import com.sydetro.photoeditor.PEAValue;
import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.UndoDataManager;
import com.sydetro.photoeditor.commerce.EMarkets;
import com.sydetro.photoeditor.commerce.Market;
import com.sydetro.photoeditor.enums.EActiveMenu;
import com.sydetro.photoeditor.enums.PEAction;
import com.sydetro.photoeditor.utils.ActivityResolver;
import com.sydetro.photoeditor.utils.PermissionManager;
import com.sydetro.touchretouch4.UIMenus.MainToolMenu;
import com.sydetro.touchretouch4.UIMenus.PhotoEditorActivity;
import com.sydetro.touchretouch4.UIMenus.UIMenu;
import com.sydetro.touchretouch4.help.ToolHintsManager;

import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import junit.framework.Assert;

@SuppressWarnings({"ResultOfMethodCallIgnored", "UnusedReturnValue"})
public class MainActivity extends PhotoEditorActivity implements OnPickImageListener, GLSurfaceView.Renderer, View.OnClickListener, View.OnTouchListener {

    static {
        // The static block runs once, when the class loads, so the application name and the number
        // 2 are registered before onCreate or any renderer callback calls into SystemOperations.
        SystemOperations.setApplication("TouchRetouch", 2);

        // The library is loaded in the same static block, so it is in place before any instance
        // method uses SystemOperations or TouchRetouch4Lib.
        SystemOperations.loadLibrary();

        // Selects the market that the commerce classes use, also once per class load.
        Market.set(EMarkets.GOOGLE);
    }

    // Container for the main tool menu, handed out through getMainToolMenuRoot.
    private ViewGroup m_tools_main_menu_root;
    // Container for the active tool's menu, returned to the base class through getToolMenuRoot.
    private ViewGroup m_tool_menu_root;
    // Start menu built around view_main_menu. init replaces it with a new instance, and init runs
    // again when the smallest screen side changes.
    protected MainMenu m_main_menu;
    // Overlay that consumes every touch in onTouch. Its visibility is also the lock state that
    // isScreenLocked reports.
    private View m_lock_screen;
    // Editor surface. Its parent view is the view that showEditor and hideEditor animate.
    private GLSurfaceView m_gl_view;
    private Dialog m_dialog;
    // Locale captured by init. onConfigurationChanged compares it with the new configuration's
    // first locale to detect a language change.
    private Locale m_current_locale;
    // Smallest screen side in dp. init computes it as min(widthPixels, heightPixels) / density, so
    // 1080x1920 at density 3 gives 360. onConfigurationChanged compares it with min(screenWidthDp,
    // screenHeightDp).
    private int m_smallest_screen_width;
    // Set by onNewIntent and never cleared in this class. It lets onNewShortCutIntent tell a
    // relaunch of the running activity from a cold start.
    private boolean m_on_new_intent;
    // True when the launch was handled as a shortcut or a shared image. It stops
    // playStartAnimation from animating, and it makes onImagePicked defer the tool menu
    // notification.
    private boolean m_started_via_share;
    // Set by onImagePicked when no tool menu exists yet or the launch came via share. It is read
    // through checkIsNewImageLoaded.
    protected boolean m_is_new_image_loaded;

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The d() calls mark progress through startup: before super, after super, and after the
        // layout is set.
        SystemOperations.d("onCreate 1");
        super.onCreate(savedInstanceState);
        SystemOperations.d("onCreate 2");

        // The layout is chosen by whether navigation bar auto-hide is enabled. Both layouts must
        // provide every id that init looks up.
        setContentView(SystemOperations.isNavigationBarAutoHideEnabled() ? R.layout.activity_main_navigation_hider : R.layout.activity_main);

        SystemOperations.d("onCreate 3");

        // init has to run before the permission branch, because both branches below use
        // m_main_menu and the views it finds.
        init();

        // Without storage permission, only the request is sent here. The remaining startup then
        // happens in onRequestPermissionsResult, which either continues it or finishes the
        // activity.
        boolean granted = PermissionManager.checkPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!granted) {
            PermissionManager.requestPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionManager.WRITE_EXTERNAL_STORAGE_REQUEST);
        } else {
			// Multi-window mode exists only from Android N on, so status bar handling and the
			// menu's multi-window layout are applied only on those versions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				//We should fix state of the status bar in different use cases.
				manageStatusBarVisibility(isInMultiWindowMode());
				m_main_menu.updateUIInMultiWindow(isInMultiWindowMode());
			}
            // Reached only when permission was already granted. Otherwise the same call comes
            // later from onRequestPermissionsResult.
            performPermissionDependentInitActions();
            // Registers the launcher shortcut that opens this activity.
            TR4ShortcutManager.addOpenShortcut(this, getClass());
        }
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onNewIntent(Intent intent) {
        //Save the new intent for future reference
        setIntent(intent);
        // The flag changes how onNewShortCutIntent behaves. The gallery shortcut skips the start
        // animation, and the cache-clearing shortcut reshows a hidden main menu.
        m_on_new_intent = true;
        // If we started by pressing a shortcut
        if (!onNewShortCutIntent()) {
			// Only send and view intents carry an image here. Any other intent that is not a
			// shortcut is simply stored by setIntent.
			if(intent.getAction() == Intent.ACTION_SEND || intent.getAction() == Intent.ACTION_VIEW) {
				// A true result means the shared image was accepted, and the activity stays open
				// to edit it.
				if (processImageFromExtras(intent)) {
					return;
				}
				// When the image could not be taken, the app shows a short toast, reports
				// RESULT_CANCELED to the caller and closes.
				String message = getString(R.string.ios_error_637c840);
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
				finish();
            }
        }
    }

    // Handles launcher shortcut extras, but only from N_MR1 on, the API level that introduced app
    // shortcuts. It returns true when OPEN_GALLERY, CONTINUE or CLEAR_CACHE was found and acted
    // on, and it stores the same result in m_started_via_share. On older versions it returns false
    // and leaves that flag unchanged.
    private boolean onNewShortCutIntent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            boolean res = false;
            Intent intent = getIntent();
            if ((intent != null && intent.getAction() == Intent.ACTION_MAIN) || (intent.getAction() == Intent.ACTION_MAIN && m_on_new_intent)) {
                // The extras are tested in order, and only the first one that is true is acted on.
                if (intent.getBooleanExtra("OPEN_GALLERY", false)) {
                    // The gallery opens as a separate activity. Meanwhile updateMainMenu sets the
                    // Continue button state for the start menu underneath.
                    openPictureFromLibrary();
                    updateMainMenu();
                    // The start animation plays only on a cold start, not when the shortcut
                    // reaches an activity that is already running.
                    if (!m_on_new_intent) {
                        m_main_menu.playStartAnimation();
                    }
                    res = true;
                } else if (intent.getBooleanExtra("CONTINUE", false)) {
                    // Wait for the GL surface before restoring the last session
                    if (!isImageLoaded()) {
                        // A session restore needs the GL surface. This thread checks
                        // isGLSurfaceCreated every 50 ms, so the UI thread is not blocked while
                        // the surface is created.
                        new Thread() {
                            @Override
                            public void run() {
                                while (!isGLSurfaceCreated()) {
                                    try {
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                        SystemOperations.e("onNewShortCutIntent " + e);
                                        e.printStackTrace();
                                    }
                                }
                                // Once the surface exists, the tool menu is created on the UI
                                // thread and then restoreLastSession queues the native restore
                                // onto the GL thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        createMainToolMenu();
                                        restoreLastSession();
                                    }
                                });
                            }
                        }.start();
                    } else {
                        // If an image is already loaded, no restore is needed, so the start menu
                        // is swapped for the editor.
                        m_main_menu.hide(R.anim.hide_main_menu);
                        showEditor(R.anim.show_editor);
                    }
                    res = true;
                } else if (intent.getBooleanExtra("CLEAR_CACHE", false)) {
                    // On a relaunch the main menu may be hidden behind the editor, so it is shown
                    // again before the work is removed.
                    if (m_on_new_intent) {
                        if (!m_main_menu.isVisible()) {
                            m_main_menu.show(R.anim.show_main_menu);
                        }
                    }
                    // The Continue button is hidden at once, before the session data is actually
                    // removed on the UI thread below.
                    m_main_menu.hideContinueButton();
                    // This uses the same 50 ms wait for the GL surface. removeLastWork also
                    // disables the additional shortcuts, and then the start and logo animations
                    // play.
                    new Thread() {
                        @Override
                        public void run() {
                            while (!isGLSurfaceCreated()) {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    removeLastWork();
                                    m_main_menu.playStartAnimation();
                                    m_main_menu.playProductLogoAnimation();
                                }
                            });
                        }
            		}.start();
                    res = true;
                }
            }
            // This is assigned on every call from N_MR1 on, so it clears a share flag set earlier
            // when no shortcut extra matches.
            m_started_via_share = res;
            SystemOperations.d("TST onNewShortCutIntent = " + res);
            return res;
        }
        return false;
	}


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    protected void performPermissionDependentInitActions() {
        // Shortcut intents take precedence. Only when none was handled is the main menu updated
        // and the launch intent checked for a shared image.
        if(!onNewShortCutIntent()) {
            updateMainMenu();
			// The result becomes the share flag, so a launch that carried an image skips the start
			// animations in playStartAnimation.
			m_started_via_share = processImageFromExtras(getIntent());
        }
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty arrays come back when the request was interrupted before the user answered, and
        // that case is handled in the else branch.
        if (permissions.length != 0 && grantResults.length != 0) {
            if (requestCode == PermissionManager.WRITE_EXTERNAL_STORAGE_REQUEST) {
                // The assertion throws if the first permission in the result does not match the
                // one requested under this code.
                Assert.assertEquals(permissions[0], android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    performPermissionDependentInitActions();
                } else {
                    // Storage access is required, so denying it closes the activity.
                    finish();
                }
            } else if (requestCode == PermissionManager.CAMERA_REQUEST) {
                Assert.assertEquals(permissions[0], android.Manifest.permission.CAMERA);
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Granting camera access resumes the camera pick that openPictureFromCamera
                    // stopped to ask for permission.
                    openPictureFromCamera();
                }
            }
        } else {
            // An interrupted storage request is sent again. An interrupted camera request is
            // dropped.
            if (requestCode == PermissionManager.WRITE_EXTERNAL_STORAGE_REQUEST) {
                PermissionManager.requestPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionManager.WRITE_EXTERNAL_STORAGE_REQUEST);
            }
        }
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    protected void init() {
        // Base class setup runs before any view is looked up.
        initLooper();

        ViewGroup main_menu_view = findViewById(R.id.view_main_menu);
        m_main_menu = new MainMenu(this, main_menu_view);
        m_tools_main_menu_root = findViewById(R.id.toolsMainMenuLayout);
        m_tool_menu_root = findViewById(R.id.toolMenuLayout);
        m_lock_screen = findViewById(R.id.lockScreen);
        // Both the lock overlay and the GL view send their touches to onTouch, which consumes
        // overlay touches and passes the others to the base class.
        m_lock_screen.setOnTouchListener(this);
        m_gl_view = findViewById(R.id.glViewEditor);
        m_gl_view.setOnTouchListener(this);
        // Hands the surface to the base class setup.
        initGLView(m_gl_view);
        // getLocales exists from N on. Older versions read the single locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            m_current_locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            m_current_locale = getResources().getConfiguration().locale;
        }

        DisplayMetrics m = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(m);
        // Pixels are divided by density to get dp. For example, 1440x2560 at density 3.5 gives
        // 1440 / 3.5 = 411 after truncation.
        m_smallest_screen_width = (int) (Math.min(m.widthPixels, m.heightPixels) / m.density);
    }

//------------------------------------------------------------------------------------------------------------------------------------------------------
    protected void updateMainMenu() {
        // The Continue button is shown when an image is in memory or when shouldShowContinueButton
        // allows it. This method never hides the button.
        if (isImageLoaded()) {
            m_main_menu.showContinueButton();
        } else {
            if (shouldShowContinueButton()) {
                m_main_menu.showContinueButton();
            }
        }
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    public ViewGroup getMainToolMenuRoot() {
        return m_tools_main_menu_root;
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected ViewGroup getToolMenuRoot() {
        return m_tool_menu_root;
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    protected GLSurfaceView getGLView() {
        return m_gl_view;
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onConfigurationChanged(Configuration new_config) {
        // The menu is told about the change before super runs and again after it, so it can
        // compare the old and new state.
        m_main_menu.onConfigurationGoingToChange(new_config);
        super.onConfigurationChanged(new_config);
        m_main_menu.onConfigurationChanged(new_config);
        Locale new_locale;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			new_locale = new_config.getLocales().get(0);
			// The multi-window menu layout is refreshed only from N on, the same gate that
			// onCreate uses.
			m_main_menu.updateUIInMultiWindow(isInMultiWindowMode());
		} else {
			new_locale = new_config.locale;
		}
		// A locale change is stored and the activity is recreated, so every string is loaded again
		// in the new language.
		if (!m_current_locale.equals(new_locale)) {
            SystemOperations.d("onConfigurationChanged User changed locale to = " + new_locale + " previous = " + m_current_locale);
            m_current_locale = new_locale;
            recreate();
            android.os.Process.killProcess(android.os.Process.myPid());	
        }
        // A new smallest side, for example on entering split screen, runs init again, which builds
        // a new MainMenu. The new width is then stored, so the branch runs once per change.
        if (Math.min(new_config.screenWidthDp, new_config.screenHeightDp) != m_smallest_screen_width) {
			init();
			updateMainMenu();
            m_main_menu.showProductLogo();
            m_smallest_screen_width = Math.min(new_config.screenWidthDp, new_config.screenHeightDp);
            SystemOperations.d("MW smallestScreenWidthDp = " + m_smallest_screen_width);
        }
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		super.onMultiWindowModeChanged(isInMultiWindowMode);
		// The status bar is toggled on every multi-window transition.
		manageStatusBarVisibility(isInMultiWindowMode);
		SystemOperations.d("MW onMultiWindowModeChanged isInMultiWindowMode = " + isInMultiWindowMode);
	}


	//------------------------------------------------------------------------------------------------------------------------------------------------------
	@SuppressLint("NewApi")
	private void manageStatusBarVisibility(boolean isInMultiWindowMode) {
		// In multi-window mode full screen is removed and the status bar gets the app color.
		// Otherwise full screen is set. NewApi is suppressed because the callers reach this only
		// from N on.
		if (isInMultiWindowMode) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color));
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    public int getSmallestScreenWidth() {
        // Value in dp, computed by init and updated by onConfigurationChanged.
        return m_smallest_screen_width;
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    public boolean isThisASmallTablet() {
        // Uses this activity's own window metrics.
        return isThisASmallTablet(this);
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    public static boolean isThisASmallTablet(Context c) {
        // The context is cast to Activity, so any other Context throws ClassCastException.
        DisplayMetrics m = new DisplayMetrics();
        ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(m);
        int w = m.widthPixels;
        int h = m.heightPixels;

        //Diagonal in pixels
        int diag_px = (int) Math.ceil(Math.sqrt(w * w + h * h));

        //Diagonal in inches
        float diag_dip = diag_px / (m.density * 160);

        // The pixel diagonal is divided by density * 160 to give inches. For example, 1200x1920
        // gives a diagonal of ceil(2264.15) = 2265 px, and at density 1.5 that is 2265 / 240 =
        // 9.44 inches, so the result is false.
        return diag_dip < 7.5F;
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    public int getTotalRAM() {
        // Delegates to SystemOperations.getTotalRAM.
        return SystemOperations.getTotalRAM();
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    public void showHelpForTheFirstTime() {
    }

    // This method and showHelpForTheFirstTime have empty bodies, as do the three overrides below,
    // so these events cause no action in this activity.
    public void changeHelpButtonStateIfNeeded() {
    }

    @Override
    public void onFileSaved() {
    }

    @Override
    public void goHome() {
    }

    @Override
    public void onResetParameters() {
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    public void openPictureFromCamera() {
        // Without camera permission only the request is sent. onRequestPermissionsResult calls
        // this method again once access is granted.
        boolean granted = PermissionManager.checkPermission(this, android.Manifest.permission.CAMERA);
        if (!granted) {
            PermissionManager.requestPermission(this, android.Manifest.permission.CAMERA, PermissionManager.CAMERA_REQUEST);
        } else {
            // The long operation marks only the start of the camera pick. onImagePicked, onError
            // and a cancelled activity result also call finishLongOperation.
            m_main_menu.startLongOperation();
            ImagePicker.startPickFromCamera(this, this);
            m_main_menu.finishLongOperation();
        }
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    public void openPictureFromLibrary() {
        SystemOperations.d("openPictureFromLibrary");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, ImagePicker.PICK_IMAGE_REQUEST);
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void removeLastWork() {
        super.removeLastWork();
        // The additional shortcuts are disabled after the base removal. This undoes addShortcuts
        // in onImageLoaded.
        TR4ShortcutManager.disableShortcuts(TR4ShortcutManager.getAdditionalButtonsIDs(), this, getClass());
    }

    @Override
    protected void showStorageMemoryWarning() {
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    void restoreLastSession() {
        // The lock overlay goes up first so touches are swallowed during the restore. The start
        // menu is then hidden and the GL thread started.
        lockScreen();
        m_main_menu.hide(R.anim.hide_main_menu);
        runGLThread();

        // queueEvent runs the body on the GL thread, so the native restore runs there rather than
        // on the UI thread.
        m_gl_view.queueEvent(new Runnable() {
            @Override
            public void run() {
                m_main_menu.showProgress();
                TouchRetouch4Lib.restoreLastSession();
                m_main_menu.hideProgress();
                restoreMenuState();

                // -1 is the default when no session id is stored. A null image info skips
                // onImageLoaded and only hides the progress.
                int session_id = Settings.getLastSessionId(MainActivity.this, -1);
                ImageFileInfo image_info = Settings.getSessionImageItem(MainActivity.this, session_id);
                if (image_info != null) {
                    onImageLoaded(image_info);
                } else {
                    hideProgress();
                }
            }
        });
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    public boolean isScreenLocked() {
        // lockScreen and unlockScreen post to the UI thread, so a call right after them from
        // another thread can still see the old state.
        return m_lock_screen.getVisibility() == View.VISIBLE;
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void lockScreen() {
        // The visibility change is posted with runOnUiThread, so the GL thread or a worker thread
        // may call this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_lock_screen.setVisibility(View.VISIBLE);
            }
        });
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void unlockScreen() {
        // Posted to the UI thread like lockScreen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_lock_screen.setVisibility(View.GONE);
            }
        });
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public synchronized void showProgress() {
        // The progress methods are synchronized on the activity, so calls from the GL thread and
        // the UI thread cannot run at the same time.
        showToolProgress();
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public synchronized void hideProgress() {
        hideToolProgress();
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public synchronized void notifyProgress(float progress) {
        // The progress value goes to the tool progress display and to the log.
        notifyToolProgress(progress);
        SystemOperations.d("Progress " + progress + " %");
        m_main_menu.notifyProgress(100);
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    public void showEditor(final int animation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The editor container is the GL view's parent. It is shown and animated only when
                // it is not already visible, so the animation does not play twice.
                android.view.View editor = (android.view.View) m_gl_view.getParent();
                if (editor.getVisibility() != android.view.View.VISIBLE) {
                    editor.setVisibility(android.view.View.VISIBLE);
                    editor.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, animation));
                }
            }
        });
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    public void hideEditor(final int animation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The hide animation always plays, even when the editor is already gone.
                android.view.View editor = (android.view.View) m_gl_view.getParent();
                editor.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, animation));
                editor.setVisibility(android.view.View.GONE);
            }
        });
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    protected synchronized void showZoomInfo(int zoom) {
        // This method and the next four only write a log line.
        SystemOperations.d("TODO: showZoomInfo");
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    protected synchronized void showCaptionOnTheUIThread(String caption) {
        SystemOperations.d("TODO: showCaptionOnTheUIThread");
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    protected synchronized void downloadExpansionFile(String url) {
        SystemOperations.d("TODO: downloadExpansionFile");
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    protected synchronized void downloadExpansionFileWithDialog(String url) {
        SystemOperations.d("TODO: downloadExpansionFileWithDialog");
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    protected void showNeedToApplyChangesDialog() {
        SystemOperations.d("TODO: showNeedToApplyChangesDialog");
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick ends the long operation that openPictureFromCamera started, so the menu
        // leaves its busy state.
        if (resultCode == RESULT_CANCELED) {
            m_main_menu.finishLongOperation();
        }
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onImagePicked(final String path, final ImageOptions options) {
        // ImagePicker may call this method off the UI thread, so all view work below is posted
        // with runOnUiThread.
        SystemOperations.d("MainActivity onImagePicked start");
        m_main_menu.finishLongOperation();
        SystemOperations.d("MainActivity onImagePicked 1");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SystemOperations.d("MainActivity onImagePicked 2");
                // The GL thread is started and the menu switched before the editor is faded in.
                runGLThread();

                SystemOperations.d("MainActivity onImagePicked 3");
                switchMenu(EActiveMenu.KMainMenu, false);

                SystemOperations.d("MainActivity onImagePicked 4");
                m_main_menu.hide();

                SystemOperations.d("MainActivity onImagePicked 5");
                showEditor(R.anim.fade_in);

                SystemOperations.d("MainActivity onImagePicked 6");
                // The tool menu is created in onSurfaceChanged and may not exist yet. In that
                // case, or after a shared launch, only the flag is set for later; otherwise the
                // menu is told directly.
                if (getMainToolMenu() == null || m_started_via_share) {
                    m_is_new_image_loaded = true;
                } else {
                    getMainToolMenu().onImagePicked();
                }

                // processImagePath runs on a new thread, so decoding the file does not block the
                // UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        SystemOperations.d("MainActivity onImagePicked 7");
                        processImagePath(path, options);
                        SystemOperations.d("MainActivity onImagePicked 8");
                    }
                }.start();

                SystemOperations.d("MainActivity onImagePicked 9");
            }
        });

        SystemOperations.d("MainActivity onImagePicked end");
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onImageLoaded(ImageFileInfo image_info) {
        // The base class handles the image first. Then the start menu is hidden, its thumbnail
        // updated and the progress hidden.
        super.onImageLoaded(image_info);

        m_main_menu.hide(R.anim.hide_main_menu);
        m_main_menu.setThumbnail();
        hideProgress();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The tool menu is told on the UI thread, and only when onSurfaceChanged has
                // already created it.
                if (getMainToolMenu() != null) {
                    getMainToolMenu().onImageLoaded();
                }
            }
        });
        // The additional launcher shortcuts are enabled here and disabled again by removeLastWork.
        TR4ShortcutManager.addShortcuts(TR4ShortcutManager.getAdditionalButtonsIDs(), this, getClass());
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onError(final Exception e) {
        // Errors may arrive from worker threads. The toast and the end of the long operation are
        // therefore posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_main_menu.finishLongOperation();
                Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                SystemOperations.d(e.getMessage());
            }
        });
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onNeedToStartActivity(Activity current, Intent intent) {
        // This overload always uses PICK_IMAGE_CAMERA as the request code. The next one uses the
        // caller's code.
        startActivityForResult(intent, ImagePicker.PICK_IMAGE_CAMERA);
    }

    @Override
    public void onNeedToStartActivity(Activity current, Intent intent, int reques_code) {
        startActivityForResult(intent, reques_code);
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onClick(android.view.View v) {
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Back is handled in a fixed order: visible hints first, then the editor, then the start
        // menu.
        if (ToolHintsManager.areHintsVisible()) {
            ToolHintsManager.hideAllHints();
        } else {
            if (!m_main_menu.isVisible()) {
                // While the screen is locked, back is ignored completely.
                if (isScreenLocked()) {
                    return;
                }
                if (isImageLoaded()) {
                    boolean processed = false;
                    // The tool menu gets the first chance to handle back. If it does not, the
                    // start menu slides in over the editor with the Continue button updated.
                    if (getMainToolMenu() != null)
                        processed = getMainToolMenu().onBackPressedProcessed();
                    if (!processed) {
                        updateMainMenu();
                        m_main_menu.show(R.anim.show_main_menu);
                    }
                } else {
                    m_main_menu.show(R.anim.show_main_menu);
                }
            } else {
                // hideInfo returning false means nothing was closed, so the session is saved
                // before the default back handling leaves the activity.
                if (!m_main_menu.hideInfo()) {
                    saveStateToSessionIfImageLoaded();
                    super.onBackPressed();
                }
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public synchronized boolean onTouch(android.view.View v, MotionEvent ev) {
        // Touches on the lock overlay are consumed and never reach the GL view. Every other view
        // goes to the base handler.
        if (v == m_lock_screen) {
            return true;
        } else {
            return super.onTouch(v, ev);
        }
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    protected void onHintPosChanged(int xc, int yc, int width, int height) {
        SystemOperations.d("onHintPosChanged");
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    public void loadShadersFromResources() {
        // Each raw resource is read into bytes and passed with its entry name, the resource name
        // without its extension, and its length.
        Resources resources = getResources();
        Context context = getApplicationContext();
        int[] res_ids = {R.raw.programs_data, R.raw.programs_inf};
        for (int res_id : res_ids) {
            String res_name = resources.getResourceEntryName(res_id);
            byte[] res_bytes = SystemOperations.getByteArayForResource(res_id, context);
            setShaderBinData(res_name, res_bytes, res_bytes.length);
        }
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The shader binaries are set before the base class surface setup runs.
        loadShadersFromResources();
        super.onSurfaceCreated(gl, config);
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Margins default to 0. When the panels are visible, top and bottom are the rounded panel
        // height divided by the rounded density, so 168 px at density 3 gives 56.
        super.onSurfaceChanged(gl, width, height);

        int top = 0, bottom = 0, left = 0, right = 0;

        final MainToolMenu tool_menu = getMainToolMenu();
        if (tool_menu != null) {
            if (tool_menu.isPanelsVisible()) {
                bottom = Math.round(getResources().getDimension(R.dimen.menu_top_panel_height_quick)) / Math.round(getDisplayMetrics().density);
                top = bottom;
            }
        }

        setMargins(left, top, right, bottom);
        // The image margins are a fixed 50 on every side, whatever the panels do.
        setImageMargins(50, 50, 50, 50);

        SystemOperations.d("Test onSurfaceChanged setMargins = " + left + " " + top + " " + right + " " + bottom);
        // This runs on the GL thread each time the surface changes. The start animation is posted
        // to the UI thread, and createMainToolMenu is called again.
        playStartAnimation();
        createMainToolMenu();
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    protected void playStartAnimation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
				// After a shortcut or a shared image the start and logo animations are skipped.
				// The product logo is always shown.
				if (!m_started_via_share) {
					m_main_menu.playStartAnimation();
					m_main_menu.playProductLogoAnimation();
				}
				m_main_menu.showProductLogo();
            }
        });
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onDrawFrame(GL10 gl) {
        // The base frame is drawn first, so the blurred backgrounds are drawn on top of it.
        super.onDrawFrame(gl);
        drawBlurredBg(gl);
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    protected void drawBlurredBg(GL10 gl) {
        // Nothing is drawn unless UIMenu enables blurred backgrounds. The screen size is read
        // again on every frame.
        if (UIMenu.drawBlurredBackground()) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The blurred texture is fetched once per frame, used for every menu rectangle and
            // freed after the loop.
            int tex = TouchRetouch4Lib.getBlurredScreenTexture();
            final UIMenu.RectF[] rcs = UIMenu.getAllMenusRects();
            for (final UIMenu.RectF rc : rcs) {
                if (rc != null) {
                    // Each rectangle is locked while its bounds are advanced to the current uptime
                    // and clipped, so another thread cannot change it halfway.
                    synchronized (rc) {
                        rc.updateBounds(SystemClock.uptimeMillis());
                        clipToFitScreen(rc, metrics.widthPixels, metrics.heightPixels);
                        TouchRetouch4Lib.drawBlurredBg(tex, rc.left, rc.top, rc.right, rc.bottom);
                    }
                }
            }
            TouchRetouch4Lib.freeBlurredScreenTexture();
        }
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    protected void clipToFitScreen(UIMenu.RectF rc, int width, int height) {
        // Each edge is clamped into the screen in place. On a 1080-wide screen, a left edge of -20
        // becomes 0 and a right edge of 1300 becomes 1080.
        rc.left = Math.max(0, Math.min(rc.left, width));
        rc.right = Math.max(0, Math.min(rc.right, width));
        rc.top = Math.max(0, Math.min(rc.top, height));
        rc.bottom = Math.max(0, Math.min(rc.bottom, height));
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public PEAValue onAction(int action, PEAValue param1, PEAValue param2) {
        // Two actions are answered here: an interface parameter looked up by the id in param1, and
        // a fixed maximum tap size of 50. Every other action goes to the base class.
        if (action == PEAction.KGetInterfaceParameter.getId()) {
            int param_id = param1.getInt();
            return new PEAValue(getInterfaceParameter(param_id));
        } else if (action == PEAction.KGetMaxTapSize.getId()) {
            return new PEAValue(50);
        } else {
            return super.onAction(action, param1, param2);
        }
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onPause() {
        // The ActivityResolver cache is cleared each time the activity leaves the foreground.
        ActivityResolver.clearCache();
        super.onPause();
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void finish() {
        super.finish();
        // After super.finish the calling thread waits, checking every 50 ms, until UndoDataManager
        // stops working. On the UI thread this blocks the interface for the whole wait.
        while (UndoDataManager.isWorking(false)) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                SystemOperations.e("finish " + e);
                e.printStackTrace();
            }
        }
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onDestroy() {
        // Ends the whole app process, together with the library loaded in the static block. The
        // next launch starts a new process and runs the static block again.
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    public boolean checkIsNewImageLoaded() {
        // Set in onImagePicked and never reset in this class.
        return m_is_new_image_loaded;
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------
    public void showGLView() {
        // Shows the GL surface again after hideGLView.
        m_gl_view.setVisibility(View.VISIBLE);
    }
	//------------------------------------------------------------------------------------------------------------------------------------------------------
	public void hideGLView() {
		// INVISIBLE keeps the view's space in the layout, so the views around it do not move.
		m_gl_view.setVisibility(View.INVISIBLE);
	}
}
