/*
 * Keeps an image button and a "blind" text view both pinned right and vertically centred, with the
 * blind added last so it is drawn over the button. The button starts invisible. Showing slides the
 * blind to the left edge and fades the button in; hiding slides the blind back until its right
 * edge meets the button's, then fades the button out. m_button_hidden holds the state, so
 * showButton and hideButton do nothing when it already matches, while a tap on the blind toggles
 * either way.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.touchretouch4.R;

@SuppressLint("RtlHardcoded")
public class HiddenButtonView extends FrameLayout implements View.OnClickListener
{

	public HiddenButtonView(Context context) {
		super(context);
		init();
	}

	public HiddenButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HiddenButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected ImageView m_button;
	protected TextView m_blind_view;
	protected boolean m_button_hidden;
	
	protected FrameLayout.LayoutParams createParams(int gravity)
	{
		return new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				gravity);
	}

	protected void init()
	{
		m_button = new ImageView(getContext());
		// The button takes whatever id the frame has when init runs, such as one read from XML
		// attributes.
		m_button.setId(getId());
		m_button.setLayoutParams(createParams(Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		addView(m_button);

		m_blind_view = new TextView(getContext());
		m_blind_view.setLayoutParams(createParams(Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		m_blind_view.setOnClickListener(this);
		// Limits the blind to 110 dp and two lines, ending in an ellipsis.
		m_blind_view.setMaxWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics()));
		m_blind_view.setMaxLines(2);
		m_blind_view.setEllipsize(TextUtils.TruncateAt.END);
		addView(m_blind_view);

		setBlindId(R.id.btnBlindView);

		m_button_hidden = true;
		m_button.setVisibility(View.INVISIBLE);
	}

	public void setBlindResource(int resource_id)
	{
		m_blind_view.setCompoundDrawablesWithIntrinsicBounds(0, 0, resource_id, 0);
		m_blind_view.setGravity(Gravity.CENTER);
	}

	public void setBlindId(int id)
	{
		m_blind_view.setId(id);
	}

	public void setButtonResource(int resource_id)
	{
		m_button.setImageResource(resource_id);
	}

	/**
	 * Click listeners go to the button, not the frame; the blind keeps this view as its own
	 * listener.
	 */
	@Override
	public void setOnClickListener(OnClickListener l)
	{
		m_button.setOnClickListener(l);
	}

	protected void toggle(final boolean show, long duration)
	{
		// Switching the gravity to left lets leftMargin place the blind. The sizes come from the
		// current layout, so both views must already be laid out.
		final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_blind_view.getLayoutParams();
		params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

		final int button_width_diff = m_blind_view.getWidth() - m_button.getWidth();
		final int max_margin = m_button.getLeft();
		final int margin = m_blind_view.getLeft();

		Animation animation = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				long start_t = SystemClock.uptimeMillis();

				// Showing runs time backwards, so the margin goes from the blind's current left
				// down to 0. Hiding goes from 0 to the button's left minus the width gap, which
				// lines up the right edges: button left 200 and width 40 with a blind width of 100
				// gives 140, and 140 + 100 = 240 = 200 + 40.
				if (show)
					interpolatedTime = 1.0f - interpolatedTime;

				params.leftMargin = show ? (int) (margin*interpolatedTime)
						: (int) ((max_margin - button_width_diff)*interpolatedTime);

				m_blind_view.requestLayout();

				SystemOperations.d("Animation t = " + (SystemClock.uptimeMillis() - start_t));
			}
		};


		animation.setDuration(duration);

		m_blind_view.startAnimation(animation);

		if (show)
		{
			m_button.setVisibility(View.VISIBLE);

			// The fade-in keeps the duration from its resource, while the fade-out below uses the
			// given duration.
			Animation animFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
			m_button.startAnimation(animFadeIn);
		}
		else
		{
			m_button.setVisibility(View.INVISIBLE);

			Animation animFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
			animFadeOut.setDuration(duration);
			m_button.startAnimation(animFadeOut);
		}

	}

	public void showButton()
	{
		showButton(getContext().getResources().getInteger(R.integer.animation_duration));
	}

	public void showButton(long duration)
	{
		if (m_button_hidden)
		{
			toggle(true, duration);
			m_button_hidden = false;
		}
	}

	public void hideButton()
	{
		hideButton(getContext().getResources().getInteger(R.integer.animation_duration));
	}

	public void hideButton(long duration)
	{
		if (!m_button_hidden)
		{
			toggle(false, duration);
			m_button_hidden = true;
		}
	}

	public boolean isButtonHidden()
	{
		return m_button_hidden;
	}

	@Override
	public void onClick(View view)
	{
		if (view == m_blind_view)
		{
			// Passing the hidden flag shows the button when it was hidden and hides it otherwise.
			// The blind is selected while the button is shown, and the button is always
			// deselected.
			toggle(m_button_hidden, getContext().getResources().getInteger(R.integer.animation_duration));

			view.setSelected(m_button_hidden);
			m_button_hidden = !m_button_hidden;
			m_button.setSelected(false);
		}
	}

	public void setBtnMoreSelected(boolean selected)
	{
		m_button.setSelected(selected);
	}
}
