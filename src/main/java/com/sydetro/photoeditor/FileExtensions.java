package com.sydetro.photoeditor;

import java.util.HashMap;
import java.util.Set;

/**
 * Utility class with file types signature
 */
public class FileExtensions {
    /**
     * Leading bytes of each format; lookup compares only as many bytes as both arrays hold.
     */
    public final static Byte[] PNG_SIGNATURE = { (byte)0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A };

    public final static Byte[] JPEG_SIGNATURE = { (byte)0xFF, (byte) 0xD8, (byte)0xFF };
    public final static Byte[] JPEG_SIGNATURE1 = {(byte)0xff, (byte)0xd8, (byte)0xff, (byte)0xe0};
    public final static Byte[] JPEG_SIGNATURE2 = { (byte)0xFF, (byte)0xd8, (byte)0xFF, (byte)0xe1 };
    public final static Byte[] JPEG_SIGNATURE3 = { (byte)0xFF, (byte)0xd8, (byte)0xFF, (byte)0xee };

    public final static Byte[] TIFF_SIGNATURE = {  0x49, 0x20, 0x49 };
    public final static Byte[] TIFF_SIGNATURE1 = { (byte)0x49, (byte)0x49, (byte)0x2A, (byte)0x00 };
    public final static Byte[] TIFF_SIGNATURE2 = { (byte)0x4D, (byte)0x4D, (byte)0x00,  (byte)0x2A };
    /**
     * Same bytes as TIFF_SIGNATURE2, so both map to ".tiff".
     */
    public final static Byte[] TIFF_SIGNATURE3 = { (byte)0x4D, (byte)0x4D, (byte)0x00,  (byte)0x2A };
    public final static Byte[] CR2_SIGNATURE = { (byte)0x49, (byte)0x49, (byte)0x2A, (byte)0x00, (byte)0x10, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x43, (byte)0x52 };
    public final static Byte[] CRW_SIGNATURE = { (byte)0x49, (byte)0x49, (byte)0x1A, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x48, (byte)0x45, (byte)0x41, (byte)0x50, (byte)0x43, (byte)0x43, (byte)0x44, (byte)0x52, (byte)0x02, (byte)0x00 };
    public final static Byte[] NEF_SIGNATURE = { (byte)0x4d, (byte)0x4d, (byte)0x00, (byte)0x2a, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x08, (byte)0x00 };
    public final static Byte[] MRW_SIGNATURE = { (byte)0x00, (byte)0x4d, (byte)0x52, (byte)0x4d };

    /**
     * Two bytes only, so any file beginning with these two bytes may match this entry.
     */
    public final static Byte[] DNG_SIGNATURE = { (byte)0x43, (byte)0x52 };

    /**
     * Byte[] keys hash by identity, so lookups only work by iterating keys; HashMap order is
     * unspecified, so of several signatures that match the prefix the lookup takes the longest.
     */
    private static final HashMap<Byte[], String> sig_map = new HashMap<Byte[], String>();

    static{
        sig_map.put(PNG_SIGNATURE,".png");
        sig_map.put(JPEG_SIGNATURE,".jpeg");
        sig_map.put(TIFF_SIGNATURE,".tiff");
        sig_map.put(TIFF_SIGNATURE1,".tiff");
        sig_map.put(TIFF_SIGNATURE2,".tiff");
        sig_map.put(TIFF_SIGNATURE3,".tiff");
        sig_map.put(CR2_SIGNATURE,".cr2");
        sig_map.put(CRW_SIGNATURE,".crw");
        sig_map.put(NEF_SIGNATURE,".nef");
        sig_map.put(MRW_SIGNATURE,".mrw");
        sig_map.put(DNG_SIGNATURE,".dng");
    }

    /**
     * Compares minimum number of bytes from first and second signatures
     * @param file_signature 	- First signature
     * @param signature_to_compare 	- Second signature
     * @return - true in case both signatures are equals
     */
    public static boolean compareSignatures(final byte[] file_signature, final Byte[] signature_to_compare){
        // A shorter file signature matches any key that begins with it; an empty file signature
        // matches every key.
        final int length = Math.min(file_signature.length, signature_to_compare.length);
        int match_count = 0;

        for(int i=0;i<length;i++){
            if(file_signature[i] == signature_to_compare[i]){
                match_count++;
            }
        }
        return match_count == length;
    }

    /**
     * Returns null when no signature matches; of several matches, the longest signature, so a raw
     * type wins over the TIFF header it starts with.
     */
    public static String getExtensionBySignature(byte[] signature){
        String result = null;
        int result_length = 0;
        final Set<Byte[]> set = sig_map.keySet();
        for(Byte[] key: set){
            if( key.length > result_length && FileExtensions.compareSignatures(signature, key )){
                result = sig_map.get(key);
                result_length = key.length;
            }
        }
        return result;
    }

    /**
     * Utility function, checks that path ends with any extension from the list
     * @param path - path to the file
     * @param extensions - list of extensions
     * @return - true in case path ends with one of the extensions
     */
    public static boolean isSupportedExtension(final String path,final String[] extensions){
        boolean result = false;
        // Extensions are compared against the lower-cased path, so entries must be lower case.
        final String path_lc = path.toLowerCase();
        for(String ext:extensions){
            if(path_lc.endsWith(ext)){
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isTiffFile(final String path){
        final String[] extensions = {".tiff",".tif"};
        return isSupportedExtension(path, extensions);
    }
    public static boolean isRawFile(final String path){
        final String[] extensions ={".dng",".raw",".nef",".raf",".orf",".srf",".sr2",".arw",".k25",".kdc",".dcr",".mef",".nrw",".mos",".pnx",".crw",".cr2",".tif",".mrw",".pef",".srw"};
        return isSupportedExtension(path, extensions);
    }

    public static boolean isJpegFile(final String path){
        final String[] extensions = {".jpg",".jpeg"};
        return isSupportedExtension(path,extensions);
    }
}
