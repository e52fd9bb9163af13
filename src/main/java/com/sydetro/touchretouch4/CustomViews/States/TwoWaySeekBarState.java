/*
 * Extends the seek bar state with the two-way bar's drawing flags, progress offset, and its arrays
 * of background colors and color positions. The constructor reads all of these from the view.
 * applyState restores the progress through the superclass and then calls each setter. save and
 * load flatten the two arrays into shared preferences as a count key plus one key per element.
 */
package com.sydetro.touchretouch4.CustomViews.States;

import android.content.SharedPreferences;
import android.view.View;

import com.sydetro.touchretouch4.CustomViews.TwoWaySeekBar;

public class TwoWaySeekBarState extends SeekBarState {

	private static final String KEY_COLORS_COUNT = "colors_count";
	private static final String KEY_COLOR = "color";

	private static final String KEY_COLORS_POS_COUNT = "positions_count";
	private static final String KEY_POSITION = "position";

	private static final String KEY_PROGRESS_OFFSET = "progress_offset";
	private static final String KEY_DRAW_SCALE = "draw_scale";
	private static final String KEY_DRAW_PROGRESS = "draw_progress";

	public TwoWaySeekBarState(TwoWaySeekBar v) {
		super(v);
		draw_scale = v.getDrawScale();
		draw_progress = v.getDrawProgress();
		bg_colors = v.getProgressBgColors();
		bg_colors_pos = v.getProgressBgColorsPositions();
		progress_offset = v.getProgressOffset();
	}
	
	private boolean draw_scale;
	private boolean draw_progress;
	private int[]   bg_colors;
	private float[] bg_colors_pos;
	private float 	progress_offset;

	@Override
	public void applyState(View v) {
		// The superclass restores the base state and the progress before the drawing settings,
		// colors and offset are applied.
		super.applyState(v);
		TwoWaySeekBar skb = (TwoWaySeekBar)v;
		skb.setDrawScale(draw_scale);
		skb.setDrawProgressLine(draw_progress);
		skb.setProgressBackgroundColors(bg_colors);
		skb.setProgressBackgroundColorsPositions(bg_colors_pos);
		skb.setProgressOffset(progress_offset);
	}

	@Override
	public void save(SharedPreferences.Editor editor) {
		super.save(editor);
		editor.putBoolean(KEY_DRAW_SCALE, draw_scale);
		editor.putBoolean(KEY_DRAW_PROGRESS, draw_progress);
		editor.putFloat(KEY_PROGRESS_OFFSET, progress_offset);

		// Each array is stored as a count followed by indexed keys. For example, three colors
		// produce colors_count=3 and the keys color0, color1 and color2. A null array is saved
		// with a count of 0 and no element keys.
		final int count = bg_colors == null ? 0 : bg_colors.length;
		editor.putInt(KEY_COLORS_COUNT, count);
		for (int i = 0; i < count; i++) {
			editor.putInt(KEY_COLOR+i, bg_colors[i]);
		}
		final int count_pos = bg_colors_pos == null ? 0 : bg_colors_pos.length;
		editor.putInt(KEY_COLORS_POS_COUNT, count_pos);
		for (int i = 0; i < count_pos; i++) {
			editor.putFloat(KEY_POSITION+i, bg_colors_pos[i]);
		}
	}

	@Override
	public boolean load(SharedPreferences prefs) {
		draw_scale = prefs.getBoolean(KEY_DRAW_SCALE, draw_scale);
		draw_progress = prefs.getBoolean(KEY_DRAW_PROGRESS, draw_progress);
		progress_offset = prefs.getFloat(KEY_PROGRESS_OFFSET, progress_offset);

		// A missing count or a count of 0 leaves the captured array as it is rather than clearing
		// it. An element key that is missing reads back as 0.
		int count = prefs.getInt(KEY_COLORS_COUNT, 0);
		if(count > 0) {
			bg_colors = new int[count];
			for (int i = 0; i < bg_colors.length; i++) {
				bg_colors[i] = prefs.getInt(KEY_COLOR+i, 0);
			}
		}
		// The positions array follows the same scheme under its own count key, so colors and
		// positions can have different lengths.
		count = prefs.getInt(KEY_COLORS_POS_COUNT, 0);
		if(count > 0) {
			bg_colors_pos = new float[count];
			for (int i = 0; i < bg_colors_pos.length; i++) {
				bg_colors_pos[i] = prefs.getFloat(KEY_POSITION+i, 0);
			}
		}
		return super.load(prefs);
	}
}
