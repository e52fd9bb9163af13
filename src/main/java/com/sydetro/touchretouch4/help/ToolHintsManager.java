/*
 * Keeps one shared ToolHints object for the current menu and passes refresh, visibility, hide-all
 * and orientation queries on to it. When no object is held, those calls do nothing or return
 * false. A private factory maps an EActiveMenu int code to a menu-specific ToolHints subclass.
 * Each subclass gets its own fade-in and fade-out animations, both set to 300 ms. The
 * showHintAccordingToState overloads chain down to a three-argument form, filling in defaults
 * along the way.
 */
package com.sydetro.touchretouch4.help;

import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sydetro.photoeditor.enums.EActiveMenu;
import com.sydetro.touchretouch4.R;

public class ToolHintsManager
{
    /**
     * Rebuilds the hint views through recreateHints. When no hints object is held, calling it has
     * no effect.
     */
    public static void updateHints()
    {
        if (m_hints != null) {
            m_hints.recreateHints();
        }
    }

    /**
     * Synchronized on the ToolHintsManager class. Returns false when no hints object is held
     * instead of dereferencing null.
     */
    public static synchronized boolean areHintsVisible()
    {
        return (m_hints == null) ? false : m_hints.areHintsVisible();
    }

    public static void hideAllHints()
    {
        if (m_hints != null) {
            m_hints.hideAllHints();
        }
    }

    /**
     * Passes false for both onlyIfHasNotBeenSeen and show. The two shorter
     * showHintAccordingToState overloads instead end up with show set to true.
     */
    public static boolean checkIfHintsEnabled(ViewGroup hintsParentView)
    {
        return showHintAccordingToState(hintsParentView, false, false);
    }


    /**
     * Defaults onlyIfHasNotBeenSeen to false and goes through the two-argument overload, which
     * then adds show = true.
     */
    public static boolean showHintAccordingToState(ViewGroup hintsParentView)
    {
        return showHintAccordingToState(hintsParentView, false);
    }

    public static boolean showHintAccordingToState(ViewGroup hintsParentView, boolean onlyIfHasNotBeenSeen)
    {
        return showHintAccordingToState(hintsParentView, onlyIfHasNotBeenSeen, true);
    }

    public static boolean showHintAccordingToState(ViewGroup hintsParentView, boolean onlyIfHasNotBeenSeen, boolean show)
    {
        return false;
    }

    /**
     * Returns false when nothing is held; otherwise returns the held hints object's own answer.
     */
    public static boolean needToUpdateOnOrientationChange()
    {
        return (m_hints == null) ? false : m_hints.needToUpdateOnOrientationChange();
    }

    /**
     * Returns null for any activeMenu value outside the nine listed cases, so callers must allow
     * for null. showDisableBtn is passed unchanged to whichever subclass is built.
     */
    private static ToolHints createToolHints(int activeMenu, ViewGroup hintsParentView, boolean showDisableBtn)
    {
        ToolHints toolHints = null;

        Context context = hintsParentView.getContext();
        // A new pair of animations is loaded on every call, so each hints object owns its own
        // instances. setDuration overrides the length declared in the resource, fixing both fades
        // at 300 ms.
        Animation hintInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        hintInAnim.setDuration(300L);
        Animation hintOutAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        hintOutAnim.setDuration(300L);

        // Dispatches on int constants. For example, EActiveMenu.KGeometryMenu yields a
        // MagicCropHints and KColorMenu yields a FiltersHints.
        switch (activeMenu) {
            case EActiveMenu.KMainMenu:
                toolHints = new MainMenuHints(context, hintsParentView, hintInAnim, hintOutAnim, showDisableBtn);
                break;
            case EActiveMenu.KClonestampMenu:
                toolHints = new CloneStampHints(context, hintsParentView, hintInAnim, hintOutAnim, showDisableBtn);
                break;
            case EActiveMenu.KRetouchMenu:
                toolHints = new RetouchHints(context, hintsParentView, hintInAnim, hintOutAnim, showDisableBtn);
                break;
            case EActiveMenu.KGeometryMenu:
                toolHints = new MagicCropHints(context, hintsParentView, hintInAnim, hintOutAnim, showDisableBtn);
                break;
            case EActiveMenu.KColorMenu:
                toolHints = new FiltersHints(context, hintsParentView, hintInAnim, hintOutAnim, showDisableBtn);
                break;
            case EActiveMenu.KMoveMenu:
                toolHints = new MoveMeHints(context, hintsParentView, hintInAnim, hintOutAnim, showDisableBtn);
                break;
            case EActiveMenu.KAdjustMenu:
                toolHints = new ToneAndColorHints(context, hintsParentView, hintInAnim, hintOutAnim, showDisableBtn);
                break;
            case EActiveMenu.KBordersMenu:
                toolHints = new FramesHints(context, hintsParentView, hintInAnim, hintOutAnim, showDisableBtn);
                break;
            case EActiveMenu.KTexturesMenu:
                toolHints = new TexturesHints(context, hintsParentView, hintInAnim, hintOutAnim, showDisableBtn);
                break;
            // Unmatched menu codes leave toolHints at its initial null.
            default:
        }


        return toolHints;
    }

    private static boolean showToneAndColorHints(ToolHints toolHints, boolean onlyIfHasNotBeenSeen, boolean show)
    {
        return false;
    }

    private static boolean showRetouchHints(ToolHints toolHints, boolean onlyIfHasNotBeenSeen, boolean show)
    {
        return false;
    }

    private static boolean showCloneStampHints(ToolHints toolHints, boolean onlyIfHasNotBeenSeen, boolean show)
    {
        return false;
    }

    private static boolean showMoveMeHints(ToolHints toolHints, boolean onlyIfHasNotBeenSeen, boolean show)
    {
        return false;
    }

    private static boolean showFiltersHints(ToolHints toolHints, boolean onlyIfHasNotBeenSeen, boolean show)
    {
        return false;
    }

    private static boolean showTexturesHints(ToolHints toolHints, boolean onlyIfHasNotBeenSeen, boolean show)
    {
        return false;
    }

    private static boolean showMagicCropHints(ToolHints toolHints, boolean onlyIfHasNotBeenSeen, boolean show)
    {
        return true;
    }

    private static boolean showFramesHints(ToolHints toolHints, boolean onlyIfHasNotBeenSeen, boolean show)
    {
        return false;
    }

    private static boolean showMainMenuHints(ToolHints toolHints, boolean onlyIfHasNotBeenSeen, boolean show)
    {
        return false;
    }

    private static boolean showGeneralHints(ToolHints toolHints, boolean onlyIfHasNotBeenSeen, boolean show)
    {
        return false;
    }

    /**
     * Single shared hints object for the current menu; null means no hints. Every public method
     * checks for null before delegating.
     */
    private static ToolHints m_hints;
}
