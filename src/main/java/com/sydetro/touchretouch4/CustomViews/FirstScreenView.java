/*
 * Draws the app's start screen: two round main buttons on a grid centred in the view, an info
 * button in the lower right, an optional send-logs button, a product logo and a dropdown button,
 * with captions under the buttons. Real child views take the touches, while the round buttons'
 * look is painted by dispatchDraw from an array of timed parts that share one start time and each
 * carry their own offset and duration. playStartAnimation builds the intro timeline, and listener
 * parts in it later reveal the child views and clear the static SHOULD_PLAY_START_ANIMATION flag,
 * so later instances skip the intro. getCircleCenterX/Y turn grid columns and rows into pixels
 * from the size stored in onSizeChanged, which also repositions every child.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.photoeditor.utils.LookupInterpolator;
import com.sydetro.touchretouch4.R;

/**
 * Children are placed only through leftMargin/topMargin values computed in setChildsPos, so
 * FrameLayout's default top-left placement is what those margins are measured from.
 */
public class FirstScreenView extends FrameLayout
{

	/**
	 * Fade-in length in ms used when showCaptions() runs without an argument, as it does from the
	 * intro timeline.
	 */
	private static final int FADE_IN_CAPTIONS_DURATION = 200;

	/**
	 * Radius in px of the round buttons, chosen from the smallest screen width in init; grid
	 * spacing, button boxes, dropdown size and the metaball reach all scale with it.
	 */
	protected float m_button_radius;
	/**
	 * Gap in px between neighbouring circles; one grid column step is 2*(radius+padding).
	 */
	protected float m_circle_padding;
	private int m_vert_margin;
	private int m_hor_margin;

	/**
	 * Offsets of the info button and its caption from the bottom (vert) and right (hor) edges, set
	 * per screen-width bucket in init.
	 */
	protected int m_info_vert_margin;
	protected int m_info_hor_margin;
	/**
	 * Starts at zero; setChildsPos subtracts it from the top of the info button and its caption,
	 * lifting both above the bottom edge.
	 */
	protected int m_ads_banner_bottom_padding = 0;

	/**
	 * These fractional grid coordinates also serve as the end points of the intro's moving circles
	 * and as the positions of the static button parts.
	 */
	private float[] m_import_pos;
	private float[] m_tutorials_pos;
	/**
	 * Size in px captured in onSizeChanged; both are zero until the first size change, so grid
	 * positions computed earlier centre on 0.
	 */
	protected int m_width;
	protected int m_height;

	private DecelerateInterpolator	m_decelerate_interpolator;

	private static final float BORDER_WIDTH = 1.5f;

	/**
	 * Colour painted by onDraw over the whole canvas on every frame; init also sets it as the view
	 * background.
	 */
	private int m_color;

	private AnimationEndListener m_btutton_anim_end_listener;

	/**
	 * Index 0 holds the normal icon and index 1 the pressed icon; showButtons hands both to a
	 * DrawButtonPart.
	 */
	private Bitmap[] m_import_icon;
	private Bitmap[] m_tutorials_icon;
	private Bitmap[] m_continue_icon;
	private Bitmap m_app_icon;

	/**
	 * Square touch targets laid over the painted circles; import and tutorials get no icon or
	 * background, so what shows there is the circle painted in dispatchDraw beneath them.
	 */
	private View m_btn_import;
	private View m_btn_tutorials;
	protected View m_btn_upswell;
	private View m_btn_about;
	private View m_btn_send_logs;

	/**
	 * Caption wrappers (a FrameLayout around one TextView) from createTextViewWrapper; their
	 * selected state mirrors the matching button's pressed state.
	 */
	private View m_txt_import;
	private View m_txt_tutorials;
	protected View m_txt_upswell;
	private View m_txt_about;
	private View m_txt_send_logs;
	/**
	 * Number of grid columns the send-logs button is shifted left of column 2; zero puts it on the
	 * centre column.
	 */
	protected int m_btn_logs_x_padd = 0;

	private ImageView m_product_logo;

	/**
	 * Timeline drawn by dispatchDraw; null until playStartAnimation, showContinueButton or
	 * hideContinueAndCacheButtons builds it. Its last four entries must be the parts from
	 * showButtons(long, int), because the press listener in createButton finds them by position
	 * from the end.
	 */
	private CustomAnimation[] m_start_animation;

	/**
	 * Static, so shared by every instance in the process: once showCaptions or
	 * disableStartAnimation clears it, later views skip the intro and show their buttons at once.
	 */
	protected static boolean SHOULD_PLAY_START_ANIMATION = true;

	private LookupInterpolator m_lookup_interpolator;

	/**
	 * Holds the continue button; kept INVISIBLE until a reveal happens while m_show_btn_continue
	 * is set.
	 */
	private ButtonWithSettings m_dropdown;

	/**
	 * Height in px of the bottom navigation bar from onSizeChanged; half of it shifts every grid
	 * row down.
	 */
	private int	m_navigation_bar_height;
	/**
	 * Whether the dropdown is shown when the buttons are revealed; hideContinueButton hides the
	 * view without clearing this.
	 */
	private boolean m_show_btn_continue;
	private boolean m_is_tablet;

	/**
	 * FrameLayout that reports every drawable-state change together with its pressed flag, so the
	 * owning view can mirror presses onto captions and painted circles.
	 */
	private static final class FirstScreenButton extends FrameLayout
	{
		public interface OnDrawableStateChangedListener
		{
			void OnDrawableStateChanged(View v, boolean isPrerssed);
		}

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
		 * Runs on any drawable-state change (pressed, focused and others), so the listener can be
		 * called several times in a row with the same flag.
		 */
		@Override
		protected void drawableStateChanged()
		{
			super.drawableStateChanged();

			if (m_listener != null)
				m_listener.OnDrawableStateChanged(this, isPressed());
		}

		public void setOnDrawableStateChangedListener(
				OnDrawableStateChangedListener listener)
		{
			m_listener = listener;
		}
	}

	public FirstScreenView(Context context) {
		super(context);

		init(context);
	}

	public FirstScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public FirstScreenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	/**
	 * Picks pixel sizes for the smallest-width bucket the screen falls into, creates and adds
	 * every child, loads the icon bitmaps and, while the intro is pending, hides the children
	 * until the timeline reveals them. Order matters: m_txt_about must exist before
	 * createProductLogo, which may hide it, and the dropdown is added after the buttons and logo
	 * so it draws above them.
	 */
	protected void init(Context c)
	{
		// m_import_pos and m_tutorials_pos are {column, row} grid positions for the import and tutorials buttons, fed
		// to getCircleCenterX/Y. In right-to-left layouts they swap sides, so the two buttons
		// trade places mirrored around column 2.
		if (!Device.isInRightToLeftMode(c))
		{
			m_import_pos = new float[] {1.4f, 2f};
			m_tutorials_pos = new float[] {2.6f, 2f};
		}
		else
		{
			m_import_pos = new float[] {2.6f, 2f};
			m_tutorials_pos = new float[] {1.4f, 2f};
		}

		// Smallest width in dp picks the bucket: a 1080x1920 px screen at density 3 gives 360dp
		// and takes the second branch (radius 40dp, padding 6dp, vertical margin 107dp).
		DisplayMetrics m = getContext().getResources().getDisplayMetrics();
		float swdp = Math.min(m.widthPixels, m.heightPixels)/m.density;
		// Default horizontal margin of 40dp; only the two widest buckets replace it with 69dp.
		m_hor_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				40, getResources().getDisplayMetrics());
		if (swdp < 360)
		{
			m_button_radius =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					37, getResources().getDisplayMetrics());
			m_circle_padding =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					4, getResources().getDisplayMetrics());
			m_vert_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					97, getResources().getDisplayMetrics());
			m_info_hor_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					55, getResources().getDisplayMetrics());
			m_info_vert_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					60, getResources().getDisplayMetrics());

			// smaller info margin on very small screens in multiwindow
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ((Activity)c).isInMultiWindowMode()
					&& swdp < 300)
			{
				// Only screens under 300dp in multi-window get the 30dp info margin; the check
				// casts the context, so on API 24 and up it must be an Activity.
				m_info_vert_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						30, getResources().getDisplayMetrics());
			}
		}
		else if (swdp >= 360 && swdp < 500)
		{
			m_button_radius =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					40, getResources().getDisplayMetrics());
			m_circle_padding =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					6, getResources().getDisplayMetrics());
			m_vert_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					107, getResources().getDisplayMetrics());
			m_info_hor_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					55, getResources().getDisplayMetrics());
			m_info_vert_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					60, getResources().getDisplayMetrics());
		}
		else if (swdp >= 500 && swdp < 720)
		{
			m_button_radius =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					49, getResources().getDisplayMetrics());
			m_circle_padding =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					11, getResources().getDisplayMetrics());
			m_hor_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					69, getResources().getDisplayMetrics());
			m_vert_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					140, getResources().getDisplayMetrics());
			m_info_hor_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					86, getResources().getDisplayMetrics());
			m_info_vert_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					78, getResources().getDisplayMetrics());
		}
		else if (swdp >= 720)
		{
			m_button_radius =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					49, getResources().getDisplayMetrics());
			m_circle_padding =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					11, getResources().getDisplayMetrics());
			m_hor_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					69, getResources().getDisplayMetrics());
			m_vert_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					170, getResources().getDisplayMetrics());
			m_info_hor_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					85, getResources().getDisplayMetrics());
			m_info_vert_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					92, getResources().getDisplayMetrics());
		}

		// No icon or background here: the look of these two buttons is the circle and icon painted
		// in dispatchDraw under them.
		m_btn_import = createButton(c, R.id.btnImport);
		m_btn_tutorials = createButton(c, R.id.btnTutorials);
		// The info button carries its own icon drawable, since no painted part exists for it.
		m_btn_about = createButton(c, R.id.btnInfo, 
				R.drawable.button_fs_about_quick, 0);
		// Captions use 10sp text in the Baron-Neue face, or Roboto-Medium when Fonts.isCyrillic()
		// reports true.
		m_txt_import = createTextViewWrapper(c, R.string.ios_albums_06444f5, 10, 
				(!Fonts.isCyrillic()) ? Fonts.get(c, "fonts/Baron-Neue.otf") : 
							Fonts.get(c, "fonts/Roboto-Medium.ttf"));
		m_txt_tutorials = createTextViewWrapper(c, R.string.ios_tutorials_7ef0569, 10, 
				(!Fonts.isCyrillic()) ? Fonts.get(c, "fonts/Baron-Neue.otf") : 
							Fonts.get(c, "fonts/Roboto-Medium.ttf"));
		m_txt_about = createTextViewWrapper(c, R.string.ios_info_86cb660, 
				10, 
				(!Fonts.isCyrillic()) ? Fonts.get(c, "fonts/Baron-Neue.otf") : 
							Fonts.get(c, "fonts/Roboto-Medium.ttf"),
				R.drawable.button_fs_import_text_color);

		// Must come after the captions: on API 24 and up createProductLogo calls
		// setInfoTextVisibility, which dereferences m_txt_about.
		createProductLogo();

		// The send-logs button and caption exist only when SystemOperations.sendingLogsEnabled()
		// is true, which is why every later use checks m_btn_send_logs for null.
		if (SystemOperations.sendingLogsEnabled())
		{
			m_btn_send_logs = createButton(c, R.id.btnSendLogs, R.drawable.button_fs_send_logs, 0);
			// A 2*radius backing layer is added after the icon, then the icon (child 0) is brought
			// to the front so it draws above that background.
			FrameLayout bg = new FrameLayout(c);
			bg.setLayoutParams(new FrameLayout.LayoutParams(
					(int)(2*m_button_radius),
					(int)(2*m_button_radius),
					Gravity.CENTER));
			bg.setBackgroundResource(R.drawable.button_first_screen_send_logs);
			((ViewGroup)m_btn_send_logs).addView(bg);
			((ViewGroup)m_btn_send_logs).getChildAt(0).bringToFront();
			m_txt_send_logs = createTextViewWrapper(c, R.string.send_logs, 
					10, 
					(!Fonts.isCyrillic()) ? Fonts.get(c, "fonts/Baron-Neue.otf") : 
								Fonts.get(c, "fonts/Roboto-Medium.ttf"),
					R.drawable.button_fs_send_text_color);
		}

		// Sized like the round buttons; setChildsPos later stretches it over the whole view and
		// places its main button next to the logo.
		m_dropdown = new ButtonWithSettings(c);
		m_dropdown.setMainButtonSize((int)(2*m_button_radius), (int)(2*m_button_radius));
		m_dropdown.setId(R.id.btnFSCustom);
		addView(m_dropdown);

		// Starts hidden; a reveal shows it only when m_show_btn_continue is true.
		hideContinueButton();

		setBackgroundColor(getResources().getColor(R.color.oxford_blue));
		m_color = getResources().getColor(R.color.oxford_blue);

		// Decoded once here; timeline parts keep references to these bitmaps and draw them centred
		// on grid positions.
		m_app_icon = BitmapFactory.decodeResource(c.getResources(), R.drawable.retouch_icon);
		m_continue_icon = new Bitmap[] {
			BitmapFactory.decodeResource(c.getResources(), R.drawable.first_screen_continue_normal_quick),
			BitmapFactory.decodeResource(c.getResources(), R.drawable.first_screen_continue_active_quick) };
		m_import_icon = new Bitmap[] {
			BitmapFactory.decodeResource(c.getResources(), R.drawable.first_screen_gallery_normal_quick),
			BitmapFactory.decodeResource(c.getResources(), R.drawable.first_screen_gallery_active_quick) };
		m_tutorials_icon = new Bitmap[] {
			BitmapFactory.decodeResource(c.getResources(), R.drawable.first_screen_tutorials_normal_quick),
			BitmapFactory.decodeResource(c.getResources(), R.drawable.first_screen_tutorials_active_quick) };

		// While the intro is pending the children start hidden, so the painted intro shows alone;
		// showCaptions and the private showButtons reveal them later.
		if (SHOULD_PLAY_START_ANIMATION)
		{
			m_btn_import.setVisibility(View.GONE);
			m_btn_tutorials.setVisibility(View.GONE);
			m_btn_about.setVisibility(View.GONE);
			m_dropdown.setVisibility(View.INVISIBLE);
			m_txt_about.setVisibility(View.INVISIBLE);
			m_txt_import.setVisibility(View.INVISIBLE);
			m_txt_tutorials.setVisibility(View.INVISIBLE);
			if (m_btn_send_logs != null)
			{
				m_btn_send_logs.setVisibility(View.GONE);
				m_txt_send_logs.setVisibility(View.INVISIBLE);
			}
		}

		m_lookup_interpolator = new LookupInterpolator(
				new float[] {
						0f, 0.3f, 0.5f, 0.7f, 0.85f, 1.0f, 1.1f, 1.2f, 1.1f, 1.0f});

		// Backs decelerateInterpolator, which eases every progress fraction computed in
		// dispatchDraw.
		m_decelerate_interpolator = new DecelerateInterpolator();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);

		// When the window regains focus while the flag is still set and the timeline's last part
		// (the tutorials icon from showButtons) has already reached its start time, the captions
		// appear with no fade and the touch targets at once; showCaptions also clears the flag.
		if (hasWindowFocus && (m_start_animation != null) && (SHOULD_PLAY_START_ANIMATION)
				&& SystemClock.uptimeMillis() >= 
				(m_start_animation[m_start_animation.length-1].start_time + 
						m_start_animation[m_start_animation.length-1].offset_time))
		{
			showCaptions(0);
			showButtons();
		}
	}

	/**
	 * Adds the logo at the top left with margins from dimension resources, initially INVISIBLE; on
	 * API 24 and up the drawable is chosen by updateUIInMultiWindowLocal from the current
	 * multi-window state.
	 */
	private void createProductLogo()
	{
		m_product_logo = new ImageView(getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT, Gravity.LEFT|Gravity.TOP);
		lp.leftMargin = (int)getResources().getDimension(R.dimen.first_screen_product_logo_margin_left);
		lp.topMargin = (int)getResources().getDimension(R.dimen.first_screen_product_logo_margin_top);
		m_product_logo.setLayoutParams(lp);
		m_product_logo.setVisibility(View.INVISIBLE);
		m_product_logo.setId(R.id.productLogo);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			// update UI
			updateUIInMultiWindowLocal(((Activity)getContext()).isInMultiWindowMode());
		}
		else
		{
			m_product_logo.setImageDrawable(getResources().getDrawable(R.drawable.product_logo));
		}

		addView(m_product_logo);
	}

	/**
	 * Only non-tablets by Device.getRealType and narrower than 411dp react to multi-window: a
	 * 360dp phone in split screen gets tr_logo_small and a hidden info caption, while a 411dp
	 * phone always keeps the full logo and its caption visibility is left as it is.
	 */
	private void updateUIInMultiWindowLocal(boolean isInMultiWindowMode)
	{
		int swdp = (int) Device.getSWDP(getContext());
		if (Device.getRealType(getContext()) != Device.TABLET)
		{
			// on screens narrower than 411dp multiwindow mode gets the small logo and no info text
			if (swdp < 411)
				setInfoTextVisibility(!(isInMultiWindowMode)); // if multiWindow hide txt on smartphones
			if (swdp < 411 && isInMultiWindowMode)
				m_product_logo.setImageDrawable(getResources().getDrawable(R.drawable.tr_logo_small)); // if multiWindow draw small logo on smartphones
			else
				m_product_logo.setImageDrawable(getResources().getDrawable(R.drawable.product_logo));	
		}
		else
		{
			m_product_logo.setImageDrawable(getResources().getDrawable(R.drawable.product_logo));
		}
	}

	/**
	 * Posts the work to the view's message queue so it runs after the current pass, then re-runs
	 * setChildsPos because the logo feeds the dropdown position.
	 */
	public void updateUIInMultiWindow(boolean isInMultiWindowMode)
	{
		final boolean isInMultiWindow = isInMultiWindowMode;
		post(new Runnable()
		{

			@Override
			public void run() 
			{
				updateUIInMultiWindowLocal(isInMultiWindow);
				setChildsPos();
			}
		});
	}

	/**
	 * Shorthand for a button with neither icon nor background.
	 */
	protected View createButton(Context c, int button_id)
	{
		return createButton(c, button_id, 0, 0);
	}

	/**
	 * Builds a FirstScreenButton, adds it as a child and ties its pressed state to the matching
	 * caption's selected state. For import and tutorials it also flips isPrerssed on painted
	 * parts: entries length-4 and length-3 (import circle and icon) and length-2 and length-1
	 * (tutorials circle and icon), matching the order showButtons(long, int) builds them in.
	 */
	protected View createButton(Context c, int button_id, int icon_res, int bg_res)
	{
		FirstScreenButton button = new FirstScreenButton(c);

		if (icon_res != 0)
		{
			ImageView icon = new ImageView(c);
			icon.setImageResource(icon_res);
			icon.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER));
			button.addView(icon);
		}
		if (bg_res != 0)
			button.setBackgroundResource(bg_res);

		button.setId(button_id);
		button.setOnDrawableStateChangedListener(new FirstScreenButton.OnDrawableStateChangedListener()
		{

			@Override
			public void OnDrawableStateChanged(View v, boolean isPrerssed)
			{
				if (v.getId() == R.id.btnImport)
				{
					m_txt_import.setSelected(isPrerssed);
					// Before any timeline exists only the caption follows the press.
					if (m_start_animation != null)
					{
						((DrawButtonPart)m_start_animation[m_start_animation.length-3]).isPrerssed = isPrerssed;
						((DrawButtonPart)m_start_animation[m_start_animation.length-4]).isPrerssed = isPrerssed;
					}
				}
				if (v.getId() == R.id.btnTutorials)
				{
					m_txt_tutorials.setSelected(isPrerssed);
					if (m_start_animation != null)
					{
						((DrawButtonPart)m_start_animation[m_start_animation.length-1]).isPrerssed = isPrerssed;
						((DrawButtonPart)m_start_animation[m_start_animation.length-2]).isPrerssed = isPrerssed;
					}
				}
				if (v.getId() == R.id.btnInfo)
					m_txt_about.setSelected(isPrerssed);
				if (v.getId() == R.id.btnSendLogs)
					m_txt_send_logs.setSelected(isPrerssed);
				if (v.getId() == R.id.btnUpswell)
					m_txt_upswell.setSelected(isPrerssed);
			}
		});

		// Children are added in creation order, which is also their drawing order among siblings.
		addView(button);

		return button;
	}

	@SuppressWarnings("unused")
	private View createTextView(Context c, int text_res_id, float text_size, Typeface tf)
	{
		TextView txt = new TextView(c);
		txt.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		txt.setTypeface(tf);
		txt.setText(text_res_id);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
		txt.setTextColor(c.getResources().getColorStateList(R.color.button_fs_text_color));

		addView(txt);

		return txt;
	}
	/**
	 * Uses the default caption colour state list.
	 */
	protected View createTextViewWrapper(Context c, int text_res_id, float text_size, Typeface tf)
	{
		 return createTextViewWrapper(c, text_res_id, text_size, tf, R.color.button_fs_text_color);
	}
	/**
	 * Wraps the caption in a FrameLayout so positioning code can size the wrapper from the
	 * TextView's measured size as child 0. Text is lower-cased for the Baron-Neue face and
	 * upper-cased otherwise; that check compares typefaces by reference with a second Fonts.get
	 * call for the same path.
	 */
	protected View createTextViewWrapper(Context c, int text_res_id, float text_size, Typeface tf, int color_res_id)
	{
		FrameLayout txt_wrapper = new FrameLayout(c);
		txt_wrapper.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));

		TextView txt = new TextView(c);
		txt.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		txt.setTypeface(tf);
		txt.setText(text_res_id);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
		txt.setTextColor(c.getResources().getColorStateList(color_res_id));

		if (tf == Fonts.get(c, "fonts/Baron-Neue.otf"))
			Fonts.setLowercase(txt);
		else
			Fonts.setUppercase(txt);

		txt_wrapper.addView(txt);

		// The empty listener makes the wrapper clickable, so taps on a caption are consumed there
		// instead of reaching views behind it.
		txt_wrapper.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{       
			}       
		});

		addView(txt_wrapper);

		return txt_wrapper;
	}


	/**
	 * Turns grid positions into FrameLayout margins for every child. It relies on m_width,
	 * m_height and the navigation bar height from onSizeChanged, and on caption sizes from the
	 * last measure pass.
	 */
	protected void setChildsPos()
	{
		// Each button box is a square of 2*radius+padding: with radius 100 and padding 10 it is
		// 210px, and subtracting radius+padding/2 = 105 from the circle centre centres the box on
		// the painted circle.
		int width = (int)(2*m_button_radius + m_circle_padding);
		setButtonPosLP(m_btn_import, width, 
				(int)(getCircleCenterX(m_import_pos[0]) - m_button_radius - m_circle_padding/2.0f), 
				(int)(getCircleCenterY(m_import_pos[1]) - m_button_radius - m_circle_padding/2.0f));
		setTextViewPosLP(m_txt_import, 
				(int)(getCircleCenterX(m_import_pos[0])), 
				(int)(getCircleCenterY(m_import_pos[1])), true);

		setButtonPosLP(m_btn_tutorials, width, 
				(int)(getCircleCenterX(m_tutorials_pos[0]) - m_button_radius - m_circle_padding/2.0f), 
				(int)(getCircleCenterY(m_tutorials_pos[1]) - m_button_radius - m_circle_padding/2.0f));
		setTextViewPosLP(m_txt_tutorials, 
				(int)(getCircleCenterX(m_tutorials_pos[0])), 
				(int)(getCircleCenterY(m_tutorials_pos[1])), true);

		// The info button is anchored to the bottom-right corner, not the grid: its box is centred
		// info_hor_margin from the right edge and info_vert_margin plus the banner padding from
		// the bottom.
		setButtonPosLP(m_btn_about, width, 
				m_width - m_info_hor_margin - width/2, 
				m_height - m_info_vert_margin - width/2 - m_ads_banner_bottom_padding);
		// Its caption ends 29dp left of the info button's centre x, because
		// setTextViewPosLPCentHor puts the text's right edge at the x it is given.
		int info_padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				29, getResources().getDisplayMetrics());
		setTextViewPosLPCentHor(m_txt_about, 
				m_width - m_info_hor_margin - info_padding, 
				m_height - m_info_vert_margin - m_ads_banner_bottom_padding);

		// Send-logs sits at row 3.4, 1.4 rows below the main buttons; with radius 100 and padding
		// 10 that is 2.8*100+1.4*10 = 294px below the main row.
		if (m_btn_send_logs != null)
		{
			setButtonPosLP(m_btn_send_logs, width, 
					(int)(getCircleCenterX(2f - m_btn_logs_x_padd) - m_button_radius - m_circle_padding/2.0f ), 
					(int)(getCircleCenterY(3.4f) - m_button_radius - m_circle_padding/2.0f));
			setTextViewPosLP(m_txt_send_logs, 
					(int)(getCircleCenterX(2f - m_btn_logs_x_padd)),
					(int)(getCircleCenterY(3.4f)), true);
		}

		// The dropdown fills the view; its main button is a 2*radius square whose left edge is 5
		// radii in from the right edge.
		m_dropdown.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER));
		m_dropdown.setMainButtonSize((int)(2*m_button_radius), 
				(int)(2*m_button_radius));
		// On phones the button's centre lines up with the logo's centre; on tablets by
		// Device.getType its bottom lines up with the logo's bottom. With logo top margin 40,
		// height 120 and radius 50, a phone gets top 100-50 = 50 and a tablet 110-50 = 60.
		int prod_m = ((LayoutParams)m_product_logo.getLayoutParams()).topMargin;
		int prod_h = m_product_logo.getMeasuredHeight();
		int pos_y = prod_m + prod_h/2;
		if (Device.getType(getContext()) == Device.TABLET)
			pos_y = prod_m + prod_h - (int)m_button_radius;
		m_dropdown.setMainButtonPos(
				m_width - (int)(5*m_button_radius),
				(int)((pos_y - m_button_radius)));
		m_dropdown.updatePosition();
	}

	/**
	 * Sizes the view to a width by width square and places its top-left corner by margins; the
	 * view must already carry FrameLayout.LayoutParams, which addView on this FrameLayout
	 * supplies.
	 */
	protected void setButtonPosLP(View v, int width, int left_margin, int top_margin)
	{
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)v.getLayoutParams();
		lp.width = width;
		lp.height = width;
		lp.leftMargin = left_margin;
		lp.topMargin = top_margin;
		v.setLayoutParams(lp);
	}

	/**
	 * Right-aligns the wrapper so the text ends at left_margin and roughly centres it vertically
	 * on top_margin (its top is height/1.8 above). Sizes come from the inner TextView's last
	 * measure, so before the first measure pass they are zero.
	 */
	protected void setTextViewPosLPCentHor(View v, int left_margin, int top_margin)
	{
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)v.getLayoutParams();
		int width = ((ViewGroup) v).getChildAt(0).getMeasuredWidth();
		int height = ((ViewGroup) v).getChildAt(0).getMeasuredHeight();
		lp.width = width;
		lp.height = height;
		lp.leftMargin = left_margin - width;
		lp.topMargin = top_margin - (int)((float)(height)/1.8f);
		v.setLayoutParams(lp);
	}

	/**
	 * Places a caption under a circle centred at (left_margin, top_margin), centred horizontally
	 * when asked, with its top radius + 0.8*text height below the centre; with radius 100 and text
	 * height 40 the top lands 132px below the centre.
	 */
	protected void setTextViewPosLP(View v, int left_margin, int top_margin, boolean center_horizontal)
	{
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)v.getLayoutParams();
		int width = ((ViewGroup) v).getChildAt(0).getMeasuredWidth();
		int height = ((ViewGroup) v).getChildAt(0).getMeasuredHeight();
		lp.width = width;
		lp.height = height;
		lp.leftMargin = center_horizontal ? left_margin - width/2 : left_margin;
		lp.topMargin = (int)(m_button_radius + (double)height*0.8)  + top_margin;
		v.setLayoutParams(lp);
	}

	/**
	 * Column 2 is the view's horizontal centre and each column step is 2*(radius+padding). With
	 * width 1080, radius 100 and padding 10, column 1.4 gives 540-220*0.6 = 408 and 2.6 gives 672;
	 * the width is halved in integer arithmetic first.
	 */
	protected float getCircleCenterX(float column)
	{
		return (column <= 2) ? (m_width/2 - 
				(m_button_radius + m_circle_padding) * 2f * (2f-column)) : 
					(m_width/2 + (m_button_radius +  m_circle_padding) * 2f * (column-2f));
	}

	/**
	 * Row 2 lands on the vertical centre, moved down by half the navigation bar: rows step by
	 * 2*radius, plus padding for positive rows, less a fixed 4*radius+2*padding. With height 1920,
	 * radius 100, padding 10 and no bar, row 2 gives 960+400+20-420 = 960 and row 0 gives 960-420
	 * = 540.
	 */
	protected float getCircleCenterY(float row)
	{
		float center = m_height/2 + 2f*m_button_radius*row;
		float nerby_center = ((row > 0) ? (m_circle_padding * row) : 0);
		float border = 4f*m_button_radius + (2f*m_circle_padding)*1;
		return center + nerby_center - border + (m_navigation_bar_height / 2);
	}

	/**
	 * Records the new size and navigation bar height, then repositions every child and requests a
	 * new layout pass.
	 */
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		m_width = getMeasuredWidth();
		m_height = getMeasuredHeight();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// In the layout editor the bar height is not queried and keeps its previous value,
			// zero at first.
			if (!isInEditMode())
				m_navigation_bar_height = Device.getNavigationBarSize(getContext()).y;
			// A bar height equal to the full height, or above half of it, counts as no bar; a
			// 1920px value in a 1920px view becomes 0.
			if ((m_navigation_bar_height == m_height) || (m_navigation_bar_height > ((float)m_height*0.5f)))
				m_navigation_bar_height = 0;
		}
		else
			m_navigation_bar_height = 0;

		setChildsPos();
		requestLayout();
	}

	/**
	 * Lays a child out at its margin position: TextViews with their measured size, FrameLayouts
	 * with their LayoutParams size; any other view type is left as it is.
	 */
	private void callLayout(View v)
	{
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)v.getLayoutParams();
		if (v instanceof TextView)
			v.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + (v.getMeasuredWidth() * 1), 
					lp.topMargin + (v.getMeasuredHeight() * 1));
		else if (v instanceof FrameLayout)
		{
			v.layout(
					lp.leftMargin, lp.topMargin,
					lp.leftMargin + lp.width,
					lp.topMargin + lp.height);
		}
	}

	/**
	 * A timed part whose window opens start_time + offset_time ms after boot (uptime clock) and
	 * lasts anim_duration ms. dispatchDraw treats it as running while less than the duration has
	 * passed since the window opened and as finished after that. x_pos and y_pos are grid
	 * coordinates, not pixels.
	 */
	class CustomAnimation
	{
		/**
		 * Cleared when a part finishes (except button parts) or a listener fires; dispatchDraw
		 * skips parts with it false.
		 */
		public boolean is_playing;

		public final long start_time;
		public final int offset_time;

		public final int anim_duration;

		public final float x_pos;
		public final float y_pos;

		public CustomAnimation(long start, int offset, int duration,
				boolean play, float x, float y)
		{
			start_time = start;
			offset_time = offset;

			is_playing = play;

			anim_duration = duration;

			this.x_pos = x;
			this.y_pos = y;
		}
	}

	/**
	 * A bitmap drawn centred on fixed grid coordinates, only while its window is open.
	 */
	class DrawableAnimation extends CustomAnimation
	{
		public final Bitmap icon;

		public DrawableAnimation(long start, int offset, int duration,
				boolean play, int x, int y, 
				Bitmap icon_drawable)
		{
			super(start, offset, duration, play, x, y);

			icon = icon_drawable;
		}
	}

	/**
	 * A part at position 0,0 that calls its listener once its window opens, or on the first frame
	 * after the window has passed, then stops.
	 */
	class ListenerAnimation extends CustomAnimation
	{
		public final AnimationEndListener listener;

		public ListenerAnimation(long start, int offset, int duration,
				AnimationEndListener listener)
		{
			super(start, offset, duration, true, 0, 0);

			this.listener = listener;
		}
	}

	/**
	 * A circle or bitmap whose scale, alpha and x position each follow their own offset and
	 * duration inside one part. The part's offset is the smallest of the three and its duration
	 * the larger of the scale-fade and scale-move spans; offsets 200/200/200 with durations
	 * 0/201/0 give offset 200 and duration 201.
	 */
	class ScaleFadeMoveAnimation extends CustomAnimation
	{
		/**
		 * Fill paint for circle parts and null for bitmap parts; dispatchDraw rewrites its alpha
		 * every frame, so each part needs its own Paint.
		 */
		public final Paint paint;

		public final Bitmap icon;

		public final float scale_from;
		public final float scale_to;

		public final int scale_offset;
		public final int scale_duration;

		public final float alpha_from;
		public final float alpha_to;

		public final int fade_offset;
		public final int fade_duration;

		public float from_x;
		public float from_y;
		public float to_x;
		public float to_y;
		public final int move_offset;
		public final int move_duration;

		// current position, updated while the move animation runs
		public float x_pos;
		/**
		 * These hide the inherited fields of the same name, which stay 0, and dispatchDraw reads
		 * them through a ScaleFadeMoveAnimation cast; only x is interpolated, so y keeps from_y.
		 */
		public float y_pos;

		/**
		 * Created only for bitmap parts; it carries the faded alpha into drawBitmap.
		 */
		public Paint bitmap_paint = null;

		public ScaleFadeMoveAnimation(
				long start, 
				int offset_sc, int duration_sc, 
				int offset_fade, int duration_fade, 
				int offset_move, int duration_move,
				boolean play, 
				float f_x, float f_y, float t_x, float t_y, 
				float scale_f, float scale_t,
				float alpha_f, float alpha_t, 
				Paint p, Bitmap icon_drawable)
		{
			super(start, 
					Math.min(
							Math.min(offset_sc, offset_fade),
							Math.min(offset_sc, offset_move)), 
							Math.max(Math.max((offset_sc + duration_sc), (offset_fade + duration_fade)) - 
									((offset_sc < offset_fade) ? offset_sc : offset_fade), 
									Math.max((offset_sc + duration_sc), (offset_move + duration_move)) - 
									((offset_sc < offset_move) ? offset_sc : offset_move)), 
									play, 0, 0);

			this.scale_offset = offset_sc;
			this.scale_duration = duration_sc;

			this.fade_offset = offset_fade;
			this.fade_duration = duration_fade;

			this.move_offset = offset_move;
			this.move_duration = duration_move;

			this.paint = p;
			this.icon = icon_drawable;

			from_x = f_x;
			from_y = f_y;
			to_x = t_x;
			to_y = t_y;

			scale_from = scale_f;
			scale_to = scale_t;

			this.x_pos = from_x;
			this.y_pos = from_y;

			alpha_from = alpha_f;
			alpha_to = alpha_t;

			if (this.icon != null)
				bitmap_paint = new Paint();
		}
	}

	/**
	 * A circle part that also draws a metaball bridge to the part two slots before it (draw_left)
	 * and/or one slot before it (draw_right), so its position in the timeline array is part of its
	 * behaviour.
	 */
	class MetaballAnimation extends ScaleFadeMoveAnimation
	{
		/**
		 * handle_len_rate caps the Bézier handle length; mv is the spread factor passed to
		 * metaball, lowered on each drawn frame so the bridge narrows as the move goes on.
		 */
		public float handle_len_rate = 2;
		public float mv = 0.6f;

		public boolean draw_left;
		public boolean draw_right;

		/**
		 * Past this centre distance, twice the button radius when the part is built, no bridge is
		 * drawn.
		 */
		public float max_distance;
		/**
		 * Reused by metaball on every frame instead of allocating a new Path.
		 */
		public Path path;

		public MetaballAnimation(
				long start, 
				int offset_sc, int duration_sc, 
				int offset_fade, int duration_fade, 
				int offset_move, int duration_move,
				boolean play, 
				float f_x, float f_y, float t_x, float t_y, 
				float scale_f, float scale_t,
				float alpha_f, float alpha_t, 
				Paint p, boolean left, boolean right)
		{
			super(start, 
					offset_sc, duration_sc, 
					offset_fade, duration_fade, 
					offset_move, duration_move, 
					play, f_x, f_y, t_x, t_y, 
					scale_f, scale_t, alpha_f, 
					alpha_t, p, null);

			draw_left = left;
			draw_right = right;

			max_distance = 2*m_button_radius;
			path = new Path();
		}
	}


	/**
	 * Steps every part of the intro timeline on each frame. Parts before their offset draw
	 * nothing. Running parts interpolate. When finished, DrawButtonPart keeps being drawn, a
	 * ListenerAnimation that has not fired yet fires, and other parts stop. invalidate() runs whenever the array exists, so the view redraws
	 * continuously.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		if (m_start_animation != null)
		{
			long curr_time = SystemClock.uptimeMillis();

			for (int i = 0; i < m_start_animation.length; ++i)
			{
				if (m_start_animation[i].is_playing)
				{
					// Before its window opens the difference is negative, so pending parts also
					// enter this branch; only the start-time checks below keep them from drawing.
					if ((curr_time - (m_start_animation[i].start_time + m_start_animation[i].offset_time)) < 
							m_start_animation[i].anim_duration)
					{
						if (m_start_animation[i] instanceof MetaballAnimation)
						{
							// Each property's progress is elapsed/duration clamped to [0,1] and
							// then eased; a zero duration divides to an infinity that clamps to 0
							// before that property's offset and to 1 after it, so the property
							// snaps to its end value.
							float interpolate_move = Math.max(Math.min(
									(float)(curr_time - (m_start_animation[i].start_time + 
											((MetaballAnimation)m_start_animation[i]).move_offset)) /
											(float)((MetaballAnimation)m_start_animation[i]).move_duration,
											1.0f), 0.0f);
							interpolate_move = decelerateInterpolator(interpolate_move);

							float interpolate_sc = Math.max(Math.min(
									(float)(curr_time - (m_start_animation[i].start_time + 
											((MetaballAnimation)m_start_animation[i]).scale_offset)) / 
											(float)((MetaballAnimation)m_start_animation[i]).scale_duration, 
											1.0f), 0.0f);
							interpolate_sc = decelerateInterpolator(interpolate_sc);

							float interpolate_fade = Math.max(Math.min(
									(float)(curr_time - (m_start_animation[i].start_time + 
											((MetaballAnimation)m_start_animation[i]).fade_offset)) / 
											(float)((MetaballAnimation)m_start_animation[i]).fade_duration, 
											1.0f), 0.0f);
							interpolate_fade = decelerateInterpolator(interpolate_fade);

							// Linear blend between the end values; alpha going from 0 to 1 at
							// eased progress 0.75 sets the paint alpha to (int)(255*0.75) = 191.
							float alpha = ((MetaballAnimation)m_start_animation[i]).alpha_from + (
									((MetaballAnimation)m_start_animation[i]).alpha_to - ((MetaballAnimation)m_start_animation[i]).alpha_from) * 
									interpolate_fade;
							float scale = ((MetaballAnimation)m_start_animation[i]).scale_from + (
									((MetaballAnimation)m_start_animation[i]).scale_to - ((MetaballAnimation)m_start_animation[i]).scale_from) * 
									interpolate_sc;

							if (((MetaballAnimation)m_start_animation[i]).paint != null)
								((MetaballAnimation)m_start_animation[i]).paint.setAlpha((int)(255*alpha));

							// Parts with lower indices run first in the loop, so when metaball
							// reads the parts at i-1 and i-2 their x_pos already holds this
							// frame's position.
							float filled_circle_radius = m_button_radius * scale;
							((MetaballAnimation)m_start_animation[i]).x_pos = ((MetaballAnimation)m_start_animation[i]).from_x + (
									((MetaballAnimation)m_start_animation[i]).to_x - ((MetaballAnimation)m_start_animation[i]).from_x) * 
									interpolate_move;

							if (curr_time >= (m_start_animation[i].start_time + m_start_animation[i].offset_time))
							{
								if (((MetaballAnimation)m_start_animation[i]).draw_left)
								{
									Path path = metaball(
											((ScaleFadeMoveAnimation)m_start_animation[i-2]),
											((MetaballAnimation)m_start_animation[i]),
											filled_circle_radius,
											((MetaballAnimation)m_start_animation[i]).mv, 
											((MetaballAnimation)m_start_animation[i]).handle_len_rate, 
											((MetaballAnimation)m_start_animation[i]).max_distance);
									if (path != null)
										canvas.drawPath(path, 
												((MetaballAnimation)m_start_animation[i]).paint);
								}

								if (((MetaballAnimation)m_start_animation[i]).draw_right)
								{
									Path path = metaball(
											((ScaleFadeMoveAnimation)m_start_animation[i-1]),
											((MetaballAnimation)m_start_animation[i]),
											filled_circle_radius,
											((MetaballAnimation)m_start_animation[i]).mv, 
											((MetaballAnimation)m_start_animation[i]).handle_len_rate,
											((MetaballAnimation)m_start_animation[i]).max_distance);
									if (path != null)
										canvas.drawPath(path, 
												((MetaballAnimation)m_start_animation[i]).paint);
								}

								// mv drops by a twenty-fifth of the eased move progress per frame
								// when bridging both sides and by a tenth when bridging one side,
								// so how far it falls depends on how many frames are drawn.
								if ((((MetaballAnimation)m_start_animation[i]).draw_left) && 
										(((MetaballAnimation)m_start_animation[i]).draw_right))
									((MetaballAnimation)m_start_animation[i]).mv -= (interpolate_move / 25f);
								else
									((MetaballAnimation)m_start_animation[i]).mv -= (interpolate_move / 10f);
								// The circle is drawn after its bridges, so it covers their ends.
								canvas.drawCircle(
										getCircleCenterX(((MetaballAnimation)m_start_animation[i]).x_pos), 
										getCircleCenterY(((MetaballAnimation)m_start_animation[i]).y_pos), 
										filled_circle_radius, 
										((MetaballAnimation)m_start_animation[i]).paint);
							}

						}
						else if (m_start_animation[i] instanceof ScaleFadeMoveAnimation)
						{
							float interpolate_move = Math.max(Math.min(
									(float)(curr_time - (m_start_animation[i].start_time + 
											((ScaleFadeMoveAnimation)m_start_animation[i]).move_offset)) /
											(float)((ScaleFadeMoveAnimation)m_start_animation[i]).move_duration,
											1.0f), 0.0f);
							interpolate_move = decelerateInterpolator(interpolate_move);

							float interpolate_sc = Math.max(Math.min(
									(float)(curr_time - (m_start_animation[i].start_time + 
											((ScaleFadeMoveAnimation)m_start_animation[i]).scale_offset)) / 
											(float)((ScaleFadeMoveAnimation)m_start_animation[i]).scale_duration, 
											1.0f), 0.0f);
							interpolate_sc = decelerateInterpolator(interpolate_sc);

							float interpolate_fade = Math.max(Math.min(
									(float)(curr_time - (m_start_animation[i].start_time + 
											((ScaleFadeMoveAnimation)m_start_animation[i]).fade_offset)) / 
											(float)((ScaleFadeMoveAnimation)m_start_animation[i]).fade_duration, 
											1.0f), 0.0f);
							interpolate_fade = decelerateInterpolator(interpolate_fade);

							float alpha = ((ScaleFadeMoveAnimation)m_start_animation[i]).alpha_from + (
									((ScaleFadeMoveAnimation)m_start_animation[i]).alpha_to - ((ScaleFadeMoveAnimation)m_start_animation[i]).alpha_from) * 
									interpolate_fade;
							float scale = ((ScaleFadeMoveAnimation)m_start_animation[i]).scale_from + (
									((ScaleFadeMoveAnimation)m_start_animation[i]).scale_to - ((ScaleFadeMoveAnimation)m_start_animation[i]).scale_from) * 
									interpolate_sc;

							if (((ScaleFadeMoveAnimation)m_start_animation[i]).paint != null)
								((ScaleFadeMoveAnimation)m_start_animation[i]).paint.setAlpha((int)(255*alpha));

							float filled_circle_radius = m_button_radius * scale;
							((ScaleFadeMoveAnimation)m_start_animation[i]).x_pos = ((ScaleFadeMoveAnimation)m_start_animation[i]).from_x + (
									((ScaleFadeMoveAnimation)m_start_animation[i]).to_x - ((ScaleFadeMoveAnimation)m_start_animation[i]).from_x) * 
									interpolate_move;

							if (curr_time >= (m_start_animation[i].start_time + m_start_animation[i].offset_time))
							{
								// A part with an icon draws the bitmap with the faded alpha
								// instead of a circle; the scale value does not change the bitmap.
								if (((ScaleFadeMoveAnimation)m_start_animation[i]).icon == null)
									canvas.drawCircle(
											getCircleCenterX(((ScaleFadeMoveAnimation)m_start_animation[i]).x_pos), 
											getCircleCenterY(((ScaleFadeMoveAnimation)m_start_animation[i]).y_pos), 
											filled_circle_radius, 
											((ScaleFadeMoveAnimation)m_start_animation[i]).paint);
								else
								{
									((ScaleFadeMoveAnimation)m_start_animation[i]).bitmap_paint.setAlpha((int)(255*alpha));

									// Offsets both axes by half the bitmap width, which centres
									// square icons.
									canvas.drawBitmap(((ScaleFadeMoveAnimation)m_start_animation[i]).icon, 
											getCircleCenterX(((ScaleFadeMoveAnimation)m_start_animation[i]).x_pos) - 
											((ScaleFadeMoveAnimation)m_start_animation[i]).icon.getWidth()/2,
											getCircleCenterY(((ScaleFadeMoveAnimation)m_start_animation[i]).y_pos) - 
											((ScaleFadeMoveAnimation)m_start_animation[i]).icon.getWidth()/2, 
											((ScaleFadeMoveAnimation)m_start_animation[i]).bitmap_paint);
								}
							}
						}
						else if (m_start_animation[i] instanceof DrawButtonPart)
						{
							// Button parts have zero duration, so once the window opens they leave
							// this branch and are drawn from the finished branch below; here they
							// are still pending and this check keeps them hidden.
							if (curr_time >= (m_start_animation[i].start_time + m_start_animation[i].offset_time))
							{
								// The pressed flag, set by createButton's listener, picks the
								// active icon or, for circle parts, the active paint.
								if (((DrawButtonPart)m_start_animation[i]).isPrerssed)
								{	
									if (((DrawButtonPart)m_start_animation[i]).icon_active != null)
									{
										canvas.drawBitmap(((DrawButtonPart)m_start_animation[i]).icon_active, 
												getCircleCenterX(m_start_animation[i].x_pos) - 
												((DrawButtonPart)m_start_animation[i]).icon_active.getWidth()/2,
												getCircleCenterY(m_start_animation[i].y_pos) - 
												((DrawButtonPart)m_start_animation[i]).icon_active.getWidth()/2, 
												null);
									}
									else
									{
										canvas.drawCircle(
												getCircleCenterX(m_start_animation[i].x_pos), 
												getCircleCenterY(m_start_animation[i].y_pos), 
												m_button_radius, 
												((DrawButtonPart)m_start_animation[i]).paint_active);
									}
								}
								else
								{
									if (((DrawButtonPart)m_start_animation[i]).icon_normal != null)
									{
										canvas.drawBitmap(((DrawButtonPart)m_start_animation[i]).icon_normal, 
												getCircleCenterX(m_start_animation[i].x_pos) - 
												((DrawButtonPart)m_start_animation[i]).icon_normal.getWidth()/2,
												getCircleCenterY(m_start_animation[i].y_pos) - 
												((DrawButtonPart)m_start_animation[i]).icon_normal.getWidth()/2, 
												null);
									}
									else
									{
										canvas.drawCircle(
												getCircleCenterX(m_start_animation[i].x_pos), 
												getCircleCenterY(m_start_animation[i].y_pos), 
												m_button_radius, 
												((DrawButtonPart)m_start_animation[i]).paint);
									}
								}
							}
						}
						else if (m_start_animation[i] instanceof DrawableAnimation)
						{
							if (curr_time >= (m_start_animation[i].start_time + m_start_animation[i].offset_time))
								canvas.drawBitmap(((DrawableAnimation)m_start_animation[i]).icon,
										getCircleCenterX(m_start_animation[i].x_pos) - 
										((DrawableAnimation)m_start_animation[i]).icon.getWidth()/2, 
										getCircleCenterY(m_start_animation[i].y_pos) - 
										((DrawableAnimation)m_start_animation[i]).icon.getWidth()/2, 
										null);
						}
						else if (m_start_animation[i] instanceof ListenerAnimation)
						{
							// Fires exactly once: clearing is_playing makes the loop skip this
							// part from then on.
							if (curr_time >= (m_start_animation[i].start_time + m_start_animation[i].offset_time))
							{
								((ListenerAnimation)m_start_animation[i]).listener.complete();
								m_start_animation[i].is_playing = false;
							}
						}
					}
					else 
					{
						// finished buttons keep being drawn, all other parts stop
						if ((m_start_animation[i] instanceof DrawButtonPart))
						{
							// A finished button part is redrawn every frame in its current pressed
							// state and never clears is_playing, so it stays on screen for as long
							// as this timeline is kept.
							if (((DrawButtonPart)m_start_animation[i]).isPrerssed)
							{	
								if (((DrawButtonPart)m_start_animation[i]).icon_active != null)
								{
									canvas.drawBitmap(((DrawButtonPart)m_start_animation[i]).icon_active, 
											getCircleCenterX(m_start_animation[i].x_pos) - 
											((DrawButtonPart)m_start_animation[i]).icon_active.getWidth()/2,
											getCircleCenterY(m_start_animation[i].y_pos) - 
											((DrawButtonPart)m_start_animation[i]).icon_active.getWidth()/2, 
											null);
								}
								else
								{
									canvas.drawCircle(
											getCircleCenterX(m_start_animation[i].x_pos), 
											getCircleCenterY(m_start_animation[i].y_pos), 
											m_button_radius, 
											((DrawButtonPart)m_start_animation[i]).paint_active);
								}
							}
							else
							{
								if (((DrawButtonPart)m_start_animation[i]).icon_normal != null)
								{
									canvas.drawBitmap(((DrawButtonPart)m_start_animation[i]).icon_normal, 
											getCircleCenterX(m_start_animation[i].x_pos) - 
											((DrawButtonPart)m_start_animation[i]).icon_normal.getWidth()/2,
											getCircleCenterY(m_start_animation[i].y_pos) - 
											((DrawButtonPart)m_start_animation[i]).icon_normal.getWidth()/2, 
											null);
								}
								else
								{
									canvas.drawCircle(
											getCircleCenterX(m_start_animation[i].x_pos), 
											getCircleCenterY(m_start_animation[i].y_pos), 
											m_button_radius, 
											((DrawButtonPart)m_start_animation[i]).paint);
								}
							}
						}
						else if (m_start_animation[i] instanceof ListenerAnimation)
						{
							// A step whose window passed with no frame drawn fires late, not never.
							((ListenerAnimation)m_start_animation[i]).listener.complete();
							m_start_animation[i].is_playing = false;
						}
						else
							m_start_animation[i].is_playing = false;
					}
				}
				invalidate();
			}
		}

		// Children are drawn after the painted parts, so the button views, captions, logo and
		// dropdown sit on top of them.
		super.dispatchDraw(canvas);
	}


	/**
	 * Adds a small sine wobble to a straight ramp: 0 and 1 map to themselves, 0.25 maps to 0.30
	 * and 0.75 to 0.70.
	 */
	public float accelerateInterpolator(float input) {
		return (float)(0.05 * Math.sin(2 * Math.PI * input) + input);
	}

	/**
	 * The default DecelerateInterpolator returns 1-(1-x)^2, so 0.5 becomes 0.75 and 0.2 becomes
	 * 0.36.
	 */
	public float decelerateInterpolator(float input) {

		return m_decelerate_interpolator.getInterpolation(input);
	}

	/**
	 * Fills the whole canvas with m_color at full opacity, ignoring any alpha it has; dispatchDraw
	 * then paints the timeline and the children over it.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{		
		canvas.drawARGB(255, 
				Color.red(m_color),
				Color.green(m_color),
				Color.blue(m_color));
	}

	/**
	 * Marks the dropdown for reveal; once the intro is over it also replaces the timeline with
	 * fresh static button parts at delay 0, which makes the child views visible. During the intro
	 * the flag is read later, when the timeline reveals the buttons.
	 */
	public void showContinueButton()
	{
		m_show_btn_continue = true;
		if (!SHOULD_PLAY_START_ANIMATION)
			m_start_animation = showButtons(SystemClock.uptimeMillis(), 0);
	}

	/**
	 * Hides only the view; m_show_btn_continue stays set, so a later reveal shows the dropdown
	 * again.
	 */
	public void hideContinueButton()
	{
		m_dropdown.setVisibility(View.INVISIBLE);
	}

	/**
	 * Clears the flag as well, re-runs child placement and, once the intro is over, rebuilds the
	 * static button parts.
	 */
	public void hideContinueAndCacheButtons()
	{
		m_dropdown.setVisibility(View.INVISIBLE);
		m_show_btn_continue = false;
		setChildsPos();
		if (!SHOULD_PLAY_START_ANIMATION)
			m_start_animation = showButtons(SystemClock.uptimeMillis(), 0);
	}

	/**
	 * With the flag set, builds the intro timeline on one shared start time: the app icon fades in
	 * over 0-201 ms, holds, and fades out over 400-601 while a green circle grows from nothing
	 * over 400-651. The split phase follows from 650 ms and the static button parts from 1370 ms.
	 * With the flag clear it builds only the static parts and shows the children.
	 */
	public void playStartAnimation()
	{	
		if (SHOULD_PLAY_START_ANIMATION)
		{
			m_btn_import.setVisibility(View.GONE);
			m_btn_tutorials.setVisibility(View.GONE);
			m_btn_about.setVisibility(View.GONE);
			m_dropdown.setVisibility(View.INVISIBLE);
			m_txt_about.setVisibility(View.INVISIBLE);
			m_txt_import.setVisibility(View.INVISIBLE);
			m_txt_tutorials.setVisibility(View.INVISIBLE);
			if (m_btn_send_logs != null)
			{
				m_btn_send_logs.setVisibility(View.GONE);
				m_txt_send_logs.setVisibility(View.INVISIBLE);
			}
			invalidate();

			// Every part measures its offsets from this one time, so the whole sequence stays in
			// step however frames are spaced.
			long current_time = SystemClock.uptimeMillis();

			m_start_animation = new CustomAnimation[]
					{
							new ScaleFadeMoveAnimation(current_time, 
									0, 0, //scale
									0, 201, //fade
									0, 0, //move
									true, 
									2f, 2f, 
									2f, 2f,
									1f, 1f,
									0f, 1f, 
									null, m_app_icon), 

									new ScaleFadeMoveAnimation(current_time, 
											200, 0, //scale
											200, 201, //fade
											200, 0, //move
											true, 
											2f, 2f, 2f, 2f,
											1f, 1f, 
											1f, 1f, 
											null, m_app_icon), 

											new ScaleFadeMoveAnimation(current_time, 
													400, 0, //scale
													400, 201, //fade
													400, 0, //move
													true, 
													2f, 2f, 2f, 2f, 
													1f, 1f, 
													1f, 0f, 
													null, m_app_icon), 

													new ScaleFadeMoveAnimation(current_time, 
															400, 251, //scale
															0, 0, //fade
															0, 0, //move
															true, 
															2f, 2f, 2f, 2f, 
															0f, 1f, 
															1f, 1f, 
															getColor(R.color.caribbean_green), null), 

					};

			// Split phase starts at 650 ms, right as the green circle finishes growing.
			m_start_animation = concat(m_start_animation,
					playButtonsAnimation(current_time, 650));

			// Must be appended last: createButton's press listener finds these four parts by
			// position from the end of the array.
			m_start_animation = concat(m_start_animation,
					showButtons(current_time, 1370));
		}
		else
		{
			m_start_animation = showButtons(SystemClock.uptimeMillis(), 0);
		}

		invalidate();
	}

	/**
	 * Split phase, times relative to delay: the green circle swells to 1.3 over 0-61 ms; from 60
	 * two green circles travel for 461 ms from column 2 to the import and tutorials positions
	 * while shrinking back to 1, the tutorials-bound one bridged to the import-bound one two slots
	 * before it. Icons fade in from 230 and coloured fills from 330; from 520 still copies hold
	 * them for 201 ms, captions start fading in at 520 and the touch targets appear at 720.
	 */
	public CustomAnimation[] playButtonsAnimation(long current_time, int delay)
	{
		CustomAnimation[] buttons_anim = new CustomAnimation[] {
				new ScaleFadeMoveAnimation(current_time, 
						0 + delay, 61, //scale
						0 + delay, 0, //fade
						0 + delay, 0, //move
						true, 
						2.0f, 2.0f,
						2.0f, 2.0f,
						1f, 1.3f,
						0.0f, 1f, 
						getColor(R.color.caribbean_green), null), 

						new ScaleFadeMoveAnimation(current_time, 
								60 + delay, 230, //scale
								60 + delay, 0, //fade
								60 + delay, 461, //move
								true, 
								2f, 2f, 
								m_import_pos[0], m_import_pos[1],
								1.3f, 1f,
								1f, 1f,
								getColor(R.color.caribbean_green), null),

								new ScaleFadeMoveAnimation(current_time, 
										60 + delay, 0, //scale
										60 + delay, 0, //fade
										60 + delay, 0, //move
										true, 
										2f, 2f, 
										3f, 2f,
										1.3f, 1f,
										1f, 1f,
										getColor(R.color.caribbean_green), null),

										new MetaballAnimation(current_time, 
												60 + delay, 230, //scale
												60 + delay, 0, //fade
												60 + delay, 461, //move
												true, 
												2f, 2f, 
												m_tutorials_pos[0], m_tutorials_pos[1],
												1.3f, 1f,
												1f, 1f, 
												getColor(R.color.caribbean_green), 
												true, false),

												new ScaleFadeMoveAnimation(current_time, 
														60 + delay, 0, //scale
														60 + 270 + delay, 191, //fade
														60 + delay, 461, //move
														true, 
														2f, 2f, 
														m_import_pos[0], m_import_pos[1],
														1f, 1f,
														0f, 1f,
														getColor(R.color.downy), null),

														new ScaleFadeMoveAnimation(current_time, 
																60 + delay, 0, //scale
																60 + 270 + delay, 191, //fade
																60 + delay, 461, //move
																true, 
																2f, 2f, 
																m_tutorials_pos[0], m_tutorials_pos[1],
																1f, 1f,
																0f, 1f,
																getColor(R.color.aquamarine), null),

																new ScaleFadeMoveAnimation(current_time, 
																		60 + delay, 0, //scale
																		60 + 170 + delay, 291, //fade
																		60 + delay, 461, //move
																		true, 
																		2f, 2f, 
																		m_import_pos[0], m_import_pos[1],
																		1f, 1f,
																		0f, 1f,
																		null, m_import_icon[0]),

																		new ScaleFadeMoveAnimation(current_time, 
																				60 + delay, 0, //scale
																				60 + 170 + delay, 291, //fade
																				60 + delay, 461, //move
																				true, 
																				2f, 2f, 
																				m_tutorials_pos[0], m_tutorials_pos[1],
																				1f, 1f,
																				0f, 1f,
																				null, m_tutorials_icon[0]),

																				new ScaleFadeMoveAnimation(current_time, 
																						520 + delay, 0, //scale
																						520 + delay, 201, //fade
																						520 + delay, 0, //move
																						true, 
																						m_import_pos[0], m_import_pos[1],
																								m_import_pos[0], m_import_pos[1],
																								1f, 1f,
																								1f, 1f,
																								getColor(R.color.downy), null),

																								new ScaleFadeMoveAnimation(current_time, 
																										520 + delay, 0, //scale
																										520 + delay, 201, //fade
																										520 + delay, 0, //move
																										true, 
																										m_tutorials_pos[0], m_tutorials_pos[1],
																										m_tutorials_pos[0], m_tutorials_pos[1],
																										1f, 1f,
																										1f, 1f,
																										getColor(R.color.aquamarine), null),

																										new ScaleFadeMoveAnimation(current_time, 
																												520 + delay, 0, //scale
																												520 + delay, 201, //fade
																												520 + delay, 0, //move
																												true, 
																												m_import_pos[0], m_import_pos[1],
																														m_import_pos[0], m_import_pos[1],
																														1f, 1f,
																														1f, 1f,
																														null, m_import_icon[0]),

																														new ScaleFadeMoveAnimation(current_time, 
																																520 + delay, 0, //scale
																																520 + delay, 201, //fade
																																520 + delay, 0, //move
																																true, 
																																m_tutorials_pos[0], m_tutorials_pos[1],
																																m_tutorials_pos[0], m_tutorials_pos[1],
																																1f, 1f,
																																1f, 1f,
																																null, m_tutorials_icon[0]),

																																new ListenerAnimation(current_time,
																																520 + delay, 160,
																																new AnimationEndListener()
																																{
																																	@Override
																																	public void complete()
																																	{
																																		// Fades in the captions and secondary buttons over
																																		// FADE_IN_CAPTIONS_DURATION and clears the shared
																																		// intro flag.
																																		showCaptions();
																																	}
																																}),

																																new ListenerAnimation(current_time,
																																720 + delay, 200,
																																new AnimationEndListener()
																																{
																																	@Override
																																	public void complete()
																																	{
																																		// Reveals the touch targets, and the dropdown when
																																		// requested, over the painted buttons, then tells
																																		// the outside listener the intro has ended.
																																		showButtons();
																																		if (m_btutton_anim_end_listener != null)
																																			m_btutton_anim_end_listener.complete();
																																	}
																																})
		};

		return buttons_anim;
	}

	/**
	 * Builds four static parts in fixed order (import circle, import icon, tutorials circle,
	 * tutorials icon), each with a normal and a pressed look; with zero duration, dispatchDraw
	 * keeps drawing them from their delay onward. Once the intro is over it also makes the child
	 * views visible at once.
	 */
	public CustomAnimation[] showButtons(long current_time, int delay)
	{

		CustomAnimation[] buttons_anim = null;

		// concat with a null first array returns the second array itself.
		buttons_anim = concat(buttons_anim,
		new CustomAnimation[] {
				new DrawButtonPart (
						current_time, delay, 0,
						true, m_import_pos[0],  m_import_pos[1], 
						getColor(R.color.downy), getColor(R.color.caribbean_green)),
						new DrawButtonPart (
								current_time, delay, 0,
								true, m_import_pos[0],  m_import_pos[1], 
								m_import_icon[0], m_import_icon[1]),

								new DrawButtonPart (
										current_time, delay, 0,
										true, m_tutorials_pos[0],  m_tutorials_pos[1], 
										getColor(R.color.aquamarine), getColor(R.color.caribbean_green)),
										new DrawButtonPart (
												current_time, delay, 0,
												true, m_tutorials_pos[0],  m_tutorials_pos[1], 
												m_tutorials_icon[0], m_tutorials_icon[1])
		});


		// During the intro the views are left hidden; the timeline's listener parts reveal them
		// instead.
		if (!SHOULD_PLAY_START_ANIMATION)
		{
			if (m_show_btn_continue)
				m_dropdown.setVisibility(View.VISIBLE);
			m_btn_import.setVisibility(View.VISIBLE);
			m_btn_tutorials.setVisibility(View.VISIBLE);
			m_btn_about.setVisibility(View.VISIBLE);
			m_txt_import.setVisibility(View.VISIBLE);
			m_txt_tutorials.setVisibility(View.VISIBLE);
			// hide help text in multiwindow
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || 
					!(((Activity)getContext()).isInMultiWindowMode()))
			{
				m_txt_about.setVisibility(View.VISIBLE);
			}
			if (m_btn_send_logs != null)
			{
				m_btn_send_logs.setVisibility(View.VISIBLE);
				m_txt_send_logs.setVisibility(View.VISIBLE);
			}
		}

		return buttons_anim;
	}


	/**
	 * Returns array2 itself when array1 is null, otherwise a new array holding array1's parts
	 * followed by array2's; array2 must not be null when array1 is not.
	 */
	public CustomAnimation[] concat(CustomAnimation[] array1, 
			CustomAnimation[] array2)
	{
		if (array1 == null)
			return array2;
		else
		{
			int lenArray1 = array1.length;
			int lenArray2 = array2.length;
			CustomAnimation[] both_arrays = new CustomAnimation[lenArray1 + lenArray2];
			System.arraycopy (array1, 0, both_arrays, 0, lenArray1);
			System.arraycopy (array2, 0, both_arrays, lenArray1, lenArray2);

			return both_arrays;
		}
	}

	/**
	 * Static look of one button: either a circle with normal and pressed paints or a bitmap with
	 * normal and pressed icons, depending on the constructor; the other pair stays null.
	 */
	class DrawButtonPart extends CustomAnimation
	{
		public Paint paint;
		public Paint paint_active;

		public Bitmap icon_normal;
		public Bitmap icon_active;

		/**
		 * Written by the press listener in createButton and read by dispatchDraw on the next
		 * frame.
		 */
		public boolean	isPrerssed = false;

		public DrawButtonPart(long start, int offset, int duration,
				boolean play, float x, float y, Paint paint_normal, Paint paint_pressed)
		{
			super(start, offset, duration, play, x, y);

			paint = paint_normal;
			paint_active = paint_pressed;
		}

		public DrawButtonPart(long start, int offset, int duration,
				boolean play, float x, float y, Bitmap icon, Bitmap icon_pressed)
		{
			super(start, offset, duration, play, x, y);

			icon_normal = icon;
			icon_active = icon_pressed;
		}
	}

	private Paint getColor(int res_id)
	{
		return getColor(res_id, Paint.Style.FILL);
	}

	/**
	 * Each call makes a new anti-aliased paint with a 1.5dp stroke; fresh paints are needed
	 * because dispatchDraw changes the alpha of each part's paint separately.
	 */
	private Paint getColor(int res_id, Paint.Style style)
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(style);
		paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				BORDER_WIDTH, getResources().getDisplayMetrics()));
		paint.setColor(getResources().getColor(res_id));

		return paint;
	}

	/**
	 * Stops the part at index once at least time ms have passed since its window opened; the
	 * timeline must exist and index must lie within it.
	 */
	public void stopStartAnimationPart(long curr_time, int index, int time)
	{

		if ((curr_time - (m_start_animation[index].start_time + 
				m_start_animation[index].offset_time)) >= time)
		{
			if (m_start_animation[index].is_playing)
			{
				m_start_animation[index].is_playing = false;
			}
		}
	}

	private void showCaptions()
	{ 
		showCaptions(FADE_IN_CAPTIONS_DURATION); 
	}

	/**
	 * Fades in the captions, the info button, the send-logs button and, when requested, the
	 * dropdown, each only if not already visible; the info caption stays hidden in multi-window.
	 * Clearing the static flag here ends the intro for this instance and every later one.
	 */
	protected void showCaptions(int duration)
	{  
		showButtonText(m_txt_import, duration, null);
		showButtonText(m_txt_tutorials, duration, null);
		// hide help text in multiwindow
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && 
				((Activity)getContext()).isInMultiWindowMode())
		{
			m_txt_about.setVisibility(View.INVISIBLE);
		}
		else
			showButtonText(m_txt_about, duration, null);
		showButtonText(m_btn_about, duration, null);
		if (m_btn_send_logs != null)
		{
			showButtonText(m_btn_send_logs, duration, null);
			showButtonText(m_txt_send_logs, duration, null);
		}
		if (m_show_btn_continue)
			showButtonText(m_dropdown, duration, null);

		SHOULD_PLAY_START_ANIMATION  = false;
	}

	/**
	 * Shows the import and tutorials touch targets with no fade and the dropdown when requested;
	 * the info button is left to showCaptions.
	 */
	private void showButtons()
	{
		m_btn_import.setVisibility(View.VISIBLE);
		m_btn_tutorials.setVisibility(View.VISIBLE);
		if (m_show_btn_continue)
			m_dropdown.setVisibility(View.VISIBLE);
	}

	private void showButtonText(View v, AnimationEndListener listener)
	{  
		showButtonText(v, FADE_IN_CAPTIONS_DURATION, listener);
	}

	/**
	 * Starts a 0-to-1 alpha fade and sets VISIBLE at once; views that are already VISIBLE are
	 * skipped, so a second call does not restart the fade, and with duration 0 the view simply
	 * appears.
	 */
	protected void showButtonText(View v, int duration, final AnimationEndListener listener)
	{
		if (v.getVisibility() != View.VISIBLE)
		{
			AlphaAnimation anim = new AlphaAnimation(0, 1);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.setDuration(duration);
			anim.setAnimationListener(new AnimationEndListener()
			{

				@Override
				public void complete()
				{
					if (listener != null)
						listener.complete();
				}
			});
			v.startAnimation(anim);
			v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called only by the split phase's last listener part, so it does not run when the intro is
	 * skipped.
	 */
	public void setButtonsAnimationEndListener(AnimationEndListener listener)
	{
		m_btutton_anim_end_listener = listener;
	}

	/**
	 * Clears the shared static flag, so this and later instances skip the intro; a timeline
	 * already built is left running.
	 */
	public void disableStartAnimation()
	{
		SHOULD_PLAY_START_ANIMATION = false;
	}

	public void setInfoTextVisibility(boolean visible)
	{
		m_txt_about.setVisibility((visible) ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Builds a closed path that joins two circles of the same given radius with two cubic curves,
	 * giving the stretched neck between them. It returns null, so nothing is drawn, when the
	 * centres are more than max_distance apart or coincide; at the start of the split both circles
	 * sit on column 2, d is 0 and no bridge appears.
	 */
	private Path metaball(ScaleFadeMoveAnimation anim1,
			MetaballAnimation anim2, 
			float radius, 
			float v, 
			float handle_len_rate, 
			float max_distance)
	{
		RectF ball1 = new RectF();
		ball1.left = getCircleCenterX(anim1.x_pos) - radius;
		ball1.top = getCircleCenterY(anim1.y_pos) - radius;
		ball1.right = ball1.left + 2*radius;
		ball1.bottom = ball1.top + 2*radius;

		RectF ball2 = new RectF();
		ball2.left = getCircleCenterX(anim2.x_pos) - radius;
		ball2.top = getCircleCenterY(anim2.y_pos) - radius;
		ball2.right = ball2.left + 2*radius;
		ball2.bottom = ball2.top + 2*radius;

		float pi2 = (float)(Math.PI / 2);
		float[] center1 = new float[] {ball1.centerX(), ball1.centerY()};
		float[] center2 = new float[] {ball2.centerX(), ball2.centerY()};
		float d = getDistance(center1, center2);
		float u1 = 0;
		float u2 = 0;

		float radius1 = ball1.width() / 2;
		float radius2 = ball2.width() / 2;

		// Both radii are equal, so |radius1 - radius2| is 0 and this test rejects only coincident
		// centres, besides the distance limit.
		if ((d > max_distance) || (d <= Math.abs(radius1 - radius2)))
			return null;

		// For overlapping circles u1 and u2 are the angles from the centre line to the
		// intersection points, from the law of cosines; with radius 100 and d 100 each is
		// acos(0.5), about 1.047 rad. Apart circles keep them at 0.
		if (d < radius1 + radius2)
		{
			u1 = (float)Math.acos((radius1*radius1 + d*d - radius2*radius2) / (2*radius1*d));
			u2 = (float)Math.acos((radius2*radius2 + d*d - radius1*radius1) / (2*radius2*d));
		}

		float[] centermin = new float[] {center2[0] - center1[0], center2[1] - center1[1]};
		// angle1 points from centre1 to centre2; with equal radii angle2 is acos(0), a quarter
		// turn.
		float angle1 = (float)Math.atan2(centermin[1], centermin[0]);
		float angle2 = (float)Math.acos((radius1-radius2)/d);

		// Each contact angle starts at the intersection point (v = 0) and moves toward the
		// quarter-turn tangent point as v rises to 1, so lowering mv over the animation narrows
		// the neck.
		float angle1a = angle1 + u1 + (angle2 - u1) * v;
		float angle1b = angle1 - u1 - (angle2 - u1) * v;
		float angle2a = (float)(angle1 + Math.PI - u2 - (Math.PI - u2 - angle2) * v);
		float angle2b = (float)(angle1 - Math.PI + u2 + (Math.PI - u2 - angle2) * v);

		float[] p1a1 = getVector(angle1a, radius1);
		float[] p1b1 = getVector(angle1b, radius1);
		float[] p2a1 = getVector(angle2a, radius2);
		float[] p2b1 = getVector(angle2b, radius2);

		float[] p1a = new float[] {p1a1[0] + center1[0], p1a1[1] + center1[1]};
		float[] p1b = new float[] {p1b1[0] + center1[0], p1b1[1] + center1[1]};
		float[] p2a = new float[] {p2a1[0] + center2[0], p2a1[1] + center2[1]};
		float[] p2b = new float[] {p2b1[0] + center2[0], p2b1[1] + center2[1]};

		float[] p1_p2 = new float[] {p1a[0] - p2a[0], p1a[1] - p2a[1]};
		float totalRadius = radius1 + radius2;
		// Handle length is the smaller of v*handle_len_rate and the gap between the two 'a' points
		// over the radii sum, then damped when the centres are closer than one radius: with radius
		// 100 and d 50 it is halved.
		float d2 = Math.min(v * handle_len_rate, getLength(p1_p2) / totalRadius);
		d2 *= Math.min(1, 2*d / (radius1+radius2));
		radius1 *= d2;
		radius2 *= d2;

		// Handles stand at right angles to the contact radii, so each curve leaves its circle
		// along the tangent.
		float[] sp1 = getVector(angle1a - pi2, radius1);
		float[] sp2 = getVector(angle2a + pi2, radius2);
		float[] sp3 = getVector(angle2b - pi2, radius2);
		float[] sp4 = getVector(angle1b + pi2, radius1);

		// Outline: from contact point a on circle 1 a curve to a on circle 2, a line to b on
		// circle 2, a curve back to b on circle 1, then closed; the same Path object is returned
		// on every call.
		anim2.path.reset();
		anim2.path.moveTo(p1a[0], p1a[1]);
		anim2.path.cubicTo(p1a[0]+sp1[0], p1a[1]+sp1[1], p2a[0]+sp2[0], p2a[1]+sp2[1], p2a[0],p2a[1]);
		anim2.path.lineTo(p2b[0], p2b[1]);
		anim2.path.cubicTo(p2b[0]+sp3[0], p2b[1]+sp3[1], p1b[0]+sp4[0], p1b[1]+sp4[1],p1b[0],p1b[1]);
		anim2.path.lineTo(p1a[0], p1a[1]);
		anim2.path.close();

		return anim2.path;
	}

	private float getLength(float[] vector){
		return (float) Math.sqrt(vector[0] * vector[0] + vector[1] * vector[1]);
	}

	private float getDistance(float[] point1, float[] point2){
		float x = point1[0] - point2[0];
		float y = point1[1] - point2[1];
		float d = x * x + y * y;
		return (float) Math.sqrt(d);
	}

	/**
	 * Polar to Cartesian; with the canvas y axis pointing down, positive angles turn clockwise on
	 * screen.
	 */
	private float[] getVector(float radians, float length)
	{
		float x = (float)(Math.cos(radians) * length);
		float y = (float)(Math.sin(radians) * length);
		return new float[] {x, y};
	}
}
