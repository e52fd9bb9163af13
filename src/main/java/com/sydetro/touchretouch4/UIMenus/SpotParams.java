/*
 * Brush parameter panel for the spot tool that sends its brush radius to the editor as the tap
 * size through a GL action. create packs the radius into a Bundle under "radius" for the
 * constructor.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.os.Bundle;

import com.sydetro.photoeditor.PEAValue;
import com.sydetro.photoeditor.enums.PEAction;

public class SpotParams extends BrushSimpleParams {
    public SpotParams(UIMenu menu, Bundle params) {
        super(menu, params);
    }

    @Override
    protected void init(Bundle params) {
        super.init(params);
    }

    @Override
    protected void applyBrushParams() {
        m_tool_menu.performGLAction(PEAction.KSetTapSize,
                new PEAValue(getBrushRadius()));
    }

    public static SpotParams create(UIMenu menu, float radius) {
        Bundle params = new Bundle();
        params.putFloat("radius", radius);
        return new SpotParams(menu, params);
    }
}
