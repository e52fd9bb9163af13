/*
 * Captures a panel switcher's active-panel flag and the background drawable of each child in its
 * right panel, then puts both back onto a view in applyState. The constructor takes the snapshot.
 * applyState first runs the base ViewState restore, then sets the active panel and reassigns the
 * saved backgrounds child by child, matching them by index.
 */
package com.sydetro.touchretouch4.CustomViews.States;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.sydetro.photoeditor.ui.ViewState;
import com.sydetro.touchretouch4.CustomViews.CustomPanelSwitcher;

public class CustomPanelSwitcherState extends ViewState {
	
	private boolean active_left_panel = false;
	/**
	 * Holds one drawable per child of the right panel at capture time, indexed like the children;
	 * it stays null when the panel had no children.
	 */
	private Drawable[] childs_bg;

	public CustomPanelSwitcherState(CustomPanelSwitcher v) {
		super(v);
		active_left_panel = v.getActivePanel();
		int childcount = ((ViewGroup)v.getRightPanel()).getChildCount();
		if(childcount>0){			
			childs_bg = new Drawable[childcount];
			for (int i = 0; i < childcount; i++) {
				childs_bg[i] = ((ViewGroup)v.getRightPanel()).getChildAt(i).getBackground();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void applyState(View v) {
		super.applyState(v);
		((CustomPanelSwitcher) v).setActivePanel(active_left_panel);
		int childcount = ((ViewGroup)((CustomPanelSwitcher) v).getRightPanel()).getChildCount();
		if(childcount>0){
			// Below Jelly Bean only the older setBackgroundDrawable is available, so the newer
			// setBackground is called only from that API level on; this is why the NewApi lint
			// warning is suppressed.
			if(Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN){
				for (int i = 0; i < childcount; i++) {
					((ViewGroup)((CustomPanelSwitcher) v).getRightPanel()).getChildAt(i).setBackgroundDrawable(childs_bg[i]);
				}
			} else{
				for (int i = 0; i < childcount; i++) {
					((ViewGroup)((CustomPanelSwitcher) v).getRightPanel()).getChildAt(i).setBackground(childs_bg[i]);
				}
			}
		}
	}
}
