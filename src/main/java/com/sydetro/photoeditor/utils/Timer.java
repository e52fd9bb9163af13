package com.sydetro.photoeditor.utils;

import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

public class Timer
{
	private static final String TAG = "Timer";

	/**
	 * Start times are stored per thread, in a map safe for concurrent use; threads are never
	 * removed from it.
	 */
	private static ConcurrentHashMap<Thread, Long> time = new ConcurrentHashMap<>();

	public static void startTrackingTime()
	{
		time.put( Thread.currentThread(), SystemClock.uptimeMillis() );
	}

	/**
	 * Logs the milliseconds since the last start or lap, then restarts the clock, so successive
	 * calls report separate intervals.
	 */
	public static void timeLapsed( String actionName )
	{
		Long startTime = time.get( Thread.currentThread() );
		if ( startTime == null )
		{
			throw new RuntimeException( "startTrackingTime method was not called for current thread!" );
		}
		long t = SystemClock.uptimeMillis() - startTime;
		Log.d( TAG, actionName + " t = " + t );
		startTrackingTime();
	}
}
