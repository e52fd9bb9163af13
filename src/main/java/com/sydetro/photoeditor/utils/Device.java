/*
 * Answers screen and device questions for layout: it classifies the device as phone, phablet or
 * tablet from smallest width in dp and diagonal in inches. It also reports orientation, real and
 * usable screen sizes, system bar sizes, locale and total memory. Several helpers cast the Context
 * to Activity, so callers must pass an Activity. Size queries fall back through older APIs by SDK
 * level, and getRealType relies on getRealSWDP, which subtracts the navigation bar found by
 * comparing the real screen with the usable area.
 */
package com.sydetro.photoeditor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

public class Device {
    public final static int PHONE = 0;
    public final static int PHABLET = 1;
    public final static int TABLET = 2;
    /**
     * Holds the last orientation passed to setRequestedOrientation and starts as
     * SCREEN_ORIENTATION_USER.
     */
    public static int m_requested_orientation = ActivityInfo.SCREEN_ORIENTATION_USER;
    private static float getDiagonalInchSize(Context c) {
        DisplayMetrics metrics = getDisplayMetrics(c);
        int rotation = ((WindowManager)c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // The dpi pair is swapped when the display is turned a quarter, so each axis's pixel count
        // is divided by the density along that same axis.
        float dpix = (rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180) ? metrics.xdpi : metrics.ydpi;
        float dpiy = (rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180) ? metrics.ydpi : metrics.xdpi;
        // If the reported xdpi or ydpi strays more than 40 from densityDpi, the generalized
        // density is used for both axes instead.
        if(Math.abs(Math.min(dpix, dpiy) - metrics.densityDpi) > 40){
            dpiy = dpix = metrics.densityDpi;
        }
        float widthInches = ((float)metrics.widthPixels) / dpix;
        float heightInches = ((float)metrics.heightPixels) / dpiy;

        // For example, 1080x1920 pixels at 440 dpi gives 2.45 by 4.36 inches and a diagonal of
        // about 5.0.
        return (float) Math.sqrt(widthInches * widthInches + heightInches * heightInches);
    }

    public static int getType(Context c) {
        int type;
        float swdp = getSWDP(c);
        // A smallest width of 500 dp or more is a tablet whatever the size. A 1080-pixel width at
        // density 2.75 is 392.7 dp, so with a 5.0-inch diagonal it is a phone.
        if(swdp >= 500){
            type = TABLET;
        }else {
            float size = getDiagonalInchSize(c);

            if(size >= 5.2 || swdp >= 400){
                type = PHABLET;
            }else {
                type = PHONE;
            }
        }
        return type;
    }

    public static int getRealType(Context c){
        int type;
        float swdp = getRealSWDP(c);
        if(swdp >= 500){
            type = TABLET;
        }else {
            float size = getDiagonalInchSize(c);

            if(size >= 5.2 || swdp >= 400){
                type = PHABLET;
            }else {
                type = PHONE;
            }
        }
        return type;
    }



    public final static int ORIENTATION_PORTRAIT = 0;
    public final static int ORIENTATION_LANDSCAPE= 1;


    public static int getOrientation(Context c){
        return getOrientation(getDisplayMetrics(c));
    }
    public static int getOrientation(DisplayMetrics metrics) {
        return (metrics.widthPixels < metrics.heightPixels) ?
                ORIENTATION_PORTRAIT : ORIENTATION_LANDSCAPE;
    }

    public static DisplayMetrics getDisplayMetrics(Context c) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int getRealOrientation(Context c){
        Point real_metrics = getRealScreenSize(c);
        return (real_metrics.x < real_metrics.y) ?
                ORIENTATION_PORTRAIT : ORIENTATION_LANDSCAPE;
    }

    public static Point getAppUsableScreenSize(Context c)
    {
        WindowManager windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static Point getRealScreenSize(Context c)
    {
        WindowManager windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();


        // API 17 and up use getRealSize. On API 14 to 16, getRawWidth and getRawHeight are called
        // by reflection, and any value not set because of a failure stays 0. Below API 14 the
        // result is (0, 0).
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            display.getRealSize(size);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        }

        return size;
    }

    public static int getNavigationBarHeight(Context c) {
        ViewConfiguration vc = ViewConfiguration.get(c);
        // Devices with a hardware menu key are treated as having no navigation bar. Otherwise the
        // platform's navigation_bar_height dimension is used, or 0 if that resource isn't found.
        if (!vc.hasPermanentMenuKey()) {
            Resources resources = c.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    public static int getStatusBarHeight(Context c) {
        int result = 0;
        Resources resources = c.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = c.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static Point getNavigationBarSize(Context c) {
        Point usable_size = getAppUsableScreenSize(c);
        Point real_size = getRealScreenSize(c);

        // In multi-window mode both dimensions may fall short, so the bar is placed on the side
        // with the smaller gap, or on the only side that has a gap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ((Activity)c).isInMultiWindowMode()) {
            if(
                    usable_size.x < real_size.x &&
                    ((real_size.x - usable_size.x < real_size.y - usable_size.y) || (real_size.y - usable_size.y == 0))
            ){
                return new Point(real_size.x - usable_size.x, 0);
            } else if(
                    usable_size.y < real_size.y &&
                            ((real_size.y - usable_size.y < real_size.x - usable_size.x) || (real_size.x - usable_size.x == 0))
            ){
                // The status bar height is taken off the vertical gap, and the result is capped at
                // the navigation bar height.
                int size = real_size.y - usable_size.y - getStatusBarHeight(c);
                if(size > getNavigationBarHeight(c)){
                    size = getNavigationBarHeight(c);
                }
                return new Point(0, size);
            }
        }else{
            // Outside multi-window mode, a width gap means a side bar, and otherwise a height gap
            // means a bottom bar. For a real 1080x1920 and a usable 1080x1794 this returns (0,
            // 126). With no gap the result is (0, 0).
            if(usable_size.x < real_size.x){
                return new Point(real_size.x - usable_size.x, 0);
            }else if(usable_size.y < real_size.y){
                return new Point(0, real_size.y - usable_size.y);
            }
        }
        return new Point();
    }

    public static float getSWDP(Context c) {
        DisplayMetrics metrics = getDisplayMetrics(c);
        return Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
    }

    public static float getRealSWDP(Context c) {
        DisplayMetrics metrics = getDisplayMetrics(c);
        Point screen_size = getRealScreenSize(c);
        Point navigation_bar_size = getNavigationBarSize(c);

        // Each dimension is reduced only if it is larger than the bar's extent, so it never drops
        // to 0 or below. With the (0, 126) bar above, 1080x1794 remains, and 1080 / 2.75 gives
        // 392.7 dp.
        if(screen_size.x > navigation_bar_size.x){
            screen_size.x -= navigation_bar_size.x;
        }

        if(screen_size.y > navigation_bar_size.y){
            screen_size.y -= navigation_bar_size.y;
        }

        return Math.min(screen_size.x, screen_size.y) / metrics.density;
    }

    public static boolean isInMultiWindowMode(Context c){
        boolean result = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            result = ((Activity)c).isInMultiWindowMode();
        }
        return result;
    }

    public static void setRequestedOrientation(Context c, int orientation){
        ((Activity)c).setRequestedOrientation(orientation);
        m_requested_orientation = orientation;
    }

    public static Locale getDeviceLocale(Context c){
        Locale locale;
        // From API 24 the first entry of the configured locale list is used; before that, the
        // single configuration locale is used.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            locale = c.getResources().getConfiguration().getLocales().get(0);
        }else{
            locale = c.getResources().getConfiguration().locale;
        }
        return locale;

    }

    public static boolean isInRightToLeftMode(Context c){

        // Only the Persian and Arabic language codes count as right-to-left here.
        return getDeviceLocale(c).getLanguage().toString().equals("fa")
                || getDeviceLocale(c).getLanguage().toString().equals("ar");
    }

    public static int getMemorySizeInMB(Context context){
        int result = -1;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager act_man = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo meminfo = new ActivityManager.MemoryInfo();
            act_man.getMemoryInfo(meminfo);
            // totalMem is in bytes, so two divisions by 1024 give whole megabytes, rounded down.
            result = (int)(meminfo.totalMem / 1024 / 1024);
        }else{
            BufferedReader br = null;
            // Older releases read the first line of /proc/meminfo, whose second
            // whitespace-separated field is total memory in kB, so "MemTotal: 2048000 kB" gives
            // 2000. On an IOException the result stays -1.
            String path = "/proc/meminfo";
            try {
                FileReader fstream = new FileReader(path);
                br =new BufferedReader(fstream, 8192);
                String line = br.readLine();
                String totalMemory[] = line.split("\\s+");
                result = Integer.valueOf(totalMemory[1]) / 1024;
                br.close();
            } catch (IOException e) {
            }
        }
        return result;
    }
}
