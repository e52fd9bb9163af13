/*
 * Hosts the welcome window full-screen in a plain FrameLayout and rebuilds itself on every
 * configuration change.
 */
package com.sydetro.touchretouch4;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

public class WelcomeActivity extends TR4Activity {
    static private int m_layout;
    public static final String SHOW_TOP_PANEL = "ShowTopPanel";
    private WelcomeQuick m_welcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_root = new FrameLayout(this);
        // The caller's choice comes in the intent extras, which recreate() keeps; without it the panel shows.
        m_welcome = new WelcomeQuick(this, m_root, false, getIntent().getBooleanExtra(SHOW_TOP_PANEL, true));
        setCustomContentView(m_root);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The current layout goes into a static field, which outlives the instance that recreate()
        // replaces. Recreating builds the window again, so layout choices that depend on
        // orientation are made afresh.
        m_layout = m_welcome.getCurrentLayout();
        super.onConfigurationChanged(newConfig);
        recreate();
    }
}
