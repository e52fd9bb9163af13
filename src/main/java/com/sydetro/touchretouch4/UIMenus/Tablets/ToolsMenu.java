/*
 * Tablet tools menu, kept as one static instance and built on the first call, that adds its own
 * export handling. The export button toggles a tablet ExportPanel and disables the home, undo,
 * redo and original buttons while the panel opens. getPanelId maps that panel to the export slot.
 */
package com.sydetro.touchretouch4.UIMenus.Tablets;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.sydetro.photoeditor.ui.MenuPanel;
import com.sydetro.touchretouch4.CustomViews.AnimatedExpandableListView;
import com.sydetro.touchretouch4.UIMenus.MainToolMenu;
import com.sydetro.touchretouch4.UIMenus.PhotoEditorActivity;

public class ToolsMenu extends com.sydetro.touchretouch4.UIMenus.ToolsMenu {
    private static MainToolMenu m_main_menu = null;

    private boolean m_need_resize;
    private ExpandableAdapter m_params_adapter;
    private String m_thickness_name;
    private Drawable m_thickness_icon;
    private boolean[][] m_selected_items;
    private AnimatedExpandableListView m_thickness_list;

    protected ToolsMenu(PhotoEditorActivity activity, ViewGroup menu) {
        super(activity, menu);
    }

    public static MainToolMenu isCreated() {
        return m_main_menu;
    }

    /**
     * Later calls return the first instance and ignore their arguments.
     */
    public static MainToolMenu getToolsMenu(PhotoEditorActivity activity, ViewGroup menu) {
        if (m_main_menu == null)
            m_main_menu = new com.sydetro.touchretouch4.UIMenus.Tablets.ToolsMenu(activity, menu);
        return m_main_menu;
    }

    @Override
    protected void showExportPanel() {
        // The export button toggles: the export slot hides when shown, or else builds a new panel.
        if (m_panels_shown[EXPORT_PANEL]) {
            m_panels[EXPORT_PANEL].hide();
        } else {
            // Marked as shown before the panel is built, so a second press hides it rather than
            // building another.
            m_panels_shown[EXPORT_PANEL] = true;
            m_btn_export.setSelected(true);
            setViewEnabled(m_btn_home, false);
            setViewEnabled(m_btn_undo, false, DRAWABLE_LEFT);
            setViewEnabled(m_btn_redo, false, DRAWABLE_RIGHT);
            setViewEnabled(m_btn_original, false);

            // The panel shows itself after its first init; a re-init after a configuration change
            // does not call show again.
            m_panels[EXPORT_PANEL] = new ExportPanel(this) {
                @Override
                protected void onInitComplete(boolean config_changed) {
                    super.onInitComplete(config_changed);
                    if (!config_changed) {
                        show();
                    }
                }
            };
        }
    }

    @Override
    protected int getPanelId(MenuPanel panel) {
        int id = -1;
        // Maps the tablet export panel to EXPORT_PANEL, the slot showExportPanel uses.
        if (panel instanceof ExportPanel) {
            id = EXPORT_PANEL;
        } else {
            id = super.getPanelId(panel);
        }
        return id;
    }

}
