/*
 * Looks up ViewPager's declared smoothScrollTo(int, int) once per instance and calls it through
 * animatedScrollTo, falling back to scrollTo if the lookup failed. Touch input is never
 * intercepted, and onTouchEvent consumes every event without passing it to ViewPager. As a result,
 * swipes do not move pages, and paging happens only from code.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

//Makes ViewPager's hidden smoothScrollTo accessible through reflection

public class ViewPagerWrapper extends ViewPager {

	private final Method m_smooth_scroll;

	/**
	 * Only ViewPager's own declared methods are searched. On failure the stack trace is printed
	 * and null is returned.
	 */
	private Method makeMethodAccessible(String name, Class<?>... params) {
		try {
			Method method = ViewPager.class.getDeclaredMethod(name, params);
			method.setAccessible(true);
			return method;
		} catch (final NoSuchMethodException e) {
			e.printStackTrace();
		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null for a null method or on any listed reflection failure, after printing the
	 * trace.
	 */
	private Object invokeMethod(Method method, Object rcv, Object... args) {
		if (method != null)
			try {
				return method.invoke(rcv, args);
			} catch (final IllegalAccessException e) {
				e.printStackTrace();
			} catch (final IllegalArgumentException e) {
				e.printStackTrace();
			} catch (final InvocationTargetException e) {
				e.printStackTrace();
			}
		return null;
	}

	public ViewPagerWrapper(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		m_smooth_scroll = makeMethodAccessible("smoothScrollTo", int.class,
				int.class);
	}

	/**
	 * Falls back to an instant scroll when the reflected method is missing. smoothScrollTo returns
	 * void, so invoke's null result does not tell a failure.
	 */
	public void animatedScrollTo(int x, int y) {
		if (m_smooth_scroll == null) {
			this.scrollTo(x, y);
		} else {
			invokeMethod(m_smooth_scroll, this, x, y);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	/**
	 * Consumes each event without calling super, so ViewPager's own drag handling never runs.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return true;
	}
}
