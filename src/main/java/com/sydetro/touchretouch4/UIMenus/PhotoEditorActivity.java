/*
 * Tracks two menus for the editor activity and routes editor events to them: one main tool menu
 * that stays across tools, and one current tool menu. attachMenu and detachMenu keep these two
 * references in step with the menus the base class attaches. getCurrentMenu prefers the tool menu
 * and falls back to the main menu for progress, zoom and undo/redo updates. Progress and zoom
 * updates are posted to the UI thread, and showing or hiding progress also locks or unlocks the
 * screen through the subclass. A suppress flag is set when changes are applied and cleared once
 * the active menu has changed; while it is set, startEffectsPreprocess does not start its
 * background thread.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.sydetro.photoeditor.Settings;
import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.enums.EActiveMenu;
import com.sydetro.photoeditor.enums.PEAction;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.touchretouch4.MainActivity;
import com.sydetro.touchretouch4.Utils.TwoFingersSingleTouchListener;

public abstract class PhotoEditorActivity extends com.sydetro.photoeditor.ui.PhotoEditorActivity {
    /**
     * If no tool menu is attached yet, the request is remembered in m_restore_menu_state.
     * attachMenu carries it out when the next non-main menu arrives.
     */
    public void restoreMenuState() {
        if (getCurrentToolMenu() == null)
            m_restore_menu_state = true;
        else
            getCurrentToolMenu().restoreMenuState();
    }

    @Override
    protected void attachMenu(com.sydetro.photoeditor.ui.UIMenu menu) {
        // A MainToolMenu only fills the main slot. Any other menu becomes the current tool menu
        // and the main menu is told about it. A pending restore request is then replayed once and
        // cleared.
        if (menu instanceof MainToolMenu)
            m_main_tool_menu = (MainToolMenu) menu;
        else {
            m_tool_menu = menu;
            if (m_main_tool_menu != null)
                m_main_tool_menu.onToolMenuAttached(menu);
            if (m_restore_menu_state) {
                menu.restoreMenuState();
                m_restore_menu_state = false;
            }
        }
    }

    @Override
    protected void detachMenu(com.sydetro.photoeditor.ui.UIMenu menu) {
        if (menu != null) {
            boolean is_main_menu = menu instanceof MainToolMenu;
            if (is_main_menu) {
                // A slot is cleared only if it still holds this exact menu. Detaching a stale menu
                // after a newer one was attached therefore leaves the newer reference in place.
                if (m_main_tool_menu == menu)
                    m_main_tool_menu = null;
            } else if (m_tool_menu == menu)
                m_tool_menu = null;
        }
    }

    public abstract void lockScreen();

    public abstract void unlockScreen();

    public final MainToolMenu getMainToolMenu() {
        return m_main_tool_menu;
    }

    /**
     * Builds the main menu at most once; later calls do nothing while it exists. It casts this
     * activity to MainActivity to get the menu root, so the concrete activity must be a
     * MainActivity.
     */
    public final void createMainToolMenu() {
        if (m_main_tool_menu == null) {
            // Tablet, phablet and phone each pick their own menu class; any other device type
            // leaves the main menu null.
            if (Device.getRealType(this) == Device.TABLET) {
                m_main_tool_menu = com.sydetro.touchretouch4.UIMenus.Tablets.ToolsMenu.getToolsMenu(this, ((MainActivity) this).getMainToolMenuRoot());
            } else if (Device.getRealType(this) == Device.PHABLET) {
                m_main_tool_menu = com.sydetro.touchretouch4.UIMenus.Phablets.ToolsMenu.getToolsMenu(this, ((MainActivity) this).getMainToolMenuRoot());
            } else if (Device.getRealType(this) == Device.PHONE) {
                m_main_tool_menu = ToolsMenu.getToolsMenu(this, ((MainActivity) this).getMainToolMenuRoot());
            }
        }
    }

    private MainToolMenu m_main_tool_menu;
    private com.sydetro.photoeditor.ui.UIMenu m_tool_menu;

    /**
     * Set when a restore is asked for before any tool menu is attached; consumed by attachMenu.
     */
    private boolean m_restore_menu_state;

    public final com.sydetro.photoeditor.ui.UIMenu getCurrentToolMenu() {
        return m_tool_menu;
    }

    /**
     * Returns the tool menu first, the main menu as fallback, and null if neither is attached.
     */
    private final com.sydetro.photoeditor.ui.UIMenu getCurrentMenu() {
        com.sydetro.photoeditor.ui.UIMenu menu = getCurrentToolMenu();
        if (menu == null)
            menu = getMainToolMenu();
        return menu;
    }

    @Override
    protected void setUndoRedoEnabled(boolean undo_enabled, boolean redo_enabled) {
        super.setUndoRedoEnabled(undo_enabled, redo_enabled);
        com.sydetro.photoeditor.ui.UIMenu menu = getCurrentMenu();
        if (menu != null)
            menu.setUndoRedoEnabled(undo_enabled, redo_enabled);

        // Ensures the main menu also gets the state when a tool menu took the first call, if the
        // main menu exists.
        if (menu != getMainToolMenu() && getMainToolMenu() != null)
            getMainToolMenu().setUndoRedoEnabled(undo_enabled, redo_enabled);
    }

    @Override
    public final void onStartShowingView(com.sydetro.photoeditor.ui.UIMenu menu, View view) {
        super.onStartShowingView(menu, view);
        com.sydetro.photoeditor.ui.UIMenu menu_to_notify;
        // A view shown by the current tool menu is reported to the main menu. A view shown by any
        // other menu is reported to the current tool menu. Either way, the other menu hears about
        // it rather than the sender.
        if (getCurrentToolMenu() == menu)
            menu_to_notify = getMainToolMenu();
        else
            menu_to_notify = getCurrentToolMenu();

        if (menu_to_notify != null)
            menu_to_notify.onStartShowingView(menu, view);
    }

    @Override
    public void onStartHidingView(com.sydetro.photoeditor.ui.UIMenu menu, View view) {
        super.onStartHidingView(menu, view);
        com.sydetro.photoeditor.ui.UIMenu menu_to_notify;
        // Same routing as onStartShowingView: the menu that did not start hiding the view is the
        // one notified.
        if (getCurrentToolMenu() == menu)
            menu_to_notify = getMainToolMenu();
        else
            menu_to_notify = getCurrentToolMenu();

        if (menu_to_notify != null)
            menu_to_notify.onStartHidingView(menu, view);
    }

    public synchronized void showToolProgress() {
        // The work is posted with runOnUiThread, so this may be called from a worker thread. The
        // menu update and lockScreen then run together on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.sydetro.photoeditor.ui.UIMenu menu = getCurrentMenu();
                if (menu != null) {
                    menu.showToolProgress();
                }
                lockScreen();
            }
        });
    }

    public synchronized void hideToolProgress() {
        // Mirror of showToolProgress, ending with unlockScreen on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.sydetro.photoeditor.ui.UIMenu menu = getCurrentMenu();
                if (menu != null) {
                    menu.hideToolProgress();
                }
                unlockScreen();
            }
        });
    }

    /**
     * Unlike show and hide, this calls the menu directly on the calling thread, with no posting to
     * the UI thread.
     */
    public void notifyToolProgress(float value) {
        com.sydetro.photoeditor.ui.UIMenu menu = getCurrentMenu();
        if (menu != null) {
            menu.notifyToolProgress(value);
        }
    }

    @Override
    protected synchronized void showZoomValue(final int value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.sydetro.photoeditor.ui.UIMenu menu = getCurrentMenu();
                if (menu != null) {
                    menu.showZoomValue(value);
                }
            }
        });
    }

    /**
     * Volatile, and also read and written only through the synchronized accessors below.
     */
    private volatile boolean m_suppress_preprocess;

    protected synchronized void setSuppressPreprocess(boolean suppress) {
        m_suppress_preprocess = suppress;
    }

    protected synchronized boolean isPreprocessSuppressed() {
        return m_suppress_preprocess;
    }

    /**
     * The action runs on a new thread, so the caller does not wait for the preprocess to finish.
     * While suppressed, no thread is started at all.
     */
    protected void startEffectsPreprocess() {
        if (!isPreprocessSuppressed()) {
            new Thread() {
                public void run() {
                    SystemOperations.d("startEffectsPreprocess");
                    doAction(PEAction.KStartEffectsPreprocess);
                    SystemOperations.d("preprocessComplete");
                }
            }.start();
        }
    }

    public void onApplyChangesFinished() {
        if (m_tool_menu != null) {
            // The flag is raised before switching to the main menu, so any startEffectsPreprocess
            // call made before onActiveMenuChanged does nothing. Nothing happens at all when no
            // tool menu is attached.
            setSuppressPreprocess(true);
            switchMenu(EActiveMenu.KMainMenu, false);
        }
    }

    public void onActiveMenuChanging(int from_menu, int to_menu) {
        if (m_tool_menu != null) {
            m_tool_menu.onActiveMenuChanging(from_menu, to_menu);
        }
        if (m_main_tool_menu != null) {
            m_main_tool_menu.onActiveMenuChanging(from_menu, to_menu);
        }
    }

    public void onActiveMenuChanged(int active_menu) {
        if (m_tool_menu != null) {
            m_tool_menu.onActiveMenuChanged(active_menu);
        }
        if (m_main_tool_menu != null) {
            m_main_tool_menu.onActiveMenuChanged(active_menu);
        }
        // Suppression is lifted only after both menus have heard the change, so preprocessing can
        // run again once the switch is done.
        if (isPreprocessSuppressed()) {
            setSuppressPreprocess(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device type is read once here and later returned by getDeviceType.
        m_device = Device.getRealType(this);

        m_two_fingers_single_touch_listener = new TwoFingersSingleTouchListener();

        BrushParams.initBrushValues(this);
    }

    protected int getDeviceType() {
        return m_device;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Both menus hear about the change before the base class handles it and again afterwards,
        // main menu first each time.
        if (m_main_tool_menu != null)
            m_main_tool_menu.onConfigurationGoingToChange(newConfig);
        if (m_tool_menu != null)
            m_tool_menu.onConfigurationGoingToChange(newConfig);

        super.onConfigurationChanged(newConfig);

        if (m_main_tool_menu != null)
            m_main_tool_menu.onConfigurationChanged(newConfig);
        if (m_tool_menu != null)
            m_tool_menu.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStartDrawing() {
        getCurrentToolMenu().onStartDrawing();
    }

    @Override
    public void onFinishDrawing() {
        getCurrentToolMenu().onFinishDrawing();
    }

    @Override
    public boolean onTouch(View v, MotionEvent me){
        // The base handler's result is ignored, and the event is always reported as consumed.
        super.onTouch(v, me);
        return true;
    }

    /**
     * Static, so the value is shared by every instance of the activity.
     */
    public static void setBuildVesrion(int version) {
        m_retouch_version = version;
    }

    public static int getBuildVesrion() {
        return m_retouch_version;
    }

    @Override
    protected String getApplicationID() {
        return "com.sydetro.touchretouch";
    }

    @Override
    protected void notifyImageSaved() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Starts from 0 when nothing is stored, and stops writing once 10 is reached. For
                // example, a stored 10 increments to 11, which fails the check, so the count stays
                // 10.
                int cnt = Settings.getSavedImagesCount(PhotoEditorActivity.this, 0);
                if (++cnt <= 10) {
                    Settings.setSavedImagesCount(PhotoEditorActivity.this, cnt);
                    Settings.commit();
                }
            }
        });
    }

    private TwoFingersSingleTouchListener m_two_fingers_single_touch_listener;
    private int m_device;
    private long m_last_clicked_time;
    private static int m_retouch_version;
}
