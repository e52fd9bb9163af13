/*
 * Copies a TextView's text at construction, sets it back in applyState, and stores it as a string
 * preference next to the base ViewState data.
 */
package com.sydetro.touchretouch4.CustomViews.States;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.sydetro.photoeditor.ui.ViewState;

public class TextViewState extends ViewState {

    public TextViewState(TextView v) {
        super(v);
        // toString turns the text into a plain String, so any styling spans are not kept in the
        // snapshot.
        text = v.getText().toString();
    }

    private static final String KEY_TEXT = "text";

    private String text;

	@Override
	public void applyState(View v) {
		super.applyState(v);
        TextView tv = (TextView)v;
        tv.setText(text);
	}

	@Override
	public void save(SharedPreferences.Editor editor) {
		super.save(editor);
        editor.putString(KEY_TEXT, text);
	}

	@Override
	public boolean load(SharedPreferences prefs) {
        // A missing key falls back to the text captured at construction.
        text = prefs.getString(KEY_TEXT, text);
		return super.load(prefs);
	}
}
