/*
 * Supplies the data behind the export panel. It builds a format group (JPEG, PNG, TIFF) and a
 * resolution group that lists the image size repeatedly halved as "W x H" strings, and it parses
 * such a string back into a Size. getExportWithAdapter picks either the multi-window landscape
 * adapter or the standard one, from API level, device type, orientation and multi-window state.
 * Both adapters are filled with the activities that can receive a sent image.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.sydetro.photoeditor.ImageOptions;
import com.sydetro.photoeditor.utils.ActivityResolver;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.touchretouch4.MainActivity;
import com.sydetro.touchretouch4.Size;

import java.util.ArrayList;
import java.util.List;

public class ExportPanelAdapters {
    public static final int FORMAT_GROUP_INDEX = 0;
    public static final int RESOLUTION_GROUP_INDEX = 1;

    /**
     * Parallel arrays: index i of FORMAT_NAMES names the ImageOptions code at index i of FORMATS.
     */
    public static final String[] FORMAT_NAMES = new String[]{"JPEG", "PNG", "TIFF"};
    public static final int[] FORMATS = {ImageOptions.KPixTypeJPG, ImageOptions.KPixTypePNG, ImageOptions.KPixTypeTIFF};

    public static final String FORMAT_GROUP_HEADER = "Format";
    public static final String RESOLUTION_GROUP_HEADER = "Resolution";
    static final int LOW_QUALITY = 640;
    static final int MEDIUN_QUALITY = 1280;
    static final int HIGH_QUALITY = 2560;
    static final int HIGHEST_QUALITY = 5120;
    static final int ORIGINAL_QUALITY = 0;
    static final String RESOLUTION_SEPARATOR = " x ";

    // size divided by round, rounded up
    static private int sampleSize(int originalSize, int round) {
        // Examples: 4000 with round 4 gives (3 + 4000) / 4 = 1000, and 4001 gives 1001.
        return (round - 1 + originalSize) / round;
    }

    static private String getResolution(int width, int height, int round) {
        // For example, 4000, 3000 and round 2 give "2000 x 1500".
        return String.format("%d%s%d", sampleSize(width, round), RESOLUTION_SEPARATOR, sampleSize(height, round));
    }

    /**
     * "2000 x 1500" gives Size(2000, 1500). A string without the separator returns null, and
     * non-numeric parts make Integer.valueOf throw NumberFormatException.
     */
    public static Size parseResolutionString(String resolution) {
        Size size = null;
        int listStart = resolution.indexOf(RESOLUTION_SEPARATOR);
        if (listStart >= 0) {
            int width = Integer.valueOf(resolution.substring(0, listStart));
            int height = Integer.valueOf(resolution.substring(listStart + RESOLUTION_SEPARATOR.length()));
            size = new Size(width, height);
        }
        return size;
    }

    static public String[] getResolutionList(int width, int height) {
        int longerSide = Math.max(width, height);
        List<String> res = new ArrayList<>();
        int round = 1;
        // The divisor doubles while the longer side stays at least 640. For 4000x3000 this yields
        // "4000 x 3000", "2000 x 1500" and "1000 x 750", then stops at 500. The size check always
        // keeps the full size, so 500x400 still gives one entry.
        while (sampleSize(longerSide, round) >= LOW_QUALITY || res.size() < 1) {
            res.add(getResolution(width, height, round));
            round *= 2;
        }
        String[] resolutions = new String[res.size()];
        resolutions = res.toArray(resolutions);

        return resolutions;
    }

    /**
     * A single shared listener that consumes every touch on the views it is set on.
     */
    public static View.OnTouchListener TOUCH_LISTENER = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    };

    public static ExportSettingsAdapter getExportSettingsAdapter(int width, int height) {
        // Groups are placed in the order FORMAT_GROUP_INDEX, RESOLUTION_GROUP_INDEX. The overload
        // below also passes each group's initial selection.
        ExportSettingsAdapter.Group immutable = new ExportSettingsAdapter.Group(FORMAT_GROUP_HEADER, ExportSettingsAdapter.Item.createItems(FORMAT_NAMES));
        ExportSettingsAdapter.Group expandable = new ExportSettingsAdapter.Group(RESOLUTION_GROUP_HEADER, ExportSettingsAdapter.Item.createItems(ExportPanelAdapters.getResolutionList(width, height)));
        return new ExportSettingsAdapter(new ExportSettingsAdapter.Group[]{immutable, expandable});
    }

    public static ExportSettingsAdapter getExportSettingsAdapter(int width, int height, int formatsSelected, int resolutionsSelected) {
        ExportSettingsAdapter.Group immutable = new ExportSettingsAdapter.Group(FORMAT_GROUP_HEADER, ExportSettingsAdapter.Item.createItems(FORMAT_NAMES), formatsSelected);
        ExportSettingsAdapter.Group expandable = new ExportSettingsAdapter.Group(RESOLUTION_GROUP_HEADER, ExportSettingsAdapter.Item.createItems(ExportPanelAdapters.getResolutionList(width, height)), resolutionsSelected);
        return new ExportSettingsAdapter(new ExportSettingsAdapter.Group[]{immutable, expandable});
    }

    public static ExportWithAdapter getExportWithAdapter(Context context, ExportWithAdapter.OnClickPageItemListener onClickPageItemListener) {
        ExportWithAdapter imagePageAdapter;
        // Multi-window mode uses the landscape adapter on any device but a tablet, and on a
        // tablet only in landscape. isInMultiWindowMode requires API 24 and a MainActivity
        // context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ((Device.getRealType(context) == Device.TABLET && Device.getOrientation(context) == Device.ORIENTATION_LANDSCAPE && ((MainActivity) context).isInMultiWindowMode()) || Device.getRealType(context) != Device.TABLET && ((MainActivity) context).isInMultiWindowMode())) {
            // Both branches query the same send-image activities; only the adapter class differs.
            // Because of short-circuiting, a tablet that is not in landscape never reaches the
            // MainActivity cast.
            ActivityResolver.ItemWithPriority<Intent>[] actions = ActivityResolver.getActivities(context, ActivityResolver.ACTION_SEND_IMAGE);
            imagePageAdapter = new ExportWithAdapterMWLand(context, actions, onClickPageItemListener);
        } else {
            ActivityResolver.ItemWithPriority<Intent>[] actions = ActivityResolver.getActivities(context, ActivityResolver.ACTION_SEND_IMAGE);
            imagePageAdapter = new ExportWithAdapter(context, actions, onClickPageItemListener);
        }
        return imagePageAdapter;

    }
}
