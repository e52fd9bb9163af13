/*
 * Accepts files that are not directories and whose extension meets two tests. The extension is the
 * text after the last dot; it must be at most four characters and, once lower-cased, must end with
 * one of the listed JPEG, PNG, TIFF or raw-camera extensions.
 */
package com.sydetro.imagepicker;

import java.io.File;
import java.io.FileFilter;

class SupportedImageFilesFilter implements FileFilter
{
    private static String[] supported_extensions = {
            "jpg", "jpeg", // jpeg family
            "png", "tif", "tiff", "dng", "raw", "nef", "raf", "orf", "srf", "sr2", "arw",
            "k25", "kdc", "dcr", "mef", "nrw", "mos", "pnx", "crw", "cr2", "mrw", "pef",
            "srw" // raws
    };

    private static int supprored_ext_count = supported_extensions.length;

    @Override
    public boolean accept(File pathname) {
        boolean accepted = false;

        if (!pathname.isDirectory()) {
            String ext = pathname.getName();
            int dot_pos = ext.lastIndexOf(".");
            if (dot_pos >= 0) {
                ext = ext.substring(dot_pos + 1);
                // Example: photo.JPG gives jpg and passes. A name with no dot fails, and so does
                // image.jpeg2, since five characters are rejected before the list is checked.
                if (ext.length() <= 4) {
                    ext = ext.toLowerCase();
                    for (int i = 0; i < supprored_ext_count; i++)
                        if (ext.endsWith(supported_extensions[i])) {
                            accepted = true;
                            break;
                        }
                }
            }
        }

        return accepted;
    }
}
