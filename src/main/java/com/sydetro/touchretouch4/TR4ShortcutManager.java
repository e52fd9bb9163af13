/*
 * Publishes, ranks, enables, disables and removes the app's launcher shortcuts through the
 * platform ShortcutManager, and does nothing below API 25, where that service does not exist.
 * Three shortcuts exist, each built by a private create method with a fixed ID, label, icon and
 * rank, and an intent that relaunches the given activity with one boolean extra. The single-add
 * methods republish the current dynamic set with the new entry appended. They then call
 * sortShortcuts, which resets the ranks to 2, 1 and 0 for open, continue and clear, whichever was
 * added last.
 */
package com.sydetro.touchretouch4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;

public class TR4ShortcutManager {
    /**
     * Each *_ID is the shortcut ID given to ShortcutManager; its plain partner is the extra key
     * that createIntent sets to true in the launch intent.
     */
    public static final String OPEN_ID = "open_from";
    public static final String OPEN_GALLERY = "OPEN_GALLERY";

    public static final String CONTINUE_ID = "continue_work";
    public static final String CONTINUE = "CONTINUE";

    public static final String CLEAR_ID = "clear_cache";
    public static final String CLEAR_CACHE = "CLEAR_CACHE";

    /**
     * The lint suppression holds because every platform call is behind the runtime SDK check, and
     * the private builders are only called inside it.
     */
    @SuppressLint("NewApi")
    public static void addOpenShortcut(Context context, Class<?> activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager =
                    context.getSystemService(ShortcutManager.class);
            // The current dynamic list plus the new shortcut is cleared and published again as a
            // whole.
            ArrayList<ShortcutInfo> shortcutInfos = (ArrayList) shortcutManager.getDynamicShortcuts();
            shortcutInfos.add(createOpenShortcut(context, activity));
            shortcutManager.removeAllDynamicShortcuts();
            shortcutManager.setDynamicShortcuts(shortcutInfos);
            // Ranks are reapplied afterwards, so the launcher order does not depend on where the
            // new entry sits in the list.
            sortShortcuts(context, shortcutManager);
        }
    }

    @SuppressLint("NewApi")
    private static ShortcutInfo createOpenShortcut(Context context, Class<?> activity) {
        // Rank 2 matches the rank sortShortcuts gives OPEN_ID; the short and long labels use the
        // same string.
        return new ShortcutInfo.Builder(context, OPEN_ID)
                .setShortLabel(context.getResources().getString(R.string.ios_albums_06444f5).toString())
                .setLongLabel(context.getResources().getString(R.string.ios_albums_06444f5).toString())
                .setIcon(Icon.createWithResource(context, R.drawable.shortcut_ic_blue_open))
                .setIntent(createIntent(OPEN_GALLERY, context, activity))
                .setRank(2)
                .build();
    }

    @SuppressLint("NewApi")
    public static void addContinueShortcut(Context context, Class<?> activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager =
                    context.getSystemService(ShortcutManager.class);
            ArrayList<ShortcutInfo> shortcutInfos = (ArrayList) shortcutManager.getDynamicShortcuts();
            shortcutInfos.add(createContinueShortcut(context, activity));
            shortcutManager.removeAllDynamicShortcuts();
            shortcutManager.setDynamicShortcuts(shortcutInfos);
            sortShortcuts(context, shortcutManager);
        }
    }

    @SuppressLint("NewApi")
    private static ShortcutInfo createContinueShortcut(Context context, Class<?> activity) {
        // Rank 1 places it between open and clear, the same as in sortShortcuts.
        return new ShortcutInfo.Builder(context, CONTINUE_ID)
                .setShortLabel(context.getResources().getString(R.string.ios_continue_7ce7220).toString())
                .setLongLabel(context.getResources().getString(R.string.ios_continue_7ce7220).toString())
                .setIcon(Icon.createWithResource(context, R.drawable.shortcut_ic_blue_continue))
                .setIntent(createIntent(CONTINUE, context, activity))
                .setRank(1)
                .build();
    }

    @SuppressLint("NewApi")
    public static void addClearShortcut(Context context, Class<?> activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager =
                    context.getSystemService(ShortcutManager.class);
            ArrayList<ShortcutInfo> shortcutInfos = (ArrayList) shortcutManager.getDynamicShortcuts();
            shortcutInfos.add(createClearShortcut(context, activity));
            shortcutManager.removeAllDynamicShortcuts();
            shortcutManager.setDynamicShortcuts(shortcutInfos);
            sortShortcuts(context, shortcutManager);
        }
    }

    @SuppressLint("NewApi")
    private static ShortcutInfo createClearShortcut(Context context, Class<?> activity) {
        // Rank 0, the lowest of the three, matching sortShortcuts.
        return new ShortcutInfo.Builder(context, CLEAR_ID)
                .setShortLabel(context.getResources().getString(R.string.ios_clear_edits_6734afd).toString())
                .setLongLabel(context.getResources().getString(R.string.ios_clear_edits_6734afd).toString())
                .setIcon(Icon.createWithResource(context, R.drawable.shortcut_ic_blue_remove))
                .setIntent(createIntent(CLEAR_CACHE, context, activity))
                .setRank(0)
                .build();
    }

    /**
     * Replaces the whole dynamic set with exactly these three, dropping any other dynamic
     * shortcut; no sortShortcuts call follows because each builder already sets its rank.
     */
    @SuppressLint("NewApi")
    public static void addAllShortcuts(Context context, Class<?> activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager =
                    context.getSystemService(ShortcutManager.class);
            ShortcutInfo shortcut = createOpenShortcut(context, activity);
            ShortcutInfo shortcutTwo = createClearShortcut(context, activity);
            ShortcutInfo shortcutThree = createContinueShortcut(context, activity);
            shortcutManager.setDynamicShortcuts(Arrays.asList(shortcutTwo, shortcutThree, shortcut));
        }
    }

    /**
     * An explicit ACTION_MAIN intent for the given class; the action argument becomes an extra
     * key, not the intent action, e.g. CONTINUE yields an extra named CONTINUE set to true.
     */
    @SuppressLint("NewApi")
    private static Intent createIntent(String action, Context context, Class<?> activity) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.setClass(context, activity);
        mainIntent.putExtra(action, true);
        return mainIntent;
    }

    /**
     * The IDs are passed through as given; getAdditionalButtonsIDs supplies the continue and clear
     * pair.
     */
    @SuppressLint("NewApi")
    public static void disableShortcuts(ArrayList<String> disableIDs, Context context, Class<?> activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager =
                    context.getSystemService(ShortcutManager.class);
            shortcutManager.disableShortcuts(disableIDs);
        }
    }

    @SuppressLint("NewApi")
    public static void enableShortcuts(ArrayList<String> enableIDs, Context context, Class<?> activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager =
                    context.getSystemService(ShortcutManager.class);
            shortcutManager.enableShortcuts(enableIDs);
        }
    }

    @SuppressLint("NewApi")
    public static void removeShortcuts(Context context, Class<?> activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager =
                    context.getSystemService(ShortcutManager.class);
            // Only dynamic shortcuts go; shortcuts the user has pinned stay.
            shortcutManager.removeAllDynamicShortcuts();
        }
    }

    /**
     * Builds a new list on each call, so callers may change it; it holds CONTINUE_ID then CLEAR_ID
     * and never OPEN_ID.
     */
    public static ArrayList<String> getAdditionalButtonsIDs() {
        ArrayList<String> additionalButtonsIDs = new ArrayList<>();
        additionalButtonsIDs.add(CONTINUE_ID);
        additionalButtonsIDs.add(CLEAR_ID);
        return additionalButtonsIDs;
    }

    @SuppressLint("NewApi")
    public static void addShortcuts(ArrayList<String> addIDs, Context context, Class<?> activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager =
                    context.getSystemService(ShortcutManager.class);
            ArrayList<ShortcutInfo> addItems = new ArrayList<>();
            // Each matching ID adds one fresh shortcut; OPEN_ID and unknown IDs are skipped
            // without error, and an ID listed twice is built twice.
            for (int i = 0; i < addIDs.size(); i++) {
                if (addIDs.get(i).equals(CONTINUE_ID)){
                    addItems.add(createContinueShortcut(context, activity));
                }
                else if (addIDs.get(i).equals(CLEAR_ID)){
                    addItems.add(createClearShortcut(context, activity));
                }
            }
            // A shortcut whose ID is already published is updated rather than added again, and the
            // ranks are then reset.
            shortcutManager.addDynamicShortcuts(addItems);
            sortShortcuts(context, shortcutManager);
        }
    }

    @SuppressLint("NewApi")
    private static void sortShortcuts(Context context, ShortcutManager shortcutManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutInfo sc_open = new ShortcutInfo.Builder(context, OPEN_ID).setRank(2).build();
            ShortcutInfo sc_cont = new ShortcutInfo.Builder(context, CONTINUE_ID).setRank(1).build();
            ShortcutInfo sc_clear = new ShortcutInfo.Builder(context, CLEAR_ID).setRank(0).build();
            shortcutManager.updateShortcuts(Arrays.asList(sc_open, sc_cont, sc_clear));
        }
    }
}
