package com.sydetro.touchretouch4;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts MainActivity through its launcher intent (or, given
 * -Dimage=FILE, opens that file with an ACTION_VIEW image/* intent as another app would), lets the
 * app run and writes a screenshot of its window under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppDriver.grantPermissions();
        String image = System.getProperty("image", "");
        Intent intent = AppDriver.launcherIntent();
        // An empty value means no -Dimage was given, so the launcher intent stays.
        if (!image.isEmpty()) {
            intent = AppDriver.viewIntent(new File(image).getAbsoluteFile());
        }
        MainActivity activity = AppDriver.start(MainActivity.class, intent);
        // -Dmillis sets how long the app runs before the screenshot; the default is 4000 ms.
        AppDriver.run(activity, Long.getLong("millis", 4000));
        System.out.println("Screenshot: " + AppDriver.screenshot(activity, "screenshot"));
    }
}
