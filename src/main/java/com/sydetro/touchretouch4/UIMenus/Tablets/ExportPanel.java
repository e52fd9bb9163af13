/*
 * Tablet export panel that chooses a multi-window layout on API 24 and up. When the loaded layout
 * carries the sw500dp tag, or on older APIs, it shows and hides itself with its own fade and slide
 * animations while the GL thread is suspended. The pager page is saved in m_curr_page just before
 * a configuration change, and init restores it when the view is rebuilt. In portrait multi-window
 * it gives the settings fixed heights and fades the quality block instead of resizing it.
 */
package com.sydetro.touchretouch4.UIMenus.Tablets;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.touchretouch4.R;
import com.sydetro.touchretouch4.UIMenus.UIMenu;

public class ExportPanel extends com.sydetro.touchretouch4.UIMenus.ExportPanel {
	/**
	 * The page remembered across a configuration change; a new panel starts at page 0.
	 */
	private int m_curr_page;
	private View m_export_bg, m_export_panel;
	
	public ExportPanel(UIMenu tool_menu) {
		super(tool_menu);
	}

	@Override
	protected int getLayoutId() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && m_context.isInMultiWindowMode())
			return R.layout.view_export_panel_quick_mw;
		else
			return R.layout.view_export_panel_quick;
	}

    @Override
    protected void init(Bundle params) {
        super.init(params);

		m_export_bg = findViewById(R.id.exportBG);
		m_export_panel = findViewById(R.id.exportPanel);		
		((ViewPager)findViewById(R.id.pagerExportWith)).setCurrentItem(m_curr_page);
    }

    @Override
	public void show() {
		// From API 24 the base behaviour runs unless the layout tag is sw500dp, while below API 24
		// the animated branch always runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ! isTabletLayoutLoaded())
			super.show();
		else {
			m_context.suspendGLThread();
			
			m_view.setVisibility(View.VISIBLE);
			
			// Both parts start invisible so showView can animate them in: the background fades and
			// the panel slides up from the bottom, each over 300 ms.
			m_export_bg.setVisibility(View.INVISIBLE);
			m_export_panel.setVisibility(View.INVISIBLE);
			
			showView(m_export_bg, getAnimation(R.anim.fade_in, 300));
			showView(m_export_panel, getAnimation(R.anim.show_bottom, 300));
		}
	}
	
	@Override
	public void hide() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ! isTabletLayoutLoaded())
			super.hide();
		else {
			// Settings are saved before hiding starts.
			saveExportSettings();
			
			m_context.suspendGLThread();
			
			onStartHiding();
			
			// Only this animation removes the panel and resumes the GL thread, so the thread stays
			// suspended for the full 300 ms.
			hideView(m_export_panel, getAnimation(R.anim.hide_bottom, 300, new AnimationEndListener() {
				@Override
				public void complete() {
					remove();
					m_context.runGLThread();
				}
			}));
			
			hideView(m_export_bg, getAnimation(R.anim.fade_out, 300));
		}
	}
    
    @Override
    public void onConfigurationGoingToChange(Configuration newConfig) {
        super.onConfigurationGoingToChange(newConfig);

		// Read before the view is rebuilt, so that init can restore it with setCurrentItem.
		m_curr_page = ((ViewPager)findViewById(R.id.pagerExportWith)).getCurrentItem();
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The GL thread is resumed only after the base class has handled the new configuration.
		m_context.runGLThread();
	}

	@Override
	protected void resizeExportSettings(View first_setting_item) {
		DisplayMetrics metrics = new DisplayMetrics();
		m_context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// In multi-window the header takes the quick top-panel height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && m_context.isInMultiWindowMode())
            m_header_height = (int) m_context.getResources().getDimension(R.dimen.menu_top_panel_height_quick);

        // In portrait multi-window both heights become 250dp before the base sizing runs; for
        // example, at density 3.0 that is 750 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && m_context.isInMultiWindowMode() &&
			Device.getOrientation(m_context) == Configuration.ORIENTATION_PORTRAIT) {
			m_settings_collapsed_height = m_settings_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, metrics);
			super.resizeExportSettings(first_setting_item);
		} else {
            super.resizeExportSettings(first_setting_item);
		}
	}

    @Override
	protected void resizeQualityBlock(int qb_height, int duration) {
		// In portrait multi-window the block fades in when qb_height is positive and fades out
		// when it is zero or less, in place of the base resize.
		if (Device.isInMultiWindowMode(m_context) && Device.getOrientation(m_context) == Configuration.ORIENTATION_PORTRAIT) {
			if (qb_height > 0)
				showView(m_quality_block, getAnimation(R.anim.fade_in, duration));
			else
				hideView(m_quality_block, getAnimation(R.anim.fade_out, duration));
		} else
			super.resizeQualityBlock(qb_height, duration);
	}

	/**
	 * Any exception, such as a missing view or tag, is logged and gives false.
	 */
	private boolean isTabletLayoutLoaded() {
		boolean result = false;
		try {
			result = findViewById(R.id.viewExport).getTag().toString().equals("sw500dp");
		} catch (Exception e) {
			SystemOperations.e("isTabletLayoutLoaded " + e);
		}

		return result;
	}
}
