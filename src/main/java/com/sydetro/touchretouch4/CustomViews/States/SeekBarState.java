/*
 * Snapshots a SeekBar's progress, writes it back in applyState, and persists it as an int in
 * shared preferences. TwoWaySeekBarState extends this class and relies on it for the progress
 * value.
 */
package com.sydetro.touchretouch4.CustomViews.States;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.SeekBar;

import com.sydetro.photoeditor.ui.ViewState;

public class SeekBarState extends ViewState {
	
	public SeekBarState(SeekBar v) {
		super(v);
		//Store current state:
		progress = v.getProgress();
	}
	
	private static String KEY_PROGRESS = "progress";
	
	private int progress;

	@Override
	public void applyState(View v) {
		super.applyState(v);
		SeekBar skb = (SeekBar)v;
		skb.setProgress(progress);
	}

	@Override
	public void save(SharedPreferences.Editor editor) {
		super.save(editor);
		editor.putInt(KEY_PROGRESS, progress);
	}

	@Override
	public boolean load(SharedPreferences prefs) {
		// If the key is absent, the progress captured at construction is kept as the default.
		progress = prefs.getInt(KEY_PROGRESS, progress);
		return super.load(prefs);
	}
}
