/*
 * Twenty int constants numbered 0 to 19 with no gaps or repeats, KMenuNone taking 0. As static
 * final literals they are compile-time constants copied into each class that reads them, so
 * renumbering one needs those classes recompiled.
 */
package com.sydetro.photoeditor.enums;

public class EActiveMenu {
    public final static int KMenuNone = 0;
    public final static int KMainMenu = 1;
    public final static int KFirstScreenMenu = 2;
    public final static int KRetouchMenu = 3;
    public final static int KClonestampMenu = 4;
    public final static int KGeometryMenu = 5;
    public final static int KColorMenu = 6;
    public final static int KMoveMenu = 7;
    public final static int KAdjustMenu = 8;
    public final static int KBrushesMenu = 9;
    public final static int KTexturesMenu = 10;
    public final static int KBordersMenu = 11;
    public final static int KFiltersCameraMenu = 12;
    public final static int KRetouchCloneMenu = 13;
    public final static int KTRAdjustMenu = 14;
    public final static int KTRBrushMenu = 15;
    public final static int KLiquifyMenu = 16;
    public final static int KRedEyeMenu = 17;
    public final static int KDenoiseMenu = 18;
    public final static int KPerspectiveMenu = 19;
}
