/*
 * Checked exception with a fixed message reporting a null image MIME type.
 */
package com.sydetro.photoeditor.exceptions;

public class NullMimeTypeException extends Exception {
    public NullMimeTypeException() {
        super("Image mime type is NULL");
    }
}
