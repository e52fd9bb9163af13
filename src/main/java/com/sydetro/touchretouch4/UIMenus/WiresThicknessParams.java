/*
 * Panel that hides itself, with three thickness buttons that stand for the values 1, 2 and 4. show
 * takes a value and marks its button; a button click marks that button, stores its value and hides
 * the panel, and a click from the root view also hides it. init starts the SettingsPanel idle
 * timer, so the panel hides itself about KAutoHidePanelTimeMs after init; getThickness returns the
 * chosen value.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.R;
import com.sydetro.touchretouch4.UIMenus.Tablets.SettingsPanel;

public class WiresThicknessParams extends SettingsPanel implements View.OnClickListener, View.OnTouchListener{
	/**
	 * Only 1, 2 or 4 selects a button; any other value, including the initial 0, leaves all three
	 * unselected.
	 */
	private int m_thickness;
	
	public WiresThicknessParams(UIMenu tool_menu) {
		super(tool_menu);
	}

    public WiresThicknessParams(UIMenu tool_menu, Bundle params) {
        super(tool_menu, params);
    }

    @Override
	protected int getLayoutId() {
		return R.layout.view_thickness_params_quick;
	}

    @Override
    protected void init(Bundle params) {
        setOnClickListener(R.id.btnThicknessThin, this);
        setOnClickListener(R.id.btnThicknessThick, this);
        setOnClickListener(R.id.btnThicknessMedium, this);
        setPanelWidth(findViewById(R.id.buttonsContainer));

        selectButton();
        // The time is set only here, and the button handlers never refresh it, so the timer counts
        // from init.
        setViewLastActionTime(m_view);
        hideViewAfterDelay(KAutoHidePanelTimeMs, m_view);
    }

    @Override
	protected void onInitComplete(boolean config_changed) {
        super.onInitComplete(config_changed);
		if(!Fonts.isCyrillic()) {
			Fonts.applyFontToViewHierarchy(findViewById(R.id.groupParamsRoot), Fonts.get(getContext(), "fonts/Baron-Neue.otf"), Fonts.TO_LOWERCASE);
		} else {
            Fonts.applyFontToViewHierarchy(findViewById(R.id.groupParamsRoot), Fonts.get(getContext(), "fonts/Roboto-Regular.ttf"), Fonts.TO_UPPERCASE);
		}
	}

	private void selectButton() {
		findViewById(R.id.btnThicknessThin).setSelected(m_thickness == 1);
		findViewById(R.id.btnThicknessMedium).setSelected(m_thickness == 2);
		findViewById(R.id.btnThicknessThick).setSelected(m_thickness == 4);
	}
	
	public int getThickness() {
		return m_thickness;
	}

	@Override
	public void show(int thickness) {
		m_thickness = thickness;
		selectButton();
		showView(m_view, getAnimation(R.anim.fade_in, DURATION));
	}

	@Override
	public void hide() {
		// Only a visible view starts a fade; setting INVISIBLE right away makes a second call, for
		// example from the idle timer, do nothing.
		if(m_view.getVisibility() == View.VISIBLE){
			onStartHiding();
			hideView(m_view, getAnimation(R.anim.fade_out, DURATION, new AnimationEndListener() {
                @Override
                public void complete() {
                    remove();
                }
            }));
			m_view.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.groupParamsRoot) {
			hide();
		}else if(id == R.id.btnThicknessThin || id == R.id.btnThicknessMedium || id == R.id.btnThicknessThick) {
			findViewById(R.id.btnThicknessThin).setSelected(id == R.id.btnThicknessThin);
			findViewById(R.id.btnThicknessMedium).setSelected(id == R.id.btnThicknessMedium);
			findViewById(R.id.btnThicknessThick).setSelected(id == R.id.btnThicknessThick);
			// Thin, medium and thick map to 1, 2 and 4, the same values selectButton checks.
			if(id == R.id.btnThicknessThin) {
				m_thickness = 1;
			} else if(id == R.id.btnThicknessMedium) {
				m_thickness = 2;
			} else if(id == R.id.btnThicknessThick) {
				m_thickness = 4;	
			}
			hide();
		}
	}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes touches on the root so they stop there; touches on other views
        // pass on.
        if(v.getId() == R.id.groupParamsRoot) {
            return true;
        }
        return false;
    }
}
