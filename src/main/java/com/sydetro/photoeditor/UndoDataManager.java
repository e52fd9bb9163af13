/*
 * Manages undo-session folders under the app cache. Each session lives in "sessions/session<id>"
 * with main.xml, active.xml and numbered undodata files. getSessionsDirectory creates the root on
 * demand, and the other methods build on it to list session ids, switch the active session (stored
 * through Settings), delete sessions and purge incomplete ones. Validation parses both XML files,
 * gathers undo file numbers from their active_undo_files attribute, and checks that the matching
 * files exist.
 */
package com.sydetro.photoeditor;

import android.content.Context;

import com.sydetro.photoeditor.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UndoDataManager {
	public static String TEMP_FILE_NAME = "undodata"; // prefix of undo data file names
	public static String SESSION_DIR = "session";
	public static String SESSIONS_DIR = "sessions";
	public static native boolean isWorking(boolean right_value_if_local);

	/*
	 * Work with HDD (IO) operations.
	 */

	public static String getSessionsDirectory(Context c) {
		// Builds cache path + "/sessions". It returns null only when the folder did not exist and
		// mkdirs failed. If a non-directory already sits at that path, the path is still returned.
		String cache_dir_path = SystemOperations.getCacheDirectoryPath(c);
		String sessions_dir_path = cache_dir_path + "/" + SESSIONS_DIR;
		File session_dir = new File(sessions_dir_path);
		boolean dir_exists = session_dir.exists();
		if (dir_exists && session_dir.isDirectory()) {
			// nothing to do here
		}
		else {
			boolean dir_created = session_dir.mkdirs();
			if (!dir_created) {
				if (!dir_exists) {
					SystemOperations.d("Cannot create sessions directory.");
					sessions_dir_path = null;
				}
			}
		}
		return sessions_dir_path;
	}
	
	/**
	 * Null when the sessions folder is unavailable.
	 */
	public static File getSessionsDirectoryFile(Context c) {
		String sessions_dir_path = getSessionsDirectory(c);
		if (sessions_dir_path == null) {
			return null;
		}
		File res = new File(sessions_dir_path);
		return res;
	}
	
	/**
	 * Reads ids from the text after "session", so "session12" gives 12. Returns null when the
	 * folder or its listing is unavailable, and an empty array when no folder matches. The order
	 * follows listFiles.
	 */
	public static int[] getAvailableSessionsIds(Context c) {
		int[] res = null;
		File sessions_dir_file = getSessionsDirectoryFile(c);
		if (sessions_dir_file != null) {
			File[] sub_dirs = sessions_dir_file.listFiles();
			if (sub_dirs != null) {
				List<Integer> ids = new ArrayList<Integer>();
				for (int i = 0; i < sub_dirs.length; i++) {
					File sub_dir = sub_dirs[i];
					if (sub_dir.exists() && sub_dir.isDirectory()) {
						String name = sub_dirs[i].getName();
						int index = name.indexOf(SESSION_DIR);
						if (index > -1) {
							// A suffix that is not numeric makes Integer.valueOf throw
							// NumberFormatException out of this method.
							ids.add(Integer.valueOf(name.substring(index + SESSION_DIR.length())));
						}
					}
				}
				res = new int[ids.size()];
				int i = 0;
				for (int id : ids) {
					res[i++] = id;
				}
			}
		}
		return res;
	}
	
	/**
	 * Parses without namespace handling or validation. Any parse or IO failure is logged and gives
	 * null.
	 */
	public static Document parseXML(File file) {
		Document doc = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(file);
		} catch (Exception ex) {
			SystemOperations.e("parseXML " + ex);
			ex.printStackTrace();
		}
		return doc;
	}

	/**
	 * Creates the session folder if needed and returns its path even if creation failed. The
	 * Settings commit also writes any other pending Settings changes.
	 */
	public static String setActiveSession(Context c, int session_id) {
		String sessions_dir = getSessionsDirectory(c);
		String session_dir = String.format("%s/%s", sessions_dir, SESSION_DIR + session_id);
		File dir = new File(session_dir);
		boolean dir_exists = dir.exists();
		if (dir_exists && dir.isDirectory()) {
			// nothing to do here
		}
		else {
			boolean dir_created = dir.mkdirs();
			if (!dir_created) {
				if (!dir_exists) {
					SystemOperations.d("Cannot create session directory (" + session_dir + ")");
				}
			}

		}

		Settings.setLastSessionId(c, session_id);
		Settings.commit();
		return session_dir;
	}
	
	/**
	 * -1 when no session has been recorded.
	 */
	public static int getLastActiveSession(Context c) {
		return Settings.getLastSessionId(c, -1);
	}

	/**
	 * Runs only while the sessions folder does not exist yet. It recursively deletes each cache
	 * entry whose path contains "undodata".
	 */
	public static void removeOldDataFiles(Context c) {
		File dir = new File(SystemOperations.getCacheDirectoryPath(c), SESSIONS_DIR);
		if (!dir.exists()) {
			File cache_dir = new File(SystemOperations.getCacheDirectoryPath(c));
			File[] sub_dirs = cache_dir.listFiles();
			for (int i = 0; i < sub_dirs.length; i++) {
				String file_path = cache_dir.getAbsolutePath() + "/" + sub_dirs[i].getName();
				if (file_path.indexOf(TEMP_FILE_NAME) > -1) {
					if (!FileUtil.deleteDirectory(new File(file_path))) {
						SystemOperations.d("Failed to remove old data file in removeOldDataFiles (" + file_path + ")");
					}
				}
			}
		}
	}

	/**
	 * A session that is already absent counts as removed and gives true.
	 */
	public static boolean removeSessionDirectory(Context c, int session_id) {
		String sessions_dir = getSessionsDirectory(c);
		String session_dir_path = String.format("%s/%s", sessions_dir, SESSION_DIR + session_id);
		File dir = new File(session_dir_path);
		if (dir.exists() && dir.isDirectory()) {
			return FileUtil.deleteDirectory(dir);
		}
		return true;
	}

	public static boolean removeSessionDirIfNeeded(String session_dir) {
		return true;
	}
	
	/**
	 * Scans each session folder. Folders with two or fewer entries are deleted outright. The rest
	 * are kept only if both XML files parse and pass isSessionValid.
	 */
	public static void removeEmptySessions(Context c) {
		File sessions_dir_file = getSessionsDirectoryFile(c);
		if (sessions_dir_file != null) {
			File[] sub_folders = sessions_dir_file.listFiles();
			if (sub_folders != null) {
				for (File dir : sub_folders) {
					if (dir.isDirectory()) {
						String path = dir.getAbsolutePath();
						if (path.indexOf(SESSION_DIR) > -1) {
							File[] files = dir.listFiles();
							if (files.length <= 2) {
								if (!FileUtil.deleteDirectory(dir)) {
									SystemOperations.d("Error while cleaning empty session directories.");
								}
							}
							else {
								File active_file = new File(path + "/active.xml");
								Document active = parseXML(active_file);
								File main_file = new File(path + "/main.xml");
								Document main = parseXML(main_file);
								boolean session_ok = isSessionValid(main, active, path);
								if (active == null || main == null || !session_ok) {
									String name = dir.getName();
									// The id is the folder name after "session", so "session4"
									// gives 4, and that session is deleted through
									// removeSessionDirectory.
									int id = Integer.valueOf(name.substring(SESSION_DIR.length()));
									removeSessionDirectory(c, id);
									SystemOperations.d("Removed corrupted session folder: " + dir.getPath().toString());
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Main.xml must list at least one undo file beyond its first number, or the session is
	 * invalid. Numbers from both files are merged, and each one above zero must exist as
	 * "undodata<n>" in the folder.
	 */
	private static boolean isSessionValid(Document main, Document active, String path) {
		if (main == null || active == null) {
			return false;
		}
		
		Set<Integer> active_items = new HashSet<Integer>();
		getSetOfActiveFiles(main, active_items);
		if (active_items.size() == 0) {
			return false;
		}
		// Adds active.xml's numbers to the same set. This call skips its own first number
		// separately.
		getSetOfActiveFiles(active, active_items);

		for (int i : active_items) {
			if (i > 0) { // file 0 is not checked
				// undodata#
				File file = new File(path + "/undodata" + i);
				if (!file.exists()) {
					return false;
				}
			}
		}
		return true;
	}

	private static void getSetOfActiveFiles(Document doc, Set<Integer> set) {
		boolean first_added = true;
		if (doc == null || set == null) {
			return;
		}
		NodeList list = doc.getElementsByTagName("active_undo_files");
		if (list == null || list.getLength() == 0) {
			return;
		}
		NamedNodeMap attributes = list.item(0).getAttributes();
		if (attributes == null) {
			return;
		}
		Node type = attributes.getNamedItem("type");
		// Any other type string leaves the set unchanged.
		if (type == null || !type.getNodeValue().equals("set(int)")) {
			return;
		}
		Node value = attributes.getNamedItem("value");
		if (value == null) {
			return;
		}
		String v = value.getNodeValue();
		if (v == null) {
			return;
		}
		// value="set(0 1 2)"
		String separators = "\\(|\\)| ";
		// For "set(0 1 2)" the split yields "set", "0", "1" and "2". "set" fails to parse, 0 is
		// the skipped first number, and 1 and 2 are added.
		String[] values = v.split(separators);
		if (values != null) {
			for (int i = 0; i < values.length; ++i) {
				int parsed_value = -1;
				try {
					parsed_value = Integer.parseInt(values[i]);
				}
				catch (Exception ex) {
				}
				// -1 marks a token that failed to parse, so a literal -1 in the list is also
				// dropped.
				if (parsed_value != -1) {
					if (first_added) { // the first parsed number is not added
						first_added = false;
						continue;
					}
					set.add(parsed_value);
				}
			}
		}
	}
}
