/*
 * Lets the user browse image albums in a grid, open an album's images at one of three thumbnail
 * sizes, and hand back one chosen image's file Uri as the activity result; a camera capture can be
 * returned the same way. A ViewSwitcher flips between the album grid and the thumbnails view, and
 * when each switch animation ends, the grid that was hidden is unbound so its drawables are
 * released. The album path and the last clicked image position are written to shared preferences
 * when an image is returned, and read in onCreate to reopen that album. Context menus are overlaid
 * on the root layout on long press and removed on touch down, scrolling or a view switch.
 */
package com.sydetro.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.sydetro.photoeditor.ImageOptions;
import com.sydetro.photoeditor.ImagePicker;
import com.sydetro.photoeditor.OnPickImageListener;
import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;

public class ImagePickerActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Preferences file and keys under which the last album path and image position are kept
     * between launches.
     */
    private final String IMAGE_PICKER_PREFS = "ImagePickerPrefs";
    private final String LAST_ALBUM = "LAST_ALBUM";
    private final String LAST_IMAGE_POS = "LAST_IMAGE_POS";

    private CacheManager m_manager;
    private GridView m_albums_view;
    private GridView m_images_view;
    private TextView m_txt_header;
    private ViewSwitcher m_switcher;
    private ViewGroup m_thumbnails_view;
    private RelativeLayout m_root_view;
    LinearLayout m_group_thumb_sizes;
    private String THUMBNAILS_FOLDER;
    /**
     * Thumbnail size index: 0 is small, 1 medium and 2 big, which shows a ViewPager preview
     * instead of the grid.
     */
    private int m_thumb_size = 1;
    /**
     * Number of context menus added since the last hide, letting hideContextMenu skip the view
     * search when it is zero.
     */
    private int m_context_menus_count;
    private AlbumsAdapter m_albums_adapter;
    private ImagesAdapter m_images_adapter;
    /**
     * Loaded from preferences in onCreate and replaced on each album click; saved again by
     * returnImage.
     */
    private String m_selected_album_path;
    private GalleryAlbum m_selected_album;
    /**
     * Position of the last clicked cell in the images grid; -1 when none was saved.
     */
    private int m_selected_image_position;

    /**
     * One filter instance shared by the album scanner and the albums adapter to decide which files
     * count as images.
     */
    private static final FileFilter m_image_filter = new SupportedImageFilesFilter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        setFonts();

        // Phones are locked to portrait; other device types can rotate and are re-laid out in
        // onConfigurationChanged.
        if (Device.getType(this) == Device.PHONE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Runs before any album or adapter is created below, so GalleryImage already has its
        // thumbnail folder.
        initThumbnailsFolder();

        // Must precede the restore check below, which reads the path loaded here.
        loadSharedPrefs();

        m_root_view = findViewById(R.id.groupMain);
        m_thumbnails_view = findViewById(R.id.viewAlbumThumbnails);
        m_group_thumb_sizes = findViewById(R.id.groupThumbSizes);
        m_switcher = findViewById(R.id.mainSwitcher);
        m_switcher.setAnimateFirstView(false);
        // Created before showAlbumImages or switchToAlbums, both of which pass this manager into
        // the adapters they build.
        m_manager = new CacheManager(this);

        // A saved album path is reopened only if it still exists on disk and holds images; otherwise
        // the album grid is shown.
        if (m_selected_album_path != null && new File(m_selected_album_path).exists()) {
            // Rescans the folder; a null album means it no longer yields an album, and the album
            // grid is shown instead.
            GalleryAlbum album =  GalleryScanner.createAlbum(m_selected_album_path, m_image_filter);
            if (album != null)
                showAlbumImages(album);
            else
                switchToAlbums();
            // Stored even when null, so a failed restore leaves no stale album selected.
            m_selected_album = album;
        } else
            switchToAlbums();

        initOnClickListeners();
    }


    /**
     * Thumbnails are kept in the app's private files directory, and the path is handed to
     * GalleryImage statically.
     */
    private void initThumbnailsFolder() {
        THUMBNAILS_FOLDER = getFilesDir().getAbsolutePath();
        GalleryImage.setThumbsFolderPath(THUMBNAILS_FOLDER);
    }

    /**
     * The header view is looked up on first use and cached.
     */
    private void setHeader(String header) {
        if (m_txt_header == null)
            m_txt_header = findViewById(R.id.txtHeader);
        m_txt_header.setText(header);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Each grid is detached, its thumb size recomputed for the new screen size, its column
        // width reset and the adapter reattached, so cells are rebuilt at the new width.
        super.onConfigurationChanged(newConfig);
        if (m_albums_adapter != null) {
            m_albums_view.setAdapter(null);
            m_albums_adapter.measureThumbSize();
            m_albums_view.setColumnWidth(m_albums_adapter.getThumbMaxWidth());
            m_albums_view.setAdapter(m_albums_adapter);
        }
        if (m_images_adapter != null) {
            m_images_view.setAdapter(null);
            m_images_adapter.measureThumbSize();
            m_images_view.setColumnWidth(m_images_adapter.getThumbMaxWidth());
            m_images_view.setAdapter(m_images_adapter);
        }

        DisplayMetrics m = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(m);
        int width = m.widthPixels;
        // Takes the shorter screen side, e.g. 1920 by 1080 gives 1080, so the size buttons keep
        // the same width in either orientation.
        if (width > m.heightPixels) width = m.heightPixels;

        if (Device.getType(this) == Device.PHABLET) {
            m_group_thumb_sizes.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    /**
     * Does nothing when the size is unchanged. Otherwise it keeps the first visible grid position,
     * unbinds the grid and applies the new size before reading the column width, since that width
     * depends on the size.
     */
    public void setImagesThumbSize(int thumb_size) {
        if (m_thumb_size != thumb_size) {
            m_thumb_size = thumb_size;
            selectButton(thumb_size);
            hideContextMenu();

            int position = m_images_view.getFirstVisiblePosition();

            unbindImages();

            m_images_adapter.setThumbSize(thumb_size);
            m_images_view.setColumnWidth(m_images_adapter.getThumbMaxWidth());

            if (m_thumb_size == 2) {
                // Size 2 shows the pager at the grid's former first visible position instead of
                // reattaching the grid.
                switchOnPreviewMode(position);
            } else {
                ViewPager pager = findViewById(R.id.pagerThumbsPreview);
                // Leaving preview mode: the pager's current page becomes the grid position, so the
                // same image stays in view.
                if (pager.getVisibility() == View.VISIBLE) {
                    position = pager.getCurrentItem();
                }
                pager.setVisibility(View.GONE);
                // Called before the adapter is reattached, as unbindImages released the adapter's
                // resources just above.
                m_images_adapter.runThread();
                m_images_view.setAdapter(m_images_adapter);
                m_images_view.setSelection(position);
            }
        }
    }

    /**
     * Iterates the direct children of a group; the count is read once when the iterator is made,
     * and removal throws.
     */
    private Iterable<View> children(final ViewGroup group) {
        return new Iterable<View>() {
            @Override
            public Iterator<View> iterator() {
                return new Iterator<View>() {
                    private int i = 0;
                    final int count = group.getChildCount();
                    @Override
                    public boolean hasNext() {
                        return i < count;
                    }

                    @Override
                    public View next() {
                        return group.getChildAt(i++);
                    }

                    @Override
                    public void remove() {
                        throw new RuntimeException("Removing children does not allowed.");
                    }
                };
            }
        };
    }


    /**
     * Releases the images adapter, resets every ImageView it created to NO_IMAGE through the cache
     * manager, forgets those views and detaches the grid. The view check stands for both, since
     * the grid and its adapter are created together.
     */
    private void unbindImages() {
        if (m_images_view != null) {
            m_images_adapter.releaseResources();
            for (View v : m_images_adapter.getCreatedViews()) {
                m_manager.setImageDrawable((ImageView)v, CommonAdapter.NO_IMAGE);
            }
            m_images_adapter.getCreatedViews().clear();
            m_images_view.setAdapter(null);
        }
    }

    /**
     * Same as unbindImages for the album grid, except that only each cell's first image view is
     * reset and releaseResources gets false, whereas finish passes true.
     */
    private void unbindAlbums() {
        if (m_albums_view != null) {
            m_albums_adapter.releaseResources(false);
            for (View v : m_albums_adapter.getCreatedViews()) {
                m_manager.setImageDrawable((ImageView) v.findViewById(R.id.albumFirstImage), CommonAdapter.NO_IMAGE);
            }
            m_albums_adapter.getCreatedViews().clear();
            m_albums_view.setAdapter(null);
        }
    }

    /**
     * Wraps the images adapter in a pager adapter and jumps to the position without a scroll
     * animation.
     */
    public void switchOnPreviewMode(int position) {
        ViewPager pager = findViewById(R.id.pagerThumbsPreview);
        pager.setVisibility(View.VISIBLE);

        pager.setAdapter(new PreviewWrapperAdapter(this, m_images_adapter));
        pager.setCurrentItem(position, false);
    }

    private void initAlbumsView(GridView view_albums, CacheManager manager) {
        m_albums_adapter = new AlbumsAdapter(this, manager, view_albums, THUMBNAILS_FOLDER, m_image_filter);
        view_albums.setColumnWidth(m_albums_adapter.getThumbMaxWidth());
        // NO_STRETCH keeps columns at exactly the adapter's measured thumbnail width.
        view_albums.setStretchMode(GridView.NO_STRETCH);
        view_albums.setOnItemClickListener(this);
        view_albums.setAdapter(m_albums_adapter);
    }

    private void initImagesView(GridView view_images, CacheManager manager, GalleryAlbum album) {
        if (view_images == null)
            view_images = findViewById(R.id.gridviewImages);
        // A single or double tap returns the tapped image from a new thread; a long press opens
        // the context menu. onDown hides any open menu, so each new touch first clears the
        // previous one.
        m_images_adapter = new ImagesAdapter(this, manager, album) {
            @Override
            public boolean onSingleTap(View v, final int position, MotionEvent e) {
                new Thread() {
                    @Override
                    public void run() {
                        returnImage(Uri.fromFile(getAlbum().getImageFile(position)));
                    }
                }.start();
                return super.onSingleTap(v, position, e);
            }

            @Override
            public boolean onDoubleTap(View v, final int position, MotionEvent e) {
                new Thread() {
                    @Override
                    public void run() {
                        returnImage(Uri.fromFile(getAlbum().getImageFile(position)));
                    }
                }.start();
                return super.onDoubleTap(v, position, e);
            }

            @Override
            public void onLongPress(View v, int position, MotionEvent e) {
                showContextMenu(v);
                super.onLongPress(v, position, e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                hideContextMenu();
                return super.onDown(e);
            }
        };

        // The size is set before getThumbMaxWidth is read below, since the column width depends on
        // it.
        m_images_adapter.setThumbSize(m_thumb_size);
        selectButton(m_thumb_size);
        view_images.setColumnWidth(m_images_adapter.getThumbMaxWidth());
        view_images.setAdapter(m_images_adapter);
        view_images.setOnItemClickListener(this);
        view_images.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll that starts moving closes the context menu.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    hideContextMenu();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void setFonts() {
        ViewGroup root = findViewById(android.R.id.content);
        // The condensed font goes to the whole hierarchy first; the header is set afterwards so
        // its own font is not overwritten.
        Fonts.applyFontToViewHierarchy(root, Fonts.get(this, "fonts/RobotoCondensed-Regular.ttf"));
        TextView header = findViewById(R.id.txtHeader);
        header.setTypeface(Fonts.get(this, "fonts/DaxlinePro-Light.otf"));
    }

    private void initOnClickListeners() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnCamera).setOnClickListener(this);
        findViewById(R.id.btnBigThumbs).setOnClickListener(this);
        findViewById(R.id.btnMediumThumbs).setOnClickListener(this);
        findViewById(R.id.btnSmallThumbs).setOnClickListener(this);
    }


    private void loadSharedPrefs() {
        SharedPreferences prefs = getSharedPreferences(IMAGE_PICKER_PREFS, MODE_PRIVATE);
        String path = prefs.getString(LAST_ALBUM, null);
        // A missing path yields null and a missing position yields -1.
        int position = prefs.getInt(LAST_IMAGE_POS, -1);
        m_selected_album_path = path;
        m_selected_image_position = position;
    }

    private void setSharedPrefs(String album_path, int image_position) {
        SharedPreferences prefs = getSharedPreferences(IMAGE_PICKER_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor prefs_editor = prefs.edit();
        prefs_editor.putString(LAST_ALBUM, album_path);
        prefs_editor.putInt(LAST_IMAGE_POS, image_position);
        // commit writes synchronously, so the values are stored before returnImage goes on to
        // finish.
        prefs_editor.commit();
    }

    @Override
    public void onBackPressed() {
        // Back steps from the images view to the albums and only leaves the activity from the
        // albums.
        if (isCurrentView(m_albums_view)) {
            super.onBackPressed();
        } else {
            switchToAlbums();
        }
    }

    /**
     * Creates the album grid on first use. When it is not already showing, it reattaches the
     * adapter that unbindAlbums detached, animates across and, once the animation ends, unbinds
     * the images grid. Camera is shown, while Cancel and the size buttons are hidden.
     */
    public void switchToAlbums() {
        if (m_albums_view == null) {
            m_albums_view = findViewById(R.id.gridviewAlbums);
            initAlbumsView(m_albums_view, m_manager);
        }
        if (!isCurrentView(m_albums_view)) {
            setHeader("Albums");
            hideContextMenu();
            m_albums_view.setAdapter(m_albums_adapter);
            showNext(R.anim.show_editor, R.anim.hide_main_menu, new ImagePickerActivity.BaseAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    unbindImages();
                }
            });
            findViewById(R.id.btnCamera).setVisibility(View.VISIBLE);
            findViewById(R.id.btnCancel).setVisibility(View.INVISIBLE);
            findViewById(R.id.groupThumbSizes).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Mirror of switchToAlbums: in size 2 the pager opens at the first image, otherwise the grid
     * adapter is reattached. The album grid is unbound once the animation ends and the button
     * visibility is swapped.
     */
    public void switchToImages() {
        if (!isCurrentView(m_thumbnails_view)) {
            if (m_thumb_size == 2) {
                switchOnPreviewMode(0);
            } else {
                m_images_view.setAdapter(m_images_adapter);
            }
            showNext(R.anim.show_main_menu, R.anim.hide_editor, new BaseAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    unbindAlbums();
                }
            });
            findViewById(R.id.btnCamera).setVisibility(View.INVISIBLE);
            findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
            findViewById(R.id.groupThumbSizes).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener is set on the incoming animation, so its onAnimationEnd fires once the new view
     * is fully shown.
     */
    private void showNext(int anim_in, int anim_out, Animation.AnimationListener listener) {
        Animation in = AnimationUtils.loadAnimation(this, anim_in);
        Animation out = AnimationUtils.loadAnimation(this, anim_out);
        in.setAnimationListener(listener);
        m_switcher.setInAnimation(in);
        m_switcher.setOutAnimation(out);
        m_switcher.showNext();
    }

    public boolean isCurrentView(View v) {
        return m_switcher.getCurrentView() == v;
    }

    /**
     * The first call builds the images grid and adapter. Later calls swap the album with the
     * adapter detached so the grid rebuilds, and stop the albums adapter's thread before switching
     * views.
     */
    public void showAlbumImages(GalleryAlbum album) {
        setHeader(album.getName());
        if (m_images_view == null) {
            m_images_view = findViewById(R.id.gridviewImages);
            initImagesView(m_images_view, m_manager, album);
        } else {
            m_images_view.setAdapter(null);
            m_images_adapter.setAlbum(album);
            m_images_view.setAdapter(m_images_adapter);

            m_albums_adapter.stopThread();
        }
        switchToImages();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBack) {
            // Same rule as onBackPressed, except that from the albums this finishes the activity.
            if (isCurrentView(m_albums_view)) {
                finish();
            } else {
                switchToAlbums();
            }
        } else if (id == R.id.btnCancel) {
            finish();
        } else if (id == R.id.btnSmallThumbs) {
            setImagesThumbSize(0);
        } else if (id == R.id.btnMediumThumbs) {
            setImagesThumbSize(1);
        } else if (id == R.id.btnBigThumbs) {
            setImagesThumbSize(2);
        } else if (id == R.id.btnCamera) {
            // The camera result arrives in onActivityResult.
            ImagePicker.startPickFromCamera(this, new OnPickImageListener.SimplePickImageListener());
        }
    }

    /**
     * Marks exactly the button for sizes 0 to 2; any other value leaves all three unselected.
     */
    public void selectButton(int th_size) {
        View v = findViewById(R.id.btnSmallThumbs);
        v.setSelected(th_size == 0);
        v = findViewById(R.id.btnMediumThumbs);
        v.setSelected(th_size == 1);
        v = findViewById(R.id.btnBigThumbs);
        v.setSelected(th_size == 2);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // An album click records the album and opens it, with a toast showing its path.
        if (parent == m_albums_view) {
            AlbumsAdapter adapter = (AlbumsAdapter) parent.getAdapter();
            GalleryAlbum album = adapter.getAlbum(position);
            m_selected_album_path = album.getPath();
            m_selected_album = album;
            showAlbumImages(album);
            Toast.makeText(this, m_selected_album_path, Toast.LENGTH_SHORT).show();
        } else if (parent == m_images_view) {
            // An image click only records the position that returnImage saves; returning the image
            // is done by the adapter's tap callbacks.
            m_selected_image_position = position;
        }
    }

    /**
     * Centres the menu horizontally over the pressed view and vertically on its top edge, clamped
     * to the screen's left and right. For a view spanning 100 to 300 with a 240-wide menu, left is
     * 200 - 120 = 80; for one spanning 900 to 1060 on a 1080-wide screen, left 860 + 240 = 1100
     * overflows and is moved back to 840.
     */
    public void showContextMenu(View v) {
        hideContextMenu();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screen_w = dm.widthPixels;

        Rect view_rect = new Rect();
        v.getGlobalVisibleRect(view_rect);
        LayoutInflater inflater = getLayoutInflater();
        View context_menu = inflater.inflate(R.layout.view_picker_context_menu, m_root_view, false);

        // Unspecified width and height give the menu's natural size before placement.
        context_menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int menu_w = context_menu.getMeasuredWidth();
        int menu_h = context_menu.getMeasuredHeight();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(context_menu.getLayoutParams());
        // Alignment to the parent's top left makes the margins act as absolute offsets inside the
        // root layout.
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.leftMargin = Math.max(0, (view_rect.left + view_rect.right)/2 - menu_w/2);
        params.topMargin = view_rect.top - menu_h/2;
        if (params.leftMargin + menu_w > screen_w) {
            params.leftMargin += screen_w - (params.leftMargin + menu_w);
        }

        context_menu.setLayoutParams(params);
        m_root_view.addView(context_menu);
        m_context_menus_count++;
    }

    /**
     * findViewById returns one match at a time, so the loop keeps removing views with the menu id
     * until none remain.
     */
    public void hideContextMenu() {
        if (m_context_menus_count < 1)
            return;
        View v;
        while ((v = m_root_view.findViewById(R.id.viewContextMenu)) != null)
            m_root_view.removeView(v);
        m_context_menus_count = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only a successful camera capture is handled; any other result is ignored.
        if (requestCode == ImagePicker.PICK_IMAGE_CAMERA && resultCode == RESULT_OK) {
            Thread pick_from_camera = new Thread() {
                @Override
                public void run() {
                    // Gives this background thread a Looper, which code run on it needs in order
                    // to create Handlers.
                    Looper.prepare();
                    ImagePicker.pickImageFromCamera(ImagePickerActivity.this, data, new OnPickImageListener.SimplePickImageListener() {
                        @Override
                        public void onImagePicked(String path, ImageOptions options) {
                            // Returns the captured file through the same path as a picked gallery
                            // image.
                            returnImage(Uri.fromFile(new File(path)));
                        }

                        public void onError(String error) {
                            SystemOperations.d(error);
                        }
                    });
                }
            };
            pick_from_camera.start();
        }
    }

    @Override
    public void finish() {
        // Both adapters are released and the cache cleared before the activity closes, covering
        // the Back, Cancel and returnImage exits alike.
        if (m_albums_adapter != null)
            m_albums_adapter.releaseResources(true);
        if (m_images_adapter != null)
            m_images_adapter.releaseResources();
        m_manager.clearCache();
        super.finish();
    }

    public void returnImage(Uri image) {
        // Saves the current album and image position so the next launch reopens that album.
        setSharedPrefs(m_selected_album_path, m_selected_image_position);
        Intent result = new Intent("com.example.RESULT_ACTION", image);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * No-op listener, so callers override only the callbacks they need, here onAnimationEnd.
     */
    private static class BaseAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
