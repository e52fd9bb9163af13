/*
 * Animates two views in a FrameLayout by rewriting their bottom margins each frame. The first view
 * moves linearly between two margins, and the second stays a fixed panel height below it. Both
 * views must carry FrameLayout.LayoutParams, or the constructor's casts throw ClassCastException.
 */
package com.sydetro.touchretouch4.Utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class BottomPanelAnimation extends Animation {
    
    private View m_panel_1;
    private View m_panel_2;
    
    private FrameLayout.LayoutParams m_top_panel_params;
    private FrameLayout.LayoutParams m_bottom_panel_params;
    
    private float m_p1_from_y;
    private float m_p1_to_y;
    
    private float m_dy1;
    private float m_dy2;
    
    private float m_panel_height;        

    public BottomPanelAnimation(View panel1, float from_y1, float to_y1, View panel2, float panel_height) {
        m_panel_1 = panel1;
        m_panel_2 = panel2;
        
        m_top_panel_params = (FrameLayout.LayoutParams)m_panel_1.getLayoutParams();
        m_bottom_panel_params = (FrameLayout.LayoutParams)m_panel_2.getLayoutParams();
        
        m_p1_from_y = from_y1;
        m_p1_to_y = to_y1;

        m_dy1 = m_p1_from_y;
        m_dy2 = m_dy1 - m_panel_height;
        m_panel_height = panel_height;
    }
            
    
    /**
     * When start and end are equal no layout change is made. Otherwise, going from 0 to 100 at
     * interpolatedTime 0.5, panel one gets margin 50 and panel two gets 50 minus the panel height,
     * each truncated to int.
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
                
        if(m_p1_from_y != m_p1_to_y) {
    
            m_dy1 = m_p1_from_y + (m_p1_to_y - m_p1_from_y) * interpolatedTime;
            m_top_panel_params.bottomMargin = (int)m_dy1;
            
            m_panel_1.setLayoutParams(m_top_panel_params);
            
            m_dy2 = m_dy1 - m_panel_height;
            m_bottom_panel_params.bottomMargin = (int)m_dy2;
            
            m_panel_2.setLayoutParams(m_bottom_panel_params);
        }
    }
}
