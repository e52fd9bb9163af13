/*
 * Three int constants, numbered 0, 1 and 2.
 */
package com.sydetro.photoeditor.enums;

public class ECloneStampMode {
    public final static int KCsModeNormal = 0,
                            KCsModeLighten = 1,
                            KCsModeDarken = 2;
}
