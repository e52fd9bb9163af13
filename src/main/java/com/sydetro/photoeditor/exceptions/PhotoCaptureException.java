package com.sydetro.photoeditor.exceptions;

/**
 * Exception will be thrown if some error happenes during capturing new photo
 */
public class PhotoCaptureException extends Exception {
    /**
     * Carries only a fixed message, so callers get no underlying cause.
     */
    public PhotoCaptureException() {
        super("Capturing photo exception");
    }
}
