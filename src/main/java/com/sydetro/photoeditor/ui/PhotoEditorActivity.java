/*
 * Adds menu switching to the editor activity. switchMenu uses runOnGLThread to queue a task that
 * stores params, calls switchToMenu and then clears them. getMenuParams therefore yields them only
 * during that call. Subclasses supply the menu root view and the attach/detach hooks for menus.
 */
package com.sydetro.photoeditor.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public abstract class PhotoEditorActivity extends com.sydetro.photoeditor.PhotoEditorActivity {

    private Bundle m_menu_params;

    protected void switchMenu(final int menu, final boolean apply_changes, final Bundle params) {

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                saveMenuParams(params);
                switchToMenu(menu, apply_changes);
                clearTempParamsStorage();
            }
        });
    }

    private void saveMenuParams(final Bundle params) {
        m_menu_params = params;
    }

    private void clearTempParamsStorage() {
        m_menu_params = null;
    }

    /**
     * Returns null outside the switchToMenu call made from switchMenu, and also when null params
     * were passed.
     */
    public Bundle getMenuParams() {
        return m_menu_params;
    }

    public void onStartShowingView(final UIMenu owner, final View v) {
    }

    public void onStartHidingView(final UIMenu owner, final View v) {
    }

    protected abstract ViewGroup getToolMenuRoot();
    protected abstract void attachMenu(final UIMenu menu);
    protected abstract void detachMenu(final UIMenu menu);

}
