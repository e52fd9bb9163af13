/*
 * Shows the welcome window and closes it from the Get Started button, storing on close that the
 * welcome need not show again. The adapter owns the video player, so hide() releases it before the
 * window goes away. Outer page changes are ignored because the adapter switches videos itself.
 */
package com.sydetro.touchretouch4;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class WelcomeQuick extends InformationWindow implements View.OnClickListener {
    public static final String KEY_NEED_SHOW_WELCOME = "need_show_welcome";
    private boolean m_show_top_panel;

    public WelcomeQuick(Context c, ViewGroup container, boolean show_as_popup, boolean show_top_panel) {
        super(c, container, show_as_popup);
        m_show_top_panel = show_top_panel;
        initPages();
    }

    private void initPages() {
        // The flag is passed to the adapter as hide_get_started: with the top panel its header
        // closes the window, and without it the Get Started button does.
        if (!m_show_top_panel) hideTopPanel();
        setAdapter(new WelcomeAdapter(m_context, getViewPager(), m_show_top_panel));
        // Posted so page 0 exists when its button is looked up; from then on this class handles
        // Get Started clicks.
        getViewPager().post(new Runnable() {
            @Override
            public void run() {
                ((WelcomeAdapter)getAdapter()).getPage(0).findViewById(R.id.btnGetStarted).setOnClickListener(WelcomeQuick.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGetStarted:
                hide();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onPageChanged(int old_index, int curr_index) {

    }

    @Override
    protected void hide() {
        ((WelcomeAdapter) getAdapter()).releaseMediaPlayer();
        // Stores false under KEY_NEED_SHOW_WELCOME and commits it before the window is hidden.
        Settings.setBooleanPreference(m_context, KEY_NEED_SHOW_WELCOME, false);
        Settings.commit();
        super.hide();
    }
}
