/*
 * Checked exception with a fixed message, used for bitmap decoding failures.
 */
package com.sydetro.photoeditor.exceptions;

public class DecodeBitmapException extends Exception {
	public DecodeBitmapException() {
		super("Decode bitmap exception");
	}
}
