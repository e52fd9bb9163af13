/*
 * Keeps a single tools menu per process in a static field: getToolsMenu builds it on the first
 * call and returns that same object afterwards, while isCreated returns it without building it,
 * which gives null before the first call.
 */
package com.sydetro.touchretouch4.UIMenus.Phablets;

import android.view.ViewGroup;

import com.sydetro.touchretouch4.UIMenus.MainToolMenu;
import com.sydetro.touchretouch4.UIMenus.PhotoEditorActivity;

public class ToolsMenu extends com.sydetro.touchretouch4.UIMenus.ToolsMenu {
    private static MainToolMenu m_main_menu = null;

    protected ToolsMenu(PhotoEditorActivity activity, ViewGroup menu) {
        super(activity, menu);
    }

    public static MainToolMenu isCreated() {
        return m_main_menu;
    }

    /**
     * Later calls ignore their arguments and return the menu built on the first call, even when
     * given another activity.
     */
    public static MainToolMenu getToolsMenu(PhotoEditorActivity activity, ViewGroup menu) {
        if (m_main_menu == null)
            m_main_menu = new ToolsMenu(activity, menu);
        return m_main_menu;
    }

}
