/*
 * Checks and requests runtime permissions. Below API 23 (M), permissions are granted at install
 * time, so the check always returns true and the request does nothing. The two request codes let
 * the result callback tell the requests apart.
 */
package com.sydetro.photoeditor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class PermissionManager 
{
	public static int WRITE_EXTERNAL_STORAGE_REQUEST = 0;
	public static int CAMERA_REQUEST = 1;
	
	public static boolean checkPermission( Context context, String permission )
	{
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
		{
			return ActivityCompat.checkSelfPermission( context, permission ) == PackageManager.PERMISSION_GRANTED;
		}
		else
			return true;
	}

	public static void requestPermission( Activity activity, String permission, int code )
	{
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) 
			ActivityCompat.requestPermissions( activity, new String[] { permission }, code);
	}
}
