/*
 * Restores the removal tool's UI by reading the editor's current tool settings and replaying a
 * click on the matching category button of the main menu. The settings are read inside
 * performGLAction and packed into a Bundle under the STATE_ keys. The click is then passed to
 * performUIAction, with that Bundle as the clicked view's tag.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.os.Bundle;
import android.view.ViewGroup;

import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.enums.EEditTool;
import com.sydetro.photoeditor.enums.ERetouchMode;
import com.sydetro.photoeditor.enums.PEAction;
import com.sydetro.touchretouch4.R;

public class RemovalToolMenu extends RedirectUIMenu {
    public RemovalToolMenu(com.sydetro.photoeditor.ui.PhotoEditorActivity context, ViewGroup main_view, Bundle params) {
        super(context, main_view, params);
    }

    public RemovalToolMenu(com.sydetro.photoeditor.ui.PhotoEditorActivity context, ViewGroup main_view, int empty_layout_id) {
        super(context, main_view, empty_layout_id);
    }

    public RemovalToolMenu(com.sydetro.photoeditor.ui.PhotoEditorActivity context, ViewGroup main_view) {
        super(context, main_view, R.layout.empty_layout);
    }

    @Override
    protected void refreshButtonsValue() {
        performGLAction(new Runnable() {
            @Override
            public void run() {
                final int edit_tool = getContext().doAction(PEAction.KGetEditTool).getInt();
                final int retouch_mode = getContext().doAction(PEAction.KGetRetouchMode).getInt();
                final int brush_size = getContext().doAction(PEAction.KGetBrushSize).getInt();
                final int wire_thickness = getContext().doAction(PEAction.KGetWireThickness).getInt();
                // True for any positive value returned by KGetHasSelection.
                final boolean has_selection = getContext().doAction(PEAction.KGetHasSelection).getInt() > 0.0;
                // Quick eraser is the category used when neither check below matches.
                int category = R.id.btnQuickEraser;

                SystemOperations.d("Restored edit tool = " + edit_tool);
                SystemOperations.d("Restored retouch mode = " + retouch_mode);

                // Select category according to the current edit tool
                if (edit_tool == EEditTool.KWireLineRetouchTool || edit_tool == EEditTool.KWireLineWithPreviewRetouchTool || edit_tool == EEditTool.KWireSegmentRetouchTool || edit_tool == EEditTool.KWireSegmentWithPreviewRetouchTool) {
                    category = R.id.btnLines;
                    SystemOperations.d("_CATEGORY_ Lines");
                } else if ((retouch_mode == ERetouchMode.KSingleTapRetouch || retouch_mode == ERetouchMode.KDisabledAutoRetouch) && edit_tool != EEditTool.KTapRetouchTool) {
                    category = R.id.btnObjects;
                    SystemOperations.d("_CATEGORY_ Objects");
                } else SystemOperations.d("_CATEGORY_ QuickFix");

                // Copied into a final local so the inner Runnable can capture it.
                final int categoty = category;
                // The bundle travels on the clicked view's tag through clickViewWithId.
                final Bundle state = new Bundle();
                state.putInt(STATE_BRUSH_SIZE, brush_size);
                state.putInt(STATE_WIRE_THICKNESS, wire_thickness);
                state.putInt(STATE_EDIT_TOOL, edit_tool);
                state.putInt(STATE_RETOUCH_MODE, retouch_mode);
                state.putBoolean(STATE_HAS_SELECTION, has_selection);
                // The click is handed to performUIAction rather than made inside the GL runnable
                // that read the values.
                performUIAction(new Runnable() {
                    @Override
                    public void run() {
                        // Select editing category
                        clickViewWithId(categoty, state);
                    }
                });
            }
        });
    }

    /**
     * Bundle keys under which the tool state is attached to the clicked category button's tag.
     */
    public static final String STATE_BRUSH_SIZE = "state_brush_size";
    public static final String STATE_WIRE_THICKNESS = "state_wire_thickness";
    public static final String STATE_EDIT_TOOL = "state_edit_tool";
    public static final String STATE_RETOUCH_MODE = "state_retouch_mode";
    public static final String STATE_HAS_SELECTION = "state_has_selection";
}
