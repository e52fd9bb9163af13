/*
 * Loads typefaces from the app's assets and caches each one by its asset path. It also applies a
 * typeface to TextViews in a view tree, either to every TextView or only to those whose ids are
 * listed, and can force the text to lower or upper case. The tree walkers all recurse the same
 * way: a ViewGroup is always entered, and only TextView leaves are touched. It also collects the
 * TextViews that share one id, and reports whether the default locale language is Ukrainian or
 * Russian.
 */
package com.sydetro.photoeditor.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydetro.photoeditor.SystemOperations;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class Fonts {
	/**
	 * Asset-relative folder that prefixes every path constant below; these full paths are the keys
	 * used by the cache in get.
	 */
	public static final String FONTS_FOLDER = "fonts/";

	public static final String ROBOTO_REGULAR    = FONTS_FOLDER + "Roboto-Regular.ttf";
	public static final String ROBOTO_LIGHT      = FONTS_FOLDER + "Roboto-Light.ttf";
	public static final String ROBOTO_MEDIUM     = FONTS_FOLDER + "Roboto-Medium.ttf";
	public static final String ROBOTO_BOLD       = FONTS_FOLDER + "Roboto-Bold.ttf";
	public static final String ROBOTO_BLACK      = FONTS_FOLDER + "Roboto-Black.ttf";
	public static final String ROBOTO_THIN       = FONTS_FOLDER + "Roboto-Thin.ttf";
	public static final String NEOSANS           = FONTS_FOLDER + "NeoSans.otf";
	public static final String NEOSANS_MEDIUM    = FONTS_FOLDER + "NeoSans-Medium.ttf";
	public static final String NEOSANS_LIGHT     = FONTS_FOLDER + "NeoSans-Light.otf";
	public static final String NEOSANS_BOLD      = FONTS_FOLDER + "NeoSans-Bold.ttf";
	public static final String PLAYFAIR_DISPLAY  = FONTS_FOLDER + "PlayfairDisplayBoldItalic.ttf";
	public static final String ROBOTO_CONDENSED_REGULAR = FONTS_FOLDER + "RobotoCondensed-Regular.ttf";
	public static final String ROBOTO_CONDENSED_ITALIC  = FONTS_FOLDER + "RobotoCondensed-Italic.ttf";
	public static final String ROBOTO_CONDENSED_BOLD    = FONTS_FOLDER + "RobotoCondensed-Bold.ttf";
	public static final String ROBOTO_CONDENSED_BOLD_ITALIC    = FONTS_FOLDER + "RobotoCondensed-BoldItalic.ttf";
	public static final String ROBOTO_CONDENSED_LIGHT          = FONTS_FOLDER + "RobotoCondensed-Light.ttf";
	public static final String ROBOTO_CONDENSED_LIGHT_ITALIC   = FONTS_FOLDER + "RobotoCondensed-LightItalic.ttf";
	public static final String NASALIZATIONRG_REGULAR = FONTS_FOLDER + "NasalizationRg-Regular.ttf";
	public static final String BARON_NEUE             = FONTS_FOLDER + "Baron-Neue.otf";
	public static final String UBUNTU_C               = FONTS_FOLDER + "Ubuntu-C.ttf";

	public static final String RALEWAY_REGULAR = FONTS_FOLDER + "Raleway-Regular.ttf";

	public static final String DAXLINE_PRO_LIGHT   = FONTS_FOLDER + "DaxlinePro-Light.otf";
	public static final String DAXLINE_PRO_REGULAR = FONTS_FOLDER + "DaxlinePro-Regular.otf";

	/**
	 * Values for the letter_case parameter; any other value sets the typeface and leaves the text
	 * as it is.
	 */
	public final static int CASE_DEFAULT = 0;
	public final static int TO_LOWERCASE = 1;
	public final static int TO_UPPERCASE = 2;
	
	/**
	 * Maps an asset path to its loaded Typeface, shared by all callers; get locks on this map
	 * around the whole check-load-store sequence.
	 */
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	/**
	 * Returns the cached typeface, or loads it from the assets first. If loading throws, it logs
	 * the error, returns null and caches nothing, so a later call with the same path tries to load
	 * it again.
	 */
	public static Typeface get(Context c, String asset_path) {
		// Because the lock covers the check, the load and the put, two threads asking for the same
		// new path create only one Typeface.
		synchronized (cache) {
			if (!cache.containsKey(asset_path)) {
				try {
					Typeface tf = Typeface.createFromAsset(c.getAssets(), asset_path);
					cache.put(asset_path, tf);
				} catch (Exception e) {
					SystemOperations.e("Typeface get " + e);
					return null;
				}
			}
			return cache.get(asset_path);
		}
	}

	/**
	 * Reads the default locale on every call, so it follows a locale change; the language code
	 * comparison ignores case.
	 */
	public static boolean isCyrillic() {
		String lang = Locale.getDefault().getLanguage();
		return (lang.equalsIgnoreCase("uk") || lang.equalsIgnoreCase("ru"));
	}
	
	public static void applyFontToViewHierarchy(View view, Typeface typeface) {
		applyFontToViewHierarchy( view, typeface, CASE_DEFAULT );
	}

	/**
	 * Depth-first walk. Nested groups recurse, and each TextView leaf gets the typeface, then the
	 * optional case change. The else branch handles a root that is itself a TextView. Example:
	 * with TO_UPPERCASE, a label "Save" becomes "SAVE".
	 */
	public static void applyFontToViewHierarchy(View view, Typeface typeface, int letter_case) {
		if ( view instanceof ViewGroup ) {
			ViewGroup group = (ViewGroup)view;
			for (int i=0, l=group.getChildCount(); i<l; i++) {
				View child = group.getChildAt(i);
				if (child instanceof ViewGroup) {
					applyFontToViewHierarchy(child, typeface, letter_case);
				} else if ( child instanceof TextView ) {
					((TextView)child).setTypeface(typeface);
					if ( letter_case == TO_LOWERCASE )
						setLowercase( (TextView)child );
					if ( letter_case == TO_UPPERCASE )
						setUppercase( (TextView)child );
				}
			}
		} else if ( view instanceof TextView ) {
			((TextView)view).setTypeface(typeface);
			if ( letter_case == TO_LOWERCASE )
				setLowercase( (TextView)view );
			if ( letter_case == TO_UPPERCASE )
				setUppercase( (TextView)view );
		}
	}
	
	/**
	 * Replaces the content with a plain String built from toString() and lowered using the default
	 * locale's rules.
	 */
	public static void setLowercase( TextView txt ) {
		txt.setText( txt.getText().toString().toLowerCase() );
	}
	
	public static void setUppercase( TextView txt ) {
		txt.setText( txt.getText().toString().toUpperCase() );
	}
	
	public static void applyFontToViewsWithIds(View view, int []ids_list, Typeface  typeface) {
		applyFontToViewsWithIds( view, ids_list, typeface, CASE_DEFAULT );
	}
	
	/**
	 * Uses the same walk as applyFontToViewHierarchy, but a TextView is styled only when its id is
	 * in ids_list. Groups are entered whatever their own id is.
	 */
	public static void applyFontToViewsWithIds(View view, int []ids_list, Typeface  typeface, int letter_case) {
		if ( view instanceof ViewGroup ) {
			ViewGroup group = (ViewGroup)view;
			for (int i=0, l=group.getChildCount(); i<l; i++) {
				View child = group.getChildAt(i);
				if (child instanceof ViewGroup) {
					applyFontToViewsWithIds(child, ids_list, typeface, letter_case);
				} else if ( child instanceof TextView && isIDInList( ids_list, child.getId() ) ) {
					((TextView)child).setTypeface(typeface);
					if ( letter_case == TO_LOWERCASE )
						setLowercase( (TextView)child );
					if ( letter_case == TO_UPPERCASE )
						setUppercase( (TextView)child );
				}
			}
		} else if ( view instanceof TextView && isIDInList( ids_list, view.getId() ) ) {
			((TextView)view).setTypeface(typeface);
			if ( letter_case == TO_LOWERCASE )
				setLowercase( (TextView)view );
			if ( letter_case == TO_UPPERCASE )
				setUppercase( (TextView)view );
		}
	}
	
	/**
	 * Linear scan over the list. An empty array matches nothing, so no view is styled.
	 */
	private static boolean isIDInList( int []ids_list, int view_id ) {
		for( int i = 0; i < ids_list.length; i ++ ) {
			if ( ids_list[i] == view_id )
				return true;
		}
		return false;
	}
	
	/**
	 * Returns a new list, empty when nothing matches, of the TextViews whose id equals view_id, in
	 * depth-first child order. Several views can share an id, for example through repeated
	 * included layouts.
	 */
	public static ArrayList<TextView> getAllTextViewsWithSameIds(View view, int view_id)
	{
		ArrayList<TextView> views = new ArrayList<>();
		getAllTextViewsWithSameIds( view, view_id, views );
		return views;
	}

	/**
	 * Appends to the caller's list, so every recursion level adds to one shared result.
	 */
	private static void getAllTextViewsWithSameIds(View view, int view_id, ArrayList<TextView> views)
	{
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)view;
			for (int i=0, l=group.getChildCount(); i<l; i++) {
				View child = group.getChildAt(i);
				if (child instanceof ViewGroup) {
					getAllTextViewsWithSameIds(child, view_id, views);
				} else if ( child instanceof TextView && child.getId() == view_id ) {
					views.add( (TextView)child );
				}
			}
		} else if ( view instanceof TextView && view.getId() == view_id ) {
			views.add( (TextView)view );
		}
	}
}
