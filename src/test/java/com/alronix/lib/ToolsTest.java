/*
 * Robolectric tests for the Tools helpers: the online check against the shadowed connectivity
 * service, the orientation lock chosen by screen-size qualifiers, and trace logging. Each test
 * builds its own context or activity, so none depends on another.
 */
package com.alronix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void isOnlineFollowsTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        // The default test environment reports an active network, so the check starts true, and
        // clearing the active network makes it false.
        assertTrue(Tools.isOnline(context));
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertFalse(Tools.isOnline(context));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void smallScreenIsLockedToPortrait() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(Tools.setScreenOrientasi(activity, true));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void largeScreenKeepsItsOrientation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Tools.setScreenOrientasi(activity, true));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void logTraceWritesTheCallersStartLine() {
        // With the flag off nothing is logged under the caller's file name. With it on, the first
        // entry under that tag starts with this test method's name.
        Tools.LogTrace(false, 0);
        assertTrue(ShadowLog.getLogsForTag("ToolsTest.java").isEmpty());
        Tools.LogTrace(true, 0);
        assertEquals("logTraceWritesTheCallersStartLine:START:",
                ShadowLog.getLogsForTag("ToolsTest.java").get(0).msg);
    }
}
