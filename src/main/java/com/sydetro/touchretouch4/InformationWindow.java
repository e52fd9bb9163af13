/*
 * Builds an information panel with a top bar (back, title, done) over a ViewPager, shown either as
 * an animated popup in the center panel or in the screen container directly. Pages come from an
 * InformationWindowAdapter. setCurrentLayout appends a layout and scrolls to it. When the pager
 * settles on a different page, the page it left is deleted from the adapter. Back moves one page
 * left or, on the first page, closes the window. Closing a popup animates it out and empties the
 * center panel, while a non-popup window finishes its Activity; setAdapter must run before any
 * page methods.
 */
package com.sydetro.touchretouch4;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;

public class InformationWindow implements View.OnClickListener {
	protected Context m_context;

	private ViewPager               m_pager;
	private PagerAdapter            m_adapter;
    private ViewGroup				m_top_panel;
    private ViewGroup               m_root;
    private ViewGroup               m_root_container;
    private ViewGroup               m_container;
    private boolean                 m_show_as_popup;

    private View                    m_txt_title;
    private View                    m_btn_back;
    private View                    m_btn_done;

    private int		                m_curr_page;
    private int		                m_new_page;

    /**
     * root_container must hold R.id.centerPanel, and context must be an Activity. In popup mode
     * the parent of root_container must already be laid out, because its width and height are read
     * here.
     */
    public InformationWindow(Context context, ViewGroup root_container, boolean show_as_popup) {
		m_context = context;
        m_container = root_container;

        m_show_as_popup = show_as_popup;
        m_root_container = root_container.findViewById(R.id.centerPanel);

        LayoutInflater inflater = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null parent, inflate attaches the layout and returns that parent, so m_root
        // is the center panel (popup) or root_container itself, not the inflated layout's own
        // root.
        m_root = (ViewGroup)inflater.inflate(R.layout.view_information_panel, (m_show_as_popup ? m_root_container : m_container));

        // Настраиваем шрифты
        if (!Fonts.isCyrillic()) {
            Fonts.applyFontToViewHierarchy(m_root, Fonts.get(m_context,"fonts/Baron-Neue.otf"), Fonts.TO_LOWERCASE);
        } else {
            Fonts.applyFontToViewHierarchy(m_root, Fonts.get(m_context,"fonts/Roboto-Regular.ttf"), Fonts.TO_UPPERCASE);
        }

        if (m_show_as_popup) {
            int p_width = ((ViewGroup)root_container.getParent()).getWidth();
            int p_height = ((ViewGroup)root_container.getParent()).getHeight();
            int navigation_bar_height = getNavigationBarHeight();

            // The shorter side of the parent becomes the base for both popup dimensions.
            if (p_width >= p_height)
                p_width = p_height;

            // Вычитаем размер навигационной панели в зависимости от ориентации устройства
            if (Device.getOrientation(m_context) == Device.ORIENTATION_PORTRAIT) {
                // Only in portrait is the navigation bar height taken off the base size.
                p_width -= navigation_bar_height;
            }

            // Вычисляем ширину и высоту главного окна
            float  cx = 1.5f, cy = 1.2f;

            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) m_context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Smallest screen width in dp, independent of orientation.
            float swdp = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;

            // Example: with swdp 600 the factors become 1.3 and 1.05, so a base of 1000 px gives a
            // 769 x 952 popup. The defaults of 1.5 and 1.2 would give 666 x 833.
            if (swdp >= 500 && swdp < 720) {
                cx = 1.3f; cy = 1.05f;
            }

            int		wigth  = (int)(p_width/cx);
            int		height = (int)(p_width/cy);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(wigth, height, Gravity.CENTER);

            m_root.setLayoutParams(lp);
            // Both views start invisible so that showView, which acts only on non-visible views,
            // applies the entry animations.
            m_root.setVisibility(View.INVISIBLE);

            m_container.setVisibility(View.INVISIBLE);

            // Показываем информационное окно с анимацией
            showView(m_root, getAnimation(R.anim.show_bottom, 200));
            showView(m_container, getAnimation(R.anim.fade_in, 200));

            // Контейнер передаёт нажатия в обработчик окна
            m_container.setOnClickListener(this);
        }
		init();
	}

    public View getRoot() {
        return m_root;
    }

    /**
     * In popup mode the back view starts hidden, since the done button closes the first page.
     */
    public void init() {
        // Настраиваем верхнюю панель с кнопкой закрытия окна и заголовком окна
        m_top_panel = m_root.findViewById(R.id.viewTop);
        m_btn_back = m_top_panel.findViewById(R.id.viewHeader);
        m_btn_back.setOnClickListener(this);

        m_txt_title = m_top_panel.findViewById(R.id.title);

        m_btn_done = m_top_panel.findViewById(R.id.viewDone);

        // Настройки всплывающего и не всплывающего окна
        if (m_show_as_popup) {
            m_btn_done.setOnClickListener(this);
            m_btn_back.setVisibility(View.INVISIBLE);
        } else {
            m_btn_done.setVisibility(View.GONE);
        }

        // Настраиваем ViewPager
        setViewPager(m_root.findViewById(R.id.infoViewPager));
    }

    /**
     * The case change follows the script check, matching the fonts chosen in the constructor.
     */
    public void setTitle(int string_id) {
        ((TextView)m_txt_title).setText(string_id);
        if (!Fonts.isCyrillic()) {
            Fonts.setLowercase(m_root.findViewById(R.id.title));
        } else {
            Fonts.setUppercase(m_root.findViewById(R.id.title));
        }
    }

    public void setBtnBackText(int string_id) {
        ((TextView)m_btn_back).setText(string_id);
        if (!Fonts.isCyrillic()) {
            Fonts.setLowercase((TextView) m_btn_back);
        } else {
            Fonts.setUppercase((TextView) m_btn_back);
        }
    }

    public void setViewPager(ViewPager pager) {
		m_pager = pager;
	}

    public ViewPager getViewPager() {
        return m_pager;
    }

	/**
	 * The adapter must be an InformationWindowAdapter because of the casts below. Page changes are
	 * recorded in m_new_page and acted on only when scrolling goes idle.
	 */
	public void setAdapter(PagerAdapter adapter) {
		m_adapter = adapter;
		m_pager.setAdapter(m_adapter);
		m_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
                // The back control and viewHeader are the same view. On the first page a popup
                // hides it and the title comes back; on other pages it is shown and the title is
                // hidden.
                if (position == 0) {
                    if (m_show_as_popup) {
                        hideView(m_top_panel.findViewById(R.id.viewHeader), getAnimation(R.anim.fade_out, 100));
                    }

                    showView(m_txt_title, getAnimation(R.anim.fade_in, 100));
                    setBtnBackText(R.string.ios_back_005b1a6);
                }
                else {
                    showView(m_btn_back, getAnimation(R.anim.fade_in, 100));
                    hideView(m_txt_title, getAnimation(R.anim.fade_out, 100));
                }

                m_new_page = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Example: on page 1 the user goes back to 0, so m_new_page is 0. When idle,
                    // onPageChanged(1, 0) runs, then page 1 is deleted and m_curr_page becomes 0.
                    if (m_new_page != m_curr_page) {
                        onPageChanged(m_curr_page, m_new_page);

                        // Удаляем страницу, с которой ушли: листать на неё больше нельзя
                        ((InformationWindowAdapter) m_adapter).deletePage(m_curr_page);
                        m_curr_page = m_new_page;

                        // Re-enables back after onBeforePageAdded disabled it, once the scroll has
                        // finished.
                        m_btn_back.setEnabled(true);
                    }
                }
			}
		});

        ((InformationWindowAdapter) m_adapter).setOnPageAddedListener(new InformationWindowAdapter.OnBeforePageAddingListener() {
            @Override
            public void onBeforePageAdded() {
                // Back is blocked from before the page is appended until the scroll settles, so
                // the pager is not moved mid-transition.
                m_btn_back.setEnabled(false);
            }
        });
	}

    protected PagerAdapter getAdapter() {
        return m_adapter;
    }
	
	/**
	 * Subclass hook, called with the old and new index before the old page is deleted.
	 */
	@SuppressWarnings("unused")
	protected void onPageChanged(int old_index, int curr_index) {
		
	}

    /**
     * Throws NullPointerException if no view with that id exists under container.
     */
    protected View setOnClickListener(View container, int id, View.OnClickListener listener) {
        View v = container.findViewById(id);
        v.setOnClickListener(listener);
        return v;
    }
	
	//
	// Управление анимацией
	//
	
	public Animation getAnimation(int type) {
		return AnimationUtils.loadAnimation(m_context, type);
	}
	
	/**
	 * Each call loads a new Animation instance, so setting its duration does not affect other
	 * users of the same resource.
	 */
	public Animation getAnimation(int type, long duration) {
        Animation animation = getAnimation(type);
        animation.setDuration(duration);
        return animation;
    }
	
	public Animation getAnimation(int type, long duration, AnimationEndListener listener) {
        Animation animation = getAnimation(type, duration);
        animation.setAnimationListener(listener);
        return animation;
    }

    /**
     * Does nothing if the view is already visible. setAnimation lets the animation run when the
     * view next draws.
     */
    public void showView(View v, Animation anim) {
        if (!(v.getVisibility() == View.VISIBLE)) {
            if (anim != null)    v.setAnimation(anim);
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only on a visible view, so repeated hide calls do not restart the animation.
     */
    protected void hideView(View v, Animation anim) {
        if (v.getVisibility() == View.VISIBLE) {
            if (anim != null)    v.startAnimation(anim);
            v.setVisibility(View.INVISIBLE);
        }
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch (id) {
            case R.id.viewHeader:
                // A disabled back view ignores taps, which keeps the pager still while a page is
                // being added.
                if (v.isEnabled()) {
                    // Если открыта не первая страница
                    if (m_pager.getCurrentItem() != 0) {
                        // Smooth scroll one page back; the idle-state handler then deletes the
                        // page that was left.
                        m_pager.setCurrentItem(m_pager.getCurrentItem() - 1, true);
                    } else {
                        hide();
                    }
                }
                break;

            case R.id.viewDone:
                hide();
                break;
		}
	}

    protected void hide() {
        if (m_show_as_popup) {
            // Once the exit animation completes, the center panel is emptied, removing the popup
            // content.
            hideView(m_root, getAnimation(R.anim.hide_bottom, 200, new AnimationEndListener() {
                public void complete() {
                    m_root_container.removeAllViews();
                }
            }));
            hideView(m_container, getAnimation(R.anim.fade_out, 200));
        } else {
            ((Activity)m_context).finish();
        }
    }
	
	// Returns height of navigation bar if it present on devive
	private int getNavigationBarHeight() {
        Resources resources = m_context.getResources();
        int heightNavBar = 0;
        // Reads the system dimension by name; it stays 0 when the platform defines none.
        int resourceId1 = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId1 > 0) {
            heightNavBar = resources.getDimensionPixelSize(resourceId1);
        }

        // A device with a hardware menu key is treated as having no on-screen bar, so 0 is
        // returned.
        if (!ViewConfiguration.get(m_context).hasPermanentMenuKey()) {
            return heightNavBar;
        } else {
            return 0;
        }
	}

    public void hideTopPanel() {
        m_top_panel.setVisibility(View.GONE);
    }

    protected void setButtonBackEnabled(boolean enabled) {
        m_btn_back.setEnabled(enabled);
    }

    /**
     * Sets m_curr_page to 1 on the assumption that the window is on the first page. When the
     * scroll to page 1 goes idle, the idle handler then sees no change, so page 0 is kept. Back is
     * re-enabled directly because addPage's listener just disabled it.
     */
    protected void setCurrentLayout(int layout) {
        m_txt_title.setVisibility(View.INVISIBLE);

        ((InformationWindowAdapter)m_adapter).addPage(layout);
        m_curr_page = 1;
        setButtonBackEnabled(true);
    }

    /**
     * Returns the layout id of the current page, or 0 when there is no adapter or layout list.
     */
    protected int getCurrentLayout() {
        if (m_adapter != null && ((InformationWindowAdapter)m_adapter).m_layouts != null)
            return ((InformationWindowAdapter)m_adapter).m_layouts.get(m_curr_page);

        return 0;
    }
}
