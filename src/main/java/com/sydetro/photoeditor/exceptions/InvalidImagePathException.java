/*
 * Checked exception whose message embeds the rejected image path as given.
 */
package com.sydetro.photoeditor.exceptions;

public class InvalidImagePathException extends Exception {
    public InvalidImagePathException(final String path) {
        super("InvalidImagePathException: path = " + path);
    }
}
