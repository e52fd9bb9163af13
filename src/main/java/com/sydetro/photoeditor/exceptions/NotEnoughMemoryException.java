/*
 * Checked exception with a fixed message reporting too little memory for an operation.
 */
package com.sydetro.photoeditor.exceptions;

public class NotEnoughMemoryException extends Exception {
    public NotEnoughMemoryException() {
        super("Not enough memory to pefrorm operation.");
    }
}
