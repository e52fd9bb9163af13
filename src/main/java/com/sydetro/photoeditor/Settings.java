/*
 * Keeps app preferences in one private SharedPreferences file through static helpers that share a
 * single lazily loaded store and a single editor. Reads go straight to the store. Writes call
 * edit() to open or reuse the shared editor and stage values, which reach storage only when
 * commit() runs. Typed wrappers bind fixed keys for resolution, statistics, last session id,
 * saved-image count and the rate dialog. Session image records are spread over keys with a
 * per-session prefix, and a resolution cap is derived from total RAM read from /proc/meminfo.
 */
package com.sydetro.photoeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.RandomAccessFile;

@SuppressLint("DefaultLocale")
public class Settings {

	private static final String PREFS_NAME = "InAppPrefs";
	private static final String PREF_MAX_RESOLUTION = "MaxResolution";
	private static final String PREF_SEND_STATISTICS = "SendStatistics";
	private static final String PREF_LAST_SESSION_ID = "LastSessionId";
	private static final String SAVED_IMAGES = "SavedImages";
	private static final String RATE_US_DIALOG_SHOWN = "RateUsDialogShown";
	/**
	 * Session id 3 gives the prefix "Session3_", which is joined to a field name such as "name" or
	 * "scale".
	 */
	private static final String SESSION_IMAGE_KEY_FORMAT = "Session%d_";

	/**
	 * Megapixel caps returned by getMaxSupportedResolution.
	 */
	public static final int RESOLUTION_5MP = 5;
	public static final int RESOLUTION_8MP = 8;
	public static final int RESOLUTION_12MP = 12;
	public static final int RESOLUTION_16MP = 16;
	public static final int RESOLUTION_24MP = 24;
	
	public static final int SAVED_IMAGES_THRESHOLD = 10;
	
	/**
	 * Shared by every caller, and the first Context passed in sticks. mEditor lives from the first
	 * edit() until commit(), so setters from different callers build up one batch.
	 */
	private static SharedPreferences mSettings;
	private static SharedPreferences.Editor mEditor;
	
	private static boolean mIsEditing = false;

	/**
	 * Later calls ignore their Context once the store is loaded.
	 */
	private static void ensureSettings(Context context) {
		if (mSettings == null) {
			mSettings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
	}
	
	/**
	 * Reuses a pending editor, so successive setters add to the same uncommitted batch instead of
	 * starting a new one.
	 */
	public static void edit(Context context) {
		ensureSettings(context);
		if (mEditor == null) {
			mEditor = mSettings.edit();
		}
		mIsEditing = true;
	}
	
	/**
	 * Returns false without writing when nothing was staged. The synchronous commit() result is
	 * returned, and the editor is dropped even on failure, so failed changes are lost and the next
	 * edit() starts from what is stored.
	 */
	public static boolean commit() {
		boolean commited = false;
		if (mEditor == null || !mIsEditing) {
			return commited;
		}
		mIsEditing = false;
		commited = mEditor.commit();
		if (!commited) {
			SystemOperations.d(String.format("Preferences %s aren't saved.", mEditor.toString()));
		}
		mEditor = null;
		return commited;
	}
	
	/**
	 * Only stages the value. Until commit() runs, getIntPreference still returns the old stored
	 * value.
	 */
	public static void setIntPreference(Context context, String key, int value) {
		edit(context);
		mEditor.putInt(key, value);
	}
	
	public static int getIntPreference(Context context, String key, int def_value) {
		ensureSettings(context);
		return mSettings.getInt(key, def_value);
	}
	
	public static void setBooleanPreference(Context context, String key, boolean value) {
		edit(context);
		mEditor.putBoolean(key, value);
	}
	
	public static boolean getBooleanPreference(Context context, String key, boolean def_value) {
		ensureSettings(context);
		return mSettings.getBoolean(key, def_value);
	}
	
	public static void setStringPreference(Context context, String key, String value) {
		edit(context);
		mEditor.putString(key, value);
	}
	
	public static String getStringPreference(Context context, String key, String def_value) {
		ensureSettings(context);
		return mSettings.getString(key, def_value);
	}

	public static void setFloatPreference(Context context, String key, float value) {
		edit(context);
		mEditor.putFloat(key, value);
	}
	
	public static float getFloatPreference(Context context, String key, float def_value) {
		ensureSettings(context);
		return mSettings.getFloat(key, def_value);
	}
	
	public static void setMaxResolution(Context context, int mp) {
		setIntPreference(context, PREF_MAX_RESOLUTION, mp);
	}
	
	public static void setSendStatistics(Context context, boolean send) {
		setBooleanPreference(context, PREF_SEND_STATISTICS, send);
	}

	public static void setLastSessionId(Context context, int session_id) {
		setIntPreference(context, PREF_LAST_SESSION_ID, session_id);
	}
	
	public static void setSavedImagesCount(Context context, int count) {
		setIntPreference(context, SAVED_IMAGES, count);
	}
	
	public static void setRateUsDialogShownValue(Context context, boolean value) {
		setBooleanPreference(context, RATE_US_DIALOG_SHOWN, value);
	}
	public static int getMaxResolution(Context context, int def_value) {
		return getIntPreference(context, PREF_MAX_RESOLUTION, def_value);
	}
	
	/**
	 * Reports false when the key was never stored.
	 */
	public static boolean getSendStatistics(Context context) {
		return getBooleanPreference(context, PREF_SEND_STATISTICS, false);
	}
	
	public static boolean getSendStatistics(Context context, boolean def_value) {
		return getBooleanPreference(context, PREF_SEND_STATISTICS, def_value);
	}

	public static int getLastSessionId(Context context, int def_value) {
		return getIntPreference(context, PREF_LAST_SESSION_ID, def_value);
	}
	
	public static int getSavedImagesCount(Context context, int def_value) {
		return getIntPreference(context, SAVED_IMAGES, def_value);
	}
	
	public static boolean getRateUsDialogShownValue(Context context, boolean def_value) {
		return getBooleanPreference(context, RATE_US_DIALOG_SHOWN, def_value);
	}
	
	/**
	 * Stages eleven keys under the session prefix, for example "Session2_name" and "Session2_XMP".
	 * Nothing is saved until commit(). item.options must be non-null.
	 */
	public static void setSessionImageItem(Context context, int session_id, ImageFileInfo item) {
		String prefix = String.format(SESSION_IMAGE_KEY_FORMAT, session_id);
		String key = prefix + "name";
		setStringPreference(context, key, item.name);
		key = prefix + "image_path";
		setStringPreference(context, key, item.image_path);
		key = prefix + "scale";
		setFloatPreference(context, key, item.scale);
		key = prefix + "extension";
		setStringPreference(context, key, item.options.extension);
		key = prefix + "imageType";
		setIntPreference(context, key, item.options.getImageType());
		key = prefix + "rotation";
		setIntPreference(context, key, item.options.rotation);
		key = prefix + "outWidth";
		setIntPreference(context, key, item.options.outWidth);
		key = prefix + "outHeight";
		setIntPreference(context, key, item.options.outHeight);
		key = prefix + "inSampleSize";
		setIntPreference(context, key, item.options.inSampleSize);
		key = prefix + "EXIF";
		setIntPreference(context, key, item.getEXIF());
		key = prefix + "XMP";
		setIntPreference(context, key, item.getXMP());
	}
	
	/**
	 * Always builds an item, even when nothing was stored for this session. Missing keys fall back
	 * to null name, path and extension, scale 1.0, type KPixTypeOthers, rotation 0, width and
	 * height -1, sample size 1, and EXIF and XMP 0.
	 */
	public static ImageFileInfo getSessionImageItem(Context context, int session_id) {
		ImageFileInfo res = null;
		String prefix = String.format(SESSION_IMAGE_KEY_FORMAT, session_id);
		String key = prefix + "name";
		String name = getStringPreference(context, key, null);
		key = prefix + "image_path";
		String image_path = getStringPreference(context, key, null);
		key = prefix + "scale";
		float scale = getFloatPreference(context, key, 1.0f);
		ImageOptions opt = new ImageOptions();
		key = prefix + "extension";
		opt.extension = getStringPreference(context, key, null);
		key = prefix + "imageType";
		int image_type = getIntPreference(context, key, ImageOptions.KPixTypeOthers);
		opt.setImageType(image_type);
		key = prefix + "rotation";
		opt.rotation = getIntPreference(context, key, 0);
		key = prefix + "outWidth";
		opt.outWidth = getIntPreference(context, key, -1);
		key = prefix + "outHeight";
		opt.outHeight = getIntPreference(context, key, -1);
		key = prefix + "inSampleSize";
		opt.inSampleSize = getIntPreference(context, key, 1);
		key = prefix + "EXIF";
		int exif = getIntPreference(context, key, 0);
		key = prefix + "XMP";
		int xmp = getIntPreference(context, key, 0);
		res = new ImageFileInfo(name, image_path, opt, scale, exif, xmp);
		return res;
	}
	
	/**
	 * Cached total RAM in MB. It stays null after a failed read, so the next call tries again.
	 */
	private static Integer m_ram_size = null;
	
	/**
	 * Synchronized so that the check and fill of the cache happen under one lock. Uses the first
	 * line of /proc/meminfo, for example "MemTotal:   1882464 kB". Cutting at " kB" and taking the
	 * last space-separated token gives 1882464, and integer division by 1024 gives 1838. On an
	 * IOException it returns 1000 without caching it.
	 */
	private static synchronized int getTotalRam() {
		if (m_ram_size != null) {
			return m_ram_size;
		}
		
		int result = 1000;

		RandomAccessFile reader = null;
		try {
			reader = new RandomAccessFile("/proc/meminfo","r");
			String line = reader.readLine();
			line = line.split(" kB")[0];

			String[] trm = line.split(" ");
			result = Integer.parseInt(trm[trm.length-1]);
			result = Math.round(result/1024);
			reader.close();
			m_ram_size = result;
		} catch (IOException ex) {
			ex.printStackTrace();
			SystemOperations.e("getTotalRam " + ex);
		}

		return result;
	}
	
	/**
	 * Thresholds are in MB: under 500 gives 5, under 750 gives 8, under 900 gives 12, and under
	 * 1800 gives 16. For example, 1838 MB gives 24, and the 1000 fallback gives 16.
	 */
	public static int getMaxSupportedResolution() {
		int total_ram = getTotalRam();
		if (total_ram < 500) {
			return Settings.RESOLUTION_5MP;
		}
		else if (total_ram < 750) {
			return Settings.RESOLUTION_8MP;
		}
		else if (total_ram < 900) {
			return Settings.RESOLUTION_12MP;
		}
		else if (total_ram < 1800) {
			return Settings.RESOLUTION_16MP;
		}
		return Settings.RESOLUTION_24MP;
	}
}
