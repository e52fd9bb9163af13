package com.sydetro.photoeditor.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Asks the system media scanner to index the given file and disconnects
 * once the scan is completed.
 */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	private MediaScannerConnection m_media_scanner;
	private File m_file;
	
	public MediaScanner( Context context, File f ) {
		m_file = f;
		// Connecting starts the scan asynchronously; this object must stay reachable until
		// onScanCompleted disconnects it.
		m_media_scanner = new MediaScannerConnection( context, this );
		m_media_scanner.connect();
	}
	
	@Override
	public void onMediaScannerConnected() {
		// A null MIME type lets the scanner infer the type from the file extension.
		m_media_scanner.scanFile(m_file.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted( String path, Uri uri ) {
		m_media_scanner.disconnect();
	}
}
