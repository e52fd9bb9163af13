/*
 * Describes an image file by name, path and decode options, with a scale factor and two int values
 * given as EXIF and XMP data. Original and scaled sizes and the image type and extension are all
 * derived from the options, so those getters need non-null options.
 */
package com.sydetro.photoeditor;

public class ImageFileInfo {

    final String image_path;
    final String name;
    final ImageOptions options;
    final float scale;

    /**
     * Stay 0 unless the six-argument constructor sets them.
     */
    private int m_exif_data;
    private int m_xmp;

    public ImageFileInfo(String name, String image_path, ImageOptions opt){
        // Defaults to scale 1.0, so scaled sizes equal the original sizes.
        this(name,image_path,opt,1.0f);
    }

    public ImageFileInfo(String name, String image_path, ImageOptions opt, float scale){
        this.name = name;
        this.image_path = image_path;
        this.scale = scale;
        this.options = opt;
    }

    public ImageFileInfo(String name, String image_path, ImageOptions opt, float scale, int exif, int xmp){
        this(name, image_path, opt, scale);
        m_exif_data = exif;
        m_xmp = xmp;
    }

    public int getXMP() {
        return m_xmp;
    }

    public int getEXIF() {
        return m_exif_data;
    }


    public String getImageName() {
        return name;
    }

    public String getImagePath() {
        return image_path;
    }

    public int getOriginalWidth() {
        return options.outWidth;
    }

    public int getOriginalHeight() {
        return options.outHeight;
    }

    public int getScaledWidth() {
        // Scaling truncates: outWidth 4000 at scale 0.25 gives 1000, and 1001 at 0.5 gives 500.
        return (int)(options.outWidth*scale);
    }

    public int getScaledHeight() {
        return (int)(options.outHeight*scale);
    }

    public int getType() {
        return options.getImageType();
    }

    /**
     * Any type other than JPG, TIFF or PNG, including RAW, falls back to ".jpeg".
     */
    public String getExtension(){
        String result = null;
        switch(options.getImageType()){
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
