/*
 * Tests that the splash screen ends on the login screen in three cases: a newer server version, an
 * equal one, and no server at all.
 */
package com.quaranor.laiqiang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.quaranor.laiqiang.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends AppTestCase {

    private Activity launch() {
        // The launch intent for the app's package is given to the activity, as a start from the
        // launcher would.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void launcherChecksVersionAndOpensLogin() throws Exception {
        Activity splash = launch();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the server's version 2 is above versionCode 1
    }

    @Test
    public void sameVersionOpensLoginWithoutDialog() throws Exception {
        // Equal versions: the server now reports 1, so no update dialog is expected at all.
        settings.setProperty("androidversion", "1");
        restartServer();
        launch();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void serverDownStillOpensLogin() throws Exception {
        // With no server the version check fails, yet the login screen still opens and the splash
        // finishes.
        server.stop(0);
        Activity splash = launch();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
