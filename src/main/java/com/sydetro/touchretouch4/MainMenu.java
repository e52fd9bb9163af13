/*
 * Runs the app's start menu inside a root view group that the owning activity supplies: the
 * constructor inflates the menu layout into it and wires its buttons, and the activity then drives
 * it with show/hide, progress, logo and continue-button calls. Showing the menu suspends the
 * activity's GL thread and, on non-tablets, locks portrait orientation. Hiding it resumes the GL
 * thread and releases the orientation to the user. One click handler serves every registered
 * button and debounces taps. The progress overlay is built lazily in a sibling view holder and
 * torn down again by hideProgress.
 */
package com.sydetro.touchretouch4;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.CustomViews.ButtonWithSettings;
import com.sydetro.touchretouch4.CustomViews.FirstScreenView;
import com.sydetro.touchretouch4.CustomViews.ProgressView;

public class MainMenu implements View.OnClickListener {

	private MainActivity m_context;
	private ViewGroup m_root;
	private FirstScreenView m_fs_view;
	/**
	 * Static, so it is shared by every MainMenu instance; each constructor call resets it to
	 * false.
	 */
	private static boolean m_longOperationStarted;
	private MenuState m_state;

	public MainMenu(MainActivity context, ViewGroup root) {
		m_context = context;
		m_root = root;
		m_longOperationStarted = false;
		inflate();
	}

	/**
	 * Calls removeAllViews first, so a second inflate replaces the old menu views instead of
	 * stacking a copy on top of them.
	 */
	private final void inflate() {
		m_root.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_main_menu_quick, m_root);

        // Tablets are left free to rotate; other device types are held in portrait only while
        // the menu is visible, otherwise the stored requested orientation is restored.
        if (Device.getType(m_context) != Device.TABLET && isVisible()){
            Device.setRequestedOrientation(m_context, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            Device.setRequestedOrientation(m_context, Device.m_requested_orientation);
        }

		init();
	}

	protected View findViewById(int id){
		return m_root.findViewById(id);
	}

	protected void init() {
		findViewById(R.id.btnImport).setOnClickListener(this);
        findViewById(R.id.btnFSCustom).setOnClickListener(this);
		findViewById(R.id.btnTutorials).setOnClickListener(this);
		findViewById(R.id.btnInfo).setOnClickListener(this);

		m_root.setOnClickListener(this);

		if (SystemOperations.sendingLogsEnabled()){
			findViewById(R.id.btnSendLogs).setOnClickListener(this);
		}

		m_fs_view = (FirstScreenView) findViewById(R.id.circleContainer);

		// With the key unset the default is true, so the welcome screen opens once the
		// first-screen button animation completes; nothing here writes this preference.
		if (Settings.getBooleanPreference(m_context, "need_show_welcome", true)){
			m_fs_view.setButtonsAnimationEndListener(new AnimationEndListener() {
				@Override
				public void complete() {
					showWelcome(false);
				}
			});
		}

		// The view holder lives in the root's parent, not in the menu itself, so it is looked up
		// through getParent(); showProgress looks it up the same way again.
		m_view_holder = ((ViewGroup) m_root.getParent()).findViewById(R.id.view_holder);
		m_progress_container = findViewById(R.id.viewToolProgressWrapper);
	}

	/**
	 * Keys each entry by view id, and MenuState throws on a repeated id, so each of these ids must
	 * be distinct and saved into a fresh MenuState.
	 */
	protected void saveState(MenuState state){
		state.saveViewState(findViewById(R.id.btnInfo));
		state.saveViewState(findViewById(R.id.btnImport));
		state.saveViewState(findViewById(R.id.btnContinue));
		state.saveViewState(findViewById(R.id.btnTutorials));
	}

	protected void restoreState(MenuState state){
		state.applyViewState(findViewById(R.id.btnInfo));
		state.applyViewState(findViewById(R.id.btnImport));
		state.applyViewState(findViewById(R.id.btnContinue));
		state.applyViewState(findViewById(R.id.btnTutorials));
	}

	/**
	 * Creates a new MenuState on every call, so saving repeatedly never trips the duplicate-id
	 * check.
	 */
	protected void onConfigurationGoingToChange(Configuration new_config){
		m_state = new MenuState();
		saveState(m_state);
	}

	/**
	 * Uses the state stored by onConfigurationGoingToChange, so that method must have run first or
	 * m_state is still null.
	 */
	protected void onConfigurationChanged(Configuration new_config) {
		restoreState(m_state);
	}

	/**
	 * The work is posted to the UI thread, so this can be called from any thread; the animation
	 * resource id is loaded only when the runnable executes.
	 */
	public void show(final int animation){
		m_context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
                Animation show_menu_anim = AnimationUtils.loadAnimation(m_context, animation);
				m_context.suspendGLThread();
                if (Device.getType(m_context) != Device.TABLET) {
                    Device.setRequestedOrientation(m_context, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
				m_root.setVisibility(View.VISIBLE);

				m_root.startAnimation(show_menu_anim);
			}
		});
	}

	public void hide(){
		hide(null);
	}

    public void hide(final int anim_id){
        hide(AnimationUtils.loadAnimation(m_context, anim_id));
    }

	/**
	 * Does nothing if the menu is already not visible, which also avoids resuming the GL thread
	 * twice; a null animation hides the menu with no transition.
	 */
	public void hide(final Animation animation){
		m_context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (m_root.getVisibility() == View.VISIBLE){

					Device.setRequestedOrientation(m_context, ActivityInfo.SCREEN_ORIENTATION_USER);
					m_context.runGLThread();
					if (animation != null) {
						// The animation is started before visibility changes to GONE, so the exit
						// transition still plays on the view as it disappears.
						m_root.startAnimation(animation);
					}
					m_root.setVisibility(View.GONE);
				}
			}
		});
	}

	public boolean isVisible(){
		return (m_root.getVisibility() == View.VISIBLE);
	}

	private long m_last_clicked_time;

	@Override
	public void onClick(View v) {
		// Debounces taps within 500 ms of the last accepted one, for example a tap at 10,300 ms
		// after one at 10,000 ms is dropped, while a tap at 10,600 ms is taken and becomes the new
		// reference time.
		if (Math.abs(m_last_clicked_time - SystemClock.uptimeMillis()) < 500){
			return;
		}else{
			// On tablets, ignore clicks while a popup panel is shown
			if (Device.getType(m_context) == Device.TABLET && isPopupPanelsAreVisible()) {
				// Returns before the timestamp update, so a tap blocked by a popup panel does not
				// restart the 500 ms window.
				return;
			}

			m_last_clicked_time = SystemClock.uptimeMillis();
		}

		int id = v.getId();
		if (id == R.id.btnContinue){
			// With no image loaded, the previous session is restored instead of switching to the
			// editor.
			if (!m_context.isImageLoaded()){
				m_context.restoreLastSession();
			}else{
                hide(R.anim.hide_main_menu);
				m_context.showEditor(R.anim.show_editor);
			}
		} else if (id == R.id.btnImport){
			// The progress layout and screen lock are turned on before the picker opens;
			// finishLongOperation undoes both.
			startLongOperation();
			m_context.runGLThread();
			m_context.openPictureFromLibrary();
		} else if (id == R.id.btnCamera){
			m_context.openPictureFromCamera();
		} else if (id == R.id.btnTutorials){
			showTutorials();
		} else if (id == R.id.btnInfo){
			showAboutUs();
		} else if (id == R.id.btnSendLogs){
			Intent intent = TouchRetouch4Social.sendLogsToDevelopers(m_context);
			if (intent != null){
				m_context.startActivity(intent);
			}
		}else if (id == R.id.btnClearCache){
			m_context.removeLastWork();
			hideContinueButton();
		}
	}

	public void hideContinueButton() {
		m_fs_view.hideContinueAndCacheButtons();
	}

	/**
	 * A popup panel counts as open whenever centerPanel has at least one child view.
	 */
	private boolean isPopupPanelsAreVisible() {
		return ((ViewGroup)findViewById(R.id.centerPanel)).getChildCount() > 0;
	}

	private void showAboutUs() {
		Intent about_us = new Intent(m_context, AboutUsActivity.class);
		m_context.startActivity(about_us);
	}

	/**
	 * Returns true only when a viewHeader exists under the menu root, after simulating a click on
	 * it; the caller can use false to fall back to its own handling.
	 */
	public boolean hideInfo(){
		View v = m_root.findViewById(R.id.viewHeader);
		if (v != null){
			v.performClick();
			return true;
		} else{
			return false;
		}

	}

	private void showTutorials() {
		Intent tutorials = new Intent(m_context, TutorialsActivity.class);
		m_context.startActivity(tutorials);
	}

	private void showWelcome(boolean show_top_panel) {
		Intent welcome = new Intent(m_context, WelcomeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("ShowTopPanel", show_top_panel);
		welcome.putExtras(bundle);
		m_context.startActivity(welcome);
	}

	public void startLongOperation(){
		// Posted to the root's message queue, so the flag, spinner and lock take effect only when
		// the runnable runs, not when this method returns.
		m_root.post(new Runnable() {

			@Override
			public void run() {
				m_longOperationStarted = true;
				findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);

				m_context.lockScreen();
			}
		});

	}

	public void finishLongOperation(){
		m_root.post(new Runnable() {

			@Override
			public void run() {
				m_longOperationStarted = false;
				findViewById(R.id.progressLayout).setVisibility(View.INVISIBLE);

				m_context.unlockScreen();
			}
		});
	}

	public void showContinueButton() {
		// When an image is already loaded, the intro animation is disabled before the continue
		// button appears.
		if (m_context.isImageLoaded()){
			m_fs_view.disableStartAnimation();
		}

		m_fs_view.showContinueButton();
	}

	public void playStartAnimation() {
		m_fs_view.playStartAnimation();
	}

    public void playProductLogoAnimation() {
        // Only fades the logo in from alpha 0 to 1 over 200 ms when it is not already visible; it
        // does not change visibility itself, which showProductLogo does.
        if (findViewById(R.id.productLogo).getVisibility() != View.VISIBLE) {
            Animation fade_in = new AlphaAnimation(0, 1);
            fade_in.setDuration(200);
            fade_in.setInterpolator(new DecelerateInterpolator());
            findViewById(R.id.productLogo).startAnimation(fade_in);
        }
    }

    public void showProductLogo() {
        findViewById(R.id.productLogo).setVisibility(View.VISIBLE);
    }

	public boolean isContinueButtonVisible() {
		return findViewById(R.id.btnContinue).getVisibility() == View.VISIBLE;
	}

	/**
	 * Starts the long-operation overlay only if none is active, so repeated back presses do not
	 * post repeated locks.
	 */
	public void onBackPressed() {
		if (!m_longOperationStarted){
			startLongOperation();
		}
	}

	private ViewGroup m_view_holder;
	private View m_progress_container;
	private ProgressView m_progress_view;

	public void showProgress(){
		m_context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The progress view is built once and reused; later calls only reset it until
				// hideProgress clears the fields, which makes the next call rebuild it.
				if (m_progress_view == null){
					m_view_holder = ((ViewGroup) m_root.getParent()).findViewById(R.id.view_holder);
					m_progress_container = createView(R.layout.view_tool_progress_quick);
					m_progress_container.setBackgroundColor(m_context.getResources().getColor(R.color.midnight_express));
					m_view_holder.addView(m_progress_container);

					// Cyrillic text uses a different font and letter case than other text.
					if (!Fonts.isCyrillic()) {
						Fonts.applyFontToViewHierarchy(m_view_holder,
								Fonts.get(m_view_holder.getContext(), "fonts/Baron-Neue.otf"), Fonts.TO_LOWERCASE);
					} else {
						Fonts.applyFontToViewHierarchy(m_view_holder,
								Fonts.get(m_view_holder.getContext(), "fonts/Roboto-Regular.ttf"), Fonts.TO_UPPERCASE);
					}

					m_progress_view = m_view_holder.findViewById(R.id.viewToolProgress);
				}

				m_progress_view.reset();
			}
		});
	}

	/**
	 * Ignored until showProgress has run on the UI thread, so early updates are lost. The field is
	 * read once, as hideProgress may clear it on the UI thread meanwhile.
	 */
	public void notifyProgress(float progress){
		ProgressView progress_view = m_progress_view;
		if (progress_view != null){
			progress_view.setProgress(progress);
		}
	}

	public void hideProgress(){
		m_context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (m_progress_container != null){
					m_progress_container.setVisibility(View.INVISIBLE);
				}

				if (m_view_holder != null){
					// Clears every child of the view holder, not just the progress container, and
					// then nulls both fields so notifyProgress stops forwarding updates.
					m_view_holder.removeAllViews();
				}

				m_progress_container = null;
				m_progress_view = null;
			}
		});
	}

	/**
	 * Maps view ids to captured view states, and is used for one save-then-restore cycle around a
	 * configuration change.
	 */
	private static class MenuState {

		private SparseArray<ViewState> state;

		public MenuState(){
			state = new SparseArray<MainMenu.ViewState>();
		}

		public void saveViewState(View v){
			int id = v.getId();
			if (state.get(id) != null){
				throw new RuntimeException("Id should be unique. You can not save several views with same id!");
			}
			state.put(id, new ViewState(v));
		}

		public void saveViewLayoutState(View v){
			int id = v.getId();
			if (state.get(id) != null){
				throw new RuntimeException("Id should be unique. You can not save several views with same id!");
			}
			state.put(id, new ViewLayoutState(v));
		}

		/**
		 * A view whose id was never saved is logged and left unchanged rather than raising an
		 * error.
		 */
		public void applyViewState(View v){
			int id = v.getId();
			ViewState view_state = state.get(id);
			if (view_state == null){
				SystemOperations.d("No state was saved for view with id " + id);
			}else{
				view_state.applyState(v);
			}
		}

	}

	/**
	 * Also records the view's laid-out bounds and reapplies them through layout(), on top of the
	 * id and visibility kept by ViewState.
	 */
	private static class ViewLayoutState extends ViewState{

		private int l, t, r, b;

		public ViewLayoutState(View v) {
			super(v);
			l = v.getLeft();
			t = v.getTop();
			r = v.getRight();
			b = v.getBottom();
		}

		@Override
		public void applyState(View v) {
			super.applyState(v);
			v.layout(l, t, r, b);
		}
	}

	private static class ViewState{

		private int id, visibility;

		public ViewState(View v){
			id = v.getId();
			visibility = v.getVisibility();
		}

		/**
		 * Restores the id before the visibility, so the view keeps the id it was saved under.
		 */
		public void applyState(View v){
			v.setId(id);
			v.setVisibility(visibility);
		}
	}

    public void updateUIInMultiWindow(boolean isInMultiWindowMode){
        m_fs_view.updateUIInMultiWindow(isInMultiWindowMode);
    }

	/**
	 * Passes m_root as the parent so the layout's root params are resolved against it, while
	 * attachToRoot false leaves adding the view to the caller.
	 */
	public View createView(int layout){
		LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(layout, m_root, false);
	}

	/**
	 * Runs on the UI thread and casts the btnFSCustom view, so that view must be a
	 * ButtonWithSettings.
	 */
	public void setThumbnail() {
		m_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                ((ButtonWithSettings)m_fs_view.findViewById(R.id.btnFSCustom)).setThumbnail();
			}
		});
	}
}
