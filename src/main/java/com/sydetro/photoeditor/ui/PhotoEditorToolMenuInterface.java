/*
 * Java side of the tool menu's native bindings. Brush and filter parameters are read and written
 * through native methods. The static initializer loads the native library before any instance
 * exists, so those methods are bound first.
 */
package com.sydetro.photoeditor.ui;

import com.sydetro.photoeditor.SystemOperations;

public abstract class PhotoEditorToolMenuInterface
{
	private int m_gl_menu_object = 0;

	static
	{
		SystemOperations.loadLibrary();
	}

	public final native void setBrushParam(int aParamId, float aParamValue);
	public final native float getBrushParam(int aParamId);
	public final native int getFilterListSize();
	public final native void onFilterChange(int aFilterId);
	public final native void onPartialApplyChange(int aEnable);
	public final native float getFilterParamDefaultValue(int aFilterId, String aParamName);
	public final native void setFilterParamValue(int aFilterId, String aParamName, float aParamValue);
	public final native float getFilterParamValue(int aFilterId, String aParamName);
}
