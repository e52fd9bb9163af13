/*
 * Plays a hint overlay that mimics marking a line. A hand view appears near the selection view's
 * lower-left corner, presses down, slides to the selection's middle, lifts and fades, and then the
 * panel hides itself. show fades the panel in and posts runAnimation; the run button replays it,
 * and a tap on the root dismisses it. Each step starts from the previous step's end listener,
 * which keeps the selection view's playAnimation and continueAnimation in step with the hand.
 * Every hand coordinate comes from the selection view's on-screen position.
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
import com.sydetro.touchretouch4.CustomViews.MarkLineAnimationView;
import com.sydetro.touchretouch4.R;

public class MarkLineHints extends MenuPanel
	implements View.OnClickListener
{
	/**
	 * Milliseconds for the whole panel's fade in and fade out; the hand steps use their own fixed
	 * timings.
	 */
	public static final int			DURATION		= 300;

	private View					m_hand;
	/**
	 * Cast to MarkLineAnimationView in runAnimation, so the layout's selection view must be of
	 * that type.
	 */
	private View					m_line;
	private View					m_root;

	public MarkLineHints(UIMenu tool_menu)
	{
		super(tool_menu);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.view_mark_line_hints;
	}

	@Override
	protected void init(Bundle params)
	{
		m_hand = findViewById(R.id.hand);
		m_line = findViewById(R.id.selection);
		m_root = findViewById(R.id.groupParamsRoot);
		findViewById(R.id.run).setOnClickListener(this);
		m_root.setOnClickListener(this);
	}

	@Override
	protected void onInitComplete(boolean config_changed)
	{
		super.onInitComplete(config_changed);
		// When isCyrillic is false, text is set in one font and lowercased; otherwise it uses
		// another font and is uppercased.
		if (!Fonts.isCyrillic())
		{
			Fonts.applyFontToViewHierarchy(findViewById(R.id.groupParamsRoot), Fonts.get(getContext(), "fonts/Baron-Neue.otf"), Fonts.TO_LOWERCASE);
		}
		else
		{
			Fonts.applyFontToViewHierarchy(findViewById(R.id.groupParamsRoot), Fonts.get(getContext(), "fonts/Roboto-Regular.ttf"), Fonts.TO_UPPERCASE);
		}
	}

	@Override
	public void show()
	{
		showView(m_view, getAnimation(R.anim.fade_in, DURATION));
		// Posted so runAnimation reads positions after the fade-in has started on the UI thread,
		// not inside show itself.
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
				// Unlike the base hide, onStartHiding runs only once the fade-out has ended,
				// immediately before remove.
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
		// Replays the whole gesture; tapping anywhere else on the root dismisses the hint.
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
		// Places the hand at the start point before the posted block reads its left and top.
		initHand();

		m_hand.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Timeline of the first set: fade in over 0–100 ms, shrink to 0.7 over 100–250 ms,
				// then move over 250–750 ms; the sharing flag gives all three one interpolator.
				final AnimationSet anim_set = new AnimationSet(true);
				anim_set.addAnimation(alphaAnim(true, 0, 100, null));
				// When the press ends, the selection starts drawing its own 500 ms animation while
				// the hand is still moving.
				anim_set.addAnimation(scaleAnim(1f, 0.7f, 1f, 0.7f, 100, 150, new AnimationEndListener()
				{
					@Override
					public void complete()
					{
						((MarkLineAnimationView) m_line).playAnimation(500);
					}
				}));
				// The move runs from the hand's laid-out offset to the center; at density 2 with
				// the selection at (100, 400) and size 300×200, the start is (128, 572) and the
				// center is (246, 500), so the hand moves 118 px right and 72 px up.
				anim_set.addAnimation(moveTo((m_hand.getLeft() - getPositionX()), (getCenterX() - getPositionX()),
						(m_hand.getTop() - getPositionY()), (getCenterY() - getPositionY()), 250, 500, new AnimationEndListener()
						{
							@Override
							public void complete()
							{
								// Commits the end point as margins, because the next
								// startAnimation replaces this translate and the hand would
								// otherwise snap back to the start.
								FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_hand.getLayoutParams();
								params.leftMargin = getCenterX();
								params.topMargin = getCenterY();
								m_hand.setLayoutParams(params);

								final AnimationSet anim_set = new AnimationSet(true);
								// Second set: grow back from 0.7 over 0–150 ms, then fade out over
								// 350–550 ms.
								anim_set.addAnimation(scaleAnim(0.7f, 1f, 0.7f, 1f, 0, 150, null));
								anim_set.addAnimation(alphaAnim(false, 350, 200, new AnimationEndListener()
								{
									@Override
									public void complete()
									{
										((MarkLineAnimationView) m_line).continueAnimation(new AnimationEndListener()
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
				// Keeps the hand shrunk and moved after the set ends, until the follow-up set
				// replaces it.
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
		// The start point is 14 dp right of the selection's left edge; at density 2 with x = 100
		// this gives 128.
		return (int) ((float) location[0] + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, m_line.getResources().getDisplayMetrics()));
	}

	private int getPositionY()
	{
		final int[] location = new int[2];
		m_line.getLocationOnScreen(location);
		// 14 dp above the selection's bottom edge: 400 + 200 − 28 = 572 at density 2.
		return (int) ((float) location[1] + (float) m_line.getHeight()
				- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (14), m_line.getResources().getDisplayMetrics()));
	}

	private int getCenterX()
	{
		final int[] location = new int[2];
		m_line.getLocationOnScreen(location);
		// Half the width uses integer division, so odd widths round down before the 2 dp shift
		// left.
		return (int) (location[0] + m_line.getWidth() / 2
				- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, m_line.getResources().getDisplayMetrics()));
	}

	private int getCenterY()
	{
		final int[] location = new int[2];
		m_line.getLocationOnScreen(location);
		// A zero-dp shift, so this is simply the vertical middle: 400 + 100 = 500.
		return (int) (location[1] + m_line.getHeight() / 2
				- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, m_line.getResources().getDisplayMetrics()));
	}

	private Animation scaleAnim(float from_x, float to_x, float from_y, float to_y, int offset, int duration, final AnimationEndListener listener)
	{
		final Animation animation = new ScaleAnimation(from_x, to_x, from_y, to_y);
		animation.setDuration(duration);
		animation.setStartOffset(offset);
		animation.setFillAfter(true);
		// Wraps the listener so a null listener is allowed; every helper also sets fillAfter so
		// its end state holds inside a set.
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
		// Reuses the shared fade resources with the caller's duration, then applies the offset so
		// the fade can be scheduled inside a set.
		final Animation animation;
		if (fade_in)
		{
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
