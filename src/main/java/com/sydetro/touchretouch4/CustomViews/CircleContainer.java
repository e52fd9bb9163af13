/*
 * Draws a start screen as a custom FrameLayout: a grid of outlined circles on a solid background,
 * four circular buttons with text labels placed over grid cells, and a three-line title block
 * below them. Circle radius and spacing come from the view width in onSizeChanged, and onLayout
 * then places every child by hand from those values through layout-param margins. dispatchDraw
 * paints the grid, a pulsing ring that a caller starts with playAnimation, and a timed start
 * animation of 21 CustomAnimaton entries, redrawing each frame against SystemClock.uptimeMillis.
 * The static SHOULD_PLAY_START_ANIMATION flag is shared by every instance and decides whether init
 * hides the children and whether playStartAnimation runs; clicking the second title line sets it
 * and replays the animation.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.R;

import java.util.ArrayList;

public class CircleContainer extends FrameLayout {

	private static final int DEFAULT_ANIM_DURATION = 500;
	/**
	 * Rows are drawn at center rows 1 through 4, so nothing is ever drawn at center row 0 (y = 0).
	 */
	private static final int CIRCLE_ROWS = 4;
	/**
	 * Columns are drawn at center columns 0 through 4; with a spacing of a quarter of the width,
	 * column 0 is centered on the left edge and column 4 on the right edge, so both are cut in
	 * half.
	 */
	private static final int CIRCLE_COLUMNS = 5;
	/**
	 * Length in ms of each of the four grow and shrink phases of the continue ring pulse.
	 */
	private static final int CONTINUE_ANIM_DURATION = 500;
	
	/**
	 * Static, so it is shared by every instance in the process: it is set by a click on the second
	 * title line and cleared only when the last start-animation entry finishes.
	 */
	private static boolean SHOULD_PLAY_START_ANIMATION = false;
	
	/**
	 * Stays 0 until onSizeChanged runs, and until then every circle center and child margin
	 * computes to 0.
	 */
	private float m_circle_radius;
	private View m_btn_import;
	private View m_btn_tutorials;
	private View m_btn_about;
	private View m_btn_continue;
	private float m_circle_padding;
	private View m_txt_import;
	private View m_txt_tutorials;
	private View m_txt_about;
	private View m_txt_continue;
	private View m_txt_company;
	private View m_txt_product_name1;
	private View m_txt_product_name2;
	private int m_button_padding;
	private Paint m_filled_circle;
	private Paint m_circle;
	/**
	 * Pulse timing: elapsed time is current uptime minus (start + offset), and a negative elapsed
	 * value clamps the ring to its smallest, transparent state.
	 */
	private long m_continue_start_time;
	private long m_continue_offset_time;
	private long m_continue_curr_time;
	private Paint m_circle_anim;
	private float m_continue_interpolate;
	private float m_anim_circle_radius;
	/**
	 * Pulse phase counter from 0 to 3; even phases grow the ring and odd phases shrink it.
	 */
	private int m_continue_anim_parts;
	/**
	 * The pulse is drawn only while this and m_start_animation_end are both true, so playAnimation
	 * has no visible effect until the start animation and the continue label have finished.
	 */
	private boolean m_play_continue_animation;
	private boolean m_start_animation_end;
	private boolean m_show_btn_continue;
	private Animation m_txt_company_anim;
	private Animation m_txt_product1_anim;
	private Animation m_txt_product2_anim;
	/**
	 * Null until playStartAnimation fills it; dispatchDraw skips the start animation while it is
	 * null.
	 */
	private CustomAnimaton[] m_start_animation;
	private Paint m_light_green;
	private Paint m_aquamarine;
	private Paint m_shamrock;
	private Paint m_medium_aquamarine;
	private Paint m_downy;
	/**
	 * Outline in the background color, used to paint over a grid circle so that it disappears.
	 */
	private Paint m_circle_clear;
	/**
	 * A one-frame icon array; the bitmap entries pick a frame from it by progress, so with one
	 * frame they always draw index 0.
	 */
	private Bitmap[] m_about_icon;
	private int m_color;
	/**
	 * Hidden grid cells as index row * 5 + column, with row counted from 0 for center row 1; for
	 * example 16, 17 and 18 are columns 1 to 3 of center row 4, where the three lower buttons sit.
	 */
	private ArrayList<Integer> m_invisible_circle;

	public CircleContainer(Context context) {
		super(context);
		init(context);
	}

	public CircleContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CircleContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Initializes paints and layouts
	 *
	 * @param c Current context
	 */
	private void init(Context c) {
		// Zero delay for the first pulse; showButtons sets a 300 ms delay after the continue label
		// slides in.
		m_continue_offset_time = 0;
		m_circle = new Paint();
		m_circle.setAntiAlias(true);
		m_circle.setStyle(Paint.Style.STROKE);
		// Outline width of 1.5 dp converted to pixels, so the stroke looks the same on any screen
		// density.
		m_circle.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics()));
		m_circle.setColor(getResources().getColor(R.color.fun_green));

		m_circle_clear = new Paint();
		m_circle_clear.setAntiAlias(true);
		m_circle_clear.setStyle(Paint.Style.STROKE);
		m_circle_clear.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics()));
		m_circle_clear.setColor(getResources().getColor(R.color.oxford_blue));

		// Filled in the background color; the start animation grows these over the colored circles
		// to wipe them out again.
		m_filled_circle = new Paint();
		m_filled_circle.setAntiAlias(true);
		m_filled_circle.setStyle(Paint.Style.FILL);
		m_filled_circle.setColor(getResources().getColor(R.color.oxford_blue));

		m_light_green = new Paint();
		m_light_green.setAntiAlias(true);
		m_light_green.setStyle(Paint.Style.FILL);
		m_light_green.setColor(getResources().getColor(R.color.light_green));

		m_aquamarine = new Paint();
		m_aquamarine.setAntiAlias(true);
		m_aquamarine.setStyle(Paint.Style.FILL);
		m_aquamarine.setColor(getResources().getColor(R.color.aquamarine));

		m_shamrock = new Paint();
		m_shamrock.setAntiAlias(true);
		m_shamrock.setStyle(Paint.Style.FILL);
		m_shamrock.setColor(getResources().getColor(R.color.shamrock));

		m_medium_aquamarine = new Paint();
		m_medium_aquamarine.setAntiAlias(true);
		m_medium_aquamarine.setStyle(Paint.Style.FILL);
		m_medium_aquamarine.setColor(getResources().getColor(R.color.medium_aquamarine));

		m_downy = new Paint();
		m_downy.setAntiAlias(true);
		m_downy.setStyle(Paint.Style.FILL);
		m_downy.setColor(getResources().getColor(R.color.downy));

		m_circle_anim = new Paint();
		m_circle_anim.setAntiAlias(true);
		m_circle_anim.setStyle(Paint.Style.STROKE);
		m_circle_anim.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics()));
		m_circle_anim.setColor(getResources().getColor(R.color.fun_green));

		// 0 dp converts to 0 px, so each button box is exactly the bounding square of its circle.
		m_button_padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());

		// Each createButton call also adds the button to this container, so the order of these
		// calls is the child order, and later children draw on top.
		m_btn_import = createButton(c, R.id.btnImport, R.drawable.button_fs_import_quick, R.drawable.button_first_screen_import_quick);
		m_btn_tutorials = createButton(c, R.id.btnTutorials, R.drawable.button_fs_tutorials_quick, R.drawable.button_first_screen_tutorials_quick);
		m_btn_about = createButton(c, R.id.btnInfo, R.drawable.button_fs_about_quick, R.drawable.button_first_screen_about_quick);
		m_btn_continue = createButton(c, R.id.btnContinue, R.drawable.button_fs_continue_quick, R.drawable.button_first_screen_continue_quick);

		// The labels are wrapped in a FrameLayout so that showButtonText can slide the inner
		// TextView while the wrapper stays in place.
		m_txt_import = createTextViewWrapper(c, R.string.ios_albums_06444f5, 12, Fonts.get(c, "fonts/Baron-Neue.otf"));
		m_txt_tutorials = createTextViewWrapper(c, R.string.ios_tutorials_7ef0569, 12, Fonts.get(c, "fonts/Baron-Neue.otf"));
		m_txt_about = createTextViewWrapper(c, R.string.ios_info_86cb660, 12, Fonts.get(c, "fonts/Baron-Neue.otf"));
		m_txt_continue = createTextViewWrapper(c, R.string.ios_continue_7ce7220, 12, Fonts.get(c, "fonts/Baron-Neue.otf"));

		// These three views are placed by setTextBlockPos and laid out as plain TextViews in
		// callLayout.
		m_txt_company = createTextView(c, R.string.first_screen_company, 12, Fonts.get(c, "fonts/NasalizationRg-Regular.ttf"));
		m_txt_product_name1 = createTextView(c, R.string.first_screen_product_name1, 36, Fonts.get(c, "fonts/Baron-Neue.otf"));
		m_txt_product_name2 = createTextView(c, R.string.first_screen_product_name2, 36, Fonts.get(c, "fonts/Baron-Neue.otf"));

		// The click sets the shared flag first, because playStartAnimation does nothing while it
		// is false.
		m_txt_product_name2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SHOULD_PLAY_START_ANIMATION = true;
				playStartAnimation();
			}
		});

		((TextView)m_txt_product_name2).setTextColor(c.getResources().getColor(R.color.caribbean_green));

		// m_invisible_circle is still null here, so this call only clears the show flag, disables
		// the button and hides its label.
		hideContinueButton();

		// onDraw fills with m_color, so both values must use the same color for the area behind
		// the children to match.
		setBackgroundColor(getResources().getColor(R.color.oxford_blue));
		m_color = getResources().getColor(R.color.oxford_blue);

		m_about_icon = new Bitmap[1];
		m_about_icon[0] = BitmapFactory.decodeResource(c.getResources(), R.drawable.first_screen_about_normal_quick);

		// The company line fades in over 500 ms after a 1000 ms delay; fill-after keeps it fully
		// visible at the end.
		m_txt_company_anim = new AlphaAnimation(0, 1);
		m_txt_company_anim.setDuration(500);
		m_txt_company_anim.setStartOffset(1000);
		m_txt_company_anim.setFillAfter(true);
		// The first title line slides in from 1.4 of its own width to the left; the second line
		// starts at 1.3 widths and 100 ms later.
		m_txt_product1_anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.4f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		m_txt_product1_anim.setDuration(500);
		m_txt_product1_anim.setStartOffset(500);
		m_txt_product1_anim.setFillAfter(true);
		m_txt_product2_anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.3f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		m_txt_product2_anim.setDuration(500);
		m_txt_product2_anim.setStartOffset(600);
		m_txt_product2_anim.setFillAfter(true);

		// Without a pending start animation, the three lower-row cells are hidden at once because
		// their buttons draw their own backgrounds there; otherwise the list stays null until
		// playStartAnimation creates it.
		if (!SHOULD_PLAY_START_ANIMATION) {
			m_invisible_circle = new ArrayList<Integer>();
			m_invisible_circle.add(16);
			m_invisible_circle.add(17);
			m_invisible_circle.add(18);
		}
		else {
			// Buttons use GONE and labels INVISIBLE; showButtonText checks for not VISIBLE, so
			// either state lets a label animate in later.
			m_btn_import.setVisibility(View.GONE);
			m_btn_tutorials.setVisibility(View.GONE);
			m_btn_about.setVisibility(View.GONE);
			m_txt_about.setVisibility(View.INVISIBLE);
			m_txt_import.setVisibility(View.INVISIBLE);
			m_txt_continue.setVisibility(View.INVISIBLE);
			m_txt_tutorials.setVisibility(View.INVISIBLE);
			m_txt_company.setVisibility(View.INVISIBLE);
			m_txt_product_name1.setVisibility(View.INVISIBLE);
			m_txt_product_name2.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

		// Runs every time the window regains focus, but playStartAnimation returns at once unless
		// the shared flag is still set.
		if (hasWindowFocus) {
			playStartAnimation();
		}
	}

	/**
	 * Circle button that reports its pressed state
	 */
	private static final class FirstScreenButton extends FrameLayout {
		/**
		 * Null until set; drawableStateChanged then does nothing.
		 */
		private OnDrawableStateChangedListener m_listener;

		public FirstScreenButton(Context context) {
			super(context);
		}

		public FirstScreenButton(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public FirstScreenButton(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		/**
		 * Listener raises when drawable state was changed
		 *
		 * @param listener Current work listener
		 */
		public void setOnDrawableStateChangedListener(OnDrawableStateChangedListener listener) {
			m_listener = listener;
		}

		@Override
		protected void drawableStateChanged() {
			super.drawableStateChanged();

			// Called on every drawable-state change, not only on press changes, so the listener
			// may receive the same pressed value several times.
			if (m_listener != null) {
				m_listener.OnDrawableStateChanged(this, isPressed());
			}
		}

		public interface OnDrawableStateChangedListener {
			void OnDrawableStateChanged(View v, boolean is_pressed);
		}
	}

	/**
	 * Creates button on the first screen
	 *
	 * @param c                  Current context
	 * @param button_id          Id of the button
	 * @param icon_res           Rsource of button icon
	 * @param bg_res             Drawable state for current button
	 * @return Returns current button
	 */
	private View createButton(Context c, int button_id, int icon_res, int bg_res) {
		FirstScreenButton button = new FirstScreenButton(c);
		ImageView icon = new ImageView(c);
		icon.setImageResource(icon_res);
		icon.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		button.addView(icon);

		button.setId(button_id);

		// A background is set only when a non-zero drawable id is given.
		if (bg_res != 0) {
			button.setBackgroundResource(bg_res);
		}

		// Passes the pressed state on to the matching label as its selected state, so the label's
		// color state list can follow the button press.
		button.setOnDrawableStateChangedListener(new FirstScreenButton.OnDrawableStateChangedListener() {
			@Override
			public void OnDrawableStateChanged(View v, boolean is_pressed) {
				if (v.getId() == R.id.btnImport) {
					m_txt_import.setSelected(is_pressed);
				}
				if (v.getId() == R.id.btnTutorials) {
					m_txt_tutorials.setSelected(is_pressed);
				}
				if (v.getId() == R.id.btnInfo) {
					m_txt_about.setSelected(is_pressed);
				}
				if (v.getId() == R.id.btnContinue) {
					m_txt_continue.setSelected(is_pressed);
				}
			}
		});

		// Added with no layout params of its own; setButtonPosLP later casts the params that
		// addView assigns to FrameLayout.LayoutParams.
		addView(button);

		return button;
	}

	/**
	 * Creates simple TextView
	 *
	 * @param c            Current context
	 * @param text_res_id  Id of the text resource
	 * @param text_size    Text Size in SP
	 * @param tf           Typeface for TextView
	 * @return Returns created TextView
	 */
	private View createTextView(Context c, int text_res_id, float text_size, Typeface tf) {
		TextView txt = new TextView(c);

		txt.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		txt.setTypeface(tf);
		txt.setText(text_res_id);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
		// The text color is a state list, so the selected state set from the button listener can
		// change it.
		txt.setTextColor(c.getResources().getColorStateList(R.color.button_fs_text_color));

		addView(txt);

		return txt;
	}

	/**
	 * Creates TextView with TextView container
	 *
	 * @param c            Current context
	 * @param text_res_id  Id of the text resource
	 * @param text_size    Text Size in SP
	 * @param tf           Typeface for TextView
	 * @return Returns created container
	 */
	private View createTextViewWrapper(Context c, int text_res_id, float text_size, Typeface tf) {
		// The wrapper gets its final size later from setTextViewPosLP, which copies the inner
		// TextView's measured size into these params.
		FrameLayout txt_wrapper = new FrameLayout(c);

		txt_wrapper.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		TextView txt = new TextView(c);

		txt.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		txt.setTypeface(tf);
		txt.setText(text_res_id);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
		txt.setTextColor(c.getResources().getColorStateList(R.color.button_fs_text_color));

		txt_wrapper.addView(txt);

		// Only the wrapper is a child of this container; the TextView lives inside it as child 0,
		// which setTextViewPosLP and showButtonText rely on.
		addView(txt_wrapper);

		return txt_wrapper;
	}

	/**
	 * Changes the childs position
	 */
	private void setChildsPos() {
		// The radius is cast to int before it is doubled, so with a radius of 112.5 the box is 224
		// px wide.
		int width = (int) m_circle_radius * 2 + m_button_padding * 2;

		// Left and top margins are circle center minus radius, which puts the square box over the
		// circle; for a 1000 px width, column 1 gives 250 - 112.5 = 137.
		setButtonPosLP(m_btn_import, width, (int) (getCircleCenterX(1) - m_circle_radius - m_button_padding), (int) (getCircleCenterY(4) - m_circle_radius - m_button_padding));
		setButtonPosLP(m_btn_tutorials, width, (int) (getCircleCenterX(2) - m_circle_radius - m_button_padding), (int) (getCircleCenterY(4) - m_circle_radius - m_button_padding));
		setButtonPosLP(m_btn_about, width, (int) (getCircleCenterX(3) - m_circle_radius - m_button_padding), (int) (getCircleCenterY(4) - m_circle_radius - m_button_padding));
		// The continue button sits over column 3, center row 2, above the about button.
		setButtonPosLP(m_btn_continue, width, (int) (getCircleCenterX(3) - m_circle_radius - m_button_padding), (int) (getCircleCenterY(2) - m_circle_radius - m_button_padding));

		// Labels are centered under the same circle centers as their buttons.
		setTextViewPosLP(m_txt_import, (int) getCircleCenterX(1), (int) getCircleCenterY(4), true);
		setTextViewPosLP(m_txt_tutorials, (int) getCircleCenterX(2), (int) getCircleCenterY(4), true);
		setTextViewPosLP(m_txt_about, (int) getCircleCenterX(3), (int) getCircleCenterY(4), true);
		setTextViewPosLP(m_txt_continue, (int) getCircleCenterX(3), (int) getCircleCenterY(2), true);
	}

	/**
	 * Set button position
	 *
	 * @param v            Item changes position
	 * @param width        Item width
	 * @param left_margin  Item left margin
	 * @param top_margin   Item top margin
	 */
	private void setButtonPosLP(View v, int width, int left_margin, int top_margin) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
		// Height is set to the width, which keeps the button box square.
		lp.width = width;
		lp.height = width;
		lp.leftMargin = left_margin;
		lp.topMargin = top_margin;
		v.setLayoutParams(lp);
	}

	/**
	 * Set textView position
	 *
	 * @param v                  Item changes position
	 * @param left_margin        Item left margin
	 * @param top_margin         Item top margin
	 * @param center_horizontal  Centers item horisontal
	 */
	private void setTextViewPosLP(View v, int left_margin, int top_margin, boolean center_horizontal) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();

		// Reads the inner TextView's measured size, so it gives correct values only after a
		// measure pass has run.
		int width = ((ViewGroup) v).getChildAt(0).getMeasuredWidth();
		int height = ((ViewGroup) v).getChildAt(0).getMeasuredHeight();

		lp.width = width;
		lp.height = height;
		// Centers on the given x; for example a center of 250 and a width of 80 gives a left
		// margin of 210.
		lp.leftMargin = center_horizontal ? left_margin - width / 2 : left_margin;
		// Places the label below the circle's bottom edge with a gap of 0.8 of its height; a
		// center y of 1000, radius 112.5 and height 40 give 1000 + 112.5 + 32 = 1144.
		lp.topMargin = (int) (top_margin + m_circle_radius + height * 0.8);

		v.setLayoutParams(lp);
	}

	/**
	 * Set text Block position
	 */
	private void setTextBlockPos() {
		// The block's left edge is half a circle padding left of the column-1 circle; a 1000 px
		// width gives 250 - 112.5 - 12.5 = 125.
		int left_margin = (int) (getCircleCenterX(1) - m_circle_radius - m_circle_padding / 2);

		FrameLayout.LayoutParams lp_import = (FrameLayout.LayoutParams) m_txt_import.getLayoutParams();
		int import_bottom_px = lp_import.topMargin + m_txt_import.getMeasuredHeight();
		// Uses the import label's top margin, so setChildsPos must already have run in this layout
		// pass.
		int free_space = getMeasuredHeight() - import_bottom_px;

		int center = import_bottom_px + (free_space / 2);

		FrameLayout.LayoutParams lp_company = (FrameLayout.LayoutParams) m_txt_company.getLayoutParams();
		FrameLayout.LayoutParams lp_product1 = (FrameLayout.LayoutParams) m_txt_product_name1.getLayoutParams();
		FrameLayout.LayoutParams lp_product2 = (FrameLayout.LayoutParams) m_txt_product_name2.getLayoutParams();

		int padding1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
		// A negative gap pulls the second title line up so that it overlaps the bottom of the
		// first.
		int padding2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -12, getResources().getDisplayMetrics());

		// For example, heights of 40, 120 and 120 with gaps of 18 and -36 px give a block 262 px
		// tall.
		int text_block_height = m_txt_company.getMeasuredHeight() + padding1 + m_txt_product_name1.getMeasuredHeight() + padding2 + m_txt_product_name2.getMeasuredHeight();

		// Centers the block in the space between the import label's bottom and the view's bottom;
		// with the block above and a center of 1392, the company line starts at 1392 - 131 = 1261.
		int top_padding_company = center - text_block_height / 2;
		int top_padding_product1 = top_padding_company + m_txt_company.getMeasuredHeight() + padding1;
		int top_padding_product2 = top_padding_company + m_txt_company.getMeasuredHeight() + padding1 + m_txt_product_name1.getMeasuredHeight() + padding2;

		lp_company.leftMargin = left_margin;
		lp_company.topMargin = top_padding_company;
		m_txt_company.setLayoutParams(lp_company);

		lp_product1.leftMargin = left_margin;
		lp_product1.topMargin = top_padding_product1;
		m_txt_product_name1.setLayoutParams(lp_product1);

		lp_product2.leftMargin = left_margin;
		lp_product2.topMargin = top_padding_product2;
		m_txt_product_name2.setLayoutParams(lp_product2);
	}

	/**
	 * Gets current center x of the circle
	 *
	 * @param column  Current column
	 * @returns Returns circle's center X
	 */
	private float getCircleCenterX(int column) {
		// Centers are spaced one diameter plus one padding apart, starting at 0; for a 1000 px
		// width, column 1 is at 250 and column 3 is at 750.
		return column * (m_circle_radius * 2) + (column > 0 ? m_circle_padding * column : 0);
	}

	/**
	 * Gets current center Y of the circle
	 *
	 * @param row  Current row
	 * @returns Returns circle's center Y
	 */
	private float getCircleCenterY(int row) {
		// Uses the same spacing as the columns, so for a 1000 px width center row 4 is at y =
		// 1000, regardless of the view height.
		return row * (m_circle_radius * 2) + (row > 0 ? m_circle_padding * row : 0);
	}

	/**
	 * Checks if current circle should be visible
	 *
	 * @param column  Current column
	 * @param row     Current row
	 */
	private boolean isCircleVisible(int column, int row) {
		if (!(m_invisible_circle == null)) {
			for (int i=0; i<m_invisible_circle.size(); i++) {
				// The caller passes a row counted from 0, so this index matches the row * 5 +
				// column rule of m_invisible_circle; the list may hold duplicates, and any match
				// hides the cell.
				if (m_invisible_circle.get(i) == row * 5 + column) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The diameter is 22.5% of the width and the padding is 2.5%, so one column step is 25% of
		// the width.
		m_circle_radius = getMeasuredWidth() * 0.225f / 2.0f;
		m_circle_padding = getMeasuredWidth() * 0.025f;

		// Asks for a new layout pass so that onLayout can place the children with the new radius.
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Does not call the superclass, so children are placed only through callLayout, and any
		// child not listed here is never laid out.
		setChildsPos();
		callLayout(m_btn_import);
		callLayout(m_btn_tutorials);
		callLayout(m_btn_about);
		callLayout(m_btn_continue);
		callLayout(m_txt_import);
		callLayout(m_txt_tutorials);
		callLayout(m_txt_about);
		callLayout(m_txt_continue);

		// Must come after the button labels are positioned, because it reads the import label's
		// new top margin.
		setTextBlockPos();
		callLayout(m_txt_company);
		callLayout(m_txt_product_name1);
		callLayout(m_txt_product_name2);
	}

	/**
	 * Calls the calculated item layout
	 *
	 * @param v  Current item
	 */
	private void callLayout(View v) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();

		// Plain TextViews take their measured size; buttons and label wrappers are FrameLayouts
		// and take the size stored in their params.
		if (v instanceof TextView) {
			v.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + v.getMeasuredWidth(), lp.topMargin + v.getMeasuredHeight());
		}
		else if (v instanceof FrameLayout) {
			v.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + lp.width, lp.topMargin + lp.height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Row counter i is the center row from 1 to 4, while the visibility check gets i - 1 so
		// that its index starts at 0.
		for (int i=1; i<CIRCLE_ROWS + 1; i++) {
			for (int j=0; j<CIRCLE_COLUMNS; j++) {
				if (isCircleVisible(j, i - 1)) {
					canvas.drawCircle(getCircleCenterX(j), getCircleCenterY(i), m_circle_radius, m_circle);
				}
			}
		}

		// The ring is drawn after the grid and before the children, so it shows behind the
		// continue button.
		if (m_play_continue_animation && m_start_animation_end) {
			m_continue_curr_time = SystemClock.uptimeMillis();
			if (m_continue_curr_time - (m_continue_start_time + m_continue_offset_time) < CONTINUE_ANIM_DURATION) {
				// Progress from 0 to 1 over one phase; for example 125 ms into a phase gives 0.25.
				m_continue_interpolate = (m_continue_curr_time - (m_continue_start_time + m_continue_offset_time)) / (float) CONTINUE_ANIM_DURATION;
				m_continue_interpolate = Math.max(Math.min(m_continue_interpolate, 1.0f ), 0.0f);
				// Odd phases run backwards, so 125 ms into phase 1 gives 0.75.
				if (m_continue_anim_parts % 2 != 0) {
					m_continue_interpolate = 1.0f - m_continue_interpolate;
				}

				// The ring grows up to 1.4 times the radius and fades in up to alpha 204; at 0.75
				// it has a radius of 1.3r and alpha 153.
				m_anim_circle_radius = (float) (m_circle_radius + m_circle_radius * 0.4 * m_continue_interpolate);
				m_circle_anim.setAlpha((int) (204 * m_continue_interpolate));
				canvas.drawCircle(getCircleCenterX(3), getCircleCenterY(2), m_anim_circle_radius, m_circle_anim);

				invalidate();
			}
			else if (m_continue_anim_parts < 3) {
				m_continue_offset_time = 0;
				m_continue_anim_parts++;
				canvas.drawCircle(getCircleCenterX(3), getCircleCenterY(2), m_anim_circle_radius, m_circle_anim);
				playAnimation();
			}
			else {
				m_play_continue_animation = false;
				m_continue_anim_parts = 0;
			}
		}

		// Requires playStartAnimation to have run; each entry's elapsed time is measured from its
		// own start time plus offset.
		if (!(m_start_animation == null)) {
			long curr_time = SystemClock.uptimeMillis();
			for (int i=0; i<m_start_animation.length; i++) {
				if (m_start_animation[i].is_playing) {
					// Before an entry's offset has passed, elapsed time is negative and still
					// takes this branch, with progress clamped to 0.
					if (curr_time - (m_start_animation[i].start_time + m_start_animation[i].offset_time) < m_start_animation[i].anim_duration) {

						float interpolate = Math.max(Math.min((curr_time - (m_start_animation[i].start_time + m_start_animation[i].offset_time)) / (float) m_start_animation[i].anim_duration, 1.0f ), 0.0f);
						if (m_start_animation[i].is_circle) {
							// The circle grows from radius 0 to the full radius over the entry's
							// duration.
							float filled_circle_radius = m_circle_radius * interpolate;

							canvas.drawCircle(getCircleCenterX(m_start_animation[i].x_pos), getCircleCenterY(m_start_animation[i].y_pos), filled_circle_radius, m_start_animation[i].paint);

							// The && binds tighter than ||, so entries 10 to 13 always redraw the
							// grid outline over the background-colored fill, and entry 14 does so
							// only when no continue button is to be shown.
							if (i == 10 || i == 11 || i == 12 || i == 13 || i == 14 && !m_show_btn_continue) {
								if (filled_circle_radius >= m_circle_radius) {
									canvas.drawCircle(getCircleCenterX(m_start_animation[i].x_pos), getCircleCenterY(m_start_animation[i].y_pos), m_circle_radius, m_circle);
								}
							}
						}
						else {
							// for bitmap
							if (curr_time >= m_start_animation[i].start_time + m_start_animation[i].offset_time) {
								// Picks a frame in proportion to progress and clamps it to the
								// last frame, because progress can reach exactly 1.
								int index = (int) (m_start_animation[i].icon.length * interpolate);
								if (index > m_start_animation[i].icon.length - 1) {
									index = m_start_animation[i].icon.length - 1;
								}
								canvas.drawBitmap(m_start_animation[i].icon[index],
										getCircleCenterX(m_start_animation[i].x_pos) - m_start_animation[i].icon[index].getWidth() / 2,
										getCircleCenterY(m_start_animation[i].y_pos) - m_start_animation[i].icon[index].getWidth() / 2,
										null);
							}
						}

						// Each lower-row label slides in once its icon entry passes 70% progress,
						// which is 350 ms into a 500 ms entry; showButtonText ignores later calls
						// for a label that is already visible.
						if (i == 18 && interpolate > 0.7) {
							showButtonText(m_txt_import, null);
						}
						else if (i == 19 && interpolate > 0.7) {
							showButtonText(m_txt_tutorials, null);
						}
						else if (i == 20 && interpolate > 0.7) {
							showButtonText(m_txt_about, null);
						}
					}
					else {
						// A finished entry keeps being drawn in its final state on every frame
						// until it is stopped.
						if (m_start_animation[i].is_circle) {
							canvas.drawCircle(getCircleCenterX(m_start_animation[i].x_pos), getCircleCenterY(m_start_animation[i].y_pos), m_circle_radius, m_start_animation[i].paint);

							// When the continue button will be shown, that cell (column 3, center
							// row 3) is hidden and its outline painted over in the background
							// color; the index is added again on each such frame.
							if (i==14 && m_show_btn_continue) {
								m_invisible_circle.add(13);
								canvas.drawCircle(getCircleCenterX(m_start_animation[i].x_pos), getCircleCenterY(m_start_animation[i].y_pos), m_circle_radius, m_circle_clear);
							}

							if (i == 10 || i == 11 || i == 12 || i == 13 || i == 14 && !m_show_btn_continue) {
								canvas.drawCircle(getCircleCenterX(m_start_animation[i].x_pos), getCircleCenterY(m_start_animation[i].y_pos), m_circle_radius, m_circle);
							}
						}
						else {
							// A finished bitmap entry shows its last frame.
							int index = m_start_animation[i].icon.length - 1;
							canvas.drawBitmap(m_start_animation[i].icon[index],
									getCircleCenterX(m_start_animation[i].x_pos) - m_start_animation[i].icon[index].getWidth() / 2,
									getCircleCenterY(m_start_animation[i].y_pos) - m_start_animation[i].icon[index].getWidth() / 2,
									null);
						}

						// Each call stops an entry once its own elapsed time reaches the given
						// limit, together with the entry five places earlier; entries 15 to 17 are
						// not covered here and stay until the end.
						stopStartAnimationPart(curr_time, 5, 2125);
						stopStartAnimationPart(curr_time, 6, 1875);
						stopStartAnimationPart(curr_time, 7, 1750);
						stopStartAnimationPart(curr_time, 8, 2250);
						stopStartAnimationPart(curr_time, 9, 2000);
						stopStartAnimationPart(curr_time, 10, 2125);
						stopStartAnimationPart(curr_time, 11, 1875);
						stopStartAnimationPart(curr_time, 12, 1750);
						stopStartAnimationPart(curr_time, 13, 2250);
						stopStartAnimationPart(curr_time, 14, 2000);

						// Entry 20 is the last to finish, at 2250 + 500 = 2750 ms after launch, so
						// this ends the whole start animation.
						if (i == 20) {
							showButtons();
							SHOULD_PLAY_START_ANIMATION = false;
							for (int t=0; t<m_start_animation.length; t++ ) {
								m_start_animation[t].is_playing = false;
							}

							// Hides the three lower-row cells again, matching the state that init
							// sets when no animation plays.
							m_invisible_circle.add(16);
							m_invisible_circle.add(17);
							m_invisible_circle.add(18);
						}
					}
				}

				// Runs for every entry on every frame while the array exists, whether the entry is
				// playing or not, so frames keep being requested.
				invalidate();
			}
		}

		// Children are drawn last, so the buttons and labels appear on top of the circles and
		// animations.
		super.dispatchDraw(canvas);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// Fills the whole canvas fully opaque; View.draw calls this before dispatchDraw, so the
		// grid is drawn on top of it.
		canvas.drawARGB(255, Color.red(m_color), Color.green(m_color), Color.blue(m_color));
	}

	/**
	 * Plays animation for continue btn
	 */
	public void playAnimation() {
		// Restarts the phase clock; the pulse starts from phase 0 only when m_continue_anim_parts
		// is 0, which holds at first use and after the pulse completes.
		m_play_continue_animation = true;
		m_continue_start_time = SystemClock.uptimeMillis();

		invalidate();
	}

	/**
	 * Shows continue button
	 */
	public void showContinueButton() {
		m_show_btn_continue = true;

		// While a start animation is pending, only the flag is recorded, and showButtons applies
		// it when the animation ends.
		if (!SHOULD_PLAY_START_ANIMATION) {
			m_invisible_circle.add(13);
			m_btn_continue.setEnabled(true);
			m_txt_continue.setVisibility(View.VISIBLE);
			m_start_animation_end = true;
		}
	}

	/**
	 * Hides continue button
	 */
	public void hideContinueButton() {
		// Removes every copy of 13, because showContinueButton, showButtons and dispatchDraw can
		// each add it; i-- keeps the index correct after each removal.
		if (!(m_invisible_circle == null)) {
			for (int i=0; i<m_invisible_circle.size(); i++) {
				if (m_invisible_circle.get(i) == 13) {
					m_invisible_circle.remove(i);
					i--;
				}
			}
		}

		m_show_btn_continue = false;
		m_btn_continue.setEnabled(false);
		m_txt_continue.setVisibility(View.INVISIBLE);
	}

	/**
	 * Start animtion for the first screen view
	 */
	public void playStartAnimation() {
		// A no-op unless the shared flag is set, so regaining focus replays the animation only
		// until it has once run to the end.
		if (SHOULD_PLAY_START_ANIMATION) {
			m_start_animation_end = false;

			m_btn_import.setVisibility(View.GONE);
			m_btn_tutorials.setVisibility(View.GONE);
			m_btn_about.setVisibility(View.GONE);
			m_txt_about.setVisibility(View.INVISIBLE);
			m_txt_import.setVisibility(View.INVISIBLE);
			m_txt_continue.setVisibility(View.INVISIBLE);
			m_txt_tutorials.setVisibility(View.INVISIBLE);
			m_txt_company.setVisibility(View.INVISIBLE);

			m_txt_company.startAnimation(m_txt_company_anim);
			m_txt_product_name1.startAnimation(m_txt_product1_anim);
			m_txt_product_name2.startAnimation(m_txt_product2_anim);
			// A new empty list makes all twenty grid outlines visible during the animation and
			// drops any hidden continue cell, which showButtons adds again later.
			m_invisible_circle = new ArrayList<Integer>();
			invalidate();

			// Every entry gets its own uptimeMillis call, so start times can differ by a
			// millisecond or so; the offsets and durations below are in ms.
			m_start_animation = new CustomAnimaton[21];
			// Entries 0 to 4 grow colored circles at five cells; each offset plus duration is 750,
			// so all five finish together.
			m_start_animation[0] = new CustomAnimaton(SystemClock.uptimeMillis(), 0, 750, true, true, 1, 2, null, m_light_green);
			m_start_animation[1] = new CustomAnimaton(SystemClock.uptimeMillis(), 125, 625, true, true, 1, 3, null, m_aquamarine);
			m_start_animation[2] = new CustomAnimaton(SystemClock.uptimeMillis(), 375, 375, true, true, 2, 4, null, m_shamrock);
			m_start_animation[3] = new CustomAnimaton(SystemClock.uptimeMillis(), 125, 625, true, true, 3, 4, null, m_medium_aquamarine);
			m_start_animation[4] = new CustomAnimaton(SystemClock.uptimeMillis(), 250, 500, true, true, 3, 3, null, m_downy);
			// Entries 5 to 9 show an icon at the same five cells from 750 ms, paired with entries
			// 0 to 4 for stopStartAnimationPart.
			m_start_animation[5] = new CustomAnimaton(SystemClock.uptimeMillis(), 750, 500, true, false, 1, 2, m_about_icon, null);
			m_start_animation[6] = new CustomAnimaton(SystemClock.uptimeMillis(), 750, 500, true, false, 1, 3, m_about_icon, null);
			m_start_animation[7] = new CustomAnimaton(SystemClock.uptimeMillis(), 750, 500, true, false, 2, 4, m_about_icon, null);
			m_start_animation[8] = new CustomAnimaton(SystemClock.uptimeMillis(), 750, 500, true, false, 3, 4, m_about_icon, null);
			m_start_animation[9] = new CustomAnimaton(SystemClock.uptimeMillis(), 750, 500, true, false, 3, 3, m_about_icon, null);
			// Entries 10 to 14 grow background-colored circles over the same cells between 1250
			// and 2250 ms, wiping the colors out in a staggered order.
			m_start_animation[10] = new CustomAnimaton(SystemClock.uptimeMillis(), 1625, 500, true, true, 1, 2, null, m_filled_circle);
			m_start_animation[11] = new CustomAnimaton(SystemClock.uptimeMillis(), 1375, 500, true, true, 1, 3, null, m_filled_circle);
			m_start_animation[12] = new CustomAnimaton(SystemClock.uptimeMillis(), 1250, 500, true, true, 2, 4, null, m_filled_circle);
			m_start_animation[13] = new CustomAnimaton(SystemClock.uptimeMillis(), 1750, 500, true, true, 3, 4, null, m_filled_circle);
			m_start_animation[14] = new CustomAnimaton(SystemClock.uptimeMillis(), 1500, 500, true, true, 3, 3, null, m_filled_circle);
			// Entries 15 to 17 grow colored circles at the three lower-row button cells.
			m_start_animation[15] = new CustomAnimaton(SystemClock.uptimeMillis(), 1875, 500, true, true, 1, 4, null, m_downy);
			m_start_animation[16] = new CustomAnimaton(SystemClock.uptimeMillis(), 2000, 500, true, true, 2, 4, null, m_aquamarine);
			m_start_animation[17] = new CustomAnimaton(SystemClock.uptimeMillis(), 2125, 500, true, true, 3, 4, null, m_light_green);
			// Entries 18 to 20 show icons at the lower-row cells and trigger the label slide-ins
			// and, at the end, showButtons.
			m_start_animation[18] = new CustomAnimaton(SystemClock.uptimeMillis(), 2000, 500, true, false, 1, 4, m_about_icon, null);
			m_start_animation[19] = new CustomAnimaton(SystemClock.uptimeMillis(), 2125, 500, true, false, 2, 4, m_about_icon, null);
			m_start_animation[20] = new CustomAnimaton(SystemClock.uptimeMillis(), 2250, 500, true, false, 3, 4, m_about_icon, null);
			invalidate();
		}
	}

	/**
	 * One timed drawing step of the start animation; only is_playing changes after construction.
	 */
	private final static class CustomAnimaton {
		public final long start_time;
		public final int offset_time;
		public boolean is_playing;
		public final int anim_duration;
		public final boolean is_circle;
		/**
		 * The column index and the center row index passed straight to getCircleCenterX and
		 * getCircleCenterY.
		 */
		public final int x_pos;
		public final int y_pos;
		/**
		 * Frames used when is_circle is false; paint is used only when is_circle is true.
		 */
		public final Bitmap[] icon;
		public final Paint paint;

		public CustomAnimaton(long start, int offset, int duration, boolean play, boolean circle, int x, int y, Bitmap[] icon_drawable, Paint p) {
			start_time = start;
			offset_time = offset;
			is_playing = play;
			anim_duration = duration;
			is_circle = circle;
			x_pos = x;
			y_pos = y;
			icon = icon_drawable;
			paint = p;
		}
	}

	/**
	 * Stops animation for specified part
	 *
	 * @param curr_time  Current animation time
	 * @param index      Current animation part index
	 * @param time       Current animation duration
	 */
	public void stopStartAnimationPart(long curr_time, int index, int time) {
		// Measures from the entry's own start time plus offset; for example entry 7 starts at 750
		// and, with a limit of 1750, stops 2500 ms after launch.
		if (curr_time - (m_start_animation[index].start_time + m_start_animation[index].offset_time) >= time) {
			if (m_start_animation[index].is_playing) {
				m_start_animation[index].is_playing = false;
				// Valid only for indices 5 and above; it stops the entry drawn at the same cell in
				// the previous group of five.
				m_start_animation[index - 5].is_playing = false;
			}
		}
	}

	/**
	 * Shows button on the first screen and text to the button
	 */
	private void showButtons() {
		m_btn_import.setVisibility(View.VISIBLE);
		m_btn_tutorials.setVisibility(View.VISIBLE);
		m_btn_about.setVisibility(View.VISIBLE);
		// Makes any label that the animation did not reveal visible without a slide-in.
		if (m_txt_import.getVisibility() != View.VISIBLE) {
			m_txt_import.setVisibility(View.VISIBLE);
		}
		if (m_txt_tutorials.getVisibility() != View.VISIBLE) {
			m_txt_tutorials.setVisibility(View.VISIBLE);
		}
		if (m_txt_about.getVisibility() != View.VISIBLE) {
			m_txt_about.setVisibility(View.VISIBLE);
		}
		// A continue button requested during the animation is revealed now, together with its
		// hidden cell.
		if (m_show_btn_continue) {
			m_invisible_circle.add(13);
			m_btn_continue.setEnabled(true);
			showButtonText(m_txt_continue, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The pulse clock restarts when the label finishes sliding in, and the 300 ms
					// offset delays the first phase; this offset is cleared at the first phase
					// change.
					m_continue_start_time = SystemClock.uptimeMillis();
					m_continue_offset_time = 300;

					m_start_animation_end = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});

			invalidate();
		}

	}

	/**
	 * Start animation for button text
	 *
	 * @param v                   Current TextView container
	 * @param anim_finish_listner Listner for current animation
	 */
	private void showButtonText(View v, Animation.AnimationListener anim_finish_listner) {
		// Does nothing for a label that is already visible, so repeated calls on each frame
		// animate it only once.
		if (v.getVisibility() != View.VISIBLE) {
			// Slides the inner TextView up from 30 px below its place over 500 ms; the listener
			// may be null.
			TranslateAnimation anim = new TranslateAnimation(0, 0, 30, 0);
			anim.setDuration(500);
			anim.setFillAfter(true);
			anim.setAnimationListener(anim_finish_listner);
			((FrameLayout) v).getChildAt(0).startAnimation(anim);
			// The wrapper is made visible in the same call, so the text appears at the start of
			// the slide.
			v.setVisibility(View.VISIBLE);
		}
	}
}
