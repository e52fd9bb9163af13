/*
 * Clone-stamp mirroring panel with four mode buttons. m_mirroring holds one of
 * CloneStampToolMenu's MIRRORING constants, and the buttons' selected states are kept matching it.
 * Clicking a mode records it and hides the panel; callers read the choice through getMirroring,
 * because no editor action is sent from here. init passes the root view to setViewLastActionTime
 * and hideViewAfterDelay with KAutoHidePanelTimeMs, so the panel closes after a period without
 * interaction.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.R;
import com.sydetro.touchretouch4.UIMenus.Tablets.SettingsPanel;

public class CloneStampMirroringParams extends SettingsPanel implements View.OnClickListener, View.OnTouchListener {

    private int m_mirroring;

    public CloneStampMirroringParams(UIMenu a_tool_menu) {
        super(a_tool_menu);
    }

    public CloneStampMirroringParams(UIMenu a_tool_menu, Bundle args) {
        super(a_tool_menu, args);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_mirroring_params_quick;
    }

    @Override
    protected void init(Bundle a_params) {
        setOnClickListener(R.id.btnNoMirroring, this);
        setOnClickListener(R.id.btnHorizMirroring, this);
        setOnClickListener(R.id.btnVertMirroring, this);
        setOnClickListener(R.id.btnDiagMirroring, this);
        setPanelWidth(findViewById(R.id.buttonsContainer));
        // init never reads a_params, so the selection here reflects whatever m_mirroring already
        // holds; show(int) sets the value and refreshes it.
        selectButton();
        setViewLastActionTime(m_view);
        hideViewAfterDelay(BrushParams.KAutoHidePanelTimeMs, m_view);
    }

    @Override
    protected void onInitComplete(final boolean a_config_changed) {
        super.onInitComplete(a_config_changed);

        if (!Fonts.isCyrillic()) {
            Fonts.applyFontToViewHierarchy(findViewById(R.id.groupParamsRoot), Fonts.get(getContext(), "fonts/Baron-Neue.otf"), Fonts.TO_LOWERCASE);
        } else {
            Fonts.applyFontToViewHierarchy(findViewById(R.id.groupParamsRoot), Fonts.get(getContext(), "fonts/Roboto-Regular.ttf"), Fonts.TO_UPPERCASE);
        }
    }

    /**
     * The argument is taken as the mirroring mode and marked before the panel fades in.
     */
    @Override
    public void show(int a_item) {
        m_mirroring = a_item;
        selectButton();

        showView(m_view, getAnimation(R.anim.fade_in, BrushSimpleParams.DURATION));
    }

    @Override
    public void hide() {
        // Setting the view INVISIBLE right after starting the fade makes a repeated hide during
        // the animation a no-op; remove() runs when the fade ends.
        if (m_view.getVisibility() == View.VISIBLE) {
            onStartHiding();
            hideView(m_view, getAnimation(R.anim.fade_out, BrushSimpleParams.DURATION, new AnimationEndListener() {
                @Override
                public void complete() {
                    remove();
                }
            }));
            m_view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Exactly one button ends up selected when m_mirroring is 0 to 3; any other value leaves all
     * four unselected.
     */
    private void selectButton() {
        findViewById(R.id.btnNoMirroring).setSelected(m_mirroring == CloneStampToolMenu.MIRRORING_NO);
        findViewById(R.id.btnHorizMirroring).setSelected(m_mirroring == CloneStampToolMenu.MIRRORING_HORIZONTAL);
        findViewById(R.id.btnVertMirroring).setSelected(m_mirroring == CloneStampToolMenu.MIRRORING_VERTICAL);
        findViewById(R.id.btnDiagMirroring).setSelected(m_mirroring == CloneStampToolMenu.MIRRORING_DIAGONAL);
    }

    @Override
    public void onClick(View a_view) {
        int id = a_view.getId();
        // A tap on the panel background closes it without changing the mode.
        if (id == R.id.groupParamsRoot) {
            hide();
        } else if (id == R.id.btnNoMirroring
                || id == R.id.btnHorizMirroring
                || id == R.id.btnVertMirroring
                || id == R.id.btnDiagMirroring) {

            // The selection is updated before hiding, so the fade-out shows the new choice.
            findViewById(R.id.btnNoMirroring).setSelected(id == R.id.btnNoMirroring);
            findViewById(R.id.btnHorizMirroring).setSelected(id == R.id.btnHorizMirroring);
            findViewById(R.id.btnVertMirroring).setSelected(id == R.id.btnVertMirroring);
            findViewById(R.id.btnDiagMirroring).setSelected(id == R.id.btnDiagMirroring);

            if (id == R.id.btnNoMirroring) {
                m_mirroring = CloneStampToolMenu.MIRRORING_NO;
            } else if (id == R.id.btnHorizMirroring) {
                m_mirroring = CloneStampToolMenu.MIRRORING_HORIZONTAL;
            } else if (id == R.id.btnVertMirroring) {
                m_mirroring = CloneStampToolMenu.MIRRORING_VERTICAL;
            } else if (id == R.id.btnDiagMirroring) {
                m_mirroring = CloneStampToolMenu.MIRRORING_DIAGONAL;
            }

            hide();
        }
    }

    @Override
    public boolean onTouch(View a_view, MotionEvent a_event) {
        // Consumes touches only on the root, so they do not fall through to views below. Touches
        // on the buttons return false, so their click handling still runs.
        return (a_view.getId() == R.id.groupParamsRoot);
    }

    public int getMirroring() {
        return m_mirroring;
    }
}
