/*
 * Clone-stamp tool menu. It defines the Bundle keys for its state and the mirroring and mode codes
 * that other panels compare against. refreshButtonsValue reads five values with doAction inside
 * performGLAction: edit tool, mirror mode, brush size, smoothness and opacity. It stores them in
 * one Bundle and then, through performUIAction, clicks btnCloneStamp with that Bundle so the click
 * handler can rebuild its buttons from the current settings.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.os.Bundle;
import android.view.ViewGroup;

import com.sydetro.photoeditor.enums.PEAction;
import com.sydetro.photoeditor.ui.PhotoEditorActivity;
import com.sydetro.touchretouch4.R;

public class CloneStampToolMenu extends RedirectUIMenu {
    static public final String STATE_EDIT_TOOL = "state_edit_tool";
    static public final String STATE_MIRROR_MODE = "state_mirror_mode";
    static public final String STATE_BRUSH_SIZE = "state_brush_size";
    static public final String STATE_BRUSH_FEATHER = "state_brush_feather";
    static public final String STATE_BRUSH_FLOW = "state_brush_flow";


    /**
     * These values are what CloneStampMirroringParams stores and compares for its four buttons.
     */
    static public final int MIRRORING_NO                = 0;
    static public final int MIRRORING_HORIZONTAL        = 1;
    static public final int MIRRORING_VERTICAL          = 2;
    static public final int MIRRORING_DIAGONAL          = 3;

    static public final int MODE_CLASSIC                = 0;
    static public final int MODE_TEXTURED               = 1;

    public CloneStampToolMenu(PhotoEditorActivity a_context, ViewGroup a_container, Bundle a_state) {
        super(a_context, a_container, a_state);
    }

    public CloneStampToolMenu(PhotoEditorActivity a_context, ViewGroup a_container, int a_menu_layout_res_id) {
        super(a_context, a_container, a_menu_layout_res_id);
    }

    /**
     * Uses an empty layout, so this menu has no buttons of its own.
     */
    public CloneStampToolMenu(PhotoEditorActivity a_context, ViewGroup a_container) {
        super(a_context, a_container, R.layout.empty_layout);
    }

    @Override
    protected void refreshButtonsValue() {
        // Created outside the runnables and final, so both nested runnables fill and read the same
        // Bundle.
        final Bundle state = new Bundle();
        performGLAction(new Runnable() {
            @Override
            public void run() {
                final int edit_tool = getContext().doAction(PEAction.KGetEditTool).getInt();
                final int mirroring = getContext().doAction(PEAction.KGetCloneStampMirror).getInt();
                final int br_size  = getContext().doAction(PEAction.KGetBrushSize).getInt();
                final float br_feather  = getContext().doAction(PEAction.KGetBrushSmoothness).getFloat();
                final float br_flow  = getContext().doAction(PEAction.KGetBrushOpacity).getFloat();

                // Smoothness is stored as feather and opacity as flow, under the STATE_BRUSH_*
                // keys.
                state.putInt(STATE_EDIT_TOOL, edit_tool);
                state.putInt(STATE_MIRROR_MODE, mirroring);
                state.putInt(STATE_BRUSH_SIZE, br_size);
                state.putFloat(STATE_BRUSH_FEATHER, br_feather);
                state.putFloat(STATE_BRUSH_FLOW, br_flow);

                // Posted only after all five values are in the Bundle, so the clicked handler
                // always sees a complete state.
                performUIAction(new Runnable() {
                    @Override
                    public void run() {
                        clickViewWithId( R.id.btnCloneStamp, state );
                    }
                });
            }
        });
    }
}
