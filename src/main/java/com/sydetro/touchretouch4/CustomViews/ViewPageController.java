/*
 * Shows a row of page-indicator bubbles, one per page. Each bubble is an equally weighted
 * FrameLayout with a centered icon drawn from a selector drawable. selectPage marks one bubble
 * selected. setPagesCount rebuilds the row and wires click handling when it is given a listener.
 * Drawable and size setters affect only bubbles built afterwards. The button layout params are
 * shared by all bubbles, so setBubbleMargins also changes existing bubbles.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydetro.touchretouch4.R;

public class ViewPageController extends LinearLayout {

	public interface OnClickPageItemListener {
		public void onClickPageItem(View v, int page_index);
	}

	private OnClickPageItemListener m_listener;

	private LinearLayout.LayoutParams m_button_params;
	private FrameLayout.LayoutParams  m_icon_params;

	private int m_drawable;
	private int m_size;
	private int m_pages_count;

	public ViewPageController(Context context) {
		super(context);
		init();
	}

	public ViewPageController(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Four bubbles are shown until setPagesCount is called, and they have no click handling.
		m_pages_count = 4;
		
		m_drawable = R.drawable.circle_welcome_selector;

		m_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14.0f, getResources().getDisplayMetrics());

		// Zero width with weight 1 splits the row equally among the bubbles.
		m_button_params = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT, 1);

		m_icon_params = new FrameLayout.LayoutParams(m_size, m_size,
				Gravity.CENTER);

		setOrientation(HORIZONTAL);
		setUpButtons();
		selectPage(0);
	}

	private void setUpButtons() {
		removeAllViews();

		for (int i = 0; i < m_pages_count; ++i) {
			addView(createBubbleButton());
		}
	}

	private FrameLayout createBubbleButton() {
		FrameLayout button = new FrameLayout(getContext());
		button.setLayoutParams(m_button_params);

		ImageView icon = new ImageView(getContext());
		icon.setLayoutParams(m_icon_params);
		icon.setBackgroundResource(m_drawable);
		button.addView(icon);

		// Bubbles are clickable only if a listener existed when they were built. The index is
		// found by scanning the children for this exact view; it is reported to the listener, then
		// selected.
		if (m_listener != null) {
			button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					for(int i=0; i<getChildCount(); ++i)
					{
						if( (FrameLayout)getChildAt(i) == v) {
							m_listener.onClickPageItem(v, i);
							selectPage(i);
						}
					}					
				}
			});
		}

		return button;
	}

	/**
	 * An index outside the range leaves every bubble unselected.
	 */
	public void selectPage(int page_index) {
		for (int i = 0; i < getChildCount(); ++i)
			getChildAt(i).setSelected((i == page_index));
	}

	/**
	 * Rebuilds all bubbles with the current drawable, size and margins, then selects the first.
	 */
	public void setPagesCount(int pages_count, OnClickPageItemListener lst)
	{
		m_pages_count = pages_count;
		m_listener = lst;
		setUpButtons();
		selectPage(0);
	}
	
	public void setDrawable(int res_id) {
		m_drawable = res_id;
	}

	/**
	 * Size is in dp. A new params object is created, so only bubbles built later get the new size.
	 */
	public void setBubbleSize(int size) {
		m_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				(float) size, getResources().getDisplayMetrics());

		m_icon_params = new FrameLayout.LayoutParams(m_size, m_size,
				Gravity.CENTER);
	}

	/**
	 * Margins are in dp and are written into the shared params, so existing bubbles pick them up
	 * on their next layout.
	 */
	public void setBubbleMargins(int margin) {
		int m_margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				(float) margin, getResources().getDisplayMetrics());

		m_button_params.rightMargin = m_margin;
		m_button_params.leftMargin = m_margin;
	}
}
