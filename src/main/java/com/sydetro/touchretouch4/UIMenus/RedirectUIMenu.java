/*
 * A tool menu with no layout behaviour of its own that forwards zoom, progress, drawing and action
 * calls to the activity's main tool menu. Its init, onClick and hideExtraPanels do nothing, and
 * getMenuEnum returns 0. Subclasses drive the main menu by simulating clicks on its views through
 * clickViewWithId, passing state in the view's tag.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sydetro.photoeditor.PEAValue;
import com.sydetro.photoeditor.ui.AnimationEndListener;

public abstract class RedirectUIMenu extends UIMenu {
    public RedirectUIMenu(com.sydetro.photoeditor.ui.PhotoEditorActivity context, ViewGroup main_view, Bundle params) {
        super(context, main_view, params);
    }

    public RedirectUIMenu(com.sydetro.photoeditor.ui.PhotoEditorActivity context, ViewGroup main_view, int empty_layout_id) {
        super(context, main_view, empty_layout_id);
    }

    @Override
    public int getMenuEnum() {
        return 0;
    }

    @Override
    protected void init(Context context, ViewGroup main_view) {
    }

    @Override
    protected void hideExtraPanels(AnimationEndListener listener, View... exceptions) {
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Fetched on each call, so forwarding goes to whichever main menu the activity holds at that
     * moment.
     */
    private MainToolMenu mainMenu() {
        return getContext().getMainToolMenu();
    }

    @Override
    public void showZoomValue(int zoom_level) {
        mainMenu().showZoomValue(zoom_level);
    }

    @Override
    public void showToolProgress() {
        mainMenu().showToolProgress();
    }

    @Override
    public void hideToolProgress() {
        mainMenu().hideToolProgress();
    }

    @Override
    public void notifyToolProgress(float progress) {
        mainMenu().notifyToolProgress(progress);
    }

    @Override
    public void onStartDrawing() {
        mainMenu().onStartDrawing();
    }

    @Override
    public void onFinishDrawing() {
        mainMenu().onFinishDrawing();
    }

    @Override
    public PEAValue doAction(int action, PEAValue obj1, PEAValue obj2) {
        return mainMenu().doAction(action, obj1, obj2);
    }

    protected void clickViewWithId(int id) {
        clickViewWithId(id, null);
    }

    /**
     * Looks the view up in the activity and, if it is found, sets the tag before handing the view
     * to the main menu's onClick. The tag is null in the one-argument form, and a missing id is
     * ignored.
     */
    protected void clickViewWithId(int id, Bundle tag) {
        View view = getContext().findViewById(id);
        if (view != null) {
            view.setTag(tag);
            getContext().getMainToolMenu().onClick(view);
        }
    }
}
