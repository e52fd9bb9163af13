/*
 * Int constants whose values are not consecutive: they fall in blocks starting at 16, 32, 64, 128,
 * 256 and 512, and 19 is unused between KTapRetouchTool and the wire constants. No two constants
 * share a value, so a new one must avoid every value already taken.
 */
package com.sydetro.photoeditor.enums;

public class EEditTool {
    public final static int KLassoTool = 32,
                            KAllowedLassoTool = 33,
            				KTapRetouchTool = 18, // simple tap

            				KWireLineRetouchTool = 20,
            				KWireLineWithPreviewRetouchTool = 21,
            				KWireSegmentRetouchTool = 22,
            				KWireSegmentWithPreviewRetouchTool = 23,

            				KMoveTool = 16,
            				KObjectMoveTool = 17,

            				KBrushTool = 64,
            				KEraserTool = 65,
                            KCloneStampTool = 66,
                            KSmoothBrush = 67,

            				KCropTool = 128,
                            KStraightenTool = 129,
                            KPerspectiveTool = 130,
                            KBrightnessTool = 256,
                            KRedEyeAutoFixTool = 512,
                            KRedEyeManualFixTool = 513;
}
