/*
 * Captures a ViewPager's current page index and, when applied, moves the pager back to that page.
 */
package com.sydetro.touchretouch4.CustomViews.States;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.sydetro.photoeditor.ui.ViewState;

public class ViewPagerState extends ViewState {
    
    public ViewPagerState(View v) {
        super(v);
        this.selected_page = ((ViewPager)v).getCurrentItem();
    }

    /**
     * The constructor body runs after this initializer, so the page read from the pager overwrites
     * the -1.
     */
    private int selected_page = -1;

    @Override
    public void applyState(View v) {
        super.applyState(v);
        // A value of -1 skips the restore and leaves the pager on whatever page it currently
        // shows.
        if(this.selected_page != -1) {
            ((ViewPager)v).setCurrentItem(selected_page);
        }
    }
    
}
