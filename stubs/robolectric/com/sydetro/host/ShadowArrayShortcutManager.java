/*
 * Host gap in Robolectric: its ShortcutManager shadow returns an immutable list from
 * getDynamicShortcuts, replaces a shortcut on updateShortcuts instead of updating the fields
 * given, and disables only pinned shortcuts. A device returns an ArrayList, keeps the fields that
 * an update leaves unset, and also removes disabled dynamic shortcuts; this shadow does the same.
 */
package com.sydetro.host;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowShortcutManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(ShortcutManager.class)
public class ShadowArrayShortcutManager extends ShadowShortcutManager {
    @Implementation
    @Override
    protected List<ShortcutInfo> getDynamicShortcuts() {
        return new ArrayList<>(super.getDynamicShortcuts());
    }

    @Implementation
    @Override
    protected boolean updateShortcuts(List<ShortcutInfo> shortcutInfoList) {
        for (ShortcutInfo update : shortcutInfoList) {
            for (ShortcutInfo existing : super.getDynamicShortcuts()) {
                if (existing.getId().equals(update.getId())) {
                    ReflectionHelpers.callInstanceMethod(existing, "copyNonNullFieldsFrom",
                            ClassParameter.from(ShortcutInfo.class, update));
                }
            }
        }
        // Always true here; a device returns false when the call is rate-limited.
        return true;
    }

    @Implementation
    @Override
    protected void disableShortcuts(List<String> shortcutIds) {
        removeDynamicShortcuts(shortcutIds);
        super.disableShortcuts(shortcutIds);
    }
}
