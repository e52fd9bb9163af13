/*
 * Shows tip bubbles over a root view, tracks which are on screen, removes them, and records in
 * shared preferences which tips the user has already seen. A caller passes a Hint to showHint.
 * showHint may first check the seen flag, then builds a view through createHintView, where
 * handleGeneralHints sets size, color, arrow and placement. attachHint then puts that view into a
 * full-screen overlay that is added to the root only when needed. Two maps, hash to view and view
 * to hash, are kept in step so that hideHint, a touch on the overlay, or recreateHints can find
 * and remove views. removeView takes the overlay off the root once it holds no hints.
 */
package com.sydetro.touchretouch4.help;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.MainActivity;

import java.util.HashMap;
import java.util.Locale;

public abstract class ToolHints {

	public static final int KAdjustFilter = 0;
	public static final int KAdjustFilterWithThisMenu = 0;
	public static final int KAdjustFrame = 0;
	public static final int KAdjustFrameWithThisMenu = 0;
	public static final int KAdjustTexture = 0;
	public static final int KAdjustTextureWithThisMenu = 0;
	public static final int KAdjustTheGradientWidth = 0;
	public static final int KMarkColorsToApply = 0;
	public static final int KSelectMode = 0;
	public static final int KSmartApplicationMode = 0;
	public static final int KUseMaskOrGradient = 0;
	public static final int KWithoutFilter = 0;
	public static final int KWithoutFrame = 0;
	public static final int KWithoutTexture = 0;
	public static final int KZoomByDoubleTap = 0;
	
	/**
	 * Name of the preferences file shared by every subclass; it holds the seen flags of hints
	 * listed in GeneralHints, while all other flags go to m_prefs.
	 */
	private final String KGeneralPrefs = "ToolHintsPrefs"; 

	protected final int KOrientationPortrait = 0; 
	protected final int KOrientationLandscape = 1; 
	
	/**
	 * Pixel offsets for hints placed at the left menu, fixed once in the constructor from device
	 * type and hasPartialApply, and read by handleGeneralHints.
	 */
	protected final int KLeftMenuHintX;
	protected final int KLeftMenuHintY;

	static public enum BubbleSize {Big, Medium, Small};	
	static public enum BubbleColor {Red, Blue};
	static public enum ArrowDirection {LeftTop,  LeftBottom,   RightTop,  RightBottom,  None};
	

	/**
	 * Named after the runtime class, so each subclass keeps its own seen flags apart from the
	 * other subclasses.
	 */
	private SharedPreferences m_prefs;
	private SharedPreferences m_general_prefs;

	private ViewGroup m_root;
	private ViewGroup m_hint_layout;
	
	/**
	 * These two maps mirror each other: one finds a view by hint hash, the other finds the hash of
	 * a view. removeView updates both so they never disagree.
	 */
	private HashMap<Integer, View> m_visible_hash_view_map;
	private HashMap<View, Integer> m_visible_view_hash_map;	

	private Animation m_animation_in;
	private Animation m_animation_out;
	
	/**
	 * Set while a hide-all is pending, so repeated touches do not schedule more removals; it is
	 * cleared only when removal has actually run.
	 */
	private volatile boolean m_hide_hints_called;

	abstract public boolean needToUpdateOnOrientationChange();
	abstract public boolean hasPartialApply();


	@SuppressLint("UseSparseArrays")
	public ToolHints(Context c, ViewGroup root, Animation in, Animation out, boolean show_disable_btn) {
		final String name = getClass().getName();
		m_prefs = c.getSharedPreferences(name, Context.MODE_PRIVATE);
		m_general_prefs = c.getSharedPreferences(KGeneralPrefs, Context.MODE_PRIVATE);

		m_root = root;
		// The overlay is only built here; attachHint adds it to the root on first use.
		m_hint_layout = createHintLayout(c, show_disable_btn);
		m_visible_hash_view_map = new HashMap<Integer, View>();
		m_visible_view_hash_map = new HashMap<View, Integer>();

		m_animation_in = in;
		m_animation_out = out;
		
		// m_root must already be assigned here because isTablet and dpToPx both read it. Example:
		// on a tablet with partial apply at density 2.0, dpToPx(190) gives 380 px for both X and
		// Y.
		if (isTablet()){
			// hasPartialApply is a subclass override called from this constructor, before the
			// subclass constructor body runs, so its answer must not rely on subclass fields.
			if (hasPartialApply()){
				KLeftMenuHintX = dpToPx(190);
				KLeftMenuHintY = KLeftMenuHintX;
			}
			else{
				KLeftMenuHintX = dpToPx(190);
				KLeftMenuHintY = dpToPx(170);
			}
		}
		else{
			if (hasPartialApply()){
				KLeftMenuHintX = dpToPx(120);
				KLeftMenuHintY = KLeftMenuHintX;
			}
			else{
				KLeftMenuHintX = dpToPx(110);
				KLeftMenuHintY = KLeftMenuHintX;
			}
		}
	}

	/**
	 * Without animations, hints appear at once and hideAllHints posts its removal instead of
	 * animating.
	 */
	public ToolHints(Context c, ViewGroup root, boolean show_disable_btn) {
		this(c, root, null, null, show_disable_btn);
	}

	protected final boolean isTablet(){
		return Device.getType(m_root.getContext()) == Device.TABLET;
	}

	protected final boolean isSmallTablet(){
		// Phones always count as not a small tablet; only tablets are checked further.
		return isTablet() ? MainActivity.isThisASmallTablet(m_root.getContext()) : false;
	}

	protected final int getOrientation(){
		DisplayMetrics metrics = m_root.getContext().getResources().getDisplayMetrics();
		// Landscape only when width strictly exceeds height; a square display counts as portrait.
		return (metrics.widthPixels > metrics.heightPixels) ? KOrientationLandscape : KOrientationPortrait;   		
	}
	
	private ViewGroup createHintLayout(Context c, boolean show_disable_btn) {
		FrameLayout layout = new FrameLayout(c);
		layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// The overlay fills its parent and returns true for every touch, so touches inside it are
		// consumed and any touch starts hiding all hints.
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideAllHints();				
				return true;
			}
		});

		return layout;
	}

	protected final SharedPreferences getPreferences() {
		return m_prefs;
	}

	protected final ViewGroup getRoot() {
		return m_root;
	}

	protected final void attachHint(Hint hint, View v) {
		// Only when no view is stored for this hash yet is the view stored, added to the layout,
		// animated and marked as seen. A repeat show of the same hash skips all of that and keeps
		// the view already shown.
		if (!m_visible_hash_view_map.containsKey(hint.getHash())){
			m_visible_hash_view_map.put(hint.getHash(), v);
			m_visible_view_hash_map.put(v, hint.getHash());
			
			if (m_hint_layout.getParent() != m_root)
				m_root.addView(m_hint_layout);
			m_hint_layout.addView(v);
			v.requestLayout();
			v.invalidate();
			if (m_animation_in != null)
				v.startAnimation(m_animation_in);
			markHintAsSeen(hint);
		}		
	}
	
	/**
	 * Hints whose ids appear here store their seen flag in the shared file rather than the
	 * per-subclass one.
	 */
	private final static int[] GeneralHints = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	private static boolean isGeneralHint(Hint hint){
		// hint.match has a side effect: a matching call latches the hint's handled flag. Checking
		// membership here can therefore leave the hint marked handled.
		int count = GeneralHints.length;
		for (int i = 0; i < count; ++i)
			if (hint.match(GeneralHints[i]))	
				return true;
		return false;
	}
	
	private void markHintAsSeen(Hint hint) {
		SharedPreferences.Editor editor = isGeneralHint(hint) ? m_general_prefs.edit() : m_prefs.edit();
		// The key is the hash in hexadecimal; for example, hash 255 is stored under "ff". commit
		// writes synchronously on the calling thread, and its result is not checked.
		editor.putBoolean(Integer.toHexString(hint.getHash()), true);
		editor.commit();
	}

	/**
	 * Unknown keys default to false, so a hint never recorded counts as unseen.
	 */
	private boolean hasBeenSeen(Hint hint) {
		boolean result = false;
		final int hash = hint.getHash();
		if (isGeneralHint(hint)){
			// a hint of a group counts as seen once any hint of that group has been seen
			if ((hash == 0) || 
					(hash == 0) ||
					(hash == 0)){
				if (m_general_prefs.getBoolean(Integer.toHexString(0), false) || 
						m_general_prefs.getBoolean(Integer.toHexString(0), false)||
						m_general_prefs.getBoolean(Integer.toHexString(0), false))
					result = true;
			}
			else if ((hash == 0) ||
					(hash == 0) || 
					(hash == 0)){
				if (m_general_prefs.getBoolean(Integer.toHexString(0), false) || 
						m_general_prefs.getBoolean(Integer.toHexString(0), false)||
						m_general_prefs.getBoolean(Integer.toHexString(0), false))
					result = true;
			}
			else if ((hash == 0) ||
					(hash == 0) ||
					(hash == 0)){
				if (m_general_prefs.getBoolean(Integer.toHexString(0), false) ||
						m_general_prefs.getBoolean(Integer.toHexString(0), false) ||
						m_general_prefs.getBoolean(Integer.toHexString(0), false))
					result = true;
			}
			else
				result = m_general_prefs.getBoolean(Integer.toHexString(hash), false);
		}
		else
			result = m_prefs.getBoolean(Integer.toHexString(hash), false);
		return result;
	}

    /**
     * Does nothing when no view is visible for this hash. The out animation is one shared object,
     * and setAnimationListener keeps a single listener, set here just before starting. The view
     * leaves the layout and both maps only when that animation ends.
     */
    final protected void detachHint(final Integer hint_hash) {
        final View v = m_visible_hash_view_map.get(hint_hash);
        if (v != null) {
            if (m_animation_out != null) {
                m_animation_out.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        removeView(v);
                    }
                });
                v.startAnimation(m_animation_out);
            } else
                removeView(v);
        }
    }

	/**
	 * After the last child goes, the overlay is detached from the root; attachHint's parent check
	 * then re-adds it for the next hint.
	 */
	final private void removeView(View v){
		m_hint_layout.removeView(v);
		final Integer hint_hash = m_visible_view_hash_map.get(v);
		m_visible_view_hash_map.remove(v);
		m_visible_hash_view_map.remove(hint_hash);
		if (m_hint_layout.getChildCount() < 1)
			m_root.removeView(m_hint_layout);
	}
	
	public final void hideHint(final Hint hint) {
        detachHint(hint.getHash());
    }

    /**
     * Synchronized together with the volatile flag, so only the first call starts a hide. With an
     * out animation the whole overlay animates, and removeAllHints runs at its end. Without one,
     * removal is posted to the overlay's message queue and runs on a later pass of the UI thread,
     * not inside the current call such as the touch handler.
     */
    public final synchronized void hideAllHints() {
        if (!m_hide_hints_called) {
            m_hide_hints_called = true;
            if (m_animation_out != null) {
                m_animation_out.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        removeAllHints();
                        m_hide_hints_called = false;
                    }
                });
                m_hint_layout.startAnimation(m_animation_out);
            } else {
                m_hint_layout.post(new Runnable() {
                    @Override
                    public void run() {
                        removeAllHints();
                        m_hide_hints_called = false;
                    }
                });
            }
        }
    }

	public void recreateHints() {
        // The Hint objects are recovered from the view tags that createHintView sets. Every map
        // value is a View, so every slot of the array gets filled.
        Object[] hint_views = m_visible_hash_view_map.values().toArray();
        int hints_count = hint_views.length;
        Hint[] hints = new Hint[hints_count];
        int i = 0;
        for (Object view : hint_views) {
            if (view instanceof View)
                hints[i++] = ((Hint)((View)view).getTag());
        }

        Animation in = m_animation_in;
        Animation out = m_animation_out;

        // Clearing the animations makes the re-shown views appear without an in animation; the
        // saved ones are restored at the end.
        m_animation_in = null;
        m_animation_out = null;
        removeAllHints();
        // Each hint goes through showHint again without the seen check, so handleGeneralHints
        // recomputes placement for the current orientation and device. HashMap value order is
        // unspecified, so the stacking order may differ from before.
        for(i = 0; i < hints_count; i++)
            showHint(hints[i]);

        m_hint_layout.requestLayout();
        m_hint_layout.invalidate();

        m_animation_in = in;
        m_animation_out = out;

	}

	private void removeAllHints() {
        // The values are copied to an array first because removeView changes the map; iterating
        // the live values view while it is changed would throw ConcurrentModificationException.
        Object[] hints = m_visible_hash_view_map.values().toArray();
        for (Object hint : hints) {
            if (hint instanceof View)
                removeView((View)hint);
        }
    }

	public final boolean showHint(Hint hint) { return showHint(hint, false); }

	public final boolean showHint(Hint hint, boolean check_if_it_has_been_seen) {	return showHint(hint, check_if_it_has_been_seen, true); 	}


	/**
	 * Returns false only when createHintView yields no view. A hint skipped because need_to_show
	 * is false, or because it was already seen, still returns true. For example, showHint(h, true)
	 * for a seen h builds nothing and returns true.
	 */
	public final boolean showHint(Hint hint, boolean check_if_it_has_been_seen, boolean need_to_show) {
		boolean result = true;
		if (need_to_show && (!check_if_it_has_been_seen || !hasBeenSeen(hint))) {			
			View v = createHintView(hint);
			if (v != null) 
				attachHint(hint, v);
			else
				result = false;
		}
		return result;
	}

	public final synchronized boolean areHintsVisible(){
		// Views still playing their out animation count as visible, because they leave the map
		// only when the animation ends.
		return !m_visible_hash_view_map.isEmpty(); 
	}
		
	/**
	 * Carries a hint's text ids, optional image and the layout fields that handleGeneralHints or a
	 * subclass fills in before the view is built.
	 */
	public static class Hint {
		/**
		 * image_id -1 means no image; createBubble adds an image only when image_id is positive.
		 */
		public Hint(int id, int img) { string_id = new int[1]; string_id[0] = id; image_id = img; handled = false; }
		public Hint(int[] ids) {string_id = ids; image_id = -1; handled = false;}
		public Hint(int id) {this(id, -1);	}

		private final int[] string_id;	
		public final int image_id; 
		
		public BubbleColor bubble_color = BubbleColor.Red; 
		public BubbleSize bubble_size = BubbleSize.Big; 
		/**
		 * Texts are joined with a blank line between them. There must be at least one id, or the
		 * index 0 read throws. Each resource must resolve to a String for the cast to succeed.
		 */
		public String getText(Resources res) {
			String result = null; 
			final int count = string_id.length;
			result = (String)res.getText(string_id[0]);
			for (int i = 1; i < count; ++i){
				if (result != null)
					result = result + "\n\n" + (String) res.getText(string_id[i]);
			}
			return result;
		}
		/**
		 * One id gives that id; several give their int sum, so {5, 7} gives 12. Different sets
		 * with equal sums share a hash, and therefore share a seen flag, a map slot and a view id.
		 */
		public Integer getHash() {
			int result = 0;
			final int count = string_id.length;
			if (count == 1)
				result = string_id[0];
			else
				for (int i = 0; i < count; ++i)
					result += string_id[i];
			return result;
		}
		ArrowDirection arrow_direction = ArrowDirection.LeftTop; 
		
		int margin_left, margin_right, margin_top, margin_bottom;	
		int gravity;
		int text_vertical_offset;	

		/**
		 * The first true comparison latches handled, and it is never cleared afterward. Later
		 * calls still return plain equality, so in an if/else-if chain handled records that some
		 * branch matched.
		 */
		public boolean match(int res_id) {
			if (handled)
				return getHash() == res_id;
			else{
				handled = (getHash() == res_id);		
				return handled;					
			}
		}
		
		public boolean isHandled(){ return handled;	}
		
		private boolean handled;
		
		/**
		 * Clears placement and the arrow only; bubble size, color and text_vertical_offset keep
		 * their values.
		 */
		protected void resetPosition(){
			gravity = 0;
			margin_bottom = 0;
			margin_top = 0;
			margin_right = 0;
			margin_left = 0;
			arrow_direction = ArrowDirection.None;			
		}
	}	
	
	protected final Point getDrawableResourceSize(int resource_id){
		Resources res = m_root.getResources();
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Only the bounds are decoded, so no bitmap is allocated; the size reflects the resource's
		// density scaling, and a failed decode leaves the outputs negative.
		opt.inJustDecodeBounds = true;
		
		BitmapFactory.decodeResource(res, resource_id, opt);		
		int w = opt.outWidth;
		int h = opt.outHeight;
		return new Point(w, h);		
	}	
	

	/**
	 * The first branch whose match succeeds sets the look and place of the hint. When none
	 * matches, handled stays as it was, and createHintView then returns null for an unhandled
	 * hint.
	 */
	private void handleGeneralHints(Hint hint) {
		if (hint.match(0)){
			hint.bubble_size = BubbleSize.Big;				
			hint.bubble_color = BubbleColor.Blue;
			hint.arrow_direction = ArrowDirection.None;
			hint.gravity = Gravity.CENTER;
		}
		else if (hint.match(0) && hint.image_id > 0){
			hint.bubble_size = BubbleSize.Big;
			hint.bubble_color = BubbleColor.Blue;
			hint.arrow_direction = ArrowDirection.None;
			hint.gravity = Gravity.CENTER;				
		}
		else if (hint.match(0) || hint.match(0) || hint.match(0)){
			hint.bubble_size = BubbleSize.Big;
			hint.bubble_color = BubbleColor.Red;				
			hint.arrow_direction = ArrowDirection.RightTop;
			hint.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			if (isTablet()){
				hint.margin_right = dpToPx(90);
				hint.margin_top = dpToPx(25);
				if (isSmallTablet())
					hint.margin_top += dpToPx(25);
			}
			else{
				hint.margin_right = dpToPx(60);
				hint.margin_top = dpToPx(35);
			}
			Context c = m_root.getContext();
			Configuration config = c.getResources().getConfiguration();
			Locale locale = config.locale;
			// For German text, the offset becomes a 10 dp bottom margin on the text in
			// createBubbleText.
			if (locale.getLanguage().equalsIgnoreCase(Locale.GERMAN.getLanguage()))
				hint.text_vertical_offset = 10;
		}
		else if (hint.match(0)){
			hint.bubble_size = BubbleSize.Big;
			hint.bubble_color = BubbleColor.Red;
			if (isTablet()){
				hint.arrow_direction = ArrowDirection.LeftBottom;
				hint.margin_left = KLeftMenuHintX;
				hint.margin_bottom = KLeftMenuHintY;
				hint.gravity = Gravity.LEFT | Gravity.BOTTOM;
			}
			else{
				hint.arrow_direction = ArrowDirection.None;
				hint.gravity = Gravity.CENTER;
			}
		}
		else if (hint.match(0) || hint.match(0) || hint.match(0)){
			// Resets margins possibly left over from an earlier show of the same Hint object, such
			// as when recreateHints re-shows it after rotation, before assigning new ones.
			hint.resetPosition();
			hint.bubble_size = BubbleSize.Medium;
			hint.bubble_color = BubbleColor.Blue;				
			hint.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			// Small tablets in portrait point left-bottom with 20 dp right and 220 dp bottom
			// margins; every other case points right-bottom with 240 dp for both.
			if ((isSmallTablet() && getOrientation() == KOrientationPortrait)){
				hint.arrow_direction = ArrowDirection.LeftBottom;
				hint.margin_right = dpToPx(20);
				hint.margin_bottom = dpToPx(220);
			}
			else{
				hint.arrow_direction = ArrowDirection.RightBottom;
				hint.margin_right = dpToPx(240);
				hint.margin_bottom = dpToPx(240);
			}
		}
		else if (hint.match(0) || hint.match(0) || hint.match(0)){
			hint.bubble_size = BubbleSize.Medium;
	if (isTablet()){
			hint.bubble_color = BubbleColor.Red;				
			hint.arrow_direction = ArrowDirection.LeftBottom;
			hint.gravity = Gravity.LEFT | Gravity.BOTTOM;
			hint.margin_left = dpToPx(80);
			hint.margin_bottom = dpToPx(60);
	}
	else{
		hint.bubble_color = BubbleColor.Red;				
		hint.arrow_direction = ArrowDirection.LeftBottom;
		hint.gravity = Gravity.LEFT | Gravity.BOTTOM;
		hint.margin_left = dpToPx(50);
		hint.margin_bottom = dpToPx(30);

	}
		}
		else if (hint.match(0) || hint.match(0) || hint.match(0)){
			if (isTablet()){
				hint.bubble_size = BubbleSize.Big;
			}
			else	{
				hint.bubble_size = BubbleSize.Small;
			}
			hint.bubble_color = BubbleColor.Red;				
			hint.arrow_direction = ArrowDirection.LeftBottom;
			hint.gravity = Gravity.LEFT | Gravity.BOTTOM;
			if (isTablet()){
				// Example: a tablet without partial apply has X=190 dp and Y=170 dp, giving
				// margin_left 215 dp and margin_bottom 150 dp.
				hint.margin_left = KLeftMenuHintX + dpToPx(25);
				hint.margin_bottom = KLeftMenuHintY - dpToPx(20);
			}
			else{
				hint.margin_left = KLeftMenuHintX + dpToPx(15);
				hint.margin_bottom = KLeftMenuHintY - dpToPx(40);
			}
		}
	}

	/**
	 * Protected so that subclasses can override it. The tag is set to the hint so that
	 * recreateHints can rebuild the view later.
	 */
	protected View createHintView(Hint hint) {
		handleGeneralHints(hint);	
	
		FrameLayout hint_view = null;
		
		if (!hint.isHandled())
			return null;

		Context c = m_root.getContext();
		hint_view = new FrameLayout(c);
		
		Point bubble_sz = new Point();
		Point arrow_sz = new Point();

		// createBubble and createArrow write their pixel sizes into these Points, and
		// createHintViewLayoutParams reads both, so both calls must come first. arrow_sz stays 0,0
		// when there is no arrow, and that case ignores it.
		hint_view.addView(createBubble(hint, bubble_sz));
		if (hint.arrow_direction != ArrowDirection.None)
			hint_view.addView(createArrow(hint, arrow_sz));
			
		hint_view.setLayoutParams(createHintViewLayoutParams(hint, bubble_sz, arrow_sz));	  
		hint_view.setTag(hint);

		return hint_view;
	}

	private FrameLayout.LayoutParams createHintViewLayoutParams(Hint hint, Point bubble_size, Point arrow_size){
		FrameLayout.LayoutParams result = null;
		switch (hint.arrow_direction){
			case LeftTop:
			case LeftBottom:
			case RightTop:
			case RightBottom:{
				// Example at density 2 with a 400x300 px bubble and a 60x40 px arrow: width is
				// 200+60-13=247 and height is 300+40-40=300, or 280 on tablets. The switch covers
				// every enum value, so result is never null.
				result = new FrameLayout.LayoutParams(bubble_size.x / 2 + arrow_size.x - dpToPx(6.5f), bubble_size.y + arrow_size.y - dpToPx(20));
				if (isTablet())
					result.height -=  dpToPx(10);
		}
		break;
		case None:
		result = new FrameLayout.LayoutParams(bubble_size.x, bubble_size.y);
		break;
		}

		result.leftMargin = hint.margin_left;
		result.rightMargin = hint.margin_right;
		result.topMargin = hint.margin_top;
		result.bottomMargin = hint.margin_bottom;
		result.gravity = hint.gravity;
		return result;
	}

/**
 * Puts the arrow in the corner named by its direction, with no gravity set for None. The size is
 * half the decoded size times density; for example, 81x60 at density 2 gives 40*2 by 30*2, that is
 * 80x60, since the halving truncates first.
 */
private View createArrow(Hint hint, Point sz) {
	Context c = m_root.getContext();
	ImageView arrow = new ImageView(c);
	FrameLayout.LayoutParams arrow_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	int res_id = 0;
	switch (hint.arrow_direction){
		case LeftTop:{
			arrow_params.gravity = Gravity.TOP | Gravity.LEFT;
		}
		break;
		case LeftBottom:{
			arrow_params.gravity = Gravity.BOTTOM | Gravity.LEFT;
		}
		break;
		case RightTop:{
			arrow_params.gravity = Gravity.TOP | Gravity.RIGHT;
		}
		break;
		case RightBottom:{
			arrow_params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		}
		break;
	}

	arrow.setImageResource(res_id);		
	Point pt = getDrawableResourceSize(res_id);			
	float density = c.getResources().getDisplayMetrics().density;	
	sz.x = (int) ((pt.x / 2) * density); 
	sz.y = (int) ((pt.y / 2) * density);		

	arrow.setLayoutParams(arrow_params);
    return arrow;
}

/**
 * The bubble goes in the corner opposite the arrow; for example, a LeftTop arrow puts the bubble
 * bottom-right. sz uses the same half-size-times-density rule as createArrow.
 */
private View createBubble(Hint hint, Point sz) {
	Context c = m_root.getContext();
	FrameLayout bubble = new FrameLayout(c);

		int res_id = getBubbleBgResource(hint);	
		Point pt = getDrawableResourceSize(res_id);
		float density = c.getResources().getDisplayMetrics().density;	
		sz.x = (int) ((pt.x / 2) * density);
		sz.y = (int) ((pt.y / 2) * density);
		 
		bubble.setBackgroundResource(res_id);

		FrameLayout.LayoutParams bubble_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);		
		switch (hint.arrow_direction){
			case LeftTop:{
				bubble_params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			}
			break;
			case LeftBottom:{					
				bubble_params.gravity = Gravity.TOP | Gravity.RIGHT;
			}
			break;
			case RightTop:{
				bubble_params.gravity = Gravity.BOTTOM | Gravity.LEFT;
			}
			break;
			case RightBottom:{
				bubble_params.gravity = Gravity.TOP | Gravity.LEFT;
			}
			break;
		}

		// With an image, a vertical LinearLayout as wide as the bubble stacks the image above the
		// text; otherwise the text sits directly in the bubble.
		if (hint.image_id > 0){
			LinearLayout root = new LinearLayout(c);
			root.setOrientation(LinearLayout.VERTICAL); 			
			FrameLayout.LayoutParams layout_params = new FrameLayout.LayoutParams(sz.x, FrameLayout.LayoutParams.WRAP_CONTENT);
			layout_params.gravity = Gravity.CENTER;
			layout_params.bottomMargin = dpToPx(10);
			root.setLayoutParams(layout_params);
			root.addView(createBubbleImage(hint));
			root.addView(createBubbleText(hint, root, sz));
			bubble.addView(root);
		}
		else{			
			bubble.addView(createBubbleText(hint, bubble, sz));
		}

		// The view id is the hint hash, so hints that share a hash also share an id.
		bubble.setId(hint.getHash());
		bubble.setLayoutParams(bubble_params);
		return bubble;
}

	private int getBubbleBgResource(Hint hint) {
		return 0;
	}

	private View createBubbleImage(Hint hint) {
		ImageView image = new ImageView(m_root.getContext());		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);		
		params.gravity = Gravity.CENTER;
		params.bottomMargin = dpToPx(10);
		image.setLayoutParams(params);
		image.setImageResource(hint.image_id);
		return image;		
	}
	
	/**
	 * The parent must be a FrameLayout or a LinearLayout, because the layout params type is chosen
	 * to match it. The text is the bubble width minus 10 dp on each side, centered.
	 */
	private View createBubbleText(Hint hint, View parent, Point bubble_size) {
		Context c = m_root.getContext();
		TextView text = new TextView(c);
		ViewGroup.MarginLayoutParams text_params = null;
		int margins = dpToPx(10);
		
		if (parent instanceof FrameLayout){
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bubble_size.x - 2 * margins, FrameLayout.LayoutParams.WRAP_CONTENT);		
			params.gravity = Gravity.CENTER;			
			params.rightMargin = margins;
			params.leftMargin = margins;
			text_params = params;			
		}
		else if (parent instanceof LinearLayout){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bubble_size.x - 2 * margins, LinearLayout.LayoutParams.WRAP_CONTENT);		
			params.gravity = Gravity.CENTER;
			params.rightMargin = margins;
			params.leftMargin = margins;
			text_params = params;			
		}
		
		int offset = hint.text_vertical_offset;
		// A positive offset goes to the bottom margin and a negative one to the top margin; zero
		// leaves both margins untouched.
		if (offset > 0)
			text_params.bottomMargin = dpToPx(offset);
		else
			if (offset < 0)
				text_params.topMargin = dpToPx(offset);
		
		text.setLayoutParams(text_params);
		text.setGravity(Gravity.CENTER);
		Typeface tf = Fonts.get(c, "fonts/Roboto-Medium.ttf");
		text.setTypeface(tf);
		// Sized in dip, so the user's font scale setting does not change it: 14 on tablets, 12
		// otherwise.
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet() ? 14 : 12);
		text.setText(hint.getText(getRoot().getResources()));
		return text;
	}
	
	
	/**
	 * applyDimension multiplies by density, and the cast truncates; for example, 6.5 dp at density
	 * 1.5 gives 9.75, which becomes 9 px.
	 */
	protected final int dpToPx(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, m_root.getResources().getDisplayMetrics());
	}
}
