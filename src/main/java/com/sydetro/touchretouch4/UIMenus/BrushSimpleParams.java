/*
 * Single-slider brush-size panel. init reads the starting radius from KEY_RADIUS, or the
 * density-scaled default, places the slider, colors the size preview, and sets the slider
 * container's width from the screen. Each slider change turns the progress into a pixel radius and
 * refreshes the preview and both auto-hide timers. It then sends KSetBrushSize through the tool
 * menu. Before a configuration change, the current radius is written back into m_params, so the
 * rebuilt panel starts from it.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydetro.photoeditor.PEAValue;
import com.sydetro.photoeditor.enums.PEAction;
import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.CustomViews.BrushSizeInfo;
import com.sydetro.touchretouch4.R;

public class BrushSimpleParams extends BrushParams implements View.OnTouchListener {
    public static final String KEY_RADIUS = "radius";

    private int m_title_res_id;

    private float  m_brush_radius;

    private SeekBar   m_skb_brush_radius;
    private TextView  m_txt_brush_radius;
    protected ViewGroup m_brush_info;
    private BrushSizeInfo m_brush_size_info;

    public BrushSimpleParams(UIMenu a_tool_menu, Bundle a_params) {
        super(a_tool_menu, a_params);
    }

    /**
     * Packs the radius under KEY_RADIUS, the key init reads.
     */
    public static BrushSimpleParams create(UIMenu a_tool_menu, float a_radius){
        Bundle params = new Bundle();
        params.putFloat(KEY_RADIUS, a_radius);
        return new BrushSimpleParams(a_tool_menu, params);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_brush_simple_params_quick;
    }

    @Override
    protected void init(Bundle a_params) {
        m_brush_radius = a_params.getFloat(KEY_RADIUS, BrushParams.KDefaultBrushSize);

        m_skb_brush_radius = (SeekBar)findViewById( R.id.skbBrushRadius );
        // Example: a 27 px radius with KMaxBrushSize 50 normalizes to 0.5, which on a 100-step
        // slider is progress 50. The listener is attached only afterwards, so this setProgress
        // does not resend the size.
        m_skb_brush_radius.setProgress( Math.round( BrushParams.getNormalizedBrushSize(m_brush_radius) * m_skb_brush_radius.getMax() ) );
        m_skb_brush_radius.setOnSeekBarChangeListener(this);

        setOnClickListener(R.id.skbContainer, this);
        m_brush_info = (ViewGroup) findViewById(R.id.groupBrushInfo);
        m_brush_size_info = (BrushSizeInfo) findViewById(R.id.brushInfo);

        Resources res = m_brush_size_info.getResources();
        int brushColor = res.getColor(R.color.caribbean_green_45pct);
        int borderColor = res.getColor(R.color.white_65pct);
        m_brush_size_info.setColors(brushColor, borderColor);
        m_brush_size_info.setBorders(true);

        // Shows the preview right away and starts both timers, so the preview fades after 1 s and
        // the panel hides after 3 s if left untouched.
        updateBrushInfo();

        // setTitle only stores the id, so a title appears only if setTitle ran before init.
        if ( m_title_res_id != 0 )
            setTitle( m_title_res_id );

        // Uses the shorter screen side: a 1080x1920 phone gives 1080, and a 1600x2560 tablet gives
        // 1600 halved to 800.
        DisplayMetrics metrics = new DisplayMetrics();
        m_context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width;
        if (metrics.widthPixels < metrics.heightPixels) {
            width = metrics.widthPixels;
        } else {
            width = metrics.heightPixels;
        }
        // tablet: slider takes half of the shorter screen side
        if (Device.getType(m_context) == Device.TABLET) {
            width = width / 2;
        }
        View skb_container = findViewById(R.id.skbContainerCentered);
        ViewGroup.LayoutParams layoutParams = skb_container.getLayoutParams();
        layoutParams.width = width;
    }

    @Override
    protected void onInitComplete(final boolean a_config_changed) {
        super.onInitComplete(a_config_changed);
        // Non-Cyrillic locales get Baron Neue in lower case; Cyrillic gets Roboto in upper case.
        if (!Fonts.isCyrillic()) {
            Fonts.applyFontToViewHierarchy(findViewById(R.id.groupParamsRoot), Fonts.get(getContext(), "fonts/Baron-Neue.otf"), Fonts.TO_LOWERCASE);
        } else {
            Fonts.applyFontToViewHierarchy(findViewById(R.id.groupParamsRoot), Fonts.get(getContext(), "fonts/Roboto-Regular.ttf"), Fonts.TO_UPPERCASE);
        }
    }

    @Override
    public void onClick(View a_view) {
        if (a_view.getId() == R.id.groupBrushInfo) {
            hide();
        } else {
            super.onClick(a_view);
        }
    }

    @Override
    public void show() {
        show(DURATION);
    }

    @Override
    public void show(int a_dur) {
        m_brush_info.setVisibility(View.VISIBLE);
        showView(m_view, getAnimation(R.anim.fade_in, a_dur));
    }

    @Override
    public void hide() {
        hide(DURATION);
    }

    @Override
    public void hide(int a_dur) {
        // The view is set INVISIBLE right after the fade-out starts, so a second hide during the
        // fade fails this check and is skipped. remove() runs when the animation ends.
        if (m_view.getVisibility() == View.VISIBLE) {
            onStartHiding();
            hideView(m_view, getAnimation(R.anim.fade_out, a_dur, new AnimationEndListener() {
                @Override
                public void complete() {
                    remove();
                }
            }));
            m_view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the slider rather than m_brush_radius: progress 50 of 100 with a maximum of 50 gives
     * 27.
     */
    public int getBrushRadius() {
        float normed_val = (float) m_skb_brush_radius.getProgress() / (float) m_skb_brush_radius.getMax();
        return BrushParams.getBrushSizePx(normed_val);
    }

    @Override
    protected void applyBrushParams() {
        m_tool_menu.performGLAction(PEAction.KSetBrushSize, new PEAValue(getBrushRadius()));
    }

    /**
     * The int cast truncates the radius. Every call restarts the 1 s preview watcher and the 3 s
     * panel watcher.
     */
    protected void updateBrushInfo() {
        m_brush_size_info.setBrushRadius((int) m_brush_radius);
        if (m_txt_brush_radius != null) {
            m_txt_brush_radius.setText(String.format("%d px", (int) m_brush_radius));
        }
        showBrushInfo(m_brush_size_info);
        updatePanel(m_view);
    }

    /**
     * a_from_user is ignored, so programmatic setProgress calls made after the listener is
     * attached also send the size to the editor.
     */
    @Override
    public void onProgressChanged(SeekBar a_seek_bar, int a_progress, boolean a_from_user) {
        float normed_val = (float) a_progress / (float) a_seek_bar.getMax();
        m_brush_radius = BrushParams.getBrushSizePx(normed_val);

        updateBrushInfo();
        applyBrushParams();
    }

    /**
     * The progress is the fraction times 100, which matches a slider whose maximum is 100: for 27
     * px, 0.5 gives 50. The listener is attached after setProgress, so this does not trigger a
     * size update.
     */
    public void setSeekBar(SeekBar a_seek_bar, int val) {
        m_skb_brush_radius = a_seek_bar;
        m_skb_brush_radius.setProgress((int) (BrushParams.getNormalizedBrushSize(val) * 100));
        m_skb_brush_radius.setOnSeekBarChangeListener(this);
    }

    /**
     * Same conversion as onProgressChanged, but it sends the stored float radius instead of
     * rereading the slider.
     */
    public void progressChanged(SeekBar seekBar, int progress) {
        float normed_val = (float) progress / (float) seekBar.getMax();
        m_brush_radius = BrushParams.getBrushSizePx(normed_val);

        updateBrushInfo();
        m_tool_menu.performGLAction(PEAction.KSetBrushSize, new PEAValue(m_brush_radius));
    }

    @Override
    public void onConfigurationGoingToChange(Configuration newConfig) {
        super.onConfigurationGoingToChange(newConfig);

        // Saved as a float under KEY_RADIUS, which is the key and type init reads back.
        m_params.putFloat(KEY_RADIUS, getBrushRadius());
    }


    public void setTitle(int a_title_res_id) {
        m_title_res_id = a_title_res_id;
    }

    /**
     * Fade duration in ms; CloneStampMirroringParams also uses it.
     */
    static public final int DURATION = 300;
}
