/*
 * Declares native methods backed by the touchretouch library, which the static block loads when
 * the class is first used; if loading fails, that first use throws UnsatisfiedLinkError.
 */
package com.sydetro.touchretouch4;

import android.graphics.Bitmap;

import com.sydetro.imagepicker.CacheManager;
import com.sydetro.photoeditor.ImageOptions;

public class TouchRetouch4Lib {
	static {
		System.loadLibrary("touchretouch");
	}
	
	public static native boolean restoreLastSession();
	public static native void drawBlurredBg(int textureId, float x, float y, float width, float height);
	public static native int getBlurredScreenTexture();
	public static native void freeBlurredScreenTexture();

	public static native Bitmap buildThumbnail(CacheManager cacheManager, String filePath, int width, int height, float ppi, int deviceType, int rotation, ImageOptions imageOptions);
}
