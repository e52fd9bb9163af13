/*
 * Hosts the tutorials screen and keeps the open tutorial page across configuration changes.
 * onCreate builds a FrameLayout root and a TutorialsQuick view inside it. When a layout id was
 * saved before recreation, onCreate switches it between its plain and "_mw" variant to suit the
 * new configuration and re-opens it. onConfigurationChanged saves the current layout id in the
 * static m_layout and then calls recreate(), so the next onCreate sees it. m_expanded is a static
 * flag that TutorialsAdapter writes.
 */
package com.sydetro.touchretouch4;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.sydetro.photoeditor.utils.Device;

public class TutorialsActivity extends TR4Activity{
    private TutorialsQuick m_tutorials;

    /**
     * Static, so it outlives recreated instances. TutorialsAdapter sets it true while a Read more
     * panel is open, and false after any other button click.
     */
    public static boolean m_expanded = false;
    /**
     * Layout id carried across recreate(); 0 means no page is waiting to be restored.
     */
    private static int m_layout = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //need to add root layout
        m_root = new FrameLayout(this);
        m_tutorials = new TutorialsQuick(this, m_root, false);

        setCustomContentView(m_root);

        if(m_layout != 0) {
            // The main list layouts are not restored; only tutorial pages are re-opened.
            if(m_layout != R.layout.view_tutorials_main_quick && m_layout != R.layout.view_tutorials_main_quick_mw) {
                // Uses the same test as TutorialsAdapter.onClick: a portrait tablet not shown in a
                // window uses "_mw" layouts, and anything else uses plain ones. For example, a
                // saved remove_lines page becomes remove_lines_mw after rotating a tablet to
                // portrait.
                if (!isShowInWindow() && Device.getOrientation(this) == Configuration.ORIENTATION_PORTRAIT &&
                        Device.getRealType(this) == Device.TABLET) {
                    if (m_layout == R.layout.view_tutorials_remove_objects) m_layout = R.layout.view_tutorials_remove_objects_mw;
                    else if (m_layout == R.layout.view_tutorials_remove_lines) m_layout = R.layout.view_tutorials_remove_lines_mw;
                    else if (m_layout == R.layout.view_tutorials_remove_objects_quick) m_layout = R.layout.view_tutorials_remove_objects_quick_mw;
                    else if (m_layout == R.layout.view_tutorials_remove_blemishes) m_layout = R.layout.view_tutorials_remove_blemishes_mw;
                    else if (m_layout == R.layout.view_tutorials_using_clone_stamp) m_layout = R.layout.view_tutorials_using_clone_stamp_mw;
                }
                else {
                    if (m_layout == R.layout.view_tutorials_remove_objects_mw) m_layout = R.layout.view_tutorials_remove_objects;
                    else if (m_layout == R.layout.view_tutorials_remove_lines_mw) m_layout = R.layout.view_tutorials_remove_lines;
                    else if (m_layout == R.layout.view_tutorials_remove_objects_quick_mw) m_layout = R.layout.view_tutorials_remove_objects_quick;
                    else if (m_layout == R.layout.view_tutorials_remove_blemishes_mw) m_layout = R.layout.view_tutorials_remove_blemishes;
                    else if (m_layout == R.layout.view_tutorials_using_clone_stamp_mw) m_layout = R.layout.view_tutorials_using_clone_stamp;
                }

                m_tutorials.setCurrentLayout(m_layout);

                // Cleared so that a later onCreate without a configuration change does not re-open
                // this page.
                m_layout = 0;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Taken before the reference is dropped; if m_tutorials is already null, the old value of
        // m_layout is kept.
        if(m_tutorials != null) m_layout = m_tutorials.getCurrentLayout();

        m_tutorials = null;
        super.onConfigurationChanged(newConfig);

        // Rebuilds the activity so that onCreate can pick the layout variant for the new
        // configuration.
        recreate();
    }

}
