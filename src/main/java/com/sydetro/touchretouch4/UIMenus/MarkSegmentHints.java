/*
 * Plays a hint overlay that mimics marking a segment. A hand view appears below and left of the
 * selection view's middle, presses down, slides up and right past that middle, lifts and fades,
 * and then the panel hides itself. show fades the panel in and posts runAnimation; the run button
 * replays it, and a tap on the root dismisses it. The steps are chained through end listeners, so
 * the selection view's playAnimation and continueAnimation line up with the hand. Every hand
 * coordinate is derived from the selection's on-screen position.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.CustomViews.MarkSegmentAnimationView;
import com.sydetro.touchretouch4.R;

public class MarkSegmentHints extends MenuPanel
	implements View.OnClickListener
{
	/**
	 * Milliseconds for the panel's own fade in and fade out.
	 */
	public static final int			DURATION		= 300;

	private View					m_hand;
	/**
	 * runAnimation casts this to MarkSegmentAnimationView, so the layout's selection view must be
	 * of that type.
	 */
	private View					m_line;
	private View					m_root;

	public MarkSegmentHints(UIMenu tool_menu)
	{
		super(tool_menu);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.view_mark_segment_hints;
	}

	@Override
	protected void init(Bundle params)
	{
		m_hand = findViewById(R.id.hand);
		m_line = findViewById(R.id.selection);
		m_root = findViewById(R.id.groupParamsRoot);
		m_root.setOnClickListener(this);
		findViewById(R.id.run).setOnClickListener(this);
	}

	@Override
	protected void onInitComplete(boolean config_changed)
	{
		super.onInitComplete(config_changed);
		// When isCyrillic is false, text is set in one font and lowercased; otherwise it uses
		// another font and is uppercased.
		if (!Fonts.isCyrillic())
		{
			Fonts.applyFontToViewHierarchy(m_root, Fonts.get(getContext(), "fonts/Baron-Neue.otf"), Fonts.TO_LOWERCASE);
		}
		else
		{
			Fonts.applyFontToViewHierarchy(m_root, Fonts.get(getContext(), "fonts/Roboto-Regular.ttf"), Fonts.TO_UPPERCASE);
		}
	}

	@Override
	public void show()
	{
		showView(m_view, getAnimation(R.anim.fade_in, DURATION));
		// Starts the gesture automatically on a later UI-thread pass, once the fade-in has been
		// applied.
		m_hand.post(new Runnable()
		{
			@Override
			public void run()
			{
				runAnimation();
			}
		});
	}

	@Override
	public void hide()
	{
		m_view.post(new Runnable()
		{
			@Override
			public void run()
			{
				// onStartHiding here runs after the fade-out ends, just before remove, not at its
				// start as in the base hide.
				hideView(m_view, getAnimation(R.anim.fade_out, DURATION, new AnimationEndListener()
				{
					@Override
					public void complete()
					{
						onStartHiding();
						remove();
					}
				}));
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// Replays the gesture; a tap on the root dismisses the hint.
		if (id == R.id.run)
		{
			runAnimation();
		}
		else if (id == R.id.groupParamsRoot)
		{
			hide();
		}
	}

	private void runAnimation()
	{
		// Moves the hand to its start point; the posted block then reads its laid-out left and top
		// as the move's origin.
		initHand();
		m_hand.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Fade in over 0–100 ms, shrink to 0.7 over 100–250 ms, then move over 250–750 ms,
				// all with one shared interpolator.
				final AnimationSet anim_set = new AnimationSet(true);
				anim_set.addAnimation(alphaAnim(true, 0, 100, null));
				// At the end of the press the selection plays its own 500 ms animation alongside
				// the move.
				anim_set.addAnimation(scaleAnim(1f, 0.7f, 1f, 0.7f, 100, 150, new AnimationEndListener()
				{
					@Override
					public void complete()
					{
						((MarkSegmentAnimationView) m_line).playAnimation(500);
					}
				}));
				// With the selection at (100, 400), size 300×200 and density 2, the start is (202,
				// 540) and the end is (282, 452), so the hand moves 80 px right and 88 px up.
				anim_set.addAnimation(moveTo((m_hand.getLeft() - getPositionX()), (getCenterX() - getPositionX()),
						(m_hand.getTop() - getPositionY()), (getCenterY() - getPositionY()), 250, 500, new AnimationEndListener()
						{
							@Override
							public void complete()
							{
								// Fixes the end point in the margins, because the next
								// startAnimation drops this translate and the hand would jump back
								// otherwise.
								FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_hand.getLayoutParams();
								params.leftMargin = getCenterX();
								params.topMargin = getCenterY();
								m_hand.setLayoutParams(params);

								final AnimationSet anim_set = new AnimationSet(true);
								// Grow back over 0–150 ms, then fade out over 350–550 ms.
								anim_set.addAnimation(scaleAnim(0.7f, 1f, 0.7f, 1f, 0, 150, null));
								anim_set.addAnimation(alphaAnim(false, 350, 200, new AnimationEndListener()
								{
									@Override
									public void complete()
									{
										((MarkSegmentAnimationView) m_line).continueAnimation(new AnimationEndListener()
										{
											@Override
											public void complete()
											{
												hide();
											}
										});
									}
								}));
								anim_set.setFillAfter(true);
								m_hand.startAnimation(anim_set);
							}
						}));
				// Holds the shrunk, moved state until the follow-up set takes over.
				anim_set.setFillAfter(true);
				m_hand.startAnimation(anim_set);
			}
		});
	}

	private void initHand()
	{
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_hand.getLayoutParams();
		params.leftMargin = getPositionX();
		params.topMargin = getPositionY();
		m_hand.setLayoutParams(params);
	}

	private int getPositionX()
	{
		final int[] location = new int[2];
		m_line.getLocationOnScreen(location);
		// 24 dp left of the horizontal middle: 100 + 150 − 48 = 202 at density 2; the integer
		// halving rounds odd widths down.
		return (int) (location[0] + m_line.getWidth() / 2
				- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, m_line.getResources().getDisplayMetrics()));
	}

	private int getPositionY()
	{
		final int[] location = new int[2];
		m_line.getLocationOnScreen(location);
		// 20 dp below the vertical middle: 400 + 100 + 40 = 540.
		return (int) (location[1] + m_line.getHeight() / 2
				+ TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, m_line.getResources().getDisplayMetrics()));
	}

	private int getCenterX()
	{
		final int[] location = new int[2];
		m_line.getLocationOnScreen(location);
		// 16 dp right of the middle: 250 + 32 = 282.
		return (int) (location[0] + m_line.getWidth() / 2
				+ TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, m_line.getResources().getDisplayMetrics()));
	}

	private int getCenterY()
	{
		final int[] location = new int[2];
		m_line.getLocationOnScreen(location);
		// 24 dp above the middle: 500 − 48 = 452.
		return (int) (location[1] + m_line.getHeight() / 2
				- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, m_line.getResources().getDisplayMetrics()));
	}

	private Animation scaleAnim(float from_x, float to_x, float from_y, float to_y, int offset, int duration, final AnimationEndListener listener)
	{
		final Animation animation = new ScaleAnimation(from_x, to_x, from_y, to_y);
		animation.setDuration(duration);
		animation.setStartOffset(offset);
		animation.setFillAfter(true);
		// The wrapper allows a null listener; fillAfter keeps the end state inside a set.
		animation.setAnimationListener(new AnimationEndListener()
		{
			@Override
			public void complete()
			{
				if (listener != null)
				{
					listener.complete();
				}
			}
		});
		return animation;
	}

	private Animation moveTo(float from_x, float to_x, float from_y, float to_y, int offset, int duration, final AnimationEndListener listener)
	{
		final Animation animation = new TranslateAnimation(from_x, to_x, from_y, to_y);
		animation.setDuration(duration);
		animation.setStartOffset(offset);
		animation.setFillAfter(true);
		animation.setAnimationListener(new AnimationEndListener()
		{
			@Override
			public void complete()
			{
				if (listener != null)
				{
					listener.complete();
				}
			}
		});
		return animation;
	}

	private Animation alphaAnim(boolean fade_in, int offset, int duration, final AnimationEndListener listener)
	{
		final Animation animation;
		if (fade_in)
		{
			// Reuses the shared fade resources with the caller's duration; the offset schedules
			// the fade within a set.
			animation = getAnimation(R.anim.fade_in, duration);
		}
		else
		{
			animation = getAnimation(R.anim.fade_out, duration);
		}
		animation.setStartOffset(offset);
		animation.setFillAfter(true);
		animation.setAnimationListener(new AnimationEndListener()
		{
			@Override
			public void complete()
			{
				if (listener != null)
				{
					listener.complete();
				}
			}
		});
		return animation;
	}
}
