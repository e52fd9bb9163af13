/*
 * Captures six display properties of a View so they can be put back onto a view later or kept in
 * SharedPreferences under fixed keys. A state is built from a live view, then applied, or saved
 * through an editor and reread with load.
 */
package com.sydetro.photoeditor.ui;

import android.content.SharedPreferences;
import android.view.View;

public class ViewState {
    private int id;
    private int visibility;
    private boolean enabled;
    private boolean selected;
    private boolean pressed;
    private boolean clickable;

    boolean committed;
    public final int getId(){
        return id;
    }

    private final static String KEY_ID = "key";
    private final static String KEY_VISIBILITY = "visibility";
    private final static String KEY_ENABLED = "enabled";
    private final static String KEY_SELECTED = "selected";
    private final static String KEY_PRESSED= "pressed";
    private final static String KEY_CLICKABLE = "clickable";


    public ViewState(View v){
        id = v.getId();
        visibility = v.getVisibility();
        enabled = v.isEnabled();
        selected = v.isSelected();
        pressed = v.isPressed();
        clickable = v.isClickable();
        committed = false;
    }

    public void applyState(View v) {
        // The id is copied too, so applying one view's state to another view also changes that
        // view's id.
        v.setId(id);
        v.setVisibility(visibility);
        v.setEnabled(enabled);
        v.setSelected(selected);
        v.setPressed(pressed);
        v.setClickable(clickable);
    }

    /**
     * Only stages the values; the caller must commit or apply the editor. The keys don't include
     * the view id, so two states saved into one editor overwrite each other.
     */
    public void save(SharedPreferences.Editor editor){
        editor.putInt(KEY_ID, id);
        editor.putInt(KEY_VISIBILITY, visibility);
        editor.putBoolean(KEY_ENABLED, enabled);
        editor.putBoolean(KEY_SELECTED, selected );
        editor.putBoolean(KEY_PRESSED, pressed);
        editor.putBoolean(KEY_CLICKABLE, clickable);
    }

    /**
     * A missing key leaves that field at its current value. The result is false in every case.
     */
    public boolean load(SharedPreferences prefs){
        id = prefs.getInt(KEY_ID, id);
        visibility = prefs.getInt(KEY_VISIBILITY, visibility);
        enabled = prefs.getBoolean(KEY_ENABLED, enabled);
        selected = prefs.getBoolean(KEY_SELECTED, selected );
        pressed = prefs.getBoolean(KEY_PRESSED, pressed);
        clickable = prefs.getBoolean(KEY_CLICKABLE, clickable);
        return false;
    }

}
