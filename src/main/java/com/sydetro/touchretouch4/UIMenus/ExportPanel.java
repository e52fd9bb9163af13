/*
 * Builds and drives the export panel, in which the user picks a target app from a paged list, then
 * chooses image format, output size and JPEG quality before the edited image is saved or sent. The
 * init method reads the image's size and type from the hosting PhotoEditorActivity, builds the
 * size and quality option rows and wires three segmented controls whose listeners keep the
 * exported width, height and format fields up to date. When the save-settings checkbox is on, the
 * choices are read back from default shared preferences at init and written again by
 * saveExportSettings when the panel hides. onClickPageItem passes the current width, height and
 * format to the activity's save or send call. Layout is mirrored for right-to-left locales and
 * adjusted for narrow multi-window screens.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydetro.photoeditor.ImageFileInfo;
import com.sydetro.photoeditor.ImageOptions;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.CustomViews.AnimatedExpandableView;
import com.sydetro.touchretouch4.CustomViews.ResizeHeightAnimation;
import com.sydetro.touchretouch4.CustomViews.SegmentedControl;
import com.sydetro.touchretouch4.CustomViews.ViewPageController;
import com.sydetro.touchretouch4.R;
import com.sydetro.touchretouch4.Size;
import com.sydetro.touchretouch4.TR4Dialog;

import java.util.Locale;

public class ExportPanel extends MenuPanel implements View.OnClickListener, ExportWithAdapter.OnClickPageItemListener {

    /**
     * Keys in the default shared preferences: format and size are stored as the int constants
     * below, quality as a segment index, and the last key as the checkbox state.
     */
    public final static String PREF_IMG_FORMAT_SETTINGS = "ImageFormatSettings";
    public final static String PREF_JPEG_QUALITY_SETTINGS = "JPEGQualitySettings";
    public final static String PREF_IMG_SIZE_SETTINGS = "ImageSizeSettings";
    public final static String PREF_SAVE_CURRENT_SETTINGS = "SaveCurrentSettings";
    /**
     * Animation length in milliseconds for expanding and collapsing the settings area.
     */
    private final static int DURATION = 400;
    /**
     * Indexes of the quality segments, matching the order of m_JPEG_quality.
     */
    public static final int JPEG_QUALITY_Medium = 0;
    public static final int JPEG_QUALITY_HIGH = 1;
    public static final int JPEG_QUALITY_MAX = 2;
    /**
     * Size constants stored in preferences; they name a size label, not a segment position,
     * because the number of segments depends on the image (see selectSize).
     */
    public static final int SMALL = 0;
    public static final int MEDIUM = 1;
    public static final int LARGE = 2;
    public static final int ORIGINAL = 3;
    /**
     * Format indexes, shared by FORMAT_NAMES, FORMATS and the format segmented control.
     */
    public static final int JPEG = 0;
    public static final int PNG = 1;
    public static final int TIFF = 2;
    public static final String[] FORMAT_NAMES = {
            "JPEG",
            "PNG",
            "TIFF"
    };

    /**
     * ImageOptions pixel types in the same order as FORMAT_NAMES, so a segment index maps straight
     * to the format passed to the save and send calls.
     */
    public static final int[] FORMATS = {
            ImageOptions.KPixTypeJPG,
            ImageOptions.KPixTypePNG,
            ImageOptions.KPixTypeTIFF
    };

    private ViewPageController m_page_controller;
    /**
     * Segment labels for the size control; shortened in init to as many entries as m_resolutions
     * holds.
     */
    private String[] m_image_size;
    private String[] m_JPEG_quality;
    /**
     * Heights used for the settings area: header only when closed, full height with the quality
     * block for JPEG, and the collapsed height used for PNG and TIFF.
     */
    protected int m_header_height, m_settings_collapsed_height, m_settings_height;
    /**
     * Values handed to the activity on export; the format holds an ImageOptions pixel type, not a
     * segment index.
     */
    protected int m_exported_image_width, m_exported_image_height, m_exported_image_format;
    /**
     * Resolution strings for the current image, read from the end for segment order: segment index
     * i uses entry length - 1 - i, so entry 0 belongs to the last segment (Original).
     */
    private String[] m_resolutions;
    protected View m_size_block, m_format_block, m_quality_block;
    private LinearLayout m_size_container, m_quality_container;
    private SegmentedControl m_formats, m_size, m_quality;
    private AnimatedExpandableView m_export_settings;
    private View m_settings_header;
    private View m_img_type, m_img_res;
    private CheckBox m_check_box;

    public ExportPanel(UIMenu tool_menu) {
        super(tool_menu);
    }

    /**
     * A separate layout is used in multi-window mode, which only exists from API 24.
     */
    protected int getLayoutId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && m_context.isInMultiWindowMode()) {
            return R.layout.view_export_panel_quick_mw;
        }
        return R.layout.view_export_panel_quick;
    }

    /**
     * Must run before any listener fires: the fields set here are read by the click handlers and
     * by saveExportSettings.
     */
    protected void init(Bundle params) {
        final PhotoEditorActivity context = (PhotoEditorActivity)m_tool_menu.getContext();
        final ImageFileInfo info = context.getCurrentImageInfo();

        final int w = context.getImageWidth();
        final int h = context.getImageHeight();

        // The export starts at the full image size and the file's own type until a stored or user
        // choice replaces them.
        m_exported_image_width = w;
        m_exported_image_height = h;
        m_exported_image_format = info.getType();

        final ExportWithAdapter export_adapter = ExportPanelAdapters.getExportWithAdapter(context, this);
        ViewPager export_with = (ViewPager)findViewById(R.id.pagerExportWith);
        export_with.setAdapter(export_adapter);

        // Keeps the page-indicator dots in step with the pager when the user swipes.
        export_with.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                m_page_controller.selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        m_page_controller = (ViewPageController)findViewById(R.id.pageController);
        m_page_controller.setDrawable(R.drawable.circle_export_selector);
        m_page_controller.setBubbleMargins(7);
        m_page_controller.setBubbleSize(10);
        m_page_controller.setPagesCount(export_adapter.getCount(), null);

        // A single page needs no indicator, so it is hidden but still takes its space.
        if (export_adapter.getCount() == 1) {
            m_page_controller.setVisibility(View.INVISIBLE);
        }

        new ExportPanelAdapters();

        m_resolutions = ExportPanelAdapters.getResolutionList(m_exported_image_width, m_exported_image_height);

        m_image_size = new String[] {
                context.getResources().getString(R.string.ios_small_5e1f0db),
                context.getResources().getString(R.string.ios_medium_size_bf90546),
                context.getResources().getString(R.string.ios_large_2af7965),
                context.getResources().getString(R.string.ios_original_4dea152)
        };

        // At most four sizes are offered: the first three entries and the last one are kept. With
        // six entries r0..r5 the list becomes r0, r1, r2, r5.
        if (m_resolutions.length > 4) {
            final String[] temp = m_resolutions;
            m_resolutions = new String[4];
            for (int i = 0; i < m_resolutions.length - 1; i++) {
                m_resolutions[i] = temp[i];
            }
            m_resolutions[m_resolutions.length - 1] = temp[temp.length - 1];
        }

        // Fewer resolutions mean fewer labels, always ending with Original; four entries keep all
        // four labels from above.
        if (m_resolutions.length == 1) {
            m_image_size = new String[] {
                    context.getResources().getString(R.string.ios_original_4dea152)
            };
        } else if (m_resolutions.length == 2) {
            m_image_size = new String[] {
                    context.getResources().getString(R.string.ios_small_5e1f0db),
                    context.getResources().getString(R.string.ios_original_4dea152)
            };
        } else if (m_resolutions.length == 3) {
            m_image_size = new String[] {
                    context.getResources().getString(R.string.ios_small_5e1f0db),
                    context.getResources().getString(R.string.ios_medium_size_bf90546),
                    context.getResources().getString(R.string.ios_original_4dea152)
            };
        }

        m_JPEG_quality = new String[] {
                context.getResources().getString(R.string.ios_medium_quality_1c3b2ad) + "-70",
                context.getResources().getString(R.string.ios_high_fd83dc7) + "-95",
                context.getResources().getString(R.string.ios_max_d8b9b79) + "-100"
        };

        // For a Russian default locale the max label loses its numeric suffix.
        String language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase("ru")) {
            m_JPEG_quality[JPEG_QUALITY_MAX] = context.getResources().getString(R.string.ios_max_d8b9b79);
        }

        m_size_container = (LinearLayout)findViewById(R.id.sizeContainer);
        // Labels are added in reverse so that child i of the size row sits under size segment i
        // and shows m_resolutions[length - 1 - i].
        for (int i = 0; i < m_resolutions.length; i++) {
            m_size_container.addView(addTextView(m_resolutions[m_resolutions.length - 1 - i]), i);
        }

        String[] quality = {"2Mb", "5Mb", "7Mb"};
        m_quality_container = (LinearLayout)findViewById(R.id.qualityContainer);
        for (int i = 0; i < quality.length; i++) {
            m_quality_container.addView(addTextView(quality[i]));
        }

        // The quality row is created and selected like the size row but stays hidden.
        m_quality_container.setVisibility(View.GONE);

        m_size_block = findViewById(R.id.sizeBlock);
        m_format_block = findViewById(R.id.formatBlock);
        m_quality_block = findViewById(R.id.qualityBlock);
        m_export_settings = (AnimatedExpandableView)findViewById(R.id.exportSettings);
        m_settings_header = findViewById(R.id.settingsHeader);
        m_settings_header.setOnClickListener(this);
        m_img_type = findViewById(R.id.imgType);
        m_img_res = findViewById(R.id.imgRes);

        m_check_box = (CheckBox)findViewById(R.id.saveSettings);
        // The checkbox state is stored as soon as it changes. The format, size and quality values
        // are stored in saveExportSettings; the quality also on each export, for the editor to read.
        m_check_box.setChecked(getBPreferences(PREF_SAVE_CURRENT_SETTINGS));
        m_check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setBPreferences(PREF_SAVE_CURRENT_SETTINGS,isChecked);
            }
        });
        // Both settings heights include the header, so the closed state is just the header height.
        m_header_height = (int)context.getResources().getDimension(R.dimen.export_panel_header_quick_height);
        m_settings_height = (int)context.getResources().getDimension(R.dimen.export_panel_settings_height) + m_header_height;
        m_settings_collapsed_height = (int)context.getResources().getDimension(R.dimen.export_panel_settings_height_collapse) + m_header_height;

        // In multi-window mode the header height is replaced after the two settings heights were
        // computed, so those still include the non-multi-window header dimension.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && m_context.isInMultiWindowMode()) {
            m_header_height = (int)m_context.getResources().getDimension(R.dimen.menu_top_panel_height_quick);
        }

        m_formats = (SegmentedControl)findViewById(R.id.segmentedFormats);
        m_formats.initButtons(FORMAT_NAMES);
        // m_quality is assigned further down; this listener reads it only on a click, which comes
        // after init has finished.
        m_formats.setOnSegmentedButtonClickListener(new SegmentedControl.OnSegmentedButtonClickListener() {
            @Override
            public void onSegmentedButtonClickListener(View v, int index) {
                m_exported_image_format = FORMATS[index];

                // PNG and TIFF have no quality option, so the settings area shrinks and the
                // quality block closes to 0; JPEG reopens it to the current height of the size
                // block and shows the quality label in place of the format name.
                if (index > 0) {
                    resizeExportSettings(m_settings_collapsed_height, 0);
                    ((TextView)m_img_type).setText(FORMAT_NAMES[index]);
                } else {
                    resizeExportSettings(m_settings_height, findViewById(R.id.sizeBlock).getHeight());
                    ((TextView)m_img_type).setText(m_JPEG_quality[(m_quality.getSelected())]);
                }
            }
        });

        // Restores the stored format. The quality label is read from preferences here because
        // m_quality is not yet created.
        if (m_check_box.isChecked()) {
            int result = getIPreferences(PREF_IMG_FORMAT_SETTINGS, JPEG);
            m_exported_image_format = FORMATS[result];
            m_formats.setSelected(result);
            if (result != JPEG) {
                // A zero duration hides the quality block at once for a stored non-JPEG format.
                resizeQualityBlock(0, 0);
                ((TextView)m_img_type).setText(FORMAT_NAMES[result]);
            } else {
                ((TextView)m_img_type).setText(m_JPEG_quality[getIPreferences(PREF_JPEG_QUALITY_SETTINGS, JPEG_QUALITY_HIGH)]);
            }
        } else {
            // Without stored settings the image file's own type picks the format; PNG and TIFF
            // close the quality block over 400 milliseconds.
            if (m_exported_image_format == ImageOptions.KPixTypeTIFF) {
                m_formats.setSelected(TIFF);
                resizeQualityBlock(0, 400);
            } else if (m_exported_image_format == ImageOptions.KPixTypePNG) {
                m_formats.setSelected(PNG);
                resizeQualityBlock(0, 400);
            } else {
                m_formats.setSelected(JPEG);
            }
            ((TextView)m_img_type).setText(m_formats.getSelected() != JPEG ? FORMAT_NAMES[m_formats.getSelected()] : m_JPEG_quality[JPEG_QUALITY_HIGH]);
        }

        m_size = (SegmentedControl)findViewById(R.id.segmentedSize);
        m_size.initButtons(m_image_size);
        m_size.setOnSegmentedButtonClickListener(new SegmentedControl.OnSegmentedButtonClickListener() {
            @Override
            public void onSegmentedButtonClickListener(View v, int index) {
                // Marks the matching label in the size row and converts the shown resolution
                // string back to width and height for the export.
                selectOptionsBarItem(m_size_container, index);
                ((TextView)m_img_res).setText(m_resolutions[m_resolutions.length - 1 - index]);
                final Size size = ExportPanelAdapters.parseResolutionString(m_resolutions[m_resolutions.length - 1 - index]);
                m_exported_image_width = size.width;
                m_exported_image_height = size.height;
            }
        });

        // The stored constant is turned into a segment position before use. Example: stored
        // ORIGINAL on an image with labels Small and Original gives position 1, which reads
        // m_resolutions[0].
        if (m_check_box.isChecked()) {
            int result = getIPreferences(PREF_IMG_SIZE_SETTINGS, ORIGINAL);
            m_size.setSelected(selectSize(result));
            selectOptionsBarItem(m_size_container,selectSize(result));
            ((TextView)m_img_res).setText(m_resolutions[m_resolutions.length - 1 - selectSize(result)]);
            final Size size = ExportPanelAdapters.parseResolutionString(m_resolutions[m_resolutions.length - 1 - selectSize(result)]);
            m_exported_image_width = size.width;
            m_exported_image_height = size.height;
        } else {
            // The default selection is the last segment, Original, which pairs with
            // m_resolutions[0]; the exported size already equals the image size set above, so no
            // parsing is needed.
            m_size.setSelected(m_image_size.length - 1);
            selectOptionsBarItem(m_size_container, m_image_size.length - 1);
            ((TextView)m_img_res).setText(m_resolutions[0]);
        }

        m_quality = (SegmentedControl)findViewById(R.id.segmentedQuality);
        m_quality.initButtons(m_JPEG_quality);
        m_quality.setOnSegmentedButtonClickListener(new SegmentedControl.OnSegmentedButtonClickListener() {
            @Override
            public void onSegmentedButtonClickListener(View v, int index) {
                selectOptionsBarItem(m_quality_container, index);
                ((TextView)m_img_type).setText(m_JPEG_quality[index]);
            }
        });

        // The stored value is a segment index, used as is; the default is High.
        if (m_check_box.isChecked()) {
            int result = getIPreferences(PREF_JPEG_QUALITY_SETTINGS, JPEG_QUALITY_HIGH);
            m_quality.setSelected(result);
            selectOptionsBarItem(m_quality_container, result);
        } else {
            m_quality.setSelected(JPEG_QUALITY_HIGH);
            selectOptionsBarItem(m_quality_container, JPEG_QUALITY_HIGH);
        }

        // The touch panel is the overlay shown while the settings are open; a tap on it closes
        // them.
        setOnClickListener(R.id.btnCancel, this);
        setOnClickListener(R.id.exportTouchPanel, this);
        setOnClickListener(R.id.exportSettingsContainer, this);

        DisplayMetrics m = m_context.getDisplayMetrics();
        // Smallest screen width in dp. Example: 1080 by 1920 pixels at density 3 gives 360, which
        // is below the 380 limit.
        final int swdp = (int)(Math.min(m.widthPixels, m.heightPixels) / m.density);

        // Narrow multi-window screens that are not tablets drop the bottom margins and hide
        // the settings panel entirely.
        if (swdp < 380 && Device.getRealType(m_context) != Device.TABLET && Device.isInMultiWindowMode(m_context)) {
            ((FrameLayout.LayoutParams)((View)m_page_controller.getParent()).getLayoutParams()).bottomMargin = 0;
            ((FrameLayout.LayoutParams)((View)m_img_type.getParent()).getLayoutParams()).bottomMargin = 0;
            m_export_settings.setVisibility(View.GONE);
        }

        // For right-to-left the checkbox box is moved to the right side as a compound drawable
        // with 22 dp of padding.
        if (Device.isInRightToLeftMode(m_context)) {
            m_check_box.setButtonDrawable(null);
            m_check_box.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox_quick, 0);
            final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    22, m_context.getResources().getDisplayMetrics());
            m_check_box.setCompoundDrawablePadding(padding);

            if (Device.getRealType(m_context) == Device.TABLET && !Device.isInMultiWindowMode(m_context)) {
                // On a full-screen tablet each option block shows its two children in reverse
                // order, and the header title and icon swap sides.
                swapTwoChildViews((LinearLayout) m_size_block);
                swapTwoChildViews((LinearLayout) m_format_block);
                swapTwoChildViews((LinearLayout) m_quality_block);
                final ViewGroup header = (ViewGroup) findViewById(R.id.settingsHeaderBody);
                final View title = header.getChildAt(0);
                final View icon = header.getChildAt(1);

                final FrameLayout.LayoutParams title_lp = (FrameLayout.LayoutParams) title.getLayoutParams();
                final FrameLayout.LayoutParams icon_lp = (FrameLayout.LayoutParams) icon.getLayoutParams();

                // The title's left padding is moved to its right side to mirror the spacing.
                title.setPadding(0, 0, title.getPaddingLeft(), 0);
                title_lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                title.setLayoutParams(title_lp);

                // The icon's right margin becomes its left margin.
                icon_lp.setMargins(icon_lp.rightMargin, 0, 0, 0);
                icon_lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                icon.setLayoutParams(icon_lp);
            }

            // The arrow is flipped everywhere except on a tablet outside multi-window, where
            // the blocks are swapped instead.
            if (Device.getRealType(m_context) != Device.TABLET || Device.isInMultiWindowMode(m_context)) {
                findViewById(R.id.arrowRight).setVisibility(View.INVISIBLE);
                findViewById(R.id.arrowLeft).setVisibility(View.VISIBLE);
            }

            // Only portrait multi-window right-aligns the checkbox text.
            if (Device.getOrientation(m_context) == Configuration.ORIENTATION_PORTRAIT
                    && Device.isInMultiWindowMode(m_context)) {
                m_check_box.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }
    }

    @Override
    protected void onInitComplete(boolean config_changed) {
        super.onInitComplete(config_changed);

        // Cyrillic text gets a Roboto face in upper case; otherwise a display face is used in
        // lower case.
        if (!Fonts.isCyrillic())
            Fonts.applyFontToViewsWithIds(findViewById(R.id.exportPanel), new int[] {
                        R.id.btnCancel, R.id.title, R.id.saveSettings
                },
                Fonts.get(getContext(), "fonts/Baron-Neue.otf"),
                Fonts.TO_LOWERCASE
            );
        else
            Fonts.applyFontToViewsWithIds(findViewById(R.id.exportPanel), new int[] {
                        R.id.btnCancel, R.id.title, R.id.saveSettings
                },
                Fonts.get(getContext(), "fonts/Roboto-Regular.ttf"),
                Fonts.TO_UPPERCASE
            );

        // The segmented controls, option rows and summary labels all use the light Roboto face.
        Fonts.applyFontToViewHierarchy(m_formats, Fonts.get(getContext(), "fonts/Roboto-Light.ttf"));
        Fonts.applyFontToViewHierarchy(m_size, Fonts.get(getContext(), "fonts/Roboto-Light.ttf"));
        Fonts.applyFontToViewHierarchy(m_quality, Fonts.get(getContext(), "fonts/Roboto-Light.ttf"));
        Fonts.applyFontToViewHierarchy(m_size_container, Fonts.get(getContext(), "fonts/Roboto-Light.ttf"));
        Fonts.applyFontToViewHierarchy(m_quality_container, Fonts.get(getContext(), "fonts/Roboto-Light.ttf"));
        Fonts.applyFontToViewHierarchy(m_img_type, Fonts.get(getContext(), "fonts/Roboto-Light.ttf"));
        Fonts.applyFontToViewHierarchy(m_img_res, Fonts.get(getContext(), "fonts/Roboto-Light.ttf"));
    }

    @Override
    protected boolean isInitInBackgroundEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // The settings header and the overlay both toggle the settings area; the overlay passes
        // the header so its selected state follows the toggle.
        final int id = v.getId();

        if (id == R.id.btnCancel) {
            hide();
        } else if (id == R.id.settingsHeader) {
            resizeExportSettings(v);
        } else if (id == R.id.exportTouchPanel) {
            // The overlay is faded here as well as inside the toggle, which then sees an open area
            // and runs its collapse branch.
            hideView(v, getAnimation(R.anim.fade_out, 200));
            resizeExportSettings(m_settings_header);
        }
    }

    @Override
    public void onClickPageItem(View v, final Intent resolved_intent) {
        final PhotoEditorActivity context = (PhotoEditorActivity)m_tool_menu.getContext();

        if (! "GooglePlay".equals("Upswell"))
            context.showProgress();

        // Width, height and format are copied into final locals so the dialog callback below sends
        // the values current at the time of the tap.
        final int w = m_exported_image_width;
        final int h = m_exported_image_height;
        final int format = m_exported_image_format;
        setIPreferences(PREF_JPEG_QUALITY_SETTINGS, m_quality.getSelected());

        // The save buttons go to the activity's save call, replacing the original when the extra
        // argument is true; any other page item sends through the resolved intent.
        if (v.getId() == R.id.btnSaveToGallery) {
            context.saveImage(w, h, format);
        } else if (v.getId() == R.id.btnReplaceOriginal) {
            context.saveImage(w, h, format, true);
        } else if ("GooglePlay".equals("Upswell")) {
            TR4Dialog.showDialog(m_context,
                    "外部アプリを利用して開きますか？",
                    "は い",
                    "い いえ",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.showProgress();
                            context.sendImage(resolved_intent, w, h, format);
                        }
                    });
        } else {
            context.sendImage(resolved_intent, w, h, format);
        }
    }

    /**
     * Weight 1 with zero width makes every label take an equal share of the row, lining up with
     * the segments above. The colour list shows the selected state, which selectOptionsBarItem
     * sets.
     */
    private TextView addTextView(String text) {
        Context c = getContext();

        TextView txt = new TextView(c);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        lp.gravity = Gravity.CENTER;
        txt.setLayoutParams(lp);
        txt.setText(R.string.ios_settings_d741053);
        txt.setTextSize(11);
        txt.setTypeface(Fonts.get(c, "fonts/Roboto-Light.ttf"));
        txt.setTextColor(c.getResources().getColorStateList(R.color.export_text_color_selected_only));
        txt.setText(text);
        txt.setGravity(Gravity.CENTER);

        return txt;
    }

    /**
     * Exactly one child, the one at index, ends up selected; an index out of range leaves none
     * selected.
     */
    private void selectOptionsBarItem(ViewGroup v, int index) {
        for (int i = 0; i < v.getChildCount(); i++) {
            final View view = v.getChildAt(i);
            view.setSelected(i == index);
        }
    }

    /**
     * Reads an int from the default shared preferences, returning def_value when the key is
     * absent.
     */
    private int getIPreferences(String key, int def_value) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sharedPreferences.getInt(key, def_value);
    }

    /**
     * commit writes synchronously, so the value is stored before the export or hide continues.
     */
    private void setIPreferences(String key, int value) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPreferences.edit().putInt(key,value).commit();
    }

    /**
     * An unset checkbox key reads as false, so settings are not restored until the user has ticked
     * the box.
     */
    private boolean getBPreferences(String key) {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(key, false);
    }

    private void setBPreferences(String key, boolean value) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPreferences.edit().putBoolean(key,value).commit();
    }

    /**
     * Maps a format name back to its index; any name other than PNG or TIFF gives JPEG.
     */
    private int formatToInt(String s) {
        int res = JPEG;
        if (s == "PNG") {
            res = PNG;
        } else if (s == "TIFF") {
            res = TIFF;
        }
        return res;
    }

    /**
     * Maps a size label to its stored constant by comparing with the localized strings; an
     * unmatched label gives ORIGINAL.
     */
    private int sizeToInt(String s) {
        int res = ORIGINAL;
        if (getContext().getResources().getString(R.string.ios_large_2af7965).equals(s)) {
            res = LARGE;
        } else if (getContext().getResources().getString(R.string.ios_medium_size_bf90546).equals(s)) {
            res = MEDIUM;
        } else if (getContext().getResources().getString(R.string.ios_small_5e1f0db).equals(s)) {
            res = SMALL;
        }
        return res;
    }

    /**
     * Finds where the label for a stored size constant sits in the current m_image_size. If that
     * label is not offered for this image, the later checks do not match either and position 0
     * (the smallest size) is returned. Example: LARGE on a three-label image Small, Medium,
     * Original returns 0.
     */
    private int selectSize(int index) {
        if (index == ORIGINAL) {
            for (int i = 0; i < m_image_size.length; i++) {
                if (getContext().getResources().getString(R.string.ios_original_4dea152).equals(m_image_size[i])) {
                    return i;
                }
            }
        }
        if (index == LARGE) {
            for (int i = 0; i < m_image_size.length; i++) {
                if (getContext().getResources().getString(R.string.ios_large_2af7965).equals(m_image_size[i])) {
                    return i;
                }
            }
        }
        if (index == MEDIUM) {
            for (int i = 0; i < m_image_size.length; i++) {
                if (getContext().getResources().getString(R.string.ios_medium_size_bf90546).equals(m_image_size[i])) {
                    return i;
                }
            }
        }
        if (index == SMALL) {
            for (int i = 0; i < m_image_size.length; i++) {
                if (getContext().getResources().getString(R.string.ios_small_5e1f0db).equals(m_image_size[i])) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Opens or closes the settings area based on its current height. Only the exact header height
     * counts as closed, so a tap during an animation takes the closing branch.
     */
    protected void resizeExportSettings(View v) {
        if (m_export_settings.getHeight() == m_header_height) {
            showView(findViewById(R.id.exportTouchPanel), getAnimation(R.anim.fade_in, 200));
            // Opening uses the collapsed height for PNG and TIFF, which have no quality block.
            m_export_settings.resizeTo(m_formats.getSelected() != JPEG ? m_settings_collapsed_height : m_settings_height, DURATION);
            v.setSelected(true);
        } else {
            hideView(findViewById(R.id.exportTouchPanel), getAnimation(R.anim.fade_out, 200));
            m_export_settings.resizeTo(m_header_height, DURATION);
            v.setSelected(false);
        }
    }

    /**
     * Resizes the settings area and the quality block together over the same duration.
     */
    private void resizeExportSettings(int settings_height, int qb_height) {
        m_export_settings.resizeTo(settings_height, DURATION);
        resizeQualityBlock(qb_height, DURATION);
    }

    /**
     * Animates the quality block from its measured height to qb_height; a height of 0 hides it.
     * Before opening, the layout height is set to 1 pixel as the starting layout value.
     */
    protected void resizeQualityBlock(int qb_height, int duration) {
        if (qb_height > 0) {
            (m_quality_block.getLayoutParams()).height = 1;
        }

        // With a duration of 0 the block jumps straight to the target height.
        final ResizeHeightAnimation a = new ResizeHeightAnimation(m_quality_block, m_quality_block.getMeasuredHeight(), qb_height);
        a.setDuration(duration);
        m_quality_block.startAnimation(a);
    }

    @Override
    public void show() {
        // Slides in from the right, or from the left in right-to-left mode.
        if (!Device.isInRightToLeftMode(m_context)) {
            show(R.anim.show_right);
        } else {
            show(R.anim.show_left);
        }
    }

    @Override
    public void hide() {
        // Settings are written before the hide animation starts, so they are stored whichever way
        // the panel is dismissed.
        saveExportSettings();
        if (!Device.isInRightToLeftMode(m_context)) {
            hide(R.anim.hide_right, null);
        } else {
            hide(R.anim.hide_left, null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration new_config) {
        // The configuration change is passed to the superclass only on API 24 or later, or on
        // a tablet below API 24. In every other case it is ignored.
        if (Device.getType(m_context) == Device.TABLET && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            super.onConfigurationChanged(new_config);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                super.onConfigurationChanged(new_config);
            }
        }
    }

    /**
     * Writes nothing when the checkbox is off. The size is stored as a label constant, not a
     * segment index, so it carries over to images with a different number of sizes: Original
     * selected at position 2 of three labels is stored as 3 and restored at position 1 on a
     * two-label image.
     */
    protected void saveExportSettings() {
        if (m_check_box.isChecked()) {
            setIPreferences(PREF_IMG_FORMAT_SETTINGS, formatToInt(FORMAT_NAMES[m_formats.getSelected()]));
            setIPreferences(PREF_IMG_SIZE_SETTINGS, sizeToInt(m_image_size[m_size.getSelected()]));
            setIPreferences(PREF_JPEG_QUALITY_SETTINGS, m_quality.getSelected());
        }
    }

    /**
     * Reverses the first two children. It removes all children and re-adds only those two, so the
     * group must have at least two, and any further children are not put back.
     */
    protected void swapTwoChildViews(ViewGroup v) {
        final View child1 = v.getChildAt(0);
        final View child2 = v.getChildAt(1);
        v.removeAllViews();
        v.addView(child2);
        v.addView(child1);
    }
}
