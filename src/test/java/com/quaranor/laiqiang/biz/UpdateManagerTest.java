/*
 * Tests of the update dialog that SplashActivity's version check shows, each reached through
 * startWithUpdateDialog: installing the downloaded file, postponing the update, the must-update
 * case and the failures of the download.
 */
package com.quaranor.laiqiang.biz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.quaranor.laiqiang.AppTestCase;
import com.quaranor.laiqiang.R;
import com.quaranor.laiqiang.activity.SplashActivity;
import com.quaranor.laiqiang.api.LocalString;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The version check of the start, with the server replacement's version 2 above versionCode 1. */
public class UpdateManagerTest extends AppTestCase {

    private AlertDialog startWithUpdateDialog() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The dialog comes only after the server answers, so the test waits for it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        // Waits until the dialog is dismissed, so the button's work has begun before results are
        // checked.
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void updateNowSavesApkAndStartsInstaller() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is reported mounted and the folder of IMAGE_PATH is made, so the download has a
        // place to go.
        new File(LocalString.IMAGE_PATH).getParentFile().mkdirs();
        AlertDialog dialog = startWithUpdateDialog();
        // Splash opens login besides the dialog when the update is optional, and starts come out
        // in order, so login is taken first and the installer second.
        nextStartedActivity(); // the login screen
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent install = nextStartedActivity();
        File apk = new File(LocalString.IMAGE_PATH + LocalString.APK_NAME);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file must equal, byte for byte, the file the server sends from the apk
        // setting.
        assertArrayEquals(Files.readAllBytes(Paths.get(settings.getProperty("apk"))), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void notNowKeepsTheDialogAwayAtTheNextStart() throws Exception {
        AlertDialog dialog = startWithUpdateDialog();
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, UserCoreInfo.getUpdateSate(app));
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The first call takes the login of the earlier start, the second the login of this start;
        // the latest dialog being the same object shows no new dialog was made.
        nextStartedActivity();
        nextStartedActivity();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void mustUpdateOffersNoNotNowEvenAfterOneAndHoldsLogin() throws Exception {
        settings.setProperty("androidisupdate", "mustupdate");
        restartServer();
        UserCoreInfo.setUpdateState(app, 1);
        AlertDialog dialog = startWithUpdateDialog();
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // No screen was started, so login is held while the dialog is up.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void updateWithoutSdcardOrServerShowsToast() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(startWithUpdateDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.photopicker_no_sdcard), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.stop(0);
        // downloadApk is called directly on a new manager, with no dialog, while the server is
        // down.
        new UpdateManager(app).downloadApk();
        // The latest toast is the earlier no-sdcard one, never null, so startsWith never meets
        // null while waiting.
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("网络异常"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络异常"));
    }
}
