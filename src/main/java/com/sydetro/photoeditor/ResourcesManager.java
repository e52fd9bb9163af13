package com.sydetro.photoeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.Locale;

/**
 * This class handles resources (localizable strings, buttons, etc) management
 */
public class ResourcesManager
{
    /** string resource type */
    public static final String STRING = "string";

    /** drawable resource type */
    public static final String DRAWABLE = "drawable";

    /** raw resource type */
    public static final String RAW = "raw";

    /**
     * Get texture id by the resource name
     * 
     * @param c
     *            - application context
     * @param resource_name
     *            - name of the drawable resource
     * @return identifier of the texture, if found it, or 0 otherwise
     */
    @SuppressLint("DefaultLocale")
    public static int getTextureIdByName(Context c, String resource_name)
    {
        final String s = resource_name.toLowerCase();
        return c.getResources().getIdentifier(s, DRAWABLE, c.getPackageName());
    }

    /**
     * Read bitmap pixels from resources
     * 
     * @param c
     *            - application context
     * @param resource_name
     *            - name of the drawable resource, including file extension
     * @param scaled
     *            - flag to scale bitmap depending on display density
     * @return length 2 array of bitmap width and height, then pixels of the
     *         requested image. The pixels stored in a ARGB 8888 format, where 1
     *         int represents 32bit. {-1,-1} if could not load the image
     */
    public static int[] getBitmapPixels(Context c, String resource_name, boolean scaled)
    {
        SystemOperations.d(resource_name);
        final int pos = resource_name.lastIndexOf(".");
        // The extension is stripped because resource names carry none; "a.b.png" becomes "a.b".
        final String sName = pos != -1 ? resource_name.substring(0, pos) : resource_name;
        final int resId = getTextureIdByName(c, sName);
        Bitmap image = getBitmapFromResources(c, resId, scaled);
        int pixels[];
        if (image == null)
        {
            // {-1, -1} marks failure in the same width and height slots a successful result uses.
            pixels = new int[] { -1, -1 };
        }
        else
        {
            int w = image.getWidth();
            int h = image.getHeight();
            // The first two ints hold the width and height, so pixel data starts at offset 2 with
            // a stride of w; for a 4x3 image the array has length 14.
            pixels = new int[w * h + 2];
            pixels[0] = w;
            pixels[1] = h;
            image.getPixels(pixels, 2, w, 0, 0, w, h);
            // The bitmap is recycled after copying, so it must not be used once the pixels have
            // been read.
            image.recycle();
        }
        return pixels;
    }

    /**
     * Read bitmap from embedded resources into memory area
     * 
     * @param c
     *            - application context
     * @param resId
     *            - graphical resource id
     * @return read Bitmap object, or null if failed to read it
     */
    public static Bitmap getBitmapFromResources(Context c, int resId, boolean scale_for_device)
    {
        if (resId == 0)
        {
            return null;
        }
        Resources res = c.getResources();
        Bitmap bitmap = null;
        if (scale_for_device)
        {
            try
            {
                // decodeResource scales the bitmap for display density, while the raw stream
                // branch keeps the stored pixel size.
                bitmap = BitmapFactory.decodeResource(res, resId, null);
            }
            catch (android.content.res.Resources.NotFoundException e)
            {
                e.printStackTrace();
                SystemOperations.e("getBitmapFromResources " + e);
            }
        }
        else
        {
            try
            {
                InputStream is = res.openRawResource(resId);
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                SystemOperations.e("getBitmapFromResources " + e);
            }
        }
        return bitmap;
    }

    /**
     * Read some file, embedded into program resources
     * 
     * @param c
     *            - application context
     * @param resource_id
     *            - resource id of the file, for example R.raw.debug
     * @return read bytes, or null if unable to read the specified file
     */
    public static byte[] readFileFromResources(Context c, int resource_id)
    {
        InputStream stream = c.getResources().openRawResource(resource_id);
        byte[] buffer;
        try
        {
            // available() is taken as the full length and a single read is assumed to fill it; a
            // short read leaves trailing zeros.
            buffer = new byte[stream.available()];
            stream.read(buffer, 0, buffer.length);
            stream.close();
        }
        catch (Exception ex)
        {
            SystemOperations.e("readFileFromResources " + ex);
            ex.printStackTrace();
            buffer = null;
        }
        return buffer;
    }

    /**
     * Method allows to find resource id by name. It also allows to ignore
     * redundant extension part (for example ".png", or ".jpg"). NOTE: all
     * resource file names should be lower case, while result of substring
     * comparison is also converted to lower case. It allows to access both
     * images like "splash" and "Splash" in the same time.
     * 
     * @param c
     *            - application context
     * @param resource_name
     *            - name of a resource, for example "abc.png"
     * @param ignore_extension
     *            - substring, that should be removed from the resource name
     * @return id of a resource if found it, or 0 otherwise
     */
    public static int findDrawableResourceByName(Context c, String resource_name, String ignore_extension)
    {
        return c.getResources().getIdentifier(resource_name.replace(ignore_extension, "").toLowerCase(Locale.getDefault()), DRAWABLE, c.getPackageName());
    }

    /**
     * Find drawable resource id by its exact name.
     * 
     * @param c
     *            - application context
     * @param resource_name
     *            - name of the drawable resource
     * @return requested resource id, or 0 on failure
     */
    public static int findDrawableResourceByName(Context c, String resource_name)
    {
        return c.getResources().getIdentifier(resource_name, DRAWABLE, c.getPackageName());
    }

    /**
     * Find raw resource identifier by name
     * 
     * @param c
     *            - application context
     * @param resource_name
     *            - name of the resource
     * @return resource id if found it, or 0 otherwise
     */
    public static int findRawResourceByName(Context c, String resource_name)
    {
        return c.getResources().getIdentifier(resource_name, RAW, c.getPackageName());
    }

    /**
     * Find the id of a localizable resource string
     * 
     * @param c
     *            - application context
     * @param resource_name
     *            - name of the string resource
     * @return - the id of a string resource, if found it, or 0 otherwise
     */
    public static int findStringResourceByName(Context c, String resource_name)
    {
        if (c.getResources() == null)
        {
            return 0;
        }
        /** in iOS resource strings could contain separators, like $ / etc. */
        final String s = formatLocalizableStringName(resource_name);
        return c.getResources().getIdentifier(s, STRING, c.getPackageName());
    }

    /**
     * The opengl editor uses iOS resource translations, that name string keys
     * in some specific format. This method is used to convert string name into
     * accepted format.
     * 
     * @param resource_name
     *            = name of the iOS string resource, like "Photoshop/Photoshop
     *            I$II"
     * @return formatted string, using pattern = "ios_" + lowercased name with
     *         spaces and slashes replaced by "_" and other non alphanumeric
     *         characters dropped + "_len" + string length. In our case string
     *         in the resources.xml will be - "ios_photoshop_photoshop_iii_len24"
     */
    private static String formatLocalizableStringName(String resource_name)
    {
        /** make sure to have everything only lowercase */
        String s = resource_name.toLowerCase(Locale.getDefault());
        int length = s.length();
        /** IOS stores in p_table all strings with additional extensions (like .png) */
        int pos = s.indexOf(".");
        if (pos == -1)
        {
            // Without a dot the whole string is used, and length keeps counting the full
            // lowercased string, extension included.
            pos = length;
        }
        String formatted_string = new String();
        for (int i = 0; i < pos; i++)
        {
            char ch = s.charAt(i);
            if (ch == ' ' || ch == '/')
            {
                // Spaces and slashes both become "_", and a newline also becomes "_" while adding
                // one to the length suffix.
                formatted_string += "_";
            }
            if (ch == '\n')
            {
                length++;
                formatted_string += "_";
            }
            else if (Character.isLetter(ch) || Character.isDigit(ch))
            {
                formatted_string += ch;
            }
        }
        return "ios_" + formatted_string + "_len" + length;
    }

    /**
     * Use this method to get localized/globalized string from Android resources
     * 
     * @param c
     *            - application context
     * @param key
     *            - string from iOS resources
     * @return String in the current selected locale, or the same string if the
     *         current locale doesn't support a specific language
     */
    public static String getLocalizedString(Context c, String key)
    {
        int id = findStringResourceByName(c, key);
        if (id != 0)
        {
            return c.getResources().getString(id);
        }
        return key;
    }
}
