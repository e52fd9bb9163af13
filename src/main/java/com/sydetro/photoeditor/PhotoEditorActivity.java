/*
 * An abstract editor activity that drives a native editing engine through a GLSurfaceView. It acts
 * as the view's renderer and forwards surface sizes and frames to the engine. It copies touches
 * into TouchEvent arrays and queues them, along with menu switches and image tiles, on the GL
 * thread. Images are decoded within a pixel budget, and exports are rendered upright as JPEG, PNG
 * or TIFF. The volatile fields are written on one thread and read on others. initGLView must run
 * before any method that queues work, and processImagePath stores the bitmap before queuing
 * onImageLoaded so the image is not decoded twice.
 */
package com.sydetro.photoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sydetro.photoeditor.enums.EActiveMenu;
import com.sydetro.photoeditor.enums.PEAction;
import com.sydetro.photoeditor.exceptions.DecodeBitmapException;
import com.sydetro.photoeditor.ui.UIMenu;
import com.sydetro.photoeditor.utils.MediaScanner;
import com.sydetro.touchretouch4.UIMenus.CloneStampToolMenu;
import com.sydetro.touchretouch4.UIMenus.RemovalToolMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The editor: GL renderer and touch target of the native engine, menu switching, image loading,
 * export and sessions. Work for the engine runs on the GL thread, in the order it is queued.
 */
public abstract class PhotoEditorActivity extends Activity implements GLSurfaceView.Renderer, View.OnTouchListener, OnPickImageListener {

    /**
     * Set only by initGLView; runOnGLThread, runGLThread and suspendGLThread dereference it, so
     * they fail before that call.
     */
    private GLSurfaceView m_gl_view;
    /**
     * Written on the GL thread after a frame is drawn and read from other threads; nothing here
     * sets it back to false.
     */
    private volatile boolean m_gl_surface_created;
    /**
     * Starts at 0 and is written only by switchToMenu on the GL thread; getActiveMenu may read it
     * from any thread.
     */
    private volatile int m_active_menu;
    private UIMenu m_tool_menu;
    private volatile boolean m_image_loaded;
    private volatile ImageFileInfo m_image_info;
    /**
     * The decoded, possibly down-sampled bitmap in file orientation; the EXIF rotation is applied
     * only when writing output.
     */
    private volatile Bitmap m_image;

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    // Engine

    private native void nativeInit();
    private native void nativeTouch(TouchEvent[] events);
    private native void nativeSurfaceChanged(int width, int height);
    private native void nativeDrawFrame();
    private native boolean saveSession(String session_dir);
    private static native boolean writeTiff(String path, int[] argb, int width, int height);
    static native void getImageSize(String path, ImageOptions opt);
    native int createTexture(int[] argb, int width, int height);
    native void splitBitmap(int[] textures, int width, int height, int tex_num_width, int tex_num_height, int tex_size, boolean flag);
    protected native void setShaderBinData(String name, byte[] data, int size);
    public native PEAValue doAction(int action, PEAValue param1, PEAValue param2);
    public native void undo();
    public native void redo();
    public native void showOriginal(boolean show);
    public native void setMargins(int left, int top, int right, int bottom);
    public native void setImageMargins(int left, int top, int right, int bottom);
    public native void setNeedsRedraw(boolean redraw);

    /**
     * These overloads fill the missing parameters with empty PEAValues, so the engine always
     * receives two non-null parameters.
     */
    public PEAValue doAction(PEAction action) {
        return doAction(action.getId(), new PEAValue(), new PEAValue());
    }

    public PEAValue doAction(PEAction action, PEAValue param1) {
        return doAction(action.getId(), param1, new PEAValue());
    }

    public PEAValue doAction(PEAction action, PEAValue param1, PEAValue param2) {
        return doAction(action.getId(), param1, param2);
    }

    /**
     * The engine's questions to the UI; empty when there is no answer.
     */
    public PEAValue onAction(int action, PEAValue param1, PEAValue param2) {
        // Subclasses override this to answer; the default empty value means "no answer" for every
        // action.
        return new PEAValue();
    }

    protected int getInterfaceParameter(int id) {
        return 0;
    }

    protected void initLooper() {
        // Binds the engine's callbacks to this activity.
        nativeInit();
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    // GL thread and renderer

    protected void initGLView(GLSurfaceView view) {
        // init() runs again on configuration changes with the same view, which takes one renderer only.
        if (view != m_gl_view) {
            m_gl_view = view;
            view.setEGLContextClientVersion(2);
            view.setPreserveEGLContextOnPause(true);
            view.setRenderer(this);
        }
    }

    public void runOnGLThread(Runnable r) {
        // Queued tasks run one after another in queue order, so a task queued earlier sees the
        // effects of earlier tasks.
        m_gl_view.queueEvent(r);
    }

    public void runGLThread() {
        m_gl_view.onResume();
    }

    public void suspendGLThread() {
        m_gl_view.onPause();
    }

    protected boolean isGLSurfaceCreated() {
        return m_gl_surface_created;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        nativeSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        nativeDrawFrame();
        // Ready once a frame is drawn: the subclass has then finished its own surface set-up.
        m_gl_surface_created = true;
    }

    public DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    // Touch and the engine's callbacks

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // One TouchEvent is made per pointer. Each carries the same masked action, pointer count
        // and event time; for example, a two-finger move gives two events, each with count 2.
        // Coordinates are truncated to whole pixels.
        final TouchEvent[] events = new TouchEvent[e.getPointerCount()];
        for (int i = 0; i < events.length; i++) {
            events[i] = new TouchEvent(e.getPointerId(i), e.getActionMasked(), (int) e.getX(i), (int) e.getY(i), events.length, e.getEventTime());
        }
        // The values are copied out first because this lambda runs later on the GL thread, after
        // onTouch has returned the MotionEvent to the framework.
        runOnGLThread(() -> nativeTouch(events));
        // Returning true consumes every touch, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    public abstract void onStartDrawing();

    public abstract void onFinishDrawing();

    protected void setUndoRedoEnabled(boolean undo_enabled, boolean redo_enabled) {
    }

    protected abstract void showZoomValue(int percent);

    public abstract void showProgress();

    public abstract void hideProgress();

    public abstract void notifyProgress(float percent);

    public abstract void goHome();

    public abstract void onResetParameters();

    protected abstract String getApplicationID();

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    // Menus

    public void switchMenu(final int menu, final boolean apply_changes) {
        runOnGLThread(() -> switchToMenu(menu, apply_changes));
    }

    /**
     * On the GL thread. Menus 3 (object removal and repair) and 4 (clone stamp) get their tool menu.
     */
    protected void switchToMenu(int menu, boolean apply_changes) {
        // Choosing the active menu again does nothing: no changes are applied and no callbacks
        // run.
        final int old_menu = m_active_menu;
        if (menu == old_menu) {
            return;
        }
        // Pending edits are applied while the old menu is still active in the engine.
        if (apply_changes) {
            doAction(PEAction.KApplyChanges);
        }
        // Runs before the engine switches, so the subclass still sees the old menu as active.
        onActiveMenuChanging(old_menu, menu);
        doAction(PEAction.KChooseActiveMenu, new PEAValue(menu));
        m_active_menu = menu;
        if (m_tool_menu != null) {
            // The UI-thread task works on this local copy because the field is cleared right away
            // on the GL thread. It iterates over a copy of the view list because removeMenuView
            // changes that list.
            final UIMenu tool_menu = m_tool_menu;
            runOnUiThread(() -> {
                for (View view : new ArrayList<View>(tool_menu.getMenuViews())) {
                    tool_menu.removeMenuView(view);
                }
                detachMenu(tool_menu);
            });
            m_tool_menu = null;
        }
        // Every concrete editor must be the ui PhotoEditorActivity subclass; otherwise this cast
        // throws on each switch, even to menus that have no tool menu.
        com.sydetro.photoeditor.ui.PhotoEditorActivity editor = (com.sydetro.photoeditor.ui.PhotoEditorActivity) this;
        if (menu == EActiveMenu.KRetouchMenu) {
            m_tool_menu = new RemovalToolMenu(editor, getToolMenuRoot());
        } else if (menu == EActiveMenu.KClonestampMenu) {
            m_tool_menu = new CloneStampToolMenu(editor, getToolMenuRoot());
        }
        // By this point m_active_menu and the new tool menu are both in place.
        onActiveMenuChanged(menu);
    }

    public int getActiveMenu() {
        return m_active_menu;
    }

    public abstract void onActiveMenuChanging(int from_menu, int to_menu);

    public abstract void onActiveMenuChanged(int active_menu);

    protected abstract ViewGroup getToolMenuRoot();

    protected abstract void detachMenu(UIMenu menu);

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    // Images

    /**
     * True when the intent carries an image: SEND's stream or VIEW's data.
     */
    protected boolean processImageFromExtras(Intent intent) {
        Uri uri = null;
        // SEND carries the image as EXTRA_STREAM, VIEW as its data; any other action, or a missing
        // uri, gives false.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            uri = intent.getData();
        }
        if (uri == null) {
            return false;
        }
        ImagePicker.pickImageFromGallery(this, uri, this);
        return true;
    }

    @Override
    protected void onActivityResult(int request_code, int result_code, Intent data) {
        super.onActivityResult(request_code, result_code, data);
        // Cancelled or failed picks are ignored.
        if (result_code == RESULT_OK) {
            if (request_code == ImagePicker.PICK_IMAGE_REQUEST) {
                ImagePicker.pickImageFromGallery(this, data.getData(), this);
            } else if (request_code == ImagePicker.PICK_IMAGE_CAMERA) {
                ImagePicker.pickImageFromCamera(this, data, this);
            }
        }
    }

    /**
     * Decodes the image within the maximum resolution, hands its tiles to the engine and starts a
     * new session in place of the last one.
     */
    protected void processImagePath(final String path, final ImageOptions opt) {
        // The setting is in megapixels; for example, 5 gives a budget of 5,000,000 pixels.
        final long max_pixels = Settings.getMaxResolution(this, Settings.getMaxSupportedResolution()) * 1000000L;
        opt.inSampleSize = 1;
        // Doubles the sample size until the sampled area fits the budget. For a 4000 x 3000 image
        // (12,000,000 px) and 5,000,000: 12M > 5M, so 2; 12M > 20M is false, so decoding gives
        // 2000 x 1500. The long arithmetic keeps large images from overflowing int.
        while ((long) opt.outWidth * opt.outHeight > max_pixels * opt.inSampleSize * opt.inSampleSize) {
            opt.inSampleSize *= 2;
        }
        final Bitmap bmp = decode(path, opt);
        // On a failed decode the previous session is left untouched, because the removal below has
        // not run yet.
        if (bmp == null) {
            onError(new DecodeBitmapException());
            return;
        }
        // The last session's folder is deleted and the next id is made active, so the new image
        // starts with empty undo data.
        int last_session = UndoDataManager.getLastActiveSession(this);
        UndoDataManager.removeSessionDirectory(this, last_session);
        UndoDataManager.setActiveSession(this, last_session + 1);
        // Set before queuing so onImageLoaded finds it and skips decoding again.
        m_image = bmp;
        runOnGLThread(() -> {
            BitmapToTextures.splitImage(this, bmp, opt);
            // The scale tells the engine how much the image was sampled: inSampleSize 2 gives 0.5.
            onImageLoaded(new ImageFileInfo(new File(path).getName(), path, opt, 1.0f / opt.inSampleSize));
        });
    }

    /**
     * Keeps the original size in opt, which the decode would overwrite with the sampled one.
     */
    private static Bitmap decode(String path, ImageOptions opt) {
        // The decode overwrites outWidth and outHeight with the sampled size; the original size is
        // kept so ImageFileInfo can derive scaled sizes from it.
        final int width = opt.outWidth, height = opt.outHeight;
        // opt may still be set for a bounds-only read; clearing this makes decodeFile return
        // pixels.
        opt.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(path, opt);
        opt.outWidth = width;
        opt.outHeight = height;
        return bmp;
    }

    /**
     * Also reached after a session restore, where the image is decoded here. Writes the session
     * thumbnail.
     */
    @Override
    public void onImageLoaded(ImageFileInfo image_info) {
        m_image_info = image_info;
        // After a session restore no bitmap exists yet; the saved options, sample size included,
        // reproduce the same decode.
        if (m_image == null) {
            m_image = decode(image_info.getImagePath(), image_info.options);
        }
        m_image_loaded = m_image != null;
        String path = SystemOperations.getThumbnailPath(this);
        if (path != null && m_image != null) {
            // Fits the longer shown side to 256 pixels; a 2000 x 1500 image gives scale 0.128 and
            // a 256 x 192 thumbnail.
            float scale = 256.0f / Math.max(getImageWidth(), getImageHeight());
            writeImage(new File(path), Math.round(getImageWidth() * scale), Math.round(getImageHeight() * scale), ImageOptions.KPixTypePNG);
        }
    }

    public boolean isImageLoaded() {
        return m_image_loaded;
    }

    public ImageFileInfo getCurrentImageInfo() {
        return m_image_info;
    }

    private boolean isRotated() {
        // True for 90 and 270 degrees, when the shown width and height are swapped.
        return m_image_info.options.rotation % 180 != 0;
    }

    public int getImageWidth() {
        return isRotated() ? m_image_info.getScaledHeight() : m_image_info.getScaledWidth();
    }

    public int getImageHeight() {
        return isRotated() ? m_image_info.getScaledWidth() : m_image_info.getScaledHeight();
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    // Saving and sharing

    public void saveImage(int width, int height, int format) {
        // The millisecond suffix keeps repeated saves of one image from overwriting each other.
        String name = SystemOperations.stripExtension(m_image_info.getImageName()) + "_" + System.currentTimeMillis();
        output(new File(SystemOperations.getSaveFolderPath(this), name + ImageOptions.getExtensionByFormat(format)), width, height, format, null);
    }

    public void saveImage(int width, int height, int format, boolean replace_original) {
        if (replace_original) {
            output(new File(m_image_info.getImagePath()), width, height, format, null);
        } else {
            saveImage(width, height, format);
        }
    }

    public void sendImage(Intent resolved_intent, int width, int height, int format) {
        // There is no time suffix, so each share of the same image with the same format overwrites
        // the previous shared file.
        String name = SystemOperations.stripExtension(m_image_info.getImageName()) + ImageOptions.getExtensionByFormat(format);
        output(new File(SystemOperations.getShareFolderPath(this), name), width, height, format, resolved_intent);
    }

    private void output(final File file, final int width, final int height, final int format, final Intent send) {
        // Rendering runs on the GL thread after any queued engine work; hideProgress is called
        // whether the write succeeds or fails.
        runOnGLThread(() -> {
            if (writeImage(file, width, height, format)) {
                if (send != null) {
                    send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    // startActivity has to run on the UI thread.
                    runOnUiThread(() -> startActivity(send));
                } else {
                    // Only saved files are registered with the media scanner, not shared ones.
                    new MediaScanner(this, file);
                }
                notifyImageSaved();
                onFileSaved();
            } else {
                showStorageMemoryWarning();
            }
            hideProgress();
        });
    }

    /**
     * The image upright at width x height; 401 JPEG at the quality chosen in the export panel,
     * 402 PNG, 403 TIFF through the engine.
     */
    private boolean writeImage(File file, int width, int height, int format) {
        Matrix matrix = new Matrix();
        matrix.postRotate(m_image_info.options.rotation);
        // The scale is applied after the rotation, so each factor divides by the bitmap side that
        // becomes that axis. For a 2000 x 1500 bitmap at 90 degrees and a 750 x 1000 target: 750 /
        // 1500 = 0.5 and 1000 / 2000 = 0.5.
        matrix.postScale((float) width / (isRotated() ? m_image.getHeight() : m_image.getWidth()),
                (float) height / (isRotated() ? m_image.getWidth() : m_image.getHeight()));
        Bitmap bmp = Bitmap.createBitmap(m_image, 0, 0, m_image.getWidth(), m_image.getHeight(), matrix, true);
        if (format == ImageOptions.KPixTypeTIFF) {
            // TIFF needs a full ARGB int copy of the output beside the bitmap itself.
            int[] argb = new int[bmp.getWidth() * bmp.getHeight()];
            bmp.getPixels(argb, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
            return writeTiff(file.getPath(), argb, bmp.getWidth(), bmp.getHeight());
        }
        // The stored index 0, 1 or 2 selects 70, 95 or 100, and defaults to 95; PNG output ignores
        // the quality.
        int quality = new int[] {70, 95, 100}[PreferenceManager.getDefaultSharedPreferences(this).getInt("JPEGQualitySettings", 1)];
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bmp.compress(format == ImageOptions.KPixTypePNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            SystemOperations.e("writeImage " + e);
            return false;
        }
    }

    /**
     * A writable file of its own; copies taken into the cache are not originals.
     */
    public boolean isModifyOriginalEnabled() {
        File file = new File(m_image_info.getImagePath());
        // Both a write permission and a parent other than the app cache folder are required.
        return file.canWrite() && !file.getParent().equals(SystemOperations.getCacheDirectoryPath(this));
    }

    protected void notifyImageSaved() {
    }

    public abstract void onFileSaved();

    protected abstract void showStorageMemoryWarning();

    //------------------------------------------------------------------------------------------------------------------------------------------------------
    // Sessions

    protected boolean shouldShowContinueButton() {
        UndoDataManager.removeEmptySessions(this);
        int session_id = UndoDataManager.getLastActiveSession(this);
        // -1 means there is no session; removing empty sessions first keeps the button from
        // offering a session with nothing to continue.
        return session_id != -1 && new File(UndoDataManager.getSessionsDirectory(this), UndoDataManager.SESSION_DIR + session_id).isDirectory();
    }

    /**
     * The engine writes its undo data into the session folder, the image goes into Settings.
     */
    protected void saveStateToSessionIfImageLoaded() {
        if (isImageLoaded()) {
            int session_id = UndoDataManager.getLastActiveSession(this);
            // The session id is reused here, not advanced; the returned session folder is where
            // the engine writes its undo data.
            saveSession(UndoDataManager.setActiveSession(this, session_id));
            Settings.setSessionImageItem(this, session_id, m_image_info);
            Settings.commit();
        }
    }

    public void removeLastWork() {
        // The folder is removed before the id is reset, since the id is needed to find it.
        UndoDataManager.removeSessionDirectory(this, UndoDataManager.getLastActiveSession(this));
        Settings.setLastSessionId(this, -1);
        Settings.commit();
        m_image_loaded = false;
        m_image_info = null;
        m_image = null;
        // The fields are cleared at once on the calling thread; the engine's history is cleared
        // later on the GL thread, after any work already queued.
        runOnGLThread(HistoryManager::cleanHistory);
    }
}
