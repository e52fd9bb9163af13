/*
 * Builds and shows a custom confirmation dialog from one layout, with an optional title, a
 * message, an apply button and an optional cancel button. Every overload passes through to the
 * seven-argument showDialog, with a null title, a null cancel label or a false font flag where it
 * takes none. That method inflates the layout, sizes it, fills or hides the optional parts, wires
 * both buttons and may swap typefaces. It returns the dialog already showing, so callers can still
 * attach listeners to it.
 */
package com.sydetro.touchretouch4;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;

public class TR4Dialog {

	public static Dialog showDialog(Context context, String message, String apply_text, final View.OnClickListener listener) {
		return showDialog(context, null, message, apply_text, null, false, listener);
	}

	public static Dialog showDialog(Context context, String message, String apply_text, boolean apply_font, final View.OnClickListener listener) {
		return showDialog(context, null, message, apply_text, null, apply_font, listener);
	}
	
	public static Dialog showDialog(Context context, String title, String message, String apply_text, boolean apply_font, final View.OnClickListener listener) {
		return showDialog(context, title, message, apply_text, null, apply_font, listener);
	}
	
	/**
	 * The String-only overloads differ by count: three strings mean message, apply and cancel, and
	 * four put a title in front.
	 */
	public static Dialog showDialog(Context context, String message, String apply_text, String cancel_text, final View.OnClickListener listener) {
		return showDialog(context, null, message, apply_text, cancel_text, false, listener);
	}
	
	public static Dialog showDialog(Context context, String title, String message, String apply_text, String cancel_text, final View.OnClickListener listener) {
		return showDialog(context, title, message, apply_text, cancel_text, false, listener);
	}

	public static Dialog showDialog(Context context, String title, String message, String apply_text, String cancel_text, boolean apply_font, final View.OnClickListener listener) {
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.view_custom_dialog, null);
		final Dialog dialog = new Dialog(context);
		// Removes the platform title bar so the layout's own title view is the only title; window
		// features must be requested before setContentView adds content.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		
        // Runs before show(), so the width is in place when the dialog is first laid out; context
        // must be an Activity for setDialogWidth's cast.
        setDialogWidth(context, dialog.findViewById(R.id.retouchDialog));
        
        // When a title is given, the message also takes the link_water colour; without one, the
        // title view is removed from layout rather than left empty.
        if (title != null) {
        	((TextView)dialog.findViewById(R.id.title)).setText(title);
        	((TextView)dialog.findViewById(R.id.message)).setTextColor(context.getResources().getColor(R.color.link_water));
		} else {
        	dialog.findViewById(R.id.title).setVisibility(View.GONE);
		}
        
        ((TextView)dialog.findViewById(R.id.message)).setText(message);
        ((TextView)((ViewGroup)dialog.findViewById(R.id.btnApply)).getChildAt(0)).setText(apply_text);

        // A null cancel_text hides both the cancel button and its separator, leaving one apply
        // button with no divider.
        if (cancel_text != null) {
        	((TextView)((ViewGroup)dialog.findViewById(R.id.btnCancel)).getChildAt(0)).setText(cancel_text);
        } else {       
        	dialog.findViewById(R.id.btnCancel).setVisibility(View.GONE);
        	dialog.findViewById(R.id.separator).setVisibility(View.GONE);
        }
        
        // The caller's listener runs first and the dialog is dismissed afterwards, even when
        // listener is null; dismiss does not fire an OnCancelListener.
        dialog.findViewById(R.id.btnApply).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onClick(v);
				dialog.dismiss();
			}
		});
        
        // Wired even when the button is hidden; cancel() fires any OnCancelListener the caller set
        // on the returned dialog and never calls the apply listener.
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
        
        // Both branches end with the light face on the message; in the Cyrillic case this must
        // come after the hierarchy-wide Regular face, or the message would keep Regular.
        if (apply_font) {
        	if (!Fonts.isCyrillic()) {
        		Fonts.applyFontToViewsWithIds(dialog.findViewById(R.id.retouchDialog), new int[] { R.id.title, R.id.txtCancel, R.id.txtApply }, Fonts.get(context, "fonts/Baron-Neue.otf"), Fonts.TO_LOWERCASE);
        	} else {
        		Fonts.applyFontToViewHierarchy(dialog.findViewById(R.id.retouchDialog), Fonts.get(context, "fonts/Roboto-Regular.ttf"));
        	}
        	Fonts.applyFontToViewsWithIds(dialog.findViewById(R.id.message), new int[] { R.id.message }, Fonts.get(context, "fonts/Roboto-Light.ttf"));
        }
        	
		// A tap outside takes the cancel path, the same as the cancel button.
		dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        
        // Makes the window's own background transparent, so only the inflated layout's drawing
        // shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        
        return dialog;        
	}

	/**
	 * Width is a fraction of the shorter screen side, so it stays the same in both orientations.
	 * Example: 1080x1920 gives 864 at 0.8, or 648 at 0.6 when Device.getType returns TABLET.
	 */
	private static void setDialogWidth(Context context, View retouchDialog) {
		// The cast below throws ClassCastException for any Context that is not an Activity.
		DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels < displayMetrics.heightPixels ? displayMetrics.widthPixels : displayMetrics.heightPixels;
        if (Device.getType(retouchDialog.getContext()) == Device.TABLET) {
			width = (int)(width * 0.6);
		} else {
			width = (int)(width * 0.8);
		}
        // Changes the existing params in place; this works without a new layout pass because the
        // dialog has not been laid out yet.
        retouchDialog.getLayoutParams().width = width;
	}	
}
