/*
 * A FrameLayout composite that draws a main button with a settings button to its right, a caption
 * below them, and a hidden panel of two rows (label plus icon button) that slides down when the
 * settings button is tapped. Callers set the geometry with setMainButtonSize and then
 * setMainButtonPos; onLayout applies it once through setChildsPos, and updatePosition re-arms that
 * step. Taps on the main button, the row buttons or the dimmed background collapse the panel if it
 * is open and are forwarded to the listener stored by setOnClickListener. Expanding and collapsing
 * chain view animations: the panel slide, the label slide-ins and slide-outs, the caption fade and
 * the background fade, with m_expanded tracking the state.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.R;

public class ButtonWithSettings extends FrameLayout implements View.OnClickListener
{
	/**
	 * Top-left corner of the main button in this view's coordinates, set by setMainButtonPos.
	 */
	private int m_left;
	private int m_top;
	private int m_width;
	private int m_height;

	/**
	 * Size of the settings button: half the main button's width and its full height, recomputed in
	 * each setChildsPos call.
	 */
	private int m_s_width;
	private int m_s_height;

	/**
	 * Always three main-button widths, set in setMainButtonSize; used as the width of the sliding
	 * panel.
	 */
	private int m_container_width;

	private boolean m_expanded;

	/**
	 * Full-size dimming layer, added first so it sits below every other child; it is clickable
	 * only while the panel is shown, and a tap on it collapses the panel.
	 */
	private View m_background;

	private View m_caption;
	/**
	 * Rounded, color-filled backing drawn at the same bounds as the main button; it is made
	 * visible only when a thumbnail is shown.
	 */
	private RoundedImageView m_btn_main_rounded_bg;
	private View m_btn_main;
	private View m_btn_settings;
	private ViewGroup m_container;
	private LinearLayout m_expandable;

	private View m_btn_continue;
	private View m_btn_clear;

	private View m_txt_continue;
	private View m_txt_clear;

	/**
	 * True once setChildsPos has run from onLayout; updatePosition clears it so the next layout
	 * pass re-applies the positions.
	 */
	private boolean m_lock;

	private OnClickListener m_click_listener;

	private int m_txt_padding;

	/**
	 * Length in ms of the panel slide; the shorter value is used for the fades and label slides.
	 */
	private static int ANIM_DURATION = 200;
	private static int SHORT_ANIM_DURATION = 100;

	public ButtonWithSettings( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		init( context );
	}

	public ButtonWithSettings( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		init( context );
	}

	public ButtonWithSettings( Context context )
	{
		super( context );
		init( context );
	}

	private void init( Context context )
	{
		// Id 0 sends taps on the background to the non-settings branch of onClick, so they
		// collapse the panel and are forwarded to the external listener.
		m_background = createButton( context, 0, 0, R.color.midnight_express_80pct );
		m_background.setVisibility( INVISIBLE );
		m_background.setOnClickListener( this );
		addView( m_background );

		m_btn_main_rounded_bg = new RoundedImageView( context );
		m_btn_main_rounded_bg.setImageDrawable( (Drawable) new ColorDrawable( getResources().getColor( R.color.oxford_blue ) ) );
		m_btn_main_rounded_bg.setScaleType( ImageView.ScaleType.CENTER_CROP );
		m_btn_main_rounded_bg.setVisibility( INVISIBLE );

		// With a saved thumbnail the main button shows it rounded over a bitmap-style background;
		// without one it gets a plain icon and background.
		Bitmap bmp = SystemOperations.getThumbnail( getContext() );
		if ( bmp != null )
		{
			m_btn_main = createButton( context, R.id.btnContinue, 0, R.drawable.button_first_screen_continue_quick_bmp, bmp );
			m_btn_main_rounded_bg.setVisibility( VISIBLE );
		}
		else
		{
			m_btn_main = createButton( context, R.id.btnContinue, R.drawable.button_fs_continue_quick, R.drawable.button_first_screen_continue_quick );
		}
		( (FirstScreenButton) m_btn_main ).setOnDrawableStateChangedListener( new FirstScreenButton.OnDrawableStateChangedListener()
		{
			@Override
			public void OnDrawableStateChanged( View v, boolean is_pressed )
			{
				if ( v == m_btn_main )
				{
					m_caption.setSelected( is_pressed );
				}
			}
		} );
		m_btn_settings = createButton( context, R.id.btnSettings, R.drawable.button_fs_settings_quick, 0 );
		m_btn_settings.setOnClickListener( this );

		// An icon-less button reused as a plain ViewGroup that clips the sliding panel.
		m_container = (ViewGroup) createButton( context, 0 );
		m_expandable = new LinearLayout( context );
		m_expandable.setOrientation( LinearLayout.VERTICAL );
		m_expandable.setId( R.id.btnCustomExp );

		// Shares its id with the main button, so a listener that switches on the id handles both
		// the same way.
		m_btn_continue = createButton( context, R.id.btnContinue, R.drawable.shortcut_ic_blue_continue, 0 );
		m_btn_clear = createButton( context, R.id.btnClearCache, R.drawable.shortcut_ic_blue_remove, 0 );

		m_caption = createTextViewWrapper( context, R.string.ios_latest_edits_a9bd930, 10.0f, Fonts.isCyrillic() ? Fonts.get( context, "fonts/Roboto-Medium.ttf" ) : Fonts.get( context, "fonts/Baron-Neue.otf" ) );

		// Text padding by smallest-width dp: under 360 gives 4dp, 360 to 499 gives 6dp, 500 and up
		// gives 11dp.
		final float swdp = Device.getSWDP( getContext() );
		if ( swdp < 360 )
		{
			m_txt_padding = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics() );
		}
		else if( ( swdp >= 360 ) && ( swdp < 500 ) )
		{
			m_txt_padding = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics() );
		}
		else if( ( swdp >= 500 ) && ( swdp < 720 ) )
		{
			m_txt_padding = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 11, getResources().getDisplayMetrics() );
		}
		else if( swdp >= 720 )
		{
			m_txt_padding = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 11, getResources().getDisplayMetrics() );
		}

		// The order of addView sets the drawing order: the panel container at the back, then the
		// rounded backing, the main button, the settings button and the caption on top.
		addView( m_container );
		addView( m_btn_main_rounded_bg );
		addView( m_btn_main );
		addView( m_btn_settings );
		addView( m_caption );

		m_container.addView( m_expandable );

		// Each row has two slots; slot 0 takes the label and slot 1 the icon button, and the lines
		// below rely on that order.
		View row_continue = createContainer( context );
		View row_clear = createContainer( context );

		m_txt_continue = createTextView( context, R.string.ios_continue_7ce7220, 10.0f, null, R.color.button_fs_text_color );
		m_txt_continue.setVisibility( INVISIBLE );
		( (ViewGroup) ( (ViewGroup) row_continue ).getChildAt( 0 ) ).addView( m_txt_continue );
		( (ViewGroup) ( (ViewGroup) row_continue ).getChildAt( 1 ) ).addView( m_btn_continue );

		m_txt_clear = createTextView( context, R.string.ios_clear_edits_6734afd, 10.0f, null, R.color.button_fs_text_color );
		m_txt_clear.setVisibility( INVISIBLE );
		( (ViewGroup) ( (ViewGroup) row_clear ).getChildAt( 0 ) ).addView( m_txt_clear );
		( (ViewGroup) ( (ViewGroup) row_clear ).getChildAt( 1 ) ).addView( m_btn_clear );

		( (FrameLayout.LayoutParams) m_btn_continue.getLayoutParams() ).gravity = Gravity.CENTER;
		( (FrameLayout.LayoutParams) m_btn_clear.getLayoutParams() ).gravity = Gravity.CENTER;

		m_expandable.addView( row_continue );
		m_expandable.addView( row_clear );

		// Hidden until the first expand; it is not set back to invisible on collapse.
		m_expandable.setVisibility( INVISIBLE );

		m_btn_main.setOnClickListener( this );

		m_btn_continue.setOnClickListener( this );
		m_btn_clear.setOnClickListener( this );
	}

	protected View createContainer( Context context )
	{
		// A horizontal row aligned right, so the icon slot ends flush with the panel's right edge,
		// with a 7dp gap above each row.
		LinearLayout container = new LinearLayout( context );
		LayoutParams lp = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );

		final int padding = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics() );

		container.setPadding( 0, padding, 0, 0 );
		container.setLayoutParams( lp );
		container.setGravity( Gravity.RIGHT | Gravity.CENTER_VERTICAL );
		container.setOrientation( LinearLayout.HORIZONTAL );

		container.addView( createFContainer( context ) );
		container.addView( createFContainer( context ) );

		return container;
	}

	protected View createFContainer( Context context )
	{
		FrameLayout container = new FrameLayout( context );
		container.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );

		return container;
	}

	protected View createButton( Context context, int button_id )
	{
		return createButton( context, button_id, 0, 0 );
	}

	protected View createButton( Context context, int button_id, int icon_res, int bg_res )
	{
		return createButton( context, button_id, icon_res, bg_res, null );
	}

	/**
	 * The icon is child 0 and any thumbnail is child 1; setThumbnail relies on that index.
	 */
	protected View createButton( Context context, int button_id, int icon_res, int bg_res, Bitmap bmp )
	{
		FirstScreenButton button = new FirstScreenButton( context );
		ImageView icon = new ImageView( context );
		icon.setImageResource( icon_res );

		if ( isInEditMode() )
		{
			// In the layout editor the icon is made square using the current m_width.
			icon.setLayoutParams( new LayoutParams( m_width, m_width, Gravity.CENTER ) );
		}
		else
		{
			icon.setLayoutParams( new LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER ) );
		}
		button.addView( icon );
		if ( bmp != null )
		{
			createRoundedImageView( context, button, bmp );
		}

		if ( bg_res != 0 )
		{
			button.setBackgroundResource( bg_res );
		}
		button.setId( button_id );

		return button;
	}

	private void createRoundedImageView( Context context, ViewGroup button, Bitmap bmp )
	{
		RoundedImageView thumb = new RoundedImageView( context );
		thumb.setImageBitmap( bmp );
		thumb.setScaleType( ImageView.ScaleType.CENTER_CROP );

		if ( isInEditMode() )
		{
			thumb.setLayoutParams( new LayoutParams( m_width, m_width, Gravity.CENTER ) );
		}
		else
		{
			// The thumbnail fills the button less a 5dp inset on each side, letting the button's
			// background show around it as a border.
			LayoutParams lp = new LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER );
			final int margin = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 5.0f, getResources().getDisplayMetrics() );
			lp.setMargins( margin, margin, margin, margin );
			thumb.setLayoutParams( lp );
		}

		button.addView( thumb );
	}

	/**
	 * The pressed state is added first because a StateListDrawable uses the first state that
	 * matches, and the enabled entry would also match a pressed, enabled view.
	 */
	public Drawable createDrawable( Bitmap bmp, int drawable_id )
	{
		Drawable state_normal = new BitmapDrawable( getResources(), bmp );
		Drawable state_pressed = getResources().getDrawable( drawable_id );

		StateListDrawable drawable = new StateListDrawable();
		drawable.addState( new int[] { android.R.attr.state_pressed }, state_pressed );
		drawable.addState( new int[] { android.R.attr.state_enabled }, state_normal );

		return drawable;
	}

	public void setThumbnail()
	{
		// Reuses the existing thumbnail view at index 1 when there is one; otherwise it adds a new
		// one. The background swap and the repositioning run even when no bitmap is returned.
		Bitmap bmp = SystemOperations.getThumbnail( getContext() );
		if ( bmp != null )
		{
			ViewGroup parent = (ViewGroup) m_btn_main;
			if ( ( parent.getChildCount() > 1 ) && ( parent.getChildAt( 1 ) != null ) )
			{
				( (ImageView) parent.getChildAt( 1 ) ).setImageBitmap( bmp );
			}
			else
			{
				createRoundedImageView( getContext(), parent, bmp );
			}
		}
		m_btn_main.setBackgroundResource( R.drawable.button_first_screen_continue_quick_bmp );
		m_btn_main_rounded_bg.setVisibility( VISIBLE );
		setChildsPos();
	}

	protected View createTextView( Context context, int text_res_id, float text_size, Typeface typeface, int color_res_id )
	{
		TextView txt = new TextView( context );

		txt.setLayoutParams( new LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
		txt.setTypeface( typeface );
		txt.setText( text_res_id );
		txt.setTextSize( TypedValue.COMPLEX_UNIT_SP, text_size );
		txt.setTextColor( context.getResources().getColorStateList( color_res_id ) );
		txt.setGravity( Gravity.RIGHT | Gravity.CENTER_VERTICAL );

		// Compares by reference, so lowercase is used only when Fonts.get returns the very same
		// Typeface object; a null typeface falls through to uppercase.
		if ( typeface == Fonts.get( context, "fonts/Baron-Neue.otf" ) )
		{
			Fonts.setLowercase( txt );
		}
		else
		{
			Fonts.setUppercase( txt );
		}

		// The empty listener makes the label clickable, so taps on it are consumed instead of
		// reaching the views beneath.
		txt.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{

			}
		} );

		return txt;
	}

	protected View createTextViewWrapper( Context context, int text_res_id, float text_size, Typeface typeface )
	{
		return createTextViewWrapper( context, text_res_id, text_size, typeface, R.color.button_fs_text_color );
	}

	@SuppressWarnings( "deprecation" )
	protected View createTextViewWrapper( Context context, int text_res_id, float text_size, Typeface typeface, int color_res_id )
	{
		FrameLayout txt_wrapper = new FrameLayout( context );
		txt_wrapper.setLayoutParams( new LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );

		TextView txt = new TextView( context );

		txt.setLayoutParams( new LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER ) );
		txt.setTypeface( typeface );
		txt.setText( text_res_id );
		txt.setTextSize( TypedValue.COMPLEX_UNIT_SP, text_size );
		txt.setTextColor( context.getResources().getColorStateList( color_res_id ) );
		txt.setGravity( Gravity.CENTER );

		if ( typeface == Fonts.get( context, "fonts/Baron-Neue.otf" ) )
		{
			Fonts.setLowercase( txt );
		}
		else
		{
			Fonts.setUppercase( txt );
		}

		txt_wrapper.addView( txt );
		txt_wrapper.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{

			}
		} );

		return txt_wrapper;
	}

	protected void setButtonPosLP( View v , int width, int height, int left_margin, int top_margin )
	{
		// Inside this FrameLayout subclass, LayoutParams means FrameLayout.LayoutParams, so this
		// behaves the same as setButtonPosFLP.
		LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
		lp.width = width;
		lp.height = height;
		lp.leftMargin = left_margin;
		lp.topMargin = top_margin;
		v.setLayoutParams( lp );
	}

	protected void setButtonPosFLP( View v , int width, int height, int left_margin, int top_margin )
	{
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
		lp.width = width;
		lp.height = height;
		lp.leftMargin = left_margin;
		lp.topMargin = top_margin;
		v.setLayoutParams( lp );
	}

	protected void setButtonPosLLP( View v , int width, int height, int left_margin, int top_margin )
	{
		// Only valid for views whose parent is a LinearLayout; any other params type throws
		// ClassCastException.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
		lp.width = width;
		lp.height = height;
		lp.leftMargin = left_margin;
		lp.topMargin = top_margin;
		v.setLayoutParams( lp );
	}

	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom )
	{
		super.onLayout( changed, left, top, right, bottom );

		// Preview values for the layout editor: an 80dp button placed at 120dp, 200dp.
		if ( isInEditMode() )
		{
			setMainButtonSize( (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics() ), (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics() ) );
			setMainButtonPos( (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics() ), (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics() ) );
		}

		// setChildsPos changes layout params, which requests another layout; the lock stops every
		// later pass from re-applying them.
		if ( !m_lock )
		{
			setChildsPos();
			m_lock = true;
		}
	}

	/**
	 * Example with width and height 100, left 50, top 200: container width 300, main at x 150,
	 * settings (50 wide) at x 250 just right of the main button, panel container at x -50 so its
	 * right edge (250) lines up with the main button's right edge.
	 */
	public void setChildsPos()
	{
		m_s_width = m_width / 2;
		m_s_height = m_height;

		setButtonPosLP( m_btn_main, m_width, m_height, m_left + m_container_width / 3, m_top );
		setButtonPosLP( m_btn_settings, m_s_width, m_s_height, m_left + (int) ( (float) m_container_width / 1.5f ), m_top );
		setButtonPosLP( m_btn_main_rounded_bg, m_width, m_height, m_left + m_container_width / 3, m_top );

		setButtonPosFLP( m_btn_continue, m_width, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0 );
		setButtonPosFLP( m_btn_clear, m_width, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0 );

		// The panel is two and a half button heights tall and starts half a height down, so in the
		// example the rows begin at y 300, right under the main button.
		setButtonPosLP( m_expandable, m_container_width, m_height * 2 + m_height / 2, 0, m_height / 2 );
		setButtonPosLP( m_container, m_container_width, m_height * 2 + m_height / 2, m_left - m_width, m_top + m_height / 2 );

		// Before the first measure getMeasuredHeight is 0 and the caption sits directly under the
		// button; the caption is 1.5 widths wide and shifted left by a quarter width so it centers
		// under the main button (x 125 to 275, center 200).
		final int caption_offset = (int) ( (float) m_caption.getMeasuredHeight() * 0.8f );
		setButtonPosLP( m_caption, m_width + m_s_width, ViewGroup.LayoutParams.WRAP_CONTENT, m_left + m_container_width / 3 - m_s_width / 2, m_top + m_height + caption_offset );
	}

	/**
	 * Call before setChildsPos runs, since setChildsPos reads these values.
	 */
	public void setMainButtonSize( int width, int height )
	{
		m_width = width;
		m_height = height;
		m_container_width = m_width * 3;
	}

	public void setMainButtonPos( int left, int top )
	{
		m_left = left;
		m_top = top;
	}

	@Override
	public void setOnClickListener( OnClickListener listener )
	{
		m_click_listener = listener;
	}

	@Override
	public void onClick( View v )
	{
		if ( v.getId() == R.id.btnSettings )
		{
			expandOrCollapse();
		}
		else
		{
			// The main button is not clickable while expanded, so in that state only the row
			// buttons and the background reach this branch.
			if ( m_expanded )
			{
				collapse();
			}

			if ( m_click_listener != null )
			{
				m_click_listener.onClick( v );
			}
		}
	}

	private void expandOrCollapse()
	{
		if ( !m_expanded )
		{
			expand();
		}
		else
		{
			collapse();
		}
	}

	private void expand()
	{
		m_expandable.setVisibility( VISIBLE );

		Animation anim;
		// Starting one panel height above its resting place makes the panel slide down into view;
		// fillAfter keeps the end position.
		anim = new TranslateAnimation( 0, 0, -m_expandable.getHeight(), 0 );

		anim.setDuration( ANIM_DURATION );
		anim.setFillAfter( true );
		anim.setAnimationListener( new AnimationEndListener()
		{
			@Override
			public void complete()
			{
				showCaptions();
			}
		} );
		m_expandable.startAnimation( anim );
		// The expanded flag is set at once, not when the slide ends.
		m_expanded = true;

		updateBG( true );
		// The caption under the main button fades out with no delay while the panel slides in.
		captionAnimation( false, 0 );
		m_btn_main.setSelected( true );
		m_btn_main.setClickable( false );
	}

	private void collapse()
	{
		// The labels slide out first; only when that ends does the panel slide up and the flag
		// reset. The main button becomes clickable again at once.
		hideCaptions( new AnimationEndListener()
		{
			@Override
			public void complete()
			{
				Animation anim;
				// fillAfter keeps the panel shifted up by its own height while it stays VISIBLE.
				anim = new TranslateAnimation( 0, 0, 0, -m_expandable.getHeight() );

				anim.setDuration( ANIM_DURATION );
				anim.setFillAfter( true );
				m_expandable.startAnimation( anim );
				m_expanded = false;

				// With a 100 ms start offset and a 200 ms slide, the caption starts fading back in
				// halfway through the panel's upward slide.
				captionAnimation( true, SHORT_ANIM_DURATION );
			}
		} );

		m_btn_main.setSelected( false );
		m_btn_main.setClickable( true );
	}

	private void captionAnimation( boolean set_visible, int delay )
	{
		Animation anim = AnimationUtils.loadAnimation( getContext(), set_visible ? R.anim.fade_in : R.anim.fade_out );
		anim.setDuration( SHORT_ANIM_DURATION );
		anim.setFillAfter( true );
		anim.setStartOffset( delay );
		m_caption.startAnimation( anim );
	}

	private void showCaptions()
	{
		m_txt_continue.startAnimation( getCaptionAnimation( true ) );
		m_txt_clear.startAnimation( getCaptionAnimation( true ) );
	}

	private Animation getCaptionAnimation( boolean show_captions )
	{
		return getCaptionAnimation( show_captions, null );
	}

	private Animation getCaptionAnimation( boolean show_captions, AnimationEndListener listener )
	{
		// The duration in the animation resource is replaced by the 100 ms short duration.
		Animation anim = AnimationUtils.loadAnimation( getContext(), show_captions ? R.anim.show_right : R.anim.hide_right );
		anim.setDuration( SHORT_ANIM_DURATION );
		anim.setFillAfter( true );
		if ( listener != null )
		{
			anim.setAnimationListener( listener );
		}
		return anim;
	}

	private void hideCaptions( AnimationEndListener listener )
	{
		// the listener goes to the wider caption, whose animation is the one that ends last
		final boolean first = ( m_txt_continue.getWidth() > m_txt_clear.getWidth() );
		Animation anim_continue = getCaptionAnimation( false, first ? listener : null );
		Animation anim_clear = getCaptionAnimation( false, !first ? listener : null );

		m_txt_continue.startAnimation( anim_continue );
		m_txt_clear.startAnimation( anim_clear );

		// The background fade starts along with the label slide-out, not after it.
		updateBG( false );
	}

	private void updateBG( boolean set_visible )
	{
		Animation anim;
		if ( set_visible )
		{
			anim = AnimationUtils.loadAnimation( getContext(), R.anim.fade_in );
		}
		else
		{
			anim = AnimationUtils.loadAnimation( getContext(), R.anim.fade_out );
		}
		anim.setDuration( SHORT_ANIM_DURATION );
		anim.setFillAfter( true );
		if ( !set_visible )
		{
			anim.setAnimationListener( new AnimationEndListener()
			{
				@Override
				public void complete()
				{
					// Clickability is dropped only after the fade-out, so taps during the fade
					// still reach onClick.
					m_background.setClickable( false );
				}
			} );
		}
		else
		{
			// Made clickable before the fade-in starts, so a tap outside the panel collapses it at
			// once.
			m_background.setClickable( true );
		}
		m_background.startAnimation( anim );
	}

	public void updatePosition()
	{
		// Only re-arms the layout step; positions change on the next onLayout, which needs a
		// layout pass.
		m_lock = false;
	}

	/**
	 * A FrameLayout that reports each drawable-state change with its current pressed flag; changes
	 * to selected or focused state also trigger a report.
	 */
	private final static class FirstScreenButton extends FrameLayout
	{
		public interface OnDrawableStateChangedListener
		{
			void OnDrawableStateChanged( View view, boolean isPressed );
		}

		private OnDrawableStateChangedListener m_listener;

		public FirstScreenButton( Context context, AttributeSet attrs, int defStyle )
		{
			super( context, attrs, defStyle );
		}

		public FirstScreenButton( Context context, AttributeSet attrs )
		{
			super( context, attrs );
		}

		public FirstScreenButton( Context context )
		{
			super( context );
		}

		@Override
		protected void drawableStateChanged()
		{
			super.drawableStateChanged();

			if ( m_listener != null )
			{
				m_listener.OnDrawableStateChanged( this, isPressed() );
			}
		}

		public void setOnDrawableStateChangedListener( OnDrawableStateChangedListener listener )
		{
			m_listener = listener;
		}
	}
}
