/*
 * Extends the platform decode options with a rotation in degrees, an extension string and an image
 * type code. Tiling in BitmapToTextures takes its rotated path only when rotation is 90.
 */
package com.sydetro.photoeditor;

import android.graphics.BitmapFactory;

public class ImageOptions extends BitmapFactory.Options {

    public static final int KPixTypeUndefined =  -1;
    public static final int KPixTypeJPG =  401;
    public static final int KPixTypePNG =  402;
    public static final int KPixTypeTIFF =  403;
    public static final int KPixTypeRAW =  404;
    public static final int KPixTypeOthers = 405;

    public int rotation = 0;
    public String extension = null;
    /**
     * Stays KPixTypeUndefined until setImageType is called.
     */
    private int imageType = KPixTypeUndefined;

    public void setImageType(int type){
        imageType = type;
    }

    public int getImageType(){
        return imageType;
    }

    /**
     * Maps a type code to an extension; undefined, RAW, other or unknown codes all give ".jpeg".
     */
    public static String getExtensionByFormat(int file_format){
        String result = null;
        switch(file_format){
            case ImageOptions.KPixTypeJPG:
                result = ".jpeg";
                break;
            case ImageOptions.KPixTypeTIFF:
                result = ".tiff";
                break;
            case ImageOptions.KPixTypePNG:
                result = ".png";
                break;
            default:
                result = ".jpeg";
                break;
        }
        return result;
    }
}
