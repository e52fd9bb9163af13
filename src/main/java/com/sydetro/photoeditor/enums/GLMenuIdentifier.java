/*
 * Identifiers made as a fixed set of singleton objects, compared by reference because the private
 * constructor allows no instances beyond the constants. As the class initializes, each constant
 * takes the next value of a static counter as its id, in declaration order.
 */
package com.sydetro.photoeditor.enums;

final public class GLMenuIdentifier {
    public static final GLMenuIdentifier KGLMainMenu = new GLMenuIdentifier();
    public static final GLMenuIdentifier KGLLeftMenu = new GLMenuIdentifier();
    public static final GLMenuIdentifier KGLRightMenu = new GLMenuIdentifier();
    public static final GLMenuIdentifier KGLPAMenu = new GLMenuIdentifier();         // Parameters Adjustment Menu
    public static final GLMenuIdentifier KGLPAColorSelectionPanel = new GLMenuIdentifier();
    public static final GLMenuIdentifier KGLPACirclePanel = new GLMenuIdentifier();
    public static final GLMenuIdentifier KGLPALinearPanel = new GLMenuIdentifier();
    public static final GLMenuIdentifier KGLPABrushPanel = new GLMenuIdentifier();
    public static final GLMenuIdentifier KGLBrushPanel = new GLMenuIdentifier();
    public static final GLMenuIdentifier KGLEraserPanel = new GLMenuIdentifier();
    public static final GLMenuIdentifier KGLCSBrushPanel = new GLMenuIdentifier();
    public static final GLMenuIdentifier KGLCSEraserPanel = new GLMenuIdentifier();
    public static final GLMenuIdentifier KGLMMSelectionPanel = new GLMenuIdentifier();
    public static final GLMenuIdentifier KGLMMObjectPanel = new GLMenuIdentifier();
    public static final GLMenuIdentifier KGLTexturesPanel = new GLMenuIdentifier();
    public static final GLMenuIdentifier KGLRetouchBrushButtonActive = new GLMenuIdentifier();
    public static final GLMenuIdentifier KGLRetouchEraserButtonActive = new GLMenuIdentifier();
    public static final GLMenuIdentifier KGLRetouchLassoButtonActive = new GLMenuIdentifier();
    public static final GLMenuIdentifier KGLMMLeftMenuSelect = new GLMenuIdentifier();
    public static final GLMenuIdentifier KGLMMLeftMenuObject = new GLMenuIdentifier();
    public static final GLMenuIdentifier KGLRetouchSelectionPanel = new GLMenuIdentifier();
    /**
     * Declared last, so its id is 21, the number of identifiers above it; adding one above raises
     * it.
     */
    public static final GLMenuIdentifier KNumGLMenu = new GLMenuIdentifier();

    private final int id;
    /**
     * Static initializers run in textual order, so every constant is built while this still holds
     * its default 0; this initializer then runs and only resets it.
     */
    private static int counter = 0;

    private GLMenuIdentifier() {
        id = counter++;
    }

    /**
     * Ids are unique only within this class; PEAction also counts its own from 0.
     */
    public int getId() {
        return id;
    }

}
