package com.sydetro.photoeditor;

import android.app.Activity;
import android.content.Intent;

/**
 * This class handles image picked event
 */
public interface OnPickImageListener
{
    /**
     * Is called when some error occurred during picture pick
     */
    public void onError(Exception e);

    /**
     * Is called when need to launch Activity, but exact way to perform it
     * depends on business logic of the caller
     * 
     * @param owner
     *            - activity, launching the second activity
     * @param intent
     *            - intent descriptor for an activity
     */
    public void onNeedToStartActivity(Activity owner, Intent intent);

    /**
     * Is called when need to launch Activity, but exact way to perform it
     * depends on business logic of the caller
     * 
     * @param owner
     *            - activity, launching the second activity
     * @param intent
     *            - intent descriptor for an activity
     */
    public void onNeedToStartActivity(Activity owner, Intent intent, int resultCode);

    /**
     * Is called when image was successfully picked
     * 
     * @param path
     *            - path to the image
     * @param opt
     *            - image options
     */
    public void onImagePicked(String path, ImageOptions opt);

    /**
     * Is called when need to update info regarding image file, that was picked.
     * Depending on business logic could be also called from onImagePicked. 
     * @param image_info - image info structure
     */
    public void onImageLoaded(ImageFileInfo image_info);

    /** Simple implementation of OnPickImageListener. */
    public static class SimplePickImageListener implements OnPickImageListener
    {
        @Override
        public void onImagePicked(String path, ImageOptions opt)
        {
        }

        @Override
        public void onImageLoaded(ImageFileInfo image_info)
        {
        }

        @Override
        public void onError(Exception e)
        {
        }

        @Override
        public void onNeedToStartActivity(Activity owner, Intent intent)
        {
            owner.startActivity(intent);
        }

        @Override
        public void onNeedToStartActivity(Activity owner, Intent intent, int resultCode)
        {
            owner.startActivityForResult(intent, resultCode);
        }
    }
}
