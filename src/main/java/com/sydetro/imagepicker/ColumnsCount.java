/*
 * Picks the minimum number of grid columns for a thumbnail size from the device type and
 * orientation. Phones use 3, 2 or 1 columns for sizes 0, 1 and 2, whatever the orientation.
 * Tablets use 5 or 7, 3 or 4, and 1 column for portrait or landscape. Unknown sizes, and any
 * device type other than tablet, fall to the defaults.
 */
package com.sydetro.imagepicker;

import android.content.Context;

import com.sydetro.photoeditor.utils.Device;

public class ColumnsCount
{
	public static int get(Context c, int thumb_size)
	{
		boolean landscape = (Device.getOrientation(c) == Device.ORIENTATION_LANDSCAPE);
		int device = Device.getType(c);
		switch(device)
		{
			default:
				return getPhoneColumnsCount(thumb_size, landscape);
			// tablet
			case Device.TABLET:
				return getTabletColumnsCount(thumb_size, landscape);
		}
	}

	private static int getPhoneColumnsCount(int thumb_size, boolean landscape)
	{
		switch(thumb_size)
		{
			case 0:
			default:
				return 3;
			case 1:
				return 2;
			case 2:
				return 1;
		}
	}

	private static int getTabletColumnsCount(int thumb_size, boolean landscape)
	{
		switch(thumb_size)
		{
			case 0:
			default:
				return (landscape) ? 7 : 5;
			case 1:
				return (landscape) ? 4 : 3;
			case 2:
				return 1;
		}
	}
}
