/*
 * A brush panel whose three slider positions are the brush settings. init restores radius, feather
 * and flow from the Bundle, falling back to BrushParams defaults. Each slider move refreshes the
 * BrushSizeInfo preview and then calls applyBrushParams. Before a configuration change, the
 * current values go into m_params under the same keys init reads. The getters compute every value
 * from a slider position, so the sliders hold the only state.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.CustomViews.BrushSizeInfo;
import com.sydetro.touchretouch4.R;

/**
 * Clone stamp panel with sliders for the brush radius, feather and flow, plus the preview circle.
 * The owner supplies applyBrushParams, which every slider change calls.
 */
public abstract class BrushComplexParams extends BrushParams {
    /**
     * Keys read by init and written by onConfigurationGoingToChange; both sides must use the same
     * names.
     */
    public static final String KEY_RADIUS = "radius";
    public static final String KEY_FEATHER = "feather";
    public static final String KEY_FLOW = "flow";

    // Set in init, which runs inside the MenuPanel constructor, so no field has an initializer.
    private SeekBar   m_skb_brush_radius;
    private SeekBar   m_skb_brush_feather;
    private SeekBar   m_skb_brush_flow;
    private ViewGroup m_brush_info;
    private BrushSizeInfo m_brush_size_info;

    public BrushComplexParams(UIMenu a_tool_menu, Bundle a_params) {
        super(a_tool_menu, a_params);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_brush_complex_params_quick;
    }

    @Override
    protected void init(Bundle a_params) {
        // The radius arrives in the units getBrushRadius returns, and is normalised for the slider
        // below. Feather and flow are already fractions from 0 to 1.
        float radius = a_params.getFloat(KEY_RADIUS, BrushParams.KDefaultCSBrushSize);
        float feather = a_params.getFloat(KEY_FEATHER, BrushParams.KDefaultFeather);
        float flow = a_params.getFloat(KEY_FLOW, BrushParams.KDefaultFlow);

        m_skb_brush_radius = (SeekBar) findViewById(R.id.skbBrushRadius);
        m_skb_brush_feather = (SeekBar) findViewById(R.id.skbBrushFeather);
        m_skb_brush_flow = (SeekBar) findViewById(R.id.skbBrushFlow);
        // The positions are set before the listeners, so opening the panel sends nothing.
        m_skb_brush_radius.setProgress(Math.round(BrushParams.getNormalizedBrushSize(radius) * m_skb_brush_radius.getMax()));
        m_skb_brush_feather.setProgress(Math.round(feather * m_skb_brush_feather.getMax()));
        // Example: a flow of 0.5 on a slider with max 100 sets progress 50, and getBrushFlow turns
        // that back into 50 / 100 = 0.5.
        m_skb_brush_flow.setProgress(Math.round(flow * m_skb_brush_flow.getMax()));
        m_skb_brush_radius.setOnSeekBarChangeListener(this);
        m_skb_brush_feather.setOnSeekBarChangeListener(this);
        m_skb_brush_flow.setOnSeekBarChangeListener(this);

        setOnClickListener(R.id.skbContainer, this);
        m_brush_info = (ViewGroup) findViewById(R.id.groupBrushInfo);
        m_brush_size_info = (BrushSizeInfo) findViewById(R.id.brushInfo);

        Resources res = m_brush_size_info.getResources();
        m_brush_size_info.setColors(res.getColor(R.color.caribbean_green_45pct), res.getColor(R.color.white_65pct));
        m_brush_size_info.setBorders(true);

        // Draws the preview once for the restored values. No change event fired, because the
        // listeners were attached after setProgress.
        updateBrushInfo();
    }

    @Override
    protected void onInitComplete(final boolean a_config_changed) {
        super.onInitComplete(a_config_changed);
        // Non-Cyrillic text is set in Baron Neue and lowercased; Cyrillic text is set in Roboto
        // and uppercased.
        if (!Fonts.isCyrillic()) {
            Fonts.applyFontToViewHierarchy(findViewById(R.id.groupParamsRoot), Fonts.get(getContext(), "fonts/Baron-Neue.otf"), Fonts.TO_LOWERCASE);
        } else {
            Fonts.applyFontToViewHierarchy(findViewById(R.id.groupParamsRoot), Fonts.get(getContext(), "fonts/Roboto-Regular.ttf"), Fonts.TO_UPPERCASE);
        }
    }

    @Override
    public void show() {
        m_brush_info.setVisibility(View.VISIBLE);
        showView(m_view, getAnimation(R.anim.fade_in, BrushSimpleParams.DURATION));
    }

    @Override
    public void hide() {
        // Only a visible panel hides, so repeated calls neither fade again nor remove twice.
        if (m_view.getVisibility() == View.VISIBLE) {
            onStartHiding();
            // remove runs only when the fade-out ends, so the view stays attached while it
            // animates.
            hideView(m_view, getAnimation(R.anim.fade_out, BrushSimpleParams.DURATION, new AnimationEndListener() {
                @Override
                public void complete() {
                    remove();
                }
            }));
            // Marking the view INVISIBLE at once makes a second hide during the fade fail the
            // guard above.
            m_view.setVisibility(View.INVISIBLE);
        }
    }

    public int getBrushRadius() {
        // The cast to float keeps the fraction; integer division would give 0 for every position
        // below max. Example: progress 30 of max 100 gives 0.3, which getBrushSizePx turns into
        // pixels.
        return BrushParams.getBrushSizePx((float) m_skb_brush_radius.getProgress() / (float) m_skb_brush_radius.getMax());
    }

    /**
     * 0..1, from the slider position.
     */
    public float getBrushFeather() {
        return (float) m_skb_brush_feather.getProgress() / (float) m_skb_brush_feather.getMax();
    }

    /**
     * 0..1, from the slider position.
     */
    public float getBrushFlow() {
        return (float) m_skb_brush_flow.getProgress() / (float) m_skb_brush_flow.getMax();
    }

    protected void updateBrushInfo() {
        m_brush_size_info.setBrushRadius(getBrushRadius());
        m_brush_size_info.setFeather(getBrushFeather());
        m_brush_size_info.setOpacity(getBrushFlow());
        showBrushInfo(m_brush_size_info);
        updatePanel(m_view);
    }

    @Override
    public void onProgressChanged(SeekBar a_seek_bar, int a_progress, boolean a_from_user) {
        // a_from_user is ignored, so programmatic setProgress also reaches the owner. The preview
        // is refreshed before the owner applies the values.
        updateBrushInfo();
        applyBrushParams();
    }

    @Override
    public void onConfigurationGoingToChange(Configuration newConfig) {
        super.onConfigurationGoingToChange(newConfig);

        // The radius is saved as the pixel value from getBrushRadius, which init normalises again
        // with getNormalizedBrushSize.
        m_params.putFloat(KEY_RADIUS, getBrushRadius());
        m_params.putFloat(KEY_FEATHER, getBrushFeather());
        m_params.putFloat(KEY_FLOW, getBrushFlow());
    }

    /**
     * Needs a TextView with id txtTitle in the panel's layout.
     */
    public void setTitle(int a_title_res_id) {
        ((TextView) findViewById(R.id.txtTitle)).setText(a_title_res_id);
    }
}
