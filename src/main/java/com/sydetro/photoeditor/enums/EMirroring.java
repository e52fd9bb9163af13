/*
 * Four int constants numbered 0 to 3, NO_MIRRORING taking 0.
 */
package com.sydetro.photoeditor.enums;

public class EMirroring {
    public final static int
        NO_MIRRORING = 0,
        HORIZONTAL = 1,
        VERTICAL = 2,
        DIAGONAL = 3;
}
