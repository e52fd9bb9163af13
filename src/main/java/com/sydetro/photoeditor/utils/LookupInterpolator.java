/*
 * Maps animation progress through a table of n+1 evenly spaced samples, interpolating linearly
 * between neighbours. Example: with {0, 0.5, 1}, input 0.75 gives i=1 and 0.5+0.5·0.5=0.75, while
 * input 1 returns the last sample. Input is expected to lie in 0..1.
 */
package com.sydetro.photoeditor.utils;

import android.view.animation.Interpolator;

public class LookupInterpolator implements Interpolator {
	
	private final float[] lookup;
	private final int intervalsCount;
	private final float intervalLenght;
	
	public LookupInterpolator(float[] lookup) {
		this.lookup = lookup;
		this.intervalsCount = lookup.length - 1;
		this.intervalLenght = 1f / intervalsCount;
	}
	
	@Override
	public float getInterpolation(float input) {
		int i = (int)(intervalsCount * input);
		return i == intervalsCount
				? lookup[intervalsCount]
						: (lookup[i] + (input - i * intervalLenght) / intervalLenght * (lookup[i+1] - lookup[i]));
	}

}
