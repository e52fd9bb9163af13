package com.sydetro.photoeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.sydetro.photoeditor.exceptions.InvalidImagePathException;
import com.sydetro.photoeditor.exceptions.InvalidImageUriException;
import com.sydetro.photoeditor.exceptions.NullMimeTypeException;
import com.sydetro.photoeditor.exceptions.PhotoCaptureException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Helper class, used to pick images from gallery or camera and open them for
 * further processing
 */
public class ImagePicker
{
    /**
     * request code, for images, picked from gallery
     */
    public static final int PICK_IMAGE_REQUEST = 301;

    /**
     * request code, for images, captured by camera
     */
    public static final int PICK_IMAGE_CAMERA = 302;

    /**
     * Simple structure, to store info for images, picked by camera
     */
    public static HashMap<Object, Bundle> extras = new HashMap<Object, Bundle>();

    /**
     * Path to the temp file, that camera used to store image
     */
    public static final String FILE_PATH_EXTRA = "FilePath";

    /**
     * Uri to the temp file, that camera used to store image
     */
    public static final String FILE_URI_EXTRA = "FileUri";

    /**
     * Get image file name in case if it was picked from Gallery
     * 
     * @param resolver
     *            - content resolver, used to query file name
     * @param uri
     *            - uri of the file to query
     * @return file name, or null if failed to find it
     */
    private static String getFileName(ContentResolver resolver, Uri uri)
    {
        String result = null;

        String scheme = uri.getScheme();
        // The scheme is dereferenced without a null check, so a uri with no scheme throws here;
        // schemes other than content and file yield null.
        if (scheme.equals("content"))
        {
            Cursor c = null;
            try
            {
                // Two columns are requested but only column 0, the display name, is read; a
                // provider that rejects the projection is logged and the last path segment is used
                // instead.
                c = resolver.query(uri, new String[] { MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE }, null, null, null);
            }
            catch (SQLiteException e)
            {
                e.printStackTrace();
                SystemOperations.e("getFileName " + e);
            }

            if (c != null)
            {
                try
                {
                    if (c.moveToFirst())
                    {
                        result = c.getString(0);
                    }
                } finally
                {
                    c.close();
                }
            }

            /** if failed to query name, use last path segment */
            if (result == null)
            {
                result = uri.getLastPathSegment();
            }
        }
        else if (scheme.equals("file"))
        {
            result = uri.getLastPathSegment();
        }
        if (result != null)
        {
            // Only the final name component is kept, so a display name such as "a/b.jpg" becomes
            // "b.jpg" before it is used to build a cache file name.
            result = new File(result).getName();
        }
        return result;
    }

    /**
     * Request path via content resolver. In case if image was picked from cloud,
     * simple path query won't work, so the image is copied into the
     * application cache folder
     * 
     * @param c
     *            - application context, required to get access to content
     *            resolver
     * @param source_path
     *            - path to image
     * @param uri
     *            - uri of the image
     * @return path to the local copy of the image, that could be used for
     *         further processing
     */
    @SuppressWarnings("resource")
    private static String getPathViaContentResolver(Context c, String source_path, Uri uri)
    {
        try
        {
            ContentResolver resolver = c.getContentResolver();
            String original_filename, filename, extension = null;
            if (source_path != null)
            {
                original_filename = new File(source_path).getName();
            }
            else
            {
                original_filename = getFileName(resolver, uri);
            }
            if (original_filename != null)
            {
                filename = SystemOperations.stripExtension(original_filename);
                extension = SystemOperations.getExtension(original_filename, true);
            }
            else
            {
                // With no known name the copy is written as "temp" plus an extension, so each such
                // pick overwrites the previous unnamed copy.
                filename = "temp";
            }
            InputStream is = resolver.openInputStream(uri);
            OutputStream os = null;
            File localFile = null;
            File dir = SystemOperations.getCacheDirectory(c);
            byte[] buf = new byte[1024];
            int len;
            // The output file is created lazily on the first non-empty read, so an empty stream
            // creates no file and the method returns null.
            while ((len = is.read(buf)) > 0)
            {
                if (os == null)
                {
                    if (extension == null)
                    {
                        // The extension is sniffed from the first 11 bytes of the first chunk;
                        // this assumes the first read returned at least 11 bytes, and the bytes
                        // appended past len can be left over from allocation.
                        ByteArrayBuffer b = new ByteArrayBuffer(11);
                        b.append(buf, 0, 11);
                        extension = FileExtensions.getExtensionBySignature(b.buffer());
                        b.clear();
                    }
                    localFile = new File(dir.getAbsolutePath(), filename + extension);
                    // The canonical parent must equal the cache directory, so a name that resolves
                    // outside it (for example through "..") is rejected before any file is opened.
                    String parent = localFile.getCanonicalFile().getParent();
                    if (parent == null || !parent.equals(dir.getCanonicalPath()))
                    {
                        throw new IOException("Invalid file name: " + filename + extension);
                    }
                    os = new FileOutputStream(localFile);
                }
                os.write(buf, 0, len);
            }
            is.close();
            if (os == null)
            {
                // Nothing was read, so no local copy exists; callers treat null as failure.
                return null;
            }
            os.close();
            return localFile.getAbsolutePath();
        }
        catch (FileNotFoundException e)
        {
            SystemOperations.e("PickImageFromGallery FileNotFoundException");
            e.printStackTrace();
        }
        catch (IOException e)
        {
            SystemOperations.e("PickImageFromGallery IOException");
            e.printStackTrace();
        }
        catch (SecurityException e)
        {
            SystemOperations.e("PickImageFromGallery SecurityException");
            e.printStackTrace();
        }
        catch (Exception e)
        {
            SystemOperations.e("PickImageFromGallery " + e);
            e.printStackTrace();
        }
        // Every failure, including security and unexpected runtime errors, is logged and reported
        // as null rather than thrown.
        return null;
    }

    /**
     * Get additional info regarding image file
     * 
     * @param path
     *            - path to the image file
     * @return known file mime type, null in case of unknown file type
     */
    private static String getImageMimeType(String path)
    {
        File f = new File(path);
        InputStream is;
        try
        {
            is = new FileInputStream(f);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            SystemOperations.e("getImageMimeType " + e);
            return null;
        }
        String mime = null;
        try
        {
            // This is the same 11-byte signature length used for extension sniffing; a file
            // shorter than that leaves mime null.
            final int sigLen = 11;
            byte[] b = new byte[sigLen];
            // A single read may return fewer than 11 bytes even for a longer file, and in that
            // case the type is reported as unknown.
            int count = is.read(b);
            if (count == sigLen)
            {
                String sig = FileExtensions.getExtensionBySignature(b);
                if (sig == null)
                {
                    mime = null;
                }
                else if (sig.equals(".jpeg"))
                {
                    mime = "image/jpeg";
                }
                else if (sig.equals(".png"))
                {
                    mime = "image/png";
                }
                else if (sig.equals(".tiff"))
                {
                    mime = "image/tiff";
                }
                else if (sig.equals(".cr2"))
                {
                    mime = "image/raw";
                }
                else if (sig.equals(".crw"))
                {
                    mime = "image/raw";
                }
                else if (sig.equals(".nef"))
                {
                    mime = "image/raw";
                }
                else if (sig.equals(".mrw"))
                {
                    mime = "image/raw";
                }
                else if (sig.equals(".dng"))
                {
                    mime = "image/raw";
                }
            }
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            SystemOperations.e("getImageMimeType " + e);
        }
        return mime;
    }

    /**
     * Set image options: mime type and rotation
     * 
     * @param context
     *            - application context
     * @param path
     *            - path to the image file
     * @return fully initialized ImageOptions structure
     */
    public static ImageOptions getImageOptions(Activity context, final String path)
    {
        final Uri uri = Uri.fromFile(new File(path));
        ImageOptions opt = new ImageOptions();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inSampleSize = 1;
        // This decodes only the bounds and mime type, without allocating pixels.
        opt.inJustDecodeBounds = true;
        opt.extension = SystemOperations.getExtension(path).toUpperCase();
        BitmapFactory.decodeFile(path, opt);
        opt.rotation = SystemOperations.getImageRotationFromUri(uri, context);
        // BitmapFactory leaves outMimeType null for formats it cannot decode, so TIFF and raw are
        // recognised by extension and then by signature.
        if (opt.outMimeType == null)
        {
            if (FileExtensions.isTiffFile(path))
            {
                opt.outMimeType = "image/tiff";
            }
            else if (FileExtensions.isRawFile(path))
            {
                opt.outMimeType = "image/raw";
            }
            else
            {
                String mime = getImageMimeType(path);
                if (mime == null)
                {
                    // The image type is left unset and outMimeType stays null, which
                    // pickImageFromGallery reports as NullMimeTypeException.
                    return opt;
                }
                opt.outMimeType = mime;
            }
        }
        // Any mime type not listed falls to KPixTypeOthers.
        if (opt.outMimeType.equalsIgnoreCase("image/jpeg"))
        {
            opt.setImageType(ImageOptions.KPixTypeJPG);
        }
        else if (opt.outMimeType.equalsIgnoreCase("image/png"))
        {
            opt.setImageType(ImageOptions.KPixTypePNG);
        }
        else if (opt.outMimeType.equalsIgnoreCase("image/tiff"))
        {
            opt.setImageType(ImageOptions.KPixTypeTIFF);
        }
        else if (opt.outMimeType.equalsIgnoreCase("image/raw"))
        {
            opt.setImageType(ImageOptions.KPixTypeRAW);
        }
        else
        {
            opt.setImageType(ImageOptions.KPixTypeOthers);
        }
        // Bounds decoding reports -1 when it fails, so the size is then taken from
        // PhotoEditorActivity.getImageSize.
        if (opt.outWidth < 0 || opt.outHeight < 0)
        {
            PhotoEditorActivity.getImageSize(path, opt);
        }
        return opt;
    }

    /**
     * Pick image from gallery.
     * 
     * @param context
     *            - application context
     * @param uri
     *            - uri of the picked image
     * @param listener
     *            - listener to handle image pick
     */
    public static void pickImageFromGallery(final Activity context, final Uri uri, OnPickImageListener listener)
    {
        if (uri != null && !uri.equals(Uri.EMPTY))
        {
            String realPath = SystemOperations.getPathFromUri(uri, context);
            // The path is decoded before the existence check so that escaped characters such as
            // %20 match the file name on disk.
            realPath = Uri.decode(realPath);
            SystemOperations.d("PickImageFromGallery Got the path!!! = " + realPath);
            if (realPath == null || new File(realPath).exists() == false)
            {
                // When there is no path or no file behind it, as with cloud items, the content is
                // copied into the cache and that copy's path is used.
                realPath = getPathViaContentResolver(context, realPath, uri);
                if (realPath == null)
                {
                    if (listener != null)
                    {
                        // realPath is always null at this point, so the exception carries no path.
                        listener.onError(new InvalidImagePathException(realPath));
                    }
                    return;
                }
            }
            ImageOptions opt = getImageOptions(context, realPath);
            if (opt.outMimeType == null)
            {
                if (listener != null)
                {
                    listener.onError(new NullMimeTypeException());
                }
                return;
            }
            if (listener != null)
            {
                listener.onImagePicked(realPath, opt);
            }
        }
        else
        {
            if (listener != null)
            {
                listener.onError(new InvalidImageUriException(uri));
            }
        }
    }

    /**
     * Get image options, used for picture, captured by camera
     * 
     * @param context
     *            - application context
     * @param data
     *            - result data, received in activity callback
     * @param listener
     *            - listener to handle image pick
     */
    public static void pickImageFromCamera(final Activity context, Intent data, OnPickImageListener listener)
    {
        Bundle bund;
        // Access to extras is synchronized because start and result handling may run on different
        // threads; entries are keyed by the owning activity's class, so an activity recreated while
        // the camera runs finds its entry.
        synchronized (extras)
        {
            bund = extras.get(context.getClass());
        }
        if (bund == null)
        {
            if (listener != null)
            {
                listener.onError(new PhotoCaptureException());
            }
            return;
        }
        final String file_path = bund.getString(FILE_PATH_EXTRA);
        final Uri file_uri = bund.getParcelable(FILE_URI_EXTRA);
        synchronized (extras)
        {
            // All entries are cleared, not only this activity's, so at most one pending capture
            // survives a result.
            extras.clear();
        }
        // file_path is never null-checked; a bundle without FILE_PATH_EXTRA makes the File
        // constructor throw.
        File photo = new File(file_path);
        if (photo != null && photo.exists())
        {
            SystemOperations.d("Camera", "m_photo exists... " + file_path);
            ImageOptions opt = getImageOptions(context, file_path);
            if (listener != null)
            {
                listener.onImagePicked(file_path, opt);
            }
        }
        else
        {
            SystemOperations.d("Camera", "m_photo doesn't exist... take data");
            String path = null;
            // Some camera apps return no data intent, so the MediaStore uri created before capture
            // is resolved instead.
            if (data == null)
            {
                path = SystemOperations.getPathFromUri(file_uri, context);
                if (path == null)
                {
                    if (listener != null)
                    {
                        listener.onError(new InvalidImagePathException(path));
                    }
                    return;
                }
                /** it's a motorola Xoom gues */
                SystemOperations.d("It's a motorola Xoom gues");
                SystemOperations.d("path for picture is = " + path);
                ImageOptions opt = getImageOptions(context, path);
                if (listener != null)
                {
                    listener.onImagePicked(path, opt);
                }
            }
            else
            {
                SystemOperations.d("no one variant has been chosed");
                final Uri selectedImageUri = data.getData();
                // A non-null data intent with no uri, while the photo file is missing, is reported
                // as a capture error.
                if (selectedImageUri != null)
                {
                    try
                    {
                        String realPath = SystemOperations.getPathFromUri(selectedImageUri, context);
                        SystemOperations.showLog("handyphoto", "realPath = " + realPath);
                        if (realPath != null)
                        {
                            File file = new File(realPath);
                            if (file.exists())
                            {
                                ImageOptions opt = getImageOptions(context, realPath);
                                if (listener != null)
                                {
                                    listener.onImagePicked(file.getAbsolutePath(), opt);
                                }
                                return;
                            }
                        }
                        // The path may be null here, and the copy then takes its name from the
                        // content resolver instead.
                        realPath = getPathViaContentResolver(context, realPath, selectedImageUri);
                        if (realPath == null)
                        {
                            SystemOperations.d("file not exist, can't load photo file");
                            if (listener != null)
                            {
                                listener.onError(new InvalidImagePathException(realPath));
                            }
                            return;
                        }
                        else
                        {
                            ImageOptions opt = getImageOptions(context, realPath);
                            if (listener != null)
                            {
                                listener.onImagePicked(realPath, opt);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        SystemOperations.e("pickImageFromCamera " + e);
                        if (listener != null)
                        {
                            listener.onError(e);
                        }
                    }
                }
                else if (listener != null)
                {
                    listener.onError(new PhotoCaptureException());
                }
            }
        }
    }

    /**
     * Start activity to pick image from camera
     * 
     * @param owner
     *            - application owner
     */
    @SuppressLint("DefaultLocale")
    public static void startPickFromCamera(Activity owner, OnPickImageListener listener)
    {
        try
        {
            SystemOperations.d("OnCameraSelected");

            String path = SystemOperations.getShareFolderPath(owner);
            // A millisecond timestamp keeps each capture's temp name distinct, so results from
            // earlier captures are not reused.
            String name = String.format("camera_temp_%d.jpg", System.currentTimeMillis());

            File photo = new File(path, name);
            if (photo.exists())
            {
                if (photo.delete() == false)
                {
                    SystemOperations.d("Can't delete temp photo file!");
                }
            }
            SystemOperations.d("m_photo init");
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, photo.getName());
            // insert can return null, and the toString call below then throws into the catch,
            // which reports it through onError.
            Uri capturedImageURI = owner.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            SystemOperations.d("Camera", "mCapturedImageURI = " + capturedImageURI.toString());
            SystemOperations.d("Camera", "m_photo.getAbsolutePath() = " + photo.getAbsolutePath());

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Bundle bund = new Bundle();
            bund.putString(FILE_PATH_EXTRA, photo.getAbsolutePath());
            bund.putParcelable(FILE_URI_EXTRA, capturedImageURI);
            synchronized (extras)
            {
                // The bundle must be stored before the camera starts, because pickImageFromCamera
                // reads it back by the owner activity's class when the result arrives.
                extras.put(owner.getClass(), bund);
            }
            // The camera writes to the file path, while the MediaStore uri serves as a fallback
            // when the file is missing.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            SystemOperations.d("Start activity for result");
            if (listener != null)
            {
                // The activity is started only through the listener; with a null listener nothing
                // is launched.
                listener.onNeedToStartActivity(owner, intent, PICK_IMAGE_CAMERA);
            }
        }
        catch (Exception e)
        {
            SystemOperations.e("startPickFromCamera " + e);
            if(listener != null)
            {
                listener.onError(e);
            }
        }
    }
}
