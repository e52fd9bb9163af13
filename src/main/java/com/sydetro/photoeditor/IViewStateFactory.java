package com.sydetro.photoeditor;

import android.view.View;

import com.sydetro.photoeditor.ui.ViewState;

/**
 * Interface implemented by class responsible for
 * creating ViewState from View instance
 * 
 */
public interface IViewStateFactory {

	/**
	 * Create implementation of ViewState interface for the 
	 * View instance
	 * 
	 * @param view - View instance to create ViewState for
	 * @return created ViewState instance
	 */
	ViewState createViewState(View view);

}
