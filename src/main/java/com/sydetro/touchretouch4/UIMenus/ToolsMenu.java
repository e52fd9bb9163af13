/*
 * Runs the editor's main tool menu: a top bar with home, export, undo, redo and hold-to-compare,
 * and a bottom bar that slides between four tool buttons and the buttons of the chosen tool. A
 * tool click goes through openMenu, which inflates that tool's layout, rebinds its buttons, loads
 * saved sizes from shared preferences and sends retouch mode, size and edit-tool actions to the
 * render side through performGLAction. Panels are tracked by index in m_panels and m_panels_shown,
 * and onStartHiding copies each parameter panel's values back into the fields, persists them and
 * clears its slot. Tooltips, the zoom readout and the progress bar are built on demand and torn
 * down after fading out. One instance is shared through a static field until destroy clears it.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.util.ArrayMap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydetro.photoeditor.HistoryManager;
import com.sydetro.photoeditor.PEAValue;
import com.sydetro.photoeditor.Settings;
import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.enums.EActiveMenu;
import com.sydetro.photoeditor.enums.EEditTool;
import com.sydetro.photoeditor.enums.ERetouchMode;
import com.sydetro.photoeditor.enums.PEAction;
import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.photoeditor.views.ChildClicksBlocker;
import com.sydetro.touchretouch4.CustomViews.ProgressView;
import com.sydetro.touchretouch4.MainActivity;
import com.sydetro.touchretouch4.R;
import com.sydetro.touchretouch4.TR4Dialog;
import com.sydetro.touchretouch4.TouchRetouch4Social;

public class ToolsMenu extends MainToolMenu implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener {
    // PANELS
    protected final static int PANELS_COUNT = 13;
    /**
     * Indices into m_panels and m_panels_shown, from 0 to 12, one per panel type; getPanelId maps
     * a panel object back to its index. PANELS_COUNT must stay one above the largest index, or
     * writing a new index overruns both arrays.
     */
    protected final static int HISTORY_PANEL = 0;
    protected final static int EXPORT_PANEL = 1;
    protected final static int LOUPE_SETTINGS_PANEL = 2;
    protected final static int EXIF_PANEL = 3;
    protected final static int BRUSH_SIMPLE_PARAMS_PANEL = 4;
    protected final static int BRUSH_COMPLEX_PARAMS_PANEL = 5;
    protected final static int THICKNESS_PARAMS_PANEL = 6;
    protected final static int MIRRORING_PARAMS_PANEL = 7;
    protected final static int SPOT_PARAMS_PANEL = 8;
    protected final static int SPOTS_HINTS_PANEL = 9;
    protected final static int MARK_LINE_HINTS_PANEL = 10;
    protected final static int MARK_SEGMENT_HINTS_PANEL = 11;
    protected final static int REVERT_TO_ORIGINAL = 12;
    // BUTTONS STATE
    public static final boolean SHOW_BTN_MOVE = false;
    /**
     * Quiet time in milliseconds after the last update before the tooltip or the zoom readout is
     * hidden. The tooltip watcher thread also polls at a tenth of it, so with 900 it wakes every
     * 90 ms.
     */
    protected final static int KAutoHideToolTipTimeMs = 900;
    /**
     * Keys in the default shared preferences. The size, feather, flow and line keys are written
     * when their panel closes and overwritten with defaults by resetToDefaults; the three hint
     * keys are passed to setHintsPreferences when a hint panel closes.
     */
    public final static String PREF_SPOT_SIZE = "SpotSize";
    public final static String PREF_RETOUCH_BRUSH_SIZE = "RetouchBrushSize";
    public final static String PREF_Q_RETOUCH_BRUSH_SIZE = "QRetouchBrushSize";
    public final static String PREF_CLONE_STAMP_BRUSH_SIZE = "CloneStampBrushSize";
    public final static String PREF_CLONE_STAMP_FEATHER = "CloneStampFeather";
    public final static String PREF_CLONE_STAMP_FLOW = "CloneStampFlow";
    public final static String PREF_LINE_SIZE = "LineSize";
    public final static String PREF_SHOW_SPOTS_HINTS = "ShowSpotsHints";
    public final static String PREF_SHOW_MARK_LINE_HINTS = "ShowMarkLineHints";
    public final static String PREF_SHOW_MARK_SEGMENT_HINTS = "ShowMarkSegmentHints";
    // MENUS
    protected final static int REMOVE_OBJECTS = 1;
    protected final static int REMOVE_SPOTS = 2;
    protected final static int REMOVE_LINES = 3;
    protected final static int CLONE_STAMP = 4;
    // BRUSH SIZE SLOTS (indices into m_brush_size)
    protected static final int BS_RETOUCH = 0;
    protected static final int BS_QUICK_RETOUCH = 1;
    protected static final int BS_CLONE_STAMP = 2;
    /**
     * Live panel for each index, or null. m_panels_shown marks the toggle-style panels (history,
     * export) as open; hidePanel and onStartHiding clear both the slot and its flag.
     */
    protected MenuPanel[] m_panels;
    protected boolean[] m_panels_shown;
    // MAIN PANELS AND BUTTONS
    protected int m_current_tool = 0;
    protected View m_btn_back;
    protected View m_btn_go;
    protected View m_btn_redo;
    protected View m_btn_undo;
    protected View m_btn_original;
    protected View m_btn_move;
    protected View m_btn_settings;
    protected View m_btn_eraser;
    protected View m_btn_lasso;
    protected View m_btn_brush;
    protected View m_btn_spots;
    protected View m_btn_mark_line;
    protected View m_btn_mark_segment;
    protected View m_btn_thickness;
    protected View m_btn_thickness_thin;
    protected View m_btn_thickness_medium;
    protected View m_btn_thickness_thick;
    protected View m_btn_cs_eraser;
    protected View m_btn_cs_mirroring;
    protected View m_btn_cs_stamp;
    protected View m_btn_history;
    protected View m_bottom_panel;
    protected View m_top_panel_blocker;
    protected View m_bottom_panel_blocker;
    protected View m_bottom_buttons;
    protected View m_menu_buttons;
    protected View m_tools_buttons;
    /**
     * Enabled flag per button view id, filled by enableButton, disableButton and the disabling
     * pass of enableButtons, and read back when enableButtons re-enables a row. It survives
     * re-init because init only creates it when null.
     */
    protected ArrayMap<Integer, Boolean> m_button_state;
    private ViewGroup m_tools_buttons_container;
    /**
     * Brush radius per tool, indexed by the BS_ slots; clone stamp has its own default,
     * KDefaultCSBrushSize, while the other two use KDefaultBrushSize.
     */
    private int[] m_brush_size = new int[3];
    protected BrushSimpleParams m_brush_params;
    protected BrushComplexParams m_brush_complex_params;
    protected float m_brush_feather;
    protected float m_brush_flow;
    /**
     * -1 means the tap size has not been loaded yet; openMenu then reads PREF_SPOT_SIZE once.
     * resetToDefaults replaces the sentinel with the default size.
     */
    protected int m_spot_size = -1;
    /**
     * Uptime of the last click onClick accepted, used for its 500 ms guard. m_last_clicked_view is
     * read in onStartHiding to keep the go button hidden when the click that closed the brush
     * panel was back.
     */
    protected long m_last_clicked_time;
    protected View m_last_clicked_view;
    protected int m_top_panel_height;
    protected ViewGroup m_top_panel_buttons;
    /**
     * Wire thickness sent with KSetWireThickness; setThickness only ever stores 1, 2 or 4, and the
     * line preference defaults to 1.
     */
    private int m_current_wire_thickness;
    private SpotParams m_spot_params;
    private WiresThicknessParams m_wires_thickness_params;
    /**
     * The EEditTool value last passed to setEditTool; tooltips, settings titles and the clone
     * source visibility depend on it.
     */
    private int m_current_edit_tool;
    private RevertToOriginalDialog m_revert_to_original_dialog;
    // Hints
    private SpotsHints m_spots_hints;
    private MarkLineHints m_mark_line_hints;
    private MarkSegmentHints m_mark_segment_hints;
    protected ViewGroup m_top_panel;
    /**
     * Last undo and redo flags from setUndoRedoEnabled, kept so the buttons can be restored after
     * the export panel or a configuration change disabled or rebuilt them.
     */
    private boolean m_last_undo;
    private boolean m_last_redo;
    /**
     * Set when a tooltip starts fading out; the next showTooltip then starts a new watcher thread,
     * because the old one ended when it hid that tooltip. m_start_zoom_loop plays the same role
     * for the zoom readout.
     */
    private boolean m_start_tooltip_loop;
    private boolean m_start_zoom_loop;
    protected View m_tooltip;
    /**
     * When true, closing the simple brush panel leaves the go button hidden; setUndoRedoEnabled
     * clears it whenever a selection exists.
     */
    private boolean m_skip_go;
    private CloneStampMirroringParams m_clone_stamp_mirroring_params;
    /**
     * Mirroring mode for the clone stamp, one of the CloneStampToolMenu.MIRRORING_ values,
     * restored from the tool's saved bundle and updated when the mirroring panel closes.
     */
    private int m_clone_stamp_mirroring;
    protected View m_btn_export;
    protected View m_btn_home;
    /**
     * Shared instance handed out by getToolsMenu and cleared by destroy; static, so it outlives
     * the activity that created it until destroy runs.
     */
    private static MainToolMenu m_main_menu;
    /**
     * Passed to hideExtraPanels on an export click, so the export panel is toggled only after the
     * other extra panels have finished closing.
     */
    private final Runnable SHOW_EXPORT_PANEL = new Runnable() {
        @Override
        public void run() {
            showExportPanel();
        }
    };
    private final Runnable SHOW_LOUPE_SETTINGS_PANEL = new Runnable() {
        @Override
        public void run() {
            showLoupeSettingsPanel();
        }
    };

    /**
     * Protected so callers go through getToolsMenu; the fixed layout menu_tools_quick becomes the
     * menu's root view in the superclass.
     */
    protected ToolsMenu(PhotoEditorActivity activity, ViewGroup root) {
        super(activity, root, R.layout.menu_tools_quick);
    }

    @Override
    public final int getMenuEnum() {
        return EActiveMenu.KMainMenu;
    }

    /**
     * Returns the shared instance or null, and never creates one.
     */
    public static MainToolMenu isCreated() { return m_main_menu; };

    /**
     * Creates the instance on the first call only; later calls return it and ignore both
     * arguments, even if a different activity or root is passed.
     */
    public static MainToolMenu getToolsMenu(PhotoEditorActivity activity, ViewGroup root) {
        SystemOperations.d("ToolsMenu getToolsMenu");
        if (m_main_menu == null) {
            m_main_menu = new ToolsMenu(activity, root);
        }
        return m_main_menu;
    }

    @Override
    protected boolean isStateSavingEnabled() {
        return true;
    }

    @Override
    protected void init(Context c, ViewGroup root) {
        m_top_panel = (ViewGroup) findMenuViewById(R.id.topPanel);
        m_top_panel_buttons = (ViewGroup) findMenuViewById(R.id.topPanelButtonsContainer);
        sendToBackground(m_top_panel);
        m_bottom_panel = findMenuViewById(R.id.bottomPanel);
        m_top_panel_blocker = setOnClickListener(R.id.lockUIClicksTopPanel, this);
        m_bottom_panel_blocker = setOnClickListener(R.id.lockUIClicksBottomPanel, this);
        m_menu_buttons = findMenuViewById(R.id.mainMenuButtons);
        m_tools_buttons = findMenuViewById(R.id.toolMenuButtons);
        m_bottom_buttons = findMenuViewById(R.id.bottomButtons);
        m_tools_buttons_container = (ViewGroup) findMenuViewById(R.id.buttonsContainer);
        if (m_btn_back != null)
            removeMenuView(m_btn_back);
        m_btn_back = findMenuViewById(R.id.btnBack);
        m_btn_back.setOnClickListener(this);
        m_btn_go = setOnClickListener(R.id.btnGo, this);
        m_btn_undo = setOnClickListener(R.id.btnUndo, this);
        m_btn_undo.setOnLongClickListener(this);
        m_btn_redo = setOnClickListener(R.id.btnRedo, this);
        m_btn_original = findMenuViewById(R.id.btnCompare);
        m_btn_original.setOnTouchListener(this);
        m_btn_home = setOnClickListener(R.id.btnHome, this);
        m_btn_export = setOnClickListener(R.id.btnExport, this);
        // Undo and redo start disabled; setUndoRedoEnabled later turns them on and stores the
        // flags for restores.
        setViewEnabled(m_btn_undo, false, DRAWABLE_LEFT);
        setViewEnabled(m_btn_redo, false, DRAWABLE_RIGHT);
        if (!isAttached()) {
            m_panels = new MenuPanel[PANELS_COUNT];
            m_panels_shown = new boolean[PANELS_COUNT];
            // A new boolean array is already all false, so these two writes only spell out the
            // starting state.
            m_panels_shown[HISTORY_PANEL] = false;
            m_panels_shown[EXPORT_PANEL] = false;
        } else if (getContext().getActiveMenu() == EActiveMenu.KRetouchMenu
                && m_current_tool == REMOVE_OBJECTS) {
            // Retouch tools are told apart by m_current_tool, while clone stamp is detected by the
            // active menu alone.
            inflateMenu(m_tools_buttons_container, R.layout.menu_objects_removal_tool_quick);
        } else if (getContext().getActiveMenu() == EActiveMenu.KRetouchMenu
                && m_current_tool == REMOVE_SPOTS) {
            inflateMenu(m_tools_buttons_container, R.layout.menu_quick_eraser_tool_quick);
        } else if (getContext().getActiveMenu() == EActiveMenu.KRetouchMenu
                && m_current_tool == REMOVE_LINES) {
            inflateMenu(m_tools_buttons_container, R.layout.menu_wires_removal_tool_quick);
        } else if (getContext().getActiveMenu() == EActiveMenu.KClonestampMenu) {
            inflateMenu(m_tools_buttons_container, R.layout.menu_clone_stamp_tool_quick);
        }
        setOnClickListener(R.id.btnObjects, this);
        setOnClickListener(R.id.btnQuickEraser, this);
        setOnClickListener(R.id.btnLines, this);
        setOnClickListener(R.id.btnCloneStamp, this);
        if (m_button_state == null)
            m_button_state = new ArrayMap<>();
        // Height in pixels, used as the slide distance for both the top and bottom panels and as
        // the vertical offset between the two stacked rows of bottom buttons.
        m_top_panel_height = (int) getContext().getResources().getDimension(R.dimen.menu_top_panel_height_quick);
        applyFont(m_menu_buttons);
        // In right-to-left mode the top buttons are reordered so home and export trade ends.
        if (Device.isInRightToLeftMode(getContext()))
            swapHomeAndExport();
    }

    @Override
    public void showMenu() {
        super.showMenu();
        // Logs the name of the method a few frames up the call stack, so the log shows who asked
        // for the menu.
        SystemOperations.d("showMenu " + Thread.currentThread().getStackTrace()[4].getMethodName());
        // Converts the top panel height from pixels to a rounded density unit. With 168 px and
        // density 3.0 this is 56; density 1.5 rounds to 2, so 84 px gives 42.
        final int margins = Math.round(getContext().getResources().getDimension(R.dimen.menu_top_panel_height_quick)
                / Math.round(getContext().getDisplayMetrics().density));
        showBottomPanel();
        // The render margins are changed only after the top panel finishes sliding in, and on the
        // GL thread, followed by a redraw request so the image lays out with room for both bars.
        showTopPanel(new AnimationEndListener() {
            @Override
            public void complete() {
                getContext().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        getContext().setMargins(0, margins, 0, margins);
                        getContext().setImageMargins(50, 50, 50, 50);
                        getContext().setNeedsRedraw(true);
                    }
                });
            }
        });
        SystemOperations.d("showMenu end");

    }

    @Override
    public void hideMenu() {
        super.hideMenu();
        SystemOperations.d("hideMenu " + Thread.currentThread().getStackTrace()[4].getMethodName());
        // Margins drop back to zero on the GL thread, while the image margins stay at 50, the same
        // as in showMenu.
        getContext().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                getContext().setMargins(0, 0, 0, 0);
                getContext().setImageMargins(50, 50, 50, 50);
                getContext().setNeedsRedraw(true);
            }
        });
        hideTopPanel((AnimationEndListener) null);
        hideBottomPanel();
    }

    @Override
    protected void destroy() {
        super.destroy();
        m_main_menu = null;
    }


    /**
     * Queues the compare switch through performGLAction so the render side switches between
     * original and edited image.
     */
    public void showOriginal(final boolean original) {
        performGLAction(new Runnable() {
            @Override
            public void run() {
                getContext().showOriginal(original);
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result;
        // The original is shown for every action except up and cancel, so it stays visible while
        // the finger is down or moving and reverts on release; returning true consumes the stream
        // so no click follows.
        if (v == m_btn_original) {
            boolean original = (event.getActionMasked() != MotionEvent.ACTION_UP) && (event.getActionMasked() != MotionEvent.ACTION_CANCEL);
            showOriginal(original);
            v.setSelected(original);
            iconAnimation(v, null);
            result = true;
        } else if (v.getId() == R.id.viewExport) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Toggles the panel. On show, it disables home, undo, redo and compare and requests
     * portrait. onStartHiding restores these. The panel shows itself once its init finishes.
     */
    protected void showExportPanel() {
        if (m_panels_shown[EXPORT_PANEL]) {
            m_panels[EXPORT_PANEL].hide();
        } else {
            m_panels_shown[EXPORT_PANEL] = true;
            m_btn_export.setSelected(true);
            setViewEnabled(m_btn_home, false);
            setViewEnabled(m_btn_undo, false, DRAWABLE_LEFT);
            setViewEnabled(m_btn_redo, false, DRAWABLE_RIGHT);
            setViewEnabled(m_btn_original, false);
            Device.setRequestedOrientation(getContext(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The panel is stored in m_panels before it appears, so hideExtraPanels,
            // onBackPressedProcessed and processNewImage can already find and hide it.
            m_panels[EXPORT_PANEL] = new ExportPanel(this) {
                @Override
                protected void onInitComplete(boolean config_changes) {
                    super.onInitComplete(config_changes);
                    show();
                }

            };
        }
    }

    public void showLoupeSettingsPanel() {
    }

    /**
     * Clears the shown flag, hides the panel with the listener and drops the reference. With no
     * panel present the listener is completed at once, so a chain of hide steps keeps moving.
     */
    private void hidePanel(int panel, AnimationEndListener remove_view_listener) {
        SystemOperations.d("hidePanel m_panels_shown[panel] = false; " + panel);
        m_panels_shown[panel] = false;
        if (m_panels[panel] != null) {
            m_panels[panel].hide(remove_view_listener);
            m_panels[panel] = null;
        } else if (remove_view_listener != null) {
            remove_view_listener.complete();
        }
    }

    @Override
    public void onToolMenuAttached(com.sydetro.photoeditor.ui.UIMenu menu) {
        View v = getClickedView();
        if (v != null)
            menu.onClick(v);
    }

    @Override
    public void onActiveMenuChanging(int current_menu, int new_menu) {
    }

    @Override
    public void onActiveMenuChanged(int current_menu) {
        if ((current_menu == EActiveMenu.KRetouchMenu) && (m_current_tool == REMOVE_OBJECTS) &&
                (getContext().doAction(PEAction.KGetHasSelection).getInt() > 0.0)) {
            getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAdditionalButtons(m_btn_go, true);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (Math.abs(m_last_clicked_time - SystemClock.uptimeMillis()) >= 500) {
            m_last_clicked_time = SystemClock.uptimeMillis();
            m_last_clicked_view = v;
            int id = v.getId();
            // Runs before dispatch so any parameter panel tied to this button closes first.
            hideBrushParams(id);
            if (id == R.id.btnHome) {
                iconAnimation(v, null);
                getContext().onBackPressed();
            } else if (id == R.id.btnExport) {
                iconAnimation(v, null);
                hideExtraPanels(SHOW_EXPORT_PANEL, getPanelView(EXPORT_PANEL));
            } else if (id == R.id.btnObjects) {
                openMenu(v, REMOVE_OBJECTS, R.layout.menu_objects_removal_tool_quick);
            } else if (id == R.id.btnQuickEraser) {
                openMenu(v, REMOVE_SPOTS, R.layout.menu_quick_eraser_tool_quick);
            } else if (id == R.id.btnLines) {
                openMenu(v, REMOVE_LINES, R.layout.menu_wires_removal_tool_quick);
            } else if (id == R.id.btnCloneStamp) {
                openMenu(v, CLONE_STAMP, R.layout.menu_clone_stamp_tool_quick);
            } else if (id == R.id.btnBack) {
                // Back hides go, queues KApplyChanges, returns to the main menu and clears the
                // tool at once; only after the back button slides out are the rows swapped, with
                // the tool row moving down.
                showAdditionalButtons(m_btn_go, false);
                performGLAction(new Runnable() {
                    @Override
                    public void run() {
                        getContext().doAction(PEAction.KApplyChanges);
                    }
                });
                switchMenu(EActiveMenu.KMainMenu, true);
                m_current_tool = -1;
                releaseBottomButtons();
                backButtonAnimation(v, new AnimationEndListener() {
                    @Override
                    public void complete() {
                        m_btn_back.setVisibility(View.INVISIBLE);
                        switchPanels(m_menu_buttons, m_tools_buttons, false);
                    }
                });
            } else if (id == R.id.btnBrush) {
                iconAnimation(v, null);
                // In quick repair the brush switches the engine to auto retouch and replaces the
                // spots tool.
                if (m_current_tool == REMOVE_SPOTS) {
                    initRetouch(ERetouchMode.KAutoRetouch);
                    setEditTool(EEditTool.KBrushTool);
                    m_btn_spots.setSelected(false);
                    if ((m_spot_params != null) && m_spot_params.isVisible()) {
                        m_spot_params.hide(0);
                        // The spot panel was open, so it is replaced by the brush panel, passing 0
                        // as the duration to both the hide and the show, so the settings area
                        // stays open across the change.
                        showBrushParams(R.string.ios_brush_eraser_settings_5bbe5c2, 0);
                    }
                } else {
                    setEditTool(EEditTool.KBrushTool);
                }
                showTooltip(v);
                // Settings is enabled for brush and eraser and disabled for lasso, which has no
                // size panel.
                enableButton(m_btn_settings);
            } else if (id == R.id.btnLasso) {
                iconAnimation(v, null);
                setEditTool(EEditTool.KLassoTool);
                showTooltip(v);
                disableButton(m_btn_settings);
            } else if (id == R.id.btnEraser) {
                iconAnimation(v, null);
                setEditTool(EEditTool.KEraserTool);
                showTooltip(v);
                enableButton(m_btn_settings);
            } else if (id == R.id.btnSettings) {
                iconAnimation(v, null);
                // Settings toggles the panel that matches the tool: simple brush for objects and
                // the quick repair brush, complex brush for clone stamp, spot size for the quick
                // repair spots tool. With no matching case it only animates and may show a
                // tooltip.
                if (m_current_tool == REMOVE_OBJECTS) {
                    if ((m_brush_params != null) && m_brush_params.isVisible()) {
                        m_brush_params.hide();
                    } else if (m_btn_brush.isSelected() || m_btn_eraser.isSelected()) {
                        showBrushParams(R.string.ios_brush_eraser_settings_5bbe5c2);
                    }
                } else if (m_current_tool == CLONE_STAMP) {
                    if ((m_brush_complex_params != null) && m_brush_complex_params.isVisible()) {
                        m_brush_complex_params.hide();
                    } else if (m_btn_cs_stamp.isSelected() || m_btn_cs_eraser.isSelected()) {
                        showBrushComplexParams(R.string.ios_brush_eraser_settings_5bbe5c2);
                    }
                } else if ((m_current_tool == REMOVE_SPOTS) && m_btn_spots.isSelected()) {
                    if ((m_spot_params != null) && m_spot_params.isVisible()) {
                        m_spot_params.hide();
                    } else {
                        showSpotParams();
                    }
                } else if ((m_current_tool == REMOVE_SPOTS) && m_btn_brush.isSelected()) {
                    if ((m_brush_params != null) && m_brush_params.isVisible()) {
                        m_brush_params.hide();
                    } else {
                        showBrushParams(R.string.ios_brush_eraser_settings_5bbe5c2);
                    }
                }
                // A tooltip for settings appears on a tablet or outside landscape. In
                // multi-window mode it appears only on a tablet.
                if ((Device.getType(getContext()) == Device.TABLET)
                        || (Device.getOrientation(getContext()) != Device.ORIENTATION_LANDSCAPE)) {
                    if (!Device.isInMultiWindowMode(getContext()) || Device.getType(getContext()) == Device.TABLET) {
                        showTooltip(v);
                    }
                }
            } else if (id == R.id.btnGo) {
                iconAnimation(v, new AnimationEndListener() {
                    @Override
                    public void complete() {
                        // Retouch starts only after the icon's press animation ends.
                        runRetouch();
                    }
                });
            } else if (id == R.id.btnSpots) {
                iconAnimation(v, null);
                // Spots switches to single-tap retouch; if the brush panel was open it is replaced
                // by the spot panel, again with 0 as the duration.
                initRetouch(ERetouchMode.KSingleTapRetouch);
                setEditTool(EEditTool.KTapRetouchTool);
                v.setSelected(true);
                m_btn_brush.setSelected(false);
                if ((m_brush_params != null) && m_brush_params.isVisible()) {
                    m_brush_params.hide(0);
                    showSpotParams(0);
                }
                showTooltip(v);
            } else if (id == R.id.btnMarkLine) {
                iconAnimation(v, null);
                setEditTool(EEditTool.KWireLineRetouchTool);
                showTooltip(v);
            } else if (id == R.id.btnMarkSegment) {
                iconAnimation(v, null);
                setEditTool(EEditTool.KWireSegmentRetouchTool);
                showTooltip(v);
            } else if (id == R.id.btnThickness) {
                iconAnimation(v, null);
                // Opening the thickness panel also calls setThickness with the stored 1, 2 or 4,
                // which only marks the matching button, because the GL call and field update
                // happen only for button ids.
                if ((m_wires_thickness_params != null) && m_wires_thickness_params.isVisible()) {
                    m_wires_thickness_params.hide();
                } else {
                    showThicknessParams();
                    setThickness(m_current_wire_thickness);
                }
                showTooltip(v);
            } else if (id == R.id.btnThicknessThin) {
                // The thickness buttons pass their own view id, which sends the matching width of
                // 1, 2 or 4 and stores it.
                setThickness(id);
            } else if (id == R.id.btnThicknessMedium) {
                setThickness(id);
            } else if (id == R.id.btnThicknessThick) {
                setThickness(id);
            } else if (id == R.id.btnStamp) {
                iconAnimation(v, null);
                setEditTool(EEditTool.KCloneStampTool);
                showTooltip(v);
            } else if (id == R.id.btnCSEraser) {
                iconAnimation(v, null);
                setEditTool(EEditTool.KEraserTool);
                showTooltip(v);
            } else if (id == R.id.btnCSMirroring) {
                iconAnimation(v, null);
                // Mirroring toggles its panel; hideBrushParams has already closed the complex
                // brush panel for this id.
                if ((m_clone_stamp_mirroring_params != null) && m_clone_stamp_mirroring_params.isVisible()) {
                    m_clone_stamp_mirroring_params.hide();
                } else {
                    showCloneStampMirroringParams();
                }
                showTooltip(v);
            } else if (id == R.id.btnUndo) {
                // Undo and redo are queued through performGLAction; the new button states come
                // back through setUndoRedoEnabled.
                iconAnimation(v, null);
                undo();
            } else if (id == R.id.btnRedo) {
                iconAnimation(v, null);
                redo();
            }
        }
    }

    /**
     * Finds the bottom button for one of the four menu constants and opens that tool as if it had
     * been clicked; the menu value must be one of those four so that a button is found.
     */
    protected void openMenu(int menu, int layout_id) {
        View btn = null;
        switch (menu) {
            case REMOVE_OBJECTS:
                btn = findMenuViewById(R.id.btnObjects);
                break;
            case REMOVE_SPOTS:
                btn = findMenuViewById(R.id.btnQuickEraser);
                break;
            case REMOVE_LINES:
                btn = findMenuViewById(R.id.btnLines);
                break;
            case CLONE_STAMP:
                btn = findMenuViewById(R.id.btnCloneStamp);
                break;
        }
        openMenu(btn, menu, layout_id);
    }

    /**
     * Opens a tool: selects its bottom button, slides the rows up after the icon animation,
     * inflates the tool layout and restores the tool state. The state is a Bundle left in the
     * button's tag, read once and then cleared, so it applies to a single reopening.
     */
    protected void openMenu(View clicked_view, int menu, int layout_id) {
        m_current_tool = menu;
        releaseBottomButtons();
        clicked_view.setSelected(true);
        iconAnimation(clicked_view, new AnimationEndListener() {
            @Override
            public void complete() {
                switchPanels(m_menu_buttons, m_tools_buttons, true);
            }
        });
        inflateMenu(m_tools_buttons_container, layout_id);
        Bundle tool_state = (Bundle) clicked_view.getTag();
        if (tool_state == null)
            tool_state = new Bundle();
        clicked_view.setTag(null);
        switch (menu) {
            case REMOVE_OBJECTS:
                // Without a saved selection there is nothing to erase, so the eraser starts
                // disabled; setUndoRedoEnabled enables it once a selection appears.
                if (!tool_state.getBoolean("state_has_selection", false))
                    disableButton(m_btn_eraser);
                if (m_brush_size[BS_RETOUCH] < BrushParams.KMinBrushSize)
                    m_brush_size[BS_RETOUCH] = getIntPreferences(PREF_RETOUCH_BRUSH_SIZE, BrushParams.KDefaultBrushSize);
                // The retouch menu starts with auto retouch disabled and brush size from
                // BS_RETOUCH before the saved edit tool, brush by default, is applied.
                int edit_tool = tool_state.getInt("state_edit_tool", EEditTool.KBrushTool);
                initRetouch(ERetouchMode.KDisabledAutoRetouch);
                setEditTool(edit_tool);
                break;
            case REMOVE_SPOTS:
                edit_tool = tool_state.getInt("state_edit_tool", EEditTool.KBrushTool);
                // The spot size and the quick brush size both load here, because the tool can
                // switch between tap and brush without reopening.
                if (m_spot_size == -1)
                    m_spot_size = getIntPreferences(PREF_SPOT_SIZE, BrushParams.KDefaultBrushSize);
                if (m_brush_size[BS_QUICK_RETOUCH] < BrushParams.KMinBrushSize)
                    m_brush_size[BS_QUICK_RETOUCH] = getIntPreferences(PREF_Q_RETOUCH_BRUSH_SIZE, BrushParams.KDefaultBrushSize);
                initRetouch(ERetouchMode.KAutoRetouch);
                setEditTool(edit_tool);
                break;
            case REMOVE_LINES:
                edit_tool = tool_state.getInt("state_edit_tool", EEditTool.KWireLineRetouchTool);
                // Line thickness is read from preferences on every open, default 1, and sent
                // separately because this tool skips initRetouch and so sends no retouch mode.
                m_current_wire_thickness = getIntPreferences(PREF_LINE_SIZE, 1);
                switchMenu(EActiveMenu.KRetouchMenu, true);
                setEditTool(edit_tool);
                performGLAction(PEAction.KSetWireThickness, new PEAValue(m_current_wire_thickness));
                break;
            case CLONE_STAMP:
                initCloneStamp(tool_state);
                break;
        }
        // A null view makes getTooltipResID return the tool's own name, so opening a tool
        // announces it.
        showTooltip(null);
    }

    /**
     * Switches to the retouch menu, sends the size that fits the tool and mode, then the mode.
     * Object removal always sends BS_RETOUCH; quick repair sends the tap size for single tap and
     * BS_QUICK_RETOUCH for auto; other combinations send the mode alone.
     */
    private void initRetouch(int retouch_mode) {
        switchMenu(EActiveMenu.KRetouchMenu, true);
        if (m_current_tool == REMOVE_OBJECTS) {
            performGLAction(PEAction.KSetBrushSize, new PEAValue(m_brush_size[BS_RETOUCH]));
        } else if (m_current_tool == REMOVE_SPOTS && retouch_mode == ERetouchMode.KSingleTapRetouch) {
            performGLAction(PEAction.KSetTapSize, new PEAValue(m_spot_size));
        } else if (m_current_tool == REMOVE_SPOTS && retouch_mode == ERetouchMode.KAutoRetouch) {
            performGLAction(PEAction.KSetBrushSize, new PEAValue(m_brush_size[BS_QUICK_RETOUCH]));
        }
        performGLAction(PEAction.KSetRetouchMode, new PEAValue(retouch_mode));
    }

    /**
     * Enters the clone stamp menu with the saved edit tool and mirroring, default stamp and no
     * mirroring. The brush size loads lazily, while feather and flow are read from preferences on
     * every call.
     */
    private void initCloneStamp(Bundle tool_state) {
        switchMenu(EActiveMenu.KClonestampMenu, true);
        int edit_tool;
        edit_tool = tool_state.getInt("state_edit_tool", EEditTool.KCloneStampTool);
        m_clone_stamp_mirroring = tool_state.getInt("state_mirror_mode", CloneStampToolMenu.MIRRORING_NO);
        if (m_brush_size[BS_CLONE_STAMP] < BrushParams.KMinBrushSize)
            m_brush_size[BS_CLONE_STAMP] = getIntPreferences(PREF_CLONE_STAMP_BRUSH_SIZE, BrushParams.KDefaultCSBrushSize);
        m_brush_feather = getFloatPreferences(PREF_CLONE_STAMP_FEATHER, BrushParams.KDefaultFeather);
        m_brush_flow = getFloatPreferences(PREF_CLONE_STAMP_FLOW, BrushParams.KDefaultFlow);
        setEditTool(edit_tool);
        setMirroring(m_clone_stamp_mirroring);
    }

    /**
     * Null-safe because only the buttons of the current tool layout have been bound.
     */
    protected void setSelected(View v, boolean selected) {
        if (v != null)
            v.setSelected(selected);
    }

    /**
     * Marks the one button matching edit_tool, with KEraserTool marking both the retouch and the
     * clone stamp eraser, then queues KSetEditTool with the size of the current tool. The queued
     * code reads m_current_tool and the sizes when it runs, not when this is called.
     */
    protected void setEditTool(int edit_tool) {
        setSelected(m_btn_brush, edit_tool == EEditTool.KBrushTool);
        setSelected(m_btn_lasso, edit_tool == EEditTool.KLassoTool);
        setSelected(m_btn_eraser, edit_tool == EEditTool.KEraserTool);
        setSelected(m_btn_spots, edit_tool == EEditTool.KTapRetouchTool);
        setSelected(m_btn_mark_line, edit_tool == EEditTool.KWireLineRetouchTool);
        setSelected(m_btn_mark_segment, edit_tool == EEditTool.KWireSegmentRetouchTool);
        setSelected(m_btn_cs_stamp, edit_tool == EEditTool.KCloneStampTool);
        setSelected(m_btn_cs_eraser, edit_tool == EEditTool.KEraserTool);
        m_current_edit_tool = edit_tool;
        performGLAction(new Runnable() {
            @Override
            public void run() {
                if (m_current_tool == REMOVE_OBJECTS) {
                    getContext().doAction(PEAction.KSetEditTool, new PEAValue(edit_tool),
                            new PEAValue(m_brush_size[BS_RETOUCH]));
                } else if (m_current_tool == REMOVE_SPOTS) {
                    if (edit_tool == EEditTool.KTapRetouchTool) {
                        getContext().doAction(PEAction.KSetEditTool, new PEAValue(edit_tool), new PEAValue(m_spot_size));
                    } else {
                        getContext().doAction(PEAction.KSetEditTool, new PEAValue(edit_tool),
                                new PEAValue(m_brush_size[BS_QUICK_RETOUCH]));
                    }
                } else if (m_current_tool == REMOVE_LINES) {
                    getContext().doAction(PEAction.KSetEditTool, new PEAValue(edit_tool),
                            new PEAValue(m_current_wire_thickness));
                } else {
                    getContext().doAction(PEAction.KSetEditTool, new PEAValue(edit_tool),
                            new PEAValue(m_brush_size[BS_CLONE_STAMP]));
                }
                // The stamp tool also needs its size, the feather and flow pair, and the clone
                // source shown, which showBrushComplexParams hides while its panel is open.
                if (edit_tool == EEditTool.KCloneStampTool) {
                    performGLAction(PEAction.KSetBrushSize, new PEAValue(m_brush_size[BS_CLONE_STAMP]));
                    getContext().doAction(PEAction.KSetBrushSmoothness, new PEAValue(m_brush_feather),
                            new PEAValue(m_brush_flow));
                    getContext().doAction(PEAction.KSetCloneStampSourceVisible, new PEAValue(1));
                }
            }
        });
    }

    /**
     * Replaces the container's children with the layout, attached to the container, then binds the
     * new buttons and applies the font to them.
     */
    private void inflateMenu(ViewGroup vg, int layoutID) {
        vg.removeAllViews();
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutID, vg, true);
        vg.setVisibility(View.VISIBLE);
        initButtons(layoutID);
        applyFont(vg);
    }

    /**
     * Rebinds the back button and the buttons of the layout just inflated; for each tool the old
     * references go to removeMenuView first. Buttons of other tools keep their old references,
     * which setSelected tolerates when null.
     */
    protected void initButtons(int layoutID) {
        if (m_btn_back != null)
            removeMenuView(m_btn_back);
        m_btn_back = findMenuViewById(R.id.btnBack);
        m_btn_back.setVisibility(View.VISIBLE);
        if (layoutID == R.layout.menu_objects_removal_tool_quick) {
            if (m_btn_brush != null)
                removeMenuView(m_btn_brush);
            if (m_btn_lasso != null)
                removeMenuView(m_btn_lasso);
            if (m_btn_eraser != null)
                removeMenuView(m_btn_eraser);
            if (m_btn_settings != null)
                removeMenuView(m_btn_settings);
            m_btn_brush = setOnClickListener(R.id.btnBrush, this);
            m_btn_lasso = setOnClickListener(R.id.btnLasso, this);
            m_btn_eraser = setOnClickListener(R.id.btnEraser, this);
            m_btn_settings = setOnClickListener(R.id.btnSettings, this);
        }
        if (layoutID == R.layout.menu_quick_eraser_tool_quick) {
            if (m_btn_brush != null)
                removeMenuView(m_btn_brush);
            if (m_btn_spots != null)
                removeMenuView(m_btn_spots);
            if (m_btn_settings != null)
                removeMenuView(m_btn_settings);
            m_btn_brush = setOnClickListener(R.id.btnBrush, this);
            m_btn_spots = setOnClickListener(R.id.btnSpots, this);
            m_btn_settings = setOnClickListener(R.id.btnSettings, this);
        }
        if (layoutID == R.layout.menu_wires_removal_tool_quick) {
            if (m_btn_mark_line != null)
                removeMenuView(m_btn_mark_line);
            if (m_btn_mark_segment != null)
                removeMenuView(m_btn_mark_segment);
            if (m_btn_thickness != null)
                removeMenuView(m_btn_thickness);
            m_btn_mark_line = setOnClickListener(R.id.btnMarkLine, this);
            m_btn_mark_segment = setOnClickListener(R.id.btnMarkSegment, this);
            m_btn_thickness = setOnClickListener(R.id.btnThickness, this);
        }
        if (layoutID == R.layout.menu_clone_stamp_tool_quick) {
            if (m_btn_cs_stamp != null)
                removeMenuView(m_btn_cs_stamp);
            if (m_btn_cs_eraser != null)
                removeMenuView(m_btn_cs_eraser);
            if (m_btn_settings != null)
                removeMenuView(m_btn_settings);
            if (m_btn_cs_mirroring != null)
                removeMenuView(m_btn_cs_mirroring);
            m_btn_cs_stamp = setOnClickListener(R.id.btnStamp, this);
            m_btn_cs_eraser = setOnClickListener(R.id.btnCSEraser, this);
            m_btn_settings = setOnClickListener(R.id.btnSettings, this);
            m_btn_cs_mirroring = setOnClickListener(R.id.btnCSMirroring, this);
            // The mirroring icon is set from the field here because the row is new and still shows
            // the layout's own icon.
            setMirroringIcon(m_clone_stamp_mirroring);
        }
        setToolsButtonsWeight();
    }

    /**
     * Gives the back button one share and the tool buttons the rest, by counting the children of
     * the container's first child. With 4 tool buttons back gets 1/5 = 0.2 and the container 0.8.
     */
    protected void setToolsButtonsWeight() {
        ViewGroup container = m_tools_buttons.findViewById(R.id.buttonsContainer);
        float back_weight = 1.0f / (((ViewGroup) container.getChildAt(0)).getChildCount() + 1);
        float container_weight = 1.0f - back_weight;
        ((LinearLayout) m_tools_buttons).setWeightSum(1.0f);
        ((LinearLayout.LayoutParams) m_btn_back.getLayoutParams()).weight = back_weight;
        ((LinearLayout.LayoutParams) container.getLayoutParams()).weight = container_weight;
    }

    /**
     * Pulses the view's R.id.icon child up to 115 percent and back, 100 ms each way; the listener
     * is attached to the second half, so it fires about 200 ms after the click.
     */
    protected void iconAnimation(View v, AnimationEndListener listener) {
        final View icon = v.findViewById(R.id.icon);
        int duration = 100;
        int value_from = 1;
        float value_to = 1.15f;
        final Animation zoom_out = new ScaleAnimation(value_to, value_from, value_to, value_from,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        zoom_out.setDuration(duration);
        zoom_out.setAnimationListener(listener);
        final Animation zoom_in = new ScaleAnimation(value_from, value_to, value_from, value_to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        zoom_in.setDuration(duration);
        zoom_in.setAnimationListener(new AnimationEndListener() {
            @Override
            public void complete() {
                icon.startAnimation(zoom_out);
            }
        });
        icon.startAnimation(zoom_in);
    }

    /**
     * Slides the back button out to the left over 200 ms with acceleration; onClick's back branch
     * hides it and swaps rows in the listener.
     */
    private void backButtonAnimation(View v, AnimationEndListener listener) {
        Animation anim = getAnimation(R.anim.hide_left, 200);
        anim.setAnimationListener(listener);
        anim.setInterpolator(new AccelerateInterpolator());
        v.startAnimation(anim);
    }

    protected void switchPanels(final View panel_current, final View panel_new, final boolean direction_up) {
        switchPanels(panel_current, panel_new, direction_up, 200);
    }

    /**
     * The menu and tool rows sit stacked in m_bottom_buttons, with one offset from the other by
     * the panel height. Going up, the stack slides up half its own height and the margins are
     * swapped when the slide ends; going down, the margins are reset first and the stack slides
     * back from minus half its height.
     */
    protected void switchPanels(final View panel_current, final View panel_new,
                                final boolean direction_up, final int duration) {
        TranslateAnimation translate;
        if (direction_up) {
            translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.5f);
        } else {
            translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_menu_buttons.getLayoutParams();
            params.topMargin = 0;
            m_menu_buttons.setLayoutParams(params);
            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) m_tools_buttons.getLayoutParams();
            params2.topMargin = m_top_panel_height;
            m_tools_buttons.setLayoutParams(params2);
        }
        translate.setDuration(duration);
        translate.setInterpolator(new LinearInterpolator());
        translate.setAnimationListener(new AnimationEndListener() {
            @Override
            public void complete() {
                // The swap is posted to the next frame because the slide has no fill-after; the
                // row margins take over the final position once the animation stops.
                if (direction_up) {
                    m_tools_buttons.post(new Runnable() {
                        @Override
                        public void run() {
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_menu_buttons.getLayoutParams();
                            params.topMargin = -m_top_panel_height;
                            m_menu_buttons.setLayoutParams(params);
                            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) m_tools_buttons.getLayoutParams();
                            params2.topMargin = 0;
                            m_tools_buttons.setLayoutParams(params2);
                        }
                    });
                } else {
                    resetColorFilters();
                }
            }
        });
        // Going up disables the menu row and enables the tool row, going down does the reverse, so
        // hidden rows cannot take clicks.
        enableButtons((ViewGroup) panel_current, !direction_up);
        enableButtons((ViewGroup) panel_new, direction_up);
        m_bottom_buttons.startAnimation(translate);
    }

    /**
     * Clears the colour filter that disableButton put on each button icon in the current tool row;
     * runs after sliding down and before a configuration change so disabled tints do not carry
     * over.
     */
    private void resetColorFilters() {
        ViewGroup container = (ViewGroup) m_tools_buttons_container.getChildAt(0);
        View button;
        if (container != null)
            for (int i = 0; i < container.getChildCount(); i++) {
                button = container.getChildAt(i);
                if (button.findViewById(R.id.icon) instanceof ImageView) {
                    ((ImageView) button.findViewById(R.id.icon)).getDrawable().setColorFilter(null);
                }
            }
    }

    /**
     * Writes the value into bottomMargin of the view's FrameLayout params; the view must sit in a
     * FrameLayout or the cast fails.
     */
    public void setFrameLayoutTopMargin(View v, int top_margin) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
        params.bottomMargin = top_margin;
        v.setLayoutParams(params);
    }

    protected void showBrushParams(int title_res_id) {
        showBrushParams(title_res_id, -1);
    }

    /**
     * Creates the simple brush panel on first use with the size of the current tool, BS_RETOUCH
     * for object removal and BS_QUICK_RETOUCH otherwise, and hides go while it is open. A negative
     * duration means the panel's default show.
     */
    protected void showBrushParams(int title_res_id, int duration) {
        if (m_brush_params == null) {
            if (m_current_tool == REMOVE_OBJECTS)
                m_brush_params = createBrushParamsPanel(m_brush_size[BS_RETOUCH]);
            else m_brush_params = createBrushParamsPanel(m_brush_size[BS_QUICK_RETOUCH]);
        }
        if (m_btn_go.getVisibility() == View.VISIBLE)
            showAdditionalButtons(m_btn_go, false);
        m_brush_params.setTitle(title_res_id);
        if (duration >= 0)
            m_brush_params.show(duration);
        else
            m_brush_params.show();
    }

    /**
     * Hook so a subclass can supply its own simple brush panel.
     */
    protected BrushSimpleParams createBrushParamsPanel(int brush_radius) {
        return BrushSimpleParams.create(this, brush_radius);
    }

    /**
     * Opens the clone stamp panel with radius, feather and flow. The bundle is only used when the
     * panel is first created; while open, each applyBrushParams pushes all three to the engine and
     * saves them.
     */
    protected void showBrushComplexParams(int title_res_id) {
        Bundle params = new Bundle();
        params.putFloat("radius", m_brush_size[BS_CLONE_STAMP]);
        params.putFloat("feather", m_brush_feather);
        params.putFloat("flow", m_brush_flow);
        if (m_brush_complex_params == null) {
            m_brush_complex_params = new BrushComplexParams(this, params) {
                @Override
                protected void applyBrushParams() {
                    ToolsMenu.this.m_brush_size[BS_CLONE_STAMP] = getBrushRadius();
                    ToolsMenu.this.m_brush_feather = getBrushFeather();
                    ToolsMenu.this.m_brush_flow = getBrushFlow();
                    ToolsMenu.this.performGLAction(PEAction.KSetBrushSize,
                            new PEAValue(ToolsMenu.this.m_brush_size[BS_CLONE_STAMP]));
                    ToolsMenu.this.performGLAction(PEAction.KSetBrushSmoothness,
                            new PEAValue(ToolsMenu.this.m_brush_feather), new PEAValue(ToolsMenu.this.m_brush_flow));
                    ToolsMenu.this.saveCloneStampPreferences();
                }
            };
        }
        // The clone source marker is hidden while the panel is open; onStartHiding shows it again
        // if the stamp tool is still selected.
        getContext().doAction(PEAction.KSetCloneStampSourceVisible, new PEAValue(0));
        m_brush_complex_params.setTitle(title_res_id);
        m_brush_complex_params.show();
    }

    /**
     * Closes parameter panels the clicked button makes irrelevant: lasso closes the simple brush
     * panel, mirroring closes the complex one, back closes all of them, and stamp, eraser or
     * settings close the mirroring panel.
     */
    private void hideBrushParams(int id) {
        if ((m_brush_params != null) && ((id == R.id.btnLasso) || (id == R.id.btnBack)))
            m_brush_params.hide();
        if ((m_brush_complex_params != null) && ((id == R.id.btnCSMirroring) || (id == R.id.btnBack)))
            m_brush_complex_params.hide();
        if ((m_spot_params != null) && (id == R.id.btnBack))
            m_spot_params.hide();
        if ((m_wires_thickness_params != null) && (id == R.id.btnBack))
            m_wires_thickness_params.hide();
        if ((m_clone_stamp_mirroring_params != null)
                && ((id == R.id.btnStamp)
                || (id == R.id.btnCSEraser)
                || (id == R.id.btnSettings)
                || (id == R.id.btnBack)))
            m_clone_stamp_mirroring_params.hide();
    }

    private void showSpotParams() {
        showSpotParams(-1);
    }

    /**
     * Creates the spot panel once with m_spot_size; a negative duration means the default show.
     */
    private void showSpotParams(int duration) {
        if (m_spot_params == null) {
            m_spot_params = SpotParams.create(this, m_spot_size);
        }
        if (duration >= 0)
            m_spot_params.show(duration);
        else
            m_spot_params.show();
    }

    /**
     * Accepts either a thickness button id or a width of 1, 2 or 4. Both forms mark the matching
     * button, but only the id form sends KSetWireThickness and stores the width; setThickness(2)
     * just marks medium.
     */
    public void setThickness(int id) {
        if (m_btn_thickness_thin != null)
            m_btn_thickness_thin.setSelected((id == R.id.btnThicknessThin) || (id == 1));
        if (m_btn_thickness_medium != null)
            m_btn_thickness_medium.setSelected((id == R.id.btnThicknessMedium) || (id == 2));
        if (m_btn_thickness_thick != null)
            m_btn_thickness_thick.setSelected((id == R.id.btnThicknessThick) || (id == 4));
        if (id == R.id.btnThicknessThin) {
            performGLAction(PEAction.KSetWireThickness, new PEAValue(1));
            m_current_wire_thickness = 1;
        } else if (id == R.id.btnThicknessMedium) {
            performGLAction(PEAction.KSetWireThickness, new PEAValue(2));
            m_current_wire_thickness = 2;
        } else if (id == R.id.btnThicknessThick) {
            performGLAction(PEAction.KSetWireThickness, new PEAValue(4));
            m_current_wire_thickness = 4;
        }
    }

    /**
     * Creates the thickness panel once and opens it at the stored width.
     */
    protected void showThicknessParams() {
        if (m_wires_thickness_params == null)
            m_wires_thickness_params = new WiresThicknessParams(this);
        m_wires_thickness_params.show(m_current_wire_thickness);
    }

    /**
     * Creates the mirroring panel once and opens it at the stored mode.
     */
    protected void showCloneStampMirroringParams() {
        if (m_clone_stamp_mirroring_params == null) {
            m_clone_stamp_mirroring_params = new CloneStampMirroringParams(this);
        }
        m_clone_stamp_mirroring_params.show(m_clone_stamp_mirroring);
    }

    /**
     * Walks the row recursively, treating a FrameLayout as one button rather than a container.
     * Disabling stores a flag per child id in m_button_state; enabling restores a stored flag, or
     * enables the child when none is stored.
     */
    private void enableButtons(ViewGroup v, boolean enable) {
        for (int i = 0; i < v.getChildCount(); i++) {
            if ((v.getChildAt(i) instanceof ViewGroup)
                    && !(v.getChildAt(i) instanceof FrameLayout)) {
                enableButtons((ViewGroup) v.getChildAt(i), enable);
            } else {
                if (!enable) {
                    m_button_state.put(v.getChildAt(i).getId(), v.isEnabled());
                    v.getChildAt(i).setEnabled(enable);
                } else {
                    if (m_button_state.get(v.getChildAt(i).getId()) != null) {
                        v.getChildAt(i).setEnabled(m_button_state.get(v.getChildAt(i).getId()));
                    } else {
                        v.getChildAt(i).setEnabled(enable);
                    }
                }
            }
        }
    }

    /**
     * Clears the selected state on every leaf of the tree, again treating a FrameLayout as a
     * single button.
     */
    private void deselectButtons(ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            if ((v.getChildAt(i) instanceof ViewGroup)
                    && !(v.getChildAt(i) instanceof FrameLayout)) {
                deselectButtons((ViewGroup) v.getChildAt(i));
            } else {
                v.getChildAt(i).setSelected(false);
            }
        }
    }

    /**
     * Unmarks the four bottom tool buttons; each tool opening marks its own again.
     */
    protected void releaseBottomButtons() {
        findMenuViewById(R.id.btnObjects).setSelected(false);
        findMenuViewById(R.id.btnQuickEraser).setSelected(false);
        findMenuViewById(R.id.btnLines).setSelected(false);
        findMenuViewById(R.id.btnCloneStamp).setSelected(false);
    }

    /**
     * Sends the mode to the engine and updates the mirroring icon.
     */
    protected void setMirroring(int type) {
        performGLAction(PEAction.KSetCloneStampMirroring, new PEAValue(type));
        setMirroringIcon(type);
    }

    /**
     * Any value other than horizontal, vertical or diagonal shows the no-mirroring icon; without a
     * bound mirroring button nothing changes.
     */
    private void setMirroringIcon(int mirroring) {
        if (m_btn_cs_mirroring != null) {
            if (mirroring == CloneStampToolMenu.MIRRORING_HORIZONTAL) {
                setToolButtonIcon(m_btn_cs_mirroring, R.drawable.button_stamp_horiz_mirror_quick);
            } else if (mirroring == CloneStampToolMenu.MIRRORING_VERTICAL) {
                setToolButtonIcon(m_btn_cs_mirroring, R.drawable.button_stamp_vert_mirror_quick);
            } else if (mirroring == CloneStampToolMenu.MIRRORING_DIAGONAL) {
                setToolButtonIcon(m_btn_cs_mirroring, R.drawable.button_stamp_diag_mirror_quick);
            } else {
                setToolButtonIcon(m_btn_cs_mirroring, R.drawable.button_stamp_no_mirror_quick);
            }
        }
    }

    private void setToolButtonIcon(View v, int drawable) {
        ((ImageView) v.findViewById(R.id.icon)).setImageDrawable(getContext().getResources().getDrawable(
                drawable));
    }

    private void resizeBottomPanel() {
    }

    /**
     * If the panel is already visible at margin 0, the listener completes at once. Otherwise it
     * completes when the slide-in ends.
     */
    public void showTopPanel(AnimationEndListener listener) {
        // Already in place and visible means no animation, so the listener completes at once.
        if ((((FrameLayout.LayoutParams) m_top_panel.getLayoutParams()).topMargin == 0) && (m_top_panel.getVisibility() == View.VISIBLE)) {
            if (listener != null) {
                listener.complete();
            }
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_top_panel.getLayoutParams();
        params.topMargin = 0;
        m_top_panel.setLayoutParams(params);
        // The margin is set to its final value first and the view is animated from one panel
        // height above it; fill-after keeps it at the end position.
        Animation anim = new TranslateAnimation(0, 0, -m_top_panel_height, 0);
        anim.setDuration(300);
        anim.setFillAfter(true);
        anim.setAnimationListener(listener);
        m_top_panel.startAnimation(anim);
        m_top_panel.setVisibility(View.VISIBLE);
    }

    @Override
    public void showBottomPanel(AnimationEndListener listener) {
        if ((((FrameLayout.LayoutParams) m_bottom_panel.getLayoutParams()).bottomMargin == 0) && (m_bottom_panel.getVisibility() == View.VISIBLE)) {
            if (listener != null) {
                listener.complete();
            }
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_bottom_panel.getLayoutParams();
        params.bottomMargin = 0;
        m_bottom_panel.setLayoutParams(params);
        Animation anim = new TranslateAnimation(0, 0, m_top_panel_height, 0);
        anim.setDuration(300);
        anim.setFillAfter(true);
        m_bottom_panel.startAnimation(anim);
        m_bottom_panel.setVisibility(View.VISIBLE);
    }

    /**
     * Skips straight to the listener when the margin already equals minus the panel height.
     * Otherwise it slides up for 300 ms, and the posted step then parks the panel at that margin
     * with top gravity so it stays off screen after the animation ends.
     */
    public void hideTopPanel(AnimationEndListener listener) {
        if (((FrameLayout.LayoutParams) m_top_panel.getLayoutParams()).topMargin == -m_top_panel_height) {
            if (listener != null) {
                listener.complete();
            }
            return;
        }
        Animation anim = new TranslateAnimation(0, 0, 0, -m_top_panel_height);
        anim.setDuration(300);
        anim.setAnimationListener(new AnimationEndListener(listener) {
            @Override
            public void complete() {
                m_top_panel.post(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_top_panel.getLayoutParams();
                        params.topMargin = -m_top_panel_height;
                        params.gravity = Gravity.TOP;
                        m_top_panel.setLayoutParams(params);
                    }
                });
            }
        });
        m_top_panel.startAnimation(anim);
    }

    @Override
    public void hideBottomPanel(AnimationEndListener listener) {
        hideBottomPanel(300, listener);
    }

    /**
     * Same scheme as hideTopPanel but downwards through bottomMargin, with a caller-chosen
     * duration; the one-argument form uses 300 ms.
     */
    public void hideBottomPanel(int duration, AnimationEndListener listener) {
        if (((FrameLayout.LayoutParams) m_bottom_panel.getLayoutParams()).bottomMargin == -m_top_panel_height) {
            if (listener != null) {
                listener.complete();
            }
            return;
        }
        Animation anim = new TranslateAnimation(0, 0, 0, m_top_panel_height);
        anim.setDuration(duration);
        anim.setAnimationListener(new AnimationEndListener(listener) {
            @Override
            public void complete() {
                m_bottom_panel.post(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_bottom_panel.getLayoutParams();
                        params.bottomMargin = -m_top_panel_height;
                        m_bottom_panel.setLayoutParams(params);
                    }
                });
            }
        });
        m_bottom_panel.startAnimation(anim);
    }

    /**
     * Null when nothing occupies the slot, so isIn checks against an absent panel.
     */
    private View getPanelView(int panel_id) {
        MenuPanel panel = m_panels[panel_id];
        return panel == null ? null : panel.getView();
    }

    @Override
    protected void hideExtraPanels(final AnimationEndListener listener, View... skip) {
        final ChainAnimationManager chain = new ChainAnimationManager();

        if (!isIn(m_zoom_info, skip))
            chain.addAction(new Runnable() {
                @Override
                public void run() {
                    hideZoomValue(chain);
                }
            });
        if (!isIn(getPanelView(HISTORY_PANEL), skip))
            chain.addAction(new Runnable() {
                @Override
                public void run() {
                    hidePanel(HISTORY_PANEL, chain);
                }
            });
        if (!isIn(getPanelView(EXPORT_PANEL), skip))
            chain.addAction(new Runnable() {
                @Override
                public void run() {
                    hidePanel(EXPORT_PANEL, chain);
                }
            });
        if (!isIn(getPanelView(LOUPE_SETTINGS_PANEL), skip))
            chain.addAction(new Runnable() {
                @Override
                public void run() {
                    hidePanel(LOUPE_SETTINGS_PANEL, chain);
                }
            });
        if (!isIn(getPanelView(EXIF_PANEL), skip))
            chain.addAction(new Runnable() {
                @Override
                public void run() {
                    hidePanel(EXIF_PANEL, chain);
                }
            });

        chain.addAction(new Runnable() {
            @Override
            public void run() {
                listener.complete();
            }
        });
        chain.run();
    }

    /**
     * Maps a panel object to its index by type. The tests run in this order, so if one of these
     * types extends another, the earlier test decides; an unknown type throws RuntimeException.
     */
    protected int getPanelId(com.sydetro.photoeditor.ui.MenuPanel panel) {
        int panel_id;
        if (panel instanceof LoupeSettingsPanel) {
            panel_id = LOUPE_SETTINGS_PANEL;
        } else if (panel instanceof ExportPanel) {
            panel_id = EXPORT_PANEL;
        } else if (panel instanceof SpotParams) {
            panel_id = SPOT_PARAMS_PANEL;
        } else if (panel instanceof BrushSimpleParams) {
            panel_id = BRUSH_SIMPLE_PARAMS_PANEL;
        } else if (panel instanceof BrushComplexParams) {
            panel_id = BRUSH_COMPLEX_PARAMS_PANEL;
        } else if (panel instanceof WiresThicknessParams) {
            panel_id = THICKNESS_PARAMS_PANEL;
        } else if (panel instanceof CloneStampMirroringParams) {
            panel_id = MIRRORING_PARAMS_PANEL;
        } else if (panel instanceof SpotsHints) {
            panel_id = SPOTS_HINTS_PANEL;
        } else if (panel instanceof MarkLineHints) {
            panel_id = MARK_LINE_HINTS_PANEL;
        } else if (panel instanceof MarkSegmentHints) {
            panel_id = MARK_SEGMENT_HINTS_PANEL;
        } else if (panel instanceof RevertToOriginalDialog) {
            panel_id = REVERT_TO_ORIGINAL;
        } else
            throw new RuntimeException("Such panel id doesn't exist");
        return panel_id;
    }

    @Override
    public void onStartHiding(com.sydetro.photoeditor.ui.MenuPanel panel) {
        int id = getPanelId(panel);
        m_panels[id] = null;
        m_panels_shown[id] = false;
        if (id == HISTORY_PANEL) {
            m_btn_history.setSelected(false);
        } else if (id == EXPORT_PANEL) {
            SystemOperations.d("EXPORT onStartHiding EXPORT_PANEL");
            m_btn_export.setSelected(false);
            setViewEnabled(m_btn_home, true);
            setViewEnabled(m_btn_undo, m_last_undo, DRAWABLE_LEFT);
            setViewEnabled(m_btn_redo, m_last_redo, DRAWABLE_RIGHT);
            setViewEnabled(m_btn_original, true);
            m_top_panel.setVisibility(View.VISIBLE);
            m_top_panel_buttons.setVisibility(View.VISIBLE);
            // Undoes the portrait lock set in showExportPanel. Closing export is also where the
            // rate-us prompt may appear.
            Device.setRequestedOrientation(getContext(), ActivityInfo.SCREEN_ORIENTATION_USER);
            askUserToRateUs();
        } else if (id == BRUSH_SIMPLE_PARAMS_PANEL) {
            if (m_brush_params != null) {
                if (m_current_tool == REMOVE_OBJECTS) {
                    m_brush_size[BS_RETOUCH] = m_brush_params.getBrushRadius();
                    setIntPreferences(PREF_RETOUCH_BRUSH_SIZE, m_brush_size[BS_RETOUCH]);
                } else if (m_current_tool == REMOVE_SPOTS) {
                    m_brush_size[BS_QUICK_RETOUCH] = m_brush_params.getBrushRadius();
                    setIntPreferences(PREF_Q_RETOUCH_BRUSH_SIZE, m_brush_size[BS_QUICK_RETOUCH]);
                }
            }
            m_brush_params = null;
            // Go comes back only if object removal is open, the closing click was not back, go is
            // not suppressed and the engine reports a selection.
            if (!m_skip_go && m_current_tool == REMOVE_OBJECTS && m_last_clicked_view.getId() != R.id.btnBack
                    && getContext().doAction(PEAction.KGetHasSelection).getInt() > 0.0)
                showAdditionalButtons(m_btn_go, true);
        } else if (id == BRUSH_COMPLEX_PARAMS_PANEL) {
            if (m_brush_complex_params != null) {
                m_brush_size[BS_CLONE_STAMP] = m_brush_complex_params.getBrushRadius();
                m_brush_feather = m_brush_complex_params.getBrushFeather();
                m_brush_flow = m_brush_complex_params.getBrushFlow();
            }
            // Saved even when no complex panel reference remains, in which case the current fields
            // are written unchanged.
            saveCloneStampPreferences();
            m_brush_complex_params = null;
            if (m_current_edit_tool == EEditTool.KCloneStampTool)
                getContext().doAction(PEAction.KSetCloneStampSourceVisible, new PEAValue(1));
        } else if (id == THICKNESS_PARAMS_PANEL) {
            if (m_wires_thickness_params != null)
                m_current_wire_thickness = m_wires_thickness_params.getThickness();
            // Persists the width even when the panel reference was already gone, then sends it
            // again so the engine matches.
            setIntPreferences(PREF_LINE_SIZE, m_current_wire_thickness);
            m_wires_thickness_params = null;
            performGLAction(PEAction.KSetWireThickness, new PEAValue(m_current_wire_thickness));
        } else if (id == MIRRORING_PARAMS_PANEL) {
            if (m_clone_stamp_mirroring_params != null)
                m_clone_stamp_mirroring = m_clone_stamp_mirroring_params.getMirroring();
            m_clone_stamp_mirroring_params = null;
            // Closing the mirroring panel is what applies the chosen mode to the engine and the
            // icon.
            setMirroring(m_clone_stamp_mirroring);
        } else if (id == SPOT_PARAMS_PANEL) {
            if (m_spot_params != null) {
                m_spot_size = m_spot_params.getBrushRadius();
            }
            // The tap size is stored and resent when its panel closes, so the engine uses the new
            // size on the next tap.
            setIntPreferences(PREF_SPOT_SIZE, m_spot_size);
            m_spot_params = null;
            performGLAction(PEAction.KSetTapSize, new PEAValue(m_spot_size));
        } else if (id == SPOTS_HINTS_PANEL) {
            m_spots_hints = null;
            // Each hint panel releases the orientation lock, passes false for its key to
            // setHintsPreferences and then shows the tooltip of its tool button.
            Device.setRequestedOrientation(getContext(), ActivityInfo.SCREEN_ORIENTATION_USER);
            setHintsPreferences(PREF_SHOW_SPOTS_HINTS, false);
            showTooltip(m_btn_spots);
        } else if (id == MARK_LINE_HINTS_PANEL) {
            m_mark_line_hints = null;
            Device.setRequestedOrientation(getContext(), ActivityInfo.SCREEN_ORIENTATION_USER);
            setHintsPreferences(PREF_SHOW_MARK_LINE_HINTS, false);
            showTooltip(m_btn_mark_line);
        } else if (id == MARK_SEGMENT_HINTS_PANEL) {
            m_mark_segment_hints = null;
            Device.setRequestedOrientation(getContext(), ActivityInfo.SCREEN_ORIENTATION_USER);
            setHintsPreferences(PREF_SHOW_MARK_SEGMENT_HINTS, false);
            showTooltip(m_btn_mark_segment);
        } else if (id == REVERT_TO_ORIGINAL) {
            // Only a confirmed dialog reverts: history goes back to its first item on the GL
            // thread and the tool row is closed as on back, but without the back animation or
            // KApplyChanges.
            if (m_revert_to_original_dialog.getResult() == RevertToOriginalDialog.RESULT_OK) {
                switchMenu(EActiveMenu.KMainMenu, false);
                getContext().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        HistoryManager.revertToHistoryItem(0);
                    }
                });
                m_current_tool = -1;
                releaseBottomButtons();
                showAdditionalButtons(m_btn_go, false);
                switchPanels(m_menu_buttons, m_tools_buttons, false);
            }
            m_revert_to_original_dialog = null;
        }
    }

    @Override
    public void onRemoved(com.sydetro.photoeditor.ui.MenuPanel panel) {
    }

    @Override
    public void showTopPanel(Animation animation) {
        m_top_panel.setVisibility(View.VISIBLE);
        if (animation != null) {
            m_top_panel.startAnimation(animation);
        }
    }

    @Override
    public void hideTopPanel(Animation animation) {
        m_top_panel.setVisibility(View.GONE);
        if (animation != null) {
            m_top_panel.startAnimation(animation);
        }
    }

    /**
     * Hides go and shows progress, then on the render side runs KProcessRetouch and
     * KImageProcessingDone only when a selection exists; hideProgress runs either way, so progress
     * never stays up.
     */
    protected void runRetouch() {
        showAdditionalButtons(m_btn_go, false);
        getContext().showProgress();
        performGLAction(new Runnable() {
            @Override
            public void run() {
                boolean has_selection = getContext().doAction(PEAction.KGetHasSelection).getInt() > 0.0;
                if (has_selection) {
                    getContext().doAction(PEAction.KProcessRetouch);
                    getContext().doAction(PEAction.KImageProcessingDone);
                }
                getContext().hideProgress();
            }
        });
    }

    @Override
    public void setUndoRedoEnabled(boolean undo, boolean redo) {
        PEAValue res = getContext().doAction(PEAction.KGetHasSelection);
        if (res.isValue() && (res.getInt() > 0.0)) {
            getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ((m_current_tool == REMOVE_OBJECTS) && (m_tools_buttons.getVisibility() == View.VISIBLE)) {
                        showAdditionalButtons(m_btn_go, true);
                        m_skip_go = false;
                        enableButton(m_btn_eraser);
                    }
                }
            });
        } else {
            getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ((m_current_tool == REMOVE_OBJECTS) && (m_tools_buttons.getVisibility() == View.VISIBLE)) {
                        showAdditionalButtons(m_btn_go, false);
                        disableButton(m_btn_eraser);
                        if ((m_current_edit_tool == EEditTool.KEraserTool)
                                && (getContext().getActiveMenu() == EActiveMenu.KRetouchMenu)) {
                            setEditTool(EEditTool.KBrushTool);
                        }
                    }
                }
            });
        }
        // The flags are kept so export closing and configuration changes can restore the buttons
        // without asking the engine again.
        m_last_undo = undo;
        m_last_redo = redo;
        setViewEnabled(m_btn_undo, undo, DRAWABLE_LEFT);
        setViewEnabled(m_btn_redo, redo, DRAWABLE_RIGHT);
    }

    /**
     * Fades go in or out over 150 ms only when its visibility would change. Visibility switches at
     * the start of the fade and fill-after holds the final alpha; the enabled state is set with it
     * so a faded-out button takes no clicks.
     */
    private void showAdditionalButtons(final View v, final boolean show) {
        Animation anim = getAnimation(show ? R.anim.fade_in : R.anim.fade_out);
        anim.setDuration(150);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (show) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (((v.getVisibility() != View.VISIBLE) && show) || ((v.getVisibility() == View.VISIBLE) && !show)) {
            v.startAnimation(anim);
            v.setEnabled(show);
        }
    }

    /**
     * Posted to the UI thread; enables the button, records it in m_button_state and clears its
     * icon tint, so the button needs an ImageView with id icon.
     */
    protected void enableButton(final View button) {
        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
                m_button_state.put(button.getId(), true);
                ((ImageView) button.findViewById(R.id.icon)).getDrawable().setColorFilter(null);
            }
        });
    }

    /**
     * Posted to the UI thread; disables the button, records false in m_button_state and tints the
     * icon by multiplying with a fixed colour. resetColorFilters and enableButton remove that
     * tint.
     */
    protected void disableButton(final View button) {
        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(false);
                m_button_state.put(button.getId(), false);
                Drawable img = ((ImageView) button.findViewById(R.id.icon)).getDrawable();
                img.setColorFilter(Color.parseColor("#B7B2B0"), PorterDuff.Mode.MULTIPLY);
            }
        });
    }

    public void undo() {
        performGLAction(new Runnable() {
            @Override
            public void run() {
                getContext().undo();
            }
        });
    }

    public void redo() {
        performGLAction(new Runnable() {
            @Override
            public void run() {
                getContext().redo();
            }
        });
    }

    @Override
    public void onImagePicked() {
        if (!isAttached()) {
            new Thread() {
                @Override
                public void run() {
                    SystemOperations.d("ToolsMenu onImagePicked isAttached = false");
                    while (!isAttached()) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    SystemOperations.d("ToolsMenu onImagePicked isAttached = true");
                    processNewImage();
                }
            }.start();
        } else {
            processNewImage();
        }
    }

    /**
     * On the UI thread: closes any open tool row instantly (duration 0), hides go, clears the
     * bottom selection, resets all sizes and their saved preferences, and hides the export panel
     * if it is shown.
     */
    protected void processNewImage() {
        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SystemOperations.d("ToolsMenu onImagePicked start");
                m_current_tool = -1;
                SystemOperations.d("ToolsMenu onImagePicked 1");
                if (m_tools_buttons.getVisibility() == View.VISIBLE) {
                    switchPanels(m_menu_buttons, m_tools_buttons, false, 0);
                }
                SystemOperations.d("ToolsMenu onImagePicked 2");
                showAdditionalButtons(m_btn_go, false);
                SystemOperations.d("ToolsMenu onImagePicked 3");
                releaseBottomButtons();
                SystemOperations.d("ToolsMenu onImagePicked 4");
                resetToDefaults();
                SystemOperations.d("ToolsMenu onImagePicked 5");
                if (m_panels_shown[EXPORT_PANEL]) {
                    m_panels[EXPORT_PANEL].hide();
                }
                SystemOperations.d("ToolsMenu onImagePicked end");
            }
        });
    }

    @Override
    public void onImageLoaded() {
        super.onImageLoaded();
        if (((MainActivity) getContext()).checkIsNewImageLoaded()) {
            resetToDefaults();
        }
        SystemOperations.d("ToolsMenu onImageLoaded end");
    }

    /**
     * Puts every size, feather, flow and the line width back to defaults and writes them to
     * preferences too, so values from the previous image are not reloaded later.
     */
    private void resetToDefaults() {
        m_brush_size[BS_RETOUCH] = BrushParams.KDefaultBrushSize;
        m_brush_size[BS_QUICK_RETOUCH] = BrushParams.KDefaultBrushSize;
        m_brush_size[BS_CLONE_STAMP] = BrushParams.KDefaultCSBrushSize;
        m_brush_feather = BrushParams.KDefaultFeather;
        m_brush_flow = BrushParams.KDefaultFlow;
        m_spot_size = BrushParams.KDefaultBrushSize;
        m_current_wire_thickness = 1;
        setIntPreferences(PREF_RETOUCH_BRUSH_SIZE, m_brush_size[BS_RETOUCH]);
        setIntPreferences(PREF_Q_RETOUCH_BRUSH_SIZE, m_brush_size[BS_QUICK_RETOUCH]);
        setIntPreferences(PREF_CLONE_STAMP_BRUSH_SIZE, m_brush_size[BS_CLONE_STAMP]);
        setFloatPreferences(PREF_CLONE_STAMP_FEATHER, m_brush_feather);
        setFloatPreferences(PREF_CLONE_STAMP_FLOW, m_brush_flow);
        setIntPreferences(PREF_SPOT_SIZE, m_spot_size);
        setIntPreferences(PREF_LINE_SIZE, m_current_wire_thickness);
        SystemOperations.d("resetToDefaults end");
    }

    @Override
    public boolean onBackPressedProcessed() {
        boolean result = true;
        if (m_panels_shown[EXPORT_PANEL]) {
            m_panels[EXPORT_PANEL].hide();
        } else
            result = false;
        return result;
    }

    /**
     * Moves the zoom readout vertically via its FrameLayout top margin; does nothing before the
     * readout exists.
     */
    public void setZoomMargin(int margin) {
        if (m_zoom_info != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_zoom_info.getLayoutParams();
            params.topMargin = margin;
            m_zoom_info.setLayoutParams(params);
        }
    }

    @Override
    public void showZoomValue(int zoom) {
        hideTooltip(null);
        if (m_zoom_info == null) {
            m_zoom_info = findMenuViewById(R.id.zoomContainer);
            ((ViewGroup) m_zoom_info).addView(createView(R.layout.view_zoom_panel_quick));
            if (Device.isInRightToLeftMode(getContext())) {
                ViewGroup parent = m_zoom_info.findViewById(R.id.viewZoom);
                ViewGroup child1 = (ViewGroup) parent.getChildAt(0);
                ViewGroup child2 = (ViewGroup) parent.getChildAt(1);
                parent.removeAllViews();
                parent.addView(child2);
                parent.addView(child1);
                FrameLayout.LayoutParams ch1_lp = (FrameLayout.LayoutParams) (child1.getChildAt(0)).getLayoutParams();
                ch1_lp.gravity = Gravity.LEFT | Gravity.CENTER;
                child1.getChildAt(0).setLayoutParams(ch1_lp);
                FrameLayout.LayoutParams ch2_lp = (FrameLayout.LayoutParams) (child2.getChildAt(0)).getLayoutParams();
                ch2_lp.gravity = Gravity.RIGHT | Gravity.CENTER;
                child2.getChildAt(0).setLayoutParams(ch2_lp);
            }
            applyFont(m_zoom_info);
            if (Fonts.isCyrillic()) {
                ((FrameLayout.LayoutParams) m_zoom_info.findViewById(R.id.txtPercentage).getLayoutParams()).topMargin = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, -1, getContext().getResources().getDisplayMetrics());
            }
            m_zoom_info.findViewById(R.id.viewZoom).setVisibility(View.INVISIBLE);
            m_zoom_info.setTag(R.id.textViewTag, m_zoom_info.findViewById(R.id.txtPercentage));
            setZoomLastActionTime();
            hideZoomValueAfterDelay(KAutoHideToolTipTimeMs);
            if (m_start_zoom_loop)
                m_start_zoom_loop = false;
        }
        TextView percentage = (TextView) m_zoom_info.getTag(R.id.textViewTag);
        percentage.setText(String.format("%d%%", zoom));
        percentage.postInvalidate();
        hideView(m_top_panel_buttons, getAnimation(R.anim.fade_out, 200));
        showView(m_zoom_info.findViewById(R.id.viewZoom), getAnimation(R.anim.fade_in, 200));
        setZoomLastActionTime();
        // Reached when the readout still exists but hideZoomValue has already started fading it; a
        // fresh auto-hide is started so the revived readout disappears again.
        if (m_start_zoom_loop) {
            hideZoomValueAfterDelay(KAutoHideToolTipTimeMs);
            m_start_zoom_loop = false;
        }
    }

    @Override
    protected synchronized void hideZoomValue(final AnimationEndListener remove_view_listener) {
        if (m_zoom_info != null) {
            hideView(m_zoom_info.findViewById(R.id.viewZoom), getAnimation(R.anim.fade_out, 200, new AnimationEndListener() {
                @Override
                public void complete() {
                    ((ViewGroup) m_zoom_info).removeAllViews();
                    m_zoom_info = null;
                    SystemOperations.d("ToolsMenu hideZoomValue Complete !!!");
                    if (remove_view_listener != null) {
                        remove_view_listener.complete();
                    }
                }
            }));
            showView(m_top_panel_buttons, getAnimation(R.anim.fade_in, 200));
            m_start_zoom_loop = true;
        } else if (remove_view_listener != null) {
            remove_view_listener.complete();
        }
    }

    @Override
    public void showToolProgress() {
        hideZoomValue(null);
        if (m_zoom_info != null) {
            m_top_panel_buttons.clearAnimation();
            m_top_panel_buttons.setVisibility(View.INVISIBLE);
        }
        hideTooltip(null);
        if (m_progress_view == null) {
            m_progress_view_wrapper = findMenuViewById(R.id.progressContainer);
            ((ViewGroup) m_progress_view_wrapper).removeAllViews();
            ((ViewGroup) m_progress_view_wrapper).addView(createView(R.layout.view_tool_progress_quick));
            applyFont(m_progress_view_wrapper);
            m_progress_view = m_progress_view_wrapper.findViewById(R.id.viewToolProgress);
            m_progress_view.findViewById(R.id.viewToolProgress).setVisibility(View.INVISIBLE);
        }
        m_progress_view.reset();
        // With export open, the top panel is brought forward so the progress bar shows above the
        // export panel.
        if (m_panels_shown[EXPORT_PANEL]) {
            bringToFront(m_top_panel);
            m_top_panel.setVisibility(View.VISIBLE);
            m_top_panel_buttons.setVisibility(View.INVISIBLE);
        }
        hideView(m_top_panel_buttons, getAnimation(R.anim.fade_out, 200));
        showView(m_progress_view, getAnimation(R.anim.fade_in, 200));
    }

    @Override
    public void hideToolProgress() {
        if (m_progress_view != null) {
            final Runnable remove = new Runnable() {
                @Override
                public void run() {
                    hideView(m_progress_view, getAnimation(R.anim.fade_out, 200, new AnimationEndListener() {
                        @Override
                        public void complete() {
                            ((ViewGroup) m_progress_view_wrapper).removeAllViews();
                            m_progress_view_wrapper = null;
                            m_progress_view = null;
                            sendToBackground(m_top_panel);
                            if (m_panels_shown[EXPORT_PANEL]) {
                                bringToFront(m_panels[EXPORT_PANEL].getView());
                            }
                        }
                    }));
                    if (!m_panels_shown[EXPORT_PANEL]) {
                        showView(m_top_panel_buttons, getAnimation(R.anim.fade_in, 200));
                    } else if (Device.getType(getContext()) != Device.TABLET) {
                        hideView(m_top_panel, getAnimation(R.anim.fade_out, 200));
                    } else {
                        showView(m_top_panel_buttons, getAnimation(R.anim.fade_in, 200));
                    }
                }
            };
            m_progress_view.setOnProgressListener(new ProgressView.OnProgressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                    performUIAction(remove);
                }
            });
            m_progress_view.accelerateToMaxProgressValue();
        }
    }

    @Override
    public void notifyToolProgress(float progress) {
        if (m_progress_view != null) {
            m_progress_view.setProgress(progress);
        }
    }

    private void showTooltip(View v) {
        // Shows a tooltip for the view, or for the open tool when v is null, and nothing when no
        // title matches. The first show starts the hide watcher; later shows only refresh the
        // time, unless a fade-out is under way, in which case the watcher is restarted.
        int title = getTooltipResID(v);
        if (title != 0) {
            hideZoomValue(null);
            if (m_tooltip == null) {
                m_tooltip = findMenuViewById(R.id.tooltipContainer);
                ((ViewGroup) m_tooltip).addView(createView(R.layout.view_tooltip_panel_quick));
                m_tooltip.findViewById(R.id.viewTooltip).setVisibility(View.INVISIBLE);
                setTooltipLastActionTime();
                hideTooltipAfterDelay(KAutoHideToolTipTimeMs);
                if (m_start_tooltip_loop)
                    m_start_tooltip_loop = false;
            }
            final TextView tooltip = m_tooltip.findViewById(R.id.txtToolTip);
            tooltip.setText(title);
            applyFont(m_tooltip);
            showView(m_tooltip.findViewById(R.id.viewTooltip), getAnimation(R.anim.fade_in, 200));
            setTooltipLastActionTime();
            if (m_start_tooltip_loop) {
                hideTooltipAfterDelay(KAutoHideToolTipTimeMs);
                m_start_tooltip_loop = false;
            }
        }
    }

    /**
     * Fades the tooltip out and then removes its views and clears the field; with no tooltip it
     * only completes the listener.
     */
    private void hideTooltip(final AnimationEndListener remove_view_listener) {
        if (m_tooltip != null) {
            hideView(m_tooltip.findViewById(R.id.viewTooltip), getAnimation(R.anim.fade_out, 200, new AnimationEndListener() {
                @Override
                public void complete() {
                    ((ViewGroup) m_tooltip).removeAllViews();
                    m_tooltip = null;
                    if (remove_view_listener != null) {
                        remove_view_listener.complete();
                    }
                }
            }));
            m_start_tooltip_loop = true;
        } else if (remove_view_listener != null) {
            remove_view_listener.complete();
        }
    }

    /**
     * The time is kept in the tooltip view's tag, so it disappears together with the view.
     */
    private void setTooltipLastActionTime() {
        if (m_tooltip != null) {
            Long time = System.currentTimeMillis();
            m_tooltip.setTag(R.id.lastModifiedTimeTag, time);
        }
    }

    private synchronized long getTooltipLastActionTime() {
        // With no tooltip it returns 0, so a watcher whose tooltip another path hid ends. A
        // tooltip whose time is not set yet counts as just shown.
        final Long time = m_tooltip == null ? Long.valueOf(0) : (Long) m_tooltip.getTag(R.id.lastModifiedTimeTag);
        return time == null ? System.currentTimeMillis() : time;
    }

    /**
     * A background thread sleeps a tenth of the delay per loop and stops once more than the delay
     * has passed since the last action, then hides the tooltip on the UI thread. With 900 ms,
     * shown at 0 and refreshed at 600, it stops at the first check after about 1500.
     */
    private void hideTooltipAfterDelay(final long delay_ms) {
        if (m_tooltip != null)
            new Thread() {
                @Override
                public void run() {
                    long dt;
                    do {
                        try {
                            Thread.sleep(delay_ms / 10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            SystemOperations.e("hideTooltipAfterDelay " + e);
                        }
                        dt = System.currentTimeMillis() - getTooltipLastActionTime();
                    } while (dt <= delay_ms);
                    performUIAction(new Runnable() {
                        @Override
                        public void run() {
                            hideTooltip(null);
                        }
                    });
                }
            }.start();
    }

    /**
     * Picks a title by button id, and for brush and settings also by tool and edit tool, so quick
     * repair's brush reads as a quick brush. Returns 0 for buttons without a tooltip; a null view
     * maps the current tool to its name.
     */
    private int getTooltipResID(View v) {
        int title = 0;
        if (v != null) {
            int id = v.getId();
            if (id == R.id.btnBrush || id == R.id.btnStamp) {
                if ((m_current_tool == REMOVE_SPOTS) && (m_current_edit_tool != EEditTool.KTapRetouchTool)) {
                    title = R.string.ios_quick_brush_8142864;
                } else {
                    title = R.string.ios_brush_46a5555;
                }
            } else if (id == R.id.btnLasso) {
                title = R.string.ios_lasso_35b2211;
            } else if (id == R.id.btnEraser || id == R.id.btnCSEraser) {
                title = R.string.ios_eraser_e6de242;
            } else if (id == R.id.btnSpots) {
                title = R.string.ios_blemish_remover_c26aea1;
            } else if (id == R.id.btnMarkLine) {
                title = R.string.ios_line_remover_09dc614;
            } else if (id == R.id.btnMarkSegment) {
                title = R.string.ios_segment_remover_94f8424;
            } else if (id == R.id.btnCSMirroring) {
                title = R.string.ios_mirroring_8148b3d;
            } else if (id == R.id.btnThickness) {
                title = R.string.ios_line_thickness_3a2f874;
            } else if (id == R.id.btnSettings) {
                if ((m_current_tool == REMOVE_SPOTS) && (m_current_edit_tool == EEditTool.KTapRetouchTool)) {
                    title = R.string.ios_remover_settings_e6e6c39;
                } else if ((m_current_tool == REMOVE_SPOTS) && (m_current_edit_tool != EEditTool.KTapRetouchTool)) {
                    title = R.string.ios_brush_settings_74a7f53;
                } else {
                    title = R.string.ios_brush_eraser_settings_5bbe5c2;
                }
            }
        } else {
            switch (m_current_tool) {
                case REMOVE_OBJECTS:
                    title = R.string.ios_object_removal_f99d149;
                    break;
                case REMOVE_SPOTS:
                    title = R.string.ios_quick_repair_8ff1c65;
                    break;
                case REMOVE_LINES:
                    title = R.string.ios_line_removal_0f257cb;
                    break;
                case CLONE_STAMP:
                    title = R.string.ios_clone_stamp_5b0a14a;
                    break;
            }
        }
        return title;
    }

    @Override
    public synchronized void onConfigurationGoingToChange(Configuration new_config) {
        super.onConfigurationGoingToChange(new_config);
        resetColorFilters();
    }

    @Override
    public synchronized void onConfigurationChanged(Configuration new_config) {
        super.onConfigurationChanged(new_config);
        m_zoom_info = null;
        m_tooltip = null;
        if ((getContext().getActiveMenu() != EActiveMenu.KMainMenu)
                && (getContext().getActiveMenu() != EActiveMenu.KMenuNone)) {
            switchPanels(m_menu_buttons, m_tools_buttons, true, 0);
        }
        m_top_panel_buttons.setVisibility(View.VISIBLE);
        if (!isPanelsVisible())
            hideMenu();
        if ((m_current_tool == REMOVE_OBJECTS) && (getContext().getActiveMenu() == EActiveMenu.KRetouchMenu)) {
            boolean has_selection = getContext().doAction(PEAction.KGetHasSelection).getInt() != 0.0;
            if (!has_selection)
                disableButton(m_btn_eraser);
            if (m_btn_lasso.isSelected())
                disableButton(m_btn_settings);
        }
        setViewEnabled(m_btn_undo, m_last_undo, DRAWABLE_LEFT);
        setViewEnabled(m_btn_redo, m_last_redo, DRAWABLE_RIGHT);
        if (m_progress_view != null) {
            m_progress_view.setVisibility(View.INVISIBLE);
            m_progress_view = null;
        }
    }

    @Override
    public void onStartDrawing() {
        super.onStartDrawing();
        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_spot_params != null) {
                    m_spot_params.hide();
                }
                if (m_brush_params != null) {
                    m_brush_params.hide();
                }
                if (m_brush_complex_params != null) {
                    m_brush_complex_params.hide();
                }
                if (m_btn_go.getVisibility() == View.VISIBLE) {
                    showAdditionalButtons(m_btn_go, false);
                }
                ((ChildClicksBlocker) m_top_panel_blocker).blockAllChildClicks();
                ((ChildClicksBlocker) m_bottom_panel_blocker).blockAllChildClicks();
            }
        });
    }

    @Override
    public void onFinishDrawing() {
        super.onFinishDrawing();
        // Unblocking runs through performUIAction, as the blocking counterpart is posted to the UI
        // thread.
        performUIAction(new Runnable() {
            @Override
            public void run() {
                ((ChildClicksBlocker) m_top_panel_blocker).unblockAllChildClicks();
                ((ChildClicksBlocker) m_bottom_panel_blocker).unblockAllChildClicks();
            }
        });
    }

    private boolean getHintsPreferences(String key) {
        // Hint flags default to true, so a hint counts as pending until its key is stored as
        // false.
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(key, true);
    }

    private void setHintsPreferences(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    /**
     * Preference helpers use the default shared preferences; the setters use commit, which writes
     * to storage before returning.
     */
    private int getIntPreferences(String key, int default_value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sharedPreferences.getInt(key, default_value);
    }

    private void setFloatPreferences(String key, float value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPreferences.edit().putFloat(key, value).commit();
    }

    private float getFloatPreferences(String key, float default_value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sharedPreferences.getFloat(key, default_value);
    }

    private void setIntPreferences(String key, int value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPreferences.edit().putInt(key, value).commit();
    }

    /**
     * Saves the three clone stamp values together so size, feather and flow stay consistent in
     * preferences.
     */
    private void saveCloneStampPreferences() {
        setIntPreferences(PREF_CLONE_STAMP_BRUSH_SIZE, m_brush_size[BS_CLONE_STAMP]);
        setFloatPreferences(PREF_CLONE_STAMP_FEATHER, m_brush_feather);
        setFloatPreferences(PREF_CLONE_STAMP_FLOW, m_brush_flow);
    }

    @Override
    public PEAValue doAction(final int action, PEAValue param1, PEAValue param2) {
        PEAValue value;
        if (action == PEAction.KUnfocusAllGLButtons.getId()) {
            performUIAction(new Runnable() {
                @Override
                public void run() {
                    showToolProgress();
                    notifyToolProgress(0.5f);
                }
            });
            value = new PEAValue();
        } else if (action == PEAction.KSetCloneStampMode.getId()) {
            value = new PEAValue();
        } else {
            value = super.doAction(action, param1, param2);
        }
        return value;
    }

    /**
     * Non-Cyrillic text gets one bundled font in lower case, Cyrillic text another in upper case.
     */
    private void applyFont(View v) {
        if (!Fonts.isCyrillic())
            Fonts.applyFontToViewHierarchy(v, Fonts.get(getContext(), "fonts/Baron-Neue.otf"), Fonts.TO_LOWERCASE);
        else
            Fonts.applyFontToViewHierarchy(v, Fonts.get(getContext(), "fonts/Roboto-Regular.ttf"), Fonts.TO_UPPERCASE);
    }

    @Override
    public boolean onLongClick(View v) {
        boolean result;
        if (v.getId() == R.id.btnUndo) {
            showRevertToOriginalPanel();
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * The dialog is created once and kept until onStartHiding reads its result and clears it.
     */
    protected void showRevertToOriginalPanel() {
        if (m_revert_to_original_dialog == null)
            m_revert_to_original_dialog = new RevertToOriginalDialog(this);
        m_revert_to_original_dialog.show();
    }

    /**
     * Rebuilds the top bar in the order export, undo, redo, compare, home; any other child of the
     * container is dropped.
     */
    private void swapHomeAndExport() {
        m_top_panel_buttons.removeAllViews();
        m_top_panel_buttons.addView(m_btn_export);
        m_top_panel_buttons.addView(m_btn_undo);
        m_top_panel_buttons.addView(m_btn_redo);
        m_top_panel_buttons.addView(m_btn_original);
        m_top_panel_buttons.addView(m_btn_home);
    }

    /**
     * Offers the rating prompt only after at least 10 saved images and only if it has not been
     * marked as shown.
     */
    private void askUserToRateUs() {
        if (Settings.getSavedImagesCount(getContext(), 0) >= 10 && !Settings.getRateUsDialogShownValue(getContext(), false)) {
            showRateUsDialog();
        }
    }

    /**
     * The positive button opens the rating flow and marks the prompt as shown, and cancelling
     * marks it as well, so either path keeps it from returning.
     */
    private void showRateUsDialog() {
        final Context c = getContext();
        Dialog d = TR4Dialog.showDialog(c, c.getString(R.string.ios_enjoying_touchretouch_919d6b3),
                c.getString(R.string.ios_we_would_highly_appreciate_3780393), c.getString(R.string.ios_rate_now_9858418),
                c.getString(R.string.ios_no_thanks_3973406), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TouchRetouch4Social.rateUs((Activity) c);
                        disableRateUsDialog();
                    }
                });
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                disableRateUsDialog();
            }
        });
    }

    /**
     * Stores the shown flag and commits the settings so the prompt is not offered again.
     */
    private void disableRateUsDialog() {
        Settings.setRateUsDialogShownValue(getContext(), true);
        Settings.commit();
    }
}
