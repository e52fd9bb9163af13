/*
 * Builds a first screen as a FrameLayout whose touch targets and captions are child views, while
 * circles, icons and the intro sequence are painted on the canvas from a timed array of animation
 * records. onSizeChanged derives circle size from the view size, and onLayout places children on
 * the same circle grid that dispatchDraw paints. Gaining window focus calls playStartAnimation,
 * which fills m_start_animation with records timed from one uptimeMillis base, and dispatchDraw
 * draws them by subclass every frame. Button press state flows back into the array's last records,
 * and a static flag picks between the full intro and immediate buttons.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.photoeditor.utils.LookupInterpolator;
import com.sydetro.touchretouch4.R;

/**
 * Children get positions only from the explicit layout calls in onLayout. Drawing happens in
 * layers: onDraw fills the background, dispatchDraw paints the animation records, and then the
 * children draw over them. The import, tutorials and continue buttons carry no icon or background
 * of their own, so what the user sees of them is the canvas drawing in the same grid cell.
 */
public class CircleContainer2 extends FrameLayout
{
	/**
	 * Length in milliseconds of the alpha fade that showButtonText gives each caption and the
	 * about button.
	 */
	private static final int	FADE_IN_CAPTIONS_DURATION = 200;
	/**
	 * Static, so its value carries over to every later instance. True makes init hide the buttons
	 * and makes playStartAnimation run the full intro. showCaptions clears it once the intro
	 * reaches its captions, and a click on the second product-name text sets it back to true.
	 */
	private static boolean	SHOULD_PLAY_START_ANIMATION = true;
	/**
	 * Chooses the three-button row (continue, import and tutorials at columns 1, 2 and 3) over the
	 * two-button row (import at 1, tutorials at 3). It is read by layout, by playButtonsAnimation
	 * and showButtons, and by the press handler before it touches continue's records.
	 */
	private boolean				m_show_btn_continue;

	/**
	 * Grid size in circles; CIRCLE_COLUMNS - 1 is the last column index, which onSizeChanged uses
	 * to centre the grid on portrait tablets.
	 */
	private static final int	CIRCLE_ROWS = 4;
	private static final int	CIRCLE_COLUMNS = 5;

	/**
	 * Stroke width in dp, shared by every outline paint built in init and in getColor.
	 */
	private static final float	BORDER_WIDTH = 1.5f;

	/**
	 * Pixel form of BORDER_WIDTH. setChildsPos adds it to the button squares, and
	 * m_circle_radius_with_border adds half of it to filled circles, so both cover the outline
	 * stroke.
	 */
	private	float				m_circle_border;
	/**
	 * Set only in onSizeChanged. Every grid coordinate, button square and caption offset derives
	 * from this radius and from m_circle_padding, so any layout or drawing before the first size
	 * change works with zeros.
	 */
	private	float				m_circle_radius;
	/**
	 * Radius plus half the stroke width, so a filled circle drawn with it reaches the outer edge
	 * of a stroked outline of radius m_circle_radius.
	 */
	private	float				m_circle_radius_with_border;
	private	float				m_circle_padding;
	/**
	 * Horizontal pixel position of column 0's centre. Only the tablet branch of onSizeChanged
	 * assigns it, so on phones it keeps its default of 0 and column 0 is centred on the left edge.
	 */
	private	float				m_circle_left_margin;
	private	Paint				m_circle;
	private	Paint				m_circle_clear;
	private	Paint				m_filled_circle;
	/**
	 * Filled colour paints given to the intro's StaticCircleAnimation records, which draw with
	 * them unchanged. Records that alter alpha get their own paints from getColor, so one fade
	 * cannot tint another record.
	 */
	private Paint 				m_medium_aquamarine;
	private Paint 				m_downy;
	private Paint 				m_shamrock;
	private Paint 				m_aquamarine;
	private Paint 				m_light_green;
	private	Paint				m_circle_anim;

	/**
	 * Copy of the measured height, taken in onSizeChanged; getCircleCenterY centres the rows on
	 * half of it.
	 */
	private	int					m_view_height;

	/**
	 * Curve for the circle scale of fade-in records in dispatchDraw; its samples climb from 0 to
	 * 1.2 and settle at 1.0.
	 */
	private LookupInterpolator	m_lookup_interpolator;

	/**
	 * Records drawn by dispatchDraw in array order, so later entries paint on top. Replacing the
	 * whole array, as playStartAnimation and showContinueButton do, restarts the drawing. The
	 * press handler relies on the last four or six entries being the DrawButtonPart records made
	 * by showButtons.
	 */
	private CustomAnimation[] 	m_start_animation;

	/**
	 * Touch targets placed over grid cells; their pressed state is copied into the matching
	 * DrawButtonPart records.
	 */
	private View				m_btn_import;
	private View				m_btn_about;
	private View				m_btn_tutorials;
	private View				m_btn_continue;

	/**
	 * Caption fields for the buttons each hold a FrameLayout wrapper around one TextView and are
	 * sized from the inner TextView's measurement. The company and product-name fields hold bare
	 * TextViews.
	 */
	private View				m_txt_import;
	private View				m_txt_about;
	private View				m_txt_tutorials;
	private View				m_txt_continue;
	private View				m_txt_company;
	private View				m_txt_product_name1;
	private View				m_txt_product_name2;

	/**
	 * Tool icons drawn at five coloured cells of the intro grid and faded out with those cells.
	 */
	private Bitmap				m_spot_icon;
	private Bitmap				m_brush_icon;
	private Bitmap				m_tree_icon;
	private Bitmap				m_stamp_icon;
	private Bitmap				m_eraser_icon;

	/**
	 * Colour that onDraw paints over the whole canvas before dispatchDraw adds the circles.
	 */
	private int					m_color;


	/**
	 * All three constructors lead into init, so a view inflated from XML and one built in code get
	 * the same children, paints and bitmaps.
	 */
	public CircleContainer2( Context context )
	{
		super( context );

		init( context );
	}


	public CircleContainer2( Context context, AttributeSet attrs )
	{
		super( context, attrs );

		init( context );
	}


	public CircleContainer2( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );

		init( context );
	}


	/**
	 * Creates everything the view draws or lays out. Every child is added here through the create
	 * helpers, so the set of children stays fixed afterwards. hideContinueButton runs only after
	 * both m_btn_continue and m_txt_continue exist. The bitmaps are decoded before a focus change
	 * or a click can reach playStartAnimation, which builds records around them.
	 */
	private void init( Context context )
	{
		// Example: 1.5 dp at a density factor of 3 gives 4.5 px.
		m_circle_border = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, BORDER_WIDTH, getResources().getDisplayMetrics() );

		m_circle = new Paint();
		m_circle.setAntiAlias( true );
		m_circle.setStyle( Paint.Style.STROKE );
		m_circle.setStrokeWidth( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, BORDER_WIDTH, getResources().getDisplayMetrics() ) );
		m_circle.setColor( getResources().getColor( R.color.fun_green ) );

		m_circle_clear = new Paint();
		m_circle_clear.setAntiAlias( true );
		m_circle_clear.setStyle( Paint.Style.STROKE );
		m_circle_clear.setStrokeWidth( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, BORDER_WIDTH, getResources().getDisplayMetrics() ) );
		m_circle_clear.setColor( getResources().getColor( R.color.oxford_blue ) );

		m_filled_circle = new Paint();
		m_filled_circle.setAntiAlias( true );
		m_filled_circle.setStyle( Paint.Style.FILL );
		m_filled_circle.setColor( getResources().getColor( R.color.oxford_blue ) );

		m_light_green = new Paint();
		m_light_green.setAntiAlias( true );
		m_light_green.setStyle( Paint.Style.FILL );
		m_light_green.setColor( getResources().getColor( R.color.light_green ) );

		m_aquamarine = new Paint();
		m_aquamarine.setAntiAlias( true );
		m_aquamarine.setStyle( Paint.Style.FILL );
		m_aquamarine.setColor( getResources().getColor( R.color.aquamarine ) );

		m_shamrock = new Paint();
		m_shamrock.setAntiAlias( true );
		m_shamrock.setStyle( Paint.Style.FILL );
		m_shamrock.setColor( getResources().getColor( R.color.shamrock ) );

		m_medium_aquamarine = new Paint();
		m_medium_aquamarine.setAntiAlias( true );
		m_medium_aquamarine.setStyle( Paint.Style.FILL );
		m_medium_aquamarine.setColor( getResources().getColor( R.color.medium_aquamarine ) );

		m_downy = new Paint();
		m_downy.setAntiAlias( true );
		m_downy.setStyle( Paint.Style.FILL );
		m_downy.setColor( getResources().getColor( R.color.downy ) );

		m_circle_anim = new Paint();
		m_circle_anim.setAntiAlias( true );
		m_circle_anim.setStyle( Paint.Style.STROKE );
		m_circle_anim.setStrokeWidth( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, BORDER_WIDTH, getResources().getDisplayMetrics() ) );
		m_circle_anim.setColor( getResources().getColor( R.color.fun_green ) );


		// Children are added in this order: four buttons, four caption wrappers, then three plain
		// texts. FrameLayout draws later children above earlier ones, so captions paint over the
		// buttons.
		m_btn_import = createButton( context,
									R.id.btnImport );

		m_btn_tutorials = createButton( context,
										R.id.btnTutorials );

		// Only the about button gets an ImageView child with its own icon. No animation record
		// draws it, which is why the press handler changes only its caption.
		m_btn_about = createButton( context,
									R.id.btnInfo,
									R.drawable.button_fs_about_quick,
									0 );

		m_btn_continue = createButton( context,
										R.id.btnContinue );


		// Captions share one font and a 12 sp size. Each is a wrapper so that setTextViewPosLP can
		// size the wrapper from its inner TextView.
		m_txt_import = createTextViewWrapper( context,
									R.string.ios_albums_06444f5,
									12,
									Fonts.get( context, "fonts/Baron-Neue.otf" ) );

		m_txt_tutorials = createTextViewWrapper( context,
										R.string.ios_tutorials_7ef0569,
										12,
										Fonts.get( context, "fonts/Baron-Neue.otf" ) );

		m_txt_about = createTextViewWrapper( context,
									R.string.ios_info_86cb660,
									12,
									Fonts.get( context, "fonts/Baron-Neue.otf" ) );

		m_txt_continue = createTextViewWrapper(	context,
								R.string.ios_continue_7ce7220,
								12,
								Fonts.get( context, "fonts/Baron-Neue.otf" ) );

		// The company and product-name lines are positioned together as one stacked block by
		// setTextBlockPos rather than against a grid cell.
		m_txt_company = createTextView( context,
										R.string.first_screen_company,
										12,
										Fonts.get( context, "fonts/NasalizationRg-Regular.ttf" ) );

		m_txt_product_name1 = createTextView( 	context,
												R.string.first_screen_product_name1,
												36,
												Fonts.get( context, "fonts/Baron-Neue.otf" ) );
		// Tapping the first product-name line flips between the two-button and three-button
		// layouts. The new value takes effect at the next layout pass and the next time the
		// records are built, not on the current frame.
		m_txt_product_name1.setOnClickListener( new OnClickListener()
		{
			public void onClick( View v )
			{
				m_show_btn_continue = !m_show_btn_continue;
			}
		});

		m_txt_product_name2 = createTextView( 	context,
												R.string.first_screen_product_name2,
												36,
												Fonts.get( context, "fonts/Baron-Neue.otf" ) );
		// Tapping the second product-name line forces the static flag back to true and replays the
		// whole intro. requestLayout then repositions the buttons for whatever m_show_btn_continue
		// holds now.
		m_txt_product_name2.setOnClickListener( new OnClickListener()
		{
			public void onClick( View v )
			{
				CircleContainer2.SHOULD_PLAY_START_ANIMATION = true;
				playStartAnimation();
				requestLayout();
			}
		});
		((TextView) m_txt_product_name2).setTextColor( context.getResources().getColor( R.color.caribbean_green ) );

		// Starts with continue disabled and its caption invisible; showButtons and the no-argument
		// showButtons enable it only when m_show_btn_continue is set.
		hideContinueButton();

		// The view background and m_color use the same colour, and onDraw repaints m_color over
		// the whole canvas on each draw.
		setBackgroundColor( getResources().getColor( R.color.oxford_blue ) );

		m_color = getResources().getColor( R.color.oxford_blue );

		m_brush_icon = BitmapFactory.decodeResource( context.getResources(), R.drawable.brush_splash_icon );
		m_spot_icon = BitmapFactory.decodeResource( context.getResources(), R.drawable.spots_splash_icon );
		m_tree_icon = BitmapFactory.decodeResource( context.getResources(), R.drawable.objects_splash_icon );
		m_stamp_icon = BitmapFactory.decodeResource( context.getResources(), R.drawable.clone_splash_icon );
		m_eraser_icon = BitmapFactory.decodeResource( context.getResources(), R.drawable.eraser_splash_icon );

		m_app_icon = BitmapFactory.decodeResource( context.getResources(), R.drawable.first_screen_app_icon_normal_quick );

		// Index 0 of each pair is the normal icon and index 1 the pressed one; DrawButtonPart
		// takes them in that order.
		m_continue_icon = new Bitmap[] {
				BitmapFactory.decodeResource( context.getResources(), R.drawable.first_screen_continue_normal_quick ),
				BitmapFactory.decodeResource( context.getResources(), R.drawable.first_screen_continue_active_quick )
		};

		m_import_icon = new Bitmap[] {
				BitmapFactory.decodeResource( context.getResources(), R.drawable.first_screen_gallery_normal_quick ),
				BitmapFactory.decodeResource( context.getResources(), R.drawable.first_screen_gallery_active_quick )
		};

		m_tutorials_icon = new Bitmap[] {
				BitmapFactory.decodeResource( context.getResources(), R.drawable.first_screen_tutorials_normal_quick ),
				BitmapFactory.decodeResource( context.getResources(), R.drawable.first_screen_tutorials_active_quick )
		};

		// When the intro will run, the buttons are GONE, so they neither draw nor take touches,
		// and the captions are INVISIBLE. showButtonText later fades them in, and it skips any
		// view that is already VISIBLE.
		if ( SHOULD_PLAY_START_ANIMATION )
		{
			m_btn_import.setVisibility( View.GONE );
			m_btn_tutorials.setVisibility( View.GONE );
			m_btn_about.setVisibility( View.GONE );
			m_btn_continue.setVisibility( View.GONE );
			m_txt_about.setVisibility( View.INVISIBLE );
			m_txt_import.setVisibility( View.INVISIBLE );
			m_txt_continue.setVisibility( View.INVISIBLE );
			m_txt_tutorials.setVisibility( View.INVISIBLE );
		}

		m_lookup_interpolator = new LookupInterpolator( new float[] { 0.0f, 0.3f, 0.5f, 0.7f, 0.85f, 1.0f, 1.1f, 1.2f, 1.1f, 1.0f } );
	}


	/**
	 * Each time the window regains focus, the records are rebuilt on a fresh time base. While the
	 * static flag is still true the full intro replays; otherwise only the resting button parts
	 * are recreated.
	 */
	@Override
	public void onWindowFocusChanged( boolean hasWindowFocus )
	{
		super.onWindowFocusChanged( hasWindowFocus );

		if ( hasWindowFocus )
		{
			playStartAnimation();
		}
	}


	private View createButton( Context context, int button_id )
	{
		return createButton( context, button_id, 0, 0 );
	}


	/**
	 * Builds a FirstScreenButton, optionally with a centred icon and a background, adds it as a
	 * child and wires its pressed state into the captions and button records. A zero resource id
	 * skips the icon or the background.
	 */
	private View createButton( Context context, int button_id, int icon_res, int bg_res )
	{
		FirstScreenButton	button = new FirstScreenButton( context );

		if ( icon_res != 0 )
		{
			ImageView icon = new ImageView( context );
			icon.setImageResource( icon_res );
			icon.setLayoutParams( new LayoutParams(	LayoutParams.WRAP_CONTENT,
													LayoutParams.WRAP_CONTENT,
													Gravity.CENTER ) );
			button.addView( icon );
		}

		if ( bg_res != 0 )
		{
			button.setBackgroundResource( bg_res );
		}

		button.setId( button_id );

		// One listener body serves every button and branches on the view id. Import maps to
		// entries length-4 and length-3, tutorials to length-2 and length-1, and continue to
		// length-6 and length-5. These match showButtons, which emits a circle then an icon for
		// each button, with continue first when present, then import, then tutorials.
		button.setOnDrawableStateChangedListener(	new FirstScreenButton.OnDrawableStateChangedListener()
													{
														public void OnDrawableStateChanged( View v, boolean is_pressed )
														{
															if ( v.getId() == R.id.btnImport )
															{
																m_txt_import.setSelected( is_pressed );
																// The null check covers presses before the first
																// record array exists. The casts hold only while the
																// array ends with showButtons output, and both
																// playStartAnimation and showContinueButton build it
																// that way.
																if ( m_start_animation != null )
																{
																	((DrawButtonPart) m_start_animation[m_start_animation.length - 3]).isPrerssed = is_pressed;
																	((DrawButtonPart) m_start_animation[m_start_animation.length - 4]).isPrerssed = is_pressed;
																}
															}

															if ( v.getId() == R.id.btnTutorials )
															{
																m_txt_tutorials.setSelected( is_pressed );
																if ( m_start_animation != null )
																{
																	((DrawButtonPart) m_start_animation[m_start_animation.length - 1]).isPrerssed = is_pressed;
																	((DrawButtonPart) m_start_animation[m_start_animation.length - 2]).isPrerssed = is_pressed;
																}
															}

															if ( v.getId() == R.id.btnContinue )
															{
																m_txt_continue.setSelected( is_pressed );
																// Continue's parts are among the last six entries
																// only in the three-button array. With the
																// two-button array, length-6 and length-5 land on
																// earlier intro records that are not DrawButtonPart,
																// hence the flag test. The bound checks cover arrays
																// shorter than six.
																if ( m_start_animation != null && m_show_btn_continue )
																{
																	if( m_start_animation.length - 5 >= 0 )
																		((DrawButtonPart) m_start_animation[m_start_animation.length - 5]).isPrerssed = is_pressed;
																	if( m_start_animation.length - 6 >= 0 )
																		((DrawButtonPart) m_start_animation[m_start_animation.length - 6]).isPrerssed = is_pressed;
																}
															}

															if ( v.getId() == R.id.btnInfo )
															{
																m_txt_about.setSelected( is_pressed );
															}
														}
													});

		// Added as a direct child, so callLayout can read its FrameLayout.LayoutParams.
		addView( button );

		return button;
	}


	/**
	 * Plain TextView child with wrap-content size; callLayout places it using its own measured
	 * width and height.
	 */
	private View createTextView( Context context, int text_res_id, float text_size, Typeface tf )
	{
		TextView	txt = new TextView( context );
		txt.setLayoutParams( new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
		txt.setTypeface( tf );
		txt.setText( text_res_id );
		txt.setTextSize( TypedValue.COMPLEX_UNIT_SP, text_size );
		txt.setTextColor( context.getResources().getColorStateList( R.color.button_fs_text_color ) );

		addView( txt );

		return txt;
	}

	/**
	 * The wrapper is the child of this view and the TextView is the child of the wrapper.
	 * setSelected on the wrapper reaches the TextView because a ViewGroup passes its selected
	 * state to its children, so the colour state list sees presses.
	 */
	private View createTextViewWrapper( Context context, int text_res_id, float text_size, Typeface tf )
	{
		FrameLayout txt_wrapper = new FrameLayout( context );
		txt_wrapper.setLayoutParams( new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );

		TextView	txt = new TextView( context );
		txt.setLayoutParams( new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
		txt.setTypeface( tf );
		txt.setText( text_res_id );
		txt.setTextSize( TypedValue.COMPLEX_UNIT_SP, text_size );
		txt.setTextColor( context.getResources().getColorStateList( R.color.button_fs_text_color ) );

		txt_wrapper.addView( txt );

		addView( txt_wrapper );

		return txt_wrapper;
	}


	/**
	 * Sets the size and margins of each button and caption from the circle grid. Each button
	 * becomes a square of side 2r + border whose top-left is the circle centre minus r + border/2,
	 * so it encloses the stroked circle exactly. Example: r = 121.5 and border = 4.5 give a 247-px
	 * square; with a centre x of 270 the left margin is 146.
	 */
	private void setChildsPos()
	{
		int btn_block_size = (int)( m_circle_radius * 2 + m_circle_border );

		// With continue shown, the row reads continue, import, tutorials at columns 1, 2 and 3;
		// otherwise import moves to column 1 and tutorials stays at 3.
		if ( m_show_btn_continue )
		{
			setButtonPosLP( m_btn_continue,
							btn_block_size,
							(int) ( getCircleCenterX( 1 ) - m_circle_radius - m_circle_border / 2 ),
							(int) ( getCircleCenterY( 2 ) - m_circle_radius - m_circle_border / 2 ) );

			setButtonPosLP( m_btn_import,
							btn_block_size,
							(int) ( getCircleCenterX( 2 ) - m_circle_radius - m_circle_border / 2 ),
							(int) ( getCircleCenterY( 2 ) - m_circle_radius - m_circle_border / 2 ) );

			setTextViewPosLP( m_txt_continue, (int) getCircleCenterX( 1 ), (int) getCircleCenterY( 2 ), true );
			setTextViewPosLP( m_txt_import, (int) getCircleCenterX( 2 ), (int) getCircleCenterY( 2 ), true );
		}
		else
		{
			setButtonPosLP( m_btn_import,
							btn_block_size,
							(int) ( getCircleCenterX( 1 ) - m_circle_radius - m_circle_border / 2 ),
							(int) ( getCircleCenterY( 2 ) - m_circle_radius - m_circle_border / 2 ) );

			setTextViewPosLP( m_txt_import, (int) getCircleCenterX( 1 ), (int) getCircleCenterY( 2 ), true );
		}

		setButtonPosLP( m_btn_tutorials,
						btn_block_size,
						(int) ( getCircleCenterX( 3 ) - m_circle_radius - m_circle_border / 2 ),
						(int) ( getCircleCenterY( 2 ) - m_circle_radius - m_circle_border / 2 ) );

		// The about button sits off the main row, at fractional grid coordinates (3.33, 4.12),
		// which the float centre helpers accept. Its caption ends at column 3.03.
		setButtonPosLP( m_btn_about,
						btn_block_size,
						(int) ( getCircleCenterX( 3.33f ) - m_circle_radius - m_circle_border / 2 ),
						(int) ( getCircleCenterY( 4.12f ) - m_circle_radius - m_circle_border / 2 ) );


		setTextViewPosLP( m_txt_tutorials, (int) getCircleCenterX( 3 ), (int) getCircleCenterY( 2 ), true );
		setTextViewPosLPCentHor( m_txt_about, (int) getCircleCenterX( 3.03f ), (int) getCircleCenterY( 4.12f ) );
	}


	/**
	 * Stores size and position in the child's existing FrameLayout.LayoutParams; nothing moves
	 * until callLayout reads them back in onLayout.
	 */
	private void setButtonPosLP( View v, int btn_block_size, int left_margin, int top_margin )
	{
		LayoutParams lp = (LayoutParams)v.getLayoutParams();
		lp.width = btn_block_size;
		lp.height = btn_block_size;
		lp.leftMargin = left_margin;
		lp.topMargin = top_margin;
		v.setLayoutParams( lp );
	}


	/**
	 * Places the wrapper with its right edge at left_margin and its top height/1.8 above
	 * top_margin. Example: an inner text 100 wide and 45 tall gives left = x - 100 and top = y -
	 * 25. The inner TextView must already be measured, which holds when this runs from onLayout.
	 */
	private void setTextViewPosLPCentHor( View v, int left_margin, int top_margin )
	{
		LayoutParams lp = (LayoutParams)v.getLayoutParams();
		int width = ((ViewGroup)v).getChildAt( 0 ).getMeasuredWidth();
		int height = ((ViewGroup)v).getChildAt( 0 ).getMeasuredHeight();

		lp.width = width;
		lp.height = height;
		lp.leftMargin = left_margin - width;
		lp.topMargin = top_margin - (int)(height / 1.8f);
		v.setLayoutParams( lp );
	}


	/**
	 * Places a caption under a circle centred at (left_margin, top_margin): top = centre y + r +
	 * 0.8 × height. Example: r 121.5, height 40 and centre y 960 give top 1113; a width of 120
	 * centred on x 540 gives left 480.
	 */
	private void setTextViewPosLP( View v, int left_margin, int top_margin, boolean center_horizontal )
	{
		LayoutParams lp = (LayoutParams)v.getLayoutParams();
		int width = ((ViewGroup)v).getChildAt( 0 ).getMeasuredWidth();
		int height = ((ViewGroup)v).getChildAt( 0 ).getMeasuredHeight();

		lp.width = width;
		lp.height = height;
		lp.leftMargin = center_horizontal ? left_margin - width / 2 : left_margin;
		lp.topMargin = (int)( m_circle_radius + height * 0.8 ) + top_margin;
		v.setLayoutParams( lp );
	}


	/**
	 * Stacks the company line, the first product line and the second product line as one block,
	 * vertically centred at height/5.5. The block is left-aligned at column 1's circle edge less
	 * half the padding. The second gap is negative, so the two product lines overlap by 12 dp.
	 */
	private void setTextBlockPos()
	{
		int left_margin = (int) ( getCircleCenterX( 1 ) - m_circle_radius - m_circle_padding / 2 );
		int top_margin = (int) ( getMeasuredHeight() / 5.5f );

		FrameLayout.LayoutParams lp_company = (FrameLayout.LayoutParams)m_txt_company.getLayoutParams();
		FrameLayout.LayoutParams lp_product1 = (FrameLayout.LayoutParams)m_txt_product_name1.getLayoutParams();
		FrameLayout.LayoutParams lp_product2 = (FrameLayout.LayoutParams)m_txt_product_name2.getLayoutParams();

		int txt_padding_y1 = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics() );
		int txt_padding_y2 = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, -12, getResources().getDisplayMetrics() );

		// Example at density 3 with heights 40, 120 and 120 px in a 1920-px view: the gaps are 18
		// and -36 and the block is 262 tall. With the centre at 349, the tops land at 218, 276 and
		// 360.
		int text_block_height = m_txt_company.getMeasuredHeight() + txt_padding_y1
							+ m_txt_product_name1.getMeasuredHeight() + txt_padding_y2 + m_txt_product_name2.getMeasuredHeight();

		int top_padding_company = top_margin - text_block_height / 2;
		int top_padding_product1 = m_txt_company.getMeasuredHeight() + top_padding_company + txt_padding_y1;
		int top_padding_product2 = m_txt_company.getMeasuredHeight() + top_padding_company + txt_padding_y1
				+ m_txt_product_name1.getMeasuredHeight() + txt_padding_y2;

		lp_company.leftMargin = left_margin;
		lp_company.topMargin = top_padding_company;
		m_txt_company.setLayoutParams( lp_company );

		lp_product1.leftMargin = left_margin;
		lp_product1.topMargin = top_padding_product1;
		m_txt_product_name1.setLayoutParams( lp_product1 );

		lp_product2.leftMargin = left_margin;
		lp_product2.topMargin = top_padding_product2;
		m_txt_product_name2.setLayoutParams( lp_product2 );
	}


	/**
	 * Column index to pixel x: margin + (2r + p) × i. With a width of 1080, r = 121.5 and p = 27,
	 * so the step is 270: column 0 is at 0, column 2 at 540 and column 4 at 1080, and the outer
	 * columns are centred on the view edges. Fractional indices such as 3.33 give 899.1.
	 */
	private float getCircleCenterX( float i )
	{
		float x = m_circle_left_margin +
				m_circle_radius * 2 * i
			+ ( i > 0 ? m_circle_padding * i : 0 );

		return x;
	}


	/**
	 * Row index to pixel y: half-height + (2r + p) × (i - 1.5), so the point between rows 1 and 2
	 * sits at the vertical centre. Example with height 1920 and a step of 270: row 1 is at 825,
	 * row 2 at 1095 and row 4 at 1635. The height is halved in integer arithmetic.
	 */
	private float getCircleCenterY( float i )
	{
		float y = m_view_height / 2 +
			m_circle_radius * 2 * i
			+ ( i > 0 ? m_circle_padding * i : 0 )
			- m_circle_radius * 3
			- m_circle_padding * 1.5f;

		return y;
	}


	/**
	 * Derives the grid size from the view size. On phones, r is 11.25% and p is 2.5% of the width
	 * whatever the orientation; a 1080-wide view gives r 121.5 and p 27.
	 */
	@Override
	protected void onSizeChanged( int w, int h, int oldw, int oldh )
	{
		super.onSizeChanged( w, h, oldw, oldh );

		m_circle_radius = getMeasuredWidth() * 0.225f / 2;
		m_circle_padding = getMeasuredWidth() * 0.025f;

		// Tablets use the shorter side, so the grid fits in both orientations; 1920×1200 gives r
		// 135 and p 30.
		if ( Device.getType( getContext() ) == Device.TABLET )
		{
			m_circle_radius = getMeasuredWidth() < getMeasuredHeight() ? getMeasuredWidth() * 0.225f / 2 : getMeasuredHeight() * 0.225f / 2;
			m_circle_padding = getMeasuredWidth() < getMeasuredHeight() ? getMeasuredWidth() * 0.025f : getMeasuredHeight() * 0.025f;

			// Portrait tablets shrink both values by 1.55 before centring, and the order matters
			// because getCircleCenterX uses the new radius and padding. For 1200×1920: r 87.1, p
			// 19.35, a span of 774.2 from column 0 to column 4, and a margin of 600 - 387.1 =
			// 212.9.
			if ( Device.getOrientation( getContext() ) == Configuration.ORIENTATION_PORTRAIT )
			{
				m_circle_radius /= 1.55f;
				m_circle_padding /= 1.55f;
				m_circle_left_margin = getMeasuredWidth() / 2 - (getCircleCenterX( CIRCLE_COLUMNS - 1 ) - getCircleCenterX( 0 )) / 2;
			}
			else
			{
				m_circle_left_margin = 0;
			}
		}

		m_circle_radius_with_border = m_circle_radius + m_circle_border / 2;

		m_view_height = getMeasuredHeight();

		// Sizes changed, so a new layout pass repositions every child against the new grid.
		requestLayout();
	}


	/**
	 * Replaces FrameLayout's child placement entirely: margins are computed first, then each child
	 * is placed by callLayout. setChildsPos must run before the button and caption calls because
	 * callLayout reads the margins it writes, and the text block follows the same order with
	 * setTextBlockPos.
	 */
	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom )
	{
		setChildsPos();

		callLayout( m_btn_import );
		callLayout( m_btn_tutorials );
		callLayout( m_btn_about );
		callLayout( m_btn_continue );

		callLayout( m_txt_import );
		callLayout( m_txt_tutorials );
		callLayout( m_txt_about );
		callLayout( m_txt_continue );

		setTextBlockPos();

		callLayout( m_txt_company );
		callLayout( m_txt_product_name1 );
		callLayout( m_txt_product_name2 );
	}


	/**
	 * Lays a child out at its stored margins. A bare TextView uses its measured size; a
	 * FrameLayout, whether a button or a caption wrapper, uses the width and height written into
	 * its params. A view of any other type is not placed.
	 */
	private void callLayout( View v )
	{
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)v.getLayoutParams();

		if ( v instanceof TextView )
		{
			v.layout( lp.leftMargin,
					lp.topMargin,
					lp.leftMargin + v.getMeasuredWidth(),
					lp.topMargin + v.getMeasuredHeight() );
		}
		else if ( v instanceof FrameLayout )
		{
		v.layout( lp.leftMargin,
				lp.topMargin,
				lp.leftMargin + lp.width,
				lp.topMargin + lp.height );
		}
	}


	/**
	 * Paints every playing record beneath the children. A record's window opens at start_time +
	 * offset_time and lasts anim_duration. Inside the window it is drawn according to its
	 * subclass; after the window a DrawButtonPart keeps drawing and any other record is switched
	 * off.
	 */
	@Override
	protected void dispatchDraw( Canvas canvas )
	{
		if ( m_start_animation != null )
		{
			// One clock sample per frame, so all records in the frame share the same time.
			long curr_time = SystemClock.uptimeMillis();

			for ( int i = 0; i < m_start_animation.length; i++ )
			{
				if ( m_start_animation[i].is_playing )
				{
					// Time since the record's own start. Before the start this is negative, so the
					// test also passes then, which is why each branch below repeats the start
					// check before drawing.
					if ( curr_time - (m_start_animation[i].start_time + m_start_animation[i].offset_time) < m_start_animation[i].anim_duration )
					{
						// Fade-out: alpha goes from 255 to 0 over the duration. Example: 30 ms
						// into a 75 ms fade gives 0.4, inverted to 0.6, so alpha is 153. A record
						// with a paint draws a circle; otherwise it draws its icon with its own
						// bitmap_paint.
						if ( m_start_animation[i] instanceof  FadeAnimation )
						{
							if ( curr_time >= m_start_animation[i].start_time + m_start_animation[i].offset_time )
							{
								float interpolate = (float) (curr_time - (m_start_animation[i].start_time + m_start_animation[i].offset_time)) / m_start_animation[i].anim_duration;
								interpolate = Math.max( Math.min( interpolate, 1.0f ), 0.0f );

								interpolate = 1.0f - interpolate;

								if ( ((FadeAnimation) m_start_animation[i]).paint != null )
								{
									((FadeAnimation) m_start_animation[i]).paint.setAlpha( (int) (255.0f * interpolate) );

									canvas.drawCircle(	getCircleCenterX( m_start_animation[i].x_pos ),
														getCircleCenterY( m_start_animation[i].y_pos ),
														m_circle_radius,
														((FadeAnimation) m_start_animation[i]).paint );
								}
								else if ( ((FadeAnimation) m_start_animation[i]).icon != null )
								{
									((FadeAnimation) m_start_animation[i]).bitmap_paint.setAlpha( (int) (255.0f * interpolate) );

									// Both offsets use half the bitmap width, so the icon is
									// centred on the cell when the bitmap is square; the same
									// holds for every icon drawn below.
									canvas.drawBitmap( 	((FadeAnimation) m_start_animation[i]).icon,
														getCircleCenterX( m_start_animation[i].x_pos ) - ((FadeAnimation) m_start_animation[i]).icon.getWidth() / 2,
														getCircleCenterY( m_start_animation[i].y_pos ) - ((FadeAnimation) m_start_animation[i]).icon.getWidth() / 2,
														((FadeAnimation) m_start_animation[i]).bitmap_paint );
								}
							}
						}
						else if ( m_start_animation[i] instanceof  StaticCircleAnimation )
						{
							if ( curr_time >= m_start_animation[i].start_time + m_start_animation[i].offset_time )
							{
								// A radius of -1 means the current m_circle_radius, so the circle
								// follows size changes.
								canvas.drawCircle(	getCircleCenterX( m_start_animation[i].x_pos ),
													getCircleCenterY( m_start_animation[i].y_pos ),
													((StaticCircleAnimation) m_start_animation[i]).radius == -1.0f ? m_circle_radius : ((StaticCircleAnimation) m_start_animation[i]).radius,
													((StaticCircleAnimation) m_start_animation[i]).paint );
							}
						}
						else if ( m_start_animation[i] instanceof CircleScaleFadeAnimation )
						{
							// Scale and fade have separate offsets and durations from the common
							// start. Example, first fade-in record: scale runs 500 to 860 ms and
							// fade runs 600 to 750 ms. At 680 ms the scale progress is 0.5 and the
							// fade progress is 0.533, so alpha is 136. Before 600 ms alpha is 0
							// and the growing circle stays invisible.
							long start_time = m_start_animation[i].start_time;
							float interpolate_sc = (float) (curr_time - ( start_time + ((CircleScaleFadeAnimation) m_start_animation[i]).scale_offset )) / ((CircleScaleFadeAnimation) m_start_animation[i]).scale_duration;
							interpolate_sc = Math.max( Math.min( interpolate_sc, 1.0f ), 0.0f );

							start_time = m_start_animation[i].start_time;
							float interpolate_fade = (float) (curr_time - ( start_time + ((CircleScaleFadeAnimation) m_start_animation[i]).fade_offset )) / ((CircleScaleFadeAnimation) m_start_animation[i]).fade_duration;
							interpolate_fade = Math.max( Math.min( interpolate_fade, 1.0f ), 0.0f );

							// Fade-in sends the scale through the lookup curve so it overshoots
							// past full size. Fade-out reverses both progresses, shrinking the
							// radius from r-with-border to 0 while alpha drops from 255 to 0.
							if ( ((CircleScaleFadeAnimation) m_start_animation[i]).fade_in )
							{
								interpolate_sc = m_lookup_interpolator.getInterpolation( interpolate_sc );
							}
							else
							{
								interpolate_sc = 1.0f - interpolate_sc;
								interpolate_fade = 1.0f - interpolate_fade;
							}

							((CircleScaleFadeAnimation) m_start_animation[i]).paint.setAlpha( (int) (255.0f * interpolate_fade) );

							float filled_circle_radius = m_circle_radius_with_border * interpolate_sc;

							// Strictly after the start, so nothing is drawn at the exact start
							// time.
							if ( curr_time - (m_start_animation[i].start_time + m_start_animation[i].offset_time) > 0 )
							{

								canvas.drawCircle(	getCircleCenterX( m_start_animation[i].x_pos ),
													getCircleCenterY( m_start_animation[i].y_pos ),
													filled_circle_radius,
													((CircleScaleFadeAnimation) m_start_animation[i]).paint );
							}
						}
						else if ( m_start_animation[i] instanceof ScaleFadeMoveAnimation )
						{
							// Three phases, each clamped to 0..1 and bent by
							// accelerateInterpolator. A phase with zero duration acts as a step,
							// staying 0 before its offset and 1 after it.
							long start_time = m_start_animation[i].start_time;
							float interpolate_move = (float) (curr_time - ( start_time + ((ScaleFadeMoveAnimation) m_start_animation[i]).move_offset )) / ((ScaleFadeMoveAnimation) m_start_animation[i]).move_duration;
							interpolate_move = Math.max( Math.min( interpolate_move, 1.0f ), 0.0f );

							interpolate_move = accelerateInterpolator( interpolate_move );

							start_time = m_start_animation[i].start_time;
							float interpolate_sc = (float) (curr_time - ( start_time + ((ScaleFadeMoveAnimation) m_start_animation[i]).scale_offset )) / ((ScaleFadeMoveAnimation) m_start_animation[i]).scale_duration;
							interpolate_sc = Math.max( Math.min( interpolate_sc, 1.0f ), 0.0f );

							interpolate_sc = accelerateInterpolator( interpolate_sc );

							start_time = m_start_animation[i].start_time;
							float interpolate_fade = (float) (curr_time - ( start_time + ((ScaleFadeMoveAnimation) m_start_animation[i]).fade_offset )) / ((ScaleFadeMoveAnimation) m_start_animation[i]).fade_duration;
							interpolate_fade = Math.max( Math.min( interpolate_fade, 1.0f ), 0.0f );

							interpolate_fade = accelerateInterpolator( interpolate_fade );

							// Alpha and scale are plain linear blends between their from and to
							// values. Example: alpha 1 to 0 at a bent progress of 0.3 gives alpha
							// 0.7, which becomes 178 on the paint.
							float alpha = ((ScaleFadeMoveAnimation) m_start_animation[i]).alpha_from
													+
													( ((ScaleFadeMoveAnimation) m_start_animation[i]).alpha_to - ((ScaleFadeMoveAnimation) m_start_animation[i]).alpha_from ) * interpolate_fade;

							float scale = ((ScaleFadeMoveAnimation) m_start_animation[i]).scale_from
										+
										(((ScaleFadeMoveAnimation) m_start_animation[i]).scale_to - ((ScaleFadeMoveAnimation) m_start_animation[i]).scale_from) * interpolate_sc;

							if( ((ScaleFadeMoveAnimation) m_start_animation[i]).paint != null )
								((ScaleFadeMoveAnimation) m_start_animation[i]).paint.setAlpha( (int) (255.0f * alpha));

							// x_pos is moved from from_x toward to_x on every frame, even before
							// the start, while y_pos stays at from_y, so only horizontal motion
							// occurs. These are the subclass's float fields, not the int ones in
							// CustomAnimation.
							float filled_circle_radius = m_circle_radius_with_border * scale;

							((ScaleFadeMoveAnimation) m_start_animation[i]).x_pos = ((ScaleFadeMoveAnimation) m_start_animation[i]).from_x
									+
									(((ScaleFadeMoveAnimation) m_start_animation[i]).to_x - ((ScaleFadeMoveAnimation) m_start_animation[i]).from_x ) * interpolate_move;

							if ( curr_time >= m_start_animation[i].start_time + m_start_animation[i].offset_time )
							{
								// A record with no icon draws a filled circle; one with an icon
								// draws the bitmap with its own paint carrying the blended alpha.
								if ( ((ScaleFadeMoveAnimation) m_start_animation[i]).icon == null )
									canvas.drawCircle(	getCircleCenterX( ((ScaleFadeMoveAnimation) m_start_animation[i]).x_pos ),
														getCircleCenterY( ((ScaleFadeMoveAnimation) m_start_animation[i]).y_pos ),
														filled_circle_radius,
														((ScaleFadeMoveAnimation) m_start_animation[i]).paint );
								else
								{
									((ScaleFadeMoveAnimation) m_start_animation[i]).bitmap_paint.setAlpha( (int) (255.0f * alpha) );

									canvas.drawBitmap( 	((ScaleFadeMoveAnimation) m_start_animation[i]).icon,
														getCircleCenterX( ((ScaleFadeMoveAnimation) m_start_animation[i]).x_pos ) - ((ScaleFadeMoveAnimation) m_start_animation[i]).icon.getWidth() / 2,
														getCircleCenterY( ((ScaleFadeMoveAnimation) m_start_animation[i]).y_pos ) - ((ScaleFadeMoveAnimation) m_start_animation[i]).icon.getWidth() / 2,
														((ScaleFadeMoveAnimation) m_start_animation[i]).bitmap_paint );
								}
							}
						}
						else if ( m_start_animation[i] instanceof DrawButtonPart )
						{
							// With the zero durations that showButtons uses, this branch is
							// reached only before the start time, where the check fails. These
							// parts are actually drawn by the after-window branch below.
							if ( curr_time >= m_start_animation[i].start_time + m_start_animation[i].offset_time )
							{
								if ( ((DrawButtonPart) m_start_animation[i]).isPrerssed )
								{
									if ( ((DrawButtonPart) m_start_animation[i]).icon_active != null )
									{
										canvas.drawBitmap( 	((DrawButtonPart) m_start_animation[i]).icon_active,
															getCircleCenterX( m_start_animation[i].x_pos ) - ((DrawButtonPart) m_start_animation[i]).icon_active.getWidth() / 2,
															getCircleCenterY( m_start_animation[i].y_pos ) - ((DrawButtonPart) m_start_animation[i]).icon_active.getWidth() / 2,
															null );
									}
									else
									{
										canvas.drawCircle(	getCircleCenterX( m_start_animation[i].x_pos ),
															getCircleCenterY( m_start_animation[i].y_pos ),
															m_circle_radius_with_border,
															((DrawButtonPart) m_start_animation[i]).paint_active );
									}
								}
								else
								{
									if ( ((DrawButtonPart) m_start_animation[i]).icon_normal != null )
									{
										canvas.drawBitmap( 	((DrawButtonPart) m_start_animation[i]).icon_normal,
															getCircleCenterX( m_start_animation[i].x_pos ) - ((DrawButtonPart) m_start_animation[i]).icon_normal.getWidth() / 2,
															getCircleCenterY( m_start_animation[i].y_pos ) - ((DrawButtonPart) m_start_animation[i]).icon_normal.getWidth() / 2,
															null );
									}
									else
									{
										canvas.drawCircle(	getCircleCenterX( m_start_animation[i].x_pos ),
															getCircleCenterY( m_start_animation[i].y_pos ),
															m_circle_radius_with_border,
															((DrawButtonPart) m_start_animation[i]).paint );
									}
								}

							}
						}
						else if ( m_start_animation[i] instanceof DrawableAnimation )
						{
							// The icon is drawn at full opacity, with no paint, for the whole
							// window.
							if ( curr_time >= m_start_animation[i].start_time + m_start_animation[i].offset_time )
							{
								canvas.drawBitmap( 	((DrawableAnimation) m_start_animation[i]).icon,
													getCircleCenterX( m_start_animation[i].x_pos ) - ((DrawableAnimation) m_start_animation[i]).icon.getWidth() / 2,
													getCircleCenterY( m_start_animation[i].y_pos ) - ((DrawableAnimation) m_start_animation[i]).icon.getWidth() / 2,
													null );
							}
						}
						else if ( m_start_animation[i] instanceof DrawableAnimationScale )
						{
							// The icon is scaled linearly into a rectangle centred on the cell.
							// Example: a 120-px icon halfway through a 1.0 to 1.2 scale is drawn
							// 132 px wide.
							if ( curr_time >= m_start_animation[i].start_time + m_start_animation[i].offset_time )
							{
								float interpolate = (float) (curr_time - (m_start_animation[i].start_time + m_start_animation[i].offset_time)) / m_start_animation[i].anim_duration;
								interpolate = Math.max( Math.min( interpolate, 1.0f ), 0.0f );

								float scale = 	((DrawableAnimationScale) m_start_animation[i]).scale_from
										+
										(((DrawableAnimationScale) m_start_animation[i]).scale_to - ((DrawableAnimationScale) m_start_animation[i]).scale_from) * interpolate;

								float new_width = ((DrawableAnimationScale) m_start_animation[i]).icon.getWidth() * scale;
								float new_height = ((DrawableAnimationScale) m_start_animation[i]).icon.getHeight() * scale;

								float startX = getCircleCenterX( m_start_animation[i].x_pos ) - new_width / 2.0f;
								float startY = getCircleCenterY( m_start_animation[i].y_pos ) - new_height / 2.0f;
								float endX = startX + new_width;
								float endY = startY + new_height;

								canvas.drawBitmap( 	((DrawableAnimationScale) m_start_animation[i]).icon,
													null,
													new RectF( startX, startY, endX, endY ),
													null );
							}
						}
						else if ( m_start_animation[i] instanceof CircleScaleAnimation )
						{
							// The stroked outline's radius is m_circle_radius × scale, blended
							// linearly, so it grows or shrinks with the app icon records that
							// share its timing.
							if ( curr_time >= m_start_animation[i].start_time + m_start_animation[i].offset_time )
							{
								float interpolate = (float) (curr_time - (m_start_animation[i].start_time + m_start_animation[i].offset_time)) / m_start_animation[i].anim_duration;
								interpolate = Math.max( Math.min( interpolate, 1.0f ), 0.0f );

								float scale = 	((CircleScaleAnimation) m_start_animation[i]).scale_from
												+
												(((CircleScaleAnimation) m_start_animation[i]).scale_to - ((CircleScaleAnimation) m_start_animation[i]).scale_from) * interpolate;

								canvas.drawCircle(	getCircleCenterX( m_start_animation[i].x_pos ),
													getCircleCenterY( m_start_animation[i].y_pos ),
													m_circle_radius * scale,
													((CircleScaleAnimation) m_start_animation[i]).paint );
							}
						}
						else if ( m_start_animation[i] instanceof ListenerAnimation )
						{
							// complete() runs on every frame whose time falls inside the window,
							// so a listener can run more than once and must tolerate repeats.
							if ( curr_time >= m_start_animation[i].start_time + m_start_animation[i].offset_time )
							{
								((ListenerAnimation) m_start_animation[i]).listener.complete();
							}
						}
					}
					else
					{
						// button parts keep being drawn after their animation time is over
						if ( m_start_animation[i] instanceof DrawButtonPart )
						{
							if ( ((DrawButtonPart) m_start_animation[i]).isPrerssed )
							{
								if ( ((DrawButtonPart) m_start_animation[i]).icon_active != null )
								{
									canvas.drawBitmap( 	((DrawButtonPart) m_start_animation[i]).icon_active,
											getCircleCenterX( m_start_animation[i].x_pos ) - ((DrawButtonPart) m_start_animation[i]).icon_active.getWidth() / 2,
											getCircleCenterY( m_start_animation[i].y_pos ) - ((DrawButtonPart) m_start_animation[i]).icon_active.getWidth() / 2,
											null );
								}
								else
								{
									canvas.drawCircle(	getCircleCenterX( m_start_animation[i].x_pos ),
											getCircleCenterY( m_start_animation[i].y_pos ),
											m_circle_radius_with_border,
											((DrawButtonPart) m_start_animation[i]).paint_active );
								}
							}
							else
							{
								if ( ((DrawButtonPart) m_start_animation[i]).icon_normal != null )
								{
									canvas.drawBitmap( 	((DrawButtonPart) m_start_animation[i]).icon_normal,
											getCircleCenterX( m_start_animation[i].x_pos ) - ((DrawButtonPart) m_start_animation[i]).icon_normal.getWidth() / 2,
											getCircleCenterY( m_start_animation[i].y_pos ) - ((DrawButtonPart) m_start_animation[i]).icon_normal.getWidth() / 2,
											null );
								}
								else
								{
									canvas.drawCircle(	getCircleCenterX( m_start_animation[i].x_pos ),
											getCircleCenterY( m_start_animation[i].y_pos ),
											m_circle_radius_with_border,
											((DrawButtonPart) m_start_animation[i]).paint );
								}
							}
						}
						else
						{
							// The record stays in the array but is skipped on every later frame.
							m_start_animation[i].is_playing = false;
						}
					}
				}

				// Requested on each frame while any record array exists, so frames keep coming for
				// the resting button parts even after the intro ends.
				invalidate();
			}
		}

		// Children draw after the canvas work, so the touch targets, captions and about icon sit
		// on top of the circles.
		super.dispatchDraw( canvas );
	}

	/**
	 * Base timing record. start_time is an uptimeMillis base shared by one build, offset_time
	 * delays the start, and anim_duration sets the window length. x_pos and y_pos are grid column
	 * and row indices passed to the centre helpers, not pixels.
	 */
	class CustomAnimation
	{
		public final long start_time;
		public final int offset_time;
		public boolean is_playing;
		public final int anim_duration;
		public final int x_pos;
		public final int y_pos;

		public CustomAnimation( long start, int offset, int duration, boolean play, int x, int y )
		{
			start_time = start;
			offset_time = offset;
			is_playing = play;
			anim_duration = duration;
			x_pos = x;
			y_pos = y;
		}

	}

	/**
	 * Carries no drawing; dispatchDraw calls its listener on each frame inside its window.
	 */
	class ListenerAnimation extends CustomAnimation
	{
		public final AnimationEndListener listener;

		public ListenerAnimation( long start, int offset, int duration, AnimationEndListener listener_ )
		{
			super( start, offset, duration, true, 0, 0 );
			listener = listener_;
		}
	}

	/**
	 * Circle record with a pressed flag and paint; dispatchDraw has no branch for this type.
	 */
	class CircleAnimation extends CustomAnimation
	{
		public boolean isPrerssed = false;
		public final Paint paint;

		public CircleAnimation( long start, int offset, int duration, boolean play, int x, int y, Paint p )
		{
			super( start, offset, duration, play, x, y );

			paint = p;
		}
	}


	/**
	 * The constructor folds the two phases into one window from the earlier offset to the later
	 * end. Example: scale 500 + 360 and fade 600 + 150 give offset 500 and duration max(860, 750)
	 * - 500 = 360.
	 */
	class CircleScaleFadeAnimation extends CustomAnimation
	{
		public final int scale_offset;
		public final int scale_duration;
		public final int fade_offset;
		public final int fade_duration;
		public final boolean fade_in;
		public final Paint paint;

		public CircleScaleFadeAnimation( long start, int offset_sc, int duration_sc, int offset_fade, int duration_fade, boolean fade_in_anim, boolean play, int x, int y, Paint p )
		{
			super( start, offset_sc < offset_fade ? offset_sc : offset_fade, Math.max(offset_sc + duration_sc, offset_fade + duration_fade) - (offset_sc < offset_fade ? offset_sc : offset_fade), play, x, y );

			scale_offset = offset_sc;
			scale_duration = duration_sc;
			fade_offset = offset_fade;
			fade_duration = duration_fade;
			fade_in = fade_in_anim;
			paint = p;
		}
	}

	/**
	 * Stroked circle whose radius is scaled between scale_from and scale_to across its window.
	 */
	class CircleScaleAnimation extends CustomAnimation
	{
		public final float scale_to;
		public final float scale_from;
		public final Paint paint;

		public CircleScaleAnimation( long start, int offset, int duration, float scale_f, float scale_t, boolean play, int x, int y, Paint p )
		{
			super( start, offset, duration, play, x, y );

			scale_to = scale_t;
			scale_from = scale_f;
			paint = p;
		}

	}

	/**
	 * Fixed circle; radius -1 from the first constructor means the current grid radius, and the
	 * second constructor sets an explicit pixel radius.
	 */
	class StaticCircleAnimation extends CustomAnimation
	{
		public boolean isPrerssed = false;
		public final Paint paint;
		public float radius;

		public StaticCircleAnimation( long start, int offset, int duration, boolean play, int x, int y, Paint p )
		{
			super( start, offset, duration, play, x, y );

			paint = p;
			radius = -1.0f;
		}

		public StaticCircleAnimation( long start, int offset, int duration, boolean play, int x, int y, Paint p, float rad )
		{
			super( start, offset, duration, play, x, y );

			paint = p;
			radius = rad;
		}
	}

	/**
	 * Icon shown unchanged, centred on a grid cell, for its window.
	 */
	class DrawableAnimation extends CustomAnimation
	{
		public final Bitmap icon;

		public DrawableAnimation( long start, int offset, int duration, boolean play, int x, int y, Bitmap icon_ )
		{
			super( start, offset, duration, play, x, y );

			icon = icon_;
		}

	}

	/**
	 * Icon drawn into a rectangle scaled linearly from scale_from to scale_to.
	 */
	class DrawableAnimationScale extends CustomAnimation
	{
		public final float scale_from;
		public final float scale_to;

		public final Bitmap icon;

		public DrawableAnimationScale( long start, int offset, int duration, float scale_f, float scale_t, boolean play, int x, int y, Bitmap icon_ )
		{
			super( start, offset, duration, play, x, y );

			scale_from = scale_f;
			scale_to = scale_t;

			icon = icon_;
		}
	}

	/**
	 * Resting button visual. It is built either with two paints (normal and pressed circle) or
	 * with two bitmaps (normal and pressed icon), and dispatchDraw picks between them by the
	 * non-null icon. isPrerssed is written by the button press listener.
	 */
	class DrawButtonPart extends CustomAnimation
	{
		public boolean isPrerssed = false;
		public Paint paint;
		public Paint paint_active;

		public Bitmap icon_normal;
		public Bitmap icon_active;

		public DrawButtonPart( long start, int offset, int duration, boolean play, int x, int y, Paint paint_normal, Paint paint_pressed )
		{
			super( start, offset, duration, play, x, y );

			paint = paint_normal;
			paint_active = paint_pressed;
		}

		public DrawButtonPart( long start, int offset, int duration, boolean play, int x, int y, Bitmap icon, Bitmap icon_pressed )
		{
			super( start, offset, duration, play, x, y );

			icon_normal = icon;
			icon_active = icon_pressed;
		}
	}


	/**
	 * Fade-out of either a circle paint or an icon; an icon gets its own bitmap_paint so its alpha
	 * changes touch no other record.
	 */
	class FadeAnimation extends CustomAnimation
	{
		public final Paint paint;
		public final Bitmap icon;

		public Paint bitmap_paint;

		public FadeAnimation( long start, int offset,int duration, boolean play, int x, int y, Paint p, Bitmap icon_ )
		{
			super( start, offset, duration, play, x, y );

			paint = p;
			icon = icon_;

			if ( icon != null )
				bitmap_paint = new Paint();
		}

	}


	/**
	 * Moves, scales and fades one circle or icon with three independently timed phases. It
	 * declares float x_pos and y_pos that hide the int grid fields of CustomAnimation, so code
	 * must cast to this type to read the moving position.
	 */
	class ScaleFadeMoveAnimation extends CustomAnimation
	{
		public final int scale_offset;
		public final int scale_duration;
		public final float scale_from;
		public final float scale_to;

		public final Paint paint;
		public final Bitmap icon;

		public final int fade_offset;
		public final int fade_duration;

		public final int move_offset;
		public final int move_duration;
		public float from_x;
		public float from_y;
		public float to_x;
		public float to_y;

		public Paint bitmap_paint;

		public float x_pos;
		public float y_pos;

		public final float alpha_from;
		public final float alpha_to;

		public ScaleFadeMoveAnimation( long start, int offset_sc, int duration_sc, int offset_fade, int duration_fade, int offset_move, int duration_move, boolean play,
										float f_x, float f_y, float t_x, float t_y, float scale_f, float scale_t, float alpha_f, float alpha_t,
										Paint p, Bitmap icon_ )
		{
			// The window runs from the earliest offset to the latest phase end. In every use here
			// the three offsets are equal, so the duration is the longest phase; for example 201,
			// 0 and 201 give 201.
			super( start,
					Math.min( Math.min(offset_sc, offset_fade), Math.min(offset_sc, offset_move) ),
					Math.max( Math.max(offset_sc + duration_sc, offset_fade + duration_fade) - (offset_sc < offset_fade ? offset_sc : offset_fade),
							Math.max(offset_sc + duration_sc, offset_move + duration_move) - (offset_sc < offset_move ? offset_sc : offset_move) ),
					play, 0, 0 );

			scale_offset = offset_sc;
			scale_duration = duration_sc;
			fade_offset = offset_fade;
			fade_duration = duration_fade;
			move_offset = offset_move;
			move_duration = duration_move;
			paint = p;
			icon = icon_;

			from_x = f_x;
			from_y = f_y;
			to_x = t_x;
			to_y = t_y;
			scale_from = scale_f;
			scale_to = scale_t;

			x_pos = from_x;
			y_pos = from_y;

			alpha_from = alpha_f;
			alpha_to = alpha_t;

			if ( icon != null )
				bitmap_paint = new Paint();
		}
	}

	/**
	 * Eases a 0..1 progress by adding a small sine wave: 0.25 maps to 0.30, 0.5 to 0.5, 0.75 to
	 * 0.70, and the ends stay at 0 and 1. The slope never drops below 1 - 0.1π, so the result
	 * stays increasing.
	 */
	public float accelerateInterpolator( float input )
	{
		return input + 0.05f * (float)Math.sin( 2 * Math.PI * input );
	}


	/**
	 * Opaque fill in m_color, drawn before dispatchDraw paints the records over it.
	 */
	@Override
	protected void onDraw( Canvas canvas )
	{
		canvas.drawARGB( 255, Color.red( m_color ), Color.green( m_color ), Color.blue( m_color ) );
	}

	/**
	 * Switches to the three-button row and replaces all records with the resting parts at once,
	 * with no delay.
	 */
	public void showContinueButton()
	{
		m_show_btn_continue = true;
		m_start_animation = showButtons( SystemClock.uptimeMillis(), 0 );
	}

	/**
	 * Only disables the button and hides its caption; the button view's visibility is left as it
	 * is.
	 */
	public void hideContinueButton()
	{
		m_btn_continue.setEnabled( false );
		m_txt_continue.setVisibility( INVISIBLE );
	}

	private Bitmap m_app_icon;
	private Bitmap[] m_continue_icon;
	private Bitmap[] m_import_icon;
	private Bitmap[] m_tutorials_icon;

	/**
	 * Rebuilds the record array from the current time. With the static flag cleared it shows the
	 * resting buttons at once; otherwise it hides all buttons and captions and schedules the full
	 * intro.
	 */
	public void playStartAnimation()
	{
		if ( !SHOULD_PLAY_START_ANIMATION )
		{
			m_start_animation = showButtons( SystemClock.uptimeMillis(), 0 );
		}
		else
		{
			m_btn_continue.setVisibility( View.GONE );
			m_btn_import.setVisibility( View.GONE );
			m_btn_tutorials.setVisibility( View.GONE );
			m_btn_about.setVisibility( View.GONE );
			m_txt_about.setVisibility( View.INVISIBLE );
			m_txt_import.setVisibility( View.INVISIBLE );
			m_txt_continue.setVisibility( View.INVISIBLE );
			m_txt_tutorials.setVisibility( View.INVISIBLE );

			invalidate();

			// All intro times are offsets from this single base. t and d set the pace: 20 × t =
			// 600 ms is the first step, and each later diagonal step adds d = 160 ms.
			final long current_time = SystemClock.uptimeMillis();
			final int start_offset = 0;
			final int	topCapsDuration = 75;
			final int	circlesInDuration = 200;

			final int t = 30;
			final int d = 160;

			// Intro table. Each stroked outline at (column, row) stays until 600 + k × 160 ms,
			// where k = column + row - 1, then fades over 75 ms, so the sweep runs diagonally from
			// (0,1) to (4,4). Cell (2,2) holds the app icon, which pulses to 1.2× between 1160 and
			// 1390 ms. Five coloured cells with tool icons fade out over 200 ms at their step.
			// Filled circles grow in 100 ms before each step and shrink from 360 ms after that
			// grow starts.
			m_start_animation = new CustomAnimation[]
					{
							new StaticCircleAnimation( current_time, start_offset, 20*t, true, 0, 1, getColor( R.color.fun_green, Paint.Style.STROKE ) ),
							new StaticCircleAnimation( current_time, start_offset, 20*t + d, true, 0, 2, getColor( R.color.fun_green, Paint.Style.STROKE ) ),
							new StaticCircleAnimation( current_time, start_offset, 20*t +2*d, true, 0, 3, getColor( R.color.fun_green, Paint.Style.STROKE ) ),
							new StaticCircleAnimation( current_time, start_offset, 20*t + 3*d, true, 0, 4, getColor( R.color.fun_green, Paint.Style.STROKE ) ),

							new StaticCircleAnimation( current_time, start_offset, 20*t + d, true, 1, 1, getColor( R.color.fun_green, Paint.Style.STROKE ) ),
							new StaticCircleAnimation( current_time, start_offset, 20*t + 2*d, true, 1, 2, getColor( R.color.fun_green, Paint.Style.STROKE ) ),
							new StaticCircleAnimation( current_time, start_offset, 20*t + 3*d, true, 1, 3, getColor( R.color.fun_green, Paint.Style.STROKE ) ),
							new StaticCircleAnimation( current_time, start_offset, 20*t + 4*d, true, 1, 4, getColor( R.color.fun_green, Paint.Style.STROKE ) ),

							new StaticCircleAnimation( current_time, start_offset, 20*t + 2*d, true, 2, 1, getColor( R.color.fun_green, Paint.Style.STROKE ) ),
							new StaticCircleAnimation( current_time, start_offset, 20*t + 4*d, true, 2, 3, getColor( R.color.fun_green, Paint.Style.STROKE ) ),
							new StaticCircleAnimation( current_time, start_offset, 20*t + 5*d, true, 2, 4, getColor( R.color.fun_green, Paint.Style.STROKE ) ),

							new StaticCircleAnimation( current_time, start_offset, 20*t + 3*d, true, 3, 1, getColor( R.color.fun_green, Paint.Style.STROKE ) ),
							new StaticCircleAnimation( current_time, start_offset, 20*t + 4*d, true, 3, 2, getColor( R.color.fun_green, Paint.Style.STROKE ) ),
							new StaticCircleAnimation( current_time, start_offset, 20*t + 5*d, true, 3, 3, getColor( R.color.fun_green, Paint.Style.STROKE ) ),
							new StaticCircleAnimation( current_time, start_offset, 20*t + 6*d, true, 3, 4, getColor( R.color.fun_green, Paint.Style.STROKE ) ),

							new StaticCircleAnimation( current_time, start_offset, 20*t + 4*d, true, 4, 1, getColor( R.color.fun_green, Paint.Style.STROKE ) ),
							new StaticCircleAnimation( current_time, start_offset, 20*t + 5*d, true, 4, 2, getColor( R.color.fun_green, Paint.Style.STROKE ) ),
							new StaticCircleAnimation( current_time, start_offset, 20*t + 6*d, true, 4, 3, getColor( R.color.fun_green, Paint.Style.STROKE ) ),
							new StaticCircleAnimation( current_time, start_offset, 20*t + 7*d, true, 4, 4, getColor( R.color.fun_green, Paint.Style.STROKE ) ),

							new FadeAnimation( current_time, 20*t, topCapsDuration, true, 0, 1, getColor( R.color.fun_green, Paint.Style.STROKE ), null ),
							new FadeAnimation( current_time,20*t + d, topCapsDuration, true, 0, 2, getColor( R.color.fun_green, Paint.Style.STROKE ), null ),
							new FadeAnimation( current_time,20*t + 2*d, topCapsDuration, true, 0, 3, getColor( R.color.fun_green, Paint.Style.STROKE ), null ),
							new FadeAnimation( current_time,20*t + 3*d, topCapsDuration, true, 0, 4, getColor( R.color.fun_green, Paint.Style.STROKE ), null ),

							new FadeAnimation( current_time,20*t + d, topCapsDuration, true, 1, 1, getColor( R.color.fun_green, Paint.Style.STROKE ), null ),
							new FadeAnimation( current_time,20*t + 2*d, topCapsDuration, true, 1, 2, getColor( R.color.fun_green, Paint.Style.STROKE ), null ),
							new FadeAnimation( current_time,20*t + 3*d, topCapsDuration, true, 1, 3, getColor( R.color.fun_green, Paint.Style.STROKE ), null ),
							new FadeAnimation( current_time,20*t + 4*d, topCapsDuration, true, 1, 4, getColor( R.color.fun_green, Paint.Style.STROKE ), null ),

							new FadeAnimation( current_time,20*t + 2*d, topCapsDuration, true, 2, 1, getColor( R.color.fun_green, Paint.Style.STROKE ), null ),
							new FadeAnimation( current_time,20*t + 4*d, topCapsDuration, true, 2, 3, getColor( R.color.fun_green, Paint.Style.STROKE ), null ),
							new FadeAnimation( current_time,20*t + 5*d, topCapsDuration, true, 2, 4, getColor( R.color.fun_green, Paint.Style.STROKE ), null ),

							new FadeAnimation( current_time,20*t + 3*d, topCapsDuration, true, 3, 1, getColor( R.color.fun_green, Paint.Style.STROKE ), null ),
							new FadeAnimation( current_time,20*t + 4*d, topCapsDuration, true, 3, 2, getColor( R.color.fun_green, Paint.Style.STROKE ), null ),
							new FadeAnimation( current_time,20*t + 5*d, topCapsDuration, true, 3, 3, getColor( R.color.fun_green, Paint.Style.STROKE ), null ),
							new FadeAnimation( current_time,20*t + 6*d, topCapsDuration, true, 3, 4, getColor( R.color.fun_green, Paint.Style.STROKE ), null ),

							new FadeAnimation( current_time,20*t + 4*d, topCapsDuration, true, 4, 1, getColor( R.color.fun_green, Paint.Style.STROKE ), null ),
							new FadeAnimation( current_time,20*t + 5*d, topCapsDuration, true, 4, 2, getColor( R.color.fun_green, Paint.Style.STROKE ), null ),
							new FadeAnimation( current_time,20*t + 6*d, topCapsDuration, true, 4, 3, getColor( R.color.fun_green, Paint.Style.STROKE ), null ),
							new FadeAnimation( current_time,20*t + 7*d, topCapsDuration, true, 4, 4, getColor( R.color.fun_green, Paint.Style.STROKE ), null ),

							new StaticCircleAnimation( current_time, 0, 20*t + 2*d, true, 1, 2, m_light_green ),
							new StaticCircleAnimation( current_time, 0, 20*t + 3*d, true, 1, 3, m_aquamarine ),
							new StaticCircleAnimation( current_time, 0, 20*t + 5*d, true, 2, 4, m_shamrock ),
							new StaticCircleAnimation( current_time, 0, 20*t + 6*d, true, 3, 4, m_medium_aquamarine ),
							new StaticCircleAnimation( current_time, 0, 20*t + 5*d, true, 3, 3, m_downy ),

							new DrawableAnimation( current_time, 0, 20*t + 2*d, true, 1, 2, m_brush_icon ),
							new DrawableAnimation( current_time, 0, 20*t + 3*d, true, 1, 3, m_spot_icon ),
							new DrawableAnimation( current_time, 0, 20*t + 5*d, true, 2, 4, m_tree_icon ),
							new DrawableAnimation( current_time, 0, 20*t + 6*d, true, 3, 4, m_stamp_icon ),
							new DrawableAnimation( current_time, 0, 20*t + 5*d, true, 3, 3, m_eraser_icon ),

							new FadeAnimation( current_time, 20*t + 2*d, circlesInDuration, true, 1, 2, getColor( R.color.light_green ), null ),
							new FadeAnimation( current_time, 20*t + 3*d, circlesInDuration, true, 1, 3, getColor( R.color.aquamarine ), null ),
							new FadeAnimation( current_time, 20*t + 5*d, circlesInDuration, true, 2, 4, getColor( R.color.shamrock ), null ),
							new FadeAnimation( current_time, 20*t + 6*d, circlesInDuration, true, 3, 4, getColor( R.color.medium_aquamarine ), null ),
							new FadeAnimation( current_time, 20*t + 5*d, circlesInDuration, true, 3, 3, getColor( R.color.downy ), null ),

							new FadeAnimation( current_time, 20*t + 2*d, circlesInDuration, true, 1, 2, null, m_brush_icon ),
							new FadeAnimation( current_time, 20*t + 3*d, circlesInDuration, true, 1, 3, null, m_spot_icon ),
							new FadeAnimation( current_time, 20*t + 5*d, circlesInDuration, true, 2, 4, null, m_tree_icon ),
							new FadeAnimation( current_time, 20*t + 6*d, circlesInDuration, true, 3, 4, null, m_stamp_icon ),
							new FadeAnimation( current_time, 20*t + 5*d, circlesInDuration, true, 3, 3, null, m_eraser_icon ),

							new DrawableAnimation( current_time, 0, 1160, true, 2, 2, m_app_icon ),
							new StaticCircleAnimation( current_time, 0, 1160, true, 2, 2, getColor( R.color.fun_green, Paint.Style.STROKE ) ),

							new DrawableAnimationScale( current_time, 1160, 115, 1f, 1.2f, true, 2, 2, m_app_icon ),
							new CircleScaleAnimation( current_time, 1160, 115, 1f, 1.2f, true, 2, 2, getColor( R.color.fun_green, Paint.Style.STROKE ) ),

							new DrawableAnimationScale( current_time, 1275, 115, 1.2f, 1f, true, 2, 2, m_app_icon ),
							new CircleScaleAnimation( current_time, 1275, 115, 1.2f, 1f, true, 2, 2, getColor( R.color.fun_green, Paint.Style.STROKE ) ),

							new DrawableAnimation( current_time, 1390, 990, true, 2, 2, m_app_icon ),
							new StaticCircleAnimation( current_time, 1390, 990, true, 2, 2, getColor( R.color.fun_green, Paint.Style.STROKE ) ),

							new CircleScaleFadeAnimation( current_time, 20*t - 100, 12*t, 20*t, 5*t, true, true, 0, 1, getColor( R.color.caribbean_green ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + d - 100, 12*t, 20*t + d, 5*t, true, true, 0, 2, getColor( R.color.shamrock ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + d - 100, 12*t, 20*t + d, 5*t, true, true, 1, 1, getColor( R.color.shamrock ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 2*d - 100, 12*t, 20*t + 2*d, 5*t, true, true, 0, 3, getColor( R.color.downy ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 2*d - 100, 12*t, 20*t + 2*d, 5*t, true, true, 1, 2, getColor( R.color.downy ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 2*d - 100, 12*t, 20*t + 2*d, 5*t, true, true, 2, 1, getColor( R.color.downy ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 3*d - 100, 12*t, 20*t + 3*d, 5*t, true, true, 0, 4, getColor( R.color.aquamarine ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 3*d - 100, 12*t, 20*t + 3*d, 5*t, true, true, 1, 3, getColor( R.color.aquamarine ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 3*d - 100, 12*t, 20*t + 3*d, 5*t, true, true, 3, 1, getColor( R.color.aquamarine ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 4*d - 100, 12*t, 20*t + 4*d, 5*t, true, true, 1, 4, getColor( R.color.light_green ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 4*d - 100, 12*t, 20*t + 4*d, 5*t, true, true, 2, 3, getColor( R.color.light_green ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 4*d - 100, 12*t, 20*t + 4*d, 5*t, true, true, 3, 2, getColor( R.color.light_green ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 4*d - 100, 12*t, 20*t + 4*d, 5*t, true, true, 4, 1, getColor( R.color.light_green ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 5*d - 100, 12*t, 20*t + 5*d, 5*t, true, true, 2, 4, getColor( R.color.mint_green ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 5*d - 100, 12*t, 20*t + 5*d, 5*t, true, true, 3, 3, getColor( R.color.mint_green ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 5*d - 100, 12*t, 20*t + 5*d, 5*t, true, true, 4, 2, getColor( R.color.mint_green ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 6*d - 100, 12*t, 20*t + 6*d, 5*t, true, true, 3, 4, getColor( R.color.shamrock ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 6*d - 100, 12*t, 20*t + 6*d, 5*t, true, true, 4, 3, getColor( R.color.shamrock ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 7*d - 100, 12*t, 20*t + 7*d, 5*t, true, true, 4, 4, getColor( R.color.caribbean_green ) ),

							new CircleScaleFadeAnimation( current_time, 20*t + d + 100, 12*t, 20*t + d + 100, circlesInDuration, false, true, 0, 1, getColor( R.color.caribbean_green ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 2*d + 100, 12*t, 20*t + 2*d + 100, circlesInDuration, false, true, 0, 2, getColor( R.color.shamrock ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 2*d + 100, 12*t, 20*t + 2*d + 100, circlesInDuration, false, true, 1, 1, getColor( R.color.shamrock ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 3*d + 100, 12*t, 20*t + 3*d + 100, circlesInDuration, false, true, 0, 3, getColor( R.color.downy ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 3*d + 100, 12*t, 20*t + 3*d + 100, circlesInDuration, false, true, 1, 2, getColor( R.color.downy ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 3*d + 100, 12*t, 20*t + 3*d + 100, circlesInDuration, false, true, 2, 1, getColor( R.color.downy ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 4*d + 100, 12*t, 20*t + 4*d + 100, circlesInDuration, false, true, 0, 4, getColor( R.color.aquamarine ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 4*d + 100, 12*t, 20*t + 4*d + 100, circlesInDuration, false, true, 1, 3, getColor( R.color.aquamarine ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 4*d + 100, 12*t, 20*t + 4*d + 100, circlesInDuration, false, true, 3, 1, getColor( R.color.aquamarine ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 5*d + 100, 12*t, 20*t + 5*d + 100, circlesInDuration, false, true, 1, 4, getColor( R.color.light_green ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 5*d + 100, 12*t, 20*t + 5*d + 100, circlesInDuration, false, true, 2, 3, getColor( R.color.light_green ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 5*d + 100, 12*t, 20*t + 5*d + 100, circlesInDuration, false, true, 3, 2, getColor( R.color.light_green ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 5*d + 100, 12*t, 20*t + 5*d + 100, circlesInDuration, false, true, 4, 1, getColor( R.color.light_green ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 6*d + 100, 12*t, 20*t + 6*d + 100, circlesInDuration, false, true, 2, 4, getColor( R.color.mint_green ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 6*d + 100, 12*t, 20*t + 6*d + 100, circlesInDuration, false, true, 3, 3, getColor( R.color.mint_green ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 6*d + 100, 12*t, 20*t + 6*d + 100, circlesInDuration, false, true, 4, 2, getColor( R.color.mint_green ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 7*d + 100, 12*t, 20*t + 7*d + 100, circlesInDuration, false, true, 3, 4, getColor( R.color.shamrock ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 7*d + 100, 12*t, 20*t + 7*d + 100, circlesInDuration, false, true, 4, 3, getColor( R.color.shamrock ) ),
							new CircleScaleFadeAnimation( current_time, 20*t + 8*d + 100, 12*t, 20*t + 8*d + 100, circlesInDuration, false, true, 4, 4, getColor( R.color.caribbean_green ) ),
					};

			// Buttons emerge from the centre cell starting at 2180 ms.
			m_start_animation = concat( m_start_animation, playButtonsAnimation( current_time, 2180 ) );

			// Resting parts start exactly when the last listener fires: 2180 + 920 = 3100 with
			// continue and 2180 + 1020 = 3200 without. Being last in the array, they are the
			// entries the press handler indexes.
			m_start_animation = concat( m_start_animation, showButtons( current_time, m_show_btn_continue ? 3100 : 3200 ) );
		}

		invalidate();
	}



	/**
	 * Builds the records that turn the centre circle into the button row. Both variants fade in
	 * and swell a circle at (2,2), split it sideways, slide the copies to their columns while the
	 * icons appear, then fade the green covers off the coloured circles. Two listeners show the
	 * captions and then the buttons.
	 */
	public CustomAnimation[] playButtonsAnimation( long current_time, int delay )
	{
		CustomAnimation[] buttons_anim;

		if ( m_show_btn_continue )
		{
			buttons_anim = new CustomAnimation[23];

			// Stage 1: a green circle fades in over the app icon at (2,2) for 201 ms; stage 2 from
			// +200 swells it to 1.3× over 61 ms; stage 3 holds it at 1.3× for 101 ms.
			buttons_anim[0] = new ScaleFadeMoveAnimation(	current_time,
					delay,
					0,
					delay,
					201,
					delay,
					0,
					true,
					2, 2, 2, 2, 1, 1, 0, 1,
					getColor( R.color.caribbean_green ), null  );

			buttons_anim[1] = new ScaleFadeMoveAnimation(	current_time,
					delay + 200,
					61,
					delay + 200,
					0,
					delay + 200,
					0,
					true,
					2, 2, 2, 2, 1, 1.3f, 0, 1,
					getColor( R.color.caribbean_green ), null  );


			buttons_anim[2] = new ScaleFadeMoveAnimation(	current_time,
					delay + 260,
					0,
					delay + 260,
					101,
					delay + 260,
					0,
					true,
					2, 2, 2, 2, 1.3f, 1.3f, 1, 1,
					getColor( R.color.caribbean_green ), null );

			// From +360, three copies drift to columns 1.54, 2.46 and 2 while shrinking back to 1×
			// over 201 ms.
			buttons_anim[3] = new ScaleFadeMoveAnimation(	current_time,
					delay + 360,
					201,
					delay + 360,
					0,
					delay + 360,
					201,
					true,
					2, 2, 1.54f, 2, 1.3f, 1, 1, 1,
					getColor( R.color.caribbean_green ), null );


			buttons_anim[4] = new ScaleFadeMoveAnimation(	current_time,
					delay + 360,
					201,
					delay + 360,
					0,
					delay + 360,
					201,
					true,
					2, 2, 2.46f, 2, 1.3f, 1, 1, 1,
					getColor( R.color.caribbean_green ), null );

			buttons_anim[5] = new ScaleFadeMoveAnimation(	current_time,
					delay + 360,
					201,
					delay + 360,
					0,
					delay + 360,
					201,
					true,
					2, 2, 2, 2, 1.3f, 1, 1, 1,
					getColor( R.color.caribbean_green ), null );

			// From +560, over 161 ms, the copies reach columns 1, 3 and 2 while the continue,
			// tutorials and import icons fade in alongside them.
			buttons_anim[6] = new ScaleFadeMoveAnimation(	current_time,
					delay + 560,
					0,
					delay + 560,
					0,
					delay + 560,
					161,
					true,
					1.54f, 2, 1, 2, 1, 1, 1, 1,
					getColor( R.color.caribbean_green ), null );


			buttons_anim[7] = new ScaleFadeMoveAnimation(current_time,
					delay + 560,
					0,
					delay + 560,
					161,
					delay + 560,
					161,
					true,
					1.54f, 2, 1, 2, 1, 1, 0, 1,
					null, m_continue_icon[0] );


			buttons_anim[8] = new ScaleFadeMoveAnimation(	current_time,
					delay + 560,
					0,
					delay + 560,
					0,
					delay + 560,
					161,
					true,
					2.46f, 2, 3, 2, 1, 1, 1, 1,
					getColor( R.color.caribbean_green ), null );

			buttons_anim[9] = new ScaleFadeMoveAnimation(	current_time,
					delay + 560,
					0,
					delay + 560,
					161,
					delay + 560,
					161,
					true,
					2.46f, 2, 3, 2, 1, 1, 0, 1,
					null, m_tutorials_icon[0] );

			buttons_anim[10] = new ScaleFadeMoveAnimation(	current_time,
					delay + 560,
					0,
					delay + 560,
					0,
					delay + 560,
					161,
					true,
					2, 2, 2, 2, 1, 1, 1, 1,
					getColor( R.color.caribbean_green ), null );

			buttons_anim[11] = new ScaleFadeMoveAnimation(	current_time,
					delay + 560,
					0,
					delay + 560,
					161,
					delay + 560,
					161,
					true,
					2, 2, 2, 2, 1, 1, 0, 1,
					null, m_import_icon[0] );

			// From +720, for 201 ms, coloured circles are drawn underneath, green covers above
			// them fade from alpha 1 to 0, and the icons are drawn on top, revealing each button's
			// own colour. The colours match those showButtons uses.
			buttons_anim[12] = new ScaleFadeMoveAnimation(	current_time,
					delay + 720,
					0,
					delay + 720,
					201,
					delay + 720,
					0,
					true,
					1, 2, 1, 2, 1, 1, 1, 1,
					getColor( R.color.light_green ), null );


			buttons_anim[13] = new ScaleFadeMoveAnimation(	current_time,
					delay + 720,
					0,
					delay + 720,
					201,
					delay + 720,
					0,
					true,
					3, 2, 3, 2, 1, 1, 1, 1,
					getColor( R.color.aquamarine ), null );

			buttons_anim[14] = new ScaleFadeMoveAnimation(	current_time,
					delay + 720,
					0,
					delay + 720,
					201,
					delay + 720,
					0,
					true,
					2,2, 2, 2, 1, 1, 1, 1,
					getColor( R.color.downy ), null );

			buttons_anim[15] = new ScaleFadeMoveAnimation(	current_time,
					delay + 720,
					0,
					delay + 720,
					201,
					delay + 720,
					0,
					true,
					1, 2, 1, 2, 1, 1, 1, 0,
					getColor( R.color.caribbean_green ), null );

			buttons_anim[16] = new ScaleFadeMoveAnimation(current_time,
					delay + 720,
					0,
					delay + 720,
					201,
					delay + 720,
					0,
					true,
					3, 2, 3, 2, 1, 1, 1, 0,
					getColor( R.color.caribbean_green ), null );


			buttons_anim[17] = new ScaleFadeMoveAnimation(	current_time,
					delay + 720,
					0,
					delay + 720,
					201,
					delay + 720,
					0,
					true,
					2, 2, 2, 2, 1, 1, 1, 0,
					getColor( R.color.caribbean_green ), null );


			buttons_anim[18] = new ScaleFadeMoveAnimation(	current_time,
					delay + 720,
					0,
					delay + 720,
					201,
					delay + 720,
					0,
					true,
					1, 2, 1, 2, 1, 1, 1, 1,
					null, m_continue_icon[0] );

			buttons_anim[19] = new ScaleFadeMoveAnimation(	current_time,
					delay + 720,
					0,
					delay + 720,
					201,
					delay + 720,
					0,
					true,
					3, 2, 3, 2, 1, 1, 1, 1,
					null, m_tutorials_icon[0] );


			buttons_anim[20] = new ScaleFadeMoveAnimation(	current_time,
					delay + 720,
					0,
					delay + 720,
					201,
					delay + 720,
					0,
					true,
					2, 2, 2, 2, 1, 1, 1, 1,
					null, m_import_icon[0] );

			// Captions fade in at +720. The button views become visible at +920, once the covers
			// have finished fading at 2180 + 720 + 201 = 3101 ms.
			buttons_anim[21] = new ListenerAnimation(	current_time,
					delay + 720,
					160,
					new AnimationEndListener()
					{
						public void complete()
						{
							showCaptions();
						}
					});

			buttons_anim[22] = new ListenerAnimation(	current_time,
					delay + 920,
					200,
					new AnimationEndListener()
					{
						public void complete()
						{
							showButtons();
						}
					});
		}
		else
		{
			// Two-button variant: the same stages with wider splits, to 1.68 and 2.32, and 231 ms
			// slides, so the reveal runs from +820 and the listeners fire at +820 and +1020.
			buttons_anim = new CustomAnimation[17];

			buttons_anim[0] = new ScaleFadeMoveAnimation(	current_time,
					delay,
					0,
					delay,
					201,
					delay,
					0,
					true,
					2, 2, 2, 2, 1, 1, 0, 1,
					getColor( R.color.caribbean_green ), null  );

			buttons_anim[1] = new ScaleFadeMoveAnimation(	current_time,
					delay + 200,
					61,
					delay + 200,
					0,
					delay + 200,
					0,
					true,
					2, 2, 2, 2, 1, 1.3f, 0, 1,
					getColor( R.color.caribbean_green ), null  );


			buttons_anim[2] = new ScaleFadeMoveAnimation(	current_time,
					delay + 260,
					0,
					delay + 260,
					101,
					delay + 260,
					0,
					true,
					2, 2, 2, 2, 1.3f, 1.3f, 1, 1,
					getColor( R.color.caribbean_green ), null );

			buttons_anim[3] = new ScaleFadeMoveAnimation(	current_time,
					delay + 360,
					231,
					delay + 360,
					0,
					delay + 360,
					231,
					true,
					2, 2, 1.68f, 2, 1.3f, 1, 1, 1,
					getColor( R.color.caribbean_green ), null );


			buttons_anim[4] = new ScaleFadeMoveAnimation(	current_time,
					delay + 360,
					231,
					delay + 360,
					0,
					delay + 360,
					231,
					true,
					2, 2, 2.32f, 2, 1.3f, 1, 1, 1,
					getColor( R.color.caribbean_green ), null );

			buttons_anim[5] = new ScaleFadeMoveAnimation(	current_time,
					delay + 590,
					0,
					delay + 590,
					0,
					delay + 590,
					231,
					true,
					1.68f, 2, 1, 2, 1, 1, 1, 1,
					getColor( R.color.caribbean_green ), null );


			buttons_anim[6] = new ScaleFadeMoveAnimation(	current_time,
					delay + 590,
					0,
					delay + 590,
					231,
					delay + 590,
					231,
					true,
					1.68f, 2, 1, 2, 1, 1, 0, 1,
					null, m_import_icon[0] );


			buttons_anim[7] = new ScaleFadeMoveAnimation(	current_time,
					delay + 590,
					0,
					delay + 590,
					0,
					delay + 590,
					231,
					true,
					2.32f, 2, 3, 2, 1, 1, 1, 1,
					getColor( R.color.caribbean_green ), null );

			buttons_anim[8] = new ScaleFadeMoveAnimation(	current_time,
					delay + 590,
					0,
					delay + 590,
					231,
					delay + 590,
					231,
					true,
					2.32f, 2, 3, 2, 1, 1, 0, 1,
					null, m_tutorials_icon[0] );

			buttons_anim[9] = new ScaleFadeMoveAnimation(	current_time,
					delay + 820,
					0,
					delay + 820,
					201,
					delay + 820,
					0,
					true,
					1, 2, 1, 2, 1, 1, 1, 1,
					getColor( R.color.downy ), null );


			buttons_anim[10] = new ScaleFadeMoveAnimation(	current_time,
					delay + 820,
					0,
					delay + 820,
					201,
					delay + 820,
					0,
					true,
					3, 2, 3, 2, 1, 1, 1, 1,
					getColor( R.color.aquamarine ), null );

			buttons_anim[11] = new ScaleFadeMoveAnimation(	current_time,
					delay + 820,
					0,
					delay + 820,
					201,
					delay + 820,
					0,
					true,
					1, 2, 1, 2, 1, 1, 1, 0,
					getColor( R.color.caribbean_green ), null );

			buttons_anim[12] = new ScaleFadeMoveAnimation(	current_time,
					delay + 820,
					0,
					delay + 820,
					201,
					delay + 820,
					0,
					true,
					3, 2, 3, 2, 1, 1, 1, 0,
					getColor( R.color.caribbean_green ), null );


			buttons_anim[13] = new ScaleFadeMoveAnimation(	current_time,
					delay + 820,
					0,
					delay + 820,
					201,
					delay + 820,
					0,
					true,
					1, 2, 1, 2, 1, 1, 1, 1,
					null, m_import_icon[0] );


			buttons_anim[14] = new ScaleFadeMoveAnimation(	current_time,
					delay + 820,
					0,
					delay + 820,
					201,
					delay + 820,
					0,
					true,
					3, 2, 3, 2, 1, 1, 1, 1,
					null, m_tutorials_icon[0] );

			buttons_anim[15] = new ListenerAnimation(	current_time,
					delay + 820,
					200,
					new AnimationEndListener()
					{
						public void complete()
						{
							CircleContainer2.this.showCaptions();
						}
					});

			buttons_anim[16] = new ListenerAnimation(	current_time,
					delay + 1020,
					200,
					new AnimationEndListener()
					{
						public void complete()
						{
							showButtons();
						}
					});
		}

		return buttons_anim;
	}


	/**
	 * Resting button parts: for each button a circle record, then an icon record, each with a
	 * pressed alternative. A zero duration means they are drawn without end from the delay onward.
	 */
	public CustomAnimation[] showButtons( long current_time, int delay )
	{
		CustomAnimation[] buttons_anim;

		if ( m_show_btn_continue )
		{
			buttons_anim = new CustomAnimation[]
					{
							new DrawButtonPart(	current_time,
							delay,
							0,
							true,
							1, 2,
							getColor( R.color.light_green ), getColor( R.color.caribbean_green ) ),
							new DrawButtonPart(	current_time,
									delay,
									0,
									true,
									1, 2,
									m_continue_icon[0], m_continue_icon[1] ),
							new DrawButtonPart(	current_time,
									delay,
									0,
									true,
									2, 2,
									getColor( R.color.downy ), getColor( R.color.caribbean_green ) ),
							new DrawButtonPart( current_time,
									delay,
									0,
									true,
									2, 2,
									m_import_icon[0], m_import_icon[1] ),
							new DrawButtonPart(	current_time,
									delay,
									0,
									true,
									3, 2,
									getColor( R.color.aquamarine ), getColor( R.color.caribbean_green ) ),
							new DrawButtonPart(	current_time,
									delay,
									0,
									true,
									3, 2,
									m_tutorials_icon[0], m_tutorials_icon[1] ),
					};
		}
		else
		{
			buttons_anim = new CustomAnimation[]
					{
						new DrawButtonPart(	current_time,
								delay,
								0,
								true,
								1, 2,
								getColor( R.color.downy ), getColor( R.color.caribbean_green ) ),
						new DrawButtonPart( current_time,
								delay,
								0,
								true,
								1, 2,
								m_import_icon[0], m_import_icon[1] ),
						new DrawButtonPart(	current_time,
								delay,
								0,
								true,
								3, 2,
								getColor( R.color.aquamarine ), getColor( R.color.caribbean_green ) ),
						new DrawButtonPart(	current_time,
								delay,
								0,
								true,
								3, 2,
								m_tutorials_icon[0], m_tutorials_icon[1] ),
					};
		}

		// Only outside the intro are the child views made visible here; during the intro the
		// ListenerAnimation records reveal them later.
		if ( !SHOULD_PLAY_START_ANIMATION )
		{
			if ( m_show_btn_continue )
			{
				m_btn_continue.setVisibility( View.VISIBLE );
				m_btn_continue.setEnabled( true );
				m_txt_continue.setVisibility( View.VISIBLE );
			}
			m_btn_import.setVisibility( View.VISIBLE );
			m_btn_tutorials.setVisibility( View.VISIBLE );
			m_btn_about.setVisibility( View.VISIBLE );
			m_txt_import.setVisibility( View.VISIBLE );
			m_txt_tutorials.setVisibility( View.VISIBLE );
			m_txt_about.setVisibility( View.VISIBLE );
		}
		return buttons_anim;
	}

	/**
	 * Joins two non-null arrays into a new one with array1 first, so array2's records paint on top
	 * and occupy the tail.
	 */
	public CustomAnimation[] concat( CustomAnimation[] array1, CustomAnimation[] array2 )
	{
		int length1 = array1.length;
		int length2 = array2.length;

		CustomAnimation[] both_arrays = new CustomAnimation[length1 + length2];

		System.arraycopy( array1, 0, both_arrays, 0, length1 );
		System.arraycopy( array2, 0, both_arrays, length1, length2 );

		return both_arrays;
	}


	private Paint getColor( int res_id )
	{
		return getColor( res_id, Paint.Style.FILL );
	}


	/**
	 * A new Paint on each call, so records that change alpha never share state. The stroke width
	 * is set for every style but only affects stroked drawing.
	 */
	private Paint getColor( int res_id, Paint.Style style )
	{
		Paint	color;

		color = new Paint();
		color.setAntiAlias( true );
		color.setStyle( style );
		color.setStrokeWidth( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, BORDER_WIDTH, getResources().getDisplayMetrics() ) );
		color.setColor( getResources().getColor( res_id ) );

		return color;
	}


	/**
	 * Switches record index off once time ms have passed since its start. Example: start 1000,
	 * offset 600, time 75 stops it at a clock of 1675 or later. Needs a non-null array and an
	 * index within it.
	 */
	public void stopStartAnimationPart( long curr_time, int index, int time )
	{
		if ( curr_time - (m_start_animation[index].start_time + m_start_animation[index].offset_time) >= time
			&& m_start_animation[index].is_playing )
		{
			m_start_animation[index].is_playing = false;
		}
	}

	/**
	 * Fades in each caption that is not yet visible, and the about button, then clears the static
	 * flag so later focus changes and new instances skip the intro.
	 */
	private void showCaptions()
	{

		if ( m_show_btn_continue )
			showButtonText( m_txt_continue, null );
		showButtonText( m_txt_import, null );
		showButtonText( m_txt_tutorials, null );
		showButtonText( m_txt_about, null );
		showButtonText( m_btn_about, null );

		SHOULD_PLAY_START_ANIMATION = false;
	}

	/**
	 * Makes the touch targets visible once their canvas drawing is in place; continue is also
	 * re-enabled when shown.
	 */
	private void showButtons()
	{
		m_btn_import.setVisibility( View.VISIBLE );
		m_btn_tutorials.setVisibility( View.VISIBLE );
		if ( m_show_btn_continue )
		{
			m_btn_continue.setVisibility( View.VISIBLE );
			m_btn_continue.setEnabled( true );
		}
	}

	/**
	 * Views already VISIBLE are left alone, so repeated listener calls do nothing. The alpha
	 * animation is started and the view is then set VISIBLE, so it appears fading up from 0 over
	 * 200 ms.
	 */
	private void showButtonText( final View v, final AnimationEndListener listener )
	{
		if ( v.getVisibility() != View.VISIBLE )
		{
			AlphaAnimation anim = new AlphaAnimation( 0f, 1.0f );
			anim.setInterpolator( new AccelerateInterpolator() );
			anim.setDuration( FADE_IN_CAPTIONS_DURATION );
			anim.setAnimationListener(
					new AnimationEndListener()
					{
						public void complete()
						{
							if ( listener != null )
								listener.complete();
						}
					}
			);

			v.startAnimation( anim );
			v.setVisibility( View.VISIBLE );
		}
	}


	/**
	 * Plain FrameLayout that reports pressed-state changes to one listener.
	 */
	private static final class FirstScreenButton extends FrameLayout
	{
		public FirstScreenButton( Context context )
		{
			super( context );
		}

		public FirstScreenButton( Context context, AttributeSet attrs )
		{
			super( context, attrs );
		}

		public FirstScreenButton( Context context, AttributeSet attrs, int defStyle )
		{
			super( context, attrs, defStyle );
		}


		/**
		 * Runs whenever the drawable state changes, such as on press and release, and forwards the
		 * current pressed value.
		 */
		@Override
		protected void drawableStateChanged()
		{
			super.drawableStateChanged();

			if ( m_listener != null )
				m_listener.OnDrawableStateChanged( this, isPressed() );
		}


		private OnDrawableStateChangedListener	m_listener;


		public static interface OnDrawableStateChangedListener
		{
			void OnDrawableStateChanged( View v, boolean is_pressed );
		}


		public void setOnDrawableStateChangedListener( OnDrawableStateChangedListener listener )
		{
			m_listener = listener;
		}
	}
}
