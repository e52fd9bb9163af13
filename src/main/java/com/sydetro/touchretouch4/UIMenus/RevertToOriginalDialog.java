/*
 * Confirmation panel that fades in, records whether the user applied or cancelled, and fades out
 * before removing itself. init wires the apply button, the cancel button and the root group to one
 * click handler and sizes the panel. The caller reads the choice afterwards with getResult, which
 * is RESULT_OK only after Apply.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.R;

public class RevertToOriginalDialog extends MenuPanel implements View.OnClickListener {
    public static final int RESULT_OK = 1;
    public static final int RESULT_CANCELED = 0;

    public static final int DURATION = 200;

    public RevertToOriginalDialog(UIMenu menu) {
        super(menu);
    }

    public RevertToOriginalDialog(UIMenu menu, Bundle params) {
        super(menu, params);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_revert_to_original;
    }

    @Override
    protected void init(Bundle params) {
        // Clicks on the root group are treated as a cancel in onClick.
        setOnClickListener(R.id.groupParamsRoot, this);
        setOnClickListener(R.id.btnApply, this);
        setOnClickListener(R.id.btnCancel, this);
        setPanelWidth(findViewById(R.id.revertDialog));
    }

    @Override
    protected void onInitComplete(boolean config_changed) {
        super.onInitComplete(config_changed);

        // When Fonts.isCyrillic is false, the Baron Neue font is applied in lower case; otherwise
        // Roboto is applied in upper case.
        if (!Fonts.isCyrillic()) {
            // Set fonts
            Fonts.applyFontToViewHierarchy(findViewById(R.id.groupParamsRoot),
                    Fonts.get(getContext(), "fonts/Baron-Neue.otf"), Fonts.TO_LOWERCASE);
        } else {
            Fonts.applyFontToViewHierarchy(findViewById(R.id.groupParamsRoot),
                    Fonts.get(getContext(), "fonts/Roboto-Regular.ttf"), Fonts.TO_UPPERCASE);
        }
    }

    @Override
    public void show() {
        showView(m_view, getAnimation(R.anim.fade_in, DURATION));
    }

    @Override
    public void hide() {
        // Only a visible view is animated out, so repeated hide calls do nothing once it has
        // become invisible.
        if (m_view.getVisibility() == View.VISIBLE) {
            onStartHiding();
            hideView(m_view, getAnimation(R.anim.fade_out, DURATION, new AnimationEndListener() {
                @Override
                public void complete() {
                    // The panel is removed only when the fade-out animation finishes.
                    remove();
                }
            }));
            // Made invisible right away, so a second hide during the animation fails the
            // visibility check and is ignored.
            m_view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks on any other view leave m_result unchanged and do not hide the panel.
        int id = view.getId();
        if (id == R.id.btnApply) {
            m_result = RESULT_OK;
            hide();
        } else if (id == R.id.btnCancel) {
            m_result = RESULT_CANCELED;
            hide();
        } else if (id == R.id.groupParamsRoot) {
            m_result = RESULT_CANCELED;
            hide();
        }
    }

    /**
     * Width follows the shorter screen side so it stays the same in either orientation: 60% on
     * tablets, 80% otherwise; for example 1080 px gives 648 or 864.
     */
    protected void setPanelWidth(View panel) {
        int panelWidth;

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = m_context.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        int screen_in_pixels;

        if (metrics.widthPixels < metrics.heightPixels) {
            screen_in_pixels = metrics.widthPixels;
        } else {
            screen_in_pixels = metrics.heightPixels;
        }

        if (Device.getType(getContext()) == Device.TABLET) {
            panelWidth = (int) (screen_in_pixels * 0.6);
        } else {
            panelWidth = (int) (screen_in_pixels * 0.8);
        }

        panel.getLayoutParams().width = panelWidth;
    }

    /**
     * Returns RESULT_CANCELED (0) until Apply is clicked, since the field starts at 0.
     */
    public int getResult() {
        return m_result;
    }

    private int m_result;
}
