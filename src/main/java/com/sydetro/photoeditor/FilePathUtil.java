/*
 * Resolves file-system paths for storage volumes and content URIs. getExternalStoragePath reaches
 * the storage volume list by reflection. getFilePath turns a URI into a path by its kind:
 * document-provider URIs by authority, other content URIs through a query, and file URIs directly.
 * getDataColumn performs the content-resolver lookup that both the media and downloads branches
 * use.
 */
package com.sydetro.photoeditor;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

public class FilePathUtil {

    /**
     * Returns the path of the first volume whose removable flag equals the argument. It returns
     * null when none matches or when any reflective lookup or call throws.
     */
    public static String getExternalStoragePath(Context c, boolean removable){
        String result = null;

        StorageManager storage_manager = (StorageManager) c.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
        try{
            Class<?> storage_volume_clazz = Class.forName("android.os.storage.StorageVolume");
            Method get_volume_list = storage_manager.getClass().getMethod("getVolumeList");
            Method get_path = storage_volume_clazz.getMethod("getPath");
            Method is_removable = storage_volume_clazz.getMethod("isRemovable");
            Object result_ = get_volume_list.invoke(storage_manager);

            final int length = Array.getLength(result_);
            for (int i = 0; i < length; i++) {
                Object storage_volume_element = Array.get(result_, i);
                String m_path = (String) get_path.invoke(storage_volume_element);
                boolean m_removable = (Boolean) is_removable.invoke(storage_volume_element);
                // Only the first matching volume counts; later ones with the same flag are
                // ignored.
                if(removable == m_removable){
                    result = m_path;
                    break;
                }
            }
        }catch(Exception ex){
            // reflection failed, no path available
            result = null;
        }

        return result;
    }

    // return the path of media file by it's URI
    public static String getFilePath(final Context c, final Uri uri){
        // Returns null for authorities, document types and schemes that no branch handles.
        String result = null;
        final int api_level = Build.VERSION.SDK_INT;
        if(api_level >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(c, uri)){
            // DocumentProvider
            if(uri.getAuthority().equals(MEDIA)){
                // Media document ids have the form type:rowid, for example "image:42", which
                // queries the images table with _id = 42; types other than image, video or audio
                // leave null.
                final String document_id = DocumentsContract.getDocumentId(uri);
                final String[] split = document_id.split(":");

                final String type = split[0];
                final String selection = MediaStore.MediaColumns._ID + "=?";
                final String[] selectionArgs = new String[] {split[1]};
                if(type.equals("image")){
                    result = getDataColumn(c, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,selection,selectionArgs);
                }else if(type.equals("video")){
                    result = getDataColumn(c, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,selection,selectionArgs);
                }else if(type.equals("audio")){
                    result = getDataColumn(c, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,selection,selectionArgs);
                }
            }else if(uri.getAuthority().equals(DOWNLOADS)){
                final String id = DocumentsContract.getDocumentId(uri);
                // Newer platforms prefix the id: "raw:" is followed by the file path, other
                // prefixed ids have no path here and leave result null.
                if(id.startsWith("raw:")){
                    result = id.substring(4);
                }else if(TextUtils.isDigitsOnly(id)){
                    // A purely numeric id becomes a row in the public downloads table, queried for
                    // its data column.
                    final Uri content_uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    result = getDataColumn(c, content_uri, null, null);
                }
            }else if(uri.getAuthority().equals(EXTERNAL_STORAGE)){
                final String[] split = DocumentsContract.getDocumentId(uri).split(":");
                // Only the primary volume is mapped: "primary:DCIM/a.jpg" becomes the external
                // storage directory plus "/DCIM/a.jpg"; other volumes give null.
                if(split[0].equalsIgnoreCase("primary")){
                    result = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }

        }else if(uri.getScheme().equalsIgnoreCase("content")){

            if(uri.getAuthority().equals(GOOGLE_PHOTOS)){
                // google photos
                result = uri.getLastPathSegment();
            }else{
                result = getDataColumn(c,uri, null, null);
            }
        }else if(uri.getScheme().equalsIgnoreCase("file")){
            result = uri.getPath();
        }

        return result;
    }

    /**
     * Returns the _data column of the first row the query yields. It returns null when the
     * resolver gives no cursor or no rows. A missing column throws from getColumnIndexOrThrow, and
     * query exceptions are not caught.
     */
    public static String getDataColumn(final Context c, final Uri uri, final String selection, final String[] selection_args ){
        String result = null;

        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };
        try{
            cursor = c.getContentResolver().query(uri,projection,selection,selection_args,null);
            if(cursor != null && cursor.moveToFirst()){
                final int column_index = cursor.getColumnIndexOrThrow(column);
                result = cursor.getString(column_index);
            }

        }finally {
            // The finally block closes the cursor even when reading throws.
            if(cursor != null){
                cursor.close();
            }
        }

        return result;
    }

    private static final String EXTERNAL_STORAGE = "com.android.externalstorage.documents" ;

    private static final String DOWNLOADS = "com.android.providers.downloads.documents";

    private static final String MEDIA = "com.android.providers.media.documents";

    private static final String GOOGLE_PHOTOS = "com.google.android.apps.photos.content";
}
