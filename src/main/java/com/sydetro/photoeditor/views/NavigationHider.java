package com.sydetro.photoeditor.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 *  This view is a customization of {@link GestureView} that hides the system
 *  navigation bar and shows it again for a while on long press or when the
 *  system reveals it.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class NavigationHider extends GestureView implements View.OnSystemUiVisibilityChangeListener
{
	/**
	 * Extends GestureView; init is called from its constructors.
	 */
	private final String TAG       = "NavigationHider";
	private final boolean DEBUG    = false;

	private final int AUTO_HIDE_TIME = 2000;


	/**
	 * Without HIDE_NAVIGATION these flags keep the bar visible while still laying content out
	 * behind it.
	 */
	private int m_base_system_ui_visibility = View.SYSTEM_UI_FLAG_IMMERSIVE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;


	public NavigationHider(Context context)
	{
		super(context);
	}

	public NavigationHider(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public NavigationHider(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void init()
	{
		super.init();
		setBackgroundColor(Color.TRANSPARENT);
		setOnSystemUiVisibilityChangeListener(this);
		// Starts with the bar shown; the bar is first hidden only by a later AUTO_HIDE_TIME
		// trigger.
		setNavigationBarVisibility(true);

		setOnGestureListener(new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				// Claiming the down event is required, or the detector never receives the rest of
				// the gesture and onLongPress will not fire.
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e)
			{
				setNavigationBarVisibility(true);      // Forcing navigation bar visibility
				// Setting hider trigger
				getHandler().postDelayed(HIDE_NAVIGATION_BAR, AUTO_HIDE_TIME);
				super.onLongPress(e);
			}
		});
	}

	private final Runnable HIDE_NAVIGATION_BAR = new Runnable()
	{
		@Override
		public void run()
		{
			setNavigationBarVisibility(false);
		}
	};

	@Override
	public void onSystemUiVisibilityChange(int visibility)
	{
		// Navigation bar became visible after it was hidden
		if ( ( visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION ) == 0)
		{
			setNavigationBarVisibility(true);      // Forcing navigation bar visibility
			// Setting hider trigger
			getHandler().postDelayed(HIDE_NAVIGATION_BAR, AUTO_HIDE_TIME);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);

		// Runs on every window visibility change, including going hidden, and getHandler() may
		// then be null.
		setNavigationBarVisibility(true);      // Forcing navigation bar visibility
		// Setting hider trigger
		getHandler().postDelayed(HIDE_NAVIGATION_BAR, AUTO_HIDE_TIME);
	}


	// -----------------------------------------------------------------------------------------------------------------
	//      Setters
	// -----------------------------------------------------------------------------------------------------------------

	/**
	 * Set base system ui visibility. The flags for hiding the navigation bar
	 * are added on top of this value.
	 *
	 * @param visibility Set base visibility value.
	 */
	public void setBaseSystemUiVisibility(int visibility)
	{
		m_base_system_ui_visibility = visibility;
	}


	// -----------------------------------------------------------------------------------------------------------------
	protected void setNavigationBarVisibility(boolean visible)
	{
		int new_visibility = m_base_system_ui_visibility;
		if ( !visible )
		{
			// Adds FULLSCREEN as well, so the status bar hides together with the navigation bar.
			new_visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		// Showing, or re-applying an unchanged value, cancels a pending hide. A hide that changes
		// the flags keeps any pending trigger.
		boolean just_set = new_visibility == getSystemUiVisibility();
		if ( just_set || visible )
		{
			Handler h = getHandler();
			if ( h != null )
			{
				h.removeCallbacks(HIDE_NAVIGATION_BAR);      // Removing previous set hiding trigger
			}
		}

		setSystemUiVisibility(new_visibility);
	}
}
