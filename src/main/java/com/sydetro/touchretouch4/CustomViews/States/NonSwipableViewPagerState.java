/*
 * Holds only the base ViewState data for a pager view; applyState adds nothing beyond the base
 * restore.
 */
package com.sydetro.touchretouch4.CustomViews.States;

import android.view.View;

import com.sydetro.photoeditor.ui.ViewState;

public class NonSwipableViewPagerState extends ViewState {

    public NonSwipableViewPagerState(View v) {
        super(v);
    }

    @Override
    public void applyState(View v) {
        super.applyState(v);
    }
	
}
