/*
 * Provides typed static getters and setters for seven boolean preferences of this app, each pair
 * sharing one private key string. It extends the base Settings class, whose generic boolean getter
 * and setter do the actual storage. Callers such as MainMenu also reach those inherited generic
 * methods through this class for keys not listed here.
 */
package com.sydetro.touchretouch4;

import android.content.Context;

public class Settings extends com.sydetro.photoeditor.Settings{

	/**
	 * These strings are the stored keys themselves, so renaming one changes which stored value is
	 * read and written.
	 */
	private static final String PREF_AUTO_HIDE_MENUS = "AutoHideLevels";
	private static final String PREF_ASK_FOR_CHANGES = "AskForUnappliedChanges";
	private static final String PREF_ALLOW_PHOTO_UNCROPPING = "AllowPhotoUncropping";
	private static final String PREF_KEEP_HISTORY = "KeepHistory";
	private static final String PREF_SHOW_FILE_NAME_DIALOG = "ShowFileNameDialog";
	private static final String PREF_SHOW_HELP_RETOUCH_DIALOG = "ShowHelpRetouchDialog";
	private static final String PREF_RETOUCH_MODE = "RetouchMode";

	public static void setAutoHideMenus(Context context, boolean auto_hide){
		setBooleanPreference(context, PREF_AUTO_HIDE_MENUS, auto_hide);
	}

	public static void setAskForChanges(Context context, boolean ask){
		setBooleanPreference(context, PREF_ASK_FOR_CHANGES, ask);
	}

	public static void setAllowPhotoUncropping(Context context, boolean allow){
		setBooleanPreference(context, PREF_ALLOW_PHOTO_UNCROPPING, allow);
	}

	public static void setKeepHistory(Context context, boolean keep_history){
		setBooleanPreference(context, PREF_KEEP_HISTORY, keep_history);
	}

	public static void setShowFileNameDialog(Context context, boolean show_dialog){
		setBooleanPreference(context, PREF_SHOW_FILE_NAME_DIALOG, show_dialog);
	}

	public static void setShowHelpRetouchDialog(Context context, boolean show_help){
		setBooleanPreference(context, PREF_SHOW_HELP_RETOUCH_DIALOG, show_help);
	}

	/**
	 * The retouch mode is stored as a single boolean, so at most two modes can be told apart
	 * through this pair.
	 */
	public static void setRetouchMode(Context context, boolean mode){
		setBooleanPreference(context, PREF_RETOUCH_MODE, mode);
	}

	/**
	 * Each getter passes the caller's default straight to the base lookup instead of fixing one
	 * here, so two call sites can use different defaults for the same key.
	 */
	public static boolean getAutoHideMenus(Context context, boolean def_value){
		return getBooleanPreference(context, PREF_AUTO_HIDE_MENUS, def_value);
	}

	public static boolean getAskForChanges(Context context, boolean def_value){
		return getBooleanPreference(context, PREF_ASK_FOR_CHANGES, def_value);
	}

	public static boolean getAllowPhotoUncropping(Context context, boolean def_value){
		return getBooleanPreference(context, PREF_ALLOW_PHOTO_UNCROPPING, def_value);
	}

	public static boolean getKeepHistory(Context context, boolean def_value){
		return getBooleanPreference(context, PREF_KEEP_HISTORY, def_value);
	}

	public static boolean getShowFileNameDialog(Context context, boolean def_value){
		return getBooleanPreference(context, PREF_SHOW_FILE_NAME_DIALOG, def_value);
	}

	public static boolean getShowHelpRetouchDialog(Context context, boolean def_value){
		return getBooleanPreference(context, PREF_SHOW_HELP_RETOUCH_DIALOG, def_value);
	}

	public static boolean getRetouchMode(Context context, boolean def_value){
		return getBooleanPreference(context, PREF_RETOUCH_MODE, def_value);
	}
}
