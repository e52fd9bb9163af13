/*
 * Checked exception whose message embeds the Uri's string form, including "null" for a null Uri.
 */
package com.sydetro.photoeditor.exceptions;

import android.net.Uri;

public class InvalidImageUriException extends Exception {
    public InvalidImageUriException(final Uri uri) {
        super("InvalidImageUriException: uri = " + uri);
    }
}
