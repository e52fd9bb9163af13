package com.sydetro.photoeditor.utils;

import java.io.File;

public class FileUtil
{
	/**
	 * Deletes a file, or a directory with everything in it; true when nothing is left.
	 */
	public static boolean deleteDirectory( File f )
	{
		File[] children = f.listFiles();
		if ( children != null )
		{
			for ( File child : children )
			{
				// Child results are ignored; a child left behind makes the final delete fail.
				deleteDirectory( child );
			}
		}
		// A path already gone counts as success, so a missing file returns true.
		return f.delete() || !f.exists();
	}
}
