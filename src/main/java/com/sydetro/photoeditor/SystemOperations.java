package com.sydetro.photoeditor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.sydetro.photoeditor.enums.EBuildType;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;

public class SystemOperations {
	private static final String TAG = "PhotoEditor";
	private static final String LOG_FILE_NAME = "log.txt";
	private static final String THUMBNAIL_FILE_NAME = "thumbnail.png";

	private static String m_app_name = "";
	/**
	 * Build types are compared with ">=", so their values are ordered.
	 */
	private static int m_build_type = EBuildType.RELEASE;
	private static boolean m_library_loaded = false;

	public static synchronized void setApplication(String app_name, int build_type) {
		m_app_name = app_name;
		m_build_type = build_type;
	}

	public static synchronized void loadLibrary() {
		// Loads once per process. A missing library throws UnsatisfiedLinkError to the first
		// caller.
		if (!m_library_loaded) {
			System.loadLibrary("touchretouch");
			m_library_loaded = true;
		}
	}

	/*
	 * Logging: debug output only from SHOW_LOGS builds on, errors always; SEND_LOGS builds also
	 * append everything to the log file.
	 */

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (m_build_type >= EBuildType.SHOW_LOGS) {
			log(Log.DEBUG, tag, msg);
		}
	}

	public static void showLog(String tag, String msg) {
		if (m_build_type >= EBuildType.SHOW_LOGS) {
			log(Log.INFO, tag, msg);
		}
	}

	public static void e(String msg) {
		log(Log.ERROR, TAG, msg);
	}

	/**
	 * Synchronized so lines from different threads are not interleaved in the log file.
	 */
	private static synchronized void log(int priority, String tag, String msg) {
		// A null message is logged as "null".
		String text = String.valueOf(msg);
		Log.println(priority, String.valueOf(tag), text);
		if (sendingLogsEnabled()) {
			File file = getLogFilePath();
			file.getParentFile().mkdirs();
			try (FileWriter w = new FileWriter(file, true)) {
				w.write(tag + ": " + text + "\n");
			} catch (Exception ex) {
				Log.e(TAG, "Cannot write the log file: " + ex);
			}
		}
	}

	public static boolean sendingLogsEnabled() {
		return m_build_type == EBuildType.SEND_LOGS;
	}

	private static File getLogFilePath() {
		return new File(new File(Environment.getExternalStorageDirectory(), m_app_name), LOG_FILE_NAME);
	}

	/**
	 * Null when nothing has been logged to the file yet.
	 */
	public static File getLogFile(Context c) {
		File file = getLogFilePath();
		return file.exists() ? file : null;
	}

	/*
	 * Device and application
	 */

	public static String getDeviceName() {
		String model = Build.MODEL;
		// Avoids a doubled maker name: maker "Maker" with model "Maker X1" gives "Maker X1"; with
		// model "X1" it also gives "Maker X1".
		if (model.toLowerCase().startsWith(Build.MANUFACTURER.toLowerCase())) {
			return model;
		}
		return Build.MANUFACTURER + " " + model;
	}

	public static String getAppName(Context c) {
		return c.getApplicationInfo().loadLabel(c.getPackageManager()).toString();
	}

	public static String getAppVersion(Context c) {
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			return "";
		}
	}

	public static boolean isNavigationBarAutoHideEnabled() {
		return false;
	}

	/**
	 * Total RAM in MB from /proc/meminfo ("MemTotal:  2048000 kB"); 1000 when it cannot be read.
	 */
	public static int getTotalRAM() {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
			// Reads only the first line, MemTotal, in kB: 2048000 kB gives 2000 MB.
			String[] parts = reader.readLine().trim().split("\\s+");
			return (int) (Long.parseLong(parts[1]) / 1024);
		} catch (Exception ex) {
			e("getTotalRAM " + ex);
			return 1000;
		}
	}

	/**
	 * The whole raw resource; empty when it cannot be read.
	 */
	public static byte[] getByteArayForResource(int res_id, Context c) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream is = c.getResources().openRawResource(res_id)) {
			byte[] buf = new byte[8192];
			int len;
			// read returns -1 at the end of the stream. A failure midway returns the bytes read so
			// far.
			while ((len = is.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (Exception ex) {
			e("getByteArayForResource " + ex);
		}
		return out.toByteArray();
	}

	/*
	 * The last session's thumbnail: "thumbnail.png" in the session folder of
	 * UndoDataManager.getLastActiveSession. The editor writes it there; null when there is none.
	 */

	public static String getThumbnailPath(Context c) {
		int session_id = UndoDataManager.getLastActiveSession(c);
		// -1 means there is no session, so there is no path.
		String sessions_dir = session_id == -1 ? null : UndoDataManager.getSessionsDirectory(c);
		if (sessions_dir == null) {
			return null;
		}
		return sessions_dir + "/" + UndoDataManager.SESSION_DIR + session_id + "/" + THUMBNAIL_FILE_NAME;
	}

	public static Bitmap getThumbnail(Context c) {
		String path = getThumbnailPath(c);
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/*
	 * Folders; each is created when missing.
	 */

	private static File makeDir(File dir) {
		// A failure is logged only in SHOW_LOGS builds, and the returned folder may not exist.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			d("Cannot create directory " + dir);
		}
		return dir;
	}

	/**
	 * Pictures/<app name> on external storage; the context is not needed and may be null.
	 */
	public static String getSaveFolderPath(Context c) {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		return makeDir(new File(pictures, m_app_name)).getAbsolutePath();
	}

	/**
	 * On external storage, so that other apps (camera, share targets) can reach the files.
	 */
	public static String getShareFolderPath(Context c) {
		File base = c.getExternalCacheDir();
		if (base == null) {
			base = c.getCacheDir();
		}
		return makeDir(new File(base, "share")).getAbsolutePath();
	}

	public static File getCacheDirectory(Context c) {
		return makeDir(c.getCacheDir());
	}

	public static String getCacheDirectoryPath(Context c) {
		return getCacheDirectory(c).getAbsolutePath();
	}

	/*
	 * File names and paths
	 */

	// Index of the extension's dot in the last path segment, -1 when there is none
	private static int getExtensionIndex(String name) {
		int dot = name.lastIndexOf('.');
		// The dot must follow the first character of the last segment: "a.jpg" gives 1, while
		// ".hidden" and "a.b/c" give -1.
		return dot > name.lastIndexOf('/') + 1 ? dot : -1;
	}

	public static String stripExtension(String name) {
		int dot = getExtensionIndex(name);
		return dot == -1 ? name : name.substring(0, dot);
	}

	/**
	 * "a.jpg" gives ".jpg" with the dot, "jpg" without it; null when there is no extension.
	 */
	public static String getExtension(String name, boolean with_dot) {
		int dot = getExtensionIndex(name);
		if (dot == -1) {
			return null;
		}
		return name.substring(with_dot ? dot : dot + 1);
	}

	/**
	 * Without the dot; "" when there is no extension.
	 */
	public static String getExtension(String path) {
		String ext = getExtension(path, false);
		return ext == null ? "" : ext;
	}

	/**
	 * The EXIF orientation in degrees (0, 90, 180 or 270); 0 when it cannot be read.
	 */
	public static int getImageRotationFromUri(Uri uri, Context c) {
		try {
			ExifInterface exif;
			// File uris are read by path. Any other scheme is read through the content resolver.
			if ("file".equals(uri.getScheme())) {
				exif = new ExifInterface(uri.getPath());
			} else {
				try (InputStream is = c.getContentResolver().openInputStream(uri)) {
					exif = new ExifInterface(is);
				}
			}
			// Other orientations, mirrored ones included, give 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
			}
		} catch (Exception ex) {
			e("getImageRotationFromUri " + ex);
		}
		return 0;
	}

	/**
	 * The file path behind the uri, or null (also for a null uri).
	 */
	public static String getPathFromUri(Uri uri, Context c) {
		if (uri == null) {
			return null;
		}
		try {
			return FilePathUtil.getFilePath(c, uri);
		} catch (Exception ex) {
			e("getPathFromUri " + ex);
			return null;
		}
	}
}
