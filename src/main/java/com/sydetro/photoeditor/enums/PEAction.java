/*
 * Defines 259 distinct action tokens as singleton objects of a final class with a private
 * constructor, so no other instances exist and two references name the same action only when they
 * are the same object; equals is not overridden, so it also compares identity. As the class
 * initializes, each constant is built in declaration order and takes the next value of a static
 * counter as its id, giving ids 0 to 258. getId exposes that number where an int is needed instead
 * of the object.
 */
package com.sydetro.photoeditor.enums;

public final class PEAction {

    /**
     * Built first, so it takes id 0; each later id is the constant's zero-based position in
     * declaration order.
     */
    public static final PEAction KNoAction = new PEAction();

    /**
     * Ids 1 to 5. Inserting a constant anywhere above shifts the id of every constant after it,
     * which matters wherever an id has been kept or compared as a number.
     */
    public static final PEAction KChooseActiveMenu = new PEAction();
    public static final PEAction KChooseOpenMenu = new PEAction();
    public static final PEAction KChooseSaveMenu = new PEAction();
    public static final PEAction KChooseSettingsMenu = new PEAction();
    public static final PEAction KChooseAboutMenu = new PEAction();

    /**
     * Ids 6 and 7.
     */
    public static final PEAction KGetInterfaceParameter = new PEAction();
    public static final PEAction KSetMainMenuVisible = new PEAction();

    /**
     * Id 8.
     */
    public static final PEAction KGetMainMenuRadius = new PEAction();

    /**
     * Ids 9 to 12; KApplyChanges is 9 and KAfterApplyChanges 12.
     */
    public static final PEAction KApplyChanges = new PEAction();
    public static final PEAction KCancelChanges = new PEAction();
    public static final PEAction KResetParams = new PEAction();
    public static final PEAction KAfterApplyChanges = new PEAction();

    /**
     * Ids 13 and 14; KSetApplyVisible (13) is a different object from KApplyVisible (99) further
     * down, so the two never compare equal.
     */
    public static final PEAction KSetApplyVisible = new PEAction();
    public static final PEAction KShowResetButton = new PEAction();

    /**
     * KSetEditTool gets 15 and KGetEditTool 16.
     */
    public static final PEAction KSetEditTool = new PEAction();
    public static final PEAction KGetEditTool = new PEAction();

    /**
     * Eighteen constants with ids 17 to 34, from KSetBrushSize at 17 to KGetMaxBrushSize at 34;
     * KSetCloningMode is 28 and KGetCloningMode 29.
     */
    public static final PEAction KSetBrushSize = new PEAction();
    public static final PEAction KGetBrushSize = new PEAction();
    public static final PEAction KSetTapSize = new PEAction();
    public static final PEAction KGetTapSize = new PEAction();
    public static final PEAction KSetBrushSmoothness = new PEAction();
    public static final PEAction KGetBrushOpacity = new PEAction();
    public static final PEAction KGetBrushSmoothness = new PEAction();
    public static final PEAction KGetCloneStampMirror = new PEAction();
    public static final PEAction KGetCloneStampMask = new PEAction();
    public static final PEAction KSetCloneStampMask = new PEAction();
    public static final PEAction KSetCloneStampMirroring = new PEAction();
    public static final PEAction KSetCloningMode = new PEAction();
    public static final PEAction KGetCloningMode = new PEAction();
    public static final PEAction KCenterSourceArea = new PEAction();
    public static final PEAction KCloneStampSourcePositionChanged = new PEAction();
    public static final PEAction KClearBrushSelection = new PEAction();
    public static final PEAction KGetHasSelection = new PEAction();
    public static final PEAction KGetMaxBrushSize = new PEAction();

    /**
     * Id 35.
     */
    public static final PEAction KEditToolChanged = new PEAction();

    /**
     * Ids 36 to 43.
     */
    public static final PEAction KSetRetouchMode = new PEAction();
    public static final PEAction KGetRetouchMode = new PEAction();
    public static final PEAction KSetUseNewAlgo = new PEAction();
    public static final PEAction KProcessRetouch = new PEAction();
    public static final PEAction KOnRetouchComplete = new PEAction();
    public static final PEAction KTapRetouch = new PEAction();
    public static final PEAction KTerminateProcessingAlgorithm = new PEAction();
    public static final PEAction KImageProcessingDone = new PEAction();

    /**
     * Ids 44 to 50; KProcessAnticropInBackground is 45.
     */
    public static final PEAction KProcessAnticropPrepareDataInBackground = new PEAction();
    public static final PEAction KProcessAnticropInBackground = new PEAction();
    public static final PEAction KAnticropUpdateTextures = new PEAction();
    public static final PEAction KDoMemorySafeUncropping = new PEAction();
    public static final PEAction KStopAnticropThreads = new PEAction();
    public static final PEAction KRestoreOriginal = new PEAction();
    public static final PEAction KSetRenderMessageVisible = new PEAction();

    /**
     * Ids 51 to 54, KCropRatioChanged last at 54.
     */
    public static final PEAction KNotifyProgress = new PEAction();
    public static final PEAction KCroppingInAction = new PEAction();
    public static final PEAction KRotatingInAction = new PEAction();
    public static final PEAction KCropRatioChanged = new PEAction();

    /**
     * Ids 55 to 62.
     */
    public static final PEAction KSetExtractionMode = new PEAction();
    public static final PEAction KGetExtractionMode = new PEAction();
    public static final PEAction KOptimizeSelection = new PEAction();
    public static final PEAction KNewImageNeeded = new PEAction();
    public static final PEAction KStartSavingImageCutout = new PEAction();
    public static final PEAction KSaveImageCutout = new PEAction();
    public static final PEAction KGetMovedObjectWidth = new PEAction();
    public static final PEAction KGetMovedObjectHeight = new PEAction();

    /**
     * Ids 63 and 64.
     */
    public static final PEAction KAddNewImage = new PEAction();
    public static final PEAction KGetImageLevelsArray = new PEAction();

    /**
     * Ids 65 to 67.
     */
    public static final PEAction KSetOldRetouchFilter = new PEAction();
    public static final PEAction KGetOldRetouchFilter = new PEAction();
    public static final PEAction KApplyOldRetouchFilter = new PEAction();

    /**
     * Ids 68 to 71.
     */
    public static final PEAction KCurrentImageChanged = new PEAction();
    public static final PEAction KUpdateOriginalImage = new PEAction();
    public static final PEAction KImagePositioningDone = new PEAction();
    public static final PEAction KUnfocusAllGLButtons = new PEAction();

    /**
     * Ids 72 to 74.
     */
    public static final PEAction KShowInfoWithBoolValue = new PEAction();
    public static final PEAction KShowInfoWithFloatValue = new PEAction();
    public static final PEAction KShowInfoWithFilterCaption = new PEAction();

    /**
     * Ids 75 to 78; KShowToolCaption (75) is separate from KShowToolMenu (121).
     */
    public static final PEAction KShowToolCaption = new PEAction();
    public static final PEAction KHideToolCaption = new PEAction();
    public static final PEAction KShowParametrCaption = new PEAction();
    public static final PEAction KHideParametrCaption = new PEAction();

    /**
     * Nine constants, ids 79 to 87.
     */
    public static final PEAction KEffectsPreprocessNeeded = new PEAction();
    public static final PEAction KStartEffectsPreprocess = new PEAction();
    public static final PEAction KPreprocessPortionDone = new PEAction();
    public static final PEAction KStartHdrThread = new PEAction();
    public static final PEAction KPreprocessHdrInBackground = new PEAction();
    public static final PEAction KEffectsPreprocessDone = new PEAction();
    public static final PEAction KStartEffectsApply = new PEAction();
    public static final PEAction KEffectsApplyDone = new PEAction();
    public static final PEAction KCancelAllTouches = new PEAction();

    /**
     * Ids 88 to 92, KStartAnticropAlgorithm at 88.
     */
    public static final PEAction KStartAnticropAlgorithm = new PEAction();
    public static final PEAction KStartAnticropApply = new PEAction();
    public static final PEAction KGetAnticropImageWidth = new PEAction();
    public static final PEAction KGetAnticropImageHeight = new PEAction();
    public static final PEAction KGetAnticropImageAngle = new PEAction();

    /**
     * Ids 93 to 95; KShowMainMenu (94) is a different object from KSetMainMenuVisible (7).
     */
    public static final PEAction KGetUncropState = new PEAction();
    public static final PEAction KShowMainMenu = new PEAction();
    public static final PEAction KAnticropRectangleChanged = new PEAction();

    /**
     * Sixteen constants, ids 96 to 111; KApplyVisible is 99, KResetVisible 100, and
     * KGetScreenWidth and KGetScreenHeight are 109 and 110.
     */
    public static final PEAction KFacebookPressed = new PEAction();
    public static final PEAction KTwitterPressed = new PEAction();
    public static final PEAction KEMailPressed = new PEAction();
    public static final PEAction KApplyVisible = new PEAction();
    public static final PEAction KResetVisible = new PEAction();
    public static final PEAction KAnticropCenterImage = new PEAction();
    public static final PEAction KAnticropDisableTouches = new PEAction();
    public static final PEAction KSetDefaultParameters = new PEAction();
    public static final PEAction KBeforeSave = new PEAction();
    public static final PEAction KAfterSave = new PEAction();
    public static final PEAction KGetMoveObjectState = new PEAction();
    public static final PEAction KNeedsBigMenu = new PEAction();
    public static final PEAction KNeedsSmallMenu = new PEAction();
    public static final PEAction KGetScreenWidth = new PEAction();
    public static final PEAction KGetScreenHeight = new PEAction();
    public static final PEAction KUpdateImageCenter = new PEAction();

    /**
     * Id 112, alone in its group.
     */
    public static final PEAction KRotateScene = new PEAction();

    /**
     * Ids 113 and 114.
     */
    public static final PEAction KShowMenuPopUp = new PEAction();
    public static final PEAction KHideMenuPopUp = new PEAction();

    /**
     * Ids 115 and 116.
     */
    public static final PEAction KShowRetouchMenu = new PEAction();
    public static final PEAction KShowObjectMenu = new PEAction();

    /**
     * Ids 117 to 119.
     */
    public static final PEAction KTransformObject = new PEAction();
    public static final PEAction KDuplicateObject = new PEAction();
    public static final PEAction KMoveMeMenuShowed = new PEAction();

    /**
     * Ids 120 and 121.
     */
    public static final PEAction KHideToolMenu = new PEAction();
    public static final PEAction KShowToolMenu = new PEAction();

    /**
     * Id 122.
     */
    public static final PEAction KBrushSettingsShowed = new PEAction();

    /**
     * Ids 123 to 125.
     */
    public static final PEAction KActionWithWaitCursor = new PEAction();
    public static final PEAction KGetToolValue = new PEAction();
    public static final PEAction KGetDefaultToolValue = new PEAction();

    /**
     * Ids 126 to 130; KGetCloneStampMode (126) and KSetCloneStampMode (127) are distinct from
     * KGetCloningMode (29) and KSetCloningMode (28).
     */
    public static final PEAction KGetCloneStampMode = new PEAction();
    public static final PEAction KSetCloneStampMode = new PEAction();
    public static final PEAction KSetCloneStampSourceVisible = new PEAction();
    public static final PEAction KGetCloneStampSourceSelected = new PEAction();
    public static final PEAction KCheckClonedAreaPresence = new PEAction();

    /**
     * Id 131.
     */
    public static final PEAction KDisplaySettingsChanged = new PEAction();

    /**
     * Eight constants, ids 132 to 139.
     */
    public static final PEAction KTexturePanelCreate = new PEAction();
    public static final PEAction KTexturePanelShow = new PEAction();
    public static final PEAction KTexturePanelHide = new PEAction();
    public static final PEAction KTexturePanelRemove = new PEAction();
    public static final PEAction KTextureSelected = new PEAction();
    public static final PEAction KTexturePanelChangeTex = new PEAction();
    public static final PEAction KTexturePanelLock = new PEAction();
    public static final PEAction KTexturePanelUnlock = new PEAction();

    /**
     * Ids 140 to 142.
     */
    public static final PEAction KGetSettingsParam = new PEAction();
    public static final PEAction KUseTwitter = new PEAction();
    public static final PEAction KSetHintOffset = new PEAction();

    /**
     * Ids 143 to 145.
     */
    public static final PEAction KGetMaxUncropSize = new PEAction();
    public static final PEAction KGetMainMenuHidedCenterX = new PEAction();
    public static final PEAction KLoupePositionChanged = new PEAction();

    /**
     * Id 146.
     */
    public static final PEAction KGetDrawShadowBackground = new PEAction();

    /**
     * Ids 147 and 148.
     */
    public static final PEAction KGetMaxOriginalSize = new PEAction();
    public static final PEAction KGetMaxLiquifyTextureSize = new PEAction();

    /**
     * Ids 149 to 151; KGetMaxTapSize (149) is separate from KGetTapSize (20).
     */
    public static final PEAction KGetMaxTapSize = new PEAction();
    public static final PEAction KShouldReleaseOriginalImage = new PEAction();
    public static final PEAction KGetFrameLeftTop = new PEAction();

    /**
     * Ids 152 to 155.
     */
    public static final PEAction KCloseAllComboboxes = new PEAction();
    public static final PEAction KCloseHistory = new PEAction();
    public static final PEAction KHideTooltip = new PEAction();
    public static final PEAction KToolShouldHandleTouch = new PEAction();

    /**
     * Seven constants, ids 156 to 162.
     */
    public static final PEAction KGetHistorySize = new PEAction();
    public static final PEAction KIsHistoryExpanded = new PEAction();
    public static final PEAction KGetHistoryImageMaxSideSize = new PEAction();
    public static final PEAction KUsePreviewInHistory = new PEAction();
    public static final PEAction KDownloadExpansionFileDone = new PEAction();
    public static final PEAction KDownloadExpansionFileFailed = new PEAction();
    public static final PEAction KIsExpansionFilesExist = new PEAction();

    /**
     * Ids 163 to 165.
     */
    public static final PEAction KDialogResult = new PEAction();
    public static final PEAction KGetLocale = new PEAction();
    public static final PEAction KOnSingleTap = new PEAction();

    /**
     * Id 166.
     */
    public static final PEAction KGetSelectedCategory = new PEAction();

    /**
     * Six constants, ids 167 to 172.
     */
    public static final PEAction KGetGLElementPosition = new PEAction();
    public static final PEAction KGetGLElementSize = new PEAction();
    public static final PEAction KGetGLElementVisible = new PEAction();
    public static final PEAction KGetGLMenuPosition = new PEAction();
    public static final PEAction KGetGLMenuSize = new PEAction();
    public static final PEAction KGetGLMenuVisible = new PEAction();

    /**
     * Ids 173 to 175.
     */
    public static final PEAction KStartMenuVisibilityChanging = new PEAction();
    public static final PEAction KGLMenuVisibilityChanged = new PEAction();
    public static final PEAction KGLElementClicked = new PEAction();

    /**
     * Ids 176 and 177.
     */
    public static final PEAction KLeftMenuVisible = new PEAction();
    public static final PEAction KRightMenuVisible = new PEAction();

    /**
     * Ids 178 and 179.
     */
    public static final PEAction KStartPartialApplySwitching = new PEAction();
    public static final PEAction KEndPartialApplySwitching = new PEAction();

    /**
     * Ids 180 and 181; KInternalApplyChanges (180) is distinct from KApplyChanges (9) and
     * KGlobalApplyChanges (258).
     */
    public static final PEAction KInternalApplyChanges = new PEAction();
    public static final PEAction KInternalLoadObject = new PEAction();

    /**
     * Id 182.
     */
    public static final PEAction KSetAnimationEnabled = new PEAction();

    /**
     * Ids 183 to 186.
     */
    public static final PEAction KSetTempMoveMode = new PEAction();
    public static final PEAction KGetTempMoveMode = new PEAction();
    public static final PEAction KGetPositionType = new PEAction();
    public static final PEAction KIsPointOnScrollbars = new PEAction();

    /**
     * Ids 187 and 188.
     */
    public static final PEAction KGetFitImageScale = new PEAction();
    public static final PEAction KCanOperateWithCrop = new PEAction();

    /**
     * Id 189.
     */
    public static final PEAction KSetColorMaskMode = new PEAction();

    /**
     * Id 190.
     */
    public static final PEAction KUpdateMenu = new PEAction();

    /**
     * Ids 191 to 194.
     */
    public static final PEAction KSetGlobalHistoryMode = new PEAction();
    public static final PEAction KSetGlobalHistoryPositionHacked = new PEAction();
    public static final PEAction KAutoHideWaitCursorEnabled = new PEAction();
    public static final PEAction KDrawTool = new PEAction();

    /**
     * Ids 195 and 196, separate from KGetScreenWidth (109) and KGetScreenHeight (110).
     */
    public static final PEAction KGetMonitorWidth = new PEAction();
    public static final PEAction KGetMonitorHeight = new PEAction();

    /**
     * Ids 197 to 200.
     */
    public static final PEAction KRenderPerspective = new PEAction();
    public static final PEAction KPerspectiveFixVertical = new PEAction();
    public static final PEAction KPerspectiveFixHorizontal = new PEAction();
    public static final PEAction KPerspectiveFixRotate = new PEAction();

    /**
     * Ids 201 to 205.
     */
    public static final PEAction KRotateImage = new PEAction();
    public static final PEAction KRotateImage90CW = new PEAction();
    public static final PEAction KRotateImage90CCW = new PEAction();
    public static final PEAction KFlipImageHorizontally = new PEAction();
    public static final PEAction KFlipImageVertically = new PEAction();

    /**
     * Twelve constants, ids 206 to 217; KSetCropRatio is 208.
     */
    public static final PEAction KSetAllowUncropping = new PEAction();
    public static final PEAction KSetCropRatioLocked = new PEAction();
    public static final PEAction KSetCropRatio = new PEAction();
    public static final PEAction KSetCropFrame = new PEAction();
    public static final PEAction KSetCropGridIndex = new PEAction();
    public static final PEAction KGetCropGridIndex = new PEAction();
    public static final PEAction KSetCropFrameVisible = new PEAction();
    public static final PEAction KIsCropFrameVisible = new PEAction();
    public static final PEAction KSetCropGridForAction = new PEAction();
    public static final PEAction KDisableCropGridForAction = new PEAction();
    public static final PEAction KSetDrawOutsideCropFrameEnabled = new PEAction();
    public static final PEAction KIsDrawOutsideCropFrameEnabled = new PEAction();

    /**
     * Ids 218 to 220.
     */
    public static final PEAction KSetRulerToolEnabled = new PEAction();
    public static final PEAction KIsRulerToolEnabled = new PEAction();
    public static final PEAction KOnStraighteningFinished = new PEAction();

    /**
     * Eleven constants, ids 221 to 231; KGetCropRatioX and KGetCropRatioY are 229 and 230.
     */
    public static final PEAction KChangeCropOrientation = new PEAction();
    public static final PEAction KSetCropRatioOriginal = new PEAction();
    public static final PEAction KSetCropRatioFree = new PEAction();
    public static final PEAction KIsCropRatioFree = new PEAction();
    public static final PEAction KIsCropRatioOriginal = new PEAction();
    public static final PEAction KIsCropAreaSelected = new PEAction();
    public static final PEAction KGetCropArea = new PEAction();
    public static final PEAction KIsMaxCropArea = new PEAction();
    public static final PEAction KGetCropRatioX = new PEAction();
    public static final PEAction KGetCropRatioY = new PEAction();
    public static final PEAction KIsUncropEnabled = new PEAction();

    /**
     * Eight constants, ids 232 to 239.
     */
    public static final PEAction KSetCropMaxRotationAngle = new PEAction();
    public static final PEAction KSearchForHorizon = new PEAction();
    public static final PEAction KGetHorizonSegment = new PEAction();
    public static final PEAction KSetCropSnapEnabled = new PEAction();
    public static final PEAction KSetCropSnapMode = new PEAction();
    public static final PEAction KGetCropSnapMode = new PEAction();
    public static final PEAction KCropSnapOccurred = new PEAction();
    public static final PEAction KCropRotateStickOccurred = new PEAction();

    /**
     * Ids 240 to 242.
     */
    public static final PEAction KSetWireThickness = new PEAction();
    public static final PEAction KGetWireThickness = new PEAction();
    public static final PEAction KStopLineSelectionAndDetection = new PEAction();

    /**
     * Ids 243 to 247; KRedEyeSetRadiusSliderRanges is 246.
     */
    public static final PEAction KShowRedEyeObjectSettings = new PEAction();
    public static final PEAction KHideRedEyeObjectSettings = new PEAction();
    public static final PEAction KRedEyeDeleteSelection = new PEAction();
    public static final PEAction KRedEyeSetRadiusSliderRanges = new PEAction();
    public static final PEAction KRedEyeAutomaticModeFoundNothing = new PEAction();

    /**
     * Id 248, separate from KRedEyeSetRadiusSliderRanges (246).
     */
    public static final PEAction KSetRadiusSliderMaxAllowedValue = new PEAction();

    /**
     * Ten constants, ids 249 to 258; KGlobalApplyChanges is the last built, so 258 is the highest
     * id and 259 the total count.
     */
    public static final PEAction KDenoisePreview = new PEAction();
    public static final PEAction KDenoiseEntirePhoto = new PEAction();
    public static final PEAction KResetDenoiseLuminanceValue = new PEAction();
    public static final PEAction KResetDenoiseColorValue = new PEAction();
    public static final PEAction KResetDenoiseDetailsValue = new PEAction();
    public static final PEAction KResetDenoiseUIAlgoComboBox = new PEAction();
    public static final PEAction KDenoiseBatchModeImageFinishedProcessing = new PEAction();
    public static final PEAction KSwapLayers = new PEAction();
    public static final PEAction KSetAllowRotatingOutImage = new PEAction();
    public static final PEAction KGlobalApplyChanges = new PEAction();

    /**
     * Set once in the constructor and never changed; these ids overlap those of GLMenuIdentifier,
     * which also counts from 0.
     */
    private final int id;
    /**
     * Declared after the constants, so its initializer runs only once all of them exist: they read
     * its default 0 and count it up to 259, then this line sets it back to 0. Changing this 0
     * would not change any constant's id.
     */
    private static int counter = 0;

    /**
     * Private, so only the constants above call it, during class initialization, which the JVM
     * runs once under a lock, so each call sees the previous increment.
     */
    private PEAction() {
        id = counter++;
    }

    /**
     * Returns the declaration position, for example 15 for KSetEditTool and 258 for
     * KGlobalApplyChanges.
     */
    public int getId() {
        return id;
    }
}
